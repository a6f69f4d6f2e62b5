/*
 * Starts the Baidu auto-update SDK's built-in check-and-prompt flow for the given context and does
 * nothing when the check completes.
 */
package com.allelin.domesticservice4.utils;

import android.content.Context;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;

public class UpdateUtils {
	public static void UicheckUpdate(Context context){
		BDAutoUpdateSDK.uiUpdateAction(context, new UICheckUpdateCallback() {		
			public void onCheckComplete() {
				
			}
		});
	}
}
