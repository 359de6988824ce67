package com.pridaza.remote_nat.ac.irdata;

import com.pridaza.remote_nat.ac.api.ACRemoteInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

public class ACRemoteData {
	public ACRemoteData() {
		if (!nativeConstruct()) {
			throw new RuntimeException("can't creat native Obj of ACRemoteData");
		}
	}

	/**
	 * Builds the object without creating a native peer, so the context stays 0.
	 */
	public ACRemoteData(Object obj) {
		mNativeContext = 0;
	}

	protected void finalize() {
		nativeFinalize();
	}

	/**
	 * 得到支援的機種 ID
	 * @return  機種 ID
	 */
	public String getID() {
		return natGetID();
	}

	/**
	 * 得到遙控器資料的機種其它資訊
	 */
	public ACRemoteInfo getACName() {
		return natGetACName();
	}

	/**
	 * 讀取一個遙控器檔案
	 */
	public void loadFile(String file, boolean encpy) throws XmlPullParserException {
		// A false result from the native parser is reported as XmlPullParserException.
		if (!loadXmlFile2(file, encpy)) {
			throw new XmlPullParserException("xml parse error");
		}
	}

	/**
	 * 讀取一個 InputStream
	 */
	public void load(InputStream in) throws IOException, XmlPullParserException {
		// The stream is read in 1024-byte chunks, each kept to the bytes read into it. readsize
		// counts only the bytes actually returned by read.
		ArrayList<Object> chunks = new ArrayList<Object>();
		byte[] chunk = new byte[1024];
		int count = in.read(chunk);
		// An empty stream is rejected before anything is parsed.
		if (count == -1) {
			throw new IOException("xml read error: no data in stream");
		}
		int readsize = 0;
		while (count != -1) {
			chunks.add(Arrays.copyOf(chunk, count));
			readsize += count;
			chunk = new byte[1024];
			count = in.read(chunk);
		}

		byte[] all = new byte[readsize];
		int pos = 0;
		// Copying stops after readsize bytes. Example: reads of 1024 and 300 give a 1324-byte buffer.
		for (Object o : chunks) {
			chunk = (byte[]) o;
			for (byte b : chunk) {
				all[pos] = b;
				if (++pos >= readsize) {
					break;
				}
			}
		}
		if (!natLoadXmlBuffer(all)) {
			throw new XmlPullParserException("xml parse error");
		}
	}

	private final native boolean loadXmlFile2(String file, boolean encpy);

	private final native boolean natLoadXmlBuffer(byte[] data);

	private final native ACRemoteInfo natGetACName();

	private native String natGetID();

	private final native void nativeFinalize();

	private static final native void natInit();

	private final native boolean nativeConstruct();

	private int mNativeContext = 0;
	static {
		// Runs once when the class loads, before any constructor can reach nativeConstruct.
		natInit();
	}

}
