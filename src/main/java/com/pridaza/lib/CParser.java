/*
 * Frames strings as packets of a 0xAE lead byte, a 2-byte little-endian total length, the payload,
 * and a 4-byte little-endian CRC32 of the payload, so total length = payload + 7. parse validates
 * such a packet and posts the payload as a String to the Handler. getFormatedPackage and
 * getResponsePackage build the same framing for outgoing strings. getBytes reads a whole stream
 * into one array for the stream form of parse.
 */
package com.pridaza.lib;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class CParser implements IPackageParser 
{
	final int MaxBufLen = 1024; 
    final int LEADING = 0xAE;
    final int ACK = 0xE0;
    final int NACK = 0xEE;
    Handler mHandler = null;
    public CParser(Handler hdr)
    {
    	mHandler = hdr;
    }

	@Override
	public boolean parse(InputStream is) 
	{
		try 
		{
			byte [] buf = getBytes(is);
			return parse(buf, buf.length);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return false;
	}


	@Override
	public boolean parse(byte[] buf, int len) 
	{
		CRC32 crc = new CRC32();
		boolean result = false;
		//1. check leading code and stream length information
    	int pkg_len;

        // 7 is the smallest packet: 3 header bytes plus 4 CRC bytes with an empty payload.
        if (buf == null || len < 7 || len > buf.length)
        {
            return result;
        }

        if (buf[0] == (byte) LEADING)
        {
            //check whether data length is correct
        	pkg_len = (buf[1] & 0xFF);
        	pkg_len += ((buf[2] & 0xFF)) << 8;
            // The declared length must fit inside the bytes supplied; extra trailing bytes beyond
            // it are ignored.
            if (pkg_len < 7 || pkg_len > len)
            {
                return result;
            }
            // CRC covers only the payload, bytes 3 to pkg_len - 5.
            crc.update(buf, 3, pkg_len - 7);
            long  crcval = crc.getValue();
            byte[] crcCode = new byte[4];
            crcCode[0] = (byte)(crcval & 0xFF);
            crcCode[1] = (byte)((crcval >> 8) & 0xFF);
            crcCode[2] = (byte)((crcval >> 16) & 0xFF);
            crcCode[3] = (byte)((crcval >> 24) & 0xFF);
            
            if ((crcCode[0] == buf[pkg_len - 4]) && (crcCode[1] == buf[pkg_len - 3]) &&
            		(crcCode[2] == buf[pkg_len - 2]) && (crcCode[3] == buf[pkg_len - 1])) 
            {
            	result = true;
				if(mHandler != null)
				{
					byte [] bufT = new byte[pkg_len - 7];
					System.arraycopy(buf, 3, bufT, 0, pkg_len - 7);
					// Decoded with the platform default charset, matching source.getBytes() on the
					// sending side.
					String val = new String(bufT);
	            	Message msg = new Message();
	            	msg.obj = val;
	            	mHandler.sendMessage(msg);
	            }
			} 
        }
		return result;
	}
	
	public byte[] getFormatedPackage(Object source) 
	{
		if (source instanceof String)
			return getStringFormattedPackage((String)source);
		return null;
	}
	
	/**
	 * Server replies go through the same framing, so "ACK" becomes 10 bytes: AE 0A 00, the three
	 * letters, then the CRC.
	 */
	public byte[] getResponsePackage(Object source)
	{
		return getFormatedPackage(source);
	}
	
	private byte[] getStringFormattedPackage(String source) 
	{
		byte []src_bytes =  source.getBytes();
		
		int pkglen = src_bytes.length + 7;
		byte [] formatPackage = new byte[pkglen];
		formatPackage[0] = (byte)LEADING;
		formatPackage[1] = (byte)(pkglen & 0xFF);
		formatPackage[2] = (byte)((pkglen>>8) & 0xFF);
		
		System.arraycopy(src_bytes, 0, formatPackage, 3, src_bytes.length);
		
        CRC32 crc = new CRC32();
        crc.update(src_bytes);
        long  crcval = crc.getValue();
        formatPackage[pkglen - 4] = (byte)(crcval & 0xFF);
        formatPackage[pkglen - 3] = (byte)((crcval >> 8) & 0xFF);
        formatPackage[pkglen - 2] = (byte)((crcval >> 16) & 0xFF);
        formatPackage[pkglen - 1] = (byte)((crcval >> 24) & 0xFF);
		
        return formatPackage;
	}
	
	public static byte[] getBytes(InputStream is) throws IOException 
	{
		int len;
		int size = 1024;
		byte[] buf;
	
		// A byte-array stream is read in one call of its available size; any other stream is
		// copied in 1024-byte chunks until read returns -1, which for a socket means the peer
		// ended its output.
		if (is instanceof ByteArrayInputStream) 
		{
			size = is.available();
			buf = new byte[size];
			len = is.read(buf, 0, size);
		} 
		else 
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buf = new byte[size];
			while ((len = is.read(buf, 0, size)) != -1)
			bos.write(buf, 0, len);
				// Not part of the loop body; runs once after the loop ends to return everything
				// collected.
				buf = bos.toByteArray();
		}
		
		return buf;
	}
}
