/*
 * Keeps page save, load and screenshot jobs alive across activity recreation by running them from
 * a retained fragment with no view. Requests go to PageSerializerTask with this fragment as the
 * callback. Results are passed to the host activity when it is resumed, or held until the next
 * onResume otherwise. init must run once before get can find the fragment by its tag.
 */
package com.galdazo.canvas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.galdazo.engine.view.CanvasObject;
import com.galdazo.engine.view.GaldazoCanvasView;

import java.util.List;

/**
 * Memory allocating fragment for the page serialization task
 */
public class MemoryFragment extends Fragment implements PageSerializerTask.OnComplete{
    private static final String TAG = "MEMORY_FRAGMENT";

    /**
     * Holds one undelivered result; a newer result replaces an older one that was never delivered.
     */
    private static class SavedState {
        int token;
        int event;
        boolean ok;
        List<CanvasObject> loaded;
    }

    private SavedState mState;
    /**
     * True only between onResume and onPause, and only while the host activity implements the
     * callback.
     */
    private boolean mMayDeliver;
    public Bitmap imported;

    /**
     * Set only if the host activity implements the callback; cleared on detach so the retained
     * fragment drops the old activity.
     */
    private PageSerializerTask.OnComplete mDelegate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof PageSerializerTask.OnComplete) {
            mDelegate = (PageSerializerTask.OnComplete)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDelegate = null;
    }

    public static void init(FragmentActivity f) {
        FragmentManager fm = f.getSupportFragmentManager();
        fm.beginTransaction().add(new MemoryFragment(), TAG).commit();
        // Executing the transaction immediately makes the fragment findable by get as soon as init
        // returns.
        fm.executePendingTransactions();
    }

    public static MemoryFragment get(FragmentActivity f) {
        Fragment fragment = f.getSupportFragmentManager().findFragmentByTag(TAG);
        // Returns null if init has not yet run for this activity's fragment manager.
        return (MemoryFragment)fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so tasks still report to this
        // same instance after a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMayDeliver = (mDelegate != null);
        // The stored result is cleared before the delegate is called, so it is delivered only
        // once.
        if(mState != null && mDelegate != null) {
            final SavedState state = mState;
            mState = null;
            mDelegate.onComplete(state.token, state.event, state.ok, state.loaded);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMayDeliver = false;
    }

    public void savePage(GaldazoCanvasView canvas, int token, String path) {
        PageSerializerTask.save(canvas, token, path, this);
    }

    public void loadPage(int token, String path) {
        PageSerializerTask.load(token, path, this);
    }

    @Override
    public void onComplete(int token, int event, boolean ok, List<CanvasObject> loaded) {
        // Results arriving while the fragment is paused, or between activities, are stored rather
        // than dropped.
        if(mMayDeliver) {
            mDelegate.onComplete(token, event, ok, loaded);
        }
        else {
            // Keep the result until a delegate can receive it in onResume
            final SavedState state=new SavedState();
            state.event = event;
            state.loaded = loaded;
            state.ok = ok;
            state.token = token;
            mState = state;
        }
    }

    public void makeDefaultScreenshot(GaldazoCanvasView canvas, int token, String path) {
        PageSerializerTask.makeScreenshot(canvas, token, path, this);
    }

    public void makeShareScreenshot(GaldazoCanvasView canvas, int token, String path) {
        PageSerializerTask.makeShareScreenshot(canvas, token, path, this);
    }

    public void makeSyncScreenshot(GaldazoCanvasView canvas, int token, String path) {
        PageSerializerTask.makeSyncScreenshot(canvas, token, path, this);
    }
}
