/*
 * Reads match results from a native result set. For each match index it builds a MatchResult
 * holding that match's format id and data blocks.
 */
package com.pridaza.remote_nat.ac.matcher;

public class MatchResultSet {
	MatchResultSet() {
		if (!nativeConstruct())
			throw new RuntimeException("can't creat native Obj of MatchResultSet");
	}

	/**
	 * Creates the wrapper without a native object, so the context stays 0.
	 */
	public MatchResultSet(Object obj) {
		mNativeContext = 0;
	}

	protected void finalize() {
		nativeFinalize();
	}

	int getTotalMatchCount() {
		return natGetTotalMatchCount();
	}

	MatchResult getResult(int index) {
		MatchResult result = null;
		// An index at or past the total match count yields null.
		if (index >= natGetTotalMatchCount()) {
			return result;
		}
		result = new MatchResult();
		int blockCount = natGetDataBlockCount(index);
		result.formatId = natGetFormatId(index);
		result.dataBlock = new DataBlock[blockCount];
		// Every block is named KEY_CODE. If match 0 reports two blocks, dataBlock has length 2,
		// and each block carries its own native bit count and data.
		for (int i = 0; i < blockCount; i++) {
			DataBlock block = new DataBlock();
			block.name = "KEY_CODE";
			block.bitCount = natGetDataBlockBit(index, i);
			block.data = natGetDataBlock(index, i);
			result.dataBlock[i] = block;
		}
		return result;
	}

	private native int[] natGetDataBlock(int formatI, int dataBlockI);

	private native int natGetDataBlockBit(int formatI, int dataBlockI);

	private native int natGetDataBlockCount(int formatI);

	private native String natGetFormatId(int formatI);

	private final native int natGetTotalMatchCount();

	private final native void nativeFinalize();

	private static final native void natInit();

	private final native boolean nativeConstruct();

	private long mNativeContext = 0;
	static {
		natInit();
	}
}
