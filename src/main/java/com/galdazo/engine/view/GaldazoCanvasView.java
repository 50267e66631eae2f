/*
 * Provides a drawing canvas that draws four layers in onDraw, back to front: paper, saved objects,
 * the live stroke and an editing overlay. Each touch is routed by the value of mMode (draw, text,
 * scissors, select, selected). Finished strokes, clips, text and cut areas become CanvasObject
 * entries in the inner SaveLayer, which keeps them in draw order, caches them on one bitmap and
 * serves undo, with undone objects held on a 20-entry redo stack. Each resize goes through
 * onResizeView, which recomputes the canvas size and mRatio, reinitialises the layers and rebuilds
 * the rows of tappable SVG icons; checkGlasses then shows and places those rows from m_nCategory,
 * Constants.sSubCategory and m_nPageNum. Icon taps update the selected indices and report them to
 * the OnGlassRatingChangedListener, and getScreenshotBitmap flattens the paper, the saved objects
 * and the visible icon rows into one bitmap.
 */
package com.galdazo.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.data.Constants;
import com.galdazo.engine.BrushPaint;
import com.galdazo.util.FixedStack;
import com.galdazo.util.L;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends FrameLayout so that the icon rows, the add-text and add-image buttons and the text clip
 * views can sit as child views above the layers drawn in onDraw.
 */
public class GaldazoCanvasView extends FrameLayout {
	/**
	 * Used by onMeasure twice: as the margin in the height test that treats the view as shrunk for
	 * the keyboard, and as the gap left at the bottom when text is scrolled up (text below the new
	 * height moves to newHeight - 100).
	 */
	private static final int MIN_TEXT_OFFSET = 100;

	/**
	 * The mode constants are the values of mMode; onTouchEvent sends each touch to a different
	 * handler for each value, and setMode does cleanup only when the value actually changes.
	 */
	public static final int DRAW_MODE = 0x00;

	public static final int TEXT_MODE = 0x01;

	public static final int SCISSORS_MODE = 0x02;

	public static final int SELECT_MODE = 0x03;

	/**
	 * Entered only through editObjectAtIndex, which saves the old mode in mPreviousMode so
	 * resetPreviousMode can return to it.
	 */
	public static final int SELECTED_MODE = 0x04;

	/**
	 * Message code that startTrackingLongPress posts to TouchHandler with the long-press timeout
	 * delay; if it is delivered before being removed, long-press handling starts.
	 */
	private static final int PRESSED = 1;

	/**
	 * These buttons and m_imgView are created by setPageNum only for category 10 pages and are
	 * removed from the view again at the start of every setPageNum call.
	 */
	Button		m_btnAddText1, m_btnAddText2;
	Button		m_btnAddImage;
	
	ImageView	m_imgView;
	
	/**
	 * Each EditText uses the same layout params as its button and starts hidden; tapping the
	 * button swaps the two views.
	 */
	EditText	m_textView1, m_textView2;
	//For EditDrawForm
	int		m_nPaper;
	int		m_nCategory;
	/**
	 * Read by checkGlasses: page 0 never shows icon rows, and on some categories the page's parity
	 * picks the left-hand or right-hand positions.
	 */
	int		m_nPageNum;
		
	/**
	 * Drawn first, both in onDraw and in getScreenshotBitmap.
	 */
	private PaperLayer mBackLayer;

	/**
	 * Holds every committed object; undo, redo, selection and area copies all work on its list.
	 */
	private SaveLayer				mSaveLayer;

	/**
	 * Holds the stroke that is being drawn; it is turned on at ACTION_DOWN and turned off again
	 * once its picture has been saved.
	 */
	private LiveLayer				mLiveLayer;

	/**
	 * Shows the object being moved or edited and the scissors path; it receives the touches in the
	 * scissors, select and selected modes.
	 */
	private OverlayLayer			mOverlay;

	private OnObjectSelectedListener mListener;
	
	private OnGlassRatingChangedListener mGRListener;

	private OnImportImageListener	mImageListener;

	private EditGestureListener		mEditListener;

	private InsertGestureListener	mInsertListener;

	/**
	 * Objects taken off the canvas by undo, kept for redo; capacity 20. swap replaces it with an
	 * empty stack.
	 */
	private FixedStack<CanvasObject>	mUndoStack;

	/**
	 * mWidth and mHeight are the logical canvas size set by onResizeView and used to size the
	 * layers, the clip scaling and screenshots.
	 */
	int mHeight;
	int mWidth;
	/**
	 * The zoomed sizes and mMarginTop are set only in landscape and set the limits that SetOffset
	 * clamps to.
	 */
	int mHeightZoom;
	int mWidthZoom;
	/**
	 * Current top margin; SetOffset adds each offset to it, so successive calls add up.
	 */
	int mTopCurrent;
	int mMarginTop;	
	/**
	 * True from ACTION_DOWN until the first partial erase stroke is saved; while it is true there
	 * is no earlier partial stroke for touchDraw to remove from the saved layer.
	 */
	private boolean mBFirstMove;

	int mOldColor;

	/**
	 * Read only by touchDraw, at move and at up, so changing it in the middle of a stroke affects
	 * the rest of that stroke.
	 */
	private boolean mEraseMode;

	/**
	 * Saved by editObjectAtIndex and restored by resetPreviousMode.
	 */
	private int mPreviousMode;

	/**
	 * Created as an identity matrix in init and passed to each layer's stamp call in onDraw.
	 */
	private Matrix mMatrix;

	/**
	 * Only one text clip view is active at a time; any new one is created after the old one has
	 * been released, and its text is saved if it is not empty.
	 */
	private TextClipView	mTextClipView;
	/**
	 * Set when the long-press message arrives and cleared on every ACTION_DOWN; while it is true,
	 * move events hit-test saved objects instead of drawing.
	 */
	private boolean mIsAfterLongPress = false;
	/**
	 * Recreated in onAttachedToWindow and set to null in onDetachedFromWindow, so the long-press
	 * calls depend on the view being attached.
	 */
	private Handler mTouchHandler;	
	// mode for the drawing FSM
	private int mMode = DRAW_MODE;

	// for real view width and view height
	int mRealWidth = 0;

	/**
	 * Replaced by the view's own height after the first layout; it is then used to work out
	 * nTopHeight.
	 */
	int mRealHeight = 0;

	/**
	 * Display height minus the laid-out view height. For example, a 1280-pixel display and a
	 * 1100-pixel view give 180. onResizeView subtracts it from mHeight and SetOffset uses it in
	 * its lower limit.
	 */
	int	nTopHeight = 0;

	// for drawing the symbols
	private Context m_Context;
	
	/**
	 * Typed arrays of resource ids with matching indexes: entry i of the normal array and entry i
	 * of the pressed array are the two looks of icon i.
	 */
	private TypedArray m_aryServeNormal;
	private TypedArray m_aryServePressed;
	ImageView[] mImgServe;
	LinearLayout mLinearServe;
	/**
	 * Index of the highlighted serve icon; -1 means none is highlighted. The same rule holds for
	 * m_nCocktail and m_nGlasses.
	 */
	private int m_nServe = -1;

	private TypedArray m_aryCocktailNormal;
	private TypedArray m_aryCocktailPressed;
	ImageView[] mImgCocktail;
	LinearLayout mLinearCocktail;
	private int m_nCocktail = -1;
	
	/**
	 * m_nGlasses indexes both the wine-glass row and the beer row, so selecting an icon in either
	 * row highlights the same index in the other row when updateGlassRating runs.
	 */
	private TypedArray m_aryGlassesOn;
	private TypedArray m_aryGlassesOff;
	private TypedArray m_aryBeerOn;
	private TypedArray m_aryBeerOff;
	

	ImageView[] mImgGlasses;
	LinearLayout mLinearGlasses;
	private int m_nGlasses = -1;

	ImageView[] mImgBeer;
	LinearLayout mLinearBeer;
	
	LinearLayout mLinearRatings;
	final int STAR_COUNT = 5;
    /**
     * Index of the highest lit star; stars 0 through m_nRating are lit and -1 lights none. For
     * example, 2 lights three stars.
     */
    private int m_nRating = -1;
    ImageView[] mImgRatings;
    
    private OnObjectSwapped mOnObjectSwapped;	
    
	static boolean HACK_ERASER=true;

	// use it as coef of resolution 
	static float mRatio = 1;
	
	/**
	 * Called when the add-image button is tapped; insertImageForPhoto then shows a bitmap in the
	 * image slot.
	 */
	public interface OnImportImageListener {
		public void onImportImage();
	}

	/**
	 * Fired by dispatchScissorsSelection, dispatchObjectSelected, cancelEditing and
	 * ObjectSelectedForEdit; each of these does nothing if no listener is set.
	 */
	public interface OnObjectSelectedListener {
		public void onPreCutArea();

		public void onObjectSelected(CanvasObject o);

		public void onCancelEditing(CanvasObject o);

		public void onObjectSelectedForEdit(CanvasObject o);
	}

	/**
	 * Icon taps report the new index here, or -1 when a tap deselects an icon. Beer and cocktail
	 * taps also report through onGlassesUpdated.
	 */
	public interface OnGlassRatingChangedListener {
		public void onRatingUpdated(int nRating);
		public void onGlassesUpdated(int nGlasses);
		public void onServeUpdated(int nServe);
	}		

	/**
	 * Called by swap after the saved objects have been replaced.
	 */
	public interface OnObjectSwapped {
		void onObjectsSwapped(GaldazoCanvasView view);
	}

