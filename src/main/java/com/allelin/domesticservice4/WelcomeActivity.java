/*
 * Shows an animated splash screen while it checks the server setup, loads business types and
 * statuses, and signs in with a saved login, then moves on to the main or login screen. A timer
 * thread waits two seconds and calls start() unless a check has cleared netAvailable; a missing
 * server address sends the user to the city screen instead. The sign-in thread reports through
 * mHandler, which on success stores the operator, starts location updates and the position and
 * new-order services, and sets flags in the "config" preferences that the location listener reads.
 * hasUser, netAvailable and the coordinates are written from worker threads.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.serverbean.VenderLogin;
import com.allelin.domesticservice4.service.LocationService;
import com.allelin.domesticservice4.service.NewAppointedService;
import com.allelin.domesticservice4.service.PositionService;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.Server;

public class WelcomeActivity extends Activity {

    private LocationService locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup, including inflating the layout, shows a toast through
        // mHandler and closes the screen before the timer thread starts.
        try {
            setContentView(R.layout.activity_welcome);
            welcome = (ImageView) findViewById(R.id.id_iv_welcome);
            jump = (Button) findViewById(R.id.id_btn_jump);

            //百度统计与定位
            StatService.setSendLogStrategy(WelcomeActivity.this,
                    SendStrategyEnum.APP_START, 1, false);
            locationService = ((MyApplication) getApplication()).locationService;
            //注册监听
            locationService.registerListener(mListener);
            //根据Intent中的参数改变定位配置参数
            int type = getIntent().getIntExtra("from", 0);
            // The from extra defaults to 0, giving the default client option; 1 selects
            // getOption(), and any other value leaves the option unchanged.
            if (type == 0) {
                locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            } else if (type == 1) {
                locationService.setLocationOption(locationService.getOption());
            }
        } catch (Exception e) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "主人，我内存太小，无法加载页面";
            msg.sendToTarget();
            finish();
            return;
        }
        // The field thread t starts here; it is a different thread from the sign-in thread also
        // named t below.
        t.setName("start_main");
        t.start();

        final AnimationSet as = new AnimationSet(true);
        TranslateAnimation an1 = new TranslateAnimation(-4, 4, 0, 0);
        an1.setDuration(1600);
        an1.setRepeatCount(Animation.INFINITE);
        an1.setRepeatMode(Animation.REVERSE);
        as.addAnimation(an1);
        welcome.setBackgroundResource(R.drawable.welcome);
        jump.setVisibility(View.GONE);
        welcome.startAnimation(as);

        //检测是否设置服务器地址
        String str = MyApplication.getInstance().getProtocalAndAuthority();
        // netAvailable is cleared so the timer does not also open a screen; finish() does not
        // return, so the rest of onCreate still runs for this call.
        if (str == null || str.length() == 0) {
            netAvailable = false;
            Intent intent = new Intent(this, SetCityActivity.class);
            intent.putExtra("start_main", true);
            startActivity(intent);
            finish();
        }
        //获取业务类型列表
        Thread typesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication app = (MyApplication) getApplication();
                // A null list means the load failed; clearing netAvailable stops the timer's
                // automatic start, and the user is told by toast.
                if (app.getBusinessTypes() == null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "服务器响应失败";
                    mHandler.sendMessage(msg);
                    netAvailable = false;
                }
            }
        });
        typesThread.start();

        Thread statusesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication app = (MyApplication) getApplication();
                if (app.getBusinessStatuses() == null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "服务器响应失败";
                    mHandler.sendMessage(msg);
                    netAvailable = false;
                }
            }
        });
        statusesThread.start();

        //判断是否已经登录
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        final String phone = sp.getString("login_phone", "");
        final String password = sp.getString("login_password","");

        // Both saved values must be non-empty to try a sign-in; otherwise the skip button is shown
        // at once.
        if (phone != null && phone.length()>0 && password != null && password.length() >0){
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; if the timer fires before this returns, hasUser is
                    // still false and start() opens the login screen.
                    VenderLogin vl = Server.getVender(WelcomeActivity.this,phone,password);
                    // Set only when the server knows the saved login, so start() picks
                    // MainActivity for a logged-in user and LoginActivity otherwise.
                    hasUser = vl.isSuccess() && vl.getVender() != null;
                    System.gc();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = vl;
                    mHandler.sendMessage(msg);
                }
            });
            t.start();
        }else{
            jump.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Chooses the next screen from hasUser at call time and closes the splash; it is called from
     * the timer thread as well as from doClick.
     */
    public void start() {

        Intent intent;
        if (hasUser) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        // -----------location config ------------
        locationService.unregisterListener(mListener);
        // Only the client this screen started is stopped; the city screen may be using it now.
        if (locating) {
            locationService.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Interrupting the timer while it sleeps makes it skip start(), so backing out does not
        // open another screen.
        if (t.isAlive()) {
            t.interrupt();
        }
        finish();
    }

    public void doClick(View view) {
        if (view.getId() == R.id.id_btn_jump) {
            // The skip button works only while the timer is still alive; interrupting it first
            // keeps start() from running twice.
            if (t.isAlive()) {
                t.interrupt();
                start();
            }
        }
    }


    /**
     * Created on the UI thread with the activity, so messages from worker threads are handled
     * there: what 1 shows msg.obj as toast text, what 2 carries the VenderLogin result.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    Toast.makeText(WelcomeActivity.this, result, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    VenderLogin vl = (VenderLogin)msg.obj;
                    MyApplication application = (MyApplication) getApplication();
                    if (vl.isSuccess()){
                        if (vl.getVender() != null){
                            jump.setVisibility(View.VISIBLE);
                            //保存用户相关信息
                            application.setOperator(vl.getVender());
                            //启动定位服务，上传位置信息
                            locationService.start();
                            locating = true;
                            final Intent intent = new Intent(WelcomeActivity.this,PositionService.class);
                            // These are the field values at this moment, which stay 0.0 until
                            // onReceiveLocation has stored a fix.
                            intent.putExtra("latitude",latitude);
                            intent.putExtra("longitude",longitude);
                            Log.d("suny","已经定位");
                            //设置标志，标志已经上传位置信息，在定位更新位置时，直接使用经纬度上传。
                            SharedPreferences sp = getSharedPreferences("config",MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // position_report makes later fixes in mListener start
                            // PositionService, and vender_phone is the number those fixes are sent
                            // under.
                            editor.putBoolean("position_report",true);
                            editor.putString("vender_phone",vl.getVender().getPhone());
                            final Intent appointedIntent = new Intent(WelcomeActivity.this,NewAppointedService.class);
                            editor.putBoolean("new_appointed",true);
                            editor.commit();
                            // Both services are started after commit(), so the flags are already
                            // saved when they start.
                            Thread positionThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    startService(intent);
                                }
                            });
                            positionThread.start();
                            Thread appointedThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    startService(appointedIntent);
                                }
                            });
                            appointedThread.start();
                        }else{
                            Toast.makeText(WelcomeActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(WelcomeActivity.this,vl.getReason(),Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private ImageView welcome;
    private Button jump;
    private boolean netAvailable = true;
    private boolean hasUser = false;

    /**
     * Splash timer: sleeps two seconds and opens the next screen only if netAvailable is still
     * true; an interrupt from back or skip lands in the catch and ends it without starting
     * anything.
     */
    private Thread t = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
                if (netAvailable) {
                    start();
                }
            } catch (Exception e) {
                //已被主线程中断，不需要做任何操作
            }
        }
    });

    @Override
    protected void onPause() {
        StatService.onPause(this);
        BitmapUtils.recycle(welcome);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    //定位部分
    private double latitude;
    private double longitude;
    private boolean locating;

    /**
     * Called for each fix once locationService runs; it keeps the coordinates for later service
     * intents and sends every fix to the server on a new thread, using the phone saved under
     * vender_phone.
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
            SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
            final String phone = sp.getString("vender_phone", "");
            // The flag is written only after a successful sign-in in mHandler, so fixes before
            // that reach the server but not PositionService.
            if (sp.getBoolean("position_report", false)) {
                // hands the fix on to PositionService, which reports nothing while it has none
                startService(new Intent(WelcomeActivity.this, PositionService.class)
                        .putExtra("latitude", latitude).putExtra("longitude", longitude));
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Server.sendLocation(phone, longitude, latitude);
                }
            });
            t.start();
        }
    };

}
