/*
 * Holds one shared string constant whose name marks it as an intent key.
 */
package com.belvenor.constant;

public class Constants {
	public static final String INTENT_KEY_AREA2NAME = "area2name";
}
