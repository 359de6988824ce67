package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC library's session info, as IOTC_Session_Check_Ex fills it.
 */
public class St_SInfoEx {
    /** 0 P2P, 1 relay, 2 LAN: the simulated cameras are all on the LAN. */
    public byte Mode;
    public byte[] RemoteIP = new byte[47];
    public int RemotePort;
    public byte[] RemoteWANIP = new byte[47];
    public int RemoteWANPort;
    public byte LocalNatType;
    public byte RemoteNatType;
    public byte RelayType;
    public int IOTCVersion;
}
