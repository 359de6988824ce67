/*
 * A blocking TCP listener. run() binds the port, then loops: it accepts a connection and reads it
 * to its end before accepting the next, and hands each chunk to the callback. stop() sets the
 * shared flag under the object lock and closes the server socket, which wakes a blocked accept so
 * the loop sees the flag and returns. A port that can't be bound ends run() with the server marked
 * stopped.
 */
package com.pridaza.lib;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Accepts TCP connections on the thread running run(), one at a time, and passes a copy of every
 * read of each connection to the callback until the peer closes it.
 */
public class TcpServer implements Runnable
{
    protected int mLocalPort;
    protected ServerSocket mServerSocket = null;
    /**
     * Read and written only in synchronized methods, so stop() from another thread is seen by the
     * loop in run().
     */
    protected boolean mIsStopped = false;
    protected IDataReceiveCallback mCallback = null;

    public TcpServer(int localPort, IDataReceiveCallback callback)
    {
        mLocalPort = localPort;
        mCallback = callback;
    }

    public void run()
    {
        try
        {
            openServerSocket();
            while(! isStopped())
            {
                Socket client;
                try
                {
                    client = mServerSocket.accept();
                }
                catch (IOException e)
                {
                    // stop() closes the socket, which ends a blocked accept.
                    continue;
                }
                // The read happens on this thread, so a second client waits unaccepted until this
                // peer closes.
                readClient(client);
            }
        }
        catch(RuntimeException e)
        {
            e.printStackTrace();
            // A failed bind lands here, and the server is marked stopped.
            stop();
        }
    }

    private void readClient(Socket client)
    {
        try
        {
            InputStream is = client.getInputStream();
            byte[] buffer = new byte[512];
            int len;
            while((len = is.read(buffer)) != -1)
            {
                if(mCallback != null && len > 0)
                    mCallback.onNetworkDataReceived(Arrays.copyOf(buffer, len), len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                client.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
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
        // Null when stop() comes before run() has bound the socket.
        if(mServerSocket != null)
        {
            try
            {
                mServerSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void openServerSocket()
    {
        try
        {
            mServerSocket = new ServerSocket();
            // Set before bind so the port can be bound again right after an earlier server on it
            // closed.
            mServerSocket.setReuseAddress(true);
            mServerSocket.bind(new InetSocketAddress(mLocalPort));
        }
        catch (IOException e)
        {
            // Unchecked, so it leaves the accept loop and is caught at the end of run().
            throw new RuntimeException("TCP Socket Cannot open port " + mLocalPort, e);
        }
    }
}
