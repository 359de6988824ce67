/*
 * Wraps IR waveforms and pairing requests in a framed radio relay packet and sends it through the
 * Wi-Fi-to-IR module's UART transmit command, and forwards module replies to a registered
 * callback. SendIR and sendPairingCommand both build an RFDataFormat from the id given to setID
 * and a shared package counter, then advance that counter. RFDataFormat lays out length, the id
 * low byte first, command, package id, payload and a one-byte checksum. setReceiveDataCallback
 * passes to listenForReplies whether a callback is set.
 */
package com.pridaza.IRKit;

import com.pridaza.irblaster.command.IRUARTCommand;
import com.pridaza.irblaster.command.IrLearningFormat;
import com.pridaza.wifi2ir.MTK.MTKWiFi2IrManager;

import java.util.ArrayList;

public class BIRWifiToRF extends MTKWiFi2IrManager implements BIRIrHW, ConstValue {
	
    private BIRReceiveDataCallback2 mReceiveDataCallback = null;
    private int mId = 0;
    /**
     * Sequence number written into byte 4 of each packet; every send increments it and wraps it
     * modulo 0xfe, so it cycles through 0 to 253.
     */
    private int mPackageId = 0;

	public BIRWifiToRF() {
		super(Global._context);
		
	}

	
	/**
	 * The id fills bytes 1 and 2 of every later packet; until this is called, 0 is used.
	 */
	public void setID(int id)
	{
		mId = id;
	}
	
	
	@Override
	public int SendIR(int frequency, int[] microSeconds) {
		IrLearningFormat learningCode = new IrLearningFormat(frequency, microSeconds);
		// The learning array becomes the packet payload; the counter is read here, before it is
		// advanced below.
		RFDataFormat rfCommand = new RFDataFormat(mId,RFRelayCommand.RFCOMMAND_IR_PASSTHROUGH,mPackageId,learningCode.getLearningArray());
		
		byte[] bytes = rfCommand.getPackage();
		
		mPackageId++;
		// For example 253 becomes 254, then wraps to 0.
		mPackageId%=0xfe;
		
		transmitUartCommand(IRUARTCommand.IR_UART_COMMAND_2P4G_TX, bytes);
		
		return 0;
	}

	@Override
	public int sendMultipIR(int[] frequency, ArrayList<int[]> waves) {
		return 3;
	}

	
	@Override
	public int sendUARTCommand(byte[] irBlasterData) {
		super.sendNetworkData(irBlasterData);
		return 0;
	}
	
	@Override
	public int getHwType() {
		return BIR_UndirectConnect;
	}

	@Override
	public int isConnection() {
		// 0 means connected, 11 means not connected.
		return super.isDeviceConnected()?0:11;
	}

	@Override
	public void setReceiveDataCallback(BIRReceiveDataCallback2 callback) {
		mReceiveDataCallback =callback;
		listenForReplies(callback != null);
	}

	@Override
	protected void onModuleReply(byte[] data) {
		// Reading the field once into a local keeps a concurrent reset to null from landing
		// between the check and the call.
		BIRReceiveDataCallback2 callback = mReceiveDataCallback;
		if (callback != null)
			callback.onDataReceived(data);
	}

	
	
	public void sendPairingCommand(Boolean isPairing)
	{
		byte[] bytes;
		RFDataFormat rfCommand;
		
		// True sends the pairing command and false the erase command, neither with a payload; a
		// null Boolean throws NullPointerException when it is unboxed here.
		if (isPairing==true)
		{
			rfCommand = new RFDataFormat(mId,RFRelayCommand.RFCOMMAND_PAIRING,mPackageId,null);
		}
		else
		{
			rfCommand = new RFDataFormat(mId,RFRelayCommand.RFCOMMAND_PAIRING_ERASE,mPackageId,null);
		}
		
		bytes = rfCommand.getPackage();
		mPackageId++;
		mPackageId%=0xfe;
		
		transmitUartCommand(IRUARTCommand.IR_UART_COMMAND_2P4G_TX, bytes);
	}
	
	
	
	
    public class RFRelayCommand
    {
        public static final byte RFCOMMAND_ALL_ON              = (byte)0xA1;
        public static final byte RFCOMMAND_ALL_OFF             = (byte)0xA0;

        public static final byte RFCOMMAND_RELAY1_ON           = (byte)0xA3;
        public static final byte RFCOMMAND_RELAY1_OFF          = (byte)0xA2;

        public static final byte RFCOMMAND_RELAY2_ON           = (byte)0xA5;
        public static final byte RFCOMMAND_RELAY2_OFF          = (byte)0xA4;

        public static final byte RFCOMMAND_RELAY3_ON           = (byte)0xA7;
        public static final byte RFCOMMAND_RELAY3_OFF          = (byte)0xA6;

        public static final byte RFCOMMAND_PAIRING             = (byte)0xA9;
        public static final byte RFCOMMAND_PAIRING_ERASE       = (byte)0xA8;

        public static final byte RFCOMMAND_POWER_TOGGLE        = (byte)0xAA;

        public static final byte RFCOMMAND_TESTING_MODE		   = (byte)0x5A;
        public static final byte RFCOMMAND_TESTING_DATA		   = (byte)0x5B;

        public static final byte RFCOMMAND_IR_PASSTHROUGH      = (byte)0x90;
    }
    
    
    public class RFDataFormat
    {
    	private byte[] mData;
    	public RFDataFormat(int deviceID, int deviceCommand,int packageId, byte[] code) {

            int codeLength = 0;
            if (code != null)
            {
                codeLength = code.length;
            }
            // Header bytes are length, id low, id high, command and package id.
            byte header = 4 + 1;
            byte checksum = 1;
            // A 3-byte payload gives 5 + 3 + 1 = 9 bytes, and byte 0 then holds 8, the count of
            // bytes after itself.
            int packageLength = header + codeLength + checksum;

            mData = new byte[packageLength];

            // Header
            mData[0] = (byte)(packageLength - 1);
            // Only the low 16 bits of the id are sent.
            mData[1] = (byte)(deviceID & 0xFF);
            mData[2] = (byte)((deviceID >> 8) & 0xFF);
            mData[3] = (byte)(deviceCommand & 0xFF);
            mData[4] = (byte)(packageId & 0xFF);

            if (codeLength > 0)
            {
                for (int i = 0; i < code.length; i++)
                {
                    mData[i + 5] = code[i];
                }
            }

            //eval Checksum
            int sum = 0;
            // Sums from the id through the last payload byte, leaving out the length byte and the
            // checksum slot; signed bytes add negative values, but the low 8 bits kept below come
            // out the same.
            for (int i = 1; i < packageLength-1; i++)
                sum+=mData[i];

            mData[packageLength-1] = (byte)(sum & 0xFF);
    	}
    	
    	public byte[] getPackage()
    	{
    		return mData;
    	}
    }
    
}
