/*
 * Opens a document from the BI server inside a ZenViewer view. onCreate reads the document flags
 * from the launching intent and builds the document URL from the connection held in the
 * application context. It then copies the service connector's session cookies into the web view
 * cookie store for that URL, adds the viewer and loads it. Later callbacks (menu, back key, OAuth
 * result, resume, e-mail) forward to that viewer, so they rely on onCreate having created it.
 * Pause and stop record background state in the application context and the default shared
 * preferences.
 */
package com.sap.mobi.viewer.zen;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.ui.HomeActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.HtmlViewerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that shows a Zen / Lumira document in a web view.
 */
public class ZenViewerActivity extends HtmlViewerActivity {

    /**
     * Created in onCreate; only onDestroy checks it for null, so every other method that uses it
     * needs onCreate to have run first.
     */
    private ZenViewer zenViewer;
    /**
     * Written only through setCurrentRunningThread and read back through its getter; nothing else
     * here uses it.
     */
    private int currentRunningThread;
    /**
     * Set only when the document is not a sample, so it stays 0 for sample documents.
     */
    private long connectionId;
    private String documentId;
    private String documentName;
    /**
     * Taken from the viewer only when an OAuth verifier arrives; onDestroy clears its bitmaps only
     * if that happened.
     */
    private JAMHelper jamHelperObj;
    /**
     * Starts empty and is replaced in onCreate, first by the application context URL and then, for
     * most connections, by the built document URL that the cookies are stored against.
     */
    private String URL = "";

