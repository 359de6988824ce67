/*
 * Mutable holder for one network device's name, IP address, MAC address, version string and extra
 * info, all kept as plain strings that are stored and returned exactly as given, with no parsing
 * or checks.
 */
package com.pridaza.wifi2ir;

public class NetworkDevice {
	protected String mDeviceName;
	protected String mDeviceIpAddress;
	protected String mDeviceMacAddress;
	protected String mDeviceVersionString;
	protected String mDeviceExtraInfo;
	
	/**
	 * Each argument is stored as passed, null included.
	 */
	public NetworkDevice(String deviceName, String ipAddr, String macAddr, String verString, String extraInfo){
		mDeviceName = deviceName;
		mDeviceIpAddress = ipAddr;
		mDeviceMacAddress = macAddr;
		mDeviceVersionString = verString;
		mDeviceExtraInfo = extraInfo;
	}
	
	public void setNameString(String newName){
		mDeviceName = newName;
	}
	
	public String getNameString(){
		return mDeviceName;
	}
	
	public void setIpAddressString(String ipAddr){
		mDeviceIpAddress = ipAddr;
	}
	
	public String getIpAddressString(){
		return mDeviceIpAddress;
	}
	
	public void setMacAddressString(String macAddr){
		mDeviceMacAddress = macAddr;
	}
	
	public String getMacAddressString(){
		return mDeviceMacAddress;
	}
	
	public void setVersionString(String ver){
		mDeviceVersionString = ver;
	}
	
	public String getVersionString(){
		return mDeviceVersionString;
	}
	
	public void setExtraInfo(String extra){
		mDeviceExtraInfo = extra;
	}
	
	public String getExtraInfo(){
		return mDeviceExtraInfo;
	}
}
