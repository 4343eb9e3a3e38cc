/*
 * Each test drives the app's screens under Robolectric: it types into fields by view id, taps
 * buttons and follows the activities they start, then checks toasts, the cached user, stored
 * preferences and the backend's answers. Tests that start signed in get their account from
 * Screens.signIn, whose password is abc123. Each test uses its own phone number, since one
 * backend, started once for the JVM, keeps its users across tests.
 */
package com.norsaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.cache.CacheStore;
import com.norsaro.model.UserInfo;
import com.lanlelio.ticket.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Account jobs from the "my" tab: register, log in, third-party login, forgotten and changed
 * passwords, the profile and its avatar.
 */
public class AccountTest extends ScreenTestBase {

    /**
     * Opens MainActivity on its third tab (index 2) and waits until that tab's login row exists,
     * so callers can click it at once.
     */
    static MainActivity myTab() {
        MainActivity main = Screens.launch(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Screens.waitFor(() -> main.findViewById(R.id.layout_top_login) != null);
        return main;
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads the same "USERINFO" entry that Screens.signIn and the login screen save.
     */
    static UserInfo cachedUser() {
        return new CacheStore<UserInfo>(LJFApplication.getInstance(), "USERINFO").loadObject(UserInfo.class);
    }

    /** The dialog MessageDialogFragment shows on the screen. */
    static Dialog dialog(FragmentActivity screen) {
        // Waits until a fragment tagged "dialog" is added, then returns the Dialog it holds.
        Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /**
     * Only fills in the form and clicks; callers wait for the toast or for the screen to finish.
     */
    static void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.user_name, phone);
        type(login, R.id.pwd, password);
        click(login, R.id.login);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.layout_top_login);
        LoginActivity login = Screens.next(main, LoginActivity.class);
        click(login, R.id.btnRegist);
        RegistActivity regist = Screens.next(login, RegistActivity.class);
        type(regist, R.id.phone, "1270900001");
        // A ten-digit number leaves the next button disabled; the eleven-digit number typed next
        // is what the flow uses.
        assertFalse(regist.findViewById(R.id.bntNext).isEnabled());
        String phone = "13709000001";
        type(regist, R.id.phone, phone);
        click(regist, R.id.bntNext);
        Screens.waitFor(() -> regist.findViewById(R.id.layout_regist).isShown());
        // The toast is checked once the second registration section is shown, after the code
        // request has been answered.
        assertEquals("验证码已发送", Screens.lastToast());
        type(regist, R.id.yanzhengma, Screens.smsCode(phone));
        type(regist, R.id.pwd, "secret9");
        type(regist, R.id.surepwd, "secret9");
        // The first submit runs while the backend answers HTTP 500, so the screen shows its
        // failure toast; the same form is then submitted again with the backend restored.
        Screens.whileFailing(() -> click(regist, R.id.btnRegister), () -> "提交失败".equals(Screens.lastToast()));
        click(regist, R.id.btnRegister);
        Screens.waitFor(regist::isFinishing);
        assertEquals("注册成功", Screens.lastToast());

        // A wrong password first, so the error toast is seen before the real login.
        logIn(login, phone, "secret8");
        Screens.waitFor(() -> "密码错误".equals(Screens.lastToast()));
        click(login, R.id.checkbox); // 记住密码 off: the password is not kept
        logIn(login, phone, "secret9");
        Screens.waitFor(login::isFinishing);
        // With the checkbox turned off, the stored "password" preference is the empty string, not
        // null.
        assertEquals("", login.getSharedPreferences("config", 0).getString("password", null));
        // The token the application holds must match the one in the cached user.
        assertEquals(cachedUser().getAccToken(), LJFApplication.getInstance().getToken());
        assertTrue(Screens.texts(main).contains(phone));
    }

