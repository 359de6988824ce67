/*
 * Implements ACFun by delegating to a native engine built from an ACRemoteData model, which the
 * constructor hands over once through natSetup. Most methods forward directly to a native call. A
 * few adapt the result: they map a numeric display type to an enum, turn a failed key hit into an
 * ACFunError, and wrap active key ids in ActiveKey objects. finalize releases the native engine.
 */
package com.pridaza.remote_nat.ac.engine;

import com.pridaza.remote_nat.ac.api.ACFun;
import com.pridaza.remote_nat.ac.api.ACFunError;
import com.pridaza.remote_nat.ac.api.ACRemoteInfo;
import com.pridaza.remote_nat.ac.api.ActiveKey;
import com.pridaza.remote_nat.ac.api.GUIFeature;
import com.pridaza.remote_nat.ac.api.KeyOption;
import com.pridaza.remote_nat.ac.api.StoreData;
import com.pridaza.remote_nat.ac.api.TimerRange;
import com.pridaza.remote_nat.ac.irdata.ACRemoteData;

public class ACEng implements ACFun {

	/**
	 * natSetup runs only after the native object exists. If construction fails, the exception
	 * stops the constructor, so the data is never attached.
	 */
	public ACEng(ACRemoteData ac) {
		if (!nativeConstruct()) {
			throw new RuntimeException("can't creat native Obj of ACRemoteData");
		}
		natSetup(ac);
	}

	protected void finalize() {
		nativeFinalize();
	}

	@Override
	public GUIFeature GetGuiFeature() throws ACFunError {
		// The native result carries the display type as an int. Values 0, 1 and 2 map to NO, Yes
		// and Always, and any other value leaves displayType as the native call returned it.
		GUIDisplayF_xxx feature = natGetGuiFeature();
		switch (feature.idisplayType) {
		case 0:
			feature.displayType = GUIFeature.Display.NO;
			break;
		case 1:
			feature.displayType = GUIFeature.Display.Yes;
			break;
		case 2:
			feature.displayType = GUIFeature.Display.Always;
			break;
		}
		return feature;
	}

	@Override
	public ACRemoteInfo GetRemoteInfo() {
		return natGetRemoteInfo();
	}

	@Override
	public void KeyHit(String keyId, String keyOptionId) throws ACFunError {
		// The native call reports failure only by returning false. The message names the key, and
		// also the option when one was given.
		if (!natKeyHit(keyId, keyOptionId)) {
			if (keyOptionId == null) {
				throw new ACFunError(ACFunError.Error.KeyHitFail, String.format(
						"Hit key %s without option", keyId));
			} else {
				throw new ACFunError(ACFunError.Error.KeyHitFail, String.format(
						"Hit key %s with option %s", keyId, keyOptionId));
			}
		}

	}

	@Override
	public void KeyRelease() throws ACFunError {

	}

	@Override
	public void SetOffTime(int h, int m, int s) throws ACFunError {
		// The native call returns nothing, so no ACFunError is thrown here; the same holds for
		// SetOnTime and SetRTC.
		natSetOffTime(h, m, s);
	}

	@Override
	public void SetOnTime(int h, int m, int s) throws ACFunError {
		natSetOnTime(h, m, s);
	}

	@Override
	public void SetRTC(int h, int m, int s) throws ACFunError {
		natSetRTC(h, m, s);

	}

	@Override
	public String[] GetAllKeys() throws ACFunError {
		return natGetAllKeys();
	}

	@Override
	public KeyOption GetKeyOption(String keyid) throws ACFunError {
		// Two separate native queries give the current option index and the option list.
		KeyOption option = new KeyOption();
		option.currentOtpion = natGetKeyCurrentOption(keyid);
		option.options = natGetKeyOption(keyid);
		option.keyId = keyid;
		return option;
	}

	@Override
	public ActiveKey[] GetActiveKeys() throws ACFunError {
		// Each id returned as active becomes an ActiveKey with enable set to true; for ids A and B
		// the result has two entries in that order.
		String[] keys = natGetActiveKeys();
		ActiveKey[] activeKeys = new ActiveKey[keys.length];
		int i = 0;
		for (String k : keys) {
			activeKeys[i] = new ActiveKey();
			activeKeys[i].enable = true;
			activeKeys[i].keyId = k;
			i++;
		}
		return activeKeys;
	}

	@Override
	public String[] GetActiveKeys_str() throws ACFunError {
		// Returns the same native list as GetActiveKeys, without wrapping it.
		return natGetActiveKeys();
	}

	@Override
	public boolean IsKeyActive(String keyid) throws ACFunError {
		return natIsKeyActive(keyid);
	}

	@Override
	public boolean IsKeyEnable(String keyid) throws ACFunError {
		return false;
	}

	@Override
	public String[] GetAllTimers() throws ACFunError {
		return natGetAllTimers();
	}

	@Override
	public int[] GetIRWave() {
		return natGetIRWave();
	}

	@Override
	public int GetFreq() {
		return natGetFreq();
	}

	@Override
	public TimerRange[] GetTimerRange() throws ACFunError {
		return natGetTimerRange();
	}

	@Override
	public StoreData[] GetRestoreData() {
		return natGetRestoreData();
	}
	
	@Override
	public boolean RestoreData(StoreData[] sd) {
		return natRestoreData(sd);
	}

	private native boolean natRestoreData(StoreData[] sd);

	private native StoreData[] natGetRestoreData();

	private native int natGetFreq();

	private native void natSetup(ACRemoteData ac);

	private native GUIDisplayF_xxx natGetGuiFeature();

	private native ACRemoteInfo natGetRemoteInfo();

	private native boolean natKeyHit(String keyId, String keyOptionId);

	private native void natSetOffTime(int h, int m, int s);

	private native void natSetOnTime(int h, int m, int s);

	private native void natSetRTC(int h, int m, int s);

	private native String[] natGetAllKeys();

	private native String[] natGetKeyOption(String keyid);

	private native int natGetKeyCurrentOption(String keyid);

	private native String[] natGetActiveKeys();

	private native boolean natIsKeyActive(String keyid);

	private native int[] natGetIRWave();

	private native String[] natGetAllTimers();

	private native TimerRange[] natGetTimerRange();

	private final native void nativeFinalize();

	private static final native void natInit();

	private final native boolean nativeConstruct();

	private int mNativeContext = 0;
	static {
		natInit();
	}
}
