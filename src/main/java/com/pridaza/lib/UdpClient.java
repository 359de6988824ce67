/*
 * Sends a single UDP datagram to mRemotePort, opening and closing a socket on each call. The
 * string overload parses a dotted IPv4 address into four bytes and delegates to the InetAddress
 * overload, which returns true on success and false on any socket error.
 */
package com.pridaza.lib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpClient 
{
	int mLocalPort = 0;
	int mRemotePort = -1;	
	
	public UdpClient(int localPort, int remotePort)
	{
		mLocalPort = localPort;
		mRemotePort = remotePort;
	}
	
    public boolean broadcast(byte[] buffer, String remoteAddressIPv4) 
    {
    	InetAddress rAddr = null;
    	// Anything other than exactly four dot-separated parts leaves rAddr null, so the method
    	// returns false without sending.
    	String[] quadStrings = remoteAddressIPv4.split("\\.");
		if(quadStrings.length == 4)
		{
			byte[] quads = new byte[4];
			for(int i=0; i<4; i++)
			{
				int intVal = Integer.valueOf(quadStrings[i]);
				// Each part is kept modulo 256, e.g. "300" becomes 44.
				quads[i] = (byte)(intVal & 0xFF);
			}
			
			try
			{
				rAddr = InetAddress.getByAddress(quads);
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
				rAddr = null;
			}            
		}
		
		if(rAddr != null)
		{
			return broadcast(buffer, rAddr);
		}
		
		return false;
    }
    
    public boolean broadcast(byte[] buffer, InetAddress remoteAddress) 
    {
        DatagramSocket socket = null;
        
        try 
        {
        	// -1 selects an ephemeral port. Any other value binds that exact port with address
        	// reuse and broadcast enabled, so it can share the port with other sockets that also
        	// set reuse.
        	if(mLocalPort == -1)
        	{
        		socket = new DatagramSocket();
        	}
        	else
        	{
	            socket = new DatagramSocket(null);
	            socket.setReuseAddress(true);
	            socket.setBroadcast(true);
	            socket.bind(new InetSocketAddress(mLocalPort));
        	}
            
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length, remoteAddress, mRemotePort);
            socket.send(dp);
        }
        catch (SocketException e) 
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e) 
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (socket != null)
            {
                // Closing in finally releases the bound port on both the success and failure
                // paths.
                socket.close();
            }
        }
        return true;
    }
}
