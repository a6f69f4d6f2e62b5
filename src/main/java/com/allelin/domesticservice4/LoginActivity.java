/*
 * Validates a phone number and password, then logs in through Server.getVender on a background
 * thread, with the result posted to a main-thread Handler as message what 2. On success the
 * returned operator is stored in MyApplication and MainActivity is opened. This page then finishes
 * and writes the "config" preferences, including "vender_phone", which both this page and
 * GetPasswordActivity read back to prefill the phone field. After that, user data is uploaded and
 * NewAppointedService is started. The login button is disabled while a request is in flight and
 * re-enabled when any result arrives.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.serverbean.VenderLogin;
import com.allelin.domesticservice4.service.NewAppointedService;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.RegexUtil;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.utils.UploadUtils;

public class LoginActivity extends Activity {

	private EditText phone,pwd;
	private Button loginBtn;
	
	/* 主线程Handler，处理显示消息的任务 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				String reason = (String) msg.obj;
				Toast.makeText(LoginActivity.this, reason, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// The button is re-enabled before the result is inspected, so every outcome,
				// whether success, not found or failure, allows another attempt.
				loginBtn.setEnabled(true);
				VenderLogin login = (VenderLogin) msg.obj;

				MyApplication application = (MyApplication) getApplication();

				if (login.isSuccess()) {
					// A successful response with no operator object is treated as "not found" for
					// the typed phone number.
					if (login.getVender() != null) {
						Toast.makeText(LoginActivity.this, "登录成功",
								Toast.LENGTH_SHORT).show();
						/* 将当前操作员保存到application */
						application.setOperator(login.getVender());

						// The result code is set before finish so that a caller waiting on this
						// activity receives RESULT_OK.
						setResult(RESULT_OK);
						Intent mainIntent = new Intent(LoginActivity.this,
								MainActivity.class); // home
						startActivity(mainIntent);

						// finish only schedules the close; the rest of this branch still runs, so
						// the preferences, upload and service start below all happen.
						LoginActivity.this.finish();

						/* 保存手机号到SharedPreferences文件 */
						SharedPreferences prefs = getSharedPreferences(
								"config", MODE_PRIVATE);
						// All keys go into one editor and are written together by commit.
						SharedPreferences.Editor e = prefs.edit();
						e.putBoolean("position_report", true);

						/*
						 * 将成功登陆后获取到的操作员手机号保存到SharedPreferences文件，以方便用户再次登陆时，
						 * 用户可不必输入手机号，直接填写密码即可。
						 */
						e.putString("vender_phone", login.getVender().getPhone());
						
						/*准备新预约服务，并保存登录信息*/
						Intent appointedIntent = new Intent(LoginActivity.this,
								NewAppointedService.class);
						e.putBoolean("new_appointed", true);
						e.putString("login_phone", phone.getText().toString());
						e.putString("login_password", pwd.getText().toString());
						// commit writes synchronously, so the stored values are on disk before the
						// upload and the service start that follow.
						e.commit();
						
						/* 上传用户数据 */
						UploadUtils.DataUpLoad(LoginActivity.this,login.getVender());
						// appointedIntent is captured by the anonymous Runnable, so it must stay
						// effectively final.
						new Thread(new Runnable() {
							public void run() {
								startService(appointedIntent);
							}
						}).start();
					} else
						Toast.makeText(LoginActivity.this, "未找到"+phone.getText().toString(),
								Toast.LENGTH_SHORT).show();
				} else {
					// A failed login shows the server's reason as given.
					Toast.makeText(LoginActivity.this, login.getReason(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_login);
		} catch (Exception e) {
			/*显示错误提示*/
			Message msg=mHandler.obtainMessage();
			msg.obj="主人，我内存太小，无法加载页面";
			msg.what=1;
			msg.sendToTarget();
			
			/*关闭页面*/
			finish();
			return;
		}
		
		/*设置背景*/
		LinearLayout main=(LinearLayout)findViewById(R.id.id_ll_main);
		BitmapUtils.initBackground(main);
		
		phone = (EditText)findViewById(R.id.id_et_phone);
		pwd = (EditText)findViewById(R.id.id_et_password);
		loginBtn=(Button)findViewById(R.id.id_btn_login);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences prefs=getSharedPreferences("config",
				MODE_PRIVATE);
		String tempPhone=prefs.getString("vender_phone", null);
		// The phone is restored from the value saved at the last successful login; a null or empty
		// value leaves the field unchanged.
		if (tempPhone!=null&&tempPhone.length()>0)
			phone.setText(tempPhone);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.id_iv_back: {
			finish();
			break;
		}
        /*进入注册页面*/
		case R.id.id_btn_register:{
			Intent intent=new Intent(this,RegisterActivity.class);
			startActivity(intent);
			break;
		}
		// These two cases clear the phone and password fields.
		case R.id.v_esc_phone: {
			phone.setText("");
			break;
		}
		case R.id.v_esc_pwd: {
			pwd.setText("");
			break;
		}
		case R.id.id_btn_miss_pwd:{
			Intent intent=new Intent(this,GetPasswordActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.id_btn_login: {
			/*如果用户填写的内容不合要求，返回*/
			if (!RegexUtil.isPhone(phone.getText().toString())) {
				Toast.makeText(LoginActivity.this, "电话号码无效", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The password is checked with the same RegexUtil.isWord rule used on the password
			// reset page.
			if (!RegexUtil.isWord(pwd.getText().toString())) {
				Toast.makeText(LoginActivity.this, "密码无效", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Disabling the button prevents concurrent login requests; it is re-enabled only in
			// the handler's what 2 case.
			loginBtn.setEnabled(false);
			new Thread(new Runnable() {
				public void run() {
					// The activity is passed as context, and the field texts are read on this
					// background thread at call time.
					VenderLogin login = Server.getVender(LoginActivity.this,
							phone.getText().toString(), pwd.getText()
									.toString());

					System.gc();

					/* 向UI线程报告登陆结果 */
					Message msg = new Message();
					msg.what = 2;
					msg.obj = login;
					// The result reaches the main thread through mHandler, where the views and the
					// application object are updated.
					mHandler.sendMessage(msg);
				}
			}).start();
			break;
		}
		}
	}
}
