/*
 * Hosts an Xcelsius dashboard in a WebView inside a LinearLayout and registers itself with page
 * script as "Xcelsius", with an XCViewerAPI object registered as "XcelsiusAndroid". The activity
 * constructor builds the WebView, an overlay button that toggles the action bar, and a blue bar;
 * loadXcelsiusView then starts an XCUnzipThread and attaches the WebView clients. Layout always
 * goes through setViewerStatus: XCViewerAPI computes size, offset and scale, this view applies
 * them to the WebView and its internal zoom manager, then reports the new size to the page through
 * loadUrl. Menu creation and selection drive sharing, annotations, add-to-home, JAM and the info
 * dialog, while sendOpenDocRequest parses OpenDocument links and sends them to a browse, offline
 * or server lookup path. State shared across these paths includes XCViewerAPI's fit-to-page and
 * scale fields, the canvas sizes, the captured screenshot and the static isWorkOffline flag read
 * from preferences.
 */
package com.sap.mobi.viewer.xcelsius;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.OpenDocObjectDetails;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.providers.HandleOpendocRequest;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiDbUtilityInstance;
import com.sap.mobi.providers.ModiDataDbProvider;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.threads.AddToHomeThread;
import com.sap.mobi.threads.GetInfoTypeThread;
import com.sap.mobi.threads.RefreshThread;
import com.sap.mobi.ui.DocInfoDialogFragment;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.InAppBrowsingActivity;
import com.sap.mobi.ui.OfflineFilterOperationDialogFragment;
import com.sap.mobi.ui.ShowDialogBetweenActivities;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

@SuppressLint("ViewConstructor")
public class XcelsiusViewer extends LinearLayout {

	/**
	 * Replaced by the activity's application context in loadXcelsiusView; many methods cast it to
	 * MobiContext, so it must stay the app's application context.
	 */
	private Context context;
	private XCDViewerActivity xcdViewerActivity;
	private XCWebView webView = null;
	private RefreshThread refreshThread;
	private String docName;
	/**
	 * Static, so every viewer shares one tag; it is assigned in the activity constructor and is
	 * null until the first such construction.
	 */
	private static String TAG;
	/**
	 * Created only by the activity constructor; the one-argument constructor leaves it null, and
	 * nearly every method here dereferences it.
	 */
	public XCViewerAPI xcViewAPI = null;
	private String mXcelsiusDocID;

	/**
	 * Filled by computeReportParametersForSharing and read by the email, share and annotation
	 * paths; invokeImageEditor recycles it and sets it back to null.
	 */
	private Bitmap screenShotBitmap = null;

