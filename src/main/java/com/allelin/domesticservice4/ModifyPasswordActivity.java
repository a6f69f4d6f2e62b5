/*
 * Changes the operator's password after checking the old one against the copy held in memory.
 * doClick validates the fields with RegexUtil.isWord, writes the new password into the shared
 * Vender and sends it with Server.updateInfo on a background thread. The response comes back
 * through mHandler on the UI thread. The handler shows the result, puts the old password back into
 * the Vender on failure, and closes the screen.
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
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.RegexUtil;
import com.allelin.domesticservice4.utils.Server;

public class ModifyPasswordActivity extends Activity {

	private EditText oldPassword;

	private EditText newPassword;

	private EditText confirm;

	private Vender mVender;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					String s = (String) msg.obj;
					Toast.makeText(ModifyPasswordActivity.this, s, Toast.LENGTH_SHORT).show();
					break;
				}
				case 2: {
					BaseResponse response = (BaseResponse) msg.obj;
					String result;
					if (response.isSuccess()) {
						result = "修改成功";
					} else {
						result = response.getReason();
						// Undoes the setPwd from doClick so the in-memory operator matches the
						// password the server kept; the old-password field still holds what the
						// user typed.
						mVender.setPwd(oldPassword.getText().toString());
					}
					Toast.makeText(ModifyPasswordActivity.this, result, Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_modify_password);
		} catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.obj = "主人，我内存太小，无法加载页面";
			msg.what = 1;
			msg.sendToTarget();
			finish();
			return;
		}
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));

		oldPassword = (EditText) findViewById(R.id.id_et_old_password);
		newPassword = (EditText) findViewById(R.id.id_et_new_password);
		confirm = (EditText) findViewById(R.id.id_et_confirm);

		MyApplication application = (MyApplication) getApplication();
		mVender = application.getOperator();


	}

	public void doClick(View v) {
		switch (v.getId()) {
			case R.id.id_iv_back: {
				finish();
				break;
			}

			case R.id.id_btn_sure: {

				// The old password must pass isWord and equal the Vender's current password. The
				// new password and its confirmation must both pass isWord and match character for
				// character.
				if (!RegexUtil.isWord(oldPassword.getText().toString()) ||
						!mVender.getPwd().equals(oldPassword.getText().toString())) {
					Toast.makeText(this, "旧密码无效 ", Toast.LENGTH_SHORT).show();
				} else if (!RegexUtil.isWord(newPassword.getText().toString()) ||
						!RegexUtil.isWord(confirm.getText().toString()) ||
						!newPassword.getText().toString().equals(confirm.getText().toString())) {
					Toast.makeText(this, "新密码无效", Toast.LENGTH_SHORT).show();
				} else {
					// Set before the request because updateInfo is given the whole Vender; the
					// handler restores the old value if the server refuses.
					mVender.setPwd(newPassword.getText().toString());
					new Thread(new Runnable() {

						public void run() {
							BaseResponse response = Server.updateInfo(mVender, false);
							System.gc();
							Message msg = new Message();
							msg.what = 2;
							msg.obj = response;
							mHandler.sendMessage(msg);
						}
					}).start();
				}

				break;
			}

		}
	}


}
