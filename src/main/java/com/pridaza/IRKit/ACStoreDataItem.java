package com.pridaza.IRKit;

/**
 * One saved setting of an AC remote, as getACStoreDatas gives it and restoreACStoreDatas takes it
 * back: the same fields as remote_nat's StoreData.
 */
public class ACStoreDataItem {
	public String mode;
	public String value;
	public int state;
}
