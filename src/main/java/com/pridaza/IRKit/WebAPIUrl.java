/*
 * Builds full web API URLs from a server root and a path constant, optionally adding the API key
 * as a query parameter. Two roots are kept, plain and SSL, and setUseChineseServer switches both
 * between the default pair and the CN pair. The static initializer calls it once, so the
 * ircloud.root system property takes effect from class load. getURL always uses the SSL root,
 * while getURLS lets the caller choose. The path constants are joined from their base prefixes
 * during class initialization.
 */
package com.pridaza.IRKit;

class WebAPIUrl {

    private static final String PRIDAZA_SERVER_ADDRESS = "http://api.remote-service.example/remote";
    private static final String PRIDAZA_SERVER_ADDRESS_SSL = "https://api.remote-service.example/remote";
    private static final String PRIDAZA_SERVER_ADDRESS_SSL_CN = "https://api.remote-service-cn.example/remote";
	private static final String PRIDAZA_SERVER_ADDRESS_CN = "http://api.remote-service-cn.example/remote";
    /**
     * Public and mutable; whatever value it holds when a URL is built is appended as-is, with no
     * encoding.
     */
    public static String _apiKey = "";


    /**
     * Current roots read by getServerPath; setUseChineseServer always replaces both together.
     */
    private static String serverRoot = PRIDAZA_SERVER_ADDRESS;
    private static String serverRootSSL = PRIDAZA_SERVER_ADDRESS_SSL;


    /**
     * The region choice is applied first and the property check second, so ircloud.root overrides
     * either region. Calling this again re-applies the override.
     */
    static void setUseChineseServer(boolean bUse) {
        if (bUse) {
            serverRoot = PRIDAZA_SERVER_ADDRESS_CN;
            serverRootSSL = PRIDAZA_SERVER_ADDRESS_SSL_CN;
        } else {
            serverRoot = PRIDAZA_SERVER_ADDRESS;
            serverRootSSL = PRIDAZA_SERVER_ADDRESS_SSL;
        }
        // A run points every URL, either region, plain and SSL, at a root of its own (the IR cloud
        // stand-in) with -Dircloud.root=http://127.0.0.1:8780.
        if (System.getProperty("ircloud.root") != null) {
            // Both roots get the same value, so the sslFlag given to getURLS makes no difference
            // while the property is set.
            serverRoot = serverRootSSL = System.getProperty("ircloud.root");
        }
    }

    /**
     * Each path below begins with a slash and is relative to a root, so getServerPath joins it by
     * plain concatenation.
     */
    private static String MEMBER_API_BASE = "/api_v2/";
    public static String MEMBER_LOGIN_API = MEMBER_API_BASE + "memLogin.php";
    public static String MEMBER_REGISTER_API = MEMBER_API_BASE + "memRegister.php";
    public static String MEMBER_SAVE_IR = MEMBER_API_BASE + "memSaveIR.php";
    public static String MEMBER_GET_IR_LIST = MEMBER_API_BASE + "memIRList.php";
    public static String REQUEST_PASSWORD_API = MEMBER_API_BASE + "memForgetpwd.php";

    private static String REMOTE_API_URL_BASE = "/v4/";
    public static String URL_CATEGORY_API = REMOTE_API_URL_BASE + "getTypeList.php";
    public static String URL_BRAND_API = REMOTE_API_URL_BASE + "getBrandList.php";
    public static String URL_MODEL_API = REMOTE_API_URL_BASE + "getRemoteModelList.php";
    public static String URL_REMOTE_XML_API = REMOTE_API_URL_BASE + "getRemoteXML.php";
    public static String URL_FORMAT_XML_API = REMOTE_API_URL_BASE + "getIRFormatXML.php";
    public static String URL_FORMAT_API = REMOTE_API_URL_BASE + "getIRFormatList.php";
    public static String URL_KEY_NAME_API = REMOTE_API_URL_BASE + "getButtonList.php";
    public static String URL_REMOTE_IMAGES_API = REMOTE_API_URL_BASE + "getRemoteImage.php";
    public static String URL_REMOTE_REMPLATE_API = REMOTE_API_URL_BASE + "getRemoteTemplate.php";
	public static String URL_B2B_USER_REMOTES_API = REMOTE_API_URL_BASE + "b2b/getProjectList.php";
    public static String URL_COMBINE_XML_API = REMOTE_API_URL_BASE + "getCombineXML_new.php";
    public static String URL_REMOTE_LAYOUT_API = REMOTE_API_URL_BASE + "getRemoteLayout.php";
    public static String TEST_RUN_REMOTE_XML_API = REMOTE_API_URL_BASE + "kipu_getDemoXML.php";

