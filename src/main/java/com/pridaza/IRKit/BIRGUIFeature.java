/*
 * Holds the display and timer capabilities of an AC remote, filled by ACRemote.getGuiFeature from
 * the engine's GUIFeature.
 */
package com.pridaza.IRKit;

public class BIRGUIFeature
implements ConstValue
{
	public int displayType = 0;			// NO=0, Yes=1, otherwise 2
	public boolean RTC=false;
	public int timerMode =0;
	public boolean timerCountDown = false;
	public boolean timerClock = false;
	
	public BIRGUIFeature(int display,boolean rtc,int mode,boolean countDown,boolean clock)
	{
		displayType = display;
		RTC = rtc;
		timerMode = mode;
		timerCountDown = countDown;
		timerClock = clock;
	}
}
