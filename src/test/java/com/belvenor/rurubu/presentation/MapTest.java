/*
 * Tests the Map activity in its current-place and spot-detail modes under Robolectric. Fixes are
 * fed through ShadowLocationManager, and replies come from the content server started for the
 * class. A typical test turns providers on, starts Map from the option-menu intent and simulates a
 * fix. It then waits with TestSupport.until until the pins counted across every
 * SpotItemizedOverlay reach the expected number. Touch helpers shift view-relative pixels by the
 * view's window position and dispatch them through the activity. pins, titles, count, tap and drag
 * are package-visible so that MapSearchTest reads its map the same way.
 */
package com.belvenor.rurubu.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenor.data.RurubuSpotItem;
import com.belvenor.data.SerializableSpotItem;
import com.belvenor.rurubu.domain.Common;
import com.belvenor.rurubu.domain.GenreType;
import com.belvenor.rurubu.domain.RurubuSpotParseResult;
import com.belvenor.rurubu.domain.SightApiLogic;
import com.belvenor.rurubu.domain.XmlParserTask;
import com.belvenor.util.Distance;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowZoomButtonsController;

import stubserver.ContentServer;

/**
 * The map of the current place (option menu item 2), on Robolectric's location service and the
 * stand-in content server: pins around the fix, genre buttons, balloons, drags and zoom; and the
 * map of one spot that its detail screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	@BeforeClass
	public static void server() throws Exception {
		ContentServer.start();
	}

	@Test
	public void currentPlaceShowsSightsAroundTheFixPageAfterPageAndSwapsGenres() throws Exception {
		// Both providers are on, so Map asks for a fix instead of showing the no-GPS alert that
		// providersOff… checks.
		ShadowLocationManager location = providers(true);
		Map map = openFromMenu();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		assertEquals(map.getString(R.string.current_map_title), ((TextView) map.findViewById(R.id.mapTitle)).getText().toString());

		// 首里 has 31 見る sights within 5 km: page 1 holds 30, page 2 the last one.
		location.simulateLocation(fix(26.2170, 127.7195));
		// 31 means the second page's single pin has joined the first page's 30.
		TestSupport.until(() -> pins(mapView).size() == 31);
		// The centre is the fix in microdegrees: 26.2170 × 1E6 = 26217000.
		assertEquals(new GeoPoint(26217000, 127719500), mapView.getMapCenter());
		// One overlay marks the fix, and two carry the spots, matching the two pages.
		assertEquals(1, count(mapView, CurrentPositionItemizedOverlay.class));
		assertEquals(2, count(mapView, SpotItemizedOverlay.class));

		// The current-location button asks for a new fix and loads around it.
		map.findViewById(R.id.btn_current_location).performClick();
		// The tap registers one listener, and the next simulated fix reaches it.
		assertEquals(1, location.getLocationUpdateListeners().size());
		location.simulateLocation(fix(35.0037, 135.7785));
		TestSupport.until(() -> pins(mapView).size() == 19);
		// The new fix at 35.0037, 135.7785 is YASAKA, so the map recentres there and the count
		// becomes its 19 見る pins.
		assertEquals(YASAKA, mapView.getMapCenter());
		TestSupport.screenshot(map, "map_current");

		// 泊まる: the facility API's stays around the centre; its button alone is lit.
		map.findViewById(R.id.btn_stay_icon).performClick();
		// Two pins, not 21, so the genre swap replaces the 見る pins rather than adding to them.
		TestSupport.until(() -> pins(mapView).size() == 2);
		assertEquals("[祇園の宿 花見小路, ホテル鴨川]", titles(mapView).toString());
		// getCreatedFromResId shows which drawable each background came from, so lit and unlit
		// states are compared by resource id.
		assertEquals(R.drawable.map_stay_btn_on, shadowOf(map.findViewById(R.id.btn_stay_icon).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.map_see_btn_off, shadowOf(map.findViewById(R.id.btn_see_icon).getBackground()).getCreatedFromResId());
		TestSupport.screenshot(map, "map_current_stay");
	}

	@Test
	public void pinTapShowsBalloonWhoseArrowOpensTheSpotAndTapElsewhereHidesIt() throws Exception {
		Map map = currentPlaceInGion();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);

		// tapPin aims 10 pixels above the point, onto the marker body.
		tapPin(map, mapView, YASAKA);
		View balloon = mapView.findViewById(R.id.ll_hukidashi);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals("八坂神社", ((TextView) balloon.findViewById(R.id.txt_hukidashi_title)).getText().toString());
		assertEquals("やさかじんじゃ", ((TextView) balloon.findViewById(R.id.txt_hukidashi_content)).getText().toString());
		ImageView photo = (ImageView) balloon.findViewById(R.id.img_hukidashi);
		// The balloon photo arrives later, so the wait ends only once a bitmap is set and one
		// known pixel matches.
		TestSupport.until(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFE74C3C);
		TestSupport.screenshot(map, "map_balloon");

		balloon.findViewById(R.id.img_hukidashi_enter).performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(SpotDetail.class.getName(), detail.getComponent().getClassName());
		// The arrow hands the spot's id and its genre name to SpotDetail.
		assertEquals("s26002", detail.getStringExtra("spotId"));
		assertEquals("see", detail.getStringExtra("GenreType"));

		// A tap 5 pixels in from the map's bottom-left corner, away from the pins, hides the
		// balloon.
		tap(map, mapView, 5, mapView.getHeight() - 5);
		assertEquals(View.INVISIBLE, balloon.getVisibility());
	}

	@Test
	public void dragOfMoreThan5KmReloadsAroundTheNewCentreAndZoomButtonsZoom() throws Exception {
		Map map = currentPlaceInGion();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		// A copy, so later checks compare against the overlays as they were before the drags, not
		// against the live list.
		List<Overlay> before = new ArrayList<Overlay>(mapView.getOverlays());

		// About 1 km: the pins stay once the delay has passed.
		drag(map, mapView, 100, 40, 100, 40 + pixelsNorth(mapView, 0.009));
		// This waits past the reload delay in wall time, and the empty wait that follows gives any
		// delayed reload its turn before the check.
		Thread.sleep(2000);
		TestSupport.until(() -> true);
		// The same overlay instances remain, so a 1 km move did not reload.
		assertEquals(before, mapView.getOverlays());

		// About 6 km further north: the pins are those within 5 km of the new centre.
		drag(map, mapView, 100, 40, 100, 40 + pixelsNorth(mapView, 0.054));
		GeoPoint moved = mapView.getMapCenter();
		// The wait needs both the old overlays gone and new pins present.
		TestSupport.until(() -> !mapView.getOverlays().containsAll(before) && !pins(mapView).isEmpty());
		assertEquals(moved, mapView.getMapCenter());
		for (RurubuSpotItem pin : pins(mapView)) {
			// Distance.get takes degrees, hence the division by 1E6, and 5.1 leaves a little room
			// over the 5 km radius.
			assertTrue(pin.getTitle(), Distance.get(moved.getLatitudeE6() / 1E6, moved.getLongitudeE6() / 1E6,
					pin.getGeoPoint().getLatitudeE6() / 1E6, pin.getGeoPoint().getLongitudeE6() / 1E6) <= 5.1);
		}
		assertTrue(titles(mapView).contains("上賀茂神社"));
		TestSupport.screenshot(map, "map_dragged");

		// This is the pixel span of 0.01 degrees before zooming. One zoom-in step must double it,
		// within a pixel of rounding.
		int span = pixelsNorth(mapView, 0.01);
		((ShadowZoomButtonsController) Shadow.extract(mapView.getZoomButtonsController())).simulateZoomInButtonClick();
		assertEquals(span * 2, pixelsNorth(mapView, 0.01), 1);
	}

	@Test
	public void dragReloadCancelsTheSearchStillUnderWaySoNoPinComesTwice() throws Exception {
		Map map = currentPlaceInGion();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);

		// About 6 km north; 見る is pressed again just before the delayed reload starts.
		drag(map, mapView, 100, 40, 100, 40 + pixelsNorth(mapView, 0.054));
		Thread.sleep(2000);
		map.findViewById(R.id.btn_see_icon).performClick();
		TestSupport.until(() -> titles(mapView).contains("上賀茂神社"));
		// Another half second gives the delayed reload time to run as well, after the search
		// started by 見る.
		Thread.sleep(500);
		TestSupport.until(() -> true);
		List<String> titles = titles(mapView);
		// Any duplicate title would make the set smaller than the list.
		assertEquals(new HashSet<String>(titles).size(), titles.size());
	}

	@Test
	public void leavingWhileLocatingOrSearchingAsksAgainOnReturn() throws Exception {
		ShadowLocationManager location = providers(true);
		// The pause and resume come before any fix, and the fix simulated after resume still
		// yields the 19 pins.
		ActivityController<Map> controller = Robolectric.buildActivity(Map.class, menuIntent()).setup();
		MapView mapView = (MapView) controller.get().findViewById(R.id.map_view);
		controller.pause().resume();
		location.simulateLocation(fix(35.0037, 135.7785));
		TestSupport.until(() -> pins(mapView).size() == 19);

		// 泊まる is pressed and the screen left before the reply.
		controller.get().findViewById(R.id.btn_stay_icon).performClick();
		// The pause comes before the stays reply, and after resume the two stays still arrive.
		controller.pause().resume();
		TestSupport.until(() -> pins(mapView).size() == 2);
		// The progress dialog shown for the request is closed once the stays are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tapElsewhereHidesTheBalloonAlsoAfterADrag() throws Exception {
		Map map = currentPlaceInGion();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		// A short drag first, so the rule that a tap elsewhere hides the balloon is also checked
		// after the map has moved.
		drag(map, mapView, 100, 40, 100, 80);

		tapPin(map, mapView, YASAKA);
		View balloon = mapView.findViewById(R.id.ll_hukidashi);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		tap(map, mapView, 5, mapView.getHeight() - 5);
		assertEquals(View.INVISIBLE, balloon.getVisibility());
	}

	@Test
	public void providersOffLeadToLocationSettingsAndTheFixIsAskedOnReturn() throws Exception {
		// With both providers off, Map opens with the no-GPS alert.
		ShadowLocationManager location = providers(false);
		ActivityController<Map> controller = Robolectric.buildActivity(Map.class, menuIntent()).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(controller.get().getString(R.string.alert_no_gps), shadowOf(dialog).getMessage().toString());
		// The button's listener runs through the main looper, so the looper is idled before the
		// started intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

		// Turning providers back on and resuming mirrors a return from the settings screen.
		providers(true);
		controller.pause().resume();
		location.simulateLocation(fix(35.0037, 135.7785));
		TestSupport.until(() -> pins((MapView) controller.get().findViewById(R.id.map_view)).size() == 19);
	}

	@Test
	public void withoutNetworkTheFixAndTheGenreButtonsShowTheNoNetworkDialog() throws Exception {
		providers(true);
		Context app = RuntimeEnvironment.getApplication();
		// Wi-Fi and mobile are both set to disconnected, so no network type reports as up.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		Map map = Robolectric.buildActivity(Map.class, menuIntent()).setup().get();
		String noNetwork = map.getString(R.string.alert_not_connect_network);
		// The no-network alert appears at start even though providers are on.
		assertEquals(noNetwork, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The alert is dismissed so that isShowing below reflects what the 食べる button does.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		map.findViewById(R.id.btn_eat_icon).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// 見る stays lit, so the genre did not switch while offline.
		assertEquals(R.drawable.map_see_btn_on, shadowOf(map.findViewById(R.id.btn_see_icon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void fromSpotDetailOnePinInItsGenreColourWithBalloonWithoutArrowOrGenreBar() throws Exception {
		// A sight as the list screens hand it to the detail screen (see PhotoView).
		RurubuSpotItem tenryuji = sight("s26021");
		// tenryuji is a parse result from sight(), and it is passed serialized as well as by its
		// id and genre name.
		Intent toDetail = new Intent(RuntimeEnvironment.getApplication(), SpotDetail.class);
		SerializableSpotItem sItem = new SerializableSpotItem(tenryuji);
		toDetail.putExtra("SerializableSpotItem", sItem);
		toDetail.putExtra("spotId", sItem.getSpotId());
		toDetail.putExtra("GenreType", sItem.getGenreTypeName());
		toDetail.putExtra("IsFromBookMarkHistory", false);
		SpotDetail detail = Robolectric.buildActivity(SpotDetail.class, toDetail).setup().get();

		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the detail screen's map view is enough to start Map.
		detail.findViewById(R.id.map).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		Intent toMap = shadowOf(detail).getNextStartedActivity();
		assertEquals(Map.MAP_TYPE_FROM_DETAIL, toMap.getIntExtra("MapType", -1));
		Map map = Robolectric.buildActivity(Map.class, toMap).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);

		// In detail mode only that one spot is pinned.
		assertEquals("[天龍寺]", titles(mapView).toString());
		View balloon = mapView.findViewById(R.id.ll_hukidashi);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals("天龍寺", ((TextView) balloon.findViewById(R.id.txt_hukidashi_title)).getText().toString());
		assertEquals(View.GONE, balloon.findViewById(R.id.img_hukidashi_enter).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.map_genre_bar).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.btn_current_location).getVisibility());

		// The screenshot is read back so the colour drawn at the pin can be compared with
		// icon_green.
		byte[] png = Files.readAllBytes(TestSupport.screenshot(map, "map_detail").toPath());
		Bitmap screen = BitmapFactory.decodeByteArray(png, 0, png.length);
		int[] at = new int[2];
		mapView.getLocationInWindow(at);
		Point pin = mapView.getProjection().toPixels(tenryuji.getGeoPoint(), null);
		Bitmap green = BitmapFactory.decodeResource(map.getResources(), R.drawable.icon_green);
		// The sample point is the map view's window offset plus the projected point, 22 pixels up
		// inside the marker, compared with the icon's centre pixel.
		assertEquals(Integer.toHexString(green.getPixel(green.getWidth() / 2, green.getHeight() / 2)),
				Integer.toHexString(screen.getPixel(at[0] + pin.x, at[1] + pin.y - 22)));
	}

	// ------------------------------------------------------------------ helpers

	/** 八坂神社, where the fix of currentPlaceInGion is. */
	private static final GeoPoint YASAKA = new GeoPoint(35003700, 135778500);

	/** The current-place map with a fix at 八坂神社 and its 19 見る pins. */
	private static Map currentPlaceInGion() throws Exception {
		ShadowLocationManager location = providers(true);
		Map map = openFromMenu();
		location.simulateLocation(fix(35.0037, 135.7785));
		// 19 is the 見る count around 八坂神社, so reaching it means the first search has finished.
		TestSupport.until(() -> pins((MapView) map.findViewById(R.id.map_view)).size() == 19);
		return map;
	}

	/** A tap just above the point of a pin (markers stand on their point). */
	private static void tapPin(Activity activity, MapView mapView, GeoPoint point) {
		// toPixels gives view coordinates, and tap adds the view's window offset.
		Point at = mapView.getProjection().toPixels(point, null);
		// The marker is drawn above its point, so 10 pixels up lands on it.
		tap(activity, mapView, at.x, at.y - 10);
	}

	/** One sight fetched as the program's screens fetch it. */
	private static RurubuSpotItem sight(String id) throws Exception {
		// The callback fills this list, and the wait below polls it.
		final List<List<RurubuSpotParseResult>> got = new ArrayList<List<RurubuSpotParseResult>>();
		// Any parse error turns into a test failure.
		SightApiLogic logic = new SightApiLogic(new XmlParserTask.ParseResultReceiver() {
			public void setParseResult(List<RurubuSpotParseResult> result) {
				got.add(result);
			}

			public void reportException(Exception e) {
				throw new AssertionError(e);
			}
		});
		logic.setContext(RuntimeEnvironment.getApplication());
		logic.setGenreType(GenreType.see);
		logic.setMapSpotParams(id);
		// Context, genre and spot id are set before execute. A missing one would leave the request
		// without its parameters.
		logic.execute();
		TestSupport.until(() -> !got.isEmpty());
		// First result, first spot: the id query returns the one sight.
		return got.get(0).get(0).getSpotList().get(0);
	}

	private static ShadowLocationManager providers(boolean on) {
		Context app = RuntimeEnvironment.getApplication();
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Both providers switch together, so location is either fully on or fully off.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		return location;
	}

	/** The Map that option menu item 2 (現在地) of a screen starts. */
	private static Map openFromMenu() {
		return Robolectric.buildActivity(Map.class, menuIntent()).setup().get();
	}

	private static Intent menuIntent() {
		HistoryList history = Robolectric.buildActivity(HistoryList.class).setup().get();
		// Item 2 starts Map with MapType 0, as OptionMenuTest also checks.
		history.onOptionsItemSelected(new RoboMenuItem(2));
		Intent intent = shadowOf(history).getNextStartedActivity();
		assertEquals(Map.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Location fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** The spots of all pin overlays, first page first. */
	static List<RurubuSpotItem> pins(MapView mapView) {
		List<RurubuSpotItem> pins = new ArrayList<RurubuSpotItem>();
		// The loop walks a copy, so changes to the map's overlays during the walk do not affect
		// it.
		for (Overlay overlay : new ArrayList<Overlay>(mapView.getOverlays())) {
			if (overlay instanceof SpotItemizedOverlay) {
				// Each GeoPointManager holds a list of spots, and all of them are added.
				for (Common.GeoPointManager point : ((SpotItemizedOverlay) overlay).getGeoPointManagerList()) {
					pins.addAll(point.getRurubuSpotItemList());
				}
			}
		}
		return pins;
	}

	static List<String> titles(MapView mapView) {
		List<String> titles = new ArrayList<String>();
		for (RurubuSpotItem pin : pins(mapView)) {
			titles.add(pin.getTitle());
		}
		return titles;
	}

	static int count(MapView mapView, Class<?> type) {
		int n = 0;
		for (Overlay overlay : mapView.getOverlays()) {
			// isInstance also counts subclasses of type.
			n += type.isInstance(overlay) ? 1 : 0;
		}
		return n;
	}

	/** Pixels between the centre and a point the given degrees north of it. */
	private static int pixelsNorth(MapView mapView, double degrees) {
		GeoPoint c = mapView.getMapCenter();
		// Pixel y grows downward, so the northern point has the smaller y and the difference is
		// positive. The degrees are turned into truncated microdegrees.
		return mapView.getProjection().toPixels(c, null).y
				- mapView.getProjection().toPixels(new GeoPoint(c.getLatitudeE6() + (int) (degrees * 1E6), c.getLongitudeE6()), null).y;
	}

	/** A finger down and up at x,y of the view, through the activity as the window sends it. */
	static void tap(Activity activity, View view, int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// The activity dispatches window coordinates. DOWN and UP share one down time and are 80
		// ms apart, so together they read as a tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
	}

	/** A finger put down at x1,y1 of the view, moved in steps to x2,y2 and lifted. */
	static void drag(Activity activity, View view, int x1, int y1, int x2, int y2) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1, 0));
		// There are ten MOVE events 20 ms apart, each i/10 of the way. For y from 40 to 80 they
		// fall at 44, 48, … 80, and integer division keeps each step whole.
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					at[0] + x1 + (x2 - x1) * i / 10, at[1] + y1 + (y2 - y1) * i / 10, 0));
		}
		// UP comes 240 ms after DOWN and 40 ms after the last move, at the end point.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
	}
}
