/*
 * Node holding a key id, right and fail links, and an STVRemote list that starts empty.
 */
package com.pridaza.IRKit;

import java.util.ArrayList;

class KeyMapNode
{
	String keyId;
	KeyMapNode right;
	KeyMapNode fail;
	ArrayList<STVRemote> tvRemotes;
	
	KeyMapNode (String key)
	{
		keyId = key;
		right = null;
		fail = null;
		tvRemotes = new ArrayList<STVRemote>();
	}
	
}
