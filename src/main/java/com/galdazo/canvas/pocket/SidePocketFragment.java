/*
 * Side panel that hosts the text and image pocket pages in its own child fragment manager and
 * shows one page at a time in TAB_HOST. A radio group switches pages, and each switch replaces the
 * host's content with the page found by tag, or a new one. Two top bar items open the text dialog
 * (id 1) or start an image import (id 2), keeping the target location in mSaveUri, which is also
 * saved with the instance state. A picked item is only shown as a toast.
 */
package com.galdazo.canvas.pocket;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.canvas.control.TabletControlFragment;
import com.galdazo.data.FileGenerator;
import com.galdazo.util.IntentUtils;

public class SidePocketFragment extends BaseSideFragment<PocketFragment.PocketItemListener> {
	
	private final static int TAB_HOST = R.id.pocket_host;
	
	private final static String TEXT_TAG = "TEXT_POCKET";
	private final static String IMAGE_TAG = "IMAGE_POCKET";

	private RadioGroup mTabs;
	private FragmentManager mTabsManager;
	
	private Activity mActivity = null;
	
	private final Callbacks fCallbacks = new Callbacks();

	/**
	 * Forwards the top bar item id to onTopBarItemSelected, which maps 1 and 2 to actions.
	 */
	private TabletControlFragment.TopBarController.OnTopBarMenuItemListener onTopBarMenuItemListener = new TabletControlFragment.TopBarController.OnTopBarMenuItemListener() {
		@Override
		public void onTopBarMenuItemClicked(int id) {
			onTopBarItemSelected(id);
		}
		
	};
	
	@Override
	protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
		topbar.showBar(R.string.pocket, R.drawable.ico_menu_innerpocket_gold_on);
		// Ids 1 and 2 here must match the cases in onTopBarItemSelected.
		topbar.setFirstMenuItem(R.drawable.ico_menu_addtext_gold_on, 1, onTopBarMenuItemListener);
		topbar.setSecondMenuItem(R.drawable.ico_menu_addimg_gold_on, 2, onTopBarMenuItemListener);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	private void onTopBarItemSelected(int itemId) {
		// Before onAttach has run, clicks are ignored.
		if (mActivity != null) {
			switch (itemId) {
			case 1:
				// The dialog reports its text to the hosting activity, not to this fragment.
				PocketTextDialog.create(getFragmentManager());
				break;
			case 2:
				mSaveUri = IntentUtils.openImage(
						mActivity,
                		IMPORT_IMAGE_TO_POCKET, 
                		"Open image",
                		FileGenerator.createFileName());
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A child manager keeps the pages owned by this fragment, separate from the activity's
		// fragments.
		mTabsManager = getChildFragmentManager();
		if(savedInstanceState!=null) {
			mSaveUri = savedInstanceState.getParcelable(SAVE_URI_KEY);
		}
		// Both calls replace the same host. The text page, committed last, is the one shown,
		// unless the image page was shown and is restored, which then stays. On re-creation each
		// page found by tag gets its listener again.
		final boolean imageRestored = mTabsManager.findFragmentByTag(IMAGE_TAG) != null;
		showImagePocket();
		if (!imageRestored)
			showTextPocket();
	}
	
	private final static String SAVE_URI_KEY = "SAVE_TO_URI";
	/**
	 * Static, so its value is shared by every instance and outlives any single fragment; it is
	 * also written to and read from the saved state.
	 */
	public static Uri mSaveUri;
	
	private final static int IMPORT_IMAGE_TO_POCKET = 40;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(SAVE_URI_KEY, mSaveUri);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.side_inner_pocket, container, false);
		mTabs = (RadioGroup) v.findViewById(R.id.side_pocket_tabs);
		mTabs.setOnCheckedChangeListener(fCallbacks);
		
		// On first creation, checking the text tab fires the listener, which shows the text page;
		// a restored radio group keeps its own checked state.
		if (savedInstanceState==null) {
			//This needs to be done to trigger showTextPocket()
			mTabs.check(R.id.side_text_tab);
		}
		
		return v;
	}
	
	private class Callbacks implements RadioGroup.OnCheckedChangeListener, PocketFragment.PocketItemListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids other than the two tabs are ignored.
			switch (checkedId) {
				case R.id.side_text_tab:
					showTextPocket();
					break;
				case R.id.side_image_tab:
					showImagePocket();
					break;
				default:
					break;
			}
		}

		@Override
		public void onPocketItemPicked(long picked_id) {
			// A pick only shows a toast; the id goes nowhere else.
			Toast.makeText(getActivity(), "Picked "+picked_id, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void showTextPocket() {
		Fragment f = mTabsManager.findFragmentByTag(TEXT_TAG);
		// Reusing the fragment found by tag avoids a second copy of the page under the same tag.
		if (f == null ) {
			f = new TextPocketFragment();
		}
		showTab((PocketFragment) f, TEXT_TAG);
	}
	
	private void showImagePocket() {
		Fragment f = mTabsManager.findFragmentByTag(IMAGE_TAG);
		if (f == null ) {
			f = new ClipPocketFragment();
		}
		showTab((PocketFragment) f, IMAGE_TAG);
	}
	
	private void showTab(PocketFragment cpf, String tag) {
		cpf.setPocketItemListener(mCallbacks);
		// replace removes whatever is in TAB_HOST, so only one page is ever hosted; commit is
		// asynchronous, and the page appears on a later pass of the main thread.
		mTabsManager.beginTransaction()
			.replace(TAB_HOST, cpf, tag)
			.commit();
	}
	

}
