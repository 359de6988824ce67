/*
 * Passes data through unframed. parse posts a copy of the received bytes to the Handler.
 * getFormatedPackage returns a String's bytes or a byte array as given. getResponsePackage returns
 * null, so Server sends no reply when this parser is used.
 */
package com.pridaza.lib;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

public class NullParser implements IPackageParser 
{
	Handler mHandler = null;
    public NullParser(Handler hdr)
    {
    	mHandler = hdr;
    }
    
	@Override
	public boolean parse(InputStream is) 
	{
		try 
		{
			byte [] buf = CParser.getBytes(is);
			// The stream form reports true whenever reading succeeded, even if no Handler received
			// the data.
			parse(buf, buf.length);
			return true;
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean parse(byte[] data, int len) 
	{
		boolean bResult = false;
		if(mHandler != null)
		{
        	Message msg = new Message();
        	// The message carries its own array holding just the first len bytes.
        	byte [] newdata = new byte[len];
        	System.arraycopy(data, 0, newdata, 0, len);
        	msg.obj = newdata;
        	mHandler.sendMessage(msg);
        	bResult = true;
        }
		return bResult;
	}

	@Override
	public byte[] getFormatedPackage(Object source) 
	{
		if(source instanceof String)
		{
			return ((String) source).getBytes();
		}
		else
		{
			if(source instanceof byte[])
			{
				return (byte[]) source;
			}
		}
		return null;
	}
	
	@Override
	public byte[] getResponsePackage(Object source) 
	{
		return null;
	}
}
