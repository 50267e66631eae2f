/*
 * Creates a launcher shortcut for one journal. createShorcut starts an asynchronous query for that
 * journal's row by id. The handler's onQueryComplete reads the title and id, builds a view intent,
 * passes it to IntentUtils.addShortcut and shows a confirmation toast.
 */
package com.galdazo.commands;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.galdazo.android.R;
import com.galdazo.data.Contract;
import com.galdazo.util.AsyncContentHandler;
import com.galdazo.util.IntentUtils;

public class ShorcutCommand {

	/**
	 * Token passed to startQuery and checked in onQueryComplete, so only this query's result
	 * builds a shortcut.
	 */
	private static final int SHORTCUT_ACTION = 1;

	private final Context mContext;
	private final ShorcutHandler mShorcutHandler;	

	/**
	 * Only these two columns are fetched, and onQueryComplete reads them back by name.
	 */
	private static final String[] PROJECTION = {"_id", "title"};
	private static boolean DEACTIVATED = false;

	public ShorcutCommand(Context context) {
		mContext = context;
		mShorcutHandler = new ShorcutHandler(context.getContentResolver());
	}

	public void createShorcut(long journalId) {
		if(!DEACTIVATED) mShorcutHandler.startQuery(
				SHORTCUT_ACTION, 
				null,
				ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, journalId),
				PROJECTION, null, null, null);
	}

	private Intent createIntent(long journalId) {
		final Intent intent = new Intent (Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		final String uri = "galdazo://journal/" + journalId;
		intent.setData(Uri.parse(uri));
		intent.putExtra("FromShortCut", true);
		return intent;
	}	

	private class ShorcutHandler extends AsyncContentHandler {		

		public ShorcutHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {			    		
			// An empty result, such as an id with no matching journal, skips the shortcut and the
			// toast.
			if(token == SHORTCUT_ACTION && cursor.moveToFirst()){				
				String journalTitle = cursor.getString(cursor.getColumnIndex("title"));
				long journalId = cursor.getLong(cursor.getColumnIndex("_id"));
				final Intent shorcut = createIntent(journalId);
				IntentUtils.addShortcut(mContext, journalTitle, R.drawable.ico_launcher, shorcut);
				Toast.makeText(mContext, R.string.shorcut_created, Toast.LENGTH_LONG).show();
			}			
		}
	}	
}
