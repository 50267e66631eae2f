/*
 * Loads the pages of one journal and edits them, with no view of its own. A loader queries the
 * journal's page rows into an ObjectCursor of AsyncBitmap drawables, each decoding its thumbnail
 * on a background task. Each delivered cursor replaces and closes the previous one in mCursor and
 * goes to OnUpdateListener with items per grid page and grid-page count. Inserts, deletes,
 * reorders and bookmark changes run asynchronously through ContentHandler, tagged by token. A
 * finished insert or delete reloads page m_nDeletedPage and queries the page count.
 */
package com.galdazo.canvas.paging;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.galdazo.android.Galdazo;
import com.galdazo.util.Bitmaps;
import com.galdazo.common.ObjectCursor;
import com.galdazo.common.ObjectCursorLoader;
import com.galdazo.data.Constants;
import com.galdazo.data.Contract;
import com.galdazo.engine.view.PaperLayer;
import com.galdazo.util.AsyncContentHandler;
import com.galdazo.util.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PagingWorkFragment extends Fragment {

	public static final String JOURNAL = "JOURNAL";
	public static final String SELECTED_PAGE = "SELECTED_PAGE";
	public static final String TAG = "PAGING_WORK_FRAGMENT";
	/**
	 * Column names that createFromCursor and updatePageOrder read by name; loadPage queries the
	 * same set.
	 */
	public static final String[] PROJECTION = new String[] {
		"_id", 
		"file", 
		"position",
		"journal",
		"bookmark",
		"subcategory",
		"glasstype",
		"rating",
		"serve"
	};

	private ContentHandler mContentHandler;
	private long mJournalId;
	private OnUpdateListener mOnUpdateListener;
	private ObjectCursor<AsyncBitmap> mCursor;	
	
	/**
	 * Loader id on the activity's LoaderManager, so it shares that id space with any other loader
	 * of the activity.
	 */
	public static final int LOAD_PAGE_COUNT = 1000001;
	public static final int INSERT_TOKEN = 0x2;
	private static final int QUERY_COUNT = 0x3;
	private static final int QUERY_PAGE = 0x2;	
	private static final int DELETE_PAGE = 0x4;
	private static final int UPDATE_BOOKMARK = 0x5;
	private static final int UPDATE_PAGE_ORDER = 0x8;
	
	
	/**
	 * Stays empty until its BitmapLoader has run on a background task; until then draw paints
	 * nothing and getOpacity reports UNKNOWN.
	 */
	public static class AsyncBitmap extends Drawable
	{
		final BitmapLoader mLoader;	    
	    private AsyncTask<Void, Void, Bitmap> mTaskLoader;
	    private int mAlpha = 255;
	    private ColorFilter mColorFilter;
	    private Bitmap mBitmapDrawable;
	    OnChange mOnChange;

	    public AsyncBitmap(BitmapLoader loader)
	    {
	        mLoader = loader;
	    }	    

		public void setOnChange(OnChange c){
			L.d("Changing conf");
			mOnChange = c;
		}
		
	    public AsyncBitmap start(Context context)
	    {
	    	// Without a context nothing starts and the caller gets null, which createFromCursor
	    	// then returns as the cursor entry.
	    	if(context == null)
	    		return null;
	    	final Resources res = context.getApplicationContext().getResources();

	        // The task is created only once, so repeated calls to start never load twice and
	        // simply return this.
	        if(mTaskLoader == null){
	        	mTaskLoader = new AsyncTask<Void, Void, Bitmap>(){	        	
					@Override
					protected Bitmap doInBackground(Void... params) {
						return mLoader.load();
					}
					
					@Override
					protected void onPostExecute(Bitmap bitmap){
						// onPostExecute runs on the UI thread, so the bitmap is set and OnChange
						// fires there; a null result leaves the drawable empty but still fires
						// OnChange.
						setBitmap(res, bitmap);
						if(mOnChange != null){							
							L.d("On Change called");							
							mOnChange.onChange();
						}
					}	
					
				}.execute();
	        }
	      
	        return this;
	    }

	    final void setBitmap(Resources res, Bitmap bitmap)
	    {
	        mBitmapDrawable = bitmap;
	        if (mBitmapDrawable != null)
	        {
	            setAlpha(mAlpha);
	            setColorFilter(mColorFilter);
	            invalidateSelf();
	        }
	    }

	    @Override
	    public void draw(Canvas canvas)
	    {
	        if (mBitmapDrawable != null)
	        {
	            // Draws at the origin at the bitmap's own size; the Rect overload below scales it
	            // into r instead.
	            canvas.drawBitmap(mBitmapDrawable, 0, 0, null);
	        }
	    }
	    
	    public void draw(Canvas canvas, Rect r){
	    	if(mBitmapDrawable != null)
	    		canvas.drawBitmap(mBitmapDrawable, null, r, null);
	    }

	    @Override
	    public void setAlpha(int alpha)
	    {            
	        mAlpha = alpha;
	    }

	    @Override
	    public void setColorFilter(ColorFilter cf)
	    {
	        
	        mColorFilter = cf;
	    }

	    @Override
	    public int getOpacity()
	    {
	        return mBitmapDrawable != null ? PixelFormat.TRANSLUCENT : PixelFormat.UNKNOWN;
	    }
	    
	    /**
		 * Implement this interface to discover when the bitmap load is
		 * completed
		 */
		public interface OnChange{
			public void onChange();
		}
	    
	    /**
	     * Implement this interface to provide the load method
	     * used to load the bitmap.
	     */
	    public interface BitmapLoader
	    {
	        public Bitmap load();
	    }	    
	}
	
	public static PagingWorkFragment create(long journalId){
		final PagingWorkFragment pwf = new PagingWorkFragment();
		final Bundle args = new Bundle();
		args.putLong(JOURNAL, journalId);
		pwf.setArguments(args);
		return pwf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJournalId = getArguments().getLong(JOURNAL, -1);
		// -1 is the default when the JOURNAL argument is absent; create() puts a real id there.
		if(mJournalId == -1) {
			throw new IllegalStateException("invalid journal id");
		}
		mContentHandler =  new ContentHandler(getActivity());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		// restartLoader, unlike initLoader, discards any earlier loader with this id and queries
		// again each time the activity is created.
		getActivity().getSupportLoaderManager().restartLoader(LOAD_PAGE_COUNT, null, mContentHandler);
	}
	
	private class ContentHandler extends AsyncContentHandler 
	implements LoaderManager.LoaderCallbacks<ObjectCursor<AsyncBitmap>>, ObjectCursor.CursorCreator<AsyncBitmap>{

		ContentHandler(Context context) {
			super(context.getContentResolver());
		}
		
		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			super.onDeleteComplete(token, cookie, result);
			// Only DELETE_PAGE has follow-up work here; other tokens get just the base handling.
			switch (token) {
			case DELETE_PAGE:				
				onDeletePageComplete();
				break;			
			default:
				break;
			}
		}
				
		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			super.onInsertComplete(token, cookie, uri);
			switch (token) {
			case INSERT_TOKEN:
				// m_nDeletedPage holds the position addPage gave the new row, so that page is
				// queried, with true carried as the clearIfEmpty cookie.
				loadPage(m_nDeletedPage, true);
				queryCount();
				break;
			default:
				break;
			}
		}
		
		private void onDeletePageComplete(){					
			loadPage(m_nDeletedPage, true);
			queryCount();
		}			

		@Override
		public Loader<ObjectCursor<AsyncBitmap>> onCreateLoader(int id, Bundle args) {
			final ObjectCursorLoader<AsyncBitmap> loader = 
				new ObjectCursorLoader<AsyncBitmap>(getActivity(), Contract.Pages.CONTENT_URI, this, PROJECTION, "journal = "+mJournalId, null, null, false);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<ObjectCursor<AsyncBitmap>> loader,
				ObjectCursor<AsyncBitmap> cursor) {
			
			if(mCursor != null){
				mCursor.close();
			}
			mCursor = cursor;	
			
			// Phones get 4 items per grid page; tablets get 6, or 8 in portrait when an activity
			// is attached.
			int itemsPerPage = 4;
			
			if(Galdazo.isTablet()){
				itemsPerPage = 6;
				if(getActivity() != null)
					if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						itemsPerPage = 8;
					}
			}
			
			if(mCursor != null)
			{
				// Integer division plus one: 13 rows at 8 per page give 1 + 1 = 2 grid pages, and
				// 16 rows give 2 + 1 = 3.
				int totalFlips = mCursor.getCount() / itemsPerPage + 1;
				if(mOnUpdateListener != null){
					mOnUpdateListener.onUpdate(itemsPerPage, totalFlips, mCursor);
					
				}
			}
			
			
			
		}

		@Override
		public void onLoaderReset(Loader<ObjectCursor<AsyncBitmap>> loader) {
			// Disposal is announced to the listener before the cursor it holds is closed.
			if(mOnUpdateListener != null){
				mOnUpdateListener.onDispose();
			}
			if(mCursor != null){
				mCursor.close();
			}			
		}

		@Override
		public AsyncBitmap createFromCursor(Cursor cursor) {
			// Values are copied out while the cursor sits on this row; the loader closure keeps
			// only these copies, since the cursor moves on.
			final int datacol = cursor.getColumnIndexOrThrow("file");
			final int categorycol = cursor.getColumnIndexOrThrow("subcategory");
			final int poscol = cursor.getColumnIndexOrThrow("position");
			final String data = cursor.getString(datacol);
			final long category = cursor.getLong(categorycol);
			final int position = cursor.getInt(poscol);
			return new AsyncBitmap(new AsyncBitmap.BitmapLoader() {
				
				@Override
				public Bitmap load() {
					
					Bitmap bmp = null;

					String strPath=data+".png";					
				
					File f = new File(strPath);
					// With no activity attached, only a blank canvas-sized bitmap is returned and
					// the file is not touched.
					if( getActivity() == null)
					{
						bmp = Bitmap.createBitmap(Constants.sCanvasWidth, Constants.sCanvasHeight, Bitmap.Config.ARGB_8888);
					}
					else
					{
						if(!f.exists())
						{
							// journal types 4 to 9 get a rendered paper background cached to file
							if(Constants.sJournalType == 4 || Constants.sJournalType == 5 || Constants.sJournalType == 6 || Constants.sJournalType == 7
									|| Constants.sJournalType == 8 || Constants.sJournalType == 9)
							{
								bmp = Bitmap.createBitmap(Constants.sCanvasWidth, Constants.sCanvasHeight, Bitmap.Config.ARGB_8888);
								Canvas cacheCanvas = new Canvas(bmp);
								if( ! strPath.endsWith(".png")){
									cacheCanvas.drawColor(Color.rgb(237, 234, 217));
								}
								if(getActivity() == null){
									return bmp;
								}
							// The paper is rendered for this page's subcategory and position, and
							// setSide gets true for even positions and false for odd ones.
							PaperLayer backLayer = new PaperLayer(getActivity(), category);
							backLayer.init(Constants.sCanvasWidth, Constants.sCanvasHeight);
							backLayer.setPaper(4, Constants.sJournalType, 0, 0);																			
							backLayer.setPageNum(position);
							backLayer.setSide(position % 2 == 0);
							backLayer.transfer(cacheCanvas);

							// The rendered page is written to strPath, where the decode below
							// reads it back; on later loads the file exists and this branch is
							// skipped.
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(strPath);
								if(strPath.endsWith(".png")){
									bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
								}else{
									bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								}
								if(bmp != null){
									bmp.recycle();
									bmp = null;
								}

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}finally{
								if(fos != null){
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

							}													
							}
							else
								strPath=new File(f.getParent(), "default.png").getAbsolutePath();
						}	
						// Each branch that does not return a blank bitmap ends here, reading the
						// thumbnail from strPath through Bitmaps.decodeScaled with 400 and 400.
						bmp = Bitmaps.decodeScaled(strPath, 400, 400, false);
					}																						
					return bmp;
				}
			}).start(getActivity());
		}

	}
	
	public void setOnUpdateListener(OnUpdateListener updateListener){
		// Only one listener is held; setting another replaces it.
		mOnUpdateListener = updateListener;
	}
	
	public static interface OnUpdateListener{		
		void onUpdate(int itemsPerPage, int flips, ObjectCursor<AsyncBitmap> cursor);
		void onDispose();
	}

	public ObjectCursor<AsyncBitmap> getCursor() {
		return mCursor;
	}

	public void updatePageOrder(int nPage, int nNewPage) {
		// The row at nNewPage supplies the _id, position and URI; the row at nPage supplies
		// bookmark, file, subcategory, glass type, rating and serve. The update writes page
		// nPage's content into row nNewPage under that row's id and position. mCursor must have
		// loaded, and both indices must be valid positions in it.
		mCursor.moveToPosition(nNewPage);
		final int idcol = mCursor.getColumnIndexOrThrow("_id");
		final int poscol = mCursor.getColumnIndexOrThrow("position");
		final int bookmcol = mCursor.getColumnIndexOrThrow("bookmark");
		final int nData = mCursor.getColumnIndexOrThrow("file");		
		final int nSubCategory = mCursor.getColumnIndexOrThrow("subcategory");
		final int nGlassType = mCursor.getColumnIndexOrThrow("glasstype");
		final int nRating = mCursor.getColumnIndexOrThrow("rating");
		final int nServe = mCursor.getColumnIndexOrThrow("serve");
		final long id = mCursor.getLong(idcol);
		final int pos = mCursor.getInt(poscol);
		final Uri uri = Contract.Pages.pageUri(mJournalId, mCursor.getLong(nSubCategory), pos);
		
		mCursor.moveToPosition(nPage);
		// Any stored bookmark value other than 0 counts as true.
		final boolean bookmarked = mCursor.getInt(bookmcol) == 0 ? false : true;
		final String strData = mCursor.getString(nData);
		final long category = mCursor.getLong(nSubCategory);
		final int glasstype = mCursor.getInt(nGlassType);
		final int rating = mCursor.getInt(nRating);
		final int serve = mCursor.getInt(nServe);
		final ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("position", pos);
		v.put("bookmark",  bookmarked);
		v.put("file", strData);
		v.put("subcategory", category);
		v.put("glasstype", glasstype);
		v.put("rating", rating);
		v.put("serve", serve);
		mContentHandler.startUpdate(UPDATE_PAGE_ORDER, null, uri, v, null, null);				
	}
	
	/**
	 * The new page is appended at position equal to the row count of the current subcategory.
	 * Nothing happens before the first cursor has loaded.
	 */
	public void addPage(){
		if(mCursor != null){
			int total = 0;
			// The count walks the shared cursor and leaves it past the last row; three rows in the
			// current subcategory give position 3.
			for(mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext())
				if(mCursor.getLong(mCursor.getColumnIndexOrThrow("subcategory")) == Constants.sSubCategory) total++;
			final ContentValues v = new ContentValues();
			v.put("journal", mJournalId);
			v.put("subcategory", Constants.sSubCategory);
			v.put("position", total);			
			// Recording the new position lets onInsertComplete reload exactly this page.
			m_nDeletedPage = total;
			mContentHandler.startInsert(INSERT_TOKEN, null, Contract.Pages.CONTENT_URI, v);
		}
	}
	
	/**
	 * The page last deleted or inserted, reloaded once that delete or insert completes.
	 */
	int m_nDeletedPage;
	public void deletePage(int nPage) {
		// Saved so that onDeleteComplete reloads the page at this same position once the delete
		// finishes.
		m_nDeletedPage = nPage;
		final Uri uri = Contract.Pages.pageUri(mJournalId, Constants.sSubCategory, nPage);
		mContentHandler.startDelete(DELETE_PAGE, null, uri, null, null);				
	}
	
	public void loadPage(int currentPage, boolean clearIfEmpty){
		
		final Uri uri = Contract.Pages.pageUri(mJournalId, Constants.sSubCategory, currentPage);
		L.d("page uri "+uri);
		// clearIfEmpty travels as the query cookie, so the completion handler receives it with the
		// result.
		mContentHandler.startQuery(QUERY_PAGE, clearIfEmpty, uri, PagingWorkFragment.PROJECTION, null, null, null);
	
	}

	public void queryCount(){
		// Counts only the current subcategory's rows, returned as count(*) under the alias count.
		final String qWhere = "journal= " + mJournalId + " AND subcategory=" + Constants.sSubCategory;

		mContentHandler.startQuery(QUERY_COUNT, null, Contract.Pages.CONTENT_URI, new String[]{ "count(*) AS count" }, 
				qWhere, null, null);
	}
	
	public void updateBookmark(final int currentPage, boolean bookmark) {
		// The page is addressed by journal, current subcategory and position, not by row id.
		final Uri uri = Contract.Pages.pageUri(mJournalId, Constants.sSubCategory, currentPage);		
		final ContentValues v = new ContentValues();
		v.put("bookmark", bookmark);
		mContentHandler.startUpdate(UPDATE_BOOKMARK, null, uri, v, null, null);		
	}	
}
