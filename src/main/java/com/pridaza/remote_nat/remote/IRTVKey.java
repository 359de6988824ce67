package com.pridaza.remote_nat.remote;

/**
 * Java-side handle to a native key object; mNativeContext holds the native handle.
 */
public class IRTVKey {
	private int mNativeContext ;
	static { natInit(); }
	private final native static void natInit();
	private final native boolean nativeConstruct();
	private final native void nativeFinalize();

	
	/**
	 * Ignores its argument and creates no native object, so mNativeContext stays 0.
	 */
	public IRTVKey(Object obj){
		mNativeContext=0;
	}
	
	public IRTVKey(){
		mNativeContext=0;
		// Throws RuntimeException when native construction fails.
		if( !nativeConstruct() )
			throw new RuntimeException("can't creat native Obj");
	}

	protected void finalize() {
		nativeFinalize();
	}
	
	/**
	 * @return the Key name of IRTVKey
	 */
	public String getKeyName(){	return natGetKeyName(); }
	private native String natGetKeyName();
	
	/**
	 * @return the Key code of IRTVKey
	 */
	public int getKeyCode(Boolean bFetchNextKeyCode) {return natGetKeyCode(bFetchNextKeyCode);	}
	/**
	 * getKeyCode unboxes its Boolean here, so passing null throws NullPointerException.
	 */
	private native int natGetKeyCode(boolean bFetchNextKeyCode);
	
	/**
	 * @return the Key code array count of IRTVKey
	 */
	public int getKeyCodeCount() { return natGetKeyCodeCount();}
	private native int natGetKeyCodeCount();
	
	/**
	 * @return the custom code of IRTVKey
	 */
	public int getCustomCode() { return natGetCustomCode();}
	private native int natGetCustomCode();
	
	public int getCustomCodeBitCount(){return natGetCustomCodeBitCount();}
	private native int natGetCustomCodeBitCount();
}
