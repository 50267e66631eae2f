/*
 * Hosts the drawing canvas view and connects it to the host activity. The activity drives the
 * canvas through the public setters: brush, colour, mode, paper, side, undo/redo and text or image
 * inserts. The activity hears back through OnCanvasReady, which it must implement because onAttach
 * casts it. Selection events from the canvas open text or scissors dialogs. Those dialogs report
 * back through DialogCallbacks, which either changes the canvas or stores clips in the clip
 * content provider. Brush state is kept twice, in ToolSettings and in BrushPaint, and each change
 * is pushed to the canvas. Methods that touch views need onCreateView to have run.
 */
package com.galdazo.canvas;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.canvas.model.ToolSettings;
import com.galdazo.common.BaseFragment;
import com.galdazo.data.Contract;
import com.galdazo.data.FileGenerator;
import com.galdazo.engine.BrushPaint;
import com.galdazo.engine.view.CanvasObject;
import com.galdazo.engine.view.ClipCanvasObject;
import com.galdazo.engine.view.GaldazoCanvasView;
import com.galdazo.engine.view.TextClipObject;
import com.galdazo.util.L;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Implements a fragment for Galdazo canvas view.
 * Canvas view is used for drawing, and it requires a back image
 * and a bookmark view.
 */
public class CanvasFragment extends BaseFragment {
    /**
     * Define operation modes.
     */
    public static final int DRAW = 0, TEXT_MODE = 1, SCISSORS_MODE = 2;

    /**
     * Handling callbacks from canvas view.
     */
    private class Callbacks implements GaldazoCanvasView.OnObjectSelectedListener,
            GaldazoCanvasView.OnObjectSwapped, GaldazoCanvasView.OnGlassRatingChangedListener,
            GaldazoCanvasView.OnImportImageListener {
        /**
         * Only objects whose type is 0 or 1 open the text dialog; objects of any other type are
         * ignored.
         */
        @Override
        public void onObjectSelected(CanvasObject object) {
            if (object.type == 0 || object.type == 1) {
                showTextSelectedDialog(object.index(), object.type, false);
            }
        }

        @Override
        public void onObjectSelectedForEdit(CanvasObject object) {
            if (object.type == 0 || object.type == 1) {
                showTextSelectedDialog(object.index(), object.type, false);
            }
        }

        @Override
        public void onPreCutArea() {
            showScissorsDialog();
        }

        @Override
        public void onObjectsSwapped(GaldazoCanvasView view) {
            L.x("Swapping objects");
        }

        /**
         * Same filter as the selection callbacks, but passes true for fromEdition so the dialog
         * knows editing was cancelled.
         */
        @Override
        public void onCancelEditing(CanvasObject object) {
            if (object.type == 0 || object.type == 1) {
                showTextSelectedDialog(object.index(), object.type, true);
            }
        }

        /**
         * The canvas callbacks below forward straight to the activity, so mCanvasReady must
         * already be set by onAttach.
         */
        @Override
        public void onGlassesUpdated(int nGlasses) {
            mCanvasReady.onGlassesUpdated(nGlasses);
        }

        @Override
        public void onRatingUpdated(int nRating) {
            mCanvasReady.onRatingUpdated(nRating);
        }

        @Override
        public void onServeUpdated(int nServe) {
            mCanvasReady.onServeUpdated(nServe);
        }

        @Override
        public void onImportImage() {
            mCanvasReady.onImportImage();
        }
    }

    /**
     * Points to the callbacks for canvas view.
     */
    private Callbacks mCallbacks = new Callbacks();

