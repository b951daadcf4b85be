package com.sap.mobi.ui;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * @brief: MobiReportHolder Used for showing reports.
 */
public class MobiReportHolder extends BaseViewerActivity {
    /**
     * These flags are static, so they are shared by every instance of this activity.
     */
    private static boolean isSampleDocument;
    private static boolean isWorkOffline;
    private String TAG;
    private String docId = null;
    private MenuItem reportPartFilterItem = null;
    private String openDocurl = null;
    private boolean isAnnotations = false;
    private boolean isRefreshOpenDoc = false;
    private SQLiteDBParsing sqLiteDBParsing;
    private SDMLogger mLogger;
    private boolean isDocFromOffline = false;
    private boolean isInstanceDoc = false;
    private boolean isSnapshotArtifact = false;
    private boolean ViewFromReport = false;
    public String currentReportName = "";
    private int currentPage,activeReportIndex = 0;
    private DocumentDetail pvDocDetail = null;
    private int actionOnReportPartId = 0;
    private boolean isReportPartFullScreen = false;
    private String docName = "Document Name";
    /**
     * Filter forms per report part id. A missing key means no forms are known for that part.
     */
    private HashMap<Integer, ArrayList<Form>> blockForms = new HashMap<Integer, ArrayList<Form>>();
    private boolean isRefreshReport = false;
    private SectionContent sectionContent = new SectionContent();
    private String promptString = "";
    private String reportPartKey = "";
    private Bitmap screenShotBitmap = null;
    private JAMHelper jamHelperObj;

    private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
    private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;
    private boolean isOnMicroChart = false;
    MenuItem hideOnRefreshMenuItem = null;
    boolean hasRefreshedOnce = false;
    private SQLiteDBHandler sqLiteDBHandler;
    private Menu menu;
    private boolean backPressed = false;
    private CustomViewPager viewPager;
    private File screenshotFile;
    private int reportPartPageNo;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        reportPartFilterItem = null;
        MenuItem addToHomeItem, infoItem, emailItem, filterItem, refreshItem, promptRefreshitem, actionsMenuItem;
        DefaultSettingsParser settingsParser = DefaultSettingsParser
                .getInstance(getApplicationContext());
        actionsMenuItem = null;

