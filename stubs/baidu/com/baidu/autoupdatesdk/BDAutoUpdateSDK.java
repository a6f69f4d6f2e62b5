/*
 * Plain stand-in for the Baidu auto-update SDK class of the same name, written for this project
 * from what the app calls. Not the vendor's code. There is no update channel behind it: the
 * check finds no update and completes at once. (The app's own update path is the Me tab's
 * version check and service.ApkUpdateService.)
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		callback.onCheckComplete();
	}
}
