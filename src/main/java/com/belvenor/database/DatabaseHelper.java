/*
 * Creates and seeds the app's SQLite database and shares one open connection among the table
 * classes. openDatabase and closeDatabase keep a static count under the class lock. The first open
 * builds the helper and the writable connection in db, later opens only add to the count, and the
 * close that brings the count to zero closes the helper. onCreate runs when the database file is
 * first made: it creates the setting, bookmark, history, prefecture and genre tables, then fills
 * the last two from the constant arrays through insertRows.
 */
package com.belvenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * アプリのデータベース。各テーブルクラスは openDatabase で開き、closeDatabase で閉じる。
 * 開いた数を数え、最後の利用者が閉じたときだけ実際に閉じる(移行タスクが別スレッドで使うため)。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "rurubu.db";

	/** 開いているデータベース */
	public static SQLiteDatabase db;

	private static DatabaseHelper helper;
	/**
	 * Opens not yet matched by a close; it changes only inside the synchronized open and close.
	 */
	private static int openCount = 0;

	/**
	 * 都道府県(エリア1コード, エリア2コード, エリア2名)。この順が一覧の表示順。
	 */
	private static final String[][] AREA2 = {
		{"01", "01", "北海道"}, {"01", "02", "青森県"}, {"01", "03", "岩手県"}, {"01", "04", "宮城県"},
		{"01", "05", "秋田県"}, {"01", "06", "山形県"}, {"01", "07", "福島県"},
		{"02", "08", "茨城県"}, {"02", "09", "栃木県"}, {"02", "10", "群馬県"}, {"02", "11", "埼玉県"},
		{"02", "12", "千葉県"}, {"02", "13", "東京都"}, {"02", "14", "神奈川県"},
		{"03", "15", "新潟県"}, {"03", "16", "富山県"}, {"03", "17", "石川県"}, {"03", "18", "福井県"},
		{"03", "19", "山梨県"}, {"03", "20", "長野県"}, {"03", "21", "岐阜県"}, {"03", "22", "静岡県"},
		{"03", "23", "愛知県"},
		{"04", "24", "三重県"}, {"04", "25", "滋賀県"}, {"04", "26", "京都府"}, {"04", "27", "大阪府"},
		{"04", "28", "兵庫県"}, {"04", "29", "奈良県"}, {"04", "30", "和歌山県"},
		{"05", "31", "鳥取県"}, {"05", "32", "島根県"}, {"05", "33", "岡山県"}, {"05", "34", "広島県"},
		{"05", "35", "山口県"}, {"05", "36", "徳島県"}, {"05", "37", "香川県"}, {"05", "38", "愛媛県"},
		{"05", "39", "高知県"},
		{"06", "40", "福岡県"}, {"06", "41", "佐賀県"}, {"06", "42", "長崎県"}, {"06", "43", "熊本県"},
		{"06", "44", "大分県"}, {"06", "45", "宮崎県"}, {"06", "46", "鹿児島県"}, {"06", "47", "沖縄県"},
	};

	/**
	 * ジャンル(ジャンルID, ジャンル名, 赤バーID, 赤バー名, 青バーID, 青バー名)
	 */
	private static final String[][] GENRE = {
		{"1", "見る", "101", "自然", "10101", "山・高原"},
		{"1", "見る", "101", "自然", "10102", "海岸・湖"},
		{"1", "見る", "102", "寺社・史跡", "10201", "寺"},
		{"1", "見る", "102", "寺社・史跡", "10202", "神社"},
		{"2", "遊ぶ", "201", "レジャー", "20101", "テーマパーク"},
		{"2", "遊ぶ", "202", "体験", "20201", "工芸体験"},
		{"3", "食べる", "301", "和食", "30101", "寿司"},
		{"3", "食べる", "301", "和食", "30102", "そば"},
		{"3", "食べる", "302", "カフェ", "30201", "カフェ"},
		{"6", "買う", "601", "みやげ", "60101", "銘菓"},
		{"6", "買う", "602", "市場", "60201", "朝市"},
		{"7", "温泉", "701", "温泉", "70101", "日帰り温泉"},
		{"7", "温泉", "702", "足湯", "70201", "足湯"},
	};

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DatabaseConst.DATABASE_VERSION);
	}

	/**
	 * データベースを開く
	 */
	public static synchronized void openDatabase(Context context) {
		// Only the first user builds the helper, and it passes the application context rather than
		// the caller's.
		if (openCount == 0) {
			helper = new DatabaseHelper(context.getApplicationContext());
			db = helper.getWritableDatabase();
		}
		openCount++;
	}

	/**
	 * データベースを閉じる(他に使っている間は開いたまま)
	 */
	public static synchronized void closeDatabase() {
		// A close with nothing open is ignored, so the count never drops below zero; db is not
		// cleared and keeps referring to the closed connection afterwards.
		if (openCount > 0 && --openCount == 0) {
			helper.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// area2Code is TEXT here, so "01" keeps its leading zero, unlike the INTEGER column of the
		// bookmark and history tables.
		db.execSQL("CREATE TABLE " + DatabaseConst.TABLE_SETTING + " (area2Code TEXT, displayType INTEGER, showNoticeFlg INTEGER, lastModified TEXT)");
		// Both tables get identical columns, which is why HistoryTblData can reuse BookMarkTblData
		// unchanged.
		for (String table : new String[]{BookMarkTbl.TABLE_NAME, HistoryTbl.TABLE_NAME}) {
			db.execSQL("CREATE TABLE " + table + " (key INTEGER PRIMARY KEY AUTOINCREMENT, spotID TEXT, spotName TEXT,"
					+ " areaName TEXT, review TEXT, largeAssortID TEXT, area2Code INTEGER, attributeName TEXT,"
					+ " spotImage BLOB, registDate TEXT)");
		}
		db.execSQL("CREATE TABLE " + Area2Tbl.TABLE_NAME + " (area1Code TEXT, area2Code TEXT, area2Name TEXT)");
		db.execSQL("CREATE TABLE " + GenreTbl.TABLE_NAME + " (largeAssortID TEXT, largeAssortName TEXT, assortID TEXT,"
				+ " assortName TEXT, attributeID TEXT, attributeName TEXT)");
		// The seeds are written inside onCreate, so each new database file receives them once.
		insertRows(db, Area2Tbl.TABLE_NAME, new String[]{Area2Tbl.COLUMN_TITLE_AREA1_CODE,
				Area2Tbl.COLUMN_TITLE_AREA2_CODE, Area2Tbl.COLUMN_TITLE_AREA2_NAME}, AREA2);
		insertRows(db, GenreTbl.TABLE_NAME, new String[]{GenreTbl.COLUMN_TITLE_LARGE_ASSORT_ID,
				GenreTbl.COLUMN_TITLE_LARGE_ASSORT_NAME, GenreTbl.COLUMN_TITLE_ASSORT_ID, GenreTbl.COLUMN_TITLE_ASSORT_NAME,
				GenreTbl.COLUMN_TITLE_ATTRIBUTE_ID, GenreTbl.COLUMN_TITLE_ATTRIBUTE_NAME}, GENRE);
	}

	/**
	 * Puts row[i] under columns[i] and issues one insert per row; each row needs at least as many
	 * entries as there are columns, and any extra entries are ignored.
	 */
	private static void insertRows(SQLiteDatabase db, String table, String[] columns, String[][] rows) {
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				values.put(columns[i], row[i]);
			}
			db.insert(table, null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
