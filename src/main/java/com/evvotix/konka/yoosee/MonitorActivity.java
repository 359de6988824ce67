package com.evvotix.konka.yoosee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.evvotix.konka.R;
import com.p2p.core.P2PHandler;

/**
 * The monitor screen of one Yoosee device: opens it through the P2P SDK with the session and the
 * password it was given, and shows the device id and the state that comes back through
 * P2PListener and SettingListener.
 */
public class MonitorActivity extends Activity {
    private static final String TAG = "MonitorActivity";

    /** The screen on show, which the listeners pass the SDK's answers to; null when none is. */
    static MonitorActivity shown;

    private String _deviceId;
    private TextView _state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);

        Intent intent = getIntent();
        String userId = intent.getStringExtra("userId");
        String code1 = intent.getStringExtra("code1");
        String code2 = intent.getStringExtra("code2");
        _deviceId = intent.getStringExtra("deviceId");
        String devicePwd = intent.getStringExtra("devicePwd");

        ((TextView) findViewById(R.id.monitor_device)).setText(_deviceId);
        _state = (TextView) findViewById(R.id.monitor_state);
        _state.setText(R.string.monitor_connecting);
        shown = this;

        // Without a user (no p2pConnectWithId before) the SDK answers that it is not connected.
        P2PHandler p2p = P2PHandler.getInstance();
        p2p.p2pInit(this, new P2PListener(), new SettingListener());
        if (userId != null) {
            p2p.p2pConnect(userId, Integer.parseInt(code1), Integer.parseInt(code2));
        }
        p2p.openMonitor(_deviceId, devicePwd);
    }

    @Override
    protected void onDestroy() {
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }

    /** Shows the state when it is this screen's device's. */
    void showState(String deviceId, int text) {
        if (deviceId.equals(_deviceId)) {
            _state.setText(text);
            Log.d(TAG, deviceId + ": " + getString(text));
        }
    }
}
