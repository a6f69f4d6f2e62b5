/*
 * Shows the account screen for the current operator: a login prompt when there is none, or the
 * name, points, sign-in button and share entry when there is one. Network work (the version
 * lookup, sign-in, and the info update after login) runs on short-lived threads, and each thread
 * posts a Message to mHandler, which switches on msg.what to update views on the main thread.
 * mVender is reassigned from MainActivity, MyApplication or Util depending on the path, so it
 * holds whichever source was read last. onResume compares the installed versionName with the
 * server's version and sets needUpdate, and the update click reads needUpdate to decide whether to
 * start the download service.
 */
package com.allelin.domesticservice4.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.WelcomeActivity;
import com.allelin.domesticservice4.LoginActivity;
import com.allelin.domesticservice4.MainActivity;
import com.allelin.domesticservice4.MeMoreActivity;
import com.allelin.domesticservice4.ModifyPasswordActivity;
import com.allelin.domesticservice4.PersonalInfoActivity;
import com.allelin.domesticservice4.PointsActivity;
import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.SuggestionActivity;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.AppVersionName;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.serverbean.Signup;
import com.allelin.domesticservice4.service.ApkUpdateService;
import com.allelin.domesticservice4.service.NewAppointedService;
import com.allelin.domesticservice4.service.PositionService;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.Constant;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.utils.Util;
import com.allelin.domesticservice4.utils.VersionUtil;
import com.allelin.domesticservice4.view.AddPointsPopupWindow;

public class FragmentMe extends BaseFragment {
	/**
	 * Request code for LoginActivity, used by the login row and by isLogin; onActivityResult
	 * reacts only to this code.
	 */
	private static final int LOGIN = 0;
	private View mView;
	private ScrollView scrollView;
	private LinearLayout loginLay, hasLoginLay;
	private TextView des, update;
	private Button login, sign;
	private LinearLayout estimateDes;
	private TextView pointsDes;
	private Vender mVender;
	/**
	 * Only ever set to true, by mHandler case 4 when the server reports a newer version.
	 */
	private boolean needUpdate = false;
	/**
	 * Installed versionName, filled in onResume before the server lookup thread starts, so case 4
	 * always compares against it.
	 */
	private String ver = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_me, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView, so checkOperator at the end runs
		// only after every field it touches is assigned.
		scrollView = (ScrollView) mView.findViewById(R.id.scroll_view);
		loginLay = (LinearLayout) mView.findViewById(R.id.id_lay_login);
		hasLoginLay = (LinearLayout) mView.findViewById(R.id.id_lay_hasLogin);
		login = (Button) mView.findViewById(R.id.id_btn_login);
		sign = (Button) mView.findViewById(R.id.id_btn_sign);
		des = (TextView) mView.findViewById(R.id.id_tv_des);
		update = (TextView) mView.findViewById(R.id.id_tv_apk_update_des);
		estimateDes = (LinearLayout) mView
				.findViewById(R.id.id_btn_tell_friends);
		pointsDes = (TextView) mView.findViewById(R.id.id_tv_points_des);
		ImageView iconEnter2 = (ImageView) mView
				.findViewById(R.id.id_iv_enter2);
		ImageView iconEnter3 = (ImageView) mView
				.findViewById(R.id.id_iv_enter3);
		ImageView iconEnter4 = (ImageView) mView
				.findViewById(R.id.id_iv_enter4);
		ImageView iconEnter5 = (ImageView) mView
				.findViewById(R.id.id_iv_enter5);
		ImageView iconEnter6 = (ImageView) mView
				.findViewById(R.id.id_iv_enter6);
		ImageView iconEnter8 = (ImageView) mView
				.findViewById(R.id.id_iv_enter8);
		ImageView iconEnter9 = (ImageView) mView
				.findViewById(R.id.id_iv_enter9);

		// Each arrow icon wraps the enter image fetched from BitmapCache at 50 by 50 in its own
		// BitmapDrawable; onPause clears that cache.
		iconEnter2.setBackgroundDrawable(new BitmapDrawable(BitmapCache
				.getInstance().getBitmap(R.drawable.enter,
						MyApplication.getInstance().getApplicationContext(), 50, 50)));
		iconEnter3.setBackgroundDrawable(new BitmapDrawable(BitmapCache
				.getInstance().getBitmap(R.drawable.enter,
						MyApplication.getInstance().getApplicationContext(), 50, 50)));
		iconEnter4.setBackgroundDrawable(new BitmapDrawable(BitmapCache
				.getInstance().getBitmap(R.drawable.enter,
						MyApplication.getInstance().getApplicationContext(), 50, 50)));
		iconEnter5.setBackgroundDrawable(new BitmapDrawable(BitmapCache
				.getInstance().getBitmap(R.drawable.enter,
						MyApplication.getInstance().getApplicationContext(), 50, 50)));
		iconEnter6.setBackgroundDrawable(new BitmapDrawable(BitmapCache
				.getInstance().getBitmap(R.drawable.enter,
						MyApplication.getInstance().getApplicationContext(), 50, 50)));
		iconEnter8.setBackgroundDrawable(new BitmapDrawable(BitmapCache
				.getInstance().getBitmap(R.drawable.enter,
						MyApplication.getInstance().getApplicationContext(), 50, 50)));
		iconEnter9.setBackgroundDrawable(new BitmapDrawable(BitmapCache
				.getInstance().getBitmap(R.drawable.enter,
						MyApplication.getInstance().getApplicationContext(), 50, 50)));

