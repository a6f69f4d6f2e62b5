/*
 * Registers a vendor account with a phone number, a verification code and a password. Server calls
 * run on new background threads, and each result returns to the main thread as a Message to
 * mHandler, where msg.what picks the action. A successful code request starts a countdown thread
 * that posts one label per second and then a reset message. Register checks the input locally
 * first and keeps its button disabled until the reply arrives.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.serverbean.RegisterVerifyingCode;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.RegexUtil;
import com.allelin.domesticservice4.utils.Server;

public class RegisterActivity extends Activity {

	private Button registerBtn, codeBtn;
	private EditText phone, checkCode, pwd, confirmPwd;

	/**
	 * what codes: 1 shows a toast, 2 sets the countdown label, 3 re-enables the code button, 4
	 * handles the register reply, 5 handles the code-request reply.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					{
						String s = (String) msg.obj;
						Toast.makeText(RegisterActivity.this, s, Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					{
						String text = (String) msg.obj;
						codeBtn.setText(text);
					}
					break;
				case 3:
					{
						codeBtn.setEnabled(true);
						String text = (String) msg.obj;
						codeBtn.setText(text);
					}
					break;
				case 4:
					{
						registerBtn.setEnabled(true);
						BaseResponse register = (BaseResponse) msg.obj;
						if (register.isSuccess()) {
							Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							// The screen closes only on success; on failure the form stays open
							// with its input, and the button is already enabled again.
							finish();
						} else {
							Toast.makeText(RegisterActivity.this, "注册失败：" + register.getReason(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 5:
					{
						RegisterVerifyingCode verifyingCode = (RegisterVerifyingCode) msg.obj;
						if (verifyingCode.isSuccess()) {
							// The period is counted down in seconds, one label per loop pass after
							// a one-second wait.
							final int period = verifyingCode.getValidityPeriod();
							// Disabled so no second code request can start during the countdown;
							// only a what-3 message enables it again.
							codeBtn.setEnabled(false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Example: period 3 posts labels for 2, 1 and 0 seconds, one
									// second apart, then the reset about 3 seconds after the
									// start; a period of 0 or less skips the loop and resets at
									// once.
									for (int k = period - 1; k >= 0; k--) {
										Message msg = mHandler.obtainMessage();
										msg.what = 2;
										msg.obj = k + "秒";
										msg.sendToTarget();
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									Message msg = mHandler.obtainMessage();
									msg.what = 3;
									msg.obj = "获取验证码";
									msg.sendToTarget();
								}
							}).start();
						} else {
							Toast.makeText(RegisterActivity.this, verifyingCode.getReason(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_register);
		}catch(Exception e){
			Message msg = mHandler.obtainMessage();
			msg.obj = "主人，我内存太小，无法加载页面";
			// what 1 routes this to the toast case.
			msg.what = 1;
			msg.sendToTarget();
			finish();
			return;
		}
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		phone = (EditText) findViewById(R.id.id_et_phone);
		checkCode = (EditText) findViewById(R.id.id_et_check_code);
		pwd = (EditText) findViewById(R.id.id_et_password);
		confirmPwd = (EditText) findViewById(R.id.id_et_confirm_password);
		codeBtn = (Button) findViewById(R.id.id_btn_obtain_check_code);
		registerBtn = (Button) findViewById(R.id.id_btn_register);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void doClick(View v) {
		switch (v.getId()) {
			case R.id.id_iv_back:
				finish();
				break;
			case R.id.id_btn_obtain_check_code:
				// The phone number is checked on the main thread; the worker reads the field again
				// when it runs.
				if (RegexUtil.isPhone(phone.getText().toString())) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							RegisterVerifyingCode verifyingCode = Server.registerVenderVerifyingCode(phone.getText().toString(), true);
							System.gc();
							Message msg = new Message();
							msg.what = 5;
							msg.obj = verifyingCode;
							mHandler.sendMessage(msg); 
						}
					}).start();
				} else {
					Toast.makeText(RegisterActivity.this, "手机号码无效", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.id_btn_register:
				if (!RegexUtil.isPhone(phone.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "手机号码无效", Toast.LENGTH_SHORT).show();
				} else if (!(RegexUtil.isWord(pwd.getText().toString()) && RegexUtil.isWord(confirmPwd.getText().toString()))) {
					Toast.makeText(RegisterActivity.this, "密码无效", Toast.LENGTH_SHORT).show();
				} else if (!pwd.getText().toString().equals(confirmPwd.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					// Disabled so repeated taps cannot send duplicate registrations; the what-4
					// handler enables it again.
					registerBtn.setEnabled(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Sends the confirm field, which the checks above have already shown
							// to equal the password field.
							BaseResponse register = Server.registerVender(phone.getText().toString(), checkCode.getText().toString(), confirmPwd.getText().toString(), true);
							System.gc();
							Message msg = new Message();
							msg.what = 4;
							msg.obj = register;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
				break;
		}
	}

}
