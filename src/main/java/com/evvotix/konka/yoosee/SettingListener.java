package com.evvotix.konka.yoosee;

import com.evvotix.konka.R;
import com.p2p.core.ISetting;

/**
 * Passes a device's refusal of its password on to the monitor screen on show; a right password is
 * followed by the monitor state, which P2PListener passes on.
 */
public class SettingListener implements ISetting {
    @Override
    public void onPasswordChecked(String deviceId, boolean right) {
        MonitorActivity screen = MonitorActivity.shown;
        if (screen != null && !right) {
            screen.showState(deviceId, R.string.monitor_password_wrong);
        }
    }
}
