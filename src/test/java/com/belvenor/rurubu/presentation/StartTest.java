/*
 * Runs the first launch end to end. It writes a bookmark file in the old tab-separated format to
 * app storage and starts the splash with the launcher intent. It then waits for the MIGRATION
 * preference before checking that the row moved into BookMark and the file was deleted. After that
 * it follows each intent by hand: splash to top screen, the first-start alert, the prefecture
 * choice, and the restarted top screen, whose tickers are awaited before the screenshot.
 */
package com.belvenor.rurubu.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;


import com.belvenor.data.BookMarkTblData;
import com.belvenor.database.BookMarkTbl;
import com.belvenor.database.SettingTbl;
import com.belvenor.rurubu.presentation.top.MainActivity;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ContentServer;

/**
 * The start, as the launcher intent runs it: splash, migration of the old bookmark file, the
 * prefecture asked on the first start, and the top screen showing it (saved as target/screens/top.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		ContentServer.start();
	}

	@Test
	public void startsThroughMigrationToTopScreenWithChosenPrefecture() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// One line of eight tab-separated fields ending in area code 26. The migration must carry
		// the name and that code into the table.
		FileOutputStream out = context.openFileOutput("bookmark.txt", Context.MODE_PRIVATE);
		out.write("清水寺\thttp://img.example/photo/a.png\t概要\tS001\t34994856\t135785046\tsee\t26\n".getBytes("UTF-8"));
		out.close();

		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The migration runs in the background, so the test polls for the flag it sets.
		TestSupport.until(() -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MIGRATION", false));
		List<BookMarkTblData> bookmarks = BookMarkTbl.getBookMarkList(context);
		assertEquals(1, bookmarks.size());
		assertEquals("清水寺", bookmarks.get(0).getSpotName());
		assertEquals(26, bookmarks.get(0).getArea2Code());
		assertTrue(!context.getFileStreamPath("bookmark.txt").exists());

		// until() advances the main looper's clock in 20 ms steps, so a delayed start posted by
		// the splash comes due.
		TestSupport.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// First start: the alert, then the prefecture list; the choice is saved and the screen restarts.
		MainActivity first = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The positive button of the first-start alert leads to the prefecture list. The idle lets
		// the list appear before it is read as the latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Here the item at index 12 saves area code "13", and the restarted screen's prefecture
		// button reads 東京都.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(12);
		assertEquals("13", SettingTbl.getSetteingDataMap(context).getArea2Code());
		// The choice restarts the top screen through a new intent, which the test builds itself.
		Intent restart = shadowOf(first).getNextStartedActivity();

		ActivityController<MainActivity> top = Robolectric.buildActivity(MainActivity.class, restart).setup();
		assertEquals("東京都", ((Button) top.get().findViewById(R.id.btn_area2)).getText().toString());
		final TextView event = (TextView) top.get().findViewById(R.id.txt_event);
		final TextView appLink = (TextView) top.get().findViewById(R.id.txt_app_link);
		// Both tickers fill from the network, so the screenshot waits for both.
		TestSupport.until(() -> event.length() > 0 && appLink.length() > 0);
		TestSupport.screenshot(top.get(), "top");
	}
}
