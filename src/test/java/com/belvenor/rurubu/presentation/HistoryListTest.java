/*
 * Checks the history list with the bookmark list test's helpers. Entries are stored directly in
 * the history table, the list is opened from menu item 4, and deletes go through the shared
 * confirm helper, which rebuilds the list after each OK. Unlike bookmarks, viewed entries carry
 * their own genre code. A hotel entry must open with its address, attribute and plan button filled
 * from the server.
 */
package com.belvenor.rurubu.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.belvenor.data.HistoryTblData;
import com.belvenor.database.HistoryTbl;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ContentServer;

/**
 * The history list, opened with option menu item 4: what differs from the bookmark list (its
 * title, dialog texts and no-data text, and a viewed hotel opening through the facility detail API).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryListTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the class; opening a hotel entry fetches its detail from it.
		ContentServer.start();
	}

	/** Stores a viewed spot the way SpotDetail's registHistory does. */
	static void viewed(String id, String name, String chiku, int ken, String genreCode, String review, String attribute) throws Exception {
		// Fills a history row with the bookmark row filler; here the genre code comes from the
		// caller instead of the fixed "0".
		assertTrue(HistoryTbl.insertHistory(RuntimeEnvironment.getApplication(),
				BookmarkListTest.row(new HistoryTblData(), id, name, chiku, ken, genreCode, review, attribute)));
	}

	@Test
	public void listsViewedSpotsWithHistoryTextsAndHotelReopensFromDetailApi() throws Exception {
		viewed("s26001", "清水寺", "祇園・東山", 26, "0", "4.5", "寺");
		// The entry with genre code "5" and attribute 宿泊 is the hotel; the other entries use "0".
		viewed("h26001", "ホテル鴨川", "祇園・東山", 26, "5", "4.2", "宿泊");
		viewed("s13001", "浅草寺", "浅草・上野", 13, "0", "4.4", "寺");
		HistoryList list = Robolectric.buildActivity(HistoryList.class, BookmarkListTest.menu(4)).setup().get();
		assertEquals("履歴", ((TextView) list.findViewById(R.id.bookmark_title)).getText().toString());
		// Within 京都府 the hotel row comes before 清水寺 although it was stored later.
		assertEquals(List.of("東京都", "浅草・上野 浅草寺 寺 5", "京都府", "祇園・東山 ホテル鴨川 宿泊 5", "祇園・東山 清水寺 寺 5"),
				BookmarkListTest.rows(list));
		TestSupport.screenshot(list, "historylist");

		// A hotel goes to the facility detail API.
		BookmarkListTest.row(list, "ホテル鴨川").findViewById(R.id.liner_all_parts_bookmark_history).performClick();
		final SpotDetail detail = Robolectric.buildActivity(SpotDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Waits for the address, which is filled only once the detail response arrives.
		TestSupport.until(() -> ((TextView) detail.findViewById(R.id.textview_address)).getText().length() > 0);
		assertEquals("京都府京都市東山区大和大路", ((TextView) detail.findViewById(R.id.textview_address)).getText().toString());
		assertEquals("宿泊", ((TextView) detail.findViewById(R.id.textview_attribute)).getText().toString());
		assertEquals("宿泊プランを見る", ((TextView) detail.findViewById(R.id.btn_more_detail)).getText().toString());

		BookmarkListTest.row(list, "清水寺").findViewById(R.id.btn_clear_bookmark_history).performClick();
		list = BookmarkListTest.confirm(list, "この履歴を削除しますか？");
		// Deletes all of 東京都 at once through its heading row.
		BookmarkListTest.row(list, "東京都").findViewById(R.id.btn_clear_bookmark_history).performClick();
		list = BookmarkListTest.confirm(list, "この都道府県の履歴をすべて削除しますか？");
		// Only the hotel is left, since 清水寺 and the 東京都 entry were removed above.
		assertEquals(List.of("京都府", "祇園・東山 ホテル鴨川 宿泊 5"), BookmarkListTest.rows(list));
		list.findViewById(R.id.btn_trash).performClick();
		list = BookmarkListTest.confirm(list, "履歴をすべて削除しますか？");
		assertEquals("閲覧履歴はありません。", ((TextView) list.findViewById(R.id.text_no_data)).getText().toString());
		assertTrue(list.findViewById(R.id.text_no_data).isShown());
	}

	@Test
	public void emptyListShowsASpotViewedWhileItWasAway() throws Exception {
		ActivityController<HistoryList> list = Robolectric.buildActivity(HistoryList.class, BookmarkListTest.menu(4)).setup();
		// Stopped while empty, so the entry added next can only appear if the list reloads on
		// restart.
		list.pause().stop();
		viewed("s26001", "清水寺", "祇園・東山", 26, "0", "4.5", "寺");
		list.restart().start().resume();
		assertEquals(List.of("京都府", "祇園・東山 清水寺 寺 5"), BookmarkListTest.rows(list.get()));
		assertTrue(list.get().findViewById(R.id.layout_textlist).isShown());
		assertTrue(list.get().findViewById(R.id.btn_trash).isShown());
		assertEquals(View.GONE, list.get().findViewById(R.id.layout_regist_no_data).getVisibility());
	}
}
