/*
 * Takes orders through the work steps in OrderSteps so their finished work is stored locally in
 * state 5. It then checks each route by which that work reaches the stub server: opening the
 * running list, starting AutoUploadMessService, and tapping upload on UploadActivity, opened
 * directly or from the local list screen. The tests read a removed local record or local state 7
 * as uploaded. assertUploaded then reads the server's copy back to check the photos, the voice
 * file, the health readings and the status. An order confirmed done without photos or voice stays
 * in state 5, and several tests rely on this to show that one failure leaves only that order
 * behind.
 */
package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.OrderSteps.*;
import static com.allelin.domesticservice4.TestSupport.scrollToEnd;
import static com.allelin.domesticservice4.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.allelin.domesticservice4.ArrayListView.FindDbMessageActivity;
import com.allelin.domesticservice4.ArrayListView.UploadActivity;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.fragment.OrderActivity;
import com.allelin.domesticservice4.service.AutoUploadMessService;
import com.allelin.domesticservice4.utils.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** Finished work stored on the device reaches the server: on opening a list, by the service, by hand. */
@RunWith(RobolectricTestRunner.class)
public class OrderUploadTest {
    @After
    public void closeWindows() {
        TestSupport.closeWindows();
    }

    @Before
    public void setUp() {
        appStarted();
    }

    /** An accepted order taken through jobs 2 and 3: stored locally in state 5. */
    private static String finished(int row) throws Exception {
        // row picks which accepted order from the waiting list is used, so two calls with
        // different rows give two distinct orders.
        String id = acceptedOrder(row);
        finishWork(startWork(id), id);
        return id;
    }

