package com.pridaza.IRKit;

/**
 * Hooks of a web API task, called on the UI thread.
 */
public interface IWebAPICallBack {
	public void onPreExecute();

	/**
	 * The result array with error 0, otherwise the error code.
	 */
	public void onPostExecute(Object result, int errorCode);

	public void onProgressUpdate(Integer... values);
}
