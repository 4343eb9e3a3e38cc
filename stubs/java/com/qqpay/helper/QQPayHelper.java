/*
 * Stand-in for the QQ wallet payment helper (com.qqpay.helper.QQPayHelper). Billing cannot be had
 * here and no QQ client is installed: QQ wallet payment is not supported, there is no QQ version,
 * and a payment is never started.
 */
package com.qqpay.helper;

import android.content.Context;

public class QQPayHelper {

    public static boolean isQPaySupported(Context context) {
        return false;
    }

    public static String getQQVersion(Context context) {
        return null;
    }

    public static void startPay(Context context, String tokenId) {
    }
}
