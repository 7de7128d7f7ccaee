/*
 * Mutable holder pairing a genre name with a genre code. Both start null, and the setters store
 * values without checks.
 */
package com.belvenor.data;

/**
 * ジャンル名とジャンルコードを保持する
 *
 */
public class GenreInfo {

	//ジャンル名
	private String genreName;

	//ジャンルコード
	private String genreCode;

	public void setGenreName(String name) {
		genreName = name;
	}

	public String getGenreName() {
		return genreName;
	}

	public void setGenreCode(String code) {
		genreCode = code;
	}

	public String getGenreCode() {
		return genreCode;
	}

}
