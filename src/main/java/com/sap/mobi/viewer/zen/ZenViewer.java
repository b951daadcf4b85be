/*
 * Hosts a Zen document in a WebView. The constructor builds the WebView, then places it in a
 * container with a fullscreen button and a top bar. loadZenView posts to a server URL built from
 * the current connection and extraParams, and shows a spinner until loading reaches 100 percent,
 * when it saves a thumbnail. createMenu decides which menu items are visible from the device
 * class, the connection, server rights, settings and document state. sendOpenDocRequest parses a
 * link clicked inside the report, saves the current database instance on the open-doc stack, and
 * then either hands the link to HandleOpendocRequest or starts a background type lookup.
 */
package com.sap.mobi.viewer.zen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is a ZenViewer class to handle all viewer operations for the zen Plugin
 */

public class ZenViewer extends HtmlViewer {

	/**
	 * Query parameters appended as "&key=value" to the Zen URL by getZenServerURL; null or empty
	 * means nothing is appended. Only setExtraParams changes it; sendOpenDocRequest builds its own
	 * local map of the same name.
	 */
	private HashMap<String, String> extraParams;
	private ZenViewerActivity activity;
	private String TAG = "ZenViewer";
	/**
	 * Created in loadZenView and null until then.
	 */
	private ZenWebViewClient webViewClient;
	/**
	 * Filled only on the sendOpenDocRequest branch that starts GetInfoTypeThread, recording the
	 * ids, looked-up details and URL for that lookup.
	 */
	private OpenDocObjectDetails odod;
	private boolean pageFinishedLoading = false;

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	public ZenViewer(Activity activity) {
		// This path stores the activity as context but sets no activity field, webView or
		// container; those are only built by the five-argument constructor.
		super(activity);
		this.context = activity;
	}

	/**
	 * Constructor for viewing a Zen document
	 * 
	 * @param zenActivity
	 * @param id
	 * @param name
	 * @param isDocumentLoadedForViewing
	 * @param isAddedToHome
	 */
	public ZenViewer(final ZenViewerActivity zenActivity, String id,
			String name, boolean isDocumentLoadedForViewing,
			boolean isAddedToHome) {

		// The base class and the container views get the application context, while the WebView
		// below is created from the activity field, so that field has to be assigned before the
		// WebView is built.
		super(zenActivity.getApplicationContext());
		context = zenActivity.getApplicationContext();
		this.isDocLoaded = isDocumentLoadedForViewing;
		this.isAddedToHome = isAddedToHome;
		this.activity = zenActivity;
		this.docId = id;
		this.docName = name;

		webView = new WebView(activity);

		// Enabling cache and JS settings for the webView
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setLongClickable(false);

		webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		// The scale is in percent, so 1 asks for the smallest zoom; with wide viewport and
		// overview mode the page starts zoomed out.
		webView.setInitialScale(1);
		webView.requestFocusFromTouch();
		webView.getSettings().setMinimumFontSize(1);

		// Changes to make the browsers's zoom controls work
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.getSettings().setSupportZoom(true);

		// Use a hardware layer from API 19 on, a software layer before
		webView.setLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.LAYER_TYPE_HARDWARE
				: View.LAYER_TYPE_SOFTWARE, null);

