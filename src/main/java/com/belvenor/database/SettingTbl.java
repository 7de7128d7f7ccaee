/*
 * Reads and writes app settings kept in the Setting table: area2 code, display type, notice flag
 * and last-modified time. insertSetting creates a row, getSetteingDataMap reads the first row back
 * into a SettingTblData, and updateSetting overwrites every row. Each call opens the shared
 * DatabaseHelper connection and closes it before returning.
 */
package com.belvenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvenor.data.SettingTblData;

public class SettingTbl {
  /**
   * エリア2コード
   */
  public static final String COLUMN_TITLE_AREA2_CODE = "area2Code";
  /**
   * 表示種別(0：サムネ、1：リスト)
   */
  public static final String COLUMN_TITLE_DISPLAY_TYPE = "displayType";
  /**
   * お知らせ非表示フラグ(0：表示する、1：表示しない)
   */
  public static final String COLUMN_TITLE_SHOW_NOTICE_FLG = "showNoticeFlg";
  /**
   * 更新日時(リフレッシュ日時)
   */
  public static final String COLUMN_TITLE_LAST_MODIFY_FIELD = "lastModified";
  /**
   * お知らせ表示
   */
  public static final int SETTING_DISP_SHOW_NOTICE = 0;
  /**
   * 表示種別(サムネ)
   */
  public static final int SETTING_DISPLAY_TYPE_THUMBNAIL = 0;
  /**
   * 表示種別(リスト)
   */
  public static final int SETTING_DISPLAY_TYPE_LIST = 1;
  /**
   * Order matters here: getSetteingDataMap reads index 0 as a string, indexes 1 and 2 as ints, and
   * index 3 as a string.
   */
  private static final String[] COLUMNS = new String[]{
    COLUMN_TITLE_AREA2_CODE,
    COLUMN_TITLE_DISPLAY_TYPE,
    COLUMN_TITLE_SHOW_NOTICE_FLG,
    COLUMN_TITLE_LAST_MODIFY_FIELD,
  };
  /**
   * お知らせ非表示
   */
  public static final int SETTING_UN_DISP_SHOW_NOTICE = 1;
  private static final String TAG = "SETTING TABLE ERR";

  public static SettingTblData getSetteingDataMap(Context context) {
    DatabaseHelper.openDatabase(context);
    final String table = DatabaseConst.TABLE_SETTING;
    Cursor cursor = DatabaseHelper.db.query(table, //table
      COLUMNS,    //columns
      null,       //selection
      null,       //selectionArgs
      null,       //groupBy
      null,       //having
      null        //orderBy
    );
    cursor.moveToFirst();

    SettingTblData settingTableData = null;
    int count = cursor.getCount();
    // An empty table leaves the result null, which callers must check before use. With several
    // rows, only the first one returned by the query is read.
    if (count > 0) {
      cursor.moveToFirst();
      settingTableData = new SettingTblData();
      settingTableData.setArea2Code(cursor.getString(0));
      settingTableData.setDisplayType(cursor.getInt(1));
      settingTableData.setShowNoticeFlg(cursor.getInt(2));
      settingTableData.setLastModified(cursor.getString(3));
    }
    cursor.close();

    DatabaseHelper.closeDatabase();

    return settingTableData;
  }

    /**
     * 初回設定のデータ追加
     *
     * @param context
     * @param areaCode
     * @param dispType
     * @param showNoticeFlg
     * @param dateTime
     * @return
     */
  public static boolean insertSetting(Context context, String areaCode, int dispType, int showNoticeFlg, String dateTime) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_TITLE_AREA2_CODE, areaCode);
    values.put(COLUMN_TITLE_DISPLAY_TYPE, dispType);
    values.put(COLUMN_TITLE_SHOW_NOTICE_FLG, showNoticeFlg);
    values.put(COLUMN_TITLE_LAST_MODIFY_FIELD, dateTime);

    DatabaseHelper.openDatabase(context);
    // Returns true unless insert reports -1. Calling this again adds another row, while
    // getSetteingDataMap reads only the first.
    long ret = DatabaseHelper.db.insert(DatabaseConst.TABLE_SETTING, null, values);
    DatabaseHelper.closeDatabase();

    return ret != -1;
  }

    /**
     * 設定値更新
     *
     * @param settingTableData
     * @return
     */
  public static boolean updateSetting(Context context, SettingTblData settingTableData) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_TITLE_AREA2_CODE, settingTableData.getArea2Code());
    values.put(COLUMN_TITLE_DISPLAY_TYPE, settingTableData.getDisplayType());
    values.put(COLUMN_TITLE_SHOW_NOTICE_FLG, settingTableData.getShowNoticeFlg());
    values.put(COLUMN_TITLE_LAST_MODIFY_FIELD, settingTableData.getLastModified());

    int ret = 0;
    DatabaseHelper.openDatabase(context);
    try {
      // 全行を更新
      ret = DatabaseHelper.db.update(DatabaseConst.TABLE_SETTING, values, null, null);
    } catch (Exception e) {
    }
    DatabaseHelper.closeDatabase();

    // ret is the number of rows changed, so on an empty table the update touches nothing and
    // returns false; insertSetting must have run first. A caught exception also leaves ret at 0.
    return ret > 0;
  }
}
