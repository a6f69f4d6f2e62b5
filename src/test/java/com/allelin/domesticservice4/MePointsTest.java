/*
 * Robolectric tests for spending points on a star-level upgrade, on insurance and on training, run
 * against the server chosen by TestSupport.useServer. The screens, the shared operator held in op
 * and the server's copy must agree after each purchase, including after a double tap and after
 * leaving a screen before its replies arrive. rows, pageToEnd and ended are package-level helpers
 * that MeListsTest reuses. pageToEnd drives a screen's own scroll listener by hand until ended
 * finds the "没有啦" footer.
 */
package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.utils.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Points, upgrade, insurance and training (issue 6, jobs 4-5). */
@RunWith(RobolectricTestRunner.class)
public class MePointsTest {
    /**
     * The operator returned by login. The screens change this same object, which is why its points
     * and level can be asserted after a purchase.
     */
    private Vender op;

    @After
    public void closeWindows() {
        TestSupport.closeWindows();
    }

    @Before
    public void setUp() {
        TestSupport.useServer();
        op = TestSupport.login();
        // Empties the static lists so paging starts from the first page in every test.
        BuyInsuranceActivity.insurances = new ArrayList<>();
        BuyTrainingActivity.trainings = new ArrayList<>();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Text of the points label in the latest popup, the notice shown after a charge.
     */
    private static String floating() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) p.getContentView().findViewById(R.id.id_tv_add_points)).getText().toString();
    }

    /**
     * Taps the button and checks that it starts the given screen. It then builds a new instance of
     * that screen with a default intent, not the started one.
     */
    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void upgradeSpendsPointsThenRunsShortThenStopsAtTheTop() throws Exception {
        org.robolectric.android.controller.ActivityController<PointsActivity> pc =
                Robolectric.buildActivity(PointsActivity.class).setup();
        // The seed operator starts with 100 points.
        assertEquals("您当前可用积分为100分，利用积分您可以", text(pc.get(), R.id.id_tv_points));
        pc.get().findViewById(R.id.id_btn_upgrade).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(pc.get()).getNextStartedActivity().getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<UpgradeActivity> uc =
                Robolectric.buildActivity(UpgradeActivity.class).setup();
        UpgradeActivity up = uc.get();
        Button button = (Button) up.findViewById(R.id.id_btn_upgrade);
        // The cost comes from a reply, so the label is polled. At the seed level it is 80.
        waitFor(() -> "需要80积分".equals(text(up, R.id.id_tv_points)));
        assertEquals("升级", button.getText().toString());
        assertTrue(button.isEnabled());
        // 100 − 80 leaves 20 while the next level costs 100, so the button turns to "积分不足" and is
        // disabled.
        button.performClick();
        waitFor(() -> "需要100积分".equals(text(up, R.id.id_tv_points)));
        assertEquals("积分     -80", floating());
        assertEquals(4, op.getLevel());
        assertEquals(20, op.getPoints());
        assertEquals("积分不足", button.getText().toString());
        assertFalse(button.isEnabled());
        // Read back through the login call to confirm the server stored level 4 and 20 points as
        // well.
        Vender saved = Server.getVender(MyApplication.getInstance(), TestSupport.PHONE, TestSupport.PASSWORD).getVender();
        assertEquals(4, saved.getLevel());
        assertEquals(20, saved.getPoints());

        // With the server's level raised, a pause and resume reload the screen, which shows the
        // top-level message and keeps the button off.
        StubState.vender().put("level", 14);
        uc.pause().resume();
        waitFor(() -> "已经达到最高星级".equals(text(up, R.id.id_tv_points)));
        assertFalse(button.isEnabled());
    }

    @Test
    public void upgradeTappedTwiceUpgradesOnce() throws Exception {
        // The server's copy and the local copy both get 300 points, enough for more than one
        // upgrade, so only the screen's own guard can stop the second.
        StubState.vender().put("points", 300);
        op.setPoints(300);
        UpgradeActivity up = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        Button button = (Button) up.findViewById(R.id.id_btn_upgrade);
        waitFor(button::isEnabled);
        synchronized (StubState.field("this")) { // the second tap comes before the first reply
            tap(button);
            tap(button);
        }
        waitFor(() -> "需要100积分".equals(text(up, R.id.id_tv_points)));
        // 300 − 80 = 220 at level 4, which means exactly one upgrade was charged.
        assertEquals(4, StubState.vender().optInt("level"));
        assertEquals(220, StubState.vender().optInt("points"));
    }

    /** A finger's tap: down and up on the view, then the click it posts. */
    private static void tap(View v) {
        // Both events share one time stamp and fall inside the view at (1, 1), so they form a
        // press and release. Idling the main looper runs the click that the release posts.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows the list itself knows of (it learns of new ones only when its adapter is notified). */
    static int rows(ListView list) {
        // getCount includes footer views, so they are taken away, leaving only data rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the bottom and stops there until the list ends with its "没有啦" footer. */
    static void pageToEnd(ListView list) {
        // The screen's own scroll listener, called directly because nothing really scrolls in a
        // test.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // At most 5 rounds, so a list that never ends fails the assert below instead of looping
        // forever.
        for (int page = 0; page < 5 && !ended(list); page++) {
            int count = rows(list);
            // Reports rows 0 to count−1 as visible out of count in total, which places the last
            // row on screen.
            scroll.onScroll(list, 0, count, count);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // Waits for either a new page, seen once the loading footer is gone and the row count
            // has grown, or for the end footer.
            waitFor(() -> list.getFooterViewsCount() == 0 && rows(list) > count || ended(list));
        }
        assertTrue(ended(list));
    }

    static boolean ended(ListView list) {
        // Checks only the footer positions after the data rows. For example, with 15 rows and one
        // footer, only position 15 is built and searched.
        for (int i = list.getAdapter().getCount() - list.getFooterViewsCount(); i < list.getAdapter().getCount(); i++) {
            ArrayList<android.view.View> found = new ArrayList<>();
            list.getAdapter().getView(i, null, list).findViewsWithText(found, "没有啦", android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Pages a list screen to its end, buys the first row and checks the server marks it bought. */
    private void buyFirst(Activity screen, int operationId, String buyLabel, String boughtLabel,
            int price, java.util.function.Supplier<Boolean> boughtOnServer, int total) {
        // Expects 10 rows first, then pages to total, then buys row 1 and taps the last row, which
        // is too dear.
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> rows(list) == 10);
        pageToEnd(list);
        assertEquals(total, rows(list));

        // In the server's seed data, row 0 is already bought and row 1 is for sale.
        assertEquals(boughtLabel, label(list, 0, operationId));
        assertEquals(buyLabel, label(list, 1, operationId));
        int points = op.getPoints();
        // Tapping row 1 starts the purchase, and the charge shows once op's points drop.
        list.getAdapter().getView(1, null, list).findViewById(operationId).performClick();
        waitFor(() -> op.getPoints() < points);
        assertEquals("积分     -" + price, floating());
        assertEquals(points - price, op.getPoints());
        assertEquals(boughtLabel, label(list, 1, operationId));
        // The server's own record must mark the row bought.
        assertTrue(boughtOnServer.get());

        // a row dearer than the points left is shown short, and a tap is refused
        Button dear = (Button) list.getAdapter().getView(total - 1, null, list).findViewById(operationId);
        assertEquals("积分不足", dear.getText().toString());
        assertFalse(dear.isEnabled());
        // performClick runs the listener even on a disabled view, so it is the screen's own
        // refusal that keeps the points unchanged.
        dear.performClick();
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertEquals(points - price, op.getPoints());
    }

    private static String label(ListView list, int row, int id) {
        return ((Button) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Left and back; then two rows tapped and the screen left before the replies: each is charged its own price. */
    private void buyTwoThenLeave(Class<? extends Activity> screen, int operationId, String boughtLabel, int spent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
        ListView list = (ListView) c.get().findViewById(R.id.list);
        waitFor(() -> rows(list) == 10);
        // The reload must not pick up extra rows, so the count is 10 again.
        c.pause().resume(); // left and back: the list is reloaded
        waitFor(() -> rows(list) == 10);
        int points = op.getPoints();
        // Rows 1 and 2 are both for sale, and their two prices add up to spent.
        for (int row = 1; row <= 2; row++) {
            list.getAdapter().getView(row, null, list).findViewById(operationId).performClick();
        }
        // The screen is paused right after the taps, before either reply comes back.
        c.pause();
        // Both charges must land while the screen is paused. For insurance that is 20 + 30 = 50
        // points off.
        waitFor(() -> op.getPoints() == points - spent);
        // Coming back reloads the list, and both rows must now read as bought.
        c.resume();
        waitFor(() -> rows(list) == 10);
        assertEquals(boughtLabel, label(list, 1, operationId));
        assertEquals(boughtLabel, label(list, 2, operationId));
    }

    @Test
    public void buyTwoInsurancesThenLeave() {
        // Insurance rows 1 and 2 cost 20 and 30.
        buyTwoThenLeave(BuyInsuranceActivity.class, R.id.id_btn_insurance_item_operation, "已购", 20 + 30);
    }

    @Test
    public void joinTwoTrainingsThenLeave() {
        // Training rows 1 and 2 cost 30 and 45.
        buyTwoThenLeave(BuyTrainingActivity.class, R.id.id_btn_training_item_operation, "已参加", 30 + 45);
    }

    @Test
    public void buyInsurance() {
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        BuyInsuranceActivity buy = open(points, R.id.id_btn_buy_insurance, BuyInsuranceActivity.class);
        // 12 insurances in all. Paying 20 of 100 leaves 80, and the last row must cost more than
        // that.
        buyFirst(buy, R.id.id_btn_insurance_item_operation, "购买", "已购", 20,
                () -> Server.getInsurance(op, 2, 2).getInsurances().get(0).isBought(), 12);
    }

    @Test
    public void joinTraining() {
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        BuyTrainingActivity buy = open(points, R.id.id_btn_buy_training, BuyTrainingActivity.class);
        // 12 trainings in all. Paying 30 of 100 leaves 70, and the last row must cost more than
        // that.
        buyFirst(buy, R.id.id_btn_training_item_operation, "参加", "已参加", 30,
                () -> Server.getTraining(op, 2, 2).getTrainings().get(0).isBought(), 12);
    }
}
