/*
 * Builds the ranking-list sort popup from the sort_vender_ranking_list layout with one level
 * option, handing the tap listener and current sort id to ChoicePopupWindow, then sets the
 * TypeAnim animation style.
 */
package com.allelin.domesticservice4.view;

import android.app.Activity;
import android.view.View;

import com.allelin.domesticservice4.R;

/**
 * 服务之星排序方式选择弹出窗口: by level (id_btn_level).
 */
public class SortVenderRankingListPopupWindow extends ChoicePopupWindow {

    public SortVenderRankingListPopupWindow(Activity context,
                                            View.OnClickListener itemsOnClick, int currentSortId) {
        super(context, itemsOnClick, currentSortId, R.xml.sort_vender_ranking_list, R.id.id_btn_level);
        this.setAnimationStyle(R.style.TypeAnim);
    }
}
