package com.pridaza.remote_nat.picker;

import com.pridaza.remote_nat.api.IRRemoteAPI;
import com.pridaza.remote_nat.irdata.IRRemote;
import com.pridaza.remote_nat.remotesets.IRTVRemoteSets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Groups remotes by the signal each sends for a key, and narrows the candidate remotes as key sets
 * are selected or removed.
 */
public class IRPicker {

	// Preferred key order; keys not listed here follow in their original order.
	private static String[] mDefKeySequence = {"IR_KEY_VOLUME_UP", "IR_KEY_VOLUME_DOWN", "IR_KEY_TV_AV", "IR_KEY_MENU", "IR_KEY_BACK", "IR_KEY_CHANNEL_UP", "IR_KEY_CHANNEL_DOWN", "IR_KEY_POWER_TOGGLE" };

	private IRTVRemoteSets 		mRemoteSets = null;
	private ArrayList<String> 	mKeySequence = null;	// Key ID sequence.
	private Hashtable<String, ArrayList<IRPickerKey>> 	mPickerKeyTable = null;
	private ArrayList<String>	mValidRemoteIdList = new ArrayList<String>();

	/**
	 * Load a IRTVRemoteSets object and prepare for further operations.
	 * @param remoteSets - the object to be loaded.
	 * @return TRUE if success.
	 */
	public Boolean load(IRTVRemoteSets remoteSets) {
		Boolean     bRet = false;
		if (remoteSets != null) {
			mRemoteSets = remoteSets;
			// initPickerKeys must run before resetPicker, because resetPicker reads mKeySequence
			// and mPickerKeyTable.
			initPickerKeys(mRemoteSets);
			resetPicker();
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Load a IRTVRemoteSets data from InputStream and prepare for further operations.
	 * @param inputStream - IRTVRemoteSets data to be loaded.
	 * @return TRUE if success.
	 */
	public Boolean load(InputStream inputStream) {
		try {
			// Any exception makes load return false, but mRemoteSets may already hold the newly
			// read sets.
			mRemoteSets = IRRemoteAPI.readIRRemoteSetsXML(inputStream);
			initPickerKeys(mRemoteSets);
			resetPicker();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// Derive all keys from the set of remotes and re-order the key sequence.
	private void initPickerKeys(IRTVRemoteSets remoteSets) {
		mPickerKeyTable = new Hashtable<String, ArrayList<IRPickerKey>>();
		// Find out all key ID from all IR remotes. E.g. IR_KEY_VOLUME_UP.
		ArrayList<String> allKeys = getAllKeyIDs(remoteSets);
		
		mKeySequence = reorderKeySequence(allKeys, true);
		if (mKeySequence.size() > 0) {
			ArrayList<IRRemote> remotes = mRemoteSets.getAll();
			for (String keyId : mKeySequence) {
				ArrayList<IRPickerKey> pickerKeyArray = new ArrayList<IRPickerKey>();
				for (IRRemote remote : remotes) {
					IRPickerKey	newPickerKey = new IRPickerKey();
					// Remotes that cannot load this key are left out, so a key's list can be
					// shorter than the number of remotes.
					if (newPickerKey.load(remote, keyId)) {
						pickerKeyArray.add(newPickerKey);
					}
				}
				mPickerKeyTable.put(keyId, pickerKeyArray);
			}
		}
	}

	/**
	 * Get all valid key sequence IDs which have been loaded.
	 * @return a String list of key ID
	 */
	public ArrayList<String> getKeyIdList() {
		return mKeySequence;		
	}

	/**
	 * Reset all previous selections.
	 */
	public void resetPicker() {
		mValidRemoteIdList.clear();
		// The starting candidates are the remotes that loaded the first key in the sequence; an
		// empty sequence leaves none.
		if (mKeySequence.isEmpty()) {
			return;
		}
		ArrayList<IRPickerKey> pickerKeyList = mPickerKeyTable.get(mKeySequence.get(0));
		for (IRPickerKey pickerKey : pickerKeyList) {
			mValidRemoteIdList.add(pickerKey.getRemoteId());
		}
	}

	public void setSelectedKeySet(IRPickerKeySet selectedPickerKeySet) {
		if (selectedPickerKeySet != null) {
			// Keep only valid remotes that are also in selectedPickerKeySet.
			ArrayList<String> tmpValidRemoteIdList = new ArrayList<String>();
			// Keeps the remotes in both lists, compared ignoring case, in the selected set's
			// order. A null selection changes nothing.
			for (String remoteId : selectedPickerKeySet.getRemoteIDList()) {
				for (String oldRemoteId : mValidRemoteIdList) {
					if (remoteId.equalsIgnoreCase(oldRemoteId)) {
						tmpValidRemoteIdList.add(remoteId);
					}
				}
			}
			mValidRemoteIdList = tmpValidRemoteIdList;
		}
	}

	public void removeSelectedKeySet(IRPickerKeySet selectedPickerKeySet) {
		if (selectedPickerKeySet != null) {
			ArrayList<String> newValidRemoteIdList = new ArrayList<String>();
			Boolean bMatched = false;
			// Keeps the old remotes that are not in the selected set, in their old order.
			for (String oldRemoteId : mValidRemoteIdList) {
				// Make sure we preserve only old remotes that not in selectedPickerKeySet.
				bMatched = false;
				for (String remoteId : selectedPickerKeySet.getRemoteIDList()) {
					if (remoteId.equalsIgnoreCase(oldRemoteId)) {
						// This old remote should be removed; so, we'll not add it to newValidRemoteIdList
						bMatched = true;
						break;
					}
				}
				if (!bMatched) {
					// This item can be added to newValidRemoteIdList.
					newValidRemoteIdList.add(oldRemoteId);
				}
			}
			mValidRemoteIdList = newValidRemoteIdList;
		}
	}

	public ArrayList<String> getValidRemoteIdList() {
		// Returns the current list object. The select and remove calls replace it, so a list
		// fetched earlier will not see later changes.
		return mValidRemoteIdList;
	}

	/**
	 * Get IRPickerKeySet array according to given <i>keyId</i>.
	 * @param keyId - specified key ID.
	 * @return A array of IRPickerKeySet objects.
	 */
	public ArrayList<IRPickerKeySet> getPickerKeySetList(String keyId) {
		// 1. Get IRPickerKey array by key ID.
		ArrayList<IRPickerKeySet> pickerKeySetList = new ArrayList<IRPickerKeySet>();
		// An unknown key ID gives an empty list.
		ArrayList<IRPickerKey> pickerKeys = mPickerKeyTable.get(keyId);
		if (pickerKeys != null) {
			// 2. Prepare a list of IRPickerKeySet according to pickerKeys array;
			// only remotes listed in mValidRemoteIdList are available for IRPickerKeySet.
			ArrayList<IRPickerKey> validPickerKeys = new ArrayList<IRPickerKey>();

			for (IRPickerKey pickerKey : pickerKeys) {
				// Keep only keys whose remote is still valid.
				String remoteId = pickerKey.getRemoteId();
				for (String validRemoteId : mValidRemoteIdList) {
					if (validRemoteId.equalsIgnoreCase(remoteId)) {
						validPickerKeys.add(pickerKey);
						break;
					}
				}
			} // end of for (IRPickerKey pickerKey : pickerKeys) ...
			// Each key joins the first set whose first key has the same format, custom code and
			// key code; otherwise it starts a new set. Three valid remotes, two of them sending
			// the same code, give two sets.
			for (IRPickerKey pickerKey : validPickerKeys) {
				Boolean	bFoundDuplicated = false;
				for (IRPickerKeySet tmpPickerKeySet : pickerKeySetList) {
					if (tmpPickerKeySet.addIfEqual(pickerKey)) {
						bFoundDuplicated = true;
						break;
					}
				}
				if (!bFoundDuplicated) {
					IRPickerKeySet pickerKeySet = new IRPickerKeySet();
					pickerKeySet.addIfEqual(pickerKey);
					pickerKeySetList.add(pickerKeySet);
				}
			} // end of for (IRPickerKey pickerKey : validPickerKeys) ...
			return pickerKeySetList;
		}
		else {
			// return <code>pickerKeySetList</code> which length is 0.
			return pickerKeySetList;
		}
	}

	/**
	 * Matching ignores case but keeps the original spelling. For example, [IR_KEY_MENU, IR_KEY_X,
	 * IR_KEY_VOLUME_UP] becomes [IR_KEY_VOLUME_UP, IR_KEY_MENU, IR_KEY_X].
	 */
	private ArrayList<String> reorderKeySequence(ArrayList<String> allKeys, Boolean includeAll) {
		ArrayList<String> tmpKeys = new ArrayList<String>(allKeys);
		ArrayList<String> orderedSequence = new ArrayList<String>();
		for (String keyID : mDefKeySequence) {
			for (int i = 0; i < tmpKeys.size(); i ++) {
				if (tmpKeys.get(i).equalsIgnoreCase(keyID)) {
					orderedSequence.add(tmpKeys.get(i));
					// Removing the match stops a key from being added twice, once here and again
					// with the remaining keys.
					tmpKeys.remove(i);
					break;
				}
			}
		}
		// Add rest of keys to the end of orderedSequence list.
		if (tmpKeys.size() > 0) {
			orderedSequence.addAll(tmpKeys);
		}
		return orderedSequence;
	}
	private ArrayList<String> getAllKeyIDs(IRTVRemoteSets remoteSets) {
		ArrayList<String> allKeyIDs = new ArrayList<String>();
		ArrayList<String> tmpKeyIDs;
		ArrayList<IRRemote> remoteList = remoteSets.getAll();
		for (IRRemote remote : remoteList) {
			tmpKeyIDs = remote.getAllKeyIDs();
			addNonDuplicatedItems(allKeyIDs, tmpKeyIDs);
		}
		return allKeyIDs;
	}

	/**
	 * Duplicates are found ignoring case. The first spelling seen is kept, in order of first
	 * appearance.
	 */
	private void addNonDuplicatedItems(ArrayList<String> destList, ArrayList<String> srcList) {
		Boolean bDuplicated = false;
		for (String toBeAdded : srcList) {
			bDuplicated = false;
			for (String existed : destList) {
				if (toBeAdded.equalsIgnoreCase(existed)) {
					bDuplicated = true;
					break;
				}
			}
			if (!bDuplicated) {
				destList.add(toBeAdded);
			}
		}
	}
}
