/*
 * Mutable bean for one spot, holding its genre, location, contact, text and photo data. Every
 * field starts null, and the setters store values as given with no validation.
 * SerializableSpotItem builds its copy from this bean, so the fields it reads here decide what
 * survives that conversion.
 */
package com.belvenor.data;

import com.google.android.maps.GeoPoint;
import com.belvenor.rurubu.domain.GenreType;

public class RurubuSpotItem {

	/**
	 * SerializableSpotItem calls name() on this without a null check, so it must be set before
	 * that conversion.
	 */
	private GenreType genreType;
	private String spotId;
	/**
	 * Copied into SerializableSpotItem as its kenCD field.
	 */
	private String Area2Code;
	private String title;
	private String summary;
	private String imageUrl;
	/**
	 * String coordinates kept beside geoPoint; nothing here keeps the two in step, and
	 * SerializableSpotItem ignores these strings.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Integer microdegree point; the serializable copy takes its coordinates only from here, so
	 * leaving it null gives 0 latitude and longitude there.
	 */
	private GeoPoint geoPoint;
	private String address;
	private String tel;
	private String traffic1;
	private String rurubuUrl;
	private String chikuName;
	private String reviewAverage;
	private String titleKana;
	private String caption;

	private String inquiryName;//問い合わせ先名称
	private String telAnnotation;

	/**
	 * The array reference is stored and returned directly, so every holder of it sees the same
	 * bytes and any change to them.
	 */
	private byte[] photoByte;
	private String attributeName;
	private String attributeCode;

	public void setGenreType(GenreType gType) {
		genreType = gType;
	}

	public GenreType getGenreType() {
		return genreType;
	}

	public void setSpotId(String sId) {
		spotId = sId;
	}

	public String getSpotId() {
		return spotId;
	}

	public void setArea2Code(String a2code) {
		Area2Code = a2code;
	}

	public String getArea2Code() {
		return Area2Code;
	}

	public void setTitle(String ti) {
		title = ti;
	}

	public String getTitle() {
		return title;
	}

	public void setSummary(String sum) {
		summary = sum;
	}

	public String getSummary() {
		return summary;
	}

	public void setImageUrl(String imgUrl) {
		imageUrl = imgUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setGeoPoint(GeoPoint geo) {
		geoPoint = geo;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTraffic1() {
		return traffic1;
	}

	public void setTraffic1(String traffic1) {
		this.traffic1 = traffic1;
	}

	public String getRurubuUrl() {
		return rurubuUrl;
	}

	public void setRurubuUrl(String rurubuUrl) {
		this.rurubuUrl = rurubuUrl;
	}

	public String getChikuName() {
		return chikuName;
	}

	public void setChikuName(String chikuName) {
		this.chikuName = chikuName;
	}

	public String getReviewAverage() {
		return reviewAverage;
	}

	public void setReviewAverage(String reviewAverage) {
		this.reviewAverage = reviewAverage;
	}

	public String getTitleKana() {
		return titleKana;
	}

	public void setTitleKana(String titleKana) {
		this.titleKana = titleKana;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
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

	public byte[] getPhotoByte() {
		return photoByte;
	}

	public void setPhotoByte(byte[] photoByte) {
		this.photoByte = photoByte;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeCode() {
		return attributeCode;
	}

	public void setAttributeCode(String attributeCode) {
		this.attributeCode = attributeCode;
	}
}
