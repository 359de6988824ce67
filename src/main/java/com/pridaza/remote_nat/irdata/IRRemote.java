/*
 * Holds one remote's IR data in a native object, filled from an XML file path or from a whole
 * input stream, and exposes its id, maker, models, key ids and the format ids it requires. load
 * buffers the stream in Java and passes the complete byte array to the native parser, turning a
 * failed parse into XmlPullParserException.
 */
package com.pridaza.remote_nat.irdata;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

public class IRRemote implements Serializable{
	private static final long serialVersionUID = 157752991491507247L;

    private static final native void natInit();
    private final native boolean nativeConstruct();
    private final native void nativeFinalize();
    private final native boolean loadXmlFile2(String nszFileName, boolean bEncrypt);
    private final native boolean loadXmlFile(byte[] buffer);

    public enum RemoteCategory{
        TV,  AC, UNKNOWN
    }

    public native String getID();

    public native String getMaker();

    public native String []getModels();
    /**
     * The category is fixed to TV whatever data was loaded.
     */
    public  RemoteCategory  getCategory(){
    	return RemoteCategory.TV;
    }
    private int mNativeContext = 0;
    
    static {
        natInit();
    }

    public IRRemote() {
        if (!nativeConstruct())
            throw new RuntimeException("can't creat native Obj");
    }
    /**
     * This constructor does not call nativeConstruct, so it creates no native object and only sets
     * mNativeContext to 0.
     */
    public IRRemote(Object fake) {
     mNativeContext   = 0;
    }

    @Override
    protected void finalize() {
        nativeFinalize();
    }
    
    public void loadFile(String nszFileName, boolean bEncrypt) throws XmlPullParserException {
    	if (!loadXmlFile2(nszFileName,bEncrypt))
    			throw new XmlPullParserException("xml parse error");
    }
    /**
     * 读取整个数据流并解析
     * @param is 数据流
     * @throws IOException
     * @throws XmlPullParserException
     */
    public void load(InputStream is) throws IOException, XmlPullParserException {
    	ArrayList<Object> chunks=new  ArrayList<Object>();
    	byte[]chunk=new byte[1024];
    	int count=0;
    	int readsize=0;
    	// An empty stream fails at once with IOException. Otherwise each read is copied to its
    	// exact length, so a 2500-byte stream read in full blocks gives chunks of 1024, 1024 and
    	// 452 bytes and a readsize of 2500.
    	count=is.read(chunk);
    	if (count==-1) throw new IOException("xml read error: no data in stream");
    	while (count!=-1){
    		chunks.add(Arrays.copyOf(chunk, count));
    		readsize+=count;
    		chunk=new byte[1024];
    		count=is.read(chunk);
    	}
    	
    	// The chunks are then joined in order into one array of exactly readsize bytes for the
    	// native parser.
    	byte[]all=new byte[readsize];
    	int pos=0;
    	for (Object v : chunks) {
    		chunk=(byte[]) v;
			for(byte b:chunk){
				all[pos++]=b;
				if (pos>=readsize)
					break;
			}
		}
    	if (!loadXmlFile(all))
    			throw new XmlPullParserException("xml parse error");
    }
    
    /**
     * Copies the native id array into a list in the same order.
     */
    public ArrayList<String> getRequiredIRFormatIds(){
        String []all=natRequiredIRFormatIds();
        ArrayList<String> idList=new ArrayList<String>();
        for (String s : all) {
        	idList.add(s);
		}
        return idList;
    }
    private native  String[]  natGetAllKeyIDs();
    private native String []natRequiredIRFormatIds();
    public ArrayList<String> getAllKeyIDs() {
        String []all=natGetAllKeyIDs();
        ArrayList<String> idList=new ArrayList<String>();
        for (String s : all) {
        	idList.add(s);
		}
        return idList;
	}

}
