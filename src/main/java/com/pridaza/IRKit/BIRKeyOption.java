/*
 * Pairs a key's option names with its current option, as built by ACRemote.
 */
package com.pridaza.IRKit;

public class BIRKeyOption
{
	public boolean enable;	
	public String[] options;
	public int currentOption;
	public BIRKeyOption(int currentOption, String[] options)
	{
		this.currentOption = currentOption;
		this.options = options;
	}
}
