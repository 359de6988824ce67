/*
 * Static entry point whose setup stores the API key and context, selects the non-Chinese server,
 * creates the cache directory and both Wi-Fi hardware objects, and fills the repeat-format set
 * once. Creation methods check the callback, then pick an AsyncTask creator by type id and model,
 * returning the started task, or null with the error kept in Global. Web methods delegate to
 * BomWebAPI. LED, timer and switch calls always go to _wifiToIr, while UART calls use _irHw, the
 * active hardware chosen by setIRHW and wifiIR_setRfRelayMode; setup must run first because the
 * hardware fields start null.
 */
package com.pridaza.IRKit;

import android.content.Context;
import android.os.AsyncTask;

import com.pridaza.irblaster.command.IRUARTCommand;
import com.pridaza.remote_nat.api.IRRemoteAPI;
import com.pridaza.wifi2ir.ISmartLinkCallback;

import java.util.Arrays;
import java.util.HashSet;

// Global IRKit api Entry for setup & create & processing commands 

public class IRKit implements ConstValue, ConstValueInt {
	/**
	 * Decides which built-in hardware setIRHW(null) selects; only wifiIR_setRfRelayMode changes
	 * it.
	 */
	static Boolean _defaultHw_is_wifiToIr = true; // is used for setRfRelay
	/**
	 * These stay null until setup, so any hardware call made before it throws
	 * NullPointerException.
	 */
	static BIRWifiToIR _wifiToIr;
	static BIRWifiToRF _wifiToRf;
	/**
	 * Active hardware for UART commands; it may be a wrapper around a caller-supplied blaster.
	 */
	static BIRIrHW _irHw;
	static int _wifiToRf_id = 0;

	// instantiated once when the class is loaded
	static {
		// The instance is not kept, so only what its constructor does has any effect.
		new IRRemoteAPI();
	}

	/**
	 * Calling setup again recreates both hardware objects and resets _irHw to Wi-Fi-to-IR,
	 * dropping an earlier setIRHW choice, though _defaultHw_is_wifiToIr keeps its value.
	 */
	public static void setup(String apiKey, Context context) {
		setAPIKey(apiKey);
		setContext(context);
		// Because setup always sets this to false, setUseChineseServer(true) has to be called
		// after setup.
		setUseChineseServer(false); // For some init task.

		IRXMLManage.createCacheDir();

		_wifiToIr = new BIRWifiToIR();
		_wifiToRf = new BIRWifiToRF();
		_irHw = _wifiToIr; // default, wifiToIr

		// init request repeat hashSet;
		if (Global.IRFormatRequestRepeat == null) {
			String[] tmp = new String[] { "UPD6124-D7C13_F_40K",
					"UPD6124-D7C5_F_40K", "UPD6124-D7C8_F_40K", "RCA-01_S_56K",
					"RCA_F_38K", "RCA_F_56K", "M50462_1_F_38K", "M50462_F_36K",
					"M50462_F_38K", "M50560-001P-003P_F_40K", "M50560_F_38K",
					"MIT-C8D8_F_36K", "MIT-C8D8_F_38K" };
			// A HashSet gives constant-time membership tests; duplicate names would collapse into
			// one entry.
			Global.IRFormatRequestRepeat = new HashSet<String>(Arrays.asList(tmp));
		}
	}

	public static void setAPIKey(String apiKey) {
		WebAPIUrl._apiKey = apiKey;
	}

	public static String getAPIKey() {
		return WebAPIUrl._apiKey;
	}

	public static void setUseChineseServer(boolean cn) {
		WebAPIUrl.setUseChineseServer(cn);
	}

	public static void setContext(Context context) {
		Global._context = context;
	}

	/** @param irBlaster
	 * if parameter is null, use default Pridaza Wifi-IR
	 * */
	public static void setIRHW(BIRIRBlaster irBlaster) {
		// null picks a built-in object by the flag; any other value is wrapped in a new
		// BIR_IRBlaster_warp on every call.
		if (irBlaster == null) {
			if( _defaultHw_is_wifiToIr)
			{
				IRKit._irHw = IRKit._wifiToIr;
			}
			else
			{
				IRKit._irHw = IRKit._wifiToRf;
			}
		} else
			IRKit._irHw = new BIR_IRBlaster_warp(irBlaster);
	}

