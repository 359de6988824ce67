/*
 * Runs a TcpServer for one local port on its own thread and passes the callback through. Each
 * start creates a fresh server and thread; stop asks the server to stop and drops it, so isRunning
 * then reports false.
 */
package com.pridaza.lib;

public class TcpListener 
{
    private int mLocalPort;
    private IDataReceiveCallback mCallback;
    
    private TcpServer mSocketServer = null;
    private Thread mServerThread = null;

    public TcpListener(int localPort, IDataReceiveCallback callback) 
    {
        mLocalPort = localPort;
        mCallback = callback;
    }
    
    public void start()
    {
        mSocketServer = new TcpServer(mLocalPort, mCallback);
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
