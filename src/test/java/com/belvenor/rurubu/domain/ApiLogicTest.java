/*
 * Runs the sight, facility, facility detail and event logic tasks against the ContentServer the
 * way the screens do. It checks the parsed RurubuSpotItem fields, the paging and the failure
 * reports. Screen records whichever of its two receiver calls arrives; run starts the task and
 * polls until one has, and page requires that there was no exception and takes the first result.
 * Coordinates are compared as microdegrees, which are degrees times one million.
 */
package com.belvenor.rurubu.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvenor.data.RurubuSpotItem;
import com.belvenor.lib.RurubuApiType;
import com.belvenor.rurubu.presentation.TestSupport;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ContentServer;

/**
 * RurubuContentsServer's calls through the four logic classes, set up as the list, detail and top
 * screens set them up, their answers parsed into RurubuSpotItem and handed to the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiLogicTest {

	@BeforeClass
	public static void server() throws Exception {
		ContentServer.start();
	}

	/** Stands for the screen the task reports to. */
	static class Screen implements XmlParserTask.ParseResultReceiver {
		/**
		 * Set by setParseResult; it stays null when the task reports an exception.
		 */
		List<RurubuSpotParseResult> result;
		Exception exception;
		/**
		 * Set by either report, so run stops waiting on success and on failure alike.
		 */
		boolean called;

		public void setParseResult(List<RurubuSpotParseResult> result) {
			this.result = result;
			called = true;
		}

		public void reportException(Exception e) {
			exception = e;
			called = true;
		}

		/** Runs the task as the screens do and waits for its report. */
		Screen run(XmlParserTask task) throws Exception {
			task.execute();
			TestSupport.until(() -> called);
			return this;
		}

		RurubuSpotParseResult page() {
			assertNull(exception);
			// Reads only the first result of the list.
			return result.get(0);
		}
	}

	/**
	 * Gives SightApiLogic the app context and the genre, as the list screens do, before a test
	 * sets the search parameters.
	 */
	private static SightApiLogic sights(Screen screen, GenreType genre) {
		SightApiLogic logic = new SightApiLogic(screen);
		logic.setContext(RuntimeEnvironment.getApplication());
		logic.setGenreType(genre);
		return logic;
	}

	private static List<String> ids(RurubuSpotParseResult page) {
		List<String> ids = new ArrayList<String>();
		for (RurubuSpotItem item : page.getSpotList()) {
			ids.add(item.getSpotId());
		}
		return ids;
	}

	@Test
	public void sightPagesOfPrefectureAndGenreEndWithTheLastPageFlag() throws Exception {
		Screen screen = new Screen();
		SightApiLogic logic = sights(screen, GenreType.see);
		// The last argument is the page number, here 1; the second request below asks for 2.
		logic.setPhotoListParams("26", null, "1", null, 1);
		RurubuSpotParseResult page1 = screen.run(logic).page();
		assertEquals(30, page1.getSpotList().size());
		assertEquals(2, page1.getPageTotal());
		// 35 matching sights at 30 per page make two pages: 30 items here and the last 5 on page
		// 2.
		assertFalse(page1.isLastPage());

		RurubuSpotItem kiyomizu = page1.getItem(0);
		assertEquals("s26001", kiyomizu.getSpotId());
		assertEquals("清水寺", kiyomizu.getTitle());
		assertEquals("きよみずでら", kiyomizu.getTitleKana());
		assertEquals("26", kiyomizu.getArea2Code());
		assertEquals(GenreType.see, kiyomizu.getGenreType());
		assertEquals("http://img.example/photo/s26001.png", kiyomizu.getImageUrl());
		assertEquals("清水寺", kiyomizu.getCaption());
		assertEquals("祇園・東山", kiyomizu.getChikuName());
		assertEquals("4.5", kiyomizu.getReviewAverage());
		assertEquals("京都府京都市東山区清水1丁目", kiyomizu.getAddress());
		assertEquals("075-555-0101", kiyomizu.getTel());
		assertEquals("京阪清水五条駅から徒歩25分", kiyomizu.getTraffic1());
		assertEquals("寺", kiyomizu.getAttributeName());
		assertEquals("10201", kiyomizu.getAttributeCode());
		// The packed Tokyo datum comes back to the WGS84 point within about 10 m.
		assertEquals(34994900, kiyomizu.getGeoPoint().getLatitudeE6(), 100);
		// A delta of 100 microdegrees is 0.0001 degrees, and 135785000 stands for 135.785 degrees.
		assertEquals(135785000, kiyomizu.getGeoPoint().getLongitudeE6(), 100);

		screen = new Screen();
		logic = sights(screen, GenreType.see);
		logic.setPhotoListParams("26", null, "1", null, 2);
		RurubuSpotParseResult page2 = screen.run(logic).page();
		assertEquals(Arrays.asList("s26031", "s26032", "s26033", "s26034", "s26035"), ids(page2));
		// Page 2 holds the remaining five sights and carries the last-page flag.
		assertTrue(page2.isLastPage());
	}

	@Test
	public void keywordFindsTheSightsThatNameIt() throws Exception {
		Screen screen = new Screen();
		SightApiLogic logic = sights(screen, GenreType.none);
		logic.setFreeWordSearchParams("26", "嵐山", 1);
		RurubuSpotParseResult page = screen.run(logic).page();
		// All six matches fit on one page, which is therefore the last.
		assertEquals(Arrays.asList("s26021", "s26026", "s26027", "s26039", "s26043", "s26044"), ids(page));
		assertTrue(page.isLastPage());
	}

	@Test
	public void mapSearchesSendTheCoordinatesAlsoWhereTheDecimalMarkIsAComma() throws Exception {
		Locale locale = Locale.getDefault();
		// In the German locale, default number formatting writes 34.9949 as "34,9949", and the
		// searches must still find the same first spot as in a locale that uses a point.
		Locale.setDefault(Locale.GERMANY);
		try {
			Screen screen = new Screen();
			SightApiLogic sight = sights(screen, GenreType.see);
			sight.setMapListParamsWithConvertGeoPoint(34.9949, 135.785, "1", "5", "1");
			assertEquals("s26001", screen.run(sight).page().getItem(0).getSpotId());

			screen = new Screen();
			ShisetsuApiLogic stay = new ShisetsuApiLogic(screen);
			stay.setMapListParams(35.004, 135.771, "5", "1");
			assertEquals("h26001", screen.run(stay).page().getItem(0).getSpotId());
		} finally {
			// Restores the previous default locale even when an assertion fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void facilityPageAndDetail() throws Exception {
		Screen screen = new Screen();
		ShisetsuApiLogic list = new ShisetsuApiLogic(screen);
		list.setPhotoListParams("26", null, 1);
		RurubuSpotParseResult page = screen.run(list).page();
		// The three facilities for prefecture 26 fill a single page, which is the last.
		assertEquals(Arrays.asList("h26001", "h26002", "h26003"), ids(page));
		assertTrue(page.isLastPage());
		RurubuSpotItem hotel = page.getItem(0);
		assertEquals("ホテル鴨川", hotel.getTitle());
		assertEquals("ほてるかもがわ", hotel.getTitleKana());
		assertEquals("26", hotel.getArea2Code());
		assertEquals(GenreType.stay, hotel.getGenreType());
		assertEquals("http://img.example/photo/h26001.png", hotel.getImageUrl());
		assertEquals("祇園・東山", hotel.getChikuName());
		assertEquals("4.2", hotel.getReviewAverage());
		assertEquals("075-555-0201", hotel.getTel());
		assertEquals("京阪祇園四条駅から徒歩2分", hotel.getTraffic1());
		assertEquals("京都府京都市東山区大和大路", hotel.getAddress());
		// 35.004 degrees is 35004000 microdegrees, the point the map test above searched around.
		assertEquals(35004000, hotel.getGeoPoint().getLatitudeE6(), 100);
		assertEquals(135771000, hotel.getGeoPoint().getLongitudeE6(), 100);

		screen = new Screen();
		ShisetsuDetailApiLogic detail = new ShisetsuDetailApiLogic(screen);
		detail.setMapSpotParams("h26002");
		// This type selects the shisetsuDetail endpoint in RurubuContentsServer; without it, the
		// list endpoint is used.
		detail.setRurubuApiType(RurubuApiType.shisetsuDetail);
		RurubuSpotItem inn = screen.run(detail).page().getItem(0);
		// page() reads the stored result again, and the detail answer holds exactly one item.
		assertEquals(1, screen.page().getSpotList().size());
		assertEquals("祇園の宿 花見小路", inn.getTitle());
		assertEquals("町家造りの小さな宿。", inn.getSummary());
		assertEquals("京都府京都市東山区祇園町南側", inn.getAddress());
		assertEquals("京阪祇園四条駅から徒歩5分", inn.getTraffic1());
		assertEquals("祇園・東山", inn.getChikuName());
	}

	@Test
	public void prefectureWithoutDataGivesAnEmptyLastPageAndServerDownReportsTheException() throws Exception {
		Screen screen = new Screen();
		SightApiLogic logic = sights(screen, GenreType.see);
		// Prefecture 02 has no sights on the server, which gives an empty page that still carries
		// the last-page flag.
		logic.setPhotoListParams("02", null, "1", null, 1);
		RurubuSpotParseResult empty = screen.run(logic).page();
		assertTrue(empty.getSpotList().isEmpty());
		assertTrue(empty.isLastPage());

		// With the server down, the event task must report through reportException instead of
		// handing over a result.
		ContentServer.stop();
		try {
			screen = new Screen();
			EventApiLogic events = new EventApiLogic(screen);
			events.setEventParams("26");
			screen.run(events);
			assertNull(screen.result);
			// The refused connection reaches the receiver as the ConnectException itself, not
			// wrapped in another exception.
			assertTrue(String.valueOf(screen.exception), screen.exception instanceof ConnectException);
		} finally {
			// Restarted in finally, so a failed assertion does not leave the server down for the
			// rest of the test.
			ContentServer.start();
		}

		// Up again: today's events of the prefecture, each title with its genres.
		screen = new Screen();
		EventApiLogic events = new EventApiLogic(screen);
		events.setEventParams("26");
		RurubuSpotParseResult today = screen.run(events).page();
		assertEquals(Arrays.asList("e26002", "e26003"), ids(today));
		assertEquals("冬の京都特別公開[文化財公開]", today.getItem(0).getTitle());
		assertEquals("東山花灯路の夕べ[祭り・行事/夜景]", today.getItem(1).getTitle());
	}
}
