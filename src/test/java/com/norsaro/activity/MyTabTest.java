/*
 * Tests for the screens opened from the "my" tab: settings and version update, help and questions,
 * feedback, passengers, coupons and sharing. cached reports whether a CacheStore key holds a saved
 * object. withText searches depth-first for a shown TextView with exactly the given text, and tap
 * waits for such a view and clicks it. SharePanel is a Robolectric shadow that records the
 * parameter map OnekeyShare would show, so the share test can read it from a static field. Tests
 * that turn Screens.failing on turn it off in finally blocks.
 */
package com.norsaro.activity;

import static com.norsaro.activity.AccountTest.click;
import static com.norsaro.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.cache.CacheStore;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.CouponEntity;
import com.norsaro.model.VersionInfo;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Settings, help, feedback, sharing, passengers and coupons, each opened from the "my" tab.
 */
public class MyTabTest extends ScreenTestBase {

    static boolean cached(String key) {
        // A non-null load means something is stored under the key, whatever its type.
        return new CacheStore<Object>(LJFApplication.getInstance(), key).loadObject(Object.class) != null;
    }

    /** The shown text view with this text. */
    static View withText(View root, String text) {
        // isShown also needs every ancestor to be visible, so text on hidden pages or tabs never
        // matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        // The instanceof check is part of the loop condition, so a leaf view skips the loop.
        // Children are searched in order, and the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void tap(Activity screen, String text) {
        Screens.waitFor(() -> withText(screen.getWindow().getDecorView(), text) != null);
        // The view is looked up again after the wait, because Screens.waitFor returns no value.
        withText(screen.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void settingsShowVersionCheckUpdatePagesAndLogOut() {
        Screens.signIn("13709000021");
        Screens.launch(WelcomeActivity.class);
        // The welcome screen stores the version and module info, and settings is opened only after
        // both are cached.
        Screens.waitFor(() -> cached("VERSIONINFO") && cached("MODULES"));
        MainActivity main = AccountTest.myTab();
        click(main, R.id.layout_left);
        SettingsActivity settings = Screens.next(main, SettingsActivity.class);
        assertTrue(Screens.texts(settings).containsAll(List.of("v1.0", "400-000-1234")));
        click(settings, R.id.layoutCheckVersion);
        // The cached version is no newer than the app, so checking only toasts.
        assertEquals("亲,当前已是最新版本", Screens.lastToast());
        click(settings, R.id.tvAbout);
        Html5Activity about = Screens.next(settings, Html5Activity.class);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tvTitle)).getText().toString());
        click(settings, R.id.tvDisclaimer);
        WebView page = Screens.next(settings, Html5Activity.class).findViewById(R.id.webview);
        // The second page's WebView is checked by the URL it last loaded, read through its shadow.
        Screens.waitFor(() -> "https://www.busticket.example/help.html".equals(shadowOf(page).getLastLoadedUrl()));

