/*
 * Static entry point to the native IR library. Its static block loads IR_JNI and then builds one
 * instance of each wrapper class, so every class is initialized before callers use it. Each read
 * method builds an empty object, fills it from an XML stream, and lets parse and I/O failures
 * reach the caller. getRequiredIRFormatList instead catches those failures and returns null.
 */
package com.pridaza.remote_nat.api;

import com.pridaza.remote_nat.ac.api.StoreData;
import com.pridaza.remote_nat.ac.matcher.ACMatcher;
import com.pridaza.remote_nat.converter.IRCompressData;
import com.pridaza.remote_nat.converter.IRUartCmd;
import com.pridaza.remote_nat.converter.IRUncompressData;
import com.pridaza.remote_nat.ir_reader.FormatMatcher;
import com.pridaza.remote_nat.irdata.IRRemote;
import com.pridaza.remote_nat.irformat.IRFormat;
import com.pridaza.remote_nat.picker.IRPicker;
import com.pridaza.remote_nat.picker.IRPickerKey;
import com.pridaza.remote_nat.picker.IRPickerKeySet;
import com.pridaza.remote_nat.remote.IRTVKey;
import com.pridaza.remote_nat.remote.IRTVRemote;
import com.pridaza.remote_nat.remotesets.IRTVRemoteSets;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class IRRemoteAPI {
    static{
        // The library is loaded first because the constructors below call native methods. For the
        // classes shown, creating an instance also runs their static natInit, and it throws
        // RuntimeException if the native object can't be built.
        System.loadLibrary("IR_JNI");

        new IRRemote();
        new IRFormat();
        new IRPicker();

        new IRPickerKey();
        new IRPickerKeySet();
        new IRTVKey();
        new IRTVRemote();

        new IRTVRemoteSets();
        new StoreData();

        new FormatMatcher();
        new ACMatcher();

        new IRUartCmd();
        new IRCompressData();
        new IRUncompressData();
    }

    //dummy function to initialize java lib
    public static void SetupJNI(){}

    public static IRFormat readIRFormatXML(InputStream is) throws XmlPullParserException, IOException{
        IRFormat result = new IRFormat();

        result.load(is);

        return result;
    }

    public static IRRemote readIRDataXML(InputStream is) throws XmlPullParserException, IOException{
        IRRemote result = new IRRemote();

        result.load(is);

        return result;
    }

    public static IRTVRemoteSets readIRRemoteSetsXML(InputStream is) throws XmlPullParserException, IOException{
        IRTVRemoteSets result = new IRTVRemoteSets();

        result.load(is);

        return result;
    }

    /**
     * Loads remote data and returns the format ids it needs. On a parse or read failure the stack
     * trace is printed and null is returned, so callers must check for null.
     */
    public static ArrayList<String> getRequiredIRFormatList(InputStream is){
        IRRemote remote = new IRRemote();

        try {
            remote.load(is);
            return remote.getRequiredIRFormatIds();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