	private Menu menu;
	private File screenshotFile = null;
	private OpenDocObjectDetails odod;
	private JAMHelper jamHelperObj;
	private DocumentDetail docDetail;
	/**
	 * When true, hiding the action bar resets actionBarHeight and relays out, and Task will not
	 * auto-hide the bar.
	 */
	private boolean actionPin;
	/**
	 * Set true by any touch on the WebView or the share menu item, and false when the overlay
	 * button is tapped; Task only acts while it is false.
	 */
	private boolean isWebviewInteracted;
	private boolean isSampleDoc;
	private boolean isDownLoadedDoc;
	private String docId;
	/**
	 * Canvas width and height are pushed by page script through setCanvasWidth/Height and become
	 * the size sent back to the page in fit-to-page mode; both are 0 until then.
	 */
	private int canvasHeight;
	private int canvasWidth;
	private XCHandler xchandler;
	private long connId;
	/**
	 * Static, so it is shared by all viewers; it holds the "work_offline" preference as last read
	 * by sendOpenDocRequest or sendOpenDocURLRequest and is not re-read by the email menu path.
	 */
	private static boolean isWorkOffline = false;
	private Button actionButton;
	/**
	 * True only for the duration of the setViewerStatus call made from onOrientationChange.
	 */
	private boolean isOrientationChange = false;
	/**
	 * Starts at 0, so the first onOrientationChange with any non-zero orientation triggers a
	 * relayout.
	 */
	private int orientation;
	private boolean clickOpenDoc = true;
	/**
	 * Set by the fit-to-page toggle just before setViewerStatus, which clears it when it finishes.
	 */
	private boolean inSwitchStatusMode = false;
	/**
	 * Passed to XCViewerAPI.layoutXCContent as the space the action bar takes; only
	 * showHideActionBar changes it, setting it to 0.
	 */
	private int actionBarHeight = 0;
	/**
	 * Remembers the toggle item so the delayed runnable in onSwitchViewerStatusCalled can
	 * re-enable it.
	 */
	private MenuItem menuItem = null;
	private boolean isSAPURL = false;
	/**
	 * Guard for sendOpenDocURLRequest: once set, further requests are dropped until
	 * setIsProcessingOpenDocURL(false) is called.
	 */
	private boolean isProcessingOpenDocURL = false;
	/**
	 * Leaves webView and xcViewAPI null, so only methods that do not touch them can be used on an
	 * instance built this way.
	 */
	public XcelsiusViewer(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The layout itself is built on the application context, while the WebView receives the
	 * activity. Both script bridges must be registered before any page loads, since page code
	 * calls back into them by name. The view tree is a FrameLayout holding, in order, the WebView,
	 * the action button and the blue bar, so the later children draw over the dashboard.
	 */
	@SuppressWarnings("static-access")
	@SuppressLint("SetJavaScriptEnabled")
	public XcelsiusViewer(XCDViewerActivity xcdViewerActivity,
			String xcDocID, String docName, boolean isSampleDoc, boolean isDownLoadedDoc) {
		super(xcdViewerActivity.getApplicationContext());
		this.context = xcdViewerActivity.getApplicationContext();
		this.isSampleDoc = isSampleDoc;
		this.isDownLoadedDoc = isDownLoadedDoc;
		this.xcdViewerActivity = xcdViewerActivity;
		this.mXcelsiusDocID = xcDocID;
		this.docName = docName;
		clickOpenDoc = true;
		docDetail = MobiDbUtility.readAvailableDocsByDocId(context,
				xcDocID);
		webView = new XCWebView(xcdViewerActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.addJavascriptInterface(this, "Xcelsius");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setLongClickable(false);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setMinimumFontSize(1);
		// Must exist before setViewerStatus or any page callback runs, because they read its size,
		// offset and scale fields.
		xcViewAPI = new XCViewerAPI(webView, xcdViewerActivity, xcDocID,
				isDownLoadedDoc);
		webView.addJavascriptInterface(xcViewAPI, "XcelsiusAndroid");

		webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus == true) {
					XCUtility.log(Log.DEBUG, TAG, "hasFocus",
							xcdViewerActivity);
				}
			}
		});

		FrameLayout.LayoutParams FPlayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout fl = new FrameLayout(context);
		fl.setLayoutParams(FPlayoutParams);
		// A 36 by 36 pixel button pinned to a top corner with 20 pixel margins; the right-to-left
		// branch moves it to the left side with the same top and end margins.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				36, 36, Gravity.RIGHT);
		
		fl.addView(webView);
		actionButton = new Button(context);
		actionButton
				.setBackgroundResource(R.drawable.report_menu_exit_full_screen);
		if (UIUtility.isRTL(xcdViewerActivity.getApplicationContext())) {
			lp.topMargin=20;
			lp.setMarginEnd(20);
			actionButton.setGravity(Gravity.LEFT);
			lp.gravity=Gravity.LEFT;
		} else {
			lp.setMargins(0, 20, 20, 0);
			actionButton.setGravity(Gravity.RIGHT);
		}
		actionButton.setLayoutParams(lp);
		fl.addView(actionButton);
		TAG = XCUtility.getTAGName(xcdViewerActivity.getPackageName(), this);
		fl.addView(UIUtility.createBluebar(isSampleDoc, context));
		addView(fl);

		// Tapping the overlay button shows or hides the action bar through showHideActionBar.
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showHideActionBar(xcdViewerActivity);
			}
		});
	}

	/**
	 * Looks up the endpoint mapped to the longest matching key of the url.
	 *
	 * @param ordered_map the ordered_map
	 * @param url the url
	 */
	private void ComposeNewUrl(NavigableMap<String, String> ordered_map,
			String url) {

		String entry = null;
		String tempKey = null;
		Set<String> set = ordered_map.keySet();
		Iterator<String> iter = set.iterator();
		// Keys are visited in the map's iteration order and the first acceptable key wins; the
		// caller passes descendingMap, so a key that extends another, such as "host/bi/x" over
		// "host/bi", is tried first. A key must occur in the url and is accepted when it has the
		// url's full length, ends with "/", or the url's prefix of key length plus one equals the
		// key followed by "/". Example: key "host/bi" accepts "host/bi/doc" since the first 8
		// characters are "host/bi/", but rejects "host/bis".
		while (iter.hasNext()) {
			tempKey = iter.next();
			if (url.contains(tempKey)) {
				if (tempKey.length() == url.length()) {
					entry = ordered_map.get(tempKey);
					break;
				} else if (tempKey.endsWith("/")) {
					entry = ordered_map.get(tempKey);
					break;
				} else if (url.substring(0, tempKey.length() + 1).equals(
						tempKey + "/")) {
					entry = ordered_map.get(tempKey);
					break;
				}
			}
		}
		if (entry != null && entry.length() > 0) {
			url.replace(tempKey, entry);
		}
	}

	/**
	 * Copies this view's drawing cache into screenShotBitmap and returns the same bitmap; on a
	 * copy failure the partial bitmap is recycled and null is returned. The cache is disabled and
	 * destroyed in the finally block, so every call rebuilds it from the current screen.
	 */
	private Bitmap computeReportParametersForSharing() {
		Bitmap bitmap = null;
		try {
			setDrawingCacheEnabled(true);
			buildDrawingCache(true);
			try {
				screenShotBitmap = Bitmap.createBitmap(getDrawingCache());
				bitmap = screenShotBitmap;
			} catch (Exception e) {
				if (screenShotBitmap != null) {
					screenShotBitmap.recycle();
					screenShotBitmap = null;
				}
			} finally {
				setDrawingCacheEnabled(false);
				destroyDrawingCache();
			}
		} catch (Exception e) {
			XCUtility.log(Log.ERROR, TAG, e.getLocalizedMessage(),
					xcdViewerActivity);
		}
		return bitmap;
	}

	/**
	 * Needs screenShotBitmap from a prior computeReportParametersForSharing call; if that capture
	 * failed, compress throws, the generic catch logs it and the editor does not open. Each call
	 * overwrites the single file shared/BI.jpeg under the app's files directory at JPEG quality
	 * 90, then hands that file's Uri and fixed report extras to ImageEditorActivity.
	 */
	@SuppressLint("NewApi")
	private void invokeImageEditor(final String docId) {
		FileOutputStream fOut = null;
		try {
			File cacheDir = new File(xcdViewerActivity.getApplicationContext()
					.getFilesDir(), "shared");
			if (!cacheDir.exists()) {
				cacheDir.mkdir();
			}
			screenshotFile = new File(cacheDir, "BI" + "." + "jpeg");
			fOut = new FileOutputStream(screenshotFile);
			screenShotBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
			Intent i = new Intent(xcdViewerActivity,
					ImageEditorActivity.class);
			i.setType("image/jpeg");
			i.putExtra("is_sapbi_url", false);
			i.putExtra("sapfinish", false);
			i.putExtra("isofflineopen", false);
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(cacheDir,
					"BI" + "." + "jpeg")));
			i.putExtra("currentReportName", "");
			i.putExtra("docName", docName);
			i.putExtra("docId", docId);
			// The same docType value 7 is passed to AddToHomeThread, UIUtility.share and JAMHelper
			// elsewhere in this class.
			i.putExtra("docType", 7);
			i.putExtra("isDocFromOffline",
					MobiDbUtility.isDocFromOffline());
			i.putExtra("isInstance", false);
			i.putExtra("reportPartKey", 1);
			i.putExtra("reportPageNo", 1);
			i.putExtra("promptString", "");
			i.putExtra("sectionPathByName", "");
			i.putExtra("activeReportIndex", 0);
			i.putExtra("isSampleDoc", false);
			xcdViewerActivity.startActivity(i);
			// The bitmap is recycled only after the file is flushed and the activity is started;
			// on any exception before this point it stays allocated.
			screenShotBitmap.recycle();
			screenShotBitmap = null;
		} catch (FileNotFoundException e) {
			XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()),
					xcdViewerActivity);
		} catch (IOException e) {
			XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()),
					xcdViewerActivity);
		} catch (Exception e) {
			XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()),
					xcdViewerActivity);
		} finally {
			// Closing in finally releases the file stream on both the success and the exception
			// paths.
			Utility.closeStream(fOut);
		}
	}

	/**
	 * Returns true for any url, so sendOpenDocRequest always takes its in-app browsing branch for
	 * plain links.
	 */
	private boolean isInsideMobiContainer(String url) {
		return true;
	}

	/**
	 * Flips fit-to-page mode, swaps the toggle icon and relays out at once. The item is disabled
	 * and re-enabled 500 ms later by a Handler bound to the calling thread's looper, so a second
	 * toggle cannot be selected within that window.
	 */
	@JavascriptInterface
	private void onSwitchViewerStatusCalled(MenuItem item) {
		if (menuItem != item) {
			menuItem = item;
		}
		xcViewAPI.isInFitToPageMode = !xcViewAPI.isInFitToPageMode;
		menuItem.setEnabled(false);
		int imageId;
		if (xcViewAPI.isInFitToPageMode) {
			imageId = R.drawable.xcelsius_menu_fittoscreen;
		} else {
			imageId = R.drawable.xcelsius_menu_fittoscreen_24;
		}
		item.setIcon(imageId);
		// Set before setViewerStatus, which resets it at the end of a successful layout.
		inSwitchStatusMode = true;
		setViewerStatus();
		new Handler().postDelayed(new Runnable() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void run() {
				menuItem.setEnabled(true);

			}
		}, 500);
	}

	/**
	 * Looks up the four float fields on the zoom manager's class first, so a missing field throws
	 * before any value is written. Default, maximum, minimum and display density are then all set
	 * to actualXCScaleRate, which pins the WebView's zoom range to that single scale. Any failure
	 * is logged and the layout continues without it.
	 */
	private void setScaleFactor(Field zoomManagerField, Object zoomManagerObj) {
		try {

			Field internalScale = zoomManagerField.getType().getDeclaredField(
					"mMaxZoomScale");

			Field internalScale2 = zoomManagerField.getType()
					.getDeclaredField("mMinZoomScale");

			Field internalScale3 = zoomManagerField.getType()
					.getDeclaredField("mDefaultScale");

			Field internalScale4 = zoomManagerField.getType()
					.getDeclaredField("mDisplayDensity");

			internalScale3.setAccessible(true);
			internalScale.setAccessible(true);
			internalScale2.setAccessible(true);
			internalScale4.setAccessible(true);

			internalScale3.setFloat(zoomManagerObj,
					(float) xcViewAPI.actualXCScaleRate);
			internalScale.setFloat(zoomManagerObj,
					(float) xcViewAPI.actualXCScaleRate);
			internalScale2.setFloat(zoomManagerObj,
					(float) xcViewAPI.actualXCScaleRate);
			internalScale4.setFloat(zoomManagerObj,
					(float) xcViewAPI.actualXCScaleRate);

		} catch (Exception e) {
			XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()),
					xcdViewerActivity);
		}
	}

	@JavascriptInterface
	public void NativeMethod() {
		XCUtility.log(Log.DEBUG, TAG, "This is call to native method.",
				xcdViewerActivity);
	}

	/**
	 * Reads the record by docId, the id set in loadXcelsiusView, and does nothing when there is no
	 * record. An expired document gets the not-saved dialog; when the connection allows offline
	 * storage and the document is not secure, a document not yet downloaded is fetched by
	 * AddToHomeThread; in every other case a toast reports that it cannot be saved. An already
	 * downloaded document is left alone.
	 */
	@JavascriptInterface
	protected void addDocumentToHome() {
		DocumentDetail docDetail = MobiDbUtility.readAvailableDocsByDocId(
				context, docId);
		if (docDetail != null) {
			Date expirAte = Utility.getExpiryDate(xcdViewerActivity, docDetail);
			// Expiry is compared against today with the time stripped, so only expiry dates before
			// the start of today count as expired.
			Date currentDate = new Date(Utility.removeTimeFromDate(
					System.currentTimeMillis()).getTimeInMillis());
			if (expirAte != null && expirAte.compareTo(currentDate) < 0) {
				UIUtility.showDocNotSavedDialog(xcdViewerActivity);
			} else if (((MobiContext) context).getConnDtl()
					.isOfflineStorage() && !docDetail.isSecure()) {
				if (!MobiDbUtility.idDocDownloaded(
						xcdViewerActivity.getApplicationContext(), docId)) {
					MobiDbUtility.setAddToHome(true);
					connId = ((MobiContext) context).getConnDtl()
							.getId();
					// The thread reads the zip from <database path><connId>/online/<docId>.zip and
					// unpacks it into <database path><connId>/offline/<docId>.
					File zip_file = new File(Utility.getDatabasePath(xcdViewerActivity
							.getApplicationContext())
							+ connId
							+ "/online/"
							+ docId
							+ ".zip");
					File zipexploded_file = new File(
							Utility.getDatabasePath(xcdViewerActivity
									.getApplicationContext())
									+ connId
									+ "/offline/" + docId);
					xchandler = new XCHandler(xcdViewerActivity, true,
							docDetail);
					// The handler gets an "xcelsiusstatus" value of 1 before the download thread
					// starts.
					Message downloadStatusMsg = new Message();
					Bundle b = new Bundle();
					b.putInt("xcelsiusstatus", 1);
					downloadStatusMsg.setData(b);
					xchandler.sendMessage(downloadStatusMsg);
					new AddToHomeThread(zip_file, zipexploded_file, docId,
							xcdViewerActivity, xchandler, 7)
							.start();
					if (menu != null) {
						menu.findItem(R.id.addhome_report).setVisible(false);
					}
					// Marking the document downloaded here and in xcViewAPI keeps
					// createXcelciusMenu from offering add-to-home again.
					isDownLoadedDoc=true;
					xcViewAPI.setIsDownLoadedDoc(true);
				}
			} else {
				Toast.makeText(context,
						getResources().getString(R.string.cannot_save_doc),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@JavascriptInterface
	public void cancelDialog() {
		xcViewAPI.hidedialogFragment();
	}

	/**
	 * Called from onDetachedFromWindow; afterwards loadUrl does nothing, since it checks webView
	 * for null.
	 */
	@JavascriptInterface
	public void cleanUp() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Inflates the viewer menu and prunes it. Email is hidden for connection type 4097, when the
	 * server rights map is non-empty and denies MOBILE_SEND, or when the email feature is off. JAM
	 * is shown only above the isProductVersionAbove41 check for non-sample documents with both
	 * collaboration and JAM features on. Annotations need the annotation feature plus email or
	 * JAM, a non-4097 connection and a Honeycomb tablet. Share is hidden when email, annotations
	 * and JAM are all unavailable, or when the document is secure.
	 */
	@JavascriptInterface
	public boolean createXcelciusMenu(Menu menu) {
		this.menu = menu;
		xcdViewerActivity.getMenuInflater()
				.inflate(R.menu.xcelcius_menu, menu);

		DefaultSettingsParser settings = DefaultSettingsParser
				.getInstance(xcdViewerActivity.getApplicationContext());
		MenuItem share = menu.findItem(R.id.xcelcius_share_report);
		MenuItem sendEmail = menu.findItem(R.id.xcelcius_email);
		MenuItem annotations = menu.findItem(R.id.xcelcius_annotations);
		BaseConnection conn = ((MobiContext) xcdViewerActivity
				.getApplicationContext()).getConnDtl();
		if (conn != null && conn.getType() == 4097) {
			sendEmail.setVisible(false);
		}
		if (conn != null
				&& conn.getServerRigths().size() > 0
				&& (!conn.getServerRigths().get("MOBILE_SEND"))) {
			sendEmail.setVisible(false);
		}
		if (settings.getEffectiveBooleanValue("feature.email.enabled") == false) {
			sendEmail.setVisible(false);
		}

		// Stays false when the version check fails or for sample documents; the JAM item then
		// keeps whatever visibility the menu resource gives it.
		boolean jamEnabled = false;
		if (Utility.isProductVersionAbove41(xcdViewerActivity)
				&& !isSampleDoc) {
			MenuItem itemId = menu.findItem(R.id.jam);
			if (settings
					.getEffectiveBooleanValue("feature.collaboration.enabled")
					&& settings.getEffectiveBooleanValue("feature.jam.enabled")) {
				itemId.setVisible(true);
				jamEnabled = true;
			} else {
				itemId.setVisible(false);
				jamEnabled = false;
			}
		}
		if (settings.getEffectiveBooleanValue("feature.annotation.enabled") == false
				|| (!sendEmail.isVisible() && !jamEnabled)) {
			annotations.setVisible(false);
		}
		BaseConnection connection = ((MobiContext) context)
				.getConnDtl();
		if (connection != null
				&& connection.getType() == 4097) {
			annotations.setVisible(false);
			sendEmail.setVisible(false);
		}
        // This test runs before the Honeycomb-tablet check below, so on a phone share can stay
        // visible although annotations are hidden afterwards. Example: a 4097 connection with JAM
        // enabled hides email and annotations, yet share stays visible because jamEnabled is true.
        if(!sendEmail.isVisible() && !annotations.isVisible() && !jamEnabled)
        {
            share.setVisible(false);
        }
		MenuItem query_infoId = menu.findItem(R.id.info_xc_document);
		MenuItem addHomeItem = menu.findItem(R.id.addhome_report);
		if (isSampleDoc) {
			query_infoId.setVisible(false);
		}
		// Add-to-home is offered only for a non-sample, not yet downloaded, non-secure document.
		if (isSampleDoc || isDownLoadedDoc || (docDetail != null && docDetail.isSecure())) {
			addHomeItem.setVisible(false);
		}
		if (xcdViewerActivity.isDocumentSecure()) {
			share.setVisible(false);
		}
		if (!UIUtility.isHoneycombTablet(xcdViewerActivity)) {
			annotations.setVisible(false);
		}
		return true;
	}

	@JavascriptInterface
	public void disableMenu(int position){
	}
	
	/**
	 * The callback argument is not used; the value is whatever setCanvasHeight last stored, 0
	 * before that.
	 */
	@JavascriptInterface
	public int getCanvasHeight(String callback) {
		return canvasHeight;
	}

	@JavascriptInterface
	public int getCanvasWidth(String callback) {
		return canvasWidth;
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return super.getContextMenuInfo();
	}

	@JavascriptInterface
	public String getFlashVars(String callback) {
		return xcViewAPI.getFlashVars();
	}

	public boolean getIsProcessingOpenDocURL() {
		return isProcessingOpenDocURL;
	}

	@JavascriptInterface
	public JAMHelper getJamHelperObj() {
		return jamHelperObj;
	}

	@JavascriptInterface
	public void hideActionBar(boolean val) {
	}

	@JavascriptInterface
	public boolean isActionPin() {
		return actionPin;
	}

	@JavascriptInterface
	public boolean isWebviewInteracted() {
		return isWebviewInteracted;
	}

	/**
	 * Before loading, the ServiceConnector cookies are joined as "A=1;B=2;" and set on the
	 * CookieManager for the MobiContext URL, with CRLF pairs replaced by spaces. A cookie failure
	 * is only logged and the url is still posted. postUrl sends a one-byte body for network urls,
	 * while javascript: urls such as the one built in setViewerStatus are loaded without the body.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.FROYO)
	@JavascriptInterface
	public void loadUrl(String url) {
		if (webView != null) {
			try {
				CookieSyncManager.createInstance(context);
				CookieSyncManager.getInstance().startSync();

				List<String> cookiesList = new ArrayList<String>();
				cookiesList = ServiceConnector.getInstance(
						context, false).getCookie();
				String cookieString = null;
				String domainName = null;
				if (cookiesList != null && !cookiesList.isEmpty()) {
					for (String cookie : cookiesList) {
						cookieString = (cookieString == null ? "" : cookieString)
								+ cookie + ";";
					}
				}
				if (cookieString != null) {
					String domainUrl = ((MobiContext) context
							.getApplicationContext()).getURL();
					CookieManager cookieManager = CookieManager.getInstance();
					domainName = domainUrl;
					cookieManager.setCookie(domainName,
							cookieString.replaceAll("\r\n", " "));
				}
				CookieSyncManager.getInstance().sync();
			} catch (Exception e) {
				XCUtility.log(Log.ERROR, TAG,
						Arrays.toString(e.getStackTrace()), xcdViewerActivity);
			}
			webView.postUrl(url, new byte[1]);
		}
	}

	/**
	 * Records docId for addDocumentToHome, shows the initialising dialog and starts XCUnzipThread,
	 * which runs alongside the client setup that follows. WebView progress of 0 to 100 is
	 * multiplied by 100 to fit the activity's 0 to 10000 progress range, so 50 becomes 5000. The
	 * touch listener returns false so the WebView still handles every touch; it only records that
	 * the user interacted.
	 */
	@JavascriptInterface
	public void loadXcelsiusView(Activity activity, Boolean isSampleDoc,
			Boolean isDownLoadedDoc, String docId) {
		this.docId = docId;
		context = activity.getApplicationContext();
		xcViewAPI.showdialogFragment(xcdViewerActivity.getResources().getString(
				R.string.mesg_xcelsius_initialize));
		XCUnzipThread xcThread = new XCUnzipThread(isSampleDoc, isDownLoadedDoc, context,
				xcViewAPI, docId);
		xcThread.start();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				XCUtility.log(Log.INFO, TAG, "progress==" + progress,
						xcdViewerActivity);
				xcdViewerActivity.setProgress(progress * 100);
			}
		});
		webView.setWebViewClient(new XCelciusWebViewClient(activity, xcViewAPI));
		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				XCUtility.log(Log.DEBUG, TAG, "Webview is Touched",
						xcdViewerActivity);
				setWebviewInteracted(true);
				return false;
			}
		});
	}

	@JavascriptInterface
	public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.home_menu_tab, menu);
		return true;
	}

	/**
	 * Destroys the WebView whenever this view leaves the window, so a viewer cannot be reattached
	 * and reused.
	 */
	@Override
	protected void onDetachedFromWindow() {
		cleanUp();
		super.onDetachedFromWindow();
	}

	/**
	 * Relays out only when the orientation differs from the last one stored, and stores the new
	 * value after the layout.
	 */
	@JavascriptInterface
	public void onOrientationChange(int orientation) {
		if (this.orientation != orientation) {
			isOrientationChange = true;
			setViewerStatus();
			isOrientationChange = false;
			this.orientation = orientation;
		}
	}

	/**
	 * Shares screenShotBitmap as last captured with fixed placeholder report fields; it is null if
	 * no capture has happened or the annotation path has already recycled it.
	 */
	@JavascriptInterface
	public void sendEmail(String reportOwner, String emailComment) {
		UIUtility.share(xcdViewerActivity.getApplicationContext(),
				xcdViewerActivity, reportOwner, screenShotBitmap, emailComment,
				"currentReportName", "docname",
				MobiDbUtility.isDocFromOffline(), false, "0", 0, "", "",
				0, 7);
	}

	@SuppressLint("DefaultLocale")
	@JavascriptInterface
	public void sendOpenDocRequest(String opendocURL) {
		BaseConnection connection = ((MobiContext) xcdViewerActivity
				.getApplicationContext()).getConnDtl();
		Intent browserIntent;
		// For connection types 4098 and 4099 the host part of a non-sapbi link selects a TreeMap
		// of endpoints from MobiContext, which is searched longest key first.
		if (connection.getType() == 4098
				|| connection.getType() == 4099) {
			Map<String, TreeMap<String, String>> endpoints = ((MobiContext) context)
					.getSmpEndpoints();
			if (!opendocURL.contains("sapbi://")) {
				String[] tempArr1 = opendocURL.split("server_url=");
				if (tempArr1.length == 2) {
					String[] tempArr2 = tempArr1[1].split("&");
					String serverUrl = tempArr2[0];
				}
				// Endpoint key is the host part of the url without its scheme
				String hostUrl = opendocURL;
				if (-1 != opendocURL.indexOf("/", 8)) {
					hostUrl = opendocURL
							.substring(0, opendocURL.indexOf("/", 8));
				}
				if (hostUrl.startsWith("https") || hostUrl.startsWith("http://"))
				{
					hostUrl = hostUrl.replace(hostUrl.startsWith("https")?"https://":"http://", "");
				}
				TreeMap<String, String> tree = endpoints.get(hostUrl);
				if (tree != null) {
					ComposeNewUrl(tree.descendingMap(), opendocURL);
				}
			}

		}

		if (opendocURL.contains("sapbi://")) {
			new ShowDialogBetweenActivities(xcdViewerActivity).showProgressiveDialog();
			Intent newIntent = new Intent(xcdViewerActivity,
					HomeStartUpActivity.class);
			newIntent.setData(Uri.parse(opendocURL));
			browserIntent = newIntent;
		} else {
			// Any url containing "opendoc" in any case satisfies this test, since "opendocument"
			// contains it.
			if (opendocURL.toLowerCase(Locale.ENGLISH).contains(
					"OpenDocument".toLowerCase(Locale.ENGLISH))
					|| opendocURL.toLowerCase(Locale.ENGLISH).contains(
							"opendoc"
									.toLowerCase(Locale.ENGLISH))) {
				clickOpenDoc=false;
				// Tokens are split on "&" and the first matching rule applies to each: iDocID
				// gives the target id; sDocName is used only when the url has no iDocID, is UTF-8
				// decoded and resolved to an id by name; sInstance marks an instance link; tokens
				// with "lsS" lose that marker and are joined with "&" into flashVars; a Type token
				// equal to "xcelsius" sets docType 7. Example: "lsSCountry=US&lsSYear=2020" gives
				// flashVars "Country=US&Year=2020".
				String[] tokens = opendocURL.split("&");
				boolean openDocInstance = false;
				int docType = 0;
				String openDocId = null;
				String flashVars = null;
				for (int tokenCount = 0; tokenCount < tokens.length; tokenCount++) {
					if (tokens[tokenCount].contains("iDocID")) {
						String[] idDocSplits = tokens[tokenCount].split("=");
						if (idDocSplits.length > 1) {
							openDocId = idDocSplits[1];
						}
					} else if (tokens[tokenCount].contains("sDocName")
							&& !opendocURL.contains("iDocID")) {
						String[] idDocSplits = tokens[tokenCount].split("=");
						String tempDocName = idDocSplits[1];
						try {
							tempDocName = URLDecoder.decode(tempDocName,
									"UTF-8");
						} catch (UnsupportedEncodingException ex) {
							Arrays.toString(ex.getStackTrace());
						}

						openDocId = MobiDbUtility
								.readAvailableDocsBysDocName(
										xcdViewerActivity
												.getApplicationContext(),
										tempDocName);
					} else if (tokens[tokenCount].contains("sInstance")) {
						openDocInstance = true;
					} else if (tokens[tokenCount].contains("lsS")) {
						String[] temp = tokens[tokenCount].split("lsS");
						if (flashVars != null) {
							flashVars = flashVars + "&";
						} else {
							flashVars = "";
						}
						for (int tempCount = 0; tempCount < temp.length; tempCount++) {
							flashVars += temp[tempCount];
						}
					} else if (tokens[tokenCount].contains("Type")) {
						if (tokens[tokenCount].split("=")[1]
								.equalsIgnoreCase("xcelsius")) {
							docType = 7;
						}
					}
				}

				// Three lookups: the target in the offline store, the current document in the
				// offline store, and the target in the browsed documents list.
				DocumentDetail fromOfflineDocument = MobiDbUtility
						.readOfflineDocsByDocId(
								xcdViewerActivity.getApplicationContext(),
								openDocId);
				DocumentDetail baseDocumentDetail = MobiDbUtility
						.readOfflineDocsByDocId(
								xcdViewerActivity.getApplicationContext(),
								mXcelsiusDocID);
				DocumentDetail fromBrowsingDocument = MobiDbUtility
						.readAvailableDocsByDocId(
								xcdViewerActivity.getApplicationContext(),
								openDocId);

				boolean fromOfflineDBRef = (fromOfflineDocument != null);
				boolean baseDocOfflineDBRef = (baseDocumentDetail != null);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(xcdViewerActivity);
				isWorkOffline = prefs.getBoolean("work_offline", false);
				// An offline launch needs both the work-offline preference and a local copy of the
				// target.
				boolean offlineToLaunch = isWorkOffline && fromOfflineDBRef;
				((MobiContext) xcdViewerActivity.getApplicationContext())
						.setOpenDocumentLink(true);
				// The current database instance is detached from its SQLite handler and pushed on
				// MobiContext's open-doc stack before a fresh instance is created, so the linked
				// document runs against its own instance and the previous one can be popped back,
				// as the offline error branch below does.
				MobiDbUtilityInstance previousMobiDbInstance = MobiDbUtility
						.getMobiDbInstance();
				previousMobiDbInstance
						.setSqliteDbHandler(
								null,
								xcdViewerActivity
										.getApplicationContext());
				((MobiContext) xcdViewerActivity.getApplicationContext())
						.addToOpenDocStack(previousMobiDbInstance);
				MobiDbUtility.initializeMobiDbInstance();
				// A browse-list record takes precedence over an offline copy; the server lookup
				// runs only when neither applies and the app is not working offline.
				if (fromBrowsingDocument != null) {
					String docName = fromBrowsingDocument
							.getName();
					int DocumentType = fromBrowsingDocument
							.getType();
					HandleOpendocRequest handleOpendocInstance = new HandleOpendocRequest(
							xcdViewerActivity, DocumentType, openDocId,
							docName, baseDocOfflineDBRef, fromOfflineDBRef);
					handleOpendocInstance.setOpenDocId(openDocId);
					handleOpendocInstance.processTokens(tokens);
					handleOpendocInstance.setUrl(opendocURL);
					handleOpendocInstance.setOpendocInstance(openDocInstance);
					handleOpendocInstance.setFlashVars(flashVars);
					// For instance links connId is the value stored by addDocumentToHome, or 0 if
					// that never ran in this viewer.
					if (openDocInstance) {
						handleOpendocInstance
								.setInstanceId(fromBrowsingDocument
										.getInstanceId());
						handleOpendocInstance.setConnId(connId);
					}
					handleOpendocInstance
							.setDocSecure(fromBrowsingDocument.isSecure());
					handleOpendocInstance
							.setCanvasWidth(fromBrowsingDocument
									.getCanvasWidth());
					handleOpendocInstance
							.setCanvasHeight(fromBrowsingDocument
									.getCanvasHeight());
					// Documents of type 8 also carry their hyperlink URL into the request.
					if (DocumentType == 8) {
						handleOpendocInstance.setHyperlinkUrl(fromBrowsingDocument.getHyperlinkURL());
					}
					handleOpendocInstance.processOpendocUrl();
				}

				else if (offlineToLaunch) {
					String docName = fromOfflineDocument.getName();
					int DocumentType = fromOfflineDocument.getType();
					HandleOpendocRequest handleOpendocInstance = new HandleOpendocRequest(
							xcdViewerActivity, DocumentType, openDocId,
							docName, baseDocOfflineDBRef, fromOfflineDBRef);
					handleOpendocInstance.setOpenDocId(openDocId);
					handleOpendocInstance.processTokens(tokens);
					handleOpendocInstance.setUrl(opendocURL);
					handleOpendocInstance.setOpendocInstance(openDocInstance);
					handleOpendocInstance.setFlashVars(flashVars);
					if (openDocInstance) {
						handleOpendocInstance
								.setInstanceId(fromOfflineDocument
										.getInstanceId());
						handleOpendocInstance.setConnId(connId);
					}
					handleOpendocInstance.setDocSecure(fromOfflineDocument
							.isSecure());
					handleOpendocInstance
							.setCanvasWidth(fromOfflineDocument
									.getCanvasWidth());
					handleOpendocInstance
							.setCanvasHeight(fromOfflineDocument
									.getCanvasHeight());
					handleOpendocInstance.processOpendocUrl();
				} else if (!isWorkOffline) {
					xcViewAPI.showdialogFragment(xcdViewerActivity
							.getString(R.string.mesg_xcelsius));
					XCUtility.log(Log.DEBUG, TAG,
							"GetInfoObject Request Needs to be fired",
							xcdViewerActivity);
					odod = new OpenDocObjectDetails();
					odod.setdId(mXcelsiusDocID);
					odod.setDocDetail(fromOfflineDocument);
					odod.setDocDetailBaseDocId(baseDocumentDetail);
					odod.setDocDetailFromBrowse(fromBrowsingDocument);
					odod.setUrl(opendocURL);
					odod.setOpenDocId(openDocId);
					xchandler = new XCHandler(xcdViewerActivity, false,
							baseDocumentDetail);
					GetInfoTypeThread getInfoTypeThread = new GetInfoTypeThread(
							openDocId, xcdViewerActivity, xchandler, docType,
							opendocURL);
					xcdViewerActivity
							.setCurrentRunningThread(9);
					getInfoTypeThread.start();
				} else {
					xcdViewerActivity.showErrorDialog(getResources()
							.getString(R.string.offline_filter), false);
					if (((MobiContext) xcdViewerActivity
							.getApplicationContext())
							.sizeOfOpenDocStack() > 0) {
						MobiDbUtility
								.setMobiDbInstance(
										((MobiContext) xcdViewerActivity
												.getApplicationContext())
												.removeFromOpenDocStack(),
										xcdViewerActivity
												.getApplicationContext());
					}
				}
				// Returning here keeps the OpenDocument path from reaching the startActivity and
				// finish calls at the end.
				return;
			} else {
				// onBackPressed runs before the in-app browser is started and this activity
				// finished at the end of the method.
				if (isInsideMobiContainer(opendocURL)) {
					browserIntent = new Intent(xcdViewerActivity,
							InAppBrowsingActivity.class);
					browserIntent.putExtra("inapp_browsing_url", opendocURL);
					xcdViewerActivity.onBackPressed();
				} else {
					// The external browser branch returns before finish, so this activity stays
					// open.
					Uri webpage = Uri.parse(opendocURL);
					browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
					xcdViewerActivity.startActivity(browserIntent);
					return;
				}
			}
		}
		xcdViewerActivity.startActivity(browserIntent);
		xcdViewerActivity.finish();
	}

	/**
	 * Only one request is handled until setIsProcessingOpenDocURL(false) clears the flag; the flag
	 * is set on the offline branch too, so a second call does nothing after the offline dialog
	 * either. Online, the email flag is set and a RefreshThread starts for docOpenId with running
	 * thread id 4; the email menu passes 12.
	 */
	@JavascriptInterface
	public void sendOpenDocURLRequest(int docOpenId) 
	{
		if (isProcessingOpenDocURL) {
			return;
		}
		isProcessingOpenDocURL = true;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(xcdViewerActivity);
        isWorkOffline = prefs.getBoolean("work_offline", false);
        if(isWorkOffline)
        {
    		showOfflineDialog();
        }
        else{
		MobiDbUtility.setEmail(true);
		xchandler = new XCHandler(xcdViewerActivity,
				false, null);
		refreshThread = new RefreshThread(docOpenId, xcdViewerActivity,
				xchandler);
		xcdViewerActivity
				.setCurrentRunningThread(4);
		refreshThread.start();
        }
	}

	@JavascriptInterface
	public void setActionPin(boolean actionPin) {
		this.actionPin = actionPin;
	}

	/**
	 * The long is truncated to int for this view and forwarded unchanged to xcViewAPI.
	 */
	@JavascriptInterface
	public void setCanvasHeight(long height) {
		canvasHeight = (int) height;
		xcViewAPI.setCanvasHeight(height);
	}

	/**
	 * Despite the parameter name, the value is stored as the canvas width and forwarded to
	 * xcViewAPI.
	 */
	@JavascriptInterface
	public void setCanvasWidth(long height) {
		canvasWidth = (int) height;
		xcViewAPI.setCanvasWidth(height);
	}

	@JavascriptInterface
	public void setFlashVars(String flashVars) {
		xcViewAPI.setFlashVars(flashVars);
	}

	public void setIsProcessingOpenDocURL(boolean isProcessingOpenDocURL) {
		this.isProcessingOpenDocURL = isProcessingOpenDocURL;
	}

	@JavascriptInterface
	public void setScreenHeight(int height) {
		xcViewAPI.setScreenHeight(height);
	}

	@JavascriptInterface
	public void setScreenWidth(int width) {
		xcViewAPI.setScreenWidth(width);
	}

	/**
	 * XCViewerAPI computes actualWidth, actualHeight, x, y and actualXCScaleRate from the current
	 * orientation and actionBarHeight. Nothing is applied unless the computed area is positive.
	 * The WebView is then sized and offset by those values, its zoom limits are pinned to the
	 * scale, and the page is told the new screen size.
	 */
	@JavascriptInterface
	public void setViewerStatus() {
		xcViewAPI
				.layoutXCContent(webView.getResources().getConfiguration().orientation, actionBarHeight);
		double doubleIntegerHelper = 0;
		if ((xcViewAPI.actualWidth * xcViewAPI.actualHeight > doubleIntegerHelper)
				&& (webView != null)) {
			FrameLayout.LayoutParams FPlayoutParams = new
					FrameLayout.LayoutParams((int) xcViewAPI.actualWidth, (int) xcViewAPI.actualHeight);
			FPlayoutParams.setMargins((int) xcViewAPI.x, (int) xcViewAPI.y, 0, 0);
			webView.setLayoutParams(FPlayoutParams);
			// Push the computed scale into the WebView's internal zoom manager
			try {
				// The zoom manager is looked up directly on WebView first; when that field does
				// not exist, it is looked up inside the object held in WebView's mProvider field.
				// Any other reflection failure is logged and the zoom is left unchanged.
				Field mProvider = WebView.class.getDeclaredField("mZoomManager");
				mProvider.setAccessible(true);
				Object ccbi2 = mProvider.get(webView);
				setScaleFactor(mProvider, ccbi2);
			} catch (SecurityException e) {
				XCUtility.log(Log.ERROR, TAG, e.getMessage(), xcdViewerActivity);
			} catch (IllegalArgumentException e) {
				XCUtility.log(Log.ERROR, TAG, e.getMessage(), xcdViewerActivity);
			} catch (IllegalAccessException e) {
				XCUtility.log(Log.ERROR, TAG, e.getMessage(), xcdViewerActivity);
			} catch (NoSuchFieldException e) {
				Field mProvider;
				try {
					mProvider = WebView.class.getDeclaredField("mProvider");
					mProvider.setAccessible(true);
					Object ccbi = mProvider.get(webView);
					Field mProvider2 = ccbi.getClass().getDeclaredField(
							"mZoomManager");
					mProvider2.setAccessible(true);
					Object ccbi2 = mProvider2.get(ccbi);
					setScaleFactor(mProvider2, ccbi2);
				} catch (Exception e1) {
					XCUtility.log(Log.ERROR, TAG, e.getMessage(),
							xcdViewerActivity);
				}
			}

			webView.simulateSingleTap();
			if (xcViewAPI.actualXCScaleRate > 1) {
				webView.scrollBy(5000, 5000);
			}
			xcViewAPI.lastXCScaleRate = xcViewAPI.actualXCScaleRate;

			double width = 0;
			double height = 0;
			// In fit-to-page mode the page receives the canvas size set by its own script;
			// otherwise it receives the computed WebView size.
			if (xcViewAPI.isInFitToPageMode) {
				width = canvasWidth;
				height = canvasHeight;
			} else if((xcViewAPI.isInFitToPageMode) && !inSwitchStatusMode)
            {
                height = doubleIntegerHelper;
            }
            else{
				width = xcViewAPI.actualWidth;
				height = xcViewAPI.actualHeight;
			}
			// The doubles print with a decimal point, so an 800 by 600 layout sends
			// js_screenSizeChanged(800.0,600.0); the script only calls it when a first viewer
			// exists.
			loadUrl("javascript:if(xcelsius.runtime.ViewerAPI.getFirstViewer()!=null){"
					+ "xcelsius.runtime.ViewerAPI.getFirstViewer().js_screenSizeChanged("
					+ width + "," + height + ")" + ";};");
			
			inSwitchStatusMode = false;
		}
	}

	@JavascriptInterface
	public void setWebviewInteracted(boolean isInteracted) {
		isWebviewInteracted = isInteracted;
	}

	/**
	 * Clears the interaction flag, then toggles the bar on the UI thread: showing it sets the
	 * full-screen icon, hiding it sets the exit icon. Only a pinned bar zeroes actionBarHeight and
	 * triggers a relayout on hide. A null action bar is caught and logged.
	 */
	@SuppressLint("NewApi")
	private void showHideActionBar(final Activity activity) {
        setWebviewInteracted(false);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean refreshLayout = false;
				try {
					ActionBar actionBar = activity.getActionBar();
                    if (actionBar.isShowing()) {
                        actionButton.setBackgroundResource(R.drawable.report_menu_exit_full_screen);
						actionBar.hide();
						if (isActionPin()) {
							actionBarHeight = 0;
							refreshLayout = true;
						}
					} else {
						actionBar.show();
						actionButton.setBackgroundResource(R.drawable.report_menu_full_screen);
					}
					if (refreshLayout) {
						setViewerStatus();
					}
					
				} catch (Exception e) {
					XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), xcdViewerActivity);
				}
			}
		});
	}

	/**
	 * Scales the root view's drawing cache to the computed WebView size and compresses it to a
	 * quality-10 JPEG. The image is written as the OfflineContent thumbnail for mXcelsiusDocID
	 * only when that row exists and has no thumbnail yet, so the first capture is kept; sample
	 * documents are never written.
	 */
	@JavascriptInterface
	public void takeScreenShot() {
		View view = webView.getRootView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);

		if (view.getDrawingCache() != null) {
			Bitmap b = Bitmap.createScaledBitmap(view.getDrawingCache(),
					(int) xcViewAPI.actualWidth, (int) xcViewAPI.actualHeight,
					false);
			if (b != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, 10, bytes);
				byte[] imageByteArray = bytes.toByteArray();
				ContentValues thumbImg = new ContentValues();
				thumbImg.put("thumbImg", imageByteArray);
				Context context = xcdViewerActivity
						.getApplicationContext();
				new ServerDocsTableAdapter(context);
				if (!xcdViewerActivity.isSampleDoc()) {
					String projection[] = { "OfflineContent.thumbImg" };
					String uri = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH + "/"+ mXcelsiusDocID;
					String whereClause = "id = ?";
					String whereArgs[] = { mXcelsiusDocID };
					Cursor cursor1  = xcdViewerActivity.getContentResolver().query(Uri.parse(uri),
							projection,
							whereClause,
							whereArgs, null);

					// Only the first matching row is inspected.
					if (cursor1.getCount()>0)
					{
						cursor1.moveToFirst();
						byte[] db_thumbNailImage = cursor1.getBlob(cursor1
								.getColumnIndex("thumbImg"));
						if (db_thumbNailImage == null) {
							context.getContentResolver().update(Uri.parse(uri), thumbImg, null, null);
						}
					}
					cursor1.close();

				}
				b.recycle();
			}
		}
	}

	/**
	 * Returns the same item after handling. Email captures a screenshot first, then shares it
	 * directly for sample documents or when the last read work-offline preference was on, and
	 * otherwise starts a refresh request with id 12. Annotations capture a screenshot and open the
	 * image editor. Share only marks the WebView as interacted.
	 */
	@JavascriptInterface
	public MenuItem xCelciusMenuItemSelected(MenuItem item, String xcDocID) {
		switch (item.getItemId()) {
		case R.id.xcelcius_email:
			computeReportParametersForSharing();
			if(xcdViewerActivity.isSampleDoc() || isWorkOffline)
			{
				UIUtility.share(xcdViewerActivity.getApplicationContext(),
						xcdViewerActivity, "", screenShotBitmap,
						xcDocID, "currentReportName", "docname",
						MobiDbUtility.isDocFromOffline(), false, "0", 0, "", "",
						0, 7);
			}
			else{
				sendOpenDocURLRequest(12);
			}
			break;
		case R.id.jam:
			jamHelperObj = new JAMHelper(xcdViewerActivity, 7,
					docId, docName);
			jamHelperObj.collaborateWithJAM();
			break;
		case android.R.id.home:
			xcdViewerActivity.onBackPressed();
			XCUtility.log(Log.DEBUG, TAG,
					"Home icon button pressed, event hadneld same as back operation",
					xcdViewerActivity);
			break;
		case R.id.xcelcius_toggle:
			onSwitchViewerStatusCalled(item);
			XCUtility.log(Log.DEBUG, TAG,
					"shoule be fit to screen", xcdViewerActivity);
			break;
		case R.id.info_xc_document:
			// The info dialog reads the offline record when the document is downloaded and the
			// browse-list record otherwise.
			DocInfoDialogFragment docInfoDialogFrag = new DocInfoDialogFragment(
					MobiDbUtility.idDocDownloaded(
							xcdViewerActivity.getApplicationContext(), mXcelsiusDocID) ? MobiDbUtility
									.readOfflineDocsByDocId(
											xcdViewerActivity
													.getApplicationContext(),
											mXcelsiusDocID)
											: MobiDbUtility
													.readAvailableDocsByDocId(
															xcdViewerActivity
																	.getApplicationContext(),
															mXcelsiusDocID), true);
			FragmentTransaction transaction = xcdViewerActivity
					.getSupportFragmentManager().beginTransaction();
			docInfoDialogFrag.show(transaction, "info_dialog");
			break;

		case R.id.addhome_report:
            XCUtility.log(Log.DEBUG, TAG,
                    "add home item pressed", xcdViewerActivity);
			addDocumentToHome();
			break;
		case R.id.xcelcius_annotations:
            XCUtility.log(Log.DEBUG, TAG, "Annotations clicked",
                    xcdViewerActivity);
            computeReportParametersForSharing();
            invokeImageEditor(xcDocID);
			break;
		case R.id.xcelcius_share_report:
			XCUtility.log(Log.DEBUG, TAG, "Share Option Clicked",
					xcdViewerActivity);
			setWebviewInteracted(true);
			break;
		default:
			break;
		}
		return item;
	}

	/**
	 * Sleeps for the given milliseconds off the UI thread, then in onPostExecute acts only if the
	 * user has not touched the WebView: a shown, unpinned action bar is hidden, and otherwise the
	 * bar is shown.
	 */
	private class Task extends AsyncTask<Void, Void, Void> {
		private int time = 0;
		Activity activity;
		private volatile boolean running = true;

		public Task(Activity activity, int time) {
			this.activity = activity;
			this.time = time;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				XCUtility.log(Log.ERROR, TAG,
						Arrays.toString(e.getStackTrace()), xcdViewerActivity);
			}
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			ActionBar actionBar = activity.getActionBar();
			if (!isWebviewInteracted()) {
				if (actionBar.isShowing() && !isActionPin()) {
					setWebviewInteracted(false);
					actionBar.hide();
				} else {
					actionBar.show();
				}
			}
		}

		public void stop() {
			running = false;
		}
	}

	/**
	 * Shows the offline alert through a fragment transaction committed with state loss allowed, so
	 * it still commits after the activity has saved its state. When MobiContext reports a sapbi
	 * URL, the dialog is flagged for it and the flag and custom URL are cleared, so the flag is
	 * consumed by one dialog.
	 */
	private void showOfflineDialog() {
		FragmentTransaction ft = xcdViewerActivity
				.getSupportFragmentManager().beginTransaction();
		OfflineFilterOperationDialogFragment offlineAlert = OfflineFilterOperationDialogFragment
				.newInstance(getResources().getString(
						R.string.offline_alert));
		PreferenceManager.getDefaultSharedPreferences(xcdViewerActivity);
		isSAPURL = ((MobiContext) xcdViewerActivity
				.getApplicationContext()).isSapBiURL();
		if (isSAPURL) {
			offlineAlert.setSapBIUrl(true);
			((MobiContext) xcdViewerActivity
					.getApplicationContext()).setSapBiURL(false);
			isSAPURL = false;
			HomeStartUpActivity.resetCustomURL();
		}
		ft.add(offlineAlert, "Offline");
		ft.commitAllowingStateLoss();
	}
}
