/*
 * Keeps the browsing history of spots in the History table, using the same column set and
 * open-query-close pattern on the shared DatabaseHelper.db connection as the bookmark table.
 * Entries are found, updated and deleted by spotID, can be deleted per area2Code or all together,
 * and are listed grouped by area with the newest first. getOldestHistorySpotID returns the spotID
 * of the earliest entry, which deleteOnlyOne can take to drop that entry.
 */
package com.belvenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvenor.data.HistoryTblData;

import java.util.ArrayList;
import java.util.List;

public class HistoryTbl {

  /**
   * テーブル名
   */
  public static final String TABLE_NAME = "History";

  /**
   * データ番号
   */
  public static final String COLUMN_TITLE_KEY = "key";
  /**
   * スポットID
   */
  public static final String COLUMN_TITLE_SPOT_ID = "spotID";

  /**
   * スポット名
   */
  public static final String COLUMN_TITLE_SPOT_NAME = "spotName";

  /**
   * エリア名
   */
  public static final String COLUMN_TITLE_AREA_NAME = "areaName";

  /**
   * 口コミ数
   */
  public static final String COLUMN_TITLE_REVIEW = "review";

  /**
   * ジャンルID
   */
  public static final String COLUMN_TITLE_LARGE_ASSORT_ID = "largeAssortID";

  /**
   * エリア2コード
   */
  public static final String COLUMN_TITLE_AREA2_CODE = "area2Code";

  /**
   * 属性1名
   */
  public static final String COLUMN_TITLE_ATTRIBUTE_NAME = "attributeName";

  /**
   * スポット画像
   */
  public static final String COLUMN_TITLE_SPOT_IMAGE = "spotImage";

  /**
   * 登録日
   */
  public static final String COLUMN_TITLE_REGIST_DATE = "registDate";

  /**
   * The read methods follow this order for cursor indexes: 0 is spotID, 5 is area2Code, 7 is the
   * image blob and 8 is registDate. key is left out and is used only for sorting.
   */
  private static final String[] COLUMNS = new String[]{
    COLUMN_TITLE_SPOT_ID,
    COLUMN_TITLE_SPOT_NAME,
    COLUMN_TITLE_AREA_NAME,
    COLUMN_TITLE_REVIEW,
    COLUMN_TITLE_LARGE_ASSORT_ID,
    COLUMN_TITLE_AREA2_CODE,
    COLUMN_TITLE_ATTRIBUTE_NAME,
    COLUMN_TITLE_SPOT_IMAGE,
    COLUMN_TITLE_REGIST_DATE,
  };

  private static final String TAG = "HISTORY TABLE ERR";

    /**
     * 全件数取得
     *
     * @return
     */
  public static int getRegistCount(Context context) {
    int ret = 0;
    DatabaseHelper.openDatabase(context);
    final String table = TABLE_NAME;
    Cursor cursor = DatabaseHelper.db.query(table, //table
      COLUMNS,    //columns
      null,       //selection
      null,       //selectionArgs
      null,       //groupBy
      null,       //having
      null        //orderBy
    );

    // Row count of the full table; 0 when the table is empty.
    ret = cursor.getCount();
    cursor.close();

    DatabaseHelper.closeDatabase();

    return ret;
  }

    /**
     * 閲覧履歴登録済み確認
     *
     * @param context
     * @param spotID
     * @return
     */
  public static boolean hasRegistData(Context context, String spotID) {
    boolean ret = false;
    DatabaseHelper.openDatabase(context);
    final String table = TABLE_NAME;
    final String where = COLUMN_TITLE_SPOT_ID + " = ?";
    final String selectionArgs[] = new String[]{spotID};
    Cursor cursor = DatabaseHelper.db.query(table, //table
      COLUMNS,    //columns
      where,      //selection
      selectionArgs,//selectionArgs
      null,       //groupBy
      null,       //having
      null        //orderBy
    );

    int count = cursor.getCount();
    // Several rows for one spotID still give true; the check does not tell how many rows exist.
    if (count > 0) {
      // データあり
      ret = true;
    }

    cursor.close();

    DatabaseHelper.closeDatabase();

    return ret;
  }

