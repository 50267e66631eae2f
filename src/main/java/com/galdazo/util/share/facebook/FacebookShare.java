/*
 * Posts the image file as a photo on Facebook through the Facebook SDK session. doShare first logs
 * a key hash of the package signatures and then opens the active session. The session status
 * callback asks for the publish permission when it is missing. Once the session holds that
 * permission, it decodes the file into a bitmap and uploads it asynchronously. A progress dialog
 * covers the upload, a toast reports the result, and the session is closed afterwards.
 */
package com.galdazo.util.share.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.galdazo.android.R;
import com.galdazo.util.share.AbstractShare;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Share to Facebook, this class is designed as a Singleton.
 */

public class FacebookShare
        extends AbstractShare {

    public static final String[] WRITE_PERMISSIONS = new String[]{"publish_stream"};
    private static FacebookShare instance;

    private ProgressDialog mProgressDialog;

    public static synchronized FacebookShare getInstance() {

        if (instance == null) {
            instance = new FacebookShare();
        }
        return instance;
    }

    private FacebookShare() {
    }

    /**
     * Returns a new list holding each entry of WRITE_PERMISSIONS. The status callback compares it
     * with the session's granted permissions using containsAll.
     */
    public static Collection<String> getPermissions(boolean post) {

        final List<String> list = new LinkedList<String>();
        for (String perm : WRITE_PERMISSIONS) {
            list.add(perm);
        }
        return list;
    }

    @Override
    public void doShare(final Activity activity) {

        // Logs a Base64 SHA digest of each signing signature of the named package, under the tag
        // KeyHash:. If the package is not found or the digest algorithm is missing, the exception
        // is dropped and the session still opens.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    "com.galdazo.util.share",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", android.util.Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        Session.openActiveSession(activity, true, new Session.StatusCallback() {

            @Override
            public void call(
                    Session session,
                    SessionState state,
                    Exception exception) {

                //permissions
                if (
                        session != null && session.isOpened()
                                && !session.getPermissions().containsAll(getPermissions(true))) {
                    // Reached only when the session is open but its granted permissions do not yet
                    // include every write permission.
                    Session.NewPermissionsRequest perm =
                            new Session.NewPermissionsRequest(activity, FacebookShare.WRITE_PERMISSIONS);
                    session.requestNewPublishPermissions(perm);
                }

                //photo creation
                if (
                        session != null && session.getPermissions().containsAll(getPermissions(false))) {
                    // The upload starts only when the granted permissions contain all of
                    // WRITE_PERMISSIONS. On a call where they are still missing, only the
                    // permission request above is made.
                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setMessage("Loading...");
                    mProgressDialog.show();
                    Bitmap image = BitmapFactory.decodeFile(getFile());

                    Request request = Request.newUploadPhotoRequest(
                            session,
                            image,
                            new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {

                                    // The dialog is dismissed whether the upload failed or worked.
                                    // The response's error decides between the failure toast and
                                    // the success toast.
                                    mProgressDialog.dismiss();
                                    if (response.getError() != null) {
                                        Toast.makeText(activity, R.string.sync_ko, Toast.LENGTH_SHORT)
                                             .show();
                                    } else {
                                        Toast.makeText(activity, R.string.sync_ok, Toast.LENGTH_SHORT)
                                             .show();
                                    }

                                    // The active session is closed after each upload, so the next
                                    // doShare must open a session again.
                                    Session.getActiveSession().close();
                                }
                            });

                    request.executeAsync();
                }
            }
        });
    }

    /**
     * Nothing to do here; the outcome is shown only by the toasts in the upload callback.
     */
    @Override
    public void doShareCallback(Activity context) {

    }

    @Override
    public String getName(final Activity context) {
        return context.getString(R.string.facebook);
    }
}
