/*
 * Wraps a native matcher that is loaded with IR format definitions by path and then identifies the
 * format of captured IR data. The data is either raw timings with a carrier or learned bytes. The
 * last match result is cached for getMatchFormat.
 */
package com.pridaza.remote_nat.ac.matcher;

public class ACMatcher {
	public ACMatcher() {
		if (!nativeConstruct())
			throw new RuntimeException("can't creat native Obj of ACMatcher");
	}

	/**
	 * Skips native construction, leaving the context at 0.
	 */
	public ACMatcher(Object obj) {
		mNativeContext = 0;
	}

	public boolean addFormatByPath(String path) {
		return natAddIRFormat(path, true);
	}

	public int getAllIRFormatCount() {
		return natGetAllIRFormatCount();
	}

	public String match(int[] irRawData, int carrier) {
		matchFormat = natMatch(irRawData, carrier);
		return matchFormat;
	}

	public String match(byte[] irLearningData) {
		matchFormat = natMatch(irLearningData);
		return matchFormat;
	}

	/**
	 * Returns the result of the most recent match from either overload, or null before any match.
	 */
	public String getMatchFormat() {
		return matchFormat;
	}

	public static void TestCode() {
	}

	protected void finalize() {
		nativeFinalize();
	}

	private final native boolean natAddIRFormat(String path, boolean isPath);

	private final native int natGetAllIRFormatCount();

	private final native String natMatch(int[] irRawData, int carrier);

	private final native String natMatch(byte[] irRawData);

	static final native void natTT();

	private final native void nativeFinalize();

	private static final native void natInit();

	private final native boolean nativeConstruct();

	private long mNativeContext = 0;
	private String matchFormat;
	static {
		natInit();
	}
}