    /**
     * 登録日が最も古い閲覧履歴のスポットIDを取得する
     *
     */
  public static String getOldestHistorySpotID(Context context) {

    String retSpotID = null;
    DatabaseHelper.openDatabase(context);
    final String table = TABLE_NAME;
    // Oldest registDate comes first, and among equal dates the smaller key comes first. For
    // example, rows (spot A, date D, key 4) and (spot B, date D, key 2) give spot B. Dates are
    // compared as stored values.
    final String orderBy = COLUMN_TITLE_REGIST_DATE + " ASC" + "," + COLUMN_TITLE_KEY + " ASC";

    Cursor cursor = DatabaseHelper.db.query(table, //table
      COLUMNS,    //columns
      null,       //selection
      null,       //selectionArgs
      null,       //groupBy
      null,       //having
      orderBy     //orderBy
    );
    int count = cursor.getCount();

    // An empty table skips the read and returns null, so callers must handle null.
    if (count > 0){
      cursor.moveToFirst();
      retSpotID = cursor.getString(0);
    }
        cursor.close();

    DatabaseHelper.closeDatabase();

    return retSpotID;
  }

    /**
     * 閲覧履歴リスト取得
     *
     * @return
     */
  public static List<HistoryTblData> getHistoryList(Context context) {
    List<HistoryTblData> historyTableDataList = new ArrayList<HistoryTblData>();
    DatabaseHelper.openDatabase(context);
    final String table = TABLE_NAME;
    // Same ordering as the bookmark list: area2Code ascending, then registDate descending, then
    // key descending. Within an area the newest entry comes first, and on equal dates the higher
    // key comes first.
    final String orderBy = COLUMN_TITLE_AREA2_CODE + "," + COLUMN_TITLE_REGIST_DATE + " DESC" + "," + COLUMN_TITLE_KEY + " DESC";
    Cursor cursor = DatabaseHelper.db.query(table, //table
      COLUMNS,    //columns
      null,       //selection
      null,       //selectionArgs
      null,       //groupBy
      null,       //having
      orderBy     //orderBy
    );

    while (cursor.moveToNext()) {
      HistoryTblData data = new HistoryTblData();

      data.setSpotId(cursor.getString(0));
      data.setSpotName(cursor.getString(1));
      data.setAreaName(cursor.getString(2));
      data.setReview(cursor.getString(3));
      data.setLargeAssortID(cursor.getString(4));
      // area2Code is read as an int, and the image is read as raw bytes via getBlob.
      data.setArea2Code(cursor.getInt(5));
      data.setAttributeName(cursor.getString(6));
      data.setBlob(cursor.getBlob(7));

      historyTableDataList.add(data);
    }
    cursor.close();

    DatabaseHelper.closeDatabase();

    return historyTableDataList;
  }

    /**
     * 全件削除
     *
     * @return
     */
  public static boolean deleteAll(Context context) {
    boolean result = false;
    DatabaseHelper.openDatabase(context);
    try {
        // データ削除
      DatabaseHelper.db.delete(TABLE_NAME, null, null);
      // True once delete returns, whatever the number of rows removed. An exception leaves false,
      // and the finally block closes the connection either way.
      result = true;

    } catch (Exception e) {
    } finally {
      DatabaseHelper.closeDatabase();
    }
    return result;
  }

    /**
     * 指定のデータのみ削除
     *
     * @param context
     * @param spotID
     * @return
     */
  public static boolean deleteOnlyOne(Context context, String spotID) {
    boolean result = false;
    DatabaseHelper.openDatabase(context);
    try {
        // 対象データ削除
      String where = COLUMN_TITLE_SPOT_ID + " = ?";
      String selectionArgs[] = new String[]{spotID};
      DatabaseHelper.db.delete(TABLE_NAME, where, selectionArgs);
      // Removes all rows with this spotID; a true result does not mean one existed.
      result = true;

    } catch (Exception e) {
    } finally {
      DatabaseHelper.closeDatabase();
    }

    return result;
  }

