package com.pridaza.wifi2ir;

/**
 * A Wi-Fi module that answered a query; handed to the page as JSON.
 */
public class ModuleInfo {
	private String moduleIP;
	private String mac;
	private String extraInfo;

	public String getModuleIP() {
		return moduleIP;
	}

	public void setModuleIP(String moduleIP) {
		this.moduleIP = moduleIP;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
}
