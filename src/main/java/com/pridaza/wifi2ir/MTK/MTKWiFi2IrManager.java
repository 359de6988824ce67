/*
 * Finds an IR module on the local network by UDP broadcast and sends IR patterns to it as UART
 * command frames over UDP. Pairing with Wi-Fi is delegated to ElianNative when its native library
 * loads. queryDeviceConnection starts a UdpListener on port 7683 and then an AsyncTask that
 * repeats the discover request until a reply sets mIsConnected or the retries run out. Replies
 * arrive in onNetworkDataReceived on the listener's thread: discover responses set the shared
 * static flag and are reported through the registered callback, and other packets go to
 * onModuleReply. Sends go to mRemoteAddress when it is set, otherwise to the broadcast address.
 */
package com.pridaza.wifi2ir.MTK;

import android.content.Context;
import android.os.AsyncTask;

import com.pridaza.irblaster.command.IRUARTCommand;
import com.pridaza.irblaster.command.IrLearningFormat;
import com.pridaza.lib.IDataReceiveCallback;
import com.pridaza.lib.UdpClient;
import com.pridaza.lib.UdpListener;
import com.pridaza.tools.Utils;
import com.pridaza.wifi2ir.ISmartLinkCallback;
import com.pridaza.wifi2ir.IWiFi2IrManager;
import com.pridaza.wifi2ir.ModuleInfo;
import com.pridaza.wifi2ir.NetworkDevice;
import com.mediatek.elian.ElianNative;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

public class MTKWiFi2IrManager implements IWiFi2IrManager, IMTKSmartConnection, IDataReceiveCallback {
    /**
     * With the 50 ms interval below, this default gives 3000 / 50 = 60 discover broadcasts per
     * query.
     */
    private static int DEFAULT_CONNECTION_TIMEOUT = 3000;
    private static int DEFAULT_CONNECTION_INTERVAL = 50;

    /**
     * Static, so all instances share it; onPreExecute clears it, the listener thread sets it, and
     * the background loop polls it.
     */
    private static boolean mIsConnected = false;

    private ElianNative mElian = null;
    private UdpListener         mUdpListener;
    private UdpListener         mReplyListener;
    private ISmartLinkCallback  mCallback;

    private AsyncTask<Object, Object, Boolean>      mQueryTask = null;
    private String                                  mRemoteAddress;
    private Context                                 mContext;

    public MTKWiFi2IrManager( Context context ) {
        // When the native library fails to load, mElian stays null and the smart-connection
        // methods return -1.
        if(ElianNative.LoadLib()) {
            mElian = new ElianNative();
            mElian.InitSmartConnection( null, 0, 1 );
        }

        mContext = context;
    }

    /**
     * Uses unicast once a device address is known and the subnet broadcast address before that;
     * both the discover loop and sendNetworkData resolve their target here.
     */
    InetAddress getSendIP() throws IOException {
        return mRemoteAddress != null ? InetAddress.getByName(mRemoteAddress) :
                                        Utils.getBroadcastAddress( mContext );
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
        // Passes an empty string as the third argument, and authMode unchanged as the fourth.
        return mElian != null ? mElian.StartSmartConnection( ssid, password, "", authMode ) : -1;
    }

    @Override
    public int stopSmartConnection() {
        return mElian != null ? mElian.StopSmartConnection() : -1;
    }

    @Override
    public AsyncTask<?,?,?> queryDeviceConnection() {
        return queryDeviceConnection( DEFAULT_CONNECTION_TIMEOUT );
    }

    @Override
    public AsyncTask<?,?,?> queryDeviceConnection( int timeout ) {
        mQueryTask = new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected void onPreExecute() {
                if( mCallback != null )
                    mCallback.onStateChanged( 6 );

                // Clears the flag before broadcasting, so a device found by an earlier query does
                // not end this one at once.
                mIsConnected = false;
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                int interval = DEFAULT_CONNECTION_INTERVAL;
                int timeoutMsec = (Integer)params[0];
                byte request[] = null;

                try {
                    // Integer division: 3000 / 50 = 60 attempts, while a timeout below 50 gives 0
                    // attempts, and the task then returns whatever the flag holds.
                    int numRetries = timeoutMsec / interval;
                    request = MTKWiFi2IrParser.getDiscoverRequest();

                    for( int count = 0; (!isCancelled() && count < numRetries); ++count ) {
                        // Ends early as soon as a reply has arrived, but only when an address is
                        // set; without one the loop runs to the end and the final return reports
                        // the flag.
                        if( mIsConnected && mRemoteAddress != null )
                            return true;

                        // A fresh client is built for each attempt, using the same port pair as
                        // sendNetworkData.
                        UdpClient udpClient = new UdpClient(7683, 7682);
                        udpClient.broadcast(request, getSendIP());

                        Thread.sleep(interval);
                    }
                }
                catch( InterruptedException e ) {}
                catch( Exception ex ) { ex.printStackTrace(); }

                return mIsConnected;
            }

            @Override
            protected void onPostExecute( Boolean result ) {
                if( mCallback != null ) {
                    // State 7 is reported when a reply set the flag and state 8 when the retries
                    // ran out.
                    if( result )
                        mCallback.onStateChanged( 7 );
                    else
                        mCallback.onStateChanged( 8 );
                }

                // Stops the listener started for this query once the result has been reported.
                if( mUdpListener != null )
                    mUdpListener.stop();
            }
        };

