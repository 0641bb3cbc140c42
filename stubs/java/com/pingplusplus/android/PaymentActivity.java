// Stand-in for Ping++'s com.pingplusplus.android.PaymentActivity: the payment screen. No payment
// service runs here: when started it finishes at once with RESULT_OK and the result extras
// "pay_result", "error_msg" and "extra_msg", answering unpaid ("cancel").
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    /**
     * For tests only: the "pay_result" the next payment answers ("cancel" unless a test sets
     * another). Nothing in the app or the stand-ins changes it.
     */
    public static String nextResult = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", nextResult);
        data.putExtra("error_msg", "success".equals(nextResult) ? "" : "no payment service here");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
