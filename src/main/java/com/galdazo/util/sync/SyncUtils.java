/*
 * Routes syncing through one entry point to either the Dropbox or the Evernote back end.
 * loadSystems maps each back end's display name to its singleton. doSync picks a back end by name
 * from the sync_systems array, passes it this object's file and callback, and starts it.
 * doSyncCallback forwards the result and clears the choice. loadSystems must run before doSync,
 * because the lookup reads that map.
 */
package com.galdazo.util.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galdazo.android.R;

import java.util.HashMap;
import java.util.Map;

public class SyncUtils extends AbstractSync {

	private static SyncUtils instance = null;

	private AbstractSync mSelectedSystem = null;

	private Map<String, AbstractSync> mSyncSystems;
	
	public static synchronized SyncUtils getInstance() {
		if (instance == null){
			instance = new SyncUtils();
		}
		return instance;
	}
	
	private SyncUtils() {
		
	}

	public void loadSystems(Activity activity){
		// The map is rebuilt only when no back end is selected, so a pending sync keeps its
		// choice; picker items must equal these name keys.
		if (mSelectedSystem == null){
			mSyncSystems = new HashMap<String, AbstractSync>();
			
			mSyncSystems.put(DropboxSync.getInstance().getName(activity), DropboxSync.getInstance());
			
			mSyncSystems.put(EvernoteSync.getInstance().getName(activity), EvernoteSync.getInstance());			
		}
	}
	
	@Override
	public void doSync(final Activity activity) {
		final String[] items = activity.getResources().getStringArray(R.array.sync_systems);

		if (items.length > 1){
			createSyncPicker(activity, items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The tapped index picks a name from items that is used as the map key; an
					// unmatched name yields null, and executeSync then does nothing.
					mSelectedSystem = mSyncSystems.get(items[item]);
					executeSync(activity);
				}
			}).show();
		} else if (items.length == 1){
			mSelectedSystem = mSyncSystems.get(items[0]);
			executeSync(activity);
		} else {
			Toast.makeText(activity, R.string.no_sync_systems, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void executeSync(Activity activity){
		if (mSelectedSystem != null){
			mSelectedSystem.setFile(getFile());
			mSelectedSystem.setCallback(getCallback());
			mSelectedSystem.doSync(activity);
		}
	}

	private AlertDialog createSyncPicker(Activity activity, String[] items, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.sync);
		builder.setItems(items, onClickListener);

		return builder.create();
	}
	
	@Override
	public void doSyncCallback(Activity activity) {
		if (mSelectedSystem != null){
			mSelectedSystem.doSyncCallback(activity);
			// Clearing the choice lets the next loadSystems rebuild the map and keeps a later
			// callback from reaching the same back end.
			mSelectedSystem = null;
		}
	}

	@Override
	public String getName(Activity activity) {
		return null;
	}

}
