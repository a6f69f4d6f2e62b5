/*
 * Reads and replaces the current Vender held by the app's MyApplication instance, reached through
 * any Activity. The cast throws ClassCastException if the application object is of another class.
 */
package com.allelin.domesticservice4.utils;

import android.app.Activity;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;

public class Util {
	public static Vender getVender(Activity activity) {
		MyApplication application = (MyApplication) activity.getApplication();
		return application.getOperator();
	}
	
	public static void setVender(Activity activity, Vender vender) {
		MyApplication application = (MyApplication) activity.getApplication();
		application.setOperator(vender);
	}
}
