/*
 * Bridges JavaScript calls to LAN cameras through the NetDevManager singleton: searching the local
 * network, registering a camera, and opening VideoPlayerActivity for live video. Camera details
 * come from arguments 1 to 4 (id, name, user, password) via getDevItem. Each call answers its
 * JavaScript callback once through Callback.
 */
package com.evvotix.konka.plugins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvotix.konka.camera.VideoPlayerActivity;
import com.vs98.manager.NetDevManager;
import com.vs98.tsclient.dao.DevItem;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class KonkaPlugin extends StandardFeature {

	@Override
	public void onStart(Context pContext, Bundle pSavedInstanceState,
			String[] pRuntimeArgs) {
		
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}
	
	public void searchCamera(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		int timeout = callback.getInt(1);
		NetDevManager manager = NetDevManager.getInstance();
		
		final ArrayList<String[]> result = new ArrayList<String[]>();
		
		// Timeouts below 2000 are raised to 2000, including the 0 that getInt returns for a
		// missing argument.
		if (timeout < 2000)
			timeout = 2000;
		manager.lanSearchStart(timeout, new NetDevManager.CBOnDevSearch(){
			@Override
			public void onSearch(String pID, String pIP) {
				result.add(new String[]{pID, pIP});
			}});
		// The list is sent as success data once lanSearchStart returns; each entry is an [id, ip]
		// pair added by onSearch.
		callback.success(result);
	}
	
	public void realTimeMonitoring(IWebview pWebview, JSONArray args)
	{
		DevItem item = getDevItem(args);		
		Intent intent = new Intent(pWebview.getActivity(), VideoPlayerActivity.class);
		
		intent.putExtra("CameraId", item.getDevID());
        intent.putExtra("Name", item.getDevName());
        intent.putExtra("UserName", item.getUser());
        intent.putExtra("Password", item.getPass());
        
		pWebview.getActivity().startActivity(intent);
		Callback callback = new Callback(pWebview, args, false);
		callback.success("");
	}
	
	public void addCamera(IWebview pWebview, JSONArray args)
	{
		DevItem item = getDevItem(args);
		NetDevManager manager = NetDevManager.getInstance();
		NetDevManager.DevNode node = manager.addDev(item);
		
		int error = 0;
		String errmsg = "";
		// error stays 0 for a ready node; a node that is not ready gives 1, and 2 when it also
		// reports a login failure.
		if (!node.isReady())
		{
			error = 1;
			errmsg = "设备不在线";
			if (node.isLoginFail()) {
				error = 2;
				errmsg = "账号或是密码错误";
			}
		}
		// The status travels as the data of a success envelope, so the outer code is 0 and
		// JavaScript reads the device status from the nested result.
		ApiResult result = new ApiResult(error, errmsg, null);
		Callback callback = new Callback(pWebview, args, false);
		callback.success(result);
	}
	
	/**
	 * On a JSONException, fields read before the failing index stay set and the rest keep
	 * DevItem's defaults.
	 */
	private DevItem getDevItem(JSONArray args)
	{
		DevItem item = new DevItem();
		try {
			item.setDevID(args.getString(1));
			item.setDevName(args.getString(2));
			item.setUser(args.getString(3));
			item.setPass(args.getString(4));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
}
