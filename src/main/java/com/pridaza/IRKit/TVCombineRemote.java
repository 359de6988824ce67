/*
 * Sends one key through every remote in a set in a single hardware call. For each IRTVRemote that
 * has a format for the key, transmitIR builds a wave: the normal frame, then two repeat frames if
 * the format is listed in Global.IRFormatRequestRepeat, then a release frame if one exists. It
 * collects the matching carrier frequencies in a parallel list and passes both lists to
 * IRKit._irHw.sendMultipIR. The key list and brand name come from the IRTVRemoteSets given at
 * construction. Most of the other interface methods return fixed values or do nothing;
 * beginTransmitIR returns 3 without sending anything.
 */
package com.pridaza.IRKit;

import com.pridaza.remote_nat.irformat.IRFormat;
import com.pridaza.remote_nat.remote.IRTVRemote;
import com.pridaza.remote_nat.remotesets.IRTVRemoteSets;

import java.util.ArrayList;

public class TVCombineRemote implements BIRRemote, ConstValue, ConstValueInt
{
	/**
	 * One remote per candidate model; transmitIR visits them in array order.
	 */
	private IRTVRemote _tvRemoteSet[];
	/**
	 * Used only for key IDs and the brand name; the waves come from _tvRemoteSet.
	 */
	private IRTVRemoteSets _tvRemoteFormats;
	
	TVCombineRemote(IRTVRemote tvRemoteSet[],
					IRTVRemoteSets tvRemoteFormats)
	{
		_tvRemoteSet = tvRemoteSet;
		_tvRemoteFormats = tvRemoteFormats;
	}
	
	@Override
	public String[] getAllKeys() {
		return _tvRemoteFormats.getKeyIDs();
	}

	@Override
	public int transmitIR(String keyID, String option) {
		// Sized for the case where every remote knows the key; index counts the slots that are
		// actually filled.
		int IRCarrierFreqs[] = new int[_tvRemoteSet.length];
		int index = 0;
		ArrayList<int[]> irWaves = new ArrayList<int[]>();
		for (IRTVRemote tvRemote : _tvRemoteSet) {
			// Null when this remote has no format for the key; such a remote adds nothing to
			// either list.
			int[] irWave = IrWaveWithRepeat(keyID, tvRemote);
			if (irWave != null) {
				int carrierFreq = tvRemote.getCarrierFrequencyByKeyID(keyID);
				IRCarrierFreqs[index] = carrierFreq;
				index++;
				irWaves.add(irWave);
			}
		}
		
		// Trimmed copy so that frequencies line up one-to-one, in order, with the waves in irWaves.
		// For example, with 3 remotes of which 2 know the key, index is 2.
		int newIRCarrierFreqs[] = new int[index];
		for (int i = 0; i < index; i++) {
			newIRCarrierFreqs[i] = IRCarrierFreqs[i];
		}
		
		// Called even when no remote knows the key, in which case both arrays are empty.
		IRKit._irHw.sendMultipIR(newIRCarrierFreqs, irWaves);


		// The send's outcome is not inspected; the method returns 0 whatever happened.
		return 0;
	}

	private int[] IrWaveWithRepeat(String keyID, IRTVRemote tvRemote) {
		IRFormat f = tvRemote.getFormatByKeyID(keyID);
		int[] normal;
		if (f == null) {
			normal = null;
		} else {
			String irFormat = tvRemote.getFormatByKeyID(keyID).getFormatID();

			normal = tvRemote.getKeyDataArrayByKeyID(keyID,
					IRTVRemote.KEY_TYPE_NORMAL);
			int repCount = 0;
			// The repeat count is fixed here, so setRepeatCount has no effect: a listed format
			// yields normal, repeat, repeat; any other format yields the normal frame alone.
			if (Global.IRFormatRequestRepeat != null && Global.IRFormatRequestRepeat.contains(irFormat)) {
				repCount = 2;
			}
			if (repCount > 0) {
				int[] rep = tvRemote.getKeyDataArrayByKeyID(keyID,
						IRTVRemote.KEY_TYPE_REPEAT);
				for (int i = 0; i < repCount; i++) {
					normal = util.CombineIRWave(normal, rep);
				}
			}
			// Any release frame goes last, after the repeats.
			if (tvRemote.hasReleaseFrame(keyID)) {
				int[] release = tvRemote.getKeyDataArrayByKeyID(keyID,
						IRTVRemote.KEY_TYPE_RELEASE);
				normal = util.CombineIRWave(normal, release);
			}
		}
		return normal;
	}

	@Override
	public int beginTransmitIR(String keyId) {
		return 3;
	}

	@Override
	public void endTransmitIR() {
		
	}

	@Override
	public String getModuleName() {
		return null;
	}

	@Override
	public String getBrandName() {
		return _tvRemoteFormats.getBrandName();
	}

	@Override
	public String[] getActiveKeys() {
		return null;
	}

	@Override
	public BIRKeyOption getKeyOption(String keyID) {
		return null;
	}

	@Override
	public void setRepeatCount(int count) {
		
	}

	@Override
	public int getRepeatCount() {
		return 0;
	}

	@Override
	public BIRGUIFeature getGuiFeature() {
		return null;
	}

	@Override
	public String[] getTimerKeys() {
		return null;
	}

	@Override
	public void setOffTime(int hour, int minute, int sec) {
		
	}

	@Override
	public void setOnTime(int hour, int minute, int sec) {
		
	}

	@Override
	public ACStoreDataItem[] getACStoreDatas() {
		return null;
	}

	@Override
	public boolean restoreACStoreDatas(ACStoreDataItem[] storeDatas) {
		return false;
	}

	@Override
	public int setKeyOption(String keyId, String option) {
		return 3;
	}

}
