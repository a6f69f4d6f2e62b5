/*
 * Robolectric tests cover the app's entry screens: the splash, choosing a city, login,
 * registration with an SMS code, and resetting a password. Each test points the app at a
 * StubServer from TestSupport and clears the operator in MyApplication. It then drives activities
 * by typing into EditTexts and clicking views, and follows screen changes through the shadow
 * application's started-activity queue. Results are checked as toasts, as the "config"
 * SharedPreferences the app writes, and in the stub server's records. Two shadows, for Animation
 * and Geocoder, keep the splash from animating forever and give the city screen a known locality.
 */
package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.TestSupport.PASSWORD;
import static com.allelin.domesticservice4.TestSupport.PHONE;
import static com.allelin.domesticservice4.TestSupport.waitFor;
import static com.allelin.domesticservice4.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.location.LocationManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.service.NewAppointedService;
import com.allelin.domesticservice4.service.PositionService;
import com.allelin.domesticservice4.utils.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Jobs 1-5 of the start issue: splash, city, login, register, reset password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAccountTest.FiniteAnimation.class)
public class StartAccountTest {
    /** The splash's logo sways forever; under the test looper that never idles, so it sways once. */
    @Implements(Animation.class)
    public static class FiniteAnimation {
        /**
         * Robolectric injects the real Animation this shadow is attached to.
         */
        @RealObject
        private Animation real;

        @Implementation
        protected void setRepeatCount(int count) {
            // A negative count such as Animation.INFINITE (-1) is clamped to 0, so the animation
            // plays once. The field is written directly because this method replaces the real
            // setter.
            ReflectionHelpers.setField(real, "mRepeatCount", Math.max(count, 0));
        }
    }

    /**
     * Kept so tests can read the stub's port and the SMS codes it handed out.
     */
    private StubServer server;

    @After
    public void closeWindows() {
        TestSupport.closeWindows();
    }

    @Before
    public void setUp() {
        server = TestSupport.useServer();
        // Clearing the operator makes each test start logged out, which the splash and login
        // checks rely on.
        MyApplication.getInstance().setOperator(null);
    }

