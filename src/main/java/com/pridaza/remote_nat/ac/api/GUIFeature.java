package com.pridaza.remote_nat.ac.api;

/**
 * What an AC remote's screen shows.
 */
public class GUIFeature {
	public enum Display {
		NO, Yes, Always
	}

	public Display displayType;
	public boolean RTC;
	public int timerMode;
	public boolean timerCountDown;
	public boolean timerClock;
}
