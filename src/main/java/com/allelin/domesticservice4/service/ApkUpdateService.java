/*
 * Downloads a file from a URL into the app's external files directory and then asks the system to
 * install it as an APK. onStartCommand reads the two extras and does all the network and file work
 * on a new thread. A download failure is logged and shown as a toast on the main thread. The
 * service stops itself after either outcome.
 */
package com.allelin.domesticservice4.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK named by Key_App_Name from Key_Down_Url into the app's storage, then offers
 * it to the package installer.
 */
public class ApkUpdateService extends Service {
    private final static String TAG = "ApkUpdateService";
    private Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both values are read on the calling thread and captured as finals for the worker thread.
        final String appName = intent.getStringExtra("Key_App_Name");
        final String downUrl = intent.getStringExtra("Key_Down_Url");
        // Network I/O must stay off the main thread, where Android refuses it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A file with the same name left by an earlier download is overwritten.
                File apk = new File(getExternalFilesDir(null), appName);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    int n;
                    // Copies 8 KB at a time until read returns -1 at the end of the stream.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    // Install is called only after the output stream is closed, so the installer
                    // sees the whole file.
                    install(apk);
                } catch (Exception e) {
                    Log.e(TAG, "download " + downUrl, e);
                    // Toasts must be shown on the main thread; mHandler was created there with the
                    // service, so posting to it gets there.
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(ApkUpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs after success or failure, ending the service once the work is done.
                stopSelf();
            }
        }).start();
        // If the process is killed, the system does not restart the service or redeliver the
        // intent.
        return START_NOT_STICKY;
    }

    /* 下载完成，交给系统安装 */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // A service context has no task of its own, so starting an activity from it needs
        // NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
