package com.allelin.domesticservice4.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scrolling picker that OnWheelChangedListener and OnWheelScrollListener report on. Nothing in
 * the app places one yet, so it carries no behaviour of its own.
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
