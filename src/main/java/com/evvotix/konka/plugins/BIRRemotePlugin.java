/*
 * Exposes infrared remote operations to a web-based host as plugin methods, each taking the
 * webview and a JSON argument array. Every public method builds a Callback and resolves a
 * BIRRemote from the shared PridazaContext registry by the key at argument 1. If the remote is
 * found, the method reads any further arguments from index 2 onward, calls the matching remote
 * method and reports its value through callback.success. When no remote is registered under that
 * key, or argument 1 cannot be read, getRemote reports error code 100 and the method returns
 * without a success call, so remotes must be stored in PridazaContext before these methods are
 * used.
 */
package com.evvotix.konka.plugins;

import android.content.Context;
import android.os.Bundle;

import com.pridaza.IRKit.ACStoreDataItem;
import com.pridaza.IRKit.BIRGUIFeature;
import com.pridaza.IRKit.BIRKeyOption;
import com.pridaza.IRKit.BIRRemote;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BIRRemotePlugin extends StandardFeature {
	
    
	/**
	 * Nothing to set up here: all state the methods use lives in PridazaContext.
	 */
	@Override
	public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
		
	}
	
	// Looks up the remote registered under the key passed as argument 1; reports an error if none exists
	private BIRRemote getRemote(Callback callback, JSONArray jsArray) {
		BIRRemote remote = null;
		// A missing or non-string argument 1 leaves remote null, so it falls through to the same
		// error as an unknown key.
		try {
			String remoteID = jsArray.getString(1);
			remote = PridazaContext.instance.getBIRRemote(remoteID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The error is reported here, so callers only skip their work on null; for example a key
		// with nothing stored under it returns null and sends code 100.
		if(remote == null) {
			callback.error(100, "未建设遥控器");
		}
		return remote;
	}
	
	public void getAllKeys(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			// The key ids are logged before being returned as an array.
			String[] allKeys = remote.getAllKeys();
			Logger.d(allKeys);
			callback.success(allKeys);
		}
	}
	
	public void transmitIR(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			// Argument 2 is the key id and argument 3 the option string; the remote's int status
			// goes back unchanged.
			String keyID = callback.getString(2);
			String option = callback.getString(3);
			int ret = remote.transmitIR(keyID, option);
			callback.success(ret);
		}
	}
	
	public void beginTransmitIR(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			String keyID = callback.getString(2);
			// Only the key id at argument 2 is passed; endTransmitIR below takes no key id.
			int ret = remote.beginTransmitIR(keyID);
			callback.success(ret);
		}
	}
	
	public void endTransmitIR(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			remote.endTransmitIR();
			// An empty string serves as the success value for calls whose remote method returns
			// nothing.
			callback.success("");
		}
	}
	
	public void getModuleName(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			String moduleName = remote.getModuleName();
			callback.success(moduleName);
		}
	}
	
	public void getBrandName(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			String brandName = remote.getBrandName();
			callback.success(brandName);
		}
		
	}
	
	public void setRepeatCount(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			// Argument 2 is read as an int and passed straight through with no range check.
			int repeatCount = callback.getInt(2);
			remote.setRepeatCount(repeatCount);
			callback.success("");
		}
	}
	
	public void getRepeatCount(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			int repeatCount = remote.getRepeatCount();
			callback.success(repeatCount);
		}
	}
	
	public void getActiveKeys(IWebview pWebview, JSONArray jsArray){
		
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			String[] activeKeys = remote.getActiveKeys();
			Logger.d(activeKeys);
			callback.success(activeKeys);
		}
		
	}
	
	public void getKeyOption(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			String keyID = callback.getString(2);
			// The option object is handed to callback.success as is; how it is turned into a
			// response is left to Callback.
			BIRKeyOption option = remote.getKeyOption(keyID);
			Logger.d(option);
			callback.success(option);
		}
		
	}
	
	public void getGuiFeature(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			BIRGUIFeature guiFeature = remote.getGuiFeature();
			Logger.d(guiFeature);
			callback.success(guiFeature);
		}
		
	}
	
	public void getTimerKeys(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			String[] keys = remote.getTimerKeys();
			Logger.d(keys);
			callback.success(keys);
		}
	}
	
	public void setOffTime(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			// Arguments 2, 3 and 4 are hour, minute and second, so an array ending in 22, 30, 0
			// sets 22:30:00; setOnTime reads the same layout.
			int hour = callback.getInt(2);
			int min = callback.getInt(3);
			int sec = callback.getInt(4);
			remote.setOffTime(hour, min, sec);
			callback.success("");
		}
		
	}
	
	public void setOnTime(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			int hour = callback.getInt(2);
			int min = callback.getInt(3);
			int sec = callback.getInt(4);
			remote.setOnTime(hour, min, sec);
			callback.success("");
		}
		
	}
	
	public void getACStoreDatas(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		if(remote != null) {
			ACStoreDataItem[] items = remote.getACStoreDatas();
			Logger.d(items);
			callback.success(items);
		}
		
	}
	
	public void restoreACStoreDatas(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRRemote remote = getRemote(callback, jsArray);
		// The Gson instance is created even when no remote was found.
		Gson gson = new Gson();
		if(remote != null) {
			String jsonItems = callback.getString(2);
			// Argument 2 is a JSON array string; the TypeToken keeps the generic element type so
			// Gson builds ACStoreDataItem objects rather than maps.
			List<ACStoreDataItem> items = gson.fromJson(jsonItems, new TypeToken<List<ACStoreDataItem>>(){}.getType());
			// The list is copied into an array of exactly its size, and the remote's boolean
			// outcome is returned.
			boolean restored = remote.restoreACStoreDatas(items.toArray(new ACStoreDataItem[items.size()]));
			callback.success(restored);
		}
		
	}
	
}
