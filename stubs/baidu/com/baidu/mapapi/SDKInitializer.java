/*
 * Plain stand-in for the Baidu map SDK class of the same name, written for this project from
 * what the app calls. Not the vendor's code. There is no map engine to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
