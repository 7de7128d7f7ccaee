/*
 * Exercises the table classes on a Robolectric database. It covers bookmark ordering and deletion,
 * which history row counts as oldest, the text prefecture code in the setting, the seeded
 * prefecture and genre rows, updates that find no row, and the open count that keeps the shared
 * connection alive.
 */
package com.belvenor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvenor.data.BookMarkTblData;
import com.belvenor.data.HistoryTblData;
import com.belvenor.data.SettingTblData;
import com.belvenor.rurubu.domain.AreaInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the lists, the detail screen and the migration rest on, through DatabaseHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Fills the spot ID, a name made from it, the prefecture code and the date; every other field
	 * stays null or zero.
	 */
	private static BookMarkTblData bookmark(String spotId, int area2Code, String registDate) {
		BookMarkTblData data = new BookMarkTblData();
		data.setSpotId(spotId);
		data.setSpotName("name " + spotId);
		data.setArea2Code(area2Code);
		data.setRegistDate(registDate);
		return data;
	}

	/**
	 * Every history row uses prefecture 13 and has no name; the tests read only the ID and the
	 * date.
	 */
	private static HistoryTblData history(String spotId, String registDate) {
		HistoryTblData data = new HistoryTblData();
		data.setSpotId(spotId);
		data.setArea2Code(13);
		data.setRegistDate(registDate);
		return data;
	}

	@Test
	public void bookmarksComeByPrefectureThenNewestAndDeleteByPrefectureSpotOrAll() {
		BookMarkTbl.insertBookMark(context, bookmark("a", 26, "2026/01/01 10:00:00"));
		BookMarkTbl.insertBookMark(context, bookmark("b", 5, "2026/01/01 10:00:00"));
		BookMarkTbl.insertBookMark(context, bookmark("c", 26, "2026/02/01 10:00:00"));
		BookMarkTbl.insertBookMark(context, bookmark("d", 26, "2026/02/01 10:00:00"));

		// Prefecture codes ascend as numbers, so b with 5 comes before the rows with 26. Within 26
		// the newest date comes first, and of c and d, which share a date, d, the later insert,
		// comes first.
		List<BookMarkTblData> list = BookMarkTbl.getBookMarkList(context);
		assertEquals("b", list.get(0).getSpotId());
		assertEquals("d", list.get(1).getSpotId());
		assertEquals("c", list.get(2).getSpotId());
		assertEquals("a", list.get(3).getSpotId());
		assertEquals(4, BookMarkTbl.getRegistCount(context));

		// The list screens delete a prefecture with its code as text, "5" for the stored 5.
		assertTrue(BookMarkTbl.deleteArea2Code(context, "5"));
		// After prefecture 5 removed b, deleting by spot removes c alone, so a and d remain.
		assertTrue(BookMarkTbl.deleteOnlyOne(context, "c"));
		assertFalse(BookMarkTbl.hasRegistData(context, "b"));
		assertFalse(BookMarkTbl.hasRegistData(context, "c"));
		assertTrue(BookMarkTbl.hasRegistData(context, "a"));
		assertTrue(BookMarkTbl.deleteAll(context));
		assertEquals(0, BookMarkTbl.getRegistCount(context));
	}

	@Test
	public void oldestHistoryIsTheEarliestDateThenTheEarliestInsert() {
		// An empty history has no oldest spot, so the call gives null.
		assertNull(HistoryTbl.getOldestHistorySpotID(context));
		HistoryTbl.insertHistory(context, history("new", "2026/03/01 10:00:00"));
		HistoryTbl.insertHistory(context, history("tie1", "2026/01/01 10:00:00"));
		HistoryTbl.insertHistory(context, history("tie2", "2026/01/01 10:00:00"));
		// tie1 and tie2 share the earliest date, and tie1 wins because it was inserted first.
		assertEquals("tie1", HistoryTbl.getOldestHistorySpotID(context));

		// A visit again rewrites the row of that spot, so it is no longer the oldest.
		HistoryTbl.update(context, history("tie1", "2026/04/01 10:00:00"));
		assertEquals("tie2", HistoryTbl.getOldestHistorySpotID(context));
		// Still three rows, because the update rewrote tie1's row in place and added none.
		assertEquals(3, HistoryTbl.getRegistCount(context));
	}

	@Test
	public void settingKeepsThePrefectureCodeAsTextAndSeedsAreThere() {
		// No setting row exists before insertSetting, so the read gives null.
		assertNull(SettingTbl.getSetteingDataMap(context));
		SettingTbl.insertSetting(context, "01", SettingTbl.SETTING_DISPLAY_TYPE_LIST, SettingTbl.SETTING_DISP_SHOW_NOTICE, null);
		// The TEXT column gives back "01" with its leading zero.
		assertEquals("01", SettingTbl.getSetteingDataMap(context).getArea2Code());

		List<AreaInfo> areas = Area2Tbl.getAreaInfoList(context);
		// All 47 seed rows come back in seed order.
		assertEquals(47, areas.size());
		assertEquals("01", areas.get(0).getAreaCode());
		assertEquals("沖縄県", areas.get(46).getAreaName());
		// Seed row 10201, 寺, sits under large genre 1, 見る.
		assertEquals("1", GenreTbl.getLargeAssortID(context, "10201"));
		// Large genre 3 has three seed rows spread over two assort IDs, 301 and 302, and the test
		// expects two entries.
		assertEquals(2, GenreTbl.getGenreList(context, "3").size());
	}

	@Test
	public void anUpdateWithNoRowToChangeReportsFailure() {
		// With nothing inserted yet, each update matches no row and reports false.
		assertFalse(BookMarkTbl.update(context, bookmark("a", 26, "2026/01/01 10:00:00")));
		assertFalse(HistoryTbl.update(context, history("a", "2026/01/01 10:00:00")));
		SettingTblData setting = new SettingTblData();
		setting.setArea2Code("26");
		assertFalse(SettingTbl.updateSetting(context, setting));

		BookMarkTbl.insertBookMark(context, bookmark("a", 26, "2026/01/01 10:00:00"));
		HistoryTbl.insertHistory(context, history("a", "2026/01/01 10:00:00"));
		SettingTbl.insertSetting(context, "01", SettingTbl.SETTING_DISPLAY_TYPE_LIST, SettingTbl.SETTING_DISP_SHOW_NOTICE, null);
		// Once a row exists, the bookmark and history updates succeed on the spot ID "a".
		assertTrue(BookMarkTbl.update(context, bookmark("a", 26, "2026/02/01 10:00:00")));
		assertTrue(HistoryTbl.update(context, history("a", "2026/02/01 10:00:00")));
		// Succeeds although the stored code is 01 and the object carries 26, and the next read
		// gives 26.
		assertTrue(SettingTbl.updateSetting(context, setting));
		assertEquals("26", SettingTbl.getSetteingDataMap(context).getArea2Code());
	}

	@Test
	public void aCloseLeavesTheDatabaseOpenForAnotherUser() {
		DatabaseHelper.openDatabase(context);
		// Another user (the migration's thread) opens and closes in between.
		assertEquals(0, BookMarkTbl.getRegistCount(context));
		// The inner use opened and closed, which brought the count back to 1 rather than 0, so the
		// connection is still open.
		assertTrue(DatabaseHelper.db.isOpen());
		DatabaseHelper.closeDatabase();
		// This close takes the count to zero and closes the connection that db still refers to.
		assertFalse(DatabaseHelper.db.isOpen());
	}
}
