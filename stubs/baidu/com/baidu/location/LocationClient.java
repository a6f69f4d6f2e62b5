/*
 * Plain stand-in for the Baidu location SDK class of the same name, written for this project
 * from what the app's LocationService needs. Not the vendor's code. It locates with Android's
 * own LocationManager and Geocoder instead of Baidu's servers.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * start() takes the device's last known location (GPS and/or network provider, the newer one)
 * on a worker thread, finds its city with Geocoder when the option asks for it, and hands one
 * BDLocation to every registered listener on the main thread. Without a last known location,
 * or when the city cannot be found, the result has locType TypeServerError (coordinates are
 * kept when there was a fix). Under Robolectric a test sets the fix with
 * shadowOf(locationManager).simulateLocation(..) and the city with
 * shadowOf(geocoder).setFromLocation(..) on this client's "geocoder" field.
 */
public class LocationClient {
	private final Context context;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context, Locale.CHINA);
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		final LocationClientOption opt = option;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate(opt);
				main.post(new Runnable() {
					@Override
					public void run() {
						deliver(location);
					}
				});
			}
		}, "location").start();
	}

	public void stop() {
		started = false;
	}

	private void deliver(BDLocation location) {
		List<BDLocationListener> targets;
		synchronized (this) {
			if (!started) {
				return;
			}
			targets = new ArrayList<BDLocationListener>(listeners);
		}
		for (BDLocationListener l : targets) {
			l.onReceiveLocation(location);
		}
	}

	private BDLocation locate(LocationClientOption opt) {
		BDLocation result = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		if (lm != null) {
			if (opt.isOpenGps()) {
				fix = lastKnown(lm, LocationManager.GPS_PROVIDER, null);
			}
			fix = lastKnown(lm, LocationManager.NETWORK_PROVIDER, fix);
		}
		if (fix == null) {
			result.setLocType(BDLocation.TypeServerError);
			return result;
		}
		result.setLatitude(fix.getLatitude());
		result.setLongitude(fix.getLongitude());
		result.setLocType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		if (opt.isNeedAddress()) {
			String city = city(fix);
			result.setCity(city);
			if (city == null || city.length() == 0) {
				result.setLocType(BDLocation.TypeServerError);
			}
		}
		return result;
	}

	/** The newer of best and the provider's last known location. */
	private static Location lastKnown(LocationManager lm, String provider, Location best) {
		Location l = null;
		try {
			l = lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// 没有定位权限
		} catch (IllegalArgumentException e) {
			// 设备没有该provider
		}
		if (l == null) {
			return best;
		}
		return best == null || l.getTime() > best.getTime() ? l : best;
	}

	@SuppressWarnings("deprecation")
	private String city(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address a = addresses.get(0);
			return a.getLocality() != null ? a.getLocality() : a.getAdminArea();
		} catch (Exception e) {
			return null;
		}
	}
}
