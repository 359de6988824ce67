/*
 * Adapts an ACFun air-conditioner engine to the BIRRemote interface. Most methods delegate to
 * _acFun, catch ACFunError, and return null, 1 or false instead of throwing. Sending a key takes
 * two steps: KeyHit updates the engine's state, then GetFreq and GetIRWave read the wave built
 * from that state, which goes out through the shared IRKit._irHw. setKeyOption runs the same
 * KeyHit without sending, so options can be staged before a later transmit.
 */
package com.pridaza.IRKit;

import com.pridaza.remote_nat.ac.api.ACFun;
import com.pridaza.remote_nat.ac.api.ACFunError;
import com.pridaza.remote_nat.ac.api.GUIFeature;
import com.pridaza.remote_nat.ac.api.KeyOption;
import com.pridaza.remote_nat.ac.api.StoreData;

class ACRemote implements BIRRemote, ConstValue, ConstValueInt
{
	/**
	 * Engine holding the AC state, set once by the constructor and used by every delegating
	 * method.
	 */
	private ACFun _acFun = null;

	public ACRemote(ACFun acFun)
	{
		_acFun = acFun;
	}
	@Override
	public String[] getAllKeys()
	{
		String[] _r = null;
		try {
			_r = _acFun.GetAllKeys();
		} catch (ACFunError e) {
			_r = null;
			e.printStackTrace();
		}
		return _r;
	}

	@Override
	public int transmitIR(String keyID,String option)
	{
		return transmitIR(keyID,option,true);
	}
	@Override
	public int setKeyOption(String keyID,String option)
	{
		return transmitIR(keyID,option,false);
	}
	// Applies the key to the AC state; sends the resulting wave only when transmitIR is true
	private int transmitIR(String keyID,String option,Boolean transmitIR)
	{
		// 0 is returned when KeyHit succeeds and nothing is sent; when sending, the result is
		// whatever SendIR returns; 1 means the engine threw ACFunError.
		int r = 0;
		try 
		{
			// KeyHit must run before GetIRWave, because the wave is read from the state this call
			// leaves.
			_acFun.KeyHit(keyID,option);
			if (transmitIR)
			{
				r = IRKit._irHw.SendIR(_acFun.GetFreq(), _acFun.GetIRWave());
			}
		} 
		catch (ACFunError e) 
		{
			e.printStackTrace();
			r = 1;
		}
		return	r;
	}
	@Override
	public int beginTransmitIR(String keyId) 
	{
		return 3;
	}
	@Override
	public void endTransmitIR() 
	{
		
	}

	@Override
	public String getModuleName() 
	{
		return _acFun.GetRemoteInfo().id;
	}

	@Override
	public String getBrandName() 
	{
		return _acFun.GetRemoteInfo().maker;
	}
	@Override
	public String[] getActiveKeys()
	{
		String[] _r = null;
		try {
			_r = _acFun.GetActiveKeys_str();
		} catch (ACFunError e) {
			_r = null;
			e.printStackTrace();
		}
		return _r;
	}
	@Override
	public BIRKeyOption getKeyOption(String keyID)
	{
		BIRKeyOption r = null;
		try 
		{
			KeyOption o = _acFun.GetKeyOption(keyID);
			r = new BIRKeyOption(o.currentOtpion,o.options);
		} catch (ACFunError e) 
		{
			r = null;
			e.printStackTrace();
		}
		return r;
	}
	@Override
	public void setRepeatCount(int count) {
		
	}

	@Override
	public int getRepeatCount() {
		return 0;
	}
	@Override
	public BIRGUIFeature getGuiFeature()
	{
		// An ACFunError here yields null without printing the trace, unlike the other getters.
		BIRGUIFeature r = null;
		GUIFeature f = null;
		try {
			f = _acFun.GetGuiFeature();
		} catch (ACFunError e) {

			return r;
		}
		// A null displayType matches neither branch and ends up as 2.
		int displayType;
		if (f.displayType == GUIFeature.Display.NO)
		{
			displayType = 0;
		}
		else if (f.displayType == GUIFeature.Display.Yes)
		{
			displayType = 1;
		}
		else
		{
			displayType = 2;
		}
		r = new BIRGUIFeature(displayType, f.RTC, f.timerMode, f.timerCountDown, f.timerClock);
		return r;
	}
	@Override
	public String[] getTimerKeys() 
	{
		String[] _r = null;
		try {
			_r = _acFun.GetAllTimers();
		} catch (ACFunError e) {
			_r = null;
			e.printStackTrace();
		}
		return _r;
	}
	@Override
	public void setOffTime(int hour, int minute, int sec) 
	{
		try {
			_acFun.SetOffTime(hour, minute, sec);
		} catch (ACFunError e) 
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void setOnTime(int hour, int minute, int sec) 
	{
		try {
			_acFun.SetOnTime(hour, minute, sec);
		} catch (ACFunError e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	public ACStoreDataItem[] getACStoreDatas() 
	{
		ACStoreDataItem[] r = null;
		try 
		{
			StoreData[] t = _acFun.GetRestoreData();
			// Each StoreData is copied field by field into a new ACStoreDataItem in the same index
			// order; an ACFunError yields null.
			r = new ACStoreDataItem[t.length];
			int max = t.length;
			for (int i = 0; i < max; i++)
			{
				ACStoreDataItem temp = new ACStoreDataItem();
				temp.mode = t[i].mode;
				temp.value = t[i].value;
				temp.state = t[i].state;
				r[i] = temp;
			}
		} 
		catch (ACFunError e) 
		{
			r = null;
		}
		return r;
	}
	@Override
	public boolean restoreACStoreDatas(ACStoreDataItem[] storeDatas) 
	{
		boolean r = false;
		try 
		{
			// Copies the items back into StoreData in the same order. A null array throws
			// NullPointerException, since only ACFunError is caught; an ACFunError leaves the
			// result false.
			StoreData[] t = new StoreData[storeDatas.length];
			int max = storeDatas.length;
			for (int i = 0; i < max; i++)
			{
				StoreData temp = new StoreData();
				temp.mode = storeDatas[i].mode;
				temp.state = storeDatas[i].state;
				temp.value = storeDatas[i].value;
				t[i] = temp;
			}
			r = _acFun.RestoreData(t);
		} 
		catch (ACFunError e) 
		{
		}
		return r;
	}
}
