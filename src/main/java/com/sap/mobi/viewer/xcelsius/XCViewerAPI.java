/*
 * Connects a dashboard page running in a WebView to the native viewer activity, passing commands
 * both ways. When the page signals a "commandAdded" URL, performFunctionCallFromJSWithURL injects
 * JavaScript that asks the page for the queued commands. setCMDResult receives them as a JSON
 * array and calls the matching public NativeCall_ method by reflection. Replies go back to the
 * page as javascript: URLs through loadUrl, which posts them to the activity's handler rather than
 * calling the WebView directly. The class also holds layout state: the page sets the canvas size,
 * and layoutXCContent turns it into a scale and centring offsets. Local and offline query data is
 * stored and read through XCQueryCacheManager.
 */
package com.sap.mobi.viewer.xcelsius;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XCViewerAPI {
	  /**
	   * Selects the branch that layoutXCContent takes: aspect-preserving scaling when true, or the
	   * raw view size at scale 1 when false. NativeCall_loadComplete sets it back to true.
	   */
	  public boolean isInFitToPageMode = true;
	  private WebView webView;
	  /**
	   * The constructor takes an XCDViewerActivity, and several methods cast this field back to
	   * that type to reach its mHandler.
	   */
	  FragmentActivity activity;
	  private boolean isDownLoadedDoc = false;
	  /**
	   * Set by the page through setFlashVars, and URL-encoded into the FlashVar parameter by
	   * appendXCParameters.
	   */
	  private String flashVars = null; 
	  private XCPopupDialogManager popupDialogManager = null;
	  private XCQueryCacheManager queryCacheManager = null;	
	  private int screenWidth;
	  private int screenHeight;
	  /**
	   * layoutXCContent divides by these canvas sizes as doubles, so the page must set them first.
	   * A zero size gives an infinite or NaN ratio rather than an exception.
	   */
	  private long canvasHeight;
	  private long canvasWidth;	
	  /**
	   * x and y are the centring offsets that layoutXCContent computes; at most one of them is
	   * non-zero after a layout.
	   */
	  public double x = 0.0;
	  public double y = 0.0;
	  /**
	   * Holds the scale factor from the most recent layoutXCContent call; it is 1 outside
	   * fit-to-page mode.
	   */
	  public double actualXCScaleRate = 1.0;
	  public double lastXCScaleRate = 1.0;
	  public int orientation = Configuration.ORIENTATION_LANDSCAPE;	
	  private String docId = null;
	  public double actualWidth = 0.0;
	  public double actualHeight = 0.0;
	  public boolean runQueryFinished = true;
	  private ArrayList resultList = null;
	  private AlertDialog alertDialog = null;
	  private Date date = null;
	  private static String TAG;
	  private SDMLogger sdmLogger;
	  
	  /**
	   * Sent unchanged as the XL_DISABLE_BROWSER_FALLBACK parameter by appendXCParameters.
	   */
	  public String xl_Disable_Browser_fallback = "true";
	  
	  public XCViewerAPI(WebView webView,XCDViewerActivity activity,String docId, boolean isDownLoaded) {	    
		  this.webView = webView;
		  this.activity = activity;
		  this.docId = docId;
		  date = new Date();
		  isDownLoadedDoc = isDownLoaded;
		  popupDialogManager = new XCPopupDialogManager(activity);
		  // The cache manager is created for this docId, so cached query results are looked up per
		  // document.
		  queryCacheManager = new XCQueryCacheManager(activity, this.docId);
		  TAG = XCUtility.getTAGName(activity.getPackageName(), this);
	  }
	
	  private static String jsString(String value){
		  return JSONObject.quote(value).replace("%", "\\u0025");
	  }

	  @JavascriptInterface
	  private void fetchCommand(String uid){
		  // The generated script asks the page for the commands queued for this uid and hands them
		  // to XcelsiusAndroid.setCMDResult.
		  loadUrl("javascript:XcelsiusAndroid.setCMDResult(xcelsius.runtime.ViewerAPI.getCurrentViewer(" + jsString(uid) + ")._internal_getCommandsToExecute())");
	  }	   
	  
	  @JavascriptInterface
	  private void takeScreenshot( ){
		  // The root view's drawing cache is enabled first so the view can be captured. Message 42
		  // is then given uptime 0, which is already past, so it is queued ahead of later-timed
		  // messages.
		  webView.getRootView().setDrawingCacheEnabled(true);
		  ((XCDViewerActivity)activity).mHandler.sendEmptyMessageAtTime(42, 0);
	  }
		  
	  @JavascriptInterface
	  private void traceLog(ArrayList parameters){
        int logLevel;
        if(sdmLogger == null) {
            sdmLogger = SDMLogger.getInstance(activity.getApplicationContext());
        }
        logLevel = sdmLogger.getLogLevel();
        try{
               // Index 2 of the list built by setCMDResult holds the command's args array, and its
               // first element is the text to log.
               String message = ((JSONArray) parameters.get(2)).get(0).toString();    
               switch (logLevel) {
               case 2:
                 sdmLogger.e(TAG,message);
                     break;
               case 3:
                 sdmLogger.w(TAG,message);
                     break;
               case 4:
                 sdmLogger.d(TAG,message);
                     break;
               default:
                     break;
               }
        }catch (JSONException e) {	      
               sdmLogger.e(TAG,"faild "+e);
        }
	  }
	  
	  /* Method* prefixed with NativeCall are used to handle commands from the Xcelsius flash object.
	   * New xcelcius command call can be supported by given name it with prefix
	   */	    	  
	  @JavascriptInterface
	  public void NativeCall_runQuery(ArrayList parameters){
		 // The query runs on its own thread so this bridge call returns at once. The final false
		 // is what sets it apart from NativeCall_ajaxCall, which passes true.
		 new XCRunQueryThread(parameters,webView, this, false).start(); 
	  }
	 @JavascriptInterface
	  public void NativeCall_showLoadingIndicator(ArrayList parameters){
		  XCUtility.log(Log.DEBUG, TAG, "showLoadingIndicator", activity);
	  }	  
	  
	  @JavascriptInterface
	  public void NativeCall_hideLoadingIndicator(ArrayList parameters){
	    XCUtility.log(Log.DEBUG, TAG, "hideIndicator", activity);
		  hidedialogFragment(); 
	  }	  
	  	  
	  @JavascriptInterface
	  public void NativeCall_alert(ArrayList parameters){
	       try{
	                // The args array holds the title first and the body second.
	                JSONArray param = (JSONArray) parameters.get(2);
	                String title = param.get(0).toString();
	                String content = param.get(1).toString();
	                popupDialogManager.showAlertDialog(title == null ? "":title, content == null ? "":content);
	       }catch (JSONException e) {
	              XCUtility.log(Log.ERROR, TAG, "faild "+e, activity);
	       } 
	  }
	  
	  @JavascriptInterface
	  public void NativeCall_openURL(ArrayList parameters){
	      String url;
	      
	       try{
	              // The URL is decoded and then handed over as message 60 under the "xc url
	              // content" key, so the activity's handler does the opening. Every exception,
	              // including a failed cast, is logged here and not passed on.
	              url = ((JSONArray) parameters.get(2)).get(0).toString();
	              url = Uri.decode(url);
	              
	              XCDViewerActivity activity = (XCDViewerActivity)this.activity;
	              Bundle bundle = new Bundle();
	              bundle.putString("xc url content", url);
	              
	              Message msg = new Message();
	              msg.what = 60;
	              msg.setData(bundle);
	              
	              activity.mHandler.sendMessage(msg);           
	       }catch (Exception e) {
	           XCUtility.log(Log.ERROR, TAG,Arrays.toString(e.getStackTrace()), activity);      
	       }  
	  }

	  @JavascriptInterface
	  public void NativeCall_isSupportLocalData(ArrayList parameters){
	      // Every call is answered with the failed-command callback, carrying 'true' as its second
	      // argument.
	      String errorMessage = "javascript:xcelsius.runtime.ViewerAPI._internal_commandFailedCallback(" + jsString((String) parameters.get(1)) + ",'true');";
	      loadUrl(errorMessage);
	  }
	  
	  @JavascriptInterface
	  public void NativeCall_loadComplete(ArrayList parameters){
	      // Order on load: return to fit-to-page mode, ask the handler to position the view, close
	      // the loading dialog, then hide the action bar after 2000 ms.
	      isInFitToPageMode = true;
	      setViewPosition();
	      hidedialogFragment();
	      hideActionBar(2000);
	  }
	  
	  @JavascriptInterface
      public void NativeCall_deleteLocalData(ArrayList parameters){
          try{
			 // Index 1 is the command id used in the callback, and the first arg is the local data
			 // path.
			 String parameterId = (String) parameters.get(1);
			 String dataModePath = (String) ((JSONArray)parameters.get(2)).get(0);                  
			 String callbackStr = "javascript:xcelsius.runtime.ViewerAPI.";
			  
                  // A successful delete gets the success callback with 'true'; any other result
                  // gets the bare failure callback.
                  if (queryCacheManager.deleteCustomerQueryResult(dataModePath)) {
                         callbackStr += "_internal_commandSuccessCallback(" + jsString(parameterId) + ",'true')";
                  } else {
                         callbackStr += "_internal_commandFailedCallback(" + jsString(parameterId) + ")";
                  }
                  loadUrl(callbackStr);
                  
          }catch (JSONException e) {
                 XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), activity);
          }
      }	  	  
	  
	  @JavascriptInterface
      public void NativeCall_loadLocalData(ArrayList parameters){
          try{
                  String parameterId = (String) parameters.get(1);
                 String dataModePath = (String) ((JSONArray)parameters.get(2)).get(0);                  
                 String strResult; 
                 
             // A null result means nothing is cached for the path, which is reported as a failure.
             // Otherwise the data goes back as a quoted JavaScript string.
             strResult = queryCacheManager.getOfflineCacheData("true", dataModePath, true);
             String callbackStr = "javascript:xcelsius.runtime.ViewerAPI.";
                 if (strResult != null) {
                         callbackStr += "_internal_commandSuccessCallback(" + jsString(parameterId) + "," + jsString(strResult) + ")";
                 } else {
                         callbackStr += "_internal_commandFailedCallback(" + jsString(parameterId) + ")";
                 }
                 loadUrl(callbackStr);
                 
         }catch (JSONException e) {
                XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), activity);
         }
      }	  
	  
	    
	  @JavascriptInterface
	  public void NativeCall_saveLocalData(ArrayList parameters){
          try{
                  String parameterId = (String) parameters.get(1);
                  JSONArray param = (JSONArray)parameters.get(2);
                  String dataModePath = (String)param.get(0);
                  String strResult = (String)param.get(1);   
                  String callbackStr = "javascript:xcelsius.runtime.ViewerAPI.";
                 
                  // The data is encoded before it is written. On a failed write, a size-limit
                  // failure reported by the cache manager's flag adds an explanatory message to
                  // the failure callback.
                  strResult = XCUtility.stringEncode(strResult);               
                  if (queryCacheManager.writeQueryResult("true", dataModePath, strResult, true)) {
                         callbackStr += "_internal_commandSuccessCallback(" + jsString(parameterId) + ",'true')";
                  } else {
		  	if(queryCacheManager.EXCEEDMAXLOCALDATAVOLUME){
		  		callbackStr += "_internal_commandFailedCallback(" + jsString(parameterId) 
		  				+ ",'The dashboard local data is upto 50MB, it could not be saved.')";
                  	} else {
                  		callbackStr += "_internal_commandFailedCallback(" + jsString(parameterId) + ")";
                  	}
                  }
                  loadUrl(callbackStr);
          }catch (JSONException e) {
        	  XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), activity);
          } 
	  }
	  
      @JavascriptInterface
      public void NativeCall_reLogon(ArrayList parameters){
      }
      
      @JavascriptInterface
	  public void NativeCall_takeScreenshot(ArrayList parameters){
		  takeScreenshot();
	  }	      
      
	  @JavascriptInterface
	  public void NativeCall_ajaxCall(ArrayList arguments){
		  // This is the same query thread as NativeCall_runQuery but with the flag set to true.
		  new XCRunQueryThread(arguments,webView, this, true).start();		  
	  }	
	  
	  @JavascriptInterface
	  public void NativeCall_traceLog(ArrayList parameters){
	     traceLog(parameters);	
	  }
	  
	  @JavascriptInterface
	  public void performFunctionCallFromJSWithURL(WebView aWebView, String url){    
		  // The WebView passed in is used only when none was given to the constructor.
		  if(webView == null){
			  webView = aWebView;
		  }
		  // parses <scheme>:commandAdded?dashboardUID=<id> and fetches the queued commands
		  String command1[] = url.split(":");
	
		  if(command1.length >= 2){
			  String command2[] = command1[1].split("\\?");
	
			  if(command2.length >= 2){
				  String commandName = command2[0]; //e.g. commandAdded
				  String params[] = command2[1].split("&");
				  String instanceID = null;
				  
				  for(int i = 0; i < params.length; i++ ){
					  String key = params[i];
					  
					  if(key.startsWith("dashboardUID"))
						  instanceID = key.split("=")[1];
				  }
	
				  if(commandName.equals("commandAdded") && instanceID != null){
					  fetchCommand(instanceID);
				  }
			  }
		  }	 		  		  
	  }

	@JavascriptInterface
	public String appendXCParameters(String url){
		StringBuilder stringBuilder = new StringBuilder(url);
		stringBuilder.append("#viewerType=android");//append an android type in the end
		
		//append the network status
		Boolean isWorkOffline;
		// Offline mode comes from the "work_offline" default shared preference, which is false
		// when unset.
		isWorkOffline = PreferenceManager.getDefaultSharedPreferences(webView.getContext().getApplicationContext()).getBoolean("work_offline", false);
		if(isWorkOffline){
			stringBuilder.append("&connectionState=offline");
		}else{
			stringBuilder.append("&connectionState=online");
		}
		
		Locale locale  = Locale.getDefault();  
		int loglevel = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getInt("mobiloggerdb", SDMLogger.NONE);
		String language = locale.getLanguage();
		
		try{
		
			MobiContext mobiContext = (MobiContext) activity.getApplicationContext();
			BaseConnection connDtl = mobiContext.getConnDtl();
			if(connDtl!=null){
				String serializedSession = connDtl.getSerializedSession();
				if(serializedSession != null){
					// The stored session is Base64-decoded into text and then URL-encoded as UTF-8
					// before it is appended.
					byte[] data = Base64.decode(serializedSession, Base64.DEFAULT);
					serializedSession = URLEncoder.encode(new String(data), "UTF-8");
					stringBuilder.append("&CESerializedSession=" + serializedSession);
				}
	
				// The connection is read as a BOEConnection. If that cast throws, the catch below
				// ends appending at this point.
				String boeServerURL = ((BOEConnection)connDtl).getMobServer();
				stringBuilder.append("&WS_URL=" + boeServerURL + "/dswsbobje/services/Session");
							
				if(this.flashVars != null){
					// URLEncoder produces form encoding, which turns spaces into "+", so each "+"
					// becomes %20. For example, "a b" becomes "a%20b".
					String flashVarsStr = URLEncoder.encode(this.flashVars, "UTF-8").replace("+", "%20"); 
					stringBuilder.append("&FlashVar=" + flashVarsStr);
				}
				
				stringBuilder.append("&supportOfflineData=" + isDownLoadedDoc);
				
				// Tracing is switched on for any stored log level above NONE.
				if(loglevel > SDMLogger.NONE){
					stringBuilder.append("&Enable_TraceLog="+ 1);
				} else {
					stringBuilder.append("&Enable_TraceLog="+ 0);
				}
				
				stringBuilder.append("&LogLevel="+ loglevel);
				stringBuilder.append("&supportOfflineData=" + isDownLoadedDoc);
				stringBuilder.append("&XL_DISABLE_BROWSER_FALLBACK=" + xl_Disable_Browser_fallback);
				// XL_PVL uses the full locale string, such as "en_US", while XL_RES_LANG gets only
				// the language, such as "en".
				stringBuilder.append("&XL_PVL=" + locale);
				stringBuilder.append("&XL_RES_LANG=" + language);
			}   
			
		}catch(Exception e){
		   XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()),activity);           
		}		
		return stringBuilder.toString();
	}
	
	@JavascriptInterface
	public String getFlashVars(){
		return this.flashVars;
	}
	
	@JavascriptInterface
	public String getOfflineCacheData(String cacheType, String queryPath){		
		// This matches NativeCall_loadLocalData's lookup except that the final flag is false and
		// the cache type comes from the caller.
		return queryCacheManager.getOfflineCacheData(cacheType, queryPath, false);
	}
	
	@JavascriptInterface
	public String[] getProjection(){
	      // Column names use "Table.column" form, and a new array is built on every call.
	      String[] projection ={            
	              "OnlineContent.id",
	              "OnlineContent.name",
	              "OnlineContent.type",
	              "OnlineContent.updatedAt",
	              "OnlineContent.latestInstanceId",
	              "OnlineContent.description",
	              "OnlineContent.parent",
	              "OnlineContent.owner",
	              "OnlineContent.canvasHeight",
	              "OnlineContent.canvasWidth",
	              "OnlineContent.openDocURL",
	              "OnlineContent.wsURL",
	              "OfflineContent.updateFlag",
	              "OnlineContent.thumbImg",
	              "OfflineContent.downloadedAt",
	              "OnlineContent.isSecure"
	              };
	      return projection;
	}
	
	@JavascriptInterface
	public long getTime(){
		return System.currentTimeMillis();		
	}
	

	@JavascriptInterface
	public void hideActionBar(int time){
		// After the given number of milliseconds, message 1 is sent to the activity's handler.
		// NativeCall_loadComplete passes 2000.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {	  		
	  		public void run() {
	  			((XCDViewerActivity)activity).mHandler.sendEmptyMessageAtTime(1, 0);
	  		}
	  	}, time);	
	}
	
	@JavascriptInterface
	public void hidedialogFragment(){
		popupDialogManager.hideDialogFragment();
	}
	
	@JavascriptInterface
	public void layoutXCContent(int orientation, int actionBarHeight){
		double viewWidth;       
		double viewHeight;
		double xCWidth = canvasWidth;
		double xCHeight  = canvasHeight;
		Window win  = activity.getWindow();
		double sx = 1;
		Rect frame  = new Rect();
		win.getDecorView().getWindowVisibleDisplayFrame(frame);
		
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			viewWidth  = activity.getWindowManager().getDefaultDisplay().getHeight() - frame.top - actionBarHeight;
			viewHeight = activity.getWindowManager().getDefaultDisplay().getWidth();
		}else{        	
			viewWidth  = activity.getWindowManager().getDefaultDisplay().getWidth();
			viewHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - frame.top - actionBarHeight;
		}		
		
		// The offsets are reset so that only the axis with spare room gets one.
		x = 0;
		y = 0;
		
		this.orientation = orientation;
		if(isInFitToPageMode){
		  if(orientation == Configuration.ORIENTATION_PORTRAIT){
	            // In portrait the ratios compare the canvas height/width with
	            // viewWidth/viewHeight, and a centring offset goes along the axis that has room
	            // left.
	            double r1 = xCHeight/xCWidth ; 
	            double r2 = viewWidth / viewHeight; //r as ratio
	            if(r1 >= r2){
	            		sx = viewWidth / xCHeight;                
	            		this.actualWidth = xCWidth * sx;
		            	this.actualHeight = xCHeight * sx;
		                x = (viewHeight - this.actualWidth) / 2;
		        }else{
	                	sx = viewHeight/xCWidth;
	                	this.actualWidth = xCWidth * sx;
	                	this.actualHeight = xCHeight * sx;
	                    y = (viewWidth - this.actualHeight) / 2;
				}
			}else{
	            double r1 = xCHeight/xCWidth;
	            double r2 = viewHeight/viewWidth; //r as ratio
	                if(r1 >= r2){
	                        sx = viewHeight/xCHeight;
	                        this.actualWidth = xCWidth * sx;
		                this.actualHeight = xCHeight * sx;
		                x = (viewWidth - this.actualWidth) / 2;
		        }else{
	                        sx = viewWidth/xCWidth;
	                        this.actualWidth = xCWidth * sx;
		                this.actualHeight = xCHeight * sx;
		                y = (viewHeight - this.actualHeight) / 2;
		        }
			} 
	  }else{
		  if(orientation == Configuration.ORIENTATION_PORTRAIT){
			  // Without fit-to-page, the content takes the view size unscaled, with the axes
			  // swapped back in portrait.
			  this.actualWidth = viewHeight;
			  this.actualHeight = viewWidth;
		  }else{
			  this.actualWidth = viewWidth;
			  this.actualHeight = viewHeight;
		  }
	       sx = 1;
	  }
		actualXCScaleRate = sx;
	}	
	
	@JavascriptInterface
	public void loadUrl(String url){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		XCDViewerActivity activity;
		msg.what = 4;
		bundle.putString("xc url content", url);
		msg.setData(bundle);
		activity = (XCDViewerActivity)this.activity;
		activity.mHandler.sendMessage(msg);		
	}	

    @JavascriptInterface
    public void queryCallBack(String content){
      loadUrl(content);
    }	
    
	@JavascriptInterface
	public void runQueryFinishedCallback(Object arg){	      
	}
	
	@JavascriptInterface
	public void setCMDResult(String cmdJSONString){
		String targetFunction;
	    Object check;
		JSONArray jsArray;
		JSONObject jsonObject;
	    Class<?> c = this.getClass();
	
	    try{
	      jsArray = new JSONArray(cmdJSONString);
	            
		  for(int x=0;x<jsArray.length();x++){
				jsonObject = jsArray.getJSONObject(x);
				try{
				// Args are read first, so a command without them fails before any method lookup.
				check = jsonObject.get("args");
				
				targetFunction = "NativeCall_" + jsonObject.getString("name");
				XCUtility.log(Log.DEBUG, TAG, "native call: " + targetFunction, activity);
				// getMethod finds only public methods, so only the public NativeCall_ methods
				// taking an ArrayList can be reached by name.
				Method m = c.getMethod(targetFunction, ArrayList.class);
				ArrayList paramList = new ArrayList();
	              
				paramList.add(webView);
	    	    paramList.add(jsonObject.getString("id"));
	    	    paramList.add(check);
	    	    
	    	    // Exceptions thrown inside the target method arrive wrapped by invoke and are
	    	    // handled by the catch below.
	    	    m.invoke(this, paramList);				
				}catch(Exception e){
				  XCUtility.log(Log.ERROR, TAG, "Fail to run native command: " + e, activity);
				  // optString yields an empty id when the command had none.
				  loadUrl("javascript:xcelsius.runtime.ViewerAPI._internal_commandFailedCallback(" + jsString(jsonObject.optString("id")) + ")");
				}
		  }
	    } catch(Exception e){
	      XCUtility.log(Log.ERROR, TAG, "Fail to read the JSON String", activity);
	    }
	}
	
	@JavascriptInterface
	public void setCanvasHeight(long h){
		this.canvasHeight = h;
	}
	
	@JavascriptInterface
	public void setCanvasWidth(long w){
		this.canvasWidth = w;		
	}
	
	@JavascriptInterface
	public void setFlashVars(String content){
		this.flashVars = content;
	}
		
	@JavascriptInterface
	public void setIsDownLoadedDoc(boolean b){
		isDownLoadedDoc = b;
	}
	
	@JavascriptInterface
	public void setScreenHeight(int h){
		this.screenHeight =h;		
	}
	
	@JavascriptInterface
	public void  setScreenWidth(int w){
		this.screenWidth = w;
	}
	
	@JavascriptInterface
	public void setViewPosition(){
		((XCDViewerActivity)activity).mHandler.sendEmptyMessageAtTime(3, 0);
	}
	

	@JavascriptInterface
	public void showAlert(String title, String message){
		popupDialogManager.showAlertDialog(title == null ? "":title, message == null ? "":message);
	}
	
	@JavascriptInterface
	public void showdialogFragment(String text){
		popupDialogManager.showDialogFragment(text);
	}
	
	@JavascriptInterface
	public void writeToCache(String cacheType, String queryPath, String queryResult){
		XCUtility.log(Log.DEBUG, TAG, "String encode start",activity);  
		queryPath = XCUtility.stringEncode(queryPath);
		queryResult = XCUtility.stringEncode(queryResult);
		XCUtility.log(Log.DEBUG, TAG, "String encode end",activity);
		if(isDownLoadedDoc){
			if(cacheType.equals(XCConstants.QUERY_DSL_NEED_OFFLINE) || 
				cacheType.equals(XCConstants.QUERY_QAAWS_NEED_OFFLINE) || 
				cacheType.equals(XCConstants.QUERY_DSL_CACHE_COMPATABLE)){
				queryCacheManager.writeQueryResult(cacheType, queryPath, queryResult, false);
			}
		}
		runQueryFinishedCallback(true);
	}
}