        if (!UIUtility.isHoneycombTablet(getApplicationContext())) {
            getMenuInflater().inflate(R.menu.small_device_actionbar, menu);
            addToHomeItem = menu.findItem(R.id.addhome_report);
            hideOnRefreshMenuItem = menu.findItem(R.id.personal_view_create);
            infoItem = menu.findItem(R.id.info_report);
            emailItem = menu.findItem(R.id.email);
            filterItem = menu.findItem(R.id.filter_report);
            reportPartFilterItem = menu.findItem(R.id.report_part_filter);
            refreshItem = menu.findItem(R.id.refresh_report);
            promptRefreshitem = menu.findItem(R.id.prompt_refresh_report);
            addToHomeItem.setIcon(R.drawable.add_to_home_tablet);
            emailItem.setIcon(R.drawable.report_menu_email);
            infoItem.setIcon(R.drawable.report_menu_info);
            filterItem.setIcon(R.drawable.report_menu_filter);
            refreshItem.setIcon(R.drawable.refresh_icon);
            promptRefreshitem.setIcon(R.drawable.report_menu_refreshprompt);
            reportPartFilterItem
                    .setIcon(R.drawable.report_menu_reportpartfilter);

            // The sections item appears only when the section content has children.
            if (sectionContent.getSectionChildList().size() > 0)
                menu.findItem(R.id.sections).setVisible(true);
            else
                menu.findItem(R.id.sections).setVisible(false);

            // Connection type 4097 hides email on small devices.
            BaseConnection connDtl = ((MobiContext) this
                    .getApplicationContext()).getConnDtl();
            if (connDtl != null
                    && connDtl.getType() == 4097) {

                emailItem.setVisible(false);
            }
            // A non-empty rights map is unboxed straight from its MOBILE_SEND entry, so that entry
            // must be present whenever the map has any entries.
            if (connDtl != null && connDtl.getServerRigths().size() > 0) {
                if (!(Boolean) connDtl.getServerRigths().get("MOBILE_SEND")) {

                    emailItem.setVisible(false);
                }
            }
            // Each of these checks can only hide email and none shows it again, so their order
            // does not change the result.
            if (settingsParser.getEffectiveBooleanValue("feature.email.enabled") == false) {
                emailItem.setVisible(false);
            }

        } else {
            getMenuInflater().inflate(R.menu.chart_table_actionbar, menu);

            addToHomeItem = menu.findItem(R.id.addhome_report);
            hideOnRefreshMenuItem = menu.findItem(R.id.personal_view_create);
            infoItem = menu.findItem(R.id.info_report);
            emailItem = menu.findItem(R.id.email);
            actionsMenuItem = menu.findItem(R.id.actions_report);
            filterItem = menu.findItem(R.id.filter_report);
            refreshItem = menu.findItem(R.id.refresh_report);
            promptRefreshitem = menu.findItem(R.id.prompt_refresh_report);
            reportPartFilterItem = menu.findItem(R.id.report_part_filter);
            MenuItem sectionItemMenu = menu.findItem(R.id.sections);
            addToHomeItem.setIcon(R.drawable.add_to_home_tablet);
            infoItem.setIcon(R.drawable.report_menu_info);
            filterItem.setIcon(R.drawable.report_menu_filter);
            refreshItem.setIcon(R.drawable.refresh_icon);
            promptRefreshitem.setIcon(R.drawable.report_menu_refreshprompt);
            reportPartFilterItem
                    .setIcon(R.drawable.report_menu_reportpartfilter);
            actionsMenuItem.setIcon(R.drawable.menu_more_actions_tablet);

            sectionItemMenu.setVisible(false);
            refreshItem.setVisible(false);
            promptRefreshitem.setVisible(false);
            filterItem.setVisible(false);
            reportPartFilterItem.setVisible(false);
            actionsMenuItem.setVisible(true);
            // Sections, refresh, prompt refresh, filter and report-part filter start hidden on
            // tablets.
            setMenuOptions(menu);
            // This stays false for sample documents or when isProductVersionAbove41 is false. In
            // those cases the JAM item keeps the visibility it was inflated with.
            boolean isJAMEnabled = false;
            if (Utility.isProductVersionAbove41(this)) {
                if (!isSampleDocument) {
                    MenuItem jamMenuItem = menu.findItem(R.id.jam);
                    if (settingsParser
                            .getEffectiveBooleanValue("feature.collaboration.enabled")) {
                        if (settingsParser
                                .getEffectiveBooleanValue("feature.jam.enabled")) {
                            jamMenuItem.setVisible(true);
                            isJAMEnabled = true;
                        } else
                            jamMenuItem.setVisible(false);
                    } else
                        jamMenuItem.setVisible(false);
                }
            }

            BaseConnection connDtl = ((MobiContext) this
                    .getApplicationContext()).getConnDtl();
            if (connDtl != null && connDtl.getServerRigths().size() > 0) {
                if (!(Boolean) connDtl.getServerRigths().get("MOBILE_SEND")) {
                    emailItem.setVisible(false);
                }
            }

            if (settingsParser.getEffectiveBooleanValue("feature.email.enabled") == false) {
                emailItem.setVisible(false);

            }
            // This reads emailItem.isVisible(), so it must run after the server-right and
            // feature-flag checks above. Annotations need the feature flag plus at least one
            // outlet, either email or JAM.
            MenuItem annotMenuItem = menu.findItem(R.id.annotations);
            if (!settingsParser
                    .getEffectiveBooleanValue("feature.annotation.enabled")
                    || (!emailItem.isVisible() && !isJAMEnabled)) {
                annotMenuItem.setVisible(false);
            }

            // Connection type 4097 hides annotations even if they passed the check above.
            if (connDtl != null
                    && connDtl.getType() == 4097) {

                emailItem.setVisible(false);
                annotMenuItem.setVisible(false);
            }


            // The actions overflow is hidden only when email, annotations and JAM are all
            // unavailable. It must come after both the email and the annotation decisions.
            if (!emailItem.isVisible() && !annotMenuItem.isVisible()
                    && !isJAMEnabled)
                actionsMenuItem.setVisible(false);

        }
        // A document opened through an open-document link, with entries still on that stack,
        // cannot create a personal view.
        if (((MobiContext) this.getApplicationContext())
                .isOpenDocumentLink()
                && ((MobiContext) this.getApplicationContext())
                .sizeOfOpenDocStack() > 0) {
            hideOnRefreshMenuItem.setVisible(false);
        }

