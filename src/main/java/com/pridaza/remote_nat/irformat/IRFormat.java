package com.pridaza.remote_nat.irformat;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * <p>
 * This is use to store IR format data.
 */
public class IRFormat
	implements Serializable {
	private static final long serialVersionUID = 1011290691718667149L;

	/**
	 * The native library is initialised once, when the class loads, before any instance can call a
	 * native method.
	 */
	static
	{
		natInit();
	}
	
	/**
	 * Stays 0 for objects built with IRFormat(Object), which never call nativeConstruct.
	 */
	private int	        mNativeContext = 0;

	/**
	 * construct an empty IRFormat object.
	 */
	public IRFormat() {
		// Construction fails with an exception instead of leaving an object with no native
		// instance behind it.
		if (!nativeConstruct()) {
			throw new RuntimeException("can't creat native Obj");
		}
	}

	/**
	 * Skips nativeConstruct, so mNativeContext stays 0 and the argument is not read.
	 */
	public IRFormat(Object obj) {
		mNativeContext = 0;
	}

	@Override
	protected void finalize() {
		// Frees the native instance when the garbage collector reclaims this object.
		nativeFinalize();
	}

	/**
	 * get ID of this format
	 * @return
	 */
	public String getFormatID() {
		return natGetFormatID();
	}

	/**
	 * get the carrier frequency value.
	 * @return
	 */
	public int getCarrierFrequency()
	{
		return natGetCarrierFrequency();
	}
	
	/**
	 * check whether it has repeat frames
	 * @return
	 */
	public boolean hasRepeatFrame() {
		return natHasRepeatFrame();
	}

	/**
	 * 
	 * check whether it has release frames.
	 * @return
	 */
	public boolean hasReleaseFrame() {
		return natHasReleaseFrame();
	}

	
	/**
	 * Load a ir format data from a file.
	 * @param xmlFile
	 * @throws XmlPullParserException
	 */
	public void loadFile(String xmlFile, boolean bDecpt) throws XmlPullParserException {
		// The native loader only reports success or failure, so any failure is raised as a parse
		// error.
		if (!loadXmlFile2(xmlFile, bDecpt)) {
			throw new XmlPullParserException("xml parse error");
		}
	}
	/**
	 * load a IRFormat object from input stream.
	 * @param xmlStream to be loaded
	 * @see InputStream
	 * @throws XmlPullParserException
	 */
	public void load(InputStream xmlStream)
		throws IOException, XmlPullParserException {
		ArrayList<Object> dataBlockList = new ArrayList<Object>();
		int fileSize = 0;
		
		byte[] dataBlock = new byte[1024];
		int blockSize = xmlStream.read(dataBlock);
		// An empty stream is an IOException here, not a parse error.
		if (blockSize == -1) {
			throw new IOException("xml read error: no data in stream");
		} else {
			// The total size is unknown until read returns -1, so blocks are kept trimmed to their
			// read length. Reads of 1024, 1024 and 452 bytes give a fileSize of 2500.
			while (blockSize != -1) {
				// Keep only the bytes actually read into this block.
				dataBlockList.add(Arrays.copyOf(dataBlock, blockSize));
				fileSize += blockSize;
				dataBlock = new byte[1024];
				blockSize = xmlStream.read(dataBlock);
			}
		}

		// The blocks are joined in read order into one array of exactly fileSize bytes, which the
		// native loader takes in a single call.
		byte[] xmlBytes = new byte[fileSize];
		int pos = 0;
		for (Object object : dataBlockList) {
			dataBlock = (byte[]) object;
			for (byte element : dataBlock) {
				xmlBytes[pos] = element;
				pos++;
				if (pos >= fileSize) {
					break;
				}
			}
		}
		if (!loadXmlFile(xmlBytes)) {
			throw new XmlPullParserException("xml parse error");
		}
	}
	/**
	 * Release the native instance associated with this IRFormat object.
	 */
	private final native void nativeFinalize();

	private final native boolean loadXmlFile(byte[] xmlData);
	private final native boolean loadXmlFile2(String xmlFile, boolean bDcrpt);
	private native boolean natHasRepeatFrame();

	private native boolean natHasReleaseFrame();

	private native int natGetCarrierFrequency();
	private native String natGetFormatID();
	private final native boolean nativeConstruct();
	private static final native void natInit();
}
