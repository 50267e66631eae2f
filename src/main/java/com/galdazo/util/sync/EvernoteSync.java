package com.galdazo.util.sync;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.galdazo.android.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Date;

/**
 * Singleton that uploads getFile() as a PNG resource on a new Evernote note. The access token is
 * read from TokenStorage under Evernote.AccessToken.
 */
public class EvernoteSync extends AbstractSync {
	
	private static final String LOG_TAG = "Galdazo.Evernote";
	private static final String FIELDS_PREFIX = "Evernote";
	private static final String ACCESS_TOKEN_FIELD = FIELDS_PREFIX + ".AccessToken";
	private static final String SUFFIX_REMOTE_FILE = "_screenshot.png";
	
	private EvernoteSession mSession;
	private static final EvernoteSession.EvernoteService EVERNOTE_HOST = EvernoteSession.EvernoteService.PRODUCTION;
	
	private static EvernoteSync instance;
	
	public static synchronized EvernoteSync getInstance() {
		if (instance == null) {
			instance = new EvernoteSync();
		}
		return instance;
	}
	
	private EvernoteSync() {
	}

	@Override
	public String getName(Activity activity) {
		return activity.getString(R.string.evernote);
	}

	@Override
	public void doSync(Activity activity) {

		final String APP_KEY = activity.getString(R.string.evernote_app_key);
		final String APP_SECRET = activity.getString(R.string.evernote_app_secret);
		
		final String accessToken = TokenStorage.getInstance().read(ACCESS_TOKEN_FIELD, activity);
		mSession = EvernoteSession.getInstance(activity, APP_KEY, APP_SECRET, EVERNOTE_HOST);
		
		// With a stored token the upload starts at once. Otherwise sign-in starts, and
		// doSyncCallback uploads once the session is logged in.
		if (accessToken.length() > 0) {
			sendFile(getFile());
		} else {
			mSession.authenticate(activity);
		}
	}
	
	@Override
	public void doSyncCallback(Activity activity) {
		// mSession is only set by doSync, so this must be called after doSync.
		if (mSession.isLoggedIn()) {
			sendFile(getFile());
		}
	}
	
	/**
	 * The task result is always null. Only the doSuccess and doFailure calls carry an outcome.
	 */
	private void sendFile(final String fileName) {
		//upload the picture
		new AsyncTask<Void, Void, DropboxAPI.Entry>() {
			private Exception mError;
	        
			@Override
			protected DropboxAPI.Entry doInBackground(Void... params) {
				DropboxAPI.Entry response = null;
				try {
					final String remoteFileName = "" + (new Date()).getTime() + SUFFIX_REMOTE_FILE;
					// Create a note object and fill in attributes for the note. Here we label the
					// note and give it a title.
					Note note = new Note();
					note.setTitle( "Note_" + new Date().getTime() + " by Galdazo");
					// Create a new Resource
					Resource resource = new Resource();
						// Set content of the resource. The resource input stream needs to be converted
						// to a Data type.
					resource.setData( readFileAsData(fileName));
					// Resource mime type
					resource.setMime("image/png");
					// Resource's file name
					ResourceAttributes resourceAttributes = new ResourceAttributes();
					resourceAttributes.setFileName(remoteFileName);
					resource.setAttributes(resourceAttributes);
					// Add the new Resource to the note's list of resources
					note.addToResources(resource);
					// To display the Resource as part of the note's content, include an <en-media>
					// tag in the note's ENML content. The en-media tag identifies the corresponding
					// Resource using the MD5 hash.
					String hash = bytesToHex(resource.getData().getBodyHash());
					// The en-media hash must be the lowercase hex MD5 of the resource body, 32
					// characters, that readFileAsData computed. Otherwise the tag does not match
					// the resource.
					String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
						"<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" + 
						"<en-note>" +
						"<span style=\"color:green;\">Here's the Evernote logo:</span><br/>" +
						"<en-media type=\"image/png\" hash=\"" + hash + "\"/>" +
						"</en-note>";
					note.setContent(content);
					// Finally, send the new note to Evernote using the createNote method
					mSession.getClientFactory().createNoteStoreClient().createNote(note, null);
					Log.i(LOG_TAG, "File uploaded - " + remoteFileName);
				} catch (Exception ex) {
					Log.i(LOG_TAG, "Authentication error", ex);
					// Reported by onPostExecute, on the main thread.
					mError = ex;
				}
				
				return response;
			}
			
			@Override
			protected void onPostExecute(DropboxAPI.Entry result) {
				super.onPostExecute(result);
				if (mError != null) doFailure(mError); else doSuccess();
			}
		}.execute();
	}

	private void doSuccess() {
		if (getCallback() != null) {
			getCallback().doSuccess();
		}
	}
	
	private void doFailure(Exception ex) {
		if (getCallback() != null) {
			getCallback().doFailure(ex);
		}
	}
	
	/**
	 * Reads the whole file into memory in 10240-byte blocks. The size and the MD5 body hash both
	 * come from those same bytes.
	 */
	private static Data readFileAsData(String fileName)
	        throws Exception
	    {
	       // Read the full binary content of file
	       FileInputStream in = new FileInputStream(fileName);
	       ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
	       byte[] block = new byte[10240];
	       while (true) {
	           int len = in.read(block);
	           // read returns -1 only at end of stream. A zero-length read just loops again.
	           if (len < 0) {
	               break;
	           }
	           byteOut.write(block, 0, len);
	       }
	       in.close();
	       byte[] body = byteOut.toByteArray();
	       // Create a new Data object to contain the file contents
	       Data data = new Data();
	       data.setSize(body.length);
	       data.setBodyHash(MessageDigest.getInstance("MD5").digest(body));
	       data.setBody(body);
	       
	       return data;
	    }
	
	/**
	 * Gives two lowercase hex digits per byte. For example, 0x0A becomes "0a" and -1 becomes "ff",
	 * so a 16-byte MD5 gives 32 characters.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte hashByte : bytes) {
			// Masking drops sign extension, so negative bytes map to 128..255.
			int intVal = 0xff & hashByte;
			// toHexString gives a single digit for values below 16, so a leading zero is added.
			if (intVal < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(intVal));
		}
		return sb.toString();
	}
	
}
