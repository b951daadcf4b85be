/*
 * Shows a web page from a given URL in an embedded WebView and builds the options menu offered for
 * it. The full constructor creates the WebView, a frame holding it, a fullscreen button and a blue
 * bar, then adds the frame to this view. It also records the document id, name and load state that
 * the menu and screenshot code read later. loadHyperlinkView must run after that constructor,
 * because it attaches the progress and page clients to the WebView and only then starts the load.
 * createMenu shows or hides items based on device class, connection type and rights, feature
 * settings and the document state.
 */
package com.sap.mobi.viewer.hyperlink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.utils.ThumbNailView;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.HtmlViewer;
import com.sap.mobi.viewer.HtmlViewerActivity;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

/**
 * This class is used to render a hyperlink web page
 */
public class HyperlinkViewer extends HtmlViewer {
    /**
     * Address passed to WebView.loadUrl by loadHyperlinkView; set only by the full constructor.
     */
    private String hyperlinkUrl;
    private HyperlinkViewerActivity activity;

    /**
     * Stays null until loadHyperlinkView creates the client, so getWebViewClient returns null
     * before that call.
     */
    private HyperlinkWebViewClient webViewClient;

    /**
     * Sets none of the fields declared here, so createMenu and loadHyperlinkView depend on the
     * full constructor having run.
     */
    public HyperlinkViewer(Activity activity) {
        super(activity);
    }

