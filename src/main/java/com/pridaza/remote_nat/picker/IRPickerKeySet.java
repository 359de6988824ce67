/*
 * Groups picker keys that carry the same code, with the first key added as the reference:
 * addIfEqual admits a key only if it equals that first key, and the getters read format, codes and
 * key ID from it, returning null or -1 while empty.
 */
package com.pridaza.remote_nat.picker;

import java.util.ArrayList;

public class IRPickerKeySet {
	private ArrayList<IRPickerKey> mIrPickerKeyList = new ArrayList<IRPickerKey>();

	public IRPickerKeySet() {
		
	}

	/**
	 * An empty set takes any non-null key; e.g. after a first key with custom code 1 and key code
	 * 5, a key with key code 6 returns false and the caller starts another set.
	 */
	public Boolean addIfEqual(IRPickerKey pickerKey) {
		if (pickerKey != null) {
			IRPickerKey existingPickerKey = null;
			if (mIrPickerKeyList.size() == 0) {
				mIrPickerKeyList.add(pickerKey);
				return true;
			} else {
				existingPickerKey = mIrPickerKeyList.get(0);
				if (existingPickerKey.isEqual(pickerKey)) {
					mIrPickerKeyList.add(pickerKey);
					return true;
				}
			}
		}
		return false;
	}

	public int getRemoteCount() {
		return mIrPickerKeyList.size();
	}
	public ArrayList<String> getRemoteIDList() {
		ArrayList<String> remoteIdList = new ArrayList<String>();
		for (IRPickerKey pickerKey : mIrPickerKeyList) {
			remoteIdList.add(pickerKey.getRemoteId());
		}
		return remoteIdList;
	}

	public String getFormatId() {
		return (getRemoteCount() > 0) ? mIrPickerKeyList.get(0).getForamtId() : null;
	}

	public long getCustomCode() {
		return  (getRemoteCount() > 0) ? mIrPickerKeyList.get(0).getCustomCode() : -1;
	}

	public int getKeyCode() {
		return (getRemoteCount() > 0) ? mIrPickerKeyList.get(0).getKeyCode() : -1;
	}

	public String getKeyId() {
		return (getRemoteCount() > 0) ? mIrPickerKeyList.get(0).getKeyId() : null;
	}

	/**
	 * Returns the live list, so changes to it alter this set.
	 */
	public ArrayList<IRPickerKey> getPickerKeyList() {
		return mIrPickerKeyList;
	}
}