        DocumentDetail docDetail = null;

        // docDetail stays null for sample documents, so getThePersonalViewCtrlState below receives
        // null.
        if (isSampleDocument) {
            infoItem.setVisible(false);
            filterItem.setVisible(false);
            refreshItem.setVisible(false);
            promptRefreshitem.setVisible(false);
            addToHomeItem.setVisible(false);
            hideOnRefreshMenuItem.setVisible(false);
            if (reportPartFilterItem != null)
                reportPartFilterItem.setVisible(false);
        } else {
            if (isDocFromOffline) {
                addToHomeItem.setVisible(false);
                docDetail = MobiDbUtility.readOfflineDocsByDocId(
                        this.getApplicationContext(), docId);
            } else {
                docDetail = MobiDbUtility.readAvailableDocsByDocId(
                        this.getApplicationContext(), docId);
                if (docDetail != null) {
                    // Add-to-home is shown only when there is no connection detail, or when
                    // offline storage is allowed and the document is not secure.
                    if (((MobiContext) getApplicationContext()).getConnDtl() != null
                            && (!((MobiContext) getApplicationContext())
                            .getConnDtl().isOfflineStorage()
                            || docDetail.isSecure())) {
                        addToHomeItem.setVisible(false);
                    } else
                        addToHomeItem.setVisible(true);

                    // For a secure document a tablet loses the whole actions overflow, which holds
                    // email. A phone loses only the email item.
                    if (docDetail.isSecure()) {

                        if (UIUtility
                                .isHoneycombTablet(getApplicationContext())
                                && actionsMenuItem != null) {
                            actionsMenuItem.setVisible(false);
                        } else {
                            emailItem.setVisible(false);
                        }
                    }
                }
            }
        }
        // This runs after the sample and offline branches and overrides any refresh visibility
        // they left.
        if (settingsParser.getEffectiveBooleanValue("feature.webi.refresh.enabled") == false) {
            refreshItem.setVisible(false);
            promptRefreshitem.setVisible(false);
        }
        boolean isMenuAdded = getThePersonalViewCtrlState(docDetail);

        if (!isMenuAdded)
            hideOnRefreshMenuItem.setVisible(false);

