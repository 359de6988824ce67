/*
 * Runs a download on an AsyncTask. The params give a URL, a local file path and, optionally, "YES"
 * to force a fetch. IRXMLManage.fatchDataFromServer places the response in that file, which is
 * then read back and parsed as JSON. Failures return a CreateResultWeb carrying a numeric code,
 * and a reply whose status is true is handed to the subclass's afterDownLoad. The start, progress
 * and result are forwarded to the IWebAPICallBack.
 */
package com.pridaza.IRKit;

import android.os.AsyncTask;

import com.pridaza.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

abstract class WebDownLoadTask extends AsyncTask<String, Integer, CreateResultWeb> {
    private IWebAPICallBack _userIf;

    public WebDownLoadTask(IWebAPICallBack userIf) {
        _userIf = userIf;
    }

    @Override
    protected void onPreExecute() {
        _userIf.onPreExecute();
    }

    @Override
    protected CreateResultWeb doInBackground(String... params) {

        boolean alwaysFatch = false;
        // The third parameter is optional and compared without regard to case; if it is absent or
        // has any other value, alwaysFatch stays false.
        if (params.length == 3) {
            if (params[2].equalsIgnoreCase("YES")) {
                alwaysFatch = true;
            }
        }

        String urlStr = params[0];
        String fileName = params[1];

        FileInputStream in = null;
        String jsonStr;
        try {

            URL url = new URL(urlStr);

            FileFatchResult statusFatch = IRXMLManage.fatchDataFromServer(url, fileName, alwaysFatch, WebDownLoadTask.this);
            // A nonzero fetch error is returned unchanged; only a malformed URL maps to 500.
            if (statusFatch.error != 0) {
                return new CreateResultWeb(statusFatch.error);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return new CreateResultWeb(500);
        }

        // The response is read from the file at fileName, not from the connection.
        try {
            in = new FileInputStream(new File(fileName));
            jsonStr = Utils.inputStreamToString(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Code 12 means the file could not be opened.
            return new CreateResultWeb(12);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return new CreateResultWeb(500);
                }
            }
        }

        boolean bOk = false;
        try {
            // Code 8 covers empty content or unparsable JSON, and code 9 covers a reply whose
            // status is false.
            if (jsonStr == null) {
                return new CreateResultWeb(8);
            }

            JSONObject jsonObj = new JSONObject(jsonStr);
            bOk = jsonObj.getBoolean("status");
            if (!bOk) {
                return new CreateResultWeb(9);
            }
            return afterDownLoad(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            return new CreateResultWeb(8);
        } finally {
            // drop the cached file when its content is not a valid response
            if (!bOk) {
                File irFile = new File(fileName);
                irFile.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(CreateResultWeb result) {
        _userIf.onPostExecute(result.obj , result.error);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        _userIf.onProgressUpdate(values);
    }

    abstract CreateResultWeb afterDownLoad(JSONObject jsObj);
}