    /**
     * Handling callbacks from dialog fragment.
     */
    private class DialogCallbacks implements TextSelectedDialogFragment.OnTextActionSelectedListener,
            ScissorsDialogFragment.OnSelectedAreaListener {
        @Override
        public void onDeleteArea() {
            mCanvasView.deleteArea();
        }

        /**
         * Cuts the selected area out as a bitmap and hands it to AsyncSaveImage.
         */
        @Override
        public void onStoreAreaToPocket() {
            // cut clip and save for later use
            Bitmap bmp = mCanvasView.clipArea();
            AsyncSaveImage.save(getActivity(), bmp);
        }

        /**
         * Text objects are stored as a clip row with _type 0 and their text. Bitmap clips are
         * first written to a generated file, then stored as a row with _type 1 and the file path.
         * Objects of any other class store nothing.
         */
        @Override
        public void onStoreItemToPocket(int index) {
            CanvasObject obj = mCanvasView.selectCanvasObject(index);
            if (obj instanceof TextClipObject) {
                String text = ((TextClipObject) obj).getText();
                ContentValues cv = new ContentValues();
                cv.put("_type", Integer.valueOf(0));
                cv.put("_text", text);
                // AsyncQueryHandler is abstract, so the empty braces make a concrete subclass. It
                // overrides no completion callback, so the insert result is never observed.
                AsyncQueryHandler insert = new AsyncQueryHandler(getActivity().getContentResolver()) {
                };
                insert.startInsert(0, null, Contract.Clip.CONTENT_URI, cv);
            } else if (obj instanceof ClipCanvasObject) {
                Bitmap bitmap = ((ClipCanvasObject) obj).getBitmap();
                String filePath = FileGenerator.createFileName();
                try {
                    FileOutputStream out = new FileOutputStream(filePath);
                    // The format follows the generated file's extension: PNG ignores the quality
                    // argument, and any other extension gets JPEG at full quality.
                    if (filePath.endsWith(".png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, out);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    out.close();
                } catch (FileNotFoundException e) {
                    // No file, so no clip row either.
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A write failure also returns before the row is inserted, so no row points at
                    // a file that failed to write.
                    return;
                }
                ContentValues cv = new ContentValues();
                cv.put("_type", Integer.valueOf(1));
                cv.put("_data", filePath);
                AsyncQueryHandler insert = new AsyncQueryHandler(getActivity().getContentResolver()) {
                };
                insert.startInsert(0, null, Contract.Clip.CONTENT_URI, cv);
            }
        }

        @Override
        public void onDeleteItem(int index) {
            mCanvasView.deleteObjectAtIndex(index);
        }

        @Override
        public void onEditItem(int index) {
            mCanvasView.editTextObject(index);
        }

        @Override
        public void onStoreItemEdit(int index) {
            mCanvasView.editObjectAtIndex(index);
        }

        @Override
        public void onEditCancel(int nButtonIndex) {
            mCanvasView.onEditCancel(nButtonIndex);
        }
    }

    /**
     * Points to the callbacks for dialog fragment.
     */
    private final DialogCallbacks fActionSelectedListener = new DialogCallbacks();
    /**
     * Mirrors mToolSettings; every setter updates both objects and then passes this paint to the
     * canvas again.
     */
    private BrushPaint mPaint;
    private ToolSettings mToolSettings;

    private GaldazoCanvasView mCanvasView;

    private OnCanvasReady mCanvasReady;

    // cached views
    private View mCanvasBack, mProgress;
    /**
     * Points at whichever bookmark switcher is active for the current side; displayed child 0
     * means not bookmarked and 1 means bookmarked.
     */
    private ViewSwitcher mBkmrkBtn;
    private ViewSwitcher mBkmrkBtnLeft;
    private ViewSwitcher mBkmrkBtnRight;

    /**
     * Reference to create clip preview.
     */
    ViewTreeObserver.OnPreDrawListener mPredraw;

    /**
     * Implemented by the host activity; onCanvasReady fires once, on the canvas's first pre-draw
     * pass.
     */
    public static interface OnCanvasReady {
        abstract void onCanvasReady();

        abstract void onBookmarkChanged(boolean bookmarked);

        abstract void onRatingUpdated(int nSelected);

        abstract void onGlassesUpdated(int nSelected);

        abstract void onServeUpdated(int nSelected);

        abstract void onImportImage();
    }

    /**
     * Establish communication with informing Activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement OnCanvasReady.
        mCanvasReady = (OnCanvasReady) activity;
    }

    /**
     * Create internal data structure.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize members
        mToolSettings = new ToolSettings();
        // Created here, so setBrush, setColor and setBrushSettings must not be called before
        // onCreate.
        mPaint = new BrushPaint();
    }

    private ImageView mImgUp;
    private ImageView mImgDown;
    private Button mButtonScroll;
    /**
     * Drag state for the tablet scroll button; mDownY is reset on every move so each offset is a
     * per-event delta.
     */
    private boolean mDown = false;
    private float mDownY = 0.f;
    private float mOriginal;

    /**
     * Create view hierarchy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.canvas_fragment_layout, container, false);
        mCanvasView = (GaldazoCanvasView) v.findViewById(R.id.canvas_view);
        mCanvasView.setOnObjectSelectedListener(mCallbacks);
        // One-shot listener that tells the activity the canvas is ready, after the canvas has been
        // measured.
        mCanvasView.getViewTreeObserver().addOnPreDrawListener(fCanvasReady);
        mCanvasView.setOnObjectSwapped(mCallbacks);
        mCanvasView.setOnImportImageListener(mCallbacks);

        mCanvasBack = v.findViewById(R.id.canvas_back);
        mProgress = v.findViewById(R.id.progress);

        mBkmrkBtnLeft = (ViewSwitcher) v.findViewById(R.id.bookmark_sx);
        mBkmrkBtnRight = (ViewSwitcher) v.findViewById(R.id.bookmark_dx);

        mBkmrkBtnLeft.setOnClickListener(fSwitchBookmark);
        mBkmrkBtnRight.setOnClickListener(fSwitchBookmark);

        // sets tags to left and then right
        mBkmrkBtnLeft.setTag(false);
        // The tags mark each switcher's side: false for left, true for right.
        mBkmrkBtnRight.setTag(true);

        // sets current side to left
        mBkmrkBtn = mBkmrkBtnLeft;

        // register callbacks for rating, glass and serve actions
        mCanvasView.setOnGlassRatingChangedListener(mCallbacks);

        // Runs once after the first layout, removing itself first, then pins the right bookmark to
        // the right edge with a 50-pixel left margin.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                v.requestLayout();

                FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) mBkmrkBtnRight.getLayoutParams();
                llp.gravity = Gravity.RIGHT;
                llp.leftMargin = 50;
                mBkmrkBtnRight.setLayoutParams(llp);
                mBkmrkBtnRight.requestLayout();
            }
        });

        // The scroll button and its arrows are wired only on tablets in landscape; otherwise
        // mButtonScroll, mImgUp and mImgDown stay null.
        if (Galdazo.isTablet() &&
                getActivity().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
            mButtonScroll = (Button) v.findViewById(R.id.button_scroll);
            mImgUp = (ImageView) v.findViewById(R.id.img_arrow_up);
            mImgUp.setVisibility(View.GONE);
            mImgDown = (ImageView) v.findViewById(R.id.img_arrow_down);
            mImgDown.setVisibility(View.GONE);
            mButtonScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // Masking drops the pointer index bits, so multi-touch variants still match
                    // the plain action codes.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            mDown = true;
                            mDownY = event.getY();
                            mButtonScroll.setBackgroundResource(R.drawable.ico_menu_scroll_gold_off);
                            mOriginal = mDownY;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            mImgUp.setVisibility(View.GONE);
                            mImgDown.setVisibility(View.GONE);
                            mButtonScroll.setBackgroundResource(R.drawable.ico_menu_scroll_gold_on);
                            mDown = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mDown) {
                                float fY = event.getY();
                                // The offset is twice the finger's movement since the last event,
                                // truncated before doubling. For example, moving from y=100 to
                                // y=112.7 gives (int)12.7 = 12, so SetOffset(24).
                                mCanvasView.SetOffset(((int) (fY - mDownY)) * 2);
                                if (fY > mDownY) { // finger moving down
                                    mImgUp.setVisibility(View.GONE);
                                    mImgDown.setVisibility(View.VISIBLE);
                                } else {
                                    if (fY < mDownY) { // finger moving up
                                        mImgUp.setVisibility(View.VISIBLE);
                                        mImgDown.setVisibility(View.GONE);
                                    } else { // stay put
                                        mImgUp.setVisibility(View.GONE);
                                        mImgDown.setVisibility(View.GONE);
                                    }
                                }
                                // The reference point moves with the finger, so the arrows show
                                // the direction of the latest step only.
                                mDownY = fY;
                            }
                            break;
                    }
                    // Consuming every event keeps the whole gesture on this button, including the
                    // later move and up events.
                    return true;
                }
            });
        }
        return v;
    }

    /**
     * Listens to canvas view changes.
     */
    private ViewTreeObserver.OnPreDrawListener fCanvasReady = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            // The listener removes itself so it fires only once. Returning false cancels this
            // frame's draw.
            mCanvasView.getViewTreeObserver().removeOnPreDrawListener(this);
            mCanvasReady.onCanvasReady();
            return false;
        }
    };

