/*
 * Lets the user browse text clips and image clips on two swipeable pages, kept in step with action
 * bar tabs, and return one picked item to the caller. Picking an item finishes the activity with
 * RESULT_OK and the row id in the ITEM_ID extra; Up finishes with RESULT_CANCELED. Menu actions
 * add clips: text comes back through the dialog into onNewText, and images go through an external
 * picker or camera and return in onActivityResult. Both paths insert a row into
 * Contract.Clip.CONTENT_URI off the main thread. mSaveUri carries the target image location
 * between the request and its result, and is saved with the instance state.
 */
package com.galdazo.canvas.pocket;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.galdazo.android.R;
import com.galdazo.common.BaseActivity;
import com.galdazo.data.Contract;
import com.galdazo.data.FileGenerator;
import com.galdazo.util.AsyncContentHandler;
import com.galdazo.util.IntentUtils;
import com.galdazo.util.L;

import java.io.File;

public class InnerPocketActivity extends BaseActivity implements PocketTextDialog.OnTextInputListener {
	
	private ViewPager mPager;
	private TabPagerAdapter mAdapter;
	
	/**
	 * One instance serves as tab listener, pager listener and pocket item listener, so every page
	 * reports picks to the same place.
	 */
	private final Callbacks fCallbacks = new Callbacks();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending target location, so that an image result arriving after the
		// activity was re-created still knows where the file was saved.
		if(savedInstanceState!=null) {
			mSaveUri = savedInstanceState.getParcelable(SAVE_URI_KEY);
		}
		setContentView(R.layout.pager_layout);
		mAdapter = new TabPagerAdapter(this);
		ActionBar ab = getSupportActionBar();
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(fCallbacks);
		mPager.setAdapter(mAdapter);
		// setup reads page titles from mAdapter, so the adapter must be built first.
		setup(ab);
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		// After re-creation, FragmentPagerAdapter restores its pages without calling getItem, so
		// this is the only place the restored pages get their listener again.
		if (fragment instanceof PocketFragment) {
			((PocketFragment)fragment).setPocketItemListener(fCallbacks);
		}
	}
	
	/**
	 * Target location of a pending image import; null when none is pending.
	 */
	private Uri mSaveUri;
	private final static String SAVE_URI_KEY = "SAVE_TO_URI";

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(SAVE_URI_KEY, mSaveUri);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pocket, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
        switch (item.getItemId()) {
                case android.R.id.home:
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        break;
                case R.id.action_add_image:
                	// The returned location is kept until onActivityResult, because the result
                	// itself may not carry it.
                	mSaveUri = IntentUtils.openImage(
                			this, 
                			IMPORT_IMAGE_TO_POCKET, 
                			"Open image",
                			FileGenerator.createFileName());
                	break;
                case R.id.action_add_text:
                	PocketTextDialog.create(getSupportFragmentManager());
                	break;
        default:
            handled = false;
        }
        return handled;
	}
	
	/**
	 * Request code that matches onActivityResult to the image request.
	 */
	private final static int IMPORT_IMAGE_TO_POCKET = 40;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMPORT_IMAGE_TO_POCKET
				&& resultCode==Activity.RESULT_OK) {
			// Cleared before use, so a later result can never reuse a stale location.
			Uri save = mSaveUri;
			mSaveUri = null;
			save = IntentUtils.processImageResult(this, resultCode, data, save);
			// A null result from processImageResult means nothing was saved, and no row is
			// inserted.
			if (save!=null) { // file was saved
				File file = new File(save.getPath());
				String strPath = file.getAbsolutePath();
				
				// A null intent or the capture action means the camera wrote the file at the
				// target location; otherwise a content item was picked and its path must be looked
				// up.
				boolean isCamera = (data == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction()));
				
				if (!isCamera) { // picked content uri, resolve the file path
					// No path gives no clip.
					strPath = IntentUtils.pickedImagePath(this, save);
				}
				
				// Type 1 marks an image clip, as opposed to type 0 written by onNewText for text.
				ContentValues v = new ContentValues();
				v.put("_type", 1);
				v.put("_data", strPath);
				v.put("_rescale", 1);
				// Inserts only when a file path is known; the insert runs asynchronously with
				// token 10000.
				if (strPath != null)
					new AsyncContentHandler(getContentResolver()) {
						
					}.startInsert(10000, null, Contract.Clip.CONTENT_URI, v);
			}
		}
	}
	
	class Callbacks implements ActionBar.TabListener, ActionBar.OnNavigationListener, ViewPager.OnPageChangeListener, PocketFragment.PocketItemListener {

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Tabs and pages follow each other both ways: choosing a tab moves the pager here, and
			// swiping a page selects the tab in onPageSelected.
			mPager.setCurrentItem(tab.getPosition());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			
		}

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			L.d("Position: "+itemPosition);
			// Returning false reports the navigation event as not handled; it is only logged.
			return false;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageSelected(int position) {
			getSupportActionBar().setSelectedNavigationItem(position);
		}

		@Override
		public void onPocketItemPicked(long picked_id) {
			L.x("Picked item: "+picked_id);
			// The caller reads the picked row id from the ITEM_ID extra.
			setResult(Activity.RESULT_OK, 
					new Intent()
					.putExtra(ITEM_ID, picked_id));
			finish();
			
		}
		
	}
	
	private static class TabPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * Page indices must match the tab order in setup and the order of the pocket_titles string
		 * array.
		 */
		private final static int TEXT_PAGE = 0;
		private final static int CLIPS_PAGE = 1;
		private final static int FRAGMENTS = 2;

		private String[] mTitles;

		private final PocketFragment.PocketItemListener mCallbacks;

		TabPagerAdapter(InnerPocketActivity activity) {
			super(activity.getSupportFragmentManager());
			mTitles = activity.getResources().getStringArray(R.array.pocket_titles); 
			mCallbacks = activity.fCallbacks;
		}

		@Override
		public Fragment getItem(int position) {
			PocketFragment f;
			switch (position) {
				case TEXT_PAGE:
					f = new TextPocketFragment();
					break;
				case CLIPS_PAGE:
					f = new ClipPocketFragment();
					break;
				default:
					// getCount returns 2, so only positions 0 and 1 reach getItem.
					throw new RuntimeException("Not reachable");
			}
			// Fresh pages get the listener here; restored pages get it in onAttachFragment.
			f.setPocketItemListener(mCallbacks);
			return f;
		}

		@Override
		public int getCount() {
			return FRAGMENTS;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes the string array directly, so pocket_titles needs at least FRAGMENTS
			// entries.
			return mTitles[position];
		}
		
	}
	
	private void setup(ActionBar ab) {
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.addTab(ab.newTab().setText(mAdapter.getPageTitle(
				TabPagerAdapter.TEXT_PAGE)).setTabListener(fCallbacks));
		ab.addTab(ab.newTab().setText(mAdapter.getPageTitle(
				TabPagerAdapter.CLIPS_PAGE)).setTabListener(fCallbacks));
	}

	@Override
	public void onNewText(String input) {
		ContentValues v = new ContentValues();
		v.put("_type", 0);
		v.put("_text", input);
		// Type 0 marks a text clip; the insert is asynchronous with token 100 and only logs when
		// done.
		new AsyncContentHandler(getContentResolver()) {
			@Override
			protected void onInsertComplete(int token, Object cookie, Uri uri) {
				L.x("Text added");
			}
			
		}.startInsert(100, null, Contract.Clip.CONTENT_URI, v);
	}
	
	/**
	 * Identifier sent through extra, that designates what item id was picked
	 */
	public final static String ITEM_ID = "item_id";	
	
}
