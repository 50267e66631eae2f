/*
 * Hosts the drawing canvas for one page of a journal and moves between pages. The journal id comes
 * from the intent data, which adjustIntent rewrites before any use. The inner loader then runs
 * content-provider queries in the background for the journal row, the page counts and the current
 * page row, and each result drives the next step. Page files are loaded and saved through
 * MemoryFragment, whose completions come back to onComplete with a token that decides the
 * follow-up, such as changing page once a swipe save has finished. Control-panel, dialog and swipe
 * events arrive through the shared Callbacks object, while per-tool color and brush values live in
 * this activity's preferences keyed by tool id, and the static Constants.sSubCategory narrows
 * every page query and count.
 */
package com.galdazo.canvas;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;
import com.facebook.Session;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.auth.PasswordInputDialog;
import com.galdazo.canvas.brushsettings.BasicBrushSettingsFragment;
import com.galdazo.canvas.brushsettings.BrushSettingsManager;
import com.galdazo.canvas.brushsettings.OnSettingsChangedListener;
import com.galdazo.canvas.colorpicker.ColorPickerFragment;
import com.galdazo.canvas.colorpicker.OnColorChangedListener;
import com.galdazo.canvas.control.CanvasControlFragment;
import com.galdazo.canvas.control.StickersAdapter;
import com.galdazo.canvas.model.Tool;
import com.galdazo.canvas.model.ToolSettings;
import com.galdazo.canvas.paging.PagingActivity;
import com.galdazo.canvas.pocket.InnerPocketActivity;
import com.galdazo.canvas.pocket.PocketTextDialog;
import com.galdazo.canvas.pocket.SidePocketFragment;
import com.galdazo.commands.ShorcutCommand;
import com.galdazo.common.BaseActivity;
import com.galdazo.data.Constants;
import com.galdazo.data.Contract;
import com.galdazo.engine.MathUtils;
import com.galdazo.engine.view.CanvasObject;
import com.galdazo.engine.view.GaldazoCanvasView;
import com.galdazo.util.AsyncContentHandler;
import com.galdazo.util.Bitmaps;
import com.galdazo.util.IntentUtils;
import com.galdazo.util.L;
import com.galdazo.util.Utils;
import com.galdazo.util.share.AbstractShare;
import com.galdazo.util.share.ShareUtils;
import com.galdazo.util.share.twitter.TwitterAuthenticationActivity;
import com.galdazo.util.share.twitter.TwitterShare;
import com.galdazo.util.sync.AbstractSync;
import com.galdazo.util.sync.SyncUtils;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Activity displaying a GaldazoCanvasView.
 */
