/*
 * Caches query results on the device, keyed by a normalized form of the request. writeQueryResult
 * zips the result into a file named after the current time and encrypts it. It then normalizes the
 * request by dropping the session-id parameter and ordering values by key, registers the file
 * through addOfflineCache, and finally deletes the file at filePath. The reading
 * getOfflineCacheData applies the same normalization, looks up the stored path, and then decrypts
 * and unzips the file. Both sides must normalize identically, or a stored result is never found.
 * The public EXCEEDMAXLOCALDATAVOLUME flag is set when a forced-offline write is rejected.
 */
package com.sap.mobi.viewer.xcelsius;

import android.content.Context;
import android.util.Log;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.XCOfflineCacheTableAdapter;
import com.sap.mobi.utils.FileUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XCQueryCacheManager {

    XCDViewerActivity viewerActivity = null;
    private String docId = null;
    private String TAG;
    /**
     * Set to true by writeQueryResult when a forced-offline entry cannot be stored; nothing in
     * this class resets it.
     */
    public boolean EXCEEDMAXLOCALDATAVOLUME = false;
    //some request parameters are different each time even if the query request is same. So it should be filtered.
    private String[] ignoreRequestParams = { "qns:WSSessionID" };

    public XCQueryCacheManager(XCDViewerActivity activity, String docId) {
        this.viewerActivity = activity;
        this.docId = docId;
        TAG = XCUtility.getTAGName(activity.getPackageName(), this);
    }

    /**
     * Turns a JSONObject into a list of its values in sorted key order, recursing into nested
     * objects and arrays. Arrays keep their element order, and scalars are returned as they are.
     * Key names are not kept, so {"b":2,"a":1} becomes [1, 2]. An object with no keys returns
     * itself because names() is null.
     */
    private Object sortRequestData(Object oldRequest) throws JSONException {
        List<Object> sortedResults = new ArrayList<Object>();
        if (oldRequest instanceof JSONObject) {
            JSONObject subJSONObj = (JSONObject) oldRequest;
            JSONArray keys = subJSONObj.names();
            if (keys == null) {
                return oldRequest;
            }
            int length = keys.length();
            String[] keyArray = new String[length];
            for (int i = 0; i < keyArray.length; i++) {
                keyArray[i] = keys.getString(i);
            }
            Arrays.sort(keyArray);
            for (int i = 0; i < length; i++) {
                sortedResults.add(sortRequestData(subJSONObj.get(keyArray[i])));
            }
        } else if (oldRequest instanceof JSONArray) {
            JSONArray subJSONArray = (JSONArray) oldRequest;
            int length = subJSONArray.length();
            for (int i = 0; i < length; i++) {
                sortedResults.add(sortRequestData(subJSONArray.get(i)));
            }
        } else {
            return oldRequest;
        }
        return sortedResults;
    }

    /**
     * The adapter returns paths of files to delete, such as entries it evicts to make room. Each
     * is deleted and the call succeeds. With no paths returned, the call fails only for a
     * forced-offline entry after the adapter flagged the volume limit.
     */
    public boolean addOfflineCache(Context context, String queryResultPath, String reportId, Object requestData,
            long connId, Boolean isForceOffline, long targetSize, long lastAccess) {
        boolean status = false;
        XCOfflineCacheTableAdapter xcOfflineTable = new XCOfflineCacheTableAdapter(context);
        String[] fileToDeleteId = xcOfflineTable.createOfflineCache(queryResultPath, reportId, requestData.toString(),
                connId, lastAccess, isForceOffline, targetSize);
        if (fileToDeleteId != null && fileToDeleteId.length > 0) {
            status = true;
            for (int i = 0, len = fileToDeleteId.length; i < len; i++) {
                FileUtility.deleteFile(fileToDeleteId[i]);
            }
        } else {
            /*
             * No files were returned: a forced offline entry fails when the
             * adapter reports that the local data volume limit is exceeded.
             */
            if (isForceOffline && xcOfflineTable.EXCEEDMAXLOCALDATAVOLUME) {
                status = false;
            } else {
                status = true;
            }
        }
        return status;
    }

    /**
     * Looks up the stored path with the raw request text in forced-offline mode and deletes its
     * ".encr" file. It then deletes the row using the URL-encoded request as key, falling back to
     * the raw text if encoding fails. It returns true only when at least one row was deleted.
     */
    public boolean deleteCustomerQueryResult(String requestData) {
        MobiContext context = (MobiContext) viewerActivity.getApplicationContext();
        long connectionId = context.getConnDtl().getId();
        String fullPath = getOfflineCacheData(context, docId, requestData, connectionId, true);
        if (fullPath != null) {
            FileUtility.deleteFile(fullPath + ".encr");
        }
        XCOfflineCacheTableAdapter xcOfflineTable = new XCOfflineCacheTableAdapter(context);
        String encodeKey = requestData;
        try {
            encodeKey = URLEncoder.encode(requestData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), viewerActivity);
        }
        int effectedRecords = xcOfflineTable.deleteOfflineCache(connectionId, docId, encodeKey, true);
        if (effectedRecords > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats the first top-level key as the request header and strips the ignored parameters from
     * its body. This changes the passed object in place before sorting. Any exception, such as an
     * empty object or a non-object body, gives null.
     */
    public Object filterAndSortRequestData(JSONObject oldRequestJSON) {
        try {
            JSONArray keys = oldRequestJSON.names();
            String oldRequestHeader = keys.getString(0);
            JSONObject oldRequestBody = oldRequestJSON.getJSONObject(oldRequestHeader);
            //drop the parameters that are filtered out
            for (int i = 0; i < ignoreRequestParams.length; i++) {
                oldRequestBody.remove(ignoreRequestParams[i]);
            }
            oldRequestJSON.putOpt(oldRequestHeader, oldRequestBody);
            return sortRequestData(oldRequestJSON);
        } catch (Exception e) {
            XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), viewerActivity);
            return null;
        }
    }

    public String getOfflineCacheData(Context context, String reportId, Object requestData, long connId,
            Boolean isForceOffline) {
        XCOfflineCacheTableAdapter xcOfflineTable = new XCOfflineCacheTableAdapter(context);
        // The lookup key is requestData.toString(), so a normalized List is matched by its "[v1,
        // v2]" text form.
        return xcOfflineTable.getOfflineCacheData(reportId, connId, requestData.toString(), isForceOffline);
    }

    public String getOfflineCacheData(String requestFlag, String requestData, Boolean isForceOffline) {
        String fullpath = null;
        Object sortRequestData = requestData;
        try {
            // Forced-offline and QAAWS_NEED_OFFLINE requests are looked up by their raw text; all
            // others are normalized first, exactly as writeQueryResult does when storing.
            if (!isForceOffline && (!requestFlag.equals(XCConstants.QUERY_QAAWS_NEED_OFFLINE))) {
                JSONObject requestJSON = new JSONObject(requestData);
                //sort this json data
                sortRequestData = filterAndSortRequestData(requestJSON);
            }
            MobiContext context = (MobiContext) viewerActivity.getApplicationContext();
            long connectionId = context.getConnDtl().getId();
            fullpath = getOfflineCacheData(context, docId, sortRequestData, connectionId, isForceOffline);
            if (fullpath != null) {
                StringBuffer queryResult = null;
                long start = 0;
                long end = 0;
                start = System.currentTimeMillis();
                XCUtility.log(Log.DEBUG, TAG, "decriptDataFile file start" + start, viewerActivity);
                // The cached file is decrypted first and then unzipped; each step is timed in the
                // debug log.
                FileUtility.decriptDataFile(fullpath, context);
                end = System.currentTimeMillis();
                XCUtility.log(Log.DEBUG, TAG, "decriptDataFile file end" + end, viewerActivity);
                start = System.currentTimeMillis();
                XCUtility.log(Log.DEBUG, TAG, "unzip queryResult start" + start, viewerActivity);
                queryResult = FileUtility.unZipDataFile(fullpath);
                end = System.currentTimeMillis();
                XCUtility.log(Log.DEBUG, TAG, "unzip queryResult end" + end, viewerActivity);
                if (queryResult != null) {
                    return queryResult.toString();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), viewerActivity);
            return null;
        }
    }

    public boolean writeQueryResult(String requestFlag, String requestData, String queryResult,
            Boolean isForceOffline) {
        boolean status = false;
        MobiContext context = (MobiContext) viewerActivity.getApplicationContext();
        long connectionId = context.getConnDtl().getId();
        InputStream inStream = null;
        inStream = new ByteArrayInputStream(queryResult.getBytes());
        // The same millisecond value is used as the zip file name and as the entry's last-access
        // time.
        Long lastAccess = System.currentTimeMillis();
        String tempFileName = String.valueOf(lastAccess);
        long start = 0;
        long end = 0;

        start = System.currentTimeMillis();
        XCUtility.log(Log.DEBUG, TAG, "write queryResult start" + start, viewerActivity);
        String filePath = FileUtility.writeToZipFile(inStream,
                XCUtility.getQueryResultPath(connectionId, docId, viewerActivity.getApplicationContext()), tempFileName);
        end = System.currentTimeMillis();
        XCUtility.log(Log.DEBUG, TAG, "write queryResult start" + end, viewerActivity);
        // The encrypted size becomes the entry's target size; a size of zero or less stops the
        // write before any database row is added.
        long localFileSize = FileUtility.encriptDataFile(filePath, context);
        if (localFileSize <= 0) {
            XCUtility.log(Log.DEBUG, TAG, "CAN NOT SAVE QUERY DATA TO LOCAL!", viewerActivity);
            return false;
        }
        // Outside forced-offline mode, status becomes true whenever filePath is non-null.
        // Forced-offline entries are keyed by the raw request, and a rejected entry sets
        // EXCEEDMAXLOCALDATAVOLUME.
        if (!isForceOffline) {
            try {
                Object sortRequestData = requestData;
                if (!requestFlag.equals(XCConstants.QUERY_QAAWS_NEED_OFFLINE)) {
                    JSONObject requestJSON = new JSONObject(requestData);
                    //sort this json data
                    sortRequestData = filterAndSortRequestData(requestJSON);
                }
                if (filePath != null) {
                    addOfflineCache(context, filePath, docId, sortRequestData, connectionId,
                            isForceOffline, localFileSize, lastAccess);
                    status = true;
                } else {
                    status = false;
                    XCUtility.log(Log.DEBUG, TAG, "CAN NOT SAVE QUERY DATA TO LOCAL!", viewerActivity);
                }
            } catch (Exception e) {
                XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), viewerActivity);
                status = false;
            }
        } else {
            status = addOfflineCache(context, filePath, docId, requestData, connectionId, isForceOffline,
                    localFileSize, lastAccess);
            if (!status) {
                this.EXCEEDMAXLOCALDATAVOLUME = true;
            }
        }
        FileUtility.deleteFile(filePath);
        return status;
    }
}