	//Pridaza RF function

	/**
	 * Set device to Wifi-IR mode or Wifi-RF mode
	 * 
	 * @param wifiToRf_mode
	 *            TRUE or FALSE
	 * @param comBiner_id
	 *            RF id, used in Wifi-RF mode
	 */
	public static void wifiIR_setRfRelayMode(Boolean wifiToRf_mode,
			int comBiner_id) {
		// Example: passing true stores false, so the following setIRHW(null) selects _wifiToRf; a
		// null Boolean throws NullPointerException when unboxed.
		IRKit._defaultHw_is_wifiToIr = ! wifiToRf_mode;
		// This also discards any custom blaster set earlier through setIRHW.
		IRKit.setIRHW(null);
		// The ID is set only in RF mode; in IR mode comBiner_id is ignored.
		if (wifiToRf_mode == true)
			IRKit._wifiToRf.setID(comBiner_id);		
	}
	
	/***
	 * Set Pridaza RF in pairing mode or not.
	 * @param pairingMode
	 * 			YES: pairing mode
	 * 			NO: normal mode
	 */
	public static void wifiIR_sendRfPairingCommand(Boolean pairingMode) {
		// When the active hardware is a wrapped custom blaster or Wi-Fi-to-IR, the request does
		// nothing and returns silently.
		if( IRKit._irHw instanceof BIRWifiToRF)
		{
			IRKit._wifiToRf.sendPairingCommand(pairingMode);
		}	
	}

	// BIR

	public static AsyncTask<?, ?, ?> createBigCombineRemote(String typeId, String brandId,
			IRemoteCreateCallBack userIf) {
		// This overload behaves like the next one with getNew fixed to false.
		AsyncTask<?, ?, ?> task = null;
		if (userIf == null) {
			IRKit.setError(15, "userIf can't be null");
		} else if (util.strCmp(typeId, "2")) {
			task = IRKit.createRemote("2", brandId, null, false, userIf);
		} else {
			TVCombineCreater creator = new TVCombineCreater(userIf, false);
			task = creator.execute(typeId, brandId, "YES");
		}
		return task;
	}
	
	public static AsyncTask<?, ?, ?> createBigCombineRemote(String typeId, String brandId,
			boolean getNew, IRemoteCreateCallBack userIf) {
		AsyncTask<?, ?, ?> task = null;
		if (userIf == null) {
			IRKit.setError(15, "userIf can't be null");
		} else if (util.strCmp(typeId, "2")) {
			task = IRKit.createRemote("2", brandId, null, getNew, userIf);
		} else {
			TVCombineCreater creator = new TVCombineCreater(userIf, getNew);
			task = creator.execute(typeId, brandId, "YES");
		}
		return task;
	}

	/**
	 * Create a remote; if modelName is null a combined remote of the brand is created.
	 * */
	public static AsyncTask<?, ?, ?> createRemote(String typeId, String brandId,
			String modelName, IRemoteCreateCallBack userIf) {
		AsyncTask<?, ?, ?> task = null;
		if (userIf == null) {
			IRKit.setError(15, "userIf can't be null");
		} else if (util.strCmp(typeId, "TEST")) {
			// The test path ignores brand, model and getNew and always executes with "0".
			TestRemoteCreater creator = new TestRemoteCreater(userIf);
			task = creator.execute("0");
		} else if (util.strCmp(typeId, "2")) {// 目前寫死,AC ID=2
			// AC with no model builds a combined remote from the brand alone; with a model it
			// builds that single remote.
			if (modelName == null) { // 表示他沒有選擇 Model
				ACCombinCreater acCombineCreate = new ACCombinCreater(userIf,
						false);
				task = acCombineCreate.execute(brandId);
			} else {
				ACRemoteCreater acRemoteCreate = new ACRemoteCreater(userIf,
						false);
				task = acRemoteCreate.execute(brandId, modelName);
			}
		} else {
			// Other types follow the same model rule, but typeId is also passed to the creator.
			if (modelName == null) { // 表示他沒有選擇 Model
				TVCombineCreater creator = new TVCombineCreater(userIf, false);
				task = creator.execute(typeId, brandId, "NO");
			} else {
				TVRemoteCreater creator = new TVRemoteCreater(userIf, false);
				task = creator.execute(typeId, brandId, modelName);
			}
		}
		return task;
	}
	
