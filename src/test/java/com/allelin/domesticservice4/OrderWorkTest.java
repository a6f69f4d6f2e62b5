/*
 * Robolectric tests drive an accepted order through the detail screen: starting work, finishing it
 * with a photo and a voice recording, entering health readings, and opening stored photos. Each
 * test begins from appStarted and ends with TestSupport.closeWindows, and builds its orders and
 * screens with the statically imported OrderSteps helpers. Assertions look in three places at
 * once: the order as the server returns it, the local OrderProcess row, and the operator's points
 * held by MyApplication. Storage failures are forced with SQLite triggers on tb_orderprocess, so
 * those tests depend on that table's column names.
 */
package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.OrderSteps.*;
import static com.allelin.domesticservice4.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.dbhelper.DatabaseHelper;
import com.allelin.domesticservice4.dbhelper.OrderProcess;
import com.allelin.domesticservice4.fragment.OrderDoneActivity;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.Constant;
import com.allelin.domesticservice4.utils.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;


/** Doing the work on an order: start, finish, photos, recording. */
@RunWith(RobolectricTestRunner.class)
public class OrderWorkTest {
    /**
     * Cleanup shared with the other test classes, run after every test here.
     */
    @After
    public void closeWindows() {
        TestSupport.closeWindows();
    }

    @Before
    public void setUp() {
        // Every test relies on the operator this leaves in MyApplication, since several read its
        // points before acting.
        appStarted();
    }

    @Test
    public void startWorkUploadsHealthDataThenRunsOrder() {
        // Points are read first so the award for starting work is checked relative to what the
        // operator already had.
        int points = MyApplication.getInstance().getOperator().getPoints();
        String id = acceptedOrder(0);
        // startWork returns the detail screen that stays open after the start flow, used below for
        // the finish panel and the back button.
        DisplayOrderDetailActivity d = startWork(id);
        Order o = serverOrder(id);
        // Status "3" is what the server holds once work has started; the same value must come back
        // through the back button's result below.
        assertEquals("3", o.getStatusId());
        // A delta of 0 demands exact equality for the readings after their round trip through the
        // server.
        assertEquals(80, o.getPressureLow(), 0);
        assertEquals(6.1, o.getSugarPlasma(), 0);
        assertEquals(75, o.getSugarEmpty(), 0);
        OrderProcess p = local(id);
        assertEquals(125, p.getBlood_hign(), 0);
        // The start photo is stored as an encoded string, so decoding it must give a bitmap; an
        // empty or broken string fails here.
        assertNotNull(BitmapUtils.string2Bitmap(p.getStart_pic()));
        assertTrue(p.getStart_shooting_time() > 0);
        assertEquals(points + 2, MyApplication.getInstance().getOperator().getPoints());
        assertEquals(points + 2, TestSupport.login().getPoints()); // the server awarded them too
        // After starting, the finish controls are visible on the same screen.
        assertEquals(View.VISIBLE, d.findViewById(R.id.id_ll_finish).getVisibility());
        // Leaving by the back arrow must put the new status in the result intent under "statusId".
        d.findViewById(R.id.id_iv_back).performClick();
        assertEquals("3", shadowOf(d).getResultIntent().getStringExtra("statusId"));
    }

    @Test
    public void workTimesFallBackToTheDeviceClockWithoutTheTimeServer() {
        // The server URL is a static field shared by every test, so it is restored in finally;
        // otherwise later tests would keep calling the dead port.
        String server = Constant.APP_SERVER_URL;
        Constant.APP_SERVER_URL = "http://127.0.0.1:1"; // nothing answers there
        try {
            String id = acceptedOrder(0);
            detail(id).findViewById(R.id.id_btn_order_detail_start).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            // The start time must still be set and fall within the last minute of the device
            // clock, so a failed time request does not leave it empty.
            waitFor(() -> local(id).getStartwork_time() > System.currentTimeMillis() - 60000);
        } finally {
            Constant.APP_SERVER_URL = server;
        }
    }

