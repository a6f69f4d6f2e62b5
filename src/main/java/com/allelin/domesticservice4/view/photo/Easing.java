package com.allelin.domesticservice4.view.photo;

/**
 * 动画效果的接口，定义进出轨迹的方法。
 * 
 * <pre>
 *               t: current time（当前时间）
 *               b: beginning value（初始值）
 *               c: change in value（变化量）
 *               d: duration（持续时间）
 * </pre>
 */
public interface Easing {
	/**
	 * Implementations map t in 0..d to a value moving from b to b + c.
	 */
	public double easeOut(double t, double b, double c, double d);

	public double easeInOut(double t, double b, double c, double d);

	public double easeIn(double t, double b, double c, double d);
}
