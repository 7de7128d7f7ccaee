/*
 * Reads the Genre table, whose rows link a largeAssortID to assortID and attributeID levels along
 * with their names. One method lists the distinct assort entries under a largeAssortID. Another
 * maps one attributeID back to its largeAssortID, and a third returns the whole attributeID to
 * largeAssortID mapping. Each opens the shared DatabaseHelper connection, queries, closes the
 * cursor, then closes the connection.
 */
package com.belvenor.database;

import android.content.Context;
import android.database.Cursor;

import com.belvenor.data.GenreInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GenreTbl {

  /**
   * テーブル名
   */
  public static final String TABLE_NAME = "Genre";

  /**
   * ジャンルID
   */
  public static final String COLUMN_TITLE_LARGE_ASSORT_ID = "largeAssortID";

  /**
   * ジャンル名
   */
  public static final String COLUMN_TITLE_LARGE_ASSORT_NAME = "largeAssortName";

  /**
   * ジャンルID(赤バーレベル)
   */
  public static final String COLUMN_TITLE_ASSORT_ID = "assortID";

  /**
   * ジャンル名(赤バーレベル)
   */
  public static final String COLUMN_TITLE_ASSORT_NAME = "assortName";

  /**
   * ジャンルID(青バーレベル)
   */
  public static final String COLUMN_TITLE_ATTRIBUTE_ID = "attributeID";

  /**
   * ジャンル名(青バーレベル)
   */
  public static final String COLUMN_TITLE_ATTRIBUTE_NAME = "attributeName";

  private static final String[] COLUMNS = new String[]{
    COLUMN_TITLE_LARGE_ASSORT_ID,
    COLUMN_TITLE_LARGE_ASSORT_NAME,
    COLUMN_TITLE_ASSORT_ID,
    COLUMN_TITLE_ASSORT_NAME,
    COLUMN_TITLE_ATTRIBUTE_ID,
    COLUMN_TITLE_ATTRIBUTE_NAME
  };


  /**
   * ジャンルリスト取得
   *
   * @return
     */
  public static List<GenreInfo> getGenreList(Context context, String genreCode) {
    List<GenreInfo> genreInfoList = new ArrayList<GenreInfo>();

    DatabaseHelper.openDatabase(context);

    final String table = TABLE_NAME;
    final String where = COLUMN_TITLE_LARGE_ASSORT_ID + " = ?";
    final String selectionArgs[] = new String[]{genreCode};
    // Grouping by assortID collapses rows that share an assortID into one. For example, rows (L1,
    // A1, X), (L1, A1, Y) and (L1, A2, Z) with genreCode L1 give two entries, A1 and A2. The names
    // come from one row of each group.
    final String groupBy = COLUMN_TITLE_ASSORT_ID;
    Cursor cursor = DatabaseHelper.db.query(table, //table
      COLUMNS,    //columns
      where,      //selection
      selectionArgs,//selectionArgs
      groupBy,    //groupBy
      null,       //having
      null        //orderBy
      );

    while (cursor.moveToNext()) {
      GenreInfo data = new GenreInfo();
      // Indexes 2 and 3 are assortID and assortName in COLUMNS, so each entry describes the middle
      // level, not the largeAssortID.
      data.setGenreCode(cursor.getString(2));
      data.setGenreName(cursor.getString(3));

      genreInfoList.add(data);
    }
    cursor.close();

    DatabaseHelper.closeDatabase();

    return genreInfoList;
  }

    /**
     * ジャンルID(青バーレベル)からジャンルIDを取得する
     *
     * @param context
     * @param attributeID
     * @return
     */
  public static String getLargeAssortID(Context context, String attributeID) {
    String largeAssortId = null;

    DatabaseHelper.openDatabase(context);
    final String table = TABLE_NAME;
    final String where = COLUMN_TITLE_ATTRIBUTE_ID + " = ?";
    final String selectionArgs[] = new String[]{attributeID};
    final String groupBy = COLUMN_TITLE_ASSORT_ID;
    Cursor cursor = DatabaseHelper.db.query(table, COLUMNS, where, selectionArgs, groupBy, null, null);

    // １件のみなので
    cursor.moveToFirst();

    // Index 0 is largeAssortID, and only the first row of the grouped result is used.
    largeAssortId = cursor.getString(0);
    cursor.close();
    DatabaseHelper.closeDatabase();

    return largeAssortId;
  }

    /**
     * テーブルの内容をそのまま取得する
     *
     * @param context
     * @return
     */
  public static TreeMap<String, String> getGenreAttributeMap(Context context) {
    TreeMap<String, String> genreAttributeMap = new TreeMap<String, String>();

    DatabaseHelper.openDatabase(context);

    final String table = TABLE_NAME;
    final String where = null;
    final String selectionArgs[] = null;
    final String columns[] = new String[] {
      COLUMN_TITLE_ATTRIBUTE_ID,
      COLUMN_TITLE_LARGE_ASSORT_ID
    };
    Cursor cursor = DatabaseHelper.db.query(table, columns, where, selectionArgs, null, null, null);

    while (cursor.moveToNext()) {
      String key = cursor.getString(0);
      String value = cursor.getString(1);
      // A repeated attributeID overwrites the earlier value, so the last row read wins. Keys are
      // ordered as strings, so "10" sorts before "9". A null attributeID would make TreeMap.put
      // throw NullPointerException.
      genreAttributeMap.put(key, value);
    }

    cursor.close();

    DatabaseHelper.closeDatabase();

    return genreAttributeMap;
  }
}
