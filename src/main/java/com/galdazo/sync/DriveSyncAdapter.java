/*
 * Uploads journals flagged for Drive sync into a galdazoJournals folder at the Drive root, only
 * for the account returned by Galdazo.getDriveAccount. onPerformSync runs the steps in order and
 * stops quietly at the first that fails: get a credential, posting a re-auth notification when the
 * user can fix it; build or reuse a Drive client; find or create the folder; upload each journal.
 * The client and its account name persist across syncs.
 */
package com.galdazo.sync;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.data.JournalPacker;
import com.galdazo.data.ProviderHelper;
import com.galdazo.util.L;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Sync adapter that uploads journals to Google Drive.
 *
 */
public class DriveSyncAdapter extends AbstractThreadedSyncAdapter {
	
    private static final String GET_GALDAZO_FOLDER_QUERY = "'root' in parents and title = '%s' and mimeType = 'application/vnd.google-apps.folder' and trashed=false";
    
	private static final int NOTIFICATION_ID = 1;
	
	private static final String BKP_MIME_TYPE = "application/vnd.galdazo-apps.journal";
	private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
	private static final String ABOUT_GET_FIELDS = "largestChangeId";
	
    private ProviderHelper mProviderHelper;
    private String mDriveAccountName;
    private Context mContext;
    private Drive mDrive;
    private JournalPacker mJournalPacker;

