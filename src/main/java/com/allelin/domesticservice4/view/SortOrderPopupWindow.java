package com.allelin.domesticservice4.view;

import android.app.Activity;
import android.view.View;

import com.allelin.domesticservice4.R;

/**
 * Sort choices for the order lists: "离我最近" (id_btn_closet) and "工作时间" (id_btn_earliest).
 * A tap hands the button to the listener, which sorts and dismisses.
 */
public class SortOrderPopupWindow extends ChoicePopupWindow {

    public SortOrderPopupWindow(Activity context, View.OnClickListener itemsOnClick,
                                int currentSortId) {
        super(context, itemsOnClick, currentSortId, R.xml.sort_order,
                R.id.id_btn_closet, R.id.id_btn_earliest);
    }
}
