/*
 * Answers JavaScript queries about the app and phone: version name and code, package name, phone
 * model, OS release and current Wi-Fi network name. It also forwards push alias and tag settings
 * to PushManager. Each method builds its own Callback and replies once, and push failures come
 * back as error code 20001.
 */
package com.evvotix.konka.plugins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.evvotix.konka.base.Common;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;

public class OwnerPlugin extends StandardFeature {

	@Override
	public void onStart(Context pContext, Bundle pSavedInstanceState,
			String[] pRuntimeArgs) {
	}

	/**
	 * If the package lookup fails, the reply is success with an empty version string.
	 */
	public void versionName(IWebview pWebview, JSONArray args) {
		final Context context = pWebview.getContext();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		String version = "";
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		Callback callback = new Callback(pWebview, args, false);
		callback.success(version);
	}

	/**
	 * The numeric version code is sent as a string, and "0" is sent if the package lookup fails.
	 */
	public void versionCode(IWebview pWebview, JSONArray args) {
		final Context context = pWebview.getContext();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		int version = 0;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		Callback callback = new Callback(pWebview, args, false);
		callback.success(String.valueOf(version));
	}

	public void bundle(IWebview pWebview, JSONArray args) {
		final Context context = pWebview.getContext();

		Callback callback = new Callback(pWebview, args, false);
		callback.success(context.getPackageName());
	}

	/**
	 * The model is URL-encoded as UTF-8, so a model such as "Pixel 4" is sent as "Pixel+4"; if
	 * encoding throws, the raw model is sent.
	 */
	public void deviceName(IWebview pWebview, JSONArray args) {
		String phone = android.os.Build.MODEL;
		try {
			phone = URLEncoder.encode(phone, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Callback callback = new Callback(pWebview, args, false);
		callback.success(phone);
	}

	public void deviceVersion(IWebview pWebview, JSONArray args) {
		String phoneVersion = android.os.Build.VERSION.RELEASE;
		Callback callback = new Callback(pWebview, args, false);
		callback.success(phoneVersion);
	}

	public void bindAlias(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		String alias = callback.getString(1);
		// Success or error follows the boolean result of bindAlias; unbindAlias below does the
		// same with its own call.
		if (PushManager.getInstance().bindAlias(pWebview.getContext(), alias))
			callback.success("");
		else
			callback.error(20001, "设置失败");
	}
	
	public void unbindAlias(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		String alias = callback.getString(1);
		if (PushManager.getInstance().unBindAlias(pWebview.getContext(), alias, true))
			callback.success("");
		else
			callback.error(20001, "设置失败");
	}
	
	public void bindTags(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		String tags = callback.getString(1);
		// Argument 1 is one comma-separated string, so "a,b" becomes two tags named "a" and "b".
		// Spaces are not trimmed, so "a, b" gives a tag " b".
		String[] items = tags.split(",");
		Tag[] tagParam = new Tag[items.length];
		for (int i = 0; i < items.length; i++) {
			Tag t = new Tag();
			t.setName(items[i]);
			tagParam[i] = t;
		}
		// setTag returning 0 counts as success; any other value replies error 20001.
		if (PushManager.getInstance().setTag(pWebview.getContext(), tagParam) == 0)
			callback.success("");
		else
			callback.error(20001, "设置失败");
	}
	
	public void getClientId(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		String cid = PushManager.getInstance().getClientid(pWebview.getContext());
		callback.success(cid);
	}
	
	/**
	 * Replies success without setting anything.
	 */
	public void setBadge(IWebview pWebview, JSONArray args)
	{
		Callback callback = new Callback(pWebview, args, false);
		callback.success("");
	}
	
	public void getSSID(IWebview pWebview, JSONArray args)
	{
		String wifiName = "";
		// When Wi-Fi is not active, the reply is an empty string.
		if(Common.isWiFiActive(pWebview.getContext())) {
            WifiManager wifiMgr = (WifiManager) pWebview.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if(wifiInfo != null){
              wifiName = wifiInfo.getSSID();
            }else{
              wifiName = "";
            }
            // The double quotes around the network name are removed, so a quoted "Home" is sent as
            // Home.
            wifiName =  wifiName.replace("\"","");
        }
		Callback callback = new Callback(pWebview, args, false);
		callback.success(wifiName);
	}
}
