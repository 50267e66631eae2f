package com.galdazo.util.share;

import android.app.Activity;

/**
 * Implement a standard share
 */
public abstract class AbstractShare {

    /**
     * ShareUtils copies this path and the callback into the selected system just before calling
     * its doShare.
     */
    private String mFile;
    private ShareCompletedCallback mCallback;

    /**
     * Callback called when the execution is completed
     */
    public interface ShareCompletedCallback {
        /**
         * Called when the execution is executed successfully
         */
        void doSuccess();

        /**
         * Called when the execution is failed
         */
        void doFailure(Exception e);
    }

    /**
     * @return the image file path
     */
    public String getFile() {
        return mFile;
    }

    /**
     * @param file path of the image
     */
    public void setFile(final String file) {
        mFile = file;
    }

    /**
     * @return the {@link #setCallback(com.galdazo.util.share.AbstractShare.ShareCompletedCallback)}
     */
    public ShareCompletedCallback getCallback() {
        return mCallback;
    }

    /**
     * @param callback on which dispatches the status of the execution
     */
    public void setCallback(final ShareCompletedCallback callback) {
        mCallback = callback;
    }

    /**
     * Method to implement for execute the share
     *
     * @param activity tipically the {@code activity} that launch the share
     */
    public abstract void doShare(final Activity activity);

    /**
     * Called when the flow returns to the activity. ShareUtils forwards it to the selected system
     * and then clears the selection.
     */
    public abstract void doShareCallback(Activity activity);

    /**
     * @param context needed because of the internationalization requirement
     * @return the name of the share system
     */
    abstract public String getName(final Activity context);
}
