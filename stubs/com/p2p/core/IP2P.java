package com.p2p.core;

/**
 * Part of the stand-in for the Yoosee P2P SDK (see P2PHandler): the listener that gets the state
 * of a monitor link.
 */
public interface IP2P {
    int MONITOR_READY = 0;
    int MONITOR_OFFLINE = 1;
    int MONITOR_NOT_CONNECTED = 2;

    void onMonitorState(String deviceId, int state);
}
