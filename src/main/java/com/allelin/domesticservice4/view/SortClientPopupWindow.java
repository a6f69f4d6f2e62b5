package com.allelin.domesticservice4.view;

import android.app.Activity;
import android.view.View;

import com.allelin.domesticservice4.R;

/**
 * The client sort choices: nearest first (id_btn_closet) or most cooperation first (id_btn_most).
 */
public class SortClientPopupWindow extends ChoicePopupWindow {

    public SortClientPopupWindow(Activity context, View.OnClickListener itemsOnClick,
                                 int currentSortId) {
        super(context, itemsOnClick, currentSortId, R.xml.sort_client,
                R.id.id_btn_closet, R.id.id_btn_most);
    }
}
