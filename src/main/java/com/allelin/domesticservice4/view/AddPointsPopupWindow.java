/*
 * Shows a short coloured text as a transparent, non-touchable popup. showAtLocation starts a
 * rise-and-fade animation on the text and posts a dismiss for the moment that animation ends.
 */
package com.allelin.domesticservice4.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelin.domesticservice4.R;

/**
 * Floating text such as "+2积分" in the given colour. It rises, fades out and dismisses itself.
 */
public class AddPointsPopupWindow extends PopupWindow {

    /**
     * Used for both the animation and the delayed dismiss, so the popup closes just as the fade
     * finishes.
     */
    private static final long DURATION = 1500;

    private View mMenuView;// 主View
    private TextView text;
    /**
     * Created on the thread that builds the popup, so the posted dismiss runs back on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();

    public AddPointsPopupWindow(Activity context, String des, int colorId) {
        super(context);
        // 初始化视图
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.xml.add_points, null);
        text = (TextView) mMenuView.findViewById(R.id.id_tv_add_points);
        text.setText(des);
        text.setTextColor(context.getResources().getColor(colorId));

        // 设置特性
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With touch off, touches go to the window behind, so the floating text never blocks the
        // screen.
        this.setTouchable(false);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // 向上飘起并淡出，结束后自行关闭
        AnimationSet as = new AnimationSet(true);
        // The text moves up 100 pixels from where it was shown while its alpha falls from 1 to 0.
        as.addAnimation(new TranslateAnimation(0, 0, 0, -100));
        as.addAnimation(new AlphaAnimation(1, 0));
        as.setDuration(DURATION);
        text.startAnimation(as);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, DURATION);
    }
}
