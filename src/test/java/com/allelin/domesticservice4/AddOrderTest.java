/*
 * Drives the new-order form and its customer, category, product and customer-search pickers
 * against the stub server. openPicker clicks a form entry, checks which picker the form asked for
 * and builds it from that exact intent. choose waits for the picker's list, taps the matching row
 * and delivers the picker's result back to the form under the saved request. Each test starts from
 * a fresh stub server, and logs in first unless it checks the logged-out case.
 */
package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.TestSupport.scrollToEnd;
import static com.allelin.domesticservice4.TestSupport.waitFor;
import static com.allelin.domesticservice4.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allelin.domesticservice4.ArrayListView.PullListView;
import com.allelin.domesticservice4.addorder.AddNewOrderActivity;
import com.allelin.domesticservice4.addorder.CategoryActivity;
import com.allelin.domesticservice4.addorder.CustomerActivity;
import com.allelin.domesticservice4.addorder.ProductActivity;
import com.allelin.domesticservice4.addorder.bean.Category;
import com.allelin.domesticservice4.addorder.bean.Customer;
import com.allelin.domesticservice4.addorder.bean.Product;
import com.allelin.domesticservice4.addorder.search.SearchCustomerActivity;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.utils.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** New work order (issue 5): the form, its three pickers and the customer search, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AddOrderTest {
    /**
     * The form under test, rebuilt by openForm in each test.
     */
    private AddNewOrderActivity form;
    /**
     * The intent of the last picker request; choose hands the picker's result back against it.
     */
    private Intent asked;

    @After
    public void closeWindows() {
        // Popups and windows left open by one test are closed so they cannot show up in the next.
        TestSupport.closeWindows();
    }

    @Before
    public void setUp() {
        // Every test starts with its own stub server state, so seed data changed in one test does
        // not carry over.
        TestSupport.useServer();
    }

    private void openForm() {
        // setup() runs the form through create, start and resume, so it is on screen before any
        // entry is clicked.
        form = Robolectric.buildActivity(AddNewOrderActivity.class).setup().get();
    }

    /** Taps a form entry and starts the picker it asked for, as the system would. */
    private <T extends Activity> T openPicker(int viewId, Class<T> picker) {
        form.findViewById(viewId).performClick();
        // The click only records the request in the shadow; nothing starts until the picker is
        // built below.
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), next.intent.getComponent().getClassName());
        asked = next.intent;
        // Building the picker from the recorded intent lets it read the form's extras, such as the
        // chosen category name given to the product picker.
        return Robolectric.buildActivity(picker, asked).setup().get();
    }

    /** Waits until the list holds rows + header + footer, taps the row whose item matches, returns the result. */
    private void choose(Activity picker, int listId, int rows, String text) {
        ListView list = (ListView) picker.findViewById(listId);
        // The count includes the header and footer rows, so a first page of 11 customers waits for
        // 13.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Header and footer positions hold no bean and give null. A customer matches on name
            // plus phone, so a phone number alone finds it, as the search test uses.
            String s = o instanceof Customer ? ((Customer) o).getName() + ((Customer) o).getPhone()
                    : o instanceof Category ? ((Category) o).getTypeName()
                    : o instanceof Product ? ((Product) o).getProductName() : null;
            // The loop keeps going after a hit, so the last matching row is the one tapped.
            if (s != null && s.contains(text)) {
                row = i;
            }
        }
        list.performItemClick(null, row, 0);
        // The picker finishes itself once a row is tapped; that is its way of returning the
        // choice.
        assertTrue(picker.isFinishing());
        // The form and picker are separate built activities, so the result is delivered by hand
        // with the picker's own code and data.
        shadowOf(form).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Whether the pull list still shows its refreshing header. */
    private static boolean refreshing(ListView list) {
        // Position 0 of the adapter is the pull list's header, and its first child is only visible
        // during a refresh.
        return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newOrderPicksCustomerCategoryProductAndSubmits() {
        Vender vender = TestSupport.login();
        openForm();
        // first page of customers: 11 rows + header + footer; 王大爷 is the seed's first
        choose(openPicker(R.id.ll_customer, CustomerActivity.class), R.id.lv_customer, 13, "王大爷");
        choose(openPicker(R.id.ll_category, CategoryActivity.class), R.id.lv_category, 6, "维修");
        ProductActivity products = openPicker(R.id.ll_product, ProductActivity.class);
        // The category picked a step earlier must reach the product picker as the Typename extra,
        // or it could not list that category's products.
        assertEquals("维修", asked.getStringExtra("Typename"));
        choose(products, R.id.lv_product, 6, "开锁换锁");
        assertEquals("王大爷", text(form, R.id.tv_customer_name));
        assertEquals("维修", text(form, R.id.tv_category_name));
        assertEquals("开锁换锁", text(form, R.id.tv_category_product));
        // Choosing a customer also writes the customer's phone line into the order description.
        assertTrue(text(form, R.id.id_tv_addorder_des).contains("老人电话：13910000001"));

        form.findViewById(R.id.btn_sure_add).performClick();
        // Submission runs asynchronously; the form finishes only after the server confirms.
        waitFor(() -> form.isFinishing());
        assertEquals("新建工单成功", ShadowToast.getTextOfLatestToast());
        MyApplication.getInstance().getBusinessTypes(); // the order parser needs the type table, as on the order tab
        // The order is read straight from the stub server with a one-item page, and the test
        // expects the new order at index 0.
        Order newest = Server.getRunningOrders(2, vender, 1, 1, 0, false).getOrders().get(0);
        assertEquals("王大爷", newest.getVendeeName());
        assertEquals("开锁换锁", newest.getTypeDetailDes());
        // The chosen category name ends up in the stored order's note.
        assertEquals("维修", newest.getNote());
    }

    @Test
    public void searchFindsCustomersOnEveryPageAndReturnsOne() {
        TestSupport.login();
        openForm();
        SearchCustomerActivity search = openPicker(R.id.tv_search_customer, SearchCustomerActivity.class);
        ((EditText) search.findViewById(R.id.et_search_customer)).setText("0003");
        search.findViewById(R.id.btn_search_customer).performClick();
        ListView list = (ListView) search.findViewById(R.id.lv_search_customer);
        // The search runs off the main thread, so the list is empty until its results arrive.
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> phones = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every position is cast to Customer, so the search list has no header or footer rows,
            // unlike the picker lists.
            phones.add(((Customer) list.getItemAtPosition(i)).getPhone());
        }
        assertEquals(Arrays.asList("13910000003", "13910000030", "13910000031", "13910000032", "13910000033"), phones);
        // Five rows with no header or footer, so rows equals the five phones; the last one is
        // picked by phone number.
        choose(search, R.id.lv_search_customer, 5, "13910000033");
        assertEquals("田爷爷", text(form, R.id.tv_customer_name));
        assertTrue(text(form, R.id.id_tv_addorder_des).contains("老人电话：13910000033"));
    }

    @Test
    public void productBeforeCategoryAndIncompleteInputAreRefused() {
        TestSupport.login();
        openForm();
        // Without a category, the product entry shows a toast instead of starting the product
        // picker.
        form.findViewById(R.id.ll_product).performClick();
        assertEquals("请先选择服务类型", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the refusal happens before any intent is sent.
        assertNull(shadowOf(form).getNextStartedActivity());
        choose(openPicker(R.id.ll_category, CategoryActivity.class), R.id.lv_category, 6, "家政");
        // Only the category is set here, so the missing customer and product make the submit fail
        // validation.
        form.findViewById(R.id.btn_sure_add).performClick();
        assertEquals("输入的信息不完整", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void withoutLoginTheFormIsHiddenAndSubmitIsRefused() {
        MyApplication.getInstance().setOperator(null);
        openForm();
        // When no one is logged in, the form is hidden and the not-logged-in panel is shown
        // instead.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.add_ll_hansdata).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.id_ll_notlogin).getVisibility());
        // what the pickers would hand back
        String[][] results = {{"id", "1", "name", "王大爷", "phone", "13910000001", "address", "x"},
                {"Typename", "家政"}, {"Productname", "保姆", "Produc_id", "2"}};
        int[] entries = {R.id.ll_customer, R.id.ll_category, R.id.ll_product};
        // The pickers still start while logged out; each request is answered at once with
        // RESULT_OK so the form ends up fully filled.
        for (int i = 0; i < 3; i++) {
            form.findViewById(entries[i]).performClick();
            Intent data = new Intent();
            // Pairs are read two at a time, so the product row gives Productname and Produc_id as
            // two extras.
            for (int k = 0; k < results[i].length; k += 2) {
                data.putExtra(results[i][k], results[i][k + 1]);
            }
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        }
        form.findViewById(R.id.btn_sure_add).performClick();
        // With every field filled, the submit is refused for the lost login alone, and the form
        // stays open.
        assertEquals("您当前已经失去了登录身份，请返回重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void productRefreshEndsWhenTheTypeHasNoProductsOrTheServerFails() throws Exception {
        TestSupport.login();
        openForm();
        choose(openPicker(R.id.ll_category, CategoryActivity.class), R.id.lv_category, 6, "维修");
        PullListView list = openPicker(R.id.ll_product, ProductActivity.class).findViewById(R.id.lv_product);
        // Four products plus header and footer give 6, and the refresh header must be gone before
        // a second refresh is started.
        waitFor(() -> list.getAdapter().getCount() == 6 && !refreshing(list));
        // the server stops offering the type's products
        JSONObject seed = StubState.field("seed");
        JSONArray all = seed.getJSONArray("businessTypes"), rest = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!"维修".equals(all.getJSONArray(i).getString(2))) {
                rest.put(all.get(i));
            }
        }
        seed.put("businessTypes", rest);
        try {
            // The pull-down refresh asks the server again for the category's products and gets
            // none.
            list.performRefresh();
            waitToast("暂时没有更多数据");
            // Only the header and footer remain, and the refresh header is hidden instead of left
            // spinning.
            assertEquals(2, list.getAdapter().getCount());
            assertTrue(!refreshing(list));
        } finally {
            // The full type table is put back even if an assertion fails, so the rest of the test
            // sees the original seed.
            seed.put("businessTypes", all);
        }
        // no answer from the server
        MyApplication.getInstance().getSharedPreferences("config", 0).edit()
                .putString("city_url", "http://127.0.0.1:1").commit();
        list.performRefresh();
        // A failed request must also end the refresh, shown by the server-no-response toast and
        // the hidden header.
        waitToast("获取业务类型信息失败，服务器无响应");
        assertTrue(!refreshing(list));
    }

    @Test
    public void pullingTheCustomerListReloadsItsFirstPage() {
        TestSupport.login();
        openForm();
        PullListView list = openPicker(R.id.ll_customer, CustomerActivity.class).findViewById(R.id.lv_customer);
        waitFor(() -> list.getAdapter().getCount() == 13);
        // Reaching the end loads the next page of 11 customers, taking the count from 13 to 24.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 24);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list is laid out
        list.performRefresh();
        // A pull reloads only the first page and replaces the list, so the count falls back to 13.
        waitFor(() -> list.getAdapter().getCount() == 13 && !refreshing(list));
        // Position 0 is the header, so position 1 is the first customer of the seed.
        assertEquals("王大爷", ((Customer) list.getItemAtPosition(1)).getName());
    }

    @Test
    public void changingTheCategoryDropsTheProductOfTheOldOne() {
        TestSupport.login();
        openForm();
        choose(openPicker(R.id.ll_category, CategoryActivity.class), R.id.lv_category, 6, "维修");
        choose(openPicker(R.id.ll_product, ProductActivity.class), R.id.lv_product, 6, "开锁换锁");
        choose(openPicker(R.id.ll_category, CategoryActivity.class), R.id.lv_category, 6, "家政");
        // Picking a different category clears the product chosen for the old one.
        assertEquals("", text(form, R.id.tv_category_product));
        form.findViewById(R.id.btn_sure_add).performClick();
        // With the product cleared, the form is incomplete again and the submit is refused.
        assertEquals("输入的信息不完整", ShadowToast.getTextOfLatestToast());
    }
}