    /**
     * Called from calling activity to set paper style.
     *
     * @param style index of the style
     */
    public void setPaper(int style, int category) {
        // Categories 2, 3, 6 and 7 only log and pass -1 for both margins; every other category
        // passes 0.
        int left = -1, right = -1;
        if (category == 2) {
            L.x("paper for weekly");
        } else if (category == 3) {
            L.x("paper for storyboard");
        } else if (category == 6) {
            L.x("paper for wine");
        } else if (category == 7) {
            L.x("paper for iapreceipe");
        } else {
            left = 0;
            right = 0;
        }
        mCanvasView.setPaperStyle(style, category, left, right);
    }

    /**
     * Bookmark switch listener
     */
    private final View.OnClickListener fSwitchBookmark = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Child 0 means the page is not bookmarked yet, so a click reports true. showNext then
            // flips the switcher to match.
            int i = mBkmrkBtn.getDisplayedChild();
            if (i == 0) {
                mCanvasReady.onBookmarkChanged(true);
            } else {
                mCanvasReady.onBookmarkChanged(false);

            }
            mBkmrkBtn.showNext();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Whether the canvas shows a single page; always true.
     */
    private boolean isSinglePageMode(Context ctx) {
        return true;
    }

    /**
     * Set front or back side of the page
     *
     * @param right page is displayed on the right (false for left and two side mode)
     */
    public void setSide(boolean right) {
        // set correct paper as well later
        if (isSinglePageMode(getActivity())) {
            // set background image;
            mCanvasBack.setBackgroundResource(right ? R.drawable.bkgnd_canvas_full_dx : R.drawable.bkgnd_canvas_full_sx);
            // tell paint view
            mCanvasView.setSide(right);
            // tell bookmark view, invisible on one side
            if (right) {
                // Showing the right side hides the right bookmark and makes the left one active.
                // Showing the left side does the opposite, so only one bookmark is ever visible.
                mBkmrkBtnRight.setVisibility(View.GONE);
                mBkmrkBtn = mBkmrkBtnLeft;
            } else {
                mBkmrkBtnLeft.setVisibility(View.GONE);
                mBkmrkBtn = mBkmrkBtnRight;
            }
            // make bookmark visible now
            mBkmrkBtn.setVisibility(View.VISIBLE);
        } else {
            // set background image;
            mCanvasBack.setBackgroundResource(R.drawable.bkgnd_canvas_full_twoside);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called from provider when a new pen/pencil/brush style ist selected
     */
    public void setBrush(String style) {
        // Loads the brush's asset settings into mPaint first, then copies colour, hardness,
        // opacity and radius back. This keeps getBrushSettings in step with the loaded brush;
        // reading before the load would return the previous brush's values.
        mToolSettings.brush = style;
        // changing brush, load settings from assets
        mPaint.getSettingsFromAssets(getActivity(), mToolSettings.brush);
        // get brush settings
        mToolSettings.color = mPaint.getBrushColor();
        mToolSettings.hardness = mPaint.getBrushHardness();
        mToolSettings.opacity = mPaint.getBrushOpacity();
        mToolSettings.radius = mPaint.getBrushRadius();
        mCanvasView.setBrushPaint(mPaint);
    }

    /**
     * Called from provider when eraser style is selected
     */
    public void setErasing(boolean erasing) {
        // Goes straight to the canvas; neither mToolSettings nor mPaint changes.
        mCanvasView.setEraseMode(erasing);
    }

    /**
     * Called from provider when color/palette is selected
     */
    public void setColor(int color) {
        // Updates both the stored settings and the paint, then pushes the paint, so getColor
        // returns the new value at once.
        mToolSettings.color = color;
        mPaint.setBrushColor(mToolSettings.color);
        mCanvasView.setBrushPaint(mPaint);
    }

    /**
     * Return current color settings
     *
     * @return current selected color as an integer
     */
    public int getColor() {
        return mToolSettings.color;
    }

    /**
     * Get a copy of current brush settings.
     *
     * @return copy of current settings
     */
    public ToolSettings getBrushSettings() {
        // Returns a copy, so callers cannot change the fragment's settings without calling
        // setBrushSettings.
        return mToolSettings.copy();
    }

    /**
     * Set the current brush settings.
     *
     * @param settings merges the current setting with the set settings
     */
    public void setBrushSettings(ToolSettings settings) {
        // Merges into the stored settings first, then copies all four values from the merged
        // result into the paint before pushing it.
        mToolSettings.merge(settings);
        // merge paint also
        mPaint.setBrushOpacity(mToolSettings.opacity);
        mPaint.setBrushColor(mToolSettings.color);
        mPaint.setBrushHardness(mToolSettings.hardness);
        mPaint.setBrushRadius(mToolSettings.radius);
        mCanvasView.setBrushPaint(mPaint);
    }

    /**
     * Delete all entries on the canvas and empty the undo/redo stacks.
     */
    public void clear() {
        mCanvasView.clear();
    }

    /**
     * Undo current canvas action.
     */
    public void undo() {
        mCanvasView.undo();
    }

    /**
     * Redo canvas action that was undone.
     */
    public void redo() {
        mCanvasView.redo();
    }

    /**
     * Expects DRAW, TEXT_MODE or SCISSORS_MODE as declared above.
     */
    public void setMode(int mode) {
        mCanvasView.setMode(mode);
    }

    public GaldazoCanvasView getCanvasView() {
        return mCanvasView;
    }

    public void setPageNum(int nPage) {
        mCanvasView.setPageNum(nPage);
    }

    public void setGlassRating(int nRating, int nGlass, int nServe) {
        mCanvasView.setGlassRating(nRating, nGlass, nServe);
    }

    public void insertText(String string) {
        // Switches the canvas to text mode before inserting, so the new object is created in that
        // mode.
        mCanvasView.setMode(TEXT_MODE);
        mCanvasView.insertTextObject(string);
    }

    /**
     * Inserts an already cropped image (bitmap loaded from sdcard).
     *
     * @param bmp #see BitmapFactory.decode
     */
    public void insertImage(final Bitmap bmp) {
        // Inserting is deferred to the next pre-draw, when the canvas has been measured. Each
        // listener removes itself, so two inserts before a frame both land once.
        mPredraw = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // mPredraw holds only the latest pending listener; an earlier one stays registered
                // through the observer and still removes itself. Returning true lets this frame
                // draw with the new clip.
                mCanvasView.getViewTreeObserver().removeOnPreDrawListener(this);
                mPredraw = null;
                mCanvasView.insertClip(bmp, true);
                return true;
            }
        };
        mCanvasView.getViewTreeObserver().addOnPreDrawListener(mPredraw);
    }

