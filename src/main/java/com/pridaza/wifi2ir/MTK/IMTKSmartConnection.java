package com.pridaza.wifi2ir.MTK;

/**
 * Sends Wi-Fi credentials to a MediaTek module that has not joined the network yet.
 */
public interface IMTKSmartConnection {
    public int startSmartConnection(String ssid, String password, byte authMode);

    public int stopSmartConnection();
}
