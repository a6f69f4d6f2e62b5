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
 * Sort choices for the order lists: "离我最近" (id_btn_closet) and "工作时间" (id_btn_earliest).
 * A tap hands the button to the listener, which sorts and dismisses.
 */
public class SortOrderPopupWindow extends PopupWindow {

    private View mMenuView;// 主View

    public SortOrderPopupWindow(Activity context, View.OnClickListener itemsOnClick,
                                int currentSortId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.xml.sort_order, null);
        int[] ids = {R.id.id_btn_closet, R.id.id_btn_earliest};
        for (int id : ids) {
            Button b = (Button) mMenuView.findViewById(id);
            // The current sort is shown in the selected colour.
            b.setTextColor(context.getResources().getColor(id == currentSortId
                    ? R.color.popup_selected_text : R.color.popup_not_selected_text));
            b.setOnClickListener(itemsOnClick);
        }

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // 点击弹出区域上方时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
