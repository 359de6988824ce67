/*
 * Adds two flags to a NetworkDevice, being in the current WiFi network and being remembered from
 * before, both false unless given or set.
 */
package com.pridaza.wifi2ir;

public class SearchedNetworkDevice extends NetworkDevice {
	private Boolean mIsOnline = false; // Is this device in the current WiFi network.
	private Boolean mIsRemembered = false; // Is this device remembered and connected in the past.
	
	/**
	 * Copies the five string fields through netDevice's getters, so later setter calls on
	 * netDevice do not reach this object.
	 */
	public SearchedNetworkDevice(NetworkDevice netDevice, Boolean isOnline, Boolean isRemembered) {
		super(netDevice.getNameString(), netDevice.getIpAddressString(),
				netDevice.getMacAddressString(), netDevice.getVersionString(),
				netDevice.getExtraInfo());
		
		mIsOnline = isOnline;
		mIsRemembered = isRemembered;
	}
	
	public SearchedNetworkDevice(String deviceName, String ipAddr, String macAddr, String verString, String extraInfo){
		super(deviceName, ipAddr, macAddr, verString, extraInfo);
		mIsOnline = false;
		mIsRemembered = false;
	}
	
	/**
	 * Returns a Boolean, so a null passed to setOnline comes back as null and unboxing it would
	 * throw.
	 */
	public Boolean isOnline(){
		return mIsOnline;
	}
	
	public void setOnline(Boolean bOn){
		mIsOnline = bOn;
	}
	
	public Boolean isRemembered(){
		return mIsRemembered;
	}
	
	public void setRemebered(Boolean isRemembered){
		mIsRemembered = isRemembered;
	}
}
