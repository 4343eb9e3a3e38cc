/*
 * Checks the charter form's start-time and missing-field rules, and the car choice's rules for
 * return time, coupon, seats and invoice. The tests reuse CharterTest's helpers to pick times,
 * open the car choice with a trip and add cars. Prices and messages come from the server through
 * the screens and are read back from text views and toasts.
 */
package com.norsaro.activity;

import static com.norsaro.activity.CharterTest.addCar;
import static com.norsaro.activity.CharterTest.daysAhead;
import static com.norsaro.activity.CharterTest.minute;
import static com.norsaro.activity.CharterTest.pick;
import static com.norsaro.activity.CharterTest.text;
import static com.norsaro.activity.CharterTest.trip;
import static com.norsaro.activity.CharterTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.lanlelio.ticket.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/**
 * The rules the charter jobs rest on: the form's start time and missing fields, and the car choice's
 * return time, seat and invoice checks.
 */
public class CharterRulesTest extends ScreenTestBase {

    @Test
    public void formRefusesAStartTooSoonAndAsksForWhatIsMissing() {
        // Before sign-in, Next sends the user to LoginActivity instead of checking the form.
        MyFragmentActivity form = Screens.launch(MyFragmentActivity.class,
                new Intent().putExtra("titleId", R.string.title_baoche));
        form.findViewById(R.id.btnNext).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        Screens.signIn("13511000011");
        // Two hours ahead is inside the 24-hour notice, so the pick is refused and the field stays
        // empty; the sign-in is given a turn before the picker opens.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 2);
        Screens.waitFor(() -> true);
        form.findViewById(R.id.tvStartTime).performClick();
        pick(soon);
        assertEquals("包车需提前24小时预约", Screens.lastToast());
        assertEquals("", text(form, R.id.tvStartTime));
        // With no places chosen, Next asks for the start and destination.
        form.findViewById(R.id.btnNext).performClick();
        assertEquals("请选择出发地和目的地", Screens.lastToast());
    }

    @Test
    public void aReturnBeforeTheStartIsRefusedAndThePriceKept() {
        Calendar start = daysAhead(3);
        // One 7-seat car for 5 people costs 869 one way, and the round trip doubles that to 1738.
        RentSelectCarActivity select = Screens.launch(RentSelectCarActivity.class, trip(start, 5));
        addCar(select, 0, "869");
        select.findViewById(R.id.radio_round).performClick();
        CharterTest.waitForText(select, R.id.rent_amount, "1738");
        Calendar earlier = (Calendar) start.clone();
        // A return an hour before the start is refused; the field keeps its default of one day
        // after the start, and the price stays at 1738.
        earlier.add(Calendar.HOUR_OF_DAY, -1);
        select.findViewById(R.id.user_time).performClick();
        pick(earlier);
        assertEquals("往返时间需大于用车时间", Screens.lastToast());
        start.add(Calendar.DATE, 1);
        assertEquals(minute(start), text(select, R.id.user_time));
        assertEquals("1738", text(select, R.id.rent_amount));
    }

    @Test
    public void aCouponCountsWhileThePriceReachesItsLimitAndIsNotSentOnceDropped() throws Exception {
        Screens.signIn("13511000012");
        RentSelectCarActivity select = Screens.launch(RentSelectCarActivity.class, trip(daysAhead(3), 5));
        addCar(select, 0, "869");
        // The second car adds 1315, giving 2184, and the 包车 coupon brings that down to 1984.
        addCar(select, 1, "2184");
        select.findViewById(R.id.layoutQuan).performClick();
        Screens.tap(Screens.next(select, CouponActivity.class), "包车");
        waitForText(select, R.id.rent_amount, "1984");
        // 869 is under the coupon's limit of 1000.
        ((ListView) select.findViewById(R.id.list_income)).getChildAt(1).findViewById(R.id.rent_reduce).performClick();
        waitForText(select, R.id.rent_amount, "869");
        // Adding the second car back gives 1984 again, so the coupon counts once more.
        addCar(select, 1, "1984");

        // Ordering with the coupon is tried while requests fail, until the dialog fragment is
        // gone.
        Screens.whileFailing(() -> {
            select.findViewById(R.id.pay_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        }, () -> select.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        select.findViewById(R.id.layoutQuan).performClick();
        // Dropping the coupon restores 2184, and the payment screen must show that amount, so the
        // dropped coupon is not sent with the order.
        Screens.tap(Screens.next(select, CouponActivity.class), "不使用券");
        waitForText(select, R.id.rent_amount, "2184");
        // Later than the half second in which ClickUtils takes a second confirm for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        select.findViewById(R.id.pay_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        BusPayActivity pay = Screens.next(select, BusPayActivity.class);
        Screens.waitFor(() -> Screens.texts(pay).contains("2184"));
    }

    @Test
    public void paymentWaitsForASeatForEveryPassengerAndACompleteInvoice() {
        // Twenty people need more than the 19-seat car, so payment is refused until a 7-seat car
        // covers the last person.
        RentSelectCarActivity select = Screens.launch(RentSelectCarActivity.class, trip(daysAhead(3), 20));
        select.findViewById(R.id.pay_btn).performClick();
        assertEquals("您还有人数未分配完", Screens.lastToast());
        addCar(select, 1, "1315");
        assertEquals("已分配19人,待分配1人", text(select, R.id.rent_info));
        select.findViewById(R.id.pay_btn).performClick();
        assertEquals("您还有人数未分配完", Screens.lastToast());
        // With enough seats, asking for an invoice makes the title, then the recipient, then the
        // address required, and no confirm dialog opens until all three are filled.
        addCar(select, 0, "2184");
        select.findViewById(R.id.radio_yes).performClick();
        select.findViewById(R.id.pay_btn).performClick();
        assertEquals("发票抬头不能为空!", Screens.lastToast());
        ((EditText) select.findViewById(R.id.invoice_head)).setText("某某公司");
        select.findViewById(R.id.pay_btn).performClick();
        assertEquals("收件人不能为空!", Screens.lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) select.findViewById(R.id.invoice_consignee)).setText("王五");
        ((EditText) select.findViewById(R.id.invoice_address)).setText("深圳市福田区1号");
        select.findViewById(R.id.pay_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
