package com.allelin.domesticservice4.view.photo;

/**
 * 回收资源的接口
 */
public interface IDisposable {

	/**
	 * 描述：释放对象持有的资源
	 */
	public void dispose();
}
