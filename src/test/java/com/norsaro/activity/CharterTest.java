/*
 * Drives the charter flow from start to end. The form picks places, time, group size and contact,
 * then hands the trip to the car choice, which prices cars, the return and the coupon through the
 * server before opening payment. The "my" tab lists charter orders to cancel, delete, pay and view
 * in detail. The static helpers are shared with CharterRulesTest: daysAhead and minute build times
 * and their shown text, pick answers the date and time dialogs, trip builds the car choice's
 * intent, and order books straight through the API.
 */
package com.norsaro.activity;

import static com.norsaro.Screens.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.dao.MapCityHelper;
import com.norsaro.model.BusOrder;
import com.norsaro.model.RentBusOrder;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.MyRequestBody;
import com.norsaro.util.DateUtils;
import com.norsaro.wedgets.MyLetterView;
import com.lanlelio.ticket.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.stream.IntStream;

/**
 * The charter jobs, from the ticket tab's 微约包车 frame and the "my" tab, against the replacement
 * server. The located position is the location stand-in's default, 深圳 (22.543, 114.058).
 */
public class CharterTest extends ScreenTestBase {

    /**
     * The located position as the place picker shows it, latitude first.
     */
    static final String LOCATED = "22.543000,114.058000";

    /** A moment some days from now at 09:30. */
    static Calendar daysAhead(int days) {
        // Only the hour and minute are set; the seconds stay as they are, and minute drops them
        // when it formats.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 30);
        return c;
    }

    static String minute(Calendar c) {
        return DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm");
    }

