/*
 * Drives the spot detail screen under Robolectric against the content server, which is started
 * once for the class. Tests reach the screen in two ways. open() goes through the top screen and a
 * genre list and builds the detail from the intent the list fired. fromBookmark() seeds a
 * bookmark, taps it in the bookmark list, and holds the detail request in a PausedExecutorService,
 * so a test can leave, return or stop the server before answer() lets the request run. Assertions
 * then read views, the History and BookMark tables, started intents and the latest dialogs.
 */
package com.belvenor.rurubu.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belvenor.data.BookMarkTblData;
import com.belvenor.data.HistoryTblData;
import com.belvenor.database.BookMarkTbl;
import com.belvenor.database.HistoryTbl;
import com.belvenor.rurubu.presentation.top.MainActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ContentServer;

/**
 * A spot opened from the list: its detail screen, the visit written to History, and the detail
 * screen's bookmark, phone, "more detail" and map buttons; a spot opened from a bookmark whose
 * request is cancelled by leaving the screen or fails, and its small map on return.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpotDetailTest {

	/**
	 * Runs once for the whole class, so a test that stops the server must start it again before it
	 * ends, or later tests lose their answers.
	 */
	@BeforeClass
	public static void server() throws Exception {
		ContentServer.start();
	}

	/** Opens the genre's list for 京都府 and taps its second spot in the photo grid or the text list. */
	private static SpotDetail open(int genreButton, int displayType) throws Exception {
		// A displayType of 0 takes the photo grid branch below, and any other value takes the text
		// list branch.
		MainActivity top = PhotoSearchListTest.top(displayType);
		top.findViewById(genreButton).performClick();
		PhotoSearchList list = PhotoSearchListTest.list(top).get();
		// In the grid, child 1 of the first table row is the second spot. In the text list, the
		// second spot's row is child 2, because child 1 is a border.
		if (displayType == 0) {
			((ViewGroup) ((TableLayout) list.findViewById(R.id.tbl_photolist)).getChildAt(0)).getChildAt(1).performClick();
		} else {
			// Text rows alternate with border rows.
			((ViewGroup) ((TableLayout) list.findViewById(R.id.tbl_textlist)).getChildAt(2)).getChildAt(0).performClick();
		}
		// getNextStartedActivity pops the intent the tap fired. Robolectric does not launch it, so
		// the detail is built from it by hand.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(SpotDetail.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume. answered() is called before any field is read, so
		// the tests see the filled screen.
		SpotDetail detail = Robolectric.buildActivity(SpotDetail.class, intent).setup().get();
		PhotoSearchListTest.answered();
		return detail;
	}

	/** Opens the bookmarked 清水寺 from the bookmark list; its detail request waits in requests until they are run. */
	private static ActivityController<SpotDetail> fromBookmark(PausedExecutorService requests) throws Exception {
		BookmarkListTest.bookmark("s26001", "清水寺", "祇園・東山", 26, "4.5", "寺");
		BookmarkList list = Robolectric.buildActivity(BookmarkList.class, BookmarkListTest.menu(5)).setup().get();
		BookmarkListTest.row(list, "清水寺").findViewById(R.id.liner_all_parts_bookmark_history).performClick();
		// The executor is swapped in after the bookmark list is built and before the detail's
		// setup(). Background tasks started from here queue in requests instead of running, so
		// setup() returns with the detail request still pending.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		return Robolectric.buildActivity(SpotDetail.class, shadowOf(list).getNextStartedActivity()).setup();
	}

	/** Runs the requests waiting in requests and hands their answers to the screen. */
	private static void answer(PausedExecutorService requests) {
		// The order matters: runAll executes the queued background work, which posts results to
		// the main looper, and the idle then delivers them. Idling first would find nothing to
		// deliver.
		requests.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Casts to TextView, so the id must name a TextView.
	 */
	private static String text(SpotDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the resource id the drawable was created from, so star and bookmark images are told
	 * apart by resource rather than by pixels.
	 */
	private static int resourceOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Dispatches only ACTION_DOWN at (5,5) inside the view, with no ACTION_UP. The phone button
	 * and the small map must react to the down event itself.
	 */
	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void spotOpensDetailWithItsFieldsAndIsWrittenToHistoryDroppingTheOldest() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Seeds 30 History rows whose register times rise one second at a time, so old00 is the
		// oldest and old01 the next.
		for (int i = 0; i < 30; i++) {
			HistoryTblData old = new HistoryTblData();
			old.setSpotId(String.format("old%02d", i));
			old.setSpotName("古い履歴");
			old.setArea2Code(26);
			old.setRegistDate(String.format("2000/01/01 00:00:%02d", i));
			HistoryTbl.insertHistory(context, old);
		}

		// Opening the spot writes a 31st visit. The asserts below expect the count to stay 30,
		// with old00 dropped and old01 kept.
		final SpotDetail detail = open(R.id.btn_see, 0);
		assertEquals("八坂神社", text(detail, R.id.textview_title));
		assertEquals("八坂神社", text(detail, R.id.textview_spot_name));
		assertEquals("やさかじんじゃ", text(detail, R.id.textview_spot_name_kana));
		assertEquals("祇園・東山", text(detail, R.id.textview_chiku_name));
		assertEquals("祇園の中心に建つ朱塗りの社。", text(detail, R.id.textview_summary));
		assertEquals("京都府京都市東山区祇園町北側", text(detail, R.id.textview_address));
		assertEquals("八坂神社\n075-555-0102\n代表", text(detail, R.id.textview_tel));
		assertEquals("京阪祇園四条駅から徒歩5分", text(detail, R.id.textview_public_trafic));
		assertEquals("神社", text(detail, R.id.textview_attribute));
		// The rating row must hold five star images. Index 3 is expected filled and index 4 empty.
		LinearLayout stars = (LinearLayout) detail.findViewById(R.id.liner_start);
		List<Integer> starImages = new ArrayList<Integer>();
		for (int i = 0; i < stars.getChildCount(); i++) {
			starImages.add(resourceOf((ImageView) stars.getChildAt(i)));
		}
		assertEquals(5, starImages.size());
		assertEquals(R.drawable.img_detail_review_star, (int) starImages.get(3));
		assertEquals(R.drawable.img_detail_review_no_star, (int) starImages.get(4));
		// The photo: the spot's image from the photo host (a plain E74C3C picture).
		final ImageView photo = (ImageView) detail.findViewById(R.id.img_top_photo);
		// The photo loads in the background. until() idles the main looper until the drawable is a
		// bitmap with that colour at pixel (1,1), and fails after 20 seconds.
		TestSupport.until(() -> {
			Drawable d = photo.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == 0xFFE74C3C;
		});

		// 30 seeded plus 1 visit, with the count still 30, means exactly one oldest row was
		// removed.
		assertEquals(30, HistoryTbl.getRegistCount(context));
		assertTrue(HistoryTbl.hasRegistData(context, "s26002"));
		assertFalse(HistoryTbl.hasRegistData(context, "old00"));
		assertTrue(HistoryTbl.hasRegistData(context, "old01"));
		// Drawn at 480x800 into target/screens/spot_detail.png.
		TestSupport.screenshot(detail, "spot_detail");
	}

	@Test
	public void stayIsCompletedFromFacilityDetailAndMoreDetailOpensTheHotelPage() throws Exception {
		// displayType 1 takes the text list path, and the stay genre's second row is opened.
		SpotDetail detail = open(R.id.btn_stay, 1);
		assertEquals("祇園の宿 花見小路", text(detail, R.id.textview_spot_name));
		// The stay's attribute is set when the facility detail has answered.
		assertEquals("宿泊", text(detail, R.id.textview_attribute));
		assertEquals("京都府京都市東山区祇園町南側", text(detail, R.id.textview_address));
		assertEquals("アクセス", text(detail, R.id.textview_title_public_transport));
		assertEquals("京阪祇園四条駅から徒歩5分", text(detail, R.id.textview_public_trafic));
		// The stay hides the phone row, so no dial button is reachable.
		assertEquals(View.GONE, detail.findViewById(R.id.row_tel).getVisibility());
		// The activity serves as the Context for the table query.
		assertTrue(HistoryTbl.hasRegistData(detail, "h26002"));

		// More detail leaves the app: the intent is ACTION_VIEW on a web page, not another screen.
		detail.findViewById(R.id.btn_more_detail).performClick();
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.guidebook.example/hotel/?id=h260%7c02&ken=26", page.getDataString());
		TestSupport.screenshot(detail, "spot_detail_stay");
	}

	@Test
	public void detailButtonsBookmarkDialMoreDetailAndMap() throws Exception {
		SpotDetail detail = open(R.id.btn_see, 0);

		// Bookmark: added, then removed again.
		ImageView bookmark = (ImageView) detail.findViewById(R.id.img_btn_bookmark);
		// The first click inserts the spot, with its name and area code 26, and switches the image
		// to on. The second click deletes it, leaving the table empty, and switches back to off.
		bookmark.performClick();
		List<BookMarkTblData> marks = BookMarkTbl.getBookMarkList(detail);
		assertEquals(1, marks.size());
		assertEquals("八坂神社", marks.get(0).getSpotName());
		assertEquals(26, marks.get(0).getArea2Code());
		assertEquals(R.drawable.img_detail_bookmark_on, resourceOf(bookmark));
		bookmark.performClick();
		assertEquals(0, BookMarkTbl.getRegistCount(detail));
		assertEquals(R.drawable.img_detail_bookmark_off, resourceOf(bookmark));

		// Phone: asks, then dials the number without hyphens.
		touch(detail.findViewById(R.id.btn_tel));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("075-555-0102\n" + detail.getString(R.string.detail_confirm_tel), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the work posted by the positive button runs before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The hyphens are stripped: 075-555-0102 becomes tel:0755550102.
		assertEquals("tel:0755550102", dial.getDataString());

		detail.findViewById(R.id.btn_more_detail).performClick();
		assertEquals("http://www.guidebook.example/spot/s26002.html", shadowOf(detail).getNextStartedActivity().getDataString());

		// The small map: centred on the spot with its pin; a touch opens the Map screen showing it.
		MapView small = (MapView) detail.findViewById(R.id.map);
		// The small map must carry one overlay, whose only point is the map centre.
		SpotItemizedOverlay pin = (SpotItemizedOverlay) small.getOverlays().get(0);
		assertEquals(1, small.getOverlays().size());
		assertEquals(small.getMapCenter(), pin.getGeoPointManagerList().get(0).getGeoPoint());
		// The touch opens the Map screen with a MapType extra of 3.
		touch(small);
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(Map.class.getName(), map.getComponent().getClassName());
		assertEquals(3, map.getIntExtra("MapType", -1));
		// Built from the same intent, the Map screen must show one overlay at the same point, so
		// the spot's point travels in the intent.
		Map screen = Robolectric.buildActivity(Map.class, map).setup().get();
		MapView big = (MapView) screen.findViewById(R.id.map_view);
		assertEquals(1, big.getOverlays().size());
		assertEquals(pin.getGeoPointManagerList().get(0).getGeoPoint(),
				((SpotItemizedOverlay) big.getOverlays().get(0)).getGeoPointManagerList().get(0).getGeoPoint());
	}

	@Test
	public void bookmarkIsRefusedPastTheLimit() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Seeds 50 bookmarks; the 51st is expected to be refused.
		for (int i = 0; i < 50; i++) {
			BookMarkTblData mark = new BookMarkTblData();
			mark.setSpotId(String.format("b%02d", i));
			mark.setSpotName("ブックマーク");
			mark.setArea2Code(26);
			mark.setRegistDate("2000/01/01 00:00:00");
			BookMarkTbl.insertBookMark(context, mark);
		}
		SpotDetail detail = open(R.id.btn_see, 0);
		// The refusal shows an alert titled with the save failure. The count stays 50, and the
		// spot is not stored.
		detail.findViewById(R.id.img_btn_bookmark).performClick();
		assertEquals("ブックマークの保存に失敗しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(50, BookMarkTbl.getRegistCount(context));
		assertFalse(BookMarkTbl.hasRegistData(context, "s26002"));
	}

	/** Leaving the detail (home, say) while it is asked for, and coming back, asks for it again. */
	@Test
	public void detailRequestCancelledByLeavingIsAskedAgainOnReturn() throws Exception {
		// A fresh executor per test keeps queued work from one test out of another.
		PausedExecutorService requests = new PausedExecutorService();
		ActivityController<SpotDetail> detail = fromBookmark(requests);
		// The progress dialog shown by setup() is captured while the request waits, then checked
		// once it is answered.
		Dialog progress = ShadowDialog.getLatestDialog();
		// A full leave-and-return cycle with the request still queued. The summary must be shown
		// afterwards, so the request asked on return answers the screen, and the progress dialog
		// must be closed.
		detail.pause().stop().restart().start().resume();
		answer(requests);
		assertEquals("舞台から京都市街を見渡す古刹。", text(detail.get(), R.id.textview_summary));
		assertFalse(progress.isShowing());
	}

	/** A detail request that fails closes the progress and says that the network could not be reached. */
	@Test
	public void failedDetailRequestClosesTheProgressAndSaysSo() throws Exception {
		PausedExecutorService requests = new PausedExecutorService();
		SpotDetail detail = fromBookmark(requests).get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// With the server stopped, the queued request fails when run. finally restarts the server,
		// because the class starts it only once.
		ContentServer.stop();
		try {
			answer(requests);
		} finally {
			ContentServer.start();
		}
		// The failure must both close the progress dialog and show the not-connected alert.
		assertFalse(progress.isShowing());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals(detail.getString(R.string.alert_not_connect_network), shadowOf(shown).getMessage().toString());
	}

	/** A bookmarked spot (no coordinates in the bookmark) keeps its place on the small map when the detail resumes, as after the Map screen. */
	@Test
	public void bookmarkedSpotStaysCentredOnTheSmallMapWhenTheDetailResumes() throws Exception {
		PausedExecutorService requests = new PausedExecutorService();
		ActivityController<SpotDetail> detail = fromBookmark(requests);
		answer(requests);
		MapView small = (MapView) detail.get().findViewById(R.id.map);
		// The pin's point, read once the detail has answered, is the spot's place. The bookmark
		// itself carried no coordinates.
		GeoPoint spot = ((SpotItemizedOverlay) small.getOverlays().get(0)).getGeoPointManagerList().get(0).getGeoPoint();
		// Only restart and resume run, so the same activity and the same small map object are
		// checked after the cycle.
		detail.pause().stop().restart().start().resume();
		assertEquals(spot, small.getMapCenter());
	}
}