    /**
     * エリア2コードでデータを削除する
     *
     * @param context
     * @param area2Code
     * @return
     */
  public static boolean deleteArea2Code(Context context, String area2Code) {
    boolean result = false;
    DatabaseHelper.openDatabase(context);
    try {
        // 対象データ削除
      String where = COLUMN_TITLE_AREA2_CODE + " = ?";
      String selectionArgs[] = new String[]{area2Code};
      DatabaseHelper.db.delete(TABLE_NAME, where, selectionArgs);
      // Removes every history row whose area2Code equals the bound string argument.
      result = true;

    } catch (Exception e) {
    } finally {
      DatabaseHelper.closeDatabase();
    }

    return result;
  }

    /**
     * 閲覧履歴データ追加
     *
     * @param historyTableData
     * @return
     */
  public static boolean insertHistory(Context context, HistoryTblData historyTableData) {
    // spotID is included here but not in update.
    ContentValues values = new ContentValues();
    values.put(COLUMN_TITLE_SPOT_ID, historyTableData.getSpotId());
    values.put(COLUMN_TITLE_SPOT_NAME, historyTableData.getSpotName());
    values.put(COLUMN_TITLE_AREA_NAME, historyTableData.getAreaName());
    values.put(COLUMN_TITLE_REVIEW, historyTableData.getReview());
    values.put(COLUMN_TITLE_LARGE_ASSORT_ID, historyTableData.getLargeAssortID());
    values.put(COLUMN_TITLE_AREA2_CODE, historyTableData.getArea2Code());
    values.put(COLUMN_TITLE_ATTRIBUTE_NAME, historyTableData.getAttributeName());
    values.put(COLUMN_TITLE_SPOT_IMAGE, historyTableData.getBlob());
    values.put(COLUMN_TITLE_REGIST_DATE, historyTableData.getRegistDate());

    long ret = 0;
    DatabaseHelper.openDatabase(context);
    try {
      // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and -1 makes
      // the method return false.
      ret = DatabaseHelper.db.insert(TABLE_NAME, null, values);
    } catch (Exception e) {
    }
    DatabaseHelper.closeDatabase();

    return ret != -1;
  }

    /**
     * 更新
     *
     * @param historyTableData
     * @return
     */
  public static boolean update(Context context, HistoryTblData historyTableData) {
    // Every column except spotID is replaced, including registDate, so an update can move the
    // entry in the date ordering used by the list and oldest queries.
    ContentValues values = new ContentValues();
    values.put(COLUMN_TITLE_SPOT_NAME, historyTableData.getSpotName());
    values.put(COLUMN_TITLE_AREA_NAME, historyTableData.getAreaName());
    values.put(COLUMN_TITLE_REVIEW, historyTableData.getReview());
    values.put(COLUMN_TITLE_LARGE_ASSORT_ID, historyTableData.getLargeAssortID());
    values.put(COLUMN_TITLE_AREA2_CODE, historyTableData.getArea2Code());
    values.put(COLUMN_TITLE_ATTRIBUTE_NAME, historyTableData.getAttributeName());
    values.put(COLUMN_TITLE_SPOT_IMAGE, historyTableData.getBlob());
    values.put(COLUMN_TITLE_REGIST_DATE, historyTableData.getRegistDate());

    int ret = 0;
    String where = COLUMN_TITLE_SPOT_ID + " = ?";
    String selectionArgs[] = new String[]{historyTableData.getSpotId()};

    DatabaseHelper.openDatabase(context);
    try {
      ret = DatabaseHelper.db.update(TABLE_NAME, values, where, selectionArgs);
    } catch (Exception e) {
    }
    DatabaseHelper.closeDatabase();

    // True only if some row matched spotID; no match returns false rather than inserting a row.
    return ret > 0;
  }
}
