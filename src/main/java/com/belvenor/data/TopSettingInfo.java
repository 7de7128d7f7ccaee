/*
 * Process-wide static slots with no synchronization; each one starts null until some code assigns
 * it.
 */
package com.belvenor.data;

import java.util.ArrayList;
import java.util.List;

public class TopSettingInfo {
	public static String Area2Code;
	public static String appliGetYYYYMMDD;
	public static ArrayList<String> appLinkListTmp;
	public static List<RurubuSpotItem> spotList;
}
