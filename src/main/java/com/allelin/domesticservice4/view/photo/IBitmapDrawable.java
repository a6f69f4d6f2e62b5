package com.allelin.domesticservice4.view.photo;

import android.graphics.Bitmap;

/**
 * 提供绘制用图片的接口定义
 */
public interface IBitmapDrawable {
	/**
	 * 描述：返回用于绘制的Bitmap对象
	 * 
	 * @return Bitmap对象
	 */
	Bitmap getBitmap();
}
