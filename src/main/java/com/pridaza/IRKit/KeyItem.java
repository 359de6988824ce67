/*
 * Public-field record of a key's id, location name and display name.
 */
package com.pridaza.IRKit;

public class KeyItem
{
	public String keyId;
	public String locationName;
	public String name;
	
	public KeyItem()
	{
		
	}
	public KeyItem(String id,String lName,String _name)
	{
		keyId = id;
		locationName = lName;
		name = _name;
	}
}
