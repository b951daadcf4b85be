/*
 * Receives status messages from background Xcelsius download and update work and turns each into
 * UI and storage steps on the thread that owns this Handler. handleMessage reads the int
 * "xcelsiusstatus" from the message Bundle and dispatches on it. Start messages show a cancellable
 * progress dialog and keep it in dialogFragment; success, failure and default messages later
 * remove it through clearDialog. The documentUpdate flag and the isAddToHome flag decide whether a
 * cancel stops the browse fragment's thread or the viewer's thread. Opendoc, email and error
 * messages are forwarded to the XCDViewerActivity.
 */
package com.sap.mobi.viewer.xcelsius;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.providers.HandleOpendocRequest;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.ui.BrowseTabFragment;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;

import java.io.File;

public class XCHandler extends Handler {

	/**
	 * Fragment tag the progress dialog is shown under, so clearDialog can still find it by tag
	 * when the dialogFragment field is null.
	 */
	private String DialogTag = "Logoff";
	private BaseViewerActivity fragmentActivity;
	private CustomProgressDialogFragment dialogFragment;
	/**
	 * Stays null unless one of the constructors that take a Fragment is used; handleCancel and the
	 * update-success case cast it to BrowseTabFragment.
	 */
	private Fragment fragment = null;
	private boolean isAddToHome;
	private DocumentDetail documentDetail;
	/**
	 * Holds the status of the last message handled; each message overwrites it.
	 */
	private int xcelsius_status;
	/**
	 * Set by the caller before work starts; when true, handleCancel cancels the browse fragment's
	 * thread instead of finishing the viewer.
	 */
	private boolean documentUpdate = false;
	private String TAG;

	private boolean isUpgradeScenario = false;

	public XCHandler(BaseViewerActivity activity, boolean isAddToHome, DocumentDetail document) {
		fragmentActivity = activity;
		this.isAddToHome = isAddToHome;
		documentDetail = document;
		TAG = XCUtility.getTAGName(activity.getPackageName(), this);
	}

	public XCHandler(BaseViewerActivity activity, boolean isAddToHome, DocumentDetail document, Fragment fragment) {
		fragmentActivity = activity;
		this.isAddToHome = isAddToHome;
		documentDetail = document;
		this.fragment = fragment;
		TAG = XCUtility.getTAGName(activity.getPackageName(), this);

	}

	public XCHandler(BaseViewerActivity activity, boolean isAddToHome, DocumentDetail document, Fragment fragment,
			boolean isUpgradeScenario) {
		fragmentActivity = activity;
		this.isAddToHome = isAddToHome;
		documentDetail = document;
		this.fragment = fragment;
		this.isUpgradeScenario = isUpgradeScenario;
		TAG = XCUtility.getTAGName(activity.getPackageName(), this);

	}

