package com.pridaza.wifi2ir;

/**
 * What a Wi-Fi IR module query reports: states 6 (querying), 7 (found), 8 (not found) and each
 * module that answered.
 */
public interface ISmartLinkCallback {
	public void onStateChanged(int state);

	public void onDeviceFound(ModuleInfo device);
}
