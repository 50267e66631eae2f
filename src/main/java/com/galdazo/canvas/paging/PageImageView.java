/*
 * Draws one page thumbnail. With no page it shows a centred "add" icon. Otherwise it draws the
 * page bitmap and any asynchronously loaded image scaled over the whole view, then a dark label
 * box with an index and an optional bookmark icon. setPage picks the state and background from the
 * page number, onSizeChanged fixes the drawing target, and onDraw lays everything out from that
 * state. setDrawable hooks the asynchronous image so that its changes trigger a redraw.
 */
package com.galdazo.canvas.paging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.galdazo.android.R;
import com.galdazo.canvas.paging.PagingWorkFragment.AsyncBitmap;
import com.galdazo.data.Constants;
import com.galdazo.util.L;

public class PageImageView extends View {

	/**
	 * Display states: setPageGravity stores one of these in mState, and onDraw branches on it both
	 * for the image and for the label.
	 */
	public static final int NO_PAGE = 0;
	public static final int LEFT_GRAVITY = 1;
	public static final int RIGHT_GRAVITY = 2;
	
	/**
	 * Destination rectangle covering the whole view, kept equal to the view bounds by
	 * onSizeChanged and shared by both image draws.
	 */
	private Rect mTarget;
	
	private Bitmap mPage;
	private Bitmap mBookmark;
	private Bitmap mAddButton;
	
	/**
	 * Reused on every draw for the label box, so no rectangle is allocated inside onDraw.
	 */
	private RectF mRect = new RectF();
	
	private TextPaint mTextPaint;

	private String mPageNumStr;
	private AsyncBitmap mAsyncPage;
	
	private Paint mBlackPaint;
	private boolean mBookmarked;
	
	private float mMargin;
	private int mRectSize;
	
	private int mHeight;

	private int mWidth;

	private int mState;

	private int mPageNum;

	private long mCategory;

	private int mIndex;
	
	public PageImageView(Context context) {
		super(context);
		init();
	}

	public PageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PageImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Runs before the target, paints and icons below exist. It only sets fields and the
		// background and requests a redraw; drawing happens later, once everything is built.
		setPage(1, Constants.sSubCategory, 1);		
		mTarget = new Rect();
		
		mBookmarked = false;

		mMargin = getResources().getDimension(R.dimen.activity_horizontal_margin);
		mRectSize = getResources().getDimensionPixelSize(R.dimen.text_rect);

		mBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBlackPaint.setColor(getResources().getColor(R.color.dark));
		mBlackPaint.setStyle(Style.FILL);
		
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Align.CENTER);
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.pgnum));
		mTextPaint.setColor(Color.WHITE);
		
		mBookmark = BitmapFactory.decodeResource(getResources(), R.drawable.ico_bookmark);
		mAddButton = BitmapFactory.decodeResource(getResources(), R.drawable.ico_menu_addnotebook_gold_off);
	}
	
	public void setBookmarked(boolean bookmarked) {
		mBookmarked = bookmarked;
		invalidate();
	}
	
	public boolean isBookmarked() {
		return mBookmarked;
	}
	
	public int getPage() {
		return mPageNum;
	}
	
	public long getCategory() {
		return mCategory;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	private void setPageGravity(int side) {
		mState = side;
		switch(mState) {
		case NO_PAGE:
			setBackgroundResource(R.drawable.btn_addpage_vertical);
			break;
		case LEFT_GRAVITY:
			setBackgroundResource(R.drawable.btn_thumb_page_sx);
			break;
		case RIGHT_GRAVITY:
			setBackgroundResource(R.drawable.btn_thumb_page_dx);
			break;
		}
		invalidate();
	}
	
	/**
	 * The label shows nIndex, not pageNum, so setPage(4, c, 3) gives a left-gravity page labelled
	 * "3". A pageNum of -1 selects the empty add-page state.
	 */
	public void setPage(final int pageNum, final long category, final int nIndex) {
		mPageNum = pageNum;
		mCategory = category;
		mIndex = nIndex;
		mPageNumStr = Integer.toString(nIndex);
		if (pageNum == -1) {
			setPageGravity(NO_PAGE);
		} else if ((pageNum % 2) == 0) { // Even => left page
			setPageGravity(LEFT_GRAVITY);
		} else {
			setPageGravity(RIGHT_GRAVITY);
		}
	}
		
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		mTarget.left = 0;
		mTarget.top = 0;
		mTarget.right = mWidth;
		mTarget.bottom = mHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		
		L.d("width is"  + mWidth);
		
		if (mState == NO_PAGE) {
			// Centres the icon: with a width of 200 and a 40-pixel-wide icon, cx - bw = 100 - 20 =
			// 80.
			final int bw = mAddButton.getWidth() / 2;
			final int bh = mAddButton.getHeight() / 2;
			final int cx = mWidth / 2;
			final int cy = mHeight / 2;
			canvas.drawBitmap(mAddButton, cx - bw, cy - bh, null);
		} else {
			if (mPage != null) {	
				// Draw the actual page image
				canvas.drawBitmap(mPage, null, mTarget, null);
			}
			
			// The asynchronous image is drawn after the plain bitmap, so it covers it when both
			// are set.
			if (mAsyncPage != null)
				mAsyncPage.draw(canvas, mTarget);
		}
		
		if (mState != NO_PAGE) {
			// The label box is mRectSize square and sits mMargin above the bottom edge. Left pages
			// put it and the bookmark in the right corner, right pages in the left corner.
			mRect.bottom = mHeight - mMargin;
			mRect.top = mHeight - (mMargin + mRectSize);
			float bookmarkX = 0, bookmarkY = 0;
			switch(mState) {
				case LEFT_GRAVITY:
					mRect.left = mWidth - (mMargin + mRectSize);
					bookmarkX = mWidth - ( mMargin + mBookmark.getWidth());
					mRect.right = mWidth - mMargin;
					break;
				case RIGHT_GRAVITY:
					mRect.left = mMargin;
					bookmarkX = mMargin;
					mRect.right = mMargin + mRectSize;
					break;
			}
			canvas.drawRect(mRect, mBlackPaint);
			// The text is centre-aligned horizontally. Adding 0.27 of the box size to the vertical
			// centre lowers the baseline so the glyphs sit roughly mid-box.
			canvas.drawText(mPageNumStr, mRect.centerX(), mRect.centerY() + mRectSize * .27f, mTextPaint);
			if (mBookmarked) {
				// bookmarkY is never changed from 0, so the icon is pinned to the top edge.
				canvas.drawBitmap(mBookmark, bookmarkX, bookmarkY, null);
			}
		}
	}

	/**
	 * Passing null only stops an async image from being drawn; a non-null one gets a change
	 * listener so it can request redraws.
	 */
	public void setDrawable(AsyncBitmap page) {
		
		mAsyncPage = page;
		
		if (mAsyncPage != null) {
			mAsyncPage.setOnChange(new AsyncBitmap.OnChange(){

				@Override
				public void onChange() {
					L.d("Changing page");
					// postInvalidate queues the redraw for the UI thread, so this callback may
					// fire from any thread.
					postInvalidate();
				}
				
			});
		}
		invalidate();
	}

	public void setBitmap(Bitmap page) {
		mPage = page;
		invalidate();
	}
}
