/*
 * Before each test, inserts a fresh journal, opens it in CanvasActivity and draws one horizontal
 * stroke at row Y with synthetic touch events. pick then opens the overflow menu, chooses an
 * action by item id and picks a service by label in the dialog that follows. Results are read from
 * the files each service leaves in its own external files directory, from the posts and
 * contributions the local servers record, and from toasts. One Twitter server serves the whole
 * class, with its twitter4j settings set as system properties before the first test and cleared
 * after the last. The contribution server exists only in the test that creates it.
 * assertShowsStroke checks an image by sampling two pixels.
 */
package com.galdazo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dropbox.client2.android.AuthActivity;
import com.evernote.client.android.EvernoteOAuthActivity;
import com.galdazo.Screens;
import com.galdazo.android.R;
import com.galdazo.canvas.CanvasActivity;
import com.galdazo.data.Contract;
import com.galdazo.standin.MyGaldazoServer;
import com.galdazo.standin.TwitterServer;
import com.galdazo.util.share.mymoleskine.MyGaldazoShare;
import com.galdazo.util.share.twitter.TwitterAuthenticationActivity;
import com.galdazo.util.sync.EvernoteSync;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;

/**
 * Share and sync of a page, each from the canvas overflow menu of CanvasActivity opened with the
 * Intent HomeActivity.openJournal builds, on a page the test draws; the services are the stand-ins
 * in stubs/ (the Twitter and My Galdazo servers on loopback).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSyncTest {
	/**
	 * The row the stroke is drawn on; assertShowsStroke samples the same row for ink.
	 */
	private static final int Y = 150;

	private final Application mApp = RuntimeEnvironment.getApplication();
	private ActivityController<CanvasActivity> mCanvas;
	/**
	 * One for the class: twitter4j's RequestToken takes the sign-in page URL from twitter4j's
	 * process-wide configuration, read once.
	 */
	private static TwitterServer sTwitter;
	/**
	 * Null unless a test creates it, so stopMyGaldazo only cleans up after the test that started
	 * it.
	 */
	private MyGaldazoServer mMyGaldazo;

	@Before
	public void drawPage() {
		ContentValues v = new ContentValues();
		v.put("title", "Shared");
		v.put("category", 1);
		v.put("paper", 1);
		long id = ContentUris.parseId(mApp.getContentResolver().insert(Contract.Journals.CONTENT_URI, v));
		mCanvas = Robolectric.buildActivity(CanvasActivity.class,
				new Intent(mApp, CanvasActivity.class).setData(ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id))).setup();
		Screens.settle();
		View page = mCanvas.get().findViewById(R.id.swipe_edge_view);
		// All events share the down time t, and each one's event time grows by 10 ms, as in a real
		// drag.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, Y, 0));
		// Twenty moves of 12 px each carry x from 40 to 280; the tenth lands on x = 40 + 120 =
		// 160, the column assertShowsStroke samples.
		for (int i = 1; i <= 20; i++)
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 40 + 12 * i, Y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 280, Y, 0));
		// Settling lets the stroke be drawn before any test shares the page.
		Screens.settle();
	}

	@BeforeClass
	public static void startTwitter() throws Exception {
		sTwitter = new TwitterServer();
		// Set before any test runs, because twitter4j reads its configuration once per process.
		for (Map.Entry<String, String> p : sTwitter.twitter4jProperties().entrySet())
			System.setProperty(p.getKey(), p.getValue());
	}

	@AfterClass
	public static void stopTwitter() {
		for (String key : sTwitter.twitter4jProperties().keySet())
			System.clearProperty(key);
		sTwitter.close();
	}

	@After
	public void stopMyGaldazo() {
		if (mMyGaldazo != null) {
			System.clearProperty("galdazo.mygaldazo.url");
			mMyGaldazo.close();
		}
	}

	/** The overflow menu's action, then the picker's item with this label. */
	private CanvasActivity pick(int action, String label) {
		CanvasActivity a = mCanvas.get();
		a.findViewById(R.id.action_overflow).performClick();
		// The overflow button opens a popup window, and its content view is searched for the
		// ListView that holds the actions.
		ListView menu = list(shadowOf(mApp).getLatestPopupWindow().getContentView());
		// Rows are matched by item id, not by position, so the order of the menu does not matter;
		// every matching row is clicked.
		for (int i = 0; i < menu.getCount(); i++)
			if (menu.getItemIdAtPosition(i) == action)
				menu.performItemClick(null, i, action);
		Screens.settle();
		// The action opens the service picker as the latest dialog, and its rows are matched by an
		// item equal to the label.
		ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < picker.getCount(); i++)
			if (label.equals(picker.getItemAtPosition(i)))
				picker.performItemClick(null, i, i);
		Screens.settle();
		return a;
	}

	private static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		// Depth-first search: the loop stops early when v is not a ViewGroup, the first child that
		// contains a ListView wins, and null comes back when none does.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (list(((ViewGroup) v).getChildAt(i)) != null)
				return list(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** The page image the share made, as saved before it was sent. */
	private static byte[] shot() throws Exception {
		return Files.readAllBytes(new File(Utils.shareFileName()).toPath());
	}

	/** The image shows the drawn stroke on the paper. */
	private static void assertShowsStroke(byte[] image) {
		Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
		assertNotNull("an image", b);
		// Column 160 lies on the stroke and row Y + 60 lies below it. A channel sum under 200
		// means dark ink, and a sum over 500 means light paper, white being 765.
		int ink = b.getPixel(160, Y);
		int paper = b.getPixel(160, Y + 60);
		assertTrue("ink " + Integer.toHexString(ink), Color.red(ink) + Color.green(ink) + Color.blue(ink) < 200);
		assertTrue("paper " + Integer.toHexString(paper), Color.red(paper) + Color.green(paper) + Color.blue(paper) > 500);
	}

	private static void assertToast(int text) {
		assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
	}

	private File[] kept(String service) {
		// Each service's saved files are looked up under an external files directory named after
		// it.
		return mApp.getExternalFilesDir(service).listFiles();
	}

	@Test
	public void sharesToFacebook() throws Exception {
		pick(R.id.action_share, "Facebook");
		File[] photos = kept("facebook");
		assertEquals(1, photos.length);
		assertShowsStroke(Files.readAllBytes(photos[0].toPath()));
		assertToast(R.string.sync_ok);
	}

	/** Starts the Twitter share with no stored token and returns the sign-in activity it opens. */
	private TwitterAuthenticationActivity startTwitterSignIn() throws Exception {
		CanvasActivity a = pick(R.id.action_share, "Twitter");
		ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
		// The sign-in is started for a result, with the request code TwitterAuthenticationActivity
		// defines.
		assertEquals(TwitterAuthenticationActivity.TWITTER_REQUEST_ID, signIn.requestCode);
		TwitterAuthenticationActivity auth = Robolectric.buildActivity(TwitterAuthenticationActivity.class, signIn.intent).setup().get();
		Screens.settle();
		return auth;
	}

	/**
	 * What the WebView does on the sign-in page the stand-in serves: the user presses one of the
	 * form's buttons, the form is posted, and the redirect to the callback URL goes to the
	 * activity's WebViewClient.
	 */
	private void press(TwitterAuthenticationActivity auth, String button) throws Exception {
		WebView web = (WebView) auth.findViewById(R.id.twitterlogin);
		String page = shadowOf(web).getLastLoadedUrl();
		// The loaded URL is split at its first '?'. For a page P?q, the form is posted to P with
		// the body q&allow=1 or q&deny=1.
		HttpURLConnection c = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be handed to the
		// activity's WebViewClient by hand.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write((page.substring(page.indexOf('?') + 1) + "&" + button + "=1").getBytes("UTF-8"));
		}
		assertEquals(302, c.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
		Screens.settle();
		// The callback URL must make the sign-in activity finish.
		assertTrue(auth.isFinishing());
		// The finished activity's result code and intent are delivered to the canvas activity, as
		// the framework would deliver them after finish.
		shadowOf(mCanvas.get()).receiveResult(new Intent(mApp, TwitterAuthenticationActivity.class),
				shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		Screens.settle();
	}

	@Test
	public void sharesToTwitterAfterSignIn() throws Exception {
		// Posts are counted from this point because the server is shared by the class and keeps
		// posts from earlier tests.
		int before = sTwitter.posts().size();
		press(startTwitterSignIn(), "allow");
		List<TwitterServer.Post> posts = sTwitter.posts();
		assertEquals(before + 1, posts.size());
		TwitterServer.Post post = posts.get(before);
		assertEquals("Galdazo", post.status);
		// The media posted must equal, byte for byte, the share image saved to disk.
		assertArrayEquals(shot(), post.media);
		assertShowsStroke(post.media);
		assertToast(R.string.sync_ok);
	}

	@Test
	public void cancelledTwitterSignInPostsNothing() throws Exception {
		int before = sTwitter.posts().size();
		press(startTwitterSignIn(), "deny");
		assertEquals(before, sTwitter.posts().size());
		assertToast(R.string.sync_ko);
	}

	@Test
	public void sharesToMyGaldazo() throws Exception {
		mMyGaldazo = new MyGaldazoServer();
		// Set before the share so it posts to the local server; stopMyGaldazo clears it.
		System.setProperty("galdazo.mygaldazo.url", mMyGaldazo.url(MyGaldazoServer.PATH));
		// The form's clock set to a zone where it is now 18:00, the hour a 12-hour clock would miss.
		DateFormat date = ReflectionHelpers.getStaticField(MyGaldazoShare.class, "DATE_FORMAT");
		// The zone offset is 18 h minus the milliseconds already past in the current UTC day. At
		// 09:30 UTC that is 18 h - 9.5 h = 8.5 h, so the form's clock reads 18:00. The date
		// assertion expects 18:00, so the form must be sent within that same minute.
		date.setTimeZone(new SimpleTimeZone((int) (18 * 3600000L - System.currentTimeMillis() % 86400000L), "18:00"));
		pick(R.id.action_share, "My Galdazo");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("preview", ((ImageView) d.findViewById(R.id.iv_preview)).getDrawable());
		((EditText) d.findViewById(R.id.edt_title)).setText("Cellar 5€");
		((EditText) d.findViewById(R.id.edt_name)).setText("Ada");
		((EditText) d.findViewById(R.id.edt_description)).setText("Second row");
		// The positive button sends the form to the contribution server.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		List<MyGaldazoServer.Contribution> sent = mMyGaldazo.contributions();
		assertEquals(1, sent.size());
		assertEquals("Cellar 5€", sent.get(0).fields.get("image_title"));
		assertTrue(sent.get(0).fields.get("date"), sent.get(0).fields.get("date").contains(" 18:00:"));
		assertEquals("Ada", sent.get(0).fields.get("realname"));
		// The single name field is sent as both realname and nickname.
		assertEquals("Ada", sent.get(0).fields.get("nickname"));
		// The service appends the app's description string after the user's text, separated by a
		// space.
		assertEquals("Second row " + mApp.getString(R.string.my_galdazo_description), sent.get(0).fields.get("image_description"));
		assertShowsStroke(sent.get(0).png);
		assertToast(R.string.success_my_galdazo);
	}

	@Test
	public void syncsToDropboxAfterSignIn() throws Exception {
		CanvasActivity a = pick(R.id.action_sync, "Dropbox");
		Intent signIn = shadowOf(a).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
		// The canvas is paused while the sign-in activity runs and resumed after it, as when that
		// screen covers it; the upload is checked only after the resume.
		mCanvas.pause();
		Robolectric.buildActivity(AuthActivity.class, signIn).setup();
		mCanvas.resume();
		Screens.settle();
		File[] files = kept("dropbox");
		assertEquals(1, files.length);
		// The saved name must end in _screenshot.png, and its bytes must equal the share image.
		assertTrue(files[0].getName().endsWith("_screenshot.png"));
		assertArrayEquals(shot(), Files.readAllBytes(files[0].toPath()));
		assertShowsStroke(shot());
		assertToast(R.string.sync_ok);
	}

	@Test
	public void syncsToEvernoteAfterSignIn() throws Exception {
		CanvasActivity a = pick(R.id.action_sync, "Evernote");
		ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(14390, signIn.requestCode);
		mCanvas.pause();
		Activity auth = Robolectric.buildActivity(EvernoteOAuthActivity.class, signIn.intent).setup().get();
		// The sign-in result is delivered while the canvas is paused, and the resume that follows
		// lets the sync go on.
		shadowOf(a).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		mCanvas.resume();
		Screens.settle();
		byte[] shot = shot();
		String note = null;
		byte[] image = null;
		// The evernote directory is expected to hold one .enml note and one image; any file that
		// is not .enml is taken as the image.
		for (File f : kept("evernote")) {
			if (f.getName().endsWith(".enml"))
				note = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			else
				image = Files.readAllBytes(f.toPath());
		}
		assertArrayEquals(shot, image);
		// The note must point to the image through an en-media tag whose hash is the MD5 of the
		// image bytes, in hex.
		assertTrue(note, note.contains("<en-media type=\"image/png\" hash=\"" + EvernoteSync.bytesToHex(MessageDigest.getInstance("MD5").digest(shot)) + "\"/>"));
		assertShowsStroke(shot);
		assertToast(R.string.sync_ok);
	}

	/** An upload the service refuses is reported once, as a failure, on the main thread. */
	@Test
	public void refusedUploadShowsOnlyTheFailure() throws Exception {
		File folder = mApp.getExternalFilesDir("dropbox");
		// The dropbox directory is replaced by a plain file of the same name, so the upload cannot
		// save there. && stops at a failed delete, which fails the assertion.
		assertTrue(folder.delete() && folder.createNewFile());
		CanvasActivity a = pick(R.id.action_sync, "Dropbox");
		mCanvas.pause();
		Robolectric.buildActivity(AuthActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		mCanvas.resume();
		Screens.settle();
		// One toast in all: the failure toast, with no success toast shown before or after it.
		assertEquals(1, ShadowToast.shownToastCount());
		assertToast(R.string.sync_ko);
	}
}