public class CanvasActivity extends BaseActivity implements CanvasFragment.OnCanvasReady, PageSerializerTask.OnComplete,
        PocketTextDialog.OnTextInputListener, PasswordInputDialog.OnAuthorizeListener {

    /**
     * Created in onCreate before any query; every provider read and write of this screen goes
     * through it, so nothing may call it earlier.
     */
    private JournalLoader mJournalLoader;
    /**
     * Page count within the current subcategory, -1 until the first count query returns; gotoNext
     * and the delete callbacks compare against it, and addQuickPage uses it as the new page's
     * position.
     */
    private int mTotalPages = -1;
    /**
     * Page count across all subcategories of the journal; it is stored here and not read elsewhere
     * in this class.
     */
    private int mAllTotalPages = -1;

    /**
     * Zero-based position within the current subcategory; it is overwritten by the position column
     * of each loaded page row and pulled back to mTotalPages - 1 when a count comes back smaller.
     */
    private int mCurrentPage;

    /**
     * Its id prefixes the per-tool preference keys (id + "_Color", "_radius", "_opaque",
     * "_hardness"), so it has to be set before any color or settings callback runs.
     */
    private Tool mCurrentTool;

    int m_nChangeType = 0;

    /**
     * Keys for the instance-state bundle written in onSaveInstanceState and read at the start of
     * onCreate.
     */
    private final static String CURRENT_PAGE = "CURRENT_PAGE";
    private final static String MEDIA_URI = "MEDIA_URI";
    private final static String DATA_ROOT = "DATA_ROOT";
    private final static String BOOKMARK = "BOOKMARK";
    private final static String CURRENT_TOOL = "CURRENT_TOOL";
    private final static String RESTARTED = "RESTARTED";


    public static final String JOURNAL_ID = "JOURNAL_ID";

    /**
     * Tokens passed to MemoryFragment load, save and screenshot calls and handed back to
     * onComplete, which branches on them; for example SAVE_FROM_SWIPE_NEXT saves the page and then
     * moves to mCurrentPage + 1.
     */
    private static final int LOAD_CANVAS_PAGE = 0x01;
    private static final int LOAD_FIRST_PAGE = 0x02;
    private static final int SAVE_ON_PAUSE = 0x03;
    private static final int OPEN_ACTION = 0x04;
    private static final int SAVE_FROM_START_ACTIVITY = 0x05;
    private static final int SAVE_NO_START_ACTIVITY = 0x06;
    private static final int MAKE_SHARE_SCREENSHOT = 0x07;
    private static final int MAKE_SYNC_SCREENSHOT = 0x08;
    private static final int SAVE_FROM_SWIPE_NEXT = 0x09;
    private static final int SAVE_FROM_SWIPE_PREV = 0x0a;
    private static final int LOAD_PAGE = 0x0b;

    /**
     * Request codes matched in onActivityResult; any code not matched there goes to the active
     * Facebook session.
     */
    private static final int OPEN_POCKET_REQUEST = 1;
    private static final int CHANGE_PAGE_REQUEST = 2;
    private static final int IMPORT_MEDIA = 3;
    private static final int IMPORT_IMAGE_TO_POCKET = 40;

    /**
     * Tokens for JournalLoader writes; only INSERT_PAGE and DELETE_PAGE get token-specific work on
     * completion, all update tokens share one onUpdateComplete.
     */
    public static final int INSERT_PAGE = 2;
    private static final int DELETE_PAGE = 4;
    private static final int UPDATE_BOOKMARK = 5;
    private static final int UPDATE_PREVIEW = 6;
    private static final int UPDATE_GLASSES = 8;
    private static final int UPDATE_RATING = 9;
    private static final int UPDATE_SERVE = 10;

    /**
     * Read from the intent's "FromShortCut" extra; while true, onCanvasReady skips its page load
     * and onQueryJournalComplete may ask for the journal password. A journal-level onAuthorize
     * clears it.
     */
    private boolean m_bFromShortcut;
    /**
     * True while the application lock dialog from onCreate is pending; it blocks onCanvasReady's
     * page load and the journal password prompt until onAuthorize clears it.
     */
    private boolean m_bMainLock;

    /**
     * Content provider helper class, for queries and other operations in background
     *
     */
    private class JournalLoader extends AsyncContentHandler {

        /**
         * Uses the outer activity's resolver, so every operation started here completes through
         * the overrides below on this instance.
         */
        JournalLoader() {
            super(CanvasActivity.this.getContentResolver());
        }

        /**
         * Shared by bookmark, preview, glass, rating and serve updates; there is no per-token
         * handling, so none of those writes changes the UI on completion.
         */
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            L.d("Bookmark written");
        }

        /**
         * After a page row is deleted the count is refreshed and mCurrentPage is reloaded, showing
         * the page that moved into that position; onQueryCountComplete pulls the index back if the
         * last page was removed.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            switch (token) {
                case DELETE_PAGE:
                    onDeletePageComplete();
                    break;
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            // A page was appended at position mTotalPages; recounting updates the pager, and
            // mCurrentPage is reloaded with clearIfEmpty true, so the view stays on the current
            // index.
            super.onInsertComplete(token, cookie, uri);
            switch (token) {
                case INSERT_PAGE:
                    queryCount(getIntent().getData());
                    loadPage(getIntent().getData(), mCurrentPage, true);
                    break;
            }
        }

        /**
         * Same refresh as after an insert; for deletePage(int) the reload still uses mCurrentPage,
         * not the deleted position.
         */
        private void onDeletePageComplete() {
            queryCount(getIntent().getData());
            loadPage(getIntent().getData(), mCurrentPage, true);
        }

        /**
         * Dispatches on the token given to startQuery; the cookie only matters for QUERY_PAGE,
         * where it carries the clearIfEmpty flag. Unknown tokens throw, so a new query type needs
         * a case here.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case QUERY_JOURNAL:
                    onQueryJournalComplete(cursor);
                    break;
                case QUERY_PAGE:
                    onQueryPageComplete(cursor, (Boolean) cookie);
                    break;
                case QUERY_COUNT:
                    onQueryCountComplete(cursor);
                    break;
                case QUERY_POCKET:
                    onQueryPocketComplete(cursor);
                    break;

                case QUERY_COUNT_TOTAL:
                    onQueryCountTotalComplete(cursor);
                    break;

                default:
                    throw new AssertionError("Not handled condition in journalloader");
            }
            // Each handler reads what it needs at once, so the cursor is done with.
            if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * Reads one clip row by id; onQueryPocketComplete places it on the canvas as text or image
         * depending on its _type.
         */
        public void queryPocket(long id) {
            startQuery(QUERY_POCKET, null,
                    ContentUris.withAppendedId(Contract.Clip.CONTENT_URI, id), //
                    null, null, null, null);
        }


        /**
         * Expects a journal item URI, which adjustIntent guarantees for VIEW intents; the result
         * sets paper style and category.
         */
        public void queryJournal(Uri data) {
            L.d("uri " + data);
            startQuery(QUERY_JOURNAL, null, data, null, null, null, null);
        }

        /**
         * Builds the page URI from journal id, the static subcategory and the position, and passes
         * clearIfEmpty as the cookie; once the row arrives it selects LOAD_PAGE when true and
         * LOAD_FIRST_PAGE when false. parseId throws if the URI's last segment is not numeric.
         */
        public void loadPage(Uri data, int currentPage, boolean clearIfEmpty) {
            long journalId = ContentUris.parseId(data);
            Uri uri = Contract.Pages.pageUri(journalId, Constants.sSubCategory, currentPage);
            L.d("page uri " + uri);
            startQuery(QUERY_PAGE, clearIfEmpty, uri, PAGE_PROJECTION, null, null, null);
        }

        /**
         * Starts two count queries: pages in the current subcategory and pages in the whole
         * journal. Each completion calls setDisplayPage, and each may load the page again.
         */
        public void queryCount(Uri data) {
            startQuery(QUERY_COUNT, null, Contract.Pages.CONTENT_URI, new String[]{"count(*) AS count"}, "journal= " + ContentUris.parseId(data) + " AND subcategory= " + Constants.sSubCategory, null, null);
            startQuery(QUERY_COUNT_TOTAL, null, Contract.Pages.CONTENT_URI, new String[]{"count(*) AS count"}, "journal= " + ContentUris.parseId(data), null, null);
        }

        /**
         * Deletes the row at mCurrentPage in the current subcategory; Callbacks calls it only when
         * mTotalPages is not 1.
         */
        public void deletePage() {

            long journalId = ContentUris.parseId(getIntent().getData());
            Uri uri = Contract.Pages.pageUri(journalId, Constants.sSubCategory, mCurrentPage);
            startDelete(DELETE_PAGE, null, uri, null, null);
        }

        public void deletePage(int nPage) {

            long journalId = ContentUris.parseId(getIntent().getData());
            Uri uri = Contract.Pages.pageUri(journalId, Constants.sSubCategory, nPage);
            startDelete(DELETE_PAGE, null, uri, null, null);
        }

        /**
         * Appends a page: with zero-based positions and mTotalPages rows, the new row takes
         * position mTotalPages, e.g. three pages at 0..2 give position 3.
         */
        public void addQuickPage() {
            long journalId = ContentUris.parseId(getIntent().getData());
            ContentValues v = new ContentValues();
            v.put("journal", journalId);
            v.put("subcategory", (long) Constants.sSubCategory);
            v.put("position", mTotalPages);
            startInsert(INSERT_PAGE, null, Contract.Pages.CONTENT_URI, v);

        }

        /**
         * Writes the flag on the current page row only; callers keep mBookmark and the canvas
         * badge in step.
         */
        public void updateBookmark(boolean bookmark) {
            long journalId = ContentUris.parseId(getIntent().getData());
            Uri uri = Contract.Pages.pageUri(journalId, Constants.sSubCategory, mCurrentPage);
            ContentValues v = new ContentValues();
            v.put("bookmark", bookmark);
            startUpdate(UPDATE_BOOKMARK, null, uri, v, null, null);
        }

        /**
         * Builds a preview from the current page file and records mPageFile + ".png" in the
         * journal row's journal_preview column; mPageFile must already be set by a page query,
         * since the stored name is derived from it.
         */
        public void setPreview() {
            CreatePreviewTask.createPreview(getApplicationContext(), mPageFile);
            long journalId = ContentUris.parseId(getIntent().getData());
            Uri uri = ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, journalId);
            ContentValues v = new ContentValues();
            v.put("journal_preview", mPageFile + ".png");
            startUpdate(UPDATE_PREVIEW, null, uri, v, null, null);
        }

        /**
         * This and the next two setters write one column (glasstype, rating, serve) of the row at
         * mCurrentPage in the current subcategory, with no reaction on completion.
         */
        public void updateGlasses(int nGlasses) {
            long journalId = ContentUris.parseId(getIntent().getData());
            Uri uri = Contract.Pages.pageUri(journalId, Constants.sSubCategory, mCurrentPage);
            ContentValues v = new ContentValues();
            v.put("glasstype", nGlasses);
            startUpdate(UPDATE_GLASSES, null, uri, v, null, null);
        }

        public void updateRating(int nRating) {
            long journalId = ContentUris.parseId(getIntent().getData());
            Uri uri = Contract.Pages.pageUri(journalId, Constants.sSubCategory, mCurrentPage);
            ContentValues v = new ContentValues();
            v.put("rating", nRating);
            startUpdate(UPDATE_RATING, null, uri, v, null, null);
        }

        public void updateServe(int nServe) {
            long journalId = ContentUris.parseId(getIntent().getData());
            Uri uri = Contract.Pages.pageUri(journalId, Constants.sSubCategory, mCurrentPage);
            ContentValues v = new ContentValues();
            v.put("serve", nServe);
            startUpdate(UPDATE_SERVE, null, uri, v, null, null);
        }
    }

    /**
     * Found in onCreate with fCallbacks as its listener; later asked to show color and brush
     * panels and told about tool and category changes.
     */
    private CanvasControlFragment mControlFragment;

    private Bitmap mImported;

    private ShorcutCommand mShortcutCommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores page position, pending import URI, page file and bookmark, so a pending image
        // result and the changePage call below can use them.
        if (savedInstanceState != null) {
            mCurrentPage = savedInstanceState.getInt(CURRENT_PAGE);
            mSaveMediaUri = savedInstanceState.getParcelable(MEDIA_URI);
            mPageFile = savedInstanceState.getString(DATA_ROOT);
            mBookmark = savedInstanceState.getBoolean(BOOKMARK);

            mCurrentTool = Tool.byId(this, savedInstanceState.getInt(CURRENT_TOOL));
        } else {
            mCurrentPage = 0;
            mBookmark = false;
        }

        // The last tool is stored under "Current_Tool" by onToolSelected; Tool.PEN is the default
        // when nothing was stored.
        mCurrentTool = Tool.byId(this, getPreferences(MODE_PRIVATE).getInt("Current_Tool", Tool.PEN));

        // Saving is allowed from the start; the saves that precede opening the page list turn it
        // off again.
        mDoSave = true;

        // Phone-sized screens are held in portrait; tablet-sized ones may rotate.
        if (!Utils.isTabletSize(this)) {
            L.d("Rotate inhibited");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.canvas_activity);

        // MemoryFragment.init runs only on a fresh start; all other code reaches it through
        // MemoryFragment.get.
        if (savedInstanceState == null) {
            MemoryFragment.init(this);
        }

        mControlFragment = CanvasControlFragment.findAndSetupListener(this, fCallbacks, com.galdazo.android.R.id.canvas_drawer);

        setupSwipeView();

        mShortcutCommand = new ShorcutCommand(this);

        mJournalLoader = new JournalLoader();


        // Must run before any query, because every query and page URI parses the journal id out of
        // getIntent().getData().
        adjustIntent();


        // A shortcut launch into a locked application loads nothing until onAuthorize: the journal
        // and count queries are only started in the unlocked branches.
        m_bFromShortcut = getIntent().getBooleanExtra("FromShortCut", false);
        if (m_bFromShortcut) {
            // Check whether the app lock has to be confirmed first.
            if (Galdazo.isLocked()) {
                m_bMainLock = true;

                Pair<String, String> pass = Galdazo.getPasswordAndHint();
                // Request id -1 marks the application lock; onAuthorize uses that value to tell it
                // apart from a journal password prompt, which passes the journal id.
                PasswordInputDialog.show(getSupportFragmentManager(), 4, pass.first, pass.second, -1L);
            } else {

                m_bMainLock = false;
                // Shortcut launches still query here; their page is loaded by
                // onQueryCountTotalComplete, since onCanvasReady skips shortcut launches.
                mJournalLoader.queryJournal(getIntent().getData());
                mJournalLoader.queryCount(getIntent().getData());

                // Pushes the current index and count to the pager and canvas; before the count
                // returns the count is still -1.
                setDisplayPage();
            }
        } else {
            m_bMainLock = false;
            mJournalLoader.queryJournal(getIntent().getData());
            mJournalLoader.queryCount(getIntent().getData());
            setDisplayPage();
        }

        if (Galdazo.isTablet()) {
            setupNavDrawer();
        }


        // After recreation the restored position is queried again through changePage, which starts
        // a further count and page load.
        if (savedInstanceState != null) {
            changePage(mCurrentPage);
        }

        GaldazoCanvasView canvasView = getCanvas().getCanvasView();
        // Releasing the pen's side button opens brush settings; onHover returns false, so hover
        // events are not consumed here.
        canvasView.setSPenHoverListener(new SPenHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent event) {
                return false;
            }

            @Override
            public void onHoverButtonDown(View view, MotionEvent event) {
            }

            @Override
            public void onHoverButtonUp(View view, MotionEvent event) {
                openBrushSettings();

            }
        });


    }

    /**
     * Both stay null on phones, where setupNavDrawer is not called, and when the layout has no
     * canvas_drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawer;

    /**
     * Only wires the toggle when the layout holds canvas_drawer; otherwise mDrawerToggle stays
     * null and onOptionsItemSelected falls through to the superclass.
     */
    private void setupNavDrawer() {
        View drawer = findViewById(R.id.canvas_drawer);
        if (drawer != null) {
            mDrawer = (DrawerLayout) drawer;
            // show the drawer icon
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // ActionBarDrawerToggle provides convenient helpers for tying together the
            // prescribed interactions between a top-level sliding drawer and the action
            // bar app icon.
            mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                    mDrawer, /* DrawerLayout object */
                    R.drawable.ico_menu_navdraw_gold, /* nav drawer image to replace 'Up' caret */
                    R.string.drawer_open, /* "open drawer" description for accessibility */
                    R.string.drawer_close /* "close drawer" description for accessibility */
            ) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }
            };
            mDrawer.setDrawerListener(mDrawerToggle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle the app icon first
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // A non-null saved state sets mRestarted, so an image result arriving right after
        // recreation is parked in MemoryFragment and inserted by onComplete once the page has
        // loaded, rather than going onto the canvas at once.
        super.onPostCreate(savedInstanceState);
        mControlFragment.onPostActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            L.x("Restarting onPostCreate");
            mRestarted = true;
        }

        if (mDrawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * A swipe on the left edge goes to the previous page and one on the right edge to the next;
     * layouts without swipe_edge_view get no swipe handling.
     */
    private void setupSwipeView() {
        View v = findViewById(R.id.swipe_edge_view);
        if (v != null) {
            EdgeSwipeLayout e = (EdgeSwipeLayout) v;
            e.setOnEdgeSwipeListener(new EdgeSwipeLayout.OnEdgeSwipeListener() {

                @Override
                public void onSwipeEdge(int gravity) {
                    switch (gravity) {
                        case Gravity.LEFT:
                            gotoPrevious();
                            break;
                        case Gravity.RIGHT:
                            gotoNext();
                            break;
                    }
                }
            });
        }
    }


    /**
     * Does not change page itself: it saves with SAVE_FROM_SWIPE_PREV and onComplete calls
     * changePage(mCurrentPage - 1) when the save is done, so the old page is written before the
     * new one loads. On page 0 nothing happens.
     */
    private void gotoPrevious() {
        L.d("current %d", mCurrentPage);

        if (mCurrentPage > 0) {
            MemoryFragment.get(this).savePage(getCanvas().getCanvasView(), SAVE_FROM_SWIPE_PREV, mPageFile);
        }

    }

    /**
     * Same pattern toward the end: with mTotalPages 3 only pages 0 and 1 move forward. While the
     * count is still -1 the check fails and the swipe is ignored.
     */
    private void gotoNext() {
        L.d("current %d", mCurrentPage);
        if (mCurrentPage < (mTotalPages - 1)) {
            MemoryFragment.get(this).savePage(getCanvas().getCanvasView(), SAVE_FROM_SWIPE_NEXT, mPageFile);
        }
    }

    /**
     * Also tells the canvas which side to draw: even indices such as 0 and 2 pass true, odd ones
     * pass false.
     */
    private void setDisplayPage() {
        PagesFragment pf = (PagesFragment) getFragmentById(R.id.PagesFragment);
        pf.setCurrentPage(mCurrentPage);
        pf.setNumberOfPages(mTotalPages);

        getCanvas().setSide(mCurrentPage % 2 == 0);
        getCanvas().setPageNum(mCurrentPage);
    }

    @Override
    public void onComplete(int token, int event, boolean ok, List<CanvasObject> objectList) {
        CanvasFragment f = getCanvas();
        if (f != null) {
            // Page list requested through onShowJournalPages(true): the page has been saved, so
            // PagingActivity opens now, and the chosen page comes back as CHANGE_PAGE_REQUEST.
            if (SAVE_FROM_START_ACTIVITY == token) {
                long journalId = currentJournalId();
                startActivityForResult(new Intent(this, PagingActivity.class)//
                        .putExtra("JOURNAL", journalId)//
                        , CHANGE_PAGE_REQUEST);
                mDoSave = false;
            } else if (token == LOAD_CANVAS_PAGE || token == LOAD_FIRST_PAGE) {

                f.showBookmark(mBookmark);
                if (objectList != null) {
                    getCanvas().swapObjects(objectList);
                }

                // A bitmap parked by onActivityResult during a restart is inserted now that the
                // page content is in place, then cleared so it is inserted only once.
                MemoryFragment m = MemoryFragment.get(this);
                if (m.imported != null) {
                    getCanvas().insertImage(m.imported);
                    m.imported = null;
                }
            } else if (token == LOAD_PAGE) {

                // Set the bookmark state before the canvas may be cleared.
                f.showBookmark(mBookmark);
                // An empty or null list means a blank page, so the canvas is cleared and the
                // previous page's objects do not stay on screen.
                if (objectList != null && objectList.size() != 0) {
                    getCanvas().swapObjects(objectList);
                } else {
                    getCanvas().clear();
                    // Nothing to swap in, but the empty page's redo stack starts empty too.
                    getCanvas().swapObjects(objectList);
                }
            } else if (SAVE_NO_START_ACTIVITY == token) {
                mDoSave = false;
            } else if (MAKE_SHARE_SCREENSHOT == token) {
                // Share and sync both take a screenshot to Utils.shareFileName() first, then hand
                // that file to the share or sync singleton with a toast callback; both use the
                // sync_ok and sync_ko strings.
                ShareUtils.getInstance().loadSystems(this);
                ShareUtils.getInstance().setFile(Utils.shareFileName());
                ShareUtils.getInstance().setCallback(new AbstractShare.ShareCompletedCallback() {

                    @Override
                    public void doSuccess() {
                        Toast.makeText(getApplicationContext(), R.string.sync_ok, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doFailure(Exception ex) {
                        Toast.makeText(getApplicationContext(), R.string.sync_ko, Toast.LENGTH_SHORT).show();
                    }
                });
                ShareUtils.getInstance().doShare(this);
            } else if (SAVE_FROM_SWIPE_PREV == token) {
                // The swipe save has finished, so the neighbouring page is now counted and loaded.
                changePage(mCurrentPage - 1);
            } else if (SAVE_FROM_SWIPE_NEXT == token) {
                changePage(mCurrentPage + 1);
            } else if (MAKE_SYNC_SCREENSHOT == token) {

                SyncUtils.getInstance().loadSystems(this);
                SyncUtils.getInstance().setFile(Utils.shareFileName());
                SyncUtils.getInstance().setCallback(new AbstractSync.SyncCompletedCallback() {

                    @Override
                    public void doSuccess() {
                        Toast.makeText(getApplicationContext(), R.string.sync_ok, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doFailure(Exception ex) {
                        Toast.makeText(getApplicationContext(), R.string.sync_ko, Toast.LENGTH_SHORT).show();
                    }
                });
                SyncUtils.getInstance().doSync(this);
            }
            // Every branch, and any token without one such as SAVE_ON_PAUSE, ends by dismissing
            // progress, e.g. the one shown by onShowJournalPages.
            f.dismissProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears progress left over from before the pause and calls doSyncCallback, the same call
        // made after a successful Evernote OAuth result.
        getCanvas().dismissProgress();

        SyncUtils.getInstance().doSyncCallback(this);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == IMPORT_IMAGE_TO_POCKET) {
            if (resultCode == RESULT_OK) {


                // The capture URI kept in SidePocketFragment.mSaveUri is read and cleared before
                // processing, so a later result cannot pick it up again.
                Uri save = SidePocketFragment.mSaveUri;
                SidePocketFragment.mSaveUri = null;
                save = IntentUtils.processImageResult(this, resultCode, data, save);


                if (save != null) {
                    File f = new File(save.getPath());
                    String strPath = f.getAbsolutePath();


                    // A result with no intent or with ACTION_IMAGE_CAPTURE counts as camera
                    // output, and the file path behind the saved URI is used unchanged.
                    boolean isCamera = data == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());

                    if (!isCamera) {
                        // Image picked from the gallery
                        // No path gives no clip.
                        strPath = IntentUtils.pickedImagePath(this, save);
                    }

                    // Stored as a clip of _type 1 with _rescale 1, which onQueryPocketComplete
                    // later turns into insertClip with rescaling on.
                    ContentValues v = new ContentValues();
                    v.put("_type", 1);

                    v.put("_data", strPath);

                    v.put("_rescale", 1);
                    // An anonymous handler with no overrides; the insert's completion has no
                    // follow-up, and a null path skips the insert.
                    AsyncContentHandler ac = new AsyncContentHandler(getContentResolver()) {
                    };
                    if (strPath != null)
                        ac.startInsert(10000, null, Contract.Clip.CONTENT_URI, v);


                }


            }
        } else if (requestCode == OPEN_POCKET_REQUEST) {
            // The pocket activity returns the chosen clip id as item_id; a missing extra yields -1
            // and nothing is inserted.
            if (resultCode == RESULT_OK && data != null) {
                long id = data.getLongExtra("item_id", -1L);
                if (id != -1L) {
                    insertFromPocket(id);
                }
            }
        } else if (requestCode == CHANGE_PAGE_REQUEST) {

            if (resultCode == RESULT_OK && data != null) {
                // PagingActivity returns SELECTED_PAGE; without it mCurrentPage is used, so the
                // same page is loaded again.
                int page = data.getIntExtra("SELECTED_PAGE", mCurrentPage);
                changePage(page);
            }

        } else if (requestCode == IMPORT_MEDIA) {
            // The pending output URI is taken and cleared first, then handed to processImageResult
            // with the result; a null return means nothing is imported.
            Uri save = mSaveMediaUri;
            mSaveMediaUri = null;
            save = IntentUtils.processImageResult(this, resultCode, data, save);


            if (save != null) {

                try {
                    L.x("uri: " + save);
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), save);
                    bmp = Bitmaps.rotateFromExif(bmp, save);

                    L.x("media imported");
                    // Right after recreation the bitmap is parked in MemoryFragment for onComplete
                    // to insert after LOAD_CANVAS_PAGE or LOAD_FIRST_PAGE; the flag is then reset,
                    // so only the first import after recreation is deferred.
                    if (mRestarted) {
                        L.x("posticipate insertion");
                        MemoryFragment.get(this).imported = bmp;
                    } else {
                        L.x("try to insert immediately");
                        getCanvas().insertImage(bmp);
                    }
                    mRestarted = false;
                } catch (IOException e) {
                    // If the bitmap cannot be read, a toast is shown and the canvas is left
                    // unchanged.
                    Log.e("MEDIA_ERROR", "error loading image", e);
                    Toast.makeText(this, "Error opening image", Toast.LENGTH_LONG).show();
                }
            }

        } else if (requestCode == SELECT_PHOTO) {

            // Same flow as IMPORT_MEDIA, but the immediate path uses insertImageForPhoto; a parked
            // bitmap is still inserted later by onComplete through insertImage.
            Uri save = mSaveMediaUri;
            mSaveMediaUri = null;

            save = IntentUtils.processImageResult(this, resultCode, data, save);


            if (save != null) {

                try {
                    L.x("uri: " + save);
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), save);
                    bmp = Bitmaps.rotateFromExif(bmp, save);

                    L.x("media imported");
                    if (mRestarted) {
                        L.x("posticipate insertion");
                        MemoryFragment.get(this).imported = bmp;
                    } else {
                        L.x("try to insert immediately");
                        getCanvas().insertImageForPhoto(bmp);
                    }
                    mRestarted = false;
                } catch (IOException e) {
                    Log.e("MEDIA_ERROR", "error loading image", e);
                    Toast.makeText(this, "Error opening image", Toast.LENGTH_LONG).show();
                }
            }


        } else if (requestCode == EvernoteSession.REQUEST_CODE_OAUTH) {


            // Only a successful Evernote OAuth result lets the pending sync continue.
            if (resultCode == RESULT_OK) {

                SyncUtils.getInstance().doSyncCallback(this);

            }


        } else if (requestCode == TwitterAuthenticationActivity.TWITTER_REQUEST_ID) {

            TwitterShare.getInstance().onActivityResult(this, resultCode);

        } else {


            // Every request code not matched above is forwarded to the active Facebook session.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Set in onPostCreate on recreation and cleared after the first image import; decides whether
     * an imported bitmap is inserted now or parked.
     */
    private boolean mRestarted;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending import URI is saved because the camera or picker may run while this activity
        // is destroyed, and onActivityResult needs it to locate the image.
        outState.putInt(CURRENT_PAGE, mCurrentPage);
        outState.putParcelable(MEDIA_URI, mSaveMediaUri);
        outState.putString(DATA_ROOT, mPageFile);
        outState.putBoolean(BOOKMARK, mBookmark);
        outState.putInt(CURRENT_TOOL, mCurrentTool.id);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bookmark of the current page, refreshed from each page row and shown on the canvas when a
     * load completes.
     */
    private boolean mBookmark;

    /**
     * Stores and writes the flag but, unlike Callbacks.updateBookmark, leaves the canvas badge
     * alone.
     */
    @Override
    public void onBookmarkChanged(boolean bookmark) {
        mBookmark = bookmark;
        mJournalLoader.updateBookmark(bookmark);
    }

    /**
     * Relies on adjustIntent having rewritten VIEW intents; parseId throws when the last path
     * segment is not a number.
     */
    private long currentJournalId() {
        return ContentUris.parseId(getIntent().getData());
    }

    private void createShortcut() {
        // Get the journal id.
        Intent intent = getIntent();
        intent.getData();
        // After adjustIntent the last path segment is the journal id; Long.parseLong throws on a
        // non-numeric segment.
        long id = Long.parseLong(intent.getData().getLastPathSegment());
        mShortcutCommand.createShorcut(id);

    }


    /**
     * This mimics onOptionsItemSelected when Home is pressed. It should be called to go "up" when using
     * the left-side drawer. It is split out from onOptionsItemSelected to support Views that have their
     * own left-side Home button. */
    void navigateUp() {
        Intent up = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, up)) {
            // This activity is NOT part of this app's task, so create a new task when navigating up, with a
            // synthesized back stack.
            TaskStackBuilder.create(this)
            // Add all of this activity's parents to the back stack
                    .addNextIntent(up)
                    // Navigate up to the closest parent
                    .startActivities();
        } else {
            // This activity is part of this app's task, so simply navigate up to the logical parent activity.
            NavUtils.navigateUpTo(this, up);
        }
    }

    void openColorPicker() {
        // Only tools with a color open a picker. The start color is the one stored for this tool
        // under id + "_Color", with -1 treated as unset and replaced by the canvas's current
        // color.
        if (mCurrentTool.hasColor()) {


            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            int color = sharedPreferences.getInt(mCurrentTool.id + "_" + "Color", -1);
            if (color == -1) {
                color = getCanvas().getColor();
            }


            // The control fragment may show its own picker; only when it returns false is a
            // ColorPickerFragment dialog shown. Both report to fCallbacks.onColorChanged.
            if (!mControlFragment.handleColorPicker(color, fCallbacks)) {
                ColorPickerFragment
                        .show(getSupportFragmentManager(), color, false)
                        .setOnColorChangedListener(fCallbacks);
            }
        }
    }

    void openBrushSettings() {
        // Scissors have no brush settings. Stored per-tool values, with -1 meaning unset, replace
        // the canvas's current ones after clamping: radius to the tool's range, e.g. a stored 40
        // with range 2..30 becomes 30.
        if (!mCurrentTool.isScissor()) {


            ToolSettings settings = getCanvas().getBrushSettings();

            Tool t = Tool.byId(this, mCurrentTool.id);
            float minRadius = t.minRadius;
            float maxRadius = t.maxRadius;

            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);

            if (sharedPreferences.getFloat(mCurrentTool.id + "_" + "radius", -1) != -1) {
                settings.radius = MathUtils.clamp(sharedPreferences.getFloat(mCurrentTool.id + "_" + "radius", -1), minRadius, maxRadius);
            }
            if (sharedPreferences.getFloat(mCurrentTool.id + "_" + "opaque", -1) != -1) {
                settings.opacity = MathUtils.clamp(sharedPreferences.getFloat(mCurrentTool.id + "_" + "opaque", -1), BrushSettingsManager.OPAQUE_MIN, BrushSettingsManager.OPAQUE_MAX);
            }
            if (sharedPreferences.getFloat(mCurrentTool.id + "_" + "hardness", -1) != -1) {
                settings.hardness = MathUtils.clamp(sharedPreferences.getFloat(mCurrentTool.id + "_" + "hardness", -1), BrushSettingsManager.HARDNESS_MIN, BrushSettingsManager.HARDNESS_MAX);
            }


            // The clamped settings go to the control fragment; the fallback dialog is given
            // getCanvas().getBrushSettings() again, so it sees the clamped values only if that
            // call returns the same object changed above.
            if (!mControlFragment.handleBrushSettings(settings, mCurrentTool.id, fCallbacks)) {
                BasicBrushSettingsFragment
                        .show(getSupportFragmentManager(), getCanvas().getBrushSettings(), mCurrentTool.id)
                        .setOnSettingsChangeListener(fCallbacks);
            }
        }
    }

    @Override
    public void onCanvasReady() {
        if (m_bFromShortcut == false && m_bMainLock == false) {
            if (mPageFile != null) {
                loadPage();
            } else {
                mJournalLoader.loadPage(getIntent().getData(), mCurrentPage, false);
            }
        }
    }

    private void loadPage() {
        // Loads mPageFile directly, with no provider query for the row.
        MemoryFragment.get(this).loadPage(LOAD_CANVAS_PAGE, mPageFile);
    }

    private CanvasFragment getCanvas() {
        // Each call also sets the fragment view's width to the default display width, so every
        // caller reapplies these layout parameters. It returns null when the fragment is absent.
        CanvasFragment fragment = (CanvasFragment) getFragmentById(R.id.CanvasFragment);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        if (fragment != null) {
            ViewGroup.LayoutParams params = fragment.getView().getLayoutParams();
            params.width = width;
            fragment.getView().setLayoutParams(params);
        }

        return fragment;
    }

    @Override
    protected void onPause() {
        // The canvas view is paused and the page saved with SAVE_ON_PAUSE before the superclass
        // call; onComplete only dismisses progress for that token.
        GaldazoCanvasView canvasview = getCanvas().getCanvasView();
        canvasview.onPause();
        MemoryFragment.get(this).savePage(getCanvas().getCanvasView(), SAVE_ON_PAUSE, mPageFile);
        super.onPause();
    }

    /**
     * Sets the index first, then recounts and loads; if the index lies past the end, the count
     * completion pulls it back and loads again. Callers save the old page beforehand where they
     * need to.
     */
    private void changePage(final int page) {
        mCurrentPage = page;
        mJournalLoader.queryCount(getIntent().getData());
        mJournalLoader.loadPage(getIntent().getData(), mCurrentPage, true);
    }


    /**
     * One instance, fCallbacks, serves as listener for the control fragment, the color picker and
     * the brush dialog, and all of its work acts on the activity's fields.
     */
    private class Callbacks implements OnColorChangedListener, OnSettingsChangedListener, CanvasControlFragment.OnActionListener {

        @Override
        public void share() {
            // Only takes the screenshot; onComplete with MAKE_SHARE_SCREENSHOT performs the
            // sharing from the written file, and sync below works the same way with
            // MAKE_SYNC_SCREENSHOT.
            MemoryFragment.get(CanvasActivity.this).makeShareScreenshot(getCanvas().getCanvasView(), MAKE_SHARE_SCREENSHOT, Utils.shareFileName());
        }

        @Override
        public void sync() {

            MemoryFragment.get(CanvasActivity.this).makeShareScreenshot(getCanvas().getCanvasView(), MAKE_SYNC_SCREENSHOT, Utils.shareFileName());

        }

        @Override
        public void deletePage() {

            // With exactly one page the page is only cleared, not deleted; otherwise the row is
            // deleted and onDeleteComplete reloads.
            if (mTotalPages == 1) {
                clearCanvas();
            } else {
                mJournalLoader.deletePage();
            }

        }

        @Override
        public void deletePage(int nPage) {

            if (mTotalPages == 1) {
                clearCanvas();
            } else {
                mJournalLoader.deletePage(nPage);
            }

        }

        @Override
        public void addQuickPage() {
            // The current page goes to savePage before the new row is inserted, ahead of the
            // reload in onInsertComplete.
            MemoryFragment.get(CanvasActivity.this).savePage(getCanvas().getCanvasView(), SAVE_ON_PAUSE, mPageFile);
            mJournalLoader.addQuickPage();

        }

        @Override
        public void setPreview() {
            // The page goes to savePage before the preview is built from mPageFile.
            MemoryFragment.get(CanvasActivity.this).savePage(getCanvas().getCanvasView(), SAVE_ON_PAUSE, mPageFile);
            mJournalLoader.setPreview();
        }

        @Override
        public void onHomeSelected() {
            navigateUp();

        }

        @Override
        public void onColorPickerSelected() {
            openColorPicker();

        }

        @Override
        public void onToolSettingsSelected() {
            openBrushSettings();
        }

        @Override
        public long getCurrentJournalId() {
            return currentJournalId();
        }

        @Override
        public int getCurrentPage() {
            return mCurrentPage;
        }

        @Override
        public void onChangePage(int page) {
            // Saves with the LOAD_PAGE token and changes page without waiting for the save to
            // finish, unlike the swipe path that changes page from onComplete.
            MemoryFragment.get(CanvasActivity.this).savePage(getCanvas().getCanvasView(), LOAD_PAGE, mPageFile);
            changePage(page);
        }

        @Override
        public void onCreateShortcut() {
            createShortcut();
        }

        @Override
        public void onToolSelected(Tool tool) {
            CanvasFragment cf = getCanvas();

            mCurrentTool = tool;

            mControlFragment.onToolSelected(tool);


            // Canvas modes: 0 = brush, 1 = text, 2 = scissors
            if (tool.isBrush()) {
                cf.setMode(CanvasFragment.DRAW);
                cf.setBrush(tool.res);
                cf.setErasing(tool.isEraser());
            } else if (tool.isText()) {
                cf.setMode(CanvasFragment.TEXT_MODE);
            } else if (tool.isScissor()) {
                cf.setMode(CanvasFragment.SCISSORS_MODE);
            }

            ToolSettings settings = getCanvas().getBrushSettings();
            if (mCurrentTool != null) {


                SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);

                int color = sharedPreferences.getInt(mCurrentTool.id + "_" + "Color", -1);
                // contains() is used for color because any int, -1 included, is a valid color; the
                // float settings below use -1 as the unset marker, clamped as in
                // openBrushSettings.
                if (sharedPreferences.contains(mCurrentTool.id + "_" + "Color")) {
                    cf.setColor(color);
                }
                Tool t = Tool.byId(CanvasActivity.this, mCurrentTool.id);
                float minRadius = t.minRadius;
                float maxRadius = t.maxRadius;

                if (sharedPreferences.getFloat(mCurrentTool.id + "_" + "radius", -1) != -1) {
                    settings.radius = MathUtils.clamp(sharedPreferences.getFloat(mCurrentTool.id + "_" + "radius", -1), minRadius, maxRadius);
                }
                if (sharedPreferences.getFloat(mCurrentTool.id + "_" + "opaque", -1) != -1) {
                    settings.opacity = MathUtils.clamp(sharedPreferences.getFloat(mCurrentTool.id + "_" + "opaque", -1), BrushSettingsManager.OPAQUE_MIN, BrushSettingsManager.OPAQUE_MAX);
                }
                if (sharedPreferences.getFloat(mCurrentTool.id + "_" + "hardness", -1) != -1) {
                    settings.hardness = MathUtils.clamp(sharedPreferences.getFloat(mCurrentTool.id + "_" + "hardness", -1), BrushSettingsManager.HARDNESS_MIN, BrushSettingsManager.HARDNESS_MAX);
                }


                // Only brushes receive the settings; text and scissor tools leave the canvas's
                // brush settings untouched.
                if (tool.isBrush()) {
                    cf.setBrushSettings(settings);
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("Current_Tool", mCurrentTool.id);

                // commit writes synchronously, so the choice is on disk before the method returns.
                editor.commit();
            }
        }

        @Override
        public void onOpenPocket() {
            // The chosen clip id comes back to onActivityResult under OPEN_POCKET_REQUEST.
            startActivityForResult(new Intent(CanvasActivity.this, InnerPocketActivity.class), OPEN_POCKET_REQUEST);
        }

        @Override
        public void onShowJournalPages(boolean handle) {
            // handle chooses whether the save's completion opens PagingActivity or only turns
            // saving off; either way progress shows until onComplete dismisses it.
            MemoryFragment.get(CanvasActivity.this).savePage(getCanvas().getCanvasView(), handle ? SAVE_FROM_START_ACTIVITY : SAVE_NO_START_ACTIVITY, mPageFile);

            getCanvas().showProgress();
        }

        @Override
        public void onNewWineTypeSelected(int nCategory) {
            // Saves the current page, then switches the static subcategory that every page URI and
            // count query uses, and opens page 0 of the new subcategory.
            MemoryFragment.get(CanvasActivity.this).savePage(getCanvas().getCanvasView(), LOAD_PAGE, mPageFile);
            Constants.sSubCategory = nCategory;

            changePage(0);
        }

        @Override
        public void importMedia(Intent intent, Uri uri) {
            // Without an intent a source chooser is opened and the URI it returns becomes the
            // target for a camera image; otherwise the caller supplies both. The result arrives as
            // IMPORT_MEDIA.
            if (intent == null) {
                mSaveMediaUri = IntentUtils.openImage(CanvasActivity.this, IMPORT_MEDIA, "Choose source", Utils.generateUniqueFileName());
            } else {
                mSaveMediaUri = uri;
                startActivityForResult(intent, IMPORT_MEDIA);
            }
        }

        @Override
        public void onColorChanged(int color) {

            // Applies the color and stores it for the current tool, so onToolSelected restores it
            // when the tool is chosen again.
            CanvasFragment cf = getCanvas();
            cf.setColor(color);

            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(mCurrentTool.id + "_" + "Color", color);
            editor.commit();

        }

        @Override
        public void onSettingsChanged(Bundle settings) {


            // Values come from the bundle unclamped, with Bundle.getFloat giving 0 for a missing
            // key; they are stored per tool as given and clamped only when read back.
            ToolSettings set = new ToolSettings();
            set.radius = settings.getFloat("radius");
            set.opacity = settings.getFloat("opaque");
            set.hardness = settings.getFloat("hardness");


            getCanvas().setBrushSettings(set);


            Bundle save = new Bundle();
            save.putFloat("radius", set.radius);
            save.putFloat("opaque", set.opacity);
            save.putFloat("hardness", set.hardness);


            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putFloat(mCurrentTool.id + "_" + "radius", set.radius);
            editor.putFloat(mCurrentTool.id + "_" + "opaque", set.opacity);
            editor.putFloat(mCurrentTool.id + "_" + "hardness", set.hardness);

            editor.commit();
        }

        @Override
        public void onPocketItemPicked(long id) {
            insertFromPocket(id);
        }


        @Override
        public void onUndoRedoAction(boolean redo) {
            if (redo) {
                getCanvas().redo();
            } else {
                getCanvas().undo();
            }
        }

        @Override
        public void clearCanvas() {
            getCanvas().clear();
        }

        @Override
        public void addSticker(int nStickerID) {

            // Renders the SVG resource to a bitmap and inserts it at its own size, unlike imported
            // images, which go through insertImage.
            SVG svg = SVGParser.getSVGFromResource(getResources(), nStickerID);
            Bitmap bmp = StickersAdapter.getBitmapFromSVG(svg);
            getCanvas().insertImageWithoutScale(bmp);

        }

        @Override
        public void updateBookmark(boolean bookmark) {
            // Keeps the field, the canvas badge and the page row in step.
            mBookmark = bookmark;
            getCanvas().showBookmark(bookmark);
            mJournalLoader.updateBookmark(bookmark);
        }

    }

    void insertFromPocket(long id) {
        // Asynchronous: the clip reaches the canvas in onQueryPocketComplete.
        mJournalLoader.queryPocket(id);
    }

    private void adjustIntent() {
        Intent intent = getIntent();
        // A VIEW intent may carry any URI whose last segment is the journal id; it is rebuilt as
        // Journals.CONTENT_URI with that segment appended, so parseId and queryJournal work on it.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri journalUri = Contract.Journals.CONTENT_URI.buildUpon()//
                    .appendPath(intent.getData().getLastPathSegment())//
                    .build();
            intent.setData(journalUri);
        }
    }

    /**
     * Instance initialisers run during construction, before onCreate, so this is ready when
     * onCreate hands it to the control fragment.
     */
    private final Callbacks fCallbacks = new Callbacks();


    /**
     * True if we should or can allow canvas saving
     */
    private boolean mDoSave;

    /**
     * Projections for the journal and page queries
     */
    private static final String[] JOURNAL_PROJECTION = {"_id", "title", //
            "subtitle", "paper", //
            "page_count", "category", //
            "password", "password_hint"};

    /**
     * Columns read by onQueryPageComplete; any column it reads must be listed here.
     */
    private static final String[] PAGE_PROJECTION = {"_id", "file", //
            "position", "journal", "bookmark", "subcategory", "glasstype", "rating", "serve"};

    /**
     * Query tokens must differ from each other; onQueryComplete throws on any other value.
     */
    private static final int QUERY_JOURNAL = 1;
    private static final int QUERY_PAGE = 2;
    private static final int QUERY_COUNT = 3;

    private static final int QUERY_COUNT_TOTAL = 11;

    private static final int QUERY_POCKET = 7;

    /**
     * Path of the current page file from the file column; null until a page row is read or state
     * is restored, and save calls receive whatever it holds at that moment.
     */
    private String mPageFile;
    /**
     * Output URI of a pending import, kept across recreation and cleared when the result is
     * handled.
     */
    private Uri mSaveMediaUri;

    private static final int MK_DEFAULT_SCREENSHOT = 4;

    /**
     * Creating default.png
     */
    private void makeDefaultScreenshot() {
        // default.png is made once per directory of the page file; later pages in the same
        // directory find it and skip the screenshot.
        File f = new File(new File(mPageFile).getParentFile(), "default.png");
        if (!f.exists()) {
            L.d("screenshot file does not exists: " + f);
            MemoryFragment.get(this).makeDefaultScreenshot(getCanvas().getCanvasView(), MK_DEFAULT_SCREENSHOT, f.getAbsolutePath());
        } else {
            L.d("screenshot exists");
        }
    }

    /**
     * Data retrieving callback
     */
    void onQueryPocketComplete(Cursor cursor) {
        // Only the first row is used: _type 0 inserts text, 1 inserts an image clip with _rescale
        // read as a boolean, and other types are ignored.
        if (cursor.moveToFirst()) {
            switch (cursor.getInt(cursor.getColumnIndex("_type"))) {
                case 0:

                    getCanvas().insertText(cursor.getString(cursor.getColumnIndex("_text")));
                    break;
                case 1:
                    getCanvas().insertClip(cursor.getString(cursor.getColumnIndexOrThrow("_data")), //
                            cursor.getInt(cursor.getColumnIndexOrThrow("_rescale")) != 0);
                    break;
            }
        }
    }

    void onQueryCountComplete(Cursor cursor) {

        // When the index is past the new end, e.g. page 4 after a delete left four pages (0..3),
        // it drops to 3 and that page is loaded.
        if (!cursor.moveToFirst()) {
            L.d("failed count");
        } else {
            mTotalPages = cursor.getInt(cursor.getColumnIndex("count"));
            if (mCurrentPage >= mTotalPages) {
                mCurrentPage = mTotalPages - 1;
                mJournalLoader.loadPage(getIntent().getData(), mCurrentPage, true);
            }
            setDisplayPage();
        }
    }

    void onQueryCountTotalComplete(Cursor cursor) {

        // Loads the current page on every completion, which is how shortcut launches get their
        // first page.
        if (!cursor.moveToFirst()) {
            L.d("failed count");
        } else {
            mAllTotalPages = cursor.getInt(cursor.getColumnIndex("count"));
            setDisplayPage();
            mJournalLoader.loadPage(getIntent().getData(), mCurrentPage, true);

        }
    }

    void onQueryJournalComplete(Cursor cursor) {
        // Paper comes from the paper column only for category 1; every other category uses the
        // fixed value 4. Both canvas and control fragment are then told the category.
        if (!cursor.moveToFirst()) {
            L.d("Failed journal");
        } else {
            L.d("count" + cursor.getCount());
            int category = cursor.getInt(cursor.getColumnIndexOrThrow("category"));
            L.x("category " + category);
            int paperStyle;
            if (category == 1) {
                paperStyle = cursor.getInt(cursor.getColumnIndex("paper"));
            } else {
                paperStyle = 4;
            }
            L.x("paper is " + paperStyle);


            getCanvas().setPaper(paperStyle, category);
            mControlFragment.setJournalCategory(category);

            long id = cursor.getLong(cursor.getColumnIndex("_id"));

            String pass = cursor.getString(cursor.getColumnIndex("password"));
            String hint = cursor.getString(cursor.getColumnIndex("password_hint"));

            // A shortcut launch into a journal with a password asks for it, using the journal id
            // as request id; this waits until the application lock has been confirmed.
            if (m_bFromShortcut && !TextUtils.isEmpty(pass) && m_bMainLock == false) {
                PasswordInputDialog.show(getSupportFragmentManager(), 4, pass, hint, id);
            }
            L.d("done journal");
        }
    }

    void onQueryPageComplete(Cursor cursor, boolean clearIfEmpty) {
        // The row sets page file, position, bookmark and glass values; the cookie picks the load
        // token, true for LOAD_PAGE and false for LOAD_FIRST_PAGE. With no canvas fragment the
        // fields are updated but nothing loads.
        if (cursor == null) {
            L.d("Failed page");
        } else if (!cursor.moveToFirst()) {
            L.d("Failed page");
        } else {

            mPageFile = cursor.getString(cursor.getColumnIndex("file"));

            mCurrentPage = cursor.getInt(cursor.getColumnIndex("position"));
            mBookmark = cursor.getInt(cursor.getColumnIndex("bookmark")) != 0;
            int nRating = cursor.getInt(cursor.getColumnIndex("rating"));
            int nGlasses = cursor.getInt(cursor.getColumnIndex("glasstype"));

            int nServe = cursor.getInt(cursor.getColumnIndex("serve"));

            if (getCanvas() != null) {
                getCanvas().setGlassRating(nRating, nGlasses, nServe);
                setDisplayPage();
                // Must come after mPageFile is set, since the screenshot's directory is derived
                // from it.
                makeDefaultScreenshot();
                if (clearIfEmpty) {
                    MemoryFragment.get(this).loadPage(LOAD_PAGE, mPageFile);
                } else {
                    MemoryFragment.get(this).loadPage(LOAD_FIRST_PAGE, mPageFile);
                }

                L.d("done page");
            }

        }

    }

    @Override
    public void onNewText(String input) {
        // Text from the pocket dialog is stored as a _type 0 clip only; it is not placed on the
        // canvas here.
        ContentValues values = new ContentValues();
        values.put("_type", 0);
        values.put("_text", input);
        new AsyncContentHandler(getContentResolver()) {
            @Override
            protected void onInsertComplete(int token, Object cookie, Uri uri) {
                L.x("Text added");
            }
        }.startInsert(100, null, Contract.Clip.CONTENT_URI, values);
    }

    @Override
    public void onGlassesUpdated(int nGlasses) {
        // These three callbacks forward to the matching JournalLoader column update for the
        // current page.
        mJournalLoader.updateGlasses(nGlasses);
    }

    @Override
    public void onRatingUpdated(int nRating) {
        mJournalLoader.updateRating(nRating);
    }

    @Override
    public void onServeUpdated(int nServe) {

        mJournalLoader.updateServe(nServe);
    }


    @Override
    public void onAuthorize(long reqId, int action, boolean authorized) {
        // A refusal calls finish(). Request id -1 is the application lock from onCreate, so on
        // success the journal and count queries skipped there start now; any other id is a journal
        // password prompt and clears m_bFromShortcut.
        if (authorized == false) {
            finish();
        }


        if (reqId == -1L) {

            m_bMainLock = false;
            mJournalLoader.queryJournal(getIntent().getData());
            mJournalLoader.queryCount(getIntent().getData());

            setDisplayPage();

        } else {
            m_bFromShortcut = false;
        }

    }

    /**
     * Request code used by onImportImage and handled in onActivityResult.
     */
    private static final int SELECT_PHOTO = 4;

    @Override
    public void onImportImage() {
        // Always shows the source chooser, and the result goes to insertImageForPhoto rather than
        // insertImage.
        mSaveMediaUri = IntentUtils.openImage(CanvasActivity.this, SELECT_PHOTO, "Choose source", Utils.generateUniqueFileName());
    }
}
