/*
 * Reports the vendor's last known coordinates to the server every five minutes while the
 * position_report preference is true. Start intents copy latitude and longitude extras into two
 * volatile fields. The reporting thread created in onCreate checks once a second until either
 * field is non-zero, then sends both with the vender_phone preference. The flag is re-read after
 * each interval, and onDestroy interrupts the thread to end it.
 */
package com.allelin.domesticservice4.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.allelin.domesticservice4.utils.Server;

public class PositionService extends Service {
    public class LocalBinder extends Binder {
        PositionService getService() {
            return PositionService.this;
        }
    }

    private IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Thread t;
    private LocationService locationService;
    private final static String TAG = "PositionService";
    // set on the main thread by each start intent, read by the reporting thread
    private volatile double mLongitude;
    private volatile double mLatitude;

    @Override
    public void onCreate() {
        Log.d("robin", "服务oncreate");
        super.onCreate();
        t = new Thread(new Runnable() {
            // Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
            private final static long INTERVAL = 1000 * 60 * 5;

            @Override
            public void run() {

                SharedPreferences config = getSharedPreferences("config",
                        Context.MODE_PRIVATE);
                // A false flag at this point ends the thread at once, without any report.
                boolean position_report = config.getBoolean("position_report",
                        false);
                while (position_report) {
                    // Read on every pass, so a changed phone number is used at the next report; a
                    // missing value is sent as an empty string.
                    String vender_phone = config
                            .getString("vender_phone", "");
                    // Only both coordinates exactly 0.0 count as unknown; for example, latitude
                    // 0.0 with longitude 12.5 is sent.
                    while (mLongitude == 0.0 && mLatitude == 0.0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // onDestroy interrupts the thread: it ends here
                            return;
                        }
                    }
                    Log.d("robin", "服务中经纬度是" + mLongitude + mLatitude);
                    // Sends the field values as they are at this moment; a start intent that
                    // arrives during the interval is sent at the next report.
                    Server.sendLocation(vender_phone, mLongitude, mLatitude);
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        // onDestroy interrupts the thread: it ends here
                        return;
                    }
                    // Preferences are fetched again before the flag is re-read, so clearing the
                    // flag stops reporting after the current interval.
                    config = getSharedPreferences("config", Context.MODE_PRIVATE);
                    position_report = config.getBoolean("position_report", false);
                }
            }
        });
        t.setName("report_position");
        t.start();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart");
        super.onStart(intent, startId);

        // a sticky restart delivers a null intent
        if (intent != null) {
            // A missing extra keeps the current value, so an intent that carries only one
            // coordinate updates just that one.
            mLatitude = intent.getDoubleExtra("latitude", mLatitude);
            mLongitude = intent.getDoubleExtra("longitude", mLongitude);
        }
        Log.d("robin", "通过值传递过来的经纬度是" + mLongitude + mLatitude);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // the coordinates are taken from the start intent in onStart
        onStart(intent, startId);
        // A sticky restart creates a new instance whose coordinates are 0.0 and delivers a null
        // intent, so the new thread waits until a later start intent supplies a location.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (!t.isInterrupted()) {
            // Wakes the thread from either of its sleeps; it then returns and reporting stops.
            t.interrupt();
        }
        super.onDestroy();
    }
}
