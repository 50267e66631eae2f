package com.galdazo.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galdazo.android.Galdazo;
import com.galdazo.util.FileSystem;
import com.galdazo.util.L;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

class JournalHandler
	{
	static final int LAST = -1;

	private GaldazoProvider provider;

	// The columns we'll care about
	private static final String ID = "_id";
	private static final String TITLE = "title";
	private static final String SUBTITLE = "subtitle";
	private static final String DATA_ROOT = "data";
	private static final String COLOR = "color";
	private static final String CATEGORY = "category";
	private static final String PATH = "journal";
	private static final String PAGES = "pages";
	private static final String CREATED = "created_at";
	private static final String UPDATED = "updated_at";
	private static final String PASSWORD = "password";
	private static final String PASSWORD_HINT = "password_hint";
	private static final String JOURNAL = "journal";
	private static final String PAPER = "paper";
	private static final String SUBCATEGORY = "subcategory";
	private static final String SYNCS = "syncs";
	private static final String POSITION = "position";

	// Some re-used queries
	private static final String WHERE_ID = ID + " = %d";

	/**
	 * Create a new handler for the specified provider. This class is an internal
	 * implementation detail, and you should use GaldazoProvider to interact with
	 * it's functionality.
	 */
	JournalHandler(GaldazoProvider p)
		{
		this.provider = p;
		}

	/**
	 * Not implemented; always returns null.
	 */
	public Uri create(ContentValues vals)
		{
		return null;
		}

	// pull everything for one journal
	public static Cursor queryJournalPages(SQLiteDatabase db, long journalId, long subCategory)
		{
		return db.query(
				PAGES,
				null,
				JOURNAL + " = " + journalId + " AND " + SUBCATEGORY + " = " + subCategory,
				null, // selection args
				null, // group by
				null, // having
				POSITION); // sort order
		}

	// The count query is built but never run; always returns null
	public static Cursor queryPageCount(SQLiteDatabase db, long journalId, long subCategory)
		{
		String query = "SELECT COUNT(*) FROM " + PAGES + " WHERE " + JOURNAL + " = " + journalId + " AND " + SUBCATEGORY
				                                                                                     + " = " + subCategory;

		return null;
		}

	/**
	 * Duplicate the passed journal.
	 *
	 * @param journalId
	 * @return the new journal's uri, or null on failure
	 */
	public Uri duplicate(Uri journalId)
		{
		// The duplication
		Uri result = null;

		SQLiteDatabase db = this.provider.database(true);

		db.beginTransaction();

		try
			{
			// Grab the journal you told me to duplicate AND THEN....
			Cursor journal = getSingleJournal(db, ContentUris.parseId(journalId));
			if (journal == null)
				{
				return null;
				}
			// Grab the journal's values
			ContentValues vals = copyToValues(journal);
			journal.close();

			// Make this a copy :)
			String cTitle = vals.getAsString(TITLE);
			vals.put(TITLE, cTitle + " copy"); // no translations needed :(

			// Timestamp for duplicated things
			long now = setTime(vals);

			// NOW we will go ahead and create a new directory just for this baby.
			File dest = journalDirectory(cTitle, now);
			String src = vals.getAsString(DATA_ROOT);

			// Create folders and copy files over
			String folderPath = FileSystem.mkdirs(dest, true).getAbsolutePath();
			vals.put(DATA_ROOT, folderPath);
			FileSystem.copyDirectory(src, folderPath);

			long newId = db.insert(PATH, null, vals);

			if (newId != -1)
				{
				db.setTransactionSuccessful();
				result = journalUri(newId);

				this.provider.notifyUriChange(result);
				}
			else // Make sure we clear up any files we've made
				{
				FileSystem.deleteDir(new File(folderPath));
				}
			}
		catch (IOException e)
			{
			L.e(e, "Error duplicating");
			}
		finally
			{
			db.endTransaction();
			}

		return result;
		}

	private static Uri journalUri(long journalId)
		{
		return ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, journalId);
		}

	/**
	 * Builds the content data directory from the title's hash code and the
	 * timestamp.
	 *
	 * @param title
	 *            MUST be the same title used for contentValues
	 * @param now
	 *            from the same vals
	 */
	private File journalDirectory(String title, long now)
		{
		File dir = new File(Galdazo.galdazoDataFolder(Galdazo.FolderType.JOURNALS),
				String.format(Locale.US, "content-%d-%d", title.hashCode(), now));
		return dir;
		}

	/**
	 * Set the vals timestamp
	 *
	 * @param vals
	 * @return millis represented
	 */
	private static long setTime(ContentValues vals)
		{
		// Timestamp for duplicated things
		long now = System.currentTimeMillis();

		vals.put(CREATED, now);
		vals.put(UPDATED, now);

		return now;
		}

	/**
	 * Copy the journal columns of the cursor's current row into new values.
	 */
	private static ContentValues copyToValues(Cursor local)
		{
		ContentValues vals = new ContentValues();

		DatabaseUtils.cursorStringToContentValues(local, TITLE, vals);
		DatabaseUtils.cursorStringToContentValues(local, SUBTITLE, vals);
		DatabaseUtils.cursorStringToContentValues(local, PASSWORD, vals);
		DatabaseUtils.cursorStringToContentValues(local, PASSWORD_HINT, vals);
		DatabaseUtils.cursorStringToContentValues(local, DATA_ROOT, vals);
		DatabaseUtils.cursorIntToContentValues(local, COLOR, vals);
		DatabaseUtils.cursorIntToContentValues(local, CATEGORY, vals);
		DatabaseUtils.cursorIntToContentValues(local, PAPER, vals);

		return vals;
		}

	private static Cursor getSingleJournal(SQLiteDatabase db, long journalId)
		{
		Cursor journal = db.query(PATH, null, String.format(Locale.US, WHERE_ID, journalId), null, null, null, null);

		if (!journal.moveToFirst())
			{
			journal.close();
			journal = null;
			}

		return journal;
		}
	}
