/*
 * Turns an opendoc link into the start of the viewer that matches the linked document's type. A
 * caller fills the fields through the six-argument constructor and the setters (URL, canvas size,
 * flash vars, extra parameters, hyperlink). It then calls processTokens with the URL's query
 * tokens and processOpendocUrl to dispatch. processOpendocUrl switches on documentType and either
 * builds an Intent for an XCD, Zen, Lumx, PDF or hyperlink viewer, or hands report-holder
 * documents to startNewIntentForOpenDoc, which adds instance and refresh handling. Instance state
 * is also written into static MobiDbUtility settings as a side effect.
 */
package com.sap.mobi.providers;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.ui.MobiReportHolder;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import com.sap.mobi.viewer.hyperlink.HyperlinkViewerActivity;
import com.sap.mobi.viewer.lumx.LumxViewerActivity;
import com.sap.mobi.viewer.pdf.PdfViewerActivity;
import com.sap.mobi.viewer.xcelsius.XCConstants;
import com.sap.mobi.viewer.xcelsius.XCDViewerActivity;
import com.sap.mobi.viewer.zen.ZenViewerActivity;

import java.io.File;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;

public class HandleOpendocRequest {

	private long connId, canvasWidth, canvasHeight;
	private int documentType;
	private BaseViewerActivity activity;
	private String openDocId, flashVars, url, dId, docName;
	private String urlDocId, currentReportName, instanceId;
	private HashMap<String, String> extraParams;
	private boolean isTargetDocumentOffline, isSourceDocumentOffline,
			isExistingDoc, isDocSecure, isOpendocInstance;
	private String TAG=HandleOpendocRequest.class.getSimpleName();
	/**
	 * Null until setHyperlinkUrl is called; the hyperlink branch of processOpendocUrl falls back
	 * to url while it is null.
	 */
	private String hyperlinkURL = null;
	
	public long getConnId() {
		return connId;
	}
	public String getDocName() {
		return docName;
	}
	public String getUrlDocId() {
		return urlDocId;
	}
	public String getCurrentReportName() {
		return currentReportName;
	}
	public boolean isExistingDoc() {
		return isExistingDoc;
	}
	public String getdId() {
		return dId;
	}
	public String getUrl() {
		return url;
	}
	public boolean isDocSecure() {
		return isDocSecure;
	}

	public HashMap<String, String> getExtraParams() {
		return extraParams;
	}

	public long getCanvasWidth() {
		return canvasWidth;
	}

	public long getCanvasHeight() {
		return canvasHeight;
	}

	public boolean isSourceDocumentOffline() {
		return isSourceDocumentOffline;
	}

	public boolean isTargetDocumentOffline() {
		return isTargetDocumentOffline;
	}

	public int getDocumentType() {
		return documentType;
	}

	public String getOpenDocId() {
		return openDocId;
	}

	public String getFlashVars() {
		return flashVars;
	}
	
	public String getHyperlinkUrl() {
		return hyperlinkURL;
	}

	public String getInstanceId() {
		return instanceId;
	}

	/**
	 * Leaves activity null, and no setter assigns it, so an object built this way can only carry
	 * data; getOldInstanceId and processOpendocUrl need the other constructor.
	 */
	public HandleOpendocRequest() {
	}

	public HandleOpendocRequest(BaseViewerActivity activity, int documentType,
			String openDocId, String docName,
			boolean isSourceDocumentOffline, boolean isTargetDocumentOffline) {
		this.documentType = documentType;
		this.activity = activity;
		this.openDocId = openDocId;
		this.docName = docName;
		this.isTargetDocumentOffline = isTargetDocumentOffline;
		this.isSourceDocumentOffline = isSourceDocumentOffline;
	}
	
	/**
	 * Opens a new InstanceInfoTableAdapter on each call and returns the instance id stored for
	 * docId under the current connection, or an empty string when none is stored or the lookup
	 * fails.
	 */
	public String getOldInstanceId(String docId){
		InstanceInfoTableAdapter adapter = new InstanceInfoTableAdapter(activity);
		return adapter.getOldInstanceIdFromDb(docId);
		
	}

