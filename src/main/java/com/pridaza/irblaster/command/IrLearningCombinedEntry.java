package com.pridaza.irblaster.command;

/**
 * One (mark, space) pair of IrLearningFormat: the indexes of its durations in the high and low
 * tables.
 */
public class IrLearningCombinedEntry {
	private int mHighIndex;
	private int mLowIndex;

	public IrLearningCombinedEntry(int highIndex, int lowIndex) {
		mHighIndex = highIndex;
		mLowIndex = lowIndex;
	}

	public int getHighIndex() {
		return mHighIndex;
	}

	public int getLowIndex() {
		return mLowIndex;
	}
}
