/*
 * Plain stand-in for the Baidu auto-update SDK interface of the same name, written for this
 * project from what the app calls. Not the vendor's code.
 */
package com.baidu.autoupdatesdk;

/** Told when an update check has finished. */
public interface UICheckUpdateCallback {
	void onCheckComplete();
}
