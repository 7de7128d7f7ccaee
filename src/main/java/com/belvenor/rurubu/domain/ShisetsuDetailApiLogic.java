/*
 * Fetches one facility's detail XML using a single shisetsu parameter and parses its Hotel
 * elements into RurubuSpotItem objects, much as ShisetsuApiLogic does but with fewer fields. The
 * address is read as the text of an Address element, and only while the parser is inside a Traffic
 * element; the isTraffic field tracks this across start and end tags. Coordinates become a
 * GeoPoint through the same positional degree parsing and linear formula as ShisetsuApiLogic. Only
 * the last-page flag and the list are put in the result.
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
 * るるぶ施設詳細情報検索API用クラス.
 * 詳細データの処理、場所のデータ呼び出しを行う.
 */
public class ShisetsuDetailApiLogic extends XmlParserTask {

	/**
	 * Being a field, its value carries over between parseXml calls on the same instance.
	 */
	private boolean isTraffic = false;

	/**
	 * コンストラクタ
	 * 引数をそのまま親クラスに渡す
	 * @param receiver 結果受け取り用
	 */
	public ShisetsuDetailApiLogic(ParseResultReceiver receiver) {
		super(receiver);
	}
	public void setMapSpotParams(String shisetsuId) {
		Hashtable<String, String> hash = new Hashtable<String, String>();
	    // Replaces any earlier parameters; a null id throws in Hashtable.put.
	    hash.put("shisetsu", shisetsuId);
	    super.setParams(hash);
	}
	/**
	 * APIのサーバーから詳細データのXMLを取得.
	 * 取得失敗時は、例外を返す.
	 * @param pramList 未使用（設定済みのパラメータを使う）
	 * @return 取得したXML
	 * @throws Exception
	 */
	@Override
	protected String getXml(Hashtable<String, String> pramList) throws Exception {

		ContentsServer server = ContentsServer.getInstance();
		// The argument is ignored and the inherited paramList and apiType are sent; the cast
		// throws ClassCastException if the server is not a RurubuContentsServer.
		return ((RurubuContentsServer)server).getRurubuShisetsuXml(paramList, apiType);
	}

	/**
	 * 引数のXMLから施設情報を作り出す.
	 * @param is xmlデータのストリーム
	 * @return 解析結果
	 */
	@Override
	protected RurubuSpotParseResult parseXml(InputStream is) throws XmlPullParserException, IOException {
		int totalpages = 0;
		int pageno = 0;
		RurubuSpotParseResult result = new RurubuSpotParseResult();
		List<RurubuSpotItem> list =  new ArrayList<RurubuSpotItem>();
		RurubuSpotItem currentItem = null;
		String tag = null;
		XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");

		for (int eventType = parser.getEventType();
				eventType != XmlPullParser.END_DOCUMENT;
				eventType = parser.next()) {
			switch (eventType) {
			// START_DOCUMENTは無視.
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				// nextText moves to the element's end tag, so the END_TAG case sees only elements
				// read without it, such as Hotel and Traffic.
				if (tag.equals("HotelCount")) {
					totalpages = Integer.parseInt(parser.nextText());
				} else if (tag.endsWith("EndNo")) {
					pageno = Integer.parseInt(parser.nextText());
				} else if (tag.equals("Hotel")) {
					currentItem = new RurubuSpotItem();
					currentItem.setGenreType(GenreType.stay);
				} else if (currentItem != null) {
					// 各スポットデータの取得
					if (tag.equals("ShisetsuCode")) {
						// スポットID
						currentItem.setSpotId(parser.nextText());
					} else if (tag.equals("ShisetsuName")){
						// 施設名
						currentItem.setTitle(parser.nextText());
					} else if (tag.equals("ShisetsuNameYomi")) {
						// よみがな
						currentItem.setTitleKana(parser.nextText());
					} else if (tag.equals("Latitude")) {
						// 緯度
						currentItem.setLatitude(parser.nextText());
					} else if (tag.equals("Longitude")) {
						// 経度
						currentItem.setLongitude(parser.nextText());
					} else if (tag.equals("SalesPoint")) {
						// 説明文
						currentItem.setSummary(parser.nextText());
					} else if (tag.equals("Traffic")){
						// Set only while a Hotel is open, so Address tags outside a Traffic
						// element are ignored.
						isTraffic = true;
					} else if (isTraffic && tag.equals("Address")) {
						// 住所
						currentItem.setAddress(parser.nextText());
					} else if (tag.equals("TrafficGuidance")) {
						// 交通案内
						currentItem.setTraffic1(parser.nextText());
					} else if (tag.equals("Mesh")){
						// エリア名
						int attCount = parser.getAttributeCount();
						if (attCount > 0) {
							for (int i = 0; i < attCount; i++) {
								if (parser.getAttributeName(i).equals("name")) {
									currentItem.setChikuName(parser.getAttributeValue(i));
								}
							}
						}
					}

				}
				break;
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (tag.equals("Hotel")) {
					// 1つの施設データの読み込みが完了したら終了タグが来るので、データを格納
					GeoPoint gp = getGeoPointLatitudeLongitudeJtoW(currentItem.getLatitude(), currentItem.getLongitude());
					currentItem.setGeoPoint(gp);

					list.add(currentItem);
					currentItem = null;
				}
				// Clearing the flag on this end tag limits Address reading to the Traffic element
				// just closed.
				if (tag.equals("Traffic")) {
					isTraffic = false;
				}
				break;
			}
		}
		// Last page when HotelCount is at most the end number; with neither tag both are 0 and the
		// result counts as the last page.
		result.setLastFlag(totalpages <= pageno);
		// Page number and total are not set here, so getPageNo and getPageTotal return 0.
		result.setSpotList(list);
		return result;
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