	/**
	 * Unlike setMode, this does not release text or disable scissors; it only restores the mode
	 * saved when editing began.
	 */
	public void resetPreviousMode() {
		mMode = mPreviousMode;
	}

	/**
	 * Restores a stored selection. In category 7 the cocktail row is fed from the glasses value,
	 * because cocktail taps report through onGlassesUpdated. The icon rows must already exist
	 * (built by onResizeView) because updateGlassRating redraws all of them.
	 */
	public void setGlassRating(int nRating, int nGlass, int nServe) {
		m_nRating = nRating;
		m_nGlasses = nGlass;
		m_nServe = nServe;
		if (m_nCategory == 7)
			m_nCocktail = m_nGlasses;
		updateGlassRating();
	}

	/**
	 * Only init runs here; sizes and icon rows come later from onSizeChanged via onResizeView.
	 */
	public GaldazoCanvasView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Seeds the real size from the display, then waits for the first layout to measure the view
	 * itself.
	 */
	public GaldazoCanvasView(Context context, AttributeSet attr) {
		super(context, attr);		
		init(context);
		mRealWidth = getWidth();
		mRealHeight = getHeight();
		// repeat again
		WindowManager wm = (WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		mRealWidth = width;
		mRealHeight = height;
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes this body run only once, on the first layout.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mRealWidth = getWidth();
				mRealHeight = getHeight();
				WindowManager wm = (WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				// nTopHeight must be set before onResizeView runs, because onResizeView subtracts
				// it from the canvas height.
				nTopHeight = height - mRealHeight;
				onResizeView();
			}
		});
		
	}

	/**
	 * If an object is still being edited, it is committed back to the saved layer so it is not
	 * left only in the overlay, and the mode is restored.
	 */
	public void onPause() {
		if (mMode == SELECTED_MODE)
		{
			mSaveLayer.add(mOverlay.releaseCurrentOverlay(false));
			resetPreviousMode();
			invalidate();
		}
	}

	/**
	 * Moves the view vertically by nY relative to its last position and clamps the margin to the
	 * range from mMarginTop - (mHeightZoom - mWidth + nTopHeight) up to mMarginTop. For example,
	 * with mMarginTop 100, mHeightZoom 1000, mWidth 700 and nTopHeight 50, the margin stays
	 * between -250 and 100.
	 */
	public void SetOffset(int nY)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
		
	    params.topMargin = mTopCurrent + nY;
	    if (params.topMargin > mMarginTop)
	    	params.topMargin = mMarginTop;
	    if (params.topMargin < mMarginTop - (mHeightZoom - mWidth + nTopHeight))
	    	params.topMargin = mMarginTop - (mHeightZoom - mWidth + nTopHeight);
	    setLayoutParams(params);
	    mTopCurrent = params.topMargin;
	}
	
	/**
	 * Builds one ImageView for each entry of the serve arrays, each showing its normal bitmap and
	 * tagged with its index; the row is added at a position scaled by mRatio that checkGlasses may
	 * later replace.
	 */
	private void addServe()
	{
		//Add Imageview For Serve
		m_aryServeNormal = m_Context.getResources().obtainTypedArray(R.array.serve_off);
		m_aryServePressed = m_Context.getResources().obtainTypedArray(R.array.serve_on);
		mImgServe = new ImageView[m_aryServeNormal.length()];
		mLinearServe = new LinearLayout(m_Context);
		mLinearServe.setOrientation(LinearLayout.HORIZONTAL);
		for (int i=0; i<m_aryServeNormal.length(); i++)
		{
			mImgServe[i] = new ImageView (m_Context);
			int nResourceId = m_aryServeNormal.getResourceId(i, -1);
			SVG cocktails= SVGParser.getSVGFromResource(getResources(), nResourceId);
			Bitmap bItem = getBitmapFromSVG(cocktails);
			mImgServe[i].setImageBitmap(bItem);					
		    mImgServe[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		    
		    mImgServe[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					{
						// First restores the icon that was highlighted before to its normal
						// bitmap, so at most one icon in the row is highlighted.
						if (m_nServe >= 0 && m_nServe < m_aryServeNormal.length())
						{		
							int nResourceId = m_aryServeNormal.getResourceId(m_nServe, -1);
							SVG cocktails= SVGParser.getSVGFromResource(getResources(), nResourceId);
							Bitmap bItem = getBitmapFromSVG(cocktails);
							mImgServe[m_nServe].setImageBitmap(bItem);					
						}
						// Tapping the highlighted icon again clears the selection to -1; tapping
						// any other icon highlights that icon and reports its index.
						if ((Integer)v.getTag() == m_nServe) {
							m_nServe = -1;
							mGRListener.onServeUpdated(m_nServe);
						}	
						else {
							m_nServe = (Integer)v.getTag();
							int nResourceId = m_aryServePressed.getResourceId(m_nServe, -1);
							SVG cocktails= SVGParser.getSVGFromResource(getResources(), nResourceId);
							Bitmap bItem = getBitmapFromSVG(cocktails);
							mImgServe[m_nServe].setImageBitmap(bItem);
							mGRListener.onServeUpdated(m_nServe);							
						}
							
					}

				}
			});
		    // The tag is set after the listener, which works because the listener reads it only
		    // when a click happens.
		    mImgServe[i].setTag(i);		    
			mLinearServe.addView(mImgServe[i]);
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)(535*mRatio);
		params.topMargin = (int)(400*mRatio);
		addView(mLinearServe, params);

	}
	
	/**
	 * Same pattern as addServe, for the cocktail arrays; the selection is kept in m_nCocktail but
	 * is reported through onGlassesUpdated.
	 */
	private void addCocktail()
	{
		//Add Imageview For Cocktail
		m_aryCocktailNormal = m_Context.getResources().obtainTypedArray(R.array.cocktail_off);
		m_aryCocktailPressed = m_Context.getResources().obtainTypedArray(R.array.cocktail_on);
		mImgCocktail = new ImageView[m_aryCocktailNormal.length()];
		mLinearCocktail = new LinearLayout(m_Context);
		mLinearCocktail.setOrientation(LinearLayout.HORIZONTAL);
		for (int i=0; i<m_aryCocktailNormal.length(); i++)
		{
			mImgCocktail[i] = new ImageView (m_Context);
		    mImgCocktail[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			int nResourceId = m_aryCocktailNormal.getResourceId(i, -1);
			SVG cocktails= SVGParser.getSVGFromResource(getResources(), nResourceId);
			Bitmap bItem = getBitmapFromSVG(cocktails);
			mImgCocktail[i].setImageBitmap(bItem);					
		    
		    mImgCocktail[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					{
						if (m_nCocktail >= 0 && m_nCocktail < m_aryCocktailNormal.length())
						{		
							int nResourceId = m_aryCocktailNormal.getResourceId(m_nCocktail, -1);
							SVG cocktails= SVGParser.getSVGFromResource(getResources(), nResourceId);
							Bitmap bItem = getBitmapFromSVG(cocktails);
							mImgCocktail[m_nCocktail].setImageBitmap(bItem);					
						}
						if ((Integer)v.getTag() == m_nCocktail) {
							m_nCocktail = -1;
							mGRListener.onGlassesUpdated(m_nCocktail);
						}	
						else {
							m_nCocktail = (Integer)v.getTag();
							int nResourceId = m_aryCocktailPressed.getResourceId(m_nCocktail, -1);
							SVG cocktails= SVGParser.getSVGFromResource(getResources(), nResourceId);
							Bitmap bItem = getBitmapFromSVG(cocktails);
							mImgCocktail[m_nCocktail].setImageBitmap(bItem);
							mGRListener.onGlassesUpdated(m_nCocktail);							
						}
							
					}

				}
			});
		    mImgCocktail[i].setTag(i);		    
			mLinearCocktail.addView(mImgCocktail[i]);
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)(135*mRatio);
		params.topMargin = (int)(300*mRatio);
		
		addView(mLinearCocktail, params);
		
	}
	
	/**
	 * Uses a default scale of 1.5; the rating stars use scale 2 through the static overload.
	 */
	public Bitmap getBitmapFromSVG(SVG svg)
	{
		return getBitmapFromSVG(svg, 1.5f);
	}
	/**
	 * Static so the rating code can call it with its own scale; it reads the static mRatio, so the
	 * bitmap size depends on the latest onResizeView of any instance.
	 */
	public static Bitmap getBitmapFromSVG(SVG svg, float scale)
	{
		if(svg == null)
			return null;
		Picture pic = svg.getPicture();

		float width = pic.getWidth();
		float height = pic.getHeight();

		// Output size is the picture size times scale times mRatio. A 40x60 picture with scale 1.5 and
		// mRatio 1.5 gives 90x135. A picture that scales below 1 pixel in either axis makes
		// createBitmap throw. A null SVG yields null.
		Bitmap bitmap = Bitmap.createBitmap((int)(width * scale * mRatio), (int)(height * scale * mRatio), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Draw the SVG picture scaled onto the bitmap.
		canvas.drawPicture(pic, new Rect(0, 0, (int)(width * scale * mRatio), (int)(height * scale * mRatio)));
		return bitmap;		
	}
	
	/**
	 * Same pattern as addServe, for the beer arrays, but the selection is shared with the glasses
	 * row through m_nGlasses.
	 */
	private void addBeers()
	{
		//Add Imageview For Beer
		m_aryBeerOn = m_Context.getResources().obtainTypedArray(R.array.beer_glasses_on);
		m_aryBeerOff = m_Context.getResources().obtainTypedArray(R.array.beer_glasses_off);
		mImgBeer = new ImageView[m_aryBeerOff.length()];
		mLinearBeer = new LinearLayout(m_Context);
		mLinearBeer.setOrientation(LinearLayout.HORIZONTAL);
		for (int i=0; i<m_aryBeerOff.length(); i++)
		{
			mImgBeer[i] = new ImageView (m_Context);
		    mImgBeer[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			int nResourceId = m_aryBeerOff.getResourceId(i, -1);
			SVG beers= SVGParser.getSVGFromResource(getResources(), nResourceId);
			Bitmap bItem = getBitmapFromSVG(beers);
			mImgBeer[i].setImageBitmap(bItem);					
		    
		    mImgBeer[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					{
						if (m_nGlasses >= 0 && m_nGlasses < m_aryBeerOff.length())
						{		
							int nResourceId = m_aryBeerOff.getResourceId(m_nGlasses, -1);
							SVG beers= SVGParser.getSVGFromResource(getResources(), nResourceId);
							Bitmap bItem = getBitmapFromSVG(beers);
							mImgBeer[m_nGlasses].setImageBitmap(bItem);					
						}
						if ((Integer)v.getTag() == m_nGlasses) {
							m_nGlasses = -1;
							mGRListener.onGlassesUpdated(m_nGlasses);
						}	
						else {
							m_nGlasses = (Integer)v.getTag();
							int nResourceId = m_aryBeerOn.getResourceId(m_nGlasses, -1);
							SVG beers= SVGParser.getSVGFromResource(getResources(), nResourceId);
							Bitmap bItem = getBitmapFromSVG(beers);
							mImgBeer[m_nGlasses].setImageBitmap(bItem);
							mGRListener.onGlassesUpdated(m_nGlasses);							
						}
							
					}

				}
			});
		    mImgBeer[i].setTag(i);		    
		    mLinearBeer.addView(mImgBeer[i]);		    
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)(235*mRatio);
		params.topMargin = (int)(400*mRatio);		
		addView(mLinearBeer, params);
		
	}
	
	/**
	 * Same pattern as addBeers, for the wine-glass arrays; it also writes m_nGlasses, and both
	 * rows start at the same scaled position.
	 */
	private void addGlasses()
	{
		//Add Imageview For Glasses
		m_aryGlassesOn = m_Context.getResources().obtainTypedArray(R.array.wine_glasses_on);
		m_aryGlassesOff = m_Context.getResources().obtainTypedArray(R.array.wine_glasses_off);
		mImgGlasses = new ImageView[m_aryGlassesOff.length()];
		mLinearGlasses = new LinearLayout(m_Context);
		mLinearGlasses.setOrientation(LinearLayout.HORIZONTAL);
		for (int i=0; i<m_aryGlassesOff.length(); i++)
		{
			mImgGlasses[i] = new ImageView (m_Context);
			mImgGlasses[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			int nResourceId = m_aryGlassesOff.getResourceId(i, -1);
			SVG glasses = SVGParser.getSVGFromResource(getResources(), nResourceId);
			Bitmap bItem = getBitmapFromSVG(glasses);
			mImgGlasses[i].setImageBitmap(bItem);					
		    
			mImgGlasses[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					{
						if (m_nGlasses >= 0 && m_nGlasses < m_aryGlassesOff.length())
						{		
							int nResourceId = m_aryGlassesOff.getResourceId(m_nGlasses, -1);
							SVG glasses = SVGParser.getSVGFromResource(getResources(), nResourceId);
							Bitmap bItem = getBitmapFromSVG(glasses);
							mImgGlasses[m_nGlasses].setImageBitmap(bItem);					
						}
						if ((Integer)v.getTag() == m_nGlasses) {
							m_nGlasses = -1;
							mGRListener.onGlassesUpdated(m_nGlasses);
						}	
						else {
							m_nGlasses = (Integer)v.getTag();
							int nResourceId = m_aryGlassesOn.getResourceId(m_nGlasses, -1);
							SVG glasses = SVGParser.getSVGFromResource(getResources(), nResourceId);
							Bitmap bItem = getBitmapFromSVG(glasses);
							mImgGlasses[m_nGlasses].setImageBitmap(bItem);
							mGRListener.onGlassesUpdated(m_nGlasses);							
						}
							
					}

				}
			});
		    mImgGlasses[i].setTag(i);		    
			mLinearGlasses.addView(mImgGlasses[i]);		    
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)(235*mRatio);
		params.topMargin = (int)(400*mRatio);		
		addView(mLinearGlasses, params);
		
	}
	
    /**
     * Builds five stars from the same unlit SVG; the picture drawables set here are replaced by
     * scale-2 bitmaps when updateGlassRating runs right after in onResizeView.
     */
    private void addRatings() {  
    	mImgRatings = new ImageView[STAR_COUNT];
		mLinearRatings = new LinearLayout(m_Context);
		mLinearRatings.setOrientation(LinearLayout.HORIZONTAL);
        
        for(int i=0; i<STAR_COUNT; i++)
        {
			mImgRatings[i] = new ImageView (m_Context);
		    mImgRatings[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			SVG star = SVGParser.getSVGFromResource(getResources(), R.raw.rating);
			mImgRatings[i].setImageDrawable(star.createPictureDrawable());					
		    
			mImgRatings[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlights stars 0 through the old rating, then either clears the rating (same
					// star tapped) or lights 0 through the tapped star. For example, with a rating
					// of 0, tapping tag 2 lights stars 0, 1 and 2 and reports 2; tapping tag 2
					// again reports -1.
					for (int i = 0; i < m_nRating + 1; i++) {
						SVG ratings = SVGParser.getSVGFromResource(getResources(), R.raw.rating);
						mImgRatings[i].setImageBitmap(GaldazoCanvasView.getBitmapFromSVG(ratings, 2));
					}
					if ((Integer)v.getTag() == m_nRating) {
						m_nRating = -1;
						mGRListener.onRatingUpdated(m_nRating);
					}
					else {
						m_nRating = (Integer)v.getTag();
						for (int i = 0; i < m_nRating + 1; i++) {
							SVG ratings = SVGParser.getSVGFromResource(getResources(), R.raw.rating_pressed);
							mImgRatings[i].setImageBitmap(GaldazoCanvasView.getBitmapFromSVG(ratings, 2));
						}						
						mGRListener.onRatingUpdated(m_nRating);
					}
				}
			});
		    mImgRatings[i].setTag(i);
			mLinearRatings.addView(mImgRatings[i]);
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)(410*mRatio);
		params.topMargin = (int)(1134*mRatio);    	        
		addView(mLinearRatings, params);
    }
    
    /**
     * Shows only the ratings and glasses rows; checkGlasses shows the other combinations itself.
     */
    void enableGlassRating() {
    	mLinearRatings.setVisibility(VISIBLE);
    	mLinearGlasses.setVisibility(VISIBLE);
    }
    
    /**
     * Hides all five rows and skips any row that has not been created yet.
     */
    void disableGlassRating() {
    	if(mLinearRatings!=null)
    		mLinearRatings.setVisibility(GONE);
    	if(mLinearGlasses!=null)
    		mLinearGlasses.setVisibility(GONE);
    	if(mLinearCocktail!=null)
    		mLinearCocktail.setVisibility(GONE);
    	if(mLinearServe!=null)
    		mLinearServe.setVisibility(GONE);
    	if(mLinearBeer!=null)
    		mLinearBeer.setVisibility(GONE);
    	
	}

    /**
     * Redraws every icon from the index fields, parsing each SVG again. A value of -1 matches no
     * index, so every icon in that row shows its normal look.
     */
    void updateGlassRating() {
		for (int i=0; i<STAR_COUNT; i++)
		{
			if (i <= m_nRating) {
				SVG ratings = SVGParser.getSVGFromResource(getResources(), R.raw.rating_pressed);
				mImgRatings[i].setImageBitmap(GaldazoCanvasView.getBitmapFromSVG(ratings, 2));
			}
			else {
				SVG ratings = SVGParser.getSVGFromResource(getResources(), R.raw.rating);
				mImgRatings[i].setImageBitmap(GaldazoCanvasView.getBitmapFromSVG(ratings, 2));
			}
		}
		for (int i=0; i<m_aryGlassesOff.length(); i++)
		{
			if (i == m_nGlasses) {
				int nResourceId = m_aryGlassesOn.getResourceId(i, -1);
				SVG glasses = SVGParser.getSVGFromResource(getResources(), nResourceId);
				Bitmap bItem = getBitmapFromSVG(glasses);
				mImgGlasses[i].setImageBitmap(bItem);
			}
			else {
				int nResourceId = m_aryGlassesOff.getResourceId(i, -1);
				SVG glasses = SVGParser.getSVGFromResource(getResources(), nResourceId);
				Bitmap bItem = getBitmapFromSVG(glasses);
				mImgGlasses[i].setImageBitmap(bItem);
			}
		}
		for (int i=0; i<m_aryBeerOff.length(); i++)
		{
			if (i == m_nGlasses) {
				int nResourceId = m_aryBeerOn.getResourceId(i, -1);
				SVG beers = SVGParser.getSVGFromResource(getResources(), nResourceId);
				Bitmap bItem = getBitmapFromSVG(beers);
				mImgBeer[i].setImageBitmap(bItem);
			}
			else {
				int nResourceId = m_aryBeerOff.getResourceId(i, -1);
				SVG beers = SVGParser.getSVGFromResource(getResources(), nResourceId);
				Bitmap bItem = getBitmapFromSVG(beers);
				mImgBeer[i].setImageBitmap(bItem);
			}
		}
		for (int i=0; i<mImgCocktail.length; i++)
		{
			if (i == m_nCocktail) {
				int nResourceId = m_aryCocktailPressed.getResourceId(i, -1);
				SVG cocktails = SVGParser.getSVGFromResource(getResources(), nResourceId);
				Bitmap bItem = getBitmapFromSVG(cocktails);
				mImgCocktail[i].setImageBitmap(bItem);
			}
			else {
				int nResourceId = m_aryCocktailNormal.getResourceId(i, -1);
				SVG cocktails = SVGParser.getSVGFromResource(getResources(), nResourceId);
				Bitmap bItem = getBitmapFromSVG(cocktails);
				mImgCocktail[i].setImageBitmap(bItem);
			}
		}
		for (int i=0; i<mImgServe.length; i++)
		{
			if (i == m_nServe) {
				int nResourceId = m_aryServePressed.getResourceId(i, -1);
				SVG serve = SVGParser.getSVGFromResource(getResources(), nResourceId);
				Bitmap bItem = getBitmapFromSVG(serve);
				mImgServe[i].setImageBitmap(bItem);
			}
			else {
				int nResourceId = m_aryServeNormal.getResourceId(i, -1);
				SVG serve = SVGParser.getSVGFromResource(getResources(), nResourceId);
				Bitmap bItem = getBitmapFromSVG(serve);
				mImgServe[i].setImageBitmap(bItem);
			}
		}
	}

	/**
	 * Runs in three steps: hide every row, show the rows that fit the category, subcategory and
	 * page, then set each row's layout params and shift it horizontally. It does nothing until the
	 * rows exist.
	 */
	void checkGlasses() {
		if(mLinearGlasses!=null)
		{
			disableGlassRating();
			// Shared static value that sets the page's subcategory; only category 10 handling in
			// setPageNum reads it as well.
			long nSubCat = Constants.sSubCategory;
			// Category 6 shows ratings and glasses for subcategories 0 to 6, except on page 0.
			if (m_nCategory == 6)
			{				
				if(nSubCat >= 0 && nSubCat <= 6)
				{
					if (m_nPageNum == 0)
						//First Page do not show
						disableGlassRating();
					else
						enableGlassRating();
				}
				else
				{
					disableGlassRating();
				}
			}
			else if (m_nCategory == 7)
			{
				if (m_nPageNum == 0)
					//First Page do not show
					disableGlassRating();
				else if (nSubCat == 2 || nSubCat == 3 || nSubCat == 4 || nSubCat == 5)
				{
					mLinearRatings.setVisibility(VISIBLE);
					mLinearServe.setVisibility(VISIBLE);
				}
				else if (nSubCat == 6)
				{
					mLinearRatings.setVisibility(VISIBLE);
					mLinearServe.setVisibility(VISIBLE);
					mLinearCocktail.setVisibility(VISIBLE);					
				}
				else
				{
					disableGlassRating();
				}
			}
			else if (m_nCategory == 8)
			{
				if (m_nPageNum == 0)
					//First Page do not show
					disableGlassRating();
				else if (nSubCat == 0)
				{
					mLinearRatings.setVisibility(VISIBLE);
					mLinearBeer.setVisibility(VISIBLE);
				}
				else if (nSubCat == 1)
				{
					mLinearRatings.setVisibility(VISIBLE);
				}
				else if (nSubCat == 2)
				{
					mLinearRatings.setVisibility(VISIBLE);
					mLinearServe.setVisibility(VISIBLE);
				}
				else if (nSubCat == 4)
				{
					mLinearRatings.setVisibility(VISIBLE);
				}
			}
			else
			{				
				disableGlassRating();
			}		

			////Set Params//////
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The margins below are pixel positions multiplied by mRatio; rows not set for a case
			// keep the params they already have.
			if (m_nCategory == 6)
			{
				params.leftMargin = (int)(260*mRatio);
				params.topMargin = (int)(420*mRatio);    	
				mLinearGlasses.setLayoutParams(params);
				
				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.leftMargin = (int)(445*mRatio);
				params2.topMargin = (int)(1048*mRatio);    	        
				mLinearRatings.setLayoutParams(params2);
				
			}
			else if (m_nCategory == 7)
			{
				if (nSubCat >= 2 && nSubCat <= 5)
				{
					{
						// In category 7, odd pages use the right-hand positions (around 535 to
						// 540) and even pages the left-hand ones (around 125 to 140).
						if (m_nPageNum % 2 == 1)
						{
							params.leftMargin = (int)(535*mRatio);
							params.topMargin = (int)(220*mRatio);							
							mLinearServe.setLayoutParams(params);
						}
						else if (m_nPageNum % 2 == 0)
						{
							params.leftMargin = (int)(135*mRatio);
							params.topMargin = (int)(220*mRatio);							
							mLinearServe.setLayoutParams(params);
						}						
						
						FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						if (m_nPageNum % 2 == 1)
							params1.leftMargin = (int)(540*mRatio);
						else
							params1.leftMargin = (int)(140*mRatio);
						params1.topMargin = (int)(220*mRatio);
						mLinearServe.setLayoutParams(params1);
						
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						if (m_nPageNum % 2 == 1)
							params2.leftMargin = (int)(540*mRatio);
						else
							params2.leftMargin = (int)(140*mRatio);
						params2.topMargin = (int)(1050*mRatio);    	        
						mLinearRatings.setLayoutParams(params2);
					}					
				}
				else if (nSubCat == 6)
				{
					{
						if (m_nPageNum % 2 == 1)
						{
							params.leftMargin = (int)(535*mRatio);
							params.topMargin = (int)(220*mRatio);							
							mLinearServe.setLayoutParams(params);
							
							FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params1.leftMargin =(int)(535*mRatio);
							params1.topMargin = (int)(750*mRatio);
							mLinearCocktail.setLayoutParams(params1);
						}
						else if (m_nPageNum % 2 == 0)
						{
							params.leftMargin = (int)(135*mRatio);
							params.topMargin = (int)(220*mRatio);							
							mLinearServe.setLayoutParams(params);

							FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params1.leftMargin = (int)(125*mRatio);
							params1.topMargin = (int)(750*mRatio);
							mLinearCocktail.setLayoutParams(params1);
						}	
						
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						if (m_nPageNum % 2 == 1)
							params2.leftMargin = (int)(540*mRatio);
						else
							params2.leftMargin = (int)(140*mRatio);
						params2.topMargin = (int)(1055*mRatio);    	        
						mLinearRatings.setLayoutParams(params2);
						
					}
				}				
			}
			else if (m_nCategory == 8)
			{
					{
					// In category 8 the parity is the other way round: odd pages use 140 and even
					// pages use 545.
					if (nSubCat == 0)
					{
						FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params1.leftMargin = (int)(250*mRatio);
						params1.topMargin = (int)(365*mRatio);
						mLinearBeer.setLayoutParams(params1);
						
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params2.leftMargin = (int)(595*mRatio);
						params2.topMargin = (int)(1048*mRatio);    	        
						mLinearRatings.setLayoutParams(params2);
					}					
					else if (nSubCat == 1)
					{
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params2.leftMargin = (int)(595*mRatio);
						params2.topMargin = (int)(390*mRatio);    	        
						mLinearRatings.setLayoutParams(params2);
					}
					else if (nSubCat == 2)
					{
						FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						if (m_nPageNum % 2 == 1)
							params1.leftMargin = (int)(140*mRatio);
						else
							params1.leftMargin = (int)(545*mRatio);
						params1.topMargin = (int)(220*mRatio);
						mLinearServe.setLayoutParams(params1);
						
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						if (m_nPageNum % 2 == 1)
							params2.leftMargin = (int)(140*mRatio);
						else
							params2.leftMargin = (int)(545*mRatio);
						params2.topMargin = (int)(1050*mRatio);    	        
						mLinearRatings.setLayoutParams(params2);
					}
					else if (nSubCat == 4)
					{
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params2.leftMargin = (int)(595*mRatio);
						params2.topMargin = (int)(1048*mRatio);    	        
						mLinearRatings.setLayoutParams(params2);
					}
				}
			}
			else
			{				
				params.leftMargin = (int)(235*mRatio);
				params.topMargin = (int)(400*mRatio);    	
				mLinearGlasses.setLayoutParams(params);
			}		
			
			// Centres a 775-wide area scaled by mHeight/1172 (the same value as mRatio). For
			// example, mWidth 800 and mHeight 1172 give a scale of 1 and x = 12.5.
			float x=0,y=0;
			float fOldWidth = 775;
			float fOldHeight = 1172;
			float fNewHeight = mHeight;
			float fScalex, fScaley;
			
			
			fScaley = fNewHeight/fOldHeight;
			fScalex = (fNewHeight/fOldHeight);
			x = (mWidth - fOldWidth*fScalex) / 2;
			y = (mHeight - fOldHeight*fScaley) / 2;
			FrameLayout.LayoutParams glassesParams = (FrameLayout.LayoutParams)mLinearGlasses.getLayoutParams();
			// Each row's left margin loses 22.5 * mRatio and gains x. For example, glasses at 260
			// with mRatio 1 become 260 - 22.5 + 12.5 = 250, then 265 after the extra 15 below.
			glassesParams.leftMargin = (int)(glassesParams.leftMargin - 22.5 * mRatio + x);
			glassesParams.leftMargin += 15;
			glassesParams.topMargin += 15;
			mLinearGlasses.setLayoutParams(glassesParams);			
			
			FrameLayout.LayoutParams cocktailParams = (FrameLayout.LayoutParams)mLinearCocktail.getLayoutParams();
			cocktailParams.leftMargin = (int)(cocktailParams.leftMargin - 22.5 * mRatio + x);
			// Cocktail and beer get the extra 15 only on the top margin; ratings and serve get
			// only the horizontal shift.
			cocktailParams.topMargin += 15;
			mLinearCocktail.setLayoutParams(cocktailParams);
			
			FrameLayout.LayoutParams beerParams = (FrameLayout.LayoutParams)mLinearBeer.getLayoutParams();
			beerParams.leftMargin = (int)(beerParams.leftMargin - 22.5 * mRatio + x);
			beerParams.topMargin += 15;
			mLinearBeer.setLayoutParams(beerParams);
			
			FrameLayout.LayoutParams ratingsParams = (FrameLayout.LayoutParams)mLinearRatings.getLayoutParams();
			ratingsParams.leftMargin = (int)(ratingsParams.leftMargin - 22.5 * mRatio + x);
			mLinearRatings.setLayoutParams(ratingsParams);
			
			FrameLayout.LayoutParams serveParams = (FrameLayout.LayoutParams)mLinearServe.getLayoutParams();
			serveParams.leftMargin = (int)(serveParams.leftMargin - 22.5 * mRatio + x);
			mLinearServe.setLayoutParams(serveParams);			
		}
	}
	
	/**
	 * Creates a new pen event library object on each call and registers the hover listener on this
	 * view.
	 */
	public void setSPenHoverListener(SPenHoverListener spl) {
    	SPenEventLibrary spenLibrary = new SPenEventLibrary();
        spenLibrary.setSPenHoverListener(this, spl);
    }

	/**
	 * Builds the long-press handler, the gesture listeners, the four layers and the 20-entry redo
	 * stack. The layers get their sizes later in onResizeView.
	 */
	@SuppressLint("NewApi")
	private void init(Context c) {
		m_Context = c;
		mTouchHandler = new TouchHandler();
		// ViewGroups skip onDraw by default, so without this line none of the layers would be
		// drawn.
		setWillNotDraw(false);
		this.mMatrix = new Matrix();
		this.mInsertListener = new InsertGestureListener(this);
		this.mEditListener = new EditGestureListener(this);
		this.mLiveLayer = new LiveLayer(this);
		this.mSaveLayer = new SaveLayer(this);
		this.mBackLayer = new PaperLayer(c);
		this.mUndoStack = new FixedStack<CanvasObject>(20);

		if (this.mOverlay == null)
			this.mOverlay = new OverlayLayer(this);

	}
	
    /**
     * Removes any pending long-press message before dropping the handler, so a late message cannot
     * start long-press handling after detach.
     */
    protected void onDetachedFromWindow()
    {

    	super.onDetachedFromWindow();
    	
    	mTouchHandler.removeMessages(PRESSED);
    	mTouchHandler = null;
    }

    /**
     * A view attached again gets a new long-press handler.
     */
    protected void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    	mTouchHandler = new TouchHandler();
    }

    //For EditDrawForm
	public void setPaperStyle(int paperStyle, int category, int leftPage, int rightPage){
		m_nPaper = paperStyle;
		m_nCategory = category;
		
		this.setPaper(paperStyle, category, leftPage, rightPage);
	}
    
	/**
	 * Redraws only when the paper layer reports a change; postInvalidate may be called from
	 * outside the UI thread.
	 */
	public void setPaper(int paperStyle, int category, int leftPage, int rightPage) {
		if (this.mBackLayer.setPaper(paperStyle, category, leftPage, rightPage))
			postInvalidate();
	}

	public void setSide(boolean bRight)
	{
		//boolean bRight - for 2 page paper whether left or right
		this.mBackLayer.setSide(bRight);
		invalidate();
	}
	
	/**
	 * Commits the object in the overlay to the saved layer with the same release flag that
	 * onEditCancel uses for button 2.
	 */
	public void releaseFromDragging(double x, float y) {
		mSaveLayer.add(mOverlay.releaseCurrentOverlay(true));
		invalidate();
	}

	/**
	 * The page number is stored before checkGlasses, which reads it. Then the views of any earlier
	 * category-10 page are removed, and for category 10 they are rebuilt for the subcategory.
	 */
	public void setPageNum(int pageNum){
		
		m_nPageNum = pageNum;
		checkGlasses();
		this.mBackLayer.setPageNum(pageNum);
		invalidate();

		long nSubCategory = Constants.sSubCategory;
		removeView(m_btnAddText1);
		removeView(m_btnAddImage);
		removeView(m_btnAddText2);
		removeView(m_imgView);
		removeView(m_textView1);
		removeView(m_textView2);

		//For Add Picture and Text
		if (m_nCategory == 10 && nSubCategory ==0)
		{
			// One bordered, transparent drawable is used as the background of all the new views.
			GradientDrawable gd = new GradientDrawable(); // the drawable
			gd.setShape (GradientDrawable.RECTANGLE); // set the shape
			gd.setStroke(1, 0xFF000000); // set the stroke width and color
			gd.setColor(Color.TRANSPARENT); // set the color
			
			m_btnAddText1 = new Button(m_Context);
			// These positions are fixed pixels, not scaled by mRatio: text at top 100, the 700x400
			// image slot at 350, and the second text at 800.
			m_btnAddText1.setWidth(700);
			m_btnAddText1.setHeight(200);
			m_btnAddText1.setText("TAP TO ADD TEXT");
			m_btnAddText1.setBackgroundDrawable(gd);
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.leftMargin = 50;
			params1.topMargin = 100;
			addView(m_btnAddText1, params1);			
			
			m_textView1 = new EditText(m_Context);
			m_textView1.setWidth(700);
			m_textView1.setHeight(200);
			m_textView1.setVisibility(View.GONE);
			m_textView1.setBackgroundDrawable(gd);
			addView(m_textView1, params1);
			
			m_btnAddImage = new Button(m_Context);
			m_btnAddImage.setWidth(700);
			m_btnAddImage.setHeight(400);
			m_btnAddImage.setText("TAP TO ADD Image");
			m_btnAddImage.setBackgroundDrawable(gd);
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.leftMargin = 50;
			params2.topMargin = 350;
			addView(m_btnAddImage, params2);
			
			m_imgView = new ImageView(m_Context);
			FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(700,400);
			params5.leftMargin = 50;
			params5.topMargin = 350;
			m_imgView.setBackgroundDrawable(gd);
			addView(m_imgView, params5);
			m_imgView.setVisibility(View.GONE);
			
			m_btnAddText2 = new Button(m_Context);
			m_btnAddText2.setWidth(700);
			m_btnAddText2.setHeight(200);
			m_btnAddText2.setText("TAP TO ADD TEXT");
			m_btnAddText2.setBackgroundDrawable(gd);
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params3.leftMargin = 50;
			params3.topMargin = 800;
			addView(m_btnAddText2, params3);
			
			m_textView2 = new EditText(m_Context);
			m_textView2.setWidth(700);
			m_textView2.setHeight(200);
			m_textView2.setVisibility(View.GONE);
			m_textView2.setBackgroundDrawable(gd);
			addView(m_textView2, params3);
		}
		else if (m_nCategory == 10 && nSubCategory == 1)
		{
			GradientDrawable gd = new GradientDrawable(); // the drawable
			gd.setShape (GradientDrawable.RECTANGLE); // set the shape
			gd.setStroke(1, 0xFF000000); // set the stroke width and color
			gd.setColor(Color.TRANSPARENT); // set the color
			
			m_btnAddImage = new Button(m_Context);
			m_btnAddImage.setWidth(700);
			m_btnAddImage.setHeight(400);
			m_btnAddImage.setText("TAP TO ADD Image");
			m_btnAddImage.setBackgroundDrawable(gd);
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.leftMargin = 50;
			params2.topMargin = 100;
			addView(m_btnAddImage, params2);
			
			m_imgView = new ImageView(m_Context);
			FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(700,400);
			params5.leftMargin = 50;
			params5.topMargin = 100;
			m_imgView.setBackgroundDrawable(gd);
			addView(m_imgView, params5);
			m_imgView.setVisibility(View.GONE);
			
			m_btnAddText2 = new Button(m_Context);
			m_btnAddText2.setWidth(700);
			m_btnAddText2.setHeight(200);
			m_btnAddText2.setText("TAP TO ADD TEXT");
			m_btnAddText2.setBackgroundDrawable(gd);
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params3.leftMargin = 50;
			params3.topMargin = 550;
			addView(m_btnAddText2, params3);
			
			m_textView2 = new EditText(m_Context);
			m_textView2.setWidth(700);
			m_textView2.setHeight(200);
			m_textView2.setVisibility(View.GONE);
			m_textView2.setBackgroundDrawable(gd);
			addView(m_textView2, params3);
		}
		
		// The listeners are attached to whatever views the fields hold after the rebuild above.
		if (m_btnAddImage != null)
		{
			m_btnAddImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mImageListener.onImportImage();
				}
			});	
		}

		if (m_btnAddText1 != null)
		{
			m_btnAddText1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_textView1.setVisibility(View.VISIBLE);
					m_btnAddText1.setVisibility(View.GONE);
				}
			});
		}
		
		if (m_btnAddText2 != null)
		{
			m_btnAddText2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_textView2.setVisibility(View.VISIBLE);
					m_btnAddText2.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Expects m_imgView to have been created by setPageNum on a category 10 page; CENTER_CROP
	 * fills the fixed 700x400 frame.
	 */
	public void insertImageForPhoto(Bitmap bmp)
	{
		m_imgView.setVisibility(View.VISIBLE);
		m_imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		m_imgView.setImageBitmap(bmp);
	}

	/**
	 * When scaled is true, a bitmap smaller than the canvas in both axes is kept as it is;
	 * otherwise it is resized to the canvas width with its aspect ratio kept. For example, on an
	 * 800x1172 canvas, a 1600x1000 bitmap gives r = 0.5 and becomes 800x500.
	 */
	public void insertClip(Bitmap bmp, boolean scaled) {
		Bitmap bmp2;
		if (scaled) {
			int w = mWidth, h = mHeight;
			if (Galdazo.isTablet()) {
				w = mWidth;
				h = mHeight;
			}
			int bw = bmp.getWidth();
			int bh = bmp.getHeight();
			if (bw < w && bh < h) {
				bmp2 = bmp;
			} else {
				float r = w * 1.f / bw;
				bmp2 = Bitmap.createScaledBitmap(bmp, w, (int) (bh * r), true);

			}
		} else
			bmp2 = bmp;
		this.insertClip(bmp2);

	}

	/**
	 * add draws the clip straight onto the cache bitmap, so only the clip's mask area needs
	 * invalidating.
	 */
	public void insertClip(Bitmap bmp) {

		ClipCanvasObject o = new ClipCanvasObject(bmp);
		this.mSaveLayer.add(o);
		postInvalidate(o.getObjectMask());
	}


	/**
	 * The float bounds are truncated to ints; a null rectangle invalidates the whole view.
	 */
	public void postInvalidate(RectF r) {
		if (r != null)
			postInvalidate((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
		else
			postInvalidate();
	}

	/**
	 * Hides the keyboard, then saves the text if it is not empty and removes the view; returns
	 * whether a text view was active.
	 */
	public boolean deselectCurrentText() {
		boolean b = false;
		if (mTextClipView != null) {
			InputMethodManager lManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			lManager.hideSoftInputFromWindow(mTextClipView.getWindowToken(), 0);
			releaseTextClip(mTextClipView);
			mTextClipView = null;
			b = true;
		}
		return b;
	}

	public void setOnObjectSelectedListener(OnObjectSelectedListener listener) {
		mListener = listener;
	}

	public void setOnGlassRatingChangedListener(OnGlassRatingChangedListener listener) {
		mGRListener = listener;
	}

	public void setOnImportImageListener(OnImportImageListener listener) {
		mImageListener = listener;
	}	

	public void setEraseMode(boolean e) {
		mEraseMode = e;
	}

	public boolean isEraseMode() {
		return mEraseMode;
	}

	/**
	 * SaveLayer.remove() redraws the cache without the last object; the removed object is pushed
	 * so redo can put it back.
	 */
	public void undo() {

		CanvasObject pic = this.mSaveLayer.remove();
		if (pic != null) {
			mUndoStack.push(pic);
			invalidate();
		}

	}

	/**
	 * The restored object is added again at the end, so it gets the last index.
	 */
	public void redo() {
		if (mUndoStack.size() > 0) {
			CanvasObject p = mUndoStack.pop();
			this.mSaveLayer.add(p);
			invalidate();
		}
	}

	/**
	 * When the mode changes, any text being edited is committed, and leaving scissors mode turns
	 * the scissors off.
	 */
	public void setMode(int mode) {
		if (mMode != mode) {
			if (mTextClipView != null) {
				releaseTextClip(mTextClipView);
				mTextClipView = null;
			}
			if (mMode == SCISSORS_MODE)
				mOverlay.disableScissors();
			mMode = mode;
		}
	}

	/**
	 * Every size change resizes the layers and rebuilds the icon rows.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		onResizeView();
	}

	/**
	 * Portrait uses the display width and the display height minus nTopHeight. Landscape swaps the
	 * display dimensions, scales the view by fScale and sets margins from the scaled size. For
	 * example, a 1280x800 display gives mWidth 800, mHeight 1280 and fScale 1.6.
	 */
	private void onResizeView() {
		{
			WindowManager wm = (WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE);
			
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			int statusBarHeight = 0;
			
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if(resourceId > 0)
			{
				statusBarHeight = m_Context.getResources().getDimensionPixelSize(resourceId);
			}			
			int toolRowHeight = (int)(m_Context.getResources().getDimension(R.dimen.tool_row_dimension) / m_Context.getResources().getDisplayMetrics().density);
			
			int ab_custom_height = 0;
			if (!Galdazo.isTablet())
			ab_custom_height = (int)(m_Context.getResources().getDimension(R.dimen.ab_custom_height) / m_Context.getResources().getDisplayMetrics().density);
			
			if (m_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				
				mWidth = width;
				mHeight = height - nTopHeight;
				Constants.sCanvasWidth = mWidth;
				Constants.sCanvasHeight = mHeight;
				
			} else {
				
				mWidth = height;
				mHeight = width;
								
				// fScale is taken before nTopHeight is subtracted, so it uses the full swapped
				// height.
				float fScale = (float)mHeight/mWidth;
				mHeight = mHeight - nTopHeight;
				Constants.sCanvasWidth = mWidth;
				Constants.sCanvasHeight = mHeight;	
				
				setScaleX(fScale);
				setScaleY(fScale);
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
			    params.leftMargin = (int)(((mWidth *fScale) - mWidth)/2);
			    params.topMargin = (int)(((mHeight*fScale) - mHeight)/2);
			    setLayoutParams(params);				

			    mWidthZoom = (int)(mWidth*fScale);
			    mHeightZoom = (int)(mHeight*fScale);
			    mMarginTop = params.topMargin;
			    mTopCurrent = mMarginTop;
				
			}
						
		}

		// For example, mHeight 1758 gives mRatio 1.5. Every icon position and icon bitmap size is
		// multiplied by this value.
		mRatio = mHeight/1172.0f;
		this.mSaveLayer.init(mWidth, mHeight);
		this.mBackLayer.init(mWidth, mHeight);
		this.mLiveLayer.init(mWidth, mHeight, mSaveLayer);
		this.mOverlay.init(mWidth, mHeight);
		// Forces a full redraw of paper and saved objects and hides any live stroke and overlay,
		// since the layers were just resized.
		mBackLayer.mRedraw = true;
		mSaveLayer.mSwapped = true;
		this.mLiveLayer.disable();
		this.mOverlay.mEnabled = false;
		

		//For Add Serve, Cocktail
		removeView(mLinearGlasses);
		removeView(mLinearBeer);
		removeView(mLinearRatings);
		removeView(mLinearCocktail);
		removeView(mLinearServe);
		addGlasses();
		addBeers();
		addRatings();
		addCocktail();
		addServe();
		checkGlasses();
		updateGlassRating();
		
		invalidate();
	}

	/**
	 * Uses the change in measured height to move the edited text clear of the keyboard or back,
	 * then forces the same full redraw as onResizeView.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		int oldHeight = getMeasuredHeight();
		if (mTextClipView != null) {
			float y = mTextClipView.getYPosition();
			if (oldHeight > newHeight - MIN_TEXT_OFFSET) {
				L.x("Keyboard is shown " + newHeight + " and text was at " + y);
				if (y > newHeight) {
					L.x("Covering");
					mTextClipView.scrollUpForKeyboard(newHeight - MIN_TEXT_OFFSET);
				}
			} else if (oldHeight < newHeight) {
				L.x("Keyboard is hidden " + newHeight + " and text was at " + y);
				mTextClipView.restoreFromKeyboardPosition();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mBackLayer.mRedraw = true;
		mSaveLayer.mSwapped = true;
		this.mLiveLayer.disable();
		this.mOverlay.mEnabled = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skipped in layout design tools, where the layers cannot be drawn.
		if (! isInEditMode()) {
			// draw
			mBackLayer.transfer(canvas);
			this.mSaveLayer.stamp(canvas, mMatrix);
			this.mLiveLayer.stamp(canvas, mMatrix);
			this.mOverlay.stamp(canvas, mMatrix);

		}
	}
	
	/**
	 * Category 10 pages consume no touches, so nothing is drawn there. In draw mode the edit
	 * listener sees every event, but only touchDraw's result is returned.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean act = false;
		
		if(m_nCategory == 10)
			return false;

		if (mMode == DRAW_MODE) {
			mEditListener.dispatchEvent(event);
			act = touchDraw(event);
		} else if (mMode == TEXT_MODE) {
			act = mInsertListener.dispatchEvent(event);
		} else if (mMode == SCISSORS_MODE) {
			act = mOverlay.touchScissors(event);
		} else if (mMode == SELECT_MODE) {
			act = mOverlay.touchMove(event);
		} else if (mMode == SELECTED_MODE) {
			act = mOverlay.touchEdit(event);
		}

		return act;
	}

	/**
	 * Runs on TouchHandler once the timeout passes without movement; the partial stroke is
	 * discarded and further moves are treated as long-press moves.
	 */
	private void startLongPressHandling()
	{
		mIsAfterLongPress = true;
		mLiveLayer.abort();
		mLiveLayer.disable();
	}

	/**
	 * Only single-pointer events are handled; any multi-touch event returns false and does
	 * nothing.
	 */
	private boolean touchDraw(MotionEvent event) {
		boolean act = false;
		if (event.getPointerCount() == 1) {
			act = true;
			float x = event.getX();
			float y = event.getY();
			float p = event.getPressure();
			float s = event.getSize();
			long t = event.getEventTime();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mLiveLayer.enable();
				mLiveLayer.touch_start(x, y, t);
				// Marks the stroke as having no saved partial erase stroke yet.
				mBFirstMove = true;
				startTrackingLongPress();
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// After a long press, moves only hit-test the saved objects and draw nothing.
				if (mIsAfterLongPress) {
					CanvasObject o = selectObjectAt(event.getX(), event.getY());
				} else {
					RectF r = mLiveLayer.touch_move(x, y, p, s, t);
					// A non-null dirty rectangle means the stroke has grown, so the pending long
					// press is cancelled.
					if (r != null) {
						stopTrackingLongPress();
						
						// in erase mode the growing stroke replaces the previous partial one
						if(isEraseMode()) {
							if(!mBFirstMove) {
								mSaveLayer.removeLastObject();
							}
							mSaveLayer.addEraseStroke(mLiveLayer.getPictureForErase());
							// The live layer is turned off so the erase stroke is not also drawn
							// as a live stroke.
							mLiveLayer.disable();
							mBFirstMove = false;
						}
						
						invalidate((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				stopTrackingLongPress();
				Picture pic = mLiveLayer.touch_up(t);
				// If no move ever produced a dirty rectangle, mBFirstMove is still true, so
				// nothing is removed before the final erase stroke is added.
				if(isEraseMode()) {
					if(!mBFirstMove)
						mSaveLayer.removeLastObject();
					mSaveLayer.addEraseStroke(pic);
				} else
					mSaveLayer.addStroke(pic);
				mLiveLayer.disable();
				invalidate();
				break;
			}
			}

		}
		return act;
	}

	private void stopTrackingLongPress() {
		mTouchHandler.removeMessages(PRESSED);
	}

	/**
	 * Each ACTION_DOWN clears the long-press flag and schedules PRESSED after the platform's
	 * long-press timeout.
	 */
	private void startTrackingLongPress() {
		mIsAfterLongPress = false;
		mTouchHandler.sendEmptyMessageDelayed(PRESSED,
				ViewConfiguration.getLongPressTimeout());
	}

	public void clear() {
		this.mSaveLayer.clear();
	}

	void dispatchScissorsSelection() {
		if (mListener != null)
			mListener.onPreCutArea();
	}

	/**
	 * Adds a scissors object for the selected path to the saved layer, then clears the overlay
	 * path.
	 */
	public void deleteArea() {
		this.mSaveLayer.eraseArea(mOverlay.getSelectedPath());
		this.mOverlay.clearPath();
		invalidate();
	}

	/**
	 * Copies the selected area into a new bitmap.
	 */
	public Bitmap clipArea() {
		return this.mSaveLayer.copyArea(mOverlay.getSelectedPath(), mOverlay.getBounding());
	}

	public void fill(int color) {
		this.mLiveLayer.fill(color);
		invalidate();
	}

	public BrushPaint setBrushPaint(BrushPaint paint) {
		return this.mLiveLayer.setPaint(paint);
	}


	/**
	 * Inserts only in TEXT_MODE; calls in other modes are ignored.
	 */
	void insertObjectAt(float x, float y) {
		if(mMode == TEXT_MODE)
			insertTextObjectAt(x, y);
	}

	public void moveView(float dx, float dy) {
		this.mOverlay.move(dx, dy);
	}

	void dispatchObjectSelected(CanvasObject o) {
		if (mListener != null)
			mListener.onObjectSelected(o);
	}

	void cancelEditing(CanvasObject o) {
		if (mListener != null)
			mListener.onCancelEditing(o);
	}

	void ObjectSelectedForEdit(CanvasObject o) {
		if (mListener != null)
			mListener.onObjectSelectedForEdit(o);
	}

	/**
	 * An index of -1 is ignored; otherwise the later objects are renumbered and the cache is
	 * redrawn.
	 */
	public void deleteObjectAtIndex(int index) {
		this.mSaveLayer.remove(index);
		invalidate();
	}

	/**
	 * The object leaves the saved list and exists only in the overlay until onEditCancel, onPause
	 * or releaseFromDragging commits it.
	 */
	public void editObjectAtIndex(int index) {
		CanvasObject o = this.mSaveLayer.remove(index);
		this.mOverlay.startEdit(o);
		mPreviousMode = mMode;
		mMode = SELECTED_MODE;
		invalidate();
	}

    /**
     * Button 0 rotates by 90 and keeps editing; button 1 commits with release flag false and
     * button 2 with flag true, both restoring the previous mode; any other value does nothing.
     */
    public void onEditCancel(int nButtonIndex)
    {
        if(nButtonIndex == 0){
        	mOverlay.rotate(90);
        	invalidate();
        } else if(nButtonIndex == 1) {
        	this.mSaveLayer.add(mOverlay.releaseCurrentOverlay(false));
    		resetPreviousMode();
    		invalidate();
        } else if(nButtonIndex == 2) {
			mSaveLayer.add(mOverlay.releaseCurrentOverlay(true));
			resetPreviousMode();
			invalidate();
		}

    }

	/**
	 * Strokes cannot be selected and return null; an index outside the list throws from
	 * ArrayList.get.
	 */
	public CanvasObject selectCanvasObject(int i) {
		return this.mSaveLayer.selectObject(i);
	}

	/**
	 * Removes the object by its stored index, which depends on SaveLayer keeping each index equal
	 * to the object's position.
	 */
	public void startMove(CanvasObject o, float x, float y) {
		this.mSaveLayer.remove(o.index());
		L.d("Start dragging " + o.index());
		this.mOverlay.startMove(o, x, y);
		invalidate();
	}

	/**
	 * The object at the index must be a TextClipObject or the cast throws; it is reopened in a
	 * text clip view in edit mode.
	 */
	public void editTextObject(int index) {
		TextClipObject t = (TextClipObject) this.mSaveLayer.remove(index);
		this.insertTextObject(t);
		mTextClipView.startEdit(true);
    }

	public void insertTextObject(TextClipObject o) {
		if (mTextClipView != null)
			releaseTextClip(mTextClipView);
		mTextClipView = new TextClipView(this, o);
    }

	/**
	 * Places the new text at 0,0 and fills it with str.
	 */
	public void insertTextObject(String str) {
		this.insertTextObjectAt(0, 0);
		mTextClipView.setText(str);
	}

	public void insertTextObjectAt(float x, float y) {
		if (mTextClipView != null)
			releaseTextClip(mTextClipView);
		mTextClipView = new TextClipView(this, mWidth - x, x, y);
		mTextClipView.startEdit(true);
	}

	/**
	 * Text that is empty is discarded; the view is removed in both cases.
	 */
	private void releaseTextClip(TextClipView textClipView) {
		TextClipObject obj = null;
		if (!TextUtils.isEmpty(textClipView.getText().toString())) {
			obj = new TextClipObject(textClipView);
		}
        removeView(textClipView);
        if (obj != null)
			this.mSaveLayer.add(obj);
	}

	/**
	 * Searches from the top of the draw order, so the front-most object whose mask contains the
	 * point is returned.
	 */
	public CanvasObject selectObjectAt(float x, float y) {
		return this.mSaveLayer.selectObject(x, y);
	}

	/**
	 * Renders at the canvas size: an optional fixed background colour when drawBack is false, the
	 * paper, then the saved objects. The live stroke, the overlay and text views are not included.
	 */
	public Bitmap getScreenshotBitmap(boolean drawBack) {
		Bitmap target = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Canvas screenshotCanvas = new Canvas(target);
		if (!drawBack)
		{
			screenshotCanvas.drawColor(Color.rgb(237, 234, 217));
		}
		mBackLayer.transfer(screenshotCanvas);
		mSaveLayer.stamp(screenshotCanvas, new Matrix());
		//Draw Glass Rating
		if(mLinearRatings.getVisibility() == View.VISIBLE)
		{
			mLinearRatings.setDrawingCacheEnabled(true);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mLinearRatings.measure(widthSpec, heightSpec);
			mLinearRatings.buildDrawingCache(true);
			Bitmap b =null;
			if (mLinearRatings.getDrawingCache() != null) {
				b =null;
				b = Bitmap.createBitmap(mLinearRatings.getDrawingCache());
				screenshotCanvas.drawBitmap(b, mLinearRatings.getLeft(), mLinearRatings.getTop(), null);
			}
			mLinearRatings.setDrawingCacheEnabled(false);
		}
		if(mLinearGlasses.getVisibility() == View.VISIBLE)
		{
			mLinearGlasses.setDrawingCacheEnabled(true);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mLinearGlasses.measure(widthSpec, heightSpec);
			mLinearGlasses.buildDrawingCache(true);
			Bitmap b =null;
			if (mLinearGlasses.getDrawingCache() != null) {
				b =null;
				b = Bitmap.createBitmap(mLinearGlasses.getDrawingCache());
				screenshotCanvas.drawBitmap(b, mLinearGlasses.getLeft(), mLinearGlasses.getTop(), null);
			}
			mLinearGlasses.setDrawingCacheEnabled(false);
		}
		if(mLinearBeer.getVisibility() == View.VISIBLE)
		{
			mLinearBeer.setDrawingCacheEnabled(true);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mLinearBeer.measure(widthSpec, heightSpec);
			mLinearBeer.buildDrawingCache(true);
			Bitmap b = null;
			if (mLinearBeer.getDrawingCache() != null) {
				b = Bitmap.createBitmap(mLinearBeer.getDrawingCache());
				screenshotCanvas.drawBitmap(b, mLinearBeer.getLeft(), mLinearBeer.getTop(), null);
			}
			mLinearBeer.setDrawingCacheEnabled(false);
		}
		if(mLinearServe.getVisibility() == View.VISIBLE)
		{
			mLinearServe.setDrawingCacheEnabled(true);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mLinearServe.measure(widthSpec, heightSpec);
			mLinearServe.buildDrawingCache(true);
			Bitmap b = null;
			if (mLinearServe.getDrawingCache() != null) {
				b =null;
				b = Bitmap.createBitmap(mLinearServe.getDrawingCache());
				screenshotCanvas.drawBitmap(b, mLinearServe.getLeft(), mLinearServe.getTop(), null);
			}
			mLinearServe.setDrawingCacheEnabled(false);
		}	
		if(mLinearCocktail.getVisibility() == View.VISIBLE)
		{
			mLinearCocktail.setDrawingCacheEnabled(true);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mLinearCocktail.measure(widthSpec, heightSpec);
			mLinearCocktail.buildDrawingCache(true);
			Bitmap b = null;
			if (mLinearCocktail.getDrawingCache() != null) {
				b =null;
				b = Bitmap.createBitmap(mLinearCocktail.getDrawingCache());
				screenshotCanvas.drawBitmap(b, mLinearCocktail.getLeft(), mLinearCocktail.getTop(), null);
			}
			mLinearCocktail.setDrawingCacheEnabled(false);
		}
		
		return target;
	}


	public void setOnObjectSwapped(OnObjectSwapped onObjectSwapped) {
		mOnObjectSwapped = onObjectSwapped;
	}

	public void swap(List<CanvasObject> elems) {
		// A loaded page starts with an empty redo stack.
		this.mUndoStack = new FixedStack<CanvasObject>(20);
		mSaveLayer.swap(elems);
		if (mOnObjectSwapped != null)
			mOnObjectSwapped.onObjectsSwapped(this);
		// Paper values 2, 3 and 4 also have their paper redrawn after a swap.
		if (mBackLayer.getPaper() == 4
				|| mBackLayer.getPaper() == 3
				|| mBackLayer.getPaper() == 2)
			mBackLayer.drawPaper();
		invalidate();
	}

	/**
	 * Returns a new list, so changing it does not change the saved layer, although the objects are
	 * shared.
	 */
	public List<CanvasObject> getCurrentStack() {
		ArrayList<CanvasObject> objects = new ArrayList<CanvasObject>();
		objects.addAll(mSaveLayer.mPictures);
		return objects;
	}

	/*
	 * CLASS DEFINITIONS
	 */

	class SaveLayer {

		private FixedStack<Picture>	mUndoStack	= new FixedStack<Picture>(20);

		/**
		 * Saved objects in draw order, back to front. add(), remove(int) and swap keep each object's
		 * index equal to its position, which startMove and deleteObjectAtIndex rely on.
		 */
		private ArrayList<CanvasObject>		mPictures	= new ArrayList<CanvasObject>();

		/**
		 * All saved objects rendered in order; stamp draws this bitmap instead of replaying the
		 * list each frame.
		 */
		Bitmap						mCacheBitmap;
		private Canvas				mCacheCanvas;
		/**
		 * When true, the next stamp re-renders the whole list into the cache.
		 */
		public boolean				mSwapped;
		/**
		 * These only grow: init keeps the largest size seen. For example, init(800,1172) followed
		 * by init(1172,800) gives 1172x1172.
		 */
		int mWidth;
		int mHeight;

		/**
		 * The canvas has no bitmap until init runs initCacheBitmap.
		 */
		public SaveLayer(GaldazoCanvasView c) {
			mCacheCanvas = new Canvas();
		}

		public void init(int w, int h) {
			if (mWidth < w)
				mWidth = w;
			if (mHeight < h)
				mHeight = h;
			initCacheBitmap(mWidth, mHeight);
			if (mPictures != null && mPictures.size() > 0)
				mSwapped = true;
		}

		/**
		 * A new cache is created only when the size changes; the old bitmap is recycled first.
		 */
		private void initCacheBitmap(int w, int h) {
			if (mCacheBitmap != null && (mCacheBitmap.getWidth() != w || mCacheBitmap.getHeight() != h)) {
				mCacheBitmap.recycle();
				mCacheBitmap = null;
			}
			if (mCacheBitmap == null)
				mCacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCacheCanvas.setBitmap(mCacheBitmap);

		}

		/**
		 * A pending full redraw is done lazily here, then the cache is drawn at the origin.
		 */
		public void stamp(Canvas c, Matrix matrix) {
			if (mSwapped) {
				mSwapped = false;
				redrawStack();
			}
			c.drawBitmap(mCacheBitmap, 0, 0, null);

		}

		private void redrawStack() {
			mCacheBitmap.eraseColor(Color.TRANSPARENT);
			for (CanvasObject pic : mPictures) {
				pic.draw(mCacheCanvas);
			}
		}

		public void clear() {
			mCacheBitmap.eraseColor(Color.TRANSPARENT);
			mPictures.clear();
			mSwapped = true;
			GaldazoCanvasView.this.invalidate();
		}

		/**
		 * Gives the object the next index and draws it onto the cache straight away, with no full
		 * redraw.
		 */
		public void add(CanvasObject p) {
			if (p != null) {
				p.setIndex(mPictures.size());
				mPictures.add(p);
				p.draw(mCacheCanvas);
			}
		}

		public void addEraseStroke(Picture pic) {
			if (pic != null) {
				StrokeObject stroke = new StrokeObject(pic);
				stroke.setEraser(true);
				add(stroke);
			}
		}

		public void addStroke(Picture pic) {
			if (pic != null) {
				StrokeObject stroke = new StrokeObject(pic);
				add(stroke);
			}
		}

		public void eraseArea(Path selectedPath) {
			ScissorsObject so = new ScissorsObject(selectedPath, mWidth, mHeight);
			mPictures.add(so);
			so.draw(mCacheCanvas);
		}

		/**
		 * Returns null for an empty list or index -1. Later objects are renumbered: removing index
		 * 1 from A0, B1, C2 leaves A0, C1. A full redraw follows because a cache cannot lose
		 * pixels.
		 */
		private CanvasObject remove(int index) {
			if (mPictures.size() == 0 || index == -1)
				return null;
			CanvasObject p = mPictures.remove(index);
			for (int i = index; i < mPictures.size(); i++) {
				CanvasObject o = mPictures.get(i);
				o.setIndex(i);
			}
			redrawStack();
			return p;
		}

		/**
		 * Removes the last object without redrawing the cache; touchDraw adds the longer erase
		 * stroke right after.
		 */
		public CanvasObject removeLastObject() {
			if(mPictures.size() == 0)
				return null;
			return mPictures.remove(mPictures.size()-1);
		}

		public CanvasObject remove() {
			CanvasObject p = null;
			if (mPictures.size() == 0)
				p = null;
			else {
				p = mPictures.remove(mPictures.size() - 1);
				redrawStack();
			}
			return p;
		}

		/**
		 * Copies the cache region under the bounding box, then draws the path with DST_IN so only
		 * pixels inside the path remain. For example, bounds (100,50)-(300,200) give a 200x150
		 * bitmap with the cache shifted by -100,-50. Empty bounds make createBitmap throw.
		 */
		public Bitmap copyArea(Path selectedPath, RectF bounding) {
			Canvas c = new Canvas();
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			Bitmap b = Bitmap.createBitmap((int) bounding.width(), (int) bounding.height(), Bitmap.Config.ARGB_8888);
			c.setBitmap(b);

			c.drawBitmap(mCacheBitmap, -bounding.left, -bounding.top, null);
			// The translate puts the path, given in canvas coordinates, in line with the shifted
			// cache.
			c.translate(-bounding.left, -bounding.top);
			c.drawPath(selectedPath, p);
			return b;

		}

		/**
		 * Returns null for strokes, so only clips, text and other objects can be picked by index.
		 */
		public CanvasObject selectObject(int index) {
			CanvasObject o = mPictures.get(index);
			if (o instanceof StrokeObject)
				o = null;
			return o;
		}

		public CanvasObject selectObject(float x, float y) {
			int i = mPictures.size() - 1;
			CanvasObject o;
			while (i >= 0) {
				o = mPictures.get(i);
				RectF r = o.getObjectMask();
				if (r != null && r.contains(x, y))
					return o;
				i--;
			}
			return null;
		}

		/**
		 * A null or empty list is ignored, so this cannot be used to clear the canvas. Otherwise
		 * the stack is replaced, renumbered and redrawn at the next stamp.
		 */
		void swap(List<CanvasObject> elems) {
			if (elems == null || elems.size() == 0)
				return;
			mPictures.clear();
			if (elems.size() > 0)
				mPictures.addAll(elems);
			for (int i = 0; i < mPictures.size(); i++)
				mPictures.get(i).setIndex(i);
			mSwapped = true;

		}

	}

	/**
	 * Bound to the looper of the thread that creates it; a PRESSED message there starts long-press
	 * handling.
	 */
	private class TouchHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PRESSED:
				L.d("Beginning long press");
				GaldazoCanvasView.this.startLongPressHandling();
				break;
			}
		}
	};
}
