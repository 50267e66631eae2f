// Stand-in for the Samsung IAP ErrorVo: an error code (0 = success) and its text.
package com.sec.android.iap.lib.vo;

public class ErrorVo {

	private final int mErrorCode;
	private final String mErrorString;

	public ErrorVo(int errorCode, String errorString) {
		mErrorCode = errorCode;
		mErrorString = errorString;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorString() {
		return mErrorString;
	}
}
