/*
 * Fetches catalogue data from a JSON web API and turns it into item arrays or maps: device types,
 * brands, models, button names, voice-search matches, per-type button key lists and format files.
 * Each public lookup builds a query URL and derives a local cache path from it. It then hands both
 * to fatchJsonData, which calls fatchDataFromServer to download into that path (or reuse an
 * existing file when not forced), reads the file back, and accepts it only if its "status" field
 * is true. The caller then walks the "data" array into result objects. Failures are recorded
 * through Global.setError and signalled by a null return; the cache files and
 * Global._smartPickerAllTypeKeys are the state shared across calls.
 */
package com.pridaza.IRKit;

import android.net.Uri;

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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BomWebAPIS implements ConstValue, ConstValueInt {
    /**
     * Returns one TypeItem per element of the response's "data" array, built from md_type_id,
     * md_name and md_name_en. An empty "data" gives an empty array, and a failed fetch gives null.
     */
    public static TypeItem[] getTypeList(String language, boolean getNew, IWebAPIProgress userIf) {
        TypeItem[] rtnTypeList = null;

        // 1. get WebAPI url
        if (language == null) {
            // With no language given, the device locale's country code is lower-cased with
            // Locale.US, so the default locale's case rules cannot alter it, then passed through
            // util.VerifyCountry and used as the lang value.
            String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            language = util.VerifyCountry(country);
        }
        String urlString = null;
        // urlParam starts with '&', so with language "tw" the query reads "?&lang=tw".
        String urlParam = String.format("&lang=%s", language);

        urlString = String.format("%s?%s", WebAPIUrl.URL_CATEGORY_API, urlParam);

        // The cache path is derived from the URL before WebAPIUrl.getURL rewrites it, so the file
        // depends only on the query built here, not on getURL's output.
        String localPath = IRXMLManage.TypeItemLocalPath(urlString);
        urlString = WebAPIUrl.getURL(urlString, true);

        // 2. call fatchJsonData
        if (userIf != null) {
            // postLimit(-1) is sent before the download starts; only this method makes that call,
            // while fatchDataFromServer posts postProgress(-1) per chunk.
            userIf.postLimit(-1);
        }
        CreateResultWeb jsonResult = fatchJsonData(urlString, localPath, getNew, userIf);

        // 3. create data object
        if (jsonResult.error == 0) {
            // A zero error means fatchJsonData built the result from the parsed JSONObject, so obj
            // holds that object.
            JSONObject jsonObj = (JSONObject) jsonResult.obj;
            try {
                JSONArray jsonCategoryArray = jsonObj.getJSONArray("data");
                rtnTypeList = new TypeItem[jsonCategoryArray.length()];
                for (int i = 0; i < jsonCategoryArray.length(); i++) {
                    JSONObject jsonCategoryObj = jsonCategoryArray.getJSONObject(i);
                    rtnTypeList[i] = new TypeItem(jsonCategoryObj.getString("md_type_id"),
                            jsonCategoryObj.getString("md_name"), jsonCategoryObj.getString("md_name_en"));
                }
            } catch (JSONException e) {
                // A missing field or non-object element ends in error 8 and a null return; a
                // partly filled array is never handed back.
                Global.setError(8, null);
                rtnTypeList = null;
            }
        } else {
            // Errors from the fetch or the status check are passed on unchanged.
            Global.setError(jsonResult.error, null);
        }

        return rtnTypeList;
    }

    /**
     * Same request and parsing as getBrandList without a name filter, but with weighting=1 added;
     * startIndex and number become the s and num parameters.
     */
    public static BrandItem[] getTopBrandList(String typeID, int startIndex, int number, String language,
                                              boolean getNew, IWebAPIProgress userIf) {
        BrandItem[] rtnBrandList = null;
        // 1. get WebAPI url
        if (language == null) {
            language = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            language = util.VerifyCountry(language);
        }

        String urlString = null;
        // For typeID "1", startIndex 0, number 20 and language "tw", the query is
        // "?type=1&s=0&num=20&lang=tw&weighting=1"; typeID is inserted without encoding.
        urlString = String.format("%s?type=%s&s=%d&num=%d&lang=%s&weighting=1", WebAPIUrl.URL_BRAND_API,
                typeID, startIndex, number, language);
        // Because weighting is part of this string, the top list and the unfiltered list for the
        // same type and range get different cache files.
        String localPath = IRXMLManage.BrandItemLocalPath(urlString);
        // 回傳 web api url 内容
        urlString = WebAPIUrl.getURL(urlString, true);

        // 2. call fatchJsonData
        CreateResultWeb jsonResult = fatchJsonData(urlString, localPath, getNew, userIf);

        // 3. create data object
        if (jsonResult.error == 0) {
            JSONObject jsonObj = (JSONObject) jsonResult.obj;
            try {
                JSONArray jsonCategoryArray = jsonObj.getJSONArray("data");
                rtnBrandList = new BrandItem[jsonCategoryArray.length()];
                for (int i = 0; i < jsonCategoryArray.length(); i++) {
                    JSONObject jsonCategoryObj = jsonCategoryArray.getJSONObject(i);
                    // Each element must carry BRAND_ID, BRAND and BRAND_EN; one missing key aborts
                    // the whole list with error 8.
                    rtnBrandList[i] = new BrandItem(jsonCategoryObj.getString("BRAND_ID"),
                            jsonCategoryObj.getString("BRAND"), jsonCategoryObj.getString("BRAND_EN"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Global.setError(8, null);
                rtnBrandList = null;
            }
        } else {
            Global.setError(jsonResult.error, null);
        }

        return rtnBrandList;
    }

    /**
     * Lists brands of one type in the range given by startIndex and number, optionally restricted
     * by containName; a null containName omits the brand parameter entirely.
     */
    public static BrandItem[] getBrandList(String typeID, int startIndex, int number, String language,
                                           String containName, boolean getNew, IWebAPIProgress userIf) {
        BrandItem[] rtnBrandList = null;
        // 1. get WebAPI url
        if (language == null) {
            String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            language = util.VerifyCountry(country);
        }

        String urlString = null;
        if (containName != null) {
            // Uri.encode percent-escapes the name so spaces or '&' cannot split the query: "A&B
            // Co" becomes "A%26B%20Co".
            containName = Uri.encode(containName);
            urlString = String.format("%s?type=%s&s=%d&num=%d&lang=%s&brand=%s", WebAPIUrl.URL_BRAND_API,
                    typeID, startIndex, number, language, containName);
        } else {
            urlString = String.format("%s?type=%s&s=%d&num=%d&lang=%s", WebAPIUrl.URL_BRAND_API, typeID,
                    startIndex, number, language);
        }
        // The encoded name is part of the string the cache path is derived from, so each filter
        // value gets its own file.
        String localPath = IRXMLManage.BrandItemLocalPath(urlString);
        // 回傳 web api url 内容
        urlString = WebAPIUrl.getURL(urlString, true);

        // 2. call fatchJsonData
        CreateResultWeb jsonResult = fatchJsonData(urlString, localPath, getNew, userIf);

        // 3. create data object
        if (jsonResult.error == 0) {
            JSONObject jsonObj = (JSONObject) jsonResult.obj;
            try {
                JSONArray jsonCategoryArray = jsonObj.getJSONArray("data");
                rtnBrandList = new BrandItem[jsonCategoryArray.length()];
                for (int i = 0; i < jsonCategoryArray.length(); i++) {
                    JSONObject jsonCategoryObj = jsonCategoryArray.getJSONObject(i);
                    rtnBrandList[i] = new BrandItem(jsonCategoryObj.getString("BRAND_ID"),
                            jsonCategoryObj.getString("BRAND"), jsonCategoryObj.getString("BRAND_EN"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Global.setError(8, null);
                rtnBrandList = null;
            }
        } else {
            Global.setError(jsonResult.error, null);
        }

        return rtnBrandList;
    }

    /**
     * Fetches the models for one type and brand pair; it takes no language, and both IDs go into
     * the query unencoded.
     */
    public static ModelItem[] getRemoteModelList(String typeID, String brandID, boolean getNew,
                                                 IWebAPIProgress userIf) {
        ModelItem[] rtnModelList = null;
        // 1. get WebAPI url
        String urlString = null;

        urlString = String.format("%s?type=%s&brand=%s", WebAPIUrl.URL_MODEL_API, typeID, brandID);

        String localPath = IRXMLManage.RemotItemLocalPath(urlString);
        // 回傳 web api url 内容
        urlString = WebAPIUrl.getURL(urlString, true);

        // 2. call fatchJsonData
        CreateResultWeb jsonResult = fatchJsonData(urlString, localPath, getNew, userIf);

        // 3. create data object
        if (jsonResult.error == 0) {
            JSONObject jsonObj = (JSONObject) jsonResult.obj;
            try {
                JSONArray jsonCategoryArray = jsonObj.getJSONArray("data");
                rtnModelList = new ModelItem[jsonCategoryArray.length()];
                for (int i = 0; i < jsonCategoryArray.length(); i++) {
                    JSONObject jsonCategoryObj = jsonCategoryArray.getJSONObject(i);
                    // These keys must match the response exactly as written, "CONUTRY" included; a
                    // missing key raises JSONException and empties the whole result.
                    rtnModelList[i] = new ModelItem(jsonCategoryObj.getString("MODEL"),
                            jsonCategoryObj.getString("MACHINE_MODEL"), jsonCategoryObj.getString("CONUTRY"),
                            jsonCategoryObj.getString("RELEASE_TIME"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Global.setError(8, null);
                rtnModelList = null;
            }
        } else {
            Global.setError(jsonResult.error, null);
        }

        return rtnModelList;
    }

    /**
     * Returns button names for a type in the requested language, each built from button_type,
     * button_key and button_name.
     */
    public static KeyName[] getKeyName(String type, String language, boolean getNew,
                                       IWebAPIProgress userIf) {
        KeyName[] rtnKeyName = null;
        String urlString = null;

        // 1. get WebAPI url
        if (language == null) {
            String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            language = util.VerifyCountry(country);
        }

        // A null type becomes an empty value, giving "?type=&lang=tw" rather than the literal text
        // "null" that String.format would insert.
        urlString = String.format("%s?type=%s&lang=%s", WebAPIUrl.URL_KEY_NAME_API, type == null ? ""
                : type, language);

        String localPath = IRXMLManage.RemotItemLocalPath(urlString);
        // 回傳 web api url 内容
        urlString = WebAPIUrl.getURL(urlString, true);

        // 2. call fatchJsonData
        CreateResultWeb jsonResult = fatchJsonData(urlString, localPath, getNew, userIf);

        // 3. create data object
        if (jsonResult.error == 0) {
            JSONObject jsonObj = (JSONObject) jsonResult.obj;
            try {
                JSONArray jsonCategoryArray = jsonObj.getJSONArray("data");
                rtnKeyName = new KeyName[jsonCategoryArray.length()];
                for (int i = 0; i < jsonCategoryArray.length(); i++) {
                    JSONObject jsonCategoryObj = jsonCategoryArray.getJSONObject(i);
                    rtnKeyName[i] = new KeyName(jsonCategoryObj.getString("button_type"),
                            jsonCategoryObj.getString("button_key"), jsonCategoryObj.getString("button_name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Global.setError(8, null);
                rtnKeyName = null;
            }
        } else {
            Global.setError(jsonResult.error, null);
        }

        return rtnKeyName;
    }

    /**
     * Sends a free-text search and returns a VoiceSearchResultItem whose type, brand and key parts
     * are each null when the server sends that part as a boolean instead of an object.
     */
    public static VoiceSearchResultItem voiceSearch(String searchKey, String language,
                                                    IWebAPIProgress userIf) {
        VoiceSearchResultItem rtn = null;
        String urlString = null;

        if (language == null) {
            String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            language = util.VerifyCountry(country);
        }

        urlString = String.format("%s?skey=%s&lang=%s", WebAPIUrl.URL_V_SEARCH_API, Uri.encode(searchKey),
                language);
        // alwaysGet is passed as true below, so a search never reuses an earlier cached file.
        String localPath = IRXMLManage.BrandItemLocalPath(urlString);
        // 回傳 web api url 内容
        urlString = WebAPIUrl.getURL(urlString, true);

        // 2. call fatchJsonData
        CreateResultWeb jsonResult = fatchJsonData(urlString, localPath, true, userIf);

        // 3. create data object
        if (jsonResult.error == 0) {
            JSONObject jsonObj = (JSONObject) jsonResult.obj;
            try {
                JSONObject jsonDataObj = jsonObj.getJSONObject("data");

                TypeItem typeItem = null;
                try {
                    // getBoolean succeeds only for a boolean value, leaving typeItem null; an
                    // object makes it throw, and the catch then parses that object. If the key is
                    // absent, getJSONObject in the catch throws too and the outer handler records
                    // error 8. Example: {"type":false,"brand":{...},"button":false} sets only
                    // brandItem.
                    jsonDataObj.getBoolean("type");
                } catch (JSONException e) {
                    JSONObject jsonTypeObj = jsonDataObj.getJSONObject("type");
                    typeItem = new TypeItem(jsonTypeObj.getString("md_type_id"),
                            jsonTypeObj.getString("md_name"), jsonTypeObj.getString("md_name_en"));
                }

                BrandItemEx brandItem = null;
                try {
                    // Same boolean-or-object test for the brand, which also carries its own type
                    // ID as make_type_id.
                    jsonDataObj.getBoolean("brand");
                } catch (JSONException e) {
                    JSONObject jsonBrandObj = jsonDataObj.getJSONObject("brand");
                    brandItem = new BrandItemEx(jsonBrandObj.getString("make_id"),
                            jsonBrandObj.getString("make_name"), jsonBrandObj.getString("make_name_en"),
                            jsonBrandObj.getString("make_type_id"));
                }

                KeyItem keyItem = null;
                try {
                    // A boolean "button" leaves keyItem null; an object is read through
                    // button_key, button_name and button_name_en.
                    jsonDataObj.getBoolean("button");
                } catch (JSONException e) {
                    JSONObject jsonKeyObj = jsonDataObj.getJSONObject("button");
                    keyItem = new KeyItem(jsonKeyObj.getString("button_key"),
                            jsonKeyObj.getString("button_name"), jsonKeyObj.getString("button_name_en"));
                }
                rtn = new VoiceSearchResultItem(typeItem, brandItem, keyItem);

            } catch (JSONException e) {
                e.printStackTrace();
                // rtn is assigned only after all three parts parse, so any failure here leaves it
                // null.
                Global.setError(8, null);
            }
        } else {
            Global.setError(jsonResult.error, null);
        }
        return rtn;
    }

    /**
     * Returns a map from type to its button key array and keeps it in
     * Global._smartPickerAllTypeKeys. Later calls with getNew false return that same map without
     * touching the network or the cache file.
     */
    public static HashMap<String, String[]> getSmartPickerKeyList(boolean getNew,
                                                                  IWebAPIProgress userIf) {
        HashMap<String, String[]> rtn = null;

        // When the in-memory map is absent but a cache file exists, getNew false lets
        // fatchDataFromServer reuse that file, so the map is rebuilt without downloading.
        if (getNew || (Global._smartPickerAllTypeKeys == null)) {

            String urlString = WebAPIUrl.URL_KEY_LIST;
            String localPath = IRXMLManage.KeyListLocalPath(urlString);

            // 回傳 web api url 内容
            urlString = WebAPIUrl.getURL(urlString, true);

            URL url = null;
            try {
                url = new URL(urlString);
            } catch (MalformedURLException e1) {
                Global.setError(500, null);
                return rtn;
            }

            // This method reads and validates the file itself instead of going through
            // fatchJsonData, and it records each error directly.
            FileFatchResult ffr = fatchDataFromServer(url, localPath, getNew, userIf);
            if (ffr.error != 0) {
                Global.setError(ffr.error, null);
                return rtn;
            }

            // 取得檔案内容
            FileInputStream in = null;
            String content = null;
            // ffr.path equals localPath here, because fatchDataFromServer sets it to the
            // destination whenever it reports error 0.
            File f = new File(ffr.path);
            try {
                in = new FileInputStream(f);
                content = Utils.inputStreamToString(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Global.setError(12, null);
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // This return inside finally also replaces a successful read, so a close
                        // failure always yields null.
                        Global.setError(500, null);
                        return null;
                    }
                }
            }

            // 解 json
            JSONObject jsonObj = null;
            try {
                if (content == null) {
                    Global.setError(8, null);
                    // Deleting the cached file on empty content, a false status or bad JSON stops
                    // a later getNew-false call from reusing it.
                    f.delete();
                    return null;
                } else {
                    jsonObj = new JSONObject(content);
                    boolean status = jsonObj.getBoolean("status");
                    if (status == false) {
                        f.delete();
                        Global.setError(9, null);
                        return null;
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                f.delete();
                Global.setError(8, null);
                return null;
            }

            // create return object
            rtn = new HashMap<String, String[]>();
            try {
                JSONArray dataObjArray = jsonObj.getJSONArray("data");
                for (int i = 0; i < dataObjArray.length(); i++) {
                    JSONObject jsonOneType = dataObjArray.getJSONObject(i);
                    String type = jsonOneType.getString("type");
                    JSONArray keys = jsonOneType.getJSONArray("button_key");
                    String[] keysArray = new String[keys.length()];
                    for (int j = 0; j < keys.length(); j++) {
                        // optString returns a fallback instead of throwing, so one odd entry does
                        // not abort the whole map.
                        keysArray[j] = keys.optString(j);
                    }
                    // A type that appears twice keeps only its last key array, since put replaces
                    // the earlier entry.
                    rtn.put(type, keysArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                f.delete();
                Global.setError(8, null);
                return null;
            }
            // The shared map is replaced only after every entry parsed, so any failure above
            // leaves an earlier map in place.
            Global._smartPickerAllTypeKeys = rtn;
        } else {
            rtn = Global._smartPickerAllTypeKeys;
        }
        return rtn;

    }

    /**
     * 取得 last error 的錯誤碼
     *
     * @return 最後一個錯誤訊息代碼, 0為沒有錯誤
     */
    public static int getErrorCode() {
        return Global._lastError;
    }

    /**
     * 取得 last error 的錯誤訊息內容
     *
     * @return 最後一個錯誤訊息內容
     */
    public static String getErrorMsg() {
        return Global._lastErrorMsg;
    }

    /**
     * 下載 json檔案內容並儲存檔案，回傳解析後的結果
     */
    protected static CreateResultWeb fatchJsonData(String urlString, String localPath,
                                                   boolean alwaysGet, IWebAPIProgress userIf) {
        // Outcomes: error 0 with the parsed JSONObject, or the download error from
        // fatchDataFromServer, or 500 for a malformed URL or failed close. It gives 12 when the
        // file cannot be opened, 8 for empty or unparsable content or a missing status field, and
        // 9 when status is false.
        CreateResultWeb rtn = null;

        // 取得原始檔案
        URL url = null;
        try {
            url = new URL(urlString);
            FileFatchResult ffr = fatchDataFromServer(url, localPath, alwaysGet, userIf);
            if (ffr.error != 0) {
                return new CreateResultWeb(ffr.error);
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return new CreateResultWeb(500);
        }

        // 讀取檔案內容
        FileInputStream in = null;
        String content = null;
        try {
            in = new FileInputStream(new File(localPath));
            content = Utils.inputStreamToString(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new CreateResultWeb(12);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // This return inside finally replaces any result from the try block.
                    return new CreateResultWeb(500);
                }
            }
        }

        // 解 json
        boolean bStatus = false;
        try {
            if (content == null) {
                rtn = new CreateResultWeb(8);
            } else {
                JSONObject jsonObj = new JSONObject(content);
                bStatus = jsonObj.getBoolean("status");
                if (bStatus == false) {
                    rtn = new CreateResultWeb(9);
                } else {
                    rtn = new CreateResultWeb(jsonObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rtn = new CreateResultWeb(8);
        } finally {
            // 內容無效時刪除本機快取檔
            if (!bStatus) {
                File f = new File(localPath);
                f.delete();
            }
        }
        return rtn;
    }

    /**
     * 從 server 下載檔案，並儲存檔案路徑，回傳檔案路徑
     *
     * @param url         檔案網址
     * @param destination 要儲存的本機端路徑
     * @param alwaysFatch 是否一定要重新取得檔案(即使本機端已經有儲存)
     */
    protected static FileFatchResult fatchDataFromServer(URL url, String destination,
                                                         boolean alwaysFatch, IWebAPIProgress userIf) {
        // On success, path is destination and error is 0; on failure, path is left unset and error
        // is 6 for a non-200 reply, 102 for cancellation, or 12 for an exception or close failure.
        // With alwaysFatch false and an existing file, no connection is made at all.
        FileFatchResult rtn = new FileFatchResult();
        File f = new File(destination);
        if (alwaysFatch || !f.exists()) {
            InputStream input = null;
            OutputStream output = null;
            boolean bDownloadOK = false;

            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    rtn.error = 6;
                } else {
                    // download the file
                    input = connection.getInputStream();
                    // Opening the output truncates any earlier cached copy, so a download that
                    // fails after this point leaves no file. A non-200 reply leaves an earlier
                    // copy untouched.
                    output = new FileOutputStream(destination);

                    // Data is copied in 4096-byte chunks; the cancel check runs after each read
                    // and before that chunk is written.
                    byte data[] = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        if (userIf != null) {
                            if (userIf.isCancelled()) {
                                input.close();
                                rtn.error = 102;
                                // Returning here still runs the finally block, which closes the
                                // output and deletes the partial file because bDownloadOK is still
                                // false.
                                return rtn;
                            } else {
                                // -1 is posted for each chunk, since no total size is read from
                                // the connection.
                                userIf.postProgress(-1);
                            }
                        }
                        output.write(data, 0, count);
                    }
                    bDownloadOK = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a connection or read failure, maps to error 12 and leaves
                // bDownloadOK false.
                rtn.error = 12;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                        if (!bDownloadOK) {
                            f.delete();
                        }
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close discards the file even if every byte was written, and
                    // resetting bDownloadOK keeps path unset.
                    f.delete();
                    bDownloadOK = false;
                    rtn.error = 12;
                }
            }
            if (bDownloadOK) {
                rtn.path = destination;
                rtn.error = 0;
            }
        } else {
            rtn.path = destination;
            rtn.error = 0;
        }
        return rtn;
    }

    /*
     * 取得所有的電視業者格式種類
     *
     * @param getNew 是否強制重新讀取格式檔內容
     *
     * @param userIf 執行緒控制 interface
     *
     * @return 格式檔原始內容
     */
    public static String[] getAllTVFormatIDs(boolean getNew, IWebAPIProgress userIf) {
        // TV formats are the ac=0 form of the shared format query.
        return getAllFormatIDs(getNew, false, userIf);
    }

    /**
     * 取得所有的電視業者格式種類的內容
     *
     * @param getNew 是否強制重新讀取格式檔內容
     * @param userIf 執行緒控制 interface
     * @return 格式ID及格式檔原始內容的對照表
     */
    public static Map<String, String> getAllTVFormatContents(boolean getNew, IWebAPIProgress userIf) {
        return getAllFormatContents(getNew, false, userIf);
    }

    /**
     * 取得所有的冷氣格式種類
     *
     * @param getNew 是否強制重新讀取格式檔內容
     * @param userIf 執行緒控制 interface
     * @return 格式種類一覽表
     */
    public static String[] getAllACFormatIDs(boolean getNew, IWebAPIProgress userIf) {
        // Air-conditioner formats are the ac=1 form of the same query.
        return getAllFormatIDs(getNew, true, userIf);
    }

    /**
     * 取得所有的冷氣格式種類的內容
     *
     * @param getNew 是否強制重新讀取格式檔內容
     * @param userIf 執行緒控制 interface
     * @return 格式種類及格式檔原始內容的對照表
     */
    public static Map<String, String> getAllACFormatContents(boolean getNew, IWebAPIProgress userIf) {
        return getAllFormatContents(getNew, true, userIf);
    }

    /**
     * 取得所有的格式種類
     *
     * @param getNew  是否強制重新讀取格式檔內容
     * @param isAcType 是否為冷氣的格式
     * @param userIf  執行緒控制 interface
     * @return 格式種類一覽表
     */
    private static String[] getAllFormatIDs(boolean getNew, boolean isAcType, IWebAPIProgress userIf) {
        // isAcType becomes ac=1 or ac=0 in the query.
        String urlString = String.format("%s?ac=%d", WebAPIUrl.URL_FORMAT_API, isAcType ? 1 : 0);
        urlString = WebAPIUrl.getURL(urlString, true);
        // Unlike the lookups above, this cache path is derived after getURL has rewritten the URL.
        String localPath = IRXMLManage.RemotItemLocalPath(urlString);

        CreateResultWeb jsonResult = fatchJsonData(urlString, localPath, getNew, userIf);

        if (jsonResult.error != 0) {
            Global.setError(jsonResult.error, null);
            return null;
        } else {
            JSONObject jsonObj = (JSONObject) jsonResult.obj;
            try {
                String[] rtn = null;
                JSONArray jsonCategoryArray = jsonObj.getJSONArray("data");
                rtn = new String[jsonCategoryArray.length()];
                for (int i = 0; i < jsonCategoryArray.length(); i++) {
                    // Elements are read with getString; a failure there records error 8 and falls
                    // through to the null return.
                    rtn[i] = jsonCategoryArray.getString(i);
                }
                return rtn;
            } catch (JSONException e) {
                e.printStackTrace();
                Global.setError(8, null);
            }
        }
        // Reached only after a parse error has been recorded.
        return null;
    }

    /**
     * 取得所有的格式種類及其內容
     *
     * @param getNew   是否強制重新讀取格式檔內容
     * @param isAcType 是否為冷氣的內容
     * @param userIf   執行緒控制 interface
     * @return 格式種類及格式檔原始內容的對照表
     */
    private static Map<String, String> getAllFormatContents(boolean getNew, boolean isAcType, IWebAPIProgress userIf) {
        String urlString = String.format("%s?ac=%d", WebAPIUrl.URL_GET_ALL_FORMAT_CONTENT, isAcType ? 1 : 0);
        urlString = WebAPIUrl.getURL(urlString, true);
        String localPath = IRXMLManage.RemotItemLocalPath(urlString);

        CreateResultWeb jsonResult = fatchJsonData(urlString, localPath, getNew, userIf);

        if (jsonResult.error != 0) {
            Global.setError(jsonResult.error, null);
            return null;
        } else {
            JSONObject jsonObj = (JSONObject) jsonResult.obj;
            try {
                Map<String, String> rtn = null;
                JSONArray jsonCategoryArray = jsonObj.getJSONArray("data");
                rtn = new HashMap<String, String>();
                for (int i = 0; i < jsonCategoryArray.length(); i++) {
                    // Maps each element's ir_format to its xmlcontent text; a repeated ir_format
                    // keeps the last content.
                    rtn.put(((JSONObject) jsonCategoryArray.get(i)).getString("ir_format"), ((JSONObject) jsonCategoryArray.get(i)).getString("xmlcontent"));
                }
                return rtn;
            } catch (JSONException e) {
                e.printStackTrace();
                Global.setError(8, null);
            }
        }
        // Reached only after a parse error has been recorded.
        return null;
    }


}
