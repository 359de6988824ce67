package com.pridaza.remote_nat.ac.api;

/**
 * What an AC timer accepts, in minutes.
 */
public class TimerRange {
	public String timerId;
	public int min;
	public int max;
	public int step;
}
