/*
 * Robolectric tests that drive the knowledge feed, the vender ranking, the feedback form and the
 * "more" page against the server chosen by TestSupport.useServer, with an operator logged in by
 * TestSupport.login. Each test builds an activity, taps its views, waits on background replies
 * with waitFor or waitToast, and checks rows, toasts and the next started activity through
 * Robolectric shadows. Row counting and paging to the end come from MePointsTest.rows and
 * pageToEnd. setUp empties the static lists the feed and ranking screens keep, so that each test
 * starts from a first page.
 */
package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.MePointsTest.pageToEnd;
import static com.allelin.domesticservice4.MePointsTest.rows;
import static com.allelin.domesticservice4.TestSupport.waitFor;
import static com.allelin.domesticservice4.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.utils.NetPicLoader;

import org.json.JSONObject;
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

/** Knowledge feed, ranking, feedback and the "more" page (issue 6, jobs 6-9). */
@RunWith(RobolectricTestRunner.class)
public class MeListsTest {

    /**
     * JUnit runs this after every test, even one that fails, so the shared
     * TestSupport.closeWindows cleanup is never skipped.
     */
    @After
    public void closeWindows() {
        TestSupport.closeWindows();
    }

    /**
     * Runs before every test, so each test gets a fresh login and empty static lists.
     */
    @Before
    public void setUp() {
        TestSupport.useServer();
        TestSupport.login();
        MyApplication.getInstance().getBusinessTypes(); // loaded when the city is chosen (SetCityActivity)
        // A static list outlives the test that filled it, and a stale one would show up as extra
        // rows in the next test's counts.
        VenderRankingListActivity.venders = new ArrayList<>();
        try { // the feed keeps its items in a private static list
            // Reflection reaches the private field, and set is given a null target because the
            // field is static.
            java.lang.reflect.Field f = AssistantActivity.class.getDeclaredField("assistants");
            f.setAccessible(true);
            f.set(null, new ArrayList<>());
        } catch (ReflectiveOperationException e) {
            // If the field cannot be found or set, every test in the class fails here before any
            // screen is built.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a view's text as a String and throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity off the shadow's queue and fails unless it is the given
     * class. It returns the intent so the caller can build that screen with the same extras. If
     * nothing was started, next is null and the call throws.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Content view of the most recent popup in the whole application, so after a second popup
     * opens it returns the newer one.
     */
    private static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    /**
     * Builds a fresh row view from the adapter and clicks one child of it, which reaches the row's
     * click listener without the list laying the row out.
     */
    private static void tapRow(ListView list, int row, int id) {
        list.getAdapter().getView(row, null, list).findViewById(id).performClick();
    }

    @Test
    public void knowledgeFeedPagesRefreshesOpensAndPosts() throws Exception {
        AssistantActivity feed = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        ListView list = (ListView) feed.findViewById(R.id.list);
        // The first page comes from a background request, so the count is polled rather than read
        // once.
        waitFor(() -> rows(list) == 10);
        assertEquals("获取到10条新保洁知识", ShadowToast.getTextOfLatestToast());
        feed.findViewById(R.id.id_btn_more).performClick();
        waitFor(() -> rows(list) == 15);
        // pageToEnd asserts that the end footer appears, so the feed ends after these 15 rows.
        pageToEnd(list);
        list.performItemClick(null, list.getCount() - 1, 0); // the "没有啦" footer opens nothing
        assertNull(shadowOf(feed).getNextStartedActivity());

        // Row 0's intent carries what the article screen shows, so DisplayAssistantActivity is
        // built from that very intent.
        list.performItemClick(null, 0, 0);
        Intent shown = started(feed, DisplayAssistantActivity.class);
        DisplayAssistantActivity article = Robolectric.buildActivity(DisplayAssistantActivity.class, shown).setup().get();
        assertEquals("如何清洗油烟机", text(article, R.id.id_tv_tittle));
        assertTrue(text(article, R.id.id_tv_content).startsWith("如何清洗油烟机："));

        // the write button opens the new-article screen, which refuses empty input
        Thread.sleep(1100); // the server keeps whole seconds; the new article must be newer than the feed
        feed.findViewById(R.id.id_btn_say).performClick();
        AddAssistantActivity add = Robolectric.buildActivity(AddAssistantActivity.class, started(feed, AddAssistantActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.id_et_title)).setText("擦玻璃不留痕");
        // Only the title is filled in, so the post is refused with a toast.
        add.findViewById(R.id.id_btn_sure).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.id_et_content)).setText("用报纸蘸少量白醋擦拭，再用干布擦干。");
        add.findViewById(R.id.id_btn_sure).performClick();
        waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful post closes the add screen.
        assertTrue(add.isFinishing());

        // The refresh is expected to bring back exactly the one article posted above.
        feed.findViewById(R.id.id_img_fresh).performClick();
        waitFor(() -> rows(list) == 16);
        assertEquals("获取到1条新保洁知识", ShadowToast.getTextOfLatestToast());
        // The new article is read at position 15, after the 15 paged rows, and the row shows its
        // content cut short with an ellipsis.
        View row = list.getAdapter().getView(15, null, list);
        assertEquals("擦玻璃不留痕", ((TextView) row.findViewById(R.id.id_tv_assistant_tittle)).getText().toString());
        assertEquals("用报纸蘸少量白醋擦拭...", ((TextView) row.findViewById(R.id.id_tv_assistant_content)).getText().toString());
    }

