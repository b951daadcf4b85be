/*
 * Shows a modal dialog whose WebView posts to a given URL so the user can finish a form-based
 * login, then reads finished pages back through a JavaScript bridge to choose the next step. When
 * a page finishes, the WebViewClient either asks the page to serialize its DOM into the "HTMLOUT"
 * bridge or hands the URL to ServiceConnector. The bridge sends text containing "connections" to
 * convertStringToXMLDocument, and GetVersion or RequestProfileId pages to parseForsuccess.
 * parseForsuccess stores the cookie of the last finished URL in MobiContext and starts a login
 * thread, a version or endpoint thread, or an import task, then closes the dialog. DOMAIN and
 * webString are shared between the client callbacks and the bridge, so the page URL is recorded
 * before the bridge is asked to run.
 */
package com.sap.mobi.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.data.Logon;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.threads.GetVersionHandler;
import com.sap.mobi.threads.GetVersionThread;
import com.sap.mobi.threads.SmpEndpointsThread;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.utils.WebViewCertificateAuthentication;
import com.sap.mobi.xmlparse.ResponseParser;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class FormAuthDialogFragment extends DialogFragment {
    
    /**
     * Static, so every instance shares it; it is cleared and refilled with a single cookie string
     * before each hand-off to MobiContext.setCookies, which receives this same list object.
     */
    private static List<String> cookiesList = new ArrayList<String>();
    private String TAG = FormAuthDialogFragment.class.getSimpleName();
    
    private AlertDialog alrtDlg;
    private WebView mWebView;
    private FragmentActivity fragmentActivity;
    private boolean isImport = false;
    private ConnectionDbAdapter dbHelper;
    /**
     * Import task started by this dialog; before a new one starts, the previous one is cancelled.
     */
    private ImportConnectionActivity.CorpReqSenderAsyncTask task;
    private BaseLoginHandler loginhandler = null;
    private BaseLoginThread loginThread = null;
    /**
     * Last DOM text that a page passed to the JavaScript bridge.
     */
    private String webString = "";
    /**
     * Holds the full URL of the last page that finished loading. It is used both to read the
     * WebView cookie and to choose the parsing route in showHTML.
     */
    private String DOMAIN = "";
    private SDMLogger sdmLogger ;
    /**
     * URL posted when the dialog is created; only the four-argument constructor sets it.
     */
    private String url = null;
    /**
     * String resource id shown in the dialog header.
     */
    private int title;
    
    /**
     * constructor used by the framework when the fragment is re-created
     */
    public FormAuthDialogFragment() {
    }

    /**
     * Keeps the activity for fragment-manager lookups, application-context access and task
     * creation; isImport stays false.
     */
    public FormAuthDialogFragment(int title, FragmentActivity fragmentActivity) {
        this.title = title;
        this.fragmentActivity = fragmentActivity;
        sdmLogger = SDMLogger.getInstance(fragmentActivity.getApplicationContext());
    }
    
    /**
     * Import variant: isImport makes onPageFinished serialize every page and enables the "Mobile"
     * route of parseForsuccess.
     */
    public FormAuthDialogFragment(int title, FragmentActivity fragmentActivity, boolean isImport, String url) {
        this.title = title;
        this.fragmentActivity = fragmentActivity;
        sdmLogger = SDMLogger.getInstance(fragmentActivity.getApplicationContext());
        this.isImport = isImport;
        this.url = url;
    }

    /**
     * Parses the serialized page as XML, publishes it through Utility.setWebDocument and clears
     * the import flag. If a client certificate was requested during this login, a fresh
     * CorpReqSenderAsyncTask is started for the owning activity. The dialog is dismissed only
     * after parsing succeeds; any exception is logged and leaves the dialog open.
     */
    private void convertStringToXMLDocument(String strString) {
        /*
         * Here strString is the XML String.
         */

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            // Every external entity resolves to empty input, so DTD or entity references in the
            // page never cause another resource to be read.
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = db.parse(new InputSource(new StringReader(strString)));
            Utility.setWebDocument(doc);
            Utility.setIsImport(false);
            
            // The certificate flag is set by onReceivedClientCertRequest in MyWebViewClient.
            if (Utility.getIsCertSelect()) {
                if (task != null) {
                    task.cancel(true);
                }
                task = new ImportConnectionActivity.CorpReqSenderAsyncTask(fragmentActivity);
                task.execute();
            }
            dismiss();
        } catch (Exception e) {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
    }
    
  

    /**
     * Uses the serialized page and the cookie stored for DOMAIN to pick one of three follow-ups.
     * Each follow-up ends by dismissing the dialog unless getDialog() is already null. A page that
     * matches none of them leaves the dialog open for the next page.
     */
    private void parseForsuccess(String webString) {
        Pattern pattern;
        String cookie =CookieManager.getInstance().getCookie(DOMAIN) ;
        // Matches "Result" followed later on the same line by status="success", e.g. <Result
        // status="success"> or <Result code="0" status="success">; without DOTALL, `.` does not
        // cross line breaks.
        pattern = Pattern.compile("Result.*status=[\"]success[\"]");
        boolean find = pattern.matcher(webString).find();
        MobiContext mobiContext = (MobiContext) fragmentActivity.getApplicationContext();
        CookieSyncManager cookieManager;
        if (find) {
            cookiesList.clear();
            cookiesList.add(cookie);
            mobiContext.setCookies(cookiesList);
            mobiContext.setFormAuthentication(true);
            // Reads the same page text again as a stream so that ResponseParser can extract the
            // version values stored below.
            ByteArrayInputStream is = new ByteArrayInputStream(webString.getBytes());
            Logon logon = ResponseParser.ParserLogin(getActivity(), is);
            mobiContext.setProductVersion(logon.getProductVersion());
            mobiContext.setLumiraVersion(logon.getLumiraVersion());
            
            cookieManager = CookieSyncManager.getInstance();
            cookieManager.sync();
            
            loginhandler = ConnectionFactory.createLoginHandler(mobiContext
                    .getConnDtl().getType(), mobiContext
                    .getConTypeMetaData(), getActivity());
            loginThread = ConnectionFactory.createLoginExecutor(mobiContext
                    .getConnDtl().getType(), mobiContext
                    .getConTypeMetaData(), getActivity(), loginhandler);
            loginThread.setFormBased(true).setLoginRequired(true);
            // Forced SSL trust is requested only on platforms older than Ice Cream Sandwich.
            if(Constants.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                loginThread.setForceSslTrust(true);
            loginThread.start();
            try {
                // Waits at most 200 ms. The thread keeps running after that, and the handler is
                // attached to it in either case.
                loginThread.join(200);
            } catch (InterruptedException e) {
                sdmLogger.e(TAG, e.getLocalizedMessage());
            }
            loginhandler.setCurrentThreadToHandler(loginThread);
            if(getDialog() == null){
                return;
            }
            
        } else if (mobiContext.getConnDtl() != null &&  (cookie !=null) && mobiContext.getConnDtl().getSsoCookieName() != null && cookie.contains(mobiContext.getConnDtl().getSsoCookieName())) {
            
            // Second route: the page has no success result, but the cookie for DOMAIN contains the
            // connection's SSO cookie name. The cookie is stored and a version check runs instead
            // of a full login.
            cookiesList.clear();
            cookiesList.add(cookie);
            mobiContext.setCookies(cookiesList);
            mobiContext.setFormAuthentication(true);
            SmpEndpointsThread smpThread;
            cookieManager = CookieSyncManager.getInstance();
            cookieManager.sync();
            
            versionHandler = new GetVersionHandler(getActivity());
            // Connection types 4098 and 4099 use SmpEndpointsThread; all other types use
            // GetVersionThread.
            if ((mobiContext.getConnDtl().getType() == 4098)
                    || (mobiContext.getConnDtl().getType() == 4099)) {
                smpThread = new SmpEndpointsThread(getActivity(),
                        versionHandler, false, 0);
                smpThread.start();
                versionHandler.setSmpThread(smpThread);
            }else{
                versionThread = new GetVersionThread(getActivity(), true,
                        versionHandler, true);
                versionThread.start();
                versionHandler.setCurrentThreadToHandler(versionThread);   
            }
            if(getDialog() == null){
                return;
            }       
        }else if (isImport && webString.contains("Mobile")) {
            // Third route, only for import dialogs whose page text contains "Mobile".
            cookiesList.clear();
            cookiesList.add(cookie);
            mobiContext.setCookies(cookiesList);
            cookieManager = CookieSyncManager.getInstance();
            cookieManager.sync();
            // While Utility's import flag is set, the page is not acted on and count records it.
            // On the fourth such page the flag is cleared, so the next matching page reaches the
            // import task below.
            if (Utility.getIsImport())  {
                if(Utility.getIsImport()) {
                    count++;
                    if(count ==4) {
                        Utility.setIsImport(false);
                        return;
                    }
                }
                return;
            }
            if (task != null) {
                task.cancel(true);
            }
            task = new ImportConnectionActivity.CorpReqSenderAsyncTask(fragmentActivity, 1);
            task.execute();
            if(getDialog() == null){
                return;
            }
        } else {
            // No route matched, so the dialog stays open.
            return;
        }
        getDialog().dismiss();
    }
    
    /**
     * Number of "Mobile" pages skipped while the import flag was set; it is never reset within an
     * instance.
     */
    private int count=0;

    /**
     * Cancel path shared by the button and the back key. Import dialogs only close. Otherwise
     * running threads are told to stop, the connection in MobiContext is cleared and the home
     * screen is started.
     */
    public void doNegativeClick() {
        if(isImport) {
        getDialog().dismiss();
        } else {
            stopThreads();
            sdmLogger.i(TAG, "Dismiss dialog");
            // Removing the chrome client stops further progress callbacks into the activity.
            mWebView.setWebChromeClient(null);
            getDialog().dismiss();
            ((MobiContext) fragmentActivity.getApplicationContext()).setConnDtl(null);
            returnToHome();
        }

    }
    
    /**
     * A fragment restored from saved state is dismissed at once, because the no-argument
     * constructor leaves title, activity and url unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dismiss();
        }
        
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Builds a non-cancelable dialog around R.layout.form_auth_new and closes any "login" progress
     * fragment. It then configures the WebView and starts the first request before returning the
     * dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        Context context;
        // Gingerbread uses the app's own dialog theme; other versions use the Holo light dialog
        // theme.
        if (UIUtility.isGingerBread()) {
            context = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
        } else { 
            context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        LayoutInflater localInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View view = localInflater.inflate(R.layout.form_auth_new, null);
        
        TextView title = (TextView) view.findViewById(R.id.header_text);
        title.setText(this.title);
        CustomProgressDialogFragment f = (CustomProgressDialogFragment) fragmentActivity
                .getSupportFragmentManager().findFragmentByTag("login");
        if (f != null) {
            f.dismiss();
        }
        sdmLogger = SDMLogger.getInstance(getActivity());
        sdmLogger.i(TAG, "FormWebViewActivity started");
        mWebView = (WebView) view.findViewById(R.id.webView1);
        // Stops the WebView from saving passwords typed into the login form.
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        // Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT; the scripts injected in
        // onPageFinished depend on this name.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        mWebView.setWebViewClient(new MyWebViewClient());
        // The body is a single zero byte, so the first request is sent as a POST.
        mWebView.postUrl(url, new byte[1]);
        
        mWebView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (getActivity() != null) {
                    // Chrome progress runs 0 to 100 while Activity.setProgress takes 0 to 10000,
                    // hence the factor; for example 50 becomes 5000.
                    getActivity().setProgress(progress * 100);
                }
            }
        });

        Button negative = (Button) view.findViewById(R.id.neg);
        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doNegativeClick();
            }
        });
        
        builder.setView(view);
        alrtDlg = builder.create();
        // Outside touches and the default cancel are disabled, so the dialog closes only through
        // doNegativeClick or a parse route.
        alrtDlg.setCanceledOnTouchOutside(false);
        alrtDlg.setCancelable(false);
        alrtDlg.setOnKeyListener(new Dialog.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Search and menu keys are consumed and do nothing; back behaves like the cancel
                // button.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    
                    doNegativeClick();
                    return true;
                }
                return false;
            }
        });
        
        return alrtDlg;
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // dbHelper is released here when one has been set.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    class MyJavaScriptInterface {
        
        
        @JavascriptInterface
        public void showHTML(String html) {
            webString = html;
            // Text containing "connections" is treated as connection XML. Any other text goes to
            // the success check only when the last finished URL in DOMAIN contains GetVersion or
            // RequestProfileId.
            if (webString.contains("connections")) {
                convertStringToXMLDocument(webString);
            } else if (DOMAIN.contains("GetVersion") || DOMAIN.contains("RequestProfileId")){
                parseForsuccess(webString);
            }
            
        }
    }

    
    private class MyWebViewClient extends WebViewClient {
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Recorded before serialization is requested, so showHTML and parseForsuccess see this
            // page's URL.
            DOMAIN = url;
            // GetVersion and RequestProfileId pages are always serialized through the bridge, even
            // in a non-import dialog.
            if (url.contains("GetVersion") || url.contains("RequestProfileId")) {
                view.loadUrl("javascript:window.HTMLOUT.showHTML((new XMLSerializer()).serializeToString(document));");
                return;
            }
            if (isImport) {
                view.postUrl("javascript:window.HTMLOUT.showHTML((new XMLSerializer()).serializeToString(document));", new byte[1]);
            } else {
                // Other pages in a non-import dialog are not serialized; their URL is passed to
                // ServiceConnector.postData instead.
                ServiceConnector.getInstance(getContext(), false).postData(url, 600000);
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            // Every navigation is loaded in this same WebView.
            view.loadUrl(url);
            return true;
        }
        

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            // Marks that a client certificate was requested, which later makes
            // convertStringToXMLDocument start the import task. WebViewCertificateAuthentication
            // then answers the request.
            Utility.setCertSelect(true);
            new WebViewCertificateAuthentication(request, getActivity()).installOrChooseCertificates();
        }
        

        /**
         * Last URL reloaded after a 500 response, so a URL that keeps failing is reloaded at most
         * once in a row.
         */
        private String reloadedUrl = null;

        @Override
        public void onReceivedHttpError(
                WebView view,
                WebResourceRequest request,
                WebResourceResponse errorResponse) {
            String failedUrl = request.getUrl().toString();
            // Example: a first 500 on a main-frame URL A reloads A; a second 500 on A matches
            // reloadedUrl and is left alone; a 500 on URL B then reloads B.
            if(errorResponse.getStatusCode() == 500 && request.isForMainFrame() && !failedUrl.equals(reloadedUrl)) {
                reloadedUrl = failedUrl;
                view.stopLoading();
                view.loadUrl(failedUrl);
            }
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the certificate. The page is then replaced with HTML that
            // Utility.handleSSLError builds from the primary error code.
            handler.cancel(); 
            view.loadData(
                    Utility.handleSSLError(error.getPrimaryError(),
                            fragmentActivity.getApplicationContext()),
                    "text/html; charset=utf-8", "utf-8");

        }
    }

    /**
     * Closes the "login" progress fragment if present and opens HomeActionBarActivity with
     * is_sample_home set to false.
     */
    protected void returnToHome(){
        CustomProgressDialogFragment pp =(CustomProgressDialogFragment) 
                fragmentActivity.getSupportFragmentManager().findFragmentByTag("login");
        if (pp != null) {
            pp.dismiss();
        }
        Intent i = new Intent(fragmentActivity.getApplicationContext(), HomeActionBarActivity.class);
        i.putExtra("is_sample_home", false);
        startActivity(i);
    }
    /**
     * Set only by the SSO-cookie route of parseForsuccess; versionThread is created only for
     * connection types other than 4098 and 4099.
     */
    GetVersionHandler versionHandler = null;
    GetVersionThread versionThread = null;

    /**
     * Asks the version and login threads to stop through setRunning(false); a thread that was
     * never created is skipped.
     */
    protected void stopThreads(){
        if(versionThread !=null){
        versionThread.setRunning(false);
        }
        if(loginThread != null){
        loginThread.setRunning(false);
        }
    }

}
