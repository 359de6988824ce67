/*
 * Turns a WiFi capability string into one of the AuthMode byte codes plus a matching display
 * string, using substring tests run once in the constructor; the results are then only read
 * through the two getters.
 */
package com.pridaza.wifi2ir;

public class WiFiAuthMode {
	public static byte AuthModeOpen = 0;    // OPEN
	public static byte AuthModeShared = 1;  // SHARED
	public static byte AuthModeAutoSwitch = 2;   // AUTOWEP
	public static byte AuthModeWPA = 3;          // WPA
	public static byte AuthModeWPAPSK = 4;       // WPAPSK
	public static byte AuthModeWPANone = 5;      // WPANONE
	public static byte AuthModeWPA2 = 6; // WPA2
	public static byte AuthModeWPA2PSK = 7; // WPA2PSK
	public static byte AuthModeWPA1WPA2 = 8; // WPA1WPA2
	public static byte AuthModeWPA1PSKWPA2PSK = 9;   // WPA1PSKWPA2PSK
	
	private String mWiFiCapabilityString;
	private String mAuthString;
	private byte mAuthMode;
	
	/**
	 * capString must be non-null, because parseCapString calls contains on it.
	 */
	public WiFiAuthMode(String capString){
		mWiFiCapabilityString = capString;
		parseCapString(mWiFiCapabilityString);
	}
	
	public byte getAuthMode(){
		return mAuthMode;
	}
	
	public String getAuthModeString(){
		return mAuthString;
	}
	
	/**
	 * Precedence: WEP beats all, then PSK beats EAP, and within each the combined case comes
	 * before WPA2 alone and WPA alone. Example: "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" holds both
	 * PSK tokens, so it gives "WPA-PSK WPA2-PSK" and code 9. "WPA2-PSK" does not contain
	 * "WPA-PSK", so the two tests stay independent.
	 */
	private void parseCapString(String capString){
		boolean WpaPsk = capString.contains("WPA-PSK");
		boolean Wpa2Psk = capString.contains("WPA2-PSK");
		boolean Wpa = capString.contains("WPA-EAP");
		boolean Wpa2 = capString.contains("WPA2-EAP");
		
		// AuthModeOpen as default value.
		if (capString.contains("WEP")){
			this.mAuthString = "OPEN-WEP";
			// WEP shares code 0 with an unsecured network; only the string "OPEN-WEP" tells them
			// apart.
			this.mAuthMode = AuthModeOpen;
		}
		else {
			if (WpaPsk && Wpa2Psk){
				this.mAuthString ="WPA-PSK WPA2-PSK";
				this.mAuthMode = AuthModeWPA1PSKWPA2PSK;
			}
			else if (Wpa2Psk){
				this.mAuthString = "WPA2-PSK";
				this.mAuthMode = AuthModeWPA2PSK;
			}
			else if (WpaPsk){
				this.mAuthString = "WPA-PSK";
				this.mAuthMode = AuthModeWPAPSK;
			}
			else if (Wpa && Wpa2){
				this.mAuthString = "WPA-EAP WPA2-EAP";
				this.mAuthMode = AuthModeWPA1WPA2;
			}
			else if (Wpa2){
				this.mAuthString = "WPA2-EAP";
				this.mAuthMode = AuthModeWPA2;
			}
			else if (Wpa){
				this.mAuthString = "WPA-EAP";
				this.mAuthMode = AuthModeWPA;
			}
			else {
				// Any string without WEP, PSK or EAP tokens, including an empty one, lands here.
				this.mAuthString = "OPEN";
				this.mAuthMode = AuthModeOpen;
			}
		}
	}
}
