/*
 * Weixin payment callback activity; all behaviour comes from AbsWXPayCallbackActivity.
 */
package com.evvotix.konka.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
