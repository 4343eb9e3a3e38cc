/*
 * Helpers and tests for the orders tab: the list, paging, history by month, cancelling, deleting
 * and paying. Orders are created through the app's API client with the same form fields its
 * booking screens send, and the paid variants go through the real pay screens with a full-fare
 * coupon. The list helpers read the pull-to-refresh ListView through its adapter, keeping only
 * OrderEntity items, and pull() fakes a finger drag that triggers refresh or loading the next
 * page. OrderDetailsTest and OrderRulesTest reuse these helpers statically.
 */
package com.norsaro.activity;

import static com.norsaro.Screens.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlelio.ticket.R;
import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.BusOrder;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.OrderEntity;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.Passenger;
import com.norsaro.model.UserInfo;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The orders tab: the list, cancelling, deleting and paying. Orders are made through the app's own
 * API client as its booking screens make them.
 */
public class OrdersTest extends ScreenTestBase {

    /**
     * Arguments come as alternating key and value, for example body("orderNo", n) gives one entry,
     * so an even count is expected; the map is then passed through MyRequestBody.create.
     */
    static HashMap<String, String> body(String... kv) {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            form.put(kv[i], kv[i + 1]);
        }
        return MyRequestBody.create(form);
    }

    /** Tickets from 深圳 to 广州 tomorrow 07:30, as BookTicketActivity submits them. */
    static OrderInfo ticketOrder(String userId, int passengers) {
        String info = "";
        // Passenger i gets the certificate number ending in i, so the first passenger's ends in
        // 4470, the number the details test looks for.
        for (int i = 0; i < passengers; i++) {
            Passenger passenger = new Passenger();
            passenger.setPassengerName("张三" + i);
            passenger.setMobilePhone("13808000000");
            passenger.setCertificateNo("11010119900307447" + i);
            info += passenger.toString(false, 0);
        }
        // The first run listed for tomorrow's route is used for every ticket order.
        String run = api().getScheduleInfo(body("startCityName", "深圳", "endCityName", "广州", "startDate", DateUtils.getTomorrow()))
                .toBlocking().single().getObject().get(0).getScheduleId();
        return api().applyOrder(body("passengerInfo", info, "scheduleId", run, "userId", userId, "mobilePhone", "13808000000",
                "count", "" + passengers, "certificateType", "01")).toBlocking().single().getObject();
    }

    /** Tomorrow's first special-line run from 深圳 to 东莞. */
    static BusSchedule lineRun() {
        return api().getScheduleList(body("scheduleType", "2", "startCityName", "深圳", "endCityName", "东莞",
                "startDate", DateUtils.getTomorrow())).toBlocking().single().getObject().get(0);
    }

    /** Seats on that run, as ConfirmOrderActivity submits them, with what else is given. */
    static BusOrder busOrder(String userId, int count, String... more) {
        // The extra key and value pairs are appended after the fixed fields; paidBusOrder passes a
        // couponCode this way.
        return api().confirmBusOrder(body(Stream.concat(Stream.of("scheduleCode", lineRun().getScheduleCode(), "userId", userId,
                "userName", "张三", "mobilePhone", "13808000000", "count", "" + count), Stream.of(more))
                .toArray(String[]::new))).toBlocking().single().getObject();
    }

    /**
     * Tickets bought the app's way for an order that owes nothing: a coupon that covers the fare, then the
     * pay screen's button, which opens the paid order.
     */
    static OrderInfo paidTicketOrder(UserInfo user, int passengers) throws Exception {
        OrderInfo order = TicketTestBase.order(user, TicketTestBase.run("广州", DateUtils.getTomorrow(), "07:30"), passengers,
                Screens.giveCoupon(user.getMobilePhone()));
        pay(Screens.launch(PayActivity.class, new Intent().putExtra("orderId", order.getOrderId())), order.getOrderNo(),
                OrderDetailsActivity.class);
        return order;
    }

    /** Line seats bought the same way through BusPayActivity. */
    static BusOrder paidBusOrder(UserInfo user, int count) throws Exception {
        BusOrder order = busOrder(user.getUserId(), count, "couponCode", Screens.giveCoupon(user.getMobilePhone()));
        pay(Screens.launch(BusPayActivity.class, new Intent().putExtra("orderNo", order.getOrderNo())), order.getOrderNo(),
                BusOrderDetailsActivity.class);
        return order;
    }

    static void pay(Activity screen, String orderNo, Class<? extends Activity> details) {
        // Clicking pay before the order number shows would act on a screen that has not loaded its
        // order.
        Screens.waitFor(() -> Screens.texts(screen).contains(String.format(screen.getString(R.string.order_no), orderNo)));
        screen.findViewById(R.id.btnPay).performClick();
        // With a full-fare coupon the pay button needs no payment step and moves straight to the
        // given details screen.
        Screens.next(screen, details);
    }

    static int seatsLeft() {
        // Reads the seats left on the run lineRun returns, so cancelling can be checked to give
        // seats back.
        return api().getRemainTicket(body("scheduleCode", lineRun().getScheduleCode())).toBlocking().single().getObject().getLeaveSeat();
    }

    /** The main screen on its orders tab, once the tab has loaded. */
    static MainActivity ordersTab() {
        MainActivity main = Screens.launch(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.waitFor(() -> main.findViewById(R.id.pullList) != null);
        // Either rows arrive or the tips layout shows, for a signed-out user or an empty list, so
        // this also returns for those.
        Screens.waitFor(() -> rows(list(main)).size() > 0 || main.findViewById(R.id.layout_tips).isShown());
        return main;
    }

    static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pullList)).getRefreshableView();
    }

    static List<OrderEntity> rows(ListView list) {
        List<Object> items = new java.util.ArrayList<>();
        // A missing adapter gives an empty list; header and footer items are dropped by the type
        // filter below.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items.stream().filter(o -> o instanceof OrderEntity).map(o -> (OrderEntity) o).collect(Collectors.toList());
    }

    static OrderEntity order(ListView list, String orderNo) {
        return rows(list).stream().filter(o -> o.getOrderNo().equals(orderNo)).findFirst().orElse(null);
    }

    /** The row the list shows for this order. */
    static View row(ListView list, String orderNo) {
        for (int i = 0; ; i++) {
            // Items are matched by identity with the entry order() finds, and getView builds a
            // fresh view for that position.
            if (list.getAdapter().getItem(i) == order(list, orderNo)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
    }

    /** A tap on a view that shows. */
    static void tap(View root, int id) {
        View view = root.findViewById(id);
        // Fails if the view is hidden, so a tap never reaches a button the user could not see.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    static void confirm() {
        // The confirmation dialog may show after a request, so this waits for it before pressing
        // its OK button.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A finger pulling the list down at its top, or up at its end. */
    static void pull(ListView list, boolean up) {
        // Touches go to the list's grandparent, the pull-to-refresh layout, which decides whether
        // to refresh or load more.
        View view = (View) list.getParent().getParent();
        // The list is first scrolled to its end for a pull up, or its top for a pull down, since
        // pulling only works at an edge.
        list.setSelection(up ? list.getCount() - 2 : 0);
        Screens.waitFor(() -> true);
        long t = SystemClock.uptimeMillis();
        // Twelve events 20 ms apart: down at step 0, up at step 11, moves between, each 40 px
        // further; pulling up runs y from 400 to -40, pulling down from 100 to 540.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, up ? 400 - 40 * i : 100 + 40 * i, 0));
        }
    }

    @Test
    public void loggedOutThenEmptyShowTheirTips() {
        MainActivity main = ordersTab();
        // Before sign-in the tab shows the login tip instead of a list.
        assertEquals(main.getString(R.string.tips_login_order), text(main, R.id.tvTips));
        Screens.signIn("13808000002");
        // Event code 10 makes the tab load again after sign-in; with no orders it shows the
        // query-failed tip.
        EventBus.getDefault().post(new BaseEvent(10));
        Screens.waitFor(() -> main.getString(R.string.query_order_fail).equals(text(main, R.id.tvTips)));
    }

    @Test
    public void listsMyOrdersTenAPageNewestFirst() throws Exception {
        String user = Screens.signIn("13808000001").getUserId();
        BusOrder bus = busOrder(user, 1);
        OrderInfo ticket = null;
        for (int i = 0; i < 10; i++) {
            ticket = ticketOrder(user, 1);
        }
        MainActivity main = ordersTab();
        ListView list = list(main);
        // Eleven orders but a page of ten, the newest ticket first, so the line order made before
        // them is on page two.
        assertEquals(10, rows(list).size());
        assertEquals(ticket.getOrderNo(), rows(list).get(0).getOrderNo());
        View row = row(list, ticket.getOrderNo());
        assertEquals(List.of(ticket.getOrderNo(), "待支付", "深圳罗湖汽车站", "→", "广州天河客运站", DateUtils.getTomorrow() + " 07:30",
                "合计：¥", "60", "删除订单", "取消订单", "去支付"), Screens.texts(row));
        assertEquals(0xFFFF5D48, ((TextView) row.findViewById(R.id.tvOrderState)).getCurrentTextColor());

        pull(list, true);
        // The first pull up loads page two with the one remaining order; a second pull up finds
        // nothing and shows the all-loaded toast.
        Screens.waitFor(() -> rows(list).size() == 11);
        assertTrue(Screens.texts(row(list, bus.getOrderNo())).contains(bus.getEndStationName() + "[东莞]"));
        pull(list, true);
        Screens.waitFor(() -> "已全部加载".equals(Screens.lastToast()));
        pull(list, false);
        // Pulling down reloads only the first page, back to ten rows.
        Screens.waitFor(() -> rows(list).size() == 10);

        // A page that fails to load is asked for again by the next pull-up, after the tab is left and shown again.
        Screens.whileFailing(() -> pull(list, true), () -> Screens.texts(main).contains("数据加载失败"));
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(1);
        // Leaving and showing the tab again reloads the first page, and the next pull up asks
        // again for the page that failed.
        Screens.waitFor(() -> rows(list(main)).size() == 10);
        pull(list(main), true);
        Screens.waitFor(() -> rows(list(main)).size() == 11);
    }

    @Test
    public void historyStepsAMonthAtATimeUpToThisMonth() {
        OrderInfo ticket = ticketOrder(Screens.signIn("13808000003").getUserId(), 1);
        MainActivity main = ordersTab();
        tap(main.getWindow().getDecorView(), R.id.layout_right);
        MyFragmentActivity history = Screens.next(main, MyFragmentActivity.class);
        String month = DateUtils.getCurrentMonth();
        // History opens on last month, where this user has nothing yet.
        Screens.waitFor(() -> history.getString(R.string.query_no_history).equals(text(history, R.id.tvTips)));
        assertEquals(DateUtils.getPrevMonth(month), text(history, R.id.tvCurDay));

        history.findViewById(R.id.tvNextMonth).performClick();
        Screens.waitFor(() -> rows(list(history)).size() == 1);
        assertEquals(month, text(history, R.id.tvCurDay));
        assertEquals(ticket.getOrderNo(), rows(list(history)).get(0).getOrderNo());
        history.findViewById(R.id.tvNextMonth).performClick();
        // Stepping past the current month is refused with a toast and the shown month stays put.
        assertEquals("亲,只能查询小于或等于本月的数据哦", Screens.lastToast());
        assertEquals(month, text(history, R.id.tvCurDay));
        history.findViewById(R.id.tvPrevMonth).performClick();
        history.findViewById(R.id.tvPrevMonth).performClick();
        assertEquals(DateUtils.getPrevMonth(DateUtils.getPrevMonth(month)), text(history, R.id.tvCurDay));
    }

    @Test
    public void cancelInTheListGivesTheSeatsBackAndCancelOrDeleteReloadsTheFirstPage() {
        String user = Screens.signIn("13808000004").getUserId();
        for (int i = 0; i < 10; i++) {
            ticketOrder(user, 1);
        }
        // Ten tickets first push the line order onto page two; its two seats leave the run and the
        // count is compared after the cancel.
        int seats = seatsLeft();
        BusOrder bus = busOrder(user, 2);
        assertEquals(seats - 2, seatsLeft());
        ListView list = list(ordersTab());
        pull(list, true);
        Screens.waitFor(() -> rows(list).size() == 11);

        tap(row(list, bus.getOrderNo()), R.id.btnCancel);
        confirm();
        // Cancelling sets status 5, reloads just the first page with no duplicate order numbers,
        // and returns both seats.
        Screens.waitFor(() -> order(list, bus.getOrderNo()).getStatus() == 5);
        assertEquals(10, rows(list).stream().map(OrderEntity::getOrderNo).distinct().count());
        assertEquals(10, rows(list).size());
        assertTrue(Screens.texts(row(list, bus.getOrderNo())).contains("已取消"));
        assertEquals(seats, seatsLeft());
        pull(list, true);
        Screens.waitFor(() -> rows(list).size() == 11);
        tap(row(list, bus.getOrderNo()), R.id.btnDel);
        confirm();
        // Deleting also reloads the first page, so ten rows remain after the line order is gone.
        Screens.waitFor(() -> order(list, bus.getOrderNo()) == null);
        assertEquals(10, rows(list).size());
    }

    @Test
    public void cancelInTheDetails() {
        OrderInfo ticket = ticketOrder(Screens.signIn("13808000005").getUserId(), 1);
        MainActivity main = ordersTab();
        tap(row(list(main), ticket.getOrderNo()), R.id.layout_Container);
        OrderDetailsActivity details = Screens.next(main, OrderDetailsActivity.class);
        Screens.waitFor(() -> details.findViewById(R.id.btnCancel).isShown());
        details.findViewById(R.id.btnCancel).performClick();
        confirm();
        // Confirmed cancel closes the details screen; the list then shows the order with status 5.
        Screens.waitFor(details::isFinishing);
        Screens.waitFor(() -> order(list(main), ticket.getOrderNo()).getStatus() == 5);
    }

    @Test
    public void deleteAfterConfirmingLeavesTheList() {
        OrderInfo ticket = ticketOrder(Screens.signIn("13808000006").getUserId(), 1);
        ListView list = list(ordersTab());
        tap(row(list, ticket.getOrderNo()), R.id.btnDel);
        confirm();
        // An unpaid order cannot be deleted; the toast asks to cancel it first.
        Screens.waitFor(() -> "订单待支付，请先取消订单".equals(Screens.lastToast()));

        api().cancelOrder(body("orderId", ticket.getOrderId(), "orderNo", ticket.getOrderNo())).toBlocking().single();
        // The order is cancelled through the API, and pulling down reloads the list so the row
        // shows status 5 before delete is tried again.
        pull(list, false);
        Screens.waitFor(() -> order(list, ticket.getOrderNo()).getStatus() == 5);
        tap(row(list, ticket.getOrderNo()), R.id.btnDel);
        confirm();
        Screens.waitFor(() -> "删除成功".equals(Screens.lastToast()));
        Screens.waitFor(() -> rows(list).isEmpty());
    }

    @Test
    public void payOpensThePayScreenOfTheOrder() {
        String user = Screens.signIn("13808000007").getUserId();
        OrderInfo ticket = ticketOrder(user, 1);
        BusOrder bus = busOrder(user, 1);
        MainActivity main = ordersTab();
        String number = main.getString(R.string.order_no);

        // Each kind of order opens its own pay screen, which shows that order's number once
        // loaded.
        tap(row(list(main), ticket.getOrderNo()), R.id.btnPay);
        PayActivity pay = Screens.next(main, PayActivity.class);
        Screens.waitFor(() -> Screens.texts(pay).contains(String.format(number, ticket.getOrderNo())));
        tap(row(list(main), bus.getOrderNo()), R.id.btnPay);
        BusPayActivity busPay = Screens.next(main, BusPayActivity.class);
        Screens.waitFor(() -> Screens.texts(busPay).contains(String.format(number, bus.getOrderNo())));
    }
}
