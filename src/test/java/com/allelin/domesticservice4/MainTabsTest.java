/*
 * Exercises the main screen's three tabs and the background services started from them, all
 * against a stub server with a logged-in vendor and the business type and status tables loaded.
 * main builds a fully resumed MainActivity, and page finds a tab's fragment view by the tag
 * FragmentPagerAdapter gives it. The service tests build PositionService, ApkUpdateService and
 * NewAppointedService directly with Robolectric controllers and watch what reaches the stub
 * server, the notification manager or the started activities. The logout test swaps in a
 * SecurityManager so the process exit it triggers becomes an exception.
 */
package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.StartAccountTest.click;
import static com.allelin.domesticservice4.StartAccountTest.prefs;
import static com.allelin.domesticservice4.StartAccountTest.started;
import static com.allelin.domesticservice4.TestSupport.PHONE;
import static com.allelin.domesticservice4.TestSupport.scrollToEnd;
import static com.allelin.domesticservice4.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelin.domesticservice4.addorder.AddNewOrderActivity;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Client;
import com.allelin.domesticservice4.fragment.FragmentClient;
import com.allelin.domesticservice4.fragment.OrderActivity;
import com.allelin.domesticservice4.fragment.OrderDoneActivity;
import com.allelin.domesticservice4.fragment.OrderWaitActiviy;
import com.allelin.domesticservice4.service.ApkUpdateService;
import com.allelin.domesticservice4.service.NewAppointedService;
import com.allelin.domesticservice4.service.PositionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;

import stubserver.StubServer;