	/**
	 * Marks the intent as an instance document and decides whether the
	 * instance is read from the local instance file or fetched again.
	 * 
	 * @param docDetail
	 * @param intent
	 * @return the updated intent
	 */
	private Intent openInstanceDocument(DocumentDetail docDetail, Intent intent) {
		// check if instance is downloaded for the document.
			String instanceId = getOldInstanceId(docDetail.getId());
			String newInstanceId = null;
			boolean instanceChanged = false; // flag to set if there is change in instance id.
		// When not working offline, the instance id is taken from the available-docs row for
		// openDocId; when offline, the id already held in docDetail is used.
		if(!PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
				.getBoolean("work_offline", false)){
			DocumentDetail docDetails = MobiDbUtility
					.readAvailableDocsByDocId(
							activity.getApplicationContext(), openDocId);
			newInstanceId = docDetails.getInstanceId();
		} else {
			newInstanceId = docDetail.getInstanceId();
		}
		/*
		 * 1. check if change is instance ID.
		 * 2. check if the instance file exists.
		 */
		if(instanceId != null && newInstanceId !=null && !instanceId.equals(newInstanceId)){
			// A stored empty string (no row) differs from any non-null new id, so a first open
			// counts as changed too, e.g. stored "" against new "7" gives true.
			instanceChanged = true;
		}
		// The downloaded flag chooses the folder, <database dir>/<connId>/offline/instance or
		// <database dir>/<connId>/instance, and the same choice sets the MobiContext mode below.
		boolean isDocDownloaded = MobiDbUtility.idDocDownloaded(
				activity.getApplicationContext(), docDetail.getId());
		long connectionId = ((MobiContext) activity.getApplicationContext())
				.getConnDtl().getId();
		String instancePath = null;
		File instanceFile = null;
		if (isDocDownloaded) {
			instanceFile = new File(
					activity.getApplicationContext()
							.getDatabasePath(docDetail.getId()).getParent()
							+ "/"
							+ String.valueOf(connectionId)
							+ "/offline/instance");
		} else {
			instanceFile = new File(
					activity.getApplicationContext()
							.getDatabasePath(docDetail.getId()).getParent()
							+ "/"
							+ String.valueOf(connectionId)
							+ "/instance");
		}
		if (null != instanceFile) {
			// The cached file is named docId_instanceId with the stored id, e.g. doc "AB1" with
			// stored instance "7" is looked up as .../instance/AB1_7.
			instancePath = instanceFile.getAbsolutePath() + "/"
					+ docDetail.getId() + "_" + instanceId;
			boolean exist = new File(instancePath).exists();
		if (isDocDownloaded) {
			((MobiContext) activity.getApplicationContext()).setMode("/offline/instance");
		} else {
			((MobiContext) activity.getApplicationContext()).setMode("/instance");
			// Only documents that are not downloaded get downloadInstance=false.
			intent.putExtra("downloadInstance", false);
		}
		intent.putExtra("isInstanceDocument", true);
		MobiDbUtility.setInstanceDoc(true);
		// isInstancefrom is 1 when the stored instance file exists and the id is unchanged, and 2
		// otherwise.
		if (!instanceChanged && exist) {
			// instance file available locally, read from there
			intent.putExtra("isInstanceDownloaded", true);
			intent.putExtra("isInstancefrom", 1);
		} else {
			// instance not available locally or changed
			intent.putExtra("isInstanceDownloaded",
					false);
			intent.putExtra("isInstancefrom", 2);
			MobiDbUtility.setInstanceId(instanceId);
			// After this swap, the setInstanceId call below stores the new id; on the local-read
			// path it stores the old one.
			instanceId = newInstanceId;
		}
		MobiDbUtility.setInstanceId(instanceId);
		} // end of if block of instanceFile null check.
		return intent;
	}

