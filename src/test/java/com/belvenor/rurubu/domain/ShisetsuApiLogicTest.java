package com.belvenor.rurubu.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvenor.data.RurubuSpotItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The facility list's last-page rule, which the list's "next 30" rests on: a page is the last when
 * its end number reaches the hotel count. (The stand-in has too few stays for a second page.) And the
 * detail's traffic guidance, which may come inside the Traffic element with the address.
 */
@RunWith(RobolectricTestRunner.class)
public class ShisetsuApiLogicTest {

	/**
	 * A response with only the paging numbers and no Hotel elements, enough for the last-page
	 * rule.
	 */
	private static RurubuSpotParseResult page(int count, int start, int end) throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Shisetsu><HotelCount>" + count
				+ "</HotelCount><PageStartNo>" + start + "</PageStartNo><PageEndNo>" + end + "</PageEndNo></Shisetsu>";
		// Constructed with null because only the XML parsing is exercised.
		return new ShisetsuApiLogic(null).createSpotResult(xml).get(0);
	}

	@Test
	public void pageIsLastWhenItsEndNumberReachesTheHotelCount() throws Exception {
		// With 35 hotels, the page 1–30 ends below the count and is not last. The page 31–35
		// reaches 35 and is last.
		assertFalse(page(35, 1, 30).isLastPage());
		assertTrue(page(35, 31, 35).isLastPage());
	}

	@Test
	public void detailReadsTheTrafficGuidanceInsideTheTrafficElement() throws Exception {
		// Address and TrafficGuidance both sit inside Traffic, and the coordinates use the dotted
		// form.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Shisetsu><Hotel><ShisetsuCode>h26002</ShisetsuCode>"
				+ "<Latitude>35.00.12.34</Latitude><Longitude>135.46.12.34</Longitude><Traffic><Address>京都府京都市東山区</Address>"
				+ "<TrafficGuidance>京阪祇園四条駅から徒歩5分</TrafficGuidance></Traffic></Hotel></Shisetsu>";
		RurubuSpotItem inn = new ShisetsuDetailApiLogic(null).createSpotResult(xml).get(0).getItem(0);
		assertEquals("京都府京都市東山区", inn.getAddress());
		// The guidance is read into traffic1.
		assertEquals("京阪祇園四条駅から徒歩5分", inn.getTraffic1());
	}
}
