/*
 * Collects feedback text and sends it to the server with the operator's phone and a timestamp.
 * doClick rejects empty text, builds a Suggestion and runs Server.addSuggestion on a worker
 * thread. The result comes back to mHandler as what 2, which shows the server's reason on failure
 * or confirms and finishes on success. If the layout fails to inflate, a what 1 toast is queued
 * and the screen closes.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Suggestion;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.utils.Util;

/**
 * 意见反馈界面
 */
public class SuggestionActivity extends Activity {
	
	private EditText content;
	private Vender vender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_suggestion);
		} catch (Exception e) {
			// Queued on the handler, so the toast still shows after finish() below.
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = "主人，我内存太小，无法加载页面";
			msg.sendToTarget();
			finish();
			return;
		}
		
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		content = ((EditText) findViewById(R.id.id_et_content));
		
		MyApplication app = (MyApplication) getApplication();
		// Only a first value; doClick replaces it with Util.getVender before sending.
		vender = app.getOperator();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String txt = (String) msg.obj;
				Toast.makeText(SuggestionActivity.this, txt, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				BaseResponse response = (BaseResponse) msg.obj;
				// On failure the screen and its text stay, so the user can submit again.
				if (!response.isSuccess()) {
					Toast.makeText(SuggestionActivity.this,
							response.getReason(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SuggestionActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			default:
				break;
			}
		};
	};
	
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.id_iv_back:
			finish();
			break;
		case R.id.id_btn_sure:
			
			// Only an empty field is rejected; text made only of spaces is sent.
			if (content.getText().toString().length() == 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = "内容不能为空";
				msg.sendToTarget();
				break;
			}
			vender = Util.getVender(this);
			
			Suggestion suggestion = new Suggestion();
			suggestion.setContent(content.getText().toString());
			suggestion.setVenderPhone(vender.getPhone());
			// Time in milliseconds since the epoch.
			suggestion.setTime(System.currentTimeMillis());
			
			new Thread(new Runnable() {
				public void run() {
					// The runnable captures suggestion, so that variable must stay effectively
					// final.
					BaseResponse response = Server.addSuggestion(vender, suggestion);
					System.gc();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
