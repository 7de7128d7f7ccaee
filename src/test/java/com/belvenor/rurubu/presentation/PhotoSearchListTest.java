/*
 * Tests PhotoSearchList as MainActivity opens it, with replies from the content server. A test
 * stores the 京都府 setting with a display type, builds MainActivity, fires a genre button or the
 * keyword field, and builds the list from the intent fired. answered then waits until the latest
 * progress dialog closes, which marks that step's requests as done. grid reads the photo table row
 * by row, and text reads the text table's rows that have a textSpot view. Other tests pause and
 * resume the list mid-request to check that pages are neither lost nor fetched twice.
 */
package com.belvenor.rurubu.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belvenor.database.SettingTbl;
import com.belvenor.rurubu.presentation.top.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ContentServer;

/**
 * The spot list as the top screen opens it: a genre button (photo grid or text list, next 30,
 * stays from the facility API) and the keyword field (sights and facilities merged page by page).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSearchListTest {

	@BeforeClass
	public static void server() throws Exception {
		ContentServer.start();
	}

	/** The top screen for 京都府, the list shown as photo grid (0) or text list (1). */
	static MainActivity top(int displayType) {
		// The setting is stored before the screen is built, so the screen starts with it.
		SettingTbl.insertSetting(RuntimeEnvironment.getApplication(), "26", displayType, 0, null);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Types the word into the top screen's keyword field and presses Enter. */
	static void search(MainActivity top, String word) {
		EditText field = (EditText) top.findViewById(R.id.et_search);
		field.setText(word);
		// Enter is sent as a down and an up event on the field, which starts the keyword search.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Starts the list from the intent the screen fired and waits for its searches. */
	static ActivityController<PhotoSearchList> list(Activity from) throws Exception {
		ActivityController<PhotoSearchList> list = Robolectric.buildActivity(PhotoSearchList.class,
				shadowOf(from).getNextStartedActivity()).setup();
		// The list's searches start on setup, so callers get the list with its first rows already
		// shown.
		answered();
		return list;
	}

	/** Waits until the progress dialog shown last is closed (every request of the step answered). */
	static void answered() throws Exception {
		// The dialog is taken once, before waiting, so a dialog shown later cannot replace the one
		// being watched.
		final Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.until(() -> !progress.isShowing());
	}

	/** The titles of the photo grid, row by row. */
	static List<String> grid(Activity list) {
		TableLayout table = (TableLayout) list.findViewById(R.id.tbl_photolist);
		List<String> titles = new ArrayList<String>();
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			// The grid holds at most three photos per row.
			assertTrue(row.getChildCount() <= 3);
			for (int c = 0; c < row.getChildCount(); c++) {
				titles.add(((TextView) row.getChildAt(c).findViewById(R.id.txt_photoView_title)).getText().toString());
			}
		}
		return titles;
	}

	/** The spot names of the text list (border rows skipped). */
	static List<String> text(Activity list) {
		TableLayout table = (TableLayout) list.findViewById(R.id.tbl_textlist);
		List<String> names = new ArrayList<String>();
		for (int r = 0; r < table.getChildCount(); r++) {
			TextView spot = (TextView) table.getChildAt(r).findViewById(R.id.textSpot);
			if (spot != null) {
				names.add(spot.getText().toString());
			}
		}
		return names;
	}

	static String title(Activity list) {
		return ((TextView) list.findViewById(R.id.photosearch_title)).getText().toString();
	}

	static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void genreButtonShowsFirstPageAsPhotoGridAndNextThirtyUpToTheLastPage() throws Exception {
		MainActivity top = top(0);
		top.findViewById(R.id.btn_see).performClick();
		PhotoSearchList list = list(top).get();

		assertEquals("京都府で\n「見る」", title(list));
		assertEquals(View.VISIBLE, visibility(list, R.id.photolist));
		assertEquals(View.GONE, visibility(list, R.id.textlist));
		List<String> titles = grid(list);
		assertEquals(30, titles.size());
		assertEquals("清水寺", titles.get(0));
		// 30 titles in rows of three give 10 rows.
		assertEquals(10, ((TableLayout) list.findViewById(R.id.tbl_photolist)).getChildCount());
		assertEquals(View.VISIBLE, visibility(list, R.id.fl_pht_more));

		// Next 30 asks for page 2, which brings 5 more, and the more button then hides.
		list.findViewById(R.id.btn_pht_more).performClick();
		answered();
		titles = grid(list);
		assertEquals(Arrays.asList("三千院", "鞍馬山", "貴船神社", "比叡山", "宝ヶ池"), titles.subList(30, titles.size()));
		assertEquals(View.GONE, visibility(list, R.id.fl_pht_more));
		TestSupport.screenshot(list, "photosearchlist_grid");
	}

	@Test
	public void textListChoiceIsKeptAndStaysComeFromTheFacilityApi() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MainActivity top = top(0);
		top.findViewById(R.id.btn_see).performClick();
		ActivityController<PhotoSearchList> see = list(top);
		see.get().findViewById(R.id.btn_text).performClick();
		see.pause();
		// The choice of the text list is saved on pause, and the display type becomes 1.
		assertEquals(1, SettingTbl.getSetteingDataMap(context).getDisplayType());

		// The same top screen now opens stays with the saved text layout.
		top.findViewById(R.id.btn_stay).performClick();
		PhotoSearchList stay = list(top).get();
		assertEquals("京都府で\n「泊まる」", title(stay));
		assertEquals(View.VISIBLE, visibility(stay, R.id.textlist));
		assertEquals(View.GONE, visibility(stay, R.id.photolist));
		assertEquals(Arrays.asList("ホテル鴨川", "祇園の宿 花見小路", "嵐山の宿 月見"), text(stay));
		assertEquals("宿泊", ((TextView) stay.findViewById(R.id.textAttribute)).getText().toString());
		// All three stays fit on one page, so there is no more button.
		assertEquals(View.GONE, visibility(stay, R.id.fl_txt_more));
		TestSupport.screenshot(stay, "photosearchlist_text");
	}

	@Test
	public void keywordFieldMergesSightsAndFacilitiesOrShowsItsNoHitMessage() throws Exception {
		MainActivity top = top(0);
		search(top, "京都");
		PhotoSearchList list = list(top).get();
		assertEquals("京都府で\n「京都」", title(list));
		// The change-condition button is hidden for keyword searches.
		assertEquals(View.INVISIBLE, visibility(list, R.id.btn_change_condition));
		assertEquals(30, grid(list).size());

		// Page 2: the last 14 sights, then the facilities.
		list.findViewById(R.id.btn_pht_more).performClick();
		answered();
		List<String> titles = grid(list);
		// 30 + 14 sights + 3 facilities = 47, so the facilities take positions 44 to 46.
		assertEquals(47, titles.size());
		assertEquals(Arrays.asList("ホテル鴨川", "祇園の宿 花見小路", "嵐山の宿 月見"), titles.subList(44, 47));
		assertEquals(View.GONE, visibility(list, R.id.fl_pht_more));

		search(top, "ないもの");
		PhotoSearchList none = list(top).get();
		// With no hits, the empty panel takes the grid's place.
		assertEquals(View.VISIBLE, visibility(none, R.id.ll_none));
		assertEquals(View.GONE, visibility(none, R.id.photolist));
		assertEquals(none.getString(R.string.alert_key_word_no_data_2),
				((TextView) none.findViewById(R.id.txt_no_data)).getText().toString());
		TestSupport.screenshot(none, "photosearchlist_nohit");
	}

	/** A keyword whose sights fill the last page exactly (30) still goes on to the facilities. */
	@Test
	public void keywordWithFullLastPageOfSightsStillReachesTheFacilities() throws Exception {
		MainActivity top = top(0);
		search(top, "京区");
		PhotoSearchList list = list(top).get();
		assertEquals(30, grid(list).size());
		// The more button stays even though 30 is every sight, because the facilities still
		// follow.
		assertEquals(View.VISIBLE, visibility(list, R.id.fl_pht_more));

		list.findViewById(R.id.btn_pht_more).performClick();
		answered();
		List<String> titles = grid(list);
		// Page 2 has no sights left, only the one facility: 30 + 1 = 31.
		assertEquals(31, titles.size());
		assertEquals("嵐山の宿 月見", titles.get(30));
		assertEquals(View.GONE, visibility(list, R.id.fl_pht_more));
	}

	/** Leaving the list for a spot and coming back does not make "next 30" ask for the same page again. */
	@Test
	public void nextThirtyAfterVisitingASpotAddsTheNextPage() throws Exception {
		MainActivity top = top(0);
		top.findViewById(R.id.btn_see).performClick();
		ActivityController<PhotoSearchList> list = list(top);
		TableLayout table = (TableLayout) list.get().findViewById(R.id.tbl_photolist);
		((ViewGroup) table.getChildAt(0)).getChildAt(0).performClick();
		// Opening a spot's detail, then stop and restart, mirrors coming back to the list.
		assertEquals(SpotDetail.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
		list.pause().stop().restart().start().resume();

		list.get().findViewById(R.id.btn_pht_more).performClick();
		answered();
		List<String> titles = grid(list.get());
		// 35 = 30 + the 5 of page 2, with 三千院 first after page 1.
		assertEquals(35, titles.size());
		assertEquals("三千院", titles.get(30));
	}

	/** Leaving the list while its first page is asked for, and coming back, asks for that page again. */
	@Test
	public void firstPageCancelledByLeavingIsAskedAgainOnReturn() throws Exception {
		MainActivity top = top(0);
		top.findViewById(R.id.btn_see).performClick();
		PausedExecutorService requests = new PausedExecutorService();
		// Requests wait on a paused executor, so none finishes before the list is left.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<PhotoSearchList> list = Robolectric.buildActivity(PhotoSearchList.class,
				shadowOf(top).getNextStartedActivity()).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The list goes through this lifecycle while its first request is still queued.
		list.pause().stop().restart().start().resume();
		// runAll runs the queued requests, and idling the main looper delivers their results.
		requests.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// 30 rows and 清水寺 first means page 1 was shown once.
		assertEquals(30, grid(list.get()).size());
		assertEquals("清水寺", grid(list.get()).get(0));
		assertFalse(progress.isShowing());
		// The grid's photo loads.
		requests.runAll();
	}
}