        click(settings, R.id.layout_logout);
        Dialog confirm = AccountTest.dialog(settings);
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("确定要退出当前账号吗？"));
        confirm.findViewById(R.id.dialog_btn_ok).performClick();
        Screens.next(settings, MainActivity.class);
        // Logging out removes the cached user info.
        assertFalse(cached("USERINFO"));
    }

    @Test
    public void newerServerVersionOffersTheUpdateForcedBelowTheNeededOne() throws Exception {
        // A version with versionCode 3 and needUpdateVersionCode 2 is written straight into the
        // cache, so settings reads it without a request.
        new CacheStore<VersionInfo>(RuntimeEnvironment.getApplication(), "VERSIONINFO").save(new ObjectMapper().readValue(
                "{\"versionCode\":3,\"versionName\":\"3.0\",\"needUpdateVersionCode\":2,\"alertMsg\":\"修复问题\","
                        + "\"updateUrl\":\"https://www.busticket.example/app.apk\",\"cacheVersion\":\"1\"}", VersionInfo.class));
        SettingsActivity settings = Screens.launch(SettingsActivity.class);
        // The new-version mark shows as soon as settings opens with the newer cached version.
        assertTrue(settings.findViewById(R.id.imgNew).isShown());
        click(settings, R.id.layoutCheckVersion);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals("发现新版本V3.0\n\n修复问题", ((TextView) content.findViewById(R.id.dialog_message)).getText().toString());
        // The cancel button is not shown, so this offer cannot be declined.
        assertFalse(content.findViewById(R.id.dialog_btn_cancel).isShown());
        content.findViewById(R.id.dialog_btn_ok).performClick();
        // Confirming starts an activity whose data is the update URL.
        assertEquals("https://www.busticket.example/app.apk", shadowOf(settings).getNextStartedActivity().getDataString());
        popup.dismiss();
        // Dismissing the popup finishes settings as well.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void helpAnswersAskAQuestionAndSeeItUnresolved() {
        Screens.signIn("13709000022");
        MainActivity main = AccountTest.myTab();
        click(main, R.id.tvHelper);
        HelpCenterActivity help = Screens.next(main, HelpCenterActivity.class);
        // A category is opened first, then one of its questions, which shows the answer.
        tap(help, "退票");
        tap(help, "怎样退票？");
        Screens.waitFor(() -> Screens.texts(help).contains("在订单详情中点击退票并填写原因，退票手续费按退票须知收取。"));

        click(help, R.id.layout_right);
        AskActivity ask = Screens.next(help, AskActivity.class);
        // Submitting with nothing filled in is refused first for the empty title.
        click(ask, R.id.btnSubmit);
        assertEquals("标题不能为空", Screens.lastToast());
        type(ask, R.id.title, "发票怎么开");
        type(ask, R.id.content, "购票后需要发票");
        click(ask, R.id.select);
        QuestionTypeActivity types = Screens.next(ask, QuestionTypeActivity.class);
        Screens.waitFor(() -> Screens.texts(types).contains("支付"));
        assertFalse(Screens.texts(types).contains("包车"));
        ((GridView) types.findViewById(R.id.type_gv)).performItemClick(null, 2, 2);
        assertEquals("支付", ((TextView) ask.findViewById(R.id.select)).getText().toString());
        click(ask, R.id.btnSubmit);
        Screens.waitFor(ask::isFinishing);
        assertEquals("提问成功，我们会尽快答复", Screens.lastToast());

        click(main, R.id.tvQuestion);
        QuestionActivity questions = Screens.next(main, QuestionActivity.class);
        // The first page shows no questions. The new question appears on the second page.
        Screens.waitFor(() -> Screens.texts(questions).contains("暂无提问"));
        ((ViewPager) questions.findViewById(R.id.pager)).setCurrentItem(1);
        Screens.waitFor(() -> Screens.texts(questions).containsAll(List.of("发票怎么开", "购票后需要发票")));
    }

    @Test
    @Config(qualifiers = "h640dp") // a list tall enough for OrdersTest.pull's gesture
    public void myUnresolvedQuestionsPageOnAfterAFailedPageAndReloadFromTheFirst() throws Exception {
        String user = Screens.signIn("13709000027").getUserId();
        for (int i = 0; i < 11; i++) {
            // Eleven questions are posted straight through the API and each call blocks, so all
            // exist before the screen loads: one more than a page.
            Screens.api().postNewQuestion(MyRequestBody.create(Map.of("userId", user, "typeId", "1", "question", "问题" + i))).toBlocking().single();
        }
        QuestionActivity screen = Screens.launch(QuestionActivity.class);
        ViewPager pager = screen.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        View tab = pager.getChildAt(1);
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.pullList)).getRefreshableView();
        // The pull list adds its header and footer to the rows: 12 is ten questions.
        Screens.waitFor(() -> list.getAdapter().getCount() == 12);
        // The second-page pull fails while requests are failing, and the tab shows the failure
        // text.
        Screens.whileFailing(() -> OrdersTest.pull(list, true), () -> Screens.texts(tab).contains("数据加载失败"));
        // Leaving the tab and coming back reloads its list.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        Screens.waitFor(() -> !tab.findViewById(R.id.layout_loading).isShown());
        OrdersTest.pull(list, true);
        // The next pull brings the eleventh question: 13 entries is eleven plus header and footer.
        Screens.waitFor(() -> list.getAdapter().getCount() == 13);
        EventBus.getDefault().post(new BaseEvent(12));
        // Posting BaseEvent 12 reduces the list to one page again: 12 entries, ten questions.
        Screens.waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void questionTypesShowAfterAFailedLoadIsReloaded() throws Exception {
        // The variable is declared before the try so it can be used after it. It is assigned only
        // once, so the lambdas can still capture it.
        QuestionTypeActivity types;
        try {
            Screens.failing(true);
            types = Screens.launch(QuestionTypeActivity.class);
            Screens.waitFor(() -> Screens.texts(types).contains("数据加载失败"));
        } finally {
            Screens.failing(false);
        }
        // Reloading after failing is off lists the types.
        tap(types, "点击重新加载");
        Screens.waitFor(() -> Screens.texts(types).contains("支付"));
    }

    @Test
    public void feedbackChecksContentAndEmailThenThanks() {
        Screens.signIn("13709000023");
        MainActivity main = AccountTest.myTab();
        click(main, R.id.tvFeedback);
        FeedbackActivity feedback = Screens.next(main, FeedbackActivity.class);
        // An empty form is refused for missing content before the email is checked.
        click(feedback, R.id.btnSave);
        assertEquals("请填写反馈内容", Screens.lastToast());
        type(feedback, R.id.etContent, "希望增加夜班车");
        // This address is refused for its format; the one below passes.
        type(feedback, R.id.tvContact_email, "me@mail");
        click(feedback, R.id.btnSave);
        assertEquals("邮箱格式不正确", Screens.lastToast());
        type(feedback, R.id.tvContact_email, "me@mail.example");
        click(feedback, R.id.btnSave);
        Screens.waitFor(feedback::isFinishing);
        assertEquals("感谢您提供的宝贵意见！", Screens.lastToast());
    }

    @Test
    public void passengersAreAddedEditedAndDeletedAndCouponsListed() {
        Screens.signIn("13709000024");
        MainActivity main = AccountTest.myTab();
        click(main, R.id.tvPassengers);
        PassengersActivity passengers = Screens.next(main, PassengersActivity.class);
        // The new user starts with no passengers.
        Screens.waitFor(() -> Screens.texts(passengers).contains("暂无常用乘客"));
        click(passengers, R.id.layout_add);
        EditPassengersActivity add = Screens.next(passengers, EditPassengersActivity.class);
        type(add, R.id.etPassenger, "李四");
        type(add, R.id.etCredentialsno, "11010519491231002X");
        type(add, R.id.etMobiel_number, "13709000025");
        click(add, R.id.btnSave);
        Screens.waitFor(() -> Screens.texts(passengers).contains("李四"));
        click(passengers, R.id.tvEdit);
        EditPassengersActivity edit = Screens.next(passengers, EditPassengersActivity.class);
        type(edit, R.id.etPassenger, "李小四");
        click(edit, R.id.btnSave);
        Screens.waitFor(() -> Screens.texts(passengers).contains("李小四"));
        // A newly opened screen also shows the edited name, so the change was stored and is not
        // just in the first screen's list.
        PassengersActivity reopened = Screens.launch(PassengersActivity.class);
        Screens.waitFor(() -> Screens.texts(reopened).contains("李小四"));
        click(reopened, R.id.btn_del);
        Screens.waitFor(() -> !Screens.texts(reopened).contains("李小四"));
        // Each pass of the wait opens a new screen, until one loads the empty list after the
        // deletion.
        Screens.waitFor(() -> Screens.texts(Screens.launch(PassengersActivity.class)).contains("暂无常用乘客"));

        // The main screen is still live, so the coupon list is opened from the same tab.
        click(main, R.id.coupon_layout);
        CouponActivity coupons = Screens.next(main, CouponActivity.class);
        Screens.waitFor(() -> Screens.texts(coupons).containsAll(List.of("10", "满50可用", "通用", "平台:不限", "可使用")));
    }

    /** A passenger list that fails to load offers a reload; a coupon that names no platform is listed as not applicable. */
    @Test
    public void aFailedPassengerListReloadsAndACouponWithoutPlatformIsListed() throws Exception {
        Screens.signIn("13709000026");
        Screens.failing(true);
        PassengersActivity passengers;
        try {
            passengers = Screens.launch(PassengersActivity.class);
            Screens.waitFor(() -> Screens.texts(passengers).contains("数据加载失败"));
        } finally {
            Screens.failing(false);
        }
        tap(passengers, "点击重新加载");
        Screens.waitFor(() -> Screens.texts(passengers).contains("暂无常用乘客"));

        // This coupon has no platform field.
        CouponEntity coupon = new ObjectMapper().readValue("{\"price\":\"10\",\"limitUsePrice\":\"50\",\"status\":1}", CouponEntity.class);
        // The coupons are passed in the intent, so the screen lists them without fetching.
        CouponActivity coupons = Screens.launch(CouponActivity.class,
                new Intent().putParcelableArrayListExtra("Coupons", new ArrayList<>(List.of(coupon))));
        Screens.waitFor(() -> Screens.texts(coupons).containsAll(List.of("10", "满50可用", "不适用")));
    }

    /** Keeps what the app hands the share panel when it is shown. */
    @Implements(OnekeyShare.class)
    public static class SharePanel {
        /**
         * The field is static, so the test can read what the shadow instance saw.
         */
        static Map<?, ?> shown;
        /**
         * Robolectric puts the real OnekeyShare instance here, the one whose show call is
         * shadowed.
         */
        @RealObject OnekeyShare panel;

        @Implementation
        protected void show(Context context) throws Exception {
            // The parameters are read from the panel's private params field by reflection. Nothing
            // is displayed, because this method replaces show.
            Field params = OnekeyShare.class.getDeclaredField("params");
            params.setAccessible(true);
            shown = (Map<?, ?>) params.get(panel);
        }
    }

    /**
     * instrumentedPackages lets Robolectric shadow a class from outside Android itself, and
     * shadows installs SharePanel.
     */
    @Test
    @Config(instrumentedPackages = "cn.sharesdk.onekeyshare", shadows = SharePanel.class)
    public void shareHandsTheServersShareTextToTheSharePanel() {
        MainActivity main = AccountTest.myTab();
        // A tap before the server's share text has arrived does nothing.
        Screens.waitFor(() -> {
            // Each pass clicks again, so the first click after the share text arrives reaches the
            // panel.
            click(main, R.id.tvShare);
            return SharePanel.shown != null;
        });
        // The panel receives the server's text under "text" and the link under "url".
        assertEquals("买汽车票，就用汽车票客户端，在线选座，随时出发。", SharePanel.shown.get("text"));
        assertEquals("https://www.busticket.example/app.html", SharePanel.shown.get("url"));
    }
}
