package com.pridaza.remote_nat.ir_reader;

/**
 * A format a learned code matches, with the custom and key code read from it.
 */
public class FormatMatchResult {
	public String formatId;
	public long customCode;
	public long keyCode;
}