        // After one refresh the personal-view item stays hidden, whatever
        // getThePersonalViewCtrlState returned.
        if (hasRefreshedOnce)
            hideOnRefreshMenuItem.setVisible(false);
        // The menu is kept so later code can reach its items.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case R.id.ctb_overflow:
                if (reportPartFilterItem != null) {
                    // If nothing is cached for this report part and the document is filtered,
                    // checkForFilters runs first. The following check reads blockForms again, so
                    // forms it adds are taken into account.
                    if (blockForms.get(actionOnReportPartId) == null
                            && MobiDbUtility.isDocFiltered()) {
                        checkForFilters(actionOnReportPartId);
                    }
                    if (blockForms.get(actionOnReportPartId) == null) {
                        reportPartFilterItem.setVisible(false);

                    } else {
                        if (!reportPartFilterItem.isVisible())
                            reportPartFilterItem.setVisible(true);
                    }
                }
                break;
            case android.R.id.home:
                // app icon in action bar clicked; go home
                if (!isOnMicroChart && !isReportPartFullScreen) {
                    onBackPressed();

                    if (!isHierarchyAction()) {
                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // From API 28 the jump home is made without a transition animation.
                        if (android.os.Build.VERSION.SDK_INT >= 28) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                        startActivity(intent);
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.mesg_processing_data),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    onBackPressed();
                }
                break;
            case R.id.email:
                isAnnotations = false;
                // Sample, work-offline and snapshot documents are shared from a local screenshot.
                // Other documents first request an open-document URL.
                if (isSampleDocument || isWorkOffline || isSnapshotArtifact) {

                    computeReportParametersForSharing();
                    String instanceId = getSelectedSectionName();
                    UIUtility.share(getApplicationContext(), this, "",
                            screenShotBitmap, docId, currentReportName, docName,
                            isDocFromOffline, isInstanceDoc, reportPartKey,
                            reportPartPageNo, promptString, instanceId,
                            activeReportIndex, 1);

                } else {
                    sendOpenDocURLRequest(12);
                }
                break;
            case R.id.info_report:
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                String tempDocId = docId;
                // An open-document URL containing "sInstance" means the info dialog describes an
                // instance. Its id is resolved first, and its title and update time replace the
                // stored ones below.
                if (openDocurl != null && openDocurl.contains("sInstance")) {
                    tempDocId = MobiDbUtility.getInstanceDocId(docId);
                }
                DocumentDetail doc = null;
                if (MobiDbUtility.idDocDownloaded(getApplicationContext(),
                        tempDocId))
                    doc = MobiDbUtility.readOfflineDocsByDocId(
                            getApplicationContext(), tempDocId);
                else
                    doc = MobiDbUtility.readAvailableDocsByDocId(
                            getApplicationContext(), tempDocId);

                if (isInstanceDoc
                        || (openDocurl != null && openDocurl
                        .contains("sInstance"))) {

                    if (MobiDbUtility.getInstanceTitle(docId) != null
                            && doc != null) {
                        doc.setName(MobiDbUtility.getInstanceTitle(docId));
                    }
                    String updateAt = MobiDbUtility.getInstanceTime(docId);
                    if (updateAt != null && doc != null) {
                        // updateAt must be a numeric string; otherwise parseDouble throws
                        // NumberFormatException.
                        doc.setUpdateAt(Double.parseDouble(updateAt));
                    }
                    if (doc != null)
                        doc.setDownloadedAt(null);
                }
                DocInfoDialogFragment infoDialog = new DocInfoDialogFragment(
                        doc, ViewFromReport);
                infoDialog.show(ft, "info_dialog");

                break;
            case R.id.filter_report:
                try {
                    // The whole-document filter dialog is opened with report part id 0.
                    showInputControlDialog(0);
                } catch (UnsupportedEncodingException e) {
                    mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                }

                break;
            case R.id.prompt_refresh_report:

