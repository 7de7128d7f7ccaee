/*
 * Mutable holder for one spot read from the old TSV files, with a get and set pair per field and
 * no checks or defaults, so unset fields stay null. loadTSVFile fills every field except latitude
 * and longitude, putting the coordinate into geoPoint instead.
 */
package com.belvenor.rurubu.presentation.old;

import com.google.android.maps.GeoPoint;

public class OldRurubuSpotItem {

	private OldGenreType genreType;		// ジャンルタイプ
	
	private String spotId;				// スポットID
	private String kenCD;				// 都道府県コード
	private String title;				// スポット名
	private String summary;				// スポット概要
	private String imageUrl;			// 画像URL
	/**
	 * Kept as text and independent of geoPoint; setting one does not update the other.
	 */
	private String latitude;			// 緯度
	private String longitude;			// 経度
	/**
	 * Microdegree coordinate, as built from TSV columns at indexes 4 and 5.
	 */
	private GeoPoint geoPoint;			// 座標値
	
	public void setGenreType(OldGenreType g) {
		genreType = g;
	}
	public OldGenreType getGenreType() {
		return genreType;
	}

	public void setSpotId(String i) {
		spotId = i;
	}
	public String getSpotId() {
		return spotId;
	}
	
	public void setKenCD(String c) {
		kenCD = c;
	}
	public String getKenCD() {
		return kenCD;
	}
	
	public void setTitle(String t) {
		title = t;
	}
	public String getTitle() {
		return title;
	}
	
	public void setSummary(String s) {
		summary =s;
	}
	public String getSummary() {
		return summary;
	}
	
	public void setImageUrl(String i) {
		imageUrl = i;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setLatitude(String lat) {
		latitude = lat;
	}
	public String getLatitude() {
		return latitude;
	}
	
	public void setLongitude(String log) {
		longitude = log;
	}
	public String getLongitude() {
		return longitude;
	}
	
	public void setGeoPoint(GeoPoint gp) {
		geoPoint = gp;
	}
	public GeoPoint getGeoPoint() {
		return geoPoint;
	}
	
}
