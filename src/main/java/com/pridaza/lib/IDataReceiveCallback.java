package com.pridaza.lib;

/**
 * Receives the bytes a network client or server got.
 */
public interface IDataReceiveCallback {
	public void onNetworkDataReceived(byte[] data, int dataLength);
}
