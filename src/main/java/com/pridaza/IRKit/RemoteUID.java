/*
 * Public-field record of a remote's type, brand and model ids.
 */
package com.pridaza.IRKit;

public class RemoteUID {    
	public String typeID; 
	public String brandID;
	public String modelID;
    
	public RemoteUID(){
	
	}
	
	public RemoteUID(String aTypeID, String aBrandID, String aModelID) {    
		typeID = aTypeID;  
		brandID = aBrandID;
		modelID = aModelID; 	
    	}
}
