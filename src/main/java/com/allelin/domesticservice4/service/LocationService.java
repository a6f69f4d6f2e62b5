package com.allelin.domesticservice4.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务: one location client for the whole app, made in MyApplication. Screens register a
 * listener, pick the option and start it; results reach the listeners on the main thread.
 */
public class LocationService {
	private final LocationClient client;
	private LocationClientOption defaultOption;
	private LocationClientOption option;

	/**
	 * Called from MyApplication.onCreate, before MyApplication.getInstance() is set, so it only
	 * uses the context it is given.
	 */
	public LocationService(Context context) {
		client = new LocationClient(context);
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	/**
	 * Uses the option from the next start() on; a running client is stopped first.
	 */
	public void setLocationOption(LocationClientOption option) {
		if (option == null) {
			return;
		}
		if (client.isStarted()) {
			client.stop();
		}
		this.option = option;
		client.setLocOption(option);
	}

	/**
	 * GPS and network, with the city of the fix (SetCityActivity shows the city).
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setOpenGps(true);
			defaultOption.setIsNeedAddress(true);
		}
		return defaultOption;
	}

	/**
	 * The option last set, or the default one.
	 */
	public LocationClientOption getOption() {
		return option != null ? option : getDefaultLocationClientOption();
	}

	public synchronized void start() {
		if (!client.isStarted()) {
			client.start();
		}
	}

	public synchronized void stop() {
		if (client.isStarted()) {
			client.stop();
		}
	}
}
