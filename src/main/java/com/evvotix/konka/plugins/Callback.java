/*
 * Wraps one JavaScript call from the webview. The arguments array holds the callback id at index 0
 * and the call's own arguments from index 1. Each result is serialized with Gson as an ApiResult
 * of code, message and data, then sent back through JSUtil.execCallback.
 */
package com.evvotix.konka.plugins;

import com.google.gson.Gson;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class Callback {

	private IWebview _webview;
	private JSONArray _args;
	private boolean _keepCallback;
	private String _callbackId;
	
	public Callback(IWebview pWebview, JSONArray args, boolean pKeepCallback)
	{
		_webview = pWebview;
		_args = args;
		_keepCallback = pKeepCallback;
		// The callback id is taken from index 0, so every plugin reads its real arguments starting
		// at index 1.
		_callbackId = getString(0);
	}
	
	/**
	 * A missing index or a JSON error yields "" here and 0 in getInt instead of throwing.
	 */
	public String getString(int idx)
	{
		String value = "";
		try {
			value = _args.getString(idx);
		} catch (JSONException e) {
		}
		return value;
	}
	
	public int getInt(int idx)
	{
		int value = 0;
		try {
			value = _args.getInt(idx);
		} catch (JSONException e) {
		}
		return value;
	}

	public void success(Object data)
	{
		String msg = toJson(0, "", data);
		JSUtil.execCallback(_webview, _callbackId, msg, JSUtil.OK, _keepCallback);
	}
	
	public void success(String text, Object data)
	{
		String msg = toJson(0, text, data);
		JSUtil.execCallback(_webview, _callbackId, msg, JSUtil.OK, _keepCallback);
	}
	
	public void error(String text)
	{
		String msg = toJson(1, text, "");
		JSUtil.execCallback(_webview, _callbackId, msg, JSUtil.ERROR, _keepCallback);
	}
	
	public void error(int errorCode,String msg)
	{
		String msg_json = toJson(errorCode, msg, "");
		JSUtil.execCallback(_webview, _callbackId, msg_json, JSUtil.ERROR, _keepCallback);
	}
	
	/**
	 * Success replies carry code 0 and error(String) carries code 1, always with the keep flag
	 * fixed at construction.
	 */
	private String toJson(int errorCode , String msg, Object data)
	{
		ApiResult result = new ApiResult(errorCode, msg, data);
		Gson gson = new Gson();
		return gson.toJson(result);
		
	}
}
