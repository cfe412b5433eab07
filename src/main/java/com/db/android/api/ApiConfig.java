/*
 * Process-wide static settings shared by AdSystem and ApiManager. These are the app key and
 * secret, channel, debug flag, API version and the cache directory paths. VERSION is sent as "key"
 * in the schedule URL and as "version" in the common request parameters. The error, handle-type
 * and save-type constants are private to this class.
 */
package com.db.android.api;

public final class ApiConfig {

    
    private static String appKey;
    private static String appSecret;
    public static boolean debugMode = false;
    /**
     * Appended to the schedule URL as it stands. If init never set it, StringBuilder writes the
     * text "null".
     */
    public static String channel;

    //api version
    public static String VERSION = "12";

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        ApiConfig.appKey = appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAppSecret(String appSecret) {
        ApiConfig.appSecret = appSecret;
    }

    /**
     * ERROR
     */
    private static int ERROR_CODE_BASE = 10000;
    // network error
    private static int ERROR_CODE_NET = ERROR_CODE_BASE + 1;
    /**
     * With a base of 10000, the three codes come to 10001, 10002 and 10003, the same numbers
     * ApiManager and the response callbacks use as literals.
     */
    private static int ERROR_CODE_JSON = ERROR_CODE_BASE + 2;
    //json parse error
    private static int ERROR_CODE_PARSE = ERROR_CODE_BASE + 3;
    
    private static String APPKEY_MISSING_MSG = "appkey not exist";
    private static String DB_INFO_FILE_NAME = "dbinfo.db";

    /**
     * handle type 
     */
    private static int HANDLE_TYPE_DEFAULT = 1;
    private static int HANDLE_TYPE_FIRST = 1;
    private static int HANDLE_TYPE_SECOND = 2;
    private static int HANDLE_TYPE_THIRD = 3;
    private static int HANDLE_TYPE_FOURTH = 4;
    private static int HANDLE_TYPE_FIFTH = 5;

    /**
     * data saved type
     */
    private static int SAVE_TYPE_FIRST = 1;
    private static int SAVE_TYPE_SECOND = 2;
    private static int SAVE_TYPE_THIRD = 3;
    
    /**
     * Both paths stay null until AdSystem.init(Context) sets them.
     */
    public static String imagesCacheDir;
    public static String videosCacheDir;

}
