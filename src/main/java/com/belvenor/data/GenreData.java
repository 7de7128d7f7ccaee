/*
 * Keeps one process-wide genre TreeMap loaded from GenreTbl. initAssortMap must run before
 * genreMap is read, or readers see null.
 */
package com.belvenor.data;

import android.content.Context;

import com.belvenor.database.GenreTbl;

import java.util.TreeMap;

public class GenreData {

	//ジャンルのデータを保持するMap
	public static TreeMap<String, String> genreMap;

	//DBのジャンルテーブルからMapをセットする
	public static void initAssortMap(Context context) {
		genreMap = GenreTbl.getGenreAttributeMap(context);
	}
}
