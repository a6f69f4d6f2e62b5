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
import com.allelin.domesticservice4.bean.Assistant;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.Server;

/**
 * 发表保洁知识界面
 */
public class AddAssistantActivity extends Activity {

	private EditText title;
	private EditText content;
	private Vender vender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_assistant);
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		title = (EditText) findViewById(R.id.id_et_title);
		content = (EditText) findViewById(R.id.id_et_content);
		vender = ((MyApplication) getApplication()).getOperator();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseResponse response = (BaseResponse) msg.obj;
			if (!response.isSuccess()) {
				Toast.makeText(AddAssistantActivity.this, response.getReason(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddAssistantActivity.this, "发表成功",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.id_iv_back:
			finish();
			break;
		case R.id.id_btn_sure:
			if (title.getText().toString().length() == 0
					|| content.getText().toString().length() == 0) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			final Assistant assistant = new Assistant();
			assistant.setTittle(title.getText().toString());
			assistant.setContent(content.getText().toString());
			assistant.setAuthorPhone(vender.getPhone());
			assistant.setTime(System.currentTimeMillis());
			// 网络请求在子线程中进行，结果通过mHandler返回
			new Thread(new Runnable() {
				public void run() {
					BaseResponse response = Server.addAssistant(vender, assistant);
					Message msg = new Message();
					msg.obj = response;
					mHandler.sendMessage(msg);
				}
			}).start();
			break;
		}
	}
}
