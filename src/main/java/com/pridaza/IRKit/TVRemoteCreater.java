/*
 * Background task that builds a TVRemote for one model. It downloads the remote XML for type,
 * brand and model, then parses it. Next it downloads and parses every IR format the remote
 * requires, and wraps the remote and its formats in an IRTVRemote. Any failure returns a
 * CreateResult holding an error code instead of a remote. _getNew applies only to the remote
 * download.
 */
package com.pridaza.IRKit;

import com.pridaza.remote_nat.irdata.IRRemote;
import com.pridaza.remote_nat.irformat.IRFormat;
import com.pridaza.remote_nat.remote.IRTVRemote;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

class TVRemoteCreater extends FileDownLoadTask implements ConstValue,
		ConstValueInt {
	
	private boolean _getNew;
	
	public TVRemoteCreater(IRemoteCreateCallBack userIF, boolean getNew) {
		super(userIF);
		_getNew = getNew;
	}

	@Override
    protected CreateResult doInBackground(String... params) {
        // Params must be type, brand and model, in that order.
        String type = params[0];
        String brand = params[1];
        String model = params[2];
        FileFatchResult fileFatchResult;
        try {
            fileFatchResult = IRXMLManage.fatchRemoteDataFromServer(
                    type, brand, model, _getNew, this);
        } catch (MalformedURLException e) {
            return new CreateResult(500);
        }

        if (fileFatchResult.error == 0) {
            IRRemote irRemote;
            try {
                irRemote = new IRRemote();
                // The parse mode depends on the remote API version being 3 or higher.
                irRemote.loadFile(fileFatchResult.path, WebAPIUrl.RemoteAPIVersion() >= 3);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return new CreateResult(7);
            }
            // Every listed format must download and parse, or the whole build fails with that
            // step's code.
            ArrayList<String> formatIds = irRemote.getRequiredIRFormatIds();

            ArrayList<IRFormat> irFormats = new ArrayList<IRFormat>();
            for (String s : formatIds) {
                try {
                    // Always false here, unlike the remote download, which honours _getNew.
                    fileFatchResult = IRXMLManage.fatchIRFormatFromServer(s,
                            false, this);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return new CreateResult(500);
                }

                if (fileFatchResult.error != 0) {
                    return new CreateResult(fileFatchResult.error);
                }
                
                IRFormat irFormatData;
                try {
                    irFormatData = new IRFormat();
                    irFormatData.loadFile(fileFatchResult.path, WebAPIUrl.RemoteAPIVersion() >= 3);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    return new CreateResult(7);
                }
                // Cancellation is checked only after each format is parsed, so a cancel returns
                // 102 before the remote is built.
                if (isCancelled()) {
                	return new CreateResult(102);
                }
                irFormats.add(irFormatData);
            }		            

            IRTVRemote tv = new IRTVRemote(irRemote, irFormats);
            // The module name is the remote's ID and the brand is its maker.
            return new CreateResult(new TVRemote(irRemote.getID(), irRemote
                    .getMaker(), tv));
        } else {
            return new CreateResult(fileFatchResult.error);
        }
    }

}
