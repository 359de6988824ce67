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

import org.xmlpull.v1.XmlPullParserException;

/**
 * Background task that builds a TVCombineRemote for a type and brand. It fetches and loads the
 * combine set, then fetches and parses every IR format the set requires, and wraps each remote in
 * the set with the full format list. Failures come back as CreateResult error codes rather than
 * exceptions, and cancellation is checked inside downloads and after each format.
 */
public class TVCombineCreater extends FileDownLoadTask implements ConstValue,ConstValueInt {
	private boolean _getNew;
	/**
	 * getNew is passed as alwaysFatch to every fetch, so true forces fresh downloads of the set
	 * and all formats.
	 */
	public TVCombineCreater(IRemoteCreateCallBack userIF,boolean getNew)
	{
		super(userIF);
		_getNew=getNew;
	}
	@Override
	protected CreateResult doInBackground(String... params) {
		// Expects type, brand and a big flag in that order; "YES" in any case selects the big set
		// and any other value the small one.
		String type = params[0];
		String brand = params[1];
		String sbig = params[2];
		boolean big=false;
		if(sbig.equalsIgnoreCase("YES"))
			big=true;
		FileFatchResult result = null;
		try {
			result = IRXMLManage.fatchRCombineFromServer(type, brand,big,_getNew,this);
			
		} catch (MalformedURLException e) {
			return new CreateResult(500);
		}
	
		if(result.error!=0)
		{
			return new CreateResult(result.error);			
		}
		
		try
		{
			IRTVRemoteSets remoteSets = new IRTVRemoteSets();
			// The second argument is true when the API version is 3 or higher, matching the JSON
			// fetch path used in IRXMLManage.
			remoteSets.loadFile(result.path, WebAPIUrl.RemoteAPIVersion() >=3);
			//from File get IR Format
			ArrayList<String> formats = remoteSets.getRequiredIRFormatIds();
			String[] id = formats.toArray(new String[formats.size()]);
			IRFormat[] irFormats = new IRFormat[id.length];
	
			int i = 0;
			for(String irId : id)
		    {
				
		    	try {
		    				    		
		    		result = IRXMLManage.fatchIRFormatFromServer(irId,_getNew,this);
		    		if(result.error!=0)
		    		{
		    			return new CreateResult(result.error);
		    		}
		    		
		    		IRFormat irFormat = new IRFormat();
					irFormat.loadFile(result.path,WebAPIUrl.RemoteAPIVersion() >=3);
		    		// Formats fill the array in the same order as the required ids.
		    		irFormats[i] = irFormat;
		    				    		
		    		i++;
		    		if (isCancelled())
						return new CreateResult(102);
				} catch (IOException e) {
					 return new CreateResult(12);
				} catch (XmlPullParserException e) {
					//   delete the local file due to XML parse exception
					e.printStackTrace();
					// Here result.path refers to the format file just fetched, so deleting it
					// makes the next attempt download that format again instead of reusing a file
					// that fails to parse.
					new File(result.path).delete();
			    	return new CreateResult(7);
				}
		    }
			
			ArrayList<IRRemote> allRemote = remoteSets.getAll();
			IRTVRemote[] tvRemotes = new IRTVRemote[allRemote.size()];
			
			int idx=0;
			ArrayList<IRFormat> listIrFormats=new ArrayList<IRFormat>(Arrays.asList(irFormats));
			for(IRRemote irXML : allRemote)
			{				
				// Each remote receives the whole format list and is not matched to its own formats
				// here.
				IRTVRemote tvRemote = new IRTVRemote(irXML,listIrFormats);
				tvRemotes[idx]=tvRemote;
				idx++;
			}
			return new CreateResult(new TVCombineRemote(tvRemotes,remoteSets));
			
		}catch (XmlPullParserException e) {
			//	error code = 7 (parse xml error)
			e.printStackTrace();
	    	return new CreateResult(7);
	    }
		
	}
}
