/*
 * Turns images into byte arrays, either by reading a URL to its end or by JPEG-encoding a Bitmap.
 */
package com.belvenor.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 画像データの変換
 */
public class ConvertUtil {

	/**
	 * URLの画像をバイト列で取得する
	 *
	 * @param url 画像URL
	 * @return 画像のバイト列
	 * @throws IOException 取得失敗
	 */
	public static byte[] loadByte(String url) throws IOException {
		InputStream is = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read reports the end of the stream; the finally
			// block closes the stream even when reading throws.
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * BitmapをJPEGのバイト列にする
	 */
	public static byte[] convBitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest the JPEG encoder takes, and JPEG keeps no alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