    @Test
    public void thirdPartyButtonsSayNoClientIsInstalled() {
        LoginActivity login = Screens.launch(LoginActivity.class);
        click(login, R.id.imgQQ);
        assertEquals("您还没有安装QQ，无法使用QQ登录", Screens.lastToast());
        click(login, R.id.imgWeixin);
        assertEquals("您还没有安装微信，无法使用微信登录", Screens.lastToast());
        click(login, R.id.imgWeibo);
        assertEquals("授权错误:SinaWeibo client is not installed", Screens.lastToast());
        assertFalse(login.loadingDialog.isShowing());
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() {
        String phone = "13709000002";
        Screens.signIn(phone);
        // Overwrites the user that signIn cached, so the login screen starts as for a signed-out
        // user.
        new CacheStore<UserInfo>(LJFApplication.getInstance(), "USERINFO").save(null);
        LoginActivity login = Screens.launch(LoginActivity.class);
        click(login, R.id.forget_pwd);
        FindPwdActivity find = Screens.next(login, FindPwdActivity.class);
        type(find, R.id.phone, phone);
        // smsCode returns the last code sent to the phone, and signIn's registration code is
        // already there, so the test waits until a different code appears.
        String registerCode = Screens.smsCode(phone);
        click(find, R.id.get_verify);
        Screens.waitFor(() -> !registerCode.equals(Screens.smsCode(phone)));
        type(find, R.id.verify, Screens.smsCode(phone));
        click(find, R.id.btnSubmit);
        Dialog shown = dialog(find);
        // The new password is read from the dialog text: the digits after the fixed message.
        Matcher m = Pattern.compile("密码已重置为(\\d+)").matcher(((TextView) shown.findViewById(R.id.dialog_message)).getText());
        assertTrue(m.find());
        shown.findViewById(R.id.dialog_btn_ok).performClick();
        Screens.waitFor(find::isFinishing);
        logIn(login, phone, m.group(1));
        Screens.waitFor(login::isFinishing);
        assertEquals(phone, cachedUser().getMobilePhone());
    }

    @Test
    public void passwordChangeChecksThenLogsOut() {
        String phone = "13709000003";
        Screens.signIn(phone);
        MainActivity main = myTab();
        click(main, R.id.layout_top_login);
        AccountActivity account = Screens.next(main, AccountActivity.class);
        click(account, R.id.layout_right);
        ModifyPwdActivity modify = Screens.next(account, ModifyPwdActivity.class);
        // "abc 123" differs from signIn's "abc123" by the space, so the old-password check fails.
        type(modify, R.id.etOldpwd, "abc 123");
        type(modify, R.id.etNewpwd, "newpass1");
        type(modify, R.id.etRepwd, "newpass1");
        click(modify, R.id.btnSave);
        // The toast is read right after the click with no wait, as are the one below and its check
        // for unequal new passwords.
        assertEquals("您的原密码输入有误,请重新输入", Screens.lastToast());
        type(modify, R.id.etOldpwd, "abc123");
        type(modify, R.id.etRepwd, "newpass2");
        click(modify, R.id.btnSave);
        assertEquals("两次输入的密码不一致", Screens.lastToast());
        type(modify, R.id.etRepwd, "newpass1");
        click(modify, R.id.btnSave);
        // A successful change opens the login screen and leaves no cached user, so the new
        // password must log in again.
        LoginActivity login = Screens.next(modify, LoginActivity.class);
        assertEquals(null, cachedUser());
        logIn(login, phone, "newpass1");
        Screens.waitFor(login::isFinishing);
    }

    @Test
    public void profileIsSavedAndAPictureFromThePopupBecomesTheAvatar() throws Exception {
        UserInfo user = Screens.signIn("13709000004");
        MainActivity main = myTab();
        click(main, R.id.layout_top_login);
        AccountActivity account = Screens.next(main, AccountActivity.class);
        type(account, R.id.etFullname, "张三");
        type(account, R.id.etIdentitycard, "11010519491231002X");
        type(account, R.id.etAddress, "深圳市福田区1号");
        click(account, R.id.btnSave);
        Screens.waitFor(account::isFinishing);
        AccountActivity again = Screens.launch(AccountActivity.class);
        // A fresh AccountActivity must show the saved name, ID number and address, along with the
        // user name.
        assertTrue(Screens.texts(again).containsAll(List.of(user.getUserName(), "张三", "11010519491231002X", "深圳市福田区1号")));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(again, R.id.img_uerhead);
        // The same PopupWindow is used for the later taps, so the test relies on the screen
        // reusing one popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvCancel).performClick();
        assertFalse(popup.isShowing());
        // Cancelling only closes the popup; no activity is started.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        click(again, R.id.img_uerhead);
        popup.getContentView().findViewById(R.id.tvAlbum).performClick();
        IntentForResult pick = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album choice starts a pick intent with request code 2.
        assertEquals(2, pick.requestCode);
        click(again, R.id.img_uerhead);
        popup.getContentView().findViewById(R.id.tvPhotograph).performClick();
        Intent camera = shadowOf(again).getNextStartedActivityForResult().intent;
        // Writes a 640 by 480 PNG to the file the camera intent's "output" extra names, as a
        // camera would.
        try (OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK for the camera intent, which leads the screen to upload the picture.
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        Screens.waitFor(() -> "头像上传成功".equals(Screens.lastToast()));
        // The photo URL the cached user now holds must be served with HTTP 200 by the backend.
        assertEquals(200, ((HttpURLConnection) new URL(cachedUser().getPhoto()).openConnection()).getResponseCode());
        // No "dialog" fragment is left on the screen once the upload has ended.
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
