/*
 * Holds shared schema constants: the database version, table and column names used by the table
 * classes, and three distinct codes, 0 to 2, for a bookmark check result (already registered, at
 * the limit, or registerable).
 */
package com.belvenor.database;

public class DatabaseConst {
  // Version of database's scheme.
  public static final int DATABASE_VERSION = 1;
  public static final String TABLE_AREA1 = "Area1";
  public static final String TABLE_GENRE = "Genre";
  public static final String TABLE_AREA2 = "Area2";
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_PHOTO = "photo";
  public static final String TABLE_HISTORY = "History";
  public static final String TABLE_SETTING = "Setting";

  /*
   * お気に入り
   */
  /** お気に入り登録済み */
  public static final int BOOKMARK_IS_REGISTERED = 0;
  /** 登録上限に達しているので登録不可 */
  public static final int BOOKMARK_IS_LIMIT = 1;
  /** 登録可能 */
  public static final int BOOKMARK_IS_REGISTERABLE = 2;
}