	public static AsyncTask<?, ?, ?> createRemote(String typeId, String brandId,
			String modelName, boolean getNew, IRemoteCreateCallBack userIf) {
		// Same dispatch as the overload above, except getNew is forwarded to each creator instead
		// of false.
		AsyncTask<?, ?, ?> task = null;
		if (userIf == null) {
			IRKit.setError(15, "userIf can't be null");
		} else if (util.strCmp(typeId, "TEST")) {
			TestRemoteCreater creator = new TestRemoteCreater(userIf);
			task = creator.execute("0");
		} else if (util.strCmp(typeId, "2")) {// 目前寫死,AC ID=2
			if (modelName == null) { // 表示他沒有選擇 Model
				ACCombinCreater acCombineCreate = new ACCombinCreater(userIf,
						getNew);
				task = acCombineCreate.execute(brandId);
			} else {
				ACRemoteCreater acRemoteCreate = new ACRemoteCreater(userIf,
						getNew);
				task = acRemoteCreate.execute(brandId, modelName);
			}
		} else {
			if (modelName == null) { // 表示他沒有選擇 Model
				TVCombineCreater creator = new TVCombineCreater(userIf, getNew);
				task = creator.execute(typeId, brandId, "NO");
			} else {
				TVRemoteCreater creator = new TVRemoteCreater(userIf, getNew);
				task = creator.execute(typeId, brandId, modelName);
			}
		}
		return task;
	}

	/**
	 * Create smart picker.
	 * @param typeId 
	 * @param brandId
	 * @param getNew
	 * @return the started task, or null if userIf is null
	 */
	public static AsyncTask<?, ?, ?> createSmartPicker(String typeId, String brandId,
			boolean getNew, IRemoteCreateCallBack userIf) {
		AsyncTask<?, ?, ?> task = null;
		if (userIf == null) {
			IRKit.setError(15, "userIf can't be null");
		} else {
			// No branching by type here: every type, AC included, goes to TVSmartPickerCreater.
			TVSmartPickerCreater creator = new TVSmartPickerCreater(userIf, getNew);
			task = creator.execute(typeId, brandId);
		}
		return task;
	}

	public static AsyncTask<?, ?, ?> wifi2IrIsConnect(
			ISmartLinkCallback callback, int millisecTimeout) {
		AsyncTask<?, ?, ?> task;
		if (callback == null) {
			IRKit.setError(15, "callback can't be null");
			task = null;
		} else {
			// The callback is registered before the query starts so the reply is not missed, and
			// it stays registered afterwards.
			_wifiToIr.registerConnectionCallback(callback);
			task = _wifiToIr.queryDeviceConnection(millisecTimeout);
			// A null task from the query is returned as null after recording code 10.
			if (task == null) {
				IRKit.setError(10,
						"query wifiToIR backgroud process create fail");
				task = null;
			}
		}
		return task;
	}

	/**
	 * Link wifi-IR to a known Wifi AP
	 * @param ssid 
	 * @param password 
	 * @param authmode 
	 */
	public static void startWifiToIRConnectToAP(String ssid, String password,
			byte authmode) {
		_wifiToIr.startSmartConnection(ssid, password, authmode);
	}
	
	public static void stopWifiToIRConnect() {
		_wifiToIr.stopSmartConnection();
	}

    /**
     * Turn on/off Wifi-IR LED
     * @param onOff 	true: on, false: off
     */
	public static int wifiIRLed_OnOff(boolean onOff) {
		// This wrapper and the ones below always target _wifiToIr, even when RF mode or a custom
		// blaster is active, and pass back its int result unchanged.
		return _wifiToIr.wifiIRLed_OnOff(onOff);
	}

	/**
	 * Set Wifi-IR LED RGB color value
	 * @param r red
	 * @param g green
	 * @param b blue
	 */
	public static int wifiIRLed_Color(float r, float g, float b) {
		return _wifiToIr.wifiIRLed_Color( r, g, b);
	}
	
