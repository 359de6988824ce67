/*
 * Contract for IR hardware: send one or several IR waves or a UART command, and report connection
 * state and link type.
 */
package com.pridaza.IRKit;

import java.util.ArrayList;

interface BIRIrHW
{
	public final static int BIR_UndirectConnect 	= 1;
	public final static int BIR_DirectConnect 		= 2;
	public void setReceiveDataCallback(BIRReceiveDataCallback2 rdc);
	public int	SendIR(int freqHz ,int[] wave);
	public int	sendMultipIR(int[] freqHz ,ArrayList<int[]> wave);
	public int sendUARTCommand(byte[] data);
	public int getHwType();
	public int isConnection();
}
