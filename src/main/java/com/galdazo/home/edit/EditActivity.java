/*
 * Hosts EditFragment to create or edit one notebook row and saves the result through the content
 * provider. An intent with a data URI loads that row through a CursorLoader and pushes its columns
 * into the fragment; an intent without one creates a new notebook. The done button in the custom
 * action bar takes the fragment's values and starts an asynchronous update of that URI, or an
 * insert into Contract.Journals.CONTENT_URI. A progress dialog shows until an Updater callback
 * dismisses it and finishes the activity with RESULT_OK. Turning on the Drive switch calls back
 * here to pick a Google account if none is saved, then request a manual, expedited sync.
 */
package com.galdazo.home.edit;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.common.BaseActivity;
import com.galdazo.data.Contract;
import com.galdazo.util.AsyncContentHandler;
import com.galdazo.util.L;

import java.io.IOException;
import java.util.Collections;

public class EditActivity extends BaseActivity implements EditFragment.OnTrySync
{
	/**
	 * Looked up in onCreate right after setContentView. The done button and the loader callbacks
	 * both use it.
	 */
	private EditFragment mEditFragment;

	private Callbacks fCallbacks = new Callbacks();

	/**
	 * Created in onCreate before any save can start. Its callbacks dismiss mProgressDialog and end
	 * the activity.
	 */
	private Updater mUpdater;
	/**
	 * Tokens passed to Updater for updates and inserts; the completion callbacks here do not read
	 * them.
	 */
	private static final int INSERT_TOKEN = 3;
	private static final int UPDATE_TOKEN = 2;
	/**
	 * Request codes for onActivityResult; only CHOOSE_ACCOUNT is acted on there.
	 */
	private static final int CHOOSE_ACCOUNT = 5;
	private static final int AUTH_FAIL = 6;

	/**
	 * Bundle key under which handleIntent hands the row URI to Callbacks.onCreateLoader.
	 */
	private static final String EDIT_REQUEST_ARG = "EDIT_THIS_FILE";
	private static final int EDIT_LOADER = 1;
	/**
	 * Boolean intent extra that EditFragment reads on first creation to scroll down to the
	 * password hint.
	 */
	public static final String EXTRA_CORRECT_PASSWORD = "correct_password";

	private ProgressDialog mProgressDialog;
	/**
	 * Account that startSync uses. It comes from the saved Drive account or from the account
	 * picker result.
	 */
	private String mAccountName;

