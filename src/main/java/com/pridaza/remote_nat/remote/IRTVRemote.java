/*
 * Wraps a native remote-control object whose peer is created by nativeConstruct in either
 * constructor, which throws RuntimeException if that fails. The two-argument constructor then
 * passes the IRRemote and its formats, as an array, to natInitThis and keeps the model id and the
 * format list. Each per-key query (carrier frequency, IR format, repeat or release frame presence,
 * key data array) is answered by a native call keyed by the key id string. finalize hands the peer
 * back through nativeFinalize.
 */
package com.pridaza.remote_nat.remote;

import com.pridaza.remote_nat.irdata.IRRemote;
import com.pridaza.remote_nat.irformat.IRFormat;

import java.util.ArrayList;

public class IRTVRemote {
	/**
	 * Values for the keyType argument of getKeyDataArrayByKeyID, passed unchanged to native code.
	 */
	public static int KEY_TYPE_NORMAL = 0;
	public static int KEY_TYPE_REPEAT = 1;
	public static int KEY_TYPE_RELEASE = 2;

	private String _modelId;

	/**
	 * Holds the list given to the two-argument constructor; stays null after the no-argument
	 * constructor.
	 */
	private ArrayList<IRFormat> fIrFormatList = null;
	private ArrayList<IRTVKey> fAllkeys = null;

	private int mNativeContext;

	static {
		natInit();
	}

	private final static native void natInit();

	private final native boolean nativeConstruct();

	private final native void nativeFinalize();
	private final native boolean natInitThis(IRRemote irr, IRFormat[] irf);

	/**
	 * The native peer is built before natInitThis so it exists when the remote data is handed
	 * over; if construction fails, irr and the list are never read.
	 */
	public IRTVRemote(IRRemote irr,ArrayList<IRFormat> irformatlist) {
		mNativeContext = 0;
		if (!nativeConstruct())
			throw new RuntimeException("can't creat native Obj");
		// Presizing the array makes toArray fill it in list order rather than allocate a new one.
		IRFormat[] irf = new IRFormat[irformatlist.size()];
		irformatlist.toArray(irf);
		_modelId = irr.getID();
		natInitThis(irr,irf);
		fIrFormatList = irformatlist;
	}

	public IRTVRemote() {
		mNativeContext = 0;
		if (!nativeConstruct())
			throw new RuntimeException("can't creat native Obj");
		fIrFormatList = null;
	}

	protected void finalize() {
		nativeFinalize();
	}

	/**
	 * The native value passes through getConvertedCarrierFrequency, which returns it unchanged.
	 */
	public int getCarrierFrequencyByKeyID(String keyID) {
		return getConvertedCarrierFrequency(
				natGetCarrierFrequencyByKeyId(keyID));
	}

	private int getConvertedCarrierFrequency(int rawFreq) {
		return rawFreq;
	}

	/**
	 * While fAllkeys is null, each call builds a new list from the native array, in native order;
	 * an empty array gives an empty list.
	 */
	public ArrayList<IRTVKey> getAllSupportedKeys() {

		if (fAllkeys == null) {
			IRTVKey[] keys = natGetAllSupportKeys();
			ArrayList<IRTVKey> newKeys = new ArrayList<IRTVKey>();
			for (IRTVKey k : keys)
				newKeys.add(k);
			return newKeys;
		} else {
			return fAllkeys;
		}
	}

	/**
	 * A key id for which native code returns no format reports false; hasReleaseFrame follows the
	 * same rule.
	 */
	public boolean hasRepeatFrame(String keyID) {
		IRFormat format = getIRFormatByKeyId(keyID);
		if (format != null)
			return format.hasRepeatFrame();
		else
			return false;
	}

	public boolean hasReleaseFrame(String keyID) {
		IRFormat format = getIRFormatByKeyId(keyID);
		if (format != null)
			return format.hasReleaseFrame();
		else
			return false;
	}

	public IRFormat getFormatByKeyID(String keyID) {
		return natGetIRFormatByKeyId(keyID);
	}

	private IRFormat getIRFormatByKeyId(String keyid) {
		return natGetIRFormatByKeyId(keyid);
	}

	/**
	 * keyType should be one of the KEY_TYPE constants; the returned array comes straight from
	 * native code.
	 */
	public int[] getKeyDataArrayByKeyID(String keyID, int keyType) {
		return getGeneralKeyDataArrayByKeyID(keyID, keyType);
	}

	private int[] getPridazaDataArrayByKeyID(String keyID, int keyType) {
		return null;
	}

	private int[] getHTCDataArrayByKeyID(String keyID, int keyType) {
		int[] keyArray = getGeneralKeyDataArrayByKeyID(keyID, keyType);
		if (keyArray.length != 0) {
			int carrierFreq1M = getCarrierFrequencyByKeyID(keyID);
			carrierFreq1M = getConvertedCarrierFrequency(carrierFreq1M);

			// convert each duration into a count of carrier cycles, never 0
			for (int i = 0; i < keyArray.length; i++) {
				double tmpValue = ((double) keyArray[i]) * carrierFreq1M / 1000000.0;
				keyArray[i] = (int) Math.round(tmpValue);
				if (keyArray[i] == 0) {
					keyArray[i] = 1;
				}
			}
		}
		return keyArray;
	}

	private int[] getGeneralKeyDataArrayByKeyID(String keyID, int keyType) {
		return natGetGeneralKeyDataArrayByKeyID(keyID,keyType);
	}

	/**
	 * Null after the no-argument constructor, which never sets it.
	 */
	public String getModelId() {
		return _modelId;
	}

	private final native int[] natGetGeneralKeyDataArrayByKeyID(String keyID,
			int keyType);

	private final native int natGetCarrierFrequencyByKeyId(String keyID);

	private final native IRTVKey[] natGetAllSupportKeys();

	private final native IRFormat natGetIRFormatByKeyId(String keyid);
}