	/**
	 * Removes the progress dialog whether this handler showed it or it was only registered under
	 * DialogTag. commitAllowingStateLoss lets the removal run even after the activity has saved
	 * its state.
	 */
	private void clearDialog() {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		if (dialogFragment == null) {
			dialogFragment = (CustomProgressDialogFragment) fragmentActivity.getSupportFragmentManager()
					.findFragmentByTag(DialogTag);
		}

		if (dialogFragment != null) {
			ft.remove(dialogFragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Add-to-home and update work run from the browse fragment, so only that thread is cancelled
	 * and the list stays open. A plain view runs in the viewer activity, so its thread is stopped
	 * and the activity is finished.
	 */
	private void handleCancel() {
		if (isAddToHome || isDocumentUpdate()) {
			((BrowseTabFragment) fragment).cancelThread();
			dialogFragment.dismiss();
		} else {
			((XCDViewerActivity) fragmentActivity).stopRunningThread();
			dialogFragment.dismiss();
			((XCDViewerActivity) fragmentActivity).finish();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		String opendocUrl;
		String errorMesg;
		int opendocType;
		String opendocId;
		String opendocName;
		String hyperlink;

		final MobiContext attachmentContext = (MobiContext) fragmentActivity.getApplicationContext();

		// A message without this key reads as 0 and falls to the default case, which only clears
		// the dialog.
		xcelsius_status = msg.getData().getInt("xcelsiusstatus");
		switch (xcelsius_status) {

		// Download start: shows the progress dialog; its cancel button routes through
		// handleCancel.
		case 1:
			XCUtility.log(Log.DEBUG, TAG, "Xcelsius start got it", fragmentActivity);
			dialogFragment = new CustomProgressDialogFragment(fragmentActivity.getResources().getString(
					R.string.mesg_xcelsius));
			dialogFragment.show(fragmentActivity.getSupportFragmentManager(), DialogTag);

			dialogFragment.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleCancel();
				}
			});

			break;

		case 2:
			XCUtility.log(Log.DEBUG, TAG, "Xcelsius successfully got it", fragmentActivity);
			// Add-to-home stores the document offline instead of opening it; every other success
			// path asks the viewer to load it.
			if (isAddToHome && documentDetail != null) {
				long connId = ((MobiContext) fragmentActivity.getApplicationContext()).getConnDtl().getId();
				MobiDbUtility.addOfflineDoc(fragmentActivity.getApplicationContext(), documentDetail, connId);
				fragmentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

				// Encrypts the stored document file before the browse list is refreshed, so the
				// new offline row refers to the encrypted file.
				Utility.encriptDocumentFile(fragmentActivity.getApplicationContext(),
						2, documentDetail.getId(),
						documentDetail.getType(), false);

				MobiDbUtility.setDocFromOffline(false);

				// Compares exact class names, so a subclass of BrowseTabFragment is not refreshed
				// here.
				if (fragment != null && fragment.getClass().getName().equals(BrowseTabFragment.class.getName())) {
					((BrowseTabFragment) fragment).bindNewData(attachmentContext.getFilterText(),
							attachmentContext.getCategoryIdForHoneyCombCategoryListView());
				}
				/**
				 * Deleting zip file after download
				 */
				long connectionId = ((MobiContext) fragmentActivity.getApplicationContext()).getConnDtl().getId();
				// The path is built as database path + connection id + "/offline/" + docId +
				// ".zip"; for connection 3 and document "A1" it ends in "3/offline/A1.zip". The
				// update case below uses a docId subfolder instead.
				String zipFileLocation = Utility.getDatabasePath(fragmentActivity.getApplicationContext())
						+ connectionId + "/offline/" + documentDetail.getId() + ".zip";
				File zipFile = new File(zipFileLocation);
				if (zipFile.exists()) {
					zipFile.delete();
				}
			} else {
				((XCDViewerActivity) fragmentActivity).loadDocument();
			}

			clearDialog();
			break;

		case 3:
			XCUtility.log(Log.DEBUG, TAG, "Xcelsius unsuccessfully got it", fragmentActivity);
			clearDialog();
			Toast.makeText(fragmentActivity.getApplicationContext(),
					fragmentActivity.getResources().getString(R.string.mesg_failer_xcelsius),
					Toast.LENGTH_LONG).show();
			fragmentActivity = null;
			break;
		// Download finished but processing continues: only the dialog text changes, and only if
		// this handler holds a dialog.
		case 7:
			XCUtility.log(Log.DEBUG, TAG, "Xcelsius Download successfully got it", fragmentActivity);
			if (dialogFragment != null) {
				dialogFragment.updateUI(fragmentActivity.getResources().getString(R.string.mesg_processing_data));
			}
			break;

		// Stores the opendoc URL for the image editor, closes the viewer dialog and starts the
		// email flow with that URL.
		case 34:
			opendocUrl = msg.getData().getString("opendoc");
			MobiDbUtility.setEmail(false);
			ImageEditorActivity.setOpenDocUrl(opendocUrl);
			((XCDViewerActivity) fragmentActivity).cancelViewerDialog();
			((XCDViewerActivity) fragmentActivity).sendEmail(opendocUrl);
			break;

		// Same as the start case but with the update message; cancel again goes through
		// handleCancel.
		case 4:
			XCUtility.log(Log.DEBUG, TAG, "Xcelsius update started got it", fragmentActivity);
			dialogFragment = new CustomProgressDialogFragment(fragmentActivity.getResources().getString(
					R.string.mesg_update_xcelsius));
			dialogFragment.show(fragmentActivity.getSupportFragmentManager(), DialogTag);

			dialogFragment.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleCancel();
				}
			});

			break;

		case 6:
			XCUtility.log(Log.DEBUG, TAG, "Xcelsius update successfully got it", fragmentActivity);
			Context context = fragmentActivity.getApplicationContext();

			String docId = documentDetail.getId();
			ServerDocsTableAdapter serverTableAdapter = new ServerDocsTableAdapter(context);
			OfflineDocsTableAdapter offlineTableAdapter = new OfflineDocsTableAdapter(context);

