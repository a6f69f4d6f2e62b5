package com.allelin.domesticservice4.addorder;

import android.app.Activity;
import android.view.View;

/**
 * Base of the pickers the new work order screen opens. Their title bars wire the back icon to
 * doClick.
 */
public class AddBaseActivity extends Activity {

	public void doClick(View view) {
		// 返回，不带结果
		finish();
	}
}
