/*
 * Matches learned IR data against a set of known IR formats held by a native matcher. Formats are
 * added first by file path, and match then passes the learned bytes to the native side.
 * getBestMatches and getPossibleMatches read the results back by index into lists of
 * FormatMatchResult, each holding a format id, custom code and key code.
 */
package com.pridaza.remote_nat.ir_reader;

import java.util.ArrayList;

public class FormatMatcher {
	private static final String LOG_TRAG = "remote_nat.ir_reader.FormatMatcher";
	private long mNativeClass = 0;

    private static final native void natInit();
    private final native boolean nativeConstruct();
    private final native void nativeFinalize();

    private native boolean natAddFormat(String filePath, boolean filePathOrData);
    private native void natLoadLearningData(byte[] learningData);

    private native int natGetNumberOfBestMatches();
    private native int natGetNumberOfPossibleMatches();

    private native String natGetBestMatchFormatId(int index);
    private native String natGetPossibleMatchFormatId(int index);
    private native long natGetCustomCodeOfBestMatch(int index);
    private native long natGetCustomCodeOfPossibleMatch(int index);
    private native long natGetKeyCodeOfBestMatch(int index);
    private native long natGetKeyCodeOfPossibleMatch(int index);

	static {
        natInit();
	}

    public FormatMatcher() {
        if (!nativeConstruct())
            throw new RuntimeException("Can't create native object!");
    }

    @Override
    protected void finalize() {
        nativeFinalize();
    }

    public boolean addFormatByPath(String irFormatFile){
        // The true flag tells the native side that the string is a file path rather than format
        // data.
        return natAddFormat(irFormatFile, true);
    }

    /**
     * Returns nothing; the outcome stays in the native object until one of the get methods reads
     * it.
     */
    public void match(byte[] learningData){
        natLoadLearningData(learningData);
    }

    public ArrayList<FormatMatchResult> getBestMatches() {
        ArrayList<FormatMatchResult> result = new ArrayList<FormatMatchResult>();

        // The count is read once and each index from 0 to count-1 is queried. A count of 0 gives
        // an empty list, never null.
        int nCount = natGetNumberOfBestMatches();

        for(int idx=0;idx<nCount;idx++){
            FormatMatchResult match = new FormatMatchResult();
            match.formatId = natGetBestMatchFormatId(idx);
            match.customCode = natGetCustomCodeOfBestMatch(idx);
            match.keyCode = natGetKeyCodeOfBestMatch(idx);
            result.add(match);
        }

        return result;
    }

    public ArrayList<FormatMatchResult> getPossibleMatches() {
        ArrayList<FormatMatchResult> result = new ArrayList<FormatMatchResult>();

        int nCount = natGetNumberOfPossibleMatches();

        for(int idx=0;idx<nCount;idx++){
            FormatMatchResult match = new FormatMatchResult();
            match.formatId = natGetPossibleMatchFormatId(idx);
            match.customCode = natGetCustomCodeOfPossibleMatch(idx);
            match.keyCode = natGetKeyCodeOfPossibleMatch(idx);
            result.add(match);
        }

        return result;
    }
}
