/*
 * A one-key BIRRemote for checking the IR path: transmitIR builds the fixed test wave and sends
 * it. The name methods return "TEST", and the remaining members return null, false, 0 or 3, or do
 * nothing.
 */
package com.pridaza.IRKit;

/**
 * A remote with one key, "IR_KEY_TEST", that sends a fixed 38 kHz test wave (an NEC-style frame,
 * custom code 0x00FF, key code 0x00) through the current IR hardware. It needs no IR cloud.
 */
class TestRemote implements BIRRemote {
	static final String TEST_KEY = "IR_KEY_TEST";
	private static final int FREQ = 38000;

	static int[] testWave() {
		// The 68 entries are the leader pair, then 32 mark-space pairs, then a closing mark and
		// space.
		int[] wave = new int[68];
		wave[0] = 9000;
		wave[1] = 4500;
		// Bits go out lowest first. Bits 0-7 are 0xFF and bits 8-15 are 0x00, which gives custom
		// code 0x00FF. Bits 16-23 are the key 0x00, and bits 24-31 are its inverse 0xFF.
		int bits = 0x00FF | (0xFF << 24);
		for (int i = 0; i < 32; i++) {
			wave[2 + i * 2] = 560;
			// Each bit is a 560 mark, then a space of 1690 for a 1 or 560 for a 0. For example, i
			// = 0 sets wave[3] = 1690 and i = 8 sets wave[19] = 560.
			wave[3 + i * 2] = ((bits >> i) & 1) == 1 ? 1690 : 560;
		}
		wave[66] = 560;
		wave[67] = 40000;
		return wave;
	}

	@Override
	public String getModuleName() {
		return "TEST";
	}

	@Override
	public String getBrandName() {
		return "TEST";
	}

	@Override
	public String[] getAllKeys() {
		return new String[] { TEST_KEY };
	}

	@Override
	public int transmitIR(String keyId, String option) {
		// Any other key id, null included, sends nothing and returns 16.
		if (!TEST_KEY.equals(keyId)) {
			return 16;
		}
		return IRKit._irHw.SendIR(FREQ, testWave());
	}

	@Override
	public int setKeyOption(String keyID, String option) {
		return 3;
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
	public int beginTransmitIR(String keyId) {
		return 3;
	}

	@Override
	public void endTransmitIR() {
	}

	@Override
	public void setOnTime(int h, int m, int s) {
	}

	@Override
	public void setOffTime(int h, int m, int s) {
	}

	@Override
	public String[] getTimerKeys() {
		return null;
	}

	@Override
	public BIRGUIFeature getGuiFeature() {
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
	public ACStoreDataItem[] getACStoreDatas() {
		return null;
	}

	@Override
	public boolean restoreACStoreDatas(ACStoreDataItem[] storeDatas) {
		return false;
	}
}
