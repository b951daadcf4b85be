/*
 * Hosts an HTML document in a WebView inside a LinearLayout and runs the viewer's menu actions;
 * subclasses supply the document type, viewer activity, menu, offline flag and add-to-home
 * support. menuItemSelected routes each menu item to adding the document to home, toggling full
 * screen, a JavaScript refresh, an info dialog, annotation, email or JAM collaboration. Annotation
 * and email share the screenshot field: captureScreenshot fills it, then openImageEditor or
 * UIUtility.share consume it. When the document is not loaded, sendOpenDocURLRequest starts a
 * RefreshThread whose messages reach an HtmlHandler. That handler reads the static annotation flag
 * to decide whether to email the returned URL.
 */
package com.sap.mobi.viewer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.threads.RefreshThread;
import com.sap.mobi.ui.DocInfoDialogFragment;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.OfflineFilterOperationDialogFragment;
import com.sap.mobi.utils.ThumbNailView;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public abstract class HtmlViewer extends LinearLayout
{
    protected String logTag = "HtmlViewer";
    protected Context context = null;
    protected FrameLayout container = null;
    protected WebView webView = null;

    protected Menu menu;

    protected String docId;
    protected String docName;

    /**
     * When false, the annotation and email actions first request an opendoc URL; the value is also
     * passed to the screenshot thumbnail call.
     */
    protected boolean isDocLoaded;

    /**
     * Set only when the add-home menu item is hidden right after the document is stored offline.
     */
    protected boolean isAddedToHome;

    /**
     * While true, a delayed showHideActionBar task never hides a visible action bar.
     */
    protected boolean pinnedAction;

    /**
     * A delayed showHideActionBar task does nothing while this is true; toggleFullScreen and the
     * share item reset it to false.
     */
    protected boolean suppressActionBarToggle;

    /**
     * Cached copy of the work_offline preference, refreshed only by sendOpenDocURLRequest, so it
     * keeps its default false until the first request.
     */
    protected boolean isWorkOffline;

    protected boolean sapBiUrl;

    /**
     * Records that the add-home item must still be hidden because the menu did not exist yet when
     * the document was stored.
     */
    protected boolean isPendingHomeAdd;
    /**
     * Filled by captureScreenshot and read by openImageEditor, sendEmail and the email item. It is
     * null after a failed capture or once the editor has been launched.
     */
    protected Bitmap screenshot = null;

    protected File screenshotFile = null;

    protected int count = 0;

    /**
     * Static, so the value set by the last annotation, email or JAM action is shared by every
     * viewer, and HtmlHandler reads it through getAnnotation.
     */
    private static boolean isAnnotations = false;

    protected Button fullscreenButton;
    protected HtmlHandler handler;
    protected RefreshThread refreshThread;
    protected JAMHelper jamHelper;
    protected boolean isProcessingOpenDocUrl = false;

    public HtmlViewer(Context context)
    {
        super(context);
    }

    /**
     * Waits delay milliseconds in the background, then on the UI thread performs the named action
     * and dismisses the optional popup.
     */
    protected class Task extends AsyncTask
    {

        /**
         * Milliseconds handed to Thread.sleep; 0 means the action runs on the next post-execute
         * pass.
         */
        private int delay = 0;

        private String action;

        private PopupDialogManager popup;

        /**
         * Action names compared with equals in handlePostExecute; any other name performs no
         * action but still dismisses the popup.
         */
        public static final String showHideActionBar = "showHideActionBar";
        public static final String takeScreenShot = "takeScreenShot";

        private Activity activity;

        public Task(Activity activity, int delay, String mTaskName)
        {
            this.activity = activity;
            this.delay = delay;
            this.action = mTaskName;
        }

        /**
         * The popup given here is hidden after the action finishes, so a progress dialog can cover
         * the delay.
         */
        public Task(Activity activity, int delay, String mTaskName,
                PopupDialogManager popup)
        {
            this.activity = activity;
            this.delay = delay;
            this.action = mTaskName;
            this.popup = popup;
        }

        /**
         * Sleeps for a defined delay time
         */
        protected Void sleepForDelay(Void... params)
        {
            try
            {
                Thread.sleep(delay);
            }
            catch (InterruptedException e)
            {
                // An interrupted sleep is only logged; the task still completes normally and the
                // post-execute action still runs early.
                MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e
                        .getStackTrace()));
            }
            return null;

        }

        /**
         * Handles Post execute state. Takes action based on the task's action
         * name.
         */
        protected void handlePostExecute(Void result)
        {
            super.onPostExecute(result);
            if (Task.showHideActionBar.equals(action))
            {
                final ActionBar mActionBar = activity.getActionBar();
                // A bar that is showing is hidden unless the action is pinned; in every other
                // case, including a hidden bar, it is shown.
                if (!suppressActionBarToggle)
                {
                    if (mActionBar.isShowing() && !pinnedAction)
                    {
                        suppressActionBarToggle = false;

                        mActionBar.hide();

                    }
                    else
                    {
                        mActionBar.show();
                    }
                }
            }
            else if (Task.takeScreenShot.equals(action))
            {
                // Passes the current WebView and load state, so a screenshot taken before loading
                // finishes carries isDocLoaded false.
                ThumbNailView.takeScreenShot(
                        getViewerActivity().getContentResolver(),
                        (MobiContext) context, 0, webView, docId, isDocLoaded);
            }
            // Runs after either action and also after an unknown action name.
            if (popup != null)
            {
                popup.hideDialogFragment();
            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Called with no arguments, so the varargs array is empty and only the delay field
            // matters.
            return sleepForDelay();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handlePostExecute((Void) result);
        }
    }

    public static boolean getAnnotation()
    {
        return isAnnotations;
    }

    /**
     * Clears the toggle suppression first, so later delayed tasks may toggle the bar again.
     */
    protected void toggleFullScreen(final Activity activity)
    {
        final String TAG = this.logTag;
        suppressActionBarToggle = false;
        // The action bar and button are touched inside runOnUiThread, so this method may be called
        // from any thread.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // A null action bar or fullscreenButton throws here and is only logged.
                try
                {
                    final ActionBar mActionBar = activity.getActionBar();
                    if (mActionBar.isShowing())
                    {
                        // The button shows the exit-full-screen icon while the bar is hidden and
                        // the full-screen icon while it is visible.
                        fullscreenButton.setBackgroundResource(R.drawable.report_menu_exit_full_screen);
                        mActionBar.hide();
                    }
                    else
                    {
                        mActionBar.show();
                        fullscreenButton.setBackgroundResource(R.drawable.report_menu_full_screen);
                    }
                }
                catch (Exception e)
                {
                    MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e
                            .getStackTrace()));
                }
            }
        });
    }

    protected abstract boolean isAddHomeSupported();
    /**
     * Only a document found in the available-documents table, not expired, on a connection with
     * offline storage and not marked secure is saved. Each failed check ends with its own toast or
     * dialog.
     */
    public void addDocumentToHome()
    {
        DocumentDetail document = MobiDbUtility.readAvailableDocsByDocId(context, docId);
        if (document != null)
        {
            // An expiry date strictly before currentDate counts as expired. For example, an expiry
            // one day earlier gives compareTo below 0, shows the not-saved dialog and stops; an
            // equal date gives 0 and passes.
            Date mDocumentExpiryDate = Utility.getExpiryDate(
                    getViewerActivity(), document);
            Date currentDate = new Date(Utility.removeTimeFromDate(System
                    .currentTimeMillis()).getTimeInMillis());
            if (mDocumentExpiryDate != null
                    && mDocumentExpiryDate.compareTo(currentDate) < 0)
            {
                UIUtility.showDocNotSavedDialog(getViewerActivity());
                return;
            }
            if (((MobiContext) context).getConnDtl().isOfflineStorage()
                    && !document.isSecure())
            {
                // An already downloaded document only gets the already-downloaded toast and is not
                // added again.
                if (!MobiDbUtility.idDocDownloaded(
                        getViewerActivity().getApplicationContext(), docId))
                {
                    MobiDbUtility.setAddToHome(true);
                    
                    // The record is read again here and stored under the id of the current
                    // connection.
                    DocumentDetail documentToBeSaved = MobiDbUtility.readAvailableDocsByDocId(context, docId);
            		long connId = ((MobiContext) context).getConnDtl().getId();
            		// add document to the DB 
            		MobiDbUtility.addOfflineDoc(context, documentToBeSaved, connId);

                    // When the menu is not built yet, hiding the item is deferred through
                    // isPendingHomeAdd.
                    if (isAddHomeSupported())
                    {
                        if (menu != null)
                        {
                            menu.findItem(R.id.addhome_report).setVisible(false);
                            isAddedToHome = true;
                        }
                        else
                        {
                            isPendingHomeAdd = true;
                        }
                    }
                    
                    
                }
                else
                {
                    Toast.makeText(
                            context,
                            this.getResources().getString(
                                    R.string.mesg_already_downloaded),
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(
                        context,
                        this.getResources().getString(R.string.cannot_save_doc),
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(
                    context,
                    this.getResources().getString(
                            R.string.cannot_save_doc_generic_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    protected void captureScreenshot()
    {
        try
        {
            // The drawing cache must be enabled and built before getDrawingCache returns the
            // rendered page.
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache(true);
            try
            {
                screenshot = Bitmap.createBitmap(webView.getDrawingCache());
                webView.setDrawingCacheEnabled(false);
            }
            catch (Exception e)
            {
                // After a failed copy, any bitmap left from an earlier capture is recycled and
                // cleared, so screenshot is null instead of stale.
                if (screenshot != null)
                {
                    screenshot.recycle();
                    screenshot = null;
                }
            }
        }
        catch (Exception e)
        {
            // Failures while enabling or building the cache are only logged, and screenshot keeps
            // its earlier value.
            MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
        }
    }

    protected void openImageEditor()
    {
        FileOutputStream fos = null;
        final String TAG = this.logTag;
        try
        {
            // Each call overwrites the same files/shared/BI.jpeg, so only the latest screenshot is
            // kept on disk.
            File shareDir = new File(getViewerActivity().getApplicationContext().getFilesDir(),
                    "shared");
            if (!shareDir.exists())
            {
                shareDir.mkdir();
            }
            screenshotFile = new File(shareDir, "BI.jpeg");
            fos = new FileOutputStream(screenshotFile);
            // Writes the screenshot as JPEG at quality 90. If screenshot is null, this throws, the
            // generic catch logs it and no editor opens.
            screenshot.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            // The stream is closed before the activity starts, so the editor reads a complete
            // file.
            fos.close();
            Intent intent = new Intent(getViewerActivity(),
                    ImageEditorActivity.class);
            intent.setType("image/jpeg");
            // The report-specific extras below are fixed defaults; only name, id, type and offline
            // state come from this viewer.
            intent.putExtra("is_sapbi_url",
                    ((MobiContext) MobiContext.getAppContext()).isSapBiURL());
            intent.putExtra("sapfinish", false);
            intent.putExtra("isofflineopen", false);
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(shareDir, "BI.jpeg")));
            intent.putExtra("currentReportName", "");
            intent.putExtra("docName", docName);
            intent.putExtra("docId", docId);
            intent.putExtra("docType", getDocumentType());
            intent.putExtra("isDocFromOffline", isDocFromOffline());
            intent.putExtra("isInstance", false);
            intent.putExtra("reportPartKey", 1);
            intent.putExtra("reportPageNo", 1);
            intent.putExtra("promptString", "");
            intent.putExtra("sectionPathByName", "");
            intent.putExtra("activeReportIndex", 0);
            intent.putExtra("isSampleDoc", false);
            getViewerActivity().startActivity(intent);
            // The bitmap is recycled and cleared once the editor has been started, so the next
            // annotation or email needs a new capture.
            screenshot.recycle();
            screenshot = null;
        }
        catch (FileNotFoundException e)
        {
            MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (IOException e)
        {
            MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (Exception e)
        {
            MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            // Runs on every path, so fos also reaches Utility.closeStream when an exception
            // skipped the close above.
            Utility.closeStream(fos);
        }
    }

    /**
     * Nulling webView after destroy makes a second call a no-op, which matters because both
     * onDestroy and onDetachedFromWindow call this.
     */
    public void cleanUp()
    {
        if (webView != null)
        {
            webView.destroy();
            webView = null;
        }
    }
    protected abstract boolean createMenu(Menu menu);

    protected abstract boolean isDocFromOffline();

    protected void showOfflineFilterDialog()
    {
        FragmentTransaction mFragmentTransaction = getViewerActivity().getSupportFragmentManager().beginTransaction();
        OfflineFilterOperationDialogFragment fragment = OfflineFilterOperationDialogFragment
                .newInstance(getResources().getString(R.string.offline_alert));

        // The app-wide SAP BI URL flag is handed to the dialog once, then cleared along with the
        // custom URL so a later dialog does not see it.
        sapBiUrl = ((MobiContext) getViewerActivity().getApplicationContext()).isSapBiURL();
        if (sapBiUrl)
        {
            fragment.setSapBIUrl(true);
            ((MobiContext) getViewerActivity().getApplicationContext()).setSapBiURL(false);
            sapBiUrl = false;
            HomeStartUpActivity.resetCustomURL();
        }

        mFragmentTransaction.add(fragment, "Offline");
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state, at the cost of losing it on restore.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Taps the page's refresh button, falls back to the prompt edit button and
     * shows an alert if neither is available.
     */
    protected void refreshReport()
    {
        // The script selects the buttons by their position after the #SAVE_ADDON_DROPDOWN_button
        // element. A button counts as unavailable when it has no title or is disabled, and the %s
        // placeholder receives the alert text.
        String webCommand = "(function(){ "
                + "sap.ludsi.BusyIndicator = sap.m.BusyIndicator; "
                + "sap.ludsi.ProgressIndicator = sap.m.ProgressIndicator;"
                + "var refreshButton = $('#SAVE_ADDON_DROPDOWN_button + span + button');"
                + "if(refreshButton.attr('title') === undefined || refreshButton.attr('disabled') == 'disabled') {"
                + "var promptEditButton = $('#SAVE_ADDON_DROPDOWN_button + span + span + button');"
                + "if(promptEditButton.attr('title') === undefined || promptEditButton.attr('disabled') == 'disabled') {"
                + "alert('%s');} else {" + "promptEditButton.trigger('tap');"
                + "}} else {" + "refreshButton.trigger('tap');}})();";

        String alertText = this.getResources().getString(R.string.mob06100);
        String format = String.format(webCommand, alertText);
        // The null callback means the script's return value is discarded.
        webView.evaluateJavascript(format, null);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo()
    {
        return super.getContextMenuInfo();
    }
    protected abstract int getDocumentType();

    protected abstract HtmlViewerActivity getViewerActivity();

    public boolean getIsProcessingOpenDocURL()
    {
        return isProcessingOpenDocUrl;
    }

    public JAMHelper getJamHelperObj()
    {
        return jamHelper;
    }

    /**
     * Always returns the same item it was given; unknown ids do nothing.
     */
    public MenuItem menuItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.addhome_report)
        {
            Log.i(logTag, "add home item pressed");
            addDocumentToHome();
        }
        else if (itemId == R.id.fullscreen)
        {
            toggleFullScreen(getViewerActivity());
        }
        else if (itemId == R.id.refresh_report)
        {
            refreshReport();
        }
        else if (itemId == R.id.info_xc_document)
        {
            String documentId = docId;
            FragmentTransaction mFragmentTransaction = getViewerActivity().getSupportFragmentManager().beginTransaction();
            DocumentDetail mDocument = null;

            // A downloaded copy is preferred for the info dialog; otherwise the record comes from
            // the available-documents table.
            if (MobiDbUtility.idDocDownloaded(getViewerActivity().getApplicationContext(), documentId))
            {
                mDocument = MobiDbUtility.readOfflineDocsByDocId(getViewerActivity().getApplicationContext(), documentId);
            }
            else
            {
                mDocument = MobiDbUtility.readAvailableDocsByDocId(getViewerActivity().getApplicationContext(), documentId);
            }

            DocInfoDialogFragment docInfoDialogFragment = new DocInfoDialogFragment(mDocument, true);
            docInfoDialogFragment.show(mFragmentTransaction, "info_dialog");
        }
        else if (itemId == R.id.share_report)
        {
            // Sharing here only clears the action-bar toggle suppression.
            suppressActionBarToggle = false;
        }
        else if (itemId == R.id.annotations)
        {
            // Sets the static flag before requesting the URL, so HtmlHandler skips its email step
            // for this request. The image editor opens whether or not a request was sent.
            isAnnotations = true;
            captureScreenshot();
            if (!isDocLoaded && !isWorkOffline)
            {
                sendOpenDocURLRequest(12);
            }
            openImageEditor();
        }
        else if (itemId == R.id.email)
        {
            isAnnotations = false;
            captureScreenshot();
            // isWorkOffline still holds the value from the previous request here. When a request
            // is sent, mail is sent later through HtmlHandler once the URL arrives. If the
            // preference turns out to be offline, only the filter dialog appears.
            if (!isDocLoaded && !isWorkOffline)
            {
                sendOpenDocURLRequest(12);
            }
            else
            {
                UIUtility.share(getViewerActivity().getApplicationContext(),
                        getViewerActivity(), "", screenshot, docId, "currentReportName", docName,
                        isDocFromOffline(), false, "0", 0, "", "",
                        0, getDocumentType());
            }
        }
        else if (itemId == android.R.id.home)
        {
            getViewerActivity().onBackPressed();
        }
        else if (itemId == R.id.jam)
        {
            // Clears the annotation flag and keeps the new helper in jamHelper, where
            // getJamHelperObj returns it.
            isAnnotations = false;
            jamHelper = new JAMHelper(getViewerActivity(), getDocumentType(), docId, docName);
            jamHelper.collaborateWithJAM();
        }
        return item;
    }
    /**
     * container must already be set; its views are removed before the WebView is destroyed.
     */
    public void onDestroy()
    {
        container.removeAllViews();
        cleanUp();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        cleanUp();
        super.onDetachedFromWindow();
    }

    /**
     * Shares the screenshot from the last capture together with the given URL and message. Here
     * the offline flag comes from MobiDbUtility instead of isDocFromOffline.
     */
    public void sendEmail(String openDocUrl, String mMessage)
    {
        UIUtility.share(getViewerActivity().getApplicationContext(),
                getViewerActivity(), openDocUrl, screenshot, mMessage,
                "currentReportName", docName,
                MobiDbUtility.isDocFromOffline(), false, "0", 0,
                "", "", 0, getDocumentType());
    }

    /**
     * Re-reads the work_offline preference on every call and keeps it in isWorkOffline, which later
     * menu actions check. When offline, only the filter dialog is shown and no request is made.
     */
    public void sendOpenDocURLRequest(int requestType)
    {
        SharedPreferences mSettings = PreferenceManager
                .getDefaultSharedPreferences(getViewerActivity());
        isWorkOffline = mSettings.getBoolean("work_offline", false);
        if (isWorkOffline)
        {
            showOfflineFilterDialog();
        }
        else
        {
            // Raises the email flag that HtmlHandler clears once status 34 arrives.
            MobiDbUtility.setEmail(true);
            // A new handler is built for every request and its extraParams are never set here, so
            // opendoc requests it starts get null.
            handler = new HtmlHandler(getViewerActivity(), getDocumentType());

            refreshThread = new RefreshThread(requestType, getViewerActivity(), handler);
            // The running thread is registered with the activity before start, so the activity
            // knows about it by the time messages arrive.
            getViewerActivity()
                    .setCurrentRunningThread(4);
            refreshThread.start();
        }
    }

    public void setIsProcessingOpenDocURL(boolean isProcessingOpenDocURL)
    {
        isProcessingOpenDocUrl = isProcessingOpenDocURL;
    }

    public void setPinnedAction(boolean setPinned)
    {
        // Read by the delayed showHideActionBar task, which leaves a visible bar in place while
        // this is true.
        pinnedAction = setPinned;
    }
    /**
     * Delegates to toggleFullScreen, so a visible bar is hidden and a hidden one is shown.
     */
    public void showActionbar()
    {
        toggleFullScreen(getViewerActivity());
    }

}
