/*
 * Shared settings for the dashboard viewer: record and data-volume limits, a default canvas size
 * of 1280 by 752, and attribute, query and file-extension strings. The fields are public static
 * but not final, so any code can change them at run time.
 */
package com.sap.mobi.viewer.xcelsius;

public class XCConstants
{
    public static int XC_MAX_RECORDS_OF_ONE_DASHBOARD = 100;
    /**
     * 50 * 2^20 = 52,428,800.
     */
    public static int XC_MAX_CUSTOM_DATA_VOLUME = 50*(1<<20);
    public static int XC_DEFAULT_CANVASWIDTH = 1280;
    public static int XC_DEFAULT_CANVASHEIGHT = 752;

    //flash vars attributes
    public static String ATTR_FLASH_VAR = "flashVars";
    public static String ATTR_CANVAS_WIDTH = "canvasWidth";
    public static String ATTR_CANVAS_HEIGHT = "canvasHeight";
    public static String ATTR_WS_URL = "wsURL";
    public static String ATTR_OPEN_DOC_URL = "openDocURL";


    //ajax request attributes
    public static String CUSTOM_AJAX_CALL = "customAjaxCall";
    public static String RUN_QUERY = "runQuery";
    public static String QUERY_NO_CACHE = "noCache";
    public static String QUERY_NO_CACHE_COMPATABLE = "false";
    public static String QUERY_QAAWS_NEED_OFFLINE = "QaaWS";
    public static String QUERY_DSL_NEED_OFFLINE = "DSL";
    public static String QUERY_DSL_CACHE_COMPATABLE = "true";


    //File name extension
    public static String DOT_CACHE = ".cache";
    public static String DOT_JPG = ".jpg";

}
