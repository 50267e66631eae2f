/*
 * Runs page file work off the main thread: saving the canvas objects with a thumbnail, loading
 * objects from a file, or writing a screenshot. Each static starter gathers what it needs from the
 * canvas on the calling thread into a Request, then executes a new task. doInBackground dispatches
 * on the request's event code. onPostExecute hands the token, event, success flag and any loaded
 * objects back through a weakly held listener.
 */
package com.galdazo.canvas;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.galdazo.engine.view.CanvasObject;
import com.galdazo.engine.view.CanvasSerialization;
import com.galdazo.engine.view.GaldazoCanvasView;
import com.galdazo.util.L;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Save and load pages through asynchronous tasks
 */
public class PageSerializerTask extends AsyncTask<PageSerializerTask.Request, Void, PageSerializerTask.Request>{
    /**
     * Per-task input and output; the background thread fills in result and, for loads, objectsNew.
     */
    static class Request {
        private int event;
        private String path;
        private List<CanvasObject> objectsIn;
        private List<CanvasObject> objectsNew;
        private Bitmap screenshot;
        private boolean result;
        /**
         * Held weakly so a pending task does not keep the listener alive; if the listener has been
         * collected, the result is dropped.
         */
        private WeakReference<OnComplete> listener;
        private int token;
    }
    /**
     * Event codes are echoed back in onComplete so the caller can tell which job finished.
     */
    public static final int SAVE = 1;
    public static final int LOAD = 2;
    public static final int DEFAULT_SCREENSHOT=3;
    public static final int SHARE_SCREENSHOT=4;
    public static final int SYNC_SCREENSHOT=5;

    @Override
    protected Request doInBackground(Request... requests) {
        // Only the first request is handled; each starter passes exactly one.
        final Request r = requests[0];
        switch(r.event) {
            case SAVE:
                savePage(r);
                break;
            case LOAD:
                loadPage(r);
                break;
            // The three screenshot kinds are written the same way and differ only in the event
            // code reported back.
            case DEFAULT_SCREENSHOT:
            case SHARE_SCREENSHOT:
            case SYNC_SCREENSHOT:
                makeScreenshot(r);
                break;
            default:
                r.result = false;
                break;
        }
        return r;
    }

    @Override
    protected void onPostExecute(Request request) {
        super.onPostExecute(request);
        final OnComplete c = request.listener.get();
        // Runs on the main thread; objectsNew stays null for every event except a load.
        if(c != null)
            c.onComplete(request.token, request.event, request.result, request.objectsNew);
    }

    private void makeScreenshot(Request r) {
        try {
            CanvasSerialization.saveScreenshot(r.path, r.screenshot);
            r.result = true;
        }
        catch(IOException ex) {
            L.d("Problem saving screenshot from");
            r.result=false;
        }
        catch(RuntimeException ex) {
            L.d("Error");
            // Runtime errors are logged and rethrown rather than turned into a false result.
            throw ex;
        }
    }

    private void loadPage(Request h) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(h.path);
            // If opening or reading throws an IOException, objectsNew stays null and result is
            // false.
            h.objectsNew = CanvasSerialization.load(in);
            h.result = true;
        }
        catch(IOException ex) {
            L.d("Problem loading");
            h.result = false;
        }
        finally {
            if(in != null) {
                // A failure to close is ignored, so it cannot overturn the recorded result.
                try { in.close(); }
                catch(IOException ex) {}
            }
        }
    }

    private void savePage(Request h) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(h.path);
            // The page goes to path and its thumbnail to path plus ".png", for example "page3" and
            // "page3.png"; a failure in either one marks the whole save as failed.
            CanvasSerialization.save(fos, h.objectsIn);
            CanvasSerialization.saveScreenshot(h.path+".png", h.screenshot);
            h.result =true;
        }
        catch(IOException ex) {
            L.x("problem saving");
            h.result=false;
        }
        finally {
            if(fos != null) {
                try{ fos.close(); }
                catch(IOException ex){}
            }
        }
    }

    public static PageSerializerTask save(GaldazoCanvasView canvas, int token, String path, OnComplete callback) {
        final PageSerializerTask t = new PageSerializerTask();
        final Request r = new Request();
        r.path = path;
        r.listener = new WeakReference<>(callback);
        r.token = token;
        // The bitmap and the object stack are obtained here, on the calling thread, before the
        // task starts.
        r.screenshot = canvas.getScreenshotBitmap(true);
        r.objectsIn = canvas.getCurrentStack();
        r.event=SAVE;
        t.execute(r);
        return t;
    }

    public static PageSerializerTask load(int token, String path, OnComplete callback) {
        final PageSerializerTask t = new PageSerializerTask();
        final Request r = new Request();
        r.path = path;
        r.token = token;
        r.event = LOAD;
        r.listener = new WeakReference<>(callback);
        t.execute(r);
        return t;
    }

    public static PageSerializerTask makeSyncScreenshot(GaldazoCanvasView canvas, int token, String path, OnComplete callback) {
        return makeScreenshot(canvas, token, path, SYNC_SCREENSHOT, callback);
    }

    public static PageSerializerTask makeShareScreenshot(GaldazoCanvasView canvas, int token, String path, OnComplete callback) {
        return makeScreenshot(canvas, token, path, SHARE_SCREENSHOT, callback);
    }

    public static PageSerializerTask makeScreenshot(GaldazoCanvasView canvas, int token, String path,  OnComplete callback) {
        return makeScreenshot(canvas, token, path, DEFAULT_SCREENSHOT, callback);
    }

    private static PageSerializerTask makeScreenshot(GaldazoCanvasView canvas, int token, String path, int event, OnComplete callback) {
        final PageSerializerTask t = new PageSerializerTask();
        final Request r = new Request();
        r.path = path;
        r.event = event;
        r.token = token;
        // Passes to the canvas whether the target path ends in ".png"; save always passes true.
        r.screenshot = canvas.getScreenshotBitmap(path.endsWith(".png"));
        r.listener = new WeakReference<>(callback);
        t.execute(r);
        return t;
    }

    /**
     * Implemented by the caller to receive the outcome; foundData carries the loaded objects and
     * is null for other events.
     */
    public interface OnComplete {
        void onComplete(int token, int event, boolean ok, List<CanvasObject> foundData);
    }

}
