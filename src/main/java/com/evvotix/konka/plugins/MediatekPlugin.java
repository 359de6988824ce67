/*
 * Drives a Wi-Fi to IR module through the MediaTek manager. wifi2IrIsConnect searches with
 * DeviceFinder and streams results to a kept JavaScript callback. startWifiToIRConnectToAP and
 * stopWifiToIRConnect start and stop a smart connection built from the network name, password and
 * auth mode. The _manager field carries the current connection between those start and stop calls.
 */
package com.evvotix.konka.plugins;

import android.content.Context;
import android.os.Bundle;

import com.pridaza.wifi2ir.ISmartLinkCallback;
import com.pridaza.wifi2ir.MTK.MTKWiFi2IrManager;
import com.pridaza.wifi2ir.ModuleInfo;
import com.evvotix.konka.base.DeviceFinder;
import com.orhanobut.logger.Logger;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

public class MediatekPlugin extends StandardFeature {

	/**
	 * Null until the first start call; a stop call before that only replies success.
	 */
	private MTKWiFi2IrManager _manager;
	
	@Override
	public void onStart(Context pContext, Bundle pSavedInstanceState,
			String[] pRuntimeArgs) {

	}

	public void wifi2IrIsConnect(IWebview pWebview, JSONArray args)
	{
		// Kept open (true) so one JavaScript callback can receive several results: a found device
		// through success and failure states through error.
		final Callback notification = new Callback(pWebview, args, true);
		ISmartLinkCallback callBack = new ISmartLinkCallback(){

			@Override
			public void onStateChanged(int pState) {
				// 7: found, 8: not found, 6: still querying, 4: reported as not connected
				if (pState == 7) {
					Logger.d("find wifi ToIR");
				} else if (pState == 8){
					Logger.d("find wifi ToIR fail");
					notification.error("未联机");
				} else if (pState == 6) {
					Logger.d("Querying wifiToIR");
				} else if (pState == 4) {
					Logger.d("Querying wifiToIR");
					notification.error("未联机");
				}
			}

			@Override
			public void onDeviceFound(ModuleInfo pDevice) {
				notification.success(pDevice);
			}
		};
		// The search is given the webview's context, 120 and the state callback, and replies only
		// through that callback.
		DeviceFinder searcher = new DeviceFinder(pWebview.getContext(), 120, callBack);
		searcher.start();
	}
	
	public void startWifiToIRConnectToAP(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		
		String ssid = callback.getString(1);
		String password = callback.getString(2);
		String authMode = callback.getString(3);
		// Auth names are matched ignoring case, so "wpa2psk" gives 7. An unknown or missing name
		// leaves mode 0, the same as "Open".
		byte auth_mode = 0;
		if (authMode.equalsIgnoreCase("Open"))
			auth_mode = 0;
		else if (authMode.equalsIgnoreCase("WPA"))
			auth_mode = 3;
		else if (authMode.equalsIgnoreCase("WPAPSK"))
			auth_mode = 4;
		else if (authMode.equalsIgnoreCase("WPANone"))
			auth_mode = 5;
		else if (authMode.equalsIgnoreCase("WPA2"))
			auth_mode = 6;
		else if (authMode.equalsIgnoreCase("WPA2PSK"))
			auth_mode = 7;
		else if (authMode.equalsIgnoreCase("WPA1WPA2"))
			auth_mode = 8;
		else if (authMode.equalsIgnoreCase("WPA1PSKWPA2PSK"))
			auth_mode = 9;
		
		// Each start stops the previous manager's smart connection and replaces the manager.
		if (_manager != null)
			_manager.stopSmartConnection();
		_manager = new MTKWiFi2IrManager(pWebview.getContext());
		_manager.startSmartConnection(ssid, password, auth_mode);
		// Replies success as soon as the smart connection is started, without waiting for the
		// module to join the network.
		callback.success("");
	}
	
	public void stopWifiToIRConnect(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		if (_manager != null)
			_manager.stopSmartConnection();
		callback.success("");
	}
}
