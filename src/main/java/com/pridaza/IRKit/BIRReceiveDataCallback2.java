/*
 * Callback for received raw bytes, for learned IR waves with their frequency, or for a learning
 * failure.
 */
package com.pridaza.IRKit;

public interface BIRReceiveDataCallback2
{
	public void onDataReceived(byte[] receivedData);
	public void onLearningDataReceived(int freq, int[] irWave);
	public void onLearningFailed();
	
	
}
