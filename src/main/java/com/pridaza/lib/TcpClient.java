/*
 * Sends one optional payload to a TCP host on a background thread and returns the first reply
 * chunk through the callback. doInBackground connects, writes the payload, does a single read of
 * up to 512 bytes and closes the connection. It then calls onNetworkDataReceived with a trimmed
 * copy of the reply, or with an empty array when nothing arrived.
 */
package com.pridaza.lib;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TcpClient extends AsyncTask<byte [], Void, Void> 
{
    private String mRemoteAddress;
    private int mRemotePort;
    private IDataReceiveCallback mCallback;

    public TcpClient(String remoteAddress, int remotePort, IDataReceiveCallback callback) 
    {
        mRemoteAddress = remoteAddress;
        mRemotePort = remotePort;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(byte [] ... data) 
    {
    	Socket socket = null;
    	DataOutputStream dos = null;
    	DataInputStream dis = null;
    	
        int len;
        int size = 512;
        byte buf[] = new byte[size];

        try
        {
        	socket = new Socket(mRemoteAddress, mRemotePort);
        	// A reply slower than one second makes read throw SocketTimeoutException, an
        	// IOException, so it becomes len -1 and an empty callback.
        	socket.setSoTimeout(1000);
        	dos = new DataOutputStream(socket.getOutputStream());
        	dis = new DataInputStream(socket.getInputStream());
        	// Only the first varargs element is sent; a null payload skips the write and just
        	// waits for the peer.
        	if(data[0] != null)
        	{
        		dos.write(data[0], 0, data[0].length);        		
        	}
        	// There is one read, so a reply split across segments or longer than 512 bytes yields
        	// only what this call returns; read returns -1 at end of stream.
        	len = dis.read(buf);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            len = -1;
        }
        finally
        {
        	 if(socket != null)
        	 {
        		 try
        		 {
        			 socket.close();
        		 }
                 catch (IOException e) 
                 {
					e.printStackTrace();
				 }
        	 }
        	 
        	 if(dos != null)
        	 {
        		 try 
        		 {
					dos.close();
        		 } 
        		 catch (IOException e) 
        		 {
					e.printStackTrace();
        		 }
        	 }
        	 
        	 if(dis != null)
        	 {
        		 try 
        		 {
					dis.close();
        		 } 
        		 catch (IOException e) 
        		 {
					e.printStackTrace();
        		 }
        	 }
        }        
        // The callback runs on the worker thread. Example: a 20-byte reply gives a 20-byte array
        // and length 20, while len 0 or -1 gives an empty array and 0.
        if(mCallback != null)
        {
            if (len > 0)
            {
                byte cbuf[] = new byte[len];
                for (int i = 0; i < len; i++)
                    cbuf[i] = buf[i];
                mCallback.onNetworkDataReceived(cbuf, cbuf.length);
            }
            else
                mCallback.onNetworkDataReceived(new byte[] {}, 0);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) 
    {
        super.onPostExecute(result);
    }
}
