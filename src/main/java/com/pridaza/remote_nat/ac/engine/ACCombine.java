/*
 * Java handle over a native combiner object. The constructor creates the native object, create
 * loads XML files into it, and later calls hit keys, read options and waves, and save or restore
 * state. Every public method forwards straight to a native method, and finalize releases the
 * native object.
 */
package com.pridaza.remote_nat.ac.engine;

import com.pridaza.remote_nat.ac.api.KeyOption;
import com.pridaza.remote_nat.ac.api.StoreData;

public class ACCombine {

	/**
	 * Throws during construction if the native object cannot be made, so no instance exists
	 * without one.
	 */
	public ACCombine() {
		if (!nativeConstruct()) {
			throw new RuntimeException("can't creat native Obj of ACCombine");
		}
	}

	protected void finalize() {
		nativeFinalize();
	}

	public boolean create(String[] xmlPath, boolean encpy) {
		return natCreate(xmlPath, encpy);
	}

	public void KeyHit(String keyId, String keyOptionId) {
		natKeyHit(keyId, keyOptionId);
	}

	public String[] GetAllKeys() {
		return natGetAllKeys();
	}

	/**
	 * Builds the option from two separate native queries, the current option index and the option
	 * list, plus the given id.
	 */
	public KeyOption GetKeyOption(String keyid) {
		KeyOption option = new KeyOption();
		option.currentOtpion = natGetKeyCurrentOption(keyid);
		option.options = natGetKeyOption(keyid);
		option.keyId = keyid;
		return option;
	}

	/**
	 * Returns nothing, because the native call fills the caller's WaveData in place.
	 */
	public void GetIRWave(int index, WaveData data) {
		natGetIRWave(index, data);
	}

	public int length() {
		return natGetLength();
	}

	public StoreData[] GetRestoreData() {
		return natGetRestoreData();
	}

	public boolean RestoreData(StoreData[] sd) {
		return natRestoreData(sd);
	}

	private native boolean natRestoreData(StoreData[] sd);

	private final native void natGetIRWave(int index, WaveData data);

	private final native String[] natGetAllKeys();

	private final native void natKeyHit(String keyId, String keyOptionId);

	private final native String[] natGetKeyOption(String keyid);

	private final native int natGetKeyCurrentOption(String keyid);

	private final native int natGetLength();

	private final native boolean natCreate(String[] xmlPath, boolean encpy);

	private native StoreData[] natGetRestoreData();

	private final native void nativeFinalize();

	private static final native void natInit();

	private final native boolean nativeConstruct();

	private int mNativeContext = 0;
	static {
		natInit();
	}
}
