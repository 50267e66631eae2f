package com.galdazo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.galdazo.Screens;
import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.data.Contract;
import com.galdazo.home.edit.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Drive backup: the Drive switch of the journal edit screen (EditActivity opened with the Intent
 * HomeActivity.editJournal builds) picks a Google account and requests a sync; DriveSyncService's
 * adapter then runs as the sync manager runs it. Google's Drive service is not rebuilt here: its
 * first call goes to a loopback socket set as the JVM's HTTPS proxy, which only sees where the
 * call was going and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
	private static final String AUTHORITY = "com.galdazo.provider";

	@Test
	public void driveSwitchPicksAccountAndSyncReachesDrive() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = new Account("writer@example.com", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		ContentValues v = new ContentValues();
		v.put("title", "Backed up");
		v.put("category", 1);
		v.put("paper", 1);
		v.put("color", 2);
		Uri journal = ContentUris.withAppendedId(Contract.Journals.CONTENT_URI,
				ContentUris.parseId(app.getContentResolver().insert(Contract.Journals.CONTENT_URI, v)));

		EditActivity edit = Robolectric.buildActivity(EditActivity.class,
				new Intent(app, EditActivity.class).setData(journal).putExtra("correct_password", false)).setup().get();
		Screens.settle();
		edit.findViewById(R.id.switch_gdrive).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
		assertNotNull("the account picker", picker);
		assertEquals("android.accounts.ChooseTypeAndAccountActivity", picker.intent.getComponent().getClassName());
		shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
		assertEquals(account.name, Galdazo.getDriveAccount());
		assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
		edit.getSupportActionBar().getCustomView().findViewById(R.id.txt_edit_journal_done).performClick();
		Screens.settle();
		try (Cursor c = app.getContentResolver().query(journal, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(Contract.Journals.Syncs.GDRIVE, c.getInt(c.getColumnIndexOrThrow("syncs")) & Contract.Journals.Syncs.GDRIVE);
		}

		final BlockingQueue<String> requests = new ArrayBlockingQueue<String>(10);
		final ServerSocket proxy = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread edge = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						try (Socket s = proxy.accept()) {
							requests.offer(new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine());
						}
					}
				} catch (Exception closed) {
				}
			}
		};
		edge.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		final BlockingQueue<SyncResult> finished = new ArrayBlockingQueue<SyncResult>(1);
		try {
			ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
					Robolectric.buildService(DriveSyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
			ShadowBinder.setCallingUid(Process.SYSTEM_UID);
			Bundle extras = new Bundle();
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			adapter.startSync(new ISyncContext.Stub() {
				@Override
				public void sendHeartbeat() {
				}

				@Override
				public void onFinished(SyncResult result) {
					finished.offer(result);
				}
			}, AUTHORITY, account, extras);
			assertNotNull("the sync ends", finished.poll(60, TimeUnit.SECONDS));
			assertEquals("CONNECT www.googleapis.com:443 HTTP/1.1", requests.poll(1, TimeUnit.SECONDS));
		} finally {
			ShadowBinder.reset();
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			proxy.close();
		}
	}
}
