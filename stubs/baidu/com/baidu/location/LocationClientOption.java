/*
 * Plain stand-in for the Baidu location SDK class of the same name, written for this project
 * from what the app's LocationService needs. Not the vendor's code.
 */
package com.baidu.location;

/**
 * How LocationClient locates: whether it may use GPS besides the network provider, and whether
 * it looks up the city of the fix.
 */
public class LocationClientOption {
	private boolean openGps = true;
	private boolean needAddress = true;

	public boolean isOpenGps() {
		return openGps;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