    public static String URL_COMBINE_XML_S_API = REMOTE_API_URL_BASE + "getCombineXML_S.php";
    public static String URL_COMBINE_XML_B_API = REMOTE_API_URL_BASE + "getCombineXML_B.php";  //v4
    /**
     * Same endpoint path as URL_COMBINE_XML_B_API.
     */
    public static String URL_UNIVERSAL_REMOTE_XML_API = REMOTE_API_URL_BASE + "getCombineXML_B.php";

    public static String URL_V_SEARCH_API = REMOTE_API_URL_BASE + "search.php";

    public static String URL_KEY_LIST = REMOTE_API_URL_BASE + "getCombineXML_key.php";

    public static String URL_GET_MATCH_REMOTE_API = REMOTE_API_URL_BASE + "getMatchRemote.php";
    public static String URL_GET_MATCH_AC_REMOTE_API = REMOTE_API_URL_BASE + "getMatchRemoteAC.php";

    public static String URL_GET_ALL_FORMAT_CONTENT = REMOTE_API_URL_BASE + "getIRFormatXMLList.php";

    private static String B2B_BASE_URL = "/api_v2/b2b";
    public static String B2B_URL_LOGIN 	= B2B_BASE_URL+"/doLogin.php";
    public static String B2B_URL_APPLY 	= B2B_BASE_URL+"/doRegister.php";
    public static String B2B_URL_UPLOAD_REMOTE 	= B2B_BASE_URL+"/uploadIRXml.php";





    private static String OAUTH_BASE_URL  = "/oauth/";
    public static String URL_PRIDAZA_OAUTH = OAUTH_BASE_URL + "authorize.php";


    /**
     * These paths already carry an op query parameter, so appendApiKey joins the key with an
     * ampersand.
     */
    private static String PROGRAM_BASE_URL  = "/channel/modules/ProgramList/MobileAppAccessInfo.php";
    public static String URL_PRIDAZA_CHANNEL_PROVIDER_LIST = PROGRAM_BASE_URL + "?op=get_providers";
    public static String URL_PRIDAZA_PROVIDER_CHANNEL_LIST = PROGRAM_BASE_URL + "?op=get_channelTtable";
    public static String URL_PRIDAZA_PROGRAM_SCHEDULE = PROGRAM_BASE_URL + "?op=get_ProgramSchedule";
    public static String URL_PRIDAZA_PROGRAM_INFO = PROGRAM_BASE_URL + "?op=get_ProgramInfo";
    public static String URL_PRIDAZA_CURRENT_PROGRAM = PROGRAM_BASE_URL + "?op=get_ProgramNowSchedule";



    static {
        setUseChineseServer(false);
    }
    // /api_v3/, /v3/ or /v4/ = return 3
    // anything else = return 2
    public static int RemoteAPIVersion() {
        if(REMOTE_API_URL_BASE.equalsIgnoreCase("/api_v3/") || REMOTE_API_URL_BASE.equalsIgnoreCase("/v3/") || REMOTE_API_URL_BASE.equalsIgnoreCase("/v4/")) {
            return 3;
        }

        return 2;
    }

    /**
     * No separator is added, so strID must start with a slash to form a path after the root.
     */
    private static String getServerPath(String strID, boolean sslFlag) {
        String pathPre = sslFlag?serverRootSSL:serverRoot;
        return pathPre + strID;
    }

    /**
     * For example, getURLS(URL_CATEGORY_API, true, false) yields the plain root plus
     * /v4/getTypeList.php?api_key= followed by the key.
     */
    public static String getURLS(String strID, boolean bAppendApiKey, boolean sslFlag) {
        String apiUrl = getServerPath(strID, sslFlag);

        if (bAppendApiKey) {
            apiUrl = appendApiKey(apiUrl);
        }
        
        return apiUrl;
    }

    public static String getURL(String strID, boolean bAppendApiKey) {

        return getURLS(strID, bAppendApiKey, true);
    }

    /**
     * The separator depends on whether url already contains '?'. A program URL ending in
     * ?op=get_providers gets &api_key=..., and a bare path gets ?api_key=....
     */
    private static String appendApiKey(String url) {

        String rst = url;

        if (url.contains("?")) {
            rst += "&api_key=" + _apiKey;
        } else {
            rst += "?api_key=" + _apiKey;
        }

        return rst;
    }

}
