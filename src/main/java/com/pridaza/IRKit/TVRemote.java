/*
 * Drives a single IRTVRemote. transmitIR builds one wave for a key and sends it at that key's
 * carrier frequency. beginTransmitIR sends once, then starts a thread that keeps resending while
 * _continueSend is true; endTransmitIR clears the flag to stop it. The number of repeat frames
 * depends on _repeatCount, which is raised to 3 for formats listed in
 * Global.IRFormatRequestRepeat. The module and brand names are kept exactly as passed in.
 */
package com.pridaza.IRKit;

import com.pridaza.remote_nat.irformat.IRFormat;
import com.pridaza.remote_nat.remote.IRTVKey;
import com.pridaza.remote_nat.remote.IRTVRemote;

import java.util.ArrayList;

class TVRemote implements BIRRemote, ConstValue, ConstValueInt {
	private IRTVRemote _tvRemote;
	private String _module, _brand;
	/**
	 * volatile so the resend thread sees the false written by endTransmitIR.
	 */
	private volatile boolean _continueSend;
	/**
	 * Read by IrWaveWithRepeat, which turns it into a number of repeat frames appended after the
	 * normal frame.
	 */
	private int _repeatCount = 1;
	
	TVRemote(String module, String brand, IRTVRemote tvRemote) {
		_module = module;
		_brand = brand;
		_tvRemote = tvRemote;
	}

	@Override
	public String[] getAllKeys() {
		// Key names are returned in the order given by getAllSupportedKeys.
		ArrayList<IRTVKey> keys = _tvRemote.getAllSupportedKeys();
		String[] sKeys = new String[keys.size()];
		int i = 0;
		for (IRTVKey k : keys) {
			sKeys[i] = k.getKeyName();
			i++;
		}
		return sKeys;
	}

	@Override
	public int transmitIR(String keyID, String option) {
		int[] irWave = IrWaveWithRepeat(keyID);
		if (irWave == null) {
			// Returned when the remote has no format for the key; nothing is sent.
			return 16;
		} else {
			int carrierFreq = _tvRemote.getCarrierFrequencyByKeyID(keyID);
			// The hardware's return value is passed straight back to the caller.
			return IRKit._irHw.SendIR(carrierFreq, irWave);
		}
	}

	private int[] IrWaveWithRepeat(String keyID) {
		int[] normal;
		IRFormat f = _tvRemote.getFormatByKeyID(keyID);
		if (f == null) {
			normal = null;
		} else {
			String irFormat = f.getFormatID();
			int repCount = _repeatCount;
			// A listed format with a count below 3 is lifted to 3; a larger count is kept.
			if (Global.IRFormatRequestRepeat != null && Global.IRFormatRequestRepeat.contains(irFormat) && repCount < 3) {
				repCount = 3;
			}
			// Worked counts: 0 gives no repeat frame, 1 or 2 give one, 3 gives two, 5 gives four.
			// A negative count skips the decrement and the loop then runs zero times.
			if (repCount > 1) {
				repCount = repCount - 1;
			}
			normal = _tvRemote.getKeyDataArrayByKeyID(keyID,
					IRTVRemote.KEY_TYPE_NORMAL);
			if (repCount != 0 ) {
				int[] rep = _tvRemote.getKeyDataArrayByKeyID(keyID,
						IRTVRemote.KEY_TYPE_REPEAT);
				for (int i = 0; i < repCount; i++) {
					normal = util.CombineIRWave(normal, rep);
				}
			}
			
			// The release frame is appended after all repeat frames.
			if (_tvRemote.hasReleaseFrame(keyID)) {
				int[] release = _tvRemote.getKeyDataArrayByKeyID(keyID,
						IRTVRemote.KEY_TYPE_RELEASE);
				normal = util.CombineIRWave(normal, release);
			}
		}
		return normal;
	}

	@Override
	public int beginTransmitIR(String keyId) {
        // The wave is built once and reused by the resend thread, so a later setRepeatCount does
        // not change it.
        int[] irWave = IrWaveWithRepeat(keyId);
        if (irWave == null) {
            return 16;
        } else {
            final int carrierFreq = _tvRemote.getCarrierFrequencyByKeyID(keyId);
            // The first send is synchronous and its result is ignored; the method returns 0
            // whenever a wave exists.
            IRKit._irHw.SendIR(carrierFreq, irWave);
            _continueSend = true;
            // resend every 300 ms until endTransmitIR() is called
            new Thread(new Runnable() {
                public void run() {
                    while (_continueSend) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            // An interrupt ends the resend loop without clearing _continueSend.
                            e.printStackTrace();
                            return;
                        }
                        IRKit._irHw.SendIR(carrierFreq, irWave);
                    }
                }
            }).start();
            return 0;
        }
	}

	@Override
	public void endTransmitIR() {
		// The thread sees this on its next check, so one more send can still follow this call.
		_continueSend = false;
		
	}

	@Override
	public String getModuleName() {
		return _module;
	}

	@Override
	public String getBrandName() {
		return _brand;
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
		// Takes effect the next time a wave is built.
		_repeatCount = count;
	}

	@Override
	public int getRepeatCount() {
		return _repeatCount;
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
	public void setOffTime(int hour, int minute, int sec) {}

	@Override
	public void setOnTime(int hour, int minute, int sec) {}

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
