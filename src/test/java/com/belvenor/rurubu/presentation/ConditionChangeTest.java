/*
 * Walks the condition-change screens opened from the photo search list, against the content
 * server. It picks a sub-area and mesh, then one sub-genre, then presses OK and checks that the
 * list is searched again with both codes. Each screen is built from the intent the previous one
 * started, with its class checked on the way. Area and mesh rows are read only after the adapter
 * is set, because those lists load on a background thread. The photo search list test's helpers
 * supply the top screen, the list, and the reading of its results.
 */
package com.belvenor.rurubu.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belvenor.rurubu.presentation.top.ConditionChangeArea;
import com.belvenor.rurubu.presentation.top.ConditionChangeTop;
import com.belvenor.rurubu.presentation.top.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ContentServer;

/**
 * Change conditions from the spot list: area → sub-area → mesh, genre → sub-genres, and OK
 * searching the list again with both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConditionChangeTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the class; the area, mesh and search lists come from it.
		ContentServer.start();
	}

	/** Starts the activity from the intent the screen fired last. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails on the wrong class name instead of building an unexpected screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The list rows of a ListActivity screen, laid out. */
	private static List<View> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Makes the adapter's items into child views; getChildAt only returns rows that exist as
		// views.
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list loaded by the screen's background thread. */
	private static List<View> loaded(final Activity activity) throws Exception {
		// Polls until the background thread has set the adapter; reading earlier would find no
		// rows.
		TestSupport.until(() -> ((ListView) activity.findViewById(android.R.id.list)).getAdapter() != null);
		return rows(activity);
	}

	@Test
	public void areaAndGenreChosenThenOkSearchesTheListAgain() throws Exception {
		MainActivity top = PhotoSearchListTest.top(0);
		top.findViewById(R.id.btn_see).performClick();
		PhotoSearchList list = PhotoSearchListTest.list(top).get();
		list.findViewById(R.id.btn_change_condition).performClick();
		ConditionChangeTop conditions = next(list, ConditionChangeTop.class);
		// Two rows, area first and genre second, which the index 0 and index 1 clicks below rely
		// on.
		assertEquals(2, rows(conditions).size());

		// Area: the sub-areas of 京都府, then the meshes of one, one checked.
		rows(conditions).get(0).performClick();
		ConditionChangeArea area = next(conditions, ConditionChangeArea.class);
		assertEquals("京都府", ((TextView) area.findViewById(R.id.condition_change_area_detail_title)).getText().toString());
		List<View> subAreas = loaded(area);
		assertEquals("洛中・洛東", text(subAreas.get(0), R.id.txt_conditon_area_item));
		assertEquals("洛西・洛北", text(subAreas.get(1), R.id.txt_conditon_area_item));
		subAreas.get(1).performClick();
		ConditionChangeAreaDetail meshes = next(area, ConditionChangeAreaDetail.class);
		assertEquals("洛西・洛北", ((TextView) meshes.findViewById(R.id.condition_change_area_title)).getText().toString());
		List<View> meshRows = loaded(meshes);
		assertEquals("嵐山・嵯峨野", text(meshRows.get(0), R.id.txt_conditon_area_detail_item));
		assertEquals("北山・大原", text(meshRows.get(1), R.id.txt_conditon_area_detail_item));
		meshRows.get(0).performClick();
		// Checking a mesh marks only its own row; the other stays unchecked.
		assertEquals(View.VISIBLE, meshRows.get(0).findViewById(R.id.img_check_area).getVisibility());
		assertEquals(View.INVISIBLE, meshRows.get(1).findViewById(R.id.img_check_area).getVisibility());
		// Choosing the mesh returns to the condition top with its name shown in the area row.
		conditions = next(meshes, ConditionChangeTop.class);
		assertEquals("嵐山・嵯峨野", text(rows(conditions).get(0), R.id.txt_conditon_top_select_item));

		// Genre: the sub-genres of 見る from the Genre table, check all / clear all, one chosen.
		rows(conditions).get(1).performClick();
		ConditionChangeGenre genre = next(conditions, ConditionChangeGenre.class);
		TableLayout table = (TableLayout) genre.findViewById(R.id.tbl_condition_change_detail_genre);
		ViewGroup nature = (ViewGroup) table.getChildAt(0);
		// Children 0 and 2 of the genre table hold the first two sub-genres.
		ViewGroup temples = (ViewGroup) table.getChildAt(2);
		assertEquals(Arrays.asList("自然", "寺社・史跡"), Arrays.asList(text(nature, R.id.txt_genre_item), text(temples, R.id.txt_genre_item)));
		genre.findViewById(R.id.btn_genre_all_check).performClick();
		assertEquals(View.VISIBLE, temples.findViewById(R.id.img_check).getVisibility());
		genre.findViewById(R.id.btn_genre_all_clear).performClick();
		assertEquals(View.INVISIBLE, temples.findViewById(R.id.img_check).getVisibility());
		// After clear-all, clicking one row checks only that sub-genre.
		nature.performClick();
		assertEquals(View.VISIBLE, nature.findViewById(R.id.img_check).getVisibility());
		genre.findViewById(R.id.btn_genre_select_ok).performClick();
		conditions = next(genre, ConditionChangeTop.class);
		// The area choice survives the trip through the genre screen.
		assertEquals("嵐山・嵯峨野", text(rows(conditions).get(0), R.id.txt_conditon_top_select_item));
		assertEquals("自然", text(rows(conditions).get(1), R.id.txt_conditon_top_select_item));
		TestSupport.screenshot(conditions, "condition_change_top");

		// OK: the list searched again in the mesh with the sub-genre.
		conditions.findViewById(R.id.btn_condition_top_select_ok).performClick();
		Intent again = shadowOf(conditions).getNextStartedActivity();
		// The chosen mesh and sub-genre travel as string extras in the new search intent.
		assertEquals("260201", again.getStringExtra("SubAreaCode"));
		assertEquals("101", again.getStringExtra("SubGenreCode"));
		PhotoSearchList searched = Robolectric.buildActivity(PhotoSearchList.class, again).setup().get();
		// Called before reading the results, which come back from the server.
		PhotoSearchListTest.answered();
		// The title puts the area on one line and the quoted genre on the next.
		assertEquals("嵐山・嵯峨野で\n「自然」", PhotoSearchListTest.title(searched));
		assertEquals(Arrays.asList("大沢池", "広沢池", "嵐山"), PhotoSearchListTest.grid(searched));
	}
}
