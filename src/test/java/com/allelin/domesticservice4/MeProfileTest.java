/*
 * Robolectric tests for the profile screen: editing each field through the screens it opens for a
 * result, choosing skills and working hours, uploading a portrait from the camera or a gallery,
 * and changing the password. setUp logs in and builds the one PersonalInfoActivity that every test
 * drives. answer plays the child screen and hands its result back, and onServer reads the server's
 * copy through the app's login call to check what was stored. Gallery is a content provider whose
 * picture has a null path column and can only be read as a stream.
 */
package com.allelin.domesticservice4;

import static com.allelin.domesticservice4.TestSupport.waitFor;
import static com.allelin.domesticservice4.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Profile, portrait and password (issue 6, jobs 1-3). */
@RunWith(RobolectricTestRunner.class)
public class MeProfileTest {
    /**
     * The profile screen under test, rebuilt in setUp for every test.
     */
    private PersonalInfoActivity info;

    @After
    public void closeWindows() {
        TestSupport.closeWindows();
    }

    @Before
    public void setUp() {
        TestSupport.useServer();
        TestSupport.login();
        info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
    }

    /** Server's copy of the seed vender, read through the app's own login call. */
    private static Vender onServer(String pwd) {
        // The result comes from the server's reply, so a local change that was never saved cannot
        // pass for a saved one.
        return Server.getVender(MyApplication.getInstance(), TestSupport.PHONE, pwd).getVender();
    }

    /** Taps a row, answers the screen it opens the way the user would, and hands its result back. */
    private void answer(int row, Class<? extends Activity> screen, java.util.function.Consumer<Activity> user) {
        // The row starts its child for a result, and that request is taken off the queue so the
        // next answer sees only its own.
        info.findViewById(row).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        // The child is built from the very intent the row sent, so any extras the row set reach
        // it.
        Activity child = Robolectric.buildActivity(screen, asked.intent).setup().get();
        user.accept(child);
        // Each child here confirms with the same sure button and must then finish.
        child.findViewById(R.id.id_btn_sure).performClick();
        assertTrue(child.isFinishing());
        // Delivers the child's result code and intent to the profile screen, as happens when the
        // child returns.
        shadowOf(info).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private void editText(int row, String text, String reply) {
        answer(row, ModifyTextActivity.class, c -> ((EditText) c.findViewById(R.id.id_tv_text)).setText(text));
        // A null reply means the edit should be refused on the device, so there is no server toast
        // to wait for.
        if (reply != null) {
            waitToast(reply);
        }
    }

    private String shown(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsAndSavesEveryField() {
        assertEquals("张阿姨", shown(R.id.id_tv_name_des));
        editText(R.id.id_btn_name, "李阿姨", "修改名称成功");
        editText(R.id.id_btn_age, "1980-05-06", "修改年龄成功");
        editText(R.id.id_btn_native_place, "江苏南京", "修改籍贯成功");
        editText(R.id.id_btn_work_experence, "7", "修改工作经验成功");
        editText(R.id.id_btn_fee, "55.5", "修改费用单价成功");
        editText(R.id.id_btn_advantages, "细心耐心", "修改优势成功");
        // The screen shows work experience with a year suffix, so 7 becomes "7年".
        assertEquals("7年", shown(R.id.id_tv_work_experence_des));

        // skills: the check-box screen lists every type; tapping each toggles it
        java.util.Set<String> flipped = new java.util.HashSet<>(MyApplication.getInstance().getTypeNameMap().keySet());
        flipped.removeAll(MyApplication.getInstance().getOperator().getSkills());
        answer(R.id.id_btn_skills, ModifyCheckBoxActivity.class, c -> {
            ListView list = (ListView) c.findViewById(R.id.list);
            // The rows arrive after the child is set up, so the test waits for them before
            // tapping.
            waitFor(() -> list.getAdapter().getCount() > 0);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.tv).performClick();
            }
        });
        waitToast("修改技能成功");

        // working hours through the popup, which closes itself
        info.findViewById(R.id.id_btn_available_time).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View time = popup.getContentView();
        ((NumberPicker) time.findViewById(R.id.id_np_start)).setValue(8);
        ((NumberPicker) time.findViewById(R.id.id_np_end)).setValue(18);
        time.findViewById(R.id.id_btn_sure).performClick();
        // The popup is already closed when the sure button returns, before the save reply arrives.
        assertFalse(popup.isShowing());
        waitToast("修改服务时间段成功");

        Vender saved = onServer(TestSupport.PASSWORD);
        assertEquals("李阿姨", saved.getName());
        assertEquals("1980-05-06", saved.getBirthday());
        assertEquals("江苏南京", saved.getNativePlace());
        assertEquals(7, saved.getWorkExperience());
        // Compared with a small tolerance because the fee is a double.
        assertEquals(55.5, saved.getFee(), 0.001);
        assertEquals("细心耐心", saved.getAdvantage());
        assertEquals(flipped, saved.getSkills());
        assertEquals(8, saved.getAvailableTime()[0]);
        assertEquals(18, saved.getAvailableTime()[1]);
        // The label holds one line per skill description, separated by newlines.
        assertEquals(saved.getSkillsDes().size(), shown(R.id.id_tv_skills_des).split("\n").length);
    }

