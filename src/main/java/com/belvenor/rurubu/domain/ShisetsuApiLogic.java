/*
 * Builds request parameters for the facility search API in several modes, fetches the XML through
 * RurubuContentsServer, and turns each Hotel element into a RurubuSpotItem. Each set...Params call
 * hands setParams a fresh Hashtable. getXml then ignores its argument and sends the inherited
 * paramList and apiType fields. The map search formats coordinates as dotted four-part strings.
 * Parsing turns each item's dotted strings into degrees and then into a GeoPoint through a fixed
 * linear formula. The result also carries the end number and HotelCount, so callers can tell
 * whether more pages remain.
 */
package com.belvenor.rurubu.domain;

import android.util.Xml;

import com.google.android.maps.GeoPoint;
import com.belvenor.data.RurubuSpotItem;
import com.belvenor.lib.ContentsServer;
import com.belvenor.lib.RurubuContentsServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * るるぶ施設情報検索API用クラス.
 * 一覧データの処理、場所のデータ呼び出しを行う.
 */
public class ShisetsuApiLogic extends XmlParserTask {

	/**
	 * コンストラクタ
	 * 引数をそのまま親クラスに渡す
	 * @param receiver 結果受け取り用
	 */
	public ShisetsuApiLogic(ParseResultReceiver receiver) {
		super(receiver);
	}
	public void setPhotoListParams(String area2Code, String meshCode, int pageno) {
		// API定義固定値（渡す文字列はAPIパラメータ名）
	    Hashtable<String, String> hash = new Hashtable<String, String>();
	    // Hashtable rejects null values, so a null area2Code throws NullPointerException here.
	    hash.put("pref", area2Code);
	    // mesh is sent only when non-empty. pagecount is fixed at 30, and a pageno of zero or
	    // below becomes "1", so 0 sends "1" and 3 sends "3".
	    if (meshCode != null && meshCode.length() > 0) hash.put("mesh", meshCode);
	    hash.put("pagecount", "30");
	    hash.put("pageno", String.valueOf(pageno <= 0 ? 1 : pageno));
	    super.setParams(hash);
	}
	public void setFreeWordSearchParams(String area2Code, String keyword, int pageno) {
		// API定義固定値（渡す文字列はAPIパラメータ名）
	    Hashtable<String, String> hash = new Hashtable<String, String>();
	    hash.put("pref", area2Code);
	    // A null keyword throws NullPointerException here, because Hashtable rejects null values.
	    hash.put("skeyword", keyword);
	    hash.put("pagecount", "30");
	    hash.put("pageno", String.valueOf(pageno <= 0 ? 1 : pageno));
	    super.setParams(hash);
	}
	public void setMapListParams(double latitude, double longitude, String radius, String pageNo) {
		// API定義固定値（渡す文字列はAPIパラメータ名）
	    Hashtable<String, String> hash = new Hashtable<String, String>();
	    // Both helpers receive the full coordinate pair, since each converted value is computed
	    // from latitude and longitude together.
	    String strlatitude = convertLatitudeWtoJ(latitude, longitude);
	    String strlongitude = convertLongitudeWtoJ(latitude, longitude);
	    hash.put("latitude", strlatitude);
	    hash.put("longitude", strlongitude);
	    hash.put("radius", radius);
	    hash.put("pagecount", "30");
	    // radius and pageNo are sent as given, with none of the page defaulting the other setters
	    // apply; a null value throws in put.
	    hash.put("pageno", pageNo);
	    super.setParams(hash);
	}
	public void setMapListParams(String meshCD, int pageno) {
		// API定義固定値（渡す文字列はAPIパラメータ名）
	    Hashtable<String, String> hash = new Hashtable<String, String>();
	    hash.put("mesh", meshCD);
	    hash.put("pagecount", "30");
	    hash.put("pageno", String.valueOf(pageno <= 0 ? 1 : pageno));
	    super.setParams(hash);
	}

