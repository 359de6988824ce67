package com.pridaza.remote_nat.remotesets;

import com.pridaza.remote_nat.irdata.IRRemote;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Java-side handle to a native set of remotes; mNativeContext holds the native handle.
 */
public class IRTVRemoteSets  implements Serializable{
	private static final long serialVersionUID = -8700210945780823266L;
	private ArrayList<IRRemote> fRemoteSets = null;
	private int mNativeContext;

	static { natInit(); }

	private final native static void natInit();
	private final native boolean nativeConstruct();
	private final native void nativeFinalize();

	/**
	 * Create an empty IRTVRemoteSets Object.
	 */
	public IRTVRemoteSets() {
		mNativeContext = 0;
		if( !nativeConstruct() )
			throw new RuntimeException("can't creat native Obj");		
	}
	
	/**
	 * Load the remote data of this Object from the given xml InputStream
	 * @param in an InputStream contains the remote data
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void load(InputStream in) throws XmlPullParserException, IOException{
		// Reads the whole stream into one byte array for the native parser. The stream is not
		// closed here; the caller owns it.
		ArrayList<byte[]> chunks = new ArrayList<byte[]>();
		byte[] oneChunk = new byte[1024];
		int rc = in.read(oneChunk); 
		int totalsize = 0;
		// An empty stream is rejected before any parsing.
		if( rc==-1 ) 
			throw new IOException("xml read error: no data in stream");
		while( rc != -1 ){
			// Copies only the rc bytes read, so a short read carries no stale bytes from the
			// 1024-byte buffer.
			chunks.add(Arrays.copyOf(oneChunk, rc));
			totalsize+=rc;
			oneChunk = new byte[1024 ];
			rc = in.read(oneChunk);
		}
		// Sized to the exact total, e.g. reads of 1024 and 300 bytes give 1324.
		byte[] wholeChunk = new byte[totalsize];
		int wcindex = 0;
		for( byte[] chunk : chunks ){
			final int len= chunk.length;
			for (int i = 0; i < len; i++){
				wholeChunk[wcindex]=chunk[i];
				wcindex++;
				if( wcindex>=totalsize)
					break;
			}
		}
		
		if( loadXmlFile(wholeChunk) ==false ){
			throw new XmlPullParserException("xml parse error");
		}
		// getAllRemote returns early once fRemoteSets is set, so loading again keeps the first
		// list of remotes.
		getAllRemote();
	}
	private native boolean loadXmlFile(byte[] wholechunk);
	private native boolean loadXmlFile2(String filePath,boolean bDeCpy);
	
	/**
	 * Load the remote data of this Object from the specified xml file in the file system
	 * @param filepath file path of the xml format remote set file
	 * @throws XmlPullParserException
	 */
	public void loadFile(String filepath,boolean bDeCpy) throws XmlPullParserException{
		if( loadXmlFile2(filepath,bDeCpy) ==true )
			getAllRemote();
		else
			throw new XmlPullParserException("xml parse error");
	}
	
	protected void finalize() {
		nativeFinalize();
	}
	
	/**
	 * Get remote controller count of this IRTVRemoteSets Object
	 */
	public int getRemoteCount() {
		// Returns 0 before a load, or when native code returned no remotes.
		return (fRemoteSets == null)?0:fRemoteSets.size();		
	}

	/**
	 * Get all of the IRRemote Objects of this IRTVRemoteSets
	 * @return an ArrayList of all the IRRemote Object in this IRTVRemoteSets Object
	 */
	public ArrayList<IRRemote> getAll(){ return fRemoteSets; }  
	
	private void getAllRemote() {
		if (fRemoteSets != null) return;
		
		// A null result leaves fRemoteSets null, so getAll returns null and the count is 0.
		IRRemote[] irremote = natGetRemote();
		if( irremote == null ){
			fRemoteSets = null;
			return;
		}
		
		fRemoteSets = new ArrayList<IRRemote>();
		for (IRRemote r : irremote) {
			fRemoteSets.add(r);
		}
	}

	/**
	 * Builds a new list on each call; a null native array throws NullPointerException.
	 */
	public ArrayList<String> getRequiredIRFormatIds(){
		String ids[] =natGetRequiredIRFormatIds(); 
		ArrayList<String> idList = new ArrayList<String>();
		for( String id: ids){
			idList.add(id);
		}
		return idList;
	}
	
	public String getBrandName() { return natGetBrandName(); }

	private native IRRemote[] natGetRemote();
	private native String[] natGetRequiredIRFormatIds();
	private native String[] natGetKeyIDs();
	private native String natGetBrandName();

	public String[] getKeyIDs() { return natGetKeyIDs();}
}