	public static int wifiIR_SetNowTime(int hour, int min, int sec) {
		return _wifiToIr.wifiIR_SetNowTime( hour, min, sec);
	}
	
	public static int wifiIRLed_SetOnTimer(boolean enable, int hour, int min, int sec) {
		return _wifiToIr.wifiIRLed_SetOnTimer(enable, hour, min, sec);
	}

	public static int wifiIRLed_SetOffTimer(boolean enable, int hour, int min, int sec) {
		return _wifiToIr.wifiIRLed_SetOffTimer( enable,  hour,  min,  sec);
	}
	
	public static int wifiIR_TuneOffWifi() {
		return _wifiToIr.wifiIR_TuneOffWifi();
	}
	
	public static int wifiIR_SetOnTimer(boolean enable, int hour, int min, int sec) {
		return _wifiToIr.wifiIR_SetOnTimer(enable, hour, min, sec);
	}
	
	public static int wifiIR_SetOffTimer(boolean enable, int hour, int min, int sec) {
		return _wifiToIr.wifiIR_SetOffTimer(enable, hour, min, sec);
	}
	
	public static int wifiIRSwitch_OnOff(boolean onOff) {
		return _wifiToIr.wifiIRSwitch_OnOff(onOff);
	}
	
	public static int wifiIRSwitch_SetOnTimer(boolean enable, int hour, int min, int sec) {
		return _wifiToIr.wifiIRSwitch_SetOnTimer(enable, hour, min, sec);
	}
	
	public static int wifiIRSwitch_SetOffTimer( boolean enable, int hour, int min, int sec) {
		return _wifiToIr.wifiIRSwitch_SetOffTimer(enable, hour, min, sec);
	}
	
	/**
	 * Send user custom command to Wifi-IR device
	 * @param commandID
	 * @param commandPayload
	 */
	public static int wifiIR_SendUserCommand(byte commandID,
			byte[] commandPayload) {
		return _wifiToIr.wifiIR_SendUserCommand(commandID, commandPayload);
	}
	
	public static void SetWifiToIRIp(String ip) {
		_wifiToIr.setRemoteDeviceAddress(ip);
	}

	/**
	 * Each error overwrites the previous one, and a success never clears it, so getErrorCode is
	 * meaningful only right after a null return.
	 */
	static void setError(int error, String errorMsg) {
		Global.setError(error, errorMsg);
	}

	// web APi

	public static AsyncTask<?, ?, ?> webGetTypeList(String language, IWebAPICallBack userIf) {
		// Overloads without getNew pass false.
		return BomWebAPI.getTypeList(language, false, userIf);
	}		
	public static AsyncTask<?, ?, ?> webGetTypeList(String language, boolean getNew, IWebAPICallBack userIf) {
		return BomWebAPI.getTypeList(language, getNew, userIf);
	}		
	
	public static AsyncTask<?, ?, ?> webGetBrandList(String remoteTypeId, int start, int maxCount, String language, String brandName, IWebAPICallBack userIf) {
		return BomWebAPI.getBrandList(remoteTypeId, start, maxCount, language, brandName, false, userIf);
	}
	public static AsyncTask<?, ?, ?> webGetBrandList(String remoteTypeId, int start, int maxCount, String language, String brandName, boolean getNew, IWebAPICallBack userIf) {
		return BomWebAPI.getBrandList(remoteTypeId, start, maxCount, language, brandName, getNew, userIf);
	}	
	
	public static AsyncTask<?, ?, ?> webGetTopBrandList(String remoteTypeId, int start, int maxCount, String language, boolean getNew, IWebAPICallBack userIf) {
		return BomWebAPI.getTopBrandList(remoteTypeId, start, maxCount, language, getNew, userIf);
	}

	public static AsyncTask<?,?,?> webGetRemoteModelList(String typeId, String brandId, IWebAPICallBack userIf)
	{
		return BomWebAPI.getRemoteModelList(typeId, brandId, false, userIf);
	}
	public static AsyncTask<?,?,?> webGetRemoteModelList(String typeId, String brandId, boolean getNew, IWebAPICallBack userIf)
	{
		return BomWebAPI.getRemoteModelList(typeId, brandId, getNew, userIf);
	}
	
