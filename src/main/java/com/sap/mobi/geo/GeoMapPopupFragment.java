/*
 * Shows, inside a dialog, the reports of one or more documents listed in a "||"-separated URL
 * string, one list entry per page. onCreateDialog parses the string into openDocObjects keyed by
 * page position, gathers the requested report names per document in docReportNames, and sends an
 * open request for the entry at currentIndex. Requests run on threadPool and answer through a
 * RequestHandler into responseHandler, which moves document ids from pendingDocIds to loadedDocIds
 * and calls processGeoDocDataRequest when an answer belongs to the page on screen. That method
 * asks ahead for the next few documents, reads report metadata from the document's SQLite store
 * and calls reportSelectedForSmallDevice, which lays out the report parts and fills the view
 * pager. The next and previous buttons, the page picker and the pager all change currentIndex and
 * render through handleSetPageView, and dismissing shuts the pool and deletes the databases listed
 * in MobiDbUtility.docDownloadedFromGeo.
 */
package com.sap.mobi.geo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.DocumentMetadataReport;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.provider.SQLiteDBConstants;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.layout.AutoLayoutHandler;
import com.sap.mobi.layout.CGRect;
import com.sap.mobi.layout.CGSize;
import com.sap.mobi.layout.PageInfo;
import com.sap.mobi.layout.Point;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.threads.DocumentDataThread;
import com.sap.mobi.threads.RefreshThread;
import com.sap.mobi.ui.CustomProgressDialog;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.OfflineFilterOperationDialogFragment;
import com.sap.mobi.ui.PageScrollDialogFragment;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GeoMapPopupFragment extends DialogFragment {

	/**
	 * String being used by the logger to identify the Messages from this class
	 */
	private String TAG;

	/**
	 * Handler to log the message to the log file
	 */
	private static SDMLogger mLogger;
	/**
	 * Parser bound to one document's database. It is replaced whenever another document is shown,
	 * and reportSelectedForSmallDevice resets and reuses it, so it must already point at
	 * open_docID before that call.
	 */
	private SQLiteDBParsing sqLiteDBParsing;
	/**
	 * Reports of open_docID in store order; activeReportIndex indexes into this list.
	 */
	private ArrayList<MetaData> reportMetadatas;
	MetaData selectedReportMetadata;
	/**
	 * Parts of the selected report; setView matches reportPartName against their names and
	 * getLayout turns them into bounds.
	 */
	ArrayList<MetaData> reportParts;
	AutoLayoutHandler autoLayoutHandler;
	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private int activeReportIndex = 0;// default :first report
	private Button pageNumberBtn;
	private String reportPartName;
	/**
	 * Built lazily by getThreadPool and shut down in onDismiss; every open, refresh and data
	 * request runs on it.
	 */
	ThreadPoolExecutor threadPool;
	/**
	 * Document id given to newInstance. It is the base of the first open request, and the
	 * databases of base documents equal to it are never closed or deleted when pages change.
	 */
	private String geo_docID;
	String[] poiUrls = null;
	private String title;
	private SharedPreferences sharedPreferences;
	int themeMode;
	/**
	 * Position in openDocObjects of the page on screen. Each answer compares its document id with
	 * the entry at this position to decide whether to touch the UI or only record the result.
	 */
	int currentIndex = 0;
	int savedIndex = 0;
	/**
	 * Page of the view pager, as opposed to currentIndex, which is the position in the list of
	 * opened entries.
	 */
	private int currentPage;
	/**
	 * Alert dialog box
	 */
	AlertDialog alertDialog;
	private String url;
	private String currentReportName;
	private PageScrollDialogFragment pageScrollDialog = null;
	ImageView fullscreenImage;
	private boolean isWorkOffline = false;
	private boolean isSAPURL = false;
	/**
	 * Passed to each error dialog through setAction.
	 */
	private int action = 4;
	private CustomProgressDialog dialog;
	/**
	 * Set by RequestHandler to the refresh request whose answer is being handled, so
	 * responseHandler reads the matching open URL and document id.
	 */
	private RefreshThread refreshThread;
	/**
	 * Document that the next open request is made relative to; it starts as geo_docID and becomes
	 * open_docID whenever the next or previous button is pressed.
	 */
	private String base_docID;
	private boolean isDocumentDownloaded = false;
	/**
	 * Document whose reports are on screen; processGeoDocDataRequest and
	 * reportSelectedForSmallDevice set it.
	 */
	private String open_docID;
	private DocumentDataThread docDataThread = null;
	private boolean isDocFromGeo = true;
	/**
	 * False only on extra-large tablets. When true, the fullscreen image stays hidden and the
	 * full-screen layout is always used.
	 */
	boolean isSmallDevice = true;
	private Button next_page;
	private Button prev_page;
	Context appContext;
	/**
	 * Toggled by touching the fullscreen image; getLayout and setDialogLayout size everything from
	 * it.
	 */
	boolean isFullScreen = false;
	private CustomViewPager viewPager;

	/**
	 * Documents whose data has arrived; handleSetPageView renders these straight from their
	 * database instead of requesting them again.
	 */
	List<String> loadedDocIds = new ArrayList<String>();
	/**
	 * Documents with a request in flight. Together with loadedDocIds this keeps a document from
	 * being requested twice; addDocId and the failure answers remove entries.
	 */
	List<String> pendingDocIds = new ArrayList<String>();
	/**
	 * Maps each document id to its requested report names joined by commas; built in
	 * onCreateDialog and read by handleOpenContent.
	 */
	HashMap<String, String> docReportNames = new HashMap<String, String>();
	/**
	 * Keys run from 0 to size minus 1 without gaps, because onCreateDialog renumbers the entries,
	 * so get(currentIndex) works like a list lookup.
	 */
	LinkedHashMap<Integer, GeoOpenDocObject> openDocObjects = new LinkedHashMap<Integer, GeoOpenDocObject>();

	View rootView;

	/**
	 * Runs the answers of every request. The whole switch sits under alertDialog.isShowing(), so
	 * once the dialog is gone every message is dropped. The document id is read from refreshThread
	 * or docDataThread, which RequestHandler points at the answering request just before calling
	 * in.
	 */
	Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (alertDialog.isShowing()) {
				String errorMsg = null;
				switch (msg.what) {

				// The document is recorded as loaded for any page, but it is rendered only if it
				// is the entry on screen; answers for look-ahead documents just fill loadedDocIds.
				case 9:
					String docId = docDataThread.getmDocId();
					// Add docId to Loaded List
					addDocId(docId);
					if (openDocObjects.get(currentIndex).getDoc_id()
							.equals(docId)) {
						showProgessDialog();
						processGeoDocDataRequest(docId);
						clearDialog();
					}
					break;

				// Dropping the id from pendingDocIds lets a later visit to that page request it
				// again; the error is shown only for the page on screen.
				case 10:
					clearDialog();
					String docId1 = docDataThread.getmDocId();
					if (pendingDocIds.contains(docId1)) {
						pendingDocIds.remove(docId1);
					}
					errorMsg = msg.getData().getString("docOpenFailure");
					if (!openDocObjects.get(currentIndex).getDoc_id()
							.equals(docId1)) {
						break;
					}
					if (errorMsg != null) {
						showErrorDialog(errorMsg);
					} else {
						showErrorDialog(getResources()
								.getString(R.string.mob06031));
					}
					break;

				// Unlike the other failures, this error is shown whatever page is on screen.
				case 41:
					clearDialog();
					if (docDataThread == null) {
						return;
					}
					String docId2 = docDataThread.getmDocId();
					if (pendingDocIds.contains(docId2)) {
						pendingDocIds.remove(docId2);
					}

					errorMsg = docDataThread.getErrMsg();
					if (errorMsg != null) {
						showErrorDialog(errorMsg);
					} else {
						showErrorDialog(getResources()
								.getString(R.string.mob06022));
					}
					break;
				// The refresh answered with an open URL; afterOpenDocRefResponse decides between
				// showing a local copy and fetching metadata.
				case 18:
					String openDocId = refreshThread.getOpenDocId();
					if (openDocObjects.get(currentIndex).getDoc_id()
							.equals(openDocId)) {
						showProgessDialog();
					}
					afterOpenDocRefResponse(refreshThread.getOpenDocUrl(),
							base_docID, openDocId);
					break;
				case 19:
					clearDialog();
					openDocId = refreshThread.getOpenDocId();
					if (pendingDocIds.contains(openDocId)) {
						pendingDocIds.remove(openDocId);
					}
					if (openDocObjects.get(currentIndex).getDoc_id()
							.equals(openDocId)) {
						showErrorDialog(getResources().getString(
								R.string.doc_not_found));
					}

					break;

				// Only raises the progress dialog for the page on screen; nothing else changes.
				case 29:
					docId = docDataThread.getmDocId();
					if (openDocObjects.get(currentIndex).getDoc_id()
							.equals(docId)) {
						showProgessDialog();
					}
					break;
				// A failed refresh still shows the document when a downloaded copy of the current
				// entry exists; the error appears only when none does. The test is a substring
				// match of the entry's id inside the refresh URL.
				case 17:
					clearDialog();
					if (msg.obj != null) {
						errorMsg = msg.obj.toString();
					}
					String openDocUrlref = refreshThread.getOpenDocUrl();
					refreshThread = null;
					if (openDocUrlref.contains(openDocObjects.get(currentIndex)
							.getDoc_id())) {
						if (MobiDbUtility.idDocDownloaded(getActivity()
								.getApplicationContext(), openDocObjects.get(
								currentIndex).getDoc_id())) {
							processGeoDocDataRequest(openDocObjects.get(
									currentIndex).getDoc_id());
							return;
						} else {
							if (errorMsg != null) {
								showErrorDialog(errorMsg);
							} else {
								showErrorDialog(getResources().getString(
										R.string.mob06031));
							}
						}
					} 
					break;
				// Same handling as the case above, except that the progress dialog is not
				// dismissed first.
				case 35:
					if (msg.obj != null) {
						errorMsg = msg.obj.toString();
					}

					String openDocUrl = refreshThread.getOpenDocUrl();
					refreshThread = null;

					if (openDocUrl.contains(openDocObjects.get(currentIndex)
							.getDoc_id())) {
						if (MobiDbUtility.idDocDownloaded(getActivity()
								.getApplicationContext(), openDocObjects.get(
								currentIndex).getDoc_id())) {
							processGeoDocDataRequest(openDocObjects.get(
									currentIndex).getDoc_id());
							return;
						} else {
							if (errorMsg != null) {
								showErrorDialog(errorMsg);
							} else {
								showErrorDialog(getResources().getString(
										R.string.mob06031));
							}
						}
					}

					break;
				// Chains a second data request for the same document, limited to the report ids
				// that handleOpenContent picks from the document's report list. A fresh
				// RequestHandler is bound to the new thread so its answers carry it.
				case 12: {
					docId = docDataThread.getmDocId();
					if (openDocObjects.get(currentIndex).getDoc_id()
							.equals(docId)) {
						showProgessDialog();
					}

					DocumentInformation docInfo = docDataThread.docInfoResult.documentInformation;
					String reportIds1 = handleOpenContent(docInfo, docId);

					RequestHandler answers = new RequestHandler();
					docDataThread = new DocumentDataThread(docId,
							4, reportIds1,
							getActivity(), answers, false, true);
					answers.request = docDataThread;

					threadPool.execute(docDataThread);
					break;

				}
				}
			}
		}
	};

	/**
	 * Hands the answers of one request to responseHandler with refreshThread or docDataThread set
	 * to that request, so that look-ahead requests in flight together each answer for their own
	 * document.
	 */
	private class RequestHandler extends Handler {
		/**
		 * The refresh or data request whose answers this handler delivers.
		 */
		Thread request;
		/** The document a refresh request asks for; once the refresh fails it is pending no more. */
		String docId;

		@Override
		public void handleMessage(Message msg) {
			if (request instanceof RefreshThread) {
				refreshThread = (RefreshThread) request;
				if (msg.what == 17 || msg.what == 19 || msg.what == 35) {
					pendingDocIds.remove(docId);
				}
			} else {
				docDataThread = (DocumentDataThread) request;
			}
			// Calls handleMessage directly instead of posting, so responseHandler runs at once
			// while refreshThread or docDataThread still refers to this request.
			responseHandler.handleMessage(msg);
		}
	}

	/**
	 * After a refresh answer, either shows a stored copy or falls through to
	 * sendDocumentMetaDataRequest at the end. A URL carrying sInstance, sRefresh=Y or sRefresh=y
	 * always asks for fresh data. Working offline, any path that would need the server shows the
	 * offline dialog and returns instead.
	 */
	private void afterOpenDocRefResponse(String url, String baseDocId,
			String openDocId) {

		if (openDocObjects.get(currentIndex).getDoc_id().equals(openDocId)) {
			showProgessDialog();
		}
		// Same document as the base with no refresh flag in the URL: its data is already local, so
		// it is shown directly.
		if (baseDocId.equals(openDocId)
				&& !(url.contains("sInstance") || url.contains("sRefresh=Y") || url
						.contains("sRefresh=y"))) {
			if (openDocObjects.get(currentIndex).getDoc_id().equals(openDocId)) {
				processGeoDocDataRequest(baseDocId);
			}
		} else {
			if (!baseDocId.equals(openDocId)) {
				DocumentDetail detail = MobiDbUtility
						.readAvailableDocsByDocId(getActivity()
								.getApplicationContext(), openDocId);
				if (detail != null) {
					// Base document downloaded: a target that is not downloaded is fetched when
					// online, a downloaded target with a refresh flag is decrypted and then
					// fetched again, and a downloaded target without one is decrypted and shown
					// from its store.
					if (MobiDbUtility.idDocDownloaded(getActivity()
							.getApplicationContext(), baseDocId)) {
						// Need to open existing document from SQLite for open close
						// i.e view opened last time
						isDocumentDownloaded = MobiDbUtility.idDocDownloaded(
								getActivity().getApplicationContext(), openDocId);

						if (!isDocumentDownloaded) {
							if (isWorkOffline) {
								if (openDocObjects.get(currentIndex).getDoc_id()
										.equals(openDocId)) {
									clearDialog();
									showOfflineDialog();
								}
								return;
							}
						} else {

							if (url.contains("sInstance") || url.contains("sRefresh=Y")
									|| url.contains("sRefresh=y")) {
								if (isWorkOffline) {
									if (openDocObjects.get(currentIndex).getDoc_id()
											.equals(openDocId)) {
										clearDialog();
										showOfflineDialog();
									}
									return;
								}

								Utility.decriptDocumentFile(getActivity(),
										4, openDocId, detail.getType());
							} else {

								if (openDocObjects.get(currentIndex).getDoc_id()
										.equals(openDocId)) {

									Utility.decriptDocumentFile(getActivity(),
											4, openDocId, detail.getType());
									processGeoDocDataRequest(openDocId);

								}
								return;

							}

						}

					} else {

						// Base document not downloaded: a downloaded target is decrypted; with a
						// refresh flag it is fetched again, otherwise it is shown locally with
						// setDocFromOffline(true). A target that is not downloaded is fetched.
						isDocumentDownloaded = MobiDbUtility.idDocDownloaded(
								getActivity().getApplicationContext(), openDocId);

						if (isDocumentDownloaded) {

							if (url.contains("sInstance")
									|| url.contains("sRefresh=Y")
									|| url.contains("sRefresh=y")) {

								Utility.decriptDocumentFile(getActivity(),
										4, openDocId, detail.getType());
							} else {

								if (openDocObjects.get(currentIndex).getDoc_id()
										.equals(openDocId)) {

									Utility.decriptDocumentFile(getActivity(),
											4, openDocId, detail.getType());
									MobiDbUtility.setDocFromOffline(true);
									sqLiteDBParsing = new SQLiteDBParsing(
											getActivity()
													.getApplicationContext(),
											openDocId);
									processGeoDocDataRequest(openDocId);
								}
								return;
							}

						}
					}

				}
			} else if (isWorkOffline) {
				if (openDocObjects.get(currentIndex).getDoc_id()
						.equals(openDocId)) {
					clearDialog();
					showOfflineDialog();
				}
				return;
			}
			// Every path that did not return ends here, including a target with no record among
			// the available documents.
			sendDocumentMetaDataRequest(R.string.mesg_opening_document,
					4, false, openDocId);
		}
	}

	/**
	 * Dismisses the progress dialog and, on tablets, shows the fullscreen image again, because
	 * showProgessDialog hides it.
	 */
	private void clearDialog() {

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				if (!isSmallDevice) {
					fullscreenImage.setVisibility(View.VISIBLE);
				}

			}

		}

	}

	/**
	 * The database is closed before it is deleted, and the handler is then reset.
	 */
	private void deleteDocsfromDB(String docID) {

		SQLiteDBParsing sqLiteDBParsing = new SQLiteDBParsing(
				getActivity().getApplicationContext(), docID);
		sqLiteDBParsing.getSqLiteDBHandler().closeSQLiteDB();
		sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
		sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

	}

	/**
	 * Lays out the report parts inside the space the dialog gives them. With a 1280 by 800 display
	 * and no full screen, the design area is 1280 - 320 - 30 = 930 by 800 - 200 = 600. In full
	 * screen, 55 dp and 30 dp converted to pixels are taken off the width and height.
	 */
	private AutoLayoutHandler getLayout(ArrayList<MetaData> mobileMetaDatas,
			int repoId, boolean isSmallDevice) {

		int defaultDWidth = UIUtility
				.getDeviceDisplayWidth(getActivity().getApplicationContext());

		int defaultDHeight = UIUtility.getDeviceDisplayHeight(getActivity(), false);
		int designWidth = 0;
		int designHeight = 0;
		if (!isFullScreen) {
			designWidth = defaultDWidth - (defaultDWidth / 4) - 30;
			designHeight = defaultDHeight - defaultDHeight / 4;

		} else {
			
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 55, appContext.getResources()
							.getDisplayMetrics());
			
			int veryImpPadding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, appContext.getResources()
							.getDisplayMetrics());

			designWidth = defaultDWidth - padding;
			designHeight = defaultDHeight - veryImpPadding;
		}
		// give the first section report part the full design width
		for (MetaData metaData : mobileMetaDatas) {

			if (metaData.getType() == SQLiteDBConstants.ReportMetaData.FREECELL	&& metaData.isSectionRP()) {
				metaData.setWidth(designWidth);
				break;
			}
		}
		// collect the bounds of all report parts that are not sections
		ArrayList<ReportPartBound> reportpartBounds = new ArrayList<ReportPartBound>();
		for (MetaData metaData : mobileMetaDatas) {
			// The test is on type alone, so every FREECELL part is left out of the layout, whether
			// or not isSectionRP is set.
			if ((metaData.getType() != SQLiteDBConstants.ReportMetaData.FREECELL)) {
				int width = metaData.getWidth();
				int height = metaData.getHeight();

				CGRect csr = new CGRect();
				Point point = new Point();
				point.setX(metaData.getXoffset());
				point.setY(metaData.getYoffset());
				CGSize size = new CGSize();
				size.setHeight(height);
				size.setWidth(width);
				csr.setOrigin(point);
				csr.setSize(size);

				ReportPartBound partBound = new ReportPartBound(
						metaData.getContentid(), csr, width, height,
						metaData.getType(), 1, metaData.getId(),
						metaData.getParent_id());
				reportpartBounds.add(partBound);
			}
		}

		AutoLayoutHandler alhObj = new AutoLayoutHandler(reportpartBounds,
				open_docID, designWidth, designHeight, false);
		// defineLayout splits the bounds into pages, which setView reads through getPageInfos.
		alhObj.defineLayout();
		return alhObj;
	}

	/**
	 * Builds the comma-separated ids of the reports to fetch for docID. The first report is taken
	 * when the stored names contain "FR" or its own name; later reports only by name. Matching is
	 * substring-based: for names "Sales,Costs" and reports Sales(1), Map(2), Costs(3) the result
	 * is "1,3". Returns "" when docInfo is null or no names were recorded.
	 */
	private String handleOpenContent(DocumentInformation docInfo, String docID) {
		String strReportId = "";
		String reports = docReportNames.get(docID);

		if (docInfo != null && reports != null) {
			boolean isFirst = true;
			Iterator<DocumentMetadataReport> reportListItr = docInfo
					.getReportList().iterator();

			while (reportListItr.hasNext()) {

				DocumentMetadataReport report = reportListItr.next();
				if (isFirst) {
					if ((reports.indexOf("FR")) != -1) {
						strReportId += report.getReportId();
					} else {
						if ((reports.indexOf(report.getReportName())) != -1) {
							strReportId += report.getReportId();
						} 
					}
					isFirst = false;
					
				} else {
					if ((reports.indexOf(report.getReportName())) != -1) {
						// Keeps the list free of a leading comma when the first report was not
						// taken.
						if (strReportId.equals("")) {
							strReportId += report.getReportId();
						} else {
							strReportId += "," + report.getReportId();
						}
					}
				}
			}
		}
		return strReportId;
	}

	/**
	 * Renders the entry at currentIndex after navigation. The same document is only re-seeked or
	 * re-parsed; a document never requested is requested relative to base_docID; a pending one
	 * just keeps the progress dialog up until its answer arrives; a loaded one is read from its
	 * database after the previous store is closed.
	 */
	private void handleSetPageView() {

		showProgessDialog();
		GeoOpenDocObject docObj = openDocObjects.get(currentIndex);

		if (docObj.getDoc_id().equals(open_docID)) {
			// Same report as before: the existing layout is kept and only the page holding the
			// wanted part is selected.
			if (docObj.getReportName().equals(currentReportName)) {
				reportPartName = docObj.getReportPartName();
				setView(autoLayoutHandler);
			} else {
				currentReportName = docObj.getReportName();
				reportPartName = docObj.getReportPartName();
				sqLiteDBParsing = new SQLiteDBParsing(getActivity()
						.getApplicationContext(), open_docID);
				reportMetadatas = sqLiteDBParsing.getReports();
				List<String> reportNames = new ArrayList<String>();
				for (MetaData metaData : reportMetadatas) {
					reportNames.add(metaData.getName());
				}
				// A document with no reports gets an error dialog and nothing is rendered.
				if (reportMetadatas.size() == 0) {
					ErrorDialogFragment errDlgFrag = new ErrorDialogFragment(
							getActivity().getApplicationContext(), getResources()
									.getString(R.string.mob06021));
					FragmentTransaction fragTransObj = getActivity().getSupportFragmentManager().beginTransaction();
					fragTransObj.add(errDlgFrag, "err_dlg");
					fragTransObj.commitAllowingStateLoss();

				} else {
					if (reportNames.contains(currentReportName)) {
						activeReportIndex = reportNames
								.indexOf(currentReportName);

					} else {
						currentReportName = reportNames.get(0);
					}
					reportSelectedForSmallDevice(activeReportIndex);
				}
			}

		} else if (!loadedDocIds.contains(docObj.getDoc_id())
				&& !pendingDocIds.contains(docObj.getDoc_id())) {
			sendOpenDocRequest(docObj, base_docID);
		} else if (!loadedDocIds.contains(docObj.getDoc_id())
				&& pendingDocIds.contains(docObj.getDoc_id())) {
			showProgessDialog();
		} else {
			SQLiteDBParsing sqOld = new SQLiteDBParsing(getActivity()
					.getApplicationContext(), open_docID);
			sqOld.getSqLiteDBHandler().closeSQLiteDB();
			sqOld.getSqLiteDBHandler().resetHandler();
			processGeoDocDataRequest(docObj.getDoc_id());

		}

	}

	/**
	 * Values are stored in fields rather than in an arguments Bundle, so a fragment recreated by
	 * the system lacks them; onCreate dismisses such a fragment for this reason.
	 */
	public static GeoMapPopupFragment newInstance(String title,
			String docNodeId, String url) {
		GeoMapPopupFragment f = new GeoMapPopupFragment();

	    
		f.title = title;
		f.geo_docID = docNodeId;
		f.url = url;
		return f;
	}

	/**
	 * Deletes the database of every document that sendDocumentMetaDataRequest recorded.
	 */
	private void performDBClose() {
		for (String docId : MobiDbUtility.docDownloadedFromGeo) {
			deleteDocsfromDB(docId);
		}

	}

	/**
	 * Renders docID for the entry at currentIndex and first asks ahead for the entries at the next
	 * three positions, skipping any that repeat a document already checked or are loaded or
	 * pending. For documents A, A, B, C, D at index 0, B and C are requested and D is not looked
	 * at. Look-ahead requests use the current document as their base.
	 */
	private void processGeoDocDataRequest(String docID) {

		showProgessDialog();
		open_docID = docID;
		GeoOpenDocObject docObj = openDocObjects.get(currentIndex);
		currentReportName = docObj.getReportName();
		reportPartName = docObj.getReportPartName();

		// request the next (up to three) distinct documents ahead of time
		if (currentIndex < openDocObjects.size()-1) {
			GeoOpenDocObject docObj2 = openDocObjects.get(currentIndex + 1);

			if (!docObj.getDoc_id().equals(docObj2.getDoc_id())
					&& !loadedDocIds.contains(docObj2.getDoc_id())
					&& !pendingDocIds.contains(docObj2.getDoc_id())) {
				sendOpenDocRequest(docObj2, docObj.getDoc_id());

			}
			if (currentIndex < openDocObjects.size() - 2) {
				GeoOpenDocObject docObj3 = openDocObjects.get(currentIndex + 2);
				if (!docObj.getDoc_id().equals(docObj3.getDoc_id())
						&& !docObj2.getDoc_id().equals(docObj3.getDoc_id())
						&& !loadedDocIds.contains(docObj3.getDoc_id())
						&& !pendingDocIds.contains(docObj3.getDoc_id())) {
					sendOpenDocRequest(docObj3, docObj.getDoc_id());

				}
				
				if (currentIndex < openDocObjects.size() - 3) {
					GeoOpenDocObject docObj4 = openDocObjects.get(currentIndex + 3);
					if (!docObj.getDoc_id().equals(docObj4.getDoc_id())
							&& !docObj2.getDoc_id().equals(docObj4.getDoc_id())
							&& !docObj3.getDoc_id().equals(docObj4.getDoc_id())
							&& !loadedDocIds.contains(docObj4.getDoc_id())
							&& !pendingDocIds.contains(docObj4.getDoc_id())) {
						sendOpenDocRequest(docObj4, docObj.getDoc_id());

					}
				}
			}
		}

		sqLiteDBParsing = new SQLiteDBParsing(getActivity()
				.getApplicationContext(), open_docID);
		reportMetadatas = sqLiteDBParsing.getReports();
		List<String> reportNames = new ArrayList<String>();
		for (MetaData metaData : reportMetadatas) {
			reportNames.add(metaData.getName());
		}
		if (reportMetadatas.size() == 0) {
			ErrorDialogFragment errDlgFrag = new ErrorDialogFragment(
					getActivity().getApplicationContext(), getResources()
							.getString(R.string.mob06021));
			FragmentTransaction fragTransObj = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragTransObj.add(errDlgFrag, "err_dlg");
			fragTransObj.commitAllowingStateLoss();
		} else {
			// A report name missing from the document falls back to its first report.
			if (reportNames.contains(docObj.getReportName())) {
				activeReportIndex = reportNames.indexOf(docObj.getReportName());
			} else {
				activeReportIndex = 0;
				currentReportName = reportNames.get(0);
			}
			reportSelectedForSmallDevice(activeReportIndex);
		}

		clearDialog();

	}

	/**
	 * Sizes the dialog window to three quarters of the display, for example 960 by 600 on a 1280
	 * by 800 display, or to the full width and the height minus 30 in full screen.
	 */
	private void setDialogLayout() {
		int defaultDWidth = UIUtility
				.getDeviceDisplayWidth(getActivity().getApplicationContext());
		int defaultDHeight = UIUtility.getDeviceDisplayHeight(getActivity(), false);

		if (Build.VERSION.RELEASE.equals("3.1")) {

			defaultDHeight =defaultDHeight + 135;
		
		} 
		if (!isFullScreen) {
			alertDialog.getWindow().setLayout(
					defaultDWidth - (defaultDWidth / 4),
					defaultDHeight - (defaultDHeight / 4));
		} else {
			alertDialog.getWindow().setLayout(defaultDWidth,
					defaultDHeight - 30);
		}
	}

	/**
	 * Selects the pager page that holds the wanted report part, then refreshes the footer. The
	 * first part is the default, and a part whose name, with '+' replaced by a space, equals
	 * reportPartName overrides it. If no page holds the part, the pager stays where it is.
	 */
	private void setView(AutoLayoutHandler autoLayoutHandler) {
		int partId = 0;
		boolean isFound = false;

		for (int i = 0; i < reportParts.size(); i++) {
			String rpName = reportParts.get(i).getName();
			rpName = rpName.replace('+', ' ');
			if (i == 0) {
				partId = reportParts.get(i).getContentid();
			}
			if (rpName.equals(reportPartName)) {
				partId = reportParts.get(i).getContentid();
				break;
			}

		}
		// Now get pageinfo for the part id received from earlier step

		List<PageInfo> pageInfos = autoLayoutHandler
				.getPageInfos();
		for (int i = 0; i < pageInfos.size(); i++) {
			PageInfo pageInfo = pageInfos.get(i);
			ArrayList<ArrayList<ReportPartBound>> lineArray = pageInfo
					.getLines();
			Iterator<ArrayList<ReportPartBound>> itrPageToLineArray = lineArray
					.iterator();
			while (itrPageToLineArray.hasNext()) {
				ArrayList<ReportPartBound> iRBounds = itrPageToLineArray
						.next();

				for (ReportPartBound partBound : iRBounds) {
					// Only the first page holding the part is used; the labelled breaks leave all
					// three loops.
					if (partBound.getKey() == partId) {
						currentPage = i;
						viewPager.setCurrentItem(currentPage);
						isFound = true;
						break;
					}
				}
				if (isFound) {
					break;
				}
			}
			if (isFound) {
				break;
			}

		}
		pageNumberBtn = (Button) rootView.findViewById(R.id.geo_page_number);
		next_page = (Button) rootView.findViewById(R.id.next);
		prev_page = (Button) rootView.findViewById(R.id.prev);
		next_page.setVisibility(View.VISIBLE);
		prev_page.setVisibility(View.VISIBLE);

		// The label counts opened entries, not pager pages: entry 2 of 5 reads " 2/5" after the
		// page word.
		int size = openDocObjects.size();
		if (size == 1) {
			pageNumberBtn.setText(getResources().getString(R.string.page)
					+ " 1/1");
		} else {
			pageNumberBtn.setText(getResources().getString(R.string.page)
					+ " " + (currentIndex + 1) + "/" + size);
		}
		if (currentIndex == openDocObjects.size() - 1) {

			next_page.setVisibility(View.GONE);

		} else if (currentIndex == 0) {
			prev_page.setVisibility(View.GONE);

		}
		clearDialog();

	}

	/**
	 * The error dialog cannot be cancelled and is committed with state loss allowed, so it still
	 * appears if the activity has saved its state.
	 */
	private void showErrorDialog(String message) {

		if (!isSmallDevice) {
			fullscreenImage.setVisibility(View.GONE);
		}
		FragmentTransaction fragTransObj = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ErrorDialogFragment errDlgFrag = new ErrorDialogFragment(getActivity()
				.getApplicationContext(), message);
		errDlgFrag.setCancelable(false);
		fragTransObj.add(errDlgFrag, "err_dlg");
		fragTransObj.commitAllowingStateLoss();
		errDlgFrag.setAction(action);

	}

	private void showOfflineDialog() {

		if (!isSmallDevice) {
			fullscreenImage.setVisibility(View.GONE);
		}

		FragmentTransaction fragMngr = getActivity().getSupportFragmentManager()
				.beginTransaction();

		OfflineFilterOperationDialogFragment frag = OfflineFilterOperationDialogFragment
				.newInstance(getResources().getString(R.string.offline_alert));

		// The flag is cleared in both the fragment and the application context and the custom URL
		// is reset, so this happens for one offline dialog only.
		if (isSAPURL) {
			frag.setSapBIUrl(true);
			MobiContext appContext = (MobiContext) getActivity()
					.getApplicationContext();
			appContext.setSapBiURL(false);
			isSAPURL = false;
			HomeStartUpActivity.resetCustomURL();

		}

		fragMngr.add(frag, "Offline");
		fragMngr.commitAllowingStateLoss();

	}

	/**
	 * Any progress dialog still showing is dismissed first, so dialog always holds the one on
	 * screen.
	 */
	private void showProgessDialog() {

		if (dialog != null) {
			if (dialog.isShowing()) {
				clearDialog();

			}

		}

		dialog = CustomProgressDialog.show(getActivity(), "", "");

		if (!isSmallDevice) {
			fullscreenImage.setVisibility(View.GONE);
		}

	}

	/**
	 * Called when a document's data arrives; moves it from pending to loaded.
	 */
	public void addDocId(String docId) {
		loadedDocIds.add(docId);
		pendingDocIds.remove(docId);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public String[] getPoiUrl() {
		return poiUrls;
	}

	public ThreadPoolExecutor getThreadPool() {

		if (threadPool == null) {
			LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

			// With an unbounded LinkedBlockingQueue the pool only starts threads up to the core
			// size of one. The maximum of four is never reached because the queue never fills,
			// so extra requests wait in the queue instead. The requests share the one
			// ServiceConnector, which holds a single response, so they run one at a time.
			threadPool = new ThreadPoolExecutor(1,
					4,
					100L,
					TimeUnit.SECONDS, queue);
		}

		return threadPool;
	}

	/**
	 * Steps currentIndex by num (+1 or -1) and renders the new entry; a step past either end is
	 * ignored, for example +1 at index 2 of 3 entries.
	 */
	public void handleViewFromViewPager(int num) {
		if (currentIndex == openDocObjects.size() - 1 && num == +1) {
			return;
		}

		if (currentIndex == 0 && num == -1) {
			return;
		}

		currentIndex = currentIndex + num;

		handleSetPageView();

	}

	/**
	 * Resizes the dialog and lays the report out again, but only once a document has been parsed,
	 * since reportSelectedForSmallDevice needs sqLiteDBParsing and reportMetadatas.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setDialogLayout();
		if (sqLiteDBParsing != null) {
			reportSelectedForSmallDevice(activeReportIndex);
		}

	}

	/**
	 * Dismisses the dialog when the fragment is recreated from a saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds and shows the dialog right away through builder.show(). On a fresh start it also
	 * reads the settings, parses the URL list and sends the first open request; when restored from
	 * saved state it only reattaches the view.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		ContextThemeWrapper wrapper = null;
		if (UIUtility.isGingerBread()) {
			wrapper = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		} else {
			wrapper = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Black_NoTitleBar);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);

		LayoutInflater inflater = (LayoutInflater) wrapper
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootView = inflater.inflate(R.layout.geomap_popup_fragment, null);

		if (savedInstanceState == null) {
			appContext = getActivity().getApplicationContext();
			fullscreenImage = (ImageView) rootView
					.findViewById(R.id.fullscreenImg);
			showProgessDialog();
			View headerView = rootView.findViewById(R.id.Header);
			TextView textView = (TextView) headerView
					.findViewById(R.id.documentname);
			textView.setText(title);

			/**
			 * Geo report viewpager footer next page and prev page button
			 */
			pageNumberBtn = (Button) rootView.findViewById(R.id.geo_page_number);
			next_page = (Button) rootView.findViewById(R.id.next);
			prev_page = (Button) rootView.findViewById(R.id.prev);
			next_page.setVisibility(View.GONE);
			prev_page.setVisibility(View.GONE);

			fullscreenImage.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Switching mode resizes the window and redoes the layout for the new design
					// area.
					isFullScreen = !isFullScreen;
					setDialogLayout();
					reportSelectedForSmallDevice(activeReportIndex);
					return false;
				}
			});

			/**
			 * String being used by the logger to identify the Messages from
			 * this class
			 */

			TAG = getActivity().getPackageName() + "."
					+ this.getClass().getName() + " :::: ";
			mLogger = SDMLogger.getInstance(getActivity());
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			/**
			 * Flag to check whether work offline checkbox has been checked or
			 * not in the settings page to specify whether the current user it
			 * online user or offline user
			 */
			isWorkOffline = sharedPreferences.getBoolean("work_offline", false);
			/**
			 * Boolean flag read from the application context telling whether
			 * a SAP BI URL is in use.
			 */
			isSAPURL = ((MobiContext) getActivity().getApplicationContext())
					.isSapBiURL();
			isSmallDevice = !UIUtility.isHoneycombXlargeTablet(getActivity());
			if (isSmallDevice) {
				fullscreenImage.setVisibility(View.GONE);
				// Phones always use the full-screen layout and have no toggle.
				isFullScreen = true;
			}

			builder.setView(rootView);
			alertDialog = builder.show();

			setDialogLayout();

			// Entries without a document id are dropped and the rest are renumbered with j, so
			// "a||b||c" where b has no id gives keys 0 for a and 1 for c.
			String[] temp = url.split("\\|\\|");
			GeoOpenDocObject oldDocObj = null;
			int j = 0;
			String reportIds = "";
			for (int i = 0; i < temp.length; i++) {

				GeoOpenDocObject geoOpenDocObj = GeoUtility
						.createOpenDocObject(temp[i], mLogger, i);
				if (geoOpenDocObj.getDoc_id() != null) {
					geoOpenDocObj.setPosition(j);

					openDocObjects.put(j, geoOpenDocObj);
					j++;
					// collect the report names requested per document
					if (oldDocObj == null) {

						reportIds += geoOpenDocObj.getReportName();
						docReportNames.put(geoOpenDocObj.getDoc_id(), reportIds);
						reportIds = "";
					} else {
						if (geoOpenDocObj.getDoc_id().equals(oldDocObj.getDoc_id())
								&& !geoOpenDocObj.getReportName().equals(oldDocObj
										.getReportName())) {
							reportIds += "," + geoOpenDocObj.getReportName();
						} else {
							if (!docReportNames.containsKey(oldDocObj
									.getDoc_id())) {

								docReportNames.put(oldDocObj.getDoc_id(),
										reportIds);

							} else {
								docReportNames.put(oldDocObj.getDoc_id(),
										docReportNames.get(oldDocObj
										.getDoc_id()) + "," + reportIds);
							}
							reportIds = "" + geoOpenDocObj
									.getReportName();

						}
					}

					oldDocObj = geoOpenDocObj;

				}
			}

			// Flushes the run of the last document, which the loop itself never stores.
			if (oldDocObj != null) {
				String prevNames = docReportNames.get(oldDocObj.getDoc_id());
				docReportNames.put(oldDocObj.getDoc_id(), prevNames == null
						? reportIds : prevNames + "," + reportIds);
			}

			threadPool = getThreadPool();

			// The first open request is made relative to the document the popup was created for.
			base_docID = geo_docID;

			if (openDocObjects != null && openDocObjects.size() > 0) {
				sendOpenDocRequest(openDocObjects.get(currentIndex), geo_docID);
			} else {
				// Shown when no entry in the URL string had a document id.
				showErrorDialog(getResources().getString(R.string.mob06031));
			}

		} else {
			builder.setView(rootView);
			alertDialog = builder.show();
			setDialogLayout();
		}
		return alertDialog;
	}

	/**
	 * Shuts down the thread pool and removes the databases of the documents
	 * opened from the map.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (getActivity() != null) {

			if (threadPool != null) {
				threadPool.shutdown();
			}
			performDBClose();
			MobiDbUtility.docDownloadedFromGeo.clear();
		}

	}


	/**
	 * Parses report reportIndex of open_docID and shows it in the pager. It needs reportMetadatas
	 * and sqLiteDBParsing already loaded for the entry at currentIndex, and reportIndex must be
	 * within reportMetadatas. Listeners are set again on each call, replacing the earlier ones.
	 */
	public void reportSelectedForSmallDevice(int reportIndex) {

		showProgessDialog();
		GeoOpenDocObject docObj = openDocObjects.get(currentIndex);
		open_docID = docObj.getDoc_id();
		currentReportName = docObj.getReportName();
		reportPartName = docObj.getReportPartName();
		selectedReportMetadata = reportMetadatas.get(reportIndex);
		sqLiteDBParsing.reset();
		sqLiteDBParsing.setNonMobileDesign(true);
		reportParts = sqLiteDBParsing.getReportParts(selectedReportMetadata
				.getContentid());
		sqLiteDBParsing.parseDB(selectedReportMetadata, reportParts);
		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.geo_report_holder_pager_footer);

		// Theme 0 gives the white footer and pager, 1 the black; any other value leaves the footer
		// background unchanged and gives a black pager.
		themeMode = sharedPreferences.getInt("theme", 0);
		switch (themeMode) {
		case 0:
			ll.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.document_pageselector_white_bg));
			break;
		case 1:
			ll.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.document_pageselector_black_bg));
			break;
		}

		autoLayoutHandler = getLayout(reportParts,
				selectedReportMetadata.getContentid(), isSmallDevice);
		mobiReportHolderMobileAdapter = new MobiReportHolderSmallDeviceAdapter(
				getActivity(), autoLayoutHandler, sqLiteDBParsing, null);

		// Lets the activity follow the device orientation again while the report is shown.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		viewPager = (CustomViewPager) rootView.findViewById(R.id.geo_report_pager);
		if(viewPager != null) {
			
			viewPager.setSwipEnabled(true);
			viewPager.setGeopopup(this);
			viewPager.setIsDocFromGeo(isDocFromGeo);
			ll.setVisibility(View.VISIBLE);
			if (themeMode == 0) {
				viewPager.setBackgroundColor(Color.WHITE);
			} else {
				viewPager.setBackgroundColor(Color.BLACK);
			}

			mobiReportHolderMobileAdapter.setDocformGeoMap(true);
			mobiReportHolderMobileAdapter.setGeofullscreen(isFullScreen);
			mobiReportHolderMobileAdapter.setAlertDialog(alertDialog);		
			viewPager.setAdapter(mobiReportHolderMobileAdapter);
			setView(autoLayoutHandler);

		}

		pageNumberBtn = (Button) rootView.findViewById(R.id.geo_page_number);
		next_page = (Button) rootView.findViewById(R.id.next);
		prev_page = (Button) rootView.findViewById(R.id.prev);
		next_page.setVisibility(View.VISIBLE);
		prev_page.setVisibility(View.VISIBLE);

		// With one entry, or on the last one, there is no next page; on the first there is no
		// previous page.
		if (currentIndex >= openDocObjects.size()-1
				|| openDocObjects.size() == 1) {
			next_page.setVisibility(View.GONE);
		}

		if (currentIndex < 1) {
			prev_page.setVisibility(View.GONE);
		}

		next_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				prev_page.setVisibility(View.VISIBLE);
				if (currentIndex == openDocObjects.size()-2) {
					next_page.setVisibility(View.GONE);
				}
				currentIndex = currentIndex + 1;
				// The document on screen becomes the base, so the next open request is resolved
				// relative to it.
				base_docID = open_docID;
				handleSetPageView();

			}
		});

		prev_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				next_page.setVisibility(View.VISIBLE);
				if (currentIndex == 1) {
					prev_page.setVisibility(View.GONE);
				}
				currentIndex = currentIndex - 1;

				base_docID = open_docID;
				handleSetPageView();

			}
		});
		int size = openDocObjects.size();
		if (size == 1) {
			pageNumberBtn.setText(getResources().getString(R.string.page)
					+ " 1/1");
		} else {
			pageNumberBtn.setText(getResources().getString(R.string.page)
					+ " " + (currentIndex + 1) + "/" + size);
		}

		pageNumberBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The page picker is offered only on devices that are not extra-large tablets, and
				// only when there are at least two entries.
				if (!UIUtility.isHoneycombXlargeTablet(appContext)) {
						
					if (openDocObjects.size() < 2) {
						return;
					}
					FragmentTransaction fragMngr = getActivity().getSupportFragmentManager()
							.beginTransaction();
					pageScrollDialog = PageScrollDialogFragment
							.newInstance(appContext);
					pageScrollDialog.setCurrentPageNumber(currentIndex);
					pageScrollDialog.setMaxNumberOfPages(openDocObjects.size());
					pageScrollDialog
							.setOnDismissListener(new PageScrollDialogFragment.OnDismissListener() {
								@Override
								public void onDismiss() {

									// The picked number becomes the new entry index and that entry
									// is rendered.
									currentIndex = pageScrollDialog.getPageNum();
									handleSetPageView();

								}
							});
					fragMngr.add(pageScrollDialog, "PageScroll");
					fragMngr.commitAllowingStateLoss();

				}
			}
		});

		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

					// Keeps the label and the buttons tied to currentIndex while swiping, and
					// tells the adapter which pager page is current.
					pageNumberBtn.setText(getResources().getString(R.string.page)
							+ " " + (currentIndex + 1) + "/"
							+ openDocObjects.size());

					currentPage = viewPager.getCurrentItem();

					next_page.setVisibility(View.VISIBLE);
					prev_page.setVisibility(View.VISIBLE);

					if (currentIndex == 0) {
						prev_page.setVisibility(View.GONE);
					}
					if (currentIndex == openDocObjects.size()-1) {
						next_page.setVisibility(View.GONE);
					}

					mobiReportHolderMobileAdapter
							.setCurrentPageNumber(currentPage);

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}


			});
		}
		clearDialog();
	}

	/**
	 * Records documentId in docDownloadedFromGeo so that onDismiss deletes its database, then
	 * starts a data request. With action 4 the request is for documentId; with any other action it
	 * is for geo_docID.
	 */
	public void sendDocumentMetaDataRequest(int messageId, int action,
			boolean isChainedThread, String documentId) {

		MobiDbUtility.addToDownloadedDocFromGeo(documentId);
		if (openDocObjects.get(currentIndex).getDoc_id().equals(documentId)) {
			showProgessDialog();
		}

		RequestHandler answers = new RequestHandler();
		if (action == 4) {
			docDataThread = new DocumentDataThread(documentId, action,
					getActivity(), answers);
		} else {

			docDataThread = new DocumentDataThread(geo_docID, action,
					getActivity(), answers);
		}
		answers.request = docDataThread;

		threadPool.execute(docDataThread);
	}

	/**
	 * Opens one URL entry, either on screen or as a look-ahead. Work is done only for the current
	 * position, except that online a refresh request is also sent for look-ahead entries. A
	 * same-document URL without refresh flags is shown from its existing store. Offline, only a
	 * stored copy can be shown. Online, a refresh request is used unless the URL uses sIDType=CUID
	 * without refresh flags and a stored copy exists. Any exception is logged and swallowed.
	 */
	public void sendOpenDocRequest(GeoOpenDocObject geoOpenDocObj,
			String base_docId) {
		try {
			String urlx = "../openDocument.jsp?" + geoOpenDocObj.getUrl();
			if (geoOpenDocObj.getPosition() == currentIndex) {
				showProgessDialog();
			}

			if (urlx.toLowerCase(Locale.ENGLISH).contains(
					"OpenDocument".toLowerCase(Locale.ENGLISH))
					|| urlx.toLowerCase(Locale.ENGLISH).contains(
							"opendoc".toLowerCase(Locale.ENGLISH))) {
				boolean isSameID = false;
				String doc_id = geoOpenDocObj.getDoc_id();
				// An empty id yields the not-found error for the page on screen and nothing for a
				// look-ahead entry.
				if (!doc_id.equals("")) {
					if (doc_id.equals(base_docId)
							&& ((!urlx.contains("sInstance")
									&& !urlx.contains("sRefresh=Y") && !urlx
									.contains("sRefresh=y")))) {
						isSameID = true;
					}

					if (isWorkOffline) {
						// Offline Part of the code

						DocumentDetail documentDetail = MobiDbUtility
								.readOfflineDocsByDocId(getActivity().getApplicationContext(), doc_id);
						if (documentDetail != null && documentDetail.getName() != null) {

							if (geoOpenDocObj.getPosition() == this.currentIndex) {

								Utility.decriptDocumentFile(getActivity(),
										4, doc_id,
										documentDetail.getType());
								sqLiteDBParsing = null;
								// The previous base document's store is deleted unless it is the
								// target itself or the document the popup opened with.
								if (!base_docId.equals(doc_id)
										&& !base_docId.equals(geo_docID)) {
									sqLiteDBParsing = new SQLiteDBParsing(
											getActivity(), base_docId);
									sqLiteDBParsing.getSqLiteDBHandler()
											.closeSQLiteDB();
									sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
									sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
								}

								sqLiteDBParsing = new SQLiteDBParsing(
										getActivity(), doc_id);
								showProgessDialog();
								processGeoDocDataRequest(doc_id);
								if(dialog != null) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}							
								}

							}

						} else if (geoOpenDocObj.getPosition() == currentIndex) {
							// document is not available offline
							clearDialog();
							showOfflineDialog();
						}

					} else {

						if (!isSameID) {

							if (!urlx.contains("sIDType=CUID")
									|| (urlx.contains("sRefresh=Y")
											|| urlx.contains("sRefresh=y") || urlx
												.contains("sInstance"))) {
								if (geoOpenDocObj.getPosition() == currentIndex) {
									showProgessDialog();
								}
								// The previous base store is closed and reset, but not deleted,
								// before the refresh starts.
								if (!base_docId.equals(doc_id)
										&& !base_docId.equals(geo_docID)) {
									SQLiteDBParsing sqOld = new SQLiteDBParsing(
											getActivity()
													.getApplicationContext(),
											base_docId);
									sqOld.getSqLiteDBHandler().closeSQLiteDB();
									sqOld.getSqLiteDBHandler().resetHandler();
								}

								RequestHandler answers = new RequestHandler();
								refreshThread = new RefreshThread(base_docId,
										urlx, null, getActivity(),
										answers);
								answers.request = refreshThread;
								answers.docId = doc_id;
								threadPool.execute(refreshThread);
								// Marked pending so that handleSetPageView and the look-ahead loop
								// do not request this document again while the refresh runs.
								pendingDocIds.add(doc_id);
								return;
							} else {
								DocumentDetail documentDetail = MobiDbUtility
										.readOfflineDocsByDocId(getActivity()
												.getApplicationContext(), doc_id);
								if (documentDetail == null || documentDetail.getName() == null) {

									if (openDocObjects.get(currentIndex).getDoc_id()
											.equals(doc_id)) {
										showProgessDialog();
									}
									if (!base_docId.equals(doc_id)
											&& !base_docId.equals(geo_docID)) {
										SQLiteDBParsing sqOld = new SQLiteDBParsing(
												getActivity()
														.getApplicationContext(),
												base_docId);
										sqOld.getSqLiteDBHandler()
												.closeSQLiteDB();
										sqOld.getSqLiteDBHandler()
												.resetHandler();
									}

									RequestHandler answers = new RequestHandler();
									refreshThread = new RefreshThread(
											base_docId, urlx, null, getActivity(),
											answers);
									answers.request = refreshThread;
									answers.docId = doc_id;
									threadPool.execute(refreshThread);
									pendingDocIds.add(doc_id);
									return;
								}

								// A look-ahead entry with a stored copy is not opened now; it is
								// handled when its page comes on screen.
								if (geoOpenDocObj.getPosition() != currentIndex) {
									return;
								}
								if (!base_docId.equals(doc_id)
										&& !base_docId.equals(geo_docID)) {
									SQLiteDBParsing sqOld = new SQLiteDBParsing(
											getActivity()
													.getApplicationContext(),
											base_docId);
									sqOld.getSqLiteDBHandler().closeSQLiteDB();
									sqOld.getSqLiteDBHandler().resetHandler();
								}
								Utility.decriptDocumentFile(getActivity(),
										4, doc_id, documentDetail.getType());
								sqLiteDBParsing = null;
								sqLiteDBParsing = new SQLiteDBParsing(
										getActivity().getApplicationContext(),
										doc_id);
								showProgessDialog();
								processGeoDocDataRequest(doc_id);

							}

						} else {
							if (geoOpenDocObj.getPosition() == currentIndex) {
								showProgessDialog();
								processGeoDocDataRequest(doc_id);
							} else {
								return;
							}
						}
						clearDialog();
					}
				} else {
					if (geoOpenDocObj.getPosition() == currentIndex) {
						clearDialog();
						showErrorDialog(getResources().getString(
								R.string.doc_not_found));
					} else {
						return;
					}
				}

			} else if (urlx.toLowerCase(Locale.ENGLISH).contains(
					"http://".toLowerCase(Locale.ENGLISH))
					|| urlx.toLowerCase(Locale.ENGLISH).contains(
							"https".toLowerCase(Locale.ENGLISH))) {
				Intent geoNavigationIntent = new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse(urlx));
				startActivity(geoNavigationIntent);
			}

		} catch (Exception e) {
			mLogger.e(TAG, e.getLocalizedMessage());
		}

	}

	public void setPoiUrl(String[] poiUrl) {
		this.poiUrls = poiUrl;
	}

}
