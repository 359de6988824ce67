package com.pridaza.remote_nat.ac.engine;

/**
 * One wave of an AC combine: carrier frequency in Hz and durations in us, mark first.
 */
public class WaveData {
	public int freq;
	public int[] wave;
}
