/*
 * Fetches a server response as text. A shared instance, created on first use as a
 * RurubuContentsServer, builds the query URL from a base and a parameter table, then performs one
 * HTTP GET per call with a new client.
 */
package com.belvenor.lib;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * コンテンツサーバへの接続
 */
public class ContentsServer {

	private static ContentsServer instance;

	/**
	 * 共有インスタンスを取得する(未設定なら作成する)
	 */
	public static synchronized ContentsServer getInstance() {
		if (instance == null) {
			instance = new RurubuContentsServer();
		}
		return instance;
	}

	/**
	 * URLにパラメータを付けてGETし、レスポンスの本文をUTF-8で返す
	 *
	 * @param url パラメータを付ける前のURL("?"を含む)
	 * @param params パラメータ
	 * @return レスポンス本文
	 * @throws Exception 通信失敗、200以外のステータス
	 */
	protected String get(String url, Hashtable<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder(url);
		// Only the value is URL-encoded, and Hashtable gives no fixed order for the pairs; for
		// example, base "x?appid=A" with {q: "a b"} becomes "x?appid=A&q=a+b".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append('&').append(entry.getKey()).append('=').append(java.net.URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(sb.toString()));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception("HTTP " + response.getStatusLine().getStatusCode() + ": " + sb);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);
			return out.toString("UTF-8");
		} finally {
			// Runs whether the request succeeded or threw, so each call's client is shut down.
			client.getConnectionManager().shutdown();
		}
	}
}
