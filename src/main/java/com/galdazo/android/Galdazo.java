/*
 * Application subclass that keeps a static reference to itself so static helpers can reach one
 * private preferences file and the resources. The preference helpers store a lock flag, password,
 * hint, linked account and a first-run flag. insertInitialJournals builds ContentValues rows for
 * default journals, sized by a mode from AvailableJournalsChecker, and hands them to an
 * asynchronous bulk insert. galdazoDataFolder and FolderType create and return folders under one
 * root on external storage, and eraseFiles deletes that root. The preference and setup helpers
 * reach the application through global(), so they need onCreate to have run.
 */
package com.galdazo.android;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import com.galdazo.data.Contract;
import com.galdazo.util.AsyncContentHandler;
import com.galdazo.util.AvailableJournalsChecker;
import com.galdazo.util.FileSystem;
import com.galdazo.util.L;

import java.io.File;
import java.io.IOException;

public class Galdazo extends Application
{
	/**
	 * Keys inside the GLOBAL_PREFS file; every preference read and write in this class goes
	 * through that one private file.
	 */
	private static final String IS_LOCKED = "isLocked";
	private static final String HINT = "passw-hint";
	private static final String PASSWORD = "passw";
	private static final String GOOGLE_ACCOUNT = "google_account";
	private static final String FIRST_RUN = "first_run";
	private static final String GLOBAL_PREFS = "galdazo.global.prefs";
	/**
	 * Passed to startBulkInsert and matched in InitJournals.onBulkInsertComplete to recognise the
	 * setup insert.
	 */
	private static final int INIT_TOKEN= 1;
	private InitJournals mInitializer;
	/**
	 * Set in onCreate; until then global() returns null and every helper that calls it fails.
	 */
	private static Galdazo sSelf;
	private static final String GALDAZO_ROOT = "GALDAZO_DATA";
	/**
	 * Each constant names one subfolder created under the data root, for example THUMBS gives
	 * GALDAZO_DATA/thumbs on external storage.
	 */
	public enum FolderType
	{
		JOURNALS("journals"),
		THUMBS("thumbs"),
		CLIPS("clips"),
		TEMPORARIES("temp");
		final String path;
		private FolderType(String path)
		{
			this.path = path;
		}
		/**
		 * Returns the folder from FileSystem.mkdirs, or null when that throws IOException, so
		 * callers must check for null.
		 */
		public File createAndGet(File parent)
		{
			File journals = new File(parent,path);
			try
			{
				return FileSystem.mkdirs(journals,true);
			}
			catch (IOException e)
			{
				return null;
			}
		}
	}
	/**
	 * Defaults to false when no lock has ever been saved.
	 */
	public static boolean isLocked()
	{
		return getPrefs().getBoolean(Galdazo.IS_LOCKED, false);
	}
	/**
	 * Plain string equality against the stored value; a null argument always gives false.
	 */
	public static boolean verifyPassword(String password)
	{
		return getPrefs().getString(Galdazo.PASSWORD, "").equals(password);
	}
	public static String getDriveAccount()
	{
		return getPrefs().getString(GOOGLE_ACCOUNT, "");
	}
	public static void saveGoogleAccount(String email)
	{
		// commit writes synchronously, so the account is on disk when this returns.
		getPrefs().edit().putString(GOOGLE_ACCOUNT, email).commit();
	}
	private static SharedPreferences getPrefs()
	{
		return Galdazo.global().getSharedPreferences(GLOBAL_PREFS, MODE_PRIVATE);
	}
	/**
	 * Only when the given hint equals the stored one are the lock flag, hint and password removed
	 * and true returned; otherwise nothing changes. The removal uses apply, so the disk write
	 * finishes in the background.
	 */
	public static boolean clearLock(String hint)
	{
		boolean result = false;
		SharedPreferences pref = getPrefs();
		SharedPreferences.Editor ed = pref.edit();
		if(pref.getString(Galdazo.HINT, "").equals(hint))
		{
			result = true;
			ed.remove(Galdazo.IS_LOCKED).remove(Galdazo.HINT).remove(Galdazo.PASSWORD).apply();
		}
		return result;
	}
	/**
	 * Unlike clearLock, needs no hint, writes IS_LOCKED as false instead of removing it, and
	 * commits synchronously.
	 */
	public static void clearPassword()
	{
		final SharedPreferences pref = Galdazo.getPrefs();
		pref.edit().putBoolean(IS_LOCKED, false).remove(PASSWORD).remove(HINT).commit();
	}
	/**
	 * Setting a password always turns the lock on in the same commit.
	 */
	public static void savePasswordAndHint(String password, String hint)
	{
		final SharedPreferences pref = Galdazo.getPrefs();
		pref.edit().putBoolean(IS_LOCKED, true).putString(PASSWORD, password).putString(HINT, hint).commit();
	}
	/**
	 * Either element is null when nothing is stored, unlike verifyPassword, which compares against
	 * an empty default.
	 */
	public static Pair<String,String> getPasswordAndHint()
	{
		final SharedPreferences pref = Galdazo.getPrefs();
		Pair<String, String> pair = new Pair<String, String>(pref.getString(PASSWORD, null), pref.getString(HINT, null));
		return pair;
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set before L.init so the rest of start-up can already call global().
		sSelf = this;
		L.init(this);
	}
	public static Galdazo global()
	{
		return sSelf;
	}
	public static boolean isFirstLaunch()
	{
		return global().checkIsFirstLaunch();
	}
	/**
	 * The width value is computed only for the log; the answer comes solely from the
	 * R.bool.isTablet resource. Example: widthPixels 1600 and density 2.0 log 1600 / 2.5 = 640.
	 */
	public static boolean isTablet()
	{
		DisplayMetrics metrics = global().getResources().getDisplayMetrics();
		float px = (metrics.widthPixels) / (metrics.density + 0.5f);
		Log.d("DETECTED_AS",""+"Width "+px);
		Log.d("DETECTED_AS_TABLET",""+"Is tablet "+global().getResources().getBoolean(R.bool.isTablet));
		return global().getResources().getBoolean(R.bool.isTablet);
	}
	/**
	 * Clears the whole file, including lock, password, hint, account and FIRST_RUN, so the next
	 * isFirstLaunch returns true again.
	 */
	public static void clearStartupPrefs()
	{
		Galdazo.global().doClearPrefs();
	}
	private void doClearPrefs()
	{
		getSharedPreferences(GLOBAL_PREFS, MODE_PRIVATE).edit().clear().apply();
	}
	/**
	 * Reading also consumes the flag: the first call returns true and stores false, every later
	 * call returns false.
	 */
	private boolean checkIsFirstLaunch()
	{
		SharedPreferences prefs = getSharedPreferences(GLOBAL_PREFS, MODE_PRIVATE);
		boolean result = prefs.getBoolean(FIRST_RUN, true);
		if(result)
			prefs.edit().putBoolean(FIRST_RUN, false).apply();
		return result;
	}
	//Setup specific code
	public static void insertInitialJournals()
	{
		Galdazo.global().doInit();
	}
	// mode 1: extra Galdazo journals, 2: extra Samsung journals, 3: both
	private static ContentValues[] getStartingJournalsArray(int mode)
	{
		int len = 5;
		switch(mode)
		{
			case 1 : len = 5+4; break;
			case 2 : len = 5+2; break;
			case 3 : len = 5+4+2; break;
		}
		ContentValues [] values = new ContentValues[len];
		return values;
	}
	/**
	 * The five base journals fill slots 0 to 4 with order_type 0 to 4. Each extra is stored at
	 * currentJournal - 1 after the post-increment, so its slot equals its order_type. Mode 3 fills
	 * 5 to 8 and then 9 to 10, exactly the 11 slots sized above; any added journal needs the
	 * matching length change, or the store runs past the array.
	 */
	private void doInit()
	{
		mInitializer = new InitJournals(getContentResolver());
		int mode = AvailableJournalsChecker.guessConfig();
		final ContentValues[] initialJournals = getStartingJournalsArray(mode);
		int currentJournal = 0;
		{
			
			ContentValues v = new ContentValues();
			v.put("title","Plain");
			v.put("order_type",currentJournal++);
			v.put("color",Contract.Journals.Color.GREEN_LIGHT);
			v.put("category",Contract.Journals.Category.JOURNAL);
			v.put("paper",Contract.Journals.Paper.PLAIN);
			v.put("subtitle","Default");
			initialJournals[0] = v;
		}
		{
			
			ContentValues v = new ContentValues();
			v.put("title","Squared");
			v.put("order_type",currentJournal++);
			v.put("color",Contract.Journals.Color.YELLOW);
			v.put("category",Contract.Journals.Category.JOURNAL);
			v.put("paper",Contract.Journals.Paper.SQUARED);
			v.put("subtitle","Default");
			initialJournals[1] = v;
		}
		{
			
			ContentValues v = new ContentValues();
			v.put("title","Ruled");
			v.put("order_type",currentJournal++);
			v.put("color",Contract.Journals.Color.ORANGE);
			v.put("category",Contract.Journals.Category.JOURNAL);
			v.put("paper",Contract.Journals.Paper.RULED);
			v.put("subtitle","Default");
			initialJournals[2] = v;
		}
		{
			
			ContentValues v = new ContentValues();
			v.put("title","Weekly Planner");
			v.put("order_type",currentJournal++);
			v.put("color",Contract.Journals.Color.GREEN);
			v.put("category",Contract.Journals.Category.WEEKLY_PLANNER);
			v.put("paper",Contract.Journals.Paper.IMAGE);
			v.put("subtitle","Default");
			initialJournals[3] = v;
		}
		{
			
			ContentValues v = new ContentValues();
			v.put("title","Storyboard");
			v.put("order_type",currentJournal++);
			v.put("color",Contract.Journals.Color.PINK);
			v.put("category",Contract.Journals.Category.STORYBOARD);
			v.put("paper",Contract.Journals.Paper.IMAGE);
			v.put("subtitle","Default");
			initialJournals[4] = v;
		}
		if(mode == 1 || mode == 3)
		{
			{
				
				ContentValues v = new ContentValues();
				v.put("title","Wine");
				v.put("order_type",currentJournal++);
				v.put("color",Contract.Journals.Color.WINE);
				v.put("category",Contract.Journals.Category.WINE);
				v.put("paper",Contract.Journals.Paper.IMAGE);
				v.put("subtitle","Default");
				initialJournals[currentJournal - 1] = v;
			}
			{
				
				ContentValues v = new ContentValues();
				v.put("title","Recipe Journal");
				v.put("order_type",currentJournal++);
				v.put("color",Contract.Journals.Color.VIOLET);
				v.put("category",Contract.Journals.Category.IAPRECEIPE);
				v.put("paper",Contract.Journals.Paper.IMAGE);
				v.put("subtitle","Default");
				initialJournals[currentJournal - 1] = v;
			}
			{
				
				ContentValues v = new ContentValues();
				v.put("title","Beer Journal");
				v.put("order_type",currentJournal++);
				v.put("color",Contract.Journals.Color.ACID);
				v.put("category",Contract.Journals.Category.BEER);
				v.put("paper",Contract.Journals.Paper.IMAGE);
				v.put("subtitle","Default");
				initialJournals[currentJournal - 1] = v;
			}
			{
				
				ContentValues v = new ContentValues();
				v.put("title","Travellers Journal");
				v.put("order_type",currentJournal++);
				v.put("color",Contract.Journals.Color.BLUE);
				v.put("category",Contract.Journals.Category.TRAVELLER);
				v.put("paper",Contract.Journals.Paper.IMAGE);
				v.put("subtitle","Default");
				initialJournals[currentJournal - 1] = v;
			}
		}
		if(mode == 2 || mode == 3)
		{
			{
				
				ContentValues v = new ContentValues();
				v.put("title","Wellness");
				v.put("order_type",currentJournal++);
				v.put("color",Contract.Journals.Color.GREEN_LIGHT);
				v.put("category",Contract.Journals.Category.WELLNESS);
				v.put("paper",Contract.Journals.Paper.IMAGE);
				v.put("subtitle","Default");
				initialJournals[currentJournal - 1] = v;
			}
			{
				
				ContentValues v = new ContentValues();
				v.put("title","Samsung Recipe");
				v.put("order_type",currentJournal++);
				v.put("color",Contract.Journals.Color.PINK);
				v.put("category",Contract.Journals.Category.RECEIPT);
				v.put("paper",Contract.Journals.Paper.IMAGE);
				v.put("subtitle","Default");
				initialJournals[currentJournal - 1] = v;
			}
		}
		// The application itself is passed as the cookie; completion is reported to InitJournals.
		mInitializer.startBulkInsert(INIT_TOKEN, this, Contract.Journals.CONTENT_URI, initialJournals);
	}
	/**
	 * Only logs when the setup insert completes; the inserted row count is not used.
	 */
	private static class InitJournals extends AsyncContentHandler
	{
		InitJournals(ContentResolver cr) 
		{
			super(cr);
		}
		@Override
		protected void onBulkInsertComplete(int token, Object cookie, int result)
		{
			switch(token)
			{
				case INIT_TOKEN:
				{
					L.d("Created initial journals");
				}break;
				default: break;
			}
		}
	}
	/**
	 * Calling galdazoDataFolder(null) first creates the root if it is absent, then the whole tree
	 * is deleted; an IOException is rethrown unchecked.
	 */
	public static void eraseFiles()
	{
		try
		{
			FileSystem.deleteDir(galdazoDataFolder(null));
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	/**
	 * A null type returns the root itself, or null if creating it throws, since that IOException
	 * is swallowed; any other type delegates to createAndGet under the root.
	 */
	public static File galdazoDataFolder(FolderType type)
	{
		File ext = Environment.getExternalStorageDirectory();
		File galdazoRoot = new File(ext,GALDAZO_ROOT);
		File result = null;
		if(type == null)
		{
			try
			{
				result = FileSystem.mkdirs(galdazoRoot,true);
			}
			catch (IOException e)
			{
				
			}
		}
		else
			result = type.createAndGet(galdazoRoot);
		return result;
	}
}
