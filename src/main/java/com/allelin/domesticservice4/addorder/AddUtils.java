/*
 * An interface with a single no-argument method, getData.
 */
package com.allelin.domesticservice4.addorder;

public interface AddUtils {
	public void getData();
}
