package com.pridaza.IRKit;

/**
 * BIRTVPicker Interface
 */
public interface BIRTVPicker
{
	/**
	 * Get first key of TV Picker.
	 */
	public String begin();
	/**
	 * Transmits the IR wave of the current key.
	 * @return A result code.
	 */
	public int transmitIR();
	
	/**
	 * Reports whether the device reacted to the current key.
	 * @param keyPress 
	 * @return A result code.
	 */
	public int keyResult(boolean keyPress);

	/**
	 * Return the next key_id.
	 */
	public String getNextKey();
	
	/**
	 * Returns the remotes picked in this session as RemoteUID entries.
	 */
	public RemoteUID[] 	getPickerResult();
}
