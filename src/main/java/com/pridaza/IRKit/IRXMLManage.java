/*
 * Downloads IR data files from a web API into a folder under the app's cache directory and returns
 * a FileFatchResult that holds either the local path or a nonzero error code. The public fetchers
 * for IR formats, remotes, combine sets and picker lists each build a cache file name and a query
 * URL, then pass both to fatchDataFromServer_VS. That method chooses by the WEBAPI level fixed in
 * the static block: level 3 and above downloads a JSON wrapper and saves its decoded Base64
 * payload, while lower levels stream the response straight to the file. An existing cache file is
 * reused unless alwaysFatch is set, and a passed AsyncTask lets a running download stop once it is
 * cancelled. Every path depends on Global._context already being set.
 */
package com.pridaza.IRKit;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.pridaza.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class IRXMLManage implements ConstValueInt, ConstValue
{
	/**
	 * Subfolder of the app cache directory; every name given to LocalFullPath is resolved against
	 * it.
	 */
	private static final String xmlCachePath = "/BXML";
	private static final String tag = "IRXMLmanage";
	private static int WEBAPI = 3;
	/**
	 * Runs once at class load, so the initial 3 is always replaced: a remote API version of 4
	 * gives WEBAPI 4 and the JSON path, while version 1 gives 2 and the raw stream path.
	 */
	static
	{
		if(WebAPIUrl.RemoteAPIVersion()>=3)
			WEBAPI=WebAPIUrl.RemoteAPIVersion();
		else
			WEBAPI=2;
	}
	/**
	 * True only when the folder is a directory once this returns; it is false if mkdirs fails or
	 * if a plain file already sits at that path.
	 */
	static boolean createCacheDir()
	{
		File xmlroot = rootCachePath();
		Log.i(tag, xmlroot.getPath());
		if(!xmlroot.exists())
		{
			return xmlroot.mkdirs();
		}
		else
			return xmlroot.isDirectory();
	}
	
	private static File rootCachePath()
	{
		Context c = Global._context;
		File root = c.getCacheDir();
		return new File(root,xmlCachePath);
	}
			
	private static String LocalFullPath(String fn)
	{
		File xmlroot =  rootCachePath();
		File file = new File(xmlroot,fn);
		return file.getAbsolutePath();
		
	}
	
	/**
	 * Joins the three parts with underscores, e.g. "1_A_B", and Base64-encodes the result with
	 * URL_SAFE so no '/' can appear and the name stays a single file inside the cache folder;
	 * NO_WRAP keeps line breaks out of the name.
	 */
	private static String makeRemoteLocalFileName(String type,String brand,String model)
	{
		String fn = String.format("%s_%s_%s",type,brand,model);
		return Base64.encodeToString(fn.getBytes(),Base64.URL_SAFE | Base64.NO_WRAP);
	}
		
	/**
	 * Brand and model are URI-encoded but type goes in as given; the caller appends this string to
	 * the base URL after '&'.
	 */
	private static String makeRemoteURLCommand(String type, String brand,
			String model) {
		return String.format("type=%s&brand=%s&remote_model=%s",
				type, Uri.encode(brand), Uri.encode(model));
	}
	
	
	/**
	 * The fixed third part keeps big and small combine sets in separate cache files for the same
	 * pair.
	 */
	private static String makeCombineLocalFileName(String type,String brand,boolean big)
	{
	   if(big)
		   return makeRemoteLocalFileName(brand, type, "combine_b");
	   else	   
	       return makeRemoteLocalFileName(brand, type, "combine_s");
	}
				
	/**
	 * Same as the four-argument form with no task, so the download cannot be cancelled.
	 */
	public static FileFatchResult fatchDataFromServer(URL url,String localPath,boolean alwaysFatch)
	{
		return fatchDataFromServer(url,localPath,alwaysFatch,null);			
	}
	
	/**
	 * Cache hits are checked against the final XML file, not the JSON. Otherwise the JSON is
	 * downloaded beside it, read into a string and deleted, and then checked. A false "status"
	 * gives error 9, and a missing field or bad JSON gives 8. Finally, "data" is Base64-decoded
	 * and written to localPath.
	 */
	public static FileFatchResult fatchJsonDataFromServer(URL url,String localPath,boolean alwaysFatch, AsyncTask<?, ?, ?> task)
	{
		//傳下來的資料是json字串。
		//要保存的是json內的Base64字串解碼後的xml檔。
	    String jsonString=null;
		FileFatchResult result = new FileFatchResult();
		// The temporary JSON gets a ".j" suffix so it never overwrites or passes for the XML cache
		// file.
		String localPath_json = localPath+".j";
		File jsonFile = new File(localPath_json);
		File file = new File(localPath);
	    
		if(!alwaysFatch && file.exists())
		{
			result.path=localPath;
			result.error=0;
			return result;
		}
		
		// Passing true forces a fresh download, so a leftover ".j" file is never reused as a cache
		// hit.
		result = fatchDataFromServer(url,localPath_json,true, task);
		if(result.error!=0)
		{
			jsonFile.delete();
			return result;
		}
		
		
		FileInputStream jsonFileis=null;
		try {
			jsonFileis = new FileInputStream(jsonFile);
			
			jsonString=Utils.inputStreamToString(jsonFileis);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			result = new FileFatchResult(12);
			return result;
		}
		finally
		{
			if(jsonFileis!=null)
				try {
					jsonFileis.close();
					// The file is deleted only after its stream is closed; by then its text is
					// already held in jsonString.
					jsonFile.delete();
				} catch (IOException e) {
					e.printStackTrace();
					result = new FileFatchResult(500);
					return result;
				}
		}
		
		String data=null;
		JSONObject jsonObj=null;
		try {			
			if(jsonString==null)
			{
				result = new FileFatchResult(8);
				return result;
			}
				
			jsonObj=new JSONObject(jsonString);
			
			// getBoolean throws JSONException when "status" is missing or not a boolean, so that
			// case also ends as error 8.
			if(!jsonObj.getBoolean("status"))
			{
				result = new FileFatchResult(9);
				return result;
			}
			data = jsonObj.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			result = new FileFatchResult(8);
			return result;
		}
		
		FileOutputStream os=null;
		try {				
			// Malformed Base64 makes decode throw IllegalArgumentException, which the outer catch
			// turns into error 8.
			byte[] xmlbyte=Base64.decode(data, Base64.DEFAULT);
			try {
				os=new FileOutputStream(file);
				os.write(xmlbyte,0,xmlbyte.length);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// A partly written XML would later be taken as a cache hit.
				file.delete();
				result = new FileFatchResult(13);
				return result;
			}
			finally
			{
				if(os!=null)
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
						result = new FileFatchResult(13);
						return result;
					}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			result = new FileFatchResult(8);
			return result;
		}	
		
		result.path=localPath;
		result.error=0;
		return result;
	}
	
	/**
	 * Returns a cache hit unless alwaysFatch is set. Otherwise it fails with 6 on a non-200
	 * status, or copies the body to localPath in 4096-byte chunks. Any exception during the
	 * transfer gives 12. bDownload becomes true only after the whole body is written, and the
	 * finally block uses it to delete partial files.
	 */
	public static FileFatchResult fatchDataFromServer(URL url,String localPath,boolean alwaysFatch, AsyncTask<?, ?, ?> task)
	{
	    InputStream input = null;
	    FileFatchResult result = new FileFatchResult();
	    File file = new File(localPath);
	    if(!alwaysFatch && file.exists())
	    {
	    	result.path=localPath;
	    	result.error=0;
	    	return result;
	    }
	    
	    
		OutputStream output = null;
	    boolean bDownload = false;
		try {
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			
	        connection.connect();
	        // getResponseCode waits for the response headers, so a server error is caught before
	        // any file is created.
	        if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	        {
	        	connection.disconnect();
	        	result.error=6;
	        	return result;
	        }
	         input = connection.getInputStream();
	         {
	               output = new FileOutputStream(localPath);
	               byte data[] = new byte[4096];
	               int count;
	               while ((count = input.read(data)) != -1) {
                        if (task!=null) {
                           // Cancellation is checked once per chunk; after returning 102 the
                           // finally block still runs, closes output and deletes the partial file
                           // because bDownload is still false.
                           if (task.isCancelled()){
                        	   input.close();
                        	   result.error=102;
                        	   return result;
                           }
                        }

	                   output.write(data, 0, count);
	               }
	               bDownload = true;
	               
	         }
	    } catch (Exception e) {
	            e.printStackTrace();
	            result.error=12;
	            return result;
	    	} finally {
	            try {
	                if (output != null) 
	                {
	                    output.close();
	                	// Removing an incomplete file keeps a later call without alwaysFatch from
	                	// taking it as a valid cache hit.
	                	if(bDownload == false)
		                	file.delete();
	                }
	                if (input != null)
	                    input.close();
	            } catch (IOException e) {
	            	e.printStackTrace();
	            	file.delete();
	            	result.error=12;
	            	return result;
	            }
        }
        
        if(bDownload){
		result.path=localPath;
		result.error=0;
        }
		else
			result.error=6;
        return result;
	}
	
	/**
	 * Every public fetcher below goes through here, so the file format they receive depends only
	 * on WEBAPI.
	 */
	protected static FileFatchResult fatchDataFromServer_VS(URL url,String localPath,boolean alwaysFatch, AsyncTask<?, ?, ?> task)
	{
		if(WEBAPI>=3)
			return fatchJsonDataFromServer(url,localPath,alwaysFatch, task);
		else
			return fatchDataFromServer(url,localPath,alwaysFatch, task);
	}
	/**
	 * The format is cached as "<id>.xml", the same path saveCodedFormatXmlToFile writes, and the
	 * id is URI-encoded into the irformat parameter.
	 */
	public static FileFatchResult fatchIRFormatFromServer(String id,boolean alwaysFatch, AsyncTask<?, ?, ?> task) throws MalformedURLException
	{
		String localPath = LocalFullPath(id+".xml");
		String surl = String.format("%s&irformat=%s", WebAPIUrl.getURL(WebAPIUrl.URL_FORMAT_XML_API, true), Uri.encode(id));
		URL url = new URL(surl);
		return fatchDataFromServer_VS(url,localPath,alwaysFatch, task);
	}
	
	/**
	 * AC remotes are plain remote fetches with type fixed to "2".
	 */
	public static FileFatchResult fatchACXMLDataFromServer(String brand, String model, boolean alwaysFatch, AsyncTask<?, ?, ?> task) throws MalformedURLException {
		return fatchRemoteDataFromServer("2", brand, model, alwaysFatch, task);
	}
	

	public static FileFatchResult fatchRemoteDataFromServer(String type,String brand,String model,boolean alwaysFatch, AsyncTask<?, ?, ?> task) throws MalformedURLException
	{	
		
		// The cache name comes from the same type, brand and model as the query, so each
		// combination has its own file.
		String localpath = LocalFullPath(makeRemoteLocalFileName(type, brand, model));
				
		String surl = String.format("%s&%s",
				WebAPIUrl.getURL(WebAPIUrl.URL_REMOTE_XML_API, true),
				makeRemoteURLCommand(type, brand, model));
		URL geturl = new URL(surl);
		
		return fatchDataFromServer_VS(geturl, localpath, alwaysFatch, task);
	}
	public static FileFatchResult fatchRCombineFromServer(String type,String brand,boolean big,boolean alwaysFatch, AsyncTask<?, ?, ?> task) throws MalformedURLException
	{
		String localpath = LocalFullPath(makeCombineLocalFileName(type, brand, big));
		String url;
		if(big)
		    url = WebAPIUrl.getURL(WebAPIUrl.URL_COMBINE_XML_B_API, true);
		else
			url = WebAPIUrl.getURL(WebAPIUrl.URL_COMBINE_XML_S_API, true);
		// Only brand is URI-encoded here; type is inserted as given.
		url = String.format("%s&type=%s&brand=%s", url,type,Uri.encode(brand));
		URL getUrl = new URL(url);
		return fatchDataFromServer_VS(getUrl, localpath, alwaysFatch, task);
	}
	
	public static FileFatchResult fatchTVSmartPickerXML(String type,String brand,boolean alwaysFatch, AsyncTask<?, ?, ?> task) throws MalformedURLException
	{
		// Uses the remote naming scheme with "picker" as the model, so it does not collide with a
		// remote cached for a real model.
		String localpath=LocalFullPath(makeRemoteLocalFileName(type, brand, "picker"));
		String url = WebAPIUrl.getURL(WebAPIUrl.URL_COMBINE_XML_API, true);
		url = String.format("%s&type=%s&brand=%s", url,type,Uri.encode(brand));
		URL getUrl = new URL(url);
		return fatchDataFromServer_VS(getUrl, localpath, alwaysFatch, task);
	}
	
	/**
	 * Maps a URL to "<URL-safe Base64 of the URL>.json" in the cache folder; the same URL gives
	 * the same path, so it serves as a stable cache key.
	 */
	public static String TypeItemLocalPath(String url) {
		String fn = Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		return LocalFullPath(String.format("%s.json", fn));
	}
	
	/**
	 * Same mapping as TypeItemLocalPath, so equal URLs share one file across these four methods.
	 */
	public static String BrandItemLocalPath(String url) {
		String fn = Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		return LocalFullPath(String.format("%s.json", fn));
	}
	
	public static String RemotItemLocalPath(String url) {
		String fn = Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		return LocalFullPath(String.format("%s.json", fn));
	}
	
	public static String KeyListLocalPath(String url) {
		String fn = Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		return LocalFullPath(String.format("%s.json", fn));
	}
	
	/**
	 * Decodes the Base64 text and writes it to "<id>.xml", the same file fatchIRFormatFromServer
	 * checks, so a later fetch without alwaysFatch reuses it. Returns the path, or null if
	 * decoding, writing or closing fails.
	 */
	public static String saveCodedFormatXmlToFile(String irFormatID, String codedXmlEncodeStr)
	{
		String localPath = LocalFullPath(irFormatID+".xml");
		File file = new File(localPath);
	    FileOutputStream os=null;
	    try {
	    	byte[] xmlbyte=Base64.decode(codedXmlEncodeStr, Base64.DEFAULT);
			try {
				os=new FileOutputStream(file);
				os.write(xmlbyte,0,xmlbyte.length);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if(os!=null)
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	    return localPath;
	}
	
}
