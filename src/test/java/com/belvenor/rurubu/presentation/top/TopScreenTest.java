/*
 * Starts the top screen under Robolectric from a saved setting row. It checks the event and app
 * tickers filled from the content server, their buttons' intents, the ticker threads ending when
 * screens are destroyed, a prefecture change on the same day, and the camera notice check. The
 * static fields of TopSettingInfo are cleared before each test, so a day's fetch cached by one
 * test cannot feed the next. open() writes the setting before building the activity, so the new
 * screen finds the prefecture already saved.
 */
package com.belvenor.rurubu.presentation.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvenor.data.SettingTblData;
import com.belvenor.data.TopSettingInfo;
import com.belvenor.database.SettingTbl;
import com.belvenor.rurubu.camera.CameraAttentionInfo;
import com.belvenor.rurubu.presentation.R;
import com.belvenor.rurubu.presentation.TestSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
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
 * The top screen's network jobs: the event and recommended-app tickers of the chosen prefecture
 * and the camera button's check of the notice date.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopScreenTest {

	@BeforeClass
	public static void server() throws Exception {
		ContentServer.start();
	}

	/** The tickers' day cache lives as long as the process; each test starts as a fresh start. */
	@Before
	public void freshProcess() {
		// Clears the day stamp and the cached app and spot lists. Any of them left set would let a
		// screen show an earlier test's prefecture data instead of fetching.
		TopSettingInfo.appliGetYYYYMMDD = null;
		TopSettingInfo.appLinkListTmp = null;
		TopSettingInfo.spotList = null;
	}

	private static MainActivity top(String area2Code) {
		return open(area2Code).get();
	}

	private static ActivityController<MainActivity> open(String area2Code) {
		// Saves the prefecture, list display and show-notice flag. The last argument, a notice
		// date in the camera test, is left null.
		SettingTbl.insertSetting(RuntimeEnvironment.getApplication(), area2Code, SettingTbl.SETTING_DISPLAY_TYPE_LIST,
				SettingTbl.SETTING_DISP_SHOW_NOTICE, null);
		// Built without an intent; setup() runs create through resume.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void eventTickerShowsTodaysEventOfThePrefectureAndOpensItsPage() throws Exception {
		final MainActivity top = top("13");
		final TextView event = (TextView) top.findViewById(R.id.txt_event);
		// Waits for both tickers so the screenshot shows both.
		TestSupport.until(() -> event.length() > 0 && ((TextView) top.findViewById(R.id.txt_app_link)).length() > 0);
		TestSupport.screenshot(top, "top_tickers");

		// 丸の内イルミネーション[イルミネーション] is 21 characters; the summer fireworks are over.
		assertEquals("丸の内イルミネーション[イルミネーシ...", event.getText().toString());
		// Only one event remains for 東京都 today.
		assertEquals(1, top.spotItems.size());
		top.findViewById(R.id.btn_event_link).performClick();
		Intent page = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.guidebook.example/event/e13001", page.getDataString());
	}

	@Test
	public void eventTickerGoesOnAfterAnotherScreenWasOpenedAndClosed() throws Exception {
		// Kept as a controller so the test can drive the lifecycle.
		ActivityController<MainActivity> top = open("26");
		final TextView event = (TextView) top.get().findViewById(R.id.txt_event);
		TestSupport.until(() -> event.length() > 0);
		final String first = event.getText().toString();

		// 京都府 has two events today; the ticker turns to the next one every ten seconds.
		top.pause().stop().restart().resume();
		TestSupport.until(() -> !first.equals(event.getText().toString()));
	}

	@Test
	public void appTickerShowsRecommendedAppOfThePrefectureAndOpensItsLink() throws Exception {
		MainActivity top = top("13");
		final TextView app = (TextView) top.findViewById(R.id.txt_app_link);
		TestSupport.until(() -> app.length() > 0);

		assertEquals("東京下町さんぽ", app.getText().toString());
		top.findViewById(R.id.btn_app_link).performClick();
		Intent link = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=com.example.tokyowalk", link.getDataString());
	}

	@Test
	public void appTickerThreadsEndWhenTheTopScreenCloses() throws Exception {
		// Threads alive before the screens open are excluded, so only threads started by these two
		// screens are counted.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		final ActivityController<MainActivity> fetched = open("13");
		TestSupport.until(() -> ((TextView) fetched.get().findViewById(R.id.txt_app_link)).length() > 0);
		// Opened again the same day, the screen shows the fetched apps without fetching.
		final ActivityController<MainActivity> again = open("13");
		TestSupport.until(() -> ((TextView) again.get().findViewById(R.id.txt_app_link)).length() > 0);

		final List<Thread> tickers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A ticker thread is recognised as a thread whose class is nested in MainActivity. The
			// two screens must have started exactly two.
			if (t.getClass().getEnclosingClass() == MainActivity.class && !before.contains(t)) {
				tickers.add(t);
			}
		}
		assertEquals(2, tickers.size());
		fetched.pause().stop().destroy();
		again.pause().stop().destroy();
		// Destroying both screens must let both threads end.
		TestSupport.until(() -> !tickers.get(0).isAlive() && !tickers.get(1).isAlive());
	}

	@Test
	public void topScreenOpenedAgainTheSameDayShowsNoEventOfThePreviousPrefecture() throws Exception {
		final MainActivity tokyo = top("13");
		TestSupport.until(() -> ((TextView) tokyo.findViewById(R.id.txt_event)).length() > 0);

		// 青森県 (02) has no events and no apps.
		tokyo.findViewById(R.id.btn_area2).performClick();
		// Item 1 is 青森県, which has no events and no apps.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final MainActivity aomori = Robolectric.buildActivity(MainActivity.class, shadowOf(tokyo).getNextStartedActivity())
				.setup().get();
		// With nothing to show, both frames must leave VISIBLE.
		TestSupport.until(() -> aomori.findViewById(R.id.frame_event).getVisibility() != View.VISIBLE
				&& aomori.findViewById(R.id.frame_app_link).getVisibility() != View.VISIBLE);

		// The option menu's TOP opens the screen anew; it shows what was fetched today.
		MainActivity again = Robolectric.buildActivity(MainActivity.class,
				new Intent(aomori, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("青森県", ((TextView) again.findViewById(R.id.btn_area2)).getText().toString());
		assertNotEquals(View.VISIBLE, again.findViewById(R.id.frame_event).getVisibility());
		assertNotEquals(View.VISIBLE, again.findViewById(R.id.frame_app_link).getVisibility());
	}

	@Test
	public void cameraNoticeShowsAgainWhenItsDateDiffersFromTheSavedOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The show-notice flag is off, with a saved date older than the one the server now
		// reports.
		SettingTbl.insertSetting(context, "26", SettingTbl.SETTING_DISPLAY_TYPE_LIST, SettingTbl.SETTING_UN_DISP_SHOW_NOTICE,
				"2026/06/01");
		MainActivity top = Robolectric.buildActivity(MainActivity.class).setup().get();

		// "Don't show again" was ticked for an older notice: the new date brings it back.
		top.findViewById(R.id.btn_top_camera_search).performClick();
		Intent notice = shadowOf(top).getNextStartedActivity();
		assertEquals(CameraAttentionInfo.class.getName(), notice.getComponent().getClassName());
		// The extra carries the server's newer date, which differs from the saved one, so the
		// notice opens again.
		assertEquals("2026/12/01", notice.getStringExtra("lastModifyDate"));

		// Ticked for the current notice, but its date can't be read: the notice shows.
		SettingTblData sd = SettingTbl.getSetteingDataMap(context);
		// Saving the server's date makes the tick apply to the current notice.
		sd.setLastModified("2026/12/01");
		SettingTbl.updateSetting(context, sd);
		// The click runs inside try while the server is down, so reading the date fails, and
		// finally restores the server.
		ContentServer.stop();
		try {
			top.findViewById(R.id.btn_top_camera_search).performClick();
		} finally {
			ContentServer.start();
		}
		notice = shadowOf(top).getNextStartedActivity();
		assertEquals(CameraAttentionInfo.class.getName(), notice.getComponent().getClassName());
		// With the date unread, the notice still opens, and its extra carries no date.
		assertEquals("", notice.getStringExtra("lastModifyDate"));
	}
}
