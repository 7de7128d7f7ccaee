/*
 * Plain mutable holder for one set of setting values: an area2 code, a display type, a notice flag
 * and a last-modified string. The int fields default to 0 and the strings to null until set, and
 * no value is checked.
 */
package com.belvenor.data;

public class SettingTblData {

	private String area2Code;
	private int displayType;
	private int showNoticeFlg;
	private String lastModified;

	public String getArea2Code() {
		return area2Code;
	}
	public void setArea2Code(String area2Code) {
		this.area2Code = area2Code;
	}
	public int getDisplayType() {
		return displayType;
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
	public int getShowNoticeFlg() {
		return showNoticeFlg;
	}
	public void setShowNoticeFlg(int showNoticeFlg) {
		this.showNoticeFlg = showNoticeFlg;
	}
	public String getLastModified() {
		return lastModified;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
