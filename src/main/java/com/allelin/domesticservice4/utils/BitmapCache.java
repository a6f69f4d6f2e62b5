package com.allelin.domesticservice4.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.allelin.domesticservice4.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one decoded bitmap per drawable id, so icons drawn again and again are decoded once.
 * The bitmaps handed out are shared by many views, so this cache never recycles them.
 */
public class BitmapCache {
	private static BitmapCache instance;
	private Map<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

	private BitmapCache() {
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * Same as getBitmap(resId, context, reqWidth, reqHeight) with the application context.
	 */
	public Bitmap getBitmap(int resId, int reqWidth, int reqHeight) {
		return getBitmap(resId, MyApplication.getInstance().getApplicationContext(), reqWidth, reqHeight);
	}

	/**
	 * Returns the cached bitmap of the drawable, decoding it first when it is not cached or was
	 * recycled by someone else. The image is sampled down by powers of two while it stays at
	 * least reqWidth x reqHeight. Null when the resource is not a bitmap.
	 */
	public synchronized Bitmap getBitmap(int resId, Context context, int reqWidth, int reqHeight) {
		Bitmap bitmap = cache.get(resId);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		Resources res = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(res, resId, options);
		if (bitmap != null) {
			cache.put(resId, bitmap);
		}
		return bitmap;
	}

	/**
	 * Drops the references only; views may still be drawing these bitmaps.
	 */
	public synchronized void clearCache() {
		cache.clear();
	}

	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		while (reqWidth > 0 && reqHeight > 0
				&& width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}
}
