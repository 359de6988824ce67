/*
 * Pairs an IR module with Wi-Fi through IoTManagerNative and talks to it over TCP port 7681 of
 * mRemoteAddress, building the same UART frames as the UDP manager. The connection check sends
 * mQueryData once and decides the result in onNetworkDataReceived. That method parses a
 * pass-through response and sets the shared static flag when the reported length equals the
 * query's length. QueryDeviceTimerTask repeats the same query on timer ticks while mQueryCount
 * counts down, then reports state 7 or 8 and cancels mQueryDeviceTimer. Nothing is sent while no
 * remote address is set.
 */
package com.pridaza.wifi2ir.MTK;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pridaza.irblaster.command.IRUARTCommand;
import com.pridaza.irblaster.command.IrLearningFormat;
import com.pridaza.lib.IDataReceiveCallback;
import com.pridaza.lib.TcpClient;
import com.pridaza.wifi2ir.ISmartLinkCallback;
import com.pridaza.wifi2ir.IWiFi2IrManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import mediatek.android.IoTManager.IoTManagerNative;

public class MTKWiFi2IrTCPManager implements IWiFi2IrManager, IMTKSmartConnection, IDataReceiveCallback {
    private static int DEFAULT_CONNECTION_TIMEOUT = 5000;

    /**
     * Static, so all instances share it; it is rewritten on every reply handled by
     * onNetworkDataReceived.
     */
    private static boolean mIsConnected = false;

    /**
     * The six query bytes; a reply counts as a connection only when it reports a length of 6.
     */
    private byte[] mQueryData = { 0x41, 0x6C, 0x65, 0x78, 0x0D, 0x0A };

    private ISmartLinkCallback mCallback;
    private TcpClient mTcpClient;
    private AsyncTask<Object, Object, Boolean> mQueryTask = null;
    private String mRemoteAddress;
    private Context mContext;
    /**
     * Created when the object is built; start and stop recreate it if it is ever null.
     */
    private IoTManagerNative mIoTManager = new IoTManagerNative();

    private Timer mQueryDeviceTimer;
    /**
     * Remaining query sends for QueryDeviceTimerTask; each tick decrements it until it reaches
     * zero.
     */
    private int mQueryCount = 0;

    public MTKWiFi2IrTCPManager(Context context) {
        mContext = context;
    }

