package com.pridaza.IRKit;

/**
 * Public interface for an external IR blaster that exchanges raw bytes with this kit.
 */
public interface BIRIRBlaster
{
	public void setReceiveDataCallback(BIRReceiveDataCallback rdc);
	
	/**
	 * Check whether the IR-Blaster is connected.
	 */
	public int isConnection();
	
	/**
	 * Send binary data to the Blaster.
	 * @param data The data to be sent.
	 */
	public int sendData(byte[] data);

}
