/*
 * Shared helpers for the viewer classes: log tags, a logger created on first use, escaping of text
 * for single-quoted JavaScript strings, the offline storage path and thumbnail lookup.
 */
package com.sap.mobi.viewer.xcelsius;

import android.content.Context;

import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.DocumentThumbnailAdapter;
import com.sap.mobi.utils.Utility;

/**
 * XCUtility class.
 *
 * Has a common type of methods.
 *
 */
public class XCUtility {
	public static String TAG ="XCUtility";
	public static SDMLogger logger;
	/**
	 * The rows are applied in order, and the backslash row must stay first; otherwise the
	 * backslashes added for quotes and line breaks would be doubled again, giving it\\'s instead
	 * of it\'s.
	 */
	public static String encodeString[][] = new String[][] { { "\\", "\\\\" },
				{ "'", "\\'" } ,
				{"\n", "\\n"},
				{"\r", "\\r"}};

	public static String getQueryResultPath(long connectionId, String docName, Context context){
		String queryFile = Utility.getDatabasePath(context)
				+ connectionId
				+ "/offline/"
				+ docName;
		return queryFile;
	}

	/**
	 * For package "p" and an XCThread object the result is
	 * "p.com.sap.mobi.viewer.xcelsius.XCThread :::: ".
	 */
	public static String getTAGName(String pkgName, Object obj) {
		if(obj != null) {
			return pkgName + "." + obj.getClass().getName() + " :::: ";
	}

		return pkgName + " :::: ";
	}

	/**
	 * The first call creates the shared logger. If getInstance returns null, the message is
	 * dropped and the next call tries again.
	 */
	public static void log( int logtype, String TAG, String message, Context context) {

		if(logger == null)
		{
			if(setLoggerInstance(context)) {
				logger.log(logtype, TAG, message, null, null);
			}
		}
		else {
			logger.log(logtype, TAG, message, null, null);
		}
	}

	public static boolean setLoggerInstance(Context context)
	{
		logger = SDMLogger.getInstance(context);

		if(logger == null) {
			return false;
		}
		return true;
	}

	public static String stringEncode(String target){

		StringBuilder sb= new StringBuilder(target);

		for (int i = 0; i < encodeString.length; i++) {
			sb = stringEncode(sb, encodeString[i][0],
					encodeString[i][1]);
		}

		return sb.toString();
	}
	/**
	 * Replaces every match in place and resumes after the inserted text, so a replacement that
	 * contains the search text is not scanned again; lastIndex follows the change in length. Trace
	 * for "a'b" with ' to \': the match is at 1, the text becomes "a\'b", index moves to 3,
	 * lastIndex to 4, and the next search finds nothing.
	 */
	public static StringBuilder stringEncode(StringBuilder target, String search,
                                             String replace) {
		int index = 0;
		int searchLen = search.length();
		int replaceLen = replace.length();
		int lastIndex = target.length();

		while (true) {
			if (index < 0 || index >= lastIndex)
				break;
			index = target.indexOf(search, index);
			if (index < 0 || index >= lastIndex)
				break;

			target.replace(index, index + searchLen, replace);
			index += replaceLen;
			lastIndex += replaceLen - searchLen;
		}

		return target;
	}
	public static byte [ ] xcGetThumbImg(String recordId, boolean isOffline,Context context) {

		final DocumentThumbnailAdapter dbAdapter =  new DocumentThumbnailAdapter(context, true);

		// The adapter is opened for this one lookup and closed right after it.
		byte [ ] picData = dbAdapter.getThumbnailImage(isOffline,recordId);
		dbAdapter.close();

		return picData;
	}

}
