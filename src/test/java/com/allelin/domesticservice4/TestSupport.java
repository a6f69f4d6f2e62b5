package com.allelin.domesticservice4;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ListView;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.VenderLogin;
import com.allelin.domesticservice4.utils.Server;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared steps of the tests: the stub server, the seed vender's login, and waiting for worker threads. */
public final class TestSupport {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "abc123";

    private TestSupport() {
    }

    /** Starts (once) and resets the stub server, and saves it as the chosen city's server. */
    public static StubServer useServer() {
        StubServer server = StubServer.shared();
        server.reset();
        MyApplication.getInstance().getSharedPreferences("config", 0).edit()
                .putString("city_url", "http://127.0.0.1:" + server.port())
                .putString("city_id", "1").putString("city_name", "北京").commit();
        return server;
    }

    /** Logs the seed vender in through the app's own server call and makes it the operator. */
    public static Vender login() {
        VenderLogin reply = Server.getVender(MyApplication.getInstance(), PHONE, PASSWORD);
        assertTrue(reply.getReason(), reply.isSuccess());
        MyApplication.getInstance().setOperator(reply.getVender());
        return reply.getVender();
    }

    /**
     * Takes the windows a test left open off the screen (after each test), so that a picture still
     * on its way draws into none of them while the next test sets up.
     */
    public static void closeWindows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View window : new ArrayList<>(windows.getWindowViews())) {
            windows.removeView(window, true);
        }
    }

    /** Waits for the given toast text. */
    public static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scrolls the list to its bottom and lets it come to rest, as a finger would. */
    public static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        l.onScroll(list, 0, list.getCount(), list.getCount());
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Runs the main looper until the condition holds (worker threads post to it), failing after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
