/*
 * Exposes BIRTVPicker calls to the web host as plugin methods, each resolving a picker from
 * PridazaContext by the key at argument 1 and returning the picker's value through the callback. A
 * missing picker yields error code 100 and no success call. The methods pass nothing between each
 * other, so any progress lives in the stored picker object, and every call for one session must
 * use the same key.
 */
package com.evvotix.konka.plugins;

import android.content.Context;
import android.os.Bundle;

import com.pridaza.IRKit.BIRTVPicker;
import com.pridaza.IRKit.RemoteUID;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;
import org.json.JSONException;

public class BIRTVPickerPlugin extends StandardFeature {
	@Override
	public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
		
	}
	
	// Looks up the picker registered under the key passed as argument 1; reports an error if none exists
	private BIRTVPicker getPicker(Callback callback, JSONArray jsArray) {
		BIRTVPicker picker = null;
		// An unreadable argument 1 leaves picker null and takes the same error path as an unknown
		// key.
		try {
			String pickerID = jsArray.getString(1);
			picker = PridazaContext.instance.getBIRTVPicker(pickerID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(picker == null) {
			callback.error(100, "未建设遥控器");
		}
		return picker;
	}
	
	public void begin(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRTVPicker picker = getPicker(callback, jsArray);
		if(picker != null) {
			String ret = picker.begin();
			callback.success(ret);
		}
		
	}
	
	public void getNextKey(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRTVPicker picker = getPicker(callback, jsArray);
		if(picker != null) {
			String ret = picker.getNextKey();
			callback.success(ret);
		}
	}
	
	public void transmitIR(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRTVPicker picker = getPicker(callback, jsArray);
		if(picker != null) {
			int ret = picker.transmitIR();
			callback.success(ret);
		}
	}
	
	public void keyResult(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRTVPicker picker = getPicker(callback, jsArray);
		if(picker != null) {
			// Argument 2 greater than zero means true, so 1 gives true while 0 or -1 give false.
			boolean isWork = callback.getInt(2) > 0;
			int ret = picker.keyResult(isWork);
			callback.success(ret);
		}
	}
	
	public void getPickerResult(IWebview pWebview, JSONArray jsArray){
		final Callback callback = new Callback(pWebview, jsArray, false);
		BIRTVPicker picker = getPicker(callback, jsArray);
		if(picker != null) {
			// The RemoteUID array is handed to success unchanged.
			RemoteUID[] remoteUID = picker.getPickerResult();
			callback.success(remoteUID);
		}
	}
}