	public void setMapSpotParams(String spotId, String area2Code) {
		Hashtable<String, String> hash = new Hashtable<String, String>();
	    hash.put("pref", area2Code);
	    hash.put("ShisetsuCode", spotId);
	    // Asks for a single record, page 1, for one facility code.
	    hash.put("pagecount", "1");
	    hash.put("pageno", "1");
	    super.setParams(hash);
	}
	/**
	 * APIのサーバーから一覧データのXMLを取得.
	 * 取得失敗時は、例外を返す.
	 * @param pramList 未使用（設定済みのパラメータを使う）
	 * @return 取得したXML
	 * @throws Exception
	 */
	@Override
	protected String getXml(Hashtable<String, String> pramList) throws Exception {

		ContentsServer server = ContentsServer.getInstance();
		// The cast throws ClassCastException if the shared server is not a RurubuContentsServer.
		return ((RurubuContentsServer)server).getRurubuShisetsuXml(paramList, apiType);
	}

	/**
	 * 引数のXMLから施設情報一覧を作り出す.
	 * @param is xmlデータのストリーム
	 * @return 解析結果
	 */
	@Override
	protected RurubuSpotParseResult parseXml(InputStream is) throws XmlPullParserException, IOException {
		// isLast never changes, so the result counts as the last page unless totalpages > pageno.
		// Examples: 95 and 30 give false, 95 and 95 give true, and with neither tag both are 0,
		// giving true.
		boolean isLast = true;
		RurubuSpotParseResult result = new RurubuSpotParseResult();
		int totalpages = 0;
		int pageno = 0;
		List<RurubuSpotItem> list =  new ArrayList<RurubuSpotItem>();
		RurubuSpotItem currentItem = null;
		String tag = null;
		XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");

		// nextText moves the parser to the element's end tag, so the END_TAG case only sees
		// elements read without it, such as Hotel.
		for (int eventType = parser.getEventType();
				eventType != XmlPullParser.END_DOCUMENT;
				eventType = parser.next()) {
			switch (eventType) {
			// START_DOCUMENTは無視.
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				// HotelCount goes into totalpages and any tag ending in EndNo goes into pageno; a
				// non-numeric value throws NumberFormatException out of parseXml.
				if (tag.equals("HotelCount")) {
					totalpages = Integer.parseInt(parser.nextText());
				} else if (tag.endsWith("EndNo")) {
					pageno = Integer.parseInt(parser.nextText());
				} else if (tag.equals("Hotel")) {
					// Item fields are only read after a Hotel start tag, so tags before the first
					// Hotel or between Hotels are ignored.
					currentItem = new RurubuSpotItem();
					currentItem.setGenreType(GenreType.stay);
				} else if (currentItem != null) {
					// 各スポットデータの取得
					if (tag.equals("ShisetsuCode")) {
						// スポットID
						currentItem.setSpotId(parser.nextText());
					} else if (tag.equals("ShisetsuName")) {
						// 施設名
						currentItem.setTitle(parser.nextText());
					} else if (tag.equals("ShisetsuNameYomi")) {
						// よみがな
						currentItem.setTitleKana(parser.nextText());
					} else if (tag.equals("Prefecture")) {
						// 都道府県コード
						int attCount = parser.getAttributeCount();
						// Prefecture, Mesh and Traffic carry their values in attributes (code,
						// name and Address) rather than as text.
						if (attCount > 0) {
							for (int i = 0; i < attCount; i++) {
								if (parser.getAttributeName(i).equals("code")) {
									currentItem.setArea2Code(parser.getAttributeValue(i));
								}
							}
						}
					} else if (tag.equals("SalesPoint")) {
						// 説明文
						currentItem.setSummary(parser.nextText());
					} else if (tag.equals("ShisetsuImage")) {
						// 写真のURL
						currentItem.setImageUrl(parser.nextText());
					} else if (tag.equals("Latitude")) {
						// 緯度
						currentItem.setLatitude(parser.nextText());
					} else if (tag.equals("Longitude")) {
						// 経度
						currentItem.setLongitude(parser.nextText());
					} else if (tag.equals("Mesh")) {
						// エリア名
						int attCount = parser.getAttributeCount();
						if (attCount > 0) {
							for (int i = 0; i < attCount; i++) {
								if (parser.getAttributeName(i).equals("name")) {
									currentItem.setChikuName(parser.getAttributeValue(i));
								}
							}
						}
					} else if (tag.equals("GuestRating")) {
						// クチコミ評価
						currentItem.setReviewAverage(parser.nextText());
					} else if (tag.equals("TEL")) {
						// 電話番号
						currentItem.setTel(parser.nextText());
					} else if (tag.equals("TrafficGuidance")) {
						// 交通案内
						currentItem.setTraffic1(parser.nextText());
					} else if (tag.equals("Traffic")) {
						// 住所
						int attCount = parser.getAttributeCount();
						if (attCount > 0) {
							for (int i = 0; i < attCount; i++) {
								if (parser.getAttributeName(i).equals("Address")) {
									currentItem.setAddress(parser.getAttributeValue(i));
								}
							}
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("Hotel")) {
					// 1つの施設データの読み込みが完了したら終了タグが来るので、データを格納
					GeoPoint gp = getGeoPointLatitudeLongitudeJtoW(currentItem.getLatitude(), currentItem.getLongitude());
					currentItem.setGeoPoint(gp);

					list.add(currentItem);
					currentItem = null;
				}
				break;
			}
		}
		// 全ページ数取得できない場合、一旦最後のロードデータだと思っておく.
		result.setLastFlag(totalpages > pageno ? false : isLast);
		result.setSpotList(list);
		result.setPageNo(pageno);
		result.setPageTotal(totalpages);
		return result;
	}

	// 緯度：世界測地系→日本測地系
	private String convertLatitudeWtoJ(double latitude, double longitude) {
		String[] ret = convertLatitudeWtoJbase(latitude, longitude);

		String jlatitude;
		if (ret[1].length() < 2) {
			jlatitude = String.format("%s.0%s.%s.%s", ret[0], ret[1], ret[2], ret[3]);
		} else {
			jlatitude = String.format("%s.%s.%s.%s", ret[0], ret[1], ret[2], ret[3]);
		}
		return jlatitude;
	}

	// 経度：世界測地系→日本測地系
	private String convertLongitudeWtoJ(double latitude, double longitude) {
		String[] ret = convertLongitudeWtoJbase(latitude, longitude);

		String jlongitude;
		// Pads the second part the same way as the latitude.
		if (ret[1].length() < 2) {
			jlongitude = String.format("%s.0%s.%s.%s", ret[0], ret[1], ret[2], ret[3]);
		} else {
			jlongitude = String.format("%s.%s.%s.%s", ret[0], ret[1], ret[2], ret[3]);
		}
		return jlongitude;
	}

	private GeoPoint getGeoPointLatitudeLongitudeJtoW(String latitude, String longitude) {

		// 区切りの.を除去
		latitude = latitude.replace(".", "");
		longitude = longitude.replace(".", "");

		// 緯度をdegに変換
		String latitude1 = latitude.substring(0, 2);

		String latitude2 = latitude.substring(2, 4);

		String latitude3 = latitude.substring(4, 6);
		latitude3 = latitude3+".";
		latitude3 = latitude3+latitude.substring(6, 8);

		Double dlatitude =Double.parseDouble(latitude1)+(Double.parseDouble(latitude2)/60)+(Double.parseDouble(latitude3)/3600);

		// 経度をdegに変換
		String longitude1 = longitude.substring(0, 3);

		String longitude2 = longitude.substring(3, 5);

		String longitude3 = longitude.substring(5, 7);
		longitude3 = longitude3+".";
		longitude3 = longitude3+longitude.substring(7, 9);

		Double dlongitude = Double.parseDouble(longitude1)+(Double.parseDouble(longitude2)/60)+(Double.parseDouble(longitude3)/3600);

		//dlatitude,dlongitudeが日本測地系・経緯度になっているはず。これを世界測地系の経緯度へ変換
		double wlatitudeD = dlatitude-0.00010695*dlatitude+0.000017464*dlongitude+0.0046017;
		double wlongitudeD = dlongitude-0.000046038*dlatitude-0.000083043*dlongitude+0.010040;
		GeoPoint gp = getGeoPoint(wlatitudeD, wlongitudeD);
		return gp;
	}
}
