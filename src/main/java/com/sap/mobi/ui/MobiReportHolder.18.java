package com.sap.mobi.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.FormTarget;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.threads.DocumentDataThread;
import com.sap.mobi.threads.FilterThread;
import com.sap.mobi.threads.LOVThread;
import com.sap.mobi.threads.RefreshThread;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MobiReportHolder extends BaseViewerActivity {
    private String TAG;

    private static boolean isWorkOffline;
    private int action;
    private int currentRunningThread;

    private Window window;
    private ArrayList<MetaData> reportMetadatas;
    private ArrayList<PromptValue> lastSelectedPrompts = new ArrayList<PromptValue>();
    private String docId = null;
    private String snapshotParentDocId = null;
    private boolean isDocumentDownloaded = false;
    private boolean isInstanceDoc = false;

    private boolean isSnapshotArtifact = false;
    public String currentReportName = "";

    private int activeReportIndex = 0;
    private int actionOnReportPartId = 0;
    private boolean isReportPartFullScreen = false;
    private LOVThread lovThread = null;

    private boolean isReportSelected = false;
    private boolean isRefreshReport = false;
    private boolean hierarchyAction = false;
    private boolean isDocDrilledOnce = false;
    private boolean isDocdrilled = false;
    private boolean isDocFilteredOnce = false;
    private boolean isDocFiltered = false;
    private boolean isROO = false;
    public String openDocumentURL = null;
    private boolean isHierarchyEnabled = false;
    private boolean isHierarchyEnabledOnce = false;
    private SectionContent sectionContent = new SectionContent();
    boolean isFullScreenMode = false;
    private int selectedSectionId = -1;
    private boolean isReportByReportDownloadProcessed = false;
    private boolean openDocumentClicked = false;
    private boolean isProcessingOpenDocURL = false;

    private SDMLogger mLogger;

    private DocumentDataThread docDataThread = null;
    private FilterThread filterThread = null;
    private RefreshThread refreshThread;
    private Handler handler;

    public void setHierarchyAction(boolean hierarchyAction) {
        this.hierarchyAction = hierarchyAction;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setActionOnReportPartId(int actionOnReportPartId) {
        this.actionOnReportPartId = actionOnReportPartId;
    }

    public void setCurrentRunningThread(int currentRunningThread) {
        this.currentRunningThread = currentRunningThread;
    }

    public void setSelectedSectionId(int selectedSectionId) {
        this.selectedSectionId = selectedSectionId;
    }

    public void setReportSelected(boolean isReportSelected) {
        this.isReportSelected = isReportSelected;
    }

    public void setOpenDocumentClicked(boolean openDocumentClicked) {
        this.openDocumentClicked = openDocumentClicked;
    }

    public void setReportByReportDownloadProcessed(boolean isReportByReportDownloadProcessed) {
        this.isReportByReportDownloadProcessed = isReportByReportDownloadProcessed;
    }

    public void setSectionContent(SectionContent sectionContent) {
        // The existing SectionContent object is updated in place and the field keeps its
        // reference.
        this.sectionContent.setSectionContent(sectionContent);
    }

    public void sendRequest() {
    }

    /**
     * 切换报表
     */
    public void setActiveReportIndex(int activeReportIndex) {
        this.activeReportIndex = activeReportIndex;
        // activeReportIndex must be a valid index into reportMetadatas, and window must already
        // hold the title bar view.
        currentReportName = reportMetadatas.get(this.activeReportIndex).getName();
        TextView titleView = (TextView) window.findViewById(R.id.ctb_report_name);
        titleView.setText(currentReportName);
    }

    public void sendDrillRequest(String documentId, List<DrillDefinition> drillDefinitions, String drillDirection, String drillTarget, int position) {
        Utility.recordEndToEndTime("DocumentDrillStep", "DocumentDrillTotal");
        // Key under which a snapshot stores the response of this drill operation
        String operationKey = drillTarget + drillDirection;
        for (DrillDefinition definition : drillDefinitions) {
            if (definition.getDrillDirection().equals(drillDirection)) {
                operationKey = operationKey + definition.getFromObject() + definition.getToObject()
                        + definition.getHierarchyCaption() + definition.getHierarchyId() + definition.getId()
                        + definition.getParentBid() + definition.getReportId();
            }
        }

        if (isWorkOffline && isSnapshotArtifact == false) {
            showOfflineDialog();
        } else {
            String responseParam = null;
            if (isSnapshotArtifact) {
                Cursor cursor = new SnapshotOperationsTableAdapter(getApplicationContext())
                        .fetchSnapshotOperations(documentId, ((MobiContext) getApplicationContext()).getConnDtl().getId());
                cursor.moveToFirst();
                // Every row is scanned and a later matching row overwrites an earlier one, so the
                // last stored response for this key is used.
                while (!cursor.isAfterLast()) {
                    String additionalInfo = cursor.getString(cursor.getColumnIndex("additional_Info"));
                    String response = cursor.getString(cursor.getColumnIndex("response_Param"));
                    if (additionalInfo.equals(operationKey)) {
                        responseParam = response;
                    }
                    cursor.moveToNext();
                }
                // With no stored response the snapshot cannot drill, so this returns before any
                // database reset, flag change or thread start.
                if (responseParam == null) {
                    showNoOperationDialog(getResources().getString(R.string.snapshot_drill));
                    return;
                }
            }
            // Once the document has been drilled, filtered or ROO-processed, the handler is
            // closed, reset and reopened. Otherwise it is only closed. Failures here are logged
            // and the drill still goes ahead.
            if (MobiDbUtility.isDocDrilled() || MobiDbUtility.isDocFiltered() || MobiDbUtility.isROO()) {
                try {
                    SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), documentId);
                    parser.getSqLiteDBHandler().closeSQLiteDB();
                    parser.getSqLiteDBHandler().resetHandler();
                    new SQLiteDBParsing(getApplicationContext(), documentId);
                } catch (Exception e) {
                    mLogger.e(TAG, "Error=" + Arrays.toString(e.getStackTrace()));
                }
            } else {
                SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), documentId);
                parser.getSqLiteDBHandler().closeSQLiteDB();
            }
            // From the second drill on, the current document is copied to temp before the new one
            // is fetched.
            if (MobiDbUtility.isDocDrilledOnce()) {
                copyDocToTemp(documentId);
            }
            // This is set before the thread starts, so the next drill, filter or hierarchy request
            // takes the reset branch above.
            MobiDbUtility.setDocDrilled(true);
            // Code 3 is also passed to the thread and to setCurrentRunningThread; keep the three
            // in step.
            showProgessDialog(drillDirection.equalsIgnoreCase("UP") ? R.string.mesg_drill_up_document : R.string.mesg_drill_down_document, 3);
            docDataThread = new DocumentDataThread(documentId, 3, drillDefinitions, drillDirection, drillTarget, position, this, handler, isSnapshotArtifact, responseParam);
            docDataThread.setFromDrill(true);
            // Snapshots are never run as instances, whatever isInstanceDoc holds.
            docDataThread.setIsInstance(!isSnapshotArtifact && isInstanceDoc);
            if (isDocumentDownloaded)
                docDataThread.setAddHome(true);
            docDataThread.start();
            setCurrentRunningThread(3);
        }
    }

    public void sendFilterDocRequest(int selectedElementPosition, String colIndex, ArrayList<FilterElement> filterArray, int blockIndex, PageZone pageZone, boolean isSection, HashMap<Integer, ArrayList<FilterElement>> activeElements, String docId, boolean isROO, ArrayList<Boolean> isInputComponentDialog) {
        Utility.recordEndToEndTime("FilterICStep", "FilterICStepTotal");
        // Filtering drops a report part out of full-screen display.
        if (isFullScreenMode) {
            isReportPartFullScreen = false;
        }

        // For a snapshot with ROO this overload always stops here. The dialog appears only when
        // the operation is unsupported, and no thread is started either way.
        if (isSnapshotArtifact && isROO) {
            if (!isOperationSupported(Constants.Operation_type.OPERATION_REL)) {
                showNoOperationDialog(getResources().getString(R.string.snapshot_rel));
            }
            return;
        }

        // The preference is read again on each filter request and stored in the static field,
        // which all instances share.
        isWorkOffline = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("work_offline", false);
        if (isWorkOffline && isSnapshotArtifact == false) {
            showOfflineDialog();
        } else {
            // Only one filter thread runs at a time. A request that arrives while filterThread is
            // set is dropped without feedback.
            if (null == filterThread) {
                if (MobiDbUtility.isDocFiltered() || MobiDbUtility.isDocDrilled() || MobiDbUtility.isROO() || MobiDbUtility.isHierarchyEnabled) {
                    SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                    parser.getSqLiteDBHandler().closeSQLiteDB();
                    parser.getSqLiteDBHandler().resetHandler();
                    new SQLiteDBParsing(getApplicationContext(), this.docId);
                } else {
                    SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                    parser.getSqLiteDBHandler().closeSQLiteDB();
                }
                if (MobiDbUtility.isDocFilteredOnce()) {
                    copyDocToTemp(this.docId);
                }
                // Snapshots are marked as drilled rather than filtered.
                if (!isSnapshotArtifact) {
                    MobiDbUtility.setDocFiltered(true);
                } else {
                    MobiDbUtility.setDocDrilled(true);
                }

                showProgessDialog(R.string.mesg_filtering_document, 38);

                // Here docId is the parameter, which shadows the field. this.docId is the field
                // and is passed twice.
                filterThread = new FilterThread(this.docId, selectedElementPosition, colIndex, filterArray, blockIndex, this, handler, isSnapshotArtifact, docId, isROO, this.docId, isInputComponentDialog);

                filterThread.setPageZone(pageZone);
                filterThread.setHasSection(isSection);
                filterThread.setTargetFilterMap(activeElements);

                if (!isSnapshotArtifact)
                    filterThread.setInstance(isInstanceDoc);
                else
                    filterThread.setInstance(false);

                // The code is registered before start so it is already set while the thread runs.
                setCurrentRunningThread(6);
                filterThread.start();
            }
        }
    }

    public void sendFilterDocRequest(int filterPos, String colIndex, ArrayList<FilterElement> filterArray, ArrayList<FormTarget> targets, ArrayList<String> targetIds, boolean clearFilters, int blockIndex, HashMap<Integer, ArrayList<FilterElement>> activeElements, PageZone pageZone, boolean isSection, String docId, boolean isROO) {

        // Unlike the other overload, the snapshot/ROO exit comes before the full-screen reset, so
        // that mode is left unchanged here.
        if (isSnapshotArtifact && isROO) {
            if (!isOperationSupported(Constants.Operation_type.OPERATION_REL)) {
                showNoOperationDialog(getResources().getString(R.string.snapshot_rel));
            }
            return;
        }


        if (isFullScreenMode) {
            isReportPartFullScreen = false;
        }

        isWorkOffline = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("work_offline", false);
        if (isWorkOffline && isSnapshotArtifact == false) {
            showOfflineDialog();
        } else {
            if (filterThread == null) {
                if (MobiDbUtility.isDocFiltered() || MobiDbUtility.isDocDrilled() || MobiDbUtility.isROO() || MobiDbUtility.isHierarchyEnabled) {
                    SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                    parser.getSqLiteDBHandler().closeSQLiteDB();
                    parser.getSqLiteDBHandler().resetHandler();
                    new SQLiteDBParsing(getApplicationContext(), this.docId);
                } else {
                    SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                    parser.getSqLiteDBHandler().closeSQLiteDB();
                }
                if (MobiDbUtility.isDocFilteredOnce()) {
                    copyDocToTemp(this.docId);
                }
                if (!isSnapshotArtifact) {
                    MobiDbUtility.setDocFiltered(true);
                } else {
                    MobiDbUtility.setDocDrilled(true);
                }
                showProgessDialog(clearFilters ? R.string.mesg_clearing_filters : R.string.mesg_filtering_document, 38);
                filterThread = new FilterThread(this.docId, filterPos, colIndex, filterArray, targets, activeElements, this, handler, isSnapshotArtifact, docId, isROO, this.docId);
                filterThread.setPageZone(pageZone);
                filterThread.setHasSection(isSection);
                filterThread.setClearFilters(clearFilters);
                filterThread.setBlockId(blockIndex);
                filterThread.setFormIds(targetIds);
                filterThread.setInstance(isInstanceDoc);
                setCurrentRunningThread(6);
                filterThread.start();
            }
        }
    }

    public void sendFilterLovRequest(FormObject formObject, String dataTypeId, ArrayList<String> filterArray, ArrayList<String> abInbVal, View filter, InputControlDialogFragment dialog) {
        // This uses the cached offline flag and does not read the preference again.
        if (isWorkOffline) {
            showOfflineDialog();
        } else {
            showProgessDialog(R.string.mesg_lov_document, 39);
            LOV lov = new LOV();
            // LOVs for a snapshot are requested against its parent document id.
            if (isSnapshotArtifact)
                lovThread = new LOVThread(snapshotParentDocId, formObject, dataTypeId, filterArray, abInbVal, filter, this, handler, lov);
            else
                lovThread = new LOVThread(docId, formObject, dataTypeId, filterArray, abInbVal, filter, this, handler, lov);
            lovThread.setInstance(isInstanceDoc);
            setCurrentRunningThread(37);
            lovThread.start();
            lovThread.setIcdialog(dialog);
        }
    }

    public void sendHierarchyRequest(String componentValue, int netsRef, String shortName, String longName, int axisOrdinalIndex, int sortstate, Handler myHandler, TextView txtView, Drawable dr, int hsign) {

        if (isSnapshotArtifact) {
            if (!isOperationSupported(Constants.Operation_type.OPERATION_HIERARCHY)) {
                showNoOperationDialog(getResources().getString(R.string.snapshot_hierarchy));
            }
            return;
        }
        // This is a re-entry guard. The flag is raised before the offline check and lowered only
        // on the offline path here.
        if (isHierarchyAction())
            return;
        setHierarchyAction(true);
        if (isWorkOffline) {
            setHierarchyAction(false);
            showOfflineDialog();
        } else {
            setAction(36);
            // When txtView is non-null, dr must be an AnimationDrawable or the cast throws
            // ClassCastException.
            if (txtView != null) {
                txtView.setCompoundDrawables(dr, null, null, null);
                AnimationDrawable ad = (AnimationDrawable) dr;
                ad.start();
            }
            if (MobiDbUtility.isDocDrilled() || MobiDbUtility.isDocFiltered() || MobiDbUtility.isROO() || MobiDbUtility.isHierarchyEnabled()) {
                SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                parser.getSqLiteDBHandler().closeSQLiteDB();
                parser.getSqLiteDBHandler().resetHandler();
                new SQLiteDBParsing(getApplicationContext(), this.docId);
            } else {
                SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                parser.getSqLiteDBHandler().closeSQLiteDB();
            }
            if (MobiDbUtility.isHierarchyEnabledOnce()) {
                copyDocToTemp(this.docId);
            }
            MobiDbUtility.setHierarchyEnabled(true);
            // This overload posts to the caller's handler. The overload below passes the
            // activity's own handler.
            docDataThread = new DocumentDataThread(docId, netsRef, this, myHandler, 36, shortName, longName, axisOrdinalIndex, sortstate);
            if (isDocumentDownloaded)
                docDataThread.setAddHome(true);
            docDataThread.setTxtView(txtView);
            docDataThread.setHsign(hsign);
            docDataThread.start();
            // The action is 36 but the running-thread code is 3, the same as for drills.
            setCurrentRunningThread(3);
        }
    }

    public void sendHierarchyRequest(String componentValue, int netsRef, String shortName, String longName, int aIndex, int sortstate, TextView txtView, Drawable dr, int hsign) {
        sendHierarchyRequest(componentValue, netsRef, shortName, longName, aIndex, sortstate, handler, txtView, dr, hsign);
    }

    public void sendHierarchySortRequest(String linkRef, int compNo, int axisInd, String axisName, int sortState) {

        if (isWorkOffline) {
            showOfflineDialog();
        } else {
            if (MobiDbUtility.isDocDrilled() || MobiDbUtility.isDocFiltered() || MobiDbUtility.isROO() || MobiDbUtility.isHierarchyEnabled()) {
                SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                parser.getSqLiteDBHandler().closeSQLiteDB();
                parser.getSqLiteDBHandler().resetHandler();
                new SQLiteDBParsing(getApplicationContext(), this.docId);
            } else {
                SQLiteDBParsing parser = new SQLiteDBParsing(getApplicationContext(), this.docId);
                parser.getSqLiteDBHandler().closeSQLiteDB();
            }
            if (MobiDbUtility.isHierarchyEnabledOnce()) {
                copyDocToTemp(this.docId);
            }
            MobiDbUtility.setHierarchyEnabled(true);
            // A sortState of 0 means the sort is being removed. Any other value applies one.
            if (sortState == 0) {
                showProgessDialog(R.string.mesg_remove_sort_document, 36);
            } else {
                showProgessDialog(R.string.mesg_sorting_document, 36);
            }

            docDataThread = new DocumentDataThread(linkRef, compNo, axisInd, this, handler, axisName, 36, sortState);
            if (isDocumentDownloaded)
                docDataThread.setAddHome(true);
            docDataThread.start();
            setCurrentRunningThread(3);
        }
    }

    public void sendOpenDocRequest(String url, String documentName) {

        // The flag is raised before any work. A second call returns at once while it is still
        // true, including after the snapshot return and the catch below.
        if (isProcessingOpenDocURL) {
            return;
        }
        isProcessingOpenDocURL = true;
        try {
            if (isSnapshotArtifact) {
                if (!isOperationSupported(Constants.Operation_type.OPERATION_OPENDOC)) {
                    showNoOperationDialog(getResources().getString(R.string.snapshot_opendoc));
                }
                return;
            }
            removeFullScreenMode();

            // Matching ignores case, and OpenDocument links are tested before plain web links, so
            // an OpenDocument URL served over http is still handled in the app. A URL that matches
            // neither test does nothing.
            if (url.toLowerCase(Locale.ENGLISH).contains("OpenDocument".toLowerCase(Locale.ENGLISH)) || url.toLowerCase(Locale.ENGLISH).contains("opendoc".toLowerCase(Locale.ENGLISH))) {
                handleOpenDocRequests(url, documentName);
            } else if (url.toLowerCase(Locale.ENGLISH).contains("http://".toLowerCase(Locale.ENGLISH)) || url.toLowerCase(Locale.ENGLISH).contains("https".toLowerCase(Locale.ENGLISH))) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                setOpenDocumentClicked(false);
                startActivity(browserIntent);
            }

        } catch (Exception e) {
            setOpenDocumentClicked(false);
            mLogger.e(TAG, e.getLocalizedMessage());
        }
    }

    public void sendOpenDocURLRequest(int refreshMode) {
        if (isWorkOffline) {
            showOfflineDialog();
        } else {
            // The email flag is set before the refresh thread starts.
            MobiDbUtility.setEmail(true);
            refreshThread = new RefreshThread(refreshMode, this, handler);
            refreshThread.setInstance(isInstanceDoc);
            setCurrentRunningThread(4);
            refreshThread.start();
        }
    }

    public void sendPromptLOVRequest(PromptValue pv, View myListView, boolean b, int position, List<PromptValue> dependentPrompts, PromptListDialogFragment fragment) {
        if (isWorkOffline) {
            showOfflineDialog();
        } else {
            showProgessDialog(R.string.mesg_lov_document, 62);
            LOV lov = new LOV();
            if (isSnapshotArtifact) {
                lovThread = new LOVThread(snapshotParentDocId, pv, myListView, this, handler, lov);
            } else {
                lovThread = new LOVThread(docId, pv, myListView, this, handler, lov);
            }
            lovThread.setViewId(position);
            lovThread.setInstance(isInstanceDoc);
            // Dependent prompts are set only when given, so a null list leaves the thread's
            // default.
            if (dependentPrompts != null)
                lovThread.setDependentPrompts(dependentPrompts);
            lovThread.setSinglePrompt(b);
            lovThread.start();
            lovThread.setDialog(fragment);
            setCurrentRunningThread(37);

        }
    }

    /**
     * 提示选项确认后提交请求
     */
    public void sendPromptReportRequest(ArrayList<PromptValue> lastSelectedPrompts) {
        // The downloaded-report list is cleared only for online, non-snapshot documents.
        if (!isSnapshotArtifact && !MobiDbUtility.isDocFromOffline())
            Utility.clearReportDownloadedList();
        // An ROO document keeps its drilled copy. Any other has it deleted before prompts are
        // reapplied.
        if (!MobiDbUtility.isROO()) {
            deleteDrilledDocument();
        }
        // These flags are cleared before the offline check, so they reset even when the request is
        // refused.
        isDocdrilled = false;
        isDocDrilledOnce = false;
        isDocFiltered = false;
        isDocFilteredOnce = false;
        isHierarchyEnabled = false;
        isHierarchyEnabledOnce = false;
        isROO = false;
        isWorkOffline = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("work_offline", false);

        if (isWorkOffline) {
            showOfflineDialog();
        } else {
            MobiDbUtility.setArePromptsApplied(true);
            showProgessDialog(R.string.mesg_prompt_document, 6);
            // An empty URL is treated the same as null.
            String url = (openDocumentURL != null && !openDocumentURL.isEmpty() ? openDocumentURL : null);

            // Snapshots refresh through the parent document and never send the OpenDocument URL.
            if (isSnapshotArtifact)
                refreshThread = new RefreshThread(snapshotParentDocId, null, lastSelectedPrompts, this, handler);
            else
                refreshThread = new RefreshThread(docId, url, lastSelectedPrompts, this, handler);
            setCurrentRunningThread(4);
            refreshThread.setRefresh(isRefreshReport);
            refreshThread.setInstance(isInstanceDoc);
            refreshThread.start();
            // The prompts are stored only after the thread starts. The offline path keeps the
            // previous selection.
            this.lastSelectedPrompts = lastSelectedPrompts;
        }

    }


}
