/*
 * Edits a notebook's fields and keeps them in one ContentValues map, mVals, which EditActivity
 * reads through values() when saving. mVals starts from defaults() or is restored from saved
 * state, and updateContents merges a loaded row into it. Callbacks keeps it current as fields lose
 * focus, the category changes, sync switches toggle or the password is cleared. Colour and paper
 * come from picker dialogs whose item ids are stored in mVals. The chosen category hides or shows
 * the paper, colour and cover-title blocks, and turning on Drive calls the host activity through
 * OnTrySync.
 */
package com.galdazo.home.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.data.Contract.Journals.Category;
import com.galdazo.data.Contract.Journals.Syncs;
import com.galdazo.home.HomeActivity;
import com.galdazo.util.AvailableJournalsChecker;
import com.galdazo.util.L;

public class EditFragment extends Fragment
{
	private TextView mPaperName;
	private TextView mColorName;

	private EditText mTitle;
	private EditText mSubtitle;
	private EditText mPassword;
	private EditText mHint;
	private Spinner mCategory;

	private ViewGroup mBlockPaper;
	private ViewGroup mBlockColor;

	private ImageView mPaperView;
	private ImageView mColorView;

	private CompoundButton mEvernote;
	private CompoundButton mDropBox;
	private CompoundButton mGdrive;

	/**
	 * Maps column names to values for the notebook. All callbacks write to it, and values()
	 * returns it.
	 */
	private ContentValues mVals;

	private PickerDialog mPickerColors;
	private PickerDialog mPickerPapers;
	private View mCoverTitle;

	private ScrollView mScrollView;

	/**
	 * A single listener for focus, spinner, switch and clear-button events, told apart by view id.
	 */
	private final Callbacks fCalbacks = new Callbacks();
	/**
	 * Set in onAttach by a cast, so a host activity that does not implement OnTrySync fails there
	 * with ClassCastException.
	 */
	private OnTrySync mListener;

	@Override
	public void onCreate(Bundle p_savedInstanceState)
	{
		super.onCreate(p_savedInstanceState);
		// A new fragment starts from defaults. After recreation the map comes back from
		// onSaveInstanceState, so unsaved edits are kept.
		if (p_savedInstanceState == null)
		{
			mVals = new ContentValues();
			defaults();
		}
		else
		{
			mVals = p_savedInstanceState.getParcelable(VALUES);
		}
	}
	
	@Override
	public void onAttach(Activity p_activity)
	{
		super.onAttach(p_activity);
		mListener = (OnTrySync) p_activity;
	}

