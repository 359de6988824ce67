package com.pridaza.lib;

import java.io.InputStream;

/**
 * Frames packages for Client and Server and parses what arrives.
 */
public interface IPackageParser {
	/**
	 * Parses everything the stream holds; true when the package was accepted.
	 */
	public boolean parse(InputStream is);

	public boolean parse(byte[] data, int len);

	public byte[] getFormatedPackage(Object source);

	/**
	 * The framed answer to send back, or null to send none.
	 */
	public byte[] getResponsePackage(Object source);
}