    /** A running order confirmed done without photos or voice, stored in state 5: the server refuses its empty uploads. */
    private static String doneWithoutPhotos() {
        ActivityController<OrderActivity> running = Robolectric.buildActivity(OrderActivity.class).setup();
        waitFor(() -> rows(running.get().findViewById(R.id.list)) > 0);
        String id = OrderActivity.adapterOrders.get(0).getId();
        running.pause().stop().destroy();
        // With no local progress for this order, the finish button goes straight to the final
        // confirmation, as the loop in localListPagesAndUploadsOneByHand asserts.
        detail(id).findViewById(R.id.id_btn_order_detail_finish).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> localState(id) == 5);
        return id;
    }

    /** The server's order has both photos, the voice evaluation, the health data and the done status. */
    private static void assertUploaded(String id) throws Exception {
        Order o = serverOrder(id);
        assertEquals("5", o.getStatusId());
        assertNotNull(BitmapUtils.getUrlBitMap(o.getWorkPicStart()));
        assertNotNull(BitmapUtils.getUrlBitMap(o.getWorkPicFinish()));
        try (InputStream in = new URL(o.getEstimateRecord()).openStream()) {
            // An MP3 file starts either with an "ID3" tag or with an MPEG frame whose first byte
            // is 0xFF, so three bytes are enough to tell.
            byte[] head = new byte[3];
            assertEquals(3, in.read(head));
            assertTrue((head[0] & 0xFF) == 0xFF || new String(head, "ISO-8859-1").equals("ID3"));
        }
        // These are the readings startWork typed in: 125 for the high pressure, and 75 entered in
        // the sugar_empty field.
        assertEquals(125, o.getPressureHigh(), 0);
        assertEquals(75, o.getSugarEmpty(), 0);
    }

    @Test
    public void openingAListUploadsFinishedWork() throws Exception {
        int points = MyApplication.getInstance().getOperator().getPoints();
        String id = finished(0);
        ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class).setup();
        // On this route, success shows up as the local record being deleted rather than moved to
        // state 7.
        waitFor(() -> local(id) == null);
        assertUploaded(id);
        assertEquals(points + 4, TestSupport.login().getPoints()); // start and finish, as the server counts them
        c.pause().stop().destroy();
    }

    @Test
    public void autoUploadServiceUploadsFinishedWork() throws Exception {
        String id = finished(0);
        // The service is created and started directly with flags 0 and start id 1; no Intent is
        // sent.
        Robolectric.buildService(AutoUploadMessService.class).create().startCommand(0, 1);
        waitFor(() -> localState(id) == 7);
        assertUploaded(id);
    }

    @Test
    public void autoUploadServiceKeepsOnlyTheFailedOrder() throws Exception {
        // The bare order is stored first, so the service meets a refused upload, carries on,
        // uploads the good order to state 7, and leaves the bare one at 5.
        String bare = doneWithoutPhotos();
        String id = finished(0);
        Robolectric.buildService(AutoUploadMessService.class).create().startCommand(0, 1);
        waitFor(() -> localState(id) == 7);
        assertEquals(5, localState(bare));
    }

    /** Opens the upload screen on a stored order and taps upload. */
    private static UploadActivity uploadByHand(String id) {
        UploadActivity u = open(UploadActivity.class,
                new Intent(MyApplication.getInstance(), UploadActivity.class).putExtra("order_id", id));
        u.findViewById(R.id.id_btn_upload).performClick();
        return u;
    }

    @Test
    public void uploadByHandReportsAFailedStep() throws Exception {
        String bare = doneWithoutPhotos();
        uploadByHand(bare);
        // The bare order has no photos, so the server refuses the first upload step with this
        // toast and the order stays in state 5.
        TestSupport.waitToast("上传的数据为空");
        assertEquals(5, localState(bare));
        // the password was changed on another device: only the closing status change is refused
        String id = finished(1);
        // Changing the stub's stored password makes the closing status change fail. The order
        // stays in state 5 even though its earlier steps went through.
        StubState.vender().put("pwd", "changed");
        UploadActivity u = uploadByHand(id);
        TestSupport.waitToast("用户名或密码错误，请重新登录");
        assertEquals(5, localState(id));
        // once the server takes the password again, a second tap completes the upload
        StubState.vender().put("pwd", TestSupport.PASSWORD);
        // The same screen is tapped again once the password matches, and the upload then completes
        // to state 7.
        u.findViewById(R.id.id_btn_upload).performClick();
        waitFor(() -> localState(id) == 7);
    }

    @Test
    public void localListPagesAndUploadsOneByHand() throws Exception {
        // Running orders confirmed done without photos (no local progress yet): five more finished rows.
        ActivityController<OrderActivity> running = Robolectric.buildActivity(OrderActivity.class).setup();
        ListView runningList = running.get().findViewById(R.id.list);
        waitFor(() -> rows(runningList) == 10);
        // The first five running orders are copied out before the screen is destroyed, since the
        // static adapterOrders list can change when later screens load.
        java.util.List<Order> others = new java.util.ArrayList<Order>(OrderActivity.adapterOrders.subList(0, 5));
        running.pause().stop().destroy();
        String id = finished(0);
        for (Order o : others) {
            DisplayOrderDetailActivity d = detail(o.getId());
            d.findViewById(R.id.id_btn_order_detail_finish).performClick();
            assertEquals("确定已经完成工作吗？", answer(DialogInterface.BUTTON_POSITIVE));
            waitFor(() -> localState(o.getId()) == 5);
        }

        FindDbMessageActivity f = open(FindDbMessageActivity.class);
        ListView list = f.findViewById(R.id.plv_data);
        // Two adapter positions are not orders, and orders start at position 1. The first page
        // shows 5 of the 6 stored orders, and scrolling brings in the sixth.
        assertEquals(5, list.getAdapter().getCount() - 2);
        scrollToEnd(list);
        assertEquals(6, list.getAdapter().getCount() - 2);
        assertTrue(text(list.getAdapter().getView(1, null, list)).contains("订单号："));
        int row = 1;
        // Searches from position 1 for the row holding the fully finished order, since where it
        // falls among the six is not fixed.
        while (!id.equals(((com.allelin.domesticservice4.dbhelper.OrderProcess) list.getAdapter().getItem(row)).getOrder_id())) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The local list opens UploadActivity with a plain start, not for a result, carrying the
        // order id as "order_id".
        Intent upload = shadowOf(f).getNextStartedActivity();
        assertEquals(id, upload.getStringExtra("order_id"));
        UploadActivity u = open(UploadActivity.class, upload);
        // The stored health and voice data are shown before upload. The high pressure is shown as
        // 125.0, read back from the readings typed in startWork.
        assertEquals("高压：125.0", text(u.findViewById(R.id.tv_show_blood_high)));
        assertEquals("录音情况：存在录音", text(u.findViewById(R.id.tv_show_record)));
        u.findViewById(R.id.id_btn_upload).performClick();
        waitFor(() -> localState(id) == 7);
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());
        assertUploaded(id);
    }
}
