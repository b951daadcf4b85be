package com.sap.mobi.ui;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.layout.AutoLayoutHandler;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * MobiReportHolder Activity Displays Reports Sequentially.
 */

public class MobiReportHolder extends BaseViewerActivity {
    /**
     * -1 means no report part was requested to open.
     */
    private int sapBIReportPartId = -1;
    private CustomViewPager viewPager;
    private Button pageNumberBtn;
    private Button next_page;
    private Button prev_page;
    private int currentPage;
    private Menu menu;
    private String TAG;
    private int theme;
    private FragmentActivity mActivity;
    private Handler handler;
    private SQLiteDBParsing sqLiteDBParsing;
    /**
     * Static, so it is shared by every instance of this activity.
     */
    private static boolean isSampleDocument = false;
    // Spinner used to select the report.
    private Spinner reportSpinner = null;
    private ArrayList<MetaData> reportMetadatas;
    private String docId = null;
    // Instance Document Details
    private boolean isDocFromOffline = false;
    private boolean isInstanceDoc = false;

    private boolean isSnapshotArtifact = false;
    public String currentReportName = "";
    private int activeReportIndex = 0;
    /**
     * Error Dialog
     */
    private ErrorDialogFragment reportMetadataErrDlg = null;

    /**
     * ReportPart related variables and values.
     */
    private int actionOnReportPartId = 0, actionOnReportPartPageNo = 0;
    private boolean isReportPartFullScreen = false;
    private String docName = "Document Name";

    private ArrayList<Form> reportForms = new ArrayList<Form>();
    private boolean hasReportFilters = false;
    private boolean isReportSelected = false;
    private boolean isMobileDesignCategory = false;
    private boolean isFirstReportViewed = true;
    private boolean isSAPURL = false;

    private HashMap<Integer, Form> reportElementLinkingForm = new HashMap<Integer, Form>();

    private SectionContent sectionContent = new SectionContent();
    boolean isFullScreenMode = false;

    private boolean isSourceOffline = false;
    private boolean isTargetOffline = false;

    /**
     * -1 means no section is selected.
     */
    private int selectedSectionId = -1;
    boolean isDocDataPending = true;
    private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;
    private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
    private boolean activeReportDownloaded = false;

