/*
 * Robolectric tests that drive the order details, code popup, refund and special-line confirm
 * screens against the app's own API client. Orders are made through helpers statically imported
 * from OrdersTest and TicketTestBase, and screens are reached by tapping rows of the orders tab or
 * by launching them with the extras they read. Screens.waitFor is used wherever a screen fills
 * itself after a request, and Screens.failing or Screens.whileFailing switch loads into failure so
 * error and retry paths can be checked. Each test signs in under its own number, so the lists it
 * inspects start from that user's orders alone.
 */
package com.norsaro.activity;

import static com.norsaro.Screens.api;
import static com.norsaro.activity.OrdersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanlelio.ticket.R;
import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.model.BusOrder;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.StationEntity;
import com.norsaro.model.UserInfo;
import com.norsaro.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An order's details, its ticket codes and its refund, and confirming a special-line order.
 */
public class OrderDetailsTest extends ScreenTestBase {

    /** What each code image of the code popup just shown reads as, read back by ZXing. */
    static List<String> popupCodes(Reader reader) throws Exception {
        // The popup is looked up as the latest one the shadow application has seen, so this must
        // run right after the tap that opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listView);
        List<String> codes = new ArrayList<>();
        // One code image per adapter item; for a two-passenger ticket the bar-code popup gives two
        // strings, compared in order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImageView image = list.getAdapter().getView(i, null, list).findViewById(R.id.imgCode);
            // The image gets its drawable after the item view is built, so reading the bitmap
            // before it arrives would fail the cast on a null drawable.
            Screens.waitFor(() -> image.getDrawable() != null);
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // The ARGB pixels are copied row by row with the bitmap width as stride, which is the
            // layout RGBLuminanceSource expects.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The caller's reader picks the format, Code128Reader for bar codes and QRCodeReader
            // for QR codes; ZXing throws when no code can be found, which fails the test.
            codes.add(reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
        }
        return codes;
    }

    @Test
    public void detailsShowTheOrderItsCountdownPayAndShare() throws Exception {
        UserInfo user = Screens.signIn("13808000011");
        // Three orders for the same user: an unpaid ticket order, a ticket order paid in full by
        // coupon, and an unpaid line order, each opened from its row below.
        OrderInfo unpaid = ticketOrder(user.getUserId(), 1);
        OrderInfo bought = paidTicketOrder(user, 1);
        BusOrder bus = busOrder(user.getUserId(), 1);
        MainActivity main = ordersTab();

        tap(row(list(main), unpaid.getOrderNo()), R.id.layout_Container);
        OrderDetailsActivity details = Screens.next(main, OrderDetailsActivity.class);
        // The countdown block appears only once the unpaid order has loaded, so the text checks
        // below wait on it.
        Screens.waitFor(() -> details.findViewById(R.id.layout_remain).isShown());
        assertTrue(Screens.texts(details).containsAll(List.of(String.format(main.getString(R.string.order_no), unpaid.getOrderNo()),
                "深圳", "深圳罗湖汽车站", "07:30", "广州", "广州天河客运站", "¥60/张", "¥30.0/张", "¥60", "张三0", "110101199003074470")));
        assertEquals("1", text(details, R.id.tvH1));
        // On an unpaid order btnDo pays: it starts PayActivity carrying the order's orderId.
        details.findViewById(R.id.btnDo).performClick();
        Intent pay = shadowOf(details).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid.getOrderId(), pay.getStringExtra("orderId"));