    @Override
    public void registerConnectionCallback(ISmartLinkCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unregisterConnectionCallback() {
        mCallback = null;
    }

    @Override
    public int startSmartConnection( String ssid, String password, byte authMode ) {

        if( mIoTManager == null )
            mIoTManager = new IoTManagerNative();

        return mIoTManager.StartSmartConnection(ssid, password, authMode);
    }

    @Override
    public int stopSmartConnection() {

        if( mIoTManager == null )
            mIoTManager = new IoTManagerNative();

        return mIoTManager.StopSmartConnection();
    }

    @Override
    public AsyncTask<?,?,?> queryDeviceConnection()
    {
        return queryDeviceConnection( DEFAULT_CONNECTION_TIMEOUT );
    }

    // Sends the query data over TCP; the result arrives in onNetworkDataReceived
    @Override
    public AsyncTask<?,?,?> queryDeviceConnection( int timeout )
    {
        // Sends once with this object as handler, so the reply reaches onNetworkDataReceived; the
        // return is null, so callers get no task to wait on or cancel.
        if( mRemoteAddress != null )
        {
            TcpClient tclient = new TcpClient(mRemoteAddress, 7681, this );
            tclient.execute( mQueryData );
        }
        return null;
    }

    // Timer task that repeatedly queries the device until the count runs out
    private class QueryDeviceTimerTask extends TimerTask
    {
        private IDataReceiveCallback mHandler;
        public QueryDeviceTimerTask( IDataReceiveCallback handler )
        {
            mHandler = handler;
        }

        @Override
        public void run()
        {
            Log.d("WiFi2IR", String.format("data sent #%d \n", mQueryCount));

            // With a count of 3, three ticks send (3 to 2, 2 to 1, 1 to 0), and the fourth tick
            // finds 0, reports the result and stops the timer without sending.
            if( mQueryCount > 0 )
                mQueryCount--;
            else if( mQueryCount == 0 )
            {
                if( mCallback != null )
                {
                    if( mIsConnected )
                        mCallback.onStateChanged( 7 );
                    else
                        mCallback.onStateChanged( 8 );
                }
                // Cancelling the timer stops all later ticks, and clearing the field keeps
                // onNetworkDataReceived from cancelling it again.
                if( mQueryDeviceTimer != null )
                {
                    mQueryDeviceTimer.cancel();
                    mQueryDeviceTimer = null;
                }
                return;
            }

            // Without an address the tick sends nothing but still counted down above.
            if( mRemoteAddress != null )
            {
                TcpClient tclient = new TcpClient(mRemoteAddress, 7681, mHandler );
                tclient.execute( mQueryData );
            }
        }
    }

    @Override
    public void stopQueryDeviceConnection() {
        // mQueryTask is only read here, so this has an effect only if a task was stored in it.
        if( mQueryTask != null ) {
            mQueryTask.cancel(true);
            mQueryTask = null;
        }
    }

    public boolean isDeviceConnected() {
        return MTKWiFi2IrTCPManager.mIsConnected;
    }

    @Override
    public boolean transmit( int carrierFrequency, int[] pattern ) {
        IrLearningFormat learningFormat = new IrLearningFormat( carrierFrequency, pattern );
        transmitUartCommand( IRUARTCommand.IR_UART_COMMAND_FRAME_DATA_TX, learningFormat.getLearningArray() );

        return true;
    }

    @Override
    public boolean transmit( ArrayList<Integer> carrierFrequencyList, ArrayList<int[]> patternList ) {

        // Same size check, 710-byte cap and frame joining as the UDP manager, but the joined bytes
        // go over TCP and nothing is sent without an address.
        if( carrierFrequencyList.size() == patternList.size() ) {
            ArrayList<byte[]>   dataList = new ArrayList<byte[]>();
            int totalByteCount = 0;

            for( int i = 0; i < carrierFrequencyList.size(); ++i ) {
                IrLearningFormat learningFormat = new IrLearningFormat(carrierFrequencyList.get(i), patternList.get(i));
                byte[] dataByteArray = learningFormat.getLearningArray();
                dataByteArray = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_MULTI_FRAME_DATA_TX, dataByteArray).getCommandBytes();
                if ((totalByteCount+ dataByteArray.length) > 710) break;
                dataList.add(dataByteArray);
                totalByteCount += dataByteArray.length;
            }

            byte[] data = new byte[totalByteCount];
            int startIndex = 0;

            for (byte[] dataBytes : dataList) {
                System.arraycopy(dataBytes, 0, data, startIndex, dataBytes.length);
                startIndex += dataBytes.length;
            }

            sendNetworkData( mRemoteAddress, data );

            return true;
        }

        return false;
    }

    @Override
    public void transmitUartCommand( byte commandId, byte[] dataBytes ) {
        IRUARTCommand uartCmd = new IRUARTCommand( commandId, dataBytes );
        byte[] uartCommandBytes = uartCmd.getCommandBytes();

        sendNetworkData( mRemoteAddress, uartCommandBytes );
    }

    // Sends the data to port 7681 of the remote device
    private void sendNetworkData( final String remote_ip,  final byte[] dataBytes )
    {
        if( remote_ip != null )
        {
            // No handler is passed, so replies to IR frames never reach onNetworkDataReceived and
            // cannot change the connected flag.
            TcpClient tclient = new TcpClient( remote_ip, 7681, null ); // no callback for the server's reply
            tclient.execute( dataBytes );
        }
    }

    @Override
    public void onNetworkDataReceived( byte[] data, int dataLength ) { // for socket client callback
        Log.d("WiFi2IR", String.format("data received: %d \n", dataLength));

        Integer receivedLength = MTKWiFi2IrParser.parsePassThroughResponse( data, dataLength );

        // For example, a reply "BMS:R:" with 0x00 0x06 gives 6, which equals mQueryData.length.
        // Any other reply, including a different length or prefix, clears the flag.
        mIsConnected = receivedLength != null && receivedLength == mQueryData.length;
        if( mIsConnected ) {

            // State 7 follows each matching reply, and any pending query timer is stopped.
            if( mCallback != null )
                mCallback.onStateChanged( 7 );

            if( mQueryDeviceTimer != null ) {
                mQueryDeviceTimer.cancel();
                mQueryDeviceTimer = null;
            }
        }
        else if( mCallback != null )
            mCallback.onStateChanged( 8 );

    }

    @Override
    public Boolean isTcpMode() {
        return true;
    }

    @Override
    public Boolean hasDeviceDiscoverProtocol() {
        return true;
    }

    @Override
    public void setRemoteDeviceAddress(String ipAddressString) {
        mRemoteAddress = ipAddressString;
    }
}
