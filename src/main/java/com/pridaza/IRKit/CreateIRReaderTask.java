/*
 * Builds an IRReader off the UI thread by fetching all TV format XML contents, then all AC ones,
 * through BomWebAPIS, saving each entry to a file with IRXMLManage and passing the two path lists
 * to IRReader.init. The refresh flag from the constructor goes to both fetches. onPostExecute then
 * runs on the UI thread and reports to the callback, handing over mIrReader only when
 * doInBackground returned true.
 */
package com.pridaza.IRKit;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

// 透过 CreateIRReaderTask.execute 外部调用，在背景读取所有 IR Format 并产生 IRReader 回传 callback

public class CreateIRReaderTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Optional; when null the outcome is dropped without any report.
     */
    private BIRReaderCallback mCallback = null;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask orders these two steps, so
     * the field needs no locking.
     */
    private IRReader mIrReader = null;
    private boolean mRefresh = false;

    public CreateIRReaderTask(boolean refresh, BIRReaderCallback callback ) {
        mCallback = callback;
        mRefresh = refresh;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean _ret = false;

        try {
            // Created before any fetch, so on failure it exists but is never initialised; it is
            // not handed out because the result is false.
            mIrReader = new IRReader();


            // Request all TV format xml
            ArrayList<String> _tvXmlPathList = new ArrayList<String>();
            Map<String, String> _tvFormatXmlMap = BomWebAPIS.getAllTVFormatContents(mRefresh, null);
            // A null or empty TV map aborts the whole build, so the AC formats are never
            // requested.
            if ( _tvFormatXmlMap == null || _tvFormatXmlMap.size() == 0)
                return false;

            for (Map.Entry<String, String> entry : _tvFormatXmlMap.entrySet() )
            {
                // A null path only skips that entry, so the path list can be shorter than the map
                // and one failed save does not abort the build.
                String _tvPath = IRXMLManage.saveCodedFormatXmlToFile(
                        entry.getKey(),
                        entry.getValue());

                if (_tvPath != null)
                    _tvXmlPathList.add(_tvPath);

            } // end for


            // Request all AC format xml
            ArrayList<String> _acXmlPathList = new ArrayList<String>();
            Map<String,String> _acFormatXmlMap = BomWebAPIS.getAllACFormatContents(mRefresh, null);
            // An empty AC map fails the build even when TV files were already written.
            if ( _acFormatXmlMap == null || _acFormatXmlMap.size() == 0)
                return false;

            for (Map.Entry<String, String> entry : _acFormatXmlMap.entrySet() )
            {
                String _acPath = IRXMLManage.saveCodedFormatXmlToFile(
                        entry.getKey(),
                        entry.getValue());

                if (_acPath != null)
                    _acXmlPathList.add(_acPath);

            } // end for


            // init runs only after both lists are complete.
            mIrReader.init(_tvXmlPathList,
                    _acXmlPathList);

            _ret = true;

        } catch (Exception e)
        {
            // Any exception from a fetch, a save or init ends as a false result, which leads to
            // onReaderCreateFailed.
            e.printStackTrace();
            return false;
        }

        return _ret;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mCallback != null)
        {
            if(success)
            {
                mCallback.onReaderCreated(mIrReader);
            }
            else {
                mCallback.onReaderCreateFailed();
            }
        }

        super.onPostExecute(success);
    }

}
