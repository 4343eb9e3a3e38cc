package com.norsaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.cache.CacheStore;
import com.norsaro.model.UserInfo;
import com.norsaro.model.VersionInfo;
import com.lanlelio.ticket.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Settings, help, feedback, sharing, passengers and coupons, each opened from the "my" tab.
 */
public class MyTabTest extends ScreenTestBase {

    static <T> T cached(String key, Class<T> type) {
        return new CacheStore<T>(LJFApplication.getInstance(), key).loadObject(type);
    }

    @Test
    public void settingsShowVersionCheckUpdatePagesAndLogOut() {
        Screens.signIn("13709000021");
        WelcomeActivity welcome = Screens.launch(WelcomeActivity.class);
        Screens.waitFor(() -> cached("VERSIONINFO", VersionInfo.class) != null && cached("MODULES", java.util.HashMap.class) != null);
        MainActivity main = AccountTest.myTab();
        main.findViewById(R.id.layout_left).performClick();
        SettingsActivity settings = Screens.next(main, SettingsActivity.class);
        assertTrue(Screens.texts(settings).containsAll(java.util.List.of("v1.0", "400-000-1234")));

        settings.findViewById(R.id.layoutCheckVersion).performClick();
        assertEquals("亲,当前已是最新版本", Screens.lastToast());

        settings.findViewById(R.id.tvAbout).performClick();
        Html5Activity about = Screens.next(settings, Html5Activity.class);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tvTitle)).getText().toString());
        settings.findViewById(R.id.tvDisclaimer).performClick();
        Html5Activity disclaimer = Screens.next(settings, Html5Activity.class);
        Screens.waitFor(() -> "https://www.busticket.example/help.html".equals(
                shadowOf((WebView) disclaimer.findViewById(R.id.webview)).getLastLoadedUrl()));

        settings.findViewById(R.id.layout_logout).performClick();
        Dialog confirm = AccountTest.dialog(settings);
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("确定要退出当前账号吗？"));
        confirm.findViewById(R.id.dialog_btn_ok).performClick();
        Screens.next(settings, MainActivity.class);
        assertEquals(null, cached("USERINFO", UserInfo.class));
    }

    @Test
    public void newerServerVersionOffersTheUpdateForcedBelowTheNeededOne() throws Exception {
        new CacheStore<VersionInfo>(RuntimeEnvironment.getApplication(), "VERSIONINFO").save(new ObjectMapper().readValue(
                "{\"versionCode\":3,\"versionName\":\"3.0\",\"needUpdateVersionCode\":2,\"alertTitle\":\"更新\","
                        + "\"alertMsg\":\"修复问题\",\"updateUrl\":\"https://www.busticket.example/app.apk\",\"cacheVersion\":\"1\"}",
                VersionInfo.class));
        SettingsActivity settings = Screens.launch(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.imgNew).getVisibility());
        settings.findViewById(R.id.layoutCheckVersion).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("发现新版本V3.0\n\n修复问题", ((TextView) content.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(View.GONE, content.findViewById(R.id.dialog_btn_cancel).getVisibility());
        content.findViewById(R.id.dialog_btn_ok).performClick();
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://www.busticket.example/app.apk", download.getDataString());
        popup.dismiss();
        assertTrue(settings.isFinishing());
    }

    /** The shown view whose text is this one. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(android.app.Activity screen, String text) {
        Screens.waitFor(() -> withText(screen.getWindow().getDecorView(), text) != null);
        withText(screen.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void helpAnswersAskAQuestionAndSeeItUnresolved() {
        Screens.signIn("13709000022");
        MainActivity main = AccountTest.myTab();
        main.findViewById(R.id.tvHelper).performClick();
        HelpCenterActivity help = Screens.next(main, HelpCenterActivity.class);
        tap(help, "退票");
        tap(help, "怎样退票？");
        Screens.waitFor(() -> Screens.texts(help).contains("在订单详情中点击退票并填写原因，退票手续费按退票须知收取。"));

        help.findViewById(R.id.layout_right).performClick();
        AskActivity ask = Screens.next(help, AskActivity.class);
        ask.findViewById(R.id.btnSubmit).performClick();
        assertEquals("标题不能为空", Screens.lastToast());
        AccountTest.type(ask, R.id.title, "发票怎么开");
        AccountTest.type(ask, R.id.content, "购票后需要发票");
        ask.findViewById(R.id.select).performClick();
        QuestionTypeActivity types = Screens.next(ask, QuestionTypeActivity.class);
        Screens.waitFor(() -> Screens.texts(types).contains("支付"));
        assertFalse(Screens.texts(types).contains("包车"));
        android.widget.GridView grid = types.findViewById(R.id.type_gv);
        grid.performItemClick(null, 2, 2);
        assertTrue(types.isFinishing());
        assertEquals("支付", ((TextView) ask.findViewById(R.id.select)).getText().toString());
        ask.findViewById(R.id.btnSubmit).performClick();
        Screens.waitFor(ask::isFinishing);
        assertEquals("提问成功，我们会尽快答复", Screens.lastToast());

        main.findViewById(R.id.tvQuestion).performClick();
        QuestionActivity questions = Screens.next(main, QuestionActivity.class);
        Screens.waitFor(() -> Screens.texts(questions).contains("暂无提问"));
        ((android.support.v4.view.ViewPager) questions.findViewById(R.id.pager)).setCurrentItem(1);
        Screens.waitFor(() -> Screens.texts(questions).contains("发票怎么开"));
        assertTrue(Screens.texts(questions).contains("购票后需要发票"));
    }

    @Test
    public void feedbackChecksContentAndEmailThenThanks() {
        Screens.signIn("13709000023");
        MainActivity main = AccountTest.myTab();
        main.findViewById(R.id.tvFeedback).performClick();
        FeedbackActivity feedback = Screens.next(main, FeedbackActivity.class);
        feedback.findViewById(R.id.btnSave).performClick();
        assertEquals("请填写反馈内容", Screens.lastToast());
        AccountTest.type(feedback, R.id.etContent, "希望增加夜班车");
        AccountTest.type(feedback, R.id.tvContact_email, "me@mail");
        feedback.findViewById(R.id.btnSave).performClick();
        assertEquals("邮箱格式不正确", Screens.lastToast());
        AccountTest.type(feedback, R.id.tvContact_email, "me@mail.example");
        feedback.findViewById(R.id.btnSave).performClick();
        Screens.waitFor(feedback::isFinishing);
        assertEquals("感谢您提供的宝贵意见！", Screens.lastToast());
    }

    @Test
    public void passengersAreAddedEditedAndDeletedAndCouponsListed() {
        Screens.signIn("13709000024");
        MainActivity main = AccountTest.myTab();
        main.findViewById(R.id.tvPassengers).performClick();
        PassengersActivity passengers = Screens.next(main, PassengersActivity.class);
        Screens.waitFor(() -> Screens.texts(passengers).contains("暂无常用乘客"));
        passengers.findViewById(R.id.layout_add).performClick();
        EditPassengersActivity add = Screens.next(passengers, EditPassengersActivity.class);
        AccountTest.type(add, R.id.etPassenger, "李四");
        AccountTest.type(add, R.id.etCredentialsno, "11010519491231002X");
        AccountTest.type(add, R.id.etMobiel_number, "13709000025");
        add.findViewById(R.id.btnSave).performClick();
        Screens.waitFor(add::isFinishing);
        assertEquals("提交成功", Screens.lastToast());
        Screens.waitFor(() -> Screens.texts(passengers).contains("李四"));

        passengers.findViewById(R.id.tvEdit).performClick();
        EditPassengersActivity edit = Screens.next(passengers, EditPassengersActivity.class);
        AccountTest.type(edit, R.id.etPassenger, "李小四");
        edit.findViewById(R.id.btnSave).performClick();
        Screens.waitFor(() -> Screens.texts(passengers).contains("李小四"));
        PassengersActivity reopened = Screens.launch(PassengersActivity.class);
        Screens.waitFor(() -> Screens.texts(reopened).contains("李小四"));
        reopened.findViewById(R.id.btn_del).performClick();
        Screens.waitFor(() -> !Screens.texts(reopened).contains("李小四"));
        Screens.waitFor(() -> Screens.texts(Screens.launch(PassengersActivity.class)).contains("暂无常用乘客"));

        main.findViewById(R.id.coupon_layout).performClick();
        CouponActivity coupons = Screens.next(main, CouponActivity.class);
        Screens.waitFor(() -> Screens.texts(coupons).contains("满50可用"));
        assertTrue(Screens.texts(coupons).containsAll(java.util.List.of("10", "通用", "平台:不限", "可使用")));
    }

    /** Records what the app hands the share panel when it is shown. */
    @Implements(OnekeyShare.class)
    public static class SharePanel {
        static java.util.Map<?, ?> shown;
        @RealObject OnekeyShare panel;

        @Implementation
        protected void show(android.content.Context context) throws Exception {
            java.lang.reflect.Field params = OnekeyShare.class.getDeclaredField("params");
            params.setAccessible(true);
            shown = (java.util.Map<?, ?>) params.get(panel);
        }
    }

    @Test
    @Config(instrumentedPackages = "cn.sharesdk.onekeyshare", shadows = SharePanel.class)
    public void shareHandsTheServersShareTextToTheSharePanel() {
        MainActivity main = AccountTest.myTab();
        Screens.waitFor(() -> {
            main.findViewById(R.id.tvShare).performClick();
            return SharePanel.shown != null;
        });
        assertEquals("买汽车票，就用汽车票客户端，在线选座，随时出发。", SharePanel.shown.get("text"));
        assertEquals("https://www.busticket.example/app.html", SharePanel.shown.get("url"));
    }
}
