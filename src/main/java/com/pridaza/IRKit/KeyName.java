/*
 * Public-field record pairing a type, key id and name.
 */
package com.pridaza.IRKit;

public class KeyName {
	public String type;
	public String keyId;
	public String name;

	public KeyName(String t, String id, String n)
	{
		type = t;
		keyId = id;
		name = n;
	}
	
	public KeyName()
	{
		
	}	
}