    /** A geocoder that places every fix in 北京市. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Geocoder.isPresent is static; returning true lets code that checks it go on to call
            // getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Any coordinates give one address with locality 北京市; the test below expects the
            // screen text and dialog to say 北京 without the 市 suffix.
            Address a = new Address(Locale.CHINA);
            a.setLocality("北京市");
            return Collections.singletonList(a);
        }
    }

    static SharedPreferences prefs() {
        // The file the app writes its city, login and service flags into, as the tests read them.
        return MyApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Waits for the next activity start and checks that it opens the given screen. */
    static Intent started(Class<?> screen) {
        // A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent from the queue, so the captured one is the only copy.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null);
        // Comparing class names fails at once if a different screen was opened first.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Drains the started-service queue; each intent is consumed, so a later call sees only
        // services started after this one.
        for (Intent i; (i = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // Asserting that performClick returns true catches views with no click listener.
        assertTrue(a.findViewById(id).performClick());
    }

    static void setLastFix(double lat, double lon) {
        // The fix carries the current time and becomes the GPS provider's last known location in
        // the shadow LocationManager.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void splashWithoutServerOpensCityChoice() {
        prefs().edit().remove("city_url").commit();
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With no saved city_url the splash sends the user to city choice, flagged to go on to the
        // main flow.
        assertTrue(started(SetCityActivity.class).getBooleanExtra("start_main", false));
        assertTrue(w.isFinishing());
    }

    @Test
    public void splashWithSavedLoginLogsInReportsFixAndOpensMain() throws Exception {
        // Saved credentials make the splash log in by itself, and the fix at 39.9, 116.4 is what
        // it reports.
        prefs().edit().putString("login_phone", PHONE).putString("login_password", PASSWORD).commit();
        setLastFix(39.9, 116.4);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> MyApplication.getInstance().getOperator() != null);
        assertEquals("张阿姨", MyApplication.getInstance().getOperator().getName());
        assertTrue(prefs().getBoolean("position_report", false) && prefs().getBoolean("new_appointed", false));
        assertEquals(PHONE, prefs().getString("vender_phone", null));
        // the fix the location stand-in reports reaches the server with the vender's phone
        waitFor(() -> StubState.positions().size() == 1);
        JSONObject p = StubState.positions().get(0);
        assertEquals(PHONE, p.getString("phone"));
        assertEquals(116.4, p.getDouble("longitude"), 1e-6);
        List<Intent> services = new ArrayList<>();
        // Services are collected across polls because each drained intent is gone; the wait ends
        // at exactly three starts.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null; ) {
                services.add(i);
            }
            return services.size() == 3;
        });
        // PositionService is started at login, and handed the fix when it arrives
        assertTrue(services.stream().anyMatch(i -> i.getComponent().getClassName().equals(PositionService.class.getName())
                && i.getDoubleExtra("longitude", 0) == 116.4));
        assertTrue(services.stream().anyMatch(i -> i.getComponent().getClassName().equals(NewAppointedService.class.getName())));
        started(MainActivity.class); // after the two-second wait
    }

    @Test
    public void splashWithStaleSavedLoginOpensLogin() {
        // A saved password other than PASSWORD makes the automatic login fail.
        prefs().edit().putString("login_phone", PHONE).putString("login_password", "abc124").commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitToast("密码错误");
        // A refused login leaves no operator behind.
        assertNull(MyApplication.getInstance().getOperator());
        started(LoginActivity.class); // after the two-second wait, not MainActivity
    }

    @Test
    public void splashJumpButtonOpensLogin() {
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, w.findViewById(R.id.id_btn_jump).getVisibility());
        click(w, R.id.id_btn_jump);
        started(LoginActivity.class);
        assertTrue(w.isFinishing());
    }

    @Test
    public void cityListTapSavesServerAndMovesOn() {
        // A saved login is stored first so the test can see the city tap clear the password.
        prefs().edit().putString("login_phone", PHONE).putString("login_password", PASSWORD).commit();
        SetCityActivity a = Robolectric.buildActivity(SetCityActivity.class,
                new Intent().putExtra("start_main", true)).setup().get();
        ListView list = a.findViewById(R.id.list);
        // The stub returns two cities; the wait covers the fetch finishing.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // no fix from the device: the code's failure text
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        // getView builds row 1 afresh to read its label, regardless of what the ListView has laid
        // out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("上海", ((TextView) row.findViewById(R.id.tv)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertEquals("2", prefs().getString("city_id", null));
        assertEquals("上海", prefs().getString("city_name", null));
        // The saved server URL is the stub's own address, as the city entry gives it.
        assertEquals("http://127.0.0.1:" + server.port(), prefs().getString("city_url", null));
        assertEquals("", prefs().getString("login_password", null)); // a new city drops the login
        assertTrue(a.isFinishing());
        started(LoginActivity.class);
    }

    @Test
    public void cityListResumedWhileRefetchingDropsOldRowsAndKeepsLogin() {
        prefs().edit().putString("login_phone", PHONE).putString("login_password", PASSWORD).commit();
        org.robolectric.android.controller.ActivityController<SetCityActivity> c = Robolectric.buildActivity(
                SetCityActivity.class, new Intent().putExtra("start_main", true)).setup();
        ListView list = c.get().findViewById(R.id.list);
        waitFor(() -> list.getCount() == 2);
        // StubState.field("this") gives the object the stub server synchronizes on while
        // answering. Holding it keeps the refetch from completing, so the checks inside see the
        // list after the resume and before new rows arrive.
        synchronized (StubState.field("this")) { // the server answers the refetch only after this block
            c.pause().resume();
            // Adapter and ListView must agree on the count, which fails if the adapter's data
            // changed without the list being told.
            assertEquals(list.getAdapter().getCount(), list.getCount());
            shadowOf(list).performItemClick(1); // a tap on the row the resume just emptied
            // A tap on the emptied row must change nothing: the password stays and the screen
            // stays open.
            assertEquals(PASSWORD, prefs().getString("login_password", null));
            assertFalse(c.get().isFinishing());
        }
        // Once the lock is released the refetch completes and both rows return.
        waitFor(() -> list.getCount() == 2);
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locatedCityOffersItselfInADialog() {
        prefs().edit().remove("city_url").remove("city_name").remove("city_id").commit(); // a fresh install
        setLastFix(39.9, 116.4);
        org.robolectric.android.controller.ActivityController<WelcomeActivity> splash =
                Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The city screen is built from the intent the splash started, so its extras arrive as
        // they would on a device.
        SetCityActivity a = Robolectric.buildActivity(SetCityActivity.class, started(SetCityActivity.class)).setup().get();
        splash.pause().stop().destroy(); // Android destroys the finished splash once the city screen is up
        // The offer dialog comes after geocoding, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(2, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("当前城市：北京", ((TextView) a.findViewById(R.id.tv_set_Location)).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到您当前城市为北京，是否设置？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click queued before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", prefs().getString("city_id", null));
        assertEquals("北京", prefs().getString("city_name", null));
        started(LoginActivity.class);
    }

    @Test
    public void loginChecksInputShowsRefusalAndOpensMain() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A short, dashed number is refused on the device before any request.
        type(a, R.id.id_et_phone, "138-0013");
        type(a, R.id.id_et_password, PASSWORD);
        click(a, R.id.id_btn_login);
        assertEquals("电话号码无效", ShadowToast.getTextOfLatestToast());
        type(a, R.id.id_et_phone, PHONE);
        // A space in the password is refused on the device too.
        type(a, R.id.id_et_password, "abc 123");
        click(a, R.id.id_btn_login);
        assertEquals("密码无效", ShadowToast.getTextOfLatestToast());
        // A well-formed wrong password reaches the server and is refused there, leaving no
        // operator.
        type(a, R.id.id_et_password, "abc124");
        click(a, R.id.id_btn_login);
        waitToast("密码错误");
        assertNull(MyApplication.getInstance().getOperator());
        type(a, R.id.id_et_password, PASSWORD);
        click(a, R.id.id_btn_login);
        waitToast("登录成功");
        assertEquals(PHONE, MyApplication.getInstance().getOperator().getPhone());
        started(MainActivity.class);
        assertTrue(a.isFinishing());
        // A successful login saves the phone and password that the splash later reuses.
        assertEquals(PHONE, prefs().getString("login_phone", null));
        assertEquals(PASSWORD, prefs().getString("login_password", null));
        assertEquals(PHONE, prefs().getString("vender_phone", null));
        assertTrue(prefs().getBoolean("position_report", false) && prefs().getBoolean("new_appointed", false));
        // NewAppointedService can start after the switch to the main screen, so the
        // started-service queue is polled until it appears.
        waitFor(() -> startedServices().contains(NewAppointedService.class.getName()));
    }

    @Test
    public void registerWithCodeCountdownThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.id_btn_register);
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, started(RegisterActivity.class))
                .setup().get();
        String phone = "13900000001";
        // A number with a space and too few digits is refused before any code is sent.
        type(a, R.id.id_et_phone, "139 0000");
        click(a, R.id.id_btn_obtain_check_code);
        assertEquals("手机号码无效", ShadowToast.getTextOfLatestToast());
        type(a, R.id.id_et_phone, phone);
        click(a, R.id.id_btn_obtain_check_code);
        Button codeBtn = a.findViewById(R.id.id_btn_obtain_check_code);
        // The regex 5\d秒 matches 50 to 59 seconds, so the wait must catch the disabled button
        // during that stretch of the countdown.
        waitFor(() -> !codeBtn.isEnabled() && codeBtn.getText().toString().matches("5\\d秒"));
        // The stub records the code it issued for each phone, so the test can type the real one.
        String code = server.lastCode(phone);
        assertNotNull(code);
        type(a, R.id.id_et_check_code, code);
        type(a, R.id.id_et_password, "new123");
        // A confirmation that differs is caught before any request is sent.
        type(a, R.id.id_et_confirm_password, "new124");
        click(a, R.id.id_btn_register);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(a, R.id.id_et_confirm_password, "new123");
        click(a, R.id.id_btn_register);
        waitToast("注册成功");
        assertTrue(a.isFinishing());
        // Logging in straight through Server with the new password shows the account now exists on
        // the stub.
        assertNotNull(Server.getVender(a, phone, "new123").getVender());
    }

    @Test
    public void forgottenPasswordIsReset() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.id_btn_miss_pwd);
        GetPasswordActivity a = Robolectric.buildActivity(GetPasswordActivity.class,
                started(GetPasswordActivity.class)).setup().get();
        type(a, R.id.id_et_phone, PHONE);
        click(a, R.id.id_btn_obtain_check_code);
        waitToast("发送成功，请接收短信");
        type(a, R.id.id_et_check_code, server.lastCode(PHONE));
        type(a, R.id.id_et_password, "abc456");
        type(a, R.id.id_et_confirm_password, "abc456");
        click(a, R.id.id_btn_modify);
        waitToast("修改密码成功");
        assertTrue(a.isFinishing());
        // The old password must now be refused and the new one accepted.
        assertFalse(Server.getVender(a, PHONE, PASSWORD).isSuccess());
        assertNotNull(Server.getVender(a, PHONE, "abc456").getVender());
    }
}