    /**
     * An empty refresh must not stop later paging, and a second "more" tap while the first page is
     * still loading must not add a duplicate page.
     */
    @Test
    public void knowledgeFeedTakesOneRequestAtATimeAndPagesOnAfterAnEmptyRefresh() {
        AssistantActivity feed = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        ListView list = (ListView) feed.findViewById(R.id.list);
        waitFor(() -> rows(list) == 10);
        feed.findViewById(R.id.id_img_fresh).performClick(); // nothing newer: older pages still come on scrolling
        waitToast("没有新的保洁知识");
        feed.findViewById(R.id.id_btn_more).performClick();
        feed.findViewById(R.id.id_btn_more).performClick(); // while the first tap's page is on its way
        waitFor(() -> rows(list) == 15);
        pageToEnd(list);
        // Exactly 15: a duplicate page of 5 would give 20.
        assertEquals(15, rows(list));
    }

    /**
     * A non-null return from loadBitmap is taken to mean the loader already holds the picture for
     * url. The empty callback drops anything delivered later.
     */
    private static boolean cached(String url) {
        return NetPicLoader.loadBitmap(url, (b, u) -> { }) != null;
    }

    /**
     * Covers paging, late portraits on reused row views, filtering by type, sorting by level and
     * dialling from a row.
     */
    @Test
    public void rankingPagesFiltersSortsAndDials() {
        // a resume before the first reply asks for no second copy of the first page
        VenderRankingListActivity rank = Robolectric.buildActivity(VenderRankingListActivity.class)
                .create().start().resume().pause().resume().visible().get();
        ListView list = (ListView) rank.findViewById(R.id.list);
        // Ten rows rather than twenty shows the second resume asked for no copy of the first page.
        waitFor(() -> rows(list) == 10);
        // a portrait arriving after its row view went to another vender stays off that row
        waitFor(() -> cached(VenderRankingListActivity.adapterVenders.get(0).getPortrait()));
        View reused = list.getAdapter().getView(9, null, list); // row 9, not yet shown: its portrait is fetched now
        list.getAdapter().getView(0, reused, list); // the view goes to row 0, whose portrait is at hand
        // The drawable row 0 put on the view is kept, so a later swap can be detected by identity.
        Drawable shown = reused.findViewById(R.id.id_iv_order_summary_header).getBackground();
        // Waits until row 9's portrait has arrived, because its callback still refers to the
        // reused view.
        waitFor(() -> cached(VenderRankingListActivity.adapterVenders.get(9).getPortrait()));
        // Runs the main-thread work posted so far, which is where a late callback would set the
        // background.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Still the same object, so row 9's late portrait did not land on the view now showing row
        // 0.
        assertSame(shown, reused.findViewById(R.id.id_iv_order_summary_header).getBackground());
        // a scroll stopping on row 5 keeps the portraits of the rows on screen
        list.setSelection(5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The selection must actually move the first visible row to 5 before the scroll check
        // means anything.
        assertEquals(5, list.getFirstVisiblePosition());
        View top = list.getChildAt(0).findViewById(R.id.id_iv_order_summary_header);
        // The idle state is delivered by hand through the scroll listener the screen registered.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertNotNull(top.getBackground());
        // Paging ends at 15 venders, and the last, empty page is announced by a toast.
        pageToEnd(list);
        assertEquals(15, rows(list));
        assertEquals("没有更多", ShadowToast.getTextOfLatestToast());

        // type: a main type, then its first sub-type
        rank.findViewById(R.id.id_ll_type).performClick();
        ListView types = (ListView) popup().findViewById(R.id.id_lv_type);
        ListView subTypes = (ListView) popup().findViewById(R.id.id_lv_subtype);
        // Row 1 of the main types, then row 0 of the sub-types; the chosen name then shows in the
        // type label.
        tapRow(types, 1, R.id.id_tv_sample);
        tapRow(subTypes, 0, R.id.id_tv_sample);
        // The label holds a name. The loop maps it back to an id through the name map, keeping the
        // last key whose value matches, or null if none does.
        String typeName = text(rank, R.id.id_tv_type), typeId = null;
        for (java.util.Map.Entry<String, String> t : MyApplication.getInstance().getTypeNameMap().entrySet()) {
            typeId = t.getValue().equals(typeName) ? t.getKey() : typeId;
        }
        // Counts by hand the loaded venders that have that skill, and the filtered list must hold
        // exactly that many.
        int expected = 0;
        for (Vender v : VenderRankingListActivity.venders) {
            expected += v.hasSkill(typeId) ? 1 : 0;
        }
        // A filter that kept all 15 or none would pass the size check without showing any
        // filtering, so both extremes are ruled out.
        assertTrue(expected > 0 && expected < 15);
        assertEquals(expected, VenderRankingListActivity.adapterVenders.size());

        // Choosing the level sort in the popup renames the sort label and reorders the filtered
        // list.
        rank.findViewById(R.id.id_ll_sort).performClick();
        popup().findViewById(R.id.id_btn_level).performClick();
        assertEquals("星级", text(rank, R.id.id_tv_sort));
        // Levels must not rise from one row to the next. Equal levels may come in any order.
        for (int i = 1; i < VenderRankingListActivity.adapterVenders.size(); i++) {
            assertTrue(VenderRankingListActivity.adapterVenders.get(i - 1).getLevel()
                    >= VenderRankingListActivity.adapterVenders.get(i).getLevel());
        }

        // The number shown in row 0 must be the number called.
        View row = list.getAdapter().getView(0, null, list);
        String phone = ((TextView) row.findViewById(R.id.id_tv_phone)).getText().toString();
        row.findViewById(R.id.id_tv_phone).performClick();
        Intent call = shadowOf(rank).getNextStartedActivity();
        // ACTION_CALL dials at once, and the data is a tel: URI built from the shown text.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
    }

    @Test
    public void feedbackRefusesEmptyThenReachesTheServer() {
        SuggestionActivity s = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        s.findViewById(R.id.id_btn_sure).performClick();
        waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // The refused tap stored nothing on the server side.
        assertTrue(StubState.suggestions().isEmpty());
        ((EditText) s.findViewById(R.id.id_et_content)).setText("希望多开一些培训课程");
        s.findViewById(R.id.id_btn_sure).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(s.isFinishing());
        // The stored suggestion holds the typed content and the logged-in phone number.
        JSONObject saved = StubState.suggestions().get(0);
        assertEquals("希望多开一些培训课程", saved.optString("content"));
        assertEquals(TestSupport.PHONE, saved.optString("phone"));
    }

    /**
     * Logged out, the guarded rows open login. After logging in, each row opens its own screen and
     * the About screen shows the app name and version.
     */
    @Test
    public void morePageAsksForLoginThenShowsLevelRowsAndAbout() {
        // A null operator makes the estimate and insurance rows send the user to login.
        MyApplication.getInstance().setOperator(null);
        ActivityController<MeMoreActivity> c = Robolectric.buildActivity(MeMoreActivity.class).setup();
        MeMoreActivity more = c.get();
        more.findViewById(R.id.id_btn_estimate).performClick();
        started(more, LoginActivity.class);
        more.findViewById(R.id.id_btn_insurance).performClick();
        started(more, LoginActivity.class);

        TestSupport.login();
        // The page has to be paused and resumed to show the logged-in state.
        c.pause().resume();
        // level 3 shows four icons filled from the right, the first slot transparent
        assertNotNull(more.findViewById(R.id.id_iv_nurse_detail_total_estimate_5).getBackground());
        // Each row id is paired with the screen its tap should start. Because started consumes
        // each intent, one tap cannot satisfy two checks.
        Object[][] rowsToScreens = {{R.id.id_btn_estimate, UpgradeActivity.class},
                {R.id.id_btn_greatest_nurse_list, VenderRankingListActivity.class},
                {R.id.id_btn_assistant, AssistantActivity.class}, {R.id.id_btn_insurance, BuyInsuranceActivity.class},
                {R.id.id_btn_train, BuyTrainingActivity.class}, {R.id.id_btn_about, AboutActivity.class}};
        for (Object[] r : rowsToScreens) {
            more.findViewById((Integer) r[0]).performClick();
            started(more, (Class<?>) r[1]);
        }
        // Nothing was started beyond the six checked screens.
        assertNull(shadowOf(more).getNextStartedActivity());

        // The About screen is built on its own with a default intent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(more.getString(R.string.app_name), text(about, R.id.id_tv_app_name));
        assertEquals("版本 1.0", text(about, R.id.id_tv_version));
    }
}
