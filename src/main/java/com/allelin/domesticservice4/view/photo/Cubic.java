/*
 * Provides cubic easing curves: each method maps elapsed time t within duration d to a value
 * moving from b by the change c.
 */
package com.allelin.domesticservice4.view.photo;

/**
 * Cubic：动画轨迹按三次函数变化的缓动实现。
 * 
 * <pre> Easing cubic = new Cubic(); </pre>
 */
public class Cubic implements Easing {

	/**
	 * 描述：三次函数缓出，先快后慢，return Y参数
	 */
	@Override
	public double easeOut(double t, double b, double c, double d) {
		// t/d-1 runs from -1 to 0, giving b at t=0, b+c at t=d and b+0.875c at t=d/2.
		return c * ((t = t / d - 1) * t * t + 1) + b;
	}

	/**
	 * 描述：三次函数缓入，前期缓慢变化，后期加速变化，return Y参数
	 */
	@Override
	public double easeIn(double t, double b, double c, double d) {
		return c * (t /= d) * t * t + b;
	}

	/**
	 * 描述：三次函数缓入缓出，前半段加速，后半段减速
	 */
	@Override
	public double easeInOut(double t, double b, double c, double d) {
		// t is rescaled to half-durations, and both branches give b+c/2 at t=d/2, where t becomes
		// 1 and the second branch shifts it to -1.
		if ((t /= d / 2) < 1) {
			return c / 2 * t * t * t + b;
		} else {
			return c / 2 * ((t -= 2) * t * t + 2) + b;
		}
	}
}
