/*
 * A named block of a match: its bit count and data.
 */
package com.pridaza.remote_nat.ac.matcher;

public class DataBlock {
	public String name;
	public int bitCount;
	public int[] data;
}
