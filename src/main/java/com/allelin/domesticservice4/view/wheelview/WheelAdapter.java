package com.allelin.domesticservice4.view.wheelview;

/**
 * 滚动条适配器接口，为WheelView提供条目
 */
public interface WheelAdapter {
	/**
	 * 获得滚动条目的总个数
	 * @return：个数
	 * */
	public int getItemsCount();

	/**
	 * 通过给定的索引获得条目值
	 * @param index: 需要获得的索引值
	 * @return：对应返回的值
	 * */
	public String getItem(int index);

	/** 返回条目的最大显示长度 */
	public int getMaximumLength();
}
