/*
 * Describes one key of one remote for the picker: load records the remote and key ID, then passes
 * both to native code, and isEqual compares keys by format ID, custom code and key code.
 */
package com.pridaza.remote_nat.picker;

import com.pridaza.remote_nat.irdata.IRRemote;
import com.pridaza.remote_nat.remote.IFormatConstants;

import java.io.Serializable;

public class IRPickerKey implements IFormatConstants, Serializable {
	private static final long serialVersionUID = 4005305917596445301L;

	static
	{
		natInit();
	}
	
	private IRRemote 	mIRRemote = null;
	private String 		mKeyId = null;
	private String		mFormatId = null;
	/**
	 * The Java code here never assigns this, mKeyCode or mFormatId, so they keep -1, -1 and null
	 * unless native code sets them.
	 */
	private long 		mCustomCode = -1;
	private int 		mKeyCode = -1;

	public IRRemote getIRRemote() {
		return mIRRemote;
	}

	public String getRemoteId() {
		return (mIRRemote!=null) ? mIRRemote.getID() : null;
	}

	public String getKeyId() {
		return mKeyId;
	}
	
	/**
	 * Remote and key ID are ignored, so keys from different remotes match when they send the same
	 * code; format IDs compare case-insensitively.
	 */
	public Boolean isEqual(IRPickerKey pickerKey) {
		if (pickerKey.getForamtId().equalsIgnoreCase(mFormatId)
				&& (pickerKey.getCustomCode() == mCustomCode) && (pickerKey.getKeyCode() == mKeyCode)) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean load(IRRemote irRemote, String keyId) {
		mIRRemote = irRemote;
		mKeyId = keyId;
		return natLoad(irRemote, keyId);
	}

	public String getForamtId() {
		return mFormatId;
	}

	public long getCustomCode() {
		return mCustomCode;
	}

	public int getKeyCode() {
		return mKeyCode;
	}


	private static final native void natInit();	
	private native boolean natLoad(IRRemote irRemote, String keyId);
}
