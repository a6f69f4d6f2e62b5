/*
 * Shows the current five level icons beside those of the next level, asks the server on a worker
 * thread how many points the next level costs, and lets the user spend them on an upgrade. Both
 * worker threads pass their replies to mHandler, which updates the views: reply code 2 carries the
 * cost, 3 the upgrade result, and 1 a toast text. The fields pointsRequired and nurse are shared
 * between these steps. The cost reply sets pointsRequired, and a successful upgrade shows that
 * value, rewrites nurse from the server reply and calls onResume again to reload everything.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.Upgrade;
import com.allelin.domesticservice4.serverbean.UpgradeRequired;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.utils.Util;
import com.allelin.domesticservice4.view.AddPointsPopupWindow;

public class UpgradeActivity extends Activity {
    private ImageView from1, from2, from3, from4, from5, to1, to2, to3, to4, to5;
    private TextView points;
    private Button upgrade;
    private ProgressBar progress;
    private Vender nurse;
    /**
     * Stays -1 until a successful cost reply arrives, and the upgrade popup shows this value as
     * the deduction.
     */
    private int pointsRequired = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        BitmapUtils.initBackground((RelativeLayout) findViewById(R.id.id_ll_main));
        from1 = (ImageView) findViewById(R.id.id_iv_from1);
        from2 = (ImageView) findViewById(R.id.id_iv_from2);
        from3 = (ImageView) findViewById(R.id.id_iv_from3);
        from4 = (ImageView) findViewById(R.id.id_iv_from4);
        from5 = (ImageView) findViewById(R.id.id_iv_from5);
        to1 = (ImageView) findViewById(R.id.id_iv_to1);
        to2 = (ImageView) findViewById(R.id.id_iv_to2);
        to3 = (ImageView) findViewById(R.id.id_iv_to3);
        to4 = (ImageView) findViewById(R.id.id_iv_to4);
        to5 = (ImageView) findViewById(R.id.id_iv_to5);
        points = (TextView) findViewById(R.id.id_tv_points);
        upgrade = (Button) findViewById(R.id.id_btn_upgrade);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setIndeterminate(false);
        // Only the points-required reply first enables the button, so upgrading waits until the
        // cost is known.
        upgrade.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so the icons and the points check use whatever Util holds
        // now, including a level set by a successful upgrade.
        nurse = Util.getVender(this);
        progress.setVisibility(View.VISIBLE);
        // The cost request runs off the UI thread, and its reply reaches the views only through
        // mHandler as message 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpgradeRequired response = Server.getPointsUpgradeRequired(nurse);
                System.gc();
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.obj = response;
                msg.sendToTarget();
            }
        }).start();
        // The array must hold at least five bitmaps, with index 0 going to from1 and index 4 to
        // from5; the same layout applies to the to row below.
        Bitmap[] maps = nurse.getLevelMaps(this, false);
        System.gc();
        from5.setBackgroundDrawable(new BitmapDrawable(maps[4]));
        from4.setBackgroundDrawable(new BitmapDrawable(maps[3]));
        from3.setBackgroundDrawable(new BitmapDrawable(maps[2]));
        from2.setBackgroundDrawable(new BitmapDrawable(maps[1]));
        from1.setBackgroundDrawable(new BitmapDrawable(maps[0]));
        // temporarily raise the level to render the next level's icons, then restore it
        nurse.setLevel(nurse.getLevel() + 1);
        maps = nurse.getLevelMaps(this, true);
        System.gc();
        to5.setBackgroundDrawable(new BitmapDrawable(maps[4]));
        to4.setBackgroundDrawable(new BitmapDrawable(maps[3]));
        to3.setBackgroundDrawable(new BitmapDrawable(maps[2]));
        to2.setBackgroundDrawable(new BitmapDrawable(maps[1]));
        to1.setBackgroundDrawable(new BitmapDrawable(maps[0]));
        nurse.setLevel(nurse.getLevel() - 1);
    }

    /**
     * Handles taps on the back image and the upgrade button; any other view id matches no case and
     * does nothing.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_back:
                finish();
                break;
            case R.id.id_btn_upgrade:
                progress.setVisibility(View.VISIBLE);
                // Disabled until the reply, so a second tap sends no second upgrade.
                upgrade.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is posted as message 3, and the button stays disabled until it
                        // arrives.
                        Upgrade response = Server.upgrade(nurse);
                        System.gc();
                        Message msg = mHandler.obtainMessage();
                        msg.what = 3;
                        msg.obj = response;
                        msg.sendToTarget();
                    }
                }).start();
                break;
        }
    }

    /**
     * A Handler built without a Looper argument uses the Looper of the thread that creates it,
     * here the one constructing the activity, so handleMessage can touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The upgrade failure branch below posts the server's reason here.
                case 1:
                    String s = (String) msg.obj;
                    Toast.makeText(UpgradeActivity.this, s, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    progress.setVisibility(View.GONE);
                    UpgradeRequired response = (UpgradeRequired) msg.obj;
                    // After a failed cost request the button stays disabled until the next resume
                    // asks again.
                    if (!response.isSuccess()) {
                        upgrade.setEnabled(false);
                        Toast.makeText(UpgradeActivity.this, response.getReason(), Toast.LENGTH_SHORT).show();
                        points.setText("无法获取所需积分");
                    } else {
                        pointsRequired = response.getPoints();
                        // The points check sets the button first, and the top-level check below
                        // can override it. For example, a cost of 0 with 50 points enables the
                        // button here, and the else branch below disables it again.
                        if (nurse.getPoints() >= pointsRequired) {
                            upgrade.setText("升级");
                            upgrade.setEnabled(true);
                        } else {
                            upgrade.setText("积分不足");
                            upgrade.setEnabled(false);
                        }
                        // A cost of zero or less is read as the highest level already reached.
                        if (pointsRequired > 0) {
                            points.setText("需要" + pointsRequired + "积分");
                        } else {
                            points.setText("已经达到最高星级");
                            upgrade.setEnabled(false);
                        }
                    }
                    break;
                case 3:
                    progress.setVisibility(View.GONE);
                    Upgrade res = (Upgrade) msg.obj;
                    if (res.isSuccess()) {
                        // Shows the cost fetched earlier in red; for example, pointsRequired 300
                        // gives "积分     -300".
                        AddPointsPopupWindow popup = new AddPointsPopupWindow(UpgradeActivity.this, "积分     -" + pointsRequired, R.color.red);
                        popup.showAtLocation((View) findViewById(R.id.id_ll_main), Gravity.CENTER | Gravity.TOP,
                                0, 150);
                        // Points and level are taken from the server reply rather than computed by
                        // subtracting locally.
                        nurse.setPoints(res.getPoints());
                        nurse.setLevel(res.getLevel());
                        // Calling onResume directly repeats the cost request and redraws both icon
                        // rows for the new level.
                        onResume();
                    } else {
                        // The button is enabled again so the user can retry, and the reason is
                        // posted as message 1 so the toast shows on a later pass of this handler.
                        upgrade.setEnabled(true);
                        Message message = mHandler.obtainMessage();
                        message.what = 1;
                        message.obj = res.getReason();
                        message.sendToTarget();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        // onResume sets fresh bitmaps on all ten views, so each pause and resume pair frees and
        // then rebuilds the icons.
        BitmapUtils.recycle(from1);
        BitmapUtils.recycle(from2);
        BitmapUtils.recycle(from3);
        BitmapUtils.recycle(from4);
        BitmapUtils.recycle(from5);
        BitmapUtils.recycle(to1);
        BitmapUtils.recycle(to2);
        BitmapUtils.recycle(to3);
        BitmapUtils.recycle(to4);
        BitmapUtils.recycle(to5);
        super.onPause();
    }
}
