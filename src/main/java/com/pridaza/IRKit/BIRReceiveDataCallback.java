/*
 * Callback that is handed each block of received raw bytes.
 */
package com.pridaza.IRKit;

public interface BIRReceiveDataCallback
{
	public void onDataReceived(byte[] receivedData);
}