                Utility.recordEndToEndTime("DocumentRefreshWithPromptStep", "DocumentRefreshWithPromptTotal");
                isRefreshOpenDoc = false;
                if (!isWorkOffline) {

                    if (isSnapshotArtifact) {
                        if (!MobiDbUtility.isDocFromOffline())
                            pvDocDetail = MobiDbUtility
                                    .readAvailableDocsByDocId(
                                            getApplicationContext(), docId);
                        else
                            pvDocDetail = MobiDbUtility
                                    .readOfflineDocsByDocId(
                                            getApplicationContext(), docId);
                    }

                    // A drilled, filtered or hierarchy-enabled document asks for confirmation
                    // before refreshing. Otherwise it refreshes directly.
                    if (MobiDbUtility.isDocDrilled()
                            || MobiDbUtility.isDocFiltered()
                            || MobiDbUtility.isHierarchyEnabled()) {
                        ConfirmationRefreshtFragment refreshDialog = new ConfirmationRefreshtFragment(
                                R.string.refresh_confirm_title, docId, true);
                        refreshDialog.show(getSupportFragmentManager(),
                                getResources().getString(
                                        R.string.refresh_confirm_title));
                    } else {
                        if (MobiDbUtility.isROO()) {
                            doPositiveClick(true);
                        } else {
                            // The document's database is closed and its handler reset before
                            // refreshDocumentContent reloads it.
                            sqLiteDBHandler = SQLiteDBHandler.getInstance(
                                    getApplicationContext(), docId);
                            if (sqLiteDBHandler.getSqLiteDatabase().isOpen()) {
                                sqLiteDBHandler.closeSQLiteDB();
                                sqLiteDBHandler.resetHandler();
                            }
                            refreshDocumentContent(docId, false);
                        }
                    }
                } else {
                    showOfflineDialog();
                }
                break;
            // Unlike the prompt refresh, this path also sets isRefreshReport and requires an
            // active network.
            case R.id.refresh_report:
                Utility.recordEndToEndTime("DocumentRefreshStep", "DocumentRefreshTotal");
                isRefreshOpenDoc = false;
                isRefreshReport = true;
                if (!isWorkOffline) {
                    if (isNetworkEnabled()) {
                        if (isSnapshotArtifact) {
                            if (!MobiDbUtility.isDocFromOffline())
                                pvDocDetail = MobiDbUtility
                                        .readAvailableDocsByDocId(
                                                getApplicationContext(), docId);
                            else
                                pvDocDetail = MobiDbUtility
                                        .readOfflineDocsByDocId(
                                                getApplicationContext(), docId);
                        }

                        if (MobiDbUtility.isDocDrilled()
                                || MobiDbUtility.isDocFiltered()
                                || MobiDbUtility.isHierarchyEnabled()) {
                            ConfirmationRefreshtFragment refreshDialog = new ConfirmationRefreshtFragment(
                                    R.string.refresh_confirm_title, docId, true);
                            refreshDialog.show(getSupportFragmentManager(),
                                    getResources().getString(
                                            R.string.refresh_confirm_title));
                        } else {
                            if (MobiDbUtility.isROO()) {
                                doPositiveClick(true);
                            } else {
                                sqLiteDBHandler = SQLiteDBHandler.getInstance(
                                        getApplicationContext(), docId);
                                if (sqLiteDBHandler.getSqLiteDatabase()
                                        .isOpen()) {
                                    sqLiteDBHandler.closeSQLiteDB();
                                    sqLiteDBHandler.resetHandler();
                                }
                                refreshDocumentContent(docId, false);
                            }
                        }
                    } else {
                        // Toast distinguishes only LENGTH_LONG, so a duration of 500 shows for the
                        // short time.
                        Toast.makeText(
                                this,
                                getString(R.string.no_active_connection_available),
                                500).show();
                    }
                } else {
                    showOfflineDialog();
                }
                break;

            case R.id.personal_view_create:
                try {
                    createPersonalView();
                } catch (IOException e) {
                    MobiDbUtility.sdmLogger.e(TAG,
                            Arrays.toString(e.getStackTrace()));
                }

                break;
            case R.id.addhome_report:
                try {
                    addDocumentToHome(true);
                } catch (IOException e) {
                    MobiDbUtility.sdmLogger.e(TAG,
                            Arrays.toString(e.getStackTrace()));
                }
                break;

