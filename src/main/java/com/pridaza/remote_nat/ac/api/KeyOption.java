package com.pridaza.remote_nat.ac.api;

/**
 * The options of an AC key and the index of its current one.
 */
public class KeyOption {
	public String keyId;
	public String[] options;
	public int currentOtpion;
}
