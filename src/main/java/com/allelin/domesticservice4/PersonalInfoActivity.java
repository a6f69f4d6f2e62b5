/*
 * Shows and edits the logged-in vendor's profile: name, portrait, birthday, native place,
 * experience, skills, service hours, fee and advantages. Each edit saves the previous value in an
 * old* field and applies the new value to mVender at once. A worker thread then sends the whole
 * vendor with Server.updateInfo and posts the reply to mHandler, using a what code per field. On
 * the main thread the handler hides the progress bar. On success it stores mVender in the
 * application; on failure it restores the saved old value; in both cases it redraws the labels
 * through onResume.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.mouthpeice.InvokeInterface;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.serverbean.DataUrl;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.NetPicTask;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.view.AvailableTimePopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PersonalInfoActivity extends Activity {
	/**
	 * Vendor being edited, read and written by both the UI thread and the worker threads; taken
	 * from the application's operator in onCreate when not already set.
	 */
	Vender mVender;

	/**
	 * Request codes that onActivityResult switches on; gallery and camera both use
	 * REQUEST_PORTRAIT and are told apart by the result's content.
	 */
	private static final int REQUEST_NAME = 0;
	private static final int REQUEST_PORTRAIT = 1;
	private static final int REQUEST_AGE = 2;
	private static final int REQUEST_NATIVE_PLACE = 3;
	private static final int REQUEST_WORK_EXPERENCE = 4;
	private static final int REQUEST_SKILLS = 5;
	private static final int REQUEST_AVAILABLE_TIME = 6;
	private static final int REQUEST_FEE = 7;
	private static final int REQUEST_ADVANTAGES = 8;

	private TextView name;
	private ImageView portrait;
	private TextView age;
	private TextView nativePlace;
	private TextView workExperence;
	private TextView skills;
	private TextView advailableTime;
	private TextView fee;
	private TextView advantages;
	/**
	 * Made visible while an update is pending, and hidden by every handler message or by an early
	 * return on bad input.
	 */
	private ProgressBar progress;

	/**
	 * 旧姓名，供服务器失败还原备份用
	 */
	private String oldName;

	/**
	 * 旧头像，供服务器失败还原备份用
	 */
	private String oldPortrait = null;

	/**
	 * 旧生日，供服务器失败还原备份用
	 */
	private long oldDay;

	/**
	 * 旧籍贯，供服务器失败还原备份用
	 */
	private String oldPlace;

	/**
	 * 旧工作经验，供服务器失败还原备份用
	 */
	private int oldExperience;

	/**
	 * 旧技能，供服务器失败还原备份用
	 */
	private Set<String> oldSkills;

	/**
	 * 旧服务时间段，供服务器失败还原备份用
	 */
	private int[] oldTime;

	/**
	 * 服务时间段选择弹出窗口
	 */
	private AvailableTimePopupWindow popupTime;

	/**
	 * 旧服务费用，供服务器失败还原备份用
	 */
	private double oldFee;

	/**
	 * 旧服务优势，供服务器失败还原备份用
	 */
	private String oldAdvantage;

	/**
	 * Created on the UI thread, so handleMessage runs there. Codes: 1 carries a String to toast, 2
	 * to 9 carry a BaseResponse for hours, name, age, native place, experience, skills, fee and
	 * advantage, and 10 carries a DataUrl for the portrait upload.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress.setVisibility(View.GONE);
			MyApplication application = (MyApplication) getApplication();
			BaseResponse response;
			switch (msg.what) {
			case 1:
				String s = (String) msg.obj;
				Toast.makeText(PersonalInfoActivity.this, s,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				response = (BaseResponse) msg.obj;
				// Success makes the edited vendor the application's operator; failure puts back
				// the value saved before the edit.
				if (response.isSuccess()) {
					application.setOperator(mVender);
					Toast.makeText(PersonalInfoActivity.this, "修改服务时间段成功",
							Toast.LENGTH_SHORT).show();
				} else {
					mVender.setAvailableTime(oldTime);
					Toast.makeText(PersonalInfoActivity.this,
							response.getReason(), Toast.LENGTH_SHORT)
							.show();
				}
				// Redraws every label from mVender, so a rolled-back value replaces the one shown
				// optimistically.
				onResume();
				break;
			case 3:
				response = (BaseResponse) msg.obj;
				if (response.isSuccess()) {
					application.setOperator(mVender);
					Toast.makeText(PersonalInfoActivity.this, "修改名称成功",
							Toast.LENGTH_SHORT).show();
				} else {
					mVender.setName(oldName);
					Toast.makeText(PersonalInfoActivity.this,
							response.getReason(), Toast.LENGTH_SHORT)
							.show();
				}
				onResume();
				break;
			case 4:
				response = (BaseResponse) msg.obj;
				if (response.isSuccess()) {
					application.setOperator(mVender);
					Toast.makeText(PersonalInfoActivity.this, "修改年龄成功",
							Toast.LENGTH_SHORT).show();
				} else {
					mVender.setBirthday(oldDay);
					Toast.makeText(PersonalInfoActivity.this,
							response.getReason(), Toast.LENGTH_SHORT)
							.show();
				}
				onResume();
				break;
			case 5:
				response = (BaseResponse) msg.obj;
				if (response.isSuccess()) {
					application.setOperator(mVender);
					Toast.makeText(PersonalInfoActivity.this, "修改籍贯成功",
							Toast.LENGTH_SHORT).show();
				} else {
					mVender.setNativePlace(oldPlace);
					Toast.makeText(PersonalInfoActivity.this,
							response.getReason(), Toast.LENGTH_SHORT)
							.show();
				}
				onResume();
				break;
			case 6:
				response = (BaseResponse) msg.obj;
				if (response.isSuccess()) {
					application.setOperator(mVender);
					Toast.makeText(PersonalInfoActivity.this, "修改工作经验成功",
							Toast.LENGTH_SHORT).show();
				} else {
					mVender.setWorkExperience(oldExperience);
					Toast.makeText(PersonalInfoActivity.this,
							response.getReason(), Toast.LENGTH_SHORT)
							.show();
				}
				onResume();
				break;
			case 7:
				response = (BaseResponse) msg.obj;
				if (response.isSuccess()) {
					application.setOperator(mVender);
					Toast.makeText(PersonalInfoActivity.this, "修改技能成功",
							Toast.LENGTH_SHORT).show();
				} else {
					mVender.setSkills(oldSkills);
					Toast.makeText(PersonalInfoActivity.this,
							response.getReason(), Toast.LENGTH_SHORT)
							.show();
				}
				onResume();
				break;
			case 8:
				response = (BaseResponse) msg.obj;
				if (response.isSuccess()) {
					application.setOperator(mVender);
					Toast.makeText(PersonalInfoActivity.this, "修改费用单价成功",
							Toast.LENGTH_SHORT).show();
				} else {
					mVender.setFee(oldFee);
					Toast.makeText(PersonalInfoActivity.this,
							response.getReason(), Toast.LENGTH_SHORT)
							.show();
				}
				onResume();
				break;
			case 9:
				response = (BaseResponse) msg.obj;
				if (response.isSuccess()) {
					application.setOperator(mVender);
					Toast.makeText(PersonalInfoActivity.this, "修改优势成功",
							Toast.LENGTH_SHORT).show();
				} else {
					mVender.setAdvantage(oldAdvantage);
					Toast.makeText(PersonalInfoActivity.this,
							response.getReason(), Toast.LENGTH_SHORT)
							.show();
				}
				onResume();
				break;
			// Portrait result: on failure the portrait is restored only when a previous one was
			// recorded. On success the encoded image string held in mVender is replaced by the
			// returned URL, the view reloads from that URL and the vendor is stored in the
			// application.
			case 10:
				progress.setVisibility(View.GONE);
				DataUrl res = (DataUrl) msg.obj;
				if (!res.isSuccess()) {
					Toast.makeText(PersonalInfoActivity.this,
							res.getReason(), Toast.LENGTH_SHORT).show();
					if (oldPortrait != null) {
						mVender.setPortrait(oldPortrait);
					}
				} else {
					mVender.setPortrait(res.getUrl());
					NetPicTask task = new NetPicTask(portrait, 10);
					task.execute(mVender.getPortrait());
					Toast.makeText(PersonalInfoActivity.this, "头像上传成功",
							Toast.LENGTH_SHORT).show();
					MyApplication.getInstance().setOperator(mVender);
				}

				break;
			}
		}
	};

	/**
	 * Called by the hours popup with the chosen range. Only an int[] is handled: two values each
	 * within 0..24 inclusive, e.g. {8, 18}, are saved and sent. Any other array, e.g. {25, 3} or a
	 * single element, only closes the popup and changes nothing.
	 */
	private InvokeInterface listener = new InvokeInterface() {

		@Override
		public void invoke(Object object) {
			if (object != null && object instanceof int[]) {
				int[] time = (int[]) object;
				if (time != null && time.length == 2 && time[0] >= 0
						&& time[0] <= 24 && time[1] >= 0 && time[1] <= 24) {
					// Current hours are kept so that a failed reply (code 2) can restore them.
					oldTime = mVender.getAvailableTime();
					mVender.setAvailableTime(time);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The network call runs off the UI thread; its reply goes back through
							// mHandler so that views are touched only on the main thread.
							BaseResponse response = Server.updateInfo(mVender,
									false);
							System.gc();
							Message msg = new Message();
							msg.what = 2;
							msg.obj = response;
							mHandler.sendMessage(msg);
						}
					}).start();
				} else {
					popupTime.dismiss();
				}
			}
		}
	};

	/**
	 * Binds the views, picks up the vendor and starts loading the portrait image from the vendor's
	 * stored value.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		BitmapUtils.initBackground((RelativeLayout) findViewById(R.id.id_ll_main));
		name = (TextView) findViewById(R.id.id_tv_name_des);
		portrait = (ImageView) findViewById(R.id.id_iv_portrait_des);
		age = (TextView) findViewById(R.id.id_tv_age_des);
		nativePlace = (TextView) findViewById(R.id.id_tv_native_place_des);
		workExperence = (TextView) findViewById(R.id.id_tv_work_experence_des);
		skills = (TextView) findViewById(R.id.id_tv_skills_des);
		advailableTime = (TextView) findViewById(R.id.id_tv_available_time_des);
		fee = (TextView) findViewById(R.id.id_tv_fee_des);
		advantages = (TextView) findViewById(R.id.id_tv_advantages_des);
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		if (mVender == null) {
			MyApplication application = (MyApplication) getApplication();
			mVender = application.getOperator();
		}
		// Any exception while starting the portrait load is printed and the screen still opens.
		try {
			NetPicTask task = new NetPicTask(portrait, 10);
			task.execute(mVender.getPortrait());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders every label from mVender; runs on the normal lifecycle and is also called directly
	 * after each edit and each server reply. For example, age 30 shows "30岁", and a fee of 35.0
	 * shows "35.0元/时".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		name.setText(mVender.getName());
		age.setText(mVender.getAge() + "岁");
		nativePlace.setText(mVender.getNativePlace());
		workExperence.setText(mVender.getWorkExperience() + "年");
		// Each skill description goes on its own line, and trim drops the trailing newline, so
		// {"A","B"} becomes "A\nB" in the order getSkillsDes returns.
		StringBuffer skill = new StringBuffer();
		if (skill != null) {
			for (String s : mVender.getSkillsDes()) {
				skill.append(s).append("\n");
			}
		}
		skills.setText(skill.toString().trim());
		advailableTime.setText(mVender.getAvailableTimeDes());
		fee.setText((mVender.getFee() + "元/时"));
		advantages.setText(mVender.getAdvantage());
	}

	/**
	 * Click target for the screen's buttons. Most edits open an editor with the current value in
	 * the "value" extra; skills travel as a "skills" array, and hours use a popup instead of an
	 * activity.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.id_iv_back:
			finish();
			break;
		case R.id.id_btn_name:
			Intent intent = new Intent(this, ModifyTextActivity.class);
			intent.putExtra("value", name.getText().toString());
			startActivityForResult(intent, REQUEST_NAME);
			break;
		case R.id.id_btn_portrait:
			new AlertDialog.Builder(this)
					.setTitle("头像")
					.setMessage("请选择？")
					.setPositiveButton("从图库",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(
													Intent.ACTION_PICK);
											intent.setType("image/*");// 相片类型
											startActivityForResult(intent,
													REQUEST_PORTRAIT);
										}
									}).start();
								}
							})
					.setNegativeButton("拍照",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											startActivityForResult(intent,
													REQUEST_PORTRAIT);
										}
									}).start();
								}
							}).show();

			break;
		case R.id.id_btn_age:
			intent = new Intent(this, ModifyTextActivity.class);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			// The editor's answer comes back as text and is parsed as yyyy-MM-dd in
			// onActivityResult.
			intent.putExtra("value", mVender.getBirthday());
			startActivityForResult(intent, REQUEST_AGE);
			break;
		case R.id.id_btn_native_place:
			intent = new Intent(this, ModifyTextActivity.class);
			intent.putExtra("value", nativePlace.getText().toString());
			startActivityForResult(intent, REQUEST_NATIVE_PLACE);
			break;
		case R.id.id_btn_work_experence:
			intent = new Intent(this, ModifyTextActivity.class);
			// Sent as the integer's text, e.g. "3"; the answer must parse as an int or the edit is
			// rejected.
			intent.putExtra("value", String.valueOf(mVender.getWorkExperience()));
			startActivityForResult(intent, REQUEST_WORK_EXPERENCE);
			break;
		case R.id.id_btn_skills:
			intent = new Intent(this, ModifyCheckBoxActivity.class);
			// Copies the skill set into an array of exactly its size, in the set's iteration
			// order.
			String[] ski = new String[mVender.getSkills().size()];
			int i = 0;
			for (String s : mVender.getSkills()) {
				ski[i++] = s;
			}
			intent.putExtra("skills", ski);
			startActivityForResult(intent, REQUEST_SKILLS);
			break;
		case R.id.id_btn_available_time:
			int[] time = mVender.getAvailableTime();
			// Kept in a field so the listener can dismiss it when the chosen range is out of
			// bounds.
			popupTime = new AvailableTimePopupWindow(this, listener, time);
			popupTime.showAtLocation((View) findViewById(R.id.id_ll_main),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.id_btn_fee:
			intent = new Intent(this, ModifyTextActivity.class);
			// String.valueOf on a double gives text such as "30.0", which Double.valueOf reads
			// back on return.
			intent.putExtra("value", String.valueOf(mVender.getFee()));
			startActivityForResult(intent, REQUEST_FEE);
			break;
		case R.id.id_btn_advantages:
			intent = new Intent(this, ModifyTextActivity.class);
			intent.putExtra("value", advantages.getText().toString());
			startActivityForResult(intent, REQUEST_ADVANTAGES);
			break;
		}

	}

	/**
	 * Only RESULT_OK is handled, so a cancelled editor changes nothing. Each case saves the old
	 * value, applies the new one and starts a worker that sends the update.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			progress.setVisibility(View.VISIBLE);
			final String value = data.getStringExtra("value");
			switch (requestCode) {
			case REQUEST_NAME:
				oldName = mVender.getName();
				mVender.setName(value);
				new Thread(new Runnable() {
					@Override
					public void run() {
						BaseResponse response = Server
								.updateInfo(mVender, false);
						System.gc();
						Message msg = new Message();
						msg.what = 3;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			case REQUEST_PORTRAIT:
				// The bitmap on screen is released before a new image is decoded, to free memory.
				BitmapUtils.recycle(portrait);
				final Bundle bundle = data.getExtras();
				new Thread(new Runnable() {
					@Override
					public void run() {
						DataUrl response;
						byte[] picBytes;
						// A camera result has no Uri and carries a thumbnail Bitmap under "data".
						// A gallery result has a Uri, which compress reads and scales down.
						Uri uri = data.getData();
						if (uri == null) {
							Bitmap thumbnail = (Bitmap) bundle.get("data");
							picBytes = BitmapUtils.bitmap2bytes(thumbnail, 100);
							if (thumbnail != null) {
								thumbnail.recycle();
								System.gc();
							}
						} else {
							picBytes = compress(uri);
						}
						// The image is stored as a string in the portrait field only for the
						// upload. updateInfo with true returns a DataUrl whose URL replaces it in
						// case 10.
						final String s = BitmapUtils.picBytes2String(picBytes);
						try {
							oldPortrait = mVender.getPortrait();
							mVender.setPortrait(s);
							response = Server.updateInfo(mVender, true);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							response = new DataUrl("发送图片失败，请重新拍摄");
						} finally {
							System.gc();
						}
						Message msg = new Message();
						msg.what = 10;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			case REQUEST_AGE:
				// Expects text such as "1990-05-20" in the default time zone.
				final SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA);

				Date date = null;
				// Birthdays are parsed as yyyy-MM-dd. A parse error hides the progress bar and
				// returns before the old value is saved or mVender is changed.
				try {
					date = fm.parse(value);
				} catch (ParseException e) {
					Toast.makeText(this, "生日格式出错", Toast.LENGTH_SHORT).show();
					progress.setVisibility(View.GONE);
					return;
				}
				// Birthdays are kept as epoch milliseconds; the new value is local midnight of the
				// parsed day.
				oldDay = mVender.getBirthdayLong();
				mVender.setBirthday(date.getTime());
				new Thread(new Runnable() {
					@Override
					public void run() {
						BaseResponse response = Server
								.updateInfo(mVender, false);
						System.gc();
						Message msg = new Message();
						msg.what = 4;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			case REQUEST_NATIVE_PLACE:
				// Native place text is stored as entered, without checks.
				oldPlace = mVender.getNativePlace();
				mVender.setNativePlace(value);
				new Thread(new Runnable() {
					@Override
					public void run() {
						BaseResponse response = Server
								.updateInfo(mVender, false);
						Message msg = new Message();
						msg.what = 5;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			case REQUEST_WORK_EXPERENCE:
				// The old value is saved before parsing. Text such as "3.5" or "abc" throws
				// NumberFormatException, shows a toast and returns with mVender unchanged.
				oldExperience = mVender.getWorkExperience();
				try {
					mVender.setWorkExperience(Integer.valueOf(value));
				} catch (NumberFormatException e) {
					Toast.makeText(this, "只能为整数", Toast.LENGTH_SHORT).show();
					progress.setVisibility(View.GONE);
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						BaseResponse response = Server
								.updateInfo(mVender, false);
						System.gc();
						Message msg = new Message();
						msg.what = 6;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			case REQUEST_SKILLS:
				oldSkills = mVender.getSkills();
				// A missing array gives an empty set; repeated names collapse into one entry. A
				// new set is built, so the saved oldSkills set is not modified here.
				String[] skills = data.getStringArrayExtra("skills");
				Set<String> arrKey = new HashSet<String>();
				if (skills != null) {
					for (String s : skills) {
						arrKey.add(s);
					}
				}
				mVender.setSkills(arrKey);
				new Thread(new Runnable() {
					@Override
					public void run() {
						BaseResponse response = Server
								.updateInfo(mVender, false);
						System.gc();
						Message msg = new Message();
						msg.what = 7;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			case REQUEST_FEE:
				// Parsed as a double, so "35" becomes 35.0; text such as "abc" is rejected like a
				// bad experience value.
				oldFee = mVender.getFee();
				try {
					mVender.setFee(Double.valueOf(value));
				} catch (NumberFormatException e) {
					Toast.makeText(this, "只能为数字", Toast.LENGTH_SHORT).show();
					progress.setVisibility(View.GONE);
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						BaseResponse response = Server
								.updateInfo(mVender, false);
						System.gc();
						Message msg = new Message();
						msg.what = 8;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			case REQUEST_ADVANTAGES:
				// Advantage text is stored as entered, without checks.
				oldAdvantage = mVender.getAdvantage();
				mVender.setAdvantage(value);
				new Thread(new Runnable() {
					@Override
					public void run() {
						BaseResponse response = Server
								.updateInfo(mVender, false);
						System.gc();
						Message msg = new Message();
						msg.what = 9;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			}
			// Runs right after a worker starts, before the server answers: the application already
			// holds the edited vendor and the labels show the new value. A failing reply later
			// restores the field and redraws. The early returns on bad input skip this step.
			MyApplication application = (MyApplication) getApplication();
			application.setOperator(mVender);
			onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// The portrait bitmap is released before the activity is torn down.
		BitmapUtils.recycle(portrait);
		super.onDestroy();
	}

	/**
	 * 按图片文件大小计算采样率，读取并压缩所选图片
	 */
	private byte[] compress(Uri uri) {
		// Looks up the picked image's file path in the MediaStore DATA column. The path is used
		// only to read the file size; the image itself is decoded through the content resolver by
		// Uri.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		File file = new File(img_path == null ? "" : img_path);
		long totalSize = 10000000;
		// Sampling scale from the file size against a 10,000,000-byte budget. A 2,000,000-byte
		// file gives 10,000,000 / 2,000,000 - 1 = 4; a 50,000-byte file gives 199, which is
		// clamped to 100; any file of 10,000,000 bytes or more gives 0 or less, which is raised to
		// 1. A pick without a file path, or one whose size reads 0, also gets 1.
		long times = file.length() == 0 ? 1 : totalSize / file.length() - 1;
		if (times <= 0) {
			times = 1;
		}
		if (times > 100) {
			times = 100;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turns the scale into a decode sample size: 100 / times + 1. A 2,000,000-byte file gives
		// times 4 and sample 26; times 100 gives 2; times 1 gives 101. BitmapFactory may round the
		// sample down to a power of two, so 26 decodes at 1/16 of each side.
		int inSampleSize = (int) (100 / times) + 1;
		options.inSampleSize = inSampleSize;

		// If the Uri cannot be opened, null is returned instead of bytes.
		AssetFileDescriptor assetFileDescriptor;
		try {
			assetFileDescriptor = this.getContentResolver()
					.openAssetFileDescriptor(uri, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// The descriptor is closed as soon as decoding finishes, because the bitmap is already in
		// memory.
		Bitmap pt_bitmap = BitmapFactory.decodeFileDescriptor(
				assetFileDescriptor.getFileDescriptor(), null, options);
		try {
			assetFileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Encoded with quality 100; the bitmap is recycled afterwards because only the bytes are
		// returned.
		byte[] pt_bytes = BitmapUtils.bitmap2bytes(pt_bitmap, 100);
		if (pt_bitmap != null) {
			pt_bitmap.recycle();
			System.gc();
		}
		return pt_bytes;
	}
}