            case R.id.report_part_filter:
                // With a null or empty sequence, actionOnReportPartId keeps its previous value,
                // which starts at 0. currentPage must be a valid index into the sequence.
                if (mobiReportHolderMobileAdapter.getReportPartSequence() != null
                        && !mobiReportHolderMobileAdapter
                        .getReportPartSequence().isEmpty())
                    actionOnReportPartId = (Integer) mobiReportHolderMobileAdapter
                            .getReportPartSequence().get(currentPage);
                try {
                    showInputControlDialog(actionOnReportPartId);
                } catch (UnsupportedEncodingException e) {
                    mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                break;
            case R.id.annotations:
                isAnnotations = true;
                computeReportParametersForSharing();
                // The open-document request is sent only for online, non-sample documents. The
                // image editor opens in every case.
                if (!isSampleDocument && !isWorkOffline) {
                    sendOpenDocURLRequest(12);
                }
                invokeImageEditor();
                break;
            case R.id.sections:
                SectionsDialogFragment sectiondialgFragment = new SectionsDialogFragment(
                        sqLiteDBParsing.getRepId(), mobiReportHolderAdapter != null ? false
                        : true, this);

                sectiondialgFragment.setSectionContent(sectionContent);
                sectiondialgFragment.show(getSupportFragmentManager(),
                        getResources().getString(R.string.sections));
                break;
            case R.id.jam:
                jamHelperObj = new JAMHelper(this,
                        1, docId, docName);
                jamHelperObj.collaborateWithJAM();
                break;

        }
        // Every selected item, including ids the switch does not handle, is disabled and
        // re-enabled one second later on this thread's looper. Repeated taps within that second
        // reach no handler.
        menuItem.setEnabled(false);
        Runnable mRunnable = new Runnable() {
            public void run() {
                menuItem.setEnabled(true);
            }
        };
        Handler mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 1000);// 1 seconds
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown errors are logged, not rethrown, so a failure in one step skips the remaining
        // cleanup.
        try {
            mobiReportHolderAdapter = null;
            mobiReportHolderMobileAdapter = null;
            if (viewPager != null) {
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    // WebViews inside CustomFrameLayout pages are destroyed before the pager drops
                    // its views.
                    if (viewPager.getChildAt(i) instanceof CustomFrameLayout) {
                        CustomFrameLayout linearLayout = (CustomFrameLayout) viewPager
                                .getChildAt(i);
                        destroyWebviewInside(linearLayout);
                    }
                }
                viewPager.destroyDrawingCache();
                viewPager.removeAllViews();
                viewPager = null;
            }
            if (screenshotFile != null) {
                if (screenshotFile.exists()) {
                    screenshotFile.delete();
                }
            }
            // A bitmap that is already recycled is left alone. Recycling it twice throws.
            if (screenShotBitmap != null && !screenShotBitmap.isRecycled()) {
                screenShotBitmap.recycle();
                screenShotBitmap = null;
            }
            if (jamHelperObj != null) {
                jamHelperObj.clearBitmaps();
            }
        } catch (Exception e) {
            mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onOpenStoredDoc = true;
        if (MobiDbUtility.idDocDownloaded(getApplicationContext(), docId)) {
            onOpenStoredDoc = false;
        }
        // The root-document test takes the context stack size minus 5 as the expected
        // open-document stack depth; with a stack size of 7, seed is 2, so the document counts as
        // root when the open-document stack holds exactly 2 entries. A stack size of 5 or less
        // gives seed <= 0, and then only an empty open-document stack counts as root.
        int seed = ((MobiContext) this.getApplicationContext()).getStackSize() - 5;
        boolean onOpenRootDoc = false;
        if ((seed > 0 && seed == ((MobiContext) this.getApplicationContext())
                .sizeOfOpenDocStack())
                || (((MobiContext) this.getApplicationContext())
                .sizeOfOpenDocStack() == 0)) {
            onOpenRootDoc = true;
        }

        // The first key event on a root document reached through an open-document link, and not
        // stored on the device, only shows a hint and is consumed. backPressed then stays true, so
        // every later event skips this block. keyCode is not tested here.
        if (((MobiContext) this.getApplicationContext()).isOpenDocumentLink()
                && !onOpenStoredDoc && !backPressed && onOpenRootDoc) {
            backPressed = true;
            Toast.makeText(this, R.string.open_doc_back_msg,
                    Toast.LENGTH_SHORT).show();
            return true;
        }

        // Only a first, non-repeated back press is routed to onBackPressed. On a micro chart, or
        // for a repeated event, the key goes to the superclass.
        if ((Integer.parseInt(Build.VERSION.SDK) > 5)
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && !isOnMicroChart) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MobiContext) this.getApplicationContext()).setPwdTimeout(System
                .currentTimeMillis());
        Utility.isAppInBackground(this.getApplicationContext());
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("application_background", true);
        editor.putBoolean("mobi_reportholder", true);
        // commit writes synchronously, so both flags are on disk before onPause returns.
        editor.commit();

    }

}
