/*
 * Runs a background job, supplied by the subclass's doWhat, on an AsyncTask and forwards its
 * start, progress and result to an IWebAPICallBack. The job receives an IWebAPIProgress that
 * reports this task's cancelled state and publishes progress through it.
 */
package com.pridaza.IRKit;

import android.os.AsyncTask;

abstract class WebDownLoadTaskWarp extends AsyncTask<String, Integer, CreateResultWeb> {
    private IWebAPICallBack _userIf;

    public WebDownLoadTaskWarp(IWebAPICallBack userIf) {
        _userIf = userIf;
    }

    @Override
    protected void onPreExecute() {
        _userIf.onPreExecute();
    }

    @Override
    protected CreateResultWeb doInBackground(String... params) {
        IWebAPIProgress progress = new IWebAPIProgress() {
            @Override
            public boolean isCancelled() {
                return WebDownLoadTaskWarp.this.isCancelled();
            }

            @Override
            public void postProgress(int progress) {
                // Each post publishes -1 whatever value is passed, so the callback learns of
                // activity but not its amount.
                WebDownLoadTaskWarp.this.publishProgress(-1);
            }

            @Override
            public void postLimit(int limit) {
            }
        };

        return doWhat(progress);

    }

    @Override
    protected void onPostExecute(CreateResultWeb result) {
        _userIf.onPostExecute(result.obj , result.error);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        _userIf.onProgressUpdate(values);
    }

    abstract CreateResultWeb doWhat(IWebAPIProgress progress);
}
