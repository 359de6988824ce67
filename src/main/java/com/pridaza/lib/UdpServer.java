/*
 * Receives UDP datagrams on a local port in a loop on the thread that calls run, passing each
 * payload to the callback. stop, usually called from another thread, sets the flag and closes the
 * socket. The close breaks the blocking receive, its exception is printed, and the loop then sees
 * the flag and ends. The flag methods are synchronized so a stop from one thread is seen by the
 * receiving thread.
 */
package com.pridaza.lib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UdpServer implements Runnable 
{

    protected int   mLocalPort = 1969;
    protected DatagramSocket mServerSocket = null;
    /**
     * Starts false, so isRunning reports true from construction onward, even before run has opened
     * the socket.
     */
    protected boolean mIsStopped = false;
    protected Thread mRunningThread= null;
    protected IDataReceiveCallback mCallback = null;

    public UdpServer(int localPort, IDataReceiveCallback callback)
    {
        mLocalPort = localPort;
        mCallback = callback;
    }

    public void run() 
    {
        mRunningThread = Thread.currentThread();
        try
        {
            openServerSocket();
        
            while(! isStopped())
            {
                // A fresh buffer for each packet keeps each callback's data independent; datagrams
                // longer than 512 bytes are truncated to 512.
                byte[] buffer = new byte[512];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try 
                {
                    mServerSocket.receive(packet);
                    if(mCallback != null)
                    {
                    	// Copies only the received length, e.g. a 100-byte datagram yields a
                    	// 100-byte array.
                    	byte cbuf[] = new byte[packet.getLength()];
                        for(int i=0; i<packet.getLength(); i++)
                            cbuf[i] = packet.getData()[i];
                        mCallback.onNetworkDataReceived(cbuf, packet.getLength());
                    }
                } 
                catch(SocketTimeoutException e)
                {
                    // Do nothing
                }
                catch (SocketException e) 
                {
                    e.printStackTrace();
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
        catch(RuntimeException e)
        {
            e.printStackTrace();
            stop();
        }
    }
    
    private synchronized boolean isStopped()
    {
        return mIsStopped;
    }
    
    public synchronized boolean isRunning()
    {
        return !mIsStopped;
    }

    public synchronized void stop()
    {
        mIsStopped = true;
        if(mServerSocket != null)
        {
            mServerSocket.close();
        }
    }

    private void openServerSocket()
    {
        try 
        {
            mServerSocket = new DatagramSocket(null);
            mServerSocket.setReuseAddress(true);
            mServerSocket.bind(new InetSocketAddress(mLocalPort));            
        } 
        catch (IOException e)
        {
            // Wrapping the error in an unchecked exception lets run's outer catch handle a bind
            // failure separately from per-packet errors.
            throw new RuntimeException("UDP Socket Cannot open port " + mLocalPort, e);
        }
    }

}
