package com.pridaza.IRKit;

import android.os.AsyncTask;

// 产生 AsyncTask 下载档案并解析处理以产生 remote 的基础物件
abstract class FileDownLoadTask extends AsyncTask<String, Integer, CreateResult>
{
	// 使用者的回呼物件位置 interface
    private IRemoteCreateCallBack _userIf ;
    
    // 建构时，保存 userIf
    public FileDownLoadTask( IRemoteCreateCallBack userIf )
    {
        // userIf must be non-null, because every hook below calls it on the UI thread.
        _userIf = userIf ;
    }

    @Override
    protected void onPreExecute()
    {
		// 呼叫使用者的事件，创造 remote 之前
        _userIf.onPreCreate() ;
    }
    
    /**
     * Subclasses must return a non-null CreateResult from doInBackground, since its fields are
     * read here.
     */
    @Override
    protected void onPostExecute(CreateResult result)
    {
		// 呼叫使用者的事件，创造 remote 完成，并回传 remote 位置和error code
        _userIf.onCreateResult(result.remote, result.error) ;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
		// 呼叫使用者的事件，创造 remote 过程中的进度
        _userIf.onProgressUpdate( values ) ;
    }
}
