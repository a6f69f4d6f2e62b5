/*
 * Plain stand-in for the Baidu usage-statistics SDK class of the same name, written for this
 * project from what the app calls. Not the vendor's code. It collects and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
