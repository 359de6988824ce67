/*
 * Turns the P2P SDK's monitor state codes into status text on MonitorActivity.shown.
 */
package com.evvotix.konka.yoosee;

import com.evvotix.konka.R;
import com.p2p.core.IP2P;

/**
 * Passes the P2P SDK's monitor states on to the monitor screen on show.
 */
public class P2PListener implements IP2P {
    @Override
    public void onMonitorState(String deviceId, int state) {
        // A state that arrives after the screen has closed is dropped here.
        MonitorActivity screen = MonitorActivity.shown;
        if (screen == null) {
            return;
        }
        // States other than these three leave the text unchanged, and showState also skips any
        // other device's state.
        switch (state) {
            case MONITOR_READY:
                screen.showState(deviceId, R.string.monitor_ready);
                break;
            case MONITOR_OFFLINE:
                screen.showState(deviceId, R.string.monitor_offline);
                break;
            case MONITOR_NOT_CONNECTED:
                screen.showState(deviceId, R.string.monitor_not_connected);
                break;
        }
    }
}
