package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.utils.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Points, upgrade, insurance and training (issue 6, jobs 4-5). */
@RunWith(RobolectricTestRunner.class)
public class MePointsTest {
    private Vender op;

    @Before
    public void setUp() {
        TestSupport.useServer();
        op = TestSupport.login();
        BuyInsuranceActivity.insurances = new ArrayList<>();
        BuyTrainingActivity.trainings = new ArrayList<>();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String floating() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) p.getContentView().findViewById(R.id.id_tv_add_points)).getText().toString();
    }

    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(screen).setup().get();
    }

    private UpgradeActivity upgradeScreen() {
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        assertEquals("您当前可用积分为" + op.getPoints() + "分，利用积分您可以", text(points, R.id.id_tv_points));
        UpgradeActivity up = open(points, R.id.id_btn_upgrade, UpgradeActivity.class);
        waitFor(() -> text(up, R.id.id_tv_points).startsWith("需要") || text(up, R.id.id_tv_points).startsWith("已经"));
        return up;
    }

    @Test
    public void upgradeSpendsPointsUntilTheTopLevel() {
        int level = op.getLevel();
        UpgradeActivity up = upgradeScreen();
        Button button = (Button) up.findViewById(R.id.id_btn_upgrade);
        String need = text(up, R.id.id_tv_points).replaceAll("\\D", "");
        assertEquals("升级", button.getText().toString());
        assertTrue(button.isEnabled());
        button.performClick();
        waitFor(() -> op.getLevel() == level + 1);
        assertEquals("积分     -" + need, floating());
        Vender saved = Server.getVender(MyApplication.getInstance(), TestSupport.PHONE, TestSupport.PASSWORD).getVender();
        assertEquals(level + 1, saved.getLevel());
        assertEquals(saved.getPoints(), op.getPoints());
    }

    @Test
    public void shortPointsDisableUpgradeAndPurchases() {
        op.setPoints(0);
        UpgradeActivity up = upgradeScreen();
        assertEquals("积分不足", ((Button) up.findViewById(R.id.id_btn_upgrade)).getText().toString());
        assertFalse(up.findViewById(R.id.id_btn_upgrade).isEnabled());

        BuyInsuranceActivity buy = Robolectric.buildActivity(BuyInsuranceActivity.class).setup().get();
        ListView list = (ListView) buy.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        Button operation = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.id_btn_insurance_item_operation);
        assertEquals("积分不足", operation.getText().toString());
        assertFalse(operation.isEnabled());
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the bottom and stops there until the list ends with its "没有啦" footer. */
    static void pageToEnd(ListView list) {
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        for (int page = 0; page < 5 && !ended(list); page++) {
            int count = rows(list);
            scroll.onScroll(list, 0, count, count);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> list.getFooterViewsCount() == 0 && rows(list) > count || ended(list));
        }
        assertTrue(ended(list));
    }

    static boolean ended(ListView list) {
        for (android.view.View footer : shadowOf(list).getFooterViews()) {
            ArrayList<android.view.View> found = new ArrayList<>();
            footer.findViewsWithText(found, "没有啦", android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Pages a list screen to its end, buys the first row and checks the server marks it bought. */
    private void buyFirst(Activity screen, int operationId, String buyLabel, String boughtLabel,
            java.util.function.Supplier<Boolean> boughtOnServer, int total) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> rows(list) == 10);
        pageToEnd(list);
        assertEquals(total, rows(list));

        int points = op.getPoints();
        Button operation = (Button) list.getAdapter().getView(0, null, list).findViewById(operationId);
        assertEquals(buyLabel, operation.getText().toString());
        operation.performClick();
        waitFor(() -> op.getPoints() < points);
        assertTrue(floating().startsWith("积分     -"));
        assertEquals(points - Integer.parseInt(floating().replaceAll("\\D", "")), op.getPoints());
        Button again = (Button) list.getAdapter().getView(0, null, list).findViewById(operationId);
        assertEquals(boughtLabel, again.getText().toString());
        assertTrue(boughtOnServer.get());
    }

    @Test
    public void buyInsurance() {
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        BuyInsuranceActivity buy = open(points, R.id.id_btn_buy_insurance, BuyInsuranceActivity.class);
        buyFirst(buy, R.id.id_btn_insurance_item_operation, "购买", "已购",
                () -> Server.getInsurance(op, 1, 1).getInsurances().get(0).isBought(), 12);
    }

    @Test
    public void joinTraining() {
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        BuyTrainingActivity buy = open(points, R.id.id_btn_buy_training, BuyTrainingActivity.class);
        buyFirst(buy, R.id.id_btn_training_item_operation, "参加", "已参加",
                () -> Server.getTraining(op, 1, 1).getTrainings().get(0).isBought(), 12);
    }
}
