/*
 * Resets a user's password in two steps: request an SMS verification code for a valid phone
 * number, then submit the phone, code and matching new password. Both server calls run on
 * short-lived background threads and post their BaseResponse to mHandler. mHandler is created on
 * the main thread, so it shows toasts and can close the page. The phone field is prefilled on
 * resume from the "config" preference "vender_phone", which LoginActivity writes after a
 * successful login.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.RegexUtil;
import com.allelin.domesticservice4.utils.Server;

public class GetPasswordActivity extends Activity {

	/**
	 * These fields are bound in onCreate after the layout loads; if loading fails, onCreate
	 * finishes early and leaves them unset.
	 */
	private EditText phone, checkCode, pwd, confirmPwd;

	/* 主线程Handler，处理显示消息的任务 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// what 1 carries a plain String to toast, 2 the result of the code request, and 3 the
			// result of the password change.
			switch (msg.what) {
			case 1:
				String reason = (String) msg.obj;
				Toast.makeText(GetPasswordActivity.this, reason,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				BaseResponse get = (BaseResponse) msg.obj;
				if (get.isSuccess()) {
					Toast.makeText(GetPasswordActivity.this, "发送成功，请接收短信",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GetPasswordActivity.this, get.getReason(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				BaseResponse register = (BaseResponse) msg.obj;
				if (register.isSuccess()) {
					Toast.makeText(GetPasswordActivity.this, "修改密码成功",
							Toast.LENGTH_SHORT).show();
					// The page closes only on success, so after a failure the user keeps the
					// entered values and can retry.
					finish();
				} else {
					Toast.makeText(GetPasswordActivity.this,
							"修改密码失败：" + register.getReason(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A failed layout inflation is reported through a queued message rather than a direct
		// toast, and the activity finishes before any view lookup can run.
		try {
			setContentView(R.layout.activity_get_password);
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

		phone = (EditText) findViewById(R.id.id_et_phone);
		checkCode = (EditText) findViewById(R.id.id_et_check_code);
		pwd = (EditText) findViewById(R.id.id_et_password);
		confirmPwd = (EditText) findViewById(R.id.id_et_confirm_password);

		LinearLayout main = (LinearLayout) findViewById(R.id.id_ll_main);
		/* 设置背景 */
		BitmapUtils.initBackground(main);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* 从SharedPreferences中获取用户的上次输入 */
		SharedPreferences prefs = getSharedPreferences(
				"config", MODE_PRIVATE);
		String tempPhone = prefs.getString("vender_phone", null);
		// Both null and an empty stored phone leave the field as typed.
		if (tempPhone != null && tempPhone.length() > 0)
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
		/* 获取验证码 */
		case R.id.id_btn_obtain_check_code: {
			// Validation runs before a thread is started, so an invalid number never reaches the
			// server.
			if (!RegexUtil.isPhone(phone.getText().toString())) {
				Toast.makeText(GetPasswordActivity.this, "手机号码无效",
						Toast.LENGTH_SHORT).show();
				return;
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The network call runs off the main thread; the phone text is read when the
					// thread runs, not when the button was pressed.
					BaseResponse get = Server.registerVenderVerifyingCode(phone.getText().toString(), false);

					System.gc();

					/* 向UI线程报告发送结果 */
					Message msg = new Message();
					msg.what = 2;
					msg.obj = get;
					// Sending to mHandler moves the result back to the main thread, where the
					// toast can be shown.
					mHandler.sendMessage(msg);
				}
			}).start();
			break;
		}
		case R.id.id_btn_modify: {
			/* 如果手机号码格式不正确，直接返回 */
			if (!RegexUtil.isPhone(phone.getText().toString())) {
				Toast.makeText(GetPasswordActivity.this, "手机号码无效",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Both password fields must pass RegexUtil.isWord before they are compared, so a pair
			// of equal but invalid passwords is still rejected.
			if (!RegexUtil.isWord(pwd.getText().toString())
					|| !RegexUtil.isWord(confirmPwd.getText().toString())) {
				Toast.makeText(GetPasswordActivity.this, "密码无效",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!pwd.getText().toString()
					.equals(confirmPwd.getText().toString())) {
				Toast.makeText(GetPasswordActivity.this, "两次输入的密码不一致",
						Toast.LENGTH_SHORT).show();
				break;
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					// confirmPwd is sent, which equals pwd because of the check above; the
					// verification code is not validated locally and is sent as typed, even when
					// empty.
					BaseResponse register = Server.registerVender(phone
							.getText().toString(), checkCode.getText()
							.toString(), confirmPwd.getText().toString(), false);

					System.gc();

					/* 向UI线程报告修改结果 */
					Message msg = new Message();
					msg.what = 3;
					msg.obj = register;
					mHandler.sendMessage(msg);
				}
			}).start();
			break;
		}
		}
	}
}
