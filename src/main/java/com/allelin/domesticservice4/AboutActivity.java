package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allelin.domesticservice4.utils.BitmapUtils;

/**
 * 关于界面：显示应用名称和本机安装的版本号
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		TextView name = (TextView) findViewById(R.id.id_tv_app_name);
		TextView version = (TextView) findViewById(R.id.id_tv_version);
		PackageManager pm = getPackageManager();
		name.setText(getApplicationInfo().loadLabel(pm));
		//拿到本地软件的版本号
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			version.setText("版本 " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version.setText("获取本机APP版本信息失败");
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.id_iv_back:
			finish();
			break;
		}
	}
}
