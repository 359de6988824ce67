/*
 * Exposes the IRKit infrared library to JavaScript. onStart sets up IRKit and its server choice.
 * Other calls configure the Wi-Fi to IR module's address and Wi-Fi connection, query the web
 * catalogue of types, brands and models, and create remotes and pickers for a type, brand and
 * model. Catalogue and creation results come back through IRKit callbacks, which reply to the
 * Callback captured by each call. A created object is stored in PridazaContext under a random UUID
 * that JavaScript uses afterwards, and _remotes caches that UUID by the ids that produced it.
 */
package com.evvotix.konka.plugins;

import android.content.Context;
import android.os.Bundle;

import com.pridaza.IRKit.BIRRemote;
import com.pridaza.IRKit.BIRTVPicker;
import com.pridaza.IRKit.BrandItem;
import com.pridaza.IRKit.IRKit;
import com.pridaza.IRKit.IRemoteCreateCallBack;
import com.pridaza.IRKit.IWebAPICallBack;
import com.pridaza.IRKit.ModelItem;
import com.pridaza.IRKit.TypeItem;
import com.pridaza.wifi2ir.ISmartLinkCallback;
import com.pridaza.wifi2ir.ModuleInfo;
import com.orhanobut.logger.Logger;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class PridazaPlugin  extends StandardFeature {
	/**
	 * Maps a creation key to the UUID returned to JavaScript; the "combine:" and "picker:"
	 * prefixes keep the three creation kinds apart for the same ids. Entries last as long as this
	 * plugin instance, and a failed creation adds nothing, so the next call tries again.
	 */
	private Map<String, String> _remotes = new HashMap<String, String>();

	@Override
	public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
		// Runs before any other call; setUseChineseServer can later change the server choice made
		// here.
		IRKit.setup("YOUR_PRIDAZA_API_KEY", pContext);
		IRKit.setUseChineseServer(false);
	}
	
	public void setUseChineseServer(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		int value = callback.getInt(1);
		// Only argument 1 equal to 1 selects the Chinese server; any other value, or a missing
		// argument read as 0, clears it.
		IRKit.setUseChineseServer(value == 1);
		callback.success("");
	}
	
	public void setRemoteDeviceAddress(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		String ip = callback.getString(1);
		
		// The IP from argument 1 is passed unchanged, or "" if it is missing.
		IRKit.SetWifiToIRIp(ip);
		callback.success("");
	}

	public void wifi2IrIsConnect(IWebview pWebview, JSONArray args)
	{
		// Kept open so a found device and a later failure state can both reach the same JavaScript
		// callback.
		final Callback notification = new Callback(pWebview, args, true);
		IRKit.wifi2IrIsConnect(new ISmartLinkCallback(){
			@Override
			public void onStateChanged(int pState) {
				// 7: found, 8: not found, 6: still querying
				if (pState == 7) {
					Logger.d("find wifi ToIR");
				} else if (pState == 8){
					Logger.d("find wifi ToIR fail");
					notification.error("未联机");
				} else if (pState == 6) {
					Logger.d("Querying wifiToIR");
				}
			}

			@Override
			public void onDeviceFound(ModuleInfo pDevice) {
				Logger.d(pDevice.getMac());
				// After the MAC is logged, each found device is serialized by Gson as success
				// data.
				notification.success(pDevice);
			}
		}, 1000);
	}
	
	public void startWifiToIRConnectToAP(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		
		String ssid = callback.getString(1);
		String password = callback.getString(2);
		String authMode = callback.getString(3);
		// Matching ignores case, and an unknown or missing name leaves 0, the "Open" mode, as in
		// MediatekPlugin.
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
		
		// Replies success right after asking IRKit to start, without waiting for the module.
		IRKit.startWifiToIRConnectToAP(ssid, password, auth_mode);
		callback.success("");
	}
	
	public void stopWifiToIRConnect(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		IRKit.stopWifiToIRConnect();
		callback.success("");
	}
	
	public void webGetTypeList(IWebview pWebview, JSONArray args)
	{
		final Callback callback = new Callback(pWebview, args, false);
		
		// onPreExecute and onProgressUpdate are empty, so JavaScript hears nothing until
		// onPostExecute runs.
		IWebAPICallBack callBack = new IWebAPICallBack(){

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object arrayObj, int errorCode) {
				// On code 0 the result is cast to TypeItem[] and sent as success data. Otherwise a
				// text such as "webGetTypeList error: 3" goes to error, which replies with code 1.
				if (errorCode == 0)
				{
					TypeItem[] items = (TypeItem[])arrayObj;
					Logger.d(items);
					callback.success(items);
				} else {
					String error = String.format("webGetTypeList error: %d", errorCode);
					Logger.e(error);
					callback.error(error);
				}
			}

			@Override
			public void onProgressUpdate(Integer... values) {
				
			}
		};
		
		IRKit.webGetTypeList("cn", false, callBack);
	}
	
	public void webGetBrandList(IWebview pWebview, JSONArray args)
	{
		final Callback callback = new Callback(pWebview, args, false);
		
		// Arguments 1 to 5 are type id, start index, maximum count, country and brand name; a
		// missing number reads as 0.
		String type_id = callback.getString(1);
		int start = callback.getInt(2);
		int max = callback.getInt(3);
		String country = callback.getString(4);
		String brandName = callback.getString(5);

		IWebAPICallBack callBack = new IWebAPICallBack(){

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object arrayObj, int errorCode) {
				if (errorCode == 0)
				{
					BrandItem[] items = (BrandItem[])arrayObj;
					Logger.d(items);
					callback.success(items);
				} else {
					String error = String.format("webGetBrandList error: %d", errorCode);
					Logger.e(error);
					callback.error(error);
				}
			}

			@Override
			public void onProgressUpdate(Integer... values) {
				
			}
		};
		
		IRKit.webGetBrandList(type_id, start, max, country, brandName, false, callBack);
	}
	
	public void webGetTopBrandList(IWebview pWebview, JSONArray args)
	{
		final Callback callback = new Callback(pWebview, args, false);
		
		// Reads the same arguments as webGetBrandList, without the brand name.
		String type_id = callback.getString(1);
		int start = callback.getInt(2);
		int max = callback.getInt(3);
		String country = callback.getString(4);

		IWebAPICallBack callBack = new IWebAPICallBack(){

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object arrayObj, int errorCode) {
				if (errorCode == 0)
				{
					BrandItem[] items = (BrandItem[])arrayObj;
					Logger.d(items);
					callback.success(items);
				} else {
					String error = String.format("webGetBrandList error: %d", errorCode);
					Logger.e(error);
					callback.error(error);
				}
			}

			@Override
			public void onProgressUpdate(Integer... values) {
				
			}
		};
		
		IRKit.webGetTopBrandList(type_id, start, max, country, false, callBack);
	}
	
	public void webGetRemoteModelList(IWebview pWebview, JSONArray args)
	{
		final Callback callback = new Callback(pWebview, args, false);
		
		String type_id = callback.getString(1);
		String brandID = callback.getString(2);

		IWebAPICallBack callBack = new IWebAPICallBack(){

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object arrayObj, int errorCode) {
				if (errorCode == 0)
				{
					ModelItem[] items = (ModelItem[])arrayObj;
					Logger.d(items);
					callback.success(items);
				} else {
					String error = String.format("webGetRemoteModelList error: %d", errorCode);
					Logger.e(error);
					callback.error(error);
				}
			}

			@Override
			public void onProgressUpdate(Integer... values) {
				
			}
		};
		
		IRKit.webGetRemoteModelList(type_id, brandID, callBack);
	}
	
	public void createRemote(IWebview pWebview, JSONArray args)
	{
		final Callback callback = new Callback(pWebview, args, false);

		String tid = callback.getString(1);
		String bid = callback.getString(2);
		String mid = callback.getString(3);
		
		// For tid "1", bid "20" and mid "300" the key is "1:20:300". A second call with the same
		// ids returns the cached UUID at once without contacting IRKit.
		final String key = tid + ":" + bid + ":" + mid;
		if (_remotes.containsKey(key))
		{
			String uuid = _remotes.get(key);
			callback.success(uuid);
		} else {
			IRemoteCreateCallBack callBack = new IRemoteCreateCallBack(){

				@Override
				public void onPreCreate() {
					
				}

				@Override
				public void onProgressUpdate(Integer... values) {
					
				}

				@Override
				public void onCreateResult(Object pRemote, int errorCode) {
					if (errorCode == 0)
					{
						BIRRemote remote = (BIRRemote)pRemote;
						// JavaScript never sees the BIRRemote object; it refers to it by this
						// UUID, which PridazaContext resolves.
						String uuid = UUID.randomUUID().toString();
						_remotes.put(key, uuid);
						PridazaContext.instance.setBIRRemote(uuid, remote);
						callback.success(uuid);
					} else {
						// The failure reply carries IRKit's own error code as the ApiResult code.
						callback.error(errorCode, "失败");
					}
				}
			};
			// The reply is sent from onCreateResult, not from this method.
			IRKit.createRemote(tid, bid, mid, false, callBack);
		}
	}
	
	public void createBigCombineRemote(IWebview pWebview, JSONArray args)
	{
		final Callback callback = new Callback(pWebview, args, false);

		String tid = callback.getString(1);
		String bid = callback.getString(2);
		String mid = callback.getString(3);
		
		// mid is part of this key but is not passed to createBigCombineRemote, so ids that differ
		// only in mid each get their own remote and UUID.
		final String key = "combine:" + tid + ":" + bid + ":" + mid;
		if (_remotes.containsKey(key))
		{
			String uuid = _remotes.get(key);
			callback.success(uuid);
		} else {
			IRemoteCreateCallBack callBack = new IRemoteCreateCallBack(){

				@Override
				public void onPreCreate() {
					
				}

				@Override
				public void onProgressUpdate(Integer... values) {
					
				}

				@Override
				public void onCreateResult(Object pRemote, int errorCode) {
					if (errorCode == 0)
					{
						BIRRemote remote = (BIRRemote)pRemote;
						String uuid = UUID.randomUUID().toString();
						_remotes.put(key, uuid);
						PridazaContext.instance.setBIRRemote(uuid, remote);
						callback.success(uuid);
					} else {
						callback.error(errorCode, "失败");
					}
				}
			};
			IRKit.createBigCombineRemote(tid, bid, false, callBack);
		}
	}
	
	public void createSmartPicker(IWebview pWebview, JSONArray args)
	{
		final Callback callback = new Callback(pWebview, args, false);

		String tid = callback.getString(1);
		String bid = callback.getString(2);
		String mid = callback.getString(3);
		
		final String key = "picker:" + tid + ":" + bid + ":" + mid;
		if (_remotes.containsKey(key))
		{
			String uuid = _remotes.get(key);
			callback.success(uuid);
		} else {
			IRemoteCreateCallBack callBack = new IRemoteCreateCallBack(){

				@Override
				public void onPreCreate() {
					
				}

				@Override
				public void onProgressUpdate(Integer... values) {
					
				}

				@Override
				public void onCreateResult(Object pRemote, int errorCode) {
					if (errorCode == 0)
					{
						// The result here is cast to BIRTVPicker rather than BIRRemote.
						BIRTVPicker picker = (BIRTVPicker)pRemote;
						String uuid = UUID.randomUUID().toString();
						_remotes.put(key, uuid);
						// Pickers go into PridazaContext through setBIRTVPicker, separate from
						// remotes, under keys of their own in the _remotes map.
						PridazaContext.instance.setBIRTVPicker(uuid, picker);
						callback.success(uuid);
					} else {
						callback.error(errorCode, "失败");
					}
				}
			};
			IRKit.createSmartPicker(tid, bid, false, callBack);
		}
	}

	/**
	 * Replies through error in every case, with IRKit's current error code and message as the
	 * ApiResult code and text.
	 */
	public void getError(IWebview pWebview, JSONArray args)
	{
		final Callback callback = new Callback(pWebview, args, false);
		
		int errorCode = IRKit.getErrorCode();
		String erroMsg = IRKit.getErrorMsg();
		callback.error(errorCode, erroMsg);
	}
}
