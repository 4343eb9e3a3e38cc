/*
 * Stand-in for the UnionPay plug-in's entry (com.unionpay.UPPayAssistEx). Billing cannot be had
 * here: it opens the given payment screen for a result (request code 10), and that screen answers
 * pay_result "cancel".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity).putExtra("tn", orderInfo).putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