    /**
     * Inserts an already cropped image (bitmap loaded from sdcard).
     *
     * @param bmp #see BitmapFactory.decode
     */
    public void insertImageForPhoto(final Bitmap bmp) {
        // Inserted at once, without waiting for a pre-draw pass.
        mCanvasView.insertImageForPhoto(bmp);
    }

    /**
     * Inserts an already cropped image (bitmap loaded from sdcard).
     * Startet am Default Position.
     *
     * @param bmp #see BitmapFactory.decode
     */
    public void insertImageWithoutScale(final Bitmap bmp) {
        // Same deferred insert as insertImage, but passes false to insertClip.
        mPredraw = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                mCanvasView.getViewTreeObserver().removeOnPreDrawListener(this);
                mPredraw = null;
                mCanvasView.insertClip(bmp, false);
                return true;
            }
        };
        mCanvasView.getViewTreeObserver().addOnPreDrawListener(mPredraw);
    }

    /**
     * Insert image as clip. Source can be jpg, png or gif.
     */
    public void insertClip(String file, boolean scaled) {
        // Decoding and rotation run off the main thread; the clip is added to the canvas later, in
        // onPostExecute.
        AsyncLoadBitmap.load(mCanvasView, file, scaled);
    }

    /**
     * Simple internal class for holding clip data
     */
    private static class Req {
        /**
         * file and scaled are inputs; bmp is filled by the background step and stays null when
         * decoding fails.
         */
        boolean scaled;
        String file;
        Bitmap bmp;
    }

    /**
     * Helper loading bitmap (async) and creating clip after.
     */
    private static class AsyncLoadBitmap extends AsyncTask<Req, Req, Req> {

        public static void load(GaldazoCanvasView v, String fileName, boolean scaled) {
            Req re = new Req();
            re.file = fileName;
            re.scaled = scaled;
            AsyncLoadBitmap worker = new AsyncLoadBitmap(v);
            worker.execute(re);
        }

        /**
         * The view is held for the task's whole run and used only in onPostExecute on the main
         * thread.
         */
        private GaldazoCanvasView v;

        AsyncLoadBitmap(GaldazoCanvasView view) {
            this.v = view;
        }

        @Override
        protected Req doInBackground(Req... params) {
            Req req = params[0];
            Bitmap orgBitmap = BitmapFactory.decodeFile(req.file);
            // A missing or undecodable file gives no bitmap, and no clip is inserted.
            if (orgBitmap == null) {
                return req;
            }
            Bitmap targetBitmap = orgBitmap;
            try {
                ExifInterface ei = new ExifInterface(req.file);
                // Maps the EXIF orientation to a rotation: ROTATE_90, ROTATE_180 and ROTATE_270
                // give 90, 180 and 270 degrees. Every other value, including flipped orientations,
                // gives 0.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int degree = 0;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degree = 90;
                } else {
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        degree = 180;
                    } else {
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            degree = 270;
                        }
                    }
                }
                Matrix m = new Matrix();
                // Rotates about the bitmap's centre; createBitmap applies the matrix with
                // filtering. For a 90-degree rotation a 400x300 bitmap comes out 300x400.
                m.setRotate(degree, ((float) orgBitmap.getWidth()) / 2, ((float) orgBitmap.getHeight()) / 2);
                targetBitmap = Bitmap.createBitmap(orgBitmap, 0, 0,
                        orgBitmap.getWidth(), orgBitmap.getHeight(), m, true);
            } catch (IOException e) {
                // If the EXIF data cannot be read, the unrotated bitmap is used.
                e.printStackTrace();
            }
            req.bmp = targetBitmap;
            return req;
        }

        @Override
        protected void onPostExecute(Req req) {
            // Runs on the main thread; a failed decode leaves bmp null, and nothing is inserted.
            if (req.bmp == null) {
                return;
            }
            // Both branches pass the value of req.scaled to insertClip.
            if (req.scaled) {
                v.insertClip(req.bmp, true);
            } else {
                v.insertClip(req.bmp, false);
            }
        }
    }

    public void dismissProgress() {
        // The null check lets this be called before onCreateView; showProgress has no such check.
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void showBookmark(boolean bookmarked) {
        int i = bookmarked ? 1 : 0;
        // Sets the active switcher directly: child 1 when bookmarked, child 0 otherwise.
        mBkmrkBtn.setDisplayedChild(i);
    }

    /**
     * Displays scissors dialog.
     */
    private void showScissorsDialog() {
        // The dialog is shown first; the listener is then set on the fragment returned by show.
        ScissorsDialogFragment.show(getFragmentManager()).setOnSelectedAreaListener(fActionSelectedListener);
    }

    /**
     * Displays text options dialog.
     *
     * @param index       item index of selected object
     * @param type        type of selected object
     */
    private void showTextSelectedDialog(int index, int type, boolean fromEdition) {
        // Passes fromEdition through, so the dialog can tell a cancelled edit from a fresh
        // selection.
        TextSelectedDialogFragment.show(getFragmentManager(), index, type, fromEdition).setTextActionListener(fActionSelectedListener);
    }

    public void swapObjects(List<CanvasObject> objects) {
        // swap all canvas objects with this one
        L.x("Canvas is" + mCanvasView.toString());
        mCanvasView.swap(objects);
    }
}
