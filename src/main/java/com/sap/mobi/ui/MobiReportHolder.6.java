package com.sap.mobi.ui;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.Document;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.FormTarget;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MobiReportHolder extends BaseViewerActivity {

	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;

	private int isInstancefrom;
	
	private String TAG;
	private SDMLogger mLogger;

	private Menu menu;
	
	// Variable to store the filter metadata
	private HashMap<Integer, ArrayList<FilterElement>> reportFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private HashMap<Integer, ArrayList<FilterElement>> blockFilters = new HashMap<Integer, ArrayList<FilterElement>>();

	private HashMap<String,ArrayList<FilterElement>> reportElementLinkingFilters = new HashMap<String, ArrayList<FilterElement>>();

	private SQLiteDBParsing sqLiteDBParsing;
	private SQLiteDBHandler sqLiteDBHandler;
	private String docId = null;
	private int currentPage;
	private ArrayList<MetaData> reportMetadatas;
	private static boolean isWorkOffline;
	private MenuItem reportPartFilterItem = null;
	private String snapshotParentDocId = null;
	private boolean isRefreshOpenDoc = false;
	private boolean isDocFromOffline = false;
	private boolean isInstanceDoc = false;

	public String currentReportName = "";
	private boolean isSnapshotArtifact = false;

	private int activeReportIndex = 0;
	private int actionOnReportPartId = 0;
	private String docName = "Document Name";

	private ArrayList<Form> reportForms = new ArrayList<Form>();
	private HashMap<Integer, ArrayList<Form>> blockForms = new HashMap<Integer, ArrayList<Form>>();

	private boolean hasReportFilters = false;
	private boolean hasReportPartFilters = false;
	private boolean isRefreshReport = false;

	private boolean isMobileDesignCategory = false;

	private boolean isSAPURL = false;

	private HashMap<Integer, Form> reportElementLinkingForm = new HashMap<Integer,Form>(); 

	private HashMap<Integer,ArrayList<String>> sectionIds = new HashMap<Integer,ArrayList<String>>();

	/**
	 * Method used to update the name for the report displayed.
	 * 
	 * @param url
	 */
	private void updateReportName(String url) {
		try {
			if (url != null) {
				if (url.contains("sReportName")) {
					String[] split = url.split("&");

					for (int i = 0; i < split.length; i++) {
						// Only the first sReportName parameter is used. A parameter with no "="
						// value throws inside the inner try and is only logged, leaving the
						// current name unchanged.
						if (split[i].contains("sReportName")) {
							String[] split2 = split[i].split("=");
							try {
								currentReportName = URLDecoder.decode(split2[1],
										"UTF-8");
							} catch (Exception e) {
								mLogger.e(TAG, e.getLocalizedMessage());
							}
							break;
						}
					}
				} else {
					// Without sReportName, URLs are only handled while working offline; online
					// they are ignored.
					if (MobiReportHolder.isWorkOffline) {
						if (url.contains("sIDType=CUID")) {
							// A CUID URL asking for a refresh cannot be served offline, so an
							// error dialog is shown instead.
							if ((url.contains("sRefresh=Y")) || (url.contains("sRefresh=y"))) {
								String regError = MobiReportHolder.this
										.getResources().getString(
												R.string.mob06021);
								showErrorDialog(regError);
							} else {
								String[] split = url.split("&");
								String[] split2 = null;
								for (int i = 0; i < split.length; i++) {
									if (split[i].contains("iDocID")) {
										split2 = split[i].split("=");
										break;
									}
								}
								DocumentDetail doc = MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(),split2[1]);
								// The document loads only when a stored offline copy with a name
								// exists for the iDocID value.
								if (doc != null && doc.getName() != null) {
									docName = doc.getName();
									processDocDataRequest(split2[1]);
								} else {
									String regError = MobiReportHolder.this
											.getResources().getString(
													R.string.mob06021);
									showErrorDialog(regError);
								}
							}
						} else {
							// Non-CUID OpenDocument links are not supported offline.
							if (url.contains("OpenDocument")) {
								String regError = MobiReportHolder.this
										.getResources().getString(
												R.string.mob06021);
								showErrorDialog(regError);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			mLogger.e(TAG, e.getLocalizedMessage());
		}

	}

	/**
	 * Deletes the offline database file with the given name.
	 */
	protected void deleteOfflineDocFile(String databaseName) {
		long connId = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		// The database path for docId is used only for its parent directory. Offline files live in
		// <databases dir>/<connId>/offline/<databaseName>.
		File appDBPath = getDatabasePath(docId);
		File outputDirectory = new File(appDBPath.getParent() + "/" + connId
				+ "/offline/" + databaseName);
		String path = outputDirectory.getAbsolutePath();
		if (outputDirectory.exists()) {
			deleteDatabase(path);
		}
	}

	/**
	 * Resets the database and instance state of the opened report.
	 */
	protected void resetReportState(String docIdFromXML, String userId) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		String docID = docId;

		SQLiteDBParsing sqLiteDBParsing2 = new SQLiteDBParsing(
				getApplicationContext(), docID);

		// The database is closed before it is deleted, and the handler is reset last so it does
		// not keep the removed database.
		sqLiteDBParsing2.getSqLiteDBHandler().closeSQLiteDB();
		sqLiteDBParsing2.getSqLiteDBHandler().deleteDB();
		sqLiteDBParsing2.getSqLiteDBHandler().resetHandler();

		// Instance rows are removed only when the report was opened as an instance (isInstancefrom
		// == 1).
		if (isInstancefrom == 1) {

			String instanceID = MobiDbUtility.getInstanceId();
			InstanceInfoTableAdapter instanceInfoTableAdapter = new InstanceInfoTableAdapter(
					this);
			instanceInfoTableAdapter.deleteInstanceDocsbyInstanceId(instanceID);

		}

		if (isInstanceDoc) {
			MobiDbUtility.setInstanceDoc(false);
		}
	}

	/**
	 * Completes or cancels a refresh of the report, then reloads the document data.
	 * 
	 * @param isRefreshed
	 */
	protected void refreshReport(boolean isRefreshed) {
		isRefreshReport = false;
		String tmpFolderName = "";
		boolean docFromOffline = MobiDbUtility.isDocFromOffline();

		if (isRefreshed) {
			long connId = ((MobiContext) getApplicationContext()).getConnDtl()
					.getId();

			sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),
					docId);
			sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
			sqLiteDBHandler.closeSQLiteDB();
			sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

			// Instance documents take precedence over snapshots. For example, connId 7 with an
			// offline instance gives <databases dir>/7/offline/instance.
			if (isInstanceDoc) {
				if (docFromOffline) {
					tmpFolderName = "/offline/instance";
				} else {
					tmpFolderName = "/instance";
				}
			} else if (docFromOffline) {
				if (isSnapshotArtifact == true)
					tmpFolderName = "/snapshot";
				else
					tmpFolderName = "/offline";
			} else {
				tmpFolderName = "/online";
			}

			ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(
					this);

			OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(
					this);

			File appDBPath = getDatabasePath(docId);
			File outputDirectory = new File(appDBPath.getParent() + "/"
					+ connId + tmpFolderName);

			// remove temp file path
			String delTmpFilePath = "";
			if (isInstanceDoc) {
				delTmpFilePath = outputDirectory.getAbsolutePath() + "/"
						+ docId + "_" + MobiDbUtility.getInstanceId()
						+ "_temp";
			} else {
				delTmpFilePath = outputDirectory.getAbsolutePath() + "/"
						+ docId + "_temp";
			}
			// A snapshot's temp copy is a directory, so it is removed as a directory; other temp
			// copies are database files.
			if (isSnapshotArtifact == true) {
				FileUtility.removeDirectory(new File(delTmpFilePath));
			} else {
				deleteDatabase(delTmpFilePath);
			}

			File outputDirectory1 = new File(appDBPath.getParent() + "/"
					+ connId + tmpFolderName);
			// remove temp decompressed file path

			String tmpDelTmpFilePath = "";
			if (isInstanceDoc) {
				tmpDelTmpFilePath = outputDirectory1.getAbsolutePath() + "/"
						+ docId + "_" + MobiDbUtility.getInstanceId() + ".tmp";
			} else {
				tmpDelTmpFilePath = outputDirectory1.getAbsolutePath() + "/"
						+ docId + ".tmp";
			}

			// In the offline read-only case without prompts, the decompressed .tmp database is
			// kept. In that case the parser is also not recreated below.
			if (!(docFromOffline && MobiDbUtility.isROO() && !MobiDbUtility.isHasPrompts())) {

				deleteDatabase(tmpDelTmpFilePath);
			}

			// fetch documents on docId.
			String fetchedDocId;
			// Server rows for a snapshot are stored under its parent document id, while offline
			// rows use the snapshot's own docId.
			if (isSnapshotArtifact == true)
				fetchedDocId = snapshotParentDocId;
			else
				fetchedDocId = docId;
			Cursor fetchServerDocs = serverDocsTableAdapter
					.fetchAllServerDocsByDocId(fetchedDocId);
			Cursor fetchOfflineDocs = offlineDocsTableAdapter
					.fetchAllOfflineDocsByDocId(docId);

			if (docFromOffline) {
				// For personal snapshot
				if (isSnapshotArtifact == true) {
					try {
						// The personal view refresh runs before the document file is decrypted. An
						// IOException from either is only logged, and the refresh continues.
						handlePersonalViewRefresh();
						Utility.decriptDocumentFile(this, 81, docId, 1);
					} catch (IOException e) {
						MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e
								.getStackTrace()));
					}
				} else {
					Utility.encriptDocumentFile(this, 0, docId, 1, true);
				}

				if (fetchOfflineDocs.getCount() > 0) {
					String fetchUpdateFlagFromDb = fetchOfflineDocs
							.getString(fetchOfflineDocs
									.getColumnIndex("updateFlag"));

					offlineDocsTableAdapter.updateOfflineDoc(docId,
							fetchServerDocs.getDouble(fetchServerDocs
									.getColumnIndex("updatedAt")),
							"updatedAt");
					// The offline update flag goes from "1" to null, and any other non-null value
					// becomes "16". A null flag is left unchanged.
					if (fetchUpdateFlagFromDb != null) {
						if (fetchUpdateFlagFromDb.equals("1")) {
							offlineDocsTableAdapter.updateOfflineDoc(docId,
									null,
									"updateFlag");
						} else {
							offlineDocsTableAdapter
							.updateOfflineDoc(
									docId,
									"16",
									"updateFlag");
						}

					}
				}

			}

			// Both cursors are closed on every refreshed path, including when no offline row
			// exists.
			fetchServerDocs.close();
			fetchOfflineDocs.close();

			if (!(docFromOffline && MobiDbUtility.isROO() && !MobiDbUtility.isHasPrompts())) {
				sqLiteDBParsing = null;

				sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),
						docId);
			}

		} else {
			// When the refresh was started while opening the document, there is nothing to cancel.
			if (!isRefreshOpenDoc) {
				// method to cancel refresh and delete temp files
				cancelRefresh(docFromOffline);
			}
		}

		// The document data is reloaded after both success and cancel, except for a SAP URL opened
		// from offline.
		if (!(isSAPURL && isDocFromOffline)) {
			processDocDataRequest(docId);
		}

	}

	/**
	 * show session timeout dialog
	 */
	protected void showSessionTimeoutDialog() {
		SessionTimeOutDialogFragment dialogFrag = SessionTimeOutDialogFragment
				.newInstance(R.string.session_timeout);
		dialogFrag.show(getSupportFragmentManager(), "Session Timeout");
	}

	/**
	 * update drill state
	 */
	protected void updateDrillState(boolean applyDrill) {
		boolean docFromOffline = MobiDbUtility.isDocFromOffline();
		String tmpFolderName = "";

		// Unlike the filter path, drill state has no instance folder; snapshot is checked before
		// the offline flag.
		if (isSnapshotArtifact == true)
			tmpFolderName = "/snapshot";
		else if (docFromOffline)
			tmpFolderName = "/offline";
		else
			tmpFolderName = "/online";

		if (applyDrill) {

			long connId = ((MobiContext) getApplicationContext()).getConnDtl()
					.getId();
			File appDBPath = getDatabasePath(docId);
			File outputDirectory = new File(appDBPath.getParent() + "/"
					+ connId + tmpFolderName);

			// A drill temp copy (docId + ".tmp_temp") exists only after a first drill, so deletion
			// is skipped before that.
			if (MobiDbUtility.isDocDrilledOnce()) {
				// remove temp file path
				String delTmpFilePath = outputDirectory.getAbsolutePath() + "/"
						+ docId + ".tmp_temp";
				if (isSnapshotArtifact == true) {
					FileUtility
					.removeDirectory(new File(
							delTmpFilePath));
				} else {
					deleteDatabase(delTmpFilePath);
				}
			}
		} else {
			// cancel the drill request
			cancelDrillRequest(docFromOffline, tmpFolderName);

			// If the document was never drilled, the parser is reopened on the original database
			// and the drilled flag is cleared. The data is reloaded in either case.
			if (!MobiDbUtility.isDocDrilledOnce()) {

				sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),
						docId);
				sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

				MobiDbUtility.setDocDrilled(false);
			}

			processDocDataRequest(docId);
		}

	}

	/**
	 * delete temp file
	 */
	protected void deleteTempDocFile() {
		long connId = ((MobiContext) getApplicationContext()).getConnDtl()
				.getId();
		String tmpDocumentsDir = "";
		// The folder comes from this activity's isDocFromOffline field, not from MobiDbUtility,
		// and no snapshot or instance folder is considered.
		tmpDocumentsDir = (isDocFromOffline) ? "/offline" : "/online";

		File appDBPath = getDatabasePath(docId);
		File outputDirectory = new File(appDBPath.getParent() + "/" + connId
				+ tmpDocumentsDir);
		String folderName = "";
		// remove temp file path
		folderName = outputDirectory.getAbsolutePath() + "/" + docId + "_temp";
		deleteDatabase(folderName);
	}

	protected void updateFilterState(boolean applyFilter) {
		boolean docFromOffline = MobiDbUtility.isDocFromOffline();
		String tmpFolderName = "";

		if (isInstanceDoc) {
			if (docFromOffline) {
				tmpFolderName = "/offline/instance";
			} else {
				tmpFolderName = "/instance";
			}
		} else {
			if (isSnapshotArtifact == true)
				tmpFolderName = "/snapshot";
			else if (docFromOffline)
				tmpFolderName = "/offline";
			else
				tmpFolderName = "/online";
		}

		if (applyFilter) {

			long connId = ((MobiContext) getApplicationContext()).getConnDtl()
					.getId();
			File appDBPath = getDatabasePath(docId);
			File outputDirectory = new File(appDBPath.getParent() + "/"
					+ connId + tmpFolderName);

			// For example, an instance temp copy is named docId_instanceId.tmp_temp; it exists
			// only after the document was filtered once.
			if (MobiDbUtility.isDocFilteredOnce()) {
				// remove temp file path
				String delTmpFilePath = "";
				if (isInstanceDoc) {
					delTmpFilePath = outputDirectory.getAbsolutePath() + "/"
							+ docId + "_" + MobiDbUtility.getInstanceId()
							+ ".tmp" + "_temp";
				} else {
					delTmpFilePath = outputDirectory.getAbsolutePath() + "/"
							+ docId + ".tmp" + "_temp";
				}
				if (isSnapshotArtifact == true) {
					FileUtility
					.removeDirectory(new File(
							delTmpFilePath));
				} else {
					deleteDatabase(delTmpFilePath);
				}
			}
		} else {
			// cancel the filter request
			cancelFilterRequest(docFromOffline, tmpFolderName);

			// If the document was never filtered, the parser is reopened on the original database
			// and the filtered flag is cleared before reloading.
			if (!MobiDbUtility.isDocFilteredOnce()) {
				sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(),
						docId);
				sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

				MobiDbUtility.setDocFiltered(false);

			}

			processDocDataRequest(docId);
		}

	}

	/**
	 * Collects the report and report part filter forms for the given block
	 * and updates the filter menu items.
	 * 
	 * @param actionOnBlockId
	 *            block id of the report part, or 0 for the report itself
	 */
	public void checkForFilters(int actionOnBlockId) {

		ArrayList<Form> blockFormList = new ArrayList<Form>();
		// One list is shared by every form and target in this call, so filter elements accumulate.
		// The isEmpty checks below therefore see elements added for earlier forms too. The same
		// list object is stored in reportFilters and blockFilters.
		ArrayList<FilterElement> blockFilterList = new ArrayList<FilterElement>();

		// Only the report-part flag is reset. hasReportFilters and reportForms are not cleared
		// here, so they carry over from earlier calls.
		hasReportPartFilters = false;

		Document document;

		// The Honeycomb adapter is used when present; otherwise the small-device adapter must be
		// set, or this throws.
		if (mobiReportHolderAdapter == null) {
			document = mobiReportHolderMobileAdapter.getDocument();
		} else {
			document = mobiReportHolderAdapter.getDocument();
		}

		
		ArrayList<Form> forms = document.getForms();
		ArrayList<PageZone> pageZones = document.getPageZones();

		// With no report metadata nothing is collected and the menu is not touched.
		// activeReportIndex must be a valid index into reportMetadatas.
		if (!reportMetadatas.isEmpty()) {
			int contentId = reportMetadatas.get(activeReportIndex)
					.getContentid();
			String blockId = null;
			Form outerForm = null;
			// last form handled as a linked block form
			Form linkedForm = null;
			for (PageZone pageZone : pageZones) {
				// Takes the block id of the first page zone of the active report; blockId stays
				// null if there is none.
				if (pageZone.getReportId() == contentId) {
					blockId = pageZone.getBlockId();
					break;
				}
			}
			for (int i = 0; i < forms.size(); i++) {
				
				outerForm= forms.get(i);
				ArrayList<FormTarget> formTarget = outerForm.getFormTargets();
				int reportId = outerForm.getReportId();
				for (FormTarget targets : formTarget) {
					if (actionOnBlockId == 0) {
						// At report level, a target matches if it points at the report's own block
						// or at "999". A form that is not a BLOCK widget counts as a report filter
						// without any matching filter elements.
						if ((reportId == contentId)
								&& (targets.getBlockId().equals(blockId) || targets
										.getBlockId().equals("999"))) {
							// Adding the report forms to reportForms list
							if (outerForm.getFormWidget() != null
									&& !outerForm.getFormWidget().getWidgetType()
									.equals("BLOCK")) {
								hasReportFilters = true;
								reportForms.add(outerForm);
								break;
							}
							if (null != reportElementLinkingFilters.get(outerForm.getElementId())) {
								hasReportFilters = true;
								reportForms.add(outerForm);
								blockFilterList.addAll(reportElementLinkingFilters.get(outerForm.getElementId()));
								reportFilters.put(contentId,
										blockFilterList);
							}
							else {
								// checking for filters is required by
								// removing the reportLevelfilters from
								// blockFilters
								for (FilterElement tempFilterElement : document.getFilterElements()) {
									if ((tempFilterElement
											.getReportId() == contentId)
											&& tempFilterElement
											.getBlockId()
											.equals("-1")
											&& tempFilterElement
											.getCustomType()
											.equals("inputform")
											&& tempFilterElement
											.getCustomId()
											.equals(outerForm
													.getElementId())) {
										// This mutates the document's own FilterElement: its
										// values are replaced by its selected values. Later
										// readers of document.getFilterElements() see the change.
										tempFilterElement.getValues()
										.clear();
										tempFilterElement
										.getValues()
										.addAll(tempFilterElement
												.getSelectedValues());
										blockFilterList
										.add(tempFilterElement);
									}

								}

								if (!blockFilterList.isEmpty()) {
									hasReportFilters = true;
									reportForms.add(outerForm);
									reportFilters.put(contentId,
											blockFilterList);
								}
							}
							linkedForm = outerForm;
							break;
						}
						if (reportId == contentId
								&& outerForm.getFormWidget().getWidgetType().equals("BLOCK")
								&& outerForm.getBid() != null
								&& outerForm.getBid().equals(blockId)) {
							// bid must be a decimal integer, because a NumberFormatException from
							// parseInt is not caught here. Only BLOCK forms on the report's block
							// are remembered, keyed by that number.
							reportElementLinkingForm.put(Integer
									.parseInt(outerForm.getBid()), outerForm);
						}
					} else if ((reportId == contentId)
							&& (targets.getBlockId().equals(Integer
									.toString(actionOnBlockId)))) {
						// Adding the block forms to blockForms list
						if (outerForm.getFormWidget() != null
								&& !outerForm.getFormWidget().getWidgetType()
								.equals("BLOCK")) {
							hasReportPartFilters = true;
							blockFormList.add(outerForm);
							break;
						}

						if (reportElementLinkingFilters.get(outerForm.getElementId()) != null) {
							hasReportPartFilters = true;
							blockFormList.add(outerForm);
							blockFilterList.addAll(reportElementLinkingFilters.get(outerForm.getElementId()));
						}
						else {
							for (FilterElement tempFilterElement : document.getFilterElements()) {

								if ((tempFilterElement.getReportId() == contentId)
										&& tempFilterElement.getBlockId()
										.equals(Integer.toString(actionOnBlockId))
										&& tempFilterElement.getCustomType().equals("inputform")
										&& tempFilterElement.getCustomId().equals(outerForm.getElementId())) {
									tempFilterElement.getValues().clear();
									tempFilterElement
									.getValues()
									.addAll(tempFilterElement
											.getSelectedValues());
									blockFilterList.add(tempFilterElement);
								}

							}

							if (!blockFilterList.isEmpty()) {
								hasReportPartFilters = true;
								blockFormList.add(outerForm);
							}
						}
						linkedForm = outerForm;
						break;
					}
					else {
						if (reportId == contentId
								&& outerForm.getFormWidget().getWidgetType()
								.equals("BLOCK") && outerForm.getBid() != null
								&& Integer.parseInt(outerForm.getBid()) == actionOnBlockId) {
							reportElementLinkingForm.put(Integer
									.parseInt(outerForm.getBid()), outerForm);
						}
						if (isHasSection()) 
						{
							//check in this report for block id : actionOnBlockId
							ArrayList<String> tempSectionIds = new ArrayList<String>();
							String tempId = Integer.toString(actionOnBlockId);

							// Walks up the section tree from the block, collecting each ancestor's
							// block id until getParentId returns -1. For example, block 12 inside
							// section 5 inside section 3 yields ["5", "3"]. A form targeting any
							// of these sections then applies to the block.
							while(tempId != null){
								sqLiteDBHandler = sqLiteDBParsing
										.getSqLiteDBHandler();
								int parentId = sqLiteDBHandler.getParentId(tempId,
										contentId);

								if (parentId == -1) {
									// no parent left
									tempId = null;
								}

								else {
									tempId = sqLiteDBHandler.getBlockId(
											contentId, parentId);
									if(tempId != null){
										tempSectionIds.add(tempId);
									}
								}

							}

							if(!tempSectionIds.isEmpty())
								sectionIds.put(actionOnBlockId, tempSectionIds);

							if ((reportId == contentId)
									&& (tempSectionIds.contains(targets.getBlockId()))) {
								// Adding the block forms to blockForms list
								if (outerForm.getFormWidget().getWidgetType()
										.equals("BLOCK")) {
									if (reportElementLinkingFilters.get(outerForm.getElementId()) 
											!= null) {
										hasReportPartFilters = true;
										blockFormList.add(outerForm);
										blockFilterList.addAll(reportElementLinkingFilters.get(outerForm.getElementId()));
									}
									else {
										for (FilterElement tempFilterElement : document.getFilterElements()) {

											if ((tempFilterElement.getReportId() == contentId)
													&& tempFilterElement.getBlockId()
													.equals(targets.getBlockId())
													&& tempFilterElement.getCustomType()
													.equals("inputform")
													&& tempFilterElement.getCustomId()
													.equals(outerForm.getElementId())) {
												tempFilterElement.getValues().clear();
												tempFilterElement
												.getValues()
												.addAll(tempFilterElement
														.getSelectedValues());
												blockFilterList.add(tempFilterElement);
											}

										}

										if (!blockFilterList.isEmpty()) {
											hasReportPartFilters = true;
											blockFormList.add(outerForm);
										}
									}
									linkedForm = outerForm;
								} else {
									hasReportPartFilters = true;
									blockFormList.add(outerForm);
								}
							}
						}
					}
				}
			}

			// The stored filters for this block are replaced only when something was found.
			// Otherwise the previous entry for the block stays.
			if (!blockFilterList.isEmpty() && hasReportPartFilters) {
				blockFilters.remove(actionOnBlockId);
				blockFilters.put(actionOnBlockId, blockFilterList);
			}
			// An empty result leaves any earlier blockForms entry for this block in place. The
			// menu logic below reads that entry.
			if (!blockFormList.isEmpty()) {
				blockForms.put(actionOnBlockId, blockFormList);
			}

			// Registers the last form that went through the linked or filter-element path, keyed
			// by its numeric bid.
			if (null!= linkedForm && linkedForm.getBid() != null) {
				reportElementLinkingForm.put(Integer
						.parseInt(linkedForm.getBid()), linkedForm);
			}

			// Menu items are updated only on Honeycomb tablets, and menu must already be set by
			// then.
			if (UIUtility.isHoneycombTablet(getApplicationContext())) {
				MenuItem repFilterItem = menu.findItem(R.id.filter_report);
				reportPartFilterItem = menu.findItem(R.id.report_part_filter);

				if (hasReportFilters) {
					repFilterItem.setVisible(true);

				} else {
					if (repFilterItem.isVisible()) {
						repFilterItem.setVisible(false);
					}
				}

				// For a mobile design category on a tablet, the report part filter item is left
				// exactly as it was.
				if (isMobileDesignCategory
						&& UIUtility.isTheDeviceATablet(getApplicationContext())
						&& UIUtility.isHoneycombTablet(getApplicationContext())) {

				} else {

					if ((mobiReportHolderMobileAdapter != null)
							&& (mobiReportHolderMobileAdapter
									.getReportPartSequence() != null)) {

						// currentPage indexes the report part sequence. When it is out of range,
						// actionOnReportPartId keeps its previous value.
						if (currentPage < mobiReportHolderMobileAdapter
								.getReportPartSequence().size()) {
							actionOnReportPartId = mobiReportHolderMobileAdapter
									.getReportPartSequence().get(currentPage);
						}

					}

					if ((blockForms.get(actionOnReportPartId) == null)
							&& (MobiDbUtility.isDocFiltered()
									&& actionOnBlockId != actionOnReportPartId && !isHasSection())) {
						// This recursion ends after one level, because the inner call has
						// actionOnBlockId equal to actionOnReportPartId and so fails this test. It
						// only runs when the document is filtered, the part has no cached forms
						// and the report has no sections.
						checkForFilters(actionOnReportPartId);
					}

					if (blockForms.get(actionOnReportPartId) == null) {
						reportPartFilterItem.setVisible(false);
					} else {
						if (!reportPartFilterItem.isVisible()) {
							reportPartFilterItem.setVisible(true);
						}
					}

				}
			}

		}
	}

}
