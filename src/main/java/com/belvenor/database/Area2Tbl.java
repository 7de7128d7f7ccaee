/*
 * Reads every row of the Area2 table into a list of AreaInfo objects. It opens the shared
 * DatabaseHelper connection before the query and closes it once the cursor is released. No
 * selection or ordering is applied, so rows come back in whatever order SQLite returns them, and
 * an empty table gives an empty list.
 */
package com.belvenor.database;

import android.content.Context;
import android.database.Cursor;

import com.belvenor.rurubu.domain.AreaInfo;

import java.util.ArrayList;
import java.util.List;

public class Area2Tbl {

  /**
   * Area2テーブル名
   */
  public static final String TABLE_NAME = "Area2";

  /**
   * エリア1コード
   */
  public static final String COLUMN_TITLE_AREA1_CODE = "area1Code";

  /**
   * エリア2コード
   */
  public static final String COLUMN_TITLE_AREA2_CODE = "area2Code";

  /**
   * エリア2名
   */
  public static final String COLUMN_TITLE_AREA2_NAME = "area2Name";

  private static final String[] COLUMNS = new String[]{
    COLUMN_TITLE_AREA1_CODE,
    COLUMN_TITLE_AREA2_CODE,
    COLUMN_TITLE_AREA2_NAME,
  };


  /**
   * エリア2情報取得
   *
   * @return
   */
  public static List<AreaInfo> getAreaInfoList(Context context) {
    List<AreaInfo> areaInfoList = new ArrayList<AreaInfo>();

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

    while (cursor.moveToNext()) {
      AreaInfo data = new AreaInfo();
      // Cursor indexes follow COLUMNS, so index 0 (area1Code) is fetched but not copied, and
      // indexes 1 and 2 give the area2 code and name.
      data.setAreaCode(cursor.getString(1));
      data.setAreaName(cursor.getString(2));

      areaInfoList.add(data);
    }
    cursor.close();

    DatabaseHelper.closeDatabase();

    return areaInfoList;
  }
}
