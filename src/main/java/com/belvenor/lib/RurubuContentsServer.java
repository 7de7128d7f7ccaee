/*
 * Chooses one endpoint per kind of search and passes the base URL, the endpoint and the app id
 * query to the inherited get.
 */
package com.belvenor.lib;

import java.util.Hashtable;

/**
 * るるぶAPI(観光スポット・施設・イベント)への接続
 */
public class RurubuContentsServer extends ContentsServer {

	private static final String API_URL = "http://api.example/api/";
	/**
	 * Begins with "?", so the "&key=value" pairs that get appends form a valid query.
	 */
	private static final String APP_ID = "?appid=YOUR_APP_ID";

	/**
	 * 観光スポット検索APIのXMLを取得
	 */
	public String getRurubuSightXml(Hashtable<String, String> params) throws Exception {
		return get(API_URL + "sight.ashx" + APP_ID, params);
	}

	/**
	 * 施設検索APIのXMLを取得(施設詳細は shisetsuDetail、一覧・キーワード検索は null)
	 */
	public String getRurubuShisetsuXml(Hashtable<String, String> params, RurubuApiType type) throws Exception {
		// Only shisetsuDetail selects the detail endpoint; null and rurubuEvent both go to the
		// list endpoint.
		String api = (type == RurubuApiType.shisetsuDetail) ? "shisetsuDetail.ashx" : "shisetsu.ashx";
		return get(API_URL + api + APP_ID, params);
	}

	/**
	 * イベント検索APIのXMLを取得
	 */
	public String getRurubuEventXml(Hashtable<String, String> params) throws Exception {
		return get(API_URL + "event.ashx" + APP_ID, params);
	}
}
