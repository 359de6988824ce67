package com.pridaza.remote_nat.ac.api;

/**
 * One saved setting of an AC engine: mode is the key id, value its current option id, state the
 * option's index.
 */
public class StoreData {
	public String mode;
	public String value;
	public int state;

	private static native void natInit();

	static {
		natInit();
	}
}
