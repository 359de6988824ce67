/*
 * Builds query URLs for a remote-control web service and starts background tasks that fetch JSON
 * (or load a cached copy) and turn it into result items. Progress and results go to a callback the
 * caller supplies. Most getters follow one sequence: reject a null callback with error 15, fall
 * back to the device country when no language is given, take a local cache path from the plain
 * query, then run the query through WebAPIUrl.getURL. Smart-picker key lists are loaded once into
 * a shared map and then looked up by type. Remote matching posts JSON that is built by hand and
 * reports through BIRReader callbacks.
 */
package com.pridaza.IRKit;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pridaza.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BomWebAPI {

	/**
	 * Log tag used for the URLs written to the log.
	 */
	private static final String tag = "BomWebAPI";
	
	/**
	 * get the type list from web
	 * @param language language code; the device's country is used when null
	 * @param getNew Whether to download new data
	 * @param userIf Get the progress of downloading and the download result
	 */
	public static AsyncTask<?, ?, ?> getTypeList(String language, boolean getNew, IWebAPICallBack userIf) {
		// Stays null when userIf is null, so the caller gets null back and IRKit holds error 15.
		AsyncTask<String, Integer, CreateResultWeb> t = null;
		if (userIf == null) {IRKit.setError(15, "userIf can't be null");}
		else {
			
			String s = language;
			// The country code is lowercased with Locale.US so the device locale cannot change its
			// letters, then passed through util.VerifyCountry.
			if (s == null) {s = util.VerifyCountry(Locale.getDefault().getCountry().toLowerCase(Locale.US));}
			
			String url = String.format("%s?&lang=%s", WebAPIUrl.URL_CATEGORY_API, s);
			// The cache path is taken from the query before getURL rewrites it, so it depends only
			// on the category query and language.
			String localPath = IRXMLManage.TypeItemLocalPath(url);
			url = WebAPIUrl.getURL(url, true);
			
			Log.i(tag, String.format("type list url = %s", url));
			
			WebTypeItemGet task = new WebTypeItemGet(userIf);
			// execute accepts only String parameters, so getNew travels as the text "YES" or "NO"
			// in the third slot, after the URL and the cache path.
			String fatchNew = "NO";
			if (getNew) {fatchNew = "YES";}
			t = task.execute(url, localPath, fatchNew);
			if (t == null) {IRKit.setError(10, "");}
		}
		return t;
	}
	
	/**
	 * Works like getBrandList without a brand filter and with weighting=1 added to the query; each
	 * entry becomes a BrandItem.
	 */
	public static AsyncTask<?, ?, ?> getTopBrandList(String typeId, int start, int number, String language, boolean getNew, IWebAPICallBack userIf) {
		AsyncTask<String, Integer, CreateResultWeb> t = null;
		if (userIf == null) {IRKit.setError(15, "userIf can't be null");}
		else {
			String s = language;
			if (s == null) {s = util.VerifyCountry(Locale.getDefault().getCountry().toLowerCase(Locale.US));}
			
			WebDownLoadTask task = new WebDownLoadTask(userIf){
				@Override
				CreateResultWeb afterDownLoad(JSONObject json) {
					CreateResultWeb web = null;
					try {
						JSONArray jsonCategoryArray = json.getJSONArray("data");
						BrandItem[] items = new BrandItem[jsonCategoryArray.length()];
						for (int i = 0; i < jsonCategoryArray.length(); i++) {
							JSONObject jsonCategoryObj = jsonCategoryArray.getJSONObject(i);
							items[i] = new BrandItem(jsonCategoryObj.getString("BRAND_ID"),
									jsonCategoryObj.getString("BRAND"),
									jsonCategoryObj.getString("BRAND_EN"));
						}
						web = new CreateResultWeb(items);
					} catch (JSONException e) {
						e.printStackTrace();
						web = new CreateResultWeb(8);
					}
					return web;
				}
			};
			
			// Example: typeId "1", start 0, number 20, language "en" gives
			// "?type=1&s=0&num=20&lang=en&weighting=1". typeId and language go in unencoded.
			String uri = String.format("%s?type=%s&s=%d&num=%d&lang=%s&weighting=1", WebAPIUrl.URL_BRAND_API, typeId, start, number, s);
			String localPath = IRXMLManage.BrandItemLocalPath(uri);
			uri = WebAPIUrl.getURL(uri, true);
			
			String fatchNew = "NO";
			if (getNew) {fatchNew = "YES";}
			t = task.execute(uri, localPath, fatchNew);
			if (t == null) {IRKit.setError(10, "");}
		}
		return t;		
	}
	
	/**
	 * brandName is an optional filter; null leaves the brand parameter out of the query.
	 */
	public static AsyncTask<?, ?, ?> getBrandList(String typeId, int start, int number, String language, String brandName, boolean getNew, IWebAPICallBack userIf) {
		AsyncTask<String, Integer, CreateResultWeb> t = null;
		if (userIf == null) {IRKit.setError(15, "userIf can't be null");}
		else {

			String s = language;
			if (s == null) {s = util.VerifyCountry(Locale.getDefault().getCountry().toLowerCase(Locale.US));}
			
			WebDownLoadTask task = new WebDownLoadTask(userIf){
				@Override
				CreateResultWeb afterDownLoad(JSONObject json) {
					CreateResultWeb web = null;
					try {
						JSONArray jsonCategoryArray = json.getJSONArray("data");
						BrandItem[] items = new BrandItem[jsonCategoryArray.length()];
						for (int i = 0; i < jsonCategoryArray.length(); i++) {
							JSONObject jsonCategoryObj = jsonCategoryArray.getJSONObject(i);
							items[i] = new BrandItem(jsonCategoryObj.getString("BRAND_ID"),
									jsonCategoryObj.getString("BRAND"),
									jsonCategoryObj.getString("BRAND_EN"));
						}
						web = new CreateResultWeb(items);
					} catch (JSONException e) {
						e.printStackTrace();
						web = new CreateResultWeb(8);
					}
					return web;
				}
			};
			
			String uri;
			if (brandName != null) {
				// Only brandName is encoded with Uri.encode, so spaces or '&' in a brand name
				// cannot split the query.
				uri = String.format("%s?type=%s&s=%d&num=%d&lang=%s&brand=%s", WebAPIUrl.URL_BRAND_API, typeId, start, number, s, Uri.encode(brandName));
			} else {
				uri = String.format("%s?type=%s&s=%d&num=%d&lang=%s", WebAPIUrl.URL_BRAND_API, typeId, start, number, s);
			}
			// The cache path comes from the full query, including page bounds and any brand
			// filter.
			String localPath = IRXMLManage.BrandItemLocalPath(uri);
			uri = WebAPIUrl.getURL(uri, true);
			
			Log.i(tag, String.format("brand url = %s", uri));
			
			String fatchNew = "NO";
			if (getNew) {fatchNew = "YES";}
			t = task.execute(uri, localPath, fatchNew);
			if (t == null) {IRKit.setError(10, "");}
		}
		return t;
	}
	
	/**
	 * Takes no language; the query holds only type and brand, and each "data" entry becomes a
	 * ModelItem.
	 */
	public static AsyncTask<?, ?, ?> getRemoteModelList(String typeId, String brandId, boolean getNew, IWebAPICallBack userIf) {
		AsyncTask<String, Integer, CreateResultWeb> t = null;
		if (userIf == null) {IRKit.setError(15, "userIf can't be null");}
		else {
			WebDownLoadTask task = new WebDownLoadTask(userIf){
				@Override
				CreateResultWeb afterDownLoad(JSONObject json) {
					CreateResultWeb web = null;
					try {
						JSONArray jsonCategoryArray = json.getJSONArray("data");
						ModelItem[] items = new ModelItem[jsonCategoryArray.length()];
						for (int i = 0; i < jsonCategoryArray.length(); i++) {
							JSONObject jsonCategoryObj = jsonCategoryArray.getJSONObject(i);
							// Fields are read in the constructor's order: MODEL, MACHINE_MODEL,
							// CONUTRY, RELEASE_TIME. These key names must match the response
							// exactly, or the list fails with error 8.
							items[i] = new ModelItem(jsonCategoryObj.getString("MODEL"),
									jsonCategoryObj.getString("MACHINE_MODEL"),
									jsonCategoryObj.getString("CONUTRY"),
									jsonCategoryObj.getString("RELEASE_TIME"));
						}
						web = new CreateResultWeb(items);
					} catch (JSONException e) {
						e.printStackTrace();
						web = new CreateResultWeb(8);
					}
					return web;
				}
			};
			
			String uri = String.format("%s?type=%s&brand=%s", WebAPIUrl.URL_MODEL_API, typeId, brandId);
			String localPath = IRXMLManage.RemotItemLocalPath(uri);
			uri = WebAPIUrl.getURL(uri, true);
			String fatchNew = "NO";
			if (getNew) {fatchNew = "YES";}
			t = task.execute(uri, localPath, fatchNew);
			if (t == null) {IRKit.setError(10, "");}
		}
		return t;
	}
	
	/**
	 * Builds no URL here. The whole fetch is handed to BomWebAPIS.getKeyName, which runs in the
	 * background and gets a progress sink.
	 */
	public static AsyncTask<?, ?, ?> getKeyName(String typeId, String language, boolean getNew, IWebAPICallBack userIf) {
		AsyncTask<String, Integer, CreateResultWeb> t = null;
		if (userIf == null) {IRKit.setError(15, "userIf can't be null");}
		else {
			// Copied into finals because the anonymous task below captures them.
			final String lang = (language == null) ? util.VerifyCountry(Locale.getDefault().getCountry().toLowerCase(Locale.US)) : language;
			final boolean getN = getNew;
			final String type = typeId;
			WebDownLoadTaskWarp task = new WebDownLoadTaskWarp(userIf) {
				@Override
				CreateResultWeb doWhat(IWebAPIProgress progress) {
					KeyName[] keys = BomWebAPIS.getKeyName(type, lang, getN, progress);
					if (keys != null) {
						return new CreateResultWeb(keys);
					} else {
						// A null key array means BomWebAPIS recorded its own failure, so that
						// IRKit error code is passed on as the result.
						return new CreateResultWeb(IRKit.getErrorCode());
					}
				}
			};
			// The single empty string only fills the execute argument; the doWhat shown here does
			// not read it.
			t = task.execute("");
			if (t == null) {IRKit.setError(10, "");}
		}
		return t;
	}
	
	/**
	 * Always asks the server for fresh data, because a spoken command is not worth reusing from
	 * cache.
	 */
	public static AsyncTask<?, ?, ?> voiceSearch(String voiceCommand, String language, IWebAPICallBack userIf) {
		AsyncTask<String, Integer, CreateResultWeb> t = null;
		if (userIf == null) {IRKit.setError(15, "userIf can't be null");}
		else {
			String s = language;
			if (s == null) {s = util.VerifyCountry(Locale.getDefault().getCountry().toLowerCase(Locale.US));}
			
			WebDownLoadTask task = new WebDownLoadTask(userIf){
				@Override
				CreateResultWeb afterDownLoad(JSONObject json) {
					CreateResultWeb web = null;
					try {
						JSONObject jsonData = json.getJSONObject("data");
						
						TypeItem type = null;
						try {
							// Each of "type", "brand" and "button" is either a boolean (item stays
							// null) or an object (item is built). If the value is neither, or the
							// key is absent, the inner getJSONObject throws and the result becomes
							// error 8.
							jsonData.getBoolean("type");
						} catch (JSONException e) {
							JSONObject t = jsonData.getJSONObject("type");
							type = new TypeItem(t.getString("md_type_id"),
									t.getString("md_name"), t.getString("md_name_en"));
						}
						
						BrandItemEx brand = null;
						try {
							jsonData.getBoolean("brand");
						} catch (JSONException e) {
							JSONObject t = jsonData.getJSONObject("brand");
							brand = new BrandItemEx(t.getString("make_id"),
									t.getString("make_name"), t.getString("make_name_en"),
									t.getString("make_type_id"));
						}
						
						KeyItem key = null;
						try {
							jsonData.getBoolean("button");
						} catch (JSONException e) {
							JSONObject t = jsonData.getJSONObject("button");
							key = new KeyItem(t.getString("button_key"),
									t.getString("button_name"), t.getString("button_name_en"));
						}
						
						// Any of the three parts may be null when the server matched nothing for
						// it.
						web = new CreateResultWeb(new VoiceSearchResultItem(type, brand, key));
					} catch (JSONException e) {
						e.printStackTrace();
						web = new CreateResultWeb(8);
					}
					return web;
				}
			};
			
			String uri = String.format("%s?skey=%s&lang=%s", WebAPIUrl.URL_V_SEARCH_API, Uri.encode(voiceCommand), s);
			// Voice results share the brand cache path scheme, keyed by the encoded command and
			// language.
			String localPath = IRXMLManage.BrandItemLocalPath(uri);
			uri = WebAPIUrl.getURL(uri, true);
			// "YES" is fixed, so getNew is not offered for voice search.
			t = task.execute(uri, localPath, "YES");
			if (t == null) {IRKit.setError(10, "");}
		}
		return t;
	}

	/**
	 * Runs on the calling thread, and task lets the fetch see a cancel. Errors: the fetch's own
	 * code, 12 for a missing file, 500 when closing fails, 8 for unreadable JSON, 9 when status is
	 * false.
	 */
	static CreateResultWeb getSmartPickerKeyList(boolean getNew, AsyncTask<?, ?, ?> task) throws MalformedURLException {

		// The key list URL has no query string, so one cache file serves every type.
		String uri = WebAPIUrl.URL_KEY_LIST;
		String localPath = IRXMLManage.KeyListLocalPath(uri);
		uri = WebAPIUrl.getURL(uri, true);
		URL getUrl = new URL (uri);
		
		// fatchDataFromServer returns the path of the file to parse; a nonzero error is passed on
		// as is.
		FileFatchResult fetchResult = IRXMLManage.fatchDataFromServer(getUrl, localPath, getNew, task);
		if (fetchResult.error != 0) {
			return new CreateResultWeb(fetchResult.error);
		}
		
		FileInputStream fin = null;
		File file = new File(fetchResult.path);
		String jsonString = null;
		// The inner try turns a missing file into 12. The finally block then closes the stream,
		// and a close failure returns 500 even after a good read.
		try {
			try {
				fin = new FileInputStream(file);
				jsonString = Utils.inputStreamToString(fin);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return new CreateResultWeb(12);
			}
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
					return new CreateResultWeb(500);
				}
			}
		}
		
		JSONObject jsonObj;
		try {
			if (jsonString == null) {
				return new CreateResultWeb(8);
			}
			jsonObj = new JSONObject(jsonString);
			if (!jsonObj.getBoolean("status")) {
				// The file is deleted whenever status is false or the JSON is bad, so a later call
				// finds no bad copy at that path.
				file.delete();
				return new CreateResultWeb(9);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			file.delete();
			return new CreateResultWeb(8);
		}

		// Maps each remote type to its key codes; if a type repeats, the later entry replaces the
		// earlier one.
		HashMap<String, String[]> keyList = new HashMap<String, String[]>();
		String[] keys = null;
		try {
			JSONArray jsonDataArray = jsonObj.getJSONArray("data");

			for (int i = 0; i < jsonDataArray.length(); i++) {
				JSONObject jsonOneType = jsonDataArray.getJSONObject(i);
				String remoteType = jsonOneType.getString("type");
				JSONArray jsonKeyArray = jsonOneType.getJSONArray("button_key");
				keys = new String[jsonKeyArray.length()];
				for (int j = 0; j < jsonKeyArray.length(); j++) {
					// optString turns non-string values into text and gives "" for a null slot, so
					// one odd key never fails the list.
					keys[j] = jsonKeyArray.optString(j);
				}
				keyList.put(remoteType, keys);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			file.delete();
			// A single bad entry throws away the whole map and the cached file.
			return new CreateResultWeb(8);
		}
		return new CreateResultWeb(keyList);
	}
	
	public static AsyncTask<?, ?, ?> getSmartPickerKeyListByType(String typeId, boolean getNew, IWebAPICallBack userIf) {
		AsyncTask<String, Integer, CreateResultWeb> t = null;
		if (userIf == null) {IRKit.setError(15, "userIf can't be null");}
		else {
			GetSmartPickerKeyList task = new GetSmartPickerKeyList(userIf, getNew);
			t = task.execute(typeId);
			if (t == null) {IRKit.setError(10, "");}
		}
		return t;
	}
	
	/**
	 * Loads the key list off the UI thread and forwards each AsyncTask stage to the callback.
	 */
	static class GetSmartPickerKeyList extends AsyncTask<String, Integer, CreateResultWeb> {
		
		private IWebAPICallBack _userIf;
		private boolean _getNew;

		GetSmartPickerKeyList(IWebAPICallBack userIf, boolean getNew) {
			_userIf = userIf;
			_getNew = getNew;
		}
		
		@Override
		protected void onPreExecute() {
			_userIf.onPreExecute();
		}

		@Override
		protected CreateResultWeb doInBackground(String... params) {
			String typeId = params[0];
			CreateResultWeb smartPickerKeyList;
			// Global._smartPickerAllTypeKeys is shared by all tasks. It is filled on first use and
			// reused for every type until a call passes getNew true.
			if (Global._smartPickerAllTypeKeys == null || _getNew) {
				try {
					smartPickerKeyList = getSmartPickerKeyList(_getNew, this);
					if (smartPickerKeyList.error != 0) {
						return smartPickerKeyList;
					}
					// The map from getSmartPickerKeyList is stored through a raw cast; its values
					// are String arrays.
					Global._smartPickerAllTypeKeys = (HashMap) smartPickerKeyList.obj;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return new CreateResultWeb(500);
				}
			}
			
			// An unknown type gives an empty array with error 0, not a failure.
			String[] keys = Global._smartPickerAllTypeKeys.get(typeId);
			if (keys != null) {
				smartPickerKeyList = new CreateResultWeb(keys);
			} else {
				smartPickerKeyList = new CreateResultWeb(new String[0]);
			}
			
			return smartPickerKeyList;
		}

		@Override
		protected void onPostExecute(CreateResultWeb result) {
			// Runs on the UI thread and hands over both the object and the error code.
			_userIf.onPostExecute(result.obj, result.error);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			_userIf.onProgressUpdate(values);
		}
		
	}
	
	/**
	 * Example: ["A","B"] gives {"api_key":"<key>","type":"2","format1":"A","format2":"B"}. Values
	 * are inserted without JSON escaping.
	 */
	private static String getSearchKeyJsonString (String[] formatList) {
		String s = "{";
		s += String.format("\"api_key\":\"%s\",", IRKit.getAPIKey());
		s += "\"type\":\"2\",";
		for (int i = 0; i < formatList.length; i++) {
			s += String.format("\"format%d\":\"%s\"", i+1, formatList[i]);
			if (i < formatList.length - 1) {
				s += ",";
			}
		}
		s += "}";
		return s;
	}
	
	/**
	 * Each match becomes an object with the format id and uppercase hex codes; for example
	 * customCode 255 becomes "0xFF". The trailing comma after the last object is cut off before
	 * the array closes.
	 */
	private static String getSearchKeyJsonString (List<BIRReader.ReaderMatchResult> keyInfoList) {
		String s = "{";
		s += String.format("\"api_key\":\"%s\",", IRKit.getAPIKey());
		s += "\"search_data\":[";
		for (BIRReader.ReaderMatchResult match : keyInfoList) {
			s += "{";
			s += String.format("\"irformat\":\"%s\",", match.formatId);
			s += String.format("\"customer_code\":\"0x%X\",", match.customCode);
			s += String.format("\"button_key_code\":\"0x%X\"", match.keyCode);
			s += "},";
		}
		if (s.endsWith(",")) {
			s = s.substring(0, s.length() - 1);
		}
		s += "]";
		s += "}";
		return s;
	}

	/**
	 * Posts postString off the UI thread. Any exception, a missing status, or a false status
	 * counts as failure.
	 */
	private static void RetrieveFormatMatchResponse (
			final String requestUrl, final String postString,
			final BIRReader.BIRReaderRemoteMatchCallback callback) {
		AsyncTask<String, Integer, Boolean> cloudTask = new AsyncTask<String, Integer, Boolean>() {
			// doInBackground fills this list and onPostExecute reads it; AsyncTask runs them in
			// that order and makes the writes visible.
			ArrayList<BIRReader.RemoteMatchResult> matchedRemoteList = new ArrayList<BIRReader.RemoteMatchResult>();
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					JSONObject jsonObj = WebUtils.retrieveJsonPost (requestUrl, postString, WebUtils.ContentType.JSON_UTF8);
					if (!jsonObj.has("status")) {
						return false;
					}
					boolean status = jsonObj.getBoolean("status");
					if (!status) {
						return false;
					}

					if (jsonObj.has("data")) {
						JSONArray jsonDataArray = jsonObj.getJSONArray("data");
						for (int i = 0; i < jsonDataArray.length(); i++) {
							JSONObject jsonRemoteInfo = jsonDataArray.getJSONObject(i);
							
							// Missing fields default to "", so a sparse entry still yields a
							// RemoteMatchResult.
							String typeId = "";
							if (jsonRemoteInfo.has("remote_type_id")) typeId = jsonRemoteInfo.getString("remote_type_id");
							
							String brandId = "";
							if (jsonRemoteInfo.has("remote_make_id")) brandId = jsonRemoteInfo.getString("remote_make_id");

							String remoteId = "";
							if (jsonRemoteInfo.has("remote_id")) remoteId = jsonRemoteInfo.getString("remote_id");
							
							String modelName = "";
							if (jsonRemoteInfo.has("remote_name")) modelName = jsonRemoteInfo.getString("remote_name");
							
							matchedRemoteList.add(new BIRReader.RemoteMatchResult(typeId, brandId, modelName));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (callback != null) {
					// A success with no remotes is reported as NoValidMatch, the same as a failed
					// request.
					if (result == true && matchedRemoteList.size() > 0) {
						callback.onRemoteMatchSucceeded(matchedRemoteList);
					} else {
						callback.onRemoteMatchFailed(BIRReader.CloudMatchErrorCode.NoValidMatch);
					}
				}
			}
		};
		cloudTask.execute();
	}
	
	/**
	 * Returns true as soon as the request is queued; the match itself arrives only through the
	 * callback.
	 */
	public static Boolean getRemoteByKeys(List<BIRReader.ReaderMatchResult> keyInfoList, final BIRReader.BIRReaderRemoteMatchCallback callback) {
		if ((keyInfoList == null) || (keyInfoList.size() == 0)) {
			IRKit.setError(15, "null or empty list");
			return false;
		}
		
		String postString = getSearchKeyJsonString(keyInfoList);
		
		// getURL gets false here, while the GET queries above pass true.
		String requestUrl = WebAPIUrl.getURL(WebAPIUrl.URL_GET_MATCH_REMOTE_API, false);
		
		RetrieveFormatMatchResponse(requestUrl, postString, callback);
		return true;
	}

	/**
	 * Matches by IR format list against the AC endpoint instead of by captured key codes.
	 */
	public static Boolean getRemoteByKeys(String[] formatList, final BIRReader.BIRReaderRemoteMatchCallback callback) {
		if ((formatList == null) || (formatList.length == 0)) {
			IRKit.setError(15, "null or empty list");
			return false;
		}
		
		String postString = getSearchKeyJsonString(formatList);
		
		String requestUrl = WebAPIUrl.getURL(WebAPIUrl.URL_GET_MATCH_AC_REMOTE_API, false);
		
		RetrieveFormatMatchResponse(requestUrl, postString, callback);
		
		return true;
	}

}
