/*
 * Edits a single text value. The caller's "value" extra is shown in an EditText, and the sure
 * button returns the edited text under the same "value" key with RESULT_OK, while back finishes
 * without setting a result.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.allelin.domesticservice4.utils.BitmapUtils;

public class ModifyTextActivity extends Activity {

	private String value;

	private EditText text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_text);
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		text = (EditText) findViewById(R.id.id_tv_text);
		value = getIntent().getStringExtra("value");
		text.setText(value);
		// Selecting all on focus lets typing replace the old value in one step.
		text.setSelectAllOnFocus(true);
	}

	public void doClick(View v) {
		switch (v.getId()) {
			case R.id.id_iv_back: {
				finish();
				break;
			}
			case R.id.id_btn_sure: {
				Intent intent = new Intent();
				intent.putExtra("value", text.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	}

}
