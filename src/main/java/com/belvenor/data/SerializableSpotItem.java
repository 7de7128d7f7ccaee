/*
 * Serializable snapshot of a RurubuSpotItem, filled by copying its fields in the constructor so
 * the spot can be passed where Serializable is required. The GeoPoint itself is not kept: its
 * microdegree latitude and longitude ints are stored instead, and the genre type enum is stored by
 * name. Only the inquiry name and tel annotation have setters, so the rest is fixed after
 * construction.
 */
package com.belvenor.data;

import com.google.android.maps.GeoPoint;
import com.belvenor.rurubu.domain.GenreType;

import java.io.Serializable;

public class SerializableSpotItem implements Serializable {
	public static final String SERIALIZABLE_NAME = "SerializableSpotItem";

	private static final long serialVersionUID = 1L;
	
	private String spotId;
	private String kenCD;
	private String title;
	private String summary;
	private String imageUrl;
	private int latitude;
	private int longitude;
	private String address;
	private String tel;
	private String traffic1;
	private String rurubuUrl;
	private String chikuName;
	private String reviewAverage;
	private String titleKana;
	private String caption;
	private String inquiryName;//問い合わせ先名称
	private String telAnnotation;//注釈文句

	private String attributeName;
	private String attributeCode;
	private byte[] photoByte;
	private String genreTypeName;

	/**
	 * コンストラクタ
	 * @param spotItem
	 */
	public SerializableSpotItem(RurubuSpotItem spotItem){

		spotId = spotItem.getSpotId();
		kenCD = spotItem.getArea2Code();
		title = spotItem.getTitle();
		summary = spotItem.getSummary();
		imageUrl = spotItem.getImageUrl();
		// With no GeoPoint, both coordinates keep their default of 0.
		if(spotItem.getGeoPoint() != null){
			GeoPoint gp = spotItem.getGeoPoint();
			// E6 values are degrees times one million, e.g. 35.681236 degrees is stored as
			// 35681236.
			latitude = gp.getLatitudeE6();
			longitude = gp.getLongitudeE6();
		}

		// spotItem and its genre type must both be non-null here, because name() on null throws
		// NullPointerException; the other copied fields may be null.
		GenreType gType = spotItem.getGenreType();
		genreTypeName = gType.name();
		address = spotItem.getAddress();
		tel = spotItem.getTel();
		traffic1 = spotItem.getTraffic1();
		attributeName = spotItem.getAttributeName();
		attributeCode = spotItem.getAttributeCode();
		titleKana = spotItem.getTitleKana();
		chikuName = spotItem.getChikuName();
		reviewAverage = spotItem.getReviewAverage();
		rurubuUrl = spotItem.getRurubuUrl();
		caption = spotItem.getCaption();
		// The byte array is shared with the source item, not copied.
		photoByte = spotItem.getPhotoByte();
		setInquiryName(spotItem.getInquiryName());
		setTelAnnotation(spotItem.getTelAnnotation());
	}

	/**
	 * Leaves every field null or 0; only the two setters can fill any of them afterwards.
	 */
	public SerializableSpotItem(){
		//何もしません
	}

	/**
	 * Enum constant name; GenreType.valueOf on it gives back the enum value.
	 */
	public String getGenreTypeName() {
		return genreTypeName;
	}

	public String getSpotId() {
		return spotId;
	}

	public String getKenCD() {
		return kenCD;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getLatitude() {
		return latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getTraffic1() {
		return traffic1;
	}

	public String getRurubuUrl() {
		return rurubuUrl;
	}

	public String getChikuName() {
		return chikuName;
	}

	public String getReviewAverage() {
		return reviewAverage;
	}

	public String getTitleKana() {
		return titleKana;
	}

	public String getCaption() {
		return caption;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getAttributeCode() {
		return attributeCode;
	}

	public byte[] getPhotoByte() {
		return photoByte;
	}

	public String getInquiryName() {
		return inquiryName;
	}

	public void setInquiryName(String inquiryName) {
		this.inquiryName = inquiryName;
	}

	public String getTelAnnotation() {
		return telAnnotation;
	}

	public void setTelAnnotation(String telAnnotation) {
		this.telAnnotation = telAnnotation;
	}
	
}