    public DriveSyncAdapter(Context context) {
        // autoInitialize is true, so initialization requests are answered by marking the account
        // syncable instead of running onPerformSync.
        super(context, true);
        mContext = context.getApplicationContext();
        mProviderHelper = ProviderHelper.get(context);
        mJournalPacker = new JournalPacker(mContext);
    }
	
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		L.d("SYNCING");
		if(account != null) {
			
			final String driveAccount = Galdazo.getDriveAccount();
			// A null or empty configured account, or any other account, ends the sync without
			// work.
			if(driveAccount == null || driveAccount.equals("") || !driveAccount.equals(account.name)) return;
			
			GoogleAccountCredential credentials = getCredentials(account.name);
			if(credentials != null) {
				// getDriveService reads the cached mDrive, so this assignment keeps the cached
				// client unless the account changed.
				mDrive = getDriveService(account, credentials);
				if(mDrive != null) {
					String galdazoFolder = getGaldazoFolder();
					if(galdazoFolder != null) {
						// Any exception while uploading ends this pass after logging; journals
						// uploaded before it keep their saved Drive ids.
						try {
							insertNewJournals(galdazoFolder);
						} catch (Exception e) {
							L.e(e, "Exception drive sync");
						}
					}
				}
			}
			
    	}
	}
	
	private void insertNewJournals(String rootId) throws IOException {
		
		Cursor cursor = mProviderHelper.getDriveNeedSyncJournals();
		
		try {
			// The if governs the whole do-while, so a null or empty cursor skips the loop; inside
			// a do-while, continue jumps to moveToNext, so a failed journal is skipped rather than
			// retried.
			if(cursor != null && cursor.moveToFirst())
			do{
				long journalId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				// Every journal is packed to the same cache path, which the finally below deletes
				// before the next row is packed.
				File tempFile = mJournalPacker.packJournal(journalId, tempFile());
			
				if(tempFile == null) {
					L.d("Unable to save uri");
					continue;
				}
			
				try {
					String journalTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					FileContent mediaContent = new FileContent(BKP_MIME_TYPE, tempFile);
				
					ParentReference parent = new ParentReference();
					parent.setId(rootId);
				
					ArrayList<ParentReference> parents = new ArrayList<ParentReference>();
					parents.add(parent);
				
					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setTitle(journalTitle);
					fileMetadata.setMimeType(BKP_MIME_TYPE);
					fileMetadata.setParents(parents);
				
					// An HTTP failure makes execute throw, which leaves the loop, while the outer
					// finally still closes the cursor.
					com.google.api.services.drive.model.File file = mDrive.files().insert(fileMetadata, mediaContent).execute();
		  
					if(file==null) {
						L.d("Failed to upload " + journalTitle);
						continue;
					}
				
					final String driveId = file.getId();
					// The Drive id and the modified date, as milliseconds from DateTime.getValue,
					// are written back for this journal.
					mProviderHelper.updateJournalDriveId(journalId, driveId, file.getModifiedDate().getValue());
				
				}
				finally {
					tempFile.delete();
				}
			} while(cursor.moveToNext());
		} finally {
			if(cursor != null) cursor.close();
		}
	}
	
	/**
	 * Same fixed file name in the app's private cache folder on every call.
	 */
	private String tempFile() {
		return new File(getContext().getCacheDir(), "temp.bk").getAbsolutePath();
	}
    
    /**
     * Returns the id of the journals folder in the Drive root, creating it if it does not exist.
     */
    private String getGaldazoFolder() {
        try {
        	String galdazoFolderTitle = "galdazoJournals";
            Drive.Files.List request = mDrive.files().list().setQ(String.format(Locale.US, GET_GALDAZO_FOLDER_QUERY, galdazoFolderTitle));
            FileList fileList = request.execute();
            
            // The query already limits results to non-trashed folders with this title directly
            // under root; the loop re-checks the title and returns the first match.
            Iterator<com.google.api.services.drive.model.File> iterator = fileList.getItems().iterator();
            while(iterator.hasNext()) {
            	com.google.api.services.drive.model.File f = iterator.next();
            	if(f.getTitle().equals(galdazoFolderTitle)) {
            		return f.getId();
            	}
            }
            
            // Without a match a folder is created; with no parents set, Drive places it in the
            // root, where the query above finds it next time.
            com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File();
            file.setTitle(galdazoFolderTitle);
            file.setMimeType(FOLDER_MIME_TYPE);

            file = mDrive.files().insert(file).execute();

	        return file.getId();
        } catch (IOException e) {
            // A failed lookup or creation returns null, and onPerformSync then skips uploading.
            L.e(e, "IOException");
        }
		return null;
	}
	
    private Drive getDriveService(Account account, GoogleAccountCredential credential) {
        // mDrive is checked first, so the account name, still null before the first build, is
        // never read then.
        if (mDrive == null || !mDriveAccountName.equals(account.name)) {
        	// The root URL comes from the galdazo.drive.url system property when set, otherwise
        	// from the library default.
        	mDrive = new com.google.api.services.drive.Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(System.getProperty("galdazo.drive.url", Drive.DEFAULT_ROOT_URL)).build();
            mDriveAccountName = account.name;
        }
        return mDrive;
    }
    
	private GoogleAccountCredential getCredentials(String accountName) {
        try {
            return SyncUtils.checkDrivePermission(mContext, accountName);
        } catch (UserRecoverableAuthException userAuthEx) {
            L.e(userAuthEx, "Recover");
            recoverDriveAuthentication(accountName, userAuthEx);
        } catch (IOException ioEx) {
            L.e(ioEx, "IO not recoverable");
        } catch (GoogleAuthException fatalAuthEx) {
            L.e(fatalAuthEx, "Auth not recoverable");
        }
        return null;
    }

    @SuppressWarnings("deprecation")
	private void recoverDriveAuthentication(String accountName, UserRecoverableAuthException userAuthEx) {
    	Intent authIntent = userAuthEx.getIntent();
    	// FLAG_ACTIVITY_NEW_TASK is needed because the recovery activity is started from outside
    	// any activity.
    	authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_FROM_BACKGROUND);

    	PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, authIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
    	        .setAutoCancel(true)
    	        .setContentIntent(pendingIntent)
    	        .setContentText(mContext.getString(R.string.failed_auth_drive, accountName))
    	        .setSmallIcon(android.R.drawable.ic_dialog_alert)
    	        .setTicker(mContext.getString(R.string.failed_auth_message_drive));
    	    NotificationManager manager =
    	        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	    // The fixed NOTIFICATION_ID makes repeated failures replace one notification, and
    	    // FLAG_UPDATE_CURRENT refreshes its pending intent with the latest recovery extras.
    	    manager.notify(NOTIFICATION_ID, builder.build());
    }
}
