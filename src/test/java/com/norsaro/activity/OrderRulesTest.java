package com.norsaro.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanlelio.ticket.R;
import com.miteza.barcodeagent.BarcodeBitmap;
import com.norsaro.ScreenTestBase;
import com.norsaro.Screens;
import com.norsaro.model.OrderEntity;
import com.norsaro.util.DateUtils;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * The rules the orders tab rests on: an order's status picks its colour and buttons, months step
 * across years, and the code images encode the codes.
 */
public class OrderRulesTest extends ScreenTestBase {

    static String decode(Bitmap bitmap, Reader reader) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    static Bitmap encode(String code, BarcodeFormat format, int width, int height) {
        BarcodeBitmap[] made = new BarcodeBitmap[1];
        new BarcodeBitmap.Builder(code).setFormat(format).setSize(width, height).generate(new BarcodeBitmap.BarcodeCallback() {
            @Override
            public void onSuccess(BarcodeBitmap barcode) {
                made[0] = barcode;
            }

            @Override
            public void onFailure(String error) {
                throw new AssertionError(error);
            }
        });
        Screens.waitFor(() -> made[0] != null);
        return made[0].getBitmap();
    }

    @Test
    public void statusPicksTheColourAndTheButtons() throws Exception {
        Screens.signIn("13808000021");
        ListView list = OrdersTest.list(OrdersTest.ordersTab());
        int[][] colours = {{1, 0xFFFF5D48}, {2, 0xFF23C52E}, {3, 0xFF00A1EC}, {4, 0xFF666666}, {5, 0xFF666666}, {7, 0xFF23C52E},
                {9, 0xFFF6AD56}, {11, 0xFF00A1EC}};
        ArrayList<OrderEntity> orders = new ArrayList<>();
        for (int[] c : colours) {
            orders.add(new ObjectMapper().convertValue(Map.of("orderNo", "NO" + c[0], "orderType", "0", "status", c[0],
                    "startDate", DateUtils.addDays(DateUtils.getToday(), -1), "reason", "S" + c[0]), OrderEntity.class));
        }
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
                assertEquals("status " + c[0], c[0] == 1 && id != R.id.btnDel, row.findViewById(id).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void monthsStepAcrossYears() {
        assertEquals("2025-01", DateUtils.getNextMonth("2024-12"));
        assertEquals("2025-02-01", DateUtils.getMonthStart("2025-02"));
        assertEquals("2025-02-28", DateUtils.getMonthEnd("2025-02"));
    }

    @Test
    public void codeImagesEncodeTheirCodes() throws Exception {
        Bitmap qr = encode("12345678", BarcodeFormat.QR_CODE, 240, 240);
        assertEquals(240, qr.getWidth());
        assertEquals("12345678", decode(qr, new QRCodeReader()));
        Bitmap bar = encode("202612170001", BarcodeFormat.CODE_128, 240, 96);
        assertEquals(96, bar.getHeight());
        assertEquals("202612170001", decode(bar, new Code128Reader()));
    }
}
