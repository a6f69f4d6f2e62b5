/*
 * Drives the order list screens under Robolectric against the stub server, checking paging and the
 * footer text, refresh, how rows are recycled, the filter and sort popups, and what a tapped row
 * opens. Each test builds a screen and waits for its background loads with waitFor. It reads rows
 * back from the ListView and reads orders from the screen's static adapterOrders list through a
 * Supplier, so the shared helpers pages and refreshes can run once for each own-order screen
 * class. The counts asserted (10, then 12 or 13) rest on the seed data that appStarted loads.
 */
package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.OrderSteps.*;
import static com.allelin.domesticservice4.TestSupport.scrollToEnd;
import static com.allelin.domesticservice4.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.fragment.OrderActivity;
import com.allelin.domesticservice4.fragment.OrderDoneActivity;
import com.allelin.domesticservice4.fragment.OrderWaitActiviy;
import com.allelin.domesticservice4.utils.MathUtil;
import com.allelin.domesticservice4.utils.NetPicLoader;
import com.allelin.domesticservice4.utils.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import stubserver.StubServer;

/** The order lists: the vender's own orders, the waiting hall and appointments. */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {
    @After
    public void closeWindows() {
        TestSupport.closeWindows();
    }

    /**
     * Runs before each test. appStarted empties the screens' static order lists, points the app at
     * the stub server, loads business types and statuses and logs in the seed vender, so each test
     * starts from the same data.
     */
    @Before
    public void setUp() {
        appStarted();
    }

    /** Pages 10, then the last 2, then "没有啦"; a row opens its order. */
    private void pages(Class<? extends Activity> screen, Supplier<List<Order>> shown, String status, Class<?> detail) {
        // setup() takes the screen through create, start and resume, which is where its first page
        // request goes out.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
        ListView list = c.get().findViewById(R.id.list);
        // The first page arrives on a background load, so the test polls until there are exactly
        // ten rows, with the footer left out by rows().
        waitFor(() -> rows(list) == 10);
        for (int i = 0; i < 10; i++) {
            assertEquals(status, shown.get().get(i).getStatusId());
            long d = shown.get().get(i).getDistance();
            // Distances over 1000 are shown in kilometres to one decimal: 1530 becomes
            // MathUtil.round(1.53, 1) followed by "公里". A distance of exactly 1000 fails the test
            // d > 1000, so it stays in metres as "1000米".
            assertEquals(d > 1000 ? MathUtil.round(d / 1000.0, 1) + "公里" : d + "米", text(list.getAdapter()
                    .getView(i, null, list).findViewById(R.id.id_tv_order_summary_distance)));
        }
        scrollToEnd(list);
        // This check runs straight after the scroll, before the next page lands, because the
        // loading text only shows while the request is in flight.
        assertEquals("正在加载...", footer(list));
        waitFor(() -> rows(list) == 12);
        // A second scroll finds nothing more, so the footer changes to "没有啦". The count staying at
        // 12 shows that the empty reply added no rows.
        scrollToEnd(list);
        waitFor(() -> "没有啦".equals(footer(list)));
        assertEquals(12, rows(list));
        // Row 11 is the last row of the second page, so this checks that a later-page row opens
        // its own order id and not the id from a first-page position.
        Intent open = tapRow(c.get(), 11);
        assertEquals(detail.getName(), open.getComponent().getClassName());
        assertEquals(shown.get().get(11).getId(), open.getStringExtra("order"));
        // The screen is torn down before the next screen class is paged in the same test.
        c.pause().stop().destroy();
    }

    private static String footer(ListView list) {
        // With no footer this returns "". Otherwise the footer is the last adapter position,
        // getCount() - 1, and text() joins the text of all its TextViews.
        return list.getFooterViewsCount() == 0 ? "" : text(list.getAdapter().getView(list.getCount() - 1, null, list));
    }

    @Test
    public void ownOrderListsPageAndOpenOrders() {
        // Each own-order screen must show only orders with its status id: 2, 3 or 5. The list for
        // status 5 opens DisplayOrderDoneActivity, and the other two open
        // DisplayOrderDetailActivity.
        pages(OrderWaitActiviy.class, () -> OrderWaitActiviy.adapterOrders, "2", DisplayOrderDetailActivity.class);
        pages(OrderActivity.class, () -> OrderActivity.adapterOrders, "3", DisplayOrderDetailActivity.class);
        pages(OrderDoneActivity.class, () -> OrderDoneActivity.adapterOrders, "5", DisplayOrderDoneActivity.class);
    }

    @Test
    public void notLoggedInAndEmptyLists() {
        // With no operator set, the screen shows its not-logged-in panel with a background image.
        MyApplication.getInstance().setOperator(null);
        ActivityController<OrderActivity> out = Robolectric.buildActivity(OrderActivity.class).setup();
        View notLogin = out.get().findViewById(R.id.id_ll_notlogin);
        assertEquals(View.VISIBLE, notLogin.getVisibility());
        assertNotNull(notLogin.getBackground());
        out.pause().stop().destroy();

        String phone = "13900000077";
        // A fresh vender is registered with the verifying code the stub server last issued for
        // that phone. Having no orders, it makes the done list show its no-data panel.
        assertTrue(Server.registerVenderVerifyingCode(phone, true).isSuccess());
        assertTrue(Server.registerVender(phone, StubServer.shared().lastCode(phone), "pw1234", true).isSuccess());
        MyApplication.getInstance().setOperator(
                Server.getVender(MyApplication.getInstance(), phone, "pw1234").getVender());
        ActivityController<OrderDoneActivity> c = Robolectric.buildActivity(OrderDoneActivity.class).setup();
        View noData = c.get().findViewById(R.id.id_ll_noData);
        // The empty reply also arrives asynchronously, so the panel only turns visible after the
        // load finishes.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertNotNull(noData.getBackground());
        assertEquals(0, rows(c.get().findViewById(R.id.list)));
        c.pause().stop().destroy();
    }

    /** Refresh adds the orders placed since the screen opened, once, and ignores taps while it loads. */
    private void refreshes(Class<? extends Activity> screen, Supplier<List<Order>> shown, String status)
            throws InterruptedException {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
        ListView list = c.get().findViewById(R.id.list);
        View fresh = c.get().findViewById(R.id.id_img_fresh);
        waitFor(() -> rows(list) == 10);
        Thread.sleep(1000); // placed a second after the screen opened: order times travel in whole seconds
        Vender op = MyApplication.getInstance().getOperator();
        // The new order's id is the last path segment of the returned URL: a URL ending in
        // "/orders/42" gives "42".
        String url = Server.UploadOrderMesage("1", "维修", "5", op, 0).getUrl();
        String id = url.substring(url.lastIndexOf('/') + 1);
        // A newly uploaded order is left unchanged for status "2". The running and done screens
        // need it moved to their own status before a refresh can find it.
        if (!status.equals("2")) {
            assertTrue(Server.changeOrderStatus(op, id, status).isSuccess());
        }
        synchronized (StubState.field("this")) { // the server holds its replies: a second tap while one loads
            fresh.performClick();
            fresh.performClick();
        }
        // Two taps while the reply is held still add exactly one row: 10 becomes 11.
        waitFor(() -> rows(list) == 11);
        assertTrue(shown.get().stream().anyMatch(o -> o.getId().equals(id)));
        // A third refresh with nothing newer than the last one shows a toast and adds no row.
        fresh.performClick();
        TestSupport.waitToast("没有新订单");
        scrollToEnd(list);
        // Refresh must not disturb paging. The two older orders still arrive on scroll, making 11
        // + 2 = 13 rows.
        waitFor(() -> rows(list) == 13);
        scrollToEnd(list);
        waitFor(() -> "没有啦".equals(footer(list)));
        assertEquals(13, rows(list));
        // Thirteen distinct ids show that the next page did not fetch the refreshed order a second
        // time.
        assertEquals(13, shown.get().stream().map(Order::getId).distinct().count());
        c.pause().stop().destroy();
    }

    @Test
    public void ownOrderListsRefreshOnceForNewOrders() throws InterruptedException {
        refreshes(OrderWaitActiviy.class, () -> OrderWaitActiviy.adapterOrders, "2");
        refreshes(OrderActivity.class, () -> OrderActivity.adapterOrders, "3");
        refreshes(OrderDoneActivity.class, () -> OrderDoneActivity.adapterOrders, "5");
    }

    /** The background bitmap of an image in a row. */
    private static Bitmap picture(View row, int id) {
        Drawable d = row.findViewById(id).getBackground();
        // Returns null when the image has no background. Otherwise the background is assumed to be
        // a BitmapDrawable.
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    @Test
    public void clientOrdersLoadOnceAndRecycledRowsShowTheirOwnStars() {
        // this client has an accepted order (no stars) and a finished one rated 5
        Intent i = new Intent(MyApplication.getInstance(), DisplayClientOrderActivity.class)
                .putExtra("clientPhone", "13910000018").putExtra("clientName", "林爷爷");
        ActivityController<DisplayClientOrderActivity> c;
        synchronized (StubState.field("this")) { // the server holds its replies: back while the page is on its way
            // Pausing and resuming while the first reply is held makes the screen request its page
            // again. The test then checks that the two orders appear once and not twice.
            c = Robolectric.buildActivity(DisplayClientOrderActivity.class, i).setup().pause().resume();
        }
        ListView list = c.get().findViewById(R.id.list);
        waitFor(() -> rows(list) == 2);
        c.pause().resume(); // the next page is empty
        waitFor(() -> "没有啦".equals(footer(list)));
        assertEquals(2, rows(list));
        List<Order> orders = ReflectionHelpers.getField(c.get(), "orders");
        // rated is the row index of the order with 5 stars: it is 0 if the first order is rated 5,
        // otherwise 1. The other order must carry level 0.
        int rated = orders.get(0).getEstimateLevel() == 5 ? 0 : 1;
        assertEquals(0, orders.get(1 - rated).getEstimateLevel());
        // The rated row is built fresh and then reused as convertView for the unrated order. Both
        // star images must lose their backgrounds, so a recycled row does not keep the previous
        // order's stars.
        View row = list.getAdapter().getView(rated, null, list);
        assertNotNull(picture(row, R.id.id_iv_client_order_detail_level_5));
        list.getAdapter().getView(1 - rated, row, list);
        assertNull(picture(row, R.id.id_iv_client_order_detail_level_1));
        assertNull(picture(row, R.id.id_iv_client_order_detail_level_5));
    }

    @Test
    public void findOrdersLoadOnceAndRecycledRowsShowTheirOwnPortrait() throws InterruptedException {
        ActivityController<FindOrderActivity> c;
        synchronized (StubState.field("this")) { // the server holds its replies: back while the page is on its way
            // Same held-reply pause and resume as the client order test: the find list must still
            // page 10 then 2 rows, with no duplicates.
            c = Robolectric.buildActivity(FindOrderActivity.class).setup().pause().resume();
        }
        ListView list = c.get().findViewById(R.id.list);
        waitFor(() -> rows(list) == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        scrollToEnd(list);
        waitFor(() -> "没有啦".equals(footer(list)));
        assertEquals(12, rows(list));

        // a row is recycled for another order while its first portrait is still downloading
        Map<String, ?> loaded = ReflectionHelpers.getStaticField(NetPicLoader.class, "cache");
        // Emptying NetPicLoader's static cache under its own lock forces both portraits below to
        // download again.
        synchronized (loaded) {
            loaded.clear();
        }
        int portrait = R.id.id_iv_order_summary_header;
        // A fresh row for order 0 first gets its portrait fully loaded, as the reference bitmap.
        View other = list.getAdapter().getView(0, null, list);
        waitFor(() -> picture(other, portrait) != null);
        // A row is bound to order 9, which starts that download, and is at once rebound to order 0
        // while order 9's portrait is still on its way.
        View row = list.getAdapter().getView(9, null, list);
        list.getAdapter().getView(0, row, list);
        String late = FindOrderActivity.adapterOrders.get(9).getVendeePortrait();
        // Waits until order 9's late portrait has reached the cache, so its delivery has had the
        // chance to land on the reused row.
        waitFor(() -> {
            synchronized (loaded) {
                return loaded.containsKey(late);
            }
        });
        Thread.sleep(100);
        // The short sleep and the main-looper idle let any callback posted by the late download
        // run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The reused row must show exactly the Bitmap object that order 0's own row shows, not
        // order 9's late portrait.
        assertSame(picture(other, portrait), picture(row, portrait));
        c.pause().stop().destroy();
    }

    private PopupWindow popup(Activity a, int tab) {
        a.findViewById(tab).performClick();
        // Tapping a tab opens a popup. Robolectric's shadow application hands back the most recent
        // one, which must be showing.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p;
    }

    /** Taps row n of a popup's list. */
    private void pick(PopupWindow p, int listId, int n) {
        ListView l = p.getContentView().findViewById(listId);
        l.getAdapter().getView(n, null, l).performClick();
    }

    private static String tab(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void findAndAppointedOrdersFilterSortAndOpen() {
        ActivityController<FindOrderActivity> c = Robolectric.buildActivity(FindOrderActivity.class).setup();
        FindOrderActivity f = c.get();
        ListView list = f.findViewById(R.id.list);
        waitFor(() -> rows(list) == 10);
        Order first = FindOrderActivity.adapterOrders.get(0);
        PopupWindow p = popup(f, R.id.id_ll_type);
        // Position 0 of the type list clears the filter, since picking it below brings back all 10
        // rows. Type index i therefore sits at position i + 1, while subtype positions use the
        // index as it is.
        pick(p, R.id.id_lv_type, first.getTypeIndexes()[0] + 1);
        pick(p, R.id.id_lv_subtype, first.getTypeIndexes()[1]);
        assertFalse(p.isShowing());
        assertEquals(first.getTypeDetailDes(), tab(f, R.id.id_tv_type));
        // Filtering by the first order's type leaves at least that order and fewer than the full
        // page.
        assertTrue(rows(list) > 0 && rows(list) < 10);
        for (Order o : FindOrderActivity.adapterOrders) {
            assertEquals(first.getTypeId(), o.getTypeId());
        }
        pick(popup(f, R.id.id_ll_type), R.id.id_lv_type, 0);
        assertEquals(10, rows(list));

        p = popup(f, R.id.id_ll_status);
        // Status position 2 is labelled "已接单" and leaves no rows. Position 1, picked next,
        // restores the ten waiting orders.
        pick(p, R.id.id_lv_status, 2);
        assertFalse(p.isShowing());
        assertEquals("已接单", tab(f, R.id.id_tv_status));
        assertEquals(0, rows(list));
        pick(popup(f, R.id.id_ll_status), R.id.id_lv_status, 1);
        assertEquals("等待接单", tab(f, R.id.id_tv_status));
        assertEquals(10, rows(list));

        // The sort popup's closest button must order the page by ascending distance, which the
        // loop checks pair by pair.
        popup(f, R.id.id_ll_sort).getContentView().findViewById(R.id.id_btn_closet).performClick();
        assertEquals("离我最近", tab(f, R.id.id_tv_sort));
        for (int i = 1; i < 10; i++) {
            assertTrue(FindOrderActivity.adapterOrders.get(i - 1).getDistance()
                    <= FindOrderActivity.adapterOrders.get(i).getDistance());
        }
        Intent open = tapRow(f, 0);
        assertEquals(DisplayOrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(FindOrderActivity.adapterOrders.get(0).getId(), open.getStringExtra("order"));
        c.pause().stop().destroy();

        BespeakActivity b = open(BespeakActivity.class);
        ListView appointed = b.findViewById(R.id.list);
        waitFor(() -> rows(appointed) == 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the rows are laid out
        assertTrue(appointed.getHeight() > 0 && appointed.getChildAt(0).getHeight() > 0);
        // Opening the appointment list stores its count, 5, under "new_appointed_count" in the
        // "config" preferences.
        assertEquals(5, b.getSharedPreferences("config", 0).getInt("new_appointed_count", 0));
        // The earliest button sorts by ascending work time, checked pair by pair as for distance.
        popup(b, R.id.id_ll_sort).getContentView().findViewById(R.id.id_btn_earliest).performClick();
        assertEquals("工作时间", tab(b, R.id.id_tv_sort));
        for (int i = 1; i < 5; i++) {
            assertTrue(BespeakActivity.adapterOrders.get(i - 1).getTime() <= BespeakActivity.adapterOrders.get(i).getTime());
        }
        // Tapping the last row after sorting opens the order now at that position.
        assertEquals(BespeakActivity.adapterOrders.get(4).getId(), tapRow(b, 4).getStringExtra("order"));
    }
}
