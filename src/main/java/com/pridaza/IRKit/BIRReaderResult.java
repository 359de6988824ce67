/*
 * Holds a read IR code: its format id, custom code and key code.
 */
package com.pridaza.IRKit;

public class BIRReaderResult
{
	public String formatId;
	public long customCode;
	public long keyCode;
}
