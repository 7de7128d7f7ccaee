package com.belvenor.util;

public class StringUtil {

	/**
	 * 指定文字数を超える文字列を切り詰めて「...」を付ける
	 * @param str 対象文字列（nullの場合は空文字）
	 * @param cutCharNum 残す文字数
	 * @return
	 */
	public static String convertOmissionMark(String str,int cutCharNum) {
		// null is treated as "", so the result is never null.
		if ( str == null) {
			str	= "";
		}
		// The "..." is added after cutting, so the result can be cutCharNum plus 3 characters
		// long.
		if (str.length() > cutCharNum) {
			str	= str.substring(0, cutCharNum) + "...";
		}
		return str;
	}	
	
}
