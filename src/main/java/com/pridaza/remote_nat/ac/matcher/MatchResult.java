/*
 * A matched AC format id with its data blocks.
 */
package com.pridaza.remote_nat.ac.matcher;

public class MatchResult {
	public String formatId;
	public DataBlock[] dataBlock;
}
