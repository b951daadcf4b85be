/*
 * Turns status messages from a background worker into actions on the viewer activity it was built
 * with. Each message carries an integer under "xcelsiusstatus". Status 36 opens a linked document
 * through HandleOpendocRequest, 37 shows an error dialog and 34 stores an opendoc URL and may
 * email it. Any other status pops the application's open-document stack. docType picks which
 * concrete viewer the BaseViewerActivity is cast to, and extraParams, set beforehand through
 * setExtraParams, is passed to every opendoc request.
 */
package com.sap.mobi.viewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.HandleOpendocRequest;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.viewer.hyperlink.HyperlinkViewerActivity;
import com.sap.mobi.viewer.lumx.LumxViewerActivity;
import com.sap.mobi.viewer.zen.ZenViewerActivity;

import java.util.HashMap;

public class HtmlHandler extends Handler
{
    private String TAG = "HtmlHandler";
    /**
     * Stays null until setExtraParams is called, and that value is passed as is to each
     * HandleOpendocRequest built for status 36.
     */
    private HashMap<String, String> extraParams;
    /**
     * Selects the cast in cases 37 and 34: 5 means ZenViewerActivity, 8 HyperlinkViewerActivity
     * and 102 LumxViewerActivity. Any other value makes those cases do nothing.
     */
    private int docType;
    private int status;
    private BaseViewerActivity fragmentActivity;
    public HtmlHandler(BaseViewerActivity fm, int docType)
    {
        fragmentActivity = fm;
        this.docType = docType;
    }

    public HashMap<String, String> getExtraParams()
    {
		return extraParams;
	}

	@Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // Bundle.getInt returns 0 when the key is absent, so such a message falls through to the
        // default branch.
        status = msg.getData().getInt("xcelsiusstatus");

        switch (status)
        {

        case 36:
            Bundle b = msg.getData();
            int openDocType = b.getInt("opendoctype");

            String currentDocId = b.getString("opendocid");
            String currentReportName = b.getString("opendocname");
            String mWidgetUrl = b.getString("opendocurl");

            // The two false flags are fixed here, so every link opened from this handler uses the
            // same request options.
            HandleOpendocRequest handleOpendocRequest = new HandleOpendocRequest(
                    fragmentActivity, openDocType, currentDocId,
                    currentReportName, false, false);
            // Only opendoc type 8 also carries a hyperlink and the widget URL; other types are
            // resolved from id and name alone.
            if (openDocType == 8)
            {
                String mMobiDecodedHyperlink = b.getString("hyperlink");
                handleOpendocRequest.setHyperlinkUrl(mMobiDecodedHyperlink);
                handleOpendocRequest.setUrl(mWidgetUrl);
            }
            handleOpendocRequest.setExtraParams(extraParams);
            handleOpendocRequest.processOpendocUrl();

            break;
        case 37:

            String mErrorMessage = msg.getData().getString("xcelsiuserror");

            // The activity passed to the constructor must match docType, or the cast throws
            // ClassCastException on the handler's thread.
            if (docType == 5)
            {
                ZenViewerActivity zenViewerActivity = (ZenViewerActivity) this.fragmentActivity;
                zenViewerActivity
                        .showErrorDialog(mErrorMessage, true);
            }
            else if (docType == 8)
            {
                HyperlinkViewerActivity hyperlinkViewerActivity = (HyperlinkViewerActivity) this.fragmentActivity;
                hyperlinkViewerActivity.showErrorDialog(
                        mErrorMessage, true);
            }
            else if (102 == docType)
            {
                LumxViewerActivity lumxViewerActivity = (LumxViewerActivity) this.fragmentActivity;
                lumxViewerActivity.showErrorDialog(
                        mErrorMessage, true);
            }
            break;
        // Clears the email flag that HtmlViewer.sendOpenDocURLRequest set, and stores the URL for
        // the image editor. Mail is sent only when the annotation flag is off, because the
        // annotation menu path opens the image editor itself.
        case 34:
            String openDocUrl = msg.getData().getString("opendoc");
            MobiDbUtility.setEmail(false);
            ImageEditorActivity.setOpenDocUrl(openDocUrl);

            if (!HtmlViewer.getAnnotation())
            {
                if (docType == 5)
                {
                    ((ZenViewerActivity) fragmentActivity).sendEmail(openDocUrl);
                }
                else if (docType == 8)
                {
                    ((HyperlinkViewerActivity) fragmentActivity).sendEmail(openDocUrl);
                }
                else if (102 == docType)
                {
                    ((LumxViewerActivity) fragmentActivity).sendEmail(openDocUrl);
                }
            }
            break;
        default:
            // Runs only when the stack is non-empty; the removed top entry becomes the current
            // MobiDbUtility instance for the application context.
            if (((MobiContext) fragmentActivity.getApplicationContext()).sizeOfOpenDocStack() > 0)
            {
                MobiDbUtility.setMobiDbInstance(((MobiContext) fragmentActivity.getApplicationContext()).removeFromOpenDocStack(), fragmentActivity.getApplicationContext());
            }
            break;
        }
    }

	public void setExtraParams(HashMap<String, String> extraParams)
	{
		this.extraParams = extraParams;
	}
}