/** Jobs 6-11 of the start issue: the main tabs, their pages, the location report and new appointments. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Handle of the stub server started for this test.
     */
    private StubServer server;

    @After
    public void closeWindows() {
        TestSupport.closeWindows();
    }

    @Before
    public void setUp() {
        server = TestSupport.useServer();
        TestSupport.login();
        // the splash loads these tables before the main screen opens
        MyApplication.getInstance().getBusinessTypes();
        MyApplication.getInstance().getBusinessStatuses();
        // These client lists are static, so without clearing they would keep clients from an
        // earlier test and break the size waits.
        FragmentClient.clients.clear();
        FragmentClient.adapterClients.clear();
    }

    static MainActivity main() {
        // setup() resumes the activity, so its ViewPager has created its tab fragments.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page view of a tab, as FragmentPagerAdapter tags its fragments. */
    static View page(MainActivity a, int index) {
        // The tag is built from the pager's view id and the page index, so index 0 is the order
        // tab, 1 the client tab and 2 the me tab.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + index)
                .getView();
    }

    @Test
    public void tabsSwitchPagesAndBackTwiceQuits() {
        MainActivity a = main();
        ViewPager pager = a.findViewById(R.id.id_viewpager);
        // Each tab click moves the pager and turns that tab's label orange.
        click(a, R.id.id_tab_client);
        assertEquals(1, pager.getCurrentItem());
        int orange = a.getResources().getColor(R.color.orange);
        assertEquals(orange, ((TextView) a.findViewById(R.id.id_tv_client)).getCurrentTextColor());
        click(a, R.id.id_tab_me);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(orange, ((TextView) a.findViewById(R.id.id_tv_me)).getCurrentTextColor());
        click(a, R.id.id_tab_order);
        assertEquals(0, pager.getCurrentItem());
        // The first back press only shows the press-again toast; a second one finishes the
        // activity.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderTabTilesOpenTheOrderScreens() {
        MainActivity a = main();
        View page = page(a, 0);
        Class<?>[] screens = {OrderWaitActiviy.class, OrderActivity.class, OrderDoneActivity.class,
                AddNewOrderActivity.class};
        int[] tiles = {R.id.id_ll_waitdo_order, R.id.id_ll_doing_order, R.id.id_ll_tabledone, R.id.id_add_tables};
        for (int i = 0; i < tiles.length; i++) {
            // performClick returning true shows the tile has a click listener.
            assertTrue(page.findViewById(tiles[i]).performClick());
            started(screens[i]);
        }
        // logged out, the page shows the not-logged-in picture
        MyApplication.getInstance().setOperator(null);
        // A new activity is built after logging out, because the order page picks its layout when
        // it is created or resumed.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        page = page(c.get(), 0);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.id_ll_hasData).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_ll_notlogin).getVisibility());
        assertNotNull(page.findViewById(R.id.id_ll_notlogin).getBackground());
        // logged in from elsewhere and back on the tab, the tiles return
        TestSupport.login();
        // Pause and resume make the page check the login again, and it hides the not-logged-in
        // picture with GONE.
        c.pause().resume();
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_ll_hasData).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.id_ll_notlogin).getVisibility());
    }

    @Test
    public void clientTabPagesSortsDialsAndOpensClientOrders() {
        MainActivity a = main();
        click(a, R.id.id_tab_client);
        View page = page(a, 1);
        ListView list = page.findViewById(R.id.list);
        // The client tab loads clients in pages of ten; reaching the end of the list loads the
        // second page.
        waitFor(() -> FragmentClient.adapterClients.size() == 10);
        scrollToEnd(list);
        waitFor(() -> FragmentClient.adapterClients.size() == 20);
        // sort by distance, then by count, through the popup
        click(a, R.id.id_ll_sort);
        // The sort popup is the application's latest popup window.
        PopupWindow popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Tapping a sort choice both sorts the list and dismisses the popup.
        assertTrue(popup.getContentView().findViewById(R.id.id_btn_closet).performClick());
        assertFalse(popup.isShowing());
        assertEquals("离我最近", ((TextView) page.findViewById(R.id.id_tv_sort)).getText().toString());
        // By distance the clients must come out in ascending order.
        long last = 0;
        for (Client c : FragmentClient.adapterClients) {
            assertTrue(c.getDistance() >= last);
            last = c.getDistance();
        }
        click(a, R.id.id_ll_sort);
        shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.id_btn_most)
                .performClick();
        Client most = FragmentClient.adapterClients.get(0), least = FragmentClient.adapterClients.get(19);
        // By cooperation count the first client has at least as many orders as the twentieth, and
        // more than one, so the order really changed.
        assertTrue(most.getCount() >= least.getCount() && most.getCount() > 1);
        // a row shows its distance in kilometres to one decimal
        Client far = null;
        int row = 0;
        for (; row < 20 && far == null; row++) {
            Client c = FragmentClient.adapterClients.get(row);
            // Only clients farther than one kilometre, with at least 150 metres over the whole
            // kilometre, are used for the format check.
            far = c.getDistance() > 1000 && c.getDistance() % 1000 >= 150 ? c : null;
        }
        // The loop's increment runs once more after the match, so the index is stepped back to the
        // matched row.
        View item = list.getAdapter().getView(--row, null, list);
        // The label divides the distance by 100, rounds, then divides by 10: 2150 metres gives
        // round(21.5) = 22, so 2.2 kilometres.
        assertEquals(Math.round(far.getDistance() / 100.0) / 10.0 + "公里",
                ((TextView) item.findViewById(R.id.id_tv_client_distance)).getText().toString());
        // a phone tap dials
        assertTrue(item.findViewById(R.id.id_tv_client_phone).performClick());
        Intent call = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        // The phone field starts a direct CALL, not a dial screen, using a tel: URI with the
        // client's phone.
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:" + far.getPhone(), call.getDataString());
        // a row opens that client's orders
        list.performItemClick(item, row, 0);
        Intent orders = started(DisplayClientOrderActivity.class);
        // The client's phone is the key the order screen uses to load that client's orders.
        assertEquals(far.getPhone(), orders.getStringExtra("clientPhone"));
        DisplayClientOrderActivity d = Robolectric.buildActivity(DisplayClientOrderActivity.class, orders)
                .setup().get();
        assertEquals(far.getName() + "的订单", ((TextView) d.findViewById(R.id.tittle)).getText().toString());
        ListView orderList = d.findViewById(R.id.list);
        int count = far.getCount();
        // The first page holds all of this client's orders, as many as the client's count.
        waitFor(() -> orderList.getAdapter() != null && orderList.getAdapter().getCount() == count);
        scrollToEnd(orderList);
        // the next page is empty: the list ends with its "没有啦" footer
        waitFor(() -> orderList.getFooterViewsCount() == 1 && orderList.getAdapter().getCount() == count + 1);
    }

    private static Bitmap portrait(View row) {
        // The portrait is set as the view's background; null means no picture has arrived for that
        // row.
        BitmapDrawable d = (BitmapDrawable) row.findViewById(R.id.id_iv_client_portrait).getBackground();
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void aLatePortraitStaysOffARowReusedForAnotherClient() {
        MainActivity a = main();
        click(a, R.id.id_tab_client);
        ListView list = page(a, 1).findViewById(R.id.list);
        waitFor(() -> FragmentClient.adapterClients.size() == 10);
        ListAdapter adapter = list.getAdapter();
        // rows 8 and 9 are below the screen, so their portraits are not loaded yet
        View second = adapter.getView(9, null, list);
        waitFor(() -> portrait(second) != null);
        // a row starts row 8's download and is reused for row 9, whose portrait is in memory now
        View row = adapter.getView(8, null, list);
        // Giving the same view back as convertView must reuse it, just as the list does while
        // scrolling.
        assertSame(row, adapter.getView(9, row, list));
        View first = adapter.getView(8, null, list);
        // Waiting for row 8's portrait on another view makes sure its download has finished before
        // the reused row is checked.
        waitFor(() -> portrait(first) != null);
        // An extra half second gives a late row 8 picture time to land on the reused view if it
        // were going to.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        // The reused row must still show row 9's bitmap, the very object held in memory, not row
        // 8's.
        assertSame(portrait(second), portrait(row));
    }

    /** Stops System.exit: the logout ends the process, which here is the test JVM. */
    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The exit status goes into the message, which the logout test checks.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void meTabSignsInUpdatesSharesOpensRowsAndLogsOut() throws Exception {
        MainActivity a = main();
        click(a, R.id.id_tab_me);
        View page = page(a, 2);
        // A logged-in vendor sees a login-success label and the point total from the seed.
        assertEquals("张阿姨登录成功", ((TextView) page.findViewById(R.id.id_btn_login)).getText().toString());
        assertEquals("100分", ((TextView) page.findViewById(R.id.id_tv_points_des)).getText().toString());
        // the server has version 1.1, this app 1.0
        TextView update = page.findViewById(R.id.id_tv_apk_update_des);
        // The update label shows the server's newer version in red once the version check
        // finishes.
        waitFor(() -> "1.1".equals(update.getText().toString()));
        assertEquals(Color.RED, update.getCurrentTextColor());
        click(a, R.id.id_btn_sign);
        TextView points = page.findViewById(R.id.id_tv_points_des);
        // Signing in adds two points, and a popup shows the gain.
        waitFor(() -> "102分".equals(points.getText().toString()));
        PopupWindow popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        assertEquals("+2积分", ((TextView) popup.getContentView().findViewById(R.id.id_tv_add_points)).getText().toString());
        // The gain popup is gone after two seconds of idle main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(popup.isShowing());
        // the update row downloads the server's package and offers it to the installer
        click(a, R.id.id_btn_apk_update);
        assertEquals("正在下载最新版本", ShadowToast.getTextOfLatestToast());
        // The update row starts ApkUpdateService; the test builds and runs it itself, since
        // Robolectric only records the start.
        Intent download = shadowOf(MyApplication.getInstance()).getNextStartedService();
        assertEquals(ApkUpdateService.class.getName(), download.getComponent().getClassName());
        ServiceController<ApkUpdateService> service = Robolectric.buildService(ApkUpdateService.class, download);
        service.create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The service downloads the package, then starts an installer view of it, which is awaited
        // here.
        waitFor(() -> (install[0] = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // A non-empty file shows the package was actually written before the installer was offered
        // it.
        assertTrue(apk.length() > 0);
        // share with friends
        click(a, R.id.id_btn_tell_friends);
        Intent share = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing wraps a text intent in a chooser, and the text ends with the package's download
        // path.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("/apk/domesticservice4.apk"));
        // the rows
        int[] rows = {R.id.id_btn_personal_info, R.id.id_btn_points, R.id.id_btn_suggestion_feedback,
                R.id.id_btn_more, R.id.id_btn_modify_password};
        Class<?>[] screens = {PersonalInfoActivity.class, PointsActivity.class, SuggestionActivity.class,
                MeMoreActivity.class, ModifyPasswordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            started(screens[i]);
        }
        // logout, after its confirm dialog, goes back to the start screen and ends the process
        click(a, R.id.id_btn_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您忍心离开吗？", shadowOf(dialog).getMessage().toString());
        // The logout calls System.exit, which would end the test JVM; NoExit turns it into a
        // SecurityException.
        System.setSecurityManager(new NoExit()); // allowed by -Djava.security.manager=allow in the pom
        Throwable exit = null;
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> MyApplication.getInstance().getOperator() == null);
        } catch (RuntimeException e) {
            // The SecurityException can come back wrapped in other runtime exceptions, so the
            // cause chain is followed to it.
            for (exit = e; exit.getCause() != null && !(exit instanceof SecurityException); ) {
                exit = exit.getCause();
            }
        } finally {
            // The manager is removed even on failure, so later tests can exit normally.
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit.getMessage());
        assertNull(MyApplication.getInstance().getOperator());
        // Logout clears the saved password and turns off the location-report and new-appointment
        // flags.
        assertEquals("", prefs().getString("login_password", null));
        assertFalse(prefs().getBoolean("position_report", true) || prefs().getBoolean("new_appointed", true));
        started(WelcomeActivity.class);
    }

    @Test
    public void meTabLoggedOutOpensLogin() {
        MyApplication.getInstance().setOperator(null);
        MainActivity a = main();
        click(a, R.id.id_tab_me);
        // Logged out, the me tab offers to log in, and its login row opens LoginActivity.
        assertEquals("立即登录", ((TextView) page(a, 2).findViewById(R.id.id_btn_login)).getText().toString());
        click(a, R.id.id_lay_login);
        started(LoginActivity.class);
    }

    @Test
    public void positionServiceReportsWhileItsFlagIsOn() throws Exception {
        prefs().edit().putBoolean("position_report", true).putString("vender_phone", PHONE).commit();
        // Coordinates in the start intent give the service a first fix, so it reports at once.
        Intent start = new Intent().putExtra("latitude", 31.2).putExtra("longitude", 121.5);
        ServiceController<PositionService> service = Robolectric.buildService(PositionService.class, start);
        service.create().startCommand(0, 1);
        waitFor(() -> StubState.positions().size() == 1);
        assertEquals(121.5, StubState.positions().get(0).getDouble("longitude"), 1e-6);
        // Turning the flag off and destroying the service keeps its reporting thread from posting
        // into later tests.
        prefs().edit().putBoolean("position_report", false).commit();
        service.destroy();
    }

    @Test
    public void positionServiceStopsReportingWhenDestroyed() throws Exception {
        prefs().edit().putBoolean("position_report", true).putString("vender_phone", PHONE).commit();
        ServiceController<PositionService> waiting = Robolectric.buildService(PositionService.class);
        // The service's thread is read from its field t so the test can wait for it to end.
        Thread waits = ReflectionHelpers.getField(waiting.create().startCommand(0, 1).get(), "t");
        // Without coordinates this service never gets a fix, so it is destroyed while still
        // waiting.
        waiting.destroy(); // while it still waits for a first fix
        Intent start = new Intent().putExtra("latitude", 31.2).putExtra("longitude", 121.5);
        ServiceController<PositionService> reporting = Robolectric.buildService(PositionService.class, start);
        Thread reports = ReflectionHelpers.getField(reporting.create().startCommand(0, 1).get(), "t");
        waitFor(() -> StubState.positions().size() == 1);
        reporting.destroy();
        // Each thread gets up to three seconds to end after its service is destroyed.
        waits.join(3000);
        reports.join(3000);
        assertFalse(waits.isAlive() || reports.isAlive());
        // Still only one position is stored, so neither destroyed service reported again.
        assertEquals(1, StubState.positions().size());
    }

    @Test
    public void newAppointmentsPostANotificationThatOpensWaitingOrders() throws Exception {
        // The service only polls for new appointments while this flag is on.
        prefs().edit().putBoolean("new_appointed", true).commit();
        ServiceController<NewAppointedService> service = Robolectric.buildService(NewAppointedService.class);
        service.create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // the service stores the count just after it notifies
        waitFor(() -> shadowOf(nm).size() == 1 && prefs().getInt("new_appointed_count", 0) != 0);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("任务提醒", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("您有5条新任务", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The stub server offers five new tasks, and that count is both shown in the notification
        // and stored.
        assertEquals(5, prefs().getInt("new_appointed_count", 0));
        // Sending the notification's pending intent opens the waiting-orders screen.
        n.contentIntent.send();
        started(OrderWaitActiviy.class);
        // The flag is turned off before destroying the service, so its polling stops for later
        // tests.
        prefs().edit().putBoolean("new_appointed", false).commit();
        service.destroy();
    }
}
