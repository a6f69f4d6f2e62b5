/*
 * Launches the app from its manifest launcher intent against the shared StubServer, follows each
 * activity it starts, and saves the last screen as a PNG. Native graphics mode makes the drawing
 * produce real pixels, and the FiniteAnimation shadow stops the splash animation from keeping the
 * looper busy.
 */
package com.allelin.domesticservice4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as Android would, on a fresh install: the stub server up, the manifest's
 * application and launcher activity, each screen it opens in turn until one stays for three
 * seconds, then that screen drawn to target/screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartAccountTest.FiniteAnimation.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + "http://127.0.0.1:" + StubServer.shared().port());
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // The loop runs while a new screen is pending or the three-second quiet window is still
        // open; each new screen restarts the window, and each pass sleeps 50 ms.
        for (long quiet = 0; next != null || System.currentTimeMillis() < quiet; Thread.sleep(50)) {
            if (next != null) {
                System.out.println("screen: " + next.getComponent().getClassName());
                // The class named in the intent is built with that intent, so extras such as
                // start_main reach it.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                quiet = System.currentTimeMillis() + 3000;
            }
            // Idling runs the tasks queued on the main thread, so any activity they start shows up
            // in the queue checked next.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the whole window is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + png.getAbsolutePath());
    }
}
