/*
 * Holds the SQL text and URI routing for the app's SQLite content store. It has the table, trigger
 * and index statements that DbOpenHelper runs to build or rebuild the database, and a UriMatcher
 * that turns Contract URIs into the integer codes of Match. Table and column names all come from
 * Contract, so renaming a column there changes the schema here too. The pages table keeps
 * positions gap-free within each journal and subcategory through two triggers, and a few mutable
 * static fields hold process-wide state.
 */
package com.galdazo.data;

import android.content.UriMatcher;

public final class Constants {
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS ";
    private static final String DROP = "DROP TABLE IF EXISTS ";
    /**
     * Appended straight after a column name, so it must start with a space; SQLite AUTOINCREMENT
     * never reuses the ids of deleted rows.
     */
    private static final String AUTOINCREMENT_KEY = " INTEGER PRIMARY KEY AUTOINCREMENT";

    static final String DB_NAME = "galdazo.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it runs
     * DbOpenHelper.onUpgrade, which drops and recreates every table, losing all stored rows.
     */
    static final int DB_VERSION = 17;

    public static int sJournalType;
    
    public static long sSubCategory; // the specific subcategory id of the page
    
    public static int sCanvasWidth;
    public static int sCanvasHeight;
    
    /**
     * Clips table: TYPE is NOT NULL, so every insert must supply it, while RESCALE falls back to 0
     * when left out.
     */
    static final String CREATE_CLIPS = CREATE+Contract.Clip.PATH+" ("
            + Contract.Clip.Columns._ID + AUTOINCREMENT_KEY + ","
            + Contract.Clip.Columns.TEXT + " TEXT,"
            + Contract.Clip.Columns.DATA + " TEXT,"
            + Contract.Clip.Columns.RESCALE + " INTEGER DEFAULT 0,"
            + Contract.Clip.Columns.TYPE + " INTEGER NOT NULL"
            + ")";
    static final String DROP_CLIPS =
            DROP+Contract.Clip.PATH;
    
    /**
     * Journals table. The UNIQUE title clause with ON CONFLICT REPLACE means that inserting a
     * journal whose title already exists removes the old row and keeps the new one, instead of
     * failing. DATA, CREATED and UPDATED_AT must be given on every insert.
     */
    static final String CREATE_JOURNALS = CREATE+Contract.Journals.PATH+" ("
            + Contract.Journals.Columns._ID + AUTOINCREMENT_KEY + ","
            + Contract.Journals.Columns.TITLE + " TEXT,"
            + Contract.Journals.Columns.ORDER + " INTEGER,"
            + Contract.Journals.Columns.SUBTITLE + " TEXT,"
            + Contract.Journals.Columns.COLOR + " INTEGER,"
            + Contract.Journals.Columns.CATEGORY + " INTEGER,"
            + Contract.Journals.Columns.PAPER + " INTEGER,"
            + Contract.Journals.Columns.SYNCS + " INTEGER,"
            + Contract.Journals.Columns.PASSWORD + " TEXT,"
            + Contract.Journals.Columns.PASSWORD_HINT + " TEXT,"
            + Contract.Journals.Columns.DATA + " TEXT NOT NULL,"
            + Contract.Journals.Columns.CREATED + " INTEGER NOT NULL,"
            + Contract.Journals.Columns.UPDATED_AT + " INTEGER NOT NULL,"
            + Contract.Journals.Columns.PREVIEW + " TEXT, "
            + Contract.Journals.Columns.DRIVE_ID + " TEXT,"
            + "UNIQUE (" + Contract.Journals.Columns.TITLE + ") ON CONFLICT REPLACE)";
    static final String DROP_JOURNALS =
            DROP+Contract.Journals.PATH;
    
