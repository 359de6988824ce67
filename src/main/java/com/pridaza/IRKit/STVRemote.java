/*
 * Keeps the wrapped remote together with a map from key id to TVKeyValue, built once in the
 * constructor.
 */
package com.pridaza.IRKit;

import com.pridaza.remote_nat.remote.IRTVKey;
import com.pridaza.remote_nat.remote.IRTVRemote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/* IRTVRemote with its single-code keys indexed by key id */
class STVRemote
{
	IRTVRemote tvRemote;
	Map<String, TVKeyValue> smKeys;
	
	STVRemote(IRTVRemote remote)
	{
		tvRemote = remote;
		ArrayList<IRTVKey> keys = remote.getAllSupportedKeys();
		smKeys =  new HashMap<String, TVKeyValue> ();
		for(IRTVKey k : keys)
		{
			// Keys with more than one code are left out of smKeys but remain reachable through
			// tvRemote.
			if(k.getKeyCodeCount()==1)
			{
				String format = remote.getFormatByKeyID(k.getKeyName()).getFormatID();
				TVKeyValue tvKey = new TVKeyValue(k, format);
				// A later key with the same keyId replaces the earlier entry.
				smKeys.put(tvKey.keyId, tvKey);
			}
		}
	}
	
}
