/*
 * Hosts the journal shelf: a fragment lists journals, and the nested Callbacks object turns its
 * taps into content-provider operations, password checks, reminders and activity launches. Four
 * journal types are sold as in-app products. Their ownership flags are static fields, cached in
 * this activity's preferences by loadData and saveData, replaced from the billing inventory after
 * asynchronous setup, and set again when a purchase completes. Opening a journal of a sold type,
 * chosen by Constants.sJournalType, checks its flag and starts a purchase instead when the flag is
 * unset. Password-protected actions go through PasswordInputDialog and resume in onAuthorize,
 * while deletes, duplicates and updates run asynchronously through JournalQueryHandler.
 */
package com.galdazo.home;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.auth.LockActivity;
import com.galdazo.auth.PasswordInputDialog;
import com.galdazo.canvas.CanvasActivity;
import com.galdazo.commands.ShorcutCommand;
import com.galdazo.common.ControllerBaseActivity;
import com.galdazo.data.Constants;
import com.galdazo.data.Contract;
import com.galdazo.home.edit.EditActivity;
import com.galdazo.iap.util.IabHelper;
import com.galdazo.iap.util.IabResult;
import com.galdazo.iap.util.Inventory;
import com.galdazo.iap.util.Purchase;
import com.galdazo.notifications.ReminderService;
import com.galdazo.util.AsyncContentHandler;
import com.galdazo.util.L;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

/**
 * Home screen showing the journals.
 */
