/*
 * Shows one assistant entry taken from the Intent extras: the title, cut to seven characters, the
 * author, the time formatted from epoch milliseconds, and the content. If inflating the layout
 * throws, a toast message is queued to mHandler and the activity finishes.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.bean.Assistant;
import com.allelin.domesticservice4.utils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DisplayAssistantActivity extends Activity {
	private Assistant assistant;
	private TextView title;
	private TextView author;
	private TextView time;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_display_assistant);
		} catch (Exception e) {
			// The message is queued to mHandler, which shows it as a toast after onCreate returns.
			Message msg = mHandler.obtainMessage();
			msg.obj = "主人，我内存太小，无法加载页面";
			msg.sendToTarget();
			finish();
			return;
		}
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		title = (TextView) findViewById(R.id.id_tv_tittle);
		author = (TextView) findViewById(R.id.id_tv_author);
		time = (TextView) findViewById(R.id.id_tv_time);
		content = (TextView) findViewById(R.id.id_tv_content);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);// 设置时间格式
		String t = getIntent().getStringExtra("title");
		// Example: a ten-character title shows its first seven characters followed by "...".
		title.setText(t.length() > 7 ? t.substring(0, 7) + "..." : t);
		author.setText(getIntent().getStringExtra("author"));
		// A missing time extra defaults to 0, the start of the epoch.
		time.setText(sdf.format(new Date(getIntent().getLongExtra("time", 0))));
		content.setText(getIntent().getStringExtra("content"));

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String s = (String) msg.obj;
			Toast.makeText(DisplayAssistantActivity.this, s, Toast.LENGTH_SHORT)
					.show();
		}
	};

	public void doClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.id_iv_back:
			finish();
			break;
		}
	}
}
