/*
 * Background task that builds a TVSmartPicker for a type and brand. It first ensures
 * Global._smartPickerAllTypeKeys holds the per-type key lists, fetching them when they are absent
 * or _getNew is set. It then downloads the brand's remote-set XML and fetches and parses each IR
 * format the set needs. It builds one IRTVRemote per remote, each sharing the full format list,
 * and sets up the picker with the type's key list. Any failure returns a CreateResult holding an
 * error code.
 */
package com.pridaza.IRKit;

import com.pridaza.remote_nat.irdata.IRRemote;
import com.pridaza.remote_nat.irformat.IRFormat;
import com.pridaza.remote_nat.remote.IRTVRemote;
import com.pridaza.remote_nat.remotesets.IRTVRemoteSets;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class TVSmartPickerCreater extends FileDownLoadTask implements
		ConstValue, ConstValueInt {
	private boolean _getNew;

	public TVSmartPickerCreater(IRemoteCreateCallBack userIf, boolean getNew) {
		super(userIf);
		_getNew = getNew;
	}

	@Override
	protected CreateResult doInBackground(String... params) {
		FileFatchResult fileFatchResult;
		String typeId = params[0];
		String brandId = params[1];
		
        // Returns 3 before any network access.
        if (typeId.equals("2")) {
        	// type "2" has no smart picker
        	return new CreateResult(3);
        }
        
		// The map is shared through Global, so it is fetched again only when it is missing or a
		// refresh is asked for.
		if (Global._smartPickerAllTypeKeys == null || _getNew == true) {
			
	        try {
	            CreateResultWeb r = BomWebAPI.getSmartPickerKeyList(_getNew, this);
	            if (r.error != 0) {
	                return new CreateResult(r.error);
	            } else {
	                // r.obj is stored as a map from type ID to ordered key names.
	                Global._smartPickerAllTypeKeys = (HashMap<String, String[]>) r.obj;
	            }
	        } catch (MalformedURLException e1) {
	            e1.printStackTrace();
	            return new CreateResult(500);
	        }
		}
		
		String keyList[] = Global._smartPickerAllTypeKeys.get(typeId);
		// A type with no key list returns 3, as type "2" does.
		if (keyList == null) {
			return new CreateResult(3);
		}
		
        try {
            fileFatchResult = IRXMLManage.fatchTVSmartPickerXML(typeId, brandId,
            		_getNew, this);
        } catch (MalformedURLException e) {
            return new CreateResult(500);
        }

        if (fileFatchResult.error == 0) {
        	IRTVRemoteSets tvRemoteSets;
        	try {
        		tvRemoteSets = new IRTVRemoteSets();
        		tvRemoteSets.loadFile(fileFatchResult.path, WebAPIUrl.RemoteAPIVersion() >= 3);
        	} catch (XmlPullParserException e) {
                e.printStackTrace();
                return new CreateResult(7);
        	}
        	
        	ArrayList<String> requiredFormatIds = tvRemoteSets.getRequiredIRFormatIds();
        	String irFormatIDs[] = new String[requiredFormatIds.size()];
        	irFormatIDs = requiredFormatIds.toArray(irFormatIDs);
        	// Filled in the order of requiredFormatIds; index counts the formats parsed so far.
        	IRFormat irFormats[] = new IRFormat[irFormatIDs.length];
        	int index = 0;
        	for (String formatId : irFormatIDs) {
        		try {
        			fileFatchResult = IRXMLManage.fatchIRFormatFromServer(formatId,
                            _getNew, this);
        			if (fileFatchResult.error != 0) {
        				return new CreateResult(fileFatchResult.error);
        			}
        			IRFormat irFormat = new IRFormat();
        			irFormat.loadFile(fileFatchResult.path, WebAPIUrl.RemoteAPIVersion() >= 3);
        			irFormats[index] = irFormat;
        			index++;
        			if (isCancelled()){
        				return new CreateResult(102);
        			}
        		} catch (IOException ioe) {
        			return new CreateResult(12);
        		} catch (XmlPullParserException e) {
                    e.printStackTrace();
                    // The format file that failed to parse is removed from disk before returning
                    // 7.
                    new File(fileFatchResult.path).delete();
                    return new CreateResult(7);
                }
        	}
        	
        	ArrayList<IRRemote> allRemote = tvRemoteSets.getAll();
        	IRTVRemote tvRemotset[] = new IRTVRemote[allRemote.size()];
        	// Every remote gets all the formats the set needs, not only the ones it uses.
        	ArrayList<IRFormat> listIrFormats = new ArrayList<IRFormat>(Arrays.asList(irFormats));
        	index = 0;
        	for (IRRemote irXML : allRemote) {
        		IRTVRemote tvRemote = new IRTVRemote(irXML,listIrFormats);
        		tvRemotset[index] = tvRemote;
        		index++;
        	}
        	
        	TVSmartPicker picker = new TVSmartPicker(typeId,brandId);
        	// setupMe is false when no remote has any key in keyList; that case is reported as
        	// 500.
        	if (picker.setupMe(tvRemotset, keyList)) {
        		return new CreateResult(picker);
        	} else {
        		return new CreateResult(500);
        	}
        } else {
            return new CreateResult(fileFatchResult.error);
        }
	}

}
