/*
 * Builds and reads intents for picking, capturing and sharing images, and sends launcher
 * broadcasts for home-screen shortcuts. Image picking is a two-step exchange: openImage starts a
 * chooser and returns the camera output Uri, and the caller passes that Uri with the activity
 * result to processImageResult, which decides whether the picture came from the camera or the
 * gallery. pickedImagePath can then turn a gallery content Uri into a file path.
 */
package com.galdazo.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentUtils {

    /**
     * Expands each intent into one copy per activity that can handle it, pinned to that activity's
     * package and class; results follow the order of the intents, and an activity that matches
     * several intents appears once per match.
     */
    public static List<Pair<ResolveInfo, Intent>> resolve(Context context, Intent... intents) {

        PackageManager pm = context.getPackageManager();
        List<Pair<ResolveInfo, Intent>> appsWithIntent = new ArrayList<Pair<ResolveInfo, Intent>>();
        for (Intent intent : intents) {
            final List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
            for (final ResolveInfo res : resolved) {
                final String packageName = res.activityInfo.packageName;
                final Intent specific = new Intent(intent);
                specific.setComponent(new ComponentName(packageName, res.activityInfo.name));
                specific.setPackage(packageName);
                appsWithIntent.add(Pair.create(res, specific));
            }
        }
        return appsWithIntent;

    }

    /**
     * The caller must keep the returned Uri, because processImageResult needs it back to locate a
     * camera shot.
     */
    public static Uri openImage(Activity context, int code, String message, String captureFile) {
        final Uri output = Uri.fromFile(new File(captureFile));

        // Camera apps, each told to save to the capture file.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = context.getPackageManager();
        // One explicit intent per camera activity, each carrying EXTRA_OUTPUT, so the chooser
        // lists every camera alongside the gallery picker.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (final ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of file system options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, message);

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));

        context.startActivityForResult(chooserIntent, code);

        return output;
    }

    /**
     * A cancelled or failed result gives null. A null intent, or one whose action is image
     * capture, counts as a camera result and yields outputUri; any other intent yields its data
     * Uri, which may itself be null.
     */
    public static Uri processImageResult(Activity activity, int resultCode, Intent data, Uri outputUri) {
        Uri selectedImageUri = null;
        if (resultCode != Activity.RESULT_OK) {
            return null;
        } else {
            final boolean isCamera;
            if (data == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }

            if (isCamera) {
                selectedImageUri = outputUri;
            } else if (data != null) {
                selectedImageUri = data.getData();
            }
        }

        return selectedImageUri;
    }

    /**
     * The file path of a picked content Uri, read from the MediaStore DATA column. No cursor, no
     * row or no path column gives null.
     */
    public static String pickedImagePath(Context context, Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        String path = null;
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex != -1)
                    path = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Sends the launcher's install-shortcut broadcast, whose shortcut opens the given intent;
     * sendBroadcast returns nothing, so this method cannot tell whether a launcher acted on it.
     */
    public static void addShortcut(Context context, String name, int iconRes, Intent intent) {
        Intent addShortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // Define the shortcut name
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Do not allow duplicates
        addShortcutIntent.putExtra("duplicate", false);
        // Set target
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // Set shortcut icon
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                context,
                iconRes);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        context.sendBroadcast(addShortcutIntent);

    }

    /**
     * Sends the launcher's uninstall-shortcut broadcast with the same name and target intent
     * extras that addShortcut sends.
     */
    public static void deleteShortcut(Context context, String name, Intent intent) {
        Intent removeShortcutIntent = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");

        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(removeShortcutIntent);

    }

    /**
     * Queries the apps that accept a JPEG send with the file, then builds one package-targeted
     * intent per app; the first becomes the chooser's main intent and the rest its extra entries.
     * When no app matches, no chooser is shown.
     */
    public static void shareImage(Context ctx, String appName, String imagePath) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(android.content.Intent.EXTRA_TEXT, "Shared with Galdazo");

        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        // This intent only probes for handlers; it is never started itself.
        List<ResolveInfo> resI = ctx.getPackageManager().queryIntentActivities(share, 0);
        if (!resI.isEmpty()) {
            for (ResolveInfo info : resI) {
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("image/jpeg");
                targeted.putExtra(Intent.EXTRA_TEXT, "Shared with Galdazo");
                targeted.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                targeted.setPackage(info.activityInfo.packageName);
                targetedShareIntents.add(targeted);
            }
            // remove(0) makes the first app the chooser's target so that it is not listed again
            // among the initial intents.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedShareIntents.toArray(new Parcelable[0]));
            ctx.startActivity(chooserIntent);

        }
    }

}