	@Override
	protected void onCreate(Bundle p_savedInstanceState)
	{
		super.onCreate(p_savedInstanceState);

		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.ico_launcher);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.edit_activity_action_bar, null);
		// The mask picks which flags change: the custom view is shown, and the home icon and title
		// are hidden.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setCustomView(v);

		View view = v.findViewById(R.id.txt_edit_journal_done);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// values() also copies the title and subtitle fields into the fragment's map, so
				// the save uses the text on screen at tap time.
				insertOrUpdate(mEditFragment.values());
			}
		});
		boolean isTablet = Galdazo.isTablet();
		// Phones are locked to portrait; tablets keep the default orientation.
		if (!isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Loading...");
		mUpdater = new Updater(getContentResolver());
		// Must come before the fragment lookup, because the fragment is declared in this layout.
		setContentView(R.layout.edit_activity);
		mEditFragment = (EditFragment) getFragmentById(R.id.EditFragment);
		// Runs after mEditFragment is set, because the loader callback fills the fragment.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent p_intent)
	{
		super.onNewIntent(p_intent);

		// setIntent comes first because insertOrUpdate reads getIntent().getData(), so a save then
		// targets the new row.
		setIntent(p_intent);
		handleIntent(p_intent);
	}

	/**
	 * Chooses update or insert from the current intent's data URI: with a URI that row is updated,
	 * without one a new row is inserted. A category of 0, which EditFragment gives to spinner text
	 * it cannot map, saves nothing and leaves the activity open.
	 */
	private void insertOrUpdate(ContentValues p_newVals)
	{
		int category = p_newVals.getAsInteger("category");
		if (category != 0)
		{
			L.x("inserted category: " + category);
			Uri uri = getIntent().getData();
			if (uri != null)
			{
				mProgressDialog.show();
				mUpdater.startUpdate(UPDATE_TOKEN, null, uri, p_newVals, null, null);
			}
			else
			{
				mProgressDialog.show();
				mUpdater.startInsert(INSERT_TOKEN, null, Contract.Journals.CONTENT_URI, p_newVals);
			}
		}
	}

	/**
	 * Runs the provider calls asynchronously; its completion callbacks end the edit.
	 */
	private class Updater extends AsyncContentHandler
	{
		Updater(ContentResolver p_cr)
		{
			super(p_cr);
		}

		@Override
		protected void onInsertComplete(int p_token, Object p_cookie, Uri p_uri)
		{
			mProgressDialog.dismiss();
			// An insert returns the new row's URI as result data; an update returns RESULT_OK with
			// no data.
			completeSuccessfully(p_uri);
		}

		@Override
		protected void onUpdateComplete(int p_token, Object p_cookie, int p_result)
		{
			mProgressDialog.dismiss();
			completeSuccessfully(null);
		}
	}

	private class Callbacks implements LoaderManager.LoaderCallbacks<Cursor>
	{
		@Override
		public Loader<Cursor> onCreateLoader(int p_id, Bundle p_args)
		{
			// The URI arrives through the args Bundle that handleIntent builds.
			Uri uri = p_args.getParcelable(EDIT_REQUEST_ARG);
			CursorLoader loader = new CursorLoader(EditActivity.this, uri, null, null, null, null);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> p_loader, Cursor p_data)
		{
			// An empty cursor leaves the fragment on its current values.
			if (p_data.moveToFirst())
			{
				ContentValues cv = new ContentValues();
				// Copies only these columns. The fragment merges them over its own map, so any
				// other keys keep their values.
				DatabaseUtils.cursorLongToContentValues(p_data, "_id", cv);
				DatabaseUtils.cursorStringToContentValues(p_data, "title", cv);
				DatabaseUtils.cursorStringToContentValues(p_data, "subtitle", cv);
				DatabaseUtils.cursorIntToContentValues(p_data, "category", cv);
				DatabaseUtils.cursorIntToContentValues(p_data, "color", cv);
				DatabaseUtils.cursorIntToContentValues(p_data, "paper", cv);
				DatabaseUtils.cursorIntToContentValues(p_data, "syncs", cv);
				DatabaseUtils.cursorStringToContentValues(p_data, "password", cv);
				DatabaseUtils.cursorStringToContentValues(p_data, "password_hint", cv);
				update(cv);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> p_loader)
		{
			// The fragment only logs this; its fields keep what they show.
			invalidate();
		}
	}

	private void update(ContentValues p_cv)
	{
		mEditFragment.updateContents(p_cv);
	}

	private void invalidate()
	{
		mEditFragment.invalidateContents();
	}

	private void handleIntent(Intent p_intent)
	{
		Uri uri = p_intent.getData();
		if (uri != null)
		{
			setTitle(R.string.edit_notebook);
			Bundle args = new Bundle();
			args.putParcelable(EDIT_REQUEST_ARG, uri);
			// restartLoader, unlike initLoader, drops an existing loader, so a new intent from
			// onNewIntent reloads with its own URI.
			getSupportLoaderManager().restartLoader(EDIT_LOADER, args, fCallbacks);
		}
		else
		{
			setTitle(R.string.create_notebook);
		}
	}

	@Override
	public void onTrySyncDrive()
	{
		checkAndStartSync();
	}

	/**
	 * Uses the saved Drive account if there is one; otherwise it asks the user to choose an
	 * account and requests an OAuth token.
	 */
	private void checkAndStartSync()
	{
		String googleAccount = Galdazo.getDriveAccount();
		// A null or empty saved account leads to the account picker instead.
		if (googleAccount != null && !googleAccount.equals(""))
		{
			mAccountName = googleAccount;
			startSync();
		}
		else
		{
			// The picker result comes back in onActivityResult under CHOOSE_ACCOUNT. The token
			// request below runs at the same time on its own thread, because getToken blocks.
			startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null), CHOOSE_ACCOUNT);
			final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(EditActivity.this, Collections.singleton("https://www.googleapis.com/auth/drive"));
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						credential.getToken();
					}
					catch (final UserRecoverableAuthException e)
					{
						// getToken runs off the UI thread, so this hops back to the UI thread to
						// show the consent screen the exception carries.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								startActivityForResult(e.getIntent(), AUTH_FAIL);
							}
						});
					}
					catch (IOException e)
					{
						/* I/O error */
					}
					catch (GoogleAuthException e)
					{
						/* Unrecoverable */
					}
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data)
	{
		switch (p_requestCode)
		{
			case CHOOSE_ACCOUNT:
				// On cancel, mAccountName keeps its earlier value, so an account chosen before can
				// still be saved and synced.
				if (p_resultCode == RESULT_OK)
				{
					mAccountName = p_data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				}
				if (mAccountName != null && mAccountName.length() > 0)
				{
					Galdazo.saveGoogleAccount(mAccountName);
					startSync();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Requests a manual, expedited sync of the app's provider for the chosen Google account.
	 */
	private void startSync()
	{
		Account account = new Account(mAccountName, "com.google");
		Bundle b = new Bundle();
		b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(account, "com.galdazo.provider", b);
	}

	private void completeSuccessfully(Uri p_uri)
	{
		// The URI is non-null only after an insert, so only inserts return data to the caller.
		if (p_uri != null)
			setResult(RESULT_OK, new Intent().setData(p_uri));
		else
			setResult(RESULT_OK);
		finish();
	}
}
