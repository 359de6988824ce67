package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the host's WeChat payment callback screen. No payment service is reached: every
 * payment answers unpaid (RESULT_CANCELED, "paid" false) and the screen closes.
 */
public class AbsWXPayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("paid", false));
        finish();
    }
}
