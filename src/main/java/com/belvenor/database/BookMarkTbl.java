/*
 * Stores and reads bookmarked spots in the BookMark table through static methods that share the
 * static DatabaseHelper.db connection. Each method calls DatabaseHelper.openDatabase, runs one
 * query, insert, update or delete, then calls DatabaseHelper.closeDatabase, so no cursor outlives
 * a call. Rows are matched by spotID for lookup, update and single delete, and can also be removed
 * per area2Code or all at once. Reads and writes use the nine columns in the order given by
 * COLUMNS, and the cursor index reads depend on that order.
 */
package com.belvenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvenor.data.BookMarkTblData;

import java.util.ArrayList;
import java.util.List;

public class BookMarkTbl {

  /**
   * テーブル名
   */
  public static final String TABLE_NAME = "BookMark";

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
   * Projection shared by every query here. The key column is not in it, so key can be sorted on
   * but never read. Reordering this array shifts every cursor index used in getBookMarkList.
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

  private static final String TAG = "BOOK MARK TABLE ERR";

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

    // The count comes from the cursor over all rows rather than a COUNT query; an empty table
    // gives 0.
    ret = cursor.getCount();
    cursor.close();

    DatabaseHelper.closeDatabase();

    return ret;
  }

    /**
     * ブックマーク登録済み確認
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
    // Any match counts, so several rows with the same spotID still give true, and no match gives
    // false.
    if (count > 0) {
      // データあり
      ret = true;
    }

    cursor.close();

    DatabaseHelper.closeDatabase();

    return ret;
  }

    /**
     * ブックマークリスト取得
     *
     * @return
     */
  public static List<BookMarkTblData> getBookMarkList(Context context) {
    List<BookMarkTblData> bookMarkTableDataList = new ArrayList<BookMarkTblData>();

    DatabaseHelper.openDatabase(context);
    final String table = TABLE_NAME;
    // Sorts by area2Code ascending, then newest registDate first, then higher key first. For
    // example, two rows in the same area with the same registDate and keys 3 and 5 come out as 5,
    // then 3. registDate is compared as stored, not parsed.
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
      BookMarkTblData data = new BookMarkTblData();
      data.setSpotId(cursor.getString(0));
      data.setSpotName(cursor.getString(1));
      data.setAreaName(cursor.getString(2));
      data.setReview(cursor.getString(3));
      data.setLargeAssortID(cursor.getString(4));
      // area2Code is read with getInt, while the image column at index 7 is read as raw bytes with
      // getBlob.
      data.setArea2Code(cursor.getInt(5));
      data.setAttributeName(cursor.getString(6));
      data.setBlob(cursor.getBlob(7));
      data.setRegistDate(cursor.getString(8));

      bookMarkTableDataList.add(data);
    }
    cursor.close();

    DatabaseHelper.closeDatabase();

    return bookMarkTableDataList;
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
      // result becomes true as soon as delete returns, even if the table was already empty. Any
      // exception skips this step and leaves false, and the finally block still closes the
      // connection.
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
      // True means the delete ran, not that a row with this spotID existed; every row with that
      // spotID is removed.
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
      // The code is bound as a string argument and compared against area2Code; all matching rows
      // are removed.
      DatabaseHelper.db.delete(TABLE_NAME, where, selectionArgs);
      result = true;

    } catch (Exception e) {
    } finally {
      DatabaseHelper.closeDatabase();
    }

    return result;
  }

    /**
     * ブックマークデータ追加
     *
     * @param bookMarkTableData
     * @return
     */
  public static boolean insertBookMark(Context context, BookMarkTblData bookMarkTableData) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_TITLE_SPOT_ID, bookMarkTableData.getSpotId());
    values.put(COLUMN_TITLE_SPOT_NAME, bookMarkTableData.getSpotName());
    values.put(COLUMN_TITLE_AREA_NAME, bookMarkTableData.getAreaName());
    values.put(COLUMN_TITLE_REVIEW, bookMarkTableData.getReview());
    values.put(COLUMN_TITLE_LARGE_ASSORT_ID, bookMarkTableData.getLargeAssortID());
    values.put(COLUMN_TITLE_AREA2_CODE, bookMarkTableData.getArea2Code());
    values.put(COLUMN_TITLE_ATTRIBUTE_NAME, bookMarkTableData.getAttributeName());
    values.put(COLUMN_TITLE_SPOT_IMAGE, bookMarkTableData.getBlob());
    values.put(COLUMN_TITLE_REGIST_DATE, bookMarkTableData.getRegistDate());

    // Starts at -1, the value SQLiteDatabase.insert returns on failure, so both a failed insert
    // and a caught exception make the method return false.
    long ret = -1;
    DatabaseHelper.openDatabase(context);
    try {
      ret = DatabaseHelper.db.insert(TABLE_NAME, null, values);
    } catch (Exception e) {
    }
    DatabaseHelper.closeDatabase();

    return ret != -1;
  }

    /**
     * 更新
     *
     * @param bookMarkTableData
     * @return
     */
    public static boolean update(Context context, BookMarkTblData bookMarkTableData) {
        // spotID is left out of the values because it is the match key in the where clause. Every
        // other column is overwritten, including the image and registDate.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE_SPOT_NAME, bookMarkTableData.getSpotName());
        values.put(COLUMN_TITLE_AREA_NAME, bookMarkTableData.getAreaName());
        values.put(COLUMN_TITLE_REVIEW, bookMarkTableData.getReview());
        values.put(COLUMN_TITLE_LARGE_ASSORT_ID, bookMarkTableData.getLargeAssortID());
        values.put(COLUMN_TITLE_AREA2_CODE, bookMarkTableData.getArea2Code());
        values.put(COLUMN_TITLE_ATTRIBUTE_NAME, bookMarkTableData.getAttributeName());
        values.put(COLUMN_TITLE_SPOT_IMAGE, bookMarkTableData.getBlob());
        values.put(COLUMN_TITLE_REGIST_DATE, bookMarkTableData.getRegistDate());

        int ret = 0;
        String where = COLUMN_TITLE_SPOT_ID + " = ?";
        String selectionArgs[] = new String[]{bookMarkTableData.getSpotId()};

        DatabaseHelper.openDatabase(context);
        try {
            ret = DatabaseHelper.db.update(TABLE_NAME, values, where, selectionArgs);
        } catch (Exception e) {
        }
        DatabaseHelper.closeDatabase();

        // True only when at least one row matched spotID. No match, or a caught exception, leaves
        // ret at 0 and returns false; a new spot needs insertBookMark.
        return ret > 0;
    }
}