    /**
     * Pages table, one row per page. Each journal, subcategory and position triple may hold only
     * one row, and an insert that reuses a triple replaces the row already there. BOOKMARKED
     * defaults to 0, and GLASSTYPE, RATING and SERVE default to -1.
     */
    static final String CREATE_PAGES = CREATE+Contract.Pages.PATH+" ("
            + Contract.Pages.Columns._ID + AUTOINCREMENT_KEY + ","
            + Contract.Pages.Columns.POSITION + " INTEGER NOT NULL,"
            + Contract.Pages.Columns.JOURNAL + " INTEGER NOT NULL,"
            + Contract.Pages.Columns.DATA + " TEXT NOT NULL,"
            + Contract.Pages.Columns.BOOKMARKED + " INTEGER DEFAULT (0),"
            + Contract.Pages.Columns.SUBCATEGORY + " INTEGER NOT NULL,"
            + Contract.Pages.Columns.GLASSTYPE+ " INTEGER DEFAULT (-1),"
            + Contract.Pages.Columns.RATING+ " INTEGER DEFAULT (-1),"
            + Contract.Pages.Columns.SERVE + " INTEGER DEFAULT (-1),"
            + "UNIQUE (" + Contract.Pages.Columns.POSITION + ", "
            + Contract.Pages.Columns.SUBCATEGORY + ", "
            + Contract.Pages.Columns.JOURNAL + ") ON CONFLICT REPLACE"
            + ")";
    /**
     * After each insert, moves every other page of the same journal and subcategory whose position
     * is at or past the new row's position one step higher, so the new page slots in ahead of
     * them. The _id test keeps the new row itself from moving. Format arguments: 1 table, 2
     * position, 3 subcategory, 4 journal, 5 _id.
     */
    static final String CREATE_PAGES_INSERT_TRIGGER
            = String.format("CREATE TRIGGER insert_%1$s AFTER INSERT ON %1$s "
                    + "BEGIN UPDATE %1$s SET %2$s=%2$s+1 "
                    + "WHERE %3$s = new.%3$s AND %4$s = new.%4$s "
                    + "AND %5$s!=new.%5$s AND %2$s>=new.%2$s; END",
                    Contract.Pages.PATH,
                    Contract.Pages.Columns.POSITION,
                    Contract.Pages.Columns.SUBCATEGORY, 
                    Contract.Pages.Columns.JOURNAL, 
                    Contract.Pages.Columns._ID);
    /**
     * After each delete, moves later pages of the same journal and subcategory one step lower to
     * close the gap. Deleting position 1 from pages 0,1,2,3 turns 2 into 1 and 3 into 2. The test
     * is a strict > because the deleted position is now empty.
     */
    static final String CREATE_PAGES_DELETE_TRIGGER
            = String.format("CREATE TRIGGER delete_%1$s AFTER DELETE ON %1$s "
                    + " BEGIN UPDATE %1$s SET %2$s=%2$s-1 "
                    + "WHERE %3$s = old.%3$s AND %4$s = old.%4$s "
                    + "AND %2$s>old.%2$s; END",
                    Contract.Pages.PATH,
                    Contract.Pages.Columns.POSITION,
                    Contract.Pages.Columns.SUBCATEGORY,
                    Contract.Pages.Columns.JOURNAL);
    /**
     * These names must match the insert_ and delete_ prefixes in the CREATE TRIGGER statements
     * above, or IF EXISTS makes the drop do nothing.
     */
    static final String DROP_INSERT_TRIGGER = "DROP TRIGGER IF EXISTS insert_" + Contract.Pages.PATH;
    static final String DROP_DELETE_TRIGGER = "DROP TRIGGER IF EXISTS delete_" + Contract.Pages.PATH;
    /**
     * Builds the index pages_position over journal, subcategory and position, the same columns
     * both triggers filter on; DROP_POSITION_INDEX builds the same name.
     */
    static final String CREATE_PAGE_INDEX = "CREATE INDEX IF NOT EXISTS " + 
            Contract.Pages.PATH + "_" + Contract.Pages.Columns.POSITION + 
            " ON " + Contract.Pages.PATH + " (" + Contract.Pages.Columns.JOURNAL + "," + 
                    Contract.Pages.Columns.SUBCATEGORY + "," + 
                    Contract.Pages.Columns.POSITION + ")";    
    static final String DROP_PAGES =
            DROP+Contract.Pages.PATH;
    
    static final String DROP_POSITION_INDEX =
            "DROP INDEX IF EXISTS "+Contract.Pages.PATH+"_"+Contract.Pages.Columns.POSITION;
    
    /**
     * UriMatcher.NO_MATCH (-1) is what match returns for any URI that none of the patterns below
     * fit.
     */
    static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Matches pages/grouping/<journal>/<offset>, as built by the two-argument groupingUri, and
        // pages/grouping/<journal>/<offset>/<limit>, as built by the three-argument one.
        MATCHER.addURI(Contract.AUTHORITY, Contract.Pages.GROUPING_URI.getPath().substring(1)+"/#/#", Match.GROUPING_PAGES);
        MATCHER.addURI(Contract.AUTHORITY, Contract.Pages.GROUPING_URI.getPath().substring(1)+"/#/#/#", Match.GROUPING_PAGES);
        // # accepts only a segment of digits, so this takes pageUri(journal, subcategory,
        // position) URIs such as pages/4/2/7.
        MATCHER.addURI(Contract.AUTHORITY, Contract.Pages.PATH+"/#/#/#", Match.PAGE_POS);
        MATCHER.addURI(Contract.AUTHORITY, Contract.Clip.PATH, Match.CLIPS);
        MATCHER.addURI(Contract.AUTHORITY, Contract.Clip.PATH, Match.CLIPS);
        // Clip.Text.PATH is clip/text, and the word text is not digits, so such a URI never
        // reaches the clip/# pattern for ONE_CLIP.
        MATCHER.addURI(Contract.AUTHORITY, Contract.Clip.Text.PATH, Match.TEXT_SNIPPETS);
        MATCHER.addURI(Contract.AUTHORITY, Contract.Clip.Image.PATH, Match.IMAGE_CLIPS);
        MATCHER.addURI(Contract.AUTHORITY, Contract.Clip.PATH+"/#", Match.ONE_CLIP);
        MATCHER.addURI(Contract.AUTHORITY, Contract.Journals.PATH, Match.JOURNALS);
        MATCHER.addURI(Contract.AUTHORITY, Contract.Journals.PATH+"/#", Match.ONE_JOURNAL);
        MATCHER.addURI(Contract.AUTHORITY, Contract.Pages.PATH, Match.PAGES);
        MATCHER.addURI(Contract.AUTHORITY, Contract.Pages.PATH+"/#", Match.PAGE);
    }
    /**
     * Codes returned by MATCHER.match. Each pattern maps to its own code, except the two grouping
     * forms, which share GROUPING_PAGES; telling those apart takes the number of path segments.
     */
    static final class Match {
        private Match() {
        }
        public static final int CLIPS = 0;
        public static final int TEXT_SNIPPETS = 1;
        public static final int IMAGE_CLIPS = 2;
        public static final int ONE_CLIP = 3;
        public static final int JOURNALS = 4;
        public static final int ONE_JOURNAL = 5;
        public static final int PAGES = 6;
        public static final int PAGE = 7;
        public static final int PAGE_POS = 8;
        public static final int GROUPING_PAGES = 9;
    }
    /**
     * Only static members; the class is never instantiated.
     */
    private Constants() {}
}
