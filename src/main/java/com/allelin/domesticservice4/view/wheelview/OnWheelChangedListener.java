package com.allelin.domesticservice4.view.wheelview;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
    /**
     * 描述：滚动视图的当前值改变时回调
     * 
     * @param wheel：滚动视图
     * @param oldValue，旧的值
     * @param newValue：新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
