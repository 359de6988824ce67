package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC library's LAN search result: one camera's UID and address.
 */
public class st_SearchDeviceInfo {
    public byte[] UID;
    public byte[] IP;
}
