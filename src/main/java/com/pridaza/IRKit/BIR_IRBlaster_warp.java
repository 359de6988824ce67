/*
 * Adapts a BIRIRBlaster to the BIRIrHW interface: waveforms are turned into a UART byte frame by
 * UARTFormat and handed to sendData, whose result is returned. The no-argument constructor leaves
 * the blaster null, so every method then throws NullPointerException.
 */
package com.pridaza.IRKit;

import java.util.ArrayList;

class BIR_IRBlaster_warp implements BIRIrHW,ConstValue,ConstValueInt {

	private BIRIRBlaster _irBlaster = null;
	private BIRReceiveDataCallback2 _callback = null;

	public BIR_IRBlaster_warp(){}
	
	public BIR_IRBlaster_warp(BIRIRBlaster irBlaster)
	{
		_irBlaster = irBlaster;
	}
	
	@Override
	public int SendIR(int frequency, int[] microSeconds) {
		byte[] result= UARTFormat.ToUARTFormat(frequency,microSeconds);		
		return _irBlaster.sendData(result);
	}

	@Override
	public int sendMultipIR(int[] frequency, ArrayList<int[]> waves) {
		byte[] result= UARTFormat.ToUARTFormat(frequency,waves);
		return _irBlaster.sendData(result);
	}
	
	@Override
	public int getHwType() {		
		return BIR_UndirectConnect;
	}


	@Override
	public int isConnection() {
		return _irBlaster.isConnection();
	}


	@Override
	public int sendUARTCommand(byte[] irBlasterData) {
		return _irBlaster.sendData(irBlasterData);
	}

	@Override
	public void setReceiveDataCallback(
			BIRReceiveDataCallback2 callback) {
	
		// The listener reads _callback at each delivery, so passing null stops forwarding while
		// the blaster keeps a listener registered.
		_callback = callback;
		_irBlaster.setReceiveDataCallback(new BIRReceiveDataCallback()
		{
			@Override
			public void onDataReceived(byte[] receivedDataBytes) {
				if(_callback!=null)
				{
					_callback.onDataReceived(receivedDataBytes);
				}
			}
		});
		
	}
}
