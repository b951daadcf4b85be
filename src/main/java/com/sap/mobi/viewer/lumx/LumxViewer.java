/*
 * Shows a lumx document in a web view that loads it from the connected mobile server, and handles
 * the options menu and open-document links raised from inside it. The seven-argument constructor
 * builds the web view, then a container holding it, a full-screen button and a blue bar.
 * `loadLumxView` builds the service URL and attaches a progress dialog, thumbnail capture,
 * `LumxWebViewClient` and swipe scripts before posting the request. `setPageFinishedLoading`
 * injects a viewer flag, CSS and a user-agent override into the loaded page. `sendOpenDocRequest`
 * parses a link, checks the local database and either hands off to `HandleOpendocRequest` or
 * starts a `GetInfoTypeThread`; methods that use `activity` rely on the seven-argument
 * constructor.
 */
package com.sap.mobi.viewer.lumx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.OpenDocObjectDetails;
import com.sap.mobi.providers.HandleOpendocRequest;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiDbUtilityInstance;
import com.sap.mobi.threads.GetInfoTypeThread;
import com.sap.mobi.utils.LumxType;
import com.sap.mobi.utils.ThumbNailView;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.HtmlHandler;
import com.sap.mobi.viewer.HtmlViewer;
import com.sap.mobi.viewer.HtmlViewerActivity;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;

/**
 * lumx document viewer
 */
public class LumxViewer extends HtmlViewer {
	
	/**
	 * Log tag used both for `sdmLogger` errors and `Log.i` messages in `sendOpenDocRequest`.
	 */
	private String TAG = "LumxViewer";
	
	/**
	 * Requested from the server in place of `docId` when `isInstanceDoc` is true, see
	 * `loadLumxView`.
	 */
	private String instanceId = "";
	private Boolean isInstanceDoc = false;
	/**
	 * Stored by `setPageFinishedLoading` each time the page reports it has finished.
	 */
	private boolean pageFinishedLoading = false;
	
	// details of the open document request that is resolved through a GetInfoObject request
	private OpenDocObjectDetails odod;
	/**
	 * Created in `loadLumxView` together with the popup dialog manager it wraps.
	 */
	private LumxWebViewClient webViewClient;
	/**
	 * Set only by the seven-argument constructor; the menu, dialogs, URL building and database
	 * calls all go through it.
	 */
	private LumxViewerActivity	activity;

	/**
	 * Only hands the activity to the superclass and keeps it as context; it builds no web view or
	 * layout and leaves `activity` unset.
	 */
	public LumxViewer(final Activity context) {
		super(context);
		this.context = context;
	}

