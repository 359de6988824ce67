package com.p2p.core;

import android.content.Context;

/**
 * Stand-in for the Yoosee P2P SDK and the cameras behind it. No P2P network is reached: a connect
 * answers from the user id and codes it is given (refused for an empty user id or a zero code),
 * and a monitor open is checked against the cameras named in the system property p2p.cameras
 * ("id:password,id:password"). Answers go to the listeners given to p2pInit, on the caller's
 * thread.
 */
public class P2PHandler {
    private static final P2PHandler instance = new P2PHandler();

    private IP2P _p2p;
    private ISetting _setting;
    private String _userId;

    public static P2PHandler getInstance() {
        return instance;
    }

    /** Takes the listeners; a session already connected stays. */
    public synchronized void p2pInit(Context context, IP2P p2p, ISetting setting) {
        _p2p = p2p;
        _setting = setting;
    }

    public synchronized boolean p2pConnect(String userId, int code1, int code2) {
        boolean connected = userId != null && !userId.isEmpty() && code1 != 0 && code2 != 0;
        _userId = connected ? userId : null;
        return connected;
    }

    /**
     * Without a session the link is not connected; a camera not known is offline; otherwise the
     * password check answers, and a right password makes the link ready.
     */
    public synchronized void openMonitor(String deviceId, String password) {
        if (_userId == null) {
            _p2p.onMonitorState(deviceId, IP2P.MONITOR_NOT_CONNECTED);
            return;
        }
        String known = null;
        for (String camera : System.getProperty("p2p.cameras", "").split(",")) {
            int colon = camera.indexOf(':');
            if (colon > 0 && camera.substring(0, colon).trim().equals(deviceId))
                known = camera.substring(colon + 1);
        }
        if (known == null) {
            _p2p.onMonitorState(deviceId, IP2P.MONITOR_OFFLINE);
            return;
        }
        boolean right = known.equals(password);
        _setting.onPasswordChecked(deviceId, right);
        if (right)
            _p2p.onMonitorState(deviceId, IP2P.MONITOR_READY);
    }
}
