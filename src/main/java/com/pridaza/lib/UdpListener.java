/*
 * Has the same lifecycle as the TCP listener but wraps UdpServer. start runs a new server on a new
 * thread and stop stops it and forgets it. isRunning is false before start and after stop.
 */
package com.pridaza.lib;

public class UdpListener 
{
    private int mLocalPort;
    private IDataReceiveCallback mCallback;
    
    private UdpServer mSocketServer = null;
    private Thread mServerThread = null;

    public UdpListener(int localPort, IDataReceiveCallback callback) 
    {
        mLocalPort = localPort;
        mCallback = callback;
    }
    
    public void start()
    {
        mSocketServer = new UdpServer(mLocalPort, mCallback);
        mServerThread = new Thread(mSocketServer);
        mServerThread.start();
    }
    
    public void stop()
    {
        if(mSocketServer != null)
        {
            mSocketServer.stop();
            mSocketServer = null;
        }
    }
    
    public boolean isRunning()
    {
        return mSocketServer != null && mSocketServer.isRunning();
    }
}
