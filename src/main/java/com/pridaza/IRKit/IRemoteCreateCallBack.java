package com.pridaza.IRKit;

/**
 * Hooks of a remote-creating task, called on the UI thread.
 */
public interface IRemoteCreateCallBack {
	public void onPreCreate();

	public void onProgressUpdate(Integer... values);

	/**
	 * The created remote (BIRRemote or BIRTVPicker) with error 0, or null and the error code.
	 */
	public void onCreateResult(Object remote, int errorCode);
}
