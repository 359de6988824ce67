package com.pridaza.IRKit;

/**
 * Common remote interface. In ACRemote, transmitIR returns 0 on success, 1 on an engine error, or
 * the hardware send result.
 */
public interface BIRRemote
{
	
	public String getModuleName();
	public String getBrandName();
	public String[] getAllKeys();
	public int transmitIR(String keyId, String option);
	/**
	 * In ACRemote this applies the key like transmitIR but sends no IR.
	 */
	public int setKeyOption(String keyID,String option);
	public String[]getActiveKeys();
	public BIRKeyOption getKeyOption(String keyID);
	
	
	/**
	 * Begins transmitting the IR wave of the given key.
	 * @param keyId The key to transmit.
	 * @return A result code.
	 */
	public int beginTransmitIR(String keyId);
	public void endTransmitIR();
	
	public void setOnTime(int h,int m,int s);
	public void setOffTime(int h,int m,int s);
	public String[] getTimerKeys();
	
	public BIRGUIFeature getGuiFeature();
	public void setRepeatCount(int count);
	public int getRepeatCount();
	/**
	 * Items from getACStoreDatas can be passed back to restoreACStoreDatas.
	 */
	public ACStoreDataItem[] getACStoreDatas();
	public boolean restoreACStoreDatas(ACStoreDataItem[] storeDatas);
}
