package com.galdazo.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Runs provider queries, inserts, bulk inserts, updates and deletes on a shared worker thread
 * and hands each result back, on the thread that made the handler, to the matching
 * on...Complete callback. A failed operation reports a null or zero result.
 */
public class AsyncContentHandler extends Handler {

	private static final int EVENT_QUERY = 1;
	private static final int EVENT_INSERT = 2;
	private static final int EVENT_UPDATE = 3;
	private static final int EVENT_DELETE = 4;
	private static final int EVENT_BULK_INSERT = 5;

	private static Looper sWorkerLooper;

	private final ContentResolver mResolver;
	private final Handler mWorker;

	private static final class Args {
		Uri uri;
		String[] projection;
		String selection;
		String[] selectionArgs;
		String orderBy;
		ContentValues values;
		ContentValues[] bulkValues;
		Object cookie;
		Object result;
	}

	public AsyncContentHandler(ContentResolver cr) {
		mResolver = cr;
		synchronized (AsyncContentHandler.class) {
			if (sWorkerLooper == null) {
				HandlerThread thread = new HandlerThread("AsyncContentWorker");
				thread.start();
				sWorkerLooper = thread.getLooper();
			}
		}
		mWorker = new Handler(sWorkerLooper) {
			@Override
			public void handleMessage(Message msg) {
				work(msg);
			}
		};
	}

	public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
		Args args = args(cookie, uri);
		args.projection = projection;
		args.selection = selection;
		args.selectionArgs = selectionArgs;
		args.orderBy = orderBy;
		send(token, EVENT_QUERY, args);
	}

	public void startInsert(int token, Object cookie, Uri uri, ContentValues values) {
		Args args = args(cookie, uri);
		args.values = values;
		send(token, EVENT_INSERT, args);
	}

	public void startBulkInsert(int token, Object cookie, Uri uri, ContentValues[] values) {
		Args args = args(cookie, uri);
		args.bulkValues = values;
		send(token, EVENT_BULK_INSERT, args);
	}

	public void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Args args = args(cookie, uri);
		args.values = values;
		args.selection = selection;
		args.selectionArgs = selectionArgs;
		send(token, EVENT_UPDATE, args);
	}

	public void startDelete(int token, Object cookie, Uri uri, String selection, String[] selectionArgs) {
		Args args = args(cookie, uri);
		args.selection = selection;
		args.selectionArgs = selectionArgs;
		send(token, EVENT_DELETE, args);
	}

	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
	}

	protected void onInsertComplete(int token, Object cookie, Uri uri) {
	}

	protected void onBulkInsertComplete(int token, Object cookie, int result) {
	}

	protected void onUpdateComplete(int token, Object cookie, int result) {
	}

	protected void onDeleteComplete(int token, Object cookie, int result) {
	}

	private static Args args(Object cookie, Uri uri) {
		Args args = new Args();
		args.cookie = cookie;
		args.uri = uri;
		return args;
	}

	private void send(int token, int event, Args args) {
		mWorker.obtainMessage(token, event, 0, args).sendToTarget();
	}

	/** On the worker thread. */
	private void work(Message msg) {
		Args args = (Args) msg.obj;
		try {
			switch (msg.arg1) {
			case EVENT_QUERY:
				Cursor cursor = mResolver.query(args.uri, args.projection, args.selection, args.selectionArgs, args.orderBy);
				if (cursor != null) {
					// Fills the cursor window here, off the caller's thread.
					cursor.getCount();
				}
				args.result = cursor;
				break;
			case EVENT_INSERT:
				args.result = mResolver.insert(args.uri, args.values);
				break;
			case EVENT_BULK_INSERT:
				args.result = mResolver.bulkInsert(args.uri, args.bulkValues);
				break;
			case EVENT_UPDATE:
				args.result = mResolver.update(args.uri, args.values, args.selection, args.selectionArgs);
				break;
			case EVENT_DELETE:
				args.result = mResolver.delete(args.uri, args.selection, args.selectionArgs);
				break;
			}
		} catch (Exception e) {
			L.e(e, "Provider operation failed");
			args.result = null;
		}
		obtainMessage(msg.what, msg.arg1, 0, args).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		Args args = (Args) msg.obj;
		int count = args.result instanceof Integer ? (Integer) args.result : 0;
		switch (msg.arg1) {
		case EVENT_QUERY:
			onQueryComplete(msg.what, args.cookie, (Cursor) args.result);
			break;
		case EVENT_INSERT:
			onInsertComplete(msg.what, args.cookie, (Uri) args.result);
			break;
		case EVENT_BULK_INSERT:
			onBulkInsertComplete(msg.what, args.cookie, count);
			break;
		case EVENT_UPDATE:
			onUpdateComplete(msg.what, args.cookie, count);
			break;
		case EVENT_DELETE:
			onDeleteComplete(msg.what, args.cookie, count);
			break;
		}
	}
}
