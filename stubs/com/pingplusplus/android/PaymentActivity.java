// Stand-in for Ping++'s PaymentActivity (Ping++ Android SDK, not on Maven Central): no payment app is here, so it finishes at once with pay_result "cancel" unless a test set another answer.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static String nextResult = "cancel";

    /** For tests only: the pay_result the next payment answers ("success", "fail", ...). */
    public static void answerNext(String result) {
        nextResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", nextResult);
        data.putExtra("error_msg", "");
        data.putExtra("extra_msg", "");
        nextResult = "cancel";
        setResult(RESULT_OK, data);
        finish();
    }
}
