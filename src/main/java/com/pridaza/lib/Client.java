/*
 * Sends one package per new TCP connection and then closes it, without reading any reply. The
 * String form frames the text through the parser when one is given, otherwise sends its raw bytes.
 * The result is false only when an IOException occurs while connecting or writing.
 */
package com.pridaza.lib;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Client 
{
    IPackageParser mParser = null;

    public Client(IPackageParser parser)
    {
    	mParser = parser;
    }
    
    public boolean SendPackage(String destinationIP, int destinationPort, byte[] sourcePackage) 
    {
    	boolean Ok = true;
    	Socket sock = new Socket();
    	InetSocketAddress isa = new InetSocketAddress(destinationIP, destinationPort);
    	BufferedOutputStream output = null;
    	
    	try
    	{
    		// Connect timeout in milliseconds; a timeout raises an IOException and makes the
    		// result false.
    		sock.connect(isa, 20000); 

    		OutputStream temp_stream = null;
    		try
    		{
    			temp_stream = sock.getOutputStream();
    		}
    		catch (Exception e)
    		{
    			System.out.println("Cannot open socket output stream");
    		}

    		output = new BufferedOutputStream(temp_stream);
    		output.write(sourcePackage);
    		output.flush();
    	}
    	catch(IOException e) 
    	{
    		Ok = false;
    		System.out.println("Socket Connection Error");
    		System.out.println("IOException :" + e.toString() );
    	}
    	finally
    	{
    		// The buffered stream is closed before the socket, and the socket is closed even when
    		// connect failed.
    		if(output != null)
    		{
    			try
    			{
    				output.close();
    			}
    			catch(IOException ee)
    			{
    				System.out.println("Cannot close buffered output stream.");
    			}
    		}

    		try
    		{
    			sock.close();
    		}
    		catch(IOException ee)
    		{
    			System.out.println("Cannot close socket.");
    		}
    	}
    	return Ok;
   	} 
    
    public boolean SendPackage(String destinationIP, int destinationPort, String sourcePackage) 
    {
    	byte[] data;
    	if(mParser != null)
    		data = mParser.getFormatedPackage(sourcePackage);
    	else
    		data = sourcePackage.getBytes();
    	return SendPackage(destinationIP, destinationPort, data);
    }
}