	public static AsyncTask<?,?,?> webGetKeyName(String remoteTypeId, String language, boolean getNew, IWebAPICallBack userIf)
	{
		return BomWebAPI.getKeyName(remoteTypeId, language, getNew, userIf);
	}
	
	public static AsyncTask<?,?,?> webVSearch(String vSearch, String  language, IWebAPICallBack userIf)
	{
		return BomWebAPI.voiceSearch(vSearch, language, userIf);
	}
		
	public static AsyncTask<?,?,?> webGetSmartPickerKeysByType(String typeId, boolean getNew, IWebAPICallBack userIf)
	{
		return BomWebAPI.getSmartPickerKeyListByType(typeId, getNew, userIf);
	}
			
	public static int getErrorCode() {
		return Global._lastError;
	}

	public static String getErrorMsg() {
		return Global._lastErrorMsg;
	}
		
	/**
	 * getNew is unboxed in the constructor, so null throws on the caller's thread; the task is not
	 * returned and cannot be cancelled.
	 */
	public static void createIRReader( Boolean getNew ,BIRReaderCallback callback)
	{
		CreateIRReaderTask creater = new CreateIRReaderTask(getNew, callback);
		creater.execute();
	}

	/**
	* Enter or exit the sleep mode of wifi module on PridazaIRBlaster
	*
	* @param callback
	* 					called with the new sleep state when the response arrives
	* @return	result of sending the UART command
	*/
	public static int toggleSleepMode(final BIRSleepModeCallback callback) {

		// Only one reply handler is held at a time: it is installed before sending so the reply
		// cannot be missed, and a second UART request sent before the reply replaces it.
		_irHw.setReceiveDataCallback(new BIRReceiveDataCallback2() {
			@Override
			public void onDataReceived(byte[] data) {
				IRUARTCommand uartCmd = new IRUARTCommand(data);
				if (callback != null) {
					// An ACK reports true; WAKEUP and any other command ID report false.
					if (uartCmd.getCommandID() == IRUARTCommand.IR_UART_RESPONSE_ACK) {
						callback.onSleepModeChanged(true);
					} else if (uartCmd.getCommandID() ==
							IRUARTCommand.IR_UART_RESPONSE_WAKEUP) {
						callback.onSleepModeChanged(false);
					}
					else
						callback.onSleepModeChanged(false);
				}

				// Cleared after the first packet whatever its ID, even when callback is null,
				// making the handler one-shot.
				_irHw.setReceiveDataCallback(null);
			}

			@Override
			public void onLearningDataReceived(int carrierFrequency, int[] timings) {

			}

			@Override
			public void onLearningFailed() {

			}
		});

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_MODE_SLEEP, null);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();

		// The send result comes back at once; the sleep state arrives later through the callback.
		return _irHw.sendUARTCommand(uartCommandBytes);

	}

	/**
	 * Get firmware version on PridazaIRBlaster
	 * @param callback
	 * 					Pass BIRReadFirmwareVersionCallback object to be called when receiving firmware version response.
	 * @return	result of sending the UART command
	 */

	public static int getIrBlasterFirmwareVersion(final BIRReadFirmwareVersionCallback callback) {
		_irHw.setReceiveDataCallback(new BIRReceiveDataCallback2() {
			@Override
			public void onDataReceived(byte[] data) {
				IRUARTCommand uartCmd = new IRUARTCommand(data);
				if (callback != null) {
					if (uartCmd.getCommandID() == IRUARTCommand.IR_UART_RESPONSE_FIRMWARE_VERSION) {
						// new String(byte[]) decodes the payload with the platform default
						// charset; any other reply ID reports an empty string.
						callback.onFirmwareVersionReceived(new String(uartCmd.getPayload()));
					}
					else
						callback.onFirmwareVersionReceived("");
				}

				// One-shot like the sleep handler: removed after the first reply.
				_irHw.setReceiveDataCallback(null);
			}

			@Override
			public void onLearningDataReceived(int carrierFrequency, int[] timings) {

			}

			@Override
			public void onLearningFailed() {

			}
		});

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_READ_VERSION, null);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();

		// As with sleep mode, the version arrives later through the callback, not in this return
		// value.
		return _irHw.sendUARTCommand(uartCommandBytes);

	}
}
