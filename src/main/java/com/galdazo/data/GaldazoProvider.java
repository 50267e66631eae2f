/*
 * Serves clips, journals and journal pages from SQLite through the content-provider query, insert,
 * update, delete and openFile calls, and keeps journal directories and page files on disk in step
 * with the rows. Each public call passes the URI through Constants.MATCHER and either builds a
 * filtered query on the matched table or hands off to a private helper. Creating a journal makes
 * its directory and then seeds its pages through insertPage, which creates a page file and
 * renumbers positions inside its own transaction. Duplicating a journal copies its directory and
 * rows, and deleting removes files as well as rows. Writes call notifyChange on specific URIs, and
 * cursors register for those URIs with setNotificationUri, so open lists reload; onCreate must run
 * first because it builds the helpers every method uses.
 */
package com.galdazo.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.galdazo.util.FileSystem;
import com.galdazo.util.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class GaldazoProvider extends ContentProvider {

    /**
     * Columns that openFile reads for a single clip; _data holds the clip's file path.
     */
    private static final String[] PROJECTION = {"_id", "_data"};
    /**
     * Created in onCreate; every query and write in this class opens its readable or writable
     * database through it.
     */
    private DbOpenHelper mDb;
    /**
     * Used only by openFile, to create the image file behind a new clip.
     */
    private FileSystemHelper mFs;
    private JournalHandler mJournalHandler;
    /**
     * Columns insertPage reads when it looks up a journal's directory (the data column) to build
     * the new page's file name.
     */
    private String[] JOURNAL_PATH_PROJECTION = { "_id", "data" };
    private String[] PAGES_OF_JOURNAL_POSITION = { "_id", "journal", "position" };
    /**
     * deleteJournal reads these to get the journal's directory path before the row is deleted.
     */
    private String[] ID_AND_DATA = { "_id", "data" };
    @Override
    public boolean onCreate() {
        mDb = new DbOpenHelper(getContext());
        mFs = new FileSystemHelper(getContext());
        mJournalHandler = new JournalHandler(this);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {


       // The match chooses the table and an implicit WHERE; SQLiteQueryBuilder ANDs the caller's
       // selection onto anything added with appendWhere.
       final int match = Constants.MATCHER.match(uri);

        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();

        switch (match) {
            case Constants.Match.CLIPS:
                sqb.setTables("clip");

                break;

            case Constants.Match.TEXT_SNIPPETS:
                sqb.setTables("clip");
                // Text snippets and image clips are rows of the same clip table, told apart by
                // _type 0 and 1.
                sqb.appendWhere("_type = 0");
                break;

            case Constants.Match.IMAGE_CLIPS:
                sqb.setTables("clip");
                sqb.appendWhere("_type = 1");
                break;

            case Constants.Match.ONE_CLIP:
                sqb.setTables("clip");
                // parseId takes the last path segment as a long, so .../42 filters on _id = 42; a
                // non-numeric segment throws NumberFormatException.
                sqb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;

            case Constants.Match.JOURNALS:
                sqb.setTables("journal");

                break;

            case Constants.Match.ONE_JOURNAL:
                // Handled apart from the shared query below, so the caller's selection and
                // sortOrder are ignored for one journal.
                return querySingleJournal(uri, projection);

            case Constants.Match.PAGES:
                L.d("Matched pages");
                sqb.setTables("pages");
                break;
            case Constants.Match.PAGE_POS:
                L.d("Matching");
                sqb.setTables("pages");
                // The last three path segments are journal id, subcategory and position: .../7/2/3
                // selects journal = 7 AND subcategory = 2 AND position = 3. Non-numeric segments
                // throw NumberFormatException.
                List<String> ss = uri.getPathSegments();
                long journalId = Long.parseLong(ss.get(ss.size() - 3));
                long subcategory = Long.parseLong(ss.get(ss.size() - 2));
                long position = Long.parseLong(ss.get(ss.size() - 1));

                sqb.appendWhere("journal = " + journalId
                        + " AND subcategory = " + subcategory
                        + " AND position = " + position);
                break;
            case Constants.Match.GROUPING_PAGES:
                L.d("Grouped");
                // The grouped-pages path ignores projection, selection and sortOrder; the URI
                // alone sets the filter, order and window.
                return queryGroupedPages(uri);
            default:
                L.d("Error %s", uri.toString());
                break;
        }

        SQLiteDatabase db = mDb.getReadableDatabase();
        // Every builder-based case ends here, with the caller's selection, arguments and sort
        // order added on top of the case's filter.
        Cursor cursor = sqb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the request URI lets notifyChange calls on that URI make the cursor reload.
        if (cursor != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns either a computed page count or the plain journal row. page_count is not a journal
     * column, so asking for it switches to a raw join that returns a fixed column list and ignores
     * the rest of the projection. For journal 5 with three pages, the result is one row with
     * page_count 3.
     */
    private Cursor querySingleJournal(Uri uri, String[] projection) {
        L.d("SINGLE JOURNAL");
        SQLiteDatabase db = mDb.getReadableDatabase();
        Cursor c;
        if (contains(projection, "page_count")) {
            L.d("SINGLE COUNTED JOURNAL");
            // Both tables have an _id column, so the names must be table-qualified; a bare _id in
            // the join would be ambiguous to SQLite.
            final String JOURNAL_TN = "journal._id";
            final String PAGES_TN = "pages._id";
            // An aggregate without GROUP BY always yields exactly one row. The left join keeps the
            // journal when it has no pages, with page_count 0.
            final String SQL1 = "SELECT " + JOURNAL_TN + ",title,paper,subtitle,category,COUNT(" + PAGES_TN + ") as page_count "
                    + "FROM journal LEFT JOIN pages ON journal = " + JOURNAL_TN
                    + " WHERE " + JOURNAL_TN + " = " + ContentUris.parseId(uri);
            c = db.rawQuery(SQL1, null);
        } else {
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            // Without page_count, the caller's projection is applied to the journal table,
            // filtered by the id from the URI.
            sqb.appendWhere(" _id = " + ContentUris.parseId(uri) + " ");
            sqb.setTables("journal");
            c = sqb.query(db, projection, null, null, null, null, null);
        }
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Linear scan for an exact name match. A null projection, which asks for all columns, returns
     * false, so the plain journal path is used.
     */
    private boolean contains(String[] projection, String pageCount) {
        if (projection != null)
            for (String s:projection) {
                if (pageCount.equals(s))
                    return true;
            }
        return false;
    }

    /**
     * Returns one window of a journal's pages. The last three path segments are journal id, offset
     * and limit, and SQLite reads "LIMIT a, b" as skip a, return b. For .../7/10/5, journal 7's
     * pages are sorted by position and rows 10 to 14 are returned. Only position is sorted on, so
     * pages of different subcategories that share a position come back in no fixed order.
     */
    private Cursor queryGroupedPages(Uri uri) {
        List<String> ss = uri.getPathSegments();
        long journalId = Long.parseLong(ss.get(ss.size() - 3));
        long offset = Long.parseLong(ss.get(ss.size() - 2));
        long limit = Long.parseLong(ss.get(ss.size() - 1));

        SQLiteDatabase db = mDb.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM pages"
        + " WHERE journal = " + journalId
        + " ORDER BY position"
        + " LIMIT " + offset + ", " + limit
        , null);

        if (c != null)
            c.setNotificationUri(getContext().getContentResolver(), Contract.Pages.CONTENT_URI);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        Constants.MATCHER.match(uri);
        return null;
    }

    /**
     * Copies one journal, with its directory and pages, under a new id, and returns the new
     * journal's URI or null. The journal row and the page rows are inserted in one transaction.
     * Any return before setTransactionSuccessful makes endTransaction roll the inserts back.
     * Returns null when the source id does not exist.
     */
    private Uri duplicate(Uri uri) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.query("journal", null, "_id = " + ContentUris.parseId(uri), null, null, null, null);
            if (!c.moveToFirst()) {
                c.close();
                return null;
            }
            // Only these columns are carried over. _id is left out so the insert assigns a new
            // one, and the timestamps are set fresh below.
            ContentValues vals = new ContentValues();
            DatabaseUtils.cursorStringToContentValues(c, "title", vals);
            DatabaseUtils.cursorStringToContentValues(c, "subtitle", vals);
            DatabaseUtils.cursorStringToContentValues(c, "password", vals);
            DatabaseUtils.cursorStringToContentValues(c, "password_hint", vals);
            DatabaseUtils.cursorStringToContentValues(c, "data", vals);
            DatabaseUtils.cursorIntToContentValues(c, "color", vals);
            DatabaseUtils.cursorIntToContentValues(c, "category", vals);
            DatabaseUtils.cursorIntToContentValues(c, "paper", vals);
            c.close();

            String title = vals.getAsString("title");
            // "Trip" becomes "Trip copy". The directory below is still named from the original
            // title held in title.
            vals.put("title", title + " copy");
            long now = System.currentTimeMillis();
            vals.put("created_at", now);
            // The same updated_at value that fillRequiredJournalValues writes for a new journal.
            vals.put("updated_at", -1);
            String file = FileGenerator.createJournalDirectory(title, now);

            String oldPath = vals.getAsString("data");
            String newPath = FileSystem.mkdirs(new File(file), true).getAbsolutePath();

            vals.put("data", newPath);

            // The files are copied before any row is written, so every page path that
            // duplicateJournalPages builds points at a file that already exists.
            FileSystem.copyDirectory(oldPath, newPath);

            long id = db.insert("journal", null, vals);
            // On a failed insert, the copied directory is removed, so no directory is left for a
            // journal that was not saved.
            if (id == -1) {
                FileSystem.deleteDir(new File(newPath));
                return null;
            }
            // If any page row fails to insert, the copy is removed and the transaction rolls back,
            // taking the new journal row with it.
            if (!duplicateJournalPages(db, newPath, ContentUris.parseId(uri), id)) {
                FileSystem.deleteDir(new File(newPath));
                return null;
            }

            // Reached only once the journal row and all its page rows have been inserted, so they
            // commit together.
            db.setTransactionSuccessful();

            Uri newUri = ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;

        } catch (IOException e) {
            L.d("ERROR duplicating");
            return null;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copies every page row of oldId to journal id. Each file path keeps its subcategory folder
     * and file name and swaps the journal directory: /a/old/0/p1 becomes newPath/0/p1, which
     * relies on copyDirectory keeping the folder structure.
     */
    private boolean duplicateJournalPages(SQLiteDatabase db, String newPath, long oldId, long id) {
        Cursor c = db.query("pages", null, "journal = " + oldId, null, null, null, null);
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                // The new journal id replaces the old one. _id is not copied, so each copied page
                // gets a new row id.
                values.put("journal", id);
                DatabaseUtils.cursorIntToContentValues(c, "bookmark", values);
                DatabaseUtils.cursorIntToContentValues(c, "position", values);
                DatabaseUtils.cursorIntToContentValues(c, "subcategory", values);
                DatabaseUtils.cursorIntToContentValues(c, "glasstype", values);
                DatabaseUtils.cursorIntToContentValues(c, "rating", values);
                DatabaseUtils.cursorIntToContentValues(c, "serve", values);
                String oldPath = c.getString(c.getColumnIndexOrThrow("file"));
                File f = new File(oldPath);
                String name = f.getName();
                // Only the parent folder name and the file name are kept from the old path; the
                // rest comes from newPath.
                values.put("file", new File(new File(newPath, f.getParentFile().getName()), name).getAbsolutePath());
                long res = db.insert("pages", null, values);
                // Stops at the first failed insert; the caller then deletes the directory and
                // rolls back.
                if (res == -1)
                    return false;
            }
            return true;
        } finally {
            // The cursor is closed on every exit, including the early false return.
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tName;
        // Only CLIPS rows reach the plain insert below. Journals and duplicates return from their
        // own helpers, pages go to insertPage, and any other URI throws.
        int match = Constants.MATCHER.match(uri);
        boolean insertPage = false;
        switch (match) {
            case Constants.Match.CLIPS:
                tName = "clip";
                // An explicit _type is kept. Otherwise _text marks a text clip and _data an image
                // clip; with neither key present, no _type is set.
                if (!values.containsKey("_type")) {
                    if (values.containsKey("_text")) {
                        values.put("_type", Contract.Clip.Text.TYPE);
                    } else if (values.containsKey("_data")) {
                        values.put("_type", Contract.Clip.Image.TYPE);
                    }
                }

                break;
            case Constants.Match.JOURNALS:
                // The helper makes the directory, inserts the row, seeds the pages and sends the
                // notification itself.
                return fillRequiredJournalValues(mDb.getWritableDatabase(), values);

            case Constants.Match.ONE_JOURNAL:
                // Inserting at a single journal's URI duplicates that journal; the given values
                // are not used.
                return duplicate(uri);

            case Constants.Match.PAGES:
                tName = "pages";
                // Fills in default subcategory and position before insertPage reads them, so its
                // unboxing reads do not meet a missing key.
                checkPagesColumns(values);
                insertPage = true;

                break;
            default:
                throw new RuntimeException("Error during insert");
        }

        SQLiteDatabase db = mDb.getWritableDatabase();
        Uri newUri = null;
        if (insertPage) {
            return insertPage(db, values);
        } else {
            long id = db.insert(tName, null, values);
            if (id != -1) {
                // The new row's URI is the request URI with the row id appended.
                newUri = ContentUris.withAppendedId(uri, id);

                if (tName.equals("clip")) {
                    // One clip insert changes the full clip list and one typed list, so observers
                    // of all three URIs are told.
                    getContext().getContentResolver().notifyChange(Contract.Clip.Text.CONTENT_URI, null);
                    getContext().getContentResolver().notifyChange(Contract.Clip.Image.CONTENT_URI, null);
                    getContext().getContentResolver().notifyChange(Contract.Clip.CONTENT_URI, null);

                } else {
                    getContext().getContentResolver().notifyChange(newUri, null);

                }
            }
            return newUri;
        }
    }

    /**
     * Inserts one page row and creates its file, then returns the page URI, or null on a failed
     * insert. journal, subcategory and position must all be present, because they are unboxed
     * straight away. A position of -1 means the page goes after the subcategory's last one. Any
     * other value inserts the page at that slot and moves the later pages up. All steps share one
     * transaction, so a failure leaves the positions as they were.
     */
    private Uri insertPage(SQLiteDatabase db, ContentValues values) {
        long jid = values.getAsLong("journal");
        long subcategory = values.getAsLong("subcategory");
        int pos = values.getAsInteger("position");

        db.beginTransaction();
        String dataRoot = null;
        try {
            if (pos == -1) {
                /* position -1: take the position after the current highest of the subcategory */
                String query = "SELECT MAX(position) + 1 AS _count_,journal.data FROM pages,journal "
                        + "WHERE pages.journal = journal._id"
                        + " AND journal._id=" + jid
                        + " AND pages.subcategory=" + subcategory;

                // For a subcategory holding positions 0 to 4, _count_ is 5, so the new page is
                // appended at position 5.
                Cursor c = db.rawQuery(query, null);
                int position;
                // With the aggregate this row always exists. If the subcategory has no pages yet,
                // MAX + 1 is NULL, getInt gives 0 and data is NULL, so dataRoot is looked up
                // separately below.
                if (c.moveToFirst()) {
                    position = c.getInt(c.getColumnIndexOrThrow("_count_"));
                    dataRoot = c.getString(c.getColumnIndexOrThrow("data"));
                    values.put("position", position);
                } else {
                    position = 0;
                    values.put("position", position);
                }

                c.close();
            }
            // dataRoot is still null when an explicit position was given, or when the subcategory
            // was empty. Then the directory comes straight from the journal row.
            if (dataRoot == null) {

                Cursor j = db.query("journal", JOURNAL_PATH_PROJECTION, "_id = " + jid, null,
                        null, null, null);
                if (j.moveToFirst()) {
                    dataRoot = j.getString(j.getColumnIndexOrThrow("data"));
                    j.close();
                } else
                    throw new RuntimeException("cannot find journal");
            }
            // The page file is created before the row is written, so the stored file path names an
            // existing file.
            String fileName = FileGenerator.genPageName(dataRoot, subcategory);
            FileGenerator.createPageFile(fileName);
            values.put("file", fileName);

            // Pages at or past the new position move up by one through negative positions first,
            // so the new row takes a free slot and no page is replaced.
            Object[] slot = {jid, subcategory, values.getAsInteger("position")};
            // Worked case: with positions 0, 1 and 2 and a new page at 1, this step turns 1 into
            // -2 and 2 into -3. The new row then takes 1, and the next step restores -2 and -3 to
            // 2 and 3. When appending, no row has a position at or past the new one, so nothing
            // moves.
            db.execSQL("UPDATE pages SET position = -position - 1 WHERE journal = ? AND subcategory = ? AND position >= ?", slot);
            long newid = db.insert("pages", null, values);
            db.execSQL("UPDATE pages SET position = -position WHERE journal = ? AND subcategory = ? AND position < 0", new Object[] {jid, subcategory});
            // Returning before setTransactionSuccessful rolls back both position updates along
            // with the failed insert.
            if (newid == -1)
                return null;

            db.setTransactionSuccessful();

            Uri uri = ContentUris.withAppendedId(Contract.Pages.CONTENT_URI, newid);
            // The notification goes to the new page's own URI under the pages URI.
            getContext().getContentResolver().notifyChange(uri, null);
            L.d("inserted new page");
            return uri;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Checks the page values coming from insert(). journal is required; a missing subcategory
     * becomes -1, and a missing position becomes -1, which insertPage reads as "append".
     */
    private static void checkPagesColumns(ContentValues values) {
        if (!values.containsKey("journal"))
            throw new IllegalStateException("Missing page journal");
        if (!values.containsKey("subcategory"))
            values.put("subcategory", -1);
        if (!values.containsKey("position"))
            values.put("position", -1);


    }

    /**
     * Creates a journal row and its directory, then seeds a preset set of empty pages chosen by
     * category. category must be present, because unboxing a missing value throws before the title
     * check runs. Each seeded page goes through insertPage in its own transaction, so a later
     * failure does not undo the pages already added. The positions are written in ascending order,
     * so no existing page is ever moved.
     */
    private Uri fillRequiredJournalValues(SQLiteDatabase db, ContentValues values) {
        long now = System.currentTimeMillis();
        String title = values.getAsString("title");

        int nCategory = values.getAsInteger("category");
        if (title == null)
            throw new RuntimeException("Title is required");
        // updated_at is set only when created_at is also missing; a caller-supplied created_at
        // leaves updated_at as given.
        if (!values.containsKey("created_at")) {
            values.put("created_at", now);
            values.put("updated_at", -1);
        }

        try {
            // The directory name is built from the title and the same timestamp stored in
            // created_at.
            String file = FileGenerator.createJournalDirectory(title, now);
            values.put("data", file);
            long id = db.insert("journal", null, values);
            Uri uri = null;
            if (id != -1) {
                int nPosition = 0;
                // Category 6: subcategories 0..7 with five pages each, three in subcategory 9 and
                // two in subcategory 8; 45 pages in all.
                if (nCategory == Contract.Journals.Category.WINE) {
                    for (int i = 0; i <= 7; i++) {
                        for (int j = 0; j < 5; j++) {
                            ContentValues v = new ContentValues();
                            v.put("journal", id);
                            v.put("subcategory", i);
                            v.put("position", j);
                            insertPage(db, v);
                            ++nPosition;
                        }
                    }

                    for (int j = 0; j < 3; j++) {
                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", 9);
                        v.put("position", j);
                        insertPage(db, v);
                        ++nPosition;
                    }

                    for (int j = 0; j < 2; j++) {
                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", 8);
                        v.put("position", j);
                        insertPage(db, v);
                        ++nPosition;
                    }


                } else if (nCategory == Contract.Journals.Category.IAPRECEIPE) {
                    // pages per subcategory, minus one
                    final int[] nCount = {3, 1, 5, 5, 5, 5, 5, 4, 4, 4};

                    // Each subcategory i gets nCount[i] + 1 pages. Subcategory 0 gets 4,
                    // subcategory 1 gets 2, and so on, for 51 pages across subcategories 0 to 9.
                    for (int i = 0; i < 10; i++) {
                        for (int j = 0; j < nCount[i] + 1; j++) {
                            ContentValues v = new ContentValues();
                            v.put("journal", id);
                            v.put("subcategory", i);
                            v.put("position", j);
                            insertPage(db, v);
                        }
                        ++nPosition;
                    }


                } else if (nCategory == Contract.Journals.Category.TRAVELLER) {
                    final int[] nCount = {2, 2, 4, 4, 4, 8, 12, 4, 4, 2, 4, 2, 2, 2};

                    // The same +1 rule over 14 subcategories gives 70 pages; subcategory 6 gets 13
                    // of them.
                    for (int i = 0; i < 14; i++) {
                        for (int j = 0; j < nCount[i] + 1; j++) {
                            ContentValues v = new ContentValues();
                            v.put("journal", id);
                            v.put("subcategory", i);
                            v.put("position", j);
                            insertPage(db, v);
                        }
                        ++nPosition;
                    }


                } else if (nCategory == Contract.Journals.Category.PHOTOALBUM) {
                    final int[] nCount = {1, 1};

                    // Here there is no +1, so subcategories 0 and 1 get one page each.
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < nCount[i]; j++) {
                            ContentValues v = new ContentValues();
                            v.put("journal", id);
                            v.put("subcategory", i);
                            v.put("position", j);
                            insertPage(db, v);
                        }
                        ++nPosition;
                    }

                } else if (nCategory == Contract.Journals.Category.RECEIPT) {
                    int i;
                    // Subcategories 0 to 8 get four pages each (36). The loop leaves i at 9, so
                    // the blocks below fill 9 and 10 with five pages each, and 11 with one page,
                    // for 47 pages in all.
                    for (i = 0; i <= 8; i++) {
                        for (int j = 0; j < 4; j++) {
                            ContentValues v = new ContentValues();
                            v.put("journal", id);
                            v.put("subcategory", i);
                            v.put("position", j);
                            insertPage(db, v);
                            ++nPosition;
                        }
                    }
                    for (int j = 0; j < 5; j++) {
                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", i);
                        v.put("position", j);
                        insertPage(db, v);
                        ++nPosition;
                    }
                    ++i;
                    for (int j = 0; j < 5; j++) {
                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", i);
                        v.put("position", j);
                        insertPage(db, v);
                        ++nPosition;
                    }
                    ++i;
                    {
                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", i);
                        v.put("position", 0);
                        insertPage(db, v);
                    }

                } else if (nCategory == Contract.Journals.Category.BEER) {
                    int[] nCount = {4, 4, 4, 4, 4, 4, 2, 4, 4};

                    // nCount[i] + 1 pages per subcategory: five each, except three for subcategory
                    // 6, for 43 pages in all.
                    for (int i = 0; i <= 8; i++) {
                        for (int j = 0; j < nCount[i] + 1; j++) {
                            ContentValues v = new ContentValues();
                            v.put("journal", id);
                            v.put("subcategory", i);
                            v.put("position", j);
                            insertPage(db, v);
                            ++nPosition;
                        }
                    }

                } else if (nCategory == Contract.Journals.Category.WELLNESS) {
                    // Subcategory 0 gets six pages and 1 to 12 get four each. The loop leaves i at
                    // 13, so 13 and 14 get five each, and 15 and 16 one each, for 66 pages in all.
                    for (int j = 0; j < 6; j++) {
                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", 0);
                        v.put("position", j);
                        insertPage(db, v);
                        ++nPosition;
                    }
                    int i;
                    for (i = 1; i <= 12; i++) {
                        for (int j = 0; j < 4; j++) {
                            ContentValues v = new ContentValues();
                            v.put("journal", id);
                            v.put("subcategory", i);
                            v.put("position", j);
                            insertPage(db, v);
                            ++nPosition;
                        }
                    }
                    for (int j = 0; j < 5; j++) {
                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", i);
                        v.put("position", j);
                        insertPage(db, v);
                        ++nPosition;
                    }
                    ++i;
                    for (int j = 0; j < 5; j++) {
                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", i);
                        v.put("position", j);
                        insertPage(db, v);
                        ++nPosition;
                    }
                    ++i;
                    {
                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", i);
                        v.put("position", 0);
                        insertPage(db, v);
                        ++nPosition;
                    }
                    ++i;
                    {
                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", i);
                        v.put("position", 0);
                        insertPage(db, v);
                    }
                } else {
                    // Any other category gets 20 pages in subcategory 0, at positions 0 to 19.
                    for (int i = 0; i < 20; i++) {

                        ContentValues v = new ContentValues();
                        v.put("journal", id);
                        v.put("subcategory", 0);
                        v.put("position", i);
                        insertPage(db, v);


                    }
                }


                // Observers are notified only when the journal row was inserted; on a failed
                // insert, the method returns null and seeds no pages.
                uri = ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id);
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return uri;
        } catch (IOException e) {
            // An IOException from the file work above is rethrown unchecked, so insert() throws
            // rather than returning null.
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes one journal row, its page rows and its directory. Returns 0 if the id is unknown or nothing was
     * deleted.
     */
    private int deleteJournal(Uri uri) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        db.beginTransaction();
        try {
            String selection = "_id = " + ContentUris.parseId(uri);
            // The directory path is read first, because the row that holds it is deleted next.
            Cursor c = db.query("journal", ID_AND_DATA, selection, null, null, null, null);
            if (!c.moveToFirst())
                return 0;
            String data = c.getString(c.getColumnIndex("data"));
            c.close();

            int del = db.delete("journal", selection, null);
            // Unless exactly one journal row was deleted, the method returns 0 and the transaction
            // rolls back.
            if (del != 1)
                return 0;
            // Page rows are removed in the same transaction, so the journal and its pages go
            // together.
            db.delete("pages", "journal = ?", new String[] { String.valueOf(ContentUris.parseId(uri)) });
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            File pagesDir = new File(data);
            FileSystem.deleteDir(pagesDir);
            return del;

        } catch (IOException e) {
            L.d("Error deleting folder");
            return 0;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int nRows = 0;
        int match = Constants.MATCHER.match(uri);
        switch (match) {
            case Constants.Match.ONE_JOURNAL:

                return deleteJournal(uri);
            case Constants.Match.PAGE_POS:
                return deletePage(uri);
        }
        return nRows;
    }

    /**
     * Deletes the page named by the journal, subcategory and position in the URI, and its file.
     * The row is read first to get the file path. Later pages keep their positions, so a gap
     * remains, and a later append still goes after the highest position.
     */
    private int deletePage(Uri uri) {

        SQLiteDatabase db = mDb.getWritableDatabase();
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        L.d("Matching");
        sqb.setTables("pages");
        List<String> ss = uri.getPathSegments();
        long journalId = Long.parseLong(ss.get(ss.size() - 3));
        long subcategory = Long.parseLong(ss.get(ss.size() - 2));
        long position = Long.parseLong(ss.get(ss.size() - 1));

        sqb.appendWhere("journal = " + journalId
                + " AND subcategory = " + subcategory
                + " AND position = " + position);

        db.beginTransaction();
        try {
            Cursor c = sqb.query(db, null, null, null, null, null, null, null);
            // No matching page returns 0 with nothing deleted.
            if (!c.moveToFirst()) {
                c.close();
                return 0;
            }
            String fileName = c.getString(c.getColumnIndex("file"));
            c.close();
            File f = new File(fileName);
            // The file is removed before the row; the boolean result of delete is not checked.
            f.delete();

            String selection = "journal = " + journalId
                    + " AND subcategory = " + subcategory
                    + " AND position = " + position;

            int del = db.delete("pages", selection, null);
            // A count other than one rolls the row delete back and returns 0.
            if (del != 1)
                return 0;
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(Contract.Pages.CONTENT_URI, null);
            return del;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int res;
        SQLiteDatabase db;
        int match = Constants.MATCHER.match(uri);
        switch (match) {
            case Constants.Match.ONE_JOURNAL:
                db = mDb.getWritableDatabase();
                res = db.update("journal", values, "_id = " + ContentUris.parseId(uri), selectionArgs);
                if (res != 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return res;
                }
                break;

            case Constants.Match.PAGE_POS:
                L.d("page pos update");
                List<String> ss = uri.getPathSegments();
                long journalId = Long.parseLong(ss.get(ss.size() - 3));
                long subcategory = Long.parseLong(ss.get(ss.size() - 2));
                long position = Long.parseLong(ss.get(ss.size() - 1));
                db = mDb.getWritableDatabase();
                res = db.update("pages", values,
                        "journal = " + journalId + " AND subcategory = " + subcategory + " AND position  = " + position, null);
                if (res != 0) {
                    getContext().getContentResolver().notifyChange(Contract.Pages.CONTENT_URI, null);
                    return res;
                }
                break;
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        final int match = Constants.MATCHER.match(uri);
        ParcelFileDescriptor pfd;

        switch (match) {
            case Constants.Match.CLIPS:
                // Create a new file and insert it to the clipboard.
                File f = mFs.createNewImageFile();
                pfd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE
                        | ParcelFileDescriptor.MODE_CREATE);
                ContentValues cv = new ContentValues();
                cv.put("_type", Contract.Clip.Image.TYPE);
                cv.put("_data", f.getAbsolutePath());
                // The clip row is inserted after the file is opened, so the row never points at a
                // file that could not be opened.
                insert(uri, cv);
                return pfd;

            case Constants.Match.ONE_CLIP:
                // Uses this provider's own query, so the ONE_CLIP id filter applies.
                Cursor cursor = query(uri, PROJECTION, null, null, null);

                if (cursor.getCount() == 0)
                    return null;

                cursor.moveToFirst();
                String data = cursor.getString(cursor
                        .getColumnIndexOrThrow("_data"));
                // An empty or null path skips the open and falls through to the default below.
                if (!TextUtils.isEmpty(data))
                    return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.MODE_READ_ONLY);
                break;
        }

        return super.openFile(uri, mode);
    }

    /**
     * Gives code in this package the same database as the provider, writable when write is true.
     */
    SQLiteDatabase database(boolean write) {
        if (write)
            return mDb.getWritableDatabase();
        return mDb.getReadableDatabase();
    }

    /**
     * Lets callers outside the provider notify observers of a URI through this provider's context.
     */
    public void notifyUriChange(Uri newUri) {
        getContext().getContentResolver().notifyChange(newUri, null);
    }
}