	/**
	 * Scans the URL's key=value tokens, matching by substring. The report name is URL-decoded,
	 * iDocID sets urlDocId, and a token containing sIDType=CUID marks the document as existing
	 * when urlDocId equals dId and url asks for neither sInstance nor sRefresh=Y/y. dId and url
	 * must be set beforehand, and iDocID must come before sIDType in the array for that match to
	 * see it.
	 */
	public void processTokens(String tokens[]) {
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].contains("sReportName")) {
				String[] reportName = tokens[i].split("=");
				try {
					// For example, sReportName=Sales%20Q1 gives "Sales Q1"; a token without '='
					// throws inside the try and is only logged.
					setCurrentReportName(URLDecoder.decode(reportName[1],
							"UTF-8"));
				} catch (Exception e) {
					MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				}
			} else if (tokens[i].contains("iDocID")) {
				// extracting docid from opendocument url.
				String[] docIdToken = tokens[i].split("=");
				// An iDocID token without a value leaves urlDocId unchanged.
				if (docIdToken.length > 1) {
					setUrlDocId(docIdToken[1]);
				}
			} else if (tokens[i].contains("sIDType=CUID")) {

				if (urlDocId != null
						&& urlDocId.equals(dId)
						&& url != null
						&& (!url.contains("sInstance") && !url
								.contains("sRefresh=Y"))
						&& !url.contains("sRefresh=y")) {
					// set isExistingDoc true to bring existing doc viewer
					// baseviewer if found using iDocID, docid.
					setExistingDoc(true);
				}
			}
		}

	}

	/**
	 * Opens the document of an opendoc URL in the report holder.
	 */
	private void startNewIntentForOpenDoc(DocumentDetail docDetail,
			String openDocURL) {
		// Always starts MobiReportHolder; when both docDetail and openDocId are null, the intent
		// carries no extras.
		Intent intent = new Intent(activity, MobiReportHolder.class);
		// If document detail is null, check if previous doc id is available.
		if (docDetail == null && openDocId != null) {
			// The document is not found locally, so the holder gets the id and the URL with
			// refresh requested.
			intent.putExtra("docIdSelected",
					openDocId);
			intent.putExtra("isRefreshRequired", true);
			intent.putExtra("openDocumentURL", openDocURL);

		} else if (docDetail != null) {
			boolean isDocDownloaded = MobiDbUtility.idDocDownloaded(
			activity.getApplicationContext(), docDetail.getId());

			intent.putExtra("isSampleDocIdSelected", false);
			intent.putExtra("docIdSelected",
					docDetail.getId());
			intent.putExtra("docNameSelected",
					docDetail.getName());
			intent.putExtra("isDocumentDownloaded", isDocDownloaded);
			
			// snapshot details
			intent.putExtra("isSnapShotArtifact",
					docDetail.isSnapshotArtifact());
			intent.putExtra("snapshotParentDocId",
					docDetail.getParent());
			intent.putExtra("reportIndex", docDetail.getReportIndex());
			// is_pv_instance is true only for a snapshot that was created from an instance and
			// carries an instance id.
			if(docDetail.getInstanceId()!=null && docDetail.isSnapshotCreateFromInstance()){
				intent.putExtra("is_pv_instance", true);
			}else{
				intent.putExtra("is_pv_instance", false);
			}
			MobiDbUtility.setDocFromOffline(isDocDownloaded);

			MobiDbUtility.setSnapShotArtifact(docDetail
					.isSnapshotArtifact());

		// An sInstance URL passes the intent through openInstanceDocument, which adds instance
		// flags and updates MobiDbUtility's instance id.
		if (openDocURL.contains("sInstance")) {
			intent = openInstanceDocument(docDetail,
					intent);
		} // end for instancedoc check.
		// Any explicit sRefresh value, Y or N in either case, forwards the URL with
		// isRefreshRequired=true; without sRefresh, the stored document opens as is.
		if (openDocURL.contains("sRefresh=Y")
				|| openDocURL.contains("sRefresh=y")
				|| openDocURL.contains("sRefresh=N")
		|| openDocURL.contains("sRefresh=n")) {
			intent.putExtra("isRefreshRequired", true);
			intent.putExtra("openDocumentURL", openDocURL);
		}
		}
		activity.startActivity(intent);
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public void setExistingDoc(boolean isExistingDoc) {
		this.isExistingDoc = isExistingDoc;
	}

	public void setDocSecure(boolean isDocSecure) {
		this.isDocSecure = isDocSecure;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlDocId(String urlDocId) {
		this.urlDocId = urlDocId;
	}

	public void setCanvasWidth(long canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public void setCanvasHeight(long canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public void setExtraParams(HashMap<String, String> extraParams) {
		this.extraParams = extraParams;
	}

	public void setConnId(long connId) {
		this.connId = connId;
	}

	public void setCurrentReportName(String currentReportName) {
		this.currentReportName = currentReportName;
	}

	public void setTargetDocumentOffline(boolean isTargetDocumentOffline) {
		this.isTargetDocumentOffline = isTargetDocumentOffline;
	}

	public void setSourceDocumentOffline(boolean isSourceDocumentOffline) {
		this.isSourceDocumentOffline = isSourceDocumentOffline;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public void setOpenDocId(String openDocId) {
		this.openDocId = openDocId;
	}

	public void setFlashVars(String flashVars) {
		this.flashVars = flashVars;
	}
	
	public void setHyperlinkUrl(String url) {
		this.hyperlinkURL = url;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setOpendocInstance(boolean flag) {
		this.isOpendocInstance = flag;
	}

	public boolean isOpendocInstance() {
		return isOpendocInstance;
	}

	/*
	 * A Lumx document (type 102) that can't be shown is treated as
	 * unsupported (type -1).
	 */
	private void preProcessOpenDocURL() {
		if (102 == documentType) {
			if (Utility.isUnsupportedLumxDoc(openDocId, (MobiContext) (activity
					.getApplicationContext()))) {
				documentType = -1;
			}
		}
	}

	/**
	 * Call after the fields are set. preProcessOpenDocURL may first turn an unsupported Lumx
	 * document into -1, sending it to the default branch. Branches that build an intent break to
	 * the shared startActivity at the end. The report-holder, PDF, unsupported and in-place
	 * hyperlink branches return early.
	 */
	public void processOpendocUrl() {
		Intent intent = null;
		preProcessOpenDocURL();
		switch (documentType) {
		case 7: // Xcelsius
			intent = new Intent(activity, XCDViewerActivity.class);
			intent.putExtra("docIdSelected",
					openDocId);
			intent.putExtra("docNameSelected",
					docName);
			intent.putExtra("isDocumentDownloaded",
					isTargetDocumentOffline);
			intent.putExtra("isSourceDownloaded",
					isSourceDocumentOffline);
			// isDocumentSecure is added only when true, so non-secure documents carry no such
			// extra.
			if (isDocSecure)
				intent.putExtra("isDocumentSecure",
						isDocSecure);
			intent.putExtra("xcFlashVars",
					flashVars);
			// The product tests both sides at once: 1024x768 gives 786432 and is passed on, while
			// a width of 0 gives 0 and the XC defaults are used.
			long size = canvasWidth * canvasHeight;
			if (size > 0) {
				intent.putExtra("xcSelectedCanvasHeight",
						canvasHeight);
				intent.putExtra("xcSelectedCanvasWidth",
						canvasWidth);
			} else {
				intent.putExtra("xcSelectedCanvasHeight",
						XCConstants.XC_DEFAULT_CANVASHEIGHT);
				intent.putExtra("xcSelectedCanvasWidth",
						XCConstants.XC_DEFAULT_CANVASWIDTH);
			}
			break;

		case 5: // Zen
			intent = new Intent(activity, ZenViewerActivity.class);
			intent.putExtra("docIdSelected",
					openDocId);
			intent.putExtra("docNameSelected",
					docName);
			intent.putExtra("isDocumentDownloaded",
					isTargetDocumentOffline);
			intent.putExtra("isSourceDownloaded",
					isSourceDocumentOffline);
			if (isDocSecure)
				intent.putExtra("isDocumentSecure",
						isDocSecure);
			intent.putExtra("extraParamsForOpenDoc",
					extraParams);
			break;

		case 102: // Lumx
			intent = new Intent(activity, LumxViewerActivity.class);
			intent.putExtra("docIdSelected",
					openDocId);
			intent.putExtra("docNameSelected",
					docName);
			intent.putExtra("isDocumentDownloaded",
					isTargetDocumentOffline);
			intent.putExtra("isSourceDownloaded",
					isSourceDocumentOffline);
			if (isDocSecure)
				intent.putExtra("isDocumentSecure",
						isDocSecure);
			break;

		case 1: // opened in the report holder
			DocumentDetail documentdetails = MobiDbUtility
					.readAvailableDocsByDocId(
							activity.getApplicationContext(), openDocId);
			startNewIntentForOpenDoc(documentdetails, url);
			return;

		// Below Lollipop the PDF viewer is not used and the link is reported as unsupported. Here
		// the source-downloaded flag is looked up for openDocId instead of taken from
		// isSourceDocumentOffline.
		case 21: // PDF, needs API level 21
			if (Constants.sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				boolean isCurrentSrcDocumnetDownloaded = MobiDbUtility
						.idDocDownloaded(
								(MobiContext) activity.getApplicationContext(),
								openDocId);
				intent = new Intent(activity, PdfViewerActivity.class);
				intent.putExtra("docIdSelected",
						openDocId);
				intent.putExtra("docNameSelected",
						docName);
				intent.putExtra("isDocumentDownloaded",
						isTargetDocumentOffline);
				intent.putExtra("isSourceDownloaded",
						isCurrentSrcDocumnetDownloaded);
				activity.startActivity(intent);
				return;
			}
			UIUtility.showDialogForUnsupportedLinkedDocument(activity,
					false);
			activity.handleInvalidOpenDocTap();
			return;

		case 8: // Hyperlink
			// The test is an exact class match, so a subclass of HyperlinkViewerActivity takes the
			// new-intent path. Inside the hyperlink viewer, the link is parsed in place; with no
			// hyperlink URL set, url is used and web view is switched on.
			if (activity.getClass().equals(HyperlinkViewerActivity.class)) {
				// This condition will be satisfied if we are opening hyperlink
				// from within hyperlink viewer.
				if(hyperlinkURL == null) {
					((HyperlinkViewerActivity) activity).setOpenInWebView(true);
					hyperlinkURL = url;
				}
				((HyperlinkViewerActivity) activity).parseHyperlinkUrl(openDocId, docName,
						isTargetDocumentOffline, isSourceDocumentOffline,
						hyperlinkURL);
				return;
			} else {
				intent = new Intent(activity, HyperlinkViewerActivity.class);
				intent.putExtra("docIdSelected",
						openDocId);
				intent.putExtra("docNameSelected",
						docName);
				intent.putExtra("isDocumentDownloaded",
						isTargetDocumentOffline);
				intent.putExtra("isSourceDownloaded",
						isSourceDocumentOffline);
				// The fallback to url is kept on this object, so later calls see it as
				// hyperlinkURL.
				if(hyperlinkURL == null) {
					hyperlinkURL = url;
				}
				intent.putExtra("hyperlink",
						hyperlinkURL);
				if (isDocSecure)
					intent.putExtra("isDocumentSecure",
							isDocSecure);
				break;
			}

		default:
			UIUtility.showDialogForUnsupportedLinkedDocument(activity,
					false);
			activity.handleInvalidOpenDocTap();
			return;
		}
		activity.startActivity(intent);
	}
}
