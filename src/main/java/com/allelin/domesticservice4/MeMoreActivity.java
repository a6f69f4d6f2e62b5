/*
 * Shows the operator's "more" screen: a five-star level row and a set of entries that open other
 * screens. onCreate binds the star views and draws the arrow icons once. onResume re-reads the
 * operator from MyApplication and repaints the stars from the Vender's level bitmaps. doClick
 * routes each button by view id, and the upgrade and training entries go through isLogin, which
 * either allows the action or sends the user to LoginActivity. onPause empties the shared
 * BitmapCache and onDestroy recycles the star bitmaps.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;

public class MeMoreActivity extends Activity {

    /**
     * Request code passed to startActivityForResult when isLogin sends the user to the login
     * screen.
     */
    private static final int LOGIN = 0;

    /**
     * The five star views of the level row; onResume paints them and onDestroy recycles them, so
     * onCreate must bind them before either runs.
     */
    private ImageView pentagram1;
    private ImageView pentagram2;
    private ImageView pentagram3;
    private ImageView pentagram4;
    private ImageView pentagram5;

    /**
     * Operator taken from MyApplication; isLogin treats a null value or an empty phone as not
     * logged in.
     */
    private Vender mVender;

    /*
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_more);
        // The root view must be a LinearLayout for this cast to succeed.
        BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
        // Read at creation and again on every resume, so a login made meanwhile is seen.
        mVender = MyApplication.getInstance().getOperator();
        pentagram1 = (ImageView) findViewById(R.id.id_iv_nurse_detail_total_estimate_1);
        pentagram2 = (ImageView) findViewById(R.id.id_iv_nurse_detail_total_estimate_2);
        pentagram3 = (ImageView) findViewById(R.id.id_iv_nurse_detail_total_estimate_3);
        pentagram4 = (ImageView) findViewById(R.id.id_iv_nurse_detail_total_estimate_4);
        pentagram5 = (ImageView) findViewById(R.id.id_iv_nurse_detail_total_estimate_5);

        ImageView iconEnter1 = (ImageView) findViewById(R.id.id_iv_enter1);
        ImageView iconEnter2 = (ImageView) findViewById(R.id.id_iv_enter2);
        ImageView iconEnter3 = (ImageView) findViewById(R.id.id_iv_enter3);
        ImageView iconEnter4 = (ImageView) findViewById(R.id.id_iv_enter4);
        ImageView iconEnter5 = (ImageView) findViewById(R.id.id_iv_enter5);
        ImageView iconEnter6 = (ImageView) findViewById(R.id.id_iv_enter6);
        // All six arrow icons use the same resource at 50 by 50; each call asks BitmapCache again
        // and wraps the result in a new drawable.
        iconEnter1.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.enter, MyApplication.getInstance().getApplicationContext(), 50, 50)));
        iconEnter2.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.enter, MyApplication.getInstance().getApplicationContext(), 50, 50)));
        iconEnter3.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.enter, MyApplication.getInstance().getApplicationContext(), 50, 50)));
        iconEnter4.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.enter, MyApplication.getInstance().getApplicationContext(), 50, 50)));
        iconEnter5.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.enter, MyApplication.getInstance().getApplicationContext(), 50, 50)));
        iconEnter6.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.enter, MyApplication.getInstance().getApplicationContext(), 50, 50)));
    }

    /*
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The stars are rebuilt on every resume so a level change made in another screen shows on
        // return. maps needs at least five entries, and index 0 goes to pentagram1, the first
        // star. Without an operator there is no level to show.
        mVender = MyApplication.getInstance().getOperator();
        if (mVender == null) return;
        Bitmap[] maps = mVender.getLevelMaps(this, false);
        pentagram5.setBackgroundDrawable(new BitmapDrawable(maps[4]));
        pentagram4.setBackgroundDrawable(new BitmapDrawable(maps[3]));
        pentagram3.setBackgroundDrawable(new BitmapDrawable(maps[2]));
        pentagram2.setBackgroundDrawable(new BitmapDrawable(maps[1]));
        pentagram1.setBackgroundDrawable(new BitmapDrawable(maps[0]));
    }


    /*
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Empties the shared BitmapCache each time the screen leaves the foreground.
        BitmapCache.getInstance().clearCache();
        super.onPause();
    }

    /*
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Frees the star bitmaps before teardown; they were only set if onResume found an
        // operator.
        BitmapUtils.recycle(pentagram1);
        BitmapUtils.recycle(pentagram2);
        BitmapUtils.recycle(pentagram3);
        BitmapUtils.recycle(pentagram4);
        BitmapUtils.recycle(pentagram5);
        super.onDestroy();
    }

    /**
     * 这个操作需要登录
     */
    private boolean isLogin() {
        // Returns true only when an operator exists with a non-empty phone. Otherwise it starts
        // LoginActivity for a result and returns false, so the caller skips its action. The user
        // must tap again after logging in, by which time onResume has refreshed mVender.
        boolean flag = false;
        if (mVender != null && mVender.getPhone() != null
                && mVender.getPhone().length() != 0) {
            flag = true;
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LOGIN);
        }
        return flag;
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_back:
                finish();
                break;
            case R.id.id_btn_estimate:
                if (isLogin()) {
                    Intent intent = new Intent(this, UpgradeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.id_btn_greatest_nurse_list:
                // The ranking list and the assistant need no login. The intent declared here is
                // reused by later cases because all cases share one switch scope.
                Intent intent = new Intent(this, VenderRankingListActivity.class);
                startActivity(intent);
                break;
            case R.id.id_btn_assistant:
                intent = new Intent(this, AssistantActivity.class);
                startActivity(intent);
                break;
            case R.id.id_btn_insurance:
                // Insurance checks only that an operator exists, not its phone. It reads the
                // operator fresh into a local that hides the mVender field, and it opens login
                // with plain startActivity rather than the LOGIN request code.
                MyApplication application = (MyApplication) getApplication();
                Vender mVender = application.getOperator();
                if (mVender == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, BuyInsuranceActivity.class));
                }
                break;
            case R.id.id_btn_train:
                if (isLogin()) {
                    intent = new Intent(this, BuyTrainingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.id_btn_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }
    }

}