    /**
     * The SAP BI URL state is cleared in the application context, HomeStartUpActivity and this
     * activity whatever the argument. Only when it is true does the activity finish and return to
     * HomeActivity, where FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing HomeActivity
     * instance.
     */
    public void errorDialogOkClick(boolean isSAPBI_OR_BadDocError) {
        ((MobiContext) this.getApplicationContext()).setSapBiURL(false);
        HomeStartUpActivity.resetCustomURL();
        setSapUrl(false);
        if (isSAPBI_OR_BadDocError) {
            Intent intent = new Intent(ZenViewerActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            finish();
            startActivity(intent);
        }
    }

    public long getConnectionID() {
        return connectionId;
    }

    public int getCurrentRunningThread() {
        return currentRunningThread;
    }

    /**
     * Get the Zen Viewer Instance
     * @return zenViewer
     */
    public ZenViewer getZenViewer() {
        return zenViewer;
    }

    @Override
    public void handleInvalidOpenDocTap() {
        // Resets the viewer's open-doc processing flag; onResume resets it in the same way.
        zenViewer.setIsProcessingOpenDocURL(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped here, so the resultCode test on the next
        // condition always holds when it is reached.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 102 && resultCode == RESULT_OK && data.getExtras() != null) {
            Toast.makeText(this, "recieved verifier token", 300).show();
            String oauthToken = data.getExtras().getString("oauth_token");
            String aVerifier = data.getExtras().getString("oauth_verifier");
            // The third login step runs only when a verifier is present; the token is passed on
            // even if it is null. The helper is kept in the field so onDestroy can release it.
            if (aVerifier != null) {
                jamHelperObj = getZenViewer().getJamHelperObj();
                jamHelperObj.setAccessToken(oauthToken);
                jamHelperObj.setOAuthVerifier(aVerifier);
                jamHelperObj.invokeLoginStepThree();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On anything but a Honeycomb tablet, a back press with the action bar hidden only shows
        // the bar again; otherwise normal back handling runs.
        if ((!UIUtility.isHoneycombTablet(getApplicationContext())) && (!getActionBar().isShowing())) {
            getZenViewer().showActionbar();

        } else {
            super.onBackPressed();

        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cookie acceptance and syncing are turned on before the session cookies are copied in
        // further down.
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        // With a permit-all thread policy, StrictMode does not flag any operation made on this
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.webviewlayout);
        // Missing boolean extras default to false, so a bare intent opens a normal, online,
        // non-secure document.
        documentId = getIntent().getStringExtra("docIdSelected");
        documentName = getIntent().getStringExtra("docNameSelected");
        setSample(getIntent().getBooleanExtra("isSampleDocIdSelected", false));
        setDownloaded(getIntent().getBooleanExtra("isDocumentDownloaded", false));
        setSourceDocumentOffline(getIntent().getBooleanExtra("isSourceDownloaded", false));
        setSecure(getIntent().getBooleanExtra("isDocumentSecure", false));
        setSapUrl(getIntent().getBooleanExtra("is_sapbi_url", false));
        setWrongCuid(getIntent().getBooleanExtra("document not found", false));

        ActionBar actionBar = getActionBar();
        // A null name becomes the empty string, so the action bar title is set to "".
        if (documentName == null) {
            documentName = "";
        }

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(documentName);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (!isSample()) {
            connectionId = ((MobiContext) getApplicationContext()).getConnDtl().getId();
        }

        URL = ((MobiContext) this.getApplicationContext()).getURL();

        BaseConnection conn = ((MobiContext) this.getApplicationContext()).getConnDtl();

        // True when the stored Lumira version is at least 2.0; this picks the handler=lumira query
        // with its extra parameters instead of handler=zen.
        boolean isLumira = Utility.checkVersionIsAtleast("2.0",
                ((MobiContext) getApplicationContext()).getLumiraVersion());
        // SMP connections use the proxy path, all others go through the BOE mobile server
        if ((conn != null)
                && (((Utility.getSupType(conn.getType()) & 0x1000) == 4096))) {
            // For type 4097 the URL keeps the value read from the application context.
            if (conn.getType() != 4097) {
                String urlAppend = "/MessageHandlerServlet?handler=zen&AA_ID_TYPE=SI_CUID&APPLICATION=";
                if (isLumira) {
                    urlAppend = "/MessageHandlerServlet?handler=lumira&AA_ID_TYPE=SI_CUID"
                            + "&requestSrc=androidtablet&mode=HTML&locale=en_US&APPLICATION=";
                }
                SMPConnection smpConn = (SMPConnection) conn;
                if (!smpConn.getSupServer().contains("http://") && !smpConn.getSupServer().contains("https")) {
                    URL = "http://" + smpConn.getSupServer() + "/" + smpConn.getProxyName()
                            + urlAppend + documentId;
                } else {
                    URL = smpConn.getSupServer() + "/" + smpConn.getProxyName() + urlAppend
                            + documentId;
                }
            }
        } else {
            String urlAppend = "/MobileBIService/MessageHandlerServlet?handler=zen&AA_ID_TYPE=SI_CUID"
                    + "&APPLICATION=";
            if (isLumira) {
                urlAppend = "/MobileBIService/MessageHandlerServlet?handler=lumira&AA_ID_TYPE=SI_CUID"
                        + "&requestSrc=androidtablet&mode=HTML&locale=en_US&APPLICATION=";
            }
            // A null connection casts without error and skips this block, leaving the application
            // context URL.
            BOEConnection boeConn = (BOEConnection) conn;
            if (boeConn != null) {
                if (!boeConn.getMobServer().contains("http://") && !boeConn.getMobServer().contains("https")) {
                    URL = "http://" + boeConn.getMobServer() + urlAppend + documentId;
                } else {
                    URL = boeConn.getMobServer() + urlAppend + documentId;
                }
            }
        }

        // The empty list is replaced by the connector's cookies. Each cookie has its CRLF pairs
        // turned into spaces and is stored against the document URL, so the viewer's requests to
        // it carry the session.
        List<String> cookieList = new ArrayList<String>();
        cookieList = ServiceConnector.getInstance((MobiContext) getApplicationContext(), false).getCookie();
        if (cookieList != null && !cookieList.isEmpty()) {
            for (String cookies : cookieList) {
                cookies = cookies.replaceAll("\r\n", " ");
                CookieManager.getInstance().setCookie(URL, cookies);
            }
        }
        // Flushes the cookies set above before the viewer starts loading.
        CookieSyncManager.getInstance().sync();

        zenViewer = new ZenViewer(this, documentId, documentName, isSample(), isDownloaded());
        zenViewer.setPinnedAction(false);
        // The open-doc parameters come from the intent and are null when the extra is absent; they
        // are passed on unchanged.
        HashMap paramsMap = (HashMap) getIntent().getSerializableExtra("extraParamsForOpenDoc");
        zenViewer.setExtraParams(paramsMap);
        // The viewer is added on top of the inflated layout and fills the parent in both
        // directions.
        addContentView(zenViewer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A disconnected network shows a dialog that does not finish the activity, and loading
        // still goes on below.
        if (((MobiContext) getApplicationContext()).isNetworkWorkOffline()) {
            showErrorDialog(getResources().getString(R.string.network_notification_disconnected), false);
        }
        // A wrong CUID or the work_offline preference shows a dialog that finishes the activity
        // instead of loading. Otherwise the view loads and, for an offline source or SAP BI URL,
        // the document is also added to home.
        if (!isWrongCuid()) {
            if (!sharedPref.getBoolean("work_offline", false)) {
                zenViewer.loadZenView();
                if (isSourceDocumentOffline() || isSapUrl()) {
                    zenViewer.addDocumentToHome();
                }
            } else {
                showErrorDialog(getResources().getString(R.string.offline_filter), true);
            }
        } else {
            showErrorDialog(getResources().getString(R.string.mob00006), true);
        }
        // Rebuilds the options menu now that zenViewer exists, since onCreateOptionsMenu
        // dereferences it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.invalidateOptionsMenu();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built entirely by the viewer, whose return value decides whether it is
        // shown.
        return zenViewer.createMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (jamHelperObj != null) {
            jamHelperObj.clearBitmaps();
        }
        if (zenViewer != null) {
            zenViewer.onDestroy();
        }
    }
    /**
     * Lets the Zen viewer handle the selected item first and passes its result to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(zenViewer.menuItemSelected(item));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
        Utility.isAppInBackground(getApplicationContext());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("application_background", true);
        editor.putBoolean("mobi_reportholder", false);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the viewer's open-doc flag, shows the splash screen when coming back, releases
        // the orientation lock and marks the app as foreground again.
        zenViewer.setIsProcessingOpenDocURL(false);
        UIUtility.showSplashActivityOnSwitch(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("application_background", false);
        edit.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Repeats the pause bookkeeping only when the application context does not report itself
        // paused.
        if ((getApplicationContext() != null) && !((MobiContext) getApplicationContext()).isPaused()) {
            ((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
            Utility.isAppInBackground(getApplicationContext());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("application_background", true);
            editor.putBoolean("mobi_reportholder", false);
            editor.commit();
        }
    }

    /**
     * Passes the e-mail action for the current document to the Zen viewer.
     * @param clickedActionId
     */
    public void sendEmail(String clickedActionId) {
        // The activity supplies its own document id alongside the chosen action.
        zenViewer.sendEmail(clickedActionId, documentId);
    }

    @Override
    public void setCurrentRunningThread(int currentRunningThread) {
        this.currentRunningThread = currentRunningThread;
    }

    /**
     * Adds a non-cancelable error dialog tagged err_dlg and passes it isFinishActivity.
     * commitAllowingStateLoss lets the dialog be added even after the activity state has been
     * saved, and action 5 is set on the fragment after the commit.
     */
    public void showErrorDialog(String message, boolean isFinishActivity) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ErrorDialogFragment errorFragd = new ErrorDialogFragment(getApplicationContext(), message);
        errorFragd.setCancelable(false);
        errorFragd.setFinish(isFinishActivity);
        ft.add(errorFragd, "err_dlg");
        ft.commitAllowingStateLoss();
        errorFragd.setAction(5);
    }
}
