package com.pridaza.wifi2ir;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * A Wi-Fi IR module reached over the network: finding it, and sending it IR waves and UART
 * commands.
 */
public interface IWiFi2IrManager {
	public void registerConnectionCallback(ISmartLinkCallback callback);

	public void unregisterConnectionCallback();

	public AsyncTask<?, ?, ?> queryDeviceConnection();

	public AsyncTask<?, ?, ?> queryDeviceConnection(int timeout);

	public void stopQueryDeviceConnection();

	public boolean transmit(int carrierFrequency, int[] pattern);

	public boolean transmit(ArrayList<Integer> carrierFrequencyList, ArrayList<int[]> patternList);

	public void transmitUartCommand(byte commandId, byte[] dataBytes);

	public Boolean isTcpMode();

	public Boolean hasDeviceDiscoverProtocol();

	public void setRemoteDeviceAddress(String ipAddressString);
}
