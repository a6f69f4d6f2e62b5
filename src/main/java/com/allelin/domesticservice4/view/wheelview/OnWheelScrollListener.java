package com.allelin.domesticservice4.view.wheelview;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * 描述：开始滚动时回调
     * 
     * @param wheel:滚动视图
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 描述：滚动结束时回调
     * 
     * @param wheel：滚动视图
     */
    void onScrollingFinished(WheelView wheel);
}
