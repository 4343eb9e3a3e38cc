/*
 * Unit-level rules behind the orders tab, checked without making orders. One test feeds hand-built
 * OrderEntity objects into the list's adapter through its setOrders method and checks, per status,
 * the state text, its colour and which of cancel, pay and delete show; the other checks DateUtils'
 * month stepping across a year end.
 */
package com.norsaro.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanlelio.ticket.R;
import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.model.OrderEntity;
import com.norsaro.util.DateUtils;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * The rules the orders tab rests on: an order's status picks its colour and buttons, and months
 * step across years. (That the code images encode the codes is read back in OrderDetailsTest.)
 */
public class OrderRulesTest extends ScreenTestBase {

    @Test
    public void statusPicksTheColourAndTheButtons() throws Exception {
        Screens.signIn("13808000021");
        ListView list = OrdersTest.list(OrdersTest.ordersTab());
        // Pairs of {status, expected ARGB text colour}; statuses 4 and 5 share one colour, as do 2
        // and 7, and 3 and 11.
        int[][] colours = {{1, 0xFFFF5D48}, {2, 0xFF23C52E}, {3, 0xFF00A1EC}, {4, 0xFF666666}, {5, 0xFF666666}, {7, 0xFF23C52E},
                {9, 0xFFF6AD56}, {11, 0xFF00A1EC}};
        ArrayList<OrderEntity> orders = new ArrayList<>();
        for (int[] c : colours) {
            // Jackson builds each entity from a map; the reason "S" plus the status is what the
            // state text must show, and the start date is yesterday.
            orders.add(new ObjectMapper().convertValue(Map.of("orderNo", "NO" + c[0], "orderType", "0", "status", c[0],
                    "startDate", DateUtils.addDays(DateUtils.getToday(), -1), "reason", "S" + c[0]), OrderEntity.class));
        }
        // The pull-to-refresh list wraps the real adapter in a HeaderViewListAdapter, so the
        // wrapped one is unwrapped before setOrders is called on it.
        Object adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Method setOrders = adapter.getClass().getMethod("setOrders", ArrayList.class);
        setOrders.setAccessible(true);
        setOrders.invoke(adapter, orders);

        for (int[] c : colours) {
            View row = OrdersTest.row(list, "NO" + c[0]);
            TextView status = row.findViewById(R.id.tvOrderState);
            assertEquals("S" + c[0], status.getText().toString());
            assertEquals("status " + c[0], c[1], status.getCurrentTextColor());
            for (int id : new int[]{R.id.btnCancel, R.id.btnPay, R.id.btnDel}) {
                // Only status 1 shows cancel and pay; delete is hidden for every status listed,
                // and every other status hides all three.
                assertEquals("status " + c[0], c[0] == 1 && id != R.id.btnDel, row.findViewById(id).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void monthsStepAcrossYears() {
        // December steps to January of the next year; February 2025 ends on the 28th, since 2025
        // is not a leap year.
        assertEquals("2025-01", DateUtils.getNextMonth("2024-12"));
        assertEquals("2025-02-01", DateUtils.getMonthStart("2025-02"));
        assertEquals("2025-02-28", DateUtils.getMonthEnd("2025-02"));
    }
}
