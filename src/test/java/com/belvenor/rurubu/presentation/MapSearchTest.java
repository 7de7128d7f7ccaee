/*
 * Walks the map search from the option menu down to a mesh's map, with Robolectric and the content
 * server started once for the class. The menu intent comes from a HistoryList screen. Each list
 * screen is built from the intent its predecessor recorded and is waited on with
 * TestSupport.until, so the helpers must be called in screen order. On the mesh list, a tap on the
 * row's title starts Map, whose pins are read through MapTest's helpers. Other tests cover a Map
 * paused before its first reply and a region with no prefectures.
 */
package com.belvenor.rurubu.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belvenor.rurubu.domain.AreaInfo;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ContentServer;

/**
 * The map search (option menu item 3): regions, prefectures, sub-areas and meshes from the area
 * API, and the map of a mesh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapSearchTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test, because every screen here waits for its rows or pins from
		// this server.
		ContentServer.start();
	}

	@Test
	public void meshOpensMapOnItsSightWithAllPagesOfSightsAround() throws Exception {
		// setup() takes the activity through create, start and resume, so its buttons exist when
		// they are read.
		MapSearchTop top = Robolectric.buildActivity(MapSearchTop.class, menuIntent()).setup().get();
		List<String> regions = new ArrayList<String>();
		for (int id : new int[] {R.id.btn_hokkaido_tohoku, R.id.btn_kanto, R.id.btn_chubu, R.id.btn_kinki,
				R.id.btn_chugoku_shikoku, R.id.btn_kyushu_okinawa}) {
			regions.add(((Button) top.findViewById(id)).getText().toString());
		}
		// The names are read in the order of the ids array, and that order sets the order of this
		// string.
		assertEquals("[北海道・東北, 関東, 中部, 近畿, 中国・四国, 九州・沖縄]", regions.toString());
		TestSupport.screenshot(top, "mapsearch_top");

		// Only 九州・沖縄 is followed from here, and list() builds the next screen from the intent this
		// click started.
		top.findViewById(R.id.btn_kyushu_okinawa).performClick();
		MapSearchList prefectures = list(top, "九州・沖縄", "[沖縄県]");
		// Each level here has a single row, so pick taps row 0, and the next list's title is the
		// name of the row tapped.
		MapSearchList subAreas = pick(prefectures, 0, "沖縄県", "[那覇・首里]");
		MapSearchList meshes = pick(subAreas, 0, "那覇・首里", "[首里]");
		TestSupport.screenshot(meshes, "mapsearch_meshes");

		// On the mesh list the row's title view is tapped, not img_btn_more, and what starts next
		// is a Map rather than another list.
		meshes.getListView().getChildAt(0).findViewById(R.id.txt_list_title).performClick();
		Intent toMap = shadowOf(meshes).getNextStartedActivity();
		// A default of -1 makes a missing MapType extra fail this check.
		assertEquals(Map.MAP_TYPE_FROM_MAP_SEARCH, toMap.getIntExtra("MapType", -1));
		Map map = Robolectric.buildActivity(Map.class, toMap).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		assertEquals("首里", ((TextView) map.findViewById(R.id.mapTitle)).getText().toString());

		// The mesh's sight 首里の名所01 (26.2090, 127.7115); its 31 見る neighbours come in two pages.
		TestSupport.until(() -> MapTest.pins(mapView).size() == 31);
		// GeoPoint holds microdegrees, and the centre read back is 26208999, 127711497 instead of
		// 26209000, 127711500, so the value is written exactly as it is returned.
		assertEquals(new GeoPoint(26208999, 127711497), mapView.getMapCenter());
		assertEquals("首里の名所01", MapTest.titles(mapView).get(0));
		// Two spot overlays match the two pages of results, 30 pins and then 1.
		assertEquals(2, MapTest.count(mapView, SpotItemizedOverlay.class));
		TestSupport.screenshot(map, "mapsearch_map");
	}

	@Test
	public void leavingTheMapBeforeItsFirstReplyAsksAgainOnReturn() throws Exception {
		// The map of the mesh 首里, as its list row opens it.
		Intent toMap = new Intent(RuntimeEnvironment.getApplication(), Map.class);
		// These extras repeat what the mesh row puts on its intent, and Map is built directly so
		// it can be paused before any reply.
		toMap.putExtra("MapType", Map.MAP_TYPE_FROM_MAP_SEARCH);
		toMap.putExtra("AreaCode", "470101");
		toMap.putExtra("Area4Name", "首里");
		ActivityController<Map> controller = Robolectric.buildActivity(Map.class, toMap).setup();
		// The pause comes straight after setup, before the area reply, and all 31 pins still
		// arrive after resume.
		controller.pause().resume();
		MapView mapView = (MapView) controller.get().findViewById(R.id.map_view);
		TestSupport.until(() -> MapTest.pins(mapView).size() == 31);
		assertEquals("首里の名所01", MapTest.titles(mapView).get(0));
	}

	@Test
	public void regionWithoutPrefecturesShowsNotFound() throws Exception {
		MapSearchTop top = Robolectric.buildActivity(MapSearchTop.class, menuIntent()).setup().get();
		top.findViewById(R.id.btn_chugoku_shikoku).performClick();
		// This screen is built without waiting for an adapter, as list() does, because none is
		// ever set here.
		MapSearchList list = Robolectric.buildActivity(MapSearchList.class, shadowOf(top).getNextStartedActivity()).setup().get();
		// The latest dialog can be null until one is shown, so it is null-checked before its
		// message is compared with the not-found string.
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& list.getString(R.string.api_get_not_found).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// With nothing found, the adapter stays null instead of holding an empty list.
		assertEquals(null, list.getListAdapter());
	}

	/** The intent that option menu item 3 (地図検索) of a screen fires. */
	private static Intent menuIntent() {
		// HistoryList is used only as a screen that carries the option menu, and item 3 must start
		// MapSearchTop.
		HistoryList history = Robolectric.buildActivity(HistoryList.class).setup().get();
		history.onOptionsItemSelected(new RoboMenuItem(3));
		Intent intent = shadowOf(history).getNextStartedActivity();
		assertEquals(MapSearchTop.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps row index of the list and returns the next list, checked. */
	private static MapSearchList pick(MapSearchList from, int index, String title, String names) throws Exception {
		// img_btn_more in the row at index leads one level down.
		from.getListView().getChildAt(index).findViewById(R.id.img_btn_more).performClick();
		return list(from, title, names);
	}

	/** The list screen that the activity started, once its rows have come, checked. */
	private static MapSearchList list(Activity from, String title, String names) throws Exception {
		MapSearchList list = Robolectric.buildActivity(MapSearchList.class, shadowOf(from).getNextStartedActivity()).setup().get();
		// The wait ends once an adapter is set. Rows are then read from the adapter rather than
		// from the row views.
		TestSupport.until(() -> list.getListAdapter() != null);
		assertEquals(title, ((TextView) list.findViewById(R.id.mapsearch_list_title)).getText().toString());
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are AreaInfo, and List.toString of their names, e.g. [沖縄県], is compared with
			// the expected string.
			rows.add(((AreaInfo) adapter.getItem(i)).getAreaName());
		}
		assertEquals(names, rows.toString());
		return list;
	}
}