	/**
	 * Create a LumX Viewer . Use this when creating a instance based document viewer.
	 * 
	 */
	public LumxViewer(final LumxViewerActivity viewerActivity, final String docId, final String docName, final boolean isDocLoaded, final boolean addedToHome, final String instanceId, final Boolean isInstanceDoc){
		// The superclass and the layout views get the application context, while the web view
		// itself is created with the activity in `instantiateAndConfigureWebView`.
		super(viewerActivity.getApplicationContext());	
		context = viewerActivity.getApplicationContext();		
		this.isDocLoaded = isDocLoaded;
		this.isAddedToHome = addedToHome;		
		activity = viewerActivity;
		this.docId = docId;
		this.docName = docName;
		this.instanceId = instanceId;
		this.isInstanceDoc = isInstanceDoc;
		
		//1. setup the webview
		instantiateAndConfigureWebView(); 
		//2. Get the container with the webview & the full screen button
		final FrameLayout.LayoutParams containerParams =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// Children are added as web view, full-screen button, then blue bar, so each later view is
		// drawn over the earlier ones.
		container = new FrameLayout(context);
		container.setLayoutParams(containerParams);
		// A 36 by 36 button pinned to the end edge; its margins are set per layout direction
		// below.
		final FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(36, 36, Gravity.END);
		container.addView(webView);
		fullscreenButton = new Button(context);
		fullscreenButton.setBackgroundResource(R.drawable.report_menu_exit_full_screen);
		// In right-to-left layouts the button moves to the start edge with a top and end margin of
		// 20; otherwise `setMargins(0, 20, 20, 0)` puts it 20 from the top and right.
		if (UIUtility.isRTL(activity.getApplicationContext())) {
			buttonParams.topMargin = 20;
			buttonParams.setMarginEnd(20);
			fullscreenButton.setGravity(Gravity.START);
			buttonParams.gravity = Gravity.START;
		} else {
			buttonParams.setMargins(0, 20, 20, 0);
			fullscreenButton.setGravity(Gravity.END);
		}
		fullscreenButton.setLayoutParams(buttonParams);
		container.addView(fullscreenButton);
		// The blue bar's look depends on whether the document was already loaded.
		final View bluebar = UIUtility.createBluebar(isDocLoaded,context);
		container.addView(bluebar);

		//3. add the container to the Viewer
		addView(container);

		fullscreenButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				toggleFullScreen(viewerActivity);

			}
		});
		// Outside the tablet layout the full-screen button is hidden, unclickable and disabled, so
		// full-screen toggling exists only on tablets.
		if(!UIUtility.isHoneycombTablet(activity.getApplicationContext())){//PH3 mode
			fullscreenButton.setVisibility(GONE);
			fullscreenButton.setClickable(false);
			fullscreenButton.setEnabled(false);
		}
	}

	/**
	 * Hardware layer from KitKat on, software layer on older releases.
	 */
	private void configureWebViewLayerType() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
	}


	/**
	 * Pinch zoom stays active through the built-in controls while their on-screen buttons are
	 * hidden.
	 */
	private void configureWebViewScrollAndZoom() {
		webView.getSettings().setBuiltInZoomControls(true);			//for page zoom
		webView.getSettings().setDisplayZoomControls(false);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.getSettings().setSupportZoom(true);
	}

	private String getLumxServerURL(final String docId){
		BaseConnection connDtl = ((MobiContext)activity.getApplicationContext()).getConnDtl();
		String serverURL = null;
	    String PROT = "http://";
		String PARAM = "/MessageHandlerServlet?handler=lumira&AA_ID_TYPE=SI_CUID&requestSrc=androidtablet&mode=HTML&locale=en_US&APPLICATION=";
		// Bit 0x1000 of the support type selects the branch that casts to `SMPConnection` and puts
		// the proxy name after the server.
		if (connDtl != null && (Utility.getSupType(connDtl.getType()) & 0x1000) == 0x1000)  {
			// no Lumira URL for this connection type
			if(connDtl.getType() == 4097){
				return null;
			}
			SMPConnection smpconn= (SMPConnection)connDtl;
			if (!smpconn.getSupServer().contains("http://") && !smpconn.getSupServer().contains("https"))
				serverURL = PROT + smpconn.getSupServer() +"/"+smpconn.getProxyName()+PARAM;
			else 
				serverURL = smpconn.getSupServer() +"/"+ smpconn.getProxyName()+PARAM;
		} else {
			BOEConnection boeconn= (BOEConnection)connDtl;
			if (!boeconn.getMobServer().contains(PROT) && !boeconn.getMobServer().contains("https"))
				serverURL = PROT + boeconn.getMobServer()+ "/MobileBIService" +PARAM;
			else
				serverURL = boeconn.getMobServer()+ "/MobileBIService" +PARAM;
		}		
		// The id becomes the value of the trailing `APPLICATION=` parameter without URL encoding.
		serverURL = serverURL + docId;
		return serverURL;		
	}

	/**
	 * Base settings come first, then `optimizeWebViewPerformance`, then scaling and viewport, zoom
	 * and finally the layer type. `setInitialScale(1)` with a wide viewport and overview mode
	 * starts the page zoomed out to its full width.
	 */
	private void instantiateAndConfigureWebView() {
		
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setLongClickable(true);

		optimizeWebViewPerformance();

		webView.setInitialScale(1);
		webView.requestFocusFromTouch();
		webView.getSettings().setMinimumFontSize(1);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
				
		configureWebViewScrollAndZoom();
		configureWebViewLayerType();
	}

    	/**
    	 * DOM storage is turned on for the page's scripts, and layout uses narrow columns with
    	 * form data saved.
    	 */
    	private void optimizeWebViewPerformance() {
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSaveFormData(true);
	}

	/**
	 * `createMenu` also always hides the add-to-home item.
	 */
	@Override
	protected boolean isAddHomeSupported() {
		return false;
	}
		
	/**
	 * Inflates the phone or tablet menu, then hides items by connection type, the server's
	 * MOBILE_SEND right, feature flags, loaded state and the secure flag. Email is hidden for
	 * connection type 4097, a false MOBILE_SEND right or a disabled email flag. Returns true so
	 * the menu is shown.
	 */
	@Override
	public boolean createMenu(final Menu menu) {
		this.menu = menu;
		
		MenuInflater menuItemInflater = null;
		menuItemInflater = activity.getMenuInflater();

		MenuItem addToHome = null;
		MenuItem info = null;
		MenuItem email = null;
		MenuItem share = null;
		final DefaultSettingsParser defSettingParser= DefaultSettingsParser.getInstance(activity.getApplicationContext());
		// The phone menu has no share item, so `share` stays null here and is null-checked later.
		if(!UIUtility.isHoneycombTablet(activity)){//PH3 mode		
			menuItemInflater.inflate(R.menu.small_device_other_contenttypes_menu, menu);	
			addToHome = menu.findItem(R.id.addhome_report);
			info = menu.findItem(R.id.info_xc_document);
			email = menu.findItem(R.id.email);
			final MenuItem refreshReport = menu.findItem(R.id.refresh_report);	
			// Refresh is hidden only for DS-type documents, see `shouldEnableRefresh`.
			refreshReport.setVisible(shouldEnableRefresh());
			BaseConnection conn =((MobiContext)activity.getApplicationContext()).getConnDtl();
			if(null != conn){

				if(conn.getType() == 4097)
					email.setVisible(false);

			}

			// MOBILE_SEND is read only when the rights map is non-empty, and its value is unboxed
			// directly.
			if(conn!=null && conn.getServerRigths().size()>0)
			{
				final boolean emailStat=conn.getServerRigths().get("MOBILE_SEND").booleanValue();
				if(!emailStat)
					email.setVisible(false);
			}
			if(!defSettingParser.getEffectiveBooleanValue("feature.email.enabled")){							
				email.setVisible(false);
			}

		}else{
			menuItemInflater.inflate(R.menu.other_contenttypes_menu, menu);
			addToHome = menu.findItem(R.id.addhome_report);
			share = menu.findItem(R.id.share_report);
			info = menu.findItem(R.id.info_xc_document);
			email = menu.findItem(R.id.email);
			final MenuItem refreshReport = menu.findItem(R.id.refresh_report);	
			refreshReport.setVisible(shouldEnableRefresh());
			BaseConnection conn =((MobiContext)activity.getApplicationContext()).getConnDtl();
			if(null != conn){
				if(conn.getType() == 4097)
					email.setVisible(false);
			}			


			if(conn!=null && conn.getServerRigths().size()>0){
				final boolean emailStat=conn.getServerRigths().get("MOBILE_SEND").booleanValue();
				if(!emailStat)
					email.setVisible(false);
			}
			// True only when the version is above 4.1, the document is not already loaded and both
			// the collaboration and jam flags are on. If the version check fails, the jam item
			// keeps its inflated visibility.
			boolean jamVisble=false;
			//Jam is offered only above product version 4.1
			if(Utility.isProductVersionAbove41(activity)&&!isDocLoaded){
				final MenuItem jam = menu.findItem(R.id.jam);
				if(defSettingParser.getEffectiveBooleanValue("feature.collaboration.enabled")&& defSettingParser.getEffectiveBooleanValue("feature.jam.enabled")){
					jam.setVisible(true);
					jamVisble =true;
				}else{
					jam.setVisible(false);
				}				
			}

			//feature flag for email

			if(!defSettingParser.getEffectiveBooleanValue("feature.email.enabled")){							
				email.setVisible(false);
			}
			

			// Annotations need their own flag plus a visible email or jam item. Example: email
			// hidden by server rights and jam off hides annotations, and then share is hidden
			// below too.
			final MenuItem annotation = menu.findItem(R.id.annotations);
			if(!defSettingParser.getEffectiveBooleanValue("feature.annotation.enabled") || (!email.isVisible() && !jamVisble)){//feature flag
				annotation.setVisible(false);
			}
			// The share item is hidden when none of the entries under it remain.
			if(!email.isVisible()&&!annotation.isVisible()&&!jamVisble){
				share.setVisible(false);
			}


		}               		
		// Info is hidden for documents that were already loaded; `findItem` may return null, hence
		// the check.
		if(isDocLoaded)
		{
			if (null != info)				
				info.setVisible(false);						
		}
		// Add-to-home is always hidden, matching `isAddHomeSupported`.
		addToHome.setVisible(false);
		// For secure documents the phone layout hides email and the tablet layout hides the whole
		// share item.
		if(activity.isSecure()){//to remove email if doc is secure
			if(!UIUtility.isHoneycombTablet(activity)){//PH3 mode
				if(null != email)
					email.setVisible(false);
			}else{
				if(null != share)
					share.setVisible(false);
			}
		}
		return true;

	}
	
	/**
	 * A document missing from `lumxDocsProperties` gives a null type, which is not DS, so refresh
	 * stays enabled.
	 */
	private Boolean shouldEnableRefresh() {
		final MobiContext cntxt = (MobiContext) activity.getApplicationContext();
		final LumxType docType = cntxt.lumxDocsProperties.get(docId);
		return docType != LumxType.DS ? true : false;
	}

	@Override
	protected boolean isDocFromOffline() {
		return MobiDbUtility.isDocFromOffline();
	}

	/**
	 * The same type value 102 is passed to `HtmlHandler` in `sendOpenDocRequest`.
	 */
	@Override
	protected int getDocumentType() {
		return 102;
	}

	@Override
	protected HtmlViewerActivity getViewerActivity() {
		return (HtmlViewerActivity)activity;
	}

	/**
	 * Needs the web view and `activity` set by the seven-argument constructor. The chrome client,
	 * web client and touch listener are all attached before `postUrl`, so the first load already
	 * reports to them.
	 */
	public void loadLumxView() {
		final String serviceUrl = getLumxServerURL( isInstanceDoc?instanceId:docId);
		webView.getSettings().setJavaScriptEnabled(true);
		LumxPopupDialogManager popMgr =  new LumxPopupDialogManager(activity);
		
		// Spinner that the user cannot cancel, so it stays until progress reaches 100.
		final ProgressDialog progressBar = new ProgressDialog(activity);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setMessage(getResources().getString(R.string.wait));
		progressBar.setCancelable(false);
		// Each progress callback shows the dialog and sets its value from zero. At 100 it
		// dismisses the dialog and stores a screenshot of the web view as the thumbnail for
		// `docId`.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.show();
				progressBar.setProgress(0);
				progressBar.incrementProgressBy(progress);
				if (progress == 100 && progressBar.isShowing()) {
					progressBar.dismiss();
					ThumbNailView.takeScreenShot(activity.getContentResolver(), (MobiContext) context, 0, webView, docId, isDocLoaded);
				}
			}
		});		
		// Page navigation and popup handling during loading go through this client.
		webViewClient =  new LumxWebViewClient(popMgr, activity);
		webView.setWebViewClient(webViewClient);
		
		//swipe left/right gesture support
		webView.setOnTouchListener(new SwipeListener(getContext()) {
			@Override
			public void onSwipeLeft() {	
				String javascriptCommand = "(function(){var defaultValue = \"FIXED\",fnGetZoomType = sap.ui.getCore().getControl($('.sapLumiraStoryBook').attr('id')); defaultValue = fnGetZoomType.getSelectedZoomType(); return defaultValue;})();";
				webView.evaluateJavascript(javascriptCommand, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						if(s.contains("CONTENT")) {
							// Finds the selected tab's index among all tabs. It returns
							// EXPLOREMODE without moving when the expand panel exists, and BOUNCE
							// on the last tab; otherwise it activates the next one. Example: three
							// tabs with index 1 selected activates index 2. The result is ignored
							// because the callback is null.
							String swipeLeftJavascript = "(function() {var allItemsIds = $('.sapLumiraNavigatorToolbar .sapMTabStripItem').map(function(d, i) {return i.id }); var selectedPageId = $('.sapLumiraNavigatorToolbar .sapMTabStripItemSelected').attr('id'); var selectedPageItem = sap.ui.getCore().byId(selectedPageId); var parentItem = selectedPageItem.getParent(); var selectedPageIndex = parentItem.indexOfItem(selectedPageItem); if (sap.ui.getCore().byId('EXPAND_PANEL_panel1')) { console.log('exploremode'); return 'EXPLOREMODE';} else if(selectedPageIndex >= allItemsIds.length -1 ) {return 'BOUNCE'; } else {var nextPageIndex = Math.min(selectedPageIndex + 1, allItemsIds.length - 1); parentItem._activateItem(sap.ui.getCore().byId(allItemsIds[nextPageIndex])); return 'OK'; } })();";
							webView.evaluateJavascript(swipeLeftJavascript, null);
						}
					}
				});
			}
			@Override
			public void onSwipeRight() {
				String javascriptCommand = "(function(){var defaultValue = \"FIXED\",fnGetZoomType = sap.ui.getCore().getControl($('.sapLumiraStoryBook').attr('id')); defaultValue = fnGetZoomType.getSelectedZoomType(); return defaultValue;})();";
				webView.evaluateJavascript(javascriptCommand, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						if(s.contains("CONTENT")) {
							// Mirror of the left swipe: EXPLOREMODE with the panel, BOUNCE at
							// index 0, otherwise the previous tab is activated.
							String swipeRightJavascript = "(function() {var allItemsIds = $('.sapLumiraNavigatorToolbar .sapMTabStripItem').map(function(d, i) {return i.id }); var selectedPageId = $('.sapLumiraNavigatorToolbar .sapMTabStripItemSelected').attr('id'); var selectedPageItem = sap.ui.getCore().byId(selectedPageId); var parentItem = selectedPageItem.getParent(); var selectedPageIndex = parentItem.indexOfItem(selectedPageItem); if (sap.ui.getCore().byId('EXPAND_PANEL_panel1')) { console.log('exploremode'); return 'EXPLOREMODE';}  else if (selectedPageIndex <= 0) {return 'BOUNCE'; } else {var prevPageIndex = Math.max(selectedPageIndex - 1, 0); parentItem._activateItem(sap.ui.getCore().byId(allItemsIds[prevPageIndex])); return 'OK'; } })();";
							webView.evaluateJavascript(swipeRightJavascript, null);
						}
					}
				});
			}
			
		});
		
		// load the Lumx doc
		byte[] relBytes = new byte[1];
		// `postUrl` sends a POST with a one-byte body, so all parameters travel in the URL's query
		// string.
		webView.postUrl(serviceUrl, relBytes);
	}


	/**
	 * The `isProcessingOpenDocUrl` guard drops repeated links, and this method never clears it.
	 * Segments split on "&" are matched with `contains` in a fixed order, and only the first
	 * matching test applies to a segment.
	 */
	public void sendOpenDocRequest(String url) {
		if (isProcessingOpenDocUrl) {
			return;
		}
		isProcessingOpenDocUrl = true;

		final String arg[] = url.split("&");
		String name = null;
		boolean isInstanceDoc = false;
		String docId = null;

		for (int i = 0; i < arg.length; i++) {
			if (arg[i].contains("sReportName")) {
				// Takes the text between the first and second "=" as the value, URL-decoded as
				// UTF-8; decoding errors are logged and leave the name null.
				final String arg1[] = arg[i].split("=");
				try {
					name = URLDecoder.decode(arg1[1], "UTF-8");
				} catch (final Exception e) {
					MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				}
			} else if (arg[i].contains("iDocID")) {
				final String arg1[] = arg[i].split("=");
				// The id is used exactly as it appears in the link, without decoding.
				docId = arg1[1];
			} else if (arg[i].contains("sInstance")) {
				isInstanceDoc = true;
			} else if (arg[i].contains("Type")) {
				final String arg1[] = arg[i].split("=");
				if (arg1[1].equalsIgnoreCase("xcelsius")) {

				}
			} else if (arg[i].contains("sDocName") && !url.contains("iDocID")) {
				final String arg1[] = arg[i].split("=");				
				String docName = arg1[1];
				//Decoding doc name
				try {
					docName = URLDecoder.decode(docName, "UTF-8");
				} catch (final UnsupportedEncodingException e) {					
					Arrays.toString(e.getStackTrace());					
				}				
				docId = MobiDbUtility.readAvailableDocsBysDocName(activity.getApplicationContext(), docName);
			}
		}
		DocumentDetail docDetail = null;
		DocumentDetail docDetailBaseDocId = null;
		DocumentDetail docDetailFromBrowse = null;
		// Looks up the linked document offline and in the browse list, and the current base
		// document offline; the offline results become the flags passed on to
		// `HandleOpendocRequest`.
		docDetail = MobiDbUtility.readOfflineDocsByDocId(activity.getApplicationContext(),docId);
		docDetailBaseDocId = MobiDbUtility.readOfflineDocsByDocId(activity.getApplicationContext(),this.docId);
		docDetailFromBrowse = MobiDbUtility.readAvailableDocsByDocId(activity.getApplicationContext(),docId);
		boolean isOfflineDoc = false;
		boolean isOfflineBaseDoc = false;
		if (docDetail != null)
			isOfflineDoc = true;
		if (docDetailBaseDocId != null)
			isOfflineBaseDoc = true;
		//2. Build the doc details

		final boolean isOfflineMode = isWorkOffline && isOfflineDoc;

		((MobiContext)this.context).setOpenDocumentLink(true);
		final MobiDbUtilityInstance dbInstance = MobiDbUtility.getMobiDbInstance();
		dbInstance.setSqliteDbHandler(null, activity.getApplicationContext());
		((MobiContext)this.context).addToOpenDocStack(dbInstance);
		MobiDbUtility.initializeMobiDbInstance();
		// Order of preference: the browse-list entry, then the offline copy when working offline,
		// then a GetInfoObject request when online; otherwise an error is shown.
		if(null != docDetailFromBrowse) {// doc exists in browse
			if(name==null)
				name = docDetailFromBrowse.getName();
			final int docType = docDetailFromBrowse.getType();
			final HandleOpendocRequest handleRequest = new HandleOpendocRequest(activity, docType, docId, name, isOfflineBaseDoc, isOfflineDoc);
			handleRequest.setOpendocInstance(isInstanceDoc);
			// For document type 8 the browse entry's hyperlink URL is also passed on.
			if(docType == 8){
				handleRequest.setHyperlinkUrl(docDetailFromBrowse.getHyperlinkURL());
			}
			if(isInstanceDoc){
				handleRequest.setInstanceId(docDetailFromBrowse.getInstanceId());
				// The connection id comes from the current connection details, unlike the offline
				// branch, which asks the activity.
				handleRequest.setConnId(((MobiContext)context).getConnDtl().getId());
			}
			handleRequest.setDocSecure(docDetailFromBrowse.isSecure());					
			handleRequest.setUrl(url);
			handleRequest.processOpendocUrl();
			return;


		}

		else if(isOfflineMode) {
			name = docDetail.getName();
			final int docType = docDetail.getType();

			final HandleOpendocRequest handleRequest = new HandleOpendocRequest(activity, docType, docId, name, isOfflineBaseDoc, isOfflineDoc);
			handleRequest.setOpendocInstance(isInstanceDoc);
			if(isInstanceDoc){
				handleRequest.setInstanceId(docDetail.getInstanceId());
				handleRequest.setConnId(activity.getConnectionID());
			}
			handleRequest.setDocSecure(docDetail.isSecure());
			// Only the offline path passes the stored canvas size on.
			handleRequest.setCanvasWidth(docDetail.getCanvasWidth());
			handleRequest.setCanvasHeight(docDetail.getCanvasHeight());
			handleRequest.setUrl(url);
			handleRequest.processOpendocUrl();
			return;
		}

		//step 3: Fire GetInfoObject request

		else{
			// Closes and resets the current document's SQLite handler, then keeps every lookup
			// result in `odod` for when the thread's reply reaches the `HtmlHandler`.
			if(!isWorkOffline){
				final SQLiteDBParsing sqLiteDBParsing= new SQLiteDBParsing(activity.getApplicationContext(),this.docId);
				sqLiteDBParsing.getSqLiteDBHandler().closeSQLiteDB();
				sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
				Log.i(TAG, "GetInfoObject Request Needs to be fired");
				odod = new OpenDocObjectDetails();
				odod.setdId(this.docId);
				odod.setDocDetail(docDetail);
				odod.setDocDetailBaseDocId(docDetailBaseDocId);
				odod.setDocDetailFromBrowse(docDetailFromBrowse);
				odod.setUrl(url);
				odod.setOpenDocId(docId);
				handler= new HtmlHandler(activity, 102);
				final GetInfoTypeThread getInfotypethread = new GetInfoTypeThread(docId,activity,handler, url);
				activity.setCurrentRunningThread(9);
				getInfotypethread.start();
				return;

			}else{
				// Working offline without an offline copy: shows an error and restores the pushed
				// database instance if the stack is non-empty.
				activity.showErrorDialog(getResources().getString(R.string.offline_filter), false);
				if(((MobiContext)activity.getApplicationContext()).sizeOfOpenDocStack() > 0){
					MobiDbUtility.setMobiDbInstance(((MobiContext)activity.getApplicationContext()).removeFromOpenDocStack(),activity.getApplicationContext());
				}	
			}

		}
	}

	/**
	 * Runs three page scripts in order, all without result callbacks: the
	 * `window.mobile.isHTMLViewer` flag, a style element, then the user-agent override.
	 */
	public void setPageFinishedLoading(boolean pageFinishedLoading){
		this.pageFinishedLoading = pageFinishedLoading;
		webView.evaluateJavascript("window.mobile = window.mobile || {};" +

			"  window.mobile.isHTMLViewer = true;", null) ;

		// Widens crosstab titles and forces a white background. It also hides the global toolbar,
		// keeps the filter panel displayed and moves tab content 40px down. It adds a
		// `#lumx_loading` dot spinner and hides the page's own loading indicator and glass pane.
		String cssJavascriptCode =	
				"(function(){" +
						"var style = document.createElement('style'); style.type = 'text/css'; style.innerText = '"+
						"div.sapzencrosstab-Title {width: 90% !important;}input.sapzencrosstab-Title {color:#000; opacity:1;}"+
						".zenControl * .viz-controls-common-icon-error:before {font-size: 15px !important; } "+
						".zenControl * .viz-controls-filterbar-filter-item .viz-controls-filterbar-delete-icon.viz-controls-common-icon-error {visibility: visible !important; color: #666666; }"+
						"body {background-color: #ffffff !important;} #LUMIRAGLOBALTOOLBARACTIONS_control {height: 0px !important; display:none !important; }"+
						".filterPanel {display: block !important;  } " +
						"div.sapLumiraStoryBook>div.sapMTabContainerContent{ top:40px! important;}"+						
						//customize the loader here
						"#lumx_loading{position:absolute;top:43%;left:50%}#lumx_loading,#lumx_loading:before,#lumx_loading:after{border-radius:50%;width:2.5em;height:2.5em;-webkit-animation-fill-mode:both;animation-fill-mode:both;-webkit-animation:load7 1.8s infinite ease-in-out;animation:load7 1.8s infinite ease-in-out}#lumx_loading{color:rgb(0, 164, 235);font-size:10px;text-indent:-9999em;-webkit-transform:translateZ(0);-ms-transform:translateZ(0);transform:translateZ(0);-webkit-animation-delay:-0.16s;animation-delay:-0.16s}#lumx_loading:before,#lumx_loading:after{content:\"\";position:absolute;top:0}#lumx_loading:before{left:-3.5em;-webkit-animation-delay:-0.32s;animation-delay:-0.32s}#lumx_loading:after{left:3.5em}#customLoadingIndicatorZen,#customGlasspaneZen{display:none !important}@-webkit-keyframes \"load7\"{0%,80%,100%{box-shadow:0 2.5em 0 -1.3em;}40%{box-shadow:0 2.5em 0 0;}}@keyframes \"load7\"{0%,80%,100%{box-shadow:0 2.5em 0 -1.3em;}40%{box-shadow:0 2.5em 0 0;}}"+	
						"'; document.body.appendChild(style);" +					
						"})();";
		webView.evaluateJavascript(cssJavascriptCode, null);
		
		// `makePropertyWritable` swaps `navigator.userAgent` for a get/set property; if
		// `defineProperty` throws, it replaces `navigator` with a new object built on the old one.
		// The fixed desktop string is then assigned, and only scripts running after this injection
		// see it.
		String userAgentJavascriptCode =
		
				"function createProperty(value) {"+
				"var _value = value; "+
				"function _get() {return _value; } "+
				"function _set(v) {_value = v; } "+
				"return {'get': _get, 'set': _set }; "+
				"}; "+
				
				"function makePropertyWritable(objBase, objScopeName, propName, initValue) {"+
				"var newProp, initObj; "+
				"if (objBase && objScopeName in objBase && propName in objBase[objScopeName]) {"+
				"if(typeof initValue === 'undefined') {"+
				"initValue = objBase[objScopeName][propName]; } newProp = createProperty(initValue); "+
				"try {Object.defineProperty(objBase[objScopeName], propName, newProp); } catch (e) {initObj = {}; initObj[propName] = newProp; "+
				"try {objBase[objScopeName] = Object.create(objBase[objScopeName], initObj); } catch(e) {} } } }; makePropertyWritable(window, 'navigator', 'userAgent'); "+

				"window.navigator.userAgent = 'Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3087.0 Safari/537.36';";
				
		webView.evaluateJavascript(userAgentJavascriptCode, null);
	}		
}