public class HomeActivity extends ControllerBaseActivity<HomeActivity.Callbacks>
        implements PasswordInputDialog.OnAuthorizeListener, ReminderDialog.OnCreateReminder,
        OnPaymentListener {
    private static final String[] PROJECTION = new String[]{
            "_id",
            "title"
   };
    private static final int EDIT_LOADER = 1;
    private static final int UPDATE_TOKEN = 2;
    /**
     * Request code for LockActivity; onActivityResult has no branch of its own for it, so its
     * result only reaches the billing helper and super.
     */
    private static final int LOCK_REQUEST = 5;
    private static final String EDIT_REQUEST_ARG = "EDIT_THIS_FILE";
    /**
     * Action codes travel through PasswordInputDialog and come back in onAuthorize, which acts
     * only on DELETE_ACTION (1), EDIT_ACTION (3) and OPEN_ACTION (4); the *_REQUEST values are
     * startActivityForResult request codes matched in onActivityResult.
     */
    public static final int EDIT_ACTION = 3;
    private static final int DELETE_ACTION = 1;
    private static final int SHORTCUT_ACTION = 3;
    private static final int DUPLICATE_ACTION = 2;
    private static final int REMINDER_ACTION = 4;
    private static final int EDIT_REQUEST = 3;
    private static final int OPEN_ACTION = 4;
    private static final int ADD_REQUEST = 4;
    /**
     * The single Callbacks instance handed out by getCallbacks; onActivityResult also calls it
     * directly to open a newly added journal.
     */
    private final Callbacks fCallbacks = new Callbacks();
    private JournalQueryHandler mQueryHandler;
    private DrawerLayout mDrawer;
    private HomeFragment mShelf;
    private ActionBarDrawerToggle mDrawerToggle;

    private ShorcutCommand mShorcutCommand;

    // Has the user purchased each journal type?
    public static boolean mIsPBeerJouranl;
    /**
     * Static, so the flags outlive this activity instance. loadData, the inventory listener, the
     * purchase listener and onPayment all write them, but only the last two persist them through
     * saveData.
     */
    public static boolean mIsPWineJouranl;
    public static boolean mIsPTravellerJouranl;
    public static boolean mIsPRecipeJouranl;


    // In-app billing providers
    private static final int IAP_NONE = 0;
    private static final int IAP_GOOGLE = 1;
    private static final int IAP_SAMSUNG = 2;

    private static final int mIapMode = IAP_GOOGLE;

    // SKUs of the journal purchases
    static final String PURCHASE_WINE_JOURNAL = "wine_journals";
    static final String PURCHASE_TRAVELLER_JOURNAL = "traveller_journals";
    static final String PURCHASE_BEER_JOURNAL = "beer_journals";
    static final String PURCHASE_RECIPE_JOURNAL = "recipe_journals";


    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    /**
     * IAP_TYPE, not mIapMode, picks the billing path everywhere below; with 1 (IAP_GOOGLE),
     * onCreate builds mHelper and leaves mSamsungIapHelper null.
     */
    private int IAP_TYPE = 1;
    /**
     * Created in onCreate only when IAP_TYPE is not IAP_GOOGLE; SetupSamsungIAP and the
     * request-code-1 branch of onActivityResult dereference it.
     */
    private SamsungIapHelper mSamsungIapHelper = null;
    private String mItemGroupId = "100000103591";
    /**
     * Item of the last payment started by SetupSamsungIAP; onPayment compares it with the four
     * item ids to pick which flag to set.
     */
    private String mItemId = "";
    private String mItemWineId = "000001018474";
    private String mItemTravellerId = "000001018474";
    private String mItemBeerId = "000001018474";
    private String mItemRecipeId = "000001018474";


    /**
     * Google billing helper, built in onCreate when IAP_TYPE is IAP_GOOGLE; the listeners below
     * return early while it is null.
     */
    IabHelper mHelper;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Replaces each of the four flags with whether the inventory holds a payload-accepted
        // purchase for that SKU, so a SKU absent from the inventory clears a flag that loadData
        // had set to true. The new values are not written back with saveData here.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Response 7: item already owned
            if (result.isFailure() && result.getResponse() != 7) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Purchase wineJournalPurchase = inventory.getPurchase(PURCHASE_WINE_JOURNAL);
            mIsPWineJouranl = (wineJournalPurchase != null && verifyDeveloperPayload(wineJournalPurchase));

            Purchase beerJournalPurchase = inventory.getPurchase(PURCHASE_BEER_JOURNAL);
            mIsPBeerJouranl = (beerJournalPurchase != null && verifyDeveloperPayload(beerJournalPurchase));

            Purchase travellerJournalPurchase = inventory.getPurchase(PURCHASE_TRAVELLER_JOURNAL);
            mIsPTravellerJouranl = (travellerJournalPurchase != null && verifyDeveloperPayload(travellerJournalPurchase));

            Purchase recipeJournalPurchase = inventory.getPurchase(PURCHASE_RECIPE_JOURNAL);
            mIsPRecipeJouranl = (recipeJournalPurchase != null && verifyDeveloperPayload(recipeJournalPurchase));

        }
    };


    /** Accepts every purchase; the developer payload is not checked. */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Response 7 counts as success, so buying an owned item still sets its flag. The flag
        // matching the SKU is set and all four are persisted; the journal itself is not opened, so
        // the user taps its cover again. An unknown SKU changes nothing.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;

            // Response 7: item already owned
            if (result.isFailure() && result.getResponse() != 7) {
                complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            if (purchase.getSku().equals(PURCHASE_WINE_JOURNAL)) {
                mIsPWineJouranl = true;
                saveData();
            } else if (purchase.getSku().equals(PURCHASE_TRAVELLER_JOURNAL)) {
                mIsPTravellerJouranl = true;
                saveData();
            } else if (purchase.getSku().equals(PURCHASE_BEER_JOURNAL)) {
                mIsPBeerJouranl = true;
                saveData();
            } else if (purchase.getSku().equals(PURCHASE_RECIPE_JOURNAL)) {
                mIsPRecipeJouranl = true;
                saveData();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // Phones are locked to portrait; tablets keep rotating, and onConfigurationChanged
        // forwards each change to the drawer toggle.
        if (!Galdazo.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must follow setContentView, because setupNavDrawer looks up the drawer view in the
        // inflated layout.
        setupNavDrawer();
        mShelf = (HomeFragment) getFragmentById(R.id.HomeFragment);
        mQueryHandler = new JournalQueryHandler();

        mShorcutCommand = new ShorcutCommand(this);


        // Cached flags load before billing setup starts, so journals already bought can open while
        // the asynchronous inventory query is still running.
        loadData();

        if(IAP_TYPE == IAP_GOOGLE) {
            // The app's public key, used to verify purchase signatures
                    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

            // Create the helper, passing it our context and the public key to verify signatures with
            mHelper = new IabHelper(this, base64EncodedPublicKey);

            mHelper.enableDebugLogging(true);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        complain("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        } else  {
            mSamsungIapHelper = SamsungIapHelper.getInstance(this, 1);

        }
    }


    /**
     * Records the item before starting payment, because onPayment receives the result
     * asynchronously and uses mItemId to choose the flag. Requires mSamsungIapHelper, which
     * onCreate creates only outside the Google path.
     */
    public void SetupSamsungIAP(String id) {
        mItemId = id;
        mSamsungIapHelper.startPayment(mItemGroupId, mItemId, true, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Wraps alert with an "Error: " prefix; alert shows a modal dialog whose single OK button only
     * dismisses it.
     */
    void complain(String message) {
        alert("Error: " + message);
    }


    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Initialize the drawer
    */
    private void setupNavDrawer() {

        // Define whether the drawer exists
        View drawer = findViewById(R.id.nav_drawer);
        // Not every layout defines nav_drawer. Without it, mDrawer and mDrawerToggle stay null,
        // which is why closeDrawer, onPostCreate, onOptionsItemSelected and onCategorySelected
        // check for null.
        if (drawer != null) {
            mDrawer = (DrawerLayout) drawer;
            // enable ActionBar app icon to behave as action to toggle nav drawer
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // ActionBarDrawerToggle ties together the the proper interactions
            // between the navigation drawer and the action bar app icon.
            mDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    mDrawer,
                    R.drawable.ico_menu_navdraw_gold,
                    R.string.drawer_open,
                    R.string.drawer_close
            ) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Rebuilds the options menu each time the drawer opens or closes, so menu
                    // items can reflect the drawer state.
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                }
            };
            mDrawer.setDrawerListener(mDrawerToggle);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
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
     * Opens a journal by its item URI. For id 42, the intent data is Contract.Journals.CONTENT_URI
     * with /42 appended, and CanvasActivity receives it. No purchase or password check happens
     * here; callers do that first.
     */
    void openJournal(long id) {
        Intent intent = new Intent(this, CanvasActivity.class);
        Uri journalUri = ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id);
        L.d("Uri: " + journalUri);
        intent.setData(journalUri);
        startActivity(intent);
    }

    void deleteJournal(long id) {
        // Runs the delete off the main thread through JournalQueryHandler with DELETE_ACTION as
        // token; no selection is passed, so the item URI alone picks the row.
        mQueryHandler.startDelete(DELETE_ACTION, null, ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id), null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Short-circuit: with a drawer, the toggle gets the first chance to consume the home-icon
        // tap; otherwise, or when it declines, the base activity handles the item.
        return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item) ||
                super.onOptionsItemSelected(item);

    }

    @Override
    public Callbacks getCallbacks() {
        return fCallbacks;
    }

    @Override
    public void onAuthorize(long reqId, int action, boolean authorized) {
        // Denied authorizations and unknown action codes fall through with no effect. reqId is the
        // journal id that authorizeAction gave to PasswordInputDialog.show.
        if (authorized) {
            switch (action) {
                case DELETE_ACTION:
                    deleteJournal(reqId);
                    break;

                case EDIT_ACTION:
                    editJournal(reqId, authorized);
                    break;

                case OPEN_ACTION:
                    openJournal(reqId);
                    break;

                default:

                    break;
            }
        }
    }

    /**
     * Schedules a reminder for the journal
     */
    @Override
    public void onCreateReminder(long id, long when) {
        // Receives the journal id and time chosen in ReminderDialog, which onShortcutToJournal
        // opened; ReminderService does the scheduling.
        ReminderService.postReminder(this, id, when);
    }

    /**
     * The scroll flag is sent as the "correct_password" extra: onAuthorize passes true after a
     * successful password, and onEditJournal without a password passes false. The result returns
     * under EDIT_REQUEST.
     */
    void editJournal(long id, boolean scroll) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.setData(ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id));
        intent.putExtra("correct_password", scroll);
        startActivityForResult(intent, EDIT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is read as a payment result. With data but no extras, mSamsungIapHelper
        // shows a payment-error dialog, and with extras the values are only read.
        switch(requestCode) {
            case 1:
                if (data != null) {
                    Bundle extras = data.getExtras();

                    if(extras==null) {
                        mSamsungIapHelper.showIapDialog(HomeActivity.this,
                                getString(R.string.dlg_title_payment_error),
                                getString(R.string.msg_payment_was_not_processed_successfully),
                                false,
                                null);
                    }
                    else {
                        extras.getString("THIRD_PARTY_NAME");
                        extras.getInt("STATUS_CODE");
                        extras.getString("ERROR_STRING");
                        extras.getString("ITEM_ID");
                    }
                }
                break;
        }
        // In Google mode every result, including code 1 and ADD_REQUEST, is first offered to
        // mHelper, which claims its purchase request code RC_REQUEST; anything unclaimed reaches
        // super. The ADD_REQUEST check below runs whatever the helper returned.
        if(IAP_TYPE == IAP_GOOGLE) {
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        // After EditActivity creates a journal, the trailing id of its URI is parsed (…/17 gives
        // 17), and its category column is read into Constants.sJournalType before the open path
        // runs with no password.
        if (requestCode == ADD_REQUEST) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                long id = ContentUris.parseId(uri);
                // A new journal opens through the purchase check of a tap on its cover.
                Cursor c = getContentResolver().query(uri, new String[]{"category"}, null, null, null);
                // An empty cursor leaves the previous sJournalType in place.
                if (c.moveToFirst()) Constants.sJournalType = c.getInt(0);
                c.close();
                fCallbacks.onJournalSelected(id, null, null);
            }
        }
    }

    /**
     * The dialog gets the action, stored password, hint and journal id; this activity, as its
     * OnAuthorizeListener, receives the outcome in onAuthorize.
     */
    private void authorizeAction(int action, long id, String password, String hint) {
        PasswordInputDialog.show(getSupportFragmentManager(), action, password, hint, id);
    }

    public void closeDrawer() {
        if (mDrawer != null) {
            mDrawer.closeDrawer(Gravity.LEFT);
        }
    }


    /**
     * Reports whether the package named in the call is installed: getApplicationInfo throws
     * NameNotFoundException when it is not, which leaves isInstalled false.
     */
    public boolean isInstalledIapPackage(Context _context) {
        boolean isInstalled = false;
        PackageManager packageManager = _context.getPackageManager();
        try {
            packageManager.getApplicationInfo("com.sec.android.iap", PackageManager.GET_META_DATA);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalled;
    }


    public void bindIapService() {
    }

    void saveData() {

        // getPreferences gives a file private to this activity class, so loadData must use the
        // same call and keys. commit writes synchronously, so the flags are stored before the
        // method returns.
        SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
        spe.putBoolean("Purchased_WINE", mIsPWineJouranl);
        spe.putBoolean("Purchased_TRAVELLER", mIsPTravellerJouranl);
        spe.putBoolean("Purchased_BEER", mIsPBeerJouranl);
        spe.putBoolean("Purchased_RECIPE", mIsPRecipeJouranl);
        spe.commit();
     }

    void loadData() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // Each flag defaults to false when its key was never saved, as on first launch.
        mIsPWineJouranl = sp.getBoolean("Purchased_WINE", false);
        mIsPTravellerJouranl = sp.getBoolean("Purchased_TRAVELLER", false);
        mIsPBeerJouranl = sp.getBoolean("Purchased_BEER", false);
        mIsPRecipeJouranl = sp.getBoolean("Purchased_RECIPE", false);
    }
    @Override
    public void onPayment(ErrorVo _errorVo, PurchaseVo _purchaseVo) {
        AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // 0: no error
        if (_errorVo.getErrorCode() == 0) {
            alert.setTitle(_errorVo.getErrorString());
            alert.setMessage(_purchaseVo.dump());

            // The first item id equal to mItemId wins; an id matching none of them sets no flag
            // but still saves and refreshes the shelf.
            if (mItemId.equals(mItemWineId)) {
                mIsPWineJouranl = true;
            } else if (mItemId.equals(mItemTravellerId)){
                mIsPTravellerJouranl = true;
            } else if (mItemId.equals(mItemBeerId)){
                mIsPBeerJouranl = true;
            } else if (mItemId.equals(mItemRecipeId)){
                mIsPRecipeJouranl = true;
            }
            saveData();
            mShelf.AdapterChange();
        }
        // -1003: item already purchased
        else if (_errorVo.getErrorCode() == -1003) {
            alert.setTitle(_errorVo.getErrorString());
            alert.setMessage(_purchaseVo.dump());

            if (mItemId.equals(mItemWineId)) {
                mIsPWineJouranl = true;
            } else if (mItemId.equals(mItemTravellerId)){
                mIsPTravellerJouranl = true;
            } else if (mItemId.equals(mItemBeerId)){
                mIsPBeerJouranl = true;
            } else if (mItemId.equals(mItemRecipeId)){
                mIsPRecipeJouranl = true;
            }
            saveData();
            mShelf.AdapterChange();
        }
        else  {
            alert.setTitle("ERROR");
            alert.setMessage(_errorVo.getErrorString());
        }
        alert.show();
    }

    public interface OnInitIapListener {
        void onSucceedInitIap();
    }
    /**
     * Receives events from HomeFragment and HomeCategoryFragment and maps each to an activity
     * operation; as an inner class, it calls the activity's private helpers directly.
     */
    class Callbacks implements
            HomeCategoryFragment.OnCategorySelected,
            HomeFragment.OnJournalSelected {

        @Override
        public void onLockApp() {
            startActivityForResult(new Intent(

                    HomeActivity.this,
                    LockActivity.class),
                    LOCK_REQUEST
            );
        }
        @Override
        public void openOnlineStore() {
            OnlineStoreDialogFragment.showDialog(getSupportFragmentManager());
        }

        @Override
        public void onCategorySelected(int category) {
            // Reloads the shelf for the chosen category and, on layouts with a drawer, closes it
            // so the shelf is visible.
            mShelf.loadCategory(category);
            if(mDrawer != null) {
                mDrawer.closeDrawer(Gravity.LEFT);
            }
        }

        @Override
        public void onJournalSelected(long id, String password, String hint) {
            // wine journal
            if( Constants.sJournalType == 6 ) {
                if( IAP_TYPE == IAP_GOOGLE) {
                    if (mIsPWineJouranl) {
                        if (!TextUtils.isEmpty(password)) {
                            authorizeAction(OPEN_ACTION, id, password, hint);
                        } else {
                            openJournal(id);
                        }
                    } else {
                        String payload = "";
                        // flagEndAsync clears the helper's in-progress marker, for example one
                        // left by the inventory query, which launchPurchaseFlow would otherwise
                        // reject with IllegalStateException. The catch clears it again so the next
                        // tap can retry. A null mHelper makes the tap do nothing.
                        if (!(mHelper == null)) mHelper.flagEndAsync();
                        if (!(mHelper == null)) {
                            try {
                                // The empty payload is what verifyDeveloperPayload later receives;
                                // the outcome arrives through onActivityResult and then
                                // mPurchaseFinishedListener.
                                mHelper.launchPurchaseFlow(HomeActivity.this, PURCHASE_WINE_JOURNAL, RC_REQUEST,
                                        mPurchaseFinishedListener, payload);
                            } catch (IllegalStateException e) {
                                Toast.makeText(HomeActivity.this, "Please retry in a few seconds.",
                                        Toast.LENGTH_SHORT).show();
                                mHelper.flagEndAsync();
                            }
                        }

                    }
                } else  if( IAP_TYPE == IAP_SAMSUNG) {
                    if (mIsPWineJouranl) {
                        if (!TextUtils.isEmpty(password)) {
                            authorizeAction(OPEN_ACTION, id, password, hint);
                        } else {
                            openJournal(id);
                        }
                    } else {
                        // Starts payment for the wine item; onPayment sets the flag later, but the
                        // journal is not opened by this tap.
                        SetupSamsungIAP(mItemWineId);
                    }

                }  else {
                    // With no billing provider selected, sold types open like any other journal.
                    if (!TextUtils.isEmpty(password)) {
                        authorizeAction(OPEN_ACTION, id, password, hint);
                    } else {
                        openJournal(id);
                    }
                }
            // traveller journal
            } else if (Constants.sJournalType == 9) {
                if( IAP_TYPE == IAP_GOOGLE) {
                    if (mIsPTravellerJouranl) {
                        if (!TextUtils.isEmpty(password)) {
                            authorizeAction(OPEN_ACTION, id, password, hint);
                        } else {
                            openJournal(id);
                        }
                    } else {
                        String payload = "";
                        if (!(mHelper == null)) mHelper.flagEndAsync();
                        if (!(mHelper == null)) {
                            try {
                                mHelper.launchPurchaseFlow(HomeActivity.this, PURCHASE_TRAVELLER_JOURNAL, RC_REQUEST,
                                        mPurchaseFinishedListener, payload);
                            } catch (IllegalStateException e) {
                                Toast.makeText(HomeActivity.this, "Please retry in a few seconds.",
                                        Toast.LENGTH_SHORT).show();
                                mHelper.flagEndAsync();
                            }
                        }

                    }
                } else if( IAP_TYPE == IAP_SAMSUNG) {
                    if (mIsPTravellerJouranl) {
                        if (!TextUtils.isEmpty(password)) {
                            authorizeAction(OPEN_ACTION, id, password, hint);
                        } else {
                            openJournal(id);
                        }
                    } else {
                        SetupSamsungIAP(mItemTravellerId);
                    }
                } else {
                    if (!TextUtils.isEmpty(password)) {
                          authorizeAction(OPEN_ACTION, id, password, hint);
                     } else {
                        openJournal(id);
                    }
                }
            // beer journal
            } else if (Constants.sJournalType == 8) {
                if( IAP_TYPE == IAP_GOOGLE) {
                    if (mIsPBeerJouranl) {
                        if (!TextUtils.isEmpty(password)) {
                            authorizeAction(OPEN_ACTION, id, password, hint);
                        } else {
                            openJournal(id);
                        }
                    } else {
                        String payload = "";
                        if (!(mHelper == null)) mHelper.flagEndAsync();
                        if (!(mHelper == null)) {
                            try {
                                mHelper.launchPurchaseFlow(HomeActivity.this, PURCHASE_BEER_JOURNAL, RC_REQUEST,
                                        mPurchaseFinishedListener, payload);
                            } catch (IllegalStateException e) {
                                Toast.makeText(HomeActivity.this, "Please retry in a few seconds.",
                                        Toast.LENGTH_SHORT).show();
                                mHelper.flagEndAsync();
                            }
                        }

                    }
                } else if( IAP_TYPE == IAP_SAMSUNG) {
                    if (mIsPBeerJouranl) {
                        if (!TextUtils.isEmpty(password)) {
                            authorizeAction(OPEN_ACTION, id, password, hint);
                        } else {
                            openJournal(id);
                        }
                    } else {
                        SetupSamsungIAP(mItemBeerId);
                    }
                } else {
                    if (!TextUtils.isEmpty(password)) {
                       authorizeAction(OPEN_ACTION, id, password, hint);
                   } else {
                       openJournal(id);
                   }
               }
            // recipe journal
            } else if (Constants.sJournalType == 7) {
                if( IAP_TYPE == IAP_GOOGLE) {
                    if (mIsPRecipeJouranl) {
                        if (!TextUtils.isEmpty(password)) {
                            authorizeAction(OPEN_ACTION, id, password, hint);
                        } else {
                            openJournal(id);
                        }
                    } else {
                        String payload = "";
                        if (!(mHelper == null)) mHelper.flagEndAsync();
                        if (!(mHelper == null)) {
                            try {
                                mHelper.launchPurchaseFlow(HomeActivity.this, PURCHASE_RECIPE_JOURNAL, RC_REQUEST,
                                        mPurchaseFinishedListener, payload);
                            } catch (IllegalStateException e) {
                                Toast.makeText(HomeActivity.this, "Please retry in a few seconds.",
                                        Toast.LENGTH_SHORT).show();
                                mHelper.flagEndAsync();
                            }
                        }

                    }
                } else if( IAP_TYPE == IAP_SAMSUNG) {
                    if (mIsPRecipeJouranl) {
                        if (!TextUtils.isEmpty(password)) {
                            authorizeAction(OPEN_ACTION, id, password, hint);
                        } else {
                            openJournal(id);
                        }
                    } else {
                        SetupSamsungIAP(mItemRecipeId);
                    }
                } else {
                    if (!TextUtils.isEmpty(password)) {
                        authorizeAction(OPEN_ACTION, id, password, hint);
                    } else {
                        openJournal(id);
                    }
                }
            }   else {
                if (!TextUtils.isEmpty(password)) {
                    authorizeAction(OPEN_ACTION, id, password, hint);
                } else {
                    openJournal(id);
                }

            }

        }

        @Override
        public void onAddJournal() {
            Intent intent = new Intent(HomeActivity.this, EditActivity.class);
            // The new journal's URI comes back in onActivityResult under ADD_REQUEST, which then
            // runs the open path for it.
            startActivityForResult(intent, ADD_REQUEST);
        }

        @Override
        public void onDeleteJournal(long id, String password, String hint) {
            // A stored password means the delete waits for onAuthorize; otherwise it starts at
            // once.
            if(!TextUtils.isEmpty(password)) {
                authorizeAction(DELETE_ACTION, id, password, hint);
            } else {
                deleteJournal(id);
            }
        }
        @Override
        public void onShortcutToJournal(long id, boolean reminder) {
            // true asks for a time through ReminderDialog, whose choice comes back in
            // onCreateReminder; false adds a shortcut through ShorcutCommand.
            if (reminder) {
                ReminderDialog.show(getSupportFragmentManager(), id);
            } else {
                mShorcutCommand.createShorcut(id);
            }
        }
        @Override
        public void onEditJournal(long id, String password, String hint) {
            if(!TextUtils.isEmpty(password)) {
                authorizeAction(EDIT_ACTION, id, password, hint);
            } else {
                editJournal(id, false);
            }

        }

        @Override
        public void onDuplicateJournal(long id) {
            // Inserts against the source journal's item URI with no values under UPDATE_TOKEN;
            // making the copy is left to the provider's insert for that URI.
            mQueryHandler.startInsert(UPDATE_TOKEN, null, ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id), null);
        }

        @Override
        public void onUpdateId(long id, ContentValues newContent) {
            // Applies newContent asynchronously to the single journal named by the URI, with no
            // selection.
            mQueryHandler.startUpdate(UPDATE_TOKEN, null, ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id), newContent, null, null);
        }
    }
    /**
     * Binds AsyncContentHandler to this activity's content resolver; it overrides nothing, so
     * completions follow AsyncContentHandler's own handling.
     */
    class JournalQueryHandler extends AsyncContentHandler {

        JournalQueryHandler() {
            super(HomeActivity.this.getContentResolver());
        }

    }
}
