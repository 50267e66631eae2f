package com.galdazo.canvas.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.util.IntentUtils;
import com.galdazo.util.Utils;

import java.io.File;
import java.util.List;

public class ImportChooserFragment extends BaseSideFragment<ImportChooserFragment.OnImportImage> {

    protected void setupTopBar(TabletControlFragment.TopBarController topbar)
    {
        topbar.showBar(R.string.import_, R.drawable.ico_menu_custom_import_on);
    }

	public interface OnImportImage {
		void onImport(Intent intent, Uri saveUri);
	}
	
	/**
	 * Bundle key under which mSaveUri survives recreation.
	 */
	private static final String KEY_SAVE_URI = "key_save_uri";
	
	private ImportImageChooserAdapter mAdapter;
	/**
	 * File Uri that the capture intent asks the camera to write to; the same value is handed to
	 * onImport, so both carry one location.
	 */
	private Uri mSaveUri;
	
	private AdapterView.OnItemClickListener fItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The pair's second element is the Intent built for that row.
			final Intent intent = mAdapter.getItem(position).second;
			mCallbacks.onImport(intent, mSaveUri);
		}
	}; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A new unique file name is made only on first creation; after recreation the saved Uri is
		// restored, so a capture intent already sent still points at the same file.
		if(savedInstanceState == null)
			mSaveUri = Uri.fromFile(new File(Utils.generateUniqueFileName()));
		else
			mSaveUri = savedInstanceState.getParcelable(KEY_SAVE_URI);
	}
	
	private static List<Pair<ResolveInfo, Intent>> resolveOpenImage(Context context, Uri output) {
		
		final Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
		
		final Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		
		return IntentUtils.resolve(context, capture, gallery);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.import_chooser_layout, container, false);
		
		final GridView gv = (GridView) v.findViewById(R.id.gv_chooser);
		// The adapter resolves the apps once, at construction, so the choices are fixed until the
		// view is recreated.
		mAdapter = new ImportImageChooserAdapter(getActivity(), mSaveUri);
		gv.setAdapter(mAdapter);
		gv.setOnItemClickListener(fItemClickListener);
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_SAVE_URI, mSaveUri);
	}
	
	private static class ImportImageChooserAdapter extends BaseAdapter {
		
		private final LayoutInflater mInflater;
		private final PackageManager mPackageManager;
		
		private final List<Pair<ResolveInfo, Intent>> mIntents;

		private static class ViewHolder {
			TextView label;
			ImageView icon;
		}
		
		ImportImageChooserAdapter(Context context, Uri output) {
			mInflater = LayoutInflater.from(context);
			mPackageManager = context.getPackageManager();
			
			mIntents = resolveOpenImage(context, output);
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// A null list from IntentUtils.resolve is shown as an empty grid.
			return mIntents == null ? 0 : mIntents.size();
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Pair<ResolveInfo, Intent> getItem(int position) {
			return mIntents.get(position);
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Positions work as ids because mIntents is set once in the constructor and not changed
		 * afterwards.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.icon_view, parent, false);
				h = new ViewHolder();
				h.label = (TextView) convertView.findViewById(R.id.tv_label);
				h.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				// The holder is kept in the view's tag, so a recycled view skips findViewById.
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			
			final ResolveInfo info = getItem(position).first;
			// The label and icon are loaded from the PackageManager on every bind, whether the row
			// view is new or recycled.
			final CharSequence label = info.loadLabel(mPackageManager);
			final Drawable icon = info.loadIcon(mPackageManager);
			
			h.label.setText(label);
			h.icon.setImageDrawable(icon);
			
			return convertView;
		}
		
	} 
}
