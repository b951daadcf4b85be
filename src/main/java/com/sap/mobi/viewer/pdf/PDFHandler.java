/*
 * Turns "pdfstatus" messages from PDFDownloadThread into screen changes. Status 1 shows a
 * cancelable progress dialog; 2 asks PdfViewerActivity to load the document and removes the
 * dialog; 3 removes it and shows a failure toast. Status 34 passes the "opendoc" string to
 * ImageEditorActivity and to PdfViewerActivity.sendEmail, and any other value only clears the
 * dialog. The activity must be a PdfViewerActivity, since several branches cast to it.
 */
package com.sap.mobi.viewer.pdf;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.CustomProgressDialogFragment;

/**
 * This class performs request handling logic.
 *
 */
public class PDFHandler extends Handler
{
	private FragmentActivity activity;

	private CustomProgressDialogFragment				dialogFragment;

	private String DialogTag = "Download";

	/**
	 * Only stored and returned by this class, never read by it.
	 */
	private int currentRunningThread;

	protected SDMLogger logger;

	/**
	 * Constructor
	 * @param activity
	 */
	public PDFHandler(FragmentActivity activity) 
	{
		this.activity = activity;
		logger = SDMLogger.getInstance(activity.getApplicationContext());

	}

	/**
	 *
	 * Clear up the custom progress dialog.
	 */
	private void clearDialog() 
	{

		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		// Falls back to a lookup by tag when the field is null; if neither finds a dialog, nothing
		// is removed.
		if(dialogFragment == null)
		{
			dialogFragment = (CustomProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogTag);
		}
		if (dialogFragment != null)
		{
			try
			{
				ft.remove(dialogFragment);
				// commitAllowingStateLoss lets the removal run even after the activity has saved
				// its state, where commit would throw.
				ft.commitAllowingStateLoss();
			}
			catch (IllegalStateException excep)
			{
				logger.e("IllegalStateException",excep.getMessage());
			}
		}
	}

	/**
     * This method is to invoked the listener when the cancel option is
     * selected from the waiting dialog.
     *
     */
	private void handleCancel() {
		((PdfViewerActivity)activity).handleCancel();
		dialogFragment.dismiss();
	}


	/**
	 * This will return the current running thread
	 * @return - current running thread
	 */
	public int getCurrentRunningThread() {
		return currentRunningThread;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// A message without this key reads as 0, so the empty message 29 from PDFDownloadThread
		// falls to default and clears the dialog.
		int status = msg.getData().getInt("pdfstatus");

		switch(status)
		{
		case 1:
			// Each status 1 replaces the field with a new dialog instance.
			dialogFragment = new CustomProgressDialogFragment (activity.getApplicationContext().getResources().getString(R.string.mesg_opening_document));
			dialogFragment.show(activity.getSupportFragmentManager(), DialogTag);
			dialogFragment.setCancelListener( new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					handleCancel();
				}  
			});
			break;

		case 2:
			((PdfViewerActivity)activity).loadDocument();
			clearDialog();
			break;
		case 3:
			clearDialog();
			Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.mesg_download_failure), Toast.LENGTH_LONG).show();
			break;
		case 34:
			String url=  msg.getData().getString("opendoc");
			MobiDbUtility.setEmail(false);
			ImageEditorActivity.setOpenDocUrl(url);
			((PdfViewerActivity)activity).sendEmail(url);
			break;
		default:
			clearDialog();
			break;


		}
	}

	/**
	 * 
	 * @param currentRuning Setting the currentRuning thread
	 */
	public void setCurrentRunningThread(int currentRuning) {
		this.currentRunningThread = currentRuning;
	}
}
