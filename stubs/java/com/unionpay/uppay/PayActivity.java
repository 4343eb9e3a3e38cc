/*
 * Stand-in for the UnionPay plug-in's payment screen (com.unionpay.uppay.PayActivity). Billing
 * cannot be had here and a payment is never made: it closes at once with pay_result "cancel".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
