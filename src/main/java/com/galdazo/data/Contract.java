/*
 * Defines the public names of the content provider under authority com.galdazo.provider. These are
 * base URIs for clips, pages and journals, builders for page URIs that carry ids in their path,
 * column names and MIME types. There are also integer codes for journal categories, page
 * subcategories, colours, paper kinds and sync targets. Constants builds its SQL and UriMatcher
 * patterns from the PATH and Columns values here, so URIs made by these helpers line up with the
 * matcher. Nested URIs are derived from their parent's CONTENT_URI, so the order of static
 * declarations matters.
 */
package com.galdazo.data;

import android.net.Uri;

public final class Contract {

    public static final String AUTHORITY = "com.galdazo.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private Contract() {
        // Throwing, not just being private, also stops creation through reflection.
        throw new UnsupportedOperationException();
    }

    public static final class Clip {

        /**
         * Package-private; also serves as the clip table's name in CREATE_CLIPS.
         */
        static final String PATH = "clip";
        public static final Uri CONTENT_URI = Contract.CONTENT_URI.buildUpon()
                .appendPath(PATH).build();

        public static final class Text {

            public static final int TYPE = 0;
            public static final Uri CONTENT_URI = Clip.CONTENT_URI.buildUpon()
                    .appendPath("text").build();

            /**
             * CONTENT_URI's path is /clip/text; substring(1) drops the leading slash to give
             * clip/text, the form UriMatcher.addURI takes. It must stay declared below
             * CONTENT_URI, since static fields initialise in source order and above it the field
             * would still be null.
             */
            static final String PATH = CONTENT_URI.getPath().substring(1);
        }

        public static final class Image {

            public static final int TYPE = 1;
            public static final Uri CONTENT_URI = Clip.CONTENT_URI.buildUpon()
                    .appendPath("image").build();

            /* package */
            static final String PATH = CONTENT_URI.getPath().substring(1);
        }

        /**
         * Column names of the clips table, used as its SQL column names in CREATE_CLIPS.
         */
        public static final class Columns {

            public static final String _ID = "_id";
            public static final String TEXT = "_text";
            public static final String TYPE = "_type";
            public static final String DATA = "_data";
            public static final String RESCALE = "_rescale";
        }
        
    }

    public static final class Pages {

        /**
         * Both the pages table name and the first URI segment for pages.
         */
        static final String PATH = "pages";
        public static final Uri CONTENT_URI = Contract.CONTENT_URI
                .buildUpon().appendPath(PATH).build();
        /*
         * base uri for grouped pages, extended with journal id, offset
         * and optionally a count
         */
        public static final Uri GROUPING_URI = Pages.CONTENT_URI
                .buildUpon().appendPath("grouping").build();
        /**
         * MIME types in Android's vnd.android.cursor form: dir for a set of page rows, item for a
         * single row.
         */
        public static final String CONTENT_TYPE_DIR
                = "vnd.android.cursor.dir/vnd.com.galdazo.page";
        public static final String CONTENT_TYPE_ITEM
                = "vnd.android.cursor.item/vnd.com.galdazo.page";

        public static Uri groupingUri(long journal, int offset, int limit) {
            return GROUPING_URI.buildUpon()
                    .appendPath(Long.toString(journal))
                    .appendPath(Integer.toString(offset))
                    .appendPath(Integer.toString(limit))
                    .build();
        }
        /**
         * Same as the three-argument form without the limit segment: groupingUri(4, 20) gives
         * .../pages/grouping/4/20, also matched as GROUPING_PAGES.
         */
        public static Uri groupingUri(long journal, int offset) {
            return GROUPING_URI.buildUpon()
                    .appendPath(Long.toString(journal))
                    .appendPath(Integer.toString(offset))
                    .build();
        }
        /**
         * Path order is journal, then subcategory, then position, the same order as the page
         * index: pageUri(4, 2, 7) gives .../pages/4/2/7, matched as PAGE_POS.
         */
        public static Uri pageUri(long journal, long subcategory, int position) {
            return CONTENT_URI.buildUpon()
                    .appendPath(Long.toString(journal))
                    .appendPath(Long.toString(subcategory))
                    .appendPath(Integer.toString(position)).build();
        }

        /**
         * Column names of the pages table; DATA maps to the SQL column named file, not data.
         */
        public static final class Columns {
            public static final String _ID = "_id";
            public static final String POSITION = "position";
            public static final String JOURNAL = "journal";
            public static final String DATA = "file";
            public static final String BOOKMARKED = "bookmark";
            //galdazo pocket
            public static final String SUBCATEGORY = "subcategory";
            /**
             * GLASSTYPE, RATING and SERVE all default to -1 in CREATE_PAGES when an insert leaves
             * them out.
             */
            public static final String GLASSTYPE = "glasstype";
            public static final String RATING = "rating";
            public static final String SERVE = "serve";
        }
        // galdazo pocket subtype page constants  
        public static final class BeerCategory {
            /**
             * Declared out of numeric order: TASTING is 0, not MYCELLAR; the values run from 0 to
             * 8.
             */
            public static final int MYCELLAR = 1;
            public static final int TASTING = 0;
            public static final int RECEIPE = 2;
            public static final int MYADDRESS = 3;
            public static final int HOMEBREWING = 4;
            public static final int BLANK = 5;
            public static final int COASTER = 6;
            public static final int GLOSSARY = 7;
            public static final int GLASSESPOURING = 8;
        }
        /**
         * Each category class numbers its entries from 0 on its own, so one number means different
         * pages in different classes: 7 is WineCategory.BLANK but BeerCategory.GLOSSARY and
         * TravellerCategory.BLANKPAGES.
         */
        public static final class WineCategory {
            public static final int SPARKLING = 0;
            public static final int WHITE = 1;
            public static final int ROSE = 2;
            public static final int RED = 3;
            public static final int SWEET = 4;
            public static final int FORTIFIED = 5;
            public static final int SPRITIS = 6;
            public static final int BLANK = 7;
            public static final int MEASURE = 8;
            public static final int GLOSSARY = 9;
        }
        /**
         * Values run from 0 to 13 with no gaps.
         */
        public static final class TravellerCategory {
            public static final int PERSONAL = 0;
            public static final int AIRLINE = 1;
            public static final int WISHLIST = 2;
            public static final int PLANNING = 3;
            public static final int WEEKENDS = 4;
            public static final int SHORTTIPS = 5;
            public static final int LONGTIPS = 6;
            public static final int BLANKPAGES = 7;
            public static final int WORDSNAMES = 8;
            public static final int FLIGHTDURATION = 9;
            public static final int AIRPORT = 10;
            public static final int TEMPERATURE = 11;
            public static final int CHECKLIST = 12;
            public static final int TIMEZONE = 13;
        }
        public static final class IAPReceipeCategory {
            public static final int PLANNING = 0;
            public static final int USEFULMEASURE = 1;
            public static final int APPETIZERS = 2;
            public static final int FIRSTCOURSE = 3;
            public static final int MAINDISH = 4;
            public static final int SIDEDISH = 5;
            public static final int COCKTAIL = 6;
            public static final int BLANKPAGE = 7;
            public static final int FOODCALENDAR = 8;
            public static final int FOODFACTS = 9;
        }
        /**
         * Only two layouts, 0 and 1.
         */
        public static final class PhotoAlbumCategory {
            public static final int TextImageText = 0;
            public static final int ImageText = 1;
        }
        /**
         * Dishes come first here (0 to 5) and PLANNING is 6, whereas IAPReceipeCategory puts
         * PLANNING at 0.
         */
        public static final class ReceiptCategory {
            public static final int APPETIZERS = 0;
            public static final int FIRSTCOURSES = 1;
            public static final int MAINDISHES = 2;
            public static final int SIDEDISHES = 3;
            public static final int DESSERTS = 4;
            public static final int COCKTAILS = 5;
            public static final int PLANNING = 6;
            public static final int ROWS = 7;
            public static final int BLANK = 8;
            public static final int FOODCALENDAR = 9;
            public static final int FOODFACTS = 10;
            public static final int MEASURES = 11;
        }
        /**
         * Values run from 0 to 16 without gaps; the blank lines only group them.
         */
        public static final class WellnessCategory {
            public static final int WEEKLYGOALS = 0;
            public static final int MONTHLYGOALS = 1;
            public static final int BREAKTROUGH = 2;
            public static final int EXERCISELOG = 3;

            public static final int DAILYDIET = 4;
            public static final int VITAMINS = 5;
            public static final int HEALTHCARE = 6;
            public static final int BODYTHERAPY = 7;
            public static final int GAMESSPORTS = 8;
            public static final int INSPIRATION = 9;
            public static final int PLANNING = 10;
            public static final int ROWS = 11;

            public static final int BLANK = 12;
            public static final int FOODCALENDAR = 13;
            public static final int FOODFACTS = 14;
            public static final int INTERNATIONAL = 15;

            public static final int USEFULMEASURE = 16;
        }
    }

    public static final class Journals {

        /**
         * Public here, unlike the package-private PATH of Clip and Pages; it is also the journals
         * table name.
         */
        public static final String PATH = "journal";
        public static final Uri CONTENT_URI = Contract.CONTENT_URI
                .buildUpon().appendPath(PATH).build();
        /**
         * MIME types for a set of journal rows (dir) and for a single journal row (item).
         */
        public static final String CONTENT_TYPE_DIR
                = "vnd.android.cursor.dir/vnd.com.galdazo.journal";
        public static final String CONTENT_TYPE_ITEM
                = "vnd.android.cursor.item/vnd.com.galdazo.journal";
        
        /**
         * Column names of the journals table as used by CREATE_JOURNALS. ORDER maps to order_type,
         * since a bare order would be an SQL keyword and would need quoting.
         */
        public static final class Columns {

            public static final String _ID = "_id";
            public static final String TITLE = "title";
            public static final String ORDER = "order_type";
            public static final String SUBTITLE = "subtitle";
            public static final String COLOR = "color";
            public static final String CATEGORY = "category";
            public static final String PAPER = "paper";
            public static final String SYNCS = "syncs";
            public static final String PASSWORD = "password";
            public static final String PASSWORD_HINT = "password_hint";
            public static final String DATA = "data";
            public static final String CREATED = "created_at";
            public static final String UPDATED_AT = "updated_at";
            public static final String PREVIEW = "journal_preview";
            public static final String DRIVE_ID = "drive_id";
            public static final String PAGE_COUNT = "page_count";
        }

        /**
         * Colour codes run from 1 to 13; 0 is not among them.
         */
        public static final class Color {

            public static final int GREEN = 1;
            public static final int GREEN_LIGHT = 2;
            public static final int ORANGE = 3;
            public static final int PINK = 4;
            public static final int TURQUOISE = 5;
            public static final int VIOLET = 6;
            public static final int YELLOW = 7;
            public static final int ACID = 8;
            public static final int BLUE = 9;
            //Galdazo Pocket
            public static final int WINE = 10;
            public static final int RECEIPT = 11;
            public static final int WELLNESS = 12;
            public static final int PHOTOALBUM = 13;
            
            /**
             * Equals BLUE, which is 9, so WINE through PHOTOALBUM (10 to 13) lie above it.
             */
            public static final int MAX_COLOR = BLUE;
        }

        public static final class Paper {

            /**
             * Paper codes from 1 to 4.
             */
            public static final int PLAIN = 1;
            public static final int SQUARED = 2;
            public static final int RULED = 3;
            public static final int IMAGE = 4;
        }

        public static final class Syncs {

            /**
             * Each value is a separate bit, so several can be combined with | and tested with &:
             * EVERNOTE | GDRIVE is 5, and 5 & DROPBOX is 0.
             */
            public static final int EVERNOTE = 1;
            public static final int DROPBOX = 2;
            public static final int GDRIVE = 4;
        }
        //galdazo pocket Category constants
        public static final class Category {
            /**
             * Journal kinds numbered 1 to 10. WINE is 6 here but 10 in Color, so codes from the
             * two sets cannot stand in for each other.
             */
            public static final int JOURNAL  = 1;
            public static final int WEEKLY_PLANNER = 2;
            public static final int STORYBOARD = 3;
            public static final int RECEIPT = 4;
            public static final int WELLNESS = 5;
            public static final int WINE = 6;
            public static final int IAPRECEIPE = 7;
            public static final int BEER = 8;
            public static final int TRAVELLER = 9;
            public static final int PHOTOALBUM = 10;
        }
       
    }
}