    @Override
    public void processDocDataRequest(final String docId) {
        // Sets the shared instance flag before any DB parsing, and marks the pending request as
        // handled.
        MobiDbUtility.setInstanceDoc(isInstanceDoc);
        isDocDataPending = false;
        /**
         * Parses DB to generate ReportLists from DB.
         */
        sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
        reportMetadatas = sqLiteDBParsing.getReports();
        // Collect the report names; a missing name is shown as an empty one.
        ArrayList<String> reportNames = new ArrayList<String>();
        String reportName = null;
        for (MetaData reportData : reportMetadatas) {
            // An entry is always added, even for a null name, so reportNames keeps the same index
            // as reportMetadatas. The spinner position and indexOf both rely on that.
            if (reportData.getName() == null) reportName = "";
            else reportName = reportData.getName();
            reportNames.add(reportName);
        }
        // With no reports, an error dialog is shown and the spinner is never set up.
        // commitAllowingStateLoss lets the dialog be added even after state was saved.
        if (reportMetadatas.size() == 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            reportMetadataErrDlg = new ErrorDialogFragment(getApplicationContext(),
                    getResources().getString(R.string.mob06021));
            ft.add(reportMetadataErrDlg, "err_dlg");
            ft.commitAllowingStateLoss();
        } else {
            /**
             * Get Index of Active Report if ActiveReportName is Provided
             */
            if (!"".equals(currentReportName)) {
                // indexOf returns -1 when no report has this name, and the first match when names
                // repeat. Null names were stored as "" above, so positions still line up with
                // reportMetadatas.
                activeReportIndex = reportNames.indexOf(currentReportName);
            }

            /**
             * If Invalid ReportName is Provided Use first report as Active Report.
             */
            if (activeReportIndex >= reportMetadatas.size() || activeReportIndex < 0) {
                activeReportIndex = 0;
            }
            // Rebuilt with the activity context and the field this.docId, not the docId parameter
            // used above.
            sqLiteDBParsing = new SQLiteDBParsing(this, this.docId);
            /**
             * Set up the menu options
             */
            setMenuOptions(menu);

            /**
             * Binds the data from report metadata list to the spinner.
             */
            ArrayAdapter<String> reportListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reportNames);

            final ActionBar ab = getActionBar();
            ab.setDisplayHomeAsUpEnabled(true);

            /**
             * Spinner in Actionbar
             */
            LayoutInflater mInflater = (LayoutInflater) getLayoutInflater();
            View v = mInflater.inflate(R.layout.report_custom_view, null);
            if (UIUtility.isHoneycombTablet(getApplicationContext()))
                ab.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            else
                ab.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

            reportListAdapter.setDropDownViewResource(R.layout.spinner_dropdown_actionbar);

            if (reportSpinner == null) {
                // Runs only on the first call, while no spinner exists yet. The XOR with
                // DISPLAY_SHOW_CUSTOM as the mask flips only the custom-view bit, so if it starts
                // off it is turned on. Repeating this on later calls would flip it back off.
                ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            }

            reportSpinner = (Spinner) v.findViewById(R.id.reportspinner);
            TextView title = (TextView) v.findViewById(R.id.documentname);

            if (docName != null) {
                title.setText(docName);
            }
            reportSpinner.setAdapter(reportListAdapter);
            if (reportMetadatas.size() > 0)
                reportSpinner.setSelection(activeReportIndex);

            /**
             * Switches between reports based on user Selection
             */
            reportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           final int reportSelected, final long id) {
                    Utility.recordEndToEndTime("ReportNavigationStep", "ReportNavigationStepTotal");
                    Utility.clearHierDataCache(mActivity.getApplicationContext());
                    MetaData reportpart = null;
                    reportpart = reportMetadatas.get(reportSelected);

                    // Sample documents skip the connection lookup, so the cast to BOEConnection
                    // happens only for server documents.
                    boolean isReportByReportEnabledInBO = !isSampleDocument ? ((BOEConnection) ((MobiContext) getApplicationContext()).getConnDtl()).isReportByReportDownloadEnabled((MobiContext) getApplicationContext())
                            : false;

                    // Report-by-report download applies only to live, non-snapshot documents. If
                    // this report is missing and at least one other is already downloaded, the
                    // report is fetched and this pass ends early. If none is recorded yet, this
                    // report is only marked as downloaded.
                    if (isReportByReportEnabledInBO && !isSnapshotArtifact && !MobiDbUtility.isDocFromOffline()) {
                        if (!Utility.isReportDownloaded("" + reportpart.getContentid())) {
                            if (Utility.getReportDownloadedCount() != 0) {
                                resetReportLevelParam(); // Initializing base
                                // level params
                                downloadReport(reportSelected, null, false);
                                // Makes the small-device branch treat the next selection as a
                                // newly chosen report.
                                activeReportDownloaded = true;
                                return;
                            } else
                                Utility.addReportDownloaded("" + reportpart.getContentid());
                        }
                    }

                    // Both adapters are dropped so only the one rebuilt for the chosen layout
                    // stays referenced.
                    if (mobiReportHolderAdapter != null) {
                        mobiReportHolderAdapter = null;
                    }
                    if (mobiReportHolderMobileAdapter != null) {
                        mobiReportHolderMobileAdapter = null;
                    }
                    isFullScreenMode = sqLiteDBParsing.isSectionReport(reportpart.getContentid());
                    if (UIUtility.isHoneycombTablet(getApplicationContext())
                            && (isMobileDesignCategory || isSampleDocument || isFullScreenMode)) {
                        // The previous report's state is cleared only when switching reports.
                        // Reselecting the same report keeps the full-screen part and section
                        // choice.
                        if (activeReportIndex != reportSelected) {
                            isReportPartFullScreen = false;
                            actionOnReportPartId = -1;
                            isReportSelected = true;
                            selectedSectionId = -1;

                            reportElementLinkingForm.clear();

                            if (viewPager != null) {
                                viewPager.setSwipEnabled(true);
                                LinearLayout pagerFooter = (LinearLayout) findViewById(R.id.mobi_report_holder_pager_footer);
                                pagerFooter.setVisibility(LinearLayout.VISIBLE);
                            }
                        }
                        currentReportName = reportpart.getName();

                        sqLiteDBParsing.reset();
                        getSelectedSectionId();
                        sqLiteDBParsing.setNonMobileDesign(false);

                        ArrayList<MetaData> reportParts = sqLiteDBParsing.getReportParts(reportpart.getContentid());
                        // a section of the current report is selected
                        if (selectedSectionId != -1 && activeReportIndex == reportSelected) {
                            int curSelSectionId = sectionContent.getCurSelSectionPosition();
                            sqLiteDBParsing.setSectionContent(sectionContent);
                            sqLiteDBParsing.resetSectionData(curSelSectionId,
                                    reportpart.getContentid(),
                                    sectionContent.getSectionType());

                            if (sqLiteDBParsing.getSectionContent().getSectionChildList() != null && sqLiteDBParsing.getSectionContent().getSectionChildList().size() > 0) {
                                int index = curSelSectionId;
                                // The stored position can exceed the rebuilt child list, e.g.
                                // position 5 with 3 children. In that case the first stored child
                                // is looked up by content id and name, falling back to index 0.
                                if (sqLiteDBParsing.getSectionContent().getSectionChildList().size() <= curSelSectionId) {
                                    index = 0;
                                    int i = 0;
                                    for (MetaData reportSection : sqLiteDBParsing.getSectionContent().getSectionChildList()) {
                                        if (reportSection.getContentid() == sectionContent.getSectionChildList().get(0).getContentid() && reportSection.getName().equals(sectionContent.getSectionChildList().get(0).getName())) {
                                            index = i;
                                            break;
                                        }
                                        i++;
                                    }
                                }
                                MetaData reportSection = sqLiteDBParsing.getSectionContent().getSectionChildList().get(index);
                                sqLiteDBParsing.setSectionId(reportSection.getId());
                                sqLiteDBParsing.getSectionContent().setCurSelSectionPosition(sectionContent.getCurSelSectionPosition());
                            }
                            // remove all the previously selected report parts. and add all the report parts for the current section
                            sqLiteDBParsing.removeSectionReportParts(reportParts);
                            for (MetaData rpData : sqLiteDBParsing.getReportParts(reportpart.getContentid())) {
                                reportParts.add(rpData);
                            }
                        }
                        // Updated only after the comparisons above, which need the previous index.
                        activeReportIndex = reportSelected;
                        sqLiteDBParsing.parseDB(reportMetadatas.get(reportSelected), reportParts);

                        sectionContent = new SectionContent();
                        setSectionContent(sqLiteDBParsing.getSectionContent());
                        if (sectionContent.getSectionChildList().size() > 0) {
                            menu.findItem(R.id.sections).setVisible(true);
                        } else {
                            menu.findItem(R.id.sections).setVisible(false);
                        }

                        AutoLayoutHandler layoutHandler = getLayout(reportParts, reportpart.getContentid(), false);
                        mobiReportHolderAdapter = new MobiReportHolderHoneycombAdapter(MobiReportHolder.this, layoutHandler, sqLiteDBParsing, MobiReportHolder.this.docId);
                        // Orientation is unlocked for the tablet view.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                        // Filters are collected afresh for each report.
                        reportForms.clear();
                        hasReportFilters = false;
                        checkForFilters(0);

                        // Initializing ViewPager
                        viewPager = (CustomViewPager) findViewById(R.id.mobi_report_pager);
                        // Theme 0 uses a white background; any other value uses black.
                        if (theme == 0)
                            viewPager.setBackgroundColor(Color.WHITE);
                        else
                            viewPager.setBackgroundColor(Color.BLACK);
                        // The page number from the URL goes through Integer.parseInt, which throws
                        // NumberFormatException for non-numeric text.
                        if (isSAPURL && HomeStartUpActivity.getCustomURL().getReportPageNumber() != null) {
                            currentPage = Integer.parseInt(HomeStartUpActivity.getCustomURL().getReportPageNumber());
                        } else if (sapBIReportPartId != -1) {
                            // Set the page for corresponding report part.
                            boolean isFound = false;
                            // Finds the first page holding a bound with id sapBIReportPartId.
                            // Bounds with a non-null getSpannedFor are skipped. isFound carries
                            // the break out of all three loops.
                            for (int pageNo = 0; pageNo < layoutHandler.getPageInfos().size(); pageNo++) {
                                for (ArrayList<ReportPartBound> elementInstancesInALine : layoutHandler.getPageInfos().get(pageNo).getLines()) {
                                    for (ReportPartBound rpElementInstance : elementInstancesInALine) {
                                        if (rpElementInstance.getSpannedFor() == null) {
                                            if (rpElementInstance.getId() == sapBIReportPartId) {
                                                currentPage = pageNo;
                                                actionOnReportPartPageNo = currentPage;
                                                actionOnReportPartId = rpElementInstance.getKey();
                                                isReportPartFullScreen = true;
                                                isFound = true;
                                                break;
                                            }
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
                        }
                        viewPager.setAdapter(mobiReportHolderAdapter);

                        // A newly selected report keeps the page the adapter starts on. The flag
                        // is cleared so later passes restore currentPage.
                        if (!isReportSelected)
                            viewPager.setCurrentItem(currentPage);
                        else {
                            isReportSelected = false;
                        }
                        // Initializing Viewpager Footers
                        pageNumberBtn = (Button) findViewById(R.id.report_page_number);
                        next_page = (Button) findViewById(R.id.next);
                        prev_page = (Button) findViewById(R.id.prev);

                        // Read back from the pager because setCurrentItem may have been skipped
                        // above.
                        currentPage = viewPager.getCurrentItem();
                        next_page.setVisibility(View.VISIBLE);
                        prev_page.setVisibility(View.VISIBLE);
                        if (isSAPURL) {
                            openSectionsForSAPBIUrl(false);
                        } else if (isSnapshotArtifact) {
                            openSectionsForSnapShot(false, 0);
                        }

                        // Next is hidden on the last page or when there is a single page, e.g. 3
                        // pages at index 2. Prev is hidden on page 0.
                        if (currentPage >= mobiReportHolderAdapter.getCount() - 1
                                || mobiReportHolderAdapter.getCount() == 1)
                            next_page.setVisibility(View.GONE);
                        if (currentPage < 1)
                            prev_page.setVisibility(View.GONE);

                        next_page.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utility.recordEndToEndTime("NextPageNavigationStep", "NextPageNavigationTotal");
                                prev_page.setVisibility(View.VISIBLE);
                                if (currentPage == mobiReportHolderAdapter.getCount() - 1)
                                    next_page.setVisibility(View.GONE);
                                int currentitem = viewPager.getCurrentItem();
                                viewPager.setCurrentItem(currentitem + 1);
                                Utility.stopTimeRecording("NextPageNavigationStepTotal");
                            }
                        });

                        prev_page.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utility.recordEndToEndTime("PreviousPageNavigationStep", "PreviousPageNavigationTotal");
                                next_page.setVisibility(View.VISIBLE);
                                if (currentPage == 1)
                                    prev_page.setVisibility(View.GONE);
                                // Relies on currentPage being kept in step with the pager by
                                // onPageScrolled.
                                viewPager.setCurrentItem(currentPage - 1);
                                Utility.stopTimeRecording("PreviousPageNavigationStepTotal");
                            }
                        });