    public HyperlinkViewer(final HyperlinkViewerActivity hyperlinkActivity,String id, String name,
                           boolean isDocumentLoaded, boolean isAddedToHome, String hyperlinkUrl) {
        super(hyperlinkActivity.getApplicationContext());
        context = hyperlinkActivity.getApplicationContext();
        isDocLoaded = isDocumentLoaded;
        this.isAddedToHome = isAddedToHome;
        activity = hyperlinkActivity;
        docId = id;
        docName = name;

        this.hyperlinkUrl = hyperlinkUrl;
        // The WebView is built from the activity rather than the application context, while the
        // frame and button below use the application context.
        webView = new WebView(hyperlinkActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setLongClickable(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.requestFocus(View.FOCUS_DOWN);
        // Returning false lets the WebView still handle the touch; the listener only makes sure
        // the view gains focus on press and release.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // disable long click for hyper link view
                view.cancelLongPress();
                // Returning true consumes the long click, so no default long-press handling
                // follows.
                return true;
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container = new FrameLayout(context);
        container.setLayoutParams(lp);
        // Fixed 36 by 36 pixel size for the fullscreen button, pinned to the right of the frame by
        // default.
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(36, 36, Gravity.RIGHT);
        // Children are added in order WebView, button, blue bar, so the button and bar are drawn
        // over the page.
        container.addView(webView);

        fullscreenButton = new Button(context);
        fullscreenButton.setBackgroundResource(R.drawable.report_menu_exit_full_screen);
        // In right-to-left layouts the button moves to the left edge, and the end margin then
        // falls on the left; otherwise the margins are 20 pixels at top and right.
        if (UIUtility.isRTL(activity.getApplicationContext())) {
            lp2.topMargin = 20;
            lp2.setMarginEnd(20);
            fullscreenButton.setGravity(Gravity.LEFT);
            lp2.gravity = Gravity.LEFT;
        } else {
            lp2.setMargins(0, 20, 20, 0);
            fullscreenButton.setGravity(Gravity.RIGHT);
        }
        fullscreenButton.setLayoutParams(lp2);
        container.addView(fullscreenButton);

        View blueBar = UIUtility.createBluebar(isDocLoaded, context);
        container.addView(blueBar);
        addView(container);

        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleFullScreen(hyperlinkActivity);
            }
        });
        // On devices that are not Honeycomb tablets the button is hidden, and click and enabled
        // are also turned off so it cannot be triggered.
        if (!UIUtility.isHoneycombTablet(hyperlinkActivity.getApplicationContext())) {
            fullscreenButton.setVisibility(View.GONE);
            fullscreenButton.setClickable(false);
            fullscreenButton.setEnabled(false);
        }

    }

    @Override
    protected boolean isAddHomeSupported() {
        return true;
    }

    @Override
    protected boolean createMenu(Menu menu) {
        DefaultSettingsParser defSetting = DefaultSettingsParser.getInstance(activity
            .getApplicationContext());
        this.menu = menu;
        boolean isCollaboraitonSupported = false;
        MenuItem shareMenu = null;
        MenuItem addToHome;
        MenuItem info;
        MenuItem email;
        MenuInflater inflater = activity.getMenuInflater();
        // Phones inflate a menu with no share item, so shareMenu stays null on this path and the
        // secure check later hides email instead.
        if (!UIUtility.isHoneycombTablet(activity)) {
            inflater.inflate(R.menu.small_device_other_contenttypes_menu, menu);
            // Add to Home
            addToHome = menu.findItem(R.id.addhome_report);
            // Info
            info = menu.findItem(R.id.info_xc_document);

            // Collaboration
            // email
            email = menu.findItem(R.id.email);
            BaseConnection connection = ((MobiContext) activity.getApplicationContext()).getConnDtl();
            // do not show mail if connection is guest
            if (connection != null && connection.getType() == 4097)
                email.setVisible(false);

            // Do not show email if the connection rights are not there
            if (connection != null && connection.getServerRigths().size() > 0
                && !connection.getServerRigths().get("MOBILE_SEND")) {
                email.setVisible(false);
            }

            // Refresh
            menu.findItem(R.id.refresh_report).setVisible(false);
            // Email ends up visible only if the connection check, the rights check and this
            // feature setting all allow it; any one of them can hide it.
            if (!defSetting.getEffectiveBooleanValue("feature.email.enabled")) {
                email.setVisible(false);
            }

        }
        else {
            inflater.inflate(R.menu.other_contenttypes_menu, menu);
            // Add to Home
            addToHome = menu.findItem(R.id.addhome_report);

            // Share
            shareMenu = menu.findItem(R.id.share_report);

            // Info
            info = menu.findItem(R.id.info_xc_document);

            // Collaboration
            // email
            email = menu.findItem(R.id.email);

            // Refresh
            menu.findItem(R.id.refresh_report).setVisible(false);

            // Jam
            if (Utility.isProductVersionAbove41(activity) && !isDocLoaded) {
                // fetch the Jamshare menu
                MenuItem jamsharereportmenu = menu.findItem(R.id.jam);

                if (defSetting.getEffectiveBooleanValue("feature.collaboration.enabled")
                    && defSetting.getEffectiveBooleanValue("feature.jam.enabled")) {
                    jamsharereportmenu.setVisible(true);
                    isCollaboraitonSupported = true;
                }
                else {
                    jamsharereportmenu.setVisible(false);
                }

            }

            BaseConnection connection = ((MobiContext) activity.getApplicationContext()).getConnDtl();
            // do not show mail if connection is guest
            if (connection != null && connection.getType() == 4097)
                email.setVisible(false);

            // Do not show email if the connection rights are not there
            if (connection != null && connection.getServerRigths().size() > 0
                && !connection.getServerRigths().get("MOBILE_SEND")) {
                email.setVisible(false);
            }
            if (!defSetting.getEffectiveBooleanValue("feature.email.enabled")) {
                email.setVisible(false);
            }

            // annotation
            MenuItem annotationMenu = menu.findItem(R.id.annotations);
            // Since && binds tighter than ||, annotations are hidden when the annotation feature
            // is off, or when email is hidden and collaboration is not supported. For example,
            // with the feature on, email hidden and no Jam, the item is hidden.
            if (!defSetting.getEffectiveBooleanValue("feature.annotation.enabled")
                || !email.isVisible() && !isCollaboraitonSupported) {
                annotationMenu.setVisible(false);
            }

            // The share item is a container here: it stays only if at least one of email,
            // annotations or Jam collaboration remains available.
            if (email.isVisible() || annotationMenu.isVisible() || isCollaboraitonSupported) {
                // do nothing
            }
            else {
                shareMenu.setVisible(false);
            }
        }

        // Hide information for saved documents
        if (isDocLoaded && info != null) {
            info.setVisible(false);
        }

        // Hide Add to home for saved, already added, pending or offline documents
        if (isDocLoaded || isAddedToHome || activity.isSourceDocumentOffline() || isPendingHomeAdd) {
            if (addToHome != null) addToHome.setVisible(false);
        }

        // Secure activities also lose sharing: the email item on phones, or the whole share menu
        // on tablets.
        if (activity.isSecure()) {
            if (addToHome != null) addToHome.setVisible(false);
            if (!UIUtility.isHoneycombTablet(activity)) {
                if (email != null) {
                    email.setVisible(false);
                }
            }
            else if (shareMenu != null) {
                shareMenu.setVisible(false);
            }
        }
        // Returning true asks for the menu to be shown in every case.
        return true;
    }

    @Override
    protected boolean isDocFromOffline() {
        return false;
    }

    @Override
    protected int getDocumentType() {
        // Constant type code this viewer reports for its documents.
        return 8;
    }

    @Override
    protected HtmlViewerActivity getViewerActivity() {
        return activity;
    }

    public HyperlinkWebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void loadHyperlinkView() {
        // JavaScript is turned on again here, as in the constructor, before the load begins.
        webView.getSettings().setJavaScriptEnabled(true);
        final HyperlinkPopupDialogManager manager = new HyperlinkPopupDialogManager(activity);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setCancelable(false);
        // Every progress report shows the dialog and resets its bar to the new value. So when
        // progress reaches 100 the dialog is showing, and it is dismissed and a thumbnail of the
        // WebView is taken under docId.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressDialog.show();
                progressDialog.setProgress(0);
                progressDialog.incrementProgressBy(progress);
                if (progress == 100 && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    ThumbNailView.takeScreenShot(activity.getContentResolver(), (MobiContext) context, 0, webView, docId,
                                                 isDocLoaded);
                }
            }
        });
        // The popup manager and the activity are passed to the page client, which is kept in a
        // field so callers can reach it through getWebViewClient.
        webViewClient = new HyperlinkWebViewClient(manager, activity);
        webView.setWebViewClient(webViewClient);
        // Loads the page with an HTTP GET. The client and chrome client above are attached first
        // so that they see this load from its start.
        webView.loadUrl(hyperlinkUrl);
    }
}
