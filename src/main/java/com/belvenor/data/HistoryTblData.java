package com.belvenor.data;

/**
 * 閲覧履歴テーブルの1行
 */
public class HistoryTblData {

	private String spotId;
	private String spotName;
	private String areaName;
	private String review;
	private String largeAssortID;
	private int area2Code;
	private String attributeName;
	private byte[] blob;
	private String registDate;

	public String getSpotId() {
		return spotId;
	}
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}
	public String getSpotName() {
		return spotName;
	}
	public void setSpotName(String spotName) {
		this.spotName = spotName;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getReview() {
		return review;
	}
	public void setReview(String review) {
		this.review = review;
	}
	public String getLargeAssortID() {
		return largeAssortID;
	}
	public void setLargeAssortID(String largeAssortID) {
		this.largeAssortID = largeAssortID;
	}
	public int getArea2Code() {
		return area2Code;
	}
	public void setArea2Code(int area2Code) {
		this.area2Code = area2Code;
	}
	public String getAttributeName() {
		return attributeName;
	}
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	public byte[] getBlob() {
		return blob;
	}
	public void setBlob(byte[] blob) {
		this.blob = blob;
	}
	public String getRegistDate() {
		return registDate;
	}
	public void setRegistDate(String registDate) {
		this.registDate = registDate;
	}
}
