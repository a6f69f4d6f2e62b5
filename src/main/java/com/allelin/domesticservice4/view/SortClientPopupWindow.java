package com.allelin.domesticservice4.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.allelin.domesticservice4.R;

/**
 * The client sort choices: nearest first or most cooperation first. The current choice is
 * highlighted and the buttons report to the caller's listener.
 */
public class SortClientPopupWindow extends PopupWindow {

    private View mMenuView;// 主View

    public SortClientPopupWindow(Activity context, View.OnClickListener itemsOnClick,
                                 int currentSortId) {
        super(context);
        // 初始化视图
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.xml.sort_client, null);
        int[] ids = {R.id.id_btn_closet, R.id.id_btn_most};
        for (int id : ids) {
            Button btn = (Button) mMenuView.findViewById(id);
            btn.setOnClickListener(itemsOnClick);
            btn.setTextColor(context.getResources().getColor(id == currentSortId
                    ? R.color.popup_selected_text : R.color.popup_not_selected_text));
        }

        // 设置特性
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        // 触屏事件：点击弹出区域上方时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
