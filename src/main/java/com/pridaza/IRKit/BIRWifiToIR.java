/*
 * Drives an IR blaster reached over Wi-Fi by implementing BIRIrHW on top of MTKWiFi2IrManager. IR
 * waves go straight to the inherited transmit. LED, switch, Wi-Fi and timer requests are packed
 * into IRUARTCommand bytes and sent through the shared IRKit._irHw, so they go to whichever
 * BIRIrHW is installed there. Module replies arrive in onModuleReply and are forwarded to the
 * callback given to setReceiveDataCallback.
 */
package com.pridaza.IRKit;

import com.pridaza.irblaster.command.IRUARTCommand;
import com.pridaza.wifi2ir.MTK.MTKWiFi2IrManager;

import java.util.ArrayList;
import java.util.Calendar;

class BIRWifiToIR extends MTKWiFi2IrManager implements BIRIrHW, ConstValue
{
	/**
	 * Receiver for module replies; while it is null, replies are dropped.
	 */
	private BIRReceiveDataCallback2 mReceiveDataCallback = null;
	
	public BIRWifiToIR()
	{
		super(Global._context);
		
	}
	public int	SendIR(int freqHz ,int[] wave)
	{
		super.transmit(freqHz,wave);
		return 0;
	}
	public int	sendMultipIR(int[] freqHz ,ArrayList<int[]> wave)
	{
		ArrayList<Integer> freqs = new ArrayList<Integer>();
		// The loop runs over wave.size(), so freqHz needs at least that many entries or an
		// ArrayIndexOutOfBoundsException is thrown; extra frequencies are ignored.
		int max = wave.size();
		for (int i = 0; i < max; i++)
		{
			freqs.add(new Integer(freqHz[i]));
		}
		super.transmit(freqs,wave);
		return 0;
	}
	public int sendUARTCommand(byte[] data)
    {
		super.sendNetworkData(data);
		return 0;
    }
	public int getHwType()
	{
		return BIR_UndirectConnect;
	}

	public int isConnection()
	{
		// Returns 0 when the inherited manager reports a connection, and 11 otherwise.
		return super.isDeviceConnected() ? 0 : 11;
	}
	public int wifiIRLed_OnOff(boolean onOff) 
	{
		byte data[] = new byte[1];
		// One payload byte: 1 for on, 0 for off.
		data[0] = (byte) (onOff == false?  0:1);

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_LED_ONOFF,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();

		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}
	public int wifiIRLed_Color(float red, float green, float blue)
	{
		byte data[] = new byte[3];
		// Each channel is scaled by 255 and narrowed to a byte: red 0.5 gives 127.5, truncated to
		// 127; red 1.0 gives 255, stored as byte -1 (bit pattern 0xFF).
		data[0] = (byte) (255*red);
		data[1] = (byte) (255*green);
		data[2] = (byte) (255*blue);	

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_LED_COLOR,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();
		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}
	public int wifiIR_SetNowTime(int hour, int min, int sec)
	{
		Calendar ca = Calendar.getInstance();

		byte data[] = new byte[8];
		// Bytes 0 and 1 carry the current local minute and 24-hour hour from Calendar; the other
		// six stay 0.
		data[0] = (byte) ca.get(Calendar.MINUTE);
		data[1] = (byte) ca.get(Calendar.HOUR_OF_DAY);

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_LED_TIMER,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();
		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}
	public int wifiIRLed_SetOnTimer(boolean enable,int hour, int min, int sec)
	{
		Calendar ca = Calendar.getInstance();

		// The 8-byte timer layout used here: bytes 0-1 hold the current minute and hour, bytes 2-4
		// hold the on-timer flag, minute and hour, and bytes 5-7 hold the same for the off-timer.
		// Bytes not written stay 0.
		byte data[] = new byte[8];
		data[0] = (byte) ca.get(Calendar.MINUTE);
		data[1] = (byte) ca.get(Calendar.HOUR_OF_DAY);
		data[2] = 1;
		// When disabled, minute and hour are sent as -1 (0xFF); enabling with 7:30 gives
		// data[3]=30 and data[4]=7.
		data[3] = enable== true? (byte)min  		: (byte)(-1);
		data[4] = enable== true? (byte)hour 	: (byte)(-1);

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_LED_TIMER,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();
		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}
	public int wifiIRLed_SetOffTimer(boolean enable,int hour, int min, int sec)
	{
		Calendar ca = Calendar.getInstance();

		byte data[] = new byte[8];
		data[0] = (byte) ca.get(Calendar.MINUTE);
		data[1] = (byte) ca.get(Calendar.HOUR_OF_DAY);
		// Only the off-timer slot is filled, so the on-timer flag at byte 2 stays 0.
		data[5] = 1;
		data[6] = enable== true? (byte)min  		: (byte)(-1);
		data[7] = enable== true? (byte)hour 	: (byte)(-1);

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_LED_TIMER,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();
		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}

