package com.belvenor.rurubu.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The facility list's last-page rule, which the list's "next 30" rests on: a page is the last when
 * its end number reaches the hotel count. (The stand-in has too few stays for a second page.)
 */
@RunWith(RobolectricTestRunner.class)
public class ShisetsuApiLogicTest {

	private static RurubuSpotParseResult page(int count, int start, int end) throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Shisetsu><HotelCount>" + count
				+ "</HotelCount><PageStartNo>" + start + "</PageStartNo><PageEndNo>" + end + "</PageEndNo></Shisetsu>";
		return new ShisetsuApiLogic(null).createSpotResult(xml).get(0);
	}

	@Test
	public void pageIsLastWhenItsEndNumberReachesTheHotelCount() throws Exception {
		assertFalse(page(35, 1, 30).isLastPage());
		assertTrue(page(35, 31, 35).isLastPage());
	}
}