		// Disable long-click
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long press as handled, so the WebView's own long-press
				// handling does not run.
				v.cancelLongPress();
				return true;
			}
		});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		container = new FrameLayout(context);
		container.setLayoutParams(params);
		// Sized 36 by 36 in raw pixels; margins and gravity are set below according to layout
		// direction.
		FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
				36, 36, Gravity.RIGHT);

		// adding a container for holding both the button and webview
		container.addView(webView);

		fullscreenButton = new Button(context);
		fullscreenButton
				.setBackgroundResource(R.drawable.report_menu_exit_full_screen);
		// Right-to-left layouts get a top margin and an end margin of 20 with left gravity;
		// otherwise the margins are 20 on top and on the right.
		if (UIUtility.isRTL(activity.getApplicationContext())) {
			btnParams.topMargin = 20;
			btnParams.setMarginEnd(20);
			fullscreenButton.setGravity(Gravity.LEFT);
			btnParams.gravity = Gravity.LEFT;
		} else {
			btnParams.setMargins(0, 20, 20, 0);
			fullscreenButton.setGravity(Gravity.RIGHT);

		}
		fullscreenButton.setLayoutParams(btnParams);
		container.addView(fullscreenButton);
		View topView = UIUtility.createBluebar(isDocumentLoadedForViewing,
				context);
		container.addView(topView);

		addView(container);
		fullscreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				toggleFullScreen(zenActivity);
			}
		});

		// Disable Fullscreen if not on HoneyComb Tablet.
		if (!UIUtility.isHoneycombTablet(activity.getApplicationContext())) {
			// The button is always added, but outside Honeycomb tablets it is hidden, unclickable
			// and disabled, so toggleFullScreen is only reachable there.
			fullscreenButton.setVisibility(View.GONE);
			fullscreenButton.setClickable(false);
			fullscreenButton.setEnabled(false);
		}
	}

	/**
	 * Helper function to return the zen server URL based on the connection type
	 * 
	 * @param objectCUID
	 * @return the server URL, or null for a local connection
	 */
	private String getZenServerURL(String objectCUID) {
		// Stays null when the connection takes the SMP path with type 4097.
		String zenUrlQuery = null;
		BaseConnection connection = ((MobiContext) activity
				.getApplicationContext()).getConnDtl();
		// Lumira version 2.0 or later switches from the zen handler to the lumira handler, whose
		// query also fixes the request source, HTML mode and locale en_US.
		boolean lumiraApp = Utility.checkVersionIsAtleast("2.0",
				((MobiContext) activity.getApplicationContext())
						.getLumiraVersion());
		String lumiraAppquery = "/MobileBIService/MessageHandlerServlet?handler=zen&AA_ID_TYPE=SI_CUID&APPLICATION=";
		if (lumiraApp)
			// Version 2.0 and later use the lumira handler
			lumiraAppquery = "/MobileBIService/MessageHandlerServlet?handler=lumira&AA_ID_TYPE=SI_CUID&requestSrc=androidtablet&mode=HTML&locale=en_US&APPLICATION=";
		// The 0x1000 bit of the sup type (0x1000 equals 4096) selects the SMP path, which adds the
		// proxy name and drops the MobileBIService prefix; any other connection is cast to
		// BOEConnection.
		if (connection != null
				&& (Utility.getSupType(connection.getType()) & 0x1000) == 4096) {
			if (connection.getType() != 4097) {
				lumiraAppquery = "/MessageHandlerServlet?handler=zen&AA_ID_TYPE=SI_CUID&APPLICATION=";
				if (lumiraApp)
					// Version 2.0 and later use the lumira handler
					lumiraAppquery = "/MessageHandlerServlet?handler=lumira&AA_ID_TYPE=SI_CUID&requestSrc=androidtablet&mode=HTML&locale=en_US&APPLICATION=";
				SMPConnection smpCn = (SMPConnection) connection;
				if (!smpCn.getSupServer().contains("http://")
						&& !smpCn.getSupServer().contains("https")) {
					zenUrlQuery = "http://" + smpCn.getSupServer() + "/"
							+ smpCn.getProxyName() + lumiraAppquery
							+ objectCUID;
				} else {
					zenUrlQuery = smpCn.getSupServer() + "/"
							+ smpCn.getProxyName() + lumiraAppquery
							+ objectCUID;
				}
			}
		} else {
			// BOE URLs have no proxy segment: the mobile server is joined directly to the
			// MobileBIService servlet path.
			BOEConnection boeConn = (BOEConnection) connection;
			if (!boeConn.getMobServer().contains("http://")
					&& !boeConn.getMobServer().contains("https")) {
				zenUrlQuery = "http://" + boeConn.getMobServer() + lumiraAppquery
						+ objectCUID;
			} else {
				zenUrlQuery = boeConn.getMobServer() + lumiraAppquery
						+ objectCUID;
			}
		}
		// Keys and values are appended exactly as stored, without URL encoding, in the HashMap's
		// iteration order.
		if (extraParams != null && extraParams.size() > 0) {
			Set<Map.Entry<String, String>> params = extraParams.entrySet();
			for (Map.Entry<String, String> param : params) {
				zenUrlQuery += "&" + param.getKey() + "=" + param.getValue();

			}
		}
		return zenUrlQuery;
	}

	/**
	 * Add to home is not supported for Zen documents
	 * 
	 */
	@Override
	protected boolean isAddHomeSupported() {
		return false;
	}

	@Override
	public boolean createMenu(Menu menu) {
		this.menu = menu;
		MenuInflater inflater = activity.getMenuInflater();
		DefaultSettingsParser settings = DefaultSettingsParser
				.getInstance(activity.getApplicationContext());
		MenuItem addToHomeMenuItem = null, shareMenuItem = null, jamMenuItem = null;
		MenuItem infoMenuItem = null, emailMenuItem = null;

		// Small devices inflate a menu without a share item, so email stands alone there; tablets
		// also get share, jam and annotations.
		if (!UIUtility.isHoneycombTablet(activity)) {

			inflater.inflate(R.menu.small_device_other_contenttypes_menu, menu);

			addToHomeMenuItem = menu.findItem(R.id.addhome_report);
			infoMenuItem = menu.findItem(R.id.info_xc_document);
			emailMenuItem = menu.findItem(R.id.email);

			BaseConnection bc = ((MobiContext) activity
					.getApplicationContext()).getConnDtl();
			// Email is hidden for connection type 4097.
			if (bc != null && bc.getType() == 4097) {
				emailMenuItem.setVisible(false);
			}
			// A MOBILE_SEND right of false hides email; an empty rights map leaves email as it is.
			if (bc != null && bc.getServerRigths().size() > 0) {
				if (!bc.getServerRigths().get("MOBILE_SEND")) {
					emailMenuItem.setVisible(false);
					// medium and small device menu does not have share report
					// menu item
				}
			}
			menu.findItem(R.id.refresh_report).setVisible(false);
			if (!settings.getEffectiveBooleanValue("feature.email.enabled")) {
				emailMenuItem.setVisible(false);
			}

		} else {

			inflater.inflate(R.menu.other_contenttypes_menu, menu);

			addToHomeMenuItem = menu.findItem(R.id.addhome_report);
			shareMenuItem = menu.findItem(R.id.share_report);

			infoMenuItem = menu.findItem(R.id.info_xc_document);
			emailMenuItem = menu.findItem(R.id.email);
			menu.findItem(R.id.refresh_report).setVisible(false);
			if (!settings.getEffectiveBooleanValue("feature.email.enabled")) {
				emailMenuItem.setVisible(false);
			}
			boolean enableJam = false;
			// Jam is considered only when the product version is above 4.1 and the document is not
			// loaded for viewing; otherwise enableJam stays false and the jam item keeps its
			// inflated visibility.
			if (Utility.isProductVersionAbove41(activity) && !isDocLoaded) {

				jamMenuItem = menu.findItem(R.id.jam);
				if (settings
						.getEffectiveBooleanValue("feature.collaboration.enabled")
						&& settings.getEffectiveBooleanValue("feature.jam.enabled")) {
					jamMenuItem.setVisible(true);
					enableJam = true;
				} else {
					jamMenuItem.setVisible(false);
					enableJam = false;
				}
			}
			BaseConnection bc = ((MobiContext) activity
					.getApplicationContext()).getConnDtl();
			if (bc != null && bc.getType() == 4097) {
				emailMenuItem.setVisible(false);
			}
			if (bc != null && bc.getServerRigths().size() > 0) {
				if (!bc.getServerRigths().get("MOBILE_SEND")) {
					emailMenuItem.setVisible(false);
				}
			}
			if (!settings.getEffectiveBooleanValue("feature.email.enabled")) {
				emailMenuItem.setVisible(false);
			}
			MenuItem annotationsMenuItem = menu.findItem(R.id.annotations);
			// Annotations are hidden when the feature is off, or when neither email is visible nor
			// jam is enabled.
			if (!settings
					.getEffectiveBooleanValue("feature.annotation.enabled")
					|| (!emailMenuItem.isVisible() && !enableJam)) {
				annotationsMenuItem.setVisible(false);
			}
			// Hide the share button if none of its options is available
			if (!emailMenuItem.isVisible() && !annotationsMenuItem.isVisible()
					&& !enableJam) {
				shareMenuItem.setVisible(false);
			}
		}

		if (isDocLoaded && infoMenuItem != null) {
			infoMenuItem.setVisible(false);
		}
		// These document-state checks run after the device-specific setup, so they can hide items
		// that setup left visible.
		if (isDocLoaded || isAddedToHome || activity.isSourceDocumentOffline()
				|| this.isPendingHomeAdd) {
			if (addToHomeMenuItem != null)
				addToHomeMenuItem.setVisible(false);
		}
		// Secure documents lose add-to-home and their sharing route: email on small devices, the
		// whole share menu on tablets.
		if (activity.isSecure()) {
			if (addToHomeMenuItem != null)
				addToHomeMenuItem.setVisible(false);
			if (!UIUtility.isHoneycombTablet(activity)) {
				if (emailMenuItem != null)
					emailMenuItem.setVisible(false);
			} else {
				if (shareMenuItem != null)
					shareMenuItem.setVisible(false);
			}
		}

		return true;
	}

	/**
	 * True if the current document is loaded from Offline Store.
	 */
	@Override
	protected boolean isDocFromOffline() {
		return MobiDbUtility.isDocFromOffline();
	}

	/**
	 * Get the current Document Type
	 * 
	 * @return Document Type - 5 for Zen
	 */
	@Override
	protected int getDocumentType() {
		return 5;
	}

	/**
	 * Get the extra params configured for Zen
	 * 
	 * @return extra params
	 */
	public HashMap<String, String> getExtraParams() {
		return extraParams;
	}

	@Override
	protected HtmlViewerActivity getViewerActivity() {
		return activity;
	}

	/**
	 * Loads the Zen View
	 * 
	 */
	public void loadZenView() {

		// docId serves as the CUID at the end of the URL.
		String serverURL = getZenServerURL(docId);
		WebSettings setting_2 = webView.getSettings();
		setting_2.setJavaScriptEnabled(true);
		// A new manager is made for each load and passed to the ZenWebViewClient below.
		final ZenPopupDialogManager dialogueManager = new ZenPopupDialogManager(
				activity);

		// Progress Bar
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources().getString(R.string.wait));
		pd.setCancelable(false);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

				pd.show();
				pd.setProgress(0);
				// Progress is reset to 0 and then raised by the reported value, so the dialog
				// shows the absolute percentage instead of accumulating it.
				pd.incrementProgressBy(progress);
				// At 100 percent the dialog closes and a thumbnail of the WebView is stored for
				// docId.
				if (progress == 100) {
					if (pd.isShowing()) {
						pd.dismiss();
						ThumbNailView.takeScreenShot(
								activity.getContentResolver(),
								(MobiContext) context, 0, webView, docId,
								isDocLoaded);
					}
				}
			}
		});
		webViewClient = new ZenWebViewClient(dialogueManager, activity);
		webView.setWebViewClient(webViewClient);
		// The Zen URL is requested with POST and a single zero byte as the body.
		webView.postUrl(serverURL, new byte[1]);
	}

	/**
	 * Handles the open document url from Zen report
	 * 
	 * @param url
	 */
	public void sendOpenDocRequest(String url) {
		// The flag is set here and never cleared by this method, so further links are ignored
		// until it is reset elsewhere.
		if (isProcessingOpenDocUrl) {
			return;
		}
		isProcessingOpenDocUrl = true;
		// Example: "...jsp?sIDType=CUID&iDocID=AB=C&lsC=FR" gives extras sIDType to CUID (the text
		// up to "?" is dropped) and lsC to FR, and openDocId "AB=C", because the pieces after the
		// first "=" are rejoined.
		String[] tempData = url.split("&");
		HashMap<String, String> extraParams = new HashMap<String, String>();
		String openDocId = null;
		String name = null;
		boolean isInstance = false;
		for (int i = 0; i < tempData.length; i++) {
			String keyValArr[] = tempData[i].split("=");
			String key, value;
			// Tokens with no "=" or with an empty value split into one piece and are skipped.
			if (keyValArr.length < 2) {
				continue;
			} else {
				key = keyValArr[0];
				value = keyValArr[1];
				if (keyValArr.length > 2) {
					for (int p = 2; p < keyValArr.length; p++) {
						value += "=" + keyValArr[p];
					}
				}

				// Keys are matched by substring, and the first matching test wins, so a key
				// containing both sReportName and iDocID counts as the name.
				if (key.contains("sReportName")) {
					try {
						name = URLDecoder.decode(value, "UTF-8");
					} catch (Exception e) {
						MobiDbUtility.sdmLogger.e(TAG,
								Arrays.toString(e.getStackTrace()));
					}
				} else if (key.contains("iDocID")) {
					openDocId = value;
				} else if (key.contains("sInstance")) {
					// Only the presence of the key counts; its value is ignored.
					isInstance = true;
				} else if (tempData[i].contains("sDocName")
						&& !url.contains("iDocID")) {
					String sDocName = tempData[i].split("=")[1];
					try {
						sDocName = URLDecoder.decode(sDocName, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						Arrays.toString(e.getStackTrace());
					}
					openDocId = MobiDbUtility.readAvailableDocsBysDocName(
							activity.getApplicationContext(), sDocName);
				} else {
					String paramName = key;
					// Only the first token carries the URL path before "?"; that prefix is dropped
					// and any later "?" pieces are rejoined into the parameter name.
					if (i == 0) {
						String[] splits = key.split("\\?");
						if (splits.length > 1) {
							paramName = splits[1];
							if (splits.length > 2) {
								for (int p = 2; p < splits.length; p++) {
									paramName += "?" + splits[p];
								}
							}
						}
					}
					extraParams.put(paramName, value);
				}
			}
		}
		// Three lookups decide the branch below: the target in the offline store, the current
		// document in the offline store, and the target among available documents.
		DocumentDetail offlineDoc = MobiDbUtility
				.readOfflineDocsByDocId(activity.getApplicationContext(),
						openDocId);
		DocumentDetail baseOfflineDoc = MobiDbUtility
				.readOfflineDocsByDocId(activity.getApplicationContext(),
						this.docId);
		DocumentDetail availableDocDetail = MobiDbUtility
				.readAvailableDocsByDocId(activity.getApplicationContext(),
						openDocId);
		boolean docExistsInOfflineStore = false;
		if (offlineDoc != null) {
			docExistsInOfflineStore = true;
		}
		boolean docExistsInBaseDocOfflineStore = false;
		if (baseOfflineDoc != null) {
			docExistsInBaseDocOfflineStore = true;
		}
		boolean isDocExistsInOfflineStore = false;
		// The offline copy of the target counts only while working offline.
		isDocExistsInOfflineStore = (isWorkOffline && docExistsInOfflineStore) ? true
				: false;

		((MobiContext) activity.getApplicationContext())
				.setOpenDocumentLink(true);
		// The current database instance is pushed on the open-doc stack before a fresh one is
		// initialized, so it can be returned to; the offline error branch pops it back
		// immediately.
		MobiDbUtilityInstance mobiDbUtilityInstance = MobiDbUtility
				.getMobiDbInstance();

		mobiDbUtilityInstance.setSqliteDbHandler(null,
				activity.getApplicationContext());
		((MobiContext) activity.getApplicationContext())
				.addToOpenDocStack(mobiDbUtilityInstance);

		MobiDbUtility.initializeMobiDbInstance();

		HandleOpendocRequest opendoc;
		// Available-document details take priority; a name taken from the link wins over the
		// stored name.
		if (availableDocDetail != null) {
			if (name == null) {
				name = availableDocDetail.getName();
			}
			int type = availableDocDetail.getType();
			opendoc = new HandleOpendocRequest(activity, type, openDocId, name,
					docExistsInBaseDocOfflineStore, docExistsInOfflineStore);
			opendoc.setOpendocInstance(isInstance);
			opendoc.setExtraParams(extraParams);
			// Type 8 is a hyperlink document
			if (type == 8) {
				opendoc.setHyperlinkUrl(availableDocDetail.getHyperlinkURL());
			}
			if (isInstance) {
				opendoc.setInstanceId(availableDocDetail.getInstanceId());
				opendoc.setConnId((((MobiContext) context).getConnDtl()
						.getId()));
			}
			opendoc.setDocSecure(availableDocDetail.isSecure());
		} else if (isDocExistsInOfflineStore) {
			// Reached only when working offline with an offline copy of the target; the canvas
			// size also comes from that copy.
			name = offlineDoc.getName();
			int type = offlineDoc.getType();
			opendoc = new HandleOpendocRequest(activity, type, openDocId, name,
					docExistsInBaseDocOfflineStore, docExistsInOfflineStore);
			opendoc.setOpendocInstance(isInstance);
			opendoc.setExtraParams(extraParams);
			if (isInstance) {
				opendoc.setInstanceId(offlineDoc.getInstanceId());
				opendoc.setConnId(activity.getConnectionID());
			}
			opendoc.setDocSecure(offlineDoc.isSecure());
			opendoc.setCanvasWidth(offlineDoc.getCanvasWidth());
			opendoc.setCanvasHeight(offlineDoc.getCanvasHeight());
		} else if (isWorkOffline) {
			// Working offline with no copy of the target shows an error, restores the saved
			// database instance and stops.
			activity.showErrorDialog(
					this.getResources()
							.getString(R.string.offline_filter), false);
			if (((MobiContext) activity.getApplicationContext())
					.sizeOfOpenDocStack() > 0) {
				MobiDbUtility
						.setMobiDbInstance(
								((MobiContext) activity
										.getApplicationContext())
										.removeFromOpenDocStack(),
								activity.getApplicationContext());
			}
			return;
		} else {
			// Here the target is unknown locally: the current document's SQLite handler is closed
			// and reset, and GetInfoTypeThread fetches the type in the background, reporting to an
			// HtmlHandler of type 5, the same value getDocumentType returns.
			SQLiteDBParsing sqLiteDBParsing = new SQLiteDBParsing(
					activity.getApplicationContext(), docId);
			sqLiteDBParsing.getSqLiteDBHandler().closeSQLiteDB();
			sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
			Log.i(TAG, "GetInfoObject Request Needs to be fired");
			odod = new OpenDocObjectDetails();
			odod.setdId(docId);
			odod.setDocDetail(offlineDoc);
			odod.setDocDetailBaseDocId(baseOfflineDoc);
			odod.setDocDetailFromBrowse(availableDocDetail);
			odod.setUrl(url);
			odod.setOpenDocId(openDocId);
			handler = new HtmlHandler(activity, 5);
			handler.setExtraParams(extraParams);
			GetInfoTypeThread infoTypeThread = new GetInfoTypeThread(openDocId,
					activity, handler, url);
			activity.setCurrentRunningThread(9);
			infoTypeThread.start();
			return;
		}
		// Only the first two branches reach this point; the others return early.
		opendoc.setUrl(url);
		opendoc.processOpendocUrl();
	}

	/**
	 * Set's the extra params for Zen
	 * 
	 * @param extraParams
	 */
	public void setExtraParams(HashMap<String, String> extraParams) {
		// Takes effect on the next loadZenView, when getZenServerURL appends these pairs.
		this.extraParams = extraParams;
	}

	public void setPageFinishedLoading(boolean pageFinishedLoading) {
		this.pageFinishedLoading = pageFinishedLoading;
	}

}
