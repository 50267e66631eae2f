/*
 * Supplies a grid-style adapter of sticker images chosen by category, where each sticker is an SVG
 * resource rendered to a bitmap whenever its view is requested. The constructor picks one of four
 * TypedArray resources from the type constant. getView parses the SVG, draws it at twice its size
 * through getBitmapFromSVG, and wraps the image in a centered RelativeLayout. The item methods
 * return resource ids, with -1 for entries that are not resources.
 */
package com.galdazo.canvas.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.galdazo.android.R;

public class StickersAdapter extends BaseAdapter {
	private Context m_context;
	private TypedArray m_aryStickers;
	/**
	 * Category codes for the constructor; STICKER_TYPE_ALL and any value not listed here both give
	 * the full sticker list.
	 */
	public final static int STICKER_TYPE_ALL = 0;
	public final static int STICKER_TYPE_TRAVELLER = 1;
	public final static int STICKER_TYPE_WINE = 2;
	public final static int STICKER_TYPE_BEER = 3;
	
	@SuppressLint("Recycle")
	StickersAdapter(Context context, int nType) {
		super();
		m_context = context;
		
		// The full list is loaded first as the fallback, and the branches below replace it for the
		// three named categories.
		m_aryStickers = context.getResources().obtainTypedArray(R.array.sticker_all);
		
		if(nType == STICKER_TYPE_BEER)
			m_aryStickers = context.getResources().obtainTypedArray(R.array.sticker_beer);
		else if(nType == STICKER_TYPE_WINE)
			m_aryStickers = context.getResources().obtainTypedArray(R.array.sticker_wine);
		else if(nType == STICKER_TYPE_TRAVELLER)
			m_aryStickers = context.getResources().obtainTypedArray(R.array.sticker_traveller);
	}

	@Override
	public int getCount() {
		return m_aryStickers.length();
	}

	@Override
	public Object getItem(int position) {
		// Boxed into an Integer; it is the same value that getItemResourceID returns unboxed.
		return m_aryStickers.getResourceId(position, -1);
	}

	public int getItemResourceID(int position){
		return m_aryStickers.getResourceId(position, -1);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ids are positions, which stay stable because the array never changes once it is built.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call builds a new view and parses and rasterizes
		// the SVG again.
		ImageView imageView = new ImageView(m_context);
		// Software layer type, so the view is drawn without hardware acceleration.
		imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		SVG svg = SVGParser.getSVGFromResource(m_context.getResources(), m_aryStickers.getResourceId(position, -1));
		
		imageView.setImageBitmap(getBitmapFromSVG(svg));
		
		//set image's layout params
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so the margins are 12 raw pixels and do not scale with density.
		lp.setMargins(12, 12, 12, 12);
		imageView.setLayoutParams(lp);

		//add image to layout
		RelativeLayout layout = new RelativeLayout(m_context);
		layout.addView(imageView);
		
		//set layout's gravity
		layout.setGravity(Gravity.CENTER);
		return layout;
	}
	
	public static Bitmap getBitmapFromSVG(SVG svg){
		if (svg == null) {
			return null;
		}
		Picture picture = svg.getPicture();
		float width = picture.getWidth();
		float height = picture.getHeight();
		// Rasterizes at double size: a 48 by 48 picture becomes a 96 by 96 bitmap, and drawPicture
		// stretches the picture to fill it.
		float scale = 2f;
		
		Bitmap bitmap = Bitmap.createBitmap((int)(scale*width), (int)(scale*height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(picture, new Rect(0, 0, (int)(scale*width), (int)(scale*height)));
		return bitmap;
	}
}