        tap(row(list(main), bought.getOrderNo()), R.id.layout_Container);
        OrderDetailsActivity paidDetails = Screens.next(main, OrderDetailsActivity.class);
        // For the paid order the same button turns into sharing, and neither the countdown nor
        // cancel shows.
        Screens.waitFor(() -> paidDetails.findViewById(R.id.btnDo).isShown());
        assertEquals(main.getString(R.string.sharetofriend), text(paidDetails, R.id.btnDo));
        assertTrue(!paidDetails.findViewById(R.id.layout_remain).isShown() && !paidDetails.findViewById(R.id.btnCancel).isShown());
        // The share button hands over the private shares field, read by reflection; clicking
        // before it is set would test nothing.
        java.lang.reflect.Field shares = OrderDetailsActivity.class.getDeclaredField("shares");
        shares.setAccessible(true);
        Screens.waitFor(() -> {
            try {
                return shares.get(paidDetails) != null; // what the share panel is handed
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        paidDetails.findViewById(R.id.btnDo).performClick();
        // Sharing opens a panel instead of starting an activity, so nothing is queued to start.
        assertNull(shadowOf(paidDetails).getNextStartedActivity());

        tap(row(list(main), bus.getOrderNo()), R.id.layout_Container);
        BusOrderDetailsActivity busDetails = Screens.next(main, BusOrderDetailsActivity.class);
        // A line order opens BusOrderDetailsActivity instead, whose pay button starts
        // BusPayActivity.
        Screens.waitFor(() -> busDetails.findViewById(R.id.layout_remain).isShown());
        assertTrue(Screens.texts(busDetails).containsAll(List.of(bus.getOrderNo(), "深圳福田汽车站", "东莞汽车总站", "35", "王师傅", "粤B30001")));
        busDetails.findViewById(R.id.btnDo).performClick();
        assertEquals(BusPayActivity.class.getName(), shadowOf(busDetails).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsThatFailToLoadOfferAReload() throws Exception {
        String user = Screens.signIn("13808000015").getUserId();
        OrderInfo ticket = ticketOrder(user, 1);
        BusOrder bus = busOrder(user, 1);
        // Failure is switched on before launch so the first load of both screens fails; the
        // finally block switches it off even if an assertion throws.
        Screens.failing(true);
        try {
            OrderDetailsActivity details = Screens.launch(OrderDetailsActivity.class, new Intent().putExtra("orderId", ticket.getOrderId()));
            BusOrderDetailsActivity busDetails = Screens.launch(BusOrderDetailsActivity.class, new Intent().putExtra("orderNo", bus.getOrderNo()));
            Screens.waitFor(() -> Screens.texts(details).contains("数据加载失败") && Screens.texts(busDetails).contains("数据加载失败"));
            // Switched off before the reload taps, so the second request succeeds and the loading
            // layout goes away.
            Screens.failing(false);
            Screens.tap(details, "点击重新加载");
            Screens.tap(busDetails, "点击重新加载");
            Screens.waitFor(() -> !details.findViewById(R.id.layout_loading).isShown() && !busDetails.findViewById(R.id.layout_loading).isShown());
            assertTrue(Screens.texts(details).contains(String.format(details.getString(R.string.order_no), ticket.getOrderNo())));
            assertTrue(Screens.texts(busDetails).contains(bus.getOrderNo()));
        } finally {
            Screens.failing(false);
        }
    }

    /** Opened after a payment, the unpaid order is loaded again every 3 s; once the screen is gone, its countdown stands still. */
    static void countdownStopsWithItsScreen(Class<? extends Activity> screen, Intent intent) {
        // Pay_Status 1 marks the screen as opened after a payment; setup runs it through create,
        // start and resume.
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen, intent.putExtra("Pay_Status", 1)).setup();
        View remain = opened.get().findViewById(R.id.layout_remain);
        long start = SystemClock.uptimeMillis();
        // Waiting past 7000 ms after start lets the 3 s reload run at least twice, at about 3 s
        // and 6 s, before the screen is torn down.
        Screens.waitFor(() -> remain.isShown() && SystemClock.uptimeMillis() > start + 7000);
        // The full lifecycle down to destroy, so any timer the screen posts should have been
        // removed by now.
        opened.pause().stop().destroy();
        List<String> left = Screens.texts(remain);
        // Two seconds of main-looper time; a countdown still posting updates would change the
        // captured texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left, Screens.texts(remain));
    }

    @Test
    public void countdownsStopWithTheirScreenAndWhenTheOrderIsPaid() throws Exception {
        UserInfo user = Screens.signIn("13808000016");
        countdownStopsWithItsScreen(OrderDetailsActivity.class, new Intent().putExtra("orderId", ticketOrder(user.getUserId(), 1).getOrderId()));
        countdownStopsWithItsScreen(BusOrderDetailsActivity.class, new Intent().putExtra("orderNo", busOrder(user.getUserId(), 1).getOrderNo()));

        // The coupon covers the fare, so paying the order needs no money and pay() can finish on
        // the details screen.
        OrderInfo ticket = TicketTestBase.order(user, TicketTestBase.run("广州", DateUtils.getTomorrow(), "07:30"), 1,
                Screens.giveCoupon(user.getMobilePhone()));
        OrderDetailsActivity details = Screens.launch(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", ticket.getOrderId()).putExtra("Pay_Status", 1));
        Screens.waitFor(() -> details.findViewById(R.id.layout_remain).isShown());
        // Paying in another screen while the details are open; the details learn of it only
        // through their own reload, shown when btnDo becomes the share button.
        pay(Screens.launch(PayActivity.class, new Intent().putExtra("orderId", ticket.getOrderId())), ticket.getOrderNo(),
                OrderDetailsActivity.class);
        Screens.waitFor(() -> details.getString(R.string.sharetofriend).equals(text(details, R.id.btnDo)));
        // If the unpaid countdown were still running it would have expired by now; the enabled
        // button shows the paid order is not treated as expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16)); // past the 15 minutes to pay
        assertTrue(details.findViewById(R.id.btnDo).isEnabled());
    }

    @Test
    public void ticketCodesShowAsTheCodesTheyEncode() throws Exception {
        OrderInfo ticket = paidTicketOrder(Screens.signIn("13808000012"), 2);
        MainActivity main = ordersTab();
        // The list entry holds the bar codes as one comma-separated string, one code per
        // passenger.
        String[] barCodes = order(list(main), ticket.getOrderNo()).getBarCode().split(",");
        assertEquals(2, barCodes.length);

        View row = row(list(main), ticket.getOrderNo());
        // The row's bar-code image opens a popup of Code128 images, which must read back as those
        // codes in order.
        tap(row, R.id.imgBarCode);
        assertEquals(Arrays.asList(barCodes), popupCodes(new Code128Reader()));

        tap(row, R.id.layout_Container);
        OrderDetailsActivity details = Screens.next(main, OrderDetailsActivity.class);
        Screens.waitFor(() -> details.findViewById(R.id.layoutQrCode).isShown());
        // The details screen's QR block opens a popup with a single QR image that encodes the
        // order's ticketCode.
        details.findViewById(R.id.layoutQrCode).performClick();
        assertEquals(List.of(order(list(main), ticket.getOrderNo()).getTicketCode()), popupCodes(new QRCodeReader()));
    }

    @Test
    public void refundAfterTheRulesWithAReasonAndANote() throws Exception {
        BusOrder bus = paidBusOrder(Screens.signIn("13808000013"), 1);
        MainActivity main = ordersTab();
        tap(row(list(main), bus.getOrderNo()), R.id.layout_Container);
        BusOrderDetailsActivity details = Screens.next(main, BusOrderDetailsActivity.class);
        // The title bar's button shows before the order arrives; the refund needs the order.
        Screens.waitFor(() -> !details.findViewById(R.id.layout_loading).isShown() && details.findViewById(R.id.layout_right).isShown());
        // layout_right opens the refund rules; only a loaded order can be refunded.
        details.findViewById(R.id.layout_right).performClick();

        RefundActivity rules = Screens.next(details, RefundActivity.class);
        // The rule texts come from a request, so the test waits until the first one is filled.
        Screens.waitFor(() -> text(rules, R.id.refund_tip_1).length() > 0);
        assertEquals(List.of("离开车时间24小时前办理退票,按票面额10%计收退票费;", "离开车时间2-24小时以内办理退票,按票面额20%计收退票费;",
                "发车后办理退票,按票面额50%收取退票费;"), List.of(text(rules, R.id.refund_tip_1), text(rules, R.id.refund_tip_2), text(rules, R.id.refund_tip_3)));
        assertTrue(rules.findViewById(R.id.agree_btn).isShown());
        rules.findViewById(R.id.agree_btn).performClick();

        RefundDetailActivity refund = Screens.next(rules, RefundDetailActivity.class);
        // Submitting with no reason is refused by a toast before any request is made.
        refund.findViewById(R.id.btn_refund).performClick();
        assertEquals("退款原因不能为空", Screens.lastToast());
        refund.findViewById(R.id.refund_reason).performClick();
        ListView reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.reason_listView);
        // The reason popup's second item, index 1, is picked and its text is copied into the
        // reason field.
        reasons.getAdapter().getView(1, null, reasons).performClick();
        assertEquals("出行有变,更换其他车次", text(refund, R.id.refund_reason));
        ((android.widget.EditText) refund.findViewById(R.id.refund_explain)).setText("改天再走");
        // Submits under failure, confirming the dialog each time, until the failure toast shows;
        // the screen must stay open for the retry after it.
        Screens.whileFailing(() -> {
            refund.findViewById(R.id.btn_refund).performClick();
            confirm();
        }, () -> "提交失败".equals(Screens.lastToast()));
        // With loads working again the same submit and confirm succeed and the screen finishes
        // itself.
        refund.findViewById(R.id.btn_refund).performClick();
        confirm();
        Screens.waitFor(refund::isFinishing);
        assertEquals("申请退票成功", Screens.lastToast());
        // Back in the list the order's status becomes 8 and its row shows the refund-pending text.
        Screens.waitFor(() -> order(list(main), bus.getOrderNo()).getStatus() == 8);
        assertTrue(Screens.texts(row(list(main), bus.getOrderNo())).contains("退票申请中"));
    }

    @Test
    public void confirmASpecialLineOrderWithACouponAndAContact() {
        String user = Screens.signIn("13808000014").getUserId();
        // The passenger added here is the only one the contact picker lists, so picking row 0
        // below fills in this name and number.
        api().addPassenger(body("userId", user, "passengerName", "李四", "certificateNo", "110101199003074491",
                "mobilePhone", "13808000014", "certificateType", "01")).toBlocking().single();
        // The run is fetched by its schedule code so the offer screen gets it with seat data
        // filled in.
        BusSchedule run = api().getRemainTicket(body("scheduleCode", lineRun().getScheduleCode())).toBlocking().single().getObject();
        SpecialOfferActivity offer = Screens.launch(SpecialOfferActivity.class,
                new Intent().putExtra("BusSchedule", run).putExtra("orderType", 2));
        offer.findViewById(R.id.btnOrder).performClick();
        ConfirmOrderActivity confirm = Screens.next(offer, ConfirmOrderActivity.class);

        // After three taps the count stands at 3 and the limit toast has shown; the tap that hits
        // the limit leaves the count unchanged.
        for (int i = 0; i < 3; i++) {
            confirm.findViewById(R.id.add_layout).performClick();
        }
        assertEquals("亲,一次最多只能购买三张票哦", Screens.lastToast());
        assertEquals("3", text(confirm, R.id.ticket_num));
        // Back to two tickets gives a total of 70, that is 35 a seat, the fare the bus details
        // test also shows.
        confirm.findViewById(R.id.reduce_layout).performClick();
        assertEquals("70", text(confirm, R.id.tvTotalPrice));

        confirm.findViewById(R.id.layoutQuan).performClick();
        CouponActivity coupons = Screens.next(confirm, CouponActivity.class);
        ListView couponList = coupons.findViewById(R.id.coupon_listview);
        // Every coupon row naming the intercity line is clicked; picking one returns to the
        // confirm screen, and the total drops from 70 to 62, 8 off.
        for (int i = 0; i < couponList.getAdapter().getCount(); i++) {
            View row = couponList.getAdapter().getView(i, null, couponList);
            if (Screens.texts(row).contains("城际专线")) {
                row.performClick();
            }
        }
        assertEquals("62", text(confirm, R.id.tvTotalPrice));

        // Paying without a contact name is refused by a toast.
        confirm.findViewById(R.id.btnPay).performClick();
        assertEquals("请输入联系人姓名", Screens.lastToast());
        confirm.findViewById(R.id.contacts).performClick();
        PassengersActivity passengers = Screens.next(confirm, PassengersActivity.class);
        ListView passengerList = passengers.findViewById(R.id.swipelistview);
        // The passenger list loads after a request, so row 0 is taken only once it exists.
        Screens.waitFor(() -> passengerList.getAdapter().getCount() > 0);
        passengerList.getAdapter().getView(0, null, passengerList).findViewById(R.id.layout_content).performClick();
        assertEquals("李四", text(confirm, R.id.contact_name));
        assertEquals("13808000014", text(confirm, R.id.contact_phone));

        confirm.findViewById(R.id.btnPay).performClick();
        // The pay screen opens for the discounted order and shows the same total of 62.
        BusPayActivity pay = Screens.next(confirm, BusPayActivity.class);
        Screens.waitFor(() -> Screens.texts(pay).contains("62"));
    }

    /** A run that lists no stops still opens its order form; an order that fails says so and can be sent again. */
    @Test
    public void aRunWithoutStopsOpensAndAFailedOrderCanBeSentAgain() throws Exception {
        Screens.signIn("13808000015");
        BusSchedule run = lineRun();
        // The stop list is kept before it is emptied, since the start and end place extras are
        // taken from its first and last names.
        List<StationEntity> stops = run.getViaStationList();
        run.setViaStationList(new ArrayList<>());
        ConfirmOrderActivity confirm = Screens.launch(ConfirmOrderActivity.class, new Intent().putExtra("BusSchedule", run)
                .putExtra("orderType", 2).putExtra("startTime", run.getStartTime()).putExtra("startPlace", stops.get(0).getName())
                .putExtra("endPlace", stops.get(stops.size() - 1).getName()));
        ((EditText) confirm.findViewById(R.id.contact_name)).setText("李四");
        ((EditText) confirm.findViewById(R.id.contact_phone)).setText("13808000015");
        // Sends the order under failure until the failure toast shows; the pay button must be
        // enabled again so it can be sent once more.
        Screens.whileFailing(() -> confirm.findViewById(R.id.btnPay).performClick(), () -> "提交失败".equals(Screens.lastToast()));
        assertTrue(confirm.findViewById(R.id.btnPay).isEnabled());
        confirm.findViewById(R.id.btnPay).performClick();
        // The second send succeeds and moves on to BusPayActivity.
        Screens.next(confirm, BusPayActivity.class);
    }
}
