/*
 * Builds an AC remote in the background by fetching the AC XML for a brand and model. It parses
 * the XML into ACRemoteData and wraps that in an ACEng and then an ACRemote. Failures come back as
 * an error code in the CreateResult instead of a remote.
 */
package com.pridaza.IRKit;

import com.pridaza.remote_nat.ac.engine.ACEng;
import com.pridaza.remote_nat.ac.irdata.ACRemoteData;

import java.net.MalformedURLException;

import org.xmlpull.v1.XmlPullParserException;

class ACRemoteCreater extends FileDownLoadTask implements ConstValue,ConstValueInt
{
	private boolean _getNew = false;
	public ACRemoteCreater(IRemoteCreateCallBack userIF,boolean getNew)
	{
		super(userIF);
		_getNew = getNew;
	}
	@Override
	protected CreateResult doInBackground(String... params)
	{
		BIRRemote remote = null;
		String brand = params[0];
		String moduleID = params[1];
		FileFatchResult fileFatchResult;
		try 
		{
			fileFatchResult = IRXMLManage.fatchACXMLDataFromServer(brand, moduleID,_getNew,this);
		} 
		catch (MalformedURLException e) 
		{
			return new CreateResult(500);
		}
		if (fileFatchResult.error != 0)
		{
			return new CreateResult(fileFatchResult.error);
		}
		try
		{
			ACRemoteData ac = new ACRemoteData();
			// The second argument is true only when the remote API version is 3 or higher.
			ac.loadFile(fileFatchResult.path,WebAPIUrl.RemoteAPIVersion() >= 3);	

			ACEng acEng = new ACEng(ac);
			remote = new ACRemote(acEng);
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			return new CreateResult(7);
		}
		return new CreateResult(remote);
	}
}