        // The listener starts before the task runs so that replies to the first broadcast are
        // caught. A listener left by an earlier query is stopped first.
        if( mUdpListener != null )
            mUdpListener.stop();
        mUdpListener = new UdpListener( 7683, this );
        mUdpListener.start();

        // The timeout is boxed into params[0], which doInBackground casts back to Integer.
        return mQueryTask.execute( timeout );
    }

    @Override
    public void stopQueryDeviceConnection() {
        if( mQueryTask != null ) {
            mQueryTask.cancel(true);
            mQueryTask = null;
            // A cancelled task never reaches onPostExecute, so its listener is stopped here.
            if( mUdpListener != null )
                mUdpListener.stop();
        }
    }

    public boolean isDeviceConnected() {
        // Reads the static flag, so it reflects the last reply seen by any instance.
        return MTKWiFi2IrManager.mIsConnected;
    }

    @Override
    public boolean transmit( int carrierFrequency, int[] pattern ) {
        // A single pattern is sent as one frame-data command; the return is true as soon as the
        // send thread is started, whatever the delivery outcome.
        IrLearningFormat learningFormat = new IrLearningFormat( carrierFrequency, pattern );
        transmitUartCommand( IRUARTCommand.IR_UART_COMMAND_FRAME_DATA_TX, learningFormat.getLearningArray() );

        return true;
    }

    @Override
    public boolean transmit( ArrayList<Integer> carrierFrequencyList, ArrayList<int[]> patternList ) {

        // Mismatched list sizes send nothing and return false.
        if( carrierFrequencyList.size() == patternList.size() ) {
            ArrayList<byte[]>   dataList = new ArrayList<byte[]>();
            int totalByteCount = 0;

            for( int i = 0; i < carrierFrequencyList.size(); ++i ) {
                IrLearningFormat learningFormat = new IrLearningFormat(carrierFrequencyList.get(i), patternList.get(i));
                byte[] dataByteArray = learningFormat.getLearningArray();
                dataByteArray = new IRUARTCommand(IRUARTCommand.IR_UART_COMMAND_MULTI_FRAME_DATA_TX, dataByteArray).getCommandBytes();
                // The 710-byte cap stops at the first frame that does not fit, so smaller frames
                // after it are dropped too. For example, frames of 300, 300 and 200 bytes total
                // 600, because 600 + 200 = 800 exceeds 710; if the first frame alone is over 710,
                // an empty array is sent.
                if ((totalByteCount + dataByteArray.length) > 710) break;
                dataList.add(dataByteArray);
                totalByteCount += dataByteArray.length;
            }

            // The accepted frames are joined end to end into one datagram.
            byte[] data = new byte[totalByteCount];
            int startIndex = 0;

            for (byte[] dataBytes : dataList) {
                System.arraycopy(dataBytes, 0, data, startIndex, dataBytes.length);
                startIndex += dataBytes.length;
            }

            sendNetworkData(data);

            return true;
        }

        return false;
    }

    @Override
    public void transmitUartCommand( byte commandId, byte[] dataBytes ) {

        IRUARTCommand uartCmd = new IRUARTCommand( commandId, dataBytes );
        byte[] uartCommandBytes = uartCmd.getCommandBytes();

        sendNetworkData( uartCommandBytes );
    }

    /**
     * Runs the socket work on a new thread, so it returns before the packet is sent; IO errors are
     * only printed.
     */
    protected void sendNetworkData( final byte[] dataBytes ) {

        (new Thread(new Runnable() {
            @Override
            public void run() {
                UdpClient client = new UdpClient(7683, 7682);

                try {
                    client.broadcast( dataBytes, getSendIP() );
                }
                catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

    @Override
    public void onNetworkDataReceived(byte[] data, int dataLength) {
        // A null result means the packet is not a discover response.
        NetworkDevice device = MTKWiFi2IrParser.parseDiscoverResponse( data, dataLength );

        // Anything else is the module answering a UART command.
        if( device == null )
            onModuleReply( data );

        if( device != null ) {
            // Without a target address any discover reply marks the device connected; with one,
            // only a reply whose IP string matches it, ignoring case.
            if (mRemoteAddress == null)
                mIsConnected = true;
            else if (device.getIpAddressString().equalsIgnoreCase(mRemoteAddress))
                mIsConnected = true;
        }

        // The callback receives every parsed device, including ones whose IP differs from
        // mRemoteAddress.
        if( mCallback != null && device != null ) {
            ModuleInfo info = new ModuleInfo();
            info.setModuleIP( device.getIpAddressString() );
            info.setMac( device.getMacAddressString() );
            info.setExtraInfo( device.getExtraInfo() );

            mCallback.onDeviceFound( info );
        }
    }

    /**
     * While on, a listener on port 7683 hands the module's replies to onNetworkDataReceived.
     */
    protected synchronized void listenForReplies( boolean on ) {
        // Synchronized, and each branch checks the current listener, so repeated calls with the
        // same value do nothing.
        if( on && mReplyListener == null ) {
            mReplyListener = new UdpListener( 7683, this );
            mReplyListener.start();
        } else if( !on && mReplyListener != null ) {
            mReplyListener.stop();
            mReplyListener = null;
        }
    }

    /**
     * Empty hook for non-discovery packets; subclasses can override it to handle command replies.
     */
    protected void onModuleReply( byte[] data ) {
    }

    @Override
    public Boolean isTcpMode() {
        return false;
    }

    @Override
    public Boolean hasDeviceDiscoverProtocol() {
        return true;
    }

    @Override
    public void setRemoteDeviceAddress( String ipAddressString ) {
        mRemoteAddress = ipAddressString;
    }
}
