/*
 * Callback told when sleep mode is switched on or off.
 */
package com.pridaza.IRKit;

public interface BIRSleepModeCallback
{
	public void onSleepModeChanged(boolean enableSleepMode);
}
