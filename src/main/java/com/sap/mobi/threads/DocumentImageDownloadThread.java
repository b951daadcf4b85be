/*
 * Downloads an image from a URL on a worker thread and stores its bytes as a thumbnail record
 * keyed by that URL. It then writes the URL into the imageURL column of the matching document rows
 * in both the offline and online content providers. Rows match on recordId and the current
 * connection id. Every failure is only logged, so nothing reports the outcome back to the caller.
 */
package com.sap.mobi.threads;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.DocumentThumbnailAdapter;
import com.sap.mobi.providers.ModiDataDbProvider;
import com.sap.mobi.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * DocumentImageDownloadThread class is a thread utility which downloads the
 * document image from the server.
 */
public class DocumentImageDownloadThread extends Thread {
	String logTag;
	String imageUrl, recordId;
	Context context;
	SDMLogger logger;

	public DocumentImageDownloadThread(String imageUrl, Context context, String recordId) {
		super();
		this.logTag = "DocumentImageDownloadThread";
		this.imageUrl = imageUrl;
		this.context = context;
		logger = SDMLogger.getInstance(context);
		this.recordId = recordId;
	}
	
	@Override
	public void run() {
		// The thread was constructed without a Runnable, so this call does nothing.
		super.run();
		InputStream inputStream = null;
		try {

			URL url = new URL(imageUrl);
			URLConnection ucon = url.openConnection();
			inputStream = ucon.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole response body is buffered in memory, 4096 bytes per read, before anything
			// is stored.
			byte[] byteChunk = new byte[4096];
			int n;
			while ((n = inputStream.read(byteChunk)) != -1) {
				baos.write(byteChunk, 0, n);
			}
			inputStream.close();
			byte[] bytes = baos.toByteArray();
			
			ContentValues onlineContentVal = new ContentValues();
			onlineContentVal.put("imageURL", imageUrl);
			
			ContentValues offlineContentVal = new ContentValues();
			offlineContentVal.put("imageURL", imageUrl);
			
			DocumentThumbnailAdapter thumbnailAdapter = new DocumentThumbnailAdapter(context);
			long outcome = thumbnailAdapter.createRecord(imageUrl, Double.valueOf(1.0), Double.valueOf(1.0), bytes);
			
			// A result of -1 from createRecord is only logged. The provider updates below still
			// run.
			if (outcome == -1){
				logger.e(logTag, "Record Creation unsuccessful");
			}
			
			BaseConnection connDtl = ((MobiContext)context.getApplicationContext()).getConnDtl();
			// Without connection details the id stays 0, so the updates match only rows whose
			// connectionId is 0.
			long connectionID = 0;
			if(connDtl != null){
				connectionID = connDtl.getId();
			}
			
			String urlPathOffline = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH;
			String urlPathOnline = ModiDataDbProvider.ONLINE_CONTENT_URI_PATH;
	    	
			String selectionOffline = "id= ? AND connectionId = ?"; 
	    	String[] selectionArgsOffline = { recordId, String.valueOf(connectionID)  };
	    	
	    	String selectionOnline = "id= ? AND connectionId = ?"; 
	    	String[] selectionArgsOnline = { recordId, String.valueOf(connectionID) };
	    	
			// Both updates use the same selection, arguments and values. Only the target content
			// URI differs.
			context.getContentResolver().update(Uri.parse(urlPathOffline), offlineContentVal, selectionOffline, selectionArgsOffline);
			context.getContentResolver().update(Uri.parse(urlPathOnline), onlineContentVal, selectionOnline, selectionArgsOnline);
			
			baos.close();
		
		} catch (MalformedURLException ex) {
			logger.e(logTag,ex.getLocalizedMessage());
		} catch (IOException ex) {
			logger.e(logTag,ex.getLocalizedMessage());
		} catch (Exception ex) {
			logger.e(logTag,ex.getLocalizedMessage());
		} finally {
			// Covers exits where an exception skipped the explicit close above.
			Utility.closeStream(inputStream);
		}
	}
}
