/*
 * Builds request parameters for a sightseeing-spot search API and parses the XML it returns into a
 * page of RurubuSpotItem objects. Each set…Params method replaces the parameter table held by
 * XmlParserTask, which then runs getXml and parseXml on a background thread. parseXml walks the
 * XML with a pull parser, filling one item per Sight element and using flags to track which parent
 * element a repeated child tag such as Name or Code belongs to. Coordinates are converted between
 * plain degrees and packed degree-minute-second digit strings in both directions.
 */
package com.belvenor.rurubu.domain;

import android.content.Context;
import android.util.Xml;

import com.google.android.maps.GeoPoint;
import com.belvenor.data.RurubuSpotItem;
import com.belvenor.lib.ContentsServer;
import com.belvenor.lib.RurubuContentsServer;
import com.belvenor.rurubu.presentation.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SightApiLogic extends XmlParserTask {
	
	/**
	 * Stamped onto every item when its Sight element opens, so it must be set before the task
	 * runs.
	 */
	GenreType genreType;
	/**
	 * Read only when an Attribute Name is parsed, to fetch the text stripped from attribute names,
	 * so it must be set before parsing such a response.
	 */
	private Context context;
	
	public void setGenreType(GenreType type) {
		this.genreType = type;
	}
	
	public void setContext(Context con) {
		this.context = con;
	}
	
	public SightApiLogic(ParseResultReceiver rs) {
		super(rs);
	}

	/**
	 * 指定エリアコード、ジャンルコード、ページ番号を指定し、指定ページに対する検索リクエストを行う
	 * パラメータのセットを行う
	 * @param area2Code
	 * @param meshCode
	 * @param categoryCode
	 * @param subCategoryCode
	 * @param pageNo
	 */
	public void setPhotoListParams(String area2Code, String meshCode, String categoryCode, String subCategoryCode,  int pageNo) {
		// Every setter builds a fresh table and setParams replaces the whole set, so nothing from
		// an earlier setter call carries over.
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put("ken", area2Code);
		// Mesh code is sent only when non-empty; null or "" leaves the key out.
		if(meshCode != null && meshCode.length() > 0){
			hash.put("mesh", meshCode);
		}
		hash.put("lassort", categoryCode);
		if(subCategoryCode != null && subCategoryCode.length() > 0)
			hash.put("assort", subCategoryCode);
		hash.put("pagecount", "30");
		// Page numbers of zero or below are sent as 1, e.g. pageNo -3 gives pageno "1".
		if(pageNo<=0)
			pageNo =1;
		hash.put("pageno", String.valueOf(pageNo));
		super.setParams(hash);
	}

	public void setFreeWordSearchParams(String keyWord, String searchword, int pageno) {
		/**
		 * ・キーワード(ken):愛知県など(例：ken=01)(キーワードが県名の場合のみ必須)
		 * ・フリーワード(keywords):心斎橋など(keyword=心斎橋) (キーワードが駅名や建物名の場合)
		 * ・ページ情報数(pagecount):一ページ内で表示する情報数
		 * ・ページ番号(pageno):一覧表示毎のページの数
		 */
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put("ken", keyWord);
		hash.put("keywords", searchword);
		hash.put("pagecount", "30");
		if(pageno<=0)
			pageno =1;
		hash.put("pageno", String.valueOf(pageno));
		super.setParams(hash);
	}
	

	public void setMapListParamsWithConvertGeoPoint(double latitude, double longitude, String lassort, String radius, String pageno) {
		Hashtable<String, String> hash = new Hashtable<String, String>();

		// Turns decimal degrees into packed digit strings through convertLatitudeWtoJ and
		// convertLongitudeWtoJ before sending.
		String lat = convertLatitudeWtoJ(latitude, longitude);
		String log = convertLongitudeWtoJ(latitude, longitude);
		
		hash.put("latitude", lat);
		hash.put("longitude", log);
		
		hash.put("radius", radius);
		hash.put("lassort", lassort);
		hash.put("pagecount", "30");
		hash.put("sort", "4");
		// pageno is passed through unchecked here, unlike the int-based setters, which clamp it to
		// at least 1.
		hash.put("pageno", pageno);
		
		super.setParams(hash);
	}

	public void setMapListParams(String latitude, String longitude, String lassort, String radius, String pageno) {
		Hashtable<String, String> hash = new Hashtable<String, String>();

		hash.put("latitude", latitude);
		hash.put("longitude", longitude);
		
		hash.put("radius", radius);
		hash.put("lassort", lassort);
		hash.put("pagecount", "30");
		hash.put("sort", "4");
		hash.put("pageno", pageno);
		
		super.setParams(hash);
	}

	public void setMapListParams(String meshCD, int pageno) {
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put("mesh", meshCD);
		// Asks for a single item per page for this mesh.
		hash.put("pagecount", "1");
		if(pageno<=0)
			pageno =1;
		hash.put("pageno", String.valueOf(pageno));
		super.setParams(hash);
		
	}

	public void setMapSpotParams(String pageId) {
		Hashtable<String, String> hash = new Hashtable<String, String>();
		// Sends the same keys as setSpotDetail: one spot by ID, one item on page 1.
		hash.put("sightid", pageId);
		hash.put("pagecount", "1");
		hash.put("pageno", "1");
		super.setParams(hash);
	}
	
	public void setSpotDetail(String originId) {
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put("sightid", originId);
		hash.put("pagecount", "1");
		hash.put("pageno", "1");
		super.setParams(hash);
	}
	
	public void setMapSearchSeeParams(double latitude, double longitude, int pageno) {
		Hashtable<String, String> hash = new Hashtable<String, String>();

		String lat = convertLatitudeWtoJ(latitude, longitude);
		String log = convertLongitudeWtoJ(latitude, longitude);
		
		hash.put("latitude", lat);
		hash.put("longitude", log);
		
		hash.put("pagecount", "30");
		if(pageno<=0)
			pageno =1;
		hash.put("pageno", String.valueOf(pageno));
		
		//------------------ 見るのみ ----------------------
		hash.put("lassort", "1");
		// ------------------------------------------------
		super.setParams(hash);
	}
	
	/**
	 * セット済みのパラメータでAPIリクエストをし、結果のXMLを返す
	 */
	@Override
	protected String getXml(Hashtable<String, String> params) throws Exception {
		// Requires the shared ContentsServer instance to be a RurubuContentsServer, or the cast
		// fails; the request uses the paramList field filled by the setters.
		RurubuContentsServer rurubuServer = (RurubuContentsServer) ContentsServer.getInstance();
		return rurubuServer.getRurubuSightXml(paramList);
	}

	@Override
	protected RurubuSpotParseResult parseXml(InputStream is) throws XmlPullParserException, IOException {
		// If the response lacks TotalPages or PageNo, both stay 0 and the page is reported as the
		// last one.
		int totalpages = 0;
		int pageno = 0;
		// These flags record which parent element is open, because Name, Average and Code appear
		// under several parents and must be routed by context.
		boolean isReview = false;
		boolean isAttribute = false;
		int hitAttributeCnt = 0;
		boolean isChiku = false;
		boolean isNotGetImageUrl = false;

		RurubuSpotParseResult Result = new RurubuSpotParseResult();
		List<RurubuSpotItem> parsedItems = new ArrayList<RurubuSpotItem>();
		RurubuSpotItem spot = null;
		
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(is, "utf-8");
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			try {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = pullParser.getName();
					if (tagName.equals("TotalPages")) {
						totalpages = Integer.parseInt(pullParser.nextText());
					} else if (tagName.equals("PageNo")) {
						pageno = Integer.parseInt(pullParser.nextText());
					} else if (tagName.equals("Sight")) {
						// Tags met before the first Sight, or between Sights, are ignored because
						// every item branch checks that spot is non-null.
						spot = new RurubuSpotItem();
						spot.setGenreType(genreType);
						// Reset for each Sight so that only its first Attribute supplies a name
						// and code.
						hitAttributeCnt = 0;
					} else if (spot != null && tagName.equals("ID")) {
						spot.setSpotId(pullParser.nextText());
					} else if (spot != null && tagName.equals("Title")) {
						spot.setTitle(pullParser.nextText());
					} else if (spot != null && tagName.equals("Ken")) {
						// Expects Code to be the first child of Ken; any other first child means
						// no area code is set.
						pullParser.nextTag();
						tagName = pullParser.getName();
						if(tagName.equals("Code")){
							spot.setArea2Code(pullParser.nextText());
						}
					} else if (spot != null && tagName.equals("Summary")) {
						spot.setSummary(pullParser.nextText());
					} else if (spot != null && tagName.equals("PhotoList")) {
						// Reads a URL only when it is the first child of the first child of
						// PhotoList, and that first child must be Photo.
						pullParser.nextTag();
						tagName = pullParser.getName();
						if(tagName.equals("Photo")){
							pullParser.nextTag();
							tagName = pullParser.getName();
							if(tagName.equals("URL")){
								spot.setImageUrl(pullParser.nextText());
								isNotGetImageUrl = false;
							}
						}
					} else if (spot != null && tagName.equals("Caption")) {
						// The flag clears when a URL is read and is set after one caption or when
						// a Photo closes, so at most one caption is taken per URL read.
						if(!isNotGetImageUrl){	//最初に取得したcaptionのみ設定する
							spot.setCaption(pullParser.nextText());
							isNotGetImageUrl = true;
						}
					} else if (spot != null && tagName.equals("Latitude")) {
						spot.setLatitude(pullParser.nextText());
					} else if (spot != null && tagName.equals("Longitude")) {
						spot.setLongitude(pullParser.nextText());
					}  else if (spot != null && tagName.equals("Chiku")) {
						isChiku = true;
					} else if (spot != null && isChiku) {
						if(tagName.equals("Name"))
							spot.setChikuName(pullParser.nextText());
					} else if (spot != null && tagName.equals("Review")) {
						isReview = true;
					} else if (spot != null && isReview) {
						if(tagName.equals("Average"))
							spot.setReviewAverage(pullParser.nextText());
					} else if (spot != null && tagName.equals("Kana")) {
						spot.setTitleKana(pullParser.nextText());
					} else if (spot != null && tagName.equals("Address")) {
						spot.setAddress(pullParser.nextText());
					} else if (spot != null && tagName.equals("InquiryName")) {
						spot.setInquiryName(pullParser.nextText());
					}  else if (spot != null && tagName.equals("Tel")) {
						spot.setTel(pullParser.nextText());
					} else if (spot != null && tagName.equals("TelAnnotation")) {
						spot.setTelAnnotation(pullParser.nextText());
					} else if (spot != null && tagName.equals("Traffic1")) {
						spot.setTraffic1(pullParser.nextText());
					} else if (spot != null && tagName.equals("Attribute")) {
						isAttribute = true;
						hitAttributeCnt ++;
					} else if (spot != null && isAttribute && hitAttributeCnt == 1) {
						if(tagName.equals("Name")){
							String attributeName = pullParser.nextText();
							String setAttributeName = attributeName.replace(context.getString(R.string.replace_genre_attribute), "");
							spot.setAttributeName(setAttributeName);
						}
						if(tagName.equals("Code"))
							spot.setAttributeCode(pullParser.nextText());
					} else if (spot != null && tagName.equals("RurubuURL")) {
						spot.setRurubuUrl(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = pullParser.getName();
					if (tagName.equals("Sight")) {
						// Converts the packed latitude and longitude strings into a GeoPoint
						// before the item is stored; a missing or short value throws here and ends
						// parsing.
						GeoPoint gp = getGeoPointLatitudeLongitudeJtoW(spot.getLatitude(), spot.getLongitude());
						spot.setGeoPoint(gp);
						parsedItems.add(spot);
						spot = null;
					}
					
					if(tagName.equals("Review"))
						isReview = false;
					
					if(tagName.equals("Chiku"))
						isChiku = false;
					
					// A closing Photo blocks further captions until another URL is read.
					if(tagName.equals("Photo"))
						isNotGetImageUrl = true;
					
					if(tagName.equals("Attribute"))
						isAttribute = false;
					
					break;
				}
				eventType = pullParser.next();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		// Last page when the reported page number reaches the total, e.g. PageNo 3 of TotalPages 3
		// gives true.
		Result.setLastFlag(totalpages <= pageno ? true : false);
		Result.setSpotList(parsedItems);
		Result.setPageNo(pageno);
		Result.setPageTotal(totalpages);
		return Result;
	}

	/**
	 * Joins degrees, minutes, seconds and two fraction digits, padding minutes to two digits, e.g.
	 * {"35","5","07","25"} gives "35050725".
	 */
	private String convertLatitudeWtoJ(double latitude, double longtude){
		String ret[] = convertLatitudeWtoJbase(latitude, longtude);
	
		String re = "";
		if(ret[1].length()<2){
			re = String.format("%s0%s%s%s", ret[0], ret[1], ret[2], ret[3]);
		}else{
			re = String.format("%s%s%s%s", ret[0], ret[1], ret[2], ret[3]);
		}
		
		return re;		
	}

	private String convertLongitudeWtoJ(double latitude, double longtude){
		String ret[] = convertLongitudeWtoJbase(latitude, longtude);
		
		String re = "";
		if(ret[1].length()<2){
			re = String.format("%s0%s%s%s", ret[0], ret[1], ret[2], ret[3]);
		}else{
			re = String.format("%s%s%s%s", ret[0], ret[1], ret[2], ret[3]);
		}
		
		return re;
	}

	/**
	 * ジャパン緯度→ワールド緯度
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static GeoPoint getGeoPointLatitudeLongitudeJtoW(String latitude, String longitude) {
		
		// Expects eight digits for latitude (DD MM SS ss) and nine for longitude (DDD MM SS ss):
		// "35394512" gives 35 + 39/60 + 45.12/3600 = 35.662533.
		String tmp1 = latitude.substring(0, 2);
		String tmp2 = latitude.substring(2, 4);
		String tmp3 = latitude.substring(4, 6)+"."+latitude.substring(6, 8);
		
		double latitudeJ = Double.parseDouble(tmp1) + Double.parseDouble(tmp2)/60  + Double.parseDouble(tmp3)/3600;
		
		String tmp4 = longitude.substring(0, 3);
		String tmp5 = longitude.substring(3, 5);
		String tmp6 = longitude.substring(5, 7)+"."+longitude.substring(7, 9);
		
		double longitudeJ = Double.parseDouble(tmp4) + Double.parseDouble(tmp5)/60  + Double.parseDouble(tmp6)/3600;
		
	    // Both outputs are linear in both inputs, so each coordinate shift depends on the latitude
	    // and the longitude.
	    double latD = latitudeJ - 0.00010695*latitudeJ + 0.000017464*longitudeJ + 0.0046017;
	    double logD = longitudeJ - 0.000046038*latitudeJ - 0.000083043*longitudeJ + 0.010040;
	    
	    return getGeoPoint(latD, logD);
	}
	
}
