package com.pridaza.IRKit;

/**
 * Remote controller category item.
 */
public class TypeItem {
	/**
	 * Remote controller category ID.
	 */
	public String typeId; 
	/**
	 * Category name that show to user. It can show at GUI.
	 */
	public String locationName; 
	/**
	 * Category name.
	 */
	public String name; 

	/**
	 * Leaves all three fields null.
	 */
	public TypeItem() {
		
	}
	
	/**
	 * The arguments are, in order, the type ID, the name shown to the user, and the category name.
	 */
	public TypeItem(String id,String lName,String aName) {
		typeId = id;
		locationName = lName;
		name = aName;
	}
}