			long connId = ((MobiContext) context).getConnDtl().getId();
			// Path of the leftover ".encr_temp" file inside the document's own folder; it is
			// removed before the document is encrypted again.
			String tempFileLocation = Utility.getDatabasePath(fragmentActivity.getApplicationContext()) + connId
					+ "/offline/" + docId + "/" + docId + ".encr_temp";
			File tempFile = new File(tempFileLocation);
			if (tempFile.exists())
				tempFile.delete();

			Utility.encriptDocumentFile(context, 2,
					documentDetail.getId(), documentDetail.getType(), false);

			String zipFileLocation = Utility.getDatabasePath(fragmentActivity.getApplicationContext()) + connId
					+ "/offline/" + documentDetail.getId() + "/" + documentDetail.getId() + ".zip";

			File zipFile = new File(zipFileLocation);
			if (zipFile.exists())
				zipFile.delete();

			// Both cursors are queried by docId and read directly; they are closed only after both
			// offline-row updates.
			Cursor cServer = serverTableAdapter.fetchAllServerDocsByDocId(docId);
			Cursor cOffline = offlineTableAdapter.fetchAllOfflineDocsByDocId(docId);
			final String column = "updateFlag";
			String updateFlag = cOffline.getString(cOffline.getColumnIndex(column));

			// Copies the server row's "updatedAt" into the offline row so the document no longer
			// looks outdated.
			offlineTableAdapter.updateOfflineDoc(docId, cServer.getDouble(cServer
					.getColumnIndex("updatedAt")), "updatedAt");

			// A flag of "1" is cleared to null, any other non-null value is replaced with "16",
			// and a null flag is left untouched.
			if(updateFlag != null) {
				if (updateFlag.equals("1"))
					offlineTableAdapter.updateOfflineDoc(docId, null, column);
				else
					offlineTableAdapter.updateOfflineDoc(docId, "16", column);
			}
			
			cServer.close();
			cOffline.close();
			// Unlocks screen orientation for the rest of the update flow, then refreshes the
			// browse list so the updated row shows.
			fragmentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			((BrowseTabFragment) fragment).bindNewData(attachmentContext.getFilterText(),
					attachmentContext.getCategoryIdForHoneyCombCategoryListView());

			clearDialog();
			break;

		// Update failed while handling the backup file: removes the dialog and shows the backup
		// message.
		case 5:
			XCUtility.log(Log.DEBUG, TAG, "Xcelsius update rename file unsuccessfully got it", fragmentActivity);
			clearDialog();

			Toast.makeText(fragmentActivity.getApplicationContext(),
					fragmentActivity.getResources().getString(R.string.mesg_update_xcelsius_backup),
					Toast.LENGTH_LONG).show();

			break;

		// Builds an opendoc request from the Bundle fields; for type 8 the hyperlink is set both
		// as the hyperlink URL and as the request URL before processing.
		case 36:
			XCUtility.log(Log.DEBUG, TAG, "Type successfully got it", fragmentActivity);

			Bundle Tmpbundle = msg.getData();
			opendocType = Tmpbundle.getInt("opendoctype");
			opendocId = Tmpbundle.getString("opendocid");
			opendocName = Tmpbundle.getString("opendocname");
			hyperlink = Tmpbundle.getString("hyperlink");
			HandleOpendocRequest handleOpendocRequest = new HandleOpendocRequest(fragmentActivity, opendocType,
					opendocId, opendocName, false, false);

			if (opendocType == 8) {
				handleOpendocRequest.setHyperlinkUrl(Tmpbundle.getString("hyperlink"));
				handleOpendocRequest.setUrl(hyperlink);
			}
			handleOpendocRequest.processOpendocUrl();

			break;

		// Closes the viewer dialog and shows the error text carried under "xcelsiuserror".
		case 37:
			XCUtility.log(Log.DEBUG, TAG, "Type unsusuccessfully got it", fragmentActivity);
			errorMesg = msg.getData().getString("xcelsiuserror");
			((XCDViewerActivity) fragmentActivity).cancelViewerDialog();
			((XCDViewerActivity) fragmentActivity).showErrorDialog(errorMesg, true);
			break;

		default:
			clearDialog();
			break;
		}
	}

	public boolean isDocumentUpdate() {
		return documentUpdate;
	}

	/**
	 * Must be set before the dialog can be cancelled, because handleCancel reads it at click time.
	 */
	public void setDocumentUpdate(boolean documentUpdate) {
		this.documentUpdate = documentUpdate;
	}

}