	@Override
	public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState)
	{
		super.onCreateView(p_inflater, p_container, p_savedInstanceState);
		View v = p_inflater.inflate(R.layout.edit_notebook_layout, p_container, false);

		mScrollView = (ScrollView) v.findViewById(R.id.scroll_view);
		mTitle = (EditText) v.findViewById(R.id.edit_title);
		mSubtitle = (EditText) v.findViewById(R.id.edit_subtitle);
		mPassword = (EditText) v.findViewById(R.id.edit_password);
		mHint = (EditText) v.findViewById(R.id.edit_hint);

		// These copy text into mVals when a field loses focus; values() copies the title and
		// subtitle again at save time.
		mTitle.setOnFocusChangeListener(fCalbacks);
		mSubtitle.setOnFocusChangeListener(fCalbacks);
		mPassword.setOnFocusChangeListener(fCalbacks);
		mHint.setOnFocusChangeListener(fCalbacks);

		v.findViewById(R.id.btn_clear_password).setOnClickListener(fCalbacks);

		mEvernote = (CompoundButton) v.findViewById(R.id.switch_evernote);
		mDropBox = (CompoundButton) v.findViewById(R.id.switch_dropbox);
		mGdrive = (CompoundButton) v.findViewById(R.id.switch_gdrive);
		mEvernote.setOnCheckedChangeListener(fCalbacks);
		mDropBox.setOnCheckedChangeListener(fCalbacks);
		mGdrive.setOnCheckedChangeListener(fCalbacks);

		mCategory = (Spinner) v.findViewById(R.id.spinner_category);
		// The adapter must be set before setCategory below, which searches the spinner's entries.
		setupCategories();

		mCoverTitle = v.findViewById(R.id.cover_title);

		mBlockColor = (ViewGroup) v.findViewById(R.id.block_color);
		mColorView = (ImageView) v.findViewById(R.id.item_color);
		mColorName = (TextView) v.findViewById(R.id.tv_edit_color);
		setupColorPicker();

		mBlockPaper = (ViewGroup) v.findViewById(R.id.block_paper);
		mPaperView = (ImageView) v.findViewById(R.id.item_paper);
		mPaperName = (TextView) v.findViewById(R.id.tv_edit_paper);
		setupPaperPicker();
		// A missing category falls back to 1. The spinner's selection listener then sets which
		// blocks are visible.
		setCategory(getAsIntegerOrDefaults(mVals, "category", 1));
		
		// Only on first creation, so a rotation does not scroll again.
		if (p_savedInstanceState == null)
		{
			Intent intent = getActivity().getIntent();
			boolean autofocus = intent.getBooleanExtra(EditActivity.EXTRA_CORRECT_PASSWORD, false);
			if (autofocus)
			{
				// Scroll down to the password hint once the layout is ready
				mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout()
					{
						// Removed at once so later layout passes don't scroll again. The method
						// needs API 16, hence the NewApi suppression.
						mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						mScrollView.scrollTo(0, mHint.getBottom());
					}
				});
			}
		}
		return v;
	}

	private static final String VALUES = "VALUES";

	@Override
	public void onSaveInstanceState(Bundle p_outState)
	{
		super.onSaveInstanceState(p_outState);
		// Saving the whole map is what lets onCreate restore unsaved edits.
		p_outState.putParcelable(VALUES, mVals);
	}

	private void setupColorPicker()
	{
		mPickerColors = new ColorPickerDialog();
		// mVals holds the defaults, or the choice restored with the fragment's state.
		PickerItem color = mPickerColors.getItem(mVals.getAsInteger("color"));
		// Only the name is set here; the icon is set by fill() or by a pick.
		mColorName.setText(color.name);
		// Writes back the id of the item that getItem returned.
		mVals.put("color", color.id);
		mBlockColor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPickerColors.show(getActivity().getSupportFragmentManager(), null);
			}
		});
		mPickerColors.setListener(new PickerDialog.PickerListener()
		{
			@Override
			public void onPickedItem(PickerItem p_item)
			{
				mColorName.setText(getActivity().getString(p_item.name));
				mColorView.setImageResource(p_item.drawable);
				mVals.put("color", p_item.id);
				// Dismissed from the listener after mVals is updated, so closing the dialog never
				// loses the pick.
				mPickerColors.dismiss();
			}
		});
	}

	private void setupPaperPicker()
	{
		mPickerPapers = new PaperPickerDialog();
		// mVals holds the defaults, or the choice restored with the fragment's state.
		PickerItem paper = mPickerPapers.getItem(mVals.getAsInteger("paper"));
		mPaperName.setText(paper.name);
		// Writes back the id of the item that getItem returned.
		mVals.put("paper", paper.id);
		mBlockPaper.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPickerPapers.show(getActivity().getSupportFragmentManager(), null);
			}
		});
		mPickerPapers.setListener(new PickerDialog.PickerListener()
		{
			@Override
			public void onPickedItem(PickerItem p_item)
			{
				mPaperName.setText(getActivity().getString(p_item.name));
				mPaperView.setImageResource(p_item.drawable);
				mVals.put("paper", p_item.id);
				mPickerPapers.dismiss();
			}
		});
	}

	private void setupCategories()
	{
		// The spinner entries depend on guessConfig(): results 1, 2 and 3 pick other string
		// arrays, and any other result keeps the default list.
		int resId = R.array.categories_default;
		final int guessConfig = AvailableJournalsChecker.guessConfig();
		switch (guessConfig)
		{
			case 1:
				resId = R.array.category_tablet;
				break;
			case 2:
				resId = R.array.categories_default_samsung;
				break;
			case 3:
				resId = R.array.category_tablet_samsung;
				break;
			default:
				break;
		}
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), resId, R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCategory.setAdapter(adapter);
		mCategory.setOnItemSelectedListener(fCalbacks);
	}

	/**
	 * Called by EditActivity when the edited row loads. putAll overwrites matching keys and keeps
	 * the rest, then fill() redraws the fields from the merged map.
	 */
	public void updateContents(ContentValues p_cv)
	{
		mVals.putAll(p_cv);
		fill();
	}

	private void fill()
	{
		mTitle.setText(mVals.getAsString("title"));
		mSubtitle.setText(mVals.getAsString("subtitle"));
		mPassword.setText(mVals.getAsString("password"));
		mHint.setText(mVals.getAsString("password_hint"));
		// Unboxes directly, so "color" and "paper" must be present; defaults() or saved state
		// supplies them.
		int colorId = mVals.getAsInteger("color");
		mColorName.setText(mPickerColors.getItem(colorId).name);
		mColorView.setImageResource(mPickerColors.getItem(colorId).drawable);
		int paperId = mVals.getAsInteger("paper");
		mPaperName.setText(mPickerPapers.getItem(paperId).name);
		mPaperView.setImageResource(mPickerPapers.getItem(paperId).drawable);
		int category = getAsIntegerOrDefaults(mVals, "category", 1);
		setCategory(category);
		// A journal of a type that isn't bought keeps its category.
		mCategory.setEnabled(category == 6 ? HomeActivity.mIsPWineJouranl : category == 7 ? HomeActivity.mIsPRecipeJouranl
				: category == 8 ? HomeActivity.mIsPBeerJouranl : category != 9 || HomeActivity.mIsPTravellerJouranl);
		// setChecked fires onCheckedChanged for each switch whose state changes, so a loaded row
		// with Drive on also calls onTrySyncDrive.
		setSyncFlags();
	}

	/**
	 * Returns def when the key is absent or holds null; for example, a missing "syncs" gives 0.
	 */
	private static int getAsIntegerOrDefaults(ContentValues p_cv, String p_key, int def)
	{
		Integer value = p_cv.getAsInteger(p_key);
		return (value != null ? value.intValue() : def);
	}

	/**
	 * Turns the bit mask into switch states; for example, syncs = EVERNOTE | GDRIVE checks those
	 * two switches and unchecks Dropbox.
	 */
	private void setSyncFlags()
	{
		int syncs = getAsIntegerOrDefaults(mVals, "syncs", 0);
		mEvernote.setChecked((syncs & Syncs.EVERNOTE) != 0);
		mDropBox.setChecked((syncs & Syncs.DROPBOX) != 0);
		mGdrive.setChecked((syncs & Syncs.GDRIVE) != 0);
	}

	/**
	 * Maps each entry's text back to a category. If several entries match, the last one stays
	 * selected; if none match, the selection is unchanged.
	 */
	private void setCategory(int category)
	{
		for (int i = 0; i < mCategory.getCount(); i++)
			if (mapCategoryByName((String) mCategory.getItemAtPosition(i)) == category)
				mCategory.setSelection(i);
	}

	/**
	 * Only logs; the fields and mVals are left as they are.
	 */
	public void invalidateContents()
	{
		L.d("CONTENT INVALID");
	}

	/**
	 * Title and subtitle are always read from the fields. Password and hint are read only when the
	 * password field is non-empty, so an empty field keeps whatever the map holds.
	 */
	public ContentValues values()
	{
		mVals.put("title", mTitle.getText().toString());
		mVals.put("subtitle", mSubtitle.getText().toString());
		String password = mPassword.getText().toString();
		if (!TextUtils.isEmpty(password))
		{
			mVals.put("password", password);
			mVals.put("password_hint", mHint.getText().toString());
		}
		// Rebuilt from the switches rather than taken from the running mask.
		mVals.put("syncs", computeSyncs());
		return mVals;
	}

	private int computeSyncs()
	{
		// For example, with only Dropbox and Drive checked the result is DROPBOX | GDRIVE.
		int ev = (mEvernote.isChecked() ? Syncs.EVERNOTE : 0);
		int drop = (mDropBox.isChecked() ? Syncs.DROPBOX : 0);
		int gdrive = (mGdrive.isChecked() ? Syncs.GDRIVE : 0);
		return ev | drop | gdrive;
	}

	/**
	 * Compares the text with localised strings, so it depends on the spinner arrays using these
	 * same resources. Any unknown text returns 0.
	 */
	private int mapCategoryByName(String c)
	{
		if (c.equals(getString(R.string.journal_category)))
		{
			return Category.JOURNAL;
		}
		else if (c.equals(getString(R.string.weekly_planner)))
		{
			return Category.WEEKLY_PLANNER;
		}
		else if (c.equals(getString(R.string.storyboard)))
		{
			return Category.STORYBOARD;
		}
		else if (c.equals(getString(R.string.wine_category)))
		{
			return Category.WINE;
		}
		else if (c.equals(getString(R.string.iapreceipe_category)))
		{
			return Category.IAPRECEIPE;
		}
		else if (c.equals(getString(R.string.receipe_category)))
		{
			return Category.RECEIPT;
		}
		else if (c.equals(getString(R.string.wellness_category)))
		{
			return Category.WELLNESS;
		}
		else if (c.equals(getString(R.string.beer_category)))
		{
			return Category.BEER;
		}
		else if (c.equals(getString(R.string.traveller_category)))
		{
			return Category.TRAVELLER;
		}
		return 0;
	}

	/**
	 * Ids 8 and 1 match the default items of the colour and paper pickers, and category 1 is also
	 * the fallback used elsewhere.
	 */
	private void defaults()
	{
		mVals.put("title", (String) null);
		mVals.put("subtitle", (String) null);
		mVals.put("password", (String) null);
		mVals.put("password_hint", (String) null);
		mVals.put("category", 1);
		mVals.put("color", 8);
		mVals.put("paper", 1);
		mVals.put("syncs", 0);
	}

	private class Callbacks implements AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener
	{
		@Override
		public void onItemSelected(AdapterView<?> p_parent, View p_view, int p_position, long p_id)
		{
			// Only the category spinner is handled; events from any other view are ignored.
			switch (p_parent.getId())
			{
				case R.id.spinner_category:
					Adapter ad = p_parent.getAdapter();
					String text = (String) ad.getItem(p_position);
					int category = mapCategoryByName(text);
					mVals.put("category", category);
					// The paper block shows only for JOURNAL.
					if (category == Category.JOURNAL)
					{
						mBlockPaper.setVisibility(View.VISIBLE);
					}
					else
					{
						mBlockPaper.setVisibility(View.GONE);
					}

					// These categories hide the colour and cover-title blocks; every other
					// category shows them.
					switch (category)
					{
						case Category.RECEIPT:
						case Category.WELLNESS:
						case Category.WINE:
						case Category.IAPRECEIPE:
						case Category.BEER:
						case Category.TRAVELLER:
						case Category.PHOTOALBUM:
							mBlockColor.setVisibility(View.GONE);
							mCoverTitle.setVisibility(View.GONE);
							break;
						default:
							mBlockColor.setVisibility(View.VISIBLE);
							mCoverTitle.setVisibility(View.VISIBLE);
							break;
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> p_parent)
		{
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			final String text = ((TextView) v).getText().toString();
			// Text is stored only when the field loses focus.
			if (!hasFocus)
			{
				switch (v.getId())
				{
					case R.id.edit_title:
						mVals.put("title", text);
						break;
					case R.id.edit_subtitle:
						mVals.put("subtitle", text);
						break;
					case R.id.edit_password:
						mVals.put("password", text);
						break;
					case R.id.edit_hint:
						mVals.put("password_hint", text);
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton p_buttonView, boolean p_isChecked)
		{
			// Updates one bit of the current mask: it is set on check and cleared on uncheck. An
			// unknown id uses flag 0, which leaves the mask unchanged.
			int curr = getAsIntegerOrDefaults(mVals, "syncs", 0);
			int flag = 0;
			switch (p_buttonView.getId())
			{
				case R.id.switch_evernote:
					flag = Syncs.EVERNOTE;
					break;
				case R.id.switch_dropbox:
					flag = Syncs.DROPBOX;
					break;
				case R.id.switch_gdrive:
					flag = Syncs.GDRIVE;
					// Syncing with Drive needs an account, so turning the switch on asks the host
					// to pick one and start a sync.
					if (p_isChecked && mListener != null)
					{
						mListener.onTrySyncDrive();
					}
					break;
				default:
					break;
			}
			if (p_isChecked)
			{
				curr |= flag;
			}
			else
			{
				curr &= ~flag;
			}
			mVals.put("syncs", curr);
		}

		@Override
		public void onClick(View p_v)
		{
			// The only view that gets this click listener is the clear button. putNull keeps the
			// keys, so a later save writes null to both columns.
			mPassword.setText("");
			mHint.setText("");
			mVals.putNull("password");
			mVals.putNull("password_hint");
		}
	}

	/**
	 * Must be implemented by the activity that hosts this fragment.
	 */
	public interface OnTrySync
	{
		void onTrySyncDrive();
	}
}