    /** Answers the time picker's date dialog, then its time dialog. */
    static void pick(Calendar c) {
        // The date dialog must already be the latest one; the time dialog opens only after the
        // date's positive button, hence the wait before the cast.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until the time dialog closes lets the screen act on the picked moment before the
        // caller checks it.
        Screens.waitFor(() -> !time.isShowing());
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void waitForText(android.app.Activity screen, int id, String expected) {
        Screens.waitFor(() -> expected.equals(text(screen, id)));
    }

    /** The charter form, opened from the ticket tab. */
    static MyFragmentActivity openForm() {
        // Opens the form from the ticket tab's frame, as a user would.
        MainActivity main = Screens.launch(MainActivity.class);
        main.findViewById(R.id.frameWybc).performClick();
        return Screens.next(main, MyFragmentActivity.class);
    }

    /** The trip as the charter form hands it to the car choice: 22.7 km, so 23 km, within 深圳. */
    static Intent trip(Calendar start, int persons) {
        // busTypeList is fetched from the server, and kilometre is already rounded up from 22.7.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RentSelectCarActivity.class);
        intent.putExtra("userName", "李四");
        intent.putExtra("userPhone", "13511000000");
        intent.putExtra("startTime", minute(start));
        intent.putExtra("startPlace", LOCATED);
        intent.putExtra("endPlace", "22.70,114.20");
        intent.putExtra("startCity", "深圳");
        intent.putExtra("endCity", "深圳");
        intent.putExtra("kilometre", "23");
        intent.putExtra("startLongLat", "114.058,22.543");
        intent.putExtra("endLongLat", "114.2,22.7");
        intent.putExtra("rentBusInfo", "");
        intent.putExtra("userAcount", persons);
        intent.putExtra("busTypeList", api().getBusType(MyRequestBody.create()).toBlocking().single().getObject().getBusTypeList());
        return intent;
    }

    /** One more car of the type in this row (by seats: 7, 19, 33, 45), then the server's new price. */
    static void addCar(RentSelectCarActivity select, int row, String price) {
        ((ListView) select.findViewById(R.id.list_income)).getChildAt(row).findViewById(R.id.rent_add).performClick();
        waitForText(select, R.id.rent_amount, price);
    }

    /** Picks the first place POIActivity lists for this field, after typing the keyword if any. */
    static void place(MyFragmentActivity form, int field, String keyword) {
        // Row 0 is taken once the list holds any place, with or without a keyword.
        form.findViewById(field).performClick();
        POIActivity poi = Screens.next(form, POIActivity.class);
        if (keyword != null) {
            ((EditText) poi.findViewById(R.id.etSearch)).setText(keyword);
        }
        ListView places = poi.findViewById(R.id.pullList);
        Screens.waitFor(() -> places.getAdapter().getCount() > 0);
        // The row view is built from the adapter and clicked, and choosing a place must finish
        // POIActivity.
        places.getAdapter().getView(0, null, places).performClick();
        assertTrue(poi.isFinishing());
    }

    static void confirmDialog() {
        // Waits for the confirm dialog to show, then presses its OK button.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
    }

    @Test
    public void formHandsTheTripToTheCarChoice() {
        Screens.signIn("13511000001");
        MyFragmentActivity form = openForm();
        // The contact phone is filled in from the signed-in user.
        assertEquals("13511000001", text(form, R.id.etContactPhone));
        // The start takes the located place; the end is found by typing coordinates.
        place(form, R.id.start_place, null);
        place(form, R.id.end_place, "22.70,114.20");
        assertEquals(LOCATED, text(form, R.id.start_place));
        Calendar start = daysAhead(3);
        form.findViewById(R.id.tvStartTime).performClick();
        pick(start);
        ((EditText) form.findViewById(R.id.etPersonCount)).setText("20");
        ((EditText) form.findViewById(R.id.etContactName)).setText("张三");
        form.findViewById(R.id.btnNext).performClick();

        RentSelectCarActivity select = Screens.next(form, RentSelectCarActivity.class);
        Intent trip = select.getIntent();
        // Each field chosen on the form arrives as an extra of the car choice's intent.
        assertEquals(minute(start), trip.getStringExtra("startTime"));
        assertEquals("22.70,114.20", trip.getStringExtra("endPlace"));
        assertEquals("深圳", trip.getStringExtra("endCity"));
        assertEquals("114.2,22.7", trip.getStringExtra("endLongLat"));
        assertEquals("23", trip.getStringExtra("kilometre"));
        assertEquals("张三", trip.getStringExtra("userName"));
        assertEquals(20, trip.getIntExtra("userAcount", 0));
        // The car list holds four types, and none of the 20 people has a seat yet.
        assertEquals(4, ((ListView) select.findViewById(R.id.list_income)).getAdapter().getCount());
        assertEquals("已分配0人,待分配20人", text(select, R.id.rent_info));
        Screens.waitFor(() -> select.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
    }

    @Test
    public void placePickerOffersTheLocatedPlaceAndKeywordPlacesInACityChosenByLetter() {
        MyFragmentActivity form = openForm();
        form.findViewById(R.id.end_place).performClick();
        POIActivity poi = Screens.next(form, POIActivity.class);
        ListView places = poi.findViewById(R.id.pullList);
        // Before any keyword is typed, the only place offered is the located one, in 深圳.
        Screens.waitFor(() -> places.getAdapter().getCount() == 1);
        assertEquals("深圳", text(poi, R.id.tvCity));
        assertEquals(List.of(LOCATED), Screens.texts(places.getAdapter().getView(0, null, places)));

        poi.findViewById(R.id.tvCity).performClick();
        MapCityActivity cities = Screens.next(poi, MapCityActivity.class);
        ListView list = cities.findViewById(R.id.list);
        Screens.waitFor(() -> list.getAdapter().getCount() > 0);
        // Hong Kong and Macau (parent ids 81, 82) are left out, the rest grouped by letter and kept.
        assertArrayEquals(new String[]{"C", "D", "F", "G", "H", "S", "Z"}, MyLetterView.letters);
        assertEquals(7, MapCityHelper.getInstance().getList().size());
        assertTrue(TicketQueryTest.deleteShowsMainList(cities, "广", "广州"));
        // getGroupPosition gives the row of the G heading, so +1 is the first city under it.
        View guangzhou = list.getAdapter().getView(cities.getGroupPosition("G") + 1, null, list);
        assertEquals(List.of("广州"), Screens.texts(guangzhou));
        guangzhou.findViewById(R.id.layout_container).performClick();
        Screens.waitFor(() -> "广州".equals(text(poi, R.id.tvCity)));
        // After 广州 is chosen, the picker shows the tip to type a keyword.
        assertEquals("请在上面搜索框输入关键字", text(poi, R.id.tvNokeyword));

        ((EditText) poi.findViewById(R.id.etSearch)).setText("白云山");
        // A keyword with no match is named in the tip; a coordinate keyword gives a single place,
        // which fills the end field.
        waitForText(poi, R.id.tvNokeyword, "未找到白云山,换个关键字试试");
        ((EditText) poi.findViewById(R.id.etSearch)).setText("23.18,113.30");
        Screens.waitFor(() -> places.isShown() && places.getAdapter().getCount() == 1);
        places.getAdapter().getView(0, null, places).performClick();
        assertEquals("23.18,113.30", text(form, R.id.end_place));
    }

    @Test
    public void carsReturnInvoiceAndCouponArePricedByTheServerAndTheOrderOpensPayment() {
        Screens.signIn("13511000003");
        Calendar start = daysAhead(3);
        RentSelectCarActivity select = Screens.launch(RentSelectCarActivity.class, trip(start, 20));
        // Each car: its day price for each day used plus its km price for each km (23 one way).
        addCar(select, 1, "1315");
        // The 19-seat car costs 1315 and the 7-seat car 869, 2184 together; 26 seats for 20 people
        // leave 6 spare.
        addCar(select, 0, "2184");
        assertEquals("已分配20人,多余6个座位", text(select, R.id.rent_info));
        select.findViewById(R.id.radio_round).performClick();
        // The round trip doubles the price to 4368.
        waitForText(select, R.id.rent_amount, "4368");
        Calendar back = (Calendar) start.clone();
        back.add(Calendar.DATE, 2);
        select.findViewById(R.id.user_time).performClick();
        pick(back);
        // A return two days after the start, instead of the default one day, adds 2000 and gives
        // 6368.
        waitForText(select, R.id.rent_amount, "6368");
        assertEquals(minute(back), text(select, R.id.user_time));

        select.findViewById(R.id.radio_yes).performClick();
        ((EditText) select.findViewById(R.id.invoice_head)).setText("某某公司");
        ((EditText) select.findViewById(R.id.invoice_consignee)).setText("王五");
        ((EditText) select.findViewById(R.id.invoice_address)).setText("深圳市福田区1号");
        select.findViewById(R.id.layoutQuan).performClick();
        CouponActivity coupons = Screens.next(select, CouponActivity.class);
        ListView couponList = coupons.findViewById(R.id.coupon_listview);
        for (int i = 0; i < couponList.getAdapter().getCount(); i++) {
            View row = couponList.getAdapter().getView(i, null, couponList);
            if (Screens.texts(row).contains("包车")) {
                row.performClick();
            }
        }
        // Only coupons whose row mentions 包车 are picked, and the total drops by 200 to 6168.
        waitForText(select, R.id.rent_amount, "6168");

        select.findViewById(R.id.pay_btn).performClick();
        // Paying first shows a notice with the service phone; confirming it opens the bus payment
        // screen with the same 6168.
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(notice).contains("客服电话：400-000-1234"));
        notice.findViewById(R.id.confirm).performClick();
        BusPayActivity pay = Screens.next(select, BusPayActivity.class);
        Screens.waitFor(() -> Screens.texts(pay).contains("6168"));
    }

    @Test
    public void agreementShowsInItsWebView() {
        MyFragmentActivity form = Screens.launch(MyFragmentActivity.class,
                new Intent().putExtra("titleId", R.string.title_baoche));
        form.findViewById(R.id.tvProtocol).performClick();
        RentProtocolActivity agreement = Screens.next(form, RentProtocolActivity.class);
        WebView web = agreement.findViewById(R.id.rent_webview);
        // The agreement is loaded as a data URL, so its text is percent-decoded before its start
        // is checked.
        Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = URLDecoder.decode(shadowOf(web).getLastLoadedUrl(), StandardCharsets.UTF_8);
        assertTrue(page, page.startsWith("data:text/html;charset=utf-8,包车服务协议："));
    }

    static String order(UserInfo user, Calendar start, Calendar back) {
        // Books a 5-person charter straight through the API; isBack is 1 for one way and 2 when a
        // return is given, which also brings invoice fields.
        HashMap<String, String> form = new HashMap<>();
        form.put("userId", user.getUserId());
        form.put("userName", "Li");
        form.put("mobilePhone", user.getMobilePhone());
        // The server takes times with seconds, so :00 is added to the shown minute.
        form.put("startTime", minute(start) + ":00");
        form.put("startCity", "深圳");
        form.put("endCity", "广州");
        form.put("startPlace", "科技园");
        form.put("arrivalPlace", "白云山");
        form.put("personCount", "5");
        form.put("rentBusInfo", "1-1");
        form.put("isBack", back == null ? "1" : "2");
        if (back != null) {
            form.put("arrivalTime", minute(back) + ":00");
            form.put("invoice", "1");
            form.put("invoiceTitle", "ACME");
            form.put("recipients", "Wang");
            form.put("address", "Road 1");
        }
        WebResult<RentBusOrder> made = api().confirmRentBusOrder(MyRequestBody.create(form)).toBlocking().single();
        // Result code 0000 means the order was made; any other code fails with the server's
        // message.
        assertEquals(made.getResultMsg(), "0000", made.getResultCode());
        return made.getObject().getOrderNo();
    }

    static int rows(ListView list) {
        // The adapter count includes header and footer views, which are taken off to count only
        // orders.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int i) {
        // Index i counts orders only, so the header count is added to reach the adapter position.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** 我的包车, opened from the user tab. */
    static MyFragmentActivity myCharterOrders() {
        MainActivity main = Screens.launch(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The user tab is index 2, and the test waits until its charter row can be found before
        // clicking it.
        Screens.waitFor(() -> main.findViewById(R.id.rent_layout) != null);
        main.findViewById(R.id.rent_layout).performClick();
        return Screens.next(main, MyFragmentActivity.class);
    }

    static long distinctOrders(ListView list) {
        // Counts distinct order numbers among the rows; a reload that kept old rows would give
        // fewer than the row count.
        return IntStream.range(0, rows(list))
                .mapToObj(i -> ((BusOrder) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getOrderNo()).distinct().count();
    }

    @Test
    public void myCharterOrdersListCancelDeletePayAndShowDetails() {
        UserInfo user = Screens.signIn("13511000005");
        Calendar start = daysAhead(5), back = daysAhead(6);
        // One order has a return and one does not, and the list may hold them in either order, so
        // the return trip is found by its return time.
        String returnTrip = order(user, start, back);
        order(user, daysAhead(7), null);
        MyFragmentActivity mine = myCharterOrders();
        ListView list = OrdersTest.list(mine);
        Screens.waitFor(() -> rows(list) == 2);
        int trip = Screens.texts(row(list, 0)).contains("返程时间: " + minute(back)) ? 0 : 1, single = 1 - trip;
        assertTrue(Screens.texts(row(list, trip)).contains("返程时间: " + minute(back)));

        row(list, trip).findViewById(R.id.layout_Container).performClick();
        RentCarListDetail detail = Screens.next(mine, RentCarListDetail.class);
        // The detail shows one 7-seat car, the invoice title and the start time.
        assertEquals("7座商务车×1", text(detail, R.id.car_type));
        assertEquals("ACME", text(detail, R.id.invoice_detail));
        assertEquals("出发时间: " + minute(start), text(detail, R.id.tvStartTime));

        // The single trip is unpaid, so the server refuses to delete it until it is cancelled.
        row(list, single).findViewById(R.id.btnDel).performClick();
        // Every cancel or delete asks for confirmation through confirmDialog.
        confirmDialog();
        Screens.waitFor(() -> "订单待支付，请先取消订单".equals(Screens.lastToast()));
        row(list, single).findViewById(R.id.btnCancel).performClick();
        confirmDialog();
        // Once the order is cancelled, its row shows 已取消 and deleting it goes through.
        Screens.waitFor(() -> Screens.texts(row(list, single)).contains("已取消"));
        row(list, single).findViewById(R.id.btnDel).performClick();
        confirmDialog();
        Screens.waitFor(() -> rows(list) == 1);

        // The remaining row is the return trip, and its pay button opens BusPayActivity with that
        // order's number.
        row(list, 0).findViewById(R.id.btnPay).performClick();
        BusPayActivity pay = Screens.next(mine, BusPayActivity.class);
        assertEquals(returnTrip, pay.getIntent().getStringExtra("orderNo"));
    }

    @Test
    public void aFailedPageEndsTheSpinnerAndACancelOrDeleteAfterLoadingMoreReloadsFromTheFirstPage() throws Exception {
        UserInfo user = Screens.signIn("13511000006");
        // Eleven orders fill the first page of ten and leave one for the next page.
        for (int i = 0; i < 11; i++) {
            order(user, daysAhead(5 + i), null);
        }
        MyFragmentActivity mine = myCharterOrders();
        ListView list = OrdersTest.list(mine);
        Screens.waitFor(() -> rows(list) == 10);
        // Loading the next page is tried while requests fail, until the load error shows; the pull
        // spinner must then have stopped.
        Screens.whileFailing(() -> OrdersTest.pull(list, true), () -> Screens.texts(mine).contains("数据加载失败"));
        assertFalse(((PullToRefreshListView) mine.findViewById(R.id.pullList)).isRefreshing());
        Screens.tap(mine, "点击重新加载");
        Screens.waitFor(() -> !mine.findViewById(R.id.layout_loading).isShown());
        OrdersTest.pull(list, true);
        Screens.waitFor(() -> rows(list) == 11);
        // Cancelling the 11th order reloads from the first page, so the list shrinks to one page
        // with no order listed twice.
        row(list, 10).findViewById(R.id.btnCancel).performClick();
        confirmDialog();
        Screens.waitFor(() -> rows(list) != 11);
        assertEquals(rows(list), distinctOrders(list));
        // Pulling for more brings back all 11 distinct orders, with the cancelled one marked 已取消;
        // deleting it leaves 10.
        OrdersTest.pull(list, true);
        Screens.waitFor(() -> rows(list) == 11);
        assertEquals(11, distinctOrders(list));
        assertTrue(Screens.texts(row(list, 10)).contains("已取消"));
        row(list, 10).findViewById(R.id.btnDel).performClick();
        confirmDialog();
        Screens.waitFor(() -> rows(list) == 10);
        assertEquals(10, distinctOrders(list));
    }
}