		// Sets the initial logged-in or logged-out layout; mHandler case 3 and logout run it
		// again.
		checkOperator();
	}
	@Override
    public void onResume() {
        super.onResume();
        // The operator comes from MainActivity here, while checkOperator reads MyApplication; with
        // no operator, neither the points nor the version check are refreshed.
        mVender = ((MainActivity) getActivity()).getCurrentOperator();
        if (mVender != null) {
            estimateDes.setVisibility(View.VISIBLE);
            // Points are shown with the 分 suffix, so 12 points displays "12分".
            pointsDes.setText(String.valueOf(mVender.getPoints()) + "分");
            //拿到本地软件的版本号,开始执行
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo info = null;
            try {
                info = pm.getPackageInfo(getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the package lookup fails, info stays null and no server request is made, so
            // needUpdate keeps its previous value.
            if (info == null) {
                Toast.makeText(getActivity(), "获取本机APP版本信息失败", Toast.LENGTH_SHORT).show();
            } else {
                ver = info.versionName;
                //获取服务器端相应的版本号
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppVersionName version = Server.getAppVersionName();
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = version;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
	}
	
	/**
	 * Receives results from the worker threads and applies them to views; case 1 only shows its
	 * String payload as a toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String s = (String) msg.obj;
				Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Signup response = (Signup) msg.obj;
				// On success the operator is saved through Util, a "+2积分" popup appears 150 px
				// below the top, and the points from the response replace mVender's points before
				// MyApplication and the label are refreshed; on failure the reason is toasted.
				if (response.isSuccess() == true) {
					Util.setVender(getActivity(), mVender);
					AddPointsPopupWindow popup = new AddPointsPopupWindow(
							(MainActivity) getActivity(), "+2积分",
							R.color.yellow);
					popup.showAtLocation((View) mView.findViewById(R.id.id_ll_me),
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					mVender.setPoints(response.getPoints());
					MyApplication.getInstance().setOperator(mVender);
					pointsDes.setText(String.valueOf(mVender.getPoints())
							+ "分");
				} else {
					Toast.makeText(getActivity(), response.getReason(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// The update response in msg.obj is not read; the layout is simply redrawn from
				// MyApplication's operator.
				checkOperator();
				break;
			case 4:
                AppVersionName versionResponse = (AppVersionName) msg.obj;
                if (versionResponse.isSuccess() == true) {
                    String version = versionResponse.getVersion();
                    // When VersionUtil.compare ranks the server version above the installed one,
                    // the newer version is shown in red and needUpdate is set; otherwise the
                    // installed version is shown in black.
                    if (VersionUtil.compare(version, ver) > 0) {
                        update.setText(version);
                        needUpdate = true;
                        update.setTextColor(Color.RED);
                    } else {
                        update.setText(ver);
                        update.setTextColor(Color.BLACK);
                    }
                } else {
                    Toast.makeText(getActivity(), versionResponse.getReason(), Toast.LENGTH_SHORT).show();
                }
                break;
			case 100:
				logout();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.id_lay_login:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// Started through the host activity, so Android delivers the result to the activity's
			// onActivityResult.
			getActivity().startActivityForResult(intent, LOGIN);
			break;
		case R.id.id_btn_sign: //签到
			// Sign-in sends the operator stored by Util, not MainActivity's copy, and the result
			// returns as msg.what 2.
			mVender = Util.getVender(getActivity());
			new Thread(new Runnable() {

				@Override
				public void run() {
					Signup response = Server.signup(mVender);
					System.gc();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}
			}).start();
			break;
			
		case R.id.id_btn_personal_info:
			if (isLogin()) {
				intent = new Intent(getActivity(), PersonalInfoActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.id_btn_points://qurey points
			if (isLogin()) {
				intent = new Intent(getActivity(), PointsActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.id_btn_tell_friends:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			// The shared text carries the same download address that the update case passes to
			// ApkUpdateService.
			sendIntent.putExtra(Intent.EXTRA_TEXT, "这是安家保洁的下载地址，点击链接就可以下载了：" + Constant.APP_SERVER_URL + Constant.UPDATE_URL);
			sendIntent = Intent.createChooser(sendIntent, "分享");
			startActivity(sendIntent);
			break;
			
		case R.id.id_btn_suggestion_feedback:
			if (isLogin()) {
				intent = new Intent(getActivity(), SuggestionActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.id_btn_apk_update:  //apk自动更新
            // Until the onResume version check has returned with a newer version, this click
            // reports that the app is already up to date.
            if (needUpdate) {
                MyApplication.getInstance().getProtocalAndAuthority();
                intent = new Intent(getActivity(), ApkUpdateService.class);
                // The extras carry the apk file name to save and the download URL.
                intent.putExtra("Key_App_Name", "com.allelin.domestic_servant.apk");
                intent.putExtra("Key_Down_Url", Constant.APP_SERVER_URL + Constant.UPDATE_URL);
                getActivity().startService(intent);
                Toast.makeText(getActivity(), "正在下载最新版本", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
            }
			break;
			
		case R.id.id_btn_more:
			intent = new Intent(getActivity(), MeMoreActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.id_btn_modify_password: //modify password
			// This check tests the operator's name rather than the phone that isLogin checks, and
			// it shows a toast instead of opening login.
			MyApplication application = (MyApplication) getActivity()
			.getApplication();
	mVender = application.getOperator();
	if (mVender == null
			|| mVender.getName() == null
			|| mVender.getName().length() == 0) {
		Toast.makeText(getActivity(), "您还没有登录", Toast.LENGTH_SHORT).show();
	} else {
		Intent ma = new Intent(getActivity(), ModifyPasswordActivity.class);
		startActivity(ma);
	}
			break;
			
		case R.id.id_btn_logout: //logout
			// Only the positive button acts: it posts msg.what 100 from a worker thread so that
			// logout runs on the handler's thread. The negative button has a null listener and
			// just dismisses the dialog.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					getActivity()).setTitle("确认信息").setMessage("您忍心离开吗？")
					.setPositiveButton("离开",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {
							            @Override
							            public void run() {
							                Message msg = new Message();
							                msg.what = 100;
	                                        mHandler.sendMessage(msg);
							            }
							        }).start();
								}
							}).setNegativeButton("再看看", null);
			alertDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Order matters: clear the operator, refresh the views, clear the saved flags and credentials,
	 * stop both services, then open WelcomeActivity and end the process.
	 */
	private void logout() {
		((MainActivity)getActivity()).setCurrentOperator(null);
		// Redraws the layout from MyApplication's operator.
		checkOperator();
		
		Intent service = new Intent(getActivity(), PositionService.class);
		SharedPreferences prefs = getActivity().getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		// One editor collects all four preference changes in "config", and the commit below writes
		// them together.
		e.putBoolean("position_report", false);
		getActivity().stopService(service);

		Intent service2 = new Intent(getActivity(), NewAppointedService.class);
		e.putBoolean("new_appointed", false);
		// The saved login phone and password are overwritten with empty strings.
		e.putString("login_phone", "");
		e.putString("login_password", "");

		e.commit();
		getActivity().stopService(service2);

		Intent intent = new Intent(getActivity(), WelcomeActivity.class);
		startActivity(intent);
		scrollView.scrollTo(0, 0);
		// The process ends right after WelcomeActivity is requested, so nothing after this line
		// runs.
		System.exit(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only LOGIN with RESULT_OK does work: the operator stored by Util is sent through
		// Server.updateInfo with false, and msg.what 3 then redraws the layout.
		switch (requestCode) {
		case LOGIN:
			if (resultCode == Activity.RESULT_OK) {
				mVender = Util.getVender(getActivity());
				new Thread(new Runnable() {
					public void run() {
						BaseResponse response = Server.updateInfo(mVender,
								false);
						System.gc();
						Message msg = new Message();
						msg.what = 3;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
			break;

		default:
			break;
		}
	}

	private void checkOperator() {
		// A null operator selects the logged-out layout: the login row is clickable, the points
		// are blank, and the sign-in and share entries are hidden.
		mVender = MyApplication.getInstance().getOperator();
		if (mVender == null) {
			loginLay.setEnabled(true);
			login.setText("立即登录");
			hasLoginLay.setVisibility(View.GONE);
			des.setText("10秒完成注册，开始品质生活之旅");
			pointsDes.setText("");
			sign.setVisibility(View.GONE);
			estimateDes.setVisibility(View.GONE);
		} else {
			loginLay.setEnabled(false);
			// When logged in, the login row is disabled and the button shows the name followed by
			// 登录成功.
			login.setText(mVender.getName() + "登录成功");
			hasLoginLay.setVisibility(View.VISIBLE);
			des.setText("开始品质生活之旅");
			sign.setVisibility(View.VISIBLE);
			estimateDes.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns true only when the operator has a non-empty phone; otherwise it starts LoginActivity
	 * from this fragment with LOGIN and returns false, so the requested screen opens only on a
	 * later click.
	 */
	private boolean isLogin() {
		MyApplication application = (MyApplication) getActivity()
				.getApplication();
		mVender = application.getOperator();
		if (mVender == null || mVender.getPhone() == null
				|| mVender.getPhone().length() == 0) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, LOGIN);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onPause() {
		// The cache is cleared before super; onActivityCreated filled it with the arrow icons.
		BitmapCache.getInstance().clearCache();
		super.onPause();
	}
}
