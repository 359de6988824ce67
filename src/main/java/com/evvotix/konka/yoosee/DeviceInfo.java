/*
 * Plain holder that pairs a device id with its IP address, in public mutable fields.
 */
package com.evvotix.konka.yoosee;

public class DeviceInfo {
    public String id;
    public String ip;

    public DeviceInfo(String id, String ip) {
        this.id = id;
        this.ip = ip;
    }
}
