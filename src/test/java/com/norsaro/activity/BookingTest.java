/*
 * Drives the booking and payment screens through Robolectric against the server reached by
 * Screens.api(). Tests set up data either through the screens (savePassenger, bookWithPassenger)
 * or straight through the API (order, giveCoupon, confirmBusOrder). They then click views and read
 * back joined texts, toasts and the latest dialog, waiting on asynchronous work with
 * Screens.waitFor. The status helper reads an order's state back from the server to confirm what a
 * screen did, and the one test that switches on Screens.failing switches it off again in finally
 * blocks.
 */
package com.norsaro.activity;

import static com.norsaro.Screens.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.ticket.R;
import com.norsaro.Screens;
import com.norsaro.event.SelectCouponEvent;
import com.norsaro.model.CouponEntity;
import com.norsaro.model.UserInfo;
import com.norsaro.net.MyRequestBody;
import com.zendetro.ticket.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Booking jobs: passengers, coupon, the order and paying it. */
public class BookingTest extends TicketTestBase {

    /**
     * ID4 ends in the check letter X, which passengerFormChecksNameAndIdCard sends in lower case;
     * ID1 is the card saved for the passenger that bookWithPassenger makes.
     */
    private static final String ID1 = "110101199003071233", ID2 = "440304198512120023", ID3 = "110105200001010016",
            ID4 = "11010519491231002X";

    @Test
    public void passengersAreAddedEditedPickedAndDeleted() {
        // Three passengers are saved before the form opens; the fourth is added from the passenger
        // list itself, so the list must show it without being reopened.
        Screens.signIn("13907000701");
        savePassenger("赵一", ID1, "13907000711");
        savePassenger("赵二", ID2, "13907000712");
        savePassenger("赵三", ID3, "13907000713");
        BookTicketActivity book = book("广州");
        PassengersActivity list = passengers(book, R.id.layout_addPassenger, "赵三");
        // The add row opens the edit form, and after fill saves 赵四 the list must refresh to show
        // the new entry.
        list.findViewById(R.id.layout_add).performClick();
        fill(open(list, EditPassengersActivity.class), "赵四", ID4);
        waitText(list, "赵四");
        // Ticking all four goes past the limit of three, so the last tap is refused with the toast
        // and the form later lists only the first three.
        for (String name : new String[]{"赵一", "赵二", "赵三", "赵四"}) tap(list, name);
        assertEquals("亲,最多可购买三张票哦!", Screens.lastToast());
        list.findViewById(R.id.layout_right).performClick();
        waitText(book, "赵三");
        // The first passenger picked also becomes the ticket collector (取票人) until another is
        // chosen.
        assertTrue(texts(book), texts(book).contains("|乘客|赵一|" + ID1 + "|全价票|赵二|" + ID2 + "|全价票|赵三|" + ID3
                + "|全价票|取票人|赵一|身份证|" + ID1 + "|手机号|13907000711|"));

        // Tapping a passenger on the booking form opens the edit form for that passenger, and the
        // saved name 赵二二 must replace the old one on the form.
        tap(book, "赵二");
        EditPassengersActivity edit = open(book, EditPassengersActivity.class);
        ((EditText) edit.findViewById(R.id.etPassenger)).setText("赵二二");
        edit.findViewById(R.id.btnSave).performClick();
        waitText(book, "赵二二");

        // The picker row opens the same list, but a tap there sets the ticket collector instead of
        // adding a passenger.
        tap(passengers(book, R.id.layout_Picker, "赵三"), "赵三");
        assertTrue(texts(book), texts(book).contains("|取票人|赵三|身份证|" + ID3 + "|手机号|13907000713|"));

        // The name's text view sits inside its row, so the loop climbs parents until it reaches
        // the ListView's direct child, where that row's delete button lives.
        View row = find(passengers(book, R.id.layout_addPassenger, "赵一").getWindow().getDecorView(), "赵一");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.findViewById(R.id.btn_del).performClick();
        // Deleting in the list also updates the booking form: the count drops to two and 赵一
        // disappears.
        Screens.waitFor(() -> texts(book).contains("(共2人)"));
        assertFalse(texts(book).contains("赵一"));
    }

