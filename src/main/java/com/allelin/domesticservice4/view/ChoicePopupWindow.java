/*
 * Each listed id is looked up as a TextView, coloured by whether it equals currentSortId, and
 * given the one shared click listener, which receives the tapped view.
 */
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
 * A full-width popup of choices inflated from layoutId: of the buttons named, the current one is
 * shown in the selected colour and a tap hands it to the caller's listener; a touch outside
 * pop_layout closes it.
 */
public class ChoicePopupWindow extends PopupWindow {

    private View mMenuView;// 主View

    public ChoicePopupWindow(Activity context, View.OnClickListener itemsOnClick,
                           int currentSortId, int layoutId, int... buttonIds) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(layoutId, null);
        for (int id : buttonIds) {
            TextView b = (TextView) mMenuView.findViewById(id);
            // currentSortId is compared with view ids: with buttons A, B, C and currentSortId B,
            // only B gets popup_selected_text; an id matching none leaves every button unselected.
            b.setTextColor(context.getResources().getColor(id == currentSortId
                    ? R.color.popup_selected_text : R.color.popup_not_selected_text));
            // Tapping a button does not dismiss the popup in this class.
            b.setOnClickListener(itemsOnClick);
        }

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // 点击弹出区域以外时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The layout must contain pop_layout; its top and bottom are in mMenuView's
                // coordinates, the same ones event.getY() uses here.
                View pop = mMenuView.findViewById(R.id.pop_layout);
                int y = (int) event.getY();
                // Only the vertical position is tested, on finger up: with pop_layout spanning 400
                // to 900, a release at y 300 closes the popup and one at 600 does not.
                if (event.getAction() == MotionEvent.ACTION_UP && (y < pop.getTop() || y > pop.getBottom())) {
                    dismiss();
                }
                // Returning true consumes every touch that reaches the root view.
                return true;
            }
        });
    }
}
