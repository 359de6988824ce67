/*
 * Wraps a native compressor. load passes a carrier frequency and a raw timing array to the native
 * object, and getCompressedData then returns the packed bytes it produced; finalize releases the
 * native object.
 */
package com.pridaza.remote_nat.converter;

public class IRCompressData {
    private long mNativeClass = 0;

    private static final native void natInit();
    private final native boolean nativeConstruct();
    private final native void nativeFinalize();

    private final native boolean natLoad(int CarrierFrequency, int[] rawdata);
    private final native byte[] natGetCompressedData();

    static {
        natInit();
    }

    public IRCompressData() {
        if (!nativeConstruct())
            throw new RuntimeException("Can't create native object!");
    }

    @Override
    protected void finalize() {
        nativeFinalize();
    }

    public boolean load(int CarrierFrequency, int[] rawdata){
        return natLoad(CarrierFrequency, rawdata);
    }

    public byte[] getCompressedData() {
        return natGetCompressedData();
    }
}