   public int wifiIR_TuneOffWifi()
	{
		byte data[] = new byte[0];

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_WIFI_OFF,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();

		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}


	public int wifiIR_SetOnTimer(boolean enable,int hour, int min, int sec)
	{
		Calendar ca = Calendar.getInstance();

		// Same byte layout as the LED on-timer, under the Wi-Fi timer command id.
		byte data[] = new byte[8];
		data[0] = (byte) ca.get(Calendar.MINUTE);
		data[1] = (byte) ca.get(Calendar.HOUR_OF_DAY);
		data[2] = 1;
		data[3] = enable== true? (byte)min  	: (byte)(-1);
		data[4] = enable== true? (byte)hour 	: (byte)(-1);

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_WIFI_TIMER,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();
		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}
	public int wifiIR_SetOffTimer(boolean enable,int hour, int min, int sec)
	{
		Calendar ca = Calendar.getInstance();

		byte data[] = new byte[8];
		data[0] = (byte) ca.get(Calendar.MINUTE);
		data[1] = (byte) ca.get(Calendar.HOUR_OF_DAY);
		
		data[5] = 1;
		data[6] = enable== true? (byte)min  	: (byte)(-1);
		data[7] = enable== true? (byte)hour 	: (byte)(-1);

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_WIFI_TIMER,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();
		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}

	public int wifiIRSwitch_OnOff(boolean onOff) 
	{
		byte data[] = new byte[0];
		// On and off use separate command ids with an empty payload, unlike the LED switch, which
		// uses one id and a data byte.
		IRUARTCommand uartCmd = new IRUARTCommand(onOff == true?  IRUARTCommand.IR_UART_COMMAND_SWITCH_ON:IRUARTCommand.IR_UART_COMMAND_SWITCH_OFF,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();

		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}
	public int wifiIRSwitch_SetOnTimer(boolean enable,int hour, int min, int sec)
	{
		Calendar ca = Calendar.getInstance();

		byte data[] = new byte[8];
		data[0] = (byte) ca.get(Calendar.MINUTE);
		data[1] = (byte) ca.get(Calendar.HOUR_OF_DAY);
		data[2] = 1;
		data[3] = enable== true? (byte)min  	: (byte)(-1);
		data[4] = enable== true? (byte)hour 	: (byte)(-1);

		// Same layout as the LED on-timer, under the switch timer command id.
		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_SWITCH_TIMER,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();
		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}
	public int wifiIRSwitch_SetOffTimer(boolean enable,int hour, int min, int sec)
	{
		Calendar ca = Calendar.getInstance();

		byte data[] = new byte[8];
		data[0] = (byte) ca.get(Calendar.MINUTE);
		data[1] = (byte) ca.get(Calendar.HOUR_OF_DAY);
		data[5] = 1;
		data[6] = enable== true? (byte)min  	: (byte)(-1);
		data[7] = enable== true? (byte)hour 	: (byte)(-1);

		IRUARTCommand uartCmd = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_SWITCH_TIMER,data);
		byte[] uartCommandBytes = uartCmd.getCommandBytes();
		IRKit._irHw.sendUARTCommand(uartCommandBytes);
		return 0;
	}
    public int wifiIR_SendUserCommand(byte commandId, byte[] payload)
    {
            // Wraps a caller-chosen command id and payload without checking either.
            IRUARTCommand uartCmd = new IRUARTCommand(commandId, payload);
            IRKit._irHw.sendUARTCommand(uartCmd.getCommandBytes());
            return 0;
    }

	public void setReceiveDataCallback(BIRReceiveDataCallback2 rdc)
	{
		mReceiveDataCallback = rdc;
		// Reply listening is requested only while a callback is set; passing null passes false.
		listenForReplies(rdc != null);
	}

	@Override
	protected void onModuleReply(byte[] data)
	{
		// The field is read once into a local so the null check and the call use the same
		// reference, even if the field is replaced in between.
		BIRReceiveDataCallback2 callback = mReceiveDataCallback;
		if (callback != null)
			callback.onDataReceived(data);
	}
	
}
