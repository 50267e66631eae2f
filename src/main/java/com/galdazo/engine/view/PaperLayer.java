/*
 * Draws a notebook page background into an offscreen bitmap and copies it onto a caller's canvas.
 * init sizes the bitmap and binds mCanvas to it, and must run before transfer. setPaper and
 * setSide record the style, category, page images and side, and raise mRedraw; transfer then runs
 * drawPaper at most once per raised flag before blitting. Style 4 picks, by category and
 * subcategory, one of these: an SVG template, a text label on page 0, spaced rows, or the
 * left/right drawable. Styles 2 and 3 draw a ruled grid or ruled lines. SVG resources are
 * rasterized once and kept in memoryCache under their resource ID, so later pages reuse the
 * bitmap.
 */
package com.galdazo.engine.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.galdazo.android.R;
import com.galdazo.data.Constants;
import com.galdazo.util.cache.MemoryCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaperLayer {
	
	/**
	 * Runnable for executorService that rasterizes an SVG resource at half the layer height and
	 * stores it in memoryCache. It then draws that bitmap onto mCanvas from the worker thread, and
	 * calls drawSVGImage, which finds the entry just cached and draws it again.
	 */
	class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }
        
        @Override
        public void run() {
            SVG svg = SVGParser.getSVGFromResource(mRes, photoToLoad.m_nResID);
            PictureDrawable pd = svg.createPictureDrawable();
            float originalWidth = pd.getIntrinsicWidth();
            float originalHeight = pd.getIntrinsicHeight();
            // Scale fits half of mHeight; for example, mHeight 1000 and an SVG 500 high give scale
            // 1.0, so the bitmap is 500 pixels high. drawImage later rescales it to the full
            // height.
            float scale = mHeight / originalHeight / 2.0f;
            
			Bitmap bitmap = Bitmap.createBitmap(
    		    (int) (originalWidth * scale),
    		    (int) (originalHeight * scale), 
    		    Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap); 
			canvas.drawPicture(pd.getPicture(), new Rect(0, 0, (int) (originalWidth * scale), (int) (originalHeight * scale)));
			
			// Uses the same decimal-string key as drawSVGImage, so whichever path runs first fills
			// the cache for the other, whatever resolution it chose.
			memoryCache.put(""+photoToLoad.m_nResID, bitmap);
			drawImage(bitmap);
			drawSVGImage(photoToLoad.m_nResID);
        }
    }
	
	/**
	 * Carries the resource ID handed from queuePhoto to PhotosLoader.
	 */
	private class PhotoToLoad
    {
        public int m_nResID;
        public PhotoToLoad(int nResID){ m_nResID=nResID; }
    }
	
    private Resources mRes;
    /**
     * Bound to mPaperBitmap by initPaperBitmap; every draw method writes through it.
     */
    private Canvas mCanvas;
    private int mWidth;
    private int mHeight;
    /**
     * Ruled-line spacing in pixels, set from screen density in the constructors.
     */
    private float mRuleDensity;
    private Bitmap mPaperBitmap;
    /**
     * 4 selects image and template pages, 2 a grid, 3 horizontal rules; any other value leaves the
     * page transparent.
     */
    private int mPaperStyle;
    private int mPaperCategory;
    private int mPageNum;
    /**
     * Drawable resource IDs for each side; a value of 0 or less draws nothing in drawImageWithID.
     */
    private int mLeftImage;
    private int mRightImage;
	/**
	 * Fixed subcategory used in place of Constants.sSubCategory whenever bIsForTemp is true.
	 */
	private long mSubCategory;
	private boolean bIsForTemp = false;
    private boolean mIsRight;
    /**
     * Raised by setPaper and setSide and cleared by transfer, which redraws only while it is set.
     */
    public boolean mRedraw;
    private int mPaperLinesColor;
    private static final float RULE_DENSITY = 20.0f;
    /**
     * Per-instance bitmap cache keyed by resource ID as a string.
     */
    MemoryCache memoryCache=new MemoryCache();
    ExecutorService executorService;
    /**
     * Builds a layer that reads its subcategory from the shared Constants.sSubCategory at each
     * draw.
     */
    public PaperLayer(Context context) {
        mRes = context.getResources();
        mCanvas = new Canvas();
        // For example, density 2.0 gives a 40-pixel spacing between rules.
        mRuleDensity = mRes.getDisplayMetrics().density * RULE_DENSITY;
        mRedraw = false;
        mPaperLinesColor = mRes.getColor(R.color.paper_line_color);
        executorService=Executors.newFixedThreadPool(5);
    }
    
    /**
     * Same setup as the other constructor, but pins the subcategory so this layer ignores later
     * changes to Constants.sSubCategory.
     */
    public PaperLayer(Context context, long nSubCategory) {
        mRes = context.getResources();
        mCanvas = new Canvas();
        mRuleDensity = mRes.getDisplayMetrics().density * RULE_DENSITY;
        mRedraw = false;
        mPaperLinesColor = mRes.getColor(R.color.paper_line_color);
        executorService=Executors.newFixedThreadPool(5);
        mSubCategory = nSubCategory;
        bIsForTemp = true;
    }
    
    public void setPageNum(int nPage) {
    	mPageNum = nPage;
    }
    

    /**
     * Must run before transfer, since mPaperBitmap is null until then. It leaves mRedraw
     * unchanged, so after a resize the new blank bitmap is only drawn once setPaper or setSide
     * raises the flag.
     */
    public void init(int w, int h) {
        mHeight = h;
        mWidth = w;
        
        initPaperBitmap(w, h);
        
    }
    
    void drawPaper() {
        // Clears to fully transparent so content from the previous paper does not show under the
        // new one.
        mPaperBitmap.eraseColor(0);
        switch (mPaperStyle) {
            case 4:
            	{
	            	// Category 6 chooses between a label page and one of the SVG templates for
	            	// each subcategory.
	            	if(mPaperCategory == 6) {
	            		long nSubCat;
	            		// When bIsForTemp is false, every branch ends at Constants.sSubCategory.
	            		if(bIsForTemp)
	            			nSubCat = mSubCategory;
	            		else
	            			if(bIsForTemp)
	            				nSubCat = mSubCategory;
	            		else
	            			nSubCat = Constants.sSubCategory;
	            		drawWineImage(nSubCat);
	            	} else if (mPaperCategory == 4) {
	            		long nSubCat;
	            		if(bIsForTemp)
	            			nSubCat = mSubCategory;
	            		else
	            			nSubCat = Constants.sSubCategory;
	            		// In category 4 only subcategory 7 draws anything; every other value
	            		// leaves the cleared page blank.
	            		if(nSubCat == 7) {
	            			drawRows();
	            		}
	            	} else if (mPaperCategory == 7) { // IAPReceipe
	            		long nSubCat;
	            		if(bIsForTemp)
	            			nSubCat = mSubCategory;
	            		else
	            			nSubCat = Constants.sSubCategory;
	            		// Subcategories 0 through 9 all follow the same rule: page 0 shows the
	            		// text label, and later pages show the template for that subcategory.
	            		// Values outside 0–9 draw nothing.
	            		if(nSubCat == 0) {
	            			if(mPageNum == 0)
	            				drawIAPReceipeLabel();
	            			else
	            				drawIAPReceipeImage(nSubCat);
	            		} else if(nSubCat == 1) {
	            			if(mPageNum == 0)
	            				drawIAPReceipeLabel();
	            			else
	            				drawIAPReceipeImage(nSubCat);
	            		} else if(nSubCat == 2) {
	            			if(mPageNum == 0)
	            				drawIAPReceipeLabel();
	            			else
	            				drawIAPReceipeImage(nSubCat);
	            		} else if(nSubCat == 3) {
	            			if(mPageNum == 0)
	            				drawIAPReceipeLabel();
	            			else
	            				drawIAPReceipeImage(nSubCat);
	            		} else if(nSubCat == 4) {
	            			if(mPageNum == 0)
	            				drawIAPReceipeLabel();
	            			else
	            				drawIAPReceipeImage(nSubCat);
	            		} else if(nSubCat == 5) {
	            			if(mPageNum == 0)
	            				drawIAPReceipeLabel();
	            			else
	            				drawIAPReceipeImage(nSubCat);
	            		} else if(nSubCat == 6) {
	            			if(mPageNum == 0)
	            				drawIAPReceipeLabel();
	            			else
	            				drawIAPReceipeImage(nSubCat);
	            		} else if(nSubCat == 7) {
	            			if(mPageNum == 0)
	            				drawIAPReceipeLabel();
	            			else
	            				drawIAPReceipeImage(nSubCat);
	            		} else if(nSubCat == 8) {
	            			if(mPageNum == 0)
	            				drawIAPReceipeLabel();
	            			else
	            				drawIAPReceipeImage(nSubCat);
	            		} else if(nSubCat == 9) {
	            			if(mPageNum == 0)
	            				drawIAPReceipeLabel();
	            			else
	            				drawIAPReceipeImage(nSubCat);
	            		}
	            	} else if (mPaperCategory == 8) { // Beer
	            		long nSubCat;
	            		if(bIsForTemp)
	            			nSubCat = mSubCategory;
	            		else
	            			nSubCat = Constants.sSubCategory;
	            		// The beer and traveller branches apply the page-0 label rule inside their
	            		// own methods.
	            		drawBeer(nSubCat);
	            	} else if (mPaperCategory == 9) {	// Traveller
	            		long nSubCat;
	            		if(bIsForTemp)
	            			nSubCat = mSubCategory;
	            		else
	            			nSubCat = Constants.sSubCategory;
	            		drawTraveller(nSubCat);
	            	} else if(mPaperCategory == 5) {
	            		long nSubCat;
	            		if(bIsForTemp)
	            			nSubCat = mSubCategory;
	            		else
	            			nSubCat = Constants.sSubCategory;
	            		// In category 5 only subcategory 11 gets rows.
	            		if(nSubCat == 11) {
	            			drawRows();
	            		}
	            	}
	            	else if (mPaperCategory == 3) {
	                    // Storyboard
	            		int resourceID;
	                    // The storyboard template has a mirrored variant for each side of the
	                    // spread.
	                    if (mIsRight)
	                        resourceID = R.raw.storyboard_large_dx;
	                    else
	                        resourceID = R.raw.storyboard_large_sx;
	                    drawSVGImage(resourceID);
	                } else if (mPaperCategory == 2) {
	                    // Weekly notebook
	                    int resourceID = R.raw.weekly_notebook_alternative_large;
	                    drawSVGImage(resourceID);
	                } else {
	                    // Categories not matched above draw the side's drawable from setPaper.
	                    drawImage();
	                }
	                break;
            	}
            case 2:
                // Grid: horizontal rules first, then vertical, both into the same bitmap.
                drawRules();
                drawVerticalRules();
                break;
            case 3:
                drawRules();
                break;
        }
    }
    
    /**
     * Draws the wine list entry for the current subcategory as the page heading. The subcategory
     * must be a valid index into R.array.wine_list, or the array access throws.
     */
    private void drawWineLabel() {
    	CharSequence[] categories;
    	categories = mRes.getTextArray(R.array.wine_list);
		CharSequence text;
		Paint p;
		text = categories[(int) (bIsForTemp ? mSubCategory : Constants.sSubCategory)];
	    p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
	    p.setTextSize(50);
	    p.setColor(Color.BLACK);
	    // Position (100, 150) is the text baseline in raw pixels and is not scaled by density.
	    mCanvas.drawText(text, 0, text.length(), 100, 150, p);
    }
    
    /**
     * Same heading layout with a fixed table of 10 names, so only subcategories 0–9 are valid
     * indexes.
     */
    private void drawIAPReceipeLabel() {
    	CharSequence[] categories = {"Planning", "Useful measures and conversions", "Appetizers",
    			"First Courses", "Main Dishes", "Side Dishes",
    			"Cocktails", "Blank", "Food Calendare", "Food Facts"};
		CharSequence text;
		Paint p;
		text = categories[(int) (bIsForTemp ? mSubCategory : Constants.sSubCategory)];
	    p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
	    p.setTextSize(50);
	    p.setColor(Color.BLACK);
	    mCanvas.drawText(text, 0, text.length(), 100, 150, p);
    }
    
    /**
     * Heading taken from R.array.receipt_list, indexed by the current subcategory.
     */
    private void drawReceiptLabel() {
    	CharSequence[] categories;
    	categories = mRes.getTextArray(R.array.receipt_list);
		CharSequence text;
		Paint p;
		text = categories[(int) (bIsForTemp ? mSubCategory : Constants.sSubCategory)];
	    p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
	    p.setTextSize(50);
	    p.setColor(Color.BLACK);
	    mCanvas.drawText(text, 0, text.length(), 100, 150, p);
    }
    
    /**
     * Heading from a fixed table of 17 names; a subcategory above 16 throws.
     */
    private void drawWellnessLabel() {
    	CharSequence[] categories = {"Weekly Goals", "Monthly Goals", "Breakthrough Moments",
    			"Exercise Log", "Daily diet", "Vitamins-Herbs-Other",
    			"Healthcare", "Body Therapy", "Games-Sports", "Inspiration",
    			"Planning", "Rows", "Blank", "Food Calendar", "Food Facts",
    			"International Sizes", "Useful Measures and Conversions"
    	};
		CharSequence text;
		Paint p;
		text = categories[(int) (bIsForTemp ? mSubCategory : Constants.sSubCategory)];
	    p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
	    p.setTextSize(50);
	    p.setColor(Color.BLACK);
	    mCanvas.drawText(text, 0, text.length(), 100, 150, p);
    }
    
    /**
     * Heading from a fixed table of 9 names, matching beer subcategories 0–8.
     */
    private void drawBeerLabel() {
    	CharSequence[] categories = {"Tastings", "My Cellar", "Recipes",
    			"My Addresses", "Home Brewing", "Blank pages",
    			"Coasters", "Glossary", "Glasses Pouring"
    	};
		CharSequence text;
		Paint p;
		text = categories[(int) (bIsForTemp ? mSubCategory : Constants.sSubCategory)];
	    p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
	    p.setTextSize(50);
	    p.setColor(Color.BLACK);
	    mCanvas.drawText(text, 0, text.length(), 100, 150, p);
    }
    
    /**
     * Heading from a fixed table of 14 names, matching traveller subcategories 0–13.
     */
    private void drawTravellerLabel() {
    	CharSequence[] categories = {"Personal Details", "Airlines Fidelity cards", "Wishlist",
    			"Planning", "Weekends", "Short Trips",
    			"Long Trips", "Blank Pages", "Words and Names", "Flight Duration",
    			"International Airports", "Temperatures and Days of Rain",
    			"Checklist", "Time Zones"
    	};
		CharSequence text;
		Paint p;
		text = categories[(int) (bIsForTemp ? mSubCategory : Constants.sSubCategory)];
	    p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
	    p.setTextSize(50);
	    p.setColor(Color.BLACK);
	    mCanvas.drawText(text, 0, text.length(), 100, 150, p);
    }
    


    /**
     * Draws the drawable for whichever side setSide last chose.
     */
    private void drawImage() {
		drawImageWithID(mIsRight ? mRightImage : mLeftImage);
	}
    
    /**
     * On a cache hit the stored bitmap is drawn directly. On a miss the SVG is parsed, rasterized,
     * cached, then drawn.
     */
    public void drawSVGImage(int nResID) {
    	Bitmap bitmap = memoryCache.get(""+nResID);
    	if (bitmap!=null)
    		drawImage(bitmap);
    	else
    	{
			SVG svg = SVGParser.getSVGFromResource(mRes, nResID);
			PictureDrawable pd = svg.createPictureDrawable();
			float originalWidth = pd.getIntrinsicWidth();
			float originalHeight = pd.getIntrinsicHeight();
			// Scales the picture to the full layer height. For example, a 600x800 SVG with mHeight
			// 1600 gives scale 2 and a 1200x1600 bitmap, which drawImage then draws at scale 1.
			float scale = mHeight / originalHeight / 1.0f;
			Bitmap bm = Bitmap.createBitmap(
	    		    (int) (originalWidth * scale),
	    		    (int) (originalHeight * scale), 
	    		    Bitmap.Config.ARGB_8888);
	    	Canvas canvas = new Canvas(bm); 
	    	canvas.drawPicture(pd.getPicture(), new Rect(0, 0, (int) (originalWidth * scale), (int) (originalHeight * scale)));
	    	memoryCache.put(""+nResID, bm);
	    	drawImage(bm);
    	}
    	
    }
    
    /**
     * Hands the resource to a pool thread and returns at once; the page is drawn whenever
     * PhotosLoader finishes.
     */
    private void queuePhoto(int nResID)
    {
        PhotoToLoad p=new PhotoToLoad(nResID);
        executorService.submit(new PhotosLoader(p));
    }
    
    private void drawImageWithID(int nResID) {
    	// A non-positive ID means this side has no image, so nothing is drawn.
    	if (nResID>0)
    	{
			Drawable drawable=mRes.getDrawable(nResID);
			// The cast requires the resource to be a bitmap drawable; any other drawable type
			// throws ClassCastException.
			Bitmap image=((BitmapDrawable)drawable).getBitmap();
			drawImage(image);
    	}
	}

    /**
     * Fits the image to the layer height and centres it horizontally. For a 1080x1920 layer and a
     * 600x800 image, scale is 2.4 and the scaled width is 1440, so xTranslation is -180 and 180
     * pixels are cut off each side.
     */
    private void drawImage(Bitmap image) {
        if (image != null) {
            float originalWidth = image.getWidth();
            float originalHeight = image.getHeight();
            float scale = mHeight / originalHeight;
            float xTranslation = (mWidth - originalWidth * scale) / 2.0f;
            float yTranslation = (mHeight - originalHeight * scale) / 2.0f;
            Matrix transformation = new Matrix();
            transformation.postTranslate(xTranslation, yTranslation);
            // preScale after postTranslate makes the matrix translate·scale, so the scale acts on
            // image pixels and the translation stays in layer pixels.
            transformation.preScale(scale, scale);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            mCanvas.drawBitmap(image, transformation, paint);
        }
	}
    
    /**
     * Starts from the side's drawable ID and overrides it for subcategories 0–9, so any other
     * value draws that drawable as an SVG.
     */
    private void drawIAPReceipeImage(long nCategory) {
    	int resourceID;
    	if (mIsRight)
            resourceID = mRightImage;
        else
            resourceID = mLeftImage;
    	if(nCategory == 0) {
    		resourceID = R.raw.planning;
    	} else if(nCategory == 1) {
    		resourceID = R.raw.useful_measures_and_conversion;
    	} else if(nCategory == 2) {
    		if (mIsRight)
                resourceID = R.raw.recipe_page_1_2;
            else
                resourceID = R.raw.recipe_page_2_2;
    	} else if(nCategory == 3) {
    		if (mIsRight)
                resourceID = R.raw.recipe_page_1_2;
            else
                resourceID = R.raw.recipe_page_2_2;
    	} else if(nCategory == 4) {
    		if (mIsRight)
                resourceID = R.raw.recipe_page_1_2;
            else
                resourceID = R.raw.recipe_page_2_2;
    	} else if(nCategory == 5) {
    		if (mIsRight)
                resourceID = R.raw.recipe_page_1_2;
            else
                resourceID = R.raw.recipe_page_2_2;
    	} else if(nCategory == 6) {
    		if (mIsRight)
                resourceID = R.raw.cocktail_page_1_2;
            else
                resourceID = R.raw.cocktail_page_2_2;
    	} else if(nCategory == 7) {
    		resourceID = R.raw.blank_page;
    	} else if(nCategory == 8) {
    		// The four calendar sheets repeat with the page number; for example, page 5 gives 5 %
    		// 4 = 1 and shows the first sheet again.
    		if(mPageNum % 4 == 1)
    			resourceID = R.raw.food_calendar_1_4;
    		else if(mPageNum % 4 == 2)
    			resourceID = R.raw.food_calendar_2_4;
    		else if(mPageNum % 4 == 3)
    			resourceID = R.raw.food_calendar_3_4;
    		else if(mPageNum % 4 == 0)
    			resourceID = R.raw.food_calendar_4_4;
    	} else if(nCategory == 9) {
    		// Three fact sheets cycle the same way, with pages 3, 6 and 9 showing the third.
    		if(mPageNum % 3 == 1)
    			resourceID = R.raw.food_facts_1_3;
    		else if(mPageNum % 3 == 2)
    			resourceID = R.raw.food_facts_2_3;
    		else if(mPageNum % 3 == 0)
    			resourceID = R.raw.food_facts_3_3;
    	}
    	drawSVGImage(resourceID);
    }
    
    /**
     * Page 0 of each beer subcategory shows the heading. Later pages show a template, and
     * multi-sheet templates cycle by page number modulo their sheet count.
     */
    private void drawBeer(long nCategory) {
    	int resourceID;
    	if (mIsRight)
            resourceID = mRightImage;
        else
            resourceID = mLeftImage;
    	
    	if(nCategory == 0) {
    		if(mPageNum == 0)
    			drawBeerLabel();
    		else
    			drawSVGImage(R.raw.tastings);
    	} else if(nCategory == 1) {
    		if(mPageNum == 0)
    			drawBeerLabel();
    		else
    			drawSVGImage(R.raw.my_cellar);
    	} else if(nCategory == 2) {
    		if(mPageNum == 0)
    			drawBeerLabel();
    		else {
    			if(mPageNum % 2 == 1)
    				drawSVGImage(R.raw.recipes_1);
    			else if(mPageNum % 2 == 0)
    				drawSVGImage(R.raw.recipes_2);
    		}
    	} else if(nCategory == 3) {
    		if(mPageNum == 0)
    			drawBeerLabel();
    		else {
    			drawSVGImage(R.raw.my_addresses);
    		}
    	} else if(nCategory == 4) {
    		if(mPageNum == 0)
    			drawBeerLabel();
    		else {
    			drawSVGImage(R.raw.home_brewing);
    		}
    	} else if(nCategory == 5) {
    		if(mPageNum == 0)
    			drawBeerLabel();
    		else {
    			drawSVGImage(R.raw.blank_pages);
    		}
    	} else if(nCategory == 6) {
    		if(mPageNum == 0)
    			drawBeerLabel();
    		else {
    			if(mPageNum % 2 == 1)
    				drawSVGImage(R.raw.coaster_1);
    			else if(mPageNum % 2 == 0)
    				drawSVGImage(R.raw.coaster_2);
    		}
    	} else if(nCategory == 7) {
    		if(mPageNum == 0)
    			drawBeerLabel();
    		else {
    			// Glossary spans four sheets; for example, page 6 gives 6 % 4 = 2 and shows the
    			// second.
    			if(mPageNum % 4 == 1)
    				drawSVGImage(R.raw.glossary_1);
    			else if(mPageNum % 4 == 2)
    				drawSVGImage(R.raw.glossary_2);
    			else if(mPageNum % 4 == 3)
    				drawSVGImage(R.raw.glossary_3);
    			else if(mPageNum % 4 == 0)
    				drawSVGImage(R.raw.glossary_4);
    		}
    	} else if(nCategory == 8) {
    		if(mPageNum == 0)
    			drawBeerLabel();
    		else {
    			if(mPageNum % 4 == 1)
    				drawSVGImage(R.raw.glasses_pouring_1);
    			else if(mPageNum % 4 == 2)
    				drawSVGImage(R.raw.glasses_pouring_2);
    			else if(mPageNum % 4 == 3)
    				drawSVGImage(R.raw.glasses_pouring_3);
    			else if(mPageNum % 4 == 0)
    				drawSVGImage(R.raw.glasses_pouring_4);
    		}
    	}
    }
    
    /**
     * Same label-then-template pattern as drawBeer, for the 14 traveller subcategories. Sheet
     * counts of 2, 4 or 6 set the modulus used to cycle.
     */
    private void drawTraveller(long nCategory) {    	
    	if(nCategory == 0) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			if(mPageNum % 2 == 1)
    				drawSVGImage(R.raw.personal_details_1);
    			else if(mPageNum % 2 == 0)
    				drawSVGImage(R.raw.personal_details_2);
    		}
    	} else if(nCategory == 1) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			if(mPageNum % 2 == 1)
    				drawSVGImage(R.raw.airline_loyalty_cards_1);
    			else if(mPageNum % 2 == 0)
    				drawSVGImage(R.raw.airline_loyalty_cards_2);
    		}
    	} else if(nCategory == 2) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			drawSVGImage(R.raw.wishlist);
    		}
    	} else if(nCategory == 3) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			if(mPageNum % 2 == 1)
    				drawSVGImage(R.raw.planning_1);
    			else if(mPageNum % 2 == 0)
    				drawSVGImage(R.raw.planning_2);
    		}
    	} else if(nCategory == 4) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			if(mPageNum % 2 == 1)
    				drawSVGImage(R.raw.weekends_1);
    			else if(mPageNum % 2 == 0)
    				drawSVGImage(R.raw.weekends_2);
    		}
    	} else if(nCategory == 5) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			if(mPageNum % 4 == 1)
    				drawSVGImage(R.raw.short_trips_1);
    			else if(mPageNum % 4 == 2)
    				drawSVGImage(R.raw.short_trips_2);
    			else if(mPageNum % 4 == 3)
    				drawSVGImage(R.raw.short_trips_3);
    			else if(mPageNum % 4 == 0)
    				drawSVGImage(R.raw.short_trips_4);
    		}
    	} else if(nCategory == 6) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			// Six sheets; page 7 gives 7 % 6 = 1 and wraps back to the first.
    			if(mPageNum % 6 == 1)
    				drawSVGImage(R.raw.long_trips_1);
    			else if(mPageNum % 6 == 2)
    				drawSVGImage(R.raw.long_trips_2);
    			else if(mPageNum % 6 == 3)
    				drawSVGImage(R.raw.long_trips_3);
    			else if(mPageNum % 6 == 4)
    				drawSVGImage(R.raw.long_trips_4);
    			else if(mPageNum % 6 == 5)
    				drawSVGImage(R.raw.long_trips_5);
    			else if(mPageNum % 6 == 0)
    				drawSVGImage(R.raw.long_trips_6);
    		}
    	} else if(nCategory == 7) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			drawSVGImage(R.raw.blank_pages);
    		}
    	} else if(nCategory == 8) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			if(mPageNum % 4 == 1)
    				drawSVGImage(R.raw.words_and_names_1);
    			else if(mPageNum % 4 == 2)
    				drawSVGImage(R.raw.words_and_names_2);
    			else if(mPageNum % 4 == 3)
    				drawSVGImage(R.raw.words_and_names_3);
    			else if(mPageNum % 4 == 0)
    				drawSVGImage(R.raw.words_and_names_4);
    		}
    	} else if(nCategory == 9) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			if(mPageNum % 2 == 1)
    				drawSVGImage(R.raw.flight_duration_1);
    			else if(mPageNum % 2 == 0)
    				drawSVGImage(R.raw.flight_duration_2);
    		}
    	} else if(nCategory == 10) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			if(mPageNum % 4 == 1)
    				drawSVGImage(R.raw.international_airports_1);
    			else if(mPageNum % 4 == 2)
    				drawSVGImage(R.raw.international_airports_2);
    			else if(mPageNum % 4 == 3)
    				drawSVGImage(R.raw.international_airports_3);
    			else if(mPageNum % 4 == 0)
    				drawSVGImage(R.raw.international_airports_4);
    		}
    	} else if(nCategory == 11) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			if(mPageNum % 2 == 1)
    				drawSVGImage(R.raw.temperatures_and_days_of_rain_1);
    			else if(mPageNum % 2 == 0)
    				drawSVGImage(R.raw.temperatures_and_days_of_rain_2);
    		}
    	} else if(nCategory == 12) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			drawSVGImage(R.raw.checklist);
    		}
    	} else if(nCategory == 13) {
    		if(mPageNum == 0)
    			drawTravellerLabel();
    		else {
    			if(mPageNum % 2 == 1)
    				drawSVGImage(R.raw.time_zones_1);
    			else if(mPageNum % 2 == 0)
    				drawSVGImage(R.raw.time_zones_2);
    		}
    	}
    	
    }
    
    /**
     * Wine subcategories 0–9 use one template each, except the glossary, which alternates two
     * sheets on odd and even pages.
     */
    private void drawWineImage(long nCategory) {
    	if(nCategory == 0) {
    		if(mPageNum == 0)
    			drawWineLabel();
    		else
    			drawSVGImage(R.raw.sparkling);
    	}  else if(nCategory == 1) {
    		if(mPageNum == 0)
    			drawWineLabel();
    		else
    			drawSVGImage(R.raw.white);
    	}  else if(nCategory == 2) {
    		if(mPageNum == 0)
    			drawWineLabel();
    		else
    			drawSVGImage(R.raw.rose);
    	}  else if(nCategory == 3) {
    		if(mPageNum == 0)
    			drawWineLabel();
    		else
    			drawSVGImage(R.raw.red);
    	}  else if(nCategory == 4) {
    		if(mPageNum == 0)
    			drawWineLabel();
    		else
    			drawSVGImage(R.raw.sweet);
    	}  else if(nCategory == 5) {
    		if(mPageNum == 0)
    			drawWineLabel();
    		else
    			drawSVGImage(R.raw.fortified);
    	}  else if(nCategory == 6) {
    		if(mPageNum == 0)
    			drawWineLabel();
    		else
    			drawSVGImage(R.raw.spirits);
    	}  else if(nCategory == 7) {
    		if(mPageNum == 0)
    			drawWineLabel();
    		else
    			drawSVGImage(R.raw.blank_pages);
    	}  else if(nCategory == 8) {
    		if(mPageNum == 0)
    			drawWineLabel();
    		else
    			drawSVGImage(R.raw.useful_measures_and_conversions);
    	}  else if(nCategory == 9) {
    		if(mPageNum == 0)
    			drawWineLabel();
    		else {
    			if(mPageNum % 2 == 1)
    				drawSVGImage(R.raw.wine_glossary_1);
    			else if(mPageNum % 2 == 0)
    				drawSVGImage(R.raw.wine_glossary_2);
    		}
    	} 	
    }

    /**
     * Keeps the existing bitmap when the size is unchanged and frees it first when the size
     * differs. ARGB_4444 stores 4 bits per channel, half the memory of ARGB_8888.
     */
    private void initPaperBitmap(int w, int h) {
        if (mPaperBitmap != null
                && (mPaperBitmap.getWidth() != w || mPaperBitmap.getHeight() != h)) {
            mPaperBitmap.recycle();
            mPaperBitmap = null;
        }
        if (mPaperBitmap == null)
            mPaperBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        // Rebinding on every call keeps mCanvas pointing at the current bitmap after a
        // reallocation.
        mCanvas.setBitmap(mPaperBitmap);
    }

    private void drawRows() {
        // The count comes from the normal rule spacing, but the rows are 7.5 times further apart.
        // With mHeight 1600 and spacing 40 the loop reaches y = 39 × 300, and every row past the
        // bottom edge is clipped by the canvas.
        int lines = (int) (mHeight / mRuleDensity);
        Path rules = new Path();
        for (int i = 1; i < lines; i ++) {
            float y = i * mRuleDensity * 7.5f;
            rules.moveTo(0, y);
            rules.lineTo(mWidth, y);
        }
        drawRulePath(rules);
    }
    
    private void drawRules() {
        // With mHeight 1600 and spacing 40 there are 40 slots, and lines are drawn at y = 40
        // through 1560. Starting at 1 and stopping before lines leaves no rule on the top or
        // bottom edge.
        int lines = (int) (mHeight / mRuleDensity);
        Path rules = new Path();
        for (int i = 1; i < lines; i ++) {
            float y = i * mRuleDensity;
            rules.moveTo(0, y);
            rules.lineTo(mWidth, y);
        }
        drawRulePath(rules);
    }

    private void drawVerticalRules() {
        // Same spacing rule across the width, giving the columns of the grid style.
        int lines = (int) (mWidth / mRuleDensity);
        Path rules = new Path();
        for (int i = 1; i < lines; i ++) {
            float x = i * mRuleDensity;
            rules.moveTo(x, 0);
            rules.lineTo(x, mHeight);
        }
        drawRulePath(rules);
    }

    /**
     * Strokes all rules as one path in one call, 0.7 pixels wide and anti-aliased, in the paper
     * line colour from resources.
     */
    private void drawRulePath(Path rules) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(0.7f);
        p.setColor(mPaperLinesColor);
        mCanvas.drawPath(rules, p);
    }

    /**
     * Only records the settings and raises mRedraw; drawing is deferred to the next transfer. It
     * always returns true.
     */
    public boolean setPaper(int paperStyle, int paperCategory, int leftPage, int rightPage) {
        mPaperStyle = paperStyle;
        mPaperCategory = paperCategory;
        mLeftImage = leftPage;
        mRightImage = rightPage;
        mRedraw = true;
        return true;
    }
    
    

    public void transfer(Canvas target) {
        if (mRedraw) {
            // The flag is cleared before drawing, so each setPaper or setSide call causes at most
            // one redraw.
            mRedraw = false;
            drawPaper();
        }
        // Blits at the origin without scaling, so the target is expected to match the size given
        // to init.
        target.drawBitmap(mPaperBitmap, 0, 0, null);
    }

    public void setSide(boolean right) {
        mIsRight = right;
        // Only styles 4, 3 and 2 draw anything, so other styles need no redraw when the side
        // changes.
        if (mPaperStyle == 4 || mPaperStyle == 3 || mPaperStyle == 2)
            mRedraw = true;
    }
    
    /**
     * Returns the style last passed to setPaper, or 0 if setPaper has not been called.
     */
    public int getPaper() {
    	return mPaperStyle;    	
    }
}
