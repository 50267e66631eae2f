package com.galdazo.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * An AsyncQueryHandler that also runs bulk inserts: the work runs on the shared worker thread
 * and the result comes back on the thread that made the handler.
 */
public class AsyncContentHandler extends AsyncQueryHandler {

	private static final int EVENT_ARG_BULK_INSERT = 5;

	private final ContentResolver mResolver;

	/** Set from the super constructor through createHandler, so it has no initialiser. */
	private Handler mWorker;

	private static class BulkInsertArgs {
		Uri uri;
		ContentValues[] values;
		Object cookie;
		int result;
	}

	public AsyncContentHandler(ContentResolver cr) {
		super(cr);
		mResolver = cr;
	}

	public void startBulkInsert(int token, Object cookie, Uri uri, ContentValues[] values) {
		BulkInsertArgs args = new BulkInsertArgs();
		args.uri = uri;
		args.values = values;
		args.cookie = cookie;
		mWorker.obtainMessage(token, EVENT_ARG_BULK_INSERT, 0, args).sendToTarget();
	}

	protected void onBulkInsertComplete(int token, Object cookie, int result) {
	}

	@Override
	protected Handler createHandler(Looper looper) {
		mWorker = new BulkWorkerHandler(looper);
		return mWorker;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == EVENT_ARG_BULK_INSERT) {
			BulkInsertArgs args = (BulkInsertArgs) msg.obj;
			onBulkInsertComplete(msg.what, args.cookie, args.result);
		} else {
			super.handleMessage(msg);
		}
	}

	private class BulkWorkerHandler extends WorkerHandler {

		BulkWorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != EVENT_ARG_BULK_INSERT) {
				super.handleMessage(msg);
				return;
			}
			BulkInsertArgs args = (BulkInsertArgs) msg.obj;
			try {
				args.result = mResolver.bulkInsert(args.uri, args.values);
			} catch (Exception e) {
				args.result = 0;
			}
			AsyncContentHandler.this.obtainMessage(msg.what, EVENT_ARG_BULK_INSERT, 0, args).sendToTarget();
		}
	}
}
