package com.galdazo.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.galdazo.util.L;

/**
 * An EditText laid over the canvas view, with its position applied again on every pre-draw.
 */
public class TextClipView extends EditText
{
	/* This is the cached position from where the view is located, in case it's
	 * moved because of the Keyboard. On its value relies the positioning
	 * method
	 */
	private float mYKeyboard = -1;
	
	
	/* Just some preserved cached state from top reference */
	private float mX, mY;
	
	/* Whether to start editing from here */
	private boolean mStartEdit;
	
	
	
	private final OnFocusChangeListener fFocusChanged = new OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			L.d("FOCUS");
			
			if (hasFocus)
			{
				// The soft keyboard opens only after startEdit(true). Focus alone does not open
				// it.
				if (mStartEdit)
				{
					InputMethodManager imm = (InputMethodManager)
							getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(TextClipView.this, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}
	};
	
	
	
	
	/**
	 * Called each time, so I can properly reposition the View which, if
	 * in the low part of the screen, moved up
	 */
	private ViewTreeObserver.OnPreDrawListener mPreDraw;
	
	
	
	public TextClipView(Context context)
	{
		super(context);
		init(context);
	}

	
	public TextClipView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	
	public TextClipView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	
	/**
	 * @param pCanvasView
	 * @param pWidth
	 * @param pX X position
	 * @param pY Y position
	 */
	private TextClipView(final GaldazoCanvasView pCanvasView,
			float pWidth,
			final float pX,
			final float pY,
			String text)
	{
		super(pCanvasView.getContext());
		
		init(pCanvasView.getContext());
		
		mPreDraw = new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// mX and mY are set only here, so getXPosition and getYPosition return 0 until the
				// first pre-draw.
				mX = pX;
				mY = pY;
				
				
				
				// mYKeyboard replaces Y instead of adding to it. After scrollUpForKeyboard(300)
				// the top sits at y=300.
				float ty = mYKeyboard == -1 ? mY : mYKeyboard;
				
				// setTranslationX and setTranslationY exist from API 11. Older versions move the
				// layout bounds to the same place instead.
				if (Build.VERSION.SDK_INT < 11)
				{
					offsetLeftAndRight((int)pX - getLeft());
					offsetTopAndBottom((int)ty - getTop());
				}
				else
				{
					setTranslationX(pX);
					setTranslationY(ty);
				}
				
				
				// Returning true lets this frame draw.
				return true;
			}
		};
		
		
		setText(text);
		
		// Width is fixed to pWidth and height follows the text. With top-left gravity, translation
		// counts from the parent's top-left.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) pWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		pCanvasView.addView(this, p);
		getViewTreeObserver().addOnPreDrawListener(mPreDraw);
	}
	
	/**
	 * Clone view to be set here
	 * 
	 * 	 
	 * @param pCanvasView
	 * @param clone
	 */
	TextClipView(final GaldazoCanvasView pCanvasView, TextClipObject clone)
	{
		// Rebuilds an editable view at the clip's top-left, with its width and text.
		this(pCanvasView, clone.getObjectMask().width(),
				clone.getObjectMask().left, clone.getObjectMask().top, clone.getText());
	}
	
	
	/**
	 * Create new view from scratch
	 * 
	 * @param pCanvasView
	 * @param pWidth
	 * @param pX X position
	 * @param pY Y position
	 */
	TextClipView(final GaldazoCanvasView pCanvasView,
			float pWidth,
			float pX,
			float pY)
	{
		this(pCanvasView, pWidth, pX, pY, null);
	}
	
	
	
	/**
	 * Restore from original row(y) position. You must call this if you call
	 * {@link #scrollUpForKeyboard(int)}
	 */
	public void restoreFromKeyboardPosition()
	{
		mYKeyboard = -1;
	}
	
	
	
	/**
	 * Scroll view on top to avoid being covered by the keyboard
	 * 
	 * @param keyboardHeight Height of keyboard
	 */
	public void scrollUpForKeyboard(int keyboardHeight)
	{
		// The keyboard height is used directly as the Y translation. -1 means no keyboard offset.
		mYKeyboard = keyboardHeight;
	}

	
	
	
	/* (non-Javadoc)
	 * @see android.widget.TextView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	
	
	private void init(Context context)
	{
		setMinLines(1);
		setOnFocusChangeListener(fFocusChanged);
	}
	
	
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		L.d("Called");
		
		// Applies a startEdit(true) that was called before the view joined the window.
		if (mStartEdit)
		{
			requestFocus();
		}
	}
	
	
	
	@Override
	public boolean onDragEvent(DragEvent event)
	{
		L.d("TEXT DRAG OBJECT");
		
		// Returning true accepts every drag event, so this view keeps receiving the drag.
		return true;
	}
		
	
	
	
	/**
	 * Draws the visible part of this view, without background and cursor.
	 * 
	 * @return The snapshot of this view, saved as a bitmap
	 */
	public Bitmap getScreenshot()
	{
		// The size comes from the current layout. Before layout, width or height is 0 and
		// createBitmap throws.
		Bitmap ret = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(ret);
				
		// Background and cursor stay removed after the capture.
		setBackgroundCompat(null);
		setCursorVisible(false);
		clearComposingText();
		
		draw(c);
		
		return ret;
	}
	
	
	
	
	/* setBackgroundDrawable() is deprecated from API 16 on */
	@SuppressWarnings("deprecation")
	public void setBackgroundCompat(Drawable d)
	{
		// setBackground exists only from API 16.
		if (Build.VERSION.SDK_INT >= 16)
		{
			setBackground(d);
		}
		else
		{
			setBackgroundDrawable(d);
		}
	}
	
	
	
	
	public void startEdit(boolean enable)
	{
		mStartEdit = enable;
		
		if (mStartEdit)
		{
			requestFocus();
		}
	}
	
	
	public float getXPosition() { return mX; }
	
	
	public float getYPosition() { return mY; }
	
}
