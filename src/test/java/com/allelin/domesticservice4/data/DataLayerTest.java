/*
 * Robolectric tests that call the app's own Server methods and MyApplication tables against the
 * stub server, which TestSupport.useServer resets and saves as the city_url before every test.
 * They check login, the type and status tables, paging of running orders, and one OrderDao write,
 * read and delete on the local database.
 */
package com.allelin.domesticservice4.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allelin.domesticservice4.TestSupport;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.dbhelper.OrderDao;
import com.allelin.domesticservice4.dbhelper.OrderProcess;
import com.allelin.domesticservice4.serverbean.GetRunningOrders;
import com.allelin.domesticservice4.serverbean.VenderLogin;
import com.allelin.domesticservice4.utils.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The rules every screen rests on, through the app's own Server calls against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    @Before
    public void setUp() {
        // Each test starts from the freshly reset stub state, so a changed password or other
        // server-side change from one test cannot leak into the next.
        TestSupport.useServer();
    }

    @Test
    public void loginReturnsTheVenderAndRefusesAWrongPassword() {
        // TestSupport.login already asserts success with the server's reason as the message, so a
        // broken login fails here with that text.
        Vender v = TestSupport.login();
        assertEquals("张阿姨", v.getName());
        assertEquals(TestSupport.PASSWORD, v.getPwd());
        // A wrong password comes back as a refused reply rather than an exception; the reason is
        // compared literally.
        VenderLogin wrong = Server.getVender(MyApplication.getInstance(), TestSupport.PHONE, "wrong1");
        assertFalse(wrong.isSuccess());
        assertEquals("密码错误", wrong.getReason());
    }

    @Test
    public void applicationBuildsTypeAndStatusTablesFromTheServer() {
        MyApplication app = MyApplication.getInstance();
        String[][] types = app.getBusinessTypes();
        assertNotNull(types);
        int subTypes = 0;
        for (String[] group : types) {
            subTypes += group.length;
        }
        // Sums the sub-types across all groups rather than counting groups, so regrouping keeps
        // 14, while adding or dropping a type does not.
        assertEquals(14, subTypes);
        assertEquals(6, app.getBusinessStatuses().length);
        // The map's entry for id "3" must be the array's element at index 2.
        assertEquals(app.getStatusMap().get("3"), app.getBusinessStatuses()[2]);
    }

    @Test
    public void runningOrdersArePagedWithoutRepeats() {
        Vender v = TestSupport.login();
        // Both pages use the same time point, so ranges 1–10 and 11–20 are cut from one ordering:
        // 10 + 2 gives 12 status-3 orders.
        long now = System.currentTimeMillis();
        GetRunningOrders first = Server.getRunningOrders(3, v, 1, 10, now, true);
        GetRunningOrders second = Server.getRunningOrders(3, v, 11, 20, now, true);
        assertTrue(first.getReason(), first.isSuccess());
        assertEquals(10, first.getOrders().size());
        assertEquals(2, second.getOrders().size());
        Set<String> ids = new HashSet<String>();
        for (Order o : first.getOrders()) {
            ids.add(o.getId());
        }
        for (Order o : second.getOrders()) {
            // HashSet.add returns false on a repeat, so any order on both pages fails here.
            assertTrue(ids.add(o.getId()));
            assertEquals("3", o.getStatusId());
        }
        // With the last flag false the same time point yields no status-3 orders.
        assertEquals(0, Server.getRunningOrders(3, v, 1, 10, now, false).getOrders().size());
    }

    @Test
    public void orderDaoWritesAndReadsARow() {
        OrderDao dao = new OrderDao(MyApplication.getInstance());
        // The last argument, 5, is the state that queryByState(5) finds below.
        dao.addOrder(new OrderProcess("3001", 1, "N3001", 70, 120, 5.5, 72, 1L, 2L, 3L, 4L,
                "start", "done", "rec", 5));
        OrderProcess row = dao.queryById("3001");
        // 120 is the sixth constructor argument; delta 0 demands an exact match.
        assertEquals(120, row.getBlood_hign(), 0);
        assertEquals(1, dao.queryByState(5).size());
        dao.deleteSuccessUploadData("3001");
        assertEquals(null, dao.queryById("3001"));
    }
}
