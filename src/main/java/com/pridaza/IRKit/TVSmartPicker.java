/*
 * Helps find a user's TV model by testing keys one at a time. setupMe wraps each IRTVRemote in an
 * STVRemote and builds a tree of KeyMapNode with buildSearchTree. Each node names a key and holds
 * the remotes that emit one particular wave for it. The caller uses begin, then transmitIR, which
 * sends the current node's wave, then keyResult with whether the device reacted. A success follows
 * right, to the next key among the same remotes; a failure follows fail, to another wave or group.
 * After keyResult returns 0, getPickerResult lists the model IDs at the current node.
 */
package com.pridaza.IRKit;

import com.pridaza.remote_nat.remote.IRTVRemote;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Smart TV picker
 */
public class TVSmartPicker implements BIRTVPicker, ConstValue,
        ConstValueInt {
	/**
	 * Default key order used by setupMe(IRTVRemote[]); keys are tried in this order.
	 */
	private static String[] tvKeyList = { "IR_KEY_VOLUME_UP",
			"IR_KEY_VOLUME_DOWN", "IR_KEY_TV_AV", "IR_KEY_MENU", "IR_KEY_BACK",
			"IR_KEY_CHANNEL_UP", "IR_KEY_CHANNEL_DOWN", "IR_KEY_POWER_TOGGLE" };

	private KeyMapNode keyMapRoot;
	private String beTestKey[];
	private KeyMapNode currentWork;
	private String typeId,brandId;
	/**
	 * 3 after construction; keyResult sets it to 0, 1 or 2, and getPickerResult needs 0.
	 */
	int status;
	
	
	public TVSmartPicker(String type,String brand) {
		typeId = type;
		brandId = brand;
		status = 3;
	}
	
	boolean  setupMe(IRTVRemote tvRemotes[], String testKey[]) {
		beTestKey = testKey;
		ArrayList<STVRemote> tvRemoteSet = new ArrayList<STVRemote>();
		for (IRTVRemote tempTV : tvRemotes) {
			tvRemoteSet.add(new STVRemote(tempTV));
		}
		
		keyMapRoot = buildSearchTree(tvRemoteSet, null, 0);
		currentWork = keyMapRoot;
		// False when no remote has any of the test keys.
		return keyMapRoot != null;
	}
	
	boolean setupMe(IRTVRemote tvRemotes[]) {
		return setupMe(tvRemotes,tvKeyList);
	}
	
	/**
	 * A node without children counts its own remotes. A node with a right child is counted through
	 * that child instead of its own list, and each fail chain adds its count.
	 */
	static int checkNode(KeyMapNode node) {
		int count = 0;
		if (node.right == null && node.fail == null) {
			count = node.tvRemotes.size();
		} else {
			if (node.right != null) {
				count+=checkNode(node.right);
			} else {
				count+=node.tvRemotes.size();
			}
			if (node.fail != null) {
				count+=checkNode(node.fail);
			}
		}
		return count;
	}
	
	/**
	 * Groups remoteSets by the TVKeyValue each remote gives for the key at indexInKeyList. Each
	 * distinct wave becomes a sibling node; siblings are chained through fail, and each sibling
	 * with several remotes gets a right subtree built from the next key.
	 */
	KeyMapNode buildSearchTree(ArrayList<STVRemote> remoteSets, KeyMapNode parentNode, int indexInKeyList) {
		if (indexInKeyList != beTestKey.length) {
			ArrayList<KeyMapNode> keyRoot = new ArrayList<KeyMapNode>();
			HashMap<TVKeyValue, KeyMapNode> keyRootMap = new HashMap<TVKeyValue, KeyMapNode>();
			String beFindkey = beTestKey[indexInKeyList];
			int currentKeyHaveFormatCount = 0;
			int countOfSet = remoteSets.size();
			for (int i=0;i<countOfSet;i++) {
				STVRemote remote = remoteSets.get(i);
				TVKeyValue beAdd = remote.smKeys.get(beFindkey);
				if (beAdd != null) {
					currentKeyHaveFormatCount++;
					// Remotes whose TVKeyValue is equal (same custom code, key code and format)
					// share one node.
					KeyMapNode sameWave = keyRootMap.get(beAdd);
					if (sameWave != null) {
						sameWave.tvRemotes.add(remote);
					} else {
						KeyMapNode newNode = new KeyMapNode(beFindkey);
						newNode.tvRemotes.add(remote);
						keyRoot.add(newNode);
						keyRootMap.put(beAdd, newNode);
					}
				}
			}
			
			// No remote has this key, so the same remotes move on to the next key under the same
			// parent.
			if (currentKeyHaveFormatCount == 0) {
				//skip to next
				return buildSearchTree(remoteSets, parentNode, indexInKeyList+1);
			} 
			
			if (parentNode != null) {
				KeyMapNode firstNode = keyRoot.get(0);
				// Below a parent, a key that every remote emits identically cannot split them, so
				// it is skipped. At the root such a key is kept as the first test.
				if (keyRoot.size() == 1 && firstNode.tvRemotes.size() == countOfSet) {
					//skip to next
					return buildSearchTree(remoteSets, parentNode, indexInKeyList+1);
				}
			}
			
			//handle all fail node
			KeyMapNode lastRoot = null;
			// Remotes without this key get their own subtree from the next key. It is attached as
			// the fail of the last sibling, so it is reached only after every wave for this key
			// has failed.
			if (currentKeyHaveFormatCount != countOfSet) {
				//make fail
				ArrayList<STVRemote> tempWork = (ArrayList<STVRemote>)remoteSets.clone();
				for (KeyMapNode t : keyRoot) {
					tempWork.removeAll(t.tvRemotes);
				}
				//fill last fail
				lastRoot = buildSearchTree(tempWork, null, indexInKeyList+1);
				// When none of them has a later key, they are asked the last earlier key they share.
				for (int k = indexInKeyList - 1; lastRoot == null && k >= 0; k--) {
					if (tempWork.get(0).smKeys.containsKey(beTestKey[k])) {
						lastRoot = new KeyMapNode(beTestKey[k]);
						lastRoot.tvRemotes.addAll(tempWork);
					}
				}
			}
			
			// Example: groups A, B and C give A.fail=B and B.fail=C, then C.fail is set to
			// lastRoot.
			int rootCount = keyRoot.size()-1;
			for (int i=0;i<rootCount;i++) {
				KeyMapNode c = keyRoot.get(i);
				c.fail = keyRoot.get(i+1);
			}
			if (lastRoot != null) {
				KeyMapNode c = keyRoot.get(keyRoot.size()-1);
				c.fail = lastRoot;
			}
			
			int nextIndex = indexInKeyList + 1;
			// At the last key no right subtree is built, so a group with several remotes stays a
			// leaf.
			if (nextIndex != beTestKey.length) {
				//handle all right node
				rootCount = keyRoot.size();
				for (int i=0;i<rootCount;i++) {
					KeyMapNode c = keyRoot.get(i);
					// A group of one remote is already identified and needs no further key.
					if (c.tvRemotes.size() > 1) {
						c.right = buildSearchTree(c.tvRemotes, c, indexInKeyList+1);
					}
				}
			}
			return (keyRoot.size() != 0) ? keyRoot.get(0) : null;
		} else {
			return null;
		}
	}
	
	
	@Override
	public String begin() {
		// Restarts from the root and drops any previous walk.
		currentWork = keyMapRoot;
		return (currentWork!=null)?currentWork.keyId:null;
	}
	
	@Override
	public String getNextKey() {
		return (currentWork!=null)?currentWork.keyId:null;
	}
	
	@Override
	public int transmitIR() {
		if (currentWork != null) {
			// Every remote in the node emits the same wave for this key, so the first one stands
			// for all. The TVRemote made here keeps the default repeat count of 1.
			STVRemote beSendRemote = currentWork.tvRemotes.get(0);
			return new TVRemote("TVPicker", "TVPicker", beSendRemote.tvRemote).transmitIR(currentWork.keyId,null);
		} else {
			return 1;
		}
	}

	@Override
	public int keyResult(boolean haveWork) {
		// Returns 1 when it moved to another node. It returns 0 when the key worked at a node with
		// no right child; currentWork stays there for getPickerResult. It returns 2 when nothing
		// is left to try, or there is no node; with no node, status is unchanged.
		int result = 2;
		if (currentWork != null) {
			if (haveWork) {
				if (currentWork.right != null) {
					currentWork = currentWork.right;
					result = 1;
					status = result;
				} else {
					result = 0;
					status = result;
				}
			} else {
				if (currentWork.fail != null) {
					currentWork = currentWork.fail;
					result = 1;
					status = result;
				} else {
					result = 2;
					status = result;
				}
			}
		}
		return result;
	}

	@Override
	public RemoteUID[] getPickerResult() {
		// Gives a result only after a successful key at a node with no right child; after a fail
		// step it returns null.
		if (currentWork != null && status == 0) {
			RemoteUID resultRemoteUIDs[] = new RemoteUID[currentWork.tvRemotes.size()];
			int i = 0;
			for (STVRemote remote : currentWork.tvRemotes) {
				resultRemoteUIDs[i] = new RemoteUID(typeId, brandId, remote.tvRemote.getModelId());
				i++;
			}
			return resultRemoteUIDs;
		}
		return null;
	}
}