    /** Rule: the form checks the name and the ID card; a lower-case check letter counts as upper case. */
    @Test
    public void passengerFormChecksNameAndIdCard() {
        Screens.signIn("13907000702");
        EditPassengersActivity form = Screens.launch(EditPassengersActivity.class, new Intent().putExtra("EDITTYPE", 0));
        fill(form, "钱7", ID1);
        // 钱7 holds a digit, so the name check fails even though the ID card is valid.
        assertEquals("请输入证件上的姓名", Screens.lastToast());
        // This number differs from ID1 only in its last character, and the next one differs only
        // in two middle digits; both are refused and the form stays open.
        fill(form, "钱七", "110101199003071234");
        assertEquals("请输入正确的身份证号", Screens.lastToast());
        fill(form, "钱七", "110101199013071233");
        assertEquals("请输入正确的身份证号", Screens.lastToast());
        assertFalse(form.isFinishing());
        // Lower-casing ID4 turns its X into x, which must still pass, close the form and show the
        // success toast.
        fill(form, "钱七", ID4.toLowerCase());
        Screens.waitFor(form::isFinishing);
        assertEquals("提交成功", Screens.lastToast());
    }

    /** The job, then its rule: a coupon counts once the total reaches its limit, and the total never falls below 0. */
    @Test
    public void aCouponOrNoneChangesTheTotal() throws Exception {
        // With one full-price ticket to 惠州 the total is 48 and no coupon is chosen.
        BookTicketActivity book = bookWithPassenger("13907000704", "惠州");
        assertEquals("不使用优惠券|48", couponAndTotal(book));
        book.findViewById(R.id.layoutQuan).performClick();
        // Picking the 5 coupon on the coupon screen takes 48 to 43; confirming that screen with
        // nothing picked clears the choice again.
        tap(open(book, CouponActivity.class), "5");
        assertEquals("5元|43", couponAndTotal(book));
        book.findViewById(R.id.layoutQuan).performClick();
        open(book, CouponActivity.class).findViewById(R.id.layout_right).performClick();
        assertEquals("不使用优惠券|48", couponAndTotal(book));

        // giveCoupon adds coupons for this user; they are keyed by price so each one can be posted
        // by its value.
        Screens.giveCoupon("13907000704");
        Map<String, CouponEntity> coupons = new HashMap<>();
        for (CouponEntity c : api().getCoupons(MyRequestBody.create()).toBlocking().single().getObject()) {
            coupons.put(c.getPrice(), c);
        }
        // The 10 coupon is not applied at 48, while the 500 coupon brings the total to 0.0 rather
        // than below zero.
        assertEquals("不使用优惠券|48", select(book, coupons.get("10")));
        assertEquals("500元|0.0", select(book, coupons.get("500")));
        // Switching the passenger to half price through the ticket-type dialog keeps the 500
        // coupon and the total of 0.0.
        tap(book, "全价票");
        tap(getLatestDialog().getWindow().getDecorView(), "半价票");
        getLatestDialog().dismiss();
        assertEquals("500元|0.0", couponAndTotal(book));
        // At half price the total is 25.5, under the 5 coupon's limit, so picking that coupon
        // leaves none in use.
        assertEquals("不使用优惠券|25.5", select(book, coupons.get("5")));
    }