    @Test
    public void badNumbersAndDatesSendNothingAndRefusalsRollBack() {
        // Snapshot of the server's values before the bad edits, for comparison afterwards.
        Vender before = onServer(TestSupport.PASSWORD);
        // Slashes in place of dashes fail the date format check on the device.
        editText(R.id.id_btn_age, "1980/05/06", null);
        assertEquals("生日格式出错", ShadowToast.getTextOfLatestToast());
        // 7.5 is refused because work experience must be a whole number.
        editText(R.id.id_btn_work_experence, "7.5", null);
        assertEquals("只能为整数", ShadowToast.getTextOfLatestToast());
        // Text that is not a number is refused for the fee.
        editText(R.id.id_btn_fee, "五十", null);
        assertEquals("只能为数字", ShadowToast.getTextOfLatestToast());
        // a good edit after them: only its reply comes back, no late success for the bad ones
        editText(R.id.id_btn_native_place, "河北", "修改籍贯成功");
        assertFalse(ShadowToast.showedToast("修改工作经验成功") || ShadowToast.showedToast("修改费用单价成功"));
        Vender after = onServer(TestSupport.PASSWORD);
        assertEquals(before.getBirthday(), after.getBirthday());
        assertEquals(before.getWorkExperience(), after.getWorkExperience());
        assertEquals(before.getFee(), after.getFee(), 0.001);

        // a refused update puts the old value back and shows the server's reason
        MyApplication.getInstance().getOperator().setPhone("13900000009");
        editText(R.id.id_btn_name, "王阿姨", "该手机号尚未注册");
        // On refusal the screen puts the old name back, and the server still holds it.
        assertEquals("张阿姨", shown(R.id.id_tv_name_des));
        assertEquals("张阿姨", onServer(TestSupport.PASSWORD).getName());
    }

    @Test
    public void cameraPortraitIsUploadedAndShownFromItsUrl() {
        // The portrait row opens a dialog. Its negative button starts the camera, and its positive
        // button, used in the gallery test, starts a picker.
        info.findViewById(R.id.id_btn_portrait).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The camera request is started after the click, so it is polled with peek, which leaves
        // it on the queue for the line below.
        waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A 40×30 solid bitmap comes back under the "data" extra, where a camera intent without an
        // output file puts its picture.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitToast("头像上传成功");
        String url = MyApplication.getInstance().getOperator().getPortrait();
        // The stored portrait is an address on the local test server, not a device path. The url
        // is passed as the failure message so a failure shows what came back.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertEquals(url, onServer(TestSupport.PASSWORD).getPortrait());
        // The picture is shown by loading that address, so its background is polled.
        waitFor(() -> info.findViewById(R.id.id_iv_portrait_des).getBackground() != null);
    }

    /** A gallery whose pictures have no file path, only content (as a picker or cloud album gives). */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a PNG picture.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues v) {
            // Nothing can be written through this provider.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One row whose _data column is null, so a lookup of the file path finds none and the
            // app has to read the stream.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{null});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Writes a fresh 40×30 PNG to the cache directory on every open and returns it
            // read-only.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                // openFile may only throw FileNotFoundException, so a write error is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void galleryPortraitWithoutFilePathIsUploaded() {
        // Registers the provider under the authority "gallery", the one named in the content URI
        // below.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        info.findViewById(R.id.id_btn_portrait).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a content URI with no file path behind it.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        waitToast("头像上传成功");
        // The uploaded address is stored locally and on the server alike.
        assertEquals(MyApplication.getInstance().getOperator().getPortrait(), onServer(TestSupport.PASSWORD).getPortrait());
    }

    @Test
    public void passwordChangeChecksOldAndNewThenSaves() {
        ModifyPasswordActivity pwd = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // Three tries in order: a wrong old password, new passwords that differ, then a good one.
        // The first expected message keeps its trailing space.
        String[][] tries = {{"abc124", "newpw1", "newpw1", "旧密码无效 "},
                {TestSupport.PASSWORD, "newpw1", "newpw2", "新密码无效"},
                {TestSupport.PASSWORD, "newpw1", "newpw1", null}};
        for (String[] t : tries) {
            ((EditText) pwd.findViewById(R.id.id_et_old_password)).setText(t[0]);
            ((EditText) pwd.findViewById(R.id.id_et_new_password)).setText(t[1]);
            ((EditText) pwd.findViewById(R.id.id_et_confirm)).setText(t[2]);
            pwd.findViewById(R.id.id_btn_sure).performClick();
            // The last try has no message right away, because its success comes from the server
            // reply awaited below.
            if (t[3] != null) {
                assertEquals(t[3], ShadowToast.getTextOfLatestToast());
            }
        }
        waitToast("修改成功");
        assertTrue(pwd.isFinishing());
        // Logging in with the new password now works on the server.
        assertNotNull(onServer("newpw1"));
        // The local operator holds the new password too, so later calls use it.
        assertEquals("newpw1", MyApplication.getInstance().getOperator().getPwd());
    }
}
