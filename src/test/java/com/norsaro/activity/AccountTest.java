package com.norsaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TabHost;

import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.cache.CacheStore;
import com.norsaro.model.UserInfo;
import com.lanlelio.ticket.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;

/**
 * Account jobs from the "my" tab: register, log in, third-party login, forgotten and changed passwords.
 */
public class AccountTest extends ScreenTestBase {

    static MainActivity myTab() {
        MainActivity main = Screens.launch(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Screens.waitFor(() -> main.findViewById(R.id.layout_top_login) != null);
        return main;
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static UserInfo cachedUser() {
        return new CacheStore<UserInfo>(LJFApplication.getInstance(), "USERINFO").loadObject(UserInfo.class);
    }

    /** The dialog MessageDialogFragment shows on the screen. */
    static android.app.Dialog dialog(android.support.v4.app.FragmentActivity screen) {
        Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    @Test
    public void registerThenLogIn() {
        MainActivity main = myTab();
        main.findViewById(R.id.layout_top_login).performClick();
        LoginActivity login = Screens.next(main, LoginActivity.class);
        login.findViewById(R.id.btnRegist).performClick();
        RegistActivity regist = Screens.next(login, RegistActivity.class);

        type(regist, R.id.phone, "1270900001");
        assertFalse(regist.findViewById(R.id.bntNext).isEnabled());
        String phone = "13709000001";
        type(regist, R.id.phone, phone);
        regist.findViewById(R.id.bntNext).performClick();
        Screens.waitFor(() -> regist.findViewById(R.id.layout_regist).isShown());
        assertEquals("验证码已发送", Screens.lastToast());
        type(regist, R.id.yanzhengma, Screens.smsCode(phone));
        type(regist, R.id.pwd, "secret9");
        type(regist, R.id.surepwd, "secret9");
        regist.findViewById(R.id.btnRegister).performClick();
        Screens.waitFor(regist::isFinishing);
        assertEquals("注册成功", Screens.lastToast());

        type(login, R.id.user_name, phone);
        type(login, R.id.pwd, "secret8");
        login.findViewById(R.id.login).performClick();
        Screens.waitFor(() -> "密码错误".equals(Screens.lastToast()));
        assertFalse(login.isFinishing());
        type(login, R.id.pwd, "secret9");
        login.findViewById(R.id.login).performClick();
        Screens.waitFor(login::isFinishing);
        assertEquals(phone, cachedUser().getMobilePhone());
        assertEquals(cachedUser().getAccToken(), LJFApplication.getInstance().getToken());
        assertTrue(Screens.texts(main).contains(phone));
    }

    @Test
    public void thirdPartyButtonsSayNoClientIsInstalled() {
        LoginActivity login = Screens.launch(LoginActivity.class);
        login.findViewById(R.id.imgQQ).performClick();
        assertEquals("您还没有安装QQ，无法使用QQ登录", Screens.lastToast());
        login.findViewById(R.id.imgWeixin).performClick();
        assertEquals("您还没有安装微信，无法使用微信登录", Screens.lastToast());
        login.findViewById(R.id.imgWeibo).performClick();
        Screens.waitFor(() -> true);
        assertEquals("授权错误:SinaWeibo client is not installed", Screens.lastToast());
        assertFalse(login.loadingDialog.isShowing());
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() {
        String phone = "13709000002";
        Screens.signIn(phone);
        new CacheStore<UserInfo>(LJFApplication.getInstance(), "USERINFO").save(null);
        LoginActivity login = Screens.launch(LoginActivity.class);
        login.findViewById(R.id.forget_pwd).performClick();
        FindPwdActivity find = Screens.next(login, FindPwdActivity.class);
        type(find, R.id.phone, phone);
        String registerCode = Screens.smsCode(phone);
        find.findViewById(R.id.get_verify).performClick();
        Screens.waitFor(() -> !registerCode.equals(Screens.smsCode(phone)));
        type(find, R.id.verify, Screens.smsCode(phone));
        find.findViewById(R.id.btnSubmit).performClick();
        android.app.Dialog shown = dialog(find);
        String message = ((android.widget.TextView) shown.findViewById(R.id.dialog_message)).getText().toString();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("密码已重置为(\\d+)").matcher(message);
        assertTrue(message, m.find());
        shown.findViewById(R.id.dialog_btn_ok).performClick();
        Screens.waitFor(find::isFinishing);

        type(login, R.id.user_name, phone);
        type(login, R.id.pwd, m.group(1));
        login.findViewById(R.id.login).performClick();
        Screens.waitFor(login::isFinishing);
        assertEquals(phone, cachedUser().getMobilePhone());
    }

    @Test
    public void passwordChangeChecksThenLogsOut() {
        String phone = "13709000003";
        Screens.signIn(phone);
        MainActivity main = myTab();
        main.findViewById(R.id.layout_top_login).performClick();
        AccountActivity account = Screens.next(main, AccountActivity.class);
        account.findViewById(R.id.layout_right).performClick();
        ModifyPwdActivity modify = Screens.next(account, ModifyPwdActivity.class);
        type(modify, R.id.etOldpwd, "abc 123");
        type(modify, R.id.etNewpwd, "newpass1");
        type(modify, R.id.etRepwd, "newpass1");
        modify.findViewById(R.id.btnSave).performClick();
        assertEquals("您的原密码输入有误,请重新输入", Screens.lastToast());
        type(modify, R.id.etOldpwd, "abc123");
        type(modify, R.id.etRepwd, "newpass2");
        modify.findViewById(R.id.btnSave).performClick();
        assertEquals("两次输入的密码不一致", Screens.lastToast());
        type(modify, R.id.etRepwd, "newpass1");
        modify.findViewById(R.id.btnSave).performClick();
        LoginActivity login = Screens.next(modify, LoginActivity.class);
        assertTrue(modify.isFinishing());
        assertEquals(null, cachedUser());

        type(login, R.id.user_name, phone);
        type(login, R.id.pwd, "newpass1");
        login.findViewById(R.id.login).performClick();
        Screens.waitFor(login::isFinishing);
        assertEquals(phone, cachedUser().getMobilePhone());
    }

    @Test
    public void profileIsSavedAndTheCameraPictureBecomesTheAvatar() throws Exception {
        UserInfo user = Screens.signIn("13709000004");
        MainActivity main = myTab();
        main.findViewById(R.id.layout_top_login).performClick();
        AccountActivity account = Screens.next(main, AccountActivity.class);
        type(account, R.id.etFullname, "张三");
        type(account, R.id.etIdentitycard, "11010519491231002X");
        type(account, R.id.etAddress, "深圳市福田区1号");
        account.findViewById(R.id.btnSave).performClick();
        Screens.waitFor(account::isFinishing);
        assertEquals("修改成功", Screens.lastToast());
        AccountActivity again = Screens.launch(AccountActivity.class);
        assertTrue(Screens.texts(again).containsAll(java.util.List.of(user.getUserName(), "张三", "11010519491231002X", "深圳市福田区1号")));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        again.findViewById(R.id.img_uerhead).performClick();
        android.view.View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tvPhotograph).performClick();
        Intent camera = shadowOf(again).getNextStartedActivityForResult().intent;
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = new java.io.FileOutputStream(((Uri) camera.getParcelableExtra("output")).getPath())) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        Screens.waitFor(() -> "头像上传成功".equals(Screens.lastToast()));
        String photo = cachedUser().getPhoto();
        java.net.HttpURLConnection picture = (java.net.HttpURLConnection) new java.net.URL(photo).openConnection();
        assertEquals(200, picture.getResponseCode());
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void photoPopupCancelClosesAndAlbumOpensTheGallery() {
        Screens.signIn("13709000005");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountActivity account = Screens.launch(AccountActivity.class);
        account.findViewById(R.id.layout_uerhead).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvCancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(null, shadowOf(account).getNextStartedActivity());
        account.findViewById(R.id.layout_uerhead).performClick();
        popup.getContentView().findViewById(R.id.tvAlbum).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);
    }
}
