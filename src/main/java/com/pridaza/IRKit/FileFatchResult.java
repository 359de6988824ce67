/*
 * Holds a fetched file path with error 0, or only an error code.
 */
package com.pridaza.IRKit;

class FileFatchResult
{
	public int error ;
	public String path ;	
	
	FileFatchResult()
	{
		
	}
	
	FileFatchResult(int a_error)
	{
		error = a_error ;
	}

	FileFatchResult(String a_path)
	{
		error = 0 ;
		path = a_path ;
	}
}
