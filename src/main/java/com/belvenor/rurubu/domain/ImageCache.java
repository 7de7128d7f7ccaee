/*
 * Keeps one process-wide map from image URL to loaded drawable.
 */
package com.belvenor.rurubu.domain;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * 読み込み済み画像のキャッシュ(URLごと)。呼び出し側は syncHandler でロックして使う。
 */
public class ImageCache {

	public static final ImageCache Instance = new ImageCache();

	/** ロック用オブジェクト */
	public final Object syncHandler = new Object();

	private final HashMap<String, Drawable> images = new HashMap<String, Drawable>();

	/**
	 * Tells a URL stored with a null image apart from an absent URL, which getImage cannot do
	 * because both return null.
	 */
	public boolean isLoaded(String url) {
		return images.containsKey(url);
	}

	public void setImage(String url, Drawable image) {
		images.put(url, image);
	}

	/**
	 * @return 画像(未登録なら null)
	 */
	public Drawable getImage(String url) {
		return images.get(url);
	}

	public void clearCache() {
		images.clear();
	}
}