    @Test
    public void submittingMakesTheOrderAndOpensItsPaymentWithCountdown() {
        MainActivity main = main();
        BookTicketActivity book = bookWithPassenger("13907000705", "广州");
        // Submitting creates the order on the server and opens PayActivity with its orderId extra.
        book.findViewById(R.id.btnPay).performClick();
        PayActivity pay = open(book, PayActivity.class);
        waitText(pay, "支付宝");
        // Once its payment methods have loaded, the pay screen shows the route from 深圳 to 广州 and
        // 63 due.
        assertTrue(texts(pay), texts(pay).contains("|深圳|深圳罗湖汽车站|广州|广州天河客运站|应付金额：|63|"));
        TextView countdown = pay.findViewById(R.id.tvTime_remaining);
        String before = countdown.getText().toString();
        // The pattern accepts 14 or 15 minutes left; idling the main looper for 61 seconds must
        // change the text.
        assertTrue(before, before.matches("请在1[45]分\\d\\d秒内完成支付，超时订单将自动取消"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotEquals(before, countdown.getText().toString());
        // The order is still unpaid (status 1), and the second child beside the main screen's
        // tvMyorder tab turns visible.
        assertEquals(1, status(pay.getIntent().getStringExtra("orderId")));
        View orderTab = main.findViewById(R.id.tvMyorder);
        assertEquals(View.VISIBLE, ((ViewGroup) orderTab.getParent()).getChildAt(1).getVisibility());
    }

    /** Confirming a pick with none ticked asks for a passenger; an order that fails says so and can be sent again. */
    @Test
    public void noPassengerPickedAsksForOneAndAFailedOrderCanBeSentAgain() throws Exception {
        // Opened as if from booking (FROM_BOOK 3) with nothing ticked, the confirm button only
        // shows a toast.
        Screens.launch(PassengersActivity.class, new Intent().putExtra("FROM_BOOK", 3)).findViewById(R.id.layout_right).performClick();
        assertEquals("亲,您还没有选择乘客哦!", Screens.lastToast());

        BookTicketActivity book = bookWithPassenger("13907000708", "广州");
        // whileFailing gets the submit click and the check for the 提交失败 toast; afterwards the
        // button must be enabled again so the same form can submit and reach payment.
        Screens.whileFailing(() -> book.findViewById(R.id.btnPay).performClick(), () -> "提交失败".equals(Screens.lastToast()));
        assertTrue(book.findViewById(R.id.btnPay).isEnabled());
        book.findViewById(R.id.btnPay).performClick();
        open(book, PayActivity.class);
    }

    @Test
    public void everyPaymentMethodAnswersUnpaid() {
        // The order is made through the API rather than the booking form, for one ticket on a run
        // to 广州 tomorrow, with no coupon.
        UserInfo user = Screens.signIn("13907000706");
        String orderId = order(user, run("广州", day(1), null), 1, null).getOrderId();
        PayActivity pay = Screens.launch(PayActivity.class, new Intent().putExtra("orderId", orderId));
        waitText(pay, "QQ钱包");
        assertTrue(texts(pay), texts(pay).contains("|支付宝|推荐有支付宝账户的用户使用|微信支付|推荐安装微信的用户使用|银联支付|"));
        // Paying without choosing a method must still end in the cancelled dialog.
        pay.findViewById(R.id.btnPay).performClick();
        assertCancelled();
        payByWeChat(pay);

        tap(pay, "银联支付");
        pay.findViewById(R.id.btnPay).performClick();
        // The one-slot array lets the lambda hand back the intent that PayActivity starts for the
        // UnionPay screen.
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(pay).getNextStartedActivity()) != null);
        // The UnionPay activity is launched from that intent, and its result is fed back to
        // PayActivity as if it had returned.
        Activity unionPay = Screens.launch(com.unionpay.uppay.PayActivity.class, started[0]);
        shadowOf(pay).receiveResult(started[0], shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertCancelled();

        tap(pay, "QQ钱包");
        pay.findViewById(R.id.btnPay).performClick();
        // QQ wallet is refused with a toast, and none of the attempts changes the order, which
        // stays at status 1.
        Screens.waitFor(() -> "不支持qq财付通支付".equals(Screens.lastToast()));
        assertEquals(1, status(orderId));
    }

    @Test
    public void busOrdersPayTheSameWayAndAFreeOrderGoesThroughNoPay() throws Exception {
        UserInfo user = Screens.signIn("13907000707");
        // scheduleType 2 asks for bus runs; the first run's code is booked for one seat under the
        // user's phone.
        String run = api().getScheduleList(MyRequestBody.create(params("scheduleType", "2", "startCityName", "深圳", "startDate", day(1))))
                .toBlocking().single().getObject().get(0).getScheduleCode();
        String busOrder = api().confirmBusOrder(MyRequestBody.create(params("scheduleCode", run, "count", "1",
                "mobilePhone", user.getMobilePhone()))).toBlocking().single().getObject().getOrderNo();
        BusPayActivity busPay = Screens.launch(BusPayActivity.class, new Intent().putExtra("orderNo", busOrder));
        waitText(busPay, "QQ钱包");
        // The bus pay screen shows the stations and 70 due, then answers WeChat the same way as
        // the ticket pay screen.
        assertTrue(texts(busPay), texts(busPay).contains("|深圳福田汽车站|→|佛山汽车站|应付金额：|70|支付方式|支付宝|"));
        payByWeChat(busPay);

        // The coupon from giveCoupon makes this order free, so the pay screen hides its methods.
        // The pay button goes straight to the order details, where the pickup password appears and
        // the server status becomes 3.
        String orderId = order(user, run("广州", day(1), null), 1, Screens.giveCoupon("13907000707")).getOrderId();
        PayActivity pay = Screens.launch(PayActivity.class, new Intent().putExtra("orderId", orderId));
        Screens.waitFor(() -> texts(pay).contains("|应付金额：|0|"));
        assertFalse(texts(pay).contains("支付宝"));
        pay.findViewById(R.id.btnPay).performClick();
        OrderDetailsActivity details = open(pay, OrderDetailsActivity.class);
        Screens.waitFor(() -> texts(details).contains("取票密码："));
        assertEquals(3, status(orderId));
    }

    /** Requests that fail say so; the bus order's reload tip reloads it; its pay button waits for the order. */
    @Test
    public void failedRequestsShowTheirFailure() throws Exception {
        UserInfo user = Screens.signIn("13907000708");
        // OrdersTest.busOrder makes a bus order for the user directly, so the pay screen has an
        // order to load.
        String busOrder = OrdersTest.busOrder(user.getUserId(), 1).getOrderNo();
        BusPayActivity busPay = Screens.launch(BusPayActivity.class, new Intent().putExtra("orderNo", busOrder));
        waitText(busPay, "QQ钱包");
        // From here every request fails until the finally block switches failures off, which must
        // happen even when an assertion throws, or later tests would meet a failing server.
        Screens.failing(true);
        try {
            for (String method : new String[]{"微信支付", "QQ钱包"}) {
                // The toast is reset so the wait sees this method's failure toast and not the
                // previous one.
                ShadowToast.reset();
                tap(busPay, method);
                busPay.findViewById(R.id.btnPay).performClick();
                Screens.waitFor(() -> "获取支付信息失败！".equals(Screens.lastToast()));
                // After the failure, neither the loading dialog nor any other dialog may stay
                // open.
                assertFalse(busPay.loadingDialog.isShowing() || getLatestDialog().isShowing());
            }
            // Reopened while requests fail, the screen shows the load error, and the pay click is
            // tried with no order loaded.
            busPay = Screens.launch(BusPayActivity.class, new Intent().putExtra("orderNo", busOrder));
            waitText(busPay, "数据加载失败");
            busPay.findViewById(R.id.btnPay).performClick();
        } finally {
            Screens.failing(false);
        }
        // With requests working again, the reload tip fetches the order and the payment methods
        // appear.
        tap(busPay, "点击重新加载");
        waitText(busPay, "QQ钱包");

        String orderId = order(user, run("广州", day(1), null), 1, null).getOrderId();
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate()); // so the order is in before its payment methods are asked for
        try {
            // create runs while requests still work, so the order loads; failures are switched on
            // only before start and resume, when the payment methods are asked for.
            ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("orderId", orderId)).create();
            Screens.failing(true);
            pay.start().resume().visible();
            Screens.waitFor(() -> "数据加载失败".equals(Screens.lastToast()));
        } finally {
            // Both the failure switch and the RxJava hooks are restored so the immediate IO
            // scheduler does not leak into other tests.
            Screens.failing(false);
            RxJavaHooks.reset();
        }
    }

    /** WeChat answers through the app's WXPayEntryActivity, which hands the answer on to the pay screen. */
    private static void payByWeChat(Activity pay) {
        tap(pay, "微信支付");
        pay.findViewById(R.id.btnPay).performClick();
        // WXPayEntryActivity must finish as soon as it has passed the answer on.
        assertTrue(open(pay, WXPayEntryActivity.class).isFinishing());
        assertCancelled();
    }

    private static void assertCancelled() {
        // The dialog is dismissed at the end so the next call waits for a new one instead of
        // passing at once on this one.
        Screens.waitFor(() -> getLatestDialog() != null && getLatestDialog().isShowing());
        assertTrue(Screens.texts(getLatestDialog().getWindow().getDecorView()).contains("您已取消支付"));
        getLatestDialog().dismiss();
    }

    /** The booking form for the first run tomorrow from 深圳, opened as the runs screen opens it. */
    private static BookTicketActivity book(String to) {
        return Screens.launch(BookTicketActivity.class, new Intent().putExtra("ScheduleInfo", run(to, day(1), null))
                .putExtra("StartCity", shenzhen()).putExtra("startdate", day(1)));
    }

    /**
     * Clicks the given booking row, then waits until the list shows the given name so the caller
     * works on loaded entries.
     */
    private static PassengersActivity passengers(BookTicketActivity book, int row, String shown) {
        book.findViewById(row).performClick();
        PassengersActivity list = open(book, PassengersActivity.class);
        waitText(list, shown);
        return list;
    }

    /**
     * Signs in, saves 孙五 with ID1 and the same phone, and ticks that one passenger, waiting until
     * the form lists a full-price ticket.
     */
    private static BookTicketActivity bookWithPassenger(String phone, String to) {
        Screens.signIn(phone);
        savePassenger("孙五", ID1, phone);
        BookTicketActivity book = book(to);
        PassengersActivity list = passengers(book, R.id.layout_addPassenger, "孙五");
        tap(list, "孙五");
        list.findViewById(R.id.layout_right).performClick();
        waitText(book, "全价票");
        return book;
    }

    /**
     * The phone is the same on every filled form; only the name and ID card vary.
     */
    private static void fill(EditPassengersActivity form, String name, String idCard) {
        ((EditText) form.findViewById(R.id.etPassenger)).setText(name);
        ((EditText) form.findViewById(R.id.etCredentialsno)).setText(idCard);
        ((EditText) form.findViewById(R.id.etMobiel_number)).setText("13907000799");
        form.findViewById(R.id.btnSave).performClick();
        // The condition holds at once, so this only gives Screens.waitFor one turn before the
        // caller reads the toast or the form's state.
        Screens.waitFor(() -> true);
    }

    /**
     * Joins the coupon label and the total with a bar, for example 5元|43.
     */
    private static String couponAndTotal(BookTicketActivity book) {
        return ((TextView) book.findViewById(R.id.tvQuan)).getText() + "|"
                + ((TextView) book.findViewById(R.id.tvTotalPrice)).getText();
    }

    private static String select(BookTicketActivity book, CouponEntity coupon) {
        // Posts the choice as a SelectCouponEvent on the default bus, without opening the coupon
        // screen.
        EventBus.getDefault().post(new SelectCouponEvent(coupon));
        return couponAndTotal(book);
    }

    /** The order's status on the server: 1 unpaid, 3 paid. */
    private static int status(String orderId) {
        return api().myOrderDetail(MyRequestBody.create(params("queryType", "1", "orderId", orderId)))
                .toBlocking().single().getObject().getStatus();
    }
}
