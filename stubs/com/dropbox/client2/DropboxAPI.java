// Stand-in for the Dropbox Android SDK 1.x DropboxAPI: putFile keeps the file under its path in Context.getExternalFilesDir("dropbox") of the running application.
package com.dropbox.client2;

import android.app.ActivityThread;

import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<S extends Session> {

	private final S mSession;

	public DropboxAPI(S session) {
		mSession = session;
	}

	public S getSession() {
		return mSession;
	}

	/** No call passes a Context here, so the folder is that of the running application. */
	public Entry putFile(String path, InputStream input, long length, String parentRev,
			ProgressListener listener) throws DropboxException {
		File file = new File(ActivityThread.currentApplication().getExternalFilesDir("dropbox"), path);
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = input.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
			out.close();
		} catch (IOException e) {
			throw new DropboxException(e);
		}
		return new Entry();
	}

	public static class Entry {
	}
}
