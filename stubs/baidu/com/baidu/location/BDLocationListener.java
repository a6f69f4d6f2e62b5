/*
 * Plain stand-in for the Baidu location SDK interface of the same name, written for this
 * project from what the app calls. Not the vendor's code.
 */
package com.baidu.location;

/**
 * Receives location results, on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
