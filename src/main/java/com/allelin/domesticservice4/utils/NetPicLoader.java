package com.allelin.domesticservice4.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures from the net for list rows. A picture already loaded comes back at once from
 * memory; otherwise it is downloaded on a worker thread and handed to the callback on the main
 * thread.
 */
public class NetPicLoader {
	private static final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	public NetPicLoader() {
	}

	/**
	 * Returns the cached picture of imageUrl, or null while it is being downloaded. The callback
	 * gets the downloaded picture (null if the download failed) on the main thread.
	 */
	public static Bitmap loadBitmap(final String imageUrl, final ImageCallback callback) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(imageUrl);
			if (ref != null) {
				Bitmap bitmap = ref.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					return bitmap;
				}
				cache.remove(imageUrl);
			}
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapUtils.getUrlBitMap(imageUrl);
				if (bitmap != null) {
					synchronized (cache) {
						cache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}).start();
		return null;
	}
}
