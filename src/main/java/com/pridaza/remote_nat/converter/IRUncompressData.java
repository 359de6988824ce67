/*
 * Unpacks compressed IR data through a native object and keeps the carrier frequency and timing
 * array in Java fields, so the getters return the values from the most recent load.
 */
package com.pridaza.remote_nat.converter;

public class IRUncompressData {
    private long mNativeClass = 0;

    private final native boolean nativeConstruct();
    private final native void nativeFinalize();

    private final native boolean natLoad(byte[] compressed);
    private final native int natGetCarrierFrequency();
    private final native int[] natGetUncompressedData();

    /**
     * Both fields stay at -1 and null until a load succeeds, and they return to these values
     * whenever a load fails.
     */
    private int mCarrierFrequency = -1;
    private int[] mUncompressedData = null;

    private static final native void natInit();
    static {
        natInit();
    }

    public IRUncompressData() {
        if (!nativeConstruct())
            throw new RuntimeException("Can't create native object!");
    }

    public boolean load(byte[] compressed){
        if(natLoad(compressed)){
            mCarrierFrequency = natGetCarrierFrequency();
            // Both values are fetched right after a successful natLoad, so they describe the same
            // input.
            mUncompressedData = natGetUncompressedData();
            return true;
        }

        mCarrierFrequency = -1;
        mUncompressedData = null;
        return false;
    }

    @Override
    protected void finalize() {
        nativeFinalize();
    }

    public int getCarrierFrequency() {
        return mCarrierFrequency;
    }

    public int[] getUncompressedData(){
        return mUncompressedData;
    }
}
