package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.dbhelper.OrderDao;
import com.allelin.domesticservice4.dbhelper.OrderProcess;
import com.allelin.domesticservice4.fragment.OrderActivity;
import com.allelin.domesticservice4.fragment.OrderDoneActivity;
import com.allelin.domesticservice4.fragment.OrderWaitActiviy;
import com.allelin.domesticservice4.utils.Server;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/** Steps shared by the order tests: opening screens, answering dialogs, the camera and the microphone. */
final class OrderSteps {
    private OrderSteps() {
    }

    /** The stub server, types and statuses loaded as WelcomeActivity does at start, the seed vender logged in. */
    static void appStarted() {
        // A fresh process: the screens' static order lists start empty.
        OrderActivity.orders.clear();
        OrderWaitActiviy.orders.clear();
        OrderDoneActivity.orders.clear();
        FindOrderActivity.orders.clear();
        TestSupport.useServer();
        MyApplication.getInstance().getBusinessTypes();
        MyApplication.getInstance().getBusinessStatuses();
        TestSupport.login();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(MyApplication.getInstance(), c));
    }

    /** Taps a dialog button of the latest dialog (BUTTON_POSITIVE or BUTTON_NEGATIVE) and returns its message. */
    static String answer(int button) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(d).getMessage());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** The activity the screen started for a result, checked to be of class c. */
    static Intent startedForResult(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The camera was asked for a photo; answers it as the camera app does, with a thumbnail in "data". */
    static void takePhoto(Activity a, int colour) {
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", b));
    }

    /** The microphone hears a tone, at the pace of real time. */
    static void micTone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                try {
                    Thread.sleep(len / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i + 1 < len; i += 2) {
                    short s = (short) (6000 * Math.sin(i * 0.2));
                    b[off + i] = (byte) s;
                    b[off + i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
    }

    static Order serverOrder(String id) {
        return Server.getOrderById(MyApplication.getInstance().getOperator(), id).getOrder();
    }

    static OrderProcess local(String id) {
        return new OrderDao(MyApplication.getInstance()).queryById(id);
    }

    static int localState(String id) {
        OrderProcess p = local(id);
        return p == null ? -1 : p.getOrder_state();
    }

    /** Rows of a list without its footers, once the list screen's first page is in. */
    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** All the text shown in a view and its children. */
    static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Opens a list screen, waits for its first rows and taps row n; returns what the row opened. */
    static Intent tapRow(Activity listScreen, int n) {
        ListView list = listScreen.findViewById(R.id.list);
        waitFor(() -> rows(list) > n);
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        return shadowOf(listScreen).getNextStartedActivityForResult().intent;
    }

    /** Opens the order's detail screen and waits until the order is shown. */
    static DisplayOrderDetailActivity detail(String id) {
        DisplayOrderDetailActivity d = open(DisplayOrderDetailActivity.class,
                new Intent(MyApplication.getInstance(), DisplayOrderDetailActivity.class).putExtra("order", id));
        waitFor(() -> ReflectionHelpers.getField(d, "order") != null);
        return d;
    }

    /** Job 2 on an accepted order: health data first, then the start photo; the order is running. */
    static DisplayOrderDetailActivity startWork(String id) {
        DisplayOrderDetailActivity d = detail(id);
        d.findViewById(R.id.id_btn_order_detail_start).performClick();
        assertEquals("开始工作前，需要上传健康数据，确认上传吗？", answer(DialogInterface.BUTTON_POSITIVE));
        Intent ask = startedForResult(d, UploadHealthDataActivity.class);
        assertEquals(id, ask.getStringExtra("pgdId"));
        UploadHealthDataActivity h = open(UploadHealthDataActivity.class, ask);
        health(h, "80", "125", "6.1", "75");
        assertTrue(h.isFinishing());
        shadowOf(d).receiveResult(ask, Activity.RESULT_OK, shadowOf(h).getResultIntent());
        waitFor(() -> ((Order) ReflectionHelpers.getField(d, "order")).getPressureHigh() == 125);
        d.findViewById(R.id.id_btn_order_detail_start).performClick();
        assertEquals("开始工作前，需要拍摄开始工作照片，确认拍摄吗？", answer(DialogInterface.BUTTON_POSITIVE));
        takePhoto(d, Color.BLUE);
        waitFor(() -> localState(id) == 1);
        return d;
    }

    /** Types the four readings into the health screen and taps upload. */
    static void health(UploadHealthDataActivity h, String low, String high, String sugar, String pulse) {
        ((TextView) h.findViewById(R.id.id_et_pressure_low)).setText(low);
        ((TextView) h.findViewById(R.id.id_et_pressure_high)).setText(high);
        ((TextView) h.findViewById(R.id.id_et_sugar_plasma)).setText(sugar);
        ((TextView) h.findViewById(R.id.id_et_sugar_empty)).setText(pulse);
        h.findViewById(R.id.id_btn_upload).performClick();
    }

    /** Job 3 on a running order: finish photo, voice evaluation, done; stored locally in state 5. */
    static void finishWork(DisplayOrderDetailActivity d, String id) throws InterruptedException {
        View finish = d.findViewById(R.id.id_btn_order_detail_finish);
        finish.performClick();
        assertEquals("工作完成前，需要拍摄工作完成照片，确认拍摄吗？", answer(DialogInterface.BUTTON_POSITIVE));
        takePhoto(d, Color.GREEN);
        waitFor(() -> localState(id) == 2);
        finish.performClick();
        assertEquals("工作完成前，需要录制语音评价，确认录制吗？", answer(DialogInterface.BUTTON_POSITIVE));
        Intent ask = startedForResult(d, RecordActivity.class);
        shadowOf(d).receiveResult(ask, Activity.RESULT_OK, record(open(RecordActivity.class, ask)));
        waitFor(() -> localState(id) == 3);
        finish.performClick();
        assertEquals("确定已经完成工作吗？", answer(DialogInterface.BUTTON_POSITIVE));
        // the worker stores state 5 before it posts the reply that awards the points and hides the rows
        waitFor(() -> localState(id) == 5 && d.findViewById(R.id.id_ll_finish).getVisibility() != View.VISIBLE);
    }

    /** RecordActivity: record a moment, stop, save; returns its result. */
    static Intent record(RecordActivity r) throws InterruptedException {
        micTone();
        r.findViewById(R.id.start).performClick();
        Thread.sleep(300);
        r.findViewById(R.id.stop).performClick();
        r.findViewById(R.id.save).performClick();
        assertTrue(r.isFinishing());
        return shadowOf(r).getResultIntent();
    }

    /** An accepted order of the seed vender, taken from the waiting list as the app shows it. */
    static String acceptedOrder(int row) {
        ActivityController<OrderWaitActiviy> c = Robolectric.buildActivity(OrderWaitActiviy.class).setup();
        String id = tapRow(c.get(), row).getStringExtra("order");
        c.pause().stop().destroy();
        return id;
    }
}
