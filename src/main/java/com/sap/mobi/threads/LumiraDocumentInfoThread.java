/*
 * Fetches the Lumira document listing from the server, classifies each document by CUID into a
 * LumxType, and hands the resulting map to the DocumentListThread if that thread is still alive.
 * run() calls postLumiraListRequest(), which either posts through SUP and then blocks in a Looper
 * on this thread until the reply handler has parsed the response and quit the loop, or posts
 * directly and parses at once. onResponseReceieved() feeds each response line to parseJson(),
 * which fills lumxdocsProperties.
 */
package com.sap.mobi.threads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.DownloadConnector;
import com.sap.mobi.utils.LumxType;
import com.sap.mobi.utils.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiraDocumentInfoThread extends Thread {
	private String TAG = "LumiraDocumentInfoThread";
	
	private FragmentActivity activity;
	/**
	 * Keyed by CUID and passed by reference to docThread; a CUID listed twice keeps the type of
	 * its last entry.
	 */
	private HashMap<String, LumxType> lumxdocsProperties = new HashMap<String, LumxType>();
	private DocumentListThread docThread;
	private SDMLogger sdmLogger;

	public LumiraDocumentInfoThread(FragmentActivity activity, DocumentListThread docThread) {
		this.activity = activity;
		this.docThread = docThread;
		sdmLogger = SDMLogger.getInstance(this.activity.getApplicationContext());
	}

	
	private DownloadConnector downloadConnector;
	
	public CryptoFile cryptoFile = null;
	private void onResponseReceieved(){
		InputStream responseStream = null;
		try {
			responseStream = downloadConnector
					.getServerResponse().getInputStream();
			 if (responseStream != null) {
				InputStreamReader isr = new InputStreamReader(responseStream);
				BufferedReader in = new BufferedReader(isr);
				
				String inputString;
				// Each line is parsed as a separate JSON object, so a line that is not a complete
				// object fails inside parseJson and is only logged.
				while ((inputString = in.readLine()) != null)
					parseJson(inputString);
			}
			 
		} catch (Exception e) {
			sdmLogger.e(TAG+" Response Error ", Arrays.toString(e.getStackTrace()));
		} finally {
			Utility.closeStream(responseStream);
		}
	}
	
	/**
	 * Maps origin and last-edit tool, compared case-insensitively, to a type: Designer with
	 * Designer or any other tool gives DS, Discover with Discover or any other tool gives LUMIRA,
	 * either origin with the other tool gives MIXED, and any other non-empty origin gives LUMIRA.
	 * Example: origin "designer" with last edit "DISCOVER" yields MIXED. Entries whose CUID or
	 * origin is empty are not stored.
	 */
	private void parseJson(String responseString){
		// Declared outside the loop, so an entry lacking a CUID, origin or last-edit tool reuses
		// the value left by the previous entry.
		String lastEditTool = "";
		String cuid = "";
		String originTool = "";
		try {
			JSONObject jsonObj = new JSONObject(responseString);
			JSONArray jsonArray = jsonObj.getJSONArray("list");
			for(int i=0; i< jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				//Get docId
				if(jsonObject.has("CUID")){
					cuid = jsonObject.getString("CUID");
				}
				
				//Get Document Origin
				if(jsonObject.has("properties")){
					JSONObject propObj = jsonObject.getJSONObject("properties");
					if(propObj.has("SI_LUMX_ORIGIN")){
						originTool = propObj.getString("SI_LUMX_ORIGIN");
					}
					
					if(propObj.has("SI_LAST_EDIT_TOOL")){
						JSONObject jsonObj1 = propObj.getJSONObject("SI_LAST_EDIT_TOOL");
						// Keeps the value of the last key the iterator returns, so with several
						// keys the result follows the JSONObject's key order.
						Iterator x = jsonObj1.keys();
						while(x.hasNext()){
							lastEditTool =  jsonObj1.getString((String) x.next());
						}
					}
					
				}
				
				if(!"".equals(cuid) && !"".equals(originTool)) {
					if("Designer".equalsIgnoreCase(originTool)){
						if("Designer".equalsIgnoreCase(lastEditTool)){
							//DS
							lumxdocsProperties.put(cuid, LumxType.DS);
						} else if ("Discover".equalsIgnoreCase(lastEditTool)){
							//Mixed
							lumxdocsProperties.put(cuid, LumxType.MIXED);
						} else {
							//DS
							lumxdocsProperties.put(cuid, LumxType.DS);
						}
					} else if("Discover".equalsIgnoreCase(originTool)){
						if("Discover".equalsIgnoreCase(lastEditTool)){
							//Lumira
							lumxdocsProperties.put(cuid, LumxType.LUMIRA);
						} else if ("Designer".equalsIgnoreCase(lastEditTool)){
							//Mixed
							lumxdocsProperties.put(cuid, LumxType.MIXED);
						} else {
							//Lumira
							lumxdocsProperties.put(cuid, LumxType.LUMIRA);
						}
					}else {
						//Lumira for any other origin
						lumxdocsProperties.put(cuid, LumxType.LUMIRA);
					}
				}
			}
			
		} catch (JSONException e) {
			// A parse error ends the rest of this line's list, but entries already stored remain
			// in the map.
			sdmLogger.e(TAG+" JSON parse Error ", Arrays.toString(e.getStackTrace()));
		}
	}
	
	private void postLumiraListRequest() {
		downloadConnector = new DownloadConnector(this.activity.getApplicationContext());
		BOEConnection conn = (BOEConnection) ((MobiContext) activity
				.getApplicationContext()).getConnDtl();

		ConnectionDbAdapter mDbHelper;

		// Gets The SEED value
		mDbHelper = new ConnectionDbAdapter(activity);
		mDbHelper.getSeed();
		mDbHelper.close();

		//Check whether the connection type is through SUP or not
		if (conn != null
				&& (Utility.getSupType(conn.getType()) & 0x1000) == 4096) {
			// Makes this worker thread able to receive the SUP callback: the handler is bound to
			// this thread's Looper, loop() blocks until handleMessage calls quit, and only then
			// does run() return.
			Looper.prepare();
			final Handler handler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message msg) {
					onResponseReceieved();
					if (docThread != null && docThread.isAlive()) {
						docThread.setLumxDocProperties(lumxdocsProperties);
					}
					getLooper().quit();
				}
			};
			
			//Calling through SUP
			downloadConnector.setIsLUMXListingRequest(true);
			downloadConnector.postDataThrouSUP(handler, "requestSrc=androidtablet", 120000); //For SUP
			Looper.loop();
		} else {
			// On the direct route the post completes before parsing, so the reply is read
			// synchronously on this thread.
			downloadConnector.postDataToMobServer("requestSrc=androidtablet", 120000, "handler=lumira&apicall=listing");
			onResponseReceieved();
			if (docThread != null && docThread.isAlive()) {
				docThread.setLumxDocProperties(lumxdocsProperties);
			}
		}
	}
	
	@Override
	public void run() {
		super.run();
		cryptoFile = new CryptoFile(activity.getApplicationContext());
		
		postLumiraListRequest();
	}
	
}
