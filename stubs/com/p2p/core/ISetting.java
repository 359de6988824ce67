package com.p2p.core;

/**
 * Part of the stand-in for the Yoosee P2P SDK (see P2PHandler): the listener that gets a device's
 * answer to its password check.
 */
public interface ISetting {
    void onPasswordChecked(String deviceId, boolean right);
}
