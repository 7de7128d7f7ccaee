/*
 * Runs CameraTake from the top screen with the notice already hidden. It plays the camera app by
 * writing a JPEG to the file the capture request names, then checks the result list built from the
 * server's answer. The tests cover link rows opening the browser, retake, a photo that returns
 * after the screen is recreated, a cancelled shot, and a server that is down until a retry. Native
 * graphics mode lets Bitmap.compress and the screenshots produce real image bytes.
 */
package com.belvenor.rurubu.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenor.database.SettingTbl;
import com.belvenor.rurubu.presentation.R;
import com.belvenor.rurubu.presentation.TestSupport;
import com.belvenor.rurubu.presentation.top.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ContentServer;

/**
 * The camera search from the top screen's camera button: the camera app is asked for a photo in a
 * file, the photo goes to the photo lookup and the spots and links it answers are listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTakeTest {

	@BeforeClass
	public static void server() throws Exception {
		ContentServer.start();
	}

	/**
	 * Stands for the device's media provider, which the platform asks (MediaStore.scanFile) about a
	 * file Uri put in a camera intent; this one hands the file Uri back unchanged.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void mediaProvider() {
		// Registered under the media authority before each test, so the platform's lookup for the
		// camera intent's file Uri reaches MediaScanner.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
	}

	/** CameraTake as the top screen's camera button opens it (notice already ticked away). */
	static CameraTake open() {
		return start().get();
	}

	static ActivityController<CameraTake> start() {
		// With the notice marked hidden, the top screen's camera button starts CameraTake
		// directly.
		SettingTbl.insertSetting(RuntimeEnvironment.getApplication(), "26", 0, SettingTbl.SETTING_UN_DISP_SHOW_NOTICE, "2026/12/01");
		MainActivity top = Robolectric.buildActivity(MainActivity.class).setup().get();
		top.findViewById(R.id.btn_top_camera_search).performClick();
		// Replays the intent that the top screen started through a full lifecycle and returns the
		// controller, so a test can recreate the screen.
		return Robolectric.buildActivity(CameraTake.class, shadowOf(top).getNextStartedActivity()).setup();
	}

	/** Plays the camera app: writes a JPEG of one colour where the camera intent says and returns RESULT_OK. */
	static File shoot(CameraTake take, int colour) throws Exception {
		// Consumes the pending capture request, so each call answers the latest camera start.
		ShadowActivity.IntentForResult shot = shadowOf(take).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", out.getScheme());
		File file = new File(out.getPath());
		assertTrue(file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(colour);
		try (FileOutputStream o = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Returns RESULT_OK with no data intent, so the screen has to find the photo through the
		// file it named.
		shadowOf(take).receiveResult(shot.intent, Activity.RESULT_OK, null);
		return file;
	}

	/** The listed rows: spot names, and links as "> caption". */
	static List<String> rows(CameraTake take) throws Exception {
		final ListView list = take.findViewById(R.id.list_camera_result);
		// Rows exist only once an adapter is set, so this polls for one before reading the
		// children.
		TestSupport.until(() -> list.getAdapter() != null);
		TestSupport.screenshot(take, "camera_result");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row that shows a spot name is a spot; any other row is a link, read from its
			// detail text, for example "> 清水寺の詳細". Only the children laid out at the time are
			// counted.
			rows.add(row.findViewById(R.id.txt_camera_result_spot).isShown()
					? ((TextView) row.findViewById(R.id.txt_camera_result_spot)).getText().toString()
					: "> " + ((TextView) row.findViewById(R.id.txt_camera_result_spot_detail)).getText());
		}
		return rows;
	}

	@Test
	public void photoListsSpotsWhoseLinksOpenTheBrowserAndRetakeShootsAgain() throws Exception {
		CameraTake take = open();
		File photo = shoot(take, Color.rgb(0xC0, 0x39, 0x2B));
		// Each spot is followed by its link row, and the photo file is gone once the search has
		// used it.
		assertEquals(List.of("清水寺", "> 清水寺の詳細", "浅草寺", "> 浅草寺の詳細", "日枝神社", "> 日枝神社の詳細"), rows(take));
		assertFalse(photo.exists());

		ListView list = take.findViewById(R.id.list_camera_result);
		// Child 1 is the first link row, the one for 清水寺.
		list.getChildAt(1).performClick();
		Intent browser = shadowOf(take).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.guidebook.example/spot/s26001.html", browser.getDataString());

		take.findViewById(R.id.btn_reuslut_list_retake).performClick();
		// Retake starts a new capture request on the same screen.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(take).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void photoTakenWhileTheScreenWasRecreatedIsSearchedWithoutOpeningTheCameraAgain() throws Exception {
		ActivityController<CameraTake> controller = start();
		// peek leaves the request pending, so it can be compared after the recreation.
		ShadowActivity.IntentForResult camera = shadowOf(controller.get()).peekNextStartedActivityForResult();
		// The screen is rotated while the camera app is open; the photo comes back to the new screen.
		controller.recreate();
		CameraTake take = controller.get();
		// Seeing the same pending request shows that the recreated screen did not start the camera
		// a second time.
		assertSame(camera, shadowOf(take).peekNextStartedActivityForResult());
		File photo = shoot(take, Color.rgb(0xC0, 0x39, 0x2B));
		assertEquals("清水寺", rows(take).get(0));
		assertFalse(photo.exists());
	}

	@Test
	public void cancelledShotReturnsToTheTopScreen() {
		CameraTake take = open();
		ShadowActivity.IntentForResult shot = shadowOf(take).getNextStartedActivityForResult();
		shadowOf(take).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		Intent back = shadowOf(take).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Only the CLEAR_TOP bit is checked, so other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(take.isFinishing());
	}

	@Test
	public void serverDownAsksRetryOrCancel() throws Exception {
		CameraTake take = open();
		// The server stops before the shot, so the lookup that follows fails.
		ContentServer.stop();
		try {
			File photo = shoot(take, Color.rgb(0xC0, 0x39, 0x2B));
			TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("接続エラー", shadowOf(dialog).getTitle().toString());
			assertEquals("キャンセル", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Runs the main-thread work queued by the cancel before the file is checked.
			shadowOf(Looper.getMainLooper()).idle();
			// The photo is removed even though the lookup failed.
			assertFalse(photo.exists());

			take.findViewById(R.id.btn_reuslut_list_retake).performClick();
			shoot(take, Color.rgb(0xC0, 0x39, 0x2B));
			// Waits for a dialog other than the first one, which the second failed lookup raises.
			TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
			// The server comes back before the retry, so the retried lookup succeeds.
			ContentServer.start();
			AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("再試行", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals("清水寺", rows(take).get(0));
		} finally {
			// Restarts the server even when an assertion fails, so later tests find it running.
			ContentServer.start();
		}
	}
}
