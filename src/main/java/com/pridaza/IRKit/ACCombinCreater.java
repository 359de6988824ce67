/*
 * Builds an AC combine remote for one brand as a background task. The brand's model list is
 * downloaded to a local file, read and parsed as JSON, then each listed model's AC XML file is
 * fetched. The collected paths go to ACCombinRemote.create. Any failure ends the task early with a
 * CreateResult holding an error code instead of a remote, and downloaded files found invalid are
 * deleted.
 */
package com.pridaza.IRKit;

import com.pridaza.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * The creator to get the component remote and real-time assemble it.
 * </pre>
 */
class ACCombinCreater extends FileDownLoadTask {
    /**
     * Passed unchanged to the model-list fetch and to every per-model fetch.
     */
    private boolean _getNew;

    public ACCombinCreater(IRemoteCreateCallBack userIf, boolean getNew){
        super(userIf);
        _getNew = getNew;
    }

    @Override
    protected CreateResult doInBackground(String... params) {

        String brand = params[0];
        String uri = String.format("%s?type=%s&brand=%s&ac_combine=1", WebAPIUrl.URL_MODEL_API, "2", brand);
        // The cache path is derived from the query as built here, before getURL rewrites uri for
        // the request.
        String localPath = IRXMLManage.RemotItemLocalPath(uri);
        uri = WebAPIUrl.getURL(uri, true);
        try{
            URL getUrl = new URL(uri);
            // A nonzero error from the download is returned as is, before the local file is
            // opened.
            FileFatchResult result = IRXMLManage.fatchDataFromServer(getUrl, localPath, _getNew, this);
            if(result.error != 0)
                return new CreateResult(result.error);
        }catch(MalformedURLException e){
            e.printStackTrace();
            return new CreateResult(500);
        }
        // Reading returns 12 if the file is missing and 500 if closing it fails; a return inside
        // the finally block replaces the result of the try.
        FileInputStream in = null;
        String jsonString = null;
        try{
            //try to read output from the file
            in = new FileInputStream(new File(localPath));
            jsonString =  Utils.inputStreamToString(in);
        }catch(FileNotFoundException e){
            e.printStackTrace();
            return new CreateResult(12);
        }finally{
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return new CreateResult(500);
                }
            }
        }
        // bOK stays false on every early exit of this block (null text, a parse error or a false
        // status), so the finally step deletes the local list file in each of those cases.
        boolean bOK = false;
        JSONObject jsonObj;
        try{
            if(jsonString == null)
                return new CreateResult(8);
            jsonObj = new JSONObject(jsonString);
            bOK = jsonObj.getBoolean("status");
            if(!bOK)
                return new CreateResult(9);
        }catch(JSONException e){
            e.printStackTrace();
            return new CreateResult(8);
        }finally {
            if(!bOK)
            {
                //delete the invaild file
                File local = new File(localPath);
                local.delete();
            }
        }
        ModelItem modelItems[];
        try {
            JSONArray jsonCategoryArray = jsonObj.getJSONArray("data");
            modelItems = new ModelItem[jsonCategoryArray.length()];
            // Each entry needs all four string fields; a missing one throws JSONException and
            // yields code 8, leaving the list file in place.
            for(int i = 0 ; i < jsonCategoryArray.length() ; ++i){
                JSONObject jsonCategoryObj = jsonCategoryArray.getJSONObject(i);
                modelItems[i] = new ModelItem(jsonCategoryObj.getString("MODEL"),
                        jsonCategoryObj.getString("MACHINE_MODEL"),
                        jsonCategoryObj.getString("CONUTRY"),
                        jsonCategoryObj.getString("RELEASE_TIME"));
            }
        }catch (JSONException e) {
            e.printStackTrace();
            return new CreateResult(8);
        }
        FileFatchResult ffResult;
        String contentPaths[] = new String[modelItems.length];
        int i = 0;
        // Models are fetched in list order and contentPaths keeps that order; the first failing
        // fetch ends the task with its own code.
        for(ModelItem item: modelItems) {
            try{
                ffResult = IRXMLManage.fatchACXMLDataFromServer(brand, item.model, _getNew, this);
            } catch (MalformedURLException e) {
                return new CreateResult(500);
            }
            if(ffResult.error != 0)
                return new CreateResult(ffResult.error);
            contentPaths[i] = ffResult.path;
            ++i;
        }
        //開始建構ACCombin的class
        ACCombinRemote ac = new ACCombinRemote(brand);
        // The second argument is true when the remote API version is 3 or higher.
        if(ac.create(contentPaths, WebAPIUrl.RemoteAPIVersion() >= 3)) {
            return new CreateResult(ac);
        }
        else{
            //delete the file, because the content of the file is invaild
            for(String path : contentPaths)
            {
                File local = new File(path);
                local.delete();
            }
            // The model list file is removed too, after the per-model files, before code 7 is
            // returned.
            File local = new File(localPath);
            local.delete();
            return new CreateResult(7);
        }
    }
}
