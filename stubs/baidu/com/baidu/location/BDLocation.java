/*
 * Plain stand-in for the Baidu location SDK class of the same name, written for this project
 * from what the app calls. Not the vendor's code.
 */
package com.baidu.location;

/**
 * One location result: coordinates, the city they lie in and how the fix was obtained.
 */
public class BDLocation {
	/** Fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** Fix from the network provider. */
	public static final int TypeNetWorkLocation = 161;
	/** No usable fix (no last known location, or its city could not be found). */
	public static final int TypeServerError = 167;

	private double latitude;
	private double longitude;
	private int locType = TypeServerError;
	private String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	/** City name such as "北京市"; null when unknown. */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
