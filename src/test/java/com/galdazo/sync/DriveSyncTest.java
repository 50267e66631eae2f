/*
 * Seeds two journals through the content provider: one with no sync flags, and one already flagged
 * for Drive. It turns Drive on for the first journal through the edit screen's switch, the account
 * picker result and the Done button. It then points the sync code at a local Drive server through
 * a system property and runs the sync adapter through its binder. Each uploaded pack is split into
 * a length-prefixed JSON header and a zip, and both parts are checked against the provider row and
 * the files under the journal's data directory. A second sync must upload nothing new.
 */
package com.galdazo.sync;

import static org.junit.Assert.assertArrayEquals;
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
import com.galdazo.standin.DriveServer;
import com.google.api.services.drive.model.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Drive backup: the Drive switch of the journal edit screen (EditActivity opened with the Intent
 * HomeActivity.editJournal builds) picks a Google account and requests a sync; DriveSyncService's
 * adapter then runs as the sync manager runs it, against the Drive stand-in (DriveServer).
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
	/**
	 * Sync requests are counted, and the adapter is started, for this authority.
	 */
	private static final String AUTHORITY = "com.galdazo.provider";

	@Test
	public void driveSwitchedJournalsArePackedIntoTheDriveFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = new Account("writer@example.com", "com.google");
		// The account is registered with the shadow AccountManager so that the picker's result
		// names an existing account.
		shadowOf(AccountManager.get(app)).addAccount(account);
		ContentValues v = new ContentValues();
		v.put("title", "Backed up");
		v.put("category", 1);
		v.put("paper", 1);
		v.put("color", 2);
		Uri journal = ContentUris.withAppendedId(Contract.Journals.CONTENT_URI,
				ContentUris.parseId(app.getContentResolver().insert(Contract.Journals.CONTENT_URI, v)));
		// The same ContentValues is reused, so the second journal keeps category, paper and color
		// and changes only title and syncs.
		v.put("title", "Also backed up");
		// Flagged at insert, this journal must be packed without going through the edit screen.
		v.put("syncs", Contract.Journals.Syncs.GDRIVE);
		long other = ContentUris.parseId(app.getContentResolver().insert(Contract.Journals.CONTENT_URI, v));

		EditActivity edit = Robolectric.buildActivity(EditActivity.class,
				new Intent(app, EditActivity.class).setData(journal).putExtra("correct_password", false)).setup().get();
		Screens.settle();
		edit.findViewById(R.id.switch_gdrive).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
		assertNotNull("the account picker", picker);
		assertEquals("android.accounts.ChooseTypeAndAccountActivity", picker.intent.getComponent().getClassName());
		// Stands in for the user choosing the account: the edit screen receives the picker's
		// result with the account name.
		shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
		assertEquals(account.name, Galdazo.getDriveAccount());
		// Exactly one sync request is recorded for this account and authority, and it is made
		// before Done is pressed.
		assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
		edit.getSupportActionBar().getCustomView().findViewById(R.id.txt_edit_journal_done).performClick();
		Screens.settle();
		try (Cursor c = app.getContentResolver().query(journal, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			// Masking with GDRIVE checks only the Drive bit, so other bits in syncs do not affect
			// the result.
			assertEquals(Contract.Journals.Syncs.GDRIVE, c.getInt(c.getColumnIndexOrThrow("syncs")) & Contract.Journals.Syncs.GDRIVE);
		}

		try (DriveServer drive = new DriveServer()) {
			// Set before any sync so the adapter talks to the local server, and cleared in finally
			// so later tests see no leftover property.
			System.setProperty("galdazo.drive.url", drive.url("/"));
			sync(account);
			List<DriveServer.Kept> kept = drive.files();
			// Three files are expected: the folder plus one pack for each of the two flagged
			// journals.
			assertEquals(3, kept.size());
			// The test expects the folder to be created first, so it is at index 0 and the packs
			// follow.
			File folder = kept.get(0).file;
			assertEquals("galdazoJournals", folder.getTitle());
			assertEquals("application/vnd.google-apps.folder", folder.getMimeType());
			assertEquals("root", folder.getParents().get(0).getId());
			Set<Long> packed = new HashSet<Long>();
			for (DriveServer.Kept pack : kept.subList(1, 3)) {
				assertEquals(folder.getId(), pack.file.getParents().get(0).getId());
				// A pack starts with a 4-byte length in native byte order. If that length is 120,
				// the JSON header fills bytes 4 to 123 and the zip starts at byte 124.
				int length = ByteBuffer.wrap(pack.content, 0, 4).order(ByteOrder.nativeOrder()).getInt();
				JSONObject header = new JSONObject(new String(pack.content, 4, length, Charset.defaultCharset()));
				packed.add(header.getLong("_id"));
				String data;
				try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, header.getLong("_id")), null, null, null, null)) {
					assertTrue(c.moveToFirst());
					assertEquals(c.getString(c.getColumnIndexOrThrow("title")), pack.file.getTitle());
					assertEquals(pack.file.getTitle(), header.getString("title"));
					data = c.getString(c.getColumnIndexOrThrow("data"));
					assertEquals(data, header.getString("data"));
					// After upload, the sync writes the Drive file id back to drive_id and the
					// file's modified time, in milliseconds, back to updated_at.
					assertEquals(pack.file.getId(), c.getString(c.getColumnIndexOrThrow("drive_id")));
					assertEquals(pack.file.getModifiedDate().getValue(), c.getLong(c.getColumnIndexOrThrow("updated_at")));
				}
				Set<String> zipped = new HashSet<String>();
				try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(pack.content, 4 + length, pack.content.length - 4 - length))) {
					for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
						zipped.add(e.getName());
						// Each entry name is a path that resolves from the test's working
						// directory, and the entry's bytes must equal that file on disk.
						assertArrayEquals(Files.readAllBytes(Paths.get(e.getName())), zip.readAllBytes());
					}
				}
				try (Stream<Path> files = Files.walk(Paths.get(data))) {
					// The entry names must equal the set of regular files under the journal's data
					// path, so the zip holds exactly those files and nothing else.
					assertEquals(files.filter(Files::isRegularFile).map(Path::toString).collect(Collectors.toSet()), zipped);
				}
			}
			// Two packs that carry two distinct ids show that each flagged journal was packed
			// exactly once.
			assertEquals(new HashSet<Long>(Arrays.asList(ContentUris.parseId(journal), other)), packed);
			sync(account);
			// With nothing changed, the second sync must add no file.
			assertEquals(3, drive.files().size());
		} finally {
			System.clearProperty("galdazo.drive.url");
		}
	}

	/** Runs DriveSyncService's adapter through its binder, as the sync manager does, to its end. */
	private static void sync(Account account) throws Exception {
		// Capacity one is enough because onFinished is offered a single result, and the test
		// thread waits on poll.
		final BlockingQueue<SyncResult> finished = new ArrayBlockingQueue<SyncResult>(1);
		try {
			ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
					Robolectric.buildService(DriveSyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
			// The binder call is made to look as if it comes from the system uid, as it does from
			// the sync manager; reset in finally restores the default for later calls.
			ShadowBinder.setCallingUid(Process.SYSTEM_UID);
			Bundle extras = new Bundle();
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			// Heartbeats are ignored; the only signal the test needs is onFinished, which hands
			// the SyncResult to the queue.
			adapter.startSync(new ISyncContext.Stub() {
				@Override
				public void sendHeartbeat() {
				}

				@Override
				public void onFinished(SyncResult result) {
					finished.offer(result);
				}
			}, AUTHORITY, account, extras);
			// Waits at most 60 seconds; a null poll result means the sync never reported its end.
			assertNotNull("the sync ends", finished.poll(60, TimeUnit.SECONDS));
		} finally {
			ShadowBinder.reset();
		}
	}
}
