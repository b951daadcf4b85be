package com.sap.mobi.viewer.lumx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.viewer.pdf.PdfViewerActivity;

/**
 * Starts the Lumira or PDF viewer for an instance document with the received
 * document details
 * 
 */
public class GetDocumentMessageHandler extends Handler {

	public FragmentActivity activity;
	private String docIdForUpdate;
	private String docName;

	/**
	 * Constructor
	 * 
	 */
	public GetDocumentMessageHandler(final FragmentActivity activity,
			String objId, String objName) {
		this.activity = activity;
		docIdForUpdate = objId;
		docName = objName;
	}

	/**
	 * Handles error scenarios for Lumira
	 * 
	 */
	public void handleErrorScenarios(Message msg) {

		String failureMsg = msg.getData().getString("docOpenFailure");
		// Create and launch error Dialog Fragment
		// Step 1 : Create new Error Dialog Transaction
		FragmentTransaction transaction = activity.getSupportFragmentManager()
				.beginTransaction();
		// Step 2 :Create an instance of the Dialog Fragement
		ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment(
				activity, failureMsg);
		// Step 3 : Add the fragment with its tag
		transaction.add(errorDialogFragment, "frag");
		// Step 4: Commit the transaction
		transaction.commitAllowingStateLoss();
		// Step 5: Set is cancelable to false
		errorDialogFragment.setCancelable(false);
		// Step 6: Set as finish
		errorDialogFragment.setFinish(true);
	}

	/**
	 * Handles the document details response and starts the matching viewer
	 * 
	 */
	@Override
	public void handleMessage(final Message msg) {
		Bundle messageBundle = msg.getData();
		// Any non-null docOpenFailure value, even an empty one, takes the error path.
		if (messageBundle.getString("docOpenFailure") != null) {

			handleErrorScenarios(msg);
		}

		else {

			String getCUID = messageBundle.getString("cuid");
			final String name = messageBundle.getString("name");
			String docType = messageBundle.getString("type");

			
			Intent viewerIntent = new Intent();
			// The PDF viewer is used only when cuid is non-empty, type equals "Pdf" ignoring case
			// and isViewOnTap is false; otherwise Lumira opens. The cuid and type keys must be
			// present, or this throws.
			if (!(getCUID.isEmpty())	&& docType.equalsIgnoreCase("Pdf") && !MobiDbUtility.isViewOnTap) {

				viewerIntent = new Intent(activity, PdfViewerActivity.class);
				MobiDbUtility.setPdfInstanceDoc(true);
				// For PDF, instanceCUID carries the instance id from "id"; Lumira gets the value
				// from "cuid".
				getCUID = messageBundle.getString("id"); // id has instance id
			} else {

				viewerIntent = new Intent(activity, LumxViewerActivity.class);
				MobiDbUtility.setPdfInstanceDoc(false);
			}
			viewerIntent.putExtra("isInstanceDocument", true);
			viewerIntent.putExtra("isInstanceDownloaded", false);
			viewerIntent.putExtra("isInstancefrom", 2);
			viewerIntent.putExtra("docIdSelected", docIdForUpdate);
			viewerIntent.putExtra("docNameSelected", docName);
			viewerIntent.putExtra("downloadInstance", false);
			((MobiContext) activity.getApplicationContext())
					.setMode("/instance");
			final String instanceId = getCUID;
			viewerIntent.putExtra("instanceCUID", instanceId); // instance id
																// here
			viewerIntent.putExtra("name", name);
			MobiDbUtility.setDocFromOffline(false);
			MobiDbUtility.setDocType(docType);
			activity.startActivity(viewerIntent);
		}

	}
}
