/*
 * Callback told whether creating a BIRReader succeeded, receiving it if so.
 */
package com.pridaza.IRKit;

public interface BIRReaderCallback
{
	public void onReaderCreated(BIRReader readerObject);
	public void onReaderCreateFailed();
}
