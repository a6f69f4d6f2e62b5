package com.allelin.domesticservice4.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelin.domesticservice4.R;

/**
 * 服务之星排序方式选择弹出窗口
 */
public class SortVenderRankingListPopupWindow extends PopupWindow {

    private View mMenuView;// 主View

    public SortVenderRankingListPopupWindow(Activity context,
                                            View.OnClickListener itemsOnClick, int currentSortId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.xml.sort_vender_ranking_list, null);
        TextView level = (TextView) mMenuView.findViewById(R.id.id_btn_level);
        // 当前的排序方式高亮显示
        level.setTextColor(context.getResources().getColor(
                currentSortId == R.id.id_btn_level ? R.color.popup_selected_text
                        : R.color.popup_not_selected_text));
        level.setOnClickListener(itemsOnClick);

        // 设置特性
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.TypeAnim);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        // 触屏事件：点击弹出区域下方时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