    /** The device refuses to store this column of the local progress, as when its storage is full. */
    private static void refuseToStore(String column) {
        // A BEFORE UPDATE trigger that raises ABORT makes any UPDATE touching this column fail
        // while other columns still save. Inserts are untouched. The trigger is named after the
        // column, so two columns can be refused in one test. Without IF NOT EXISTS, refusing the
        // same column twice in one test would throw.
        DatabaseHelper.getInstance(MyApplication.getInstance()).getWritableDatabase().execSQL("CREATE TRIGGER no_"
                + column + " BEFORE UPDATE OF " + column + " ON tb_orderprocess BEGIN SELECT RAISE(ABORT, 'full'); END");
    }

    /** Waits for the dialog of a failed local save and cancels it. */
    private static void cancelFailedSave(String message) {
        // The dialog is matched by its exact message, so an earlier or unrelated dialog cannot end
        // the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The negative button is the cancel choice on this dialog.
        answer(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void failedLocalSavesAreReportedNotCountedDone() throws Exception {
        String running = acceptedOrder(0);
        DisplayOrderDetailActivity d = startWork(running);
        View finish = d.findViewById(R.id.id_btn_order_detail_finish);
        // Only the done photo column is refused at first, so the start of work above saved
        // normally.
        refuseToStore("done_pic");
        finish.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        takePhoto(d, Color.GREEN);
        cancelFailedSave("图片保存失败，请选择");
        // localState must reach 2 after the cancel; the same value is asserted at the end, so none
        // of the failed saves moves it on.
        waitFor(() -> localState(running) == 2);
        // done_pic stays refused as well, since no trigger is ever dropped.
        refuseToStore("recording");
        finish.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The record screen's result is fed back by hand: record builds the OK result from the
        // opened RecordActivity, and receiveResult hands it to the detail screen as
        // onActivityResult.
        Intent ask = startedForResult(d, RecordActivity.class);
        shadowOf(d).receiveResult(ask, Activity.RESULT_OK, record(open(RecordActivity.class, ask)));
        cancelFailedSave("录音保存失败，请选择");
        // No upload success toast may appear when the local save was refused.
        assertFalse(ShadowToast.showedToast("语音评价上传成功"));
        // a recording that cannot be read (here a folder) is reported and leaves the order waiting for one
        finish.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        ask = startedForResult(d, RecordActivity.class);
        // The files directory exists but is a folder, so reading it as audio fails.
        shadowOf(d).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("mp3Path", d.getFilesDir().getPath()));
        TestSupport.waitToast("发送录音失败，请重新录制");
        assertEquals(2, localState(running));

        // A second order, at index 1, checks the start photo, with start_pic refused before work
        // begins.
        d = detail(acceptedOrder(1));
        refuseToStore("start_pic");
        d.findViewById(R.id.id_iv_order_detail_work_pic_start).performClick();
        takePhoto(d, Color.BLUE);
        cancelFailedSave("图片保存失败，请选择");
        // After the cancel, the progress indicator must be gone.
        assertEquals(View.GONE, d.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void healthDataChecks() {
        // Each health call submits the form with four values. The toasts show the order of the
        // checks: non-numeric text first, then the rule that at least one of blood pressure or
        // sugar is measured, then the heart rate.
        UploadHealthDataActivity h = open(UploadHealthDataActivity.class);
        health(h, "八十", "", "", "70");
        assertEquals("参数必须为数值", ShadowToast.getTextOfLatestToast());
        health(h, "0", "", "", "70");
        assertEquals("血压、血糖至少检测一项", ShadowToast.getTextOfLatestToast());
        health(h, "", "", "5.5", "0");
        assertEquals("心率，数据无效", ShadowToast.getTextOfLatestToast());
        // A rejected form must not close the screen.
        assertFalse(h.isFinishing());
        health(h, "", "", "5.5", "70");
        // The valid set finishes the activity and returns the sugar reading under "sp".
        assertTrue(h.isFinishing());
        assertEquals(5.5, shadowOf(h).getResultIntent().getDoubleExtra("sp", 0), 0);
    }

    @Test
    public void finishWorkStoresPhotosAndVoiceLocally() throws Exception {
        int points = MyApplication.getInstance().getOperator().getPoints();
        String id = acceptedOrder(1);
        DisplayOrderDetailActivity d = startWork(id);
        finishWork(d, id);
        OrderProcess p = local(id);
        assertNotNull(BitmapUtils.string2Bitmap(p.getDone_pic()));
        // A recording string longer than 100 characters rules out an empty or trivial value.
        assertTrue(p.getRecording().length() > 100);
        assertTrue(p.getWorkdone_time() > 0);
        // Finishing adds two points on top of the two for starting, hence points + 4.
        assertEquals(points + 4, MyApplication.getInstance().getOperator().getPoints());
        // Once finished, the finish panel is no longer visible.
        assertNotEquals(View.VISIBLE, d.findViewById(R.id.id_ll_finish).getVisibility());
        // The server status is still "3" after finishing, while the finish data checked above is
        // in the local row.
        assertEquals("3", serverOrder(id).getStatusId());
    }

    @Test
    public void workPhotoOpensFromDetail() {
        String id = acceptedOrder(2);
        // A blank 20x20 bitmap is uploaded straight through Server, and the URL it returns is what
        // the detail screen must pass on to the viewer.
        String url = Server.updateWorkPic(1, id, BitmapUtils.pic2String(
                android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888), 100), 1L).getUrl();
        DisplayOrderDetailActivity d = detail(id);
        d.findViewById(R.id.id_iv_order_detail_work_pic_start).performClick();
        // The negative answer of this dialog is the one that leads to the photo viewer.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent show = shadowOf(d).getNextStartedActivity();
        assertEquals(url, show.getStringExtra("pic"));
        DisplayPhotoActivity photo = open(DisplayPhotoActivity.class, show);
        ImageView iv = photo.findViewById(R.id.id_iv_photo);
        // The viewer sets its image later, so the test waits until a background appears.
        waitFor(() -> iv.getBackground() != null);
    }

    @Test
    public void completedOrderShowsItsPhotos() {
        ActivityController<OrderDoneActivity> list = Robolectric.buildActivity(OrderDoneActivity.class).setup();
        // tapRow returns the intent the tap started; the list is destroyed before the detail
        // screen opens.
        Intent i = tapRow(list.get(), 0);
        list.pause().stop().destroy();
        assertEquals(DisplayOrderDoneActivity.class.getName(), i.getComponent().getClassName());
        DisplayOrderDoneActivity d = open(DisplayOrderDoneActivity.class, i);
        View start = d.findViewById(R.id.id_iv_order_detail_work_pic_start);
        View finish = d.findViewById(R.id.id_iv_order_detail_work_pic_finish);
        // the placeholders set in onCreate give way to the order's downloaded photos
        waitFor(() -> downloaded(start, R.drawable.work_pic_start) && downloaded(finish, R.drawable.work_pic_finish));
        assertTrue(text(d.findViewById(R.id.id_ll_hasData)).contains("结束时间："));
    }

    private static boolean downloaded(View v, int placeholder) {
        // Drawables loaded from the same resource share their bitmap, so comparing bitmaps by
        // identity tells the placeholder from a downloaded image.
        return v.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) v.getBackground()).getBitmap()
                != ((BitmapDrawable) v.getContext().getDrawable(placeholder)).getBitmap();
    }

    @Test
    public void recordActivity1RecordsPlaysAndReturnsFile() {
        String file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audiorecordtest.3gp";
        // Registers a 1000 ms clip with no preparation delay at the exact path the activity
        // records to, so the shadow player can reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordActivity1 r = open(RecordActivity1.class);
        r.findViewById(R.id.startRecord).performClick();
        // The recorder and player are read from the activity's private fields by name, so renaming
        // those fields breaks this test.
        MediaRecorder rec = ReflectionHelpers.getField(r, "mRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
        r.findViewById(R.id.stopRecord).performClick();
        // Stopping must release the recorder, not only stop it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());
        r.findViewById(R.id.startPlay).performClick();
        MediaPlayer player = ReflectionHelpers.getField(r, "mPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        r.findViewById(R.id.stopPlay).performClick();
        r.findViewById(R.id.save).performClick();
        assertTrue(r.isFinishing());
        // The recorded path is returned under "file".
        assertEquals(file, shadowOf(r).getResultIntent().getStringExtra("file"));
    }
}
