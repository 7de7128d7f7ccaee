/*
 * Drives the bookmark list end to end with Robolectric against a content server started once per
 * class. Rows are stored directly in the bookmark table, the list is opened with the intent the
 * top screen's menu fires, and its table rows are flattened to text for comparison. Deletes are
 * confirmed through the latest alert dialog. The list then finishes and is rebuilt from the intent
 * it started, so each check reads a fresh activity. The row, menu, rows and confirm helpers are
 * package-visible and reused by the history list test.
 */
package com.belvenor.rurubu.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belvenor.data.BookMarkTblData;
import com.belvenor.database.BookMarkTbl;
import com.belvenor.database.SettingTbl;
import com.belvenor.rurubu.presentation.top.MainActivity;
import com.belvenor.util.ConvertUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ContentServer;

/**
 * The bookmark list, opened with option menu item 5: spots grouped under their prefecture, a row
 * opening the spot again from the API, and the delete buttons with their confirm dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkListTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the whole class; opening a spot from a row fetches its detail from this
		// server.
		ContentServer.start();
	}

	/** Stores a bookmark the way SpotDetail's bookmark button does (photo bytes from the photo URL, genre code, date). */
	static void bookmark(String id, String name, String chiku, int ken, String review, String attribute) throws Exception {
		// Asserts the insert succeeded so a failed write shows up here rather than as a missing
		// row later; bookmarks always pass genre code "0".
		assertTrue(BookMarkTbl.insertBookMark(RuntimeEnvironment.getApplication(),
				row(new BookMarkTblData(), id, name, chiku, ken, "0", review, attribute)));
	}

	/** Fills a bookmark or history row as SpotDetail does. */
	static <T extends BookMarkTblData> T row(T d, String id, String name, String chiku, int ken, String genreCode, String review, String attribute) throws Exception {
		d.setSpotId(id);
		d.setSpotName(name);
		d.setAreaName(chiku);
		d.setArea2Code(ken);
		d.setReview(review);
		// Downloads the photo bytes at insert time, so the stored row carries its own image data.
		d.setBlob(ConvertUtil.loadByte("http://img.example/photo/" + id + ".png"));
		d.setLargeAssortID(genreCode);
		d.setAttributeName(attribute);
		// Timestamp of the insert, formatted to the second as the string the setter takes.
		d.setRegistDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		return d;
	}

	/** The top screen (prefecture 京都府 chosen) and the intent its option menu item fires. */
	static Intent menu(int item) {
		// Stores setting "26" before building the top screen, so it opens with a prefecture
		// already chosen.
		SettingTbl.insertSetting(RuntimeEnvironment.getApplication(), "26", 0, 0, null);
		MainActivity top = Robolectric.buildActivity(MainActivity.class).setup().get();
		top.onOptionsItemSelected(new RoboMenuItem(item));
		// Returns the fired intent without starting it; callers build the list activity from it.
		return shadowOf(top).getNextStartedActivity();
	}

	/** The visible texts of the list's rows, one string a row (headings and spots), borders left out. */
	static List<String> rows(Activity list) {
		TableLayout table = list.findViewById(R.id.tbl_bookmark_textlist);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			TextView heading = row.findViewById(R.id.text_Area_Title_bookmark_history);
			// Children without a heading view are the borders between rows and are skipped.
			if (heading == null) {
				continue;
			}
			// A shown heading gives its text; otherwise the row gives area, name, attribute and
			// the child count of its detail area, e.g. "祇園・東山 清水寺 寺 5".
			rows.add(heading.isShown() ? heading.getText().toString()
					: ((TextView) row.findViewById(R.id.text_Chiku_bookmark_history)).getText() + " "
					+ ((TextView) row.findViewById(R.id.text_Spot_bookmark_history)).getText() + " "
					+ ((TextView) row.findViewById(R.id.text_Attribute_bookmark_history)).getText() + " "
					+ ((ViewGroup) row.findViewById(R.id.liner_detail_row_bookmark_history)).getChildCount());
		}
		return rows;
	}

	/** The row whose visible text starts with the given text. */
	static View row(Activity list, String text) {
		TableLayout table = list.findViewById(R.id.tbl_bookmark_textlist);
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			TextView heading = row.findViewById(R.id.text_Area_Title_bookmark_history);
			TextView spot = row.findViewById(R.id.text_Spot_bookmark_history);
			// Headings match by their shown text and spot rows by name alone, so "清水寺" finds the
			// spot row even though rows() prints area and attribute around it.
			if (heading != null && (heading.isShown() ? heading : spot).getText().toString().equals(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void listsBookmarksByPrefectureAndRowOpensSpotFetchedAgain() throws Exception {
		bookmark("s26001", "清水寺", "祇園・東山", 26, "4.5", "寺");
		bookmark("s13001", "浅草寺", "浅草・上野", 13, "4.4", "寺");
		BookmarkList list = Robolectric.buildActivity(BookmarkList.class, menu(5)).setup().get();
		assertEquals("ブックマーク", ((TextView) list.findViewById(R.id.bookmark_title)).getText().toString());
		// Headings come in ascending prefecture code, 13 before 26, each followed by its spots.
		assertEquals(List.of("東京都", "浅草・上野 浅草寺 寺 5", "京都府", "祇園・東山 清水寺 寺 5"), rows(list));
		TestSupport.screenshot(list, "bookmarklist");

		// Clicks the row's content area, not its delete button, so the spot is opened rather than
		// removed.
		row(list, "清水寺").findViewById(R.id.liner_all_parts_bookmark_history).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(SpotDetail.class.getName(), open.getComponent().getClassName());
		final SpotDetail detail = Robolectric.buildActivity(SpotDetail.class, open).setup().get();
		// The detail fills its text in the background, so the summary is awaited before anything
		// is read.
		TestSupport.until(() -> ((TextView) detail.findViewById(R.id.textview_summary)).getText().length() > 0);
		assertEquals("清水寺", ((TextView) detail.findViewById(R.id.textview_spot_name)).getText().toString());
		assertEquals("舞台から京都市街を見渡す古刹。", ((TextView) detail.findViewById(R.id.textview_summary)).getText().toString());
		TestSupport.screenshot(detail, "bookmark_spotdetail");
	}

	@Test
	public void deleteButtonsRemoveSpotPrefectureAndAllAfterConfirm() throws Exception {
		bookmark("s26001", "清水寺", "祇園・東山", 26, "4.5", "寺");
		bookmark("s26002", "八坂神社", "祇園・東山", 26, "4.2", "神社");
		bookmark("s13001", "浅草寺", "浅草・上野", 13, "4.4", "寺");
		bookmark("s01001", "x", "札幌", 1, "3", "寺");
		Context context = RuntimeEnvironment.getApplication();
		BookmarkList list = Robolectric.buildActivity(BookmarkList.class, menu(5)).setup().get();
		// Four bookmarks in three prefectures give three headings plus four spot rows.
		assertEquals(7, rows(list).size());

		// Cancel leaves everything as it was.
		list.findViewById(R.id.btn_trash).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the queued dialog handling so the count below reflects what the cancel did.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, BookMarkTbl.getRegistCount(context));

		row(list, "八坂神社").findViewById(R.id.btn_clear_bookmark_history).performClick();
		// Deleting one of Kyoto's two spots keeps the 京都府 heading, since 清水寺 remains under it.
		list = confirm(list, "このブックマークを削除しますか？");
		assertEquals(List.of("北海道", "札幌 x 寺 5", "東京都", "浅草・上野 浅草寺 寺 5", "京都府", "祇園・東山 清水寺 寺 5"), rows(list));

		// 北海道 is code 1, shown as "01" and deleted by its number.
		row(list, "北海道").findViewById(R.id.btn_clear_bookmark_history).performClick();
		list = confirm(list, "この都道府県のブックマークをすべて削除しますか？");
		assertEquals(List.of("東京都", "浅草・上野 浅草寺 寺 5", "京都府", "祇園・東山 清水寺 寺 5"), rows(list));

		list.findViewById(R.id.btn_trash).performClick();
		// The trash button clears every prefecture at once; the rebuilt list then shows the
		// no-data layout and hides the button.
		list = confirm(list, "ブックマークをすべて削除しますか？");
		assertEquals(0, BookMarkTbl.getRegistCount(context));
		assertTrue(list.findViewById(R.id.layout_regist_no_data).isShown());
		assertEquals("ブックマークは登録されていません。", ((TextView) list.findViewById(R.id.text_no_data)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.btn_trash).getVisibility());
		TestSupport.screenshot(list, "bookmarklist_empty");
	}

	/** An empty list that comes back after a spot was bookmarked elsewhere shows it with its delete-all button. */
	@Test
	public void emptyListShowsABookmarkAddedWhileItWasAway() throws Exception {
		// Kept as a controller so the same instance can be taken through stop and restart.
		ActivityController<BookmarkList> list = Robolectric.buildActivity(BookmarkList.class, menu(5)).setup();
		assertTrue(list.get().findViewById(R.id.layout_regist_no_data).isShown());
		list.pause().stop();
		bookmark("s26001", "清水寺", "祇園・東山", 26, "4.5", "寺");
		// The insert happened while the list was stopped, so only a reload on the way back can
		// show it.
		list.restart().start().resume();
		assertEquals(List.of("京都府", "祇園・東山 清水寺 寺 5"), rows(list.get()));
		assertTrue(list.get().findViewById(R.id.layout_textlist).isShown());
		assertTrue(list.get().findViewById(R.id.btn_trash).isShown());
		assertEquals(View.GONE, list.get().findViewById(R.id.layout_regist_no_data).getVisibility());
	}

	/** Presses OK in the confirm dialog showing the message; the list restarts with its own intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T confirm(T list, String message) {
		// The latest dialog is the one the click just opened; checking its message guards against
		// confirming the wrong kind of delete.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After OK the list finishes itself and starts a new instance of its class, which is built
		// here so the caller continues on fresh state.
		assertTrue(list.isFinishing());
		return (T) Robolectric.buildActivity(list.getClass(), shadowOf(list).getNextStartedActivity()).setup().get();
	}
}
