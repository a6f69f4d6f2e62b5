/*
 * Loads a picture from a URL on a background thread, re-encodes it at the given quality, and sets
 * the result as the background of one ImageView. onPreExecute runs first on the UI thread, then
 * doInBackground off it, then onPostExecute back on the UI thread.
 */
package com.allelin.domesticservice4.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;

/**
 * 设置网络图片到ImageView上
 */
public class NetPicTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView view;
		private int quality;
		public NetPicTask(ImageView view,int quality) {
			this.view = view;
			this.quality = quality;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected Bitmap doInBackground(String... paths) {
			// Only the first URL is used, and a null download ends the task with a null result.
			Bitmap bitmap = BitmapUtils.getUrlBitMap(paths[0]);
			if(bitmap==null){
				return null;
			}
			else{
				// The downloaded bitmap is turned into bytes at the chosen quality and recycled
				// before decoding, so only the decoded copy is returned.
				byte[] bytes = BitmapUtils.bitmap2bytes(bitmap,quality);
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				if(bitmap!=null){
					bitmap.recycle();
		        	System.gc();
		        }
				bitmap = BitmapFactory.decodeStream(bais);
				try {
					bais.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}
		}

		//回收以前的图片，当然视情况而定
		@Override
		protected void onPreExecute() {
			BitmapUtils.recycle(view);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result!=null){
				view.setBackgroundDrawable(new BitmapDrawable(result));
			}
		}
	}
