package com.allelin.domesticservice4.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers: screen backgrounds, the no-data / not-logged-in placeholders, and turning
 * pictures into text for upload and back.
 */
public class BitmapUtils {
	/** 页面背景色 */
	private static final int BACKGROUND_COLOR = Color.rgb(0xF2, 0xF2, 0xF2);

	/**
	 * Gives a screen's root layout its plain background colour.
	 */
	public static void initBackground(View view) {
		view.setBackgroundColor(BACKGROUND_COLOR);
	}

	/**
	 * Takes the background off the view so it no longer holds the picture. The bitmap itself is
	 * not recycled: it may come from BitmapCache or resources and be shown elsewhere.
	 */
	@SuppressWarnings("deprecation")
	public static void recycle(View view) {
		view.setBackgroundDrawable(null);
	}

	/**
	 * Shows the placeholder layout with the given drawable as its picture.
	 */
	public static void showLayout(View layout, int drawableId) {
		layout.setBackgroundResource(drawableId);
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the placeholder layout and drops its picture.
	 */
	@SuppressWarnings("deprecation")
	public static void hideLayout(View layout) {
		layout.setVisibility(View.GONE);
		layout.setBackgroundDrawable(null);
	}

	/**
	 * Same as hideLayout, for the no-data placeholder.
	 */
	public static void hidenoDataLayout(View layout) {
		hideLayout(layout);
	}

	/**
	 * JPEG bytes of the bitmap at the given quality (0-100); null for a null bitmap.
	 */
	public static byte[] bitmap2bytes(Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}

	/**
	 * The bitmap as Base64 text of its JPEG bytes, for upload.
	 */
	public static String pic2String(Bitmap bitmap, int quality) {
		return picBytes2String(bitmap2bytes(bitmap, quality));
	}

	/**
	 * Base64 text of the bytes (no line breaks); null for null.
	 */
	public static String picBytes2String(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * The inverse of pic2String. Null for null, for the text "null" (how a missing picture is
	 * stored in the local table) and for text that is not a picture.
	 */
	public static Bitmap string2Bitmap(String s) {
		if (s == null || s.length() == 0 || "null".equals(s)) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(s, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Downloads a picture (HTTP GET). Blocks, so call it off the main thread. Null for an empty
	 * url or when the download or decoding fails.
	 */
	public static Bitmap getUrlBitMap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
