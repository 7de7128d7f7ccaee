/*
 * Checks the information screen reached from the top screen's info button and the about page it
 * opens. The first test reads the three rows' titles and arrow icons into one string. It then
 * clicks each row and checks what it starts: a view intent, a mail draft with a subject, and the
 * about page, whose web view loads a fixed page and reloads from its button. The second test turns
 * the shadow network state off and then on. Offline, the about page is hidden and an alert
 * appears; the reload button shows it again once online.
 */
package com.belvenor.rurubu.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenor.database.SettingTbl;
import com.belvenor.rurubu.presentation.top.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The information screen, opened with the top screen's info button: its three rows, and the
 * "about the app" page with its reload button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InformationTest {

	@Test
	public void rowsOpenAboutPageBrowserAndMail() throws Exception {
		// Stores a chosen prefecture so the top screen opens normally before its info button is
		// clicked.
		SettingTbl.insertSetting(RuntimeEnvironment.getApplication(), "26", 0, 0, null);
		MainActivity top = Robolectric.buildActivity(MainActivity.class).setup().get();
		top.findViewById(R.id.btn_info).performClick();
		InformationTop info = Robolectric.buildActivity(InformationTop.class, shadowOf(top).getNextStartedActivity()).setup().get();
		TestSupport.screenshot(info, "information");
		ListView list = info.getListView();
		assertEquals(3, list.getChildCount());
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			// Appends " >" only where the more icon is visible and "|" after each row, so one
			// string captures both titles and arrows.
			rows.append(((TextView) list.getChildAt(i).findViewById(R.id.txt_list_title)).getText())
					.append(list.getChildAt(i).findViewById(R.id.img_btn_more).getVisibility() == View.VISIBLE ? " >" : "").append("|");
		}
		assertEquals("このアプリについて >|公式Twitter|お問い合わせ|", rows.toString());

		list.getChildAt(1).performClick();
		Intent twitter = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("http", twitter.getData().getScheme());
		list.getChildAt(2).performClick();
		Intent mail = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@guidebook.example", mail.getDataString());
		assertEquals("アプリについてのお問い合わせ", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Clicked last, since building the about page does not disturb the two intents already
		// read.
		list.getChildAt(0).performClick();
		InformationApriExplain about = Robolectric.buildActivity(InformationApriExplain.class, shadowOf(info).getNextStartedActivity()).setup().get();
		WebView page = about.findViewById(R.id.wv_about_apri);
		assertEquals("http://www.guidebook.example/app/info.html", shadowOf(page).getLastLoadedUrl());
		about.findViewById(R.id.information_btn_reload).performClick();
		// Exactly one reload call is counted on the web view's shadow after a single press.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		TestSupport.screenshot(about, "information_about");
	}

	@Test
	public void aboutPageOfflineIsHiddenWithDialogAndReloadShowsItOnline() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Marks the active network disconnected before the page is built, so its first connection
		// check sees no network.
		shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		InformationApriExplain about = Robolectric.buildActivity(InformationApriExplain.class).setup().get();
		WebView page = about.findViewById(R.id.wv_about_apri);
		// Offline, the web view is gone and the not-connected alert is the latest dialog.
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(about.getString(R.string.alert_not_connect_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
		// Once reconnected, one press of reload both shows the web view and reloads it once.
		about.findViewById(R.id.information_btn_reload).performClick();
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(1, shadowOf(page).getReloadInvocations());
	}
}
