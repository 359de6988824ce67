package com.pridaza.IRKit;

/**
 *	Brand's info
 */
public class BrandItemEx extends BrandItem {
	/** the brand's type id */
	public String typeId;
	
	/**
	 * The empty constructor leaves typeId and the inherited fields null.
	 */
	public BrandItemEx() {
	}
	
	public BrandItemEx(String id, String lName, String aName, String _typeId) {
		super(id, lName, aName);
		typeId = _typeId;
	}
}
