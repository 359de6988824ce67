/*
 * Weixin OAuth callback activity; all behaviour comes from AbsWXCallbackActivity.
 */
package com.evvotix.konka.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
