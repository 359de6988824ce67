package com.mediatek.elian;

/**
 * Stand-in for MediaTek's native smart-connection ("Elian") library, which sends Wi-Fi
 * credentials to a device that has not joined the network yet. No radio is driven here: the
 * stand-in records what it was asked to send, so a run can show it.
 */
public class ElianNative {
    /** What the last StartSmartConnection was asked to send; null when stopped. */
    public static volatile String[] sending;

    /** The stand-in always loads. */
    public static boolean LoadLib() {
        return true;
    }

    public int InitSmartConnection(String target, int sendV1, int sendV4) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        sending = new String[]{ssid, password, custom, String.valueOf(authMode)};
        System.out.println("smart connection: ssid=" + ssid + " password=" + password + " auth=" + authMode);
        return 0;
    }

    public int StopSmartConnection() {
        sending = null;
        System.out.println("smart connection stopped");
        return 0;
    }
}
