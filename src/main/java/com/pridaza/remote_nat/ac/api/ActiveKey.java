/*
 * One entry of ACFun.GetActiveKeys: a key id with its enable flag.
 */
package com.pridaza.remote_nat.ac.api;

public class ActiveKey {
	public String keyId;
	public boolean enable;
}
