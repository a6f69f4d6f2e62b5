/*
 * Plain stand-in for the Baidu usage-statistics SDK enum of the same name, written for this
 * project from what the app calls. Not the vendor's code.
 */
package com.baidu.mobstat;

/** When statistics would be sent. */
public enum SendStrategyEnum {
	APP_START
}
