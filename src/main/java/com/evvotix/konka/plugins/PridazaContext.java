/*
 * Holds process-wide registries of remotes and TV pickers, keyed by string, which the plugin
 * classes query with the key at argument 1.
 */
package com.evvotix.konka.plugins;

import com.pridaza.IRKit.BIRRemote;
import com.pridaza.IRKit.BIRTVPicker;

import java.util.HashMap;
import java.util.Map;

public class PridazaContext {
	
	
	/**
	 * Created eagerly as the single instance; the private constructor blocks any other.
	 */
	public final static PridazaContext instance = new PridazaContext();
	
	private PridazaContext(){
		
	}
	/**
	 * In these plain HashMaps, storing under an existing key replaces the old entry, and an
	 * unknown key returns null, which the plugins turn into error 100.
	 */
	private Map<String, BIRRemote> _BIRRemoteItems = new HashMap<String, BIRRemote>();
	private Map<String, BIRTVPicker> _BIRTVPickerItems = new HashMap<String, BIRTVPicker>();
	
	public void setBIRRemote(String key, BIRRemote value) {
		_BIRRemoteItems.put(key, value);
	}
	
	public BIRRemote getBIRRemote(String key) {
		return _BIRRemoteItems.get(key);
	}
	
	public void setBIRTVPicker(String key, BIRTVPicker value) {
		_BIRTVPickerItems.put(key, value);
	}
	
	public BIRTVPicker getBIRTVPicker(String key) {
		return _BIRTVPickerItems.get(key);
	}
	
	
	
}
