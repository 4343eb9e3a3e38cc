/*
 * Stand-in for the Alipay SDK's payment (com.alipay.sdk.app.PayTask). Billing cannot be had here
 * and a payment is never made: pay answers at once, in Alipay's result format, that the user
 * cancelled (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
