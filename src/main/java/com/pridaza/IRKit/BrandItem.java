package com.pridaza.IRKit;

/**
 *	Brand's info
 */
public class BrandItem {
	/** the brand's id */
	public String brandId;
	/** the brand's location name */
	public String locationName;
	/** the brand's common name */
	public String name;
	
	/**
	 * The empty constructor leaves all fields null for the caller to fill.
	 */
	public BrandItem() {
	}
	
	public BrandItem(String id, String lName, String aName) {
		brandId = id;
		locationName = lName;
		name = aName;
	}
}
