/*
 * Sends a share request to one of several share systems. loadSystems builds a map from each
 * system's localized name to its singleton. doShare matches the names in the share_systems string
 * array against that map, through a picker dialog, or directly when only one name is listed. The
 * chosen system is kept in mSelectedSystem, is given this object's file and callback, and then
 * does the share. doShareCallback forwards to it and clears the choice. loadSystems must run
 * before doShare, because the map is null until then.
 */
package com.galdazo.util.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galdazo.android.R;
import com.galdazo.util.share.facebook.FacebookShare;
import com.galdazo.util.share.mymoleskine.MyGaldazoShare;
import com.galdazo.util.share.twitter.TwitterShare;

import java.util.HashMap;
import java.util.Map;

/**
 * General share API, it permit to publish the generated image.
 * The class is implemented as a Singleton so should be synchronized with the method {@link #loadSystems(android.app.Activity)}
 * for load all the systems available
 * <p/>
 */
public class ShareUtils extends AbstractShare {
    private static ShareUtils instance;

    private Map<String, AbstractShare> mShareSystems;
    /**
     * Set from the moment a system is picked until doShareCallback clears it. While it is set,
     * loadSystems keeps the existing map.
     */
    private AbstractShare mSelectedSystem = null;

    public static synchronized ShareUtils getInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    private ShareUtils() {
    }

    /**
     * Method that must be called to Load all the Systems available.
     * Nothing is reloaded while a system is selected.
     * <p/>
     *
     * @param context context of the application
     */
    public void loadSystems(final Activity context) {
        if (mSelectedSystem != null) {
            return;
        }

        // The keys are the names returned by each getName, so they must match the entries of
        // R.array.share_systems, or the lookups in doShare find nothing.
        mShareSystems = new HashMap<String, AbstractShare>();
        mShareSystems.put(FacebookShare.getInstance().getName(context), FacebookShare.getInstance());
        mShareSystems.put(TwitterShare.getInstance().getName(context), TwitterShare.getInstance());
        mShareSystems.put(MyGaldazoShare.getInstance().getName(context), MyGaldazoShare.getInstance());
    }

    /**
     * @inheritDoc
     */
    @Override
    public void doShare(final Activity context) {
        final String[] items = context.getResources().getStringArray(R.array.share_systems);

        // Two or more names show a picker, exactly one name is used without asking, and an empty
        // array only shows a toast.
        if (items.length > 1) {
            final AlertDialog dialog = createSharePicker(context, items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSelectedSystem = mShareSystems.get(items[which]);
                    executeSync(context);
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } else if (items.length == 1) {
            mSelectedSystem = mShareSystems.get(items[0]);
            executeSync(context);
        } else {
            Toast.makeText(context, R.string.no_sync_systems, Toast.LENGTH_SHORT).show();
        }
    }

    private void executeSync(Activity context) {
        // A name with no map entry leaves the choice null, so nothing is shared and the callback
        // is never reached.
        if (mSelectedSystem != null) {
            mSelectedSystem.setFile(this.getFile());
            mSelectedSystem.setCallback(this.getCallback());
            mSelectedSystem.doShare(context);
        }
    }

    private AlertDialog createSharePicker(final Activity context, final String items[],
                                          DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.share);
        builder.setItems(items, listener);
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getName(final Activity context) {
        return null;
    }

    @Override
    public void doShareCallback(Activity context) {
        if (mSelectedSystem != null) {
            mSelectedSystem.doShareCallback(context);
            mSelectedSystem = null;
        }
    }


}
