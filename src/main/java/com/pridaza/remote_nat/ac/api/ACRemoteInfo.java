package com.pridaza.remote_nat.ac.api;

/**
 * Names of an AC remote: its model id and maker.
 */
public class ACRemoteInfo {
	public String id;
	public String maker;
}
