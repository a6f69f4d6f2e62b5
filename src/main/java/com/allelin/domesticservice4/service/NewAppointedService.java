/*
 * Polls the server every three minutes for the operator's booking count while the new_appointed
 * preference is true. It posts a notification when the server count exceeds the count stored under
 * new_appointed_count, then stores the larger value, so each notification reports only the
 * increase. The polling thread is created in onCreate. It ends when the flag reads false at the
 * start or after a sleep, or when onDestroy interrupts it. onStartCommand returns START_STICKY, so
 * after the process is killed the system may recreate the service, and onCreate then starts a
 * fresh thread.
 */
package com.allelin.domesticservice4.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.fragment.OrderWaitActiviy;
import com.allelin.domesticservice4.serverbean.BespeakCount;
import com.allelin.domesticservice4.utils.Server;

import java.util.List;

public class NewAppointedService extends Service {
    /**
     * Lets a client bound in the same process reach this instance directly; getService is
     * package-private.
     */
    public class LocalBinder extends Binder {
        NewAppointedService getService() {
            return NewAppointedService.this;
        }
    }

    private IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Thread t;
    private final static String TAG = "NewAppointedService";

    @Override
    public void onCreate() {
        super.onCreate();
        t = new Thread(new Runnable() {
            // Three minutes in milliseconds: 1000 * 60 * 3 = 180000.
            private final static long INTERVAL = 1000*60*3;
            @Override
            public void run() {
                SharedPreferences config = getSharedPreferences("config",
                        Context.MODE_PRIVATE);
                // If the flag is false at this point, the loop never runs and the thread ends at
                // once; only another onCreate starts a new thread.
                boolean new_appointed = config.getBoolean("new_appointed", false);
                while (new_appointed) {

                    // A blocking network call made on this worker thread for the operator held by
                    // the application.
                    BespeakCount result = Server.getBespeakCount(MyApplication
                            .getInstance().getOperator());
                    // A null or empty reason is treated as success; any other reason skips the
                    // comparison and leaves the stored count unchanged.
                    if (result.getReason() == null
                            || result.getReason().length() == 0) {
                        // Example: stored 3 and server 5 prompts for 2 and stores 5. A server
                        // value of 3 or less changes nothing, so a drop in the count is never
                        // stored.
                        int stored_count = config.getInt("new_appointed_count", 0);
                        Log.d("new_appointed_service", stored_count + ", "
                                + result.getCount());
                        if (stored_count < result.getCount()) {
                            prompt(result.getCount() - stored_count);
                            SharedPreferences.Editor editor = config.edit();
                            editor.putInt("new_appointed_count", result.getCount());
                            // commit writes synchronously on this worker thread, before the next
                            // sleep.
                            editor.commit();
                        }
                    }
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        // onDestroy interrupts the thread: it ends here
                        return;
                    }
                    // The flag is re-read after every sleep, so clearing it stops polling within
                    // one interval.
                    new_appointed = config.getBoolean("new_appointed", false);
                }
            }
        });
        t.setName("new_appointed");
        t.start();
    }

    /**
     * Builds one notification giving the number of new tasks; it always uses notification id 0, so
     * a newer one replaces an older one that is still showing.
     */
    private void prompt(int added_count) {
        String title = "任务提醒";
        String text = "您有" + added_count + "条新任务";
        Intent intent;
        // In the background the intent opens OrderWaitActiviy directly. In the foreground it is a
        // launcher-style intent aimed at the same activity, with NEW_TASK and
        // RESET_TASK_IF_NEEDED.
        if (isBackground(MyApplication.getInstance()
                .getApplicationContext())) {
            intent = new Intent(this, OrderWaitActiviy.class);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.allelin.domesticservice4",
                    "com.allelin.domesticservice4.fragment.OrderWaitActiviy"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
                0);
        NotificationManager nm = (NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultRingUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification noti = new NotificationCompat.Builder(MyApplication.getInstance()).setTicker(title+": "+text)
                .setContentTitle(title).setContentText(text)
                .setSmallIcon(R.drawable.logo).setContentIntent(pIntent)
                .setSound(defaultRingUri).getNotification();
        // Plain assignment replaces any flags the builder set and leaves only auto-cancel, so
        // tapping the notification dismisses it.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(0, noti);
    }

    /**
     * Looks for this package's process among the running processes and returns true when its
     * importance is anything but foreground; if the process is not listed, the result is false.
     */
    public static boolean isBackground(Context context) {
        boolean isBackground = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isBackground = true;
                } else {
                    isBackground = false;
                }
                break;
            }
        }
        return isBackground;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // After a kill, the system may recreate the service; that runs onCreate again and starts a
        // new polling thread.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (!t.isInterrupted()) {
            // Ends the polling thread at its current or next sleep, so a recreated service does
            // not add a second one.
            t.interrupt();
        }
        super.onDestroy();
    }
}