                        // An adapter with no pages still shows "1/1". Otherwise the label is
                        // 1-based, e.g. index 0 of 4 pages gives "1/4".
                        if (mobiReportHolderAdapter.getCount() == 0) {
                            pageNumberBtn.setText(getResources().getString(R.string.page) + " 1/1");
                        } else {
                            pageNumberBtn.setText(getResources().getString(R.string.page)
                                    + " "
                                    + (viewPager.getCurrentItem() + 1) + "/" + mobiReportHolderAdapter.getCount());
                        }

                        viewPager
                                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageSelected(int arg0) {

                                    }

                                    @Override
                                    public void onPageScrolled(int position,
                                                               float positionOffset, int positionOffsetPixels) {

                                        // onPageSelected is empty, so the label and buttons are
                                        // refreshed here during every scroll. The null checks
                                        // cover adapters dropped when a report switch starts.
                                        if (pageNumberBtn != null && viewPager != null && mobiReportHolderAdapter != null) {
                                            if (mobiReportHolderAdapter.getCount() == 0)
                                                pageNumberBtn.setText(getResources().getString(R.string.page) + " 1/1");
                                            else
                                                pageNumberBtn.setText(getResources().getString(R.string.page)
                                                        + " "
                                                        + (viewPager.getCurrentItem() + 1) + "/" + mobiReportHolderAdapter.getCount());
                                            currentPage = viewPager.getCurrentItem();
                                            next_page.setVisibility(View.VISIBLE);
                                            prev_page.setVisibility(View.VISIBLE);
                                            if (currentPage == 0)
                                                prev_page.setVisibility(View.GONE);
                                            if (currentPage >= mobiReportHolderAdapter
                                                    .getCount() - 1 || mobiReportHolderAdapter.getCount() == 1)
                                                next_page.setVisibility(View.GONE);
                                            if (currentPage == mobiReportHolderAdapter
                                                    .getCount() - 1)
                                                next_page.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int arg0) {

                                    }
                                });
                    } else {
                        // Show the selected report through the small device view.
                        if (reportMetadatas.size() > 0) {
                            // Captured before activeReportIndex is overwritten so the small-device
                            // view knows which report it is leaving.
                            int previousReportIndex = activeReportIndex;
                            //Re initialize the Selected seciton to -1 when the change has happened.
                            if (activeReportIndex != reportSelected) {
                                selectedSectionId = -1;
                                isReportSelected = true;
                            }
                            if (activeReportDownloaded) {
                                isReportSelected = true;
                                activeReportDownloaded = false;
                            }
                            activeReportIndex = reportSelected;
                            reportSelectedForSmallDevice(reportSelected, previousReportIndex);
                        }
                    }
                    // The thumbnail is made only once, the first time report 0 is selected.
                    if (reportSelected == 0 && isFirstReportViewed) {
                        createThumbnail();
                        isFirstReportViewed = false;
                    }
                    Utility.stopTimeRecording("ReportNavigationStepTotal");
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Small devices render the active report directly here, not only through the spinner
            // listener.
            if (!UIUtility.isHoneycombTablet(mActivity
                    .getApplicationContext())) {
                if (reportMetadatas.size() > 0) {
                    reportSelectedForSmallDevice(activeReportIndex, activeReportIndex);
                }
            }
        }
        // The document is added to home only when it comes from offline storage and the target is
        // not offline.
        if (isSourceOffline && !isTargetOffline)
            try {
                // Keeps the IOException handler below valid.
                if (false) {
                    throw (IOException) null;
                }
                addDocumentToHome(false);
            } catch (IOException e) {
                MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        setHierarchyAction(false);
    }

}
