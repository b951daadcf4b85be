/*
 * Drives the login flow for one kind of server connection by reacting to status messages posted to
 * this handler. Each message carries a "loginstatus" code and a "loginconndialog" target. The code
 * picks the step to run: show or clear progress dialogs, ask for basic, form or certificate
 * credentials, check the app password, start the document-listing and document-info threads,
 * report errors, or open the next screen. When listing ends, the handler queues auto-update and
 * inbox downloads and records notification alerts. The connection in MobiContext and the inherited
 * dialog, thread and progress fields are shared between the message cases and the dialog
 * callbacks, so the order in which messages arrive changes what each case sees.
 */
package com.sap.mobi.connections.SUP;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.notifications.NotificationAlert;
import com.sap.mobi.notifications.NotificationAlertTableAdapter;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.providers.CategoryInfoTableAdapter;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.DocsCategoryTableAdapter;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.threads.DocumentListThread;
import com.sap.mobi.threads.LogOffHandler;
import com.sap.mobi.threads.LogOffThread;
import com.sap.mobi.threads.LumiraDocumentInfoThread;
import com.sap.mobi.ui.AppPasswordDialogFragment;
import com.sap.mobi.ui.BasicAuthDialogFragment;
import com.sap.mobi.ui.CustomAlertDialogFragment;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.ui.DocumentStatusChangeObservable;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.ui.FormAuthDialogFragment;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.ListingProgressDialogFragment;
import com.sap.mobi.ui.ManageConnectionListActivity;
import com.sap.mobi.ui.MobiReportHolder;
import com.sap.mobi.ui.SessionTimeOutDialogFragment;
import com.sap.mobi.ui.SettingsMultiPaneActivity;
import com.sap.mobi.ui.SettingsSinglePaneDetailsActivity;
import com.sap.mobi.utils.CertificateAuthentication;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.CustomSAPBIParseURL;
import com.sap.mobi.utils.OperationManagement;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.hyperlink.HyperlinkViewerActivity;
import com.sap.mobi.viewer.xcelsius.XCDViewerActivity;
import com.sap.mobi.viewer.zen.ZenViewerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Login handler whose handleMessage runs on the UI thread. It also acts as the callback target for
 * the app password dialog and the document list thread, both of which receive this instance.
 */
public class SUPLoginHandler extends BaseLoginHandler {

	/**
	 * Logger fetched once in the constructor; several methods still call SDMLogger.getInstance
	 * directly instead.
	 */
	SDMLogger logger;
	/**
	 * Screen to return to after the login ends, taken from the last message. handleAppPwdFailure
	 * reads it later, after the message that set it has been handled. startScreen maps 1 to home,
	 * 2 to settings and 4 to manage connections.
	 */
	int loginConnDialog;

	/**
	 * Keeps the activity through the base class; every dialog and intent below is built against
	 * it.
	 */
	public SUPLoginHandler(FragmentActivity activity) {
		super(activity);
		logger = SDMLogger.getInstance(activity);
	}

  
	/**
	 * Stops the running login and listing threads by clearing their running flags rather than
	 * interrupting them. The connection is dropped before startScreen runs, so if the target is
	 * the home screen, openHomeScreen sees no connection and opens the plain home activity, even
	 * while the custom-URL flag is still set.
	 */
	protected void cancelLogin() {
		if (getLoginThread() != null)
			getLoginThread().setRunning(false);
		if (isDocumentListThreadRunning()) 
			if (documentListThread != null)
				documentListThread.setRunningRequired(false);
		if (getLoginThread() != null) {
			((MobiContext) activity.getApplicationContext()).setConnDtl(null);
			startScreen(getLoginThread().getConnectionType());
		}
		((MobiContext) activity.getApplicationContext()).setSapBiURL(false);
		// Runs last, so the progress dialog whose cancel button led here is removed after
		// navigation has begun.
		clearDialog();
	}

	/*
	 * Open Manage Connection Screen
	 */
	public void startManageConnectionsActivity() {
		// Used by startScreen when the saved target is 4.
		Intent intent = new Intent(activity, ManageConnectionListActivity.class);
		activity.startActivity(intent);
	}

	/*
	 * Start a log off request with version check.
	 */
	private void logOffRequest() {
		// Builds the handler first so the thread can post to it. The handler then gets a reference
		// back to the running thread and is told to check the version.
		LogOffHandler logOffHandler = new LogOffHandler(activity);

		// The second argument is passed through to LogOffThread as is.
		LogOffThread logOffThread = new LogOffThread(activity, 1, logOffHandler);
		logOffThread.start();
		logOffHandler.setCurrentThreadToHandler(logOffThread);

		logOffHandler.setCheckVersion(true);

	}

	/*
	 * Clear Login related Dialogs
	 */

	private void clearDialog() {
		// Removes, by tag, every progress dialog the login flow may have added. It also reassigns
		// the inherited listingProgressDialog and progressDialog fields to whatever the fragment
		// manager currently holds, so later null checks on those fields reflect what is really on
		// screen.
		CustomProgressDialogFragment ucpdf = (CustomProgressDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("version");

		if (ucpdf != null) {
			ucpdf.dismissAllowingStateLoss();
		}

		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		listingProgressDialog = (ListingProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
				"login");
		progressDialog = (CustomProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
				"DocListing");

		// The listing dialog is removed through the transaction and also dismissed. A failure from
		// a state change is logged instead of thrown.
		if (listingProgressDialog != null)
			try {
				ft.remove(listingProgressDialog).commitAllowingStateLoss();
				listingProgressDialog.dismiss();
			} catch (IllegalStateException ex) {
				SDMLogger.getInstance(activity.getApplicationContext()).e("IllegalStateException", ex.getMessage());
			}

		// The "DocListing" progress dialog is removed only during a real login. On a refresh it
		// stays on screen.
		if (progressDialog != null && checkLoginRequired())
			try {
				ft.remove(progressDialog).commitAllowingStateLoss();
			} catch (IllegalStateException ex) {
				SDMLogger.getInstance(activity.getApplicationContext()).e("IllegalStateException", ex.getMessage());
			}

	}

	/**
	 * Dispatches on the "loginstatus" code; any code not listed here just clears the dialogs. The
	 * target screen is stored in the field before the switch, so each branch and any later
	 * callback uses the value from this message.
	 */
	@Override
	public void handleMessage(Message message) {
		Bundle bundle = message.getData();
		int msgType = bundle.getInt("loginstatus");
		loginConnDialog = bundle.getInt("loginconndialog");

		MobiContext appContext = (MobiContext) getActivity().getApplicationContext();
		BaseConnection connDtl = appContext.getConnDtl();

		// Lumira support is on when the stored Lumira version is at least "2.0". It decides
		// whether a LumiraDocumentInfoThread runs beside the list thread.
		boolean isLumiraEnabled = Utility.checkVersionIsAtleast("2.0", appContext.getLumiraVersion());
		// The previous connection details are dropped on every message, whatever the code.
		appContext.setPrevConnDetailsMap(null);

		switch (msgType) {
		case 2:
			// The current connection is treated as a BOEConnection in this branch. A plain HTTP
			// connection only gets a long warning toast, and the login carries on.
			if (((BOEConnection) connDtl).isHttpConnection())
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.http_connection_warning_msg), Toast.LENGTH_LONG)
						.show();
			
			// Called with the connection id before the next step runs.
			Utility.makeUserEnteredPassHashAsConnHash(connDtl.getId());
			((MobiContext) getActivity().getApplicationContext()).setDsBackground(true);
			// Looks up the "login" dialog again so that showAppPasswordDialog and
			// handleLoginSuccess can dismiss it or update its text.
			listingProgressDialog = (ListingProgressDialogFragment) activity.getSupportFragmentManager()
					.findFragmentByTag("login");
			// Either a category sync runs first, with this handler passed to it, or the flow goes
			// straight to the app password check.
			if (isSyncRequired()) {
				startCategoriesSync(this);
			} else {
				showAppPasswordDialog(loginConnDialog);
			}
			break;

		case 4:
			// On this failure the user-entered password hash is deleted before the error is shown.
			Utility.deleteUserEnteredPassHash();
			loginErrorMessage = bundle.getString("loginerror");
			clearDialog();
			// Shows the bundle's error, or the default message when it is null, and then navigates
			// by loginConnDialog.
			handleFailureMessage(loginConnDialog, loginErrorMessage);
			break;

		case 5:
			try {
				// Waits at most 100 ms for the list thread to end before tearing down dialogs.
				// This assumes a list thread was created earlier.
				documentListThread.join(100L);
			} catch (InterruptedException e) {
			}
			clearDialog();
			String msg = bundle.getString("loginerror");

			handleFailureMessage(loginConnDialog, msg);
			break;

		case 11:
			// Resumes the login at the app password step.
			showAppPasswordDialog(loginConnDialog);
			break;

		case 33:
			// Dialogs are cleared first so the session-timeout dialog is not shown over a progress
			// dialog.
			clearDialog();
			showSessionDialog();
			break;
		case 9:
			// The fragment tag is the same localized string that titles the dialog.
			BasicAuthDialogFragment basicAuthDialog = new BasicAuthDialogFragment(R.string.basic_auth, activity);
			basicAuthDialog.show(activity.getSupportFragmentManager(),
					activity.getResources().getString(R.string.basic_auth));
			break;
		case 10:
			// Certificate selection runs only on Ice Cream Sandwich or later. Older devices get
			// the bundle's "certificateAuthenticationNotSupported" text as a failure message.
			if (Constants.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				new CertificateAuthentication(activity, false, loginConnDialog).installOrChooseCertificates();
			else {
				String certificateMsg = bundle
						.getString("certificateAuthenticationNotSupported");
				
				handleFailureMessage(loginConnDialog, certificateMsg);
			}
			break;
		case 8:
			// The form URL from the bundle is handed to the form dialog, which reuses the
			// basic-auth title.
			String formURL = bundle.getString("formurl");
			FormAuthDialogFragment form = new FormAuthDialogFragment(R.string.basic_auth, activity, false, formURL);
			form.show(activity.getSupportFragmentManager(), activity.getResources().getString(R.string.basic_auth));
			break;

		case 1:
			// The message depends on checkLoginRequired: login text for a real login, refresh text
			// otherwise. The dialog goes under the "login" tag, which clearDialog and case 2 look
			// up later.
			this.listingProgressDialog = new ListingProgressDialogFragment(checkLoginRequired() ? activity
					.getResources().getString(R.string.login_mesg) : activity.getResources().getString(
					R.string.refresh_mesg));

			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.add(listingProgressDialog, "login");
			ft.commitAllowingStateLoss();

			// The back button cannot dismiss the dialog. Only its cancel button can, and that runs
			// cancelLogin.
			listingProgressDialog.setCancelable(false);
			listingProgressDialog.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelLogin();
				}
			});

			break;

		case 6:
			// Starts listing straight away, without the credential steps, using the same "login"
			// tag as case 1.
			this.listingProgressDialog = new ListingProgressDialogFragment(checkLoginRequired() ? activity
					.getResources().getString(R.string.login_mesg) : activity.getResources().getString(
					R.string.refresh_mesg));
			// On a refresh the cancel button is hidden and the dialog action is set to 1, so this
			// listing cannot be aborted from the dialog.
			if (!checkLoginRequired()) {
				listingProgressDialog.setCancelBtnShowState(false);
				listingProgressDialog.setAction(1);
			}
			listingProgressDialog.show(activity.getSupportFragmentManager(), "login");
			listingProgressDialog.setCancelable(false);

			// Same thread setup as at the end of handleLoginSuccess. The Lumira info thread starts
			// first and is then attached to the list thread, which starts last.
			documentListThread = new DocumentListThread(activity, true, this);
			if (isLumiraEnabled) {
				documentInfoThread = new LumiraDocumentInfoThread(activity, documentListThread);
				documentInfoThread.start();
				documentListThread.setLumiraDocumentInfoThread(documentInfoThread);
			}
			documentListThread.start();
			// Marks listing as running so cancelLogin knows to stop the list thread.
			setDocumentListThreadRunning(true);
			break;

		case 7:
			clearDialog();
			// An error in the bundle ends the flow with a failure dialog. Without one, a log-off
			// request with a version check is sent instead.
			if (bundle.getString("loginerror") != null) {
				loginErrorMessage = bundle.getString("loginerror");
				clearDialog();
				handleFailureMessage(loginConnDialog, loginErrorMessage);
			} else {
				logOffRequest();
			}
			break;

		case 3:
			try {
				// Waits at most 200 ms for the list thread to finish before the home screen and
				// downloads are set up.
				documentListThread.join(200L);
			} catch (InterruptedException e) {
			}
			// Set before the check below so that, if the save-password alert from
			// handleLoginSuccess is still open, its OK listener opens the home screen itself.
			loginInProgress = true;
			// The home screen is opened here unless a login is still waiting on the save-password
			// alert. On a refresh it always opens.
			if (!syncInProgress || !checkLoginRequired())
				openHomeScreen();
			clearDialog();
			// Releases the orientation lock so the screen can rotate again now that listing is
			// done.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			setDocumentListThreadRunning(false);

			DocumentStatusChangeObservable instanceObservable = ((MobiContext) getActivity()
					.getApplicationContext()).getDocObservable();
			// Completed-document entries are cleared from the shared observable when one exists.
			if (instanceObservable != null) {
				instanceObservable.clearCompletedDocs();
			}

			// With auto-update on, unviewed, non-snapshot offline docs with a non-null update flag
			// may be downloaded again. The inbox and featured documents may also be queued,
			// depending on connection settings. With auto-update off, only notification alerts are
			// recorded.
			if (UIUtility.isAutoUpdateEnabled(getActivity())) {
				((MobiContext) getActivity().getApplicationContext()).setInboxInitialized(true);
				ArrayList<DocumentDetail> downloadedDocs = MobiDbUtility.readOfflineDocs(getActivity()
						.getApplicationContext(), connDtl.getId());

				ArrayList<NotificationAlert> notificationAlertapList = new ArrayList<NotificationAlert>();

				if (Boolean.valueOf(connDtl.isDocumentsAutoUpdateEnabled(getActivity()))) {
					for (int docNum = 0; docNum < downloadedDocs.size(); docNum++) {

						DocumentDetail doc = downloadedDocs.get(docNum);
						String viewed = doc.getInboxDocViewed();
						String updateFlag = doc.getUpdateFlag();
						// Only documents the inbox has not marked as viewed, that are not snapshot
						// artifacts and that carry an update flag are looked at.
						if (viewed == null && !doc.isSnapshotArtifact() && updateFlag != null) {
							String storedInstanceId = getOldInstanceId(doc.getId());
							// Flag "16" triggers an alert and a mode-45 download only when a
							// stored instance id exists and differs from the document's current
							// one.
							if (updateFlag.equals("16") && storedInstanceId != null
									&& !storedInstanceId.equals(doc.getInstanceId())) {
								notificationAlertapList.add(getNotificationAlertItem(doc));
								OperationManagement.getInstance(getActivity().getApplicationContext()).startDownload(
										doc, 45, true);
							} else if ((updateFlag.equals("17") && storedInstanceId != null && !storedInstanceId
									.equals(doc.getInstanceId()))) {
								// Flag "17" with a changed stored instance gets an alert, a
								// refreshed download time through preDocUpdate, and a mode-56
								// download.
								notificationAlertapList.add(getNotificationAlertItem(doc));
								preDocUpdate(doc);
								OperationManagement.getInstance(getActivity().getApplicationContext()).startDownload(
										doc, 56, true);
							} else if (!updateFlag.equals("1") && !updateFlag.equals("17")) {
								// Any flag other than "1" or "17" that reached this point, such as
								// "16" with an unchanged or missing stored instance, just has its
								// updateFlag column cleared.
								OfflineDocsTableAdapter adapter = new OfflineDocsTableAdapter(getActivity());
								Cursor cursor = adapter.fetchAllOfflineDocsByDocId(doc.getId());
								adapter.updateOfflineDoc(doc.getId(), null, "updateFlag");
								cursor.close();
							} else {
								// Reached for flag "1", or for "17" with no stored instance or an
								// unchanged one. For example, "17" with a null stored id fails
								// both branches above, and the third test fails because the flag
								// is "17", so it lands here with mode 48.
								notificationAlertapList.add(getNotificationAlertItem(doc));
								preDocUpdate(doc);
								OperationManagement.getInstance(getActivity().getApplicationContext()).startDownload(
										doc, 48, true);
							}
						}

					}
				}
				// All alerts collected above are written in one bulk insert, which may be empty.
				NotificationAlertTableAdapter alertAdapter = new NotificationAlertTableAdapter(getActivity());
				alertAdapter.bulkinsertNotificationAlert(notificationAlertapList);

				// Reads the available documents, passing null, null and -777 through to the query
				// as they stand.
				ArrayList<DocumentDetail> availablesDocs = MobiDbUtility.readAvailableDocsByDate(getActivity().getApplicationContext(), null,
						null, -777);

				// With inbox auto-download on, each available document that is not yet downloaded
				// and passes isDoctoBeDownloaded is queued with mode 2.
				if (Boolean.valueOf(connDtl.isBIInboxAutoDownloadEnabled(getActivity()))) {
					for (int docNum = 0; docNum < availablesDocs.size(); docNum++) {
						DocumentDetail doc = availablesDocs.get(docNum);
						if (!MobiDbUtility.idDocDownloaded(getActivity().getApplicationContext(), doc.getId())) {
							if (Utility.isDoctoBeDownloaded(doc))
								OperationManagement.getInstance(getActivity().getApplicationContext()).startDownload(
										doc, 2, true);
						}
					}
				}
				// The offline-storage setting is read from the context's connection, not from the
				// local connDtl taken at the top of the method.
				if (((MobiContext) getActivity().getApplicationContext()).getConnDtl().isOfflineStorage()) {
				    // Tracks ids already queued so that a document appearing more than once in the
				    // featured list starts only one download.
				    HashMap<String, String> docList = new HashMap<String, String>();
				    ArrayList<DocumentDetail> featuredDocs = MobiDbUtility.readFeaturedDocumentInfo(getActivity()
						    .getApplicationContext());

				    for (int docNum = 0; docNum < featuredDocs.size(); docNum++) {
						DocumentDetail doc = featuredDocs.get(docNum);
						Date expiryDate = Utility.getExpiryDate(getActivity(), doc);
						Date currentDate = new Date(Utility.removeTimeFromDate(System.currentTimeMillis()).getTimeInMillis());
						// A featured document is queued when it is not secure, not yet downloaded
						// and passes isDoctoBeDownloaded, and either its expiry is at or after
						// midnight today or it has no download time. Because currentDate has the
						// time removed, a document that expires today still counts.
						if ((!docList.containsKey(doc.getId()) && !doc.isSecure() && expiryDate != null && expiryDate.compareTo(currentDate) >= 0 && !MobiDbUtility.idDocDownloaded(
								getActivity().getApplicationContext(), doc.getId())
								&& Utility.isDoctoBeDownloaded(doc))
								|| (!docList.containsKey(doc.getId()) && !doc.isSecure() && doc.getDownloadedAt() == null && !MobiDbUtility
										.idDocDownloaded(getActivity().getApplicationContext(), doc.getId())
										&& Utility.isDoctoBeDownloaded(doc))) {
							docList.put(doc.getId(), doc.getId());
							OperationManagement.getInstance(getActivity().getApplicationContext()).startDownload(doc,
									2, true);
						}
					}
				}
			} else {
				// Auto-update off: nothing is downloaded, but alerts are still recorded for
				// documents that would have been updated.
				ArrayList<DocumentDetail> downloadedDocs = MobiDbUtility.readOfflineDocs(getActivity()
						.getApplicationContext(), connDtl.getId());
				ArrayList<NotificationAlert> notificationAlertapList = new ArrayList<NotificationAlert>();
				for (int docNum = 0; docNum < downloadedDocs.size(); docNum++) {
					DocumentDetail doc = downloadedDocs.get(docNum);
					String storedInstanceId = getOldInstanceId(doc.getId());
					String viewed = doc.getInboxDocViewed();
					String updateFlag = doc.getUpdateFlag();
					if (viewed == null && !doc.isSnapshotArtifact() && updateFlag != null) {
						// An alert is added unless the flag is "16" with no stored instance or an
						// unchanged one. For example, flag "1" always alerts, while "16" with a
						// null stored id does not.
						if (!"16".equals(updateFlag)
								|| (storedInstanceId != null && !storedInstanceId.equals(doc.getInstanceId())))
							notificationAlertapList.add(getNotificationAlertItem(doc));
					}
				}
				NotificationAlertTableAdapter alertAdapter = new NotificationAlertTableAdapter(getActivity());
				alertAdapter.bulkinsertNotificationAlert(notificationAlertapList);
			}
			break;

		default:
			clearDialog();
		}

	}

	/**
	 * The listing-running state is kept in the inherited passwordSaved field. The message cases,
	 * handleLoginSuccess and cancelLogin all read and write it through these two methods.
	 */
	public boolean isDocumentListThreadRunning() {
		return passwordSaved;
	}

	public void setDocumentListThreadRunning(boolean status) {
		passwordSaved = status;
	}

	/**
	 * Removes a connection's offline data: each listed document's database and instance files,
	 * then every offline, category and document-category row for the connection. Any exception is
	 * logged and ends the remaining work.
	 */
	public void deleteOfflineDocuments(ArrayList<String> docList, Long connectionId) {
		try {
			for (int i = 0; i < docList.size(); i++) {
				String docId = docList.get(i);
				// getDatabasePath(docId).getParent() gives the app's databases directory, so paths
				// take the form <databases>/<connectionId>/offline and .../offline/instance.
				File offlineDir = new File(activity.getDatabasePath(docId).getParent() + "/" + connectionId
						+ "/offline");
				File instanceDir = new File(activity.getDatabasePath(docId).getParent() + "/" + connectionId
						+ "/offline/instance");

				String dbPath = offlineDir.getAbsolutePath() + "/" + docId;
				// The offline database for a document is named after its id inside the offline
				// folder.
				activity.deleteDatabase(dbPath);
				if (instanceDir.exists()) {
					File[] files = instanceDir.listFiles();
					// Every instance file whose name contains the document id is deleted, since
					// instance databases are named <docId>_<instanceId>.
					for (File file : files) {
						if (file.getName().contains(docId))
							file.delete();
					}
				}
				// The id is passed wrapped in single quotes.
				MobiDbUtility.deleteOfflineDoc(activity, "'" + docId + "'");
			}

			// After the per-document loop, the remaining offline rows for the whole connection are
			// removed in one call.
			OfflineDocsTableAdapter docAdapter = new OfflineDocsTableAdapter(activity);
			docAdapter.deleteOfflinedocsByConnId(connectionId);

			// delete data related to categories and docsCategories
			CategoryInfoTableAdapter catAdapter = new CategoryInfoTableAdapter(activity);
			// Each category adapter is opened before its delete and closed right after.
			catAdapter.open();
			catAdapter.deleteCategoryInfoByConnId(connectionId);
			catAdapter.close();

			DocsCategoryTableAdapter dcAdapter = new DocsCategoryTableAdapter(activity);
			dcAdapter.open();
			dcAdapter.deleteDocCategoryInfoByConnId(connectionId);
			dcAdapter.close();
		} catch (Exception ex) {
			SDMLogger.getInstance(activity).e("LoginHandler", ex.getLocalizedMessage());
		}
	}
  
	private void startScreen(int loginConnDialog) {
		if (loginConnDialog == 1) {
			openHomeScreen();
		} else if (loginConnDialog == 2) {
			openSettingsScreen();
		} else if (loginConnDialog == 4){
			startManageConnectionsActivity();
		}
	}

	/*
	 * Open Settings Screen from Handler.
	 */

	protected void openSettingsScreen() {
		// The stored pending intent is cleared so a deferred home intent cannot be replayed over
		// settings.
		MobiContext appContext = ((MobiContext) activity.getApplicationContext());
		appContext.setIntent(null);
		Intent intent = null;

		// Non-Honeycomb Tab check
		if (!UIUtility.isHoneycombTablet(activity)) {
			intent = new Intent(activity, SettingsSinglePaneDetailsActivity.class);
		} else {
			intent = new Intent(activity, SettingsMultiPaneActivity.class);
		}
		// Opened in edit mode rather than add-connection mode.
		intent.putExtra("is_add_conn", false);

		activity.startActivity(intent);

	}

	/*
	 * Show Alert Message for Failure scenarios for SUP Channels
	 */
	private void handleFailureMessage(int loginConnDialog, String errMsg) {
		// Both branches add an ErrorDialogFragment under the "frag" tag with a state-loss-tolerant
		// commit. They differ only in whether the caller's text or the mob06031 resource is shown.
		if (errMsg != null) { // if alert message provided, show it
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

			ErrorDialogFragment errDlg = new ErrorDialogFragment(activity, errMsg);
			ft.add(errDlg, "frag");
			ft.commitAllowingStateLoss();
		} else {

			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

			ErrorDialogFragment errDlg = new ErrorDialogFragment(activity, activity.getResources().getString(
					R.string.mob06031));
			ft.add(errDlg, "frag");
			ft.commitAllowingStateLoss();
		}

		// After the error dialog is queued, the user is sent to the screen the login started from.
		startScreen(loginConnDialog);
	}

	/*
	 * Ask for the app password if the server requires it, otherwise continue the login.
	 */
	private void showAppPasswordDialog(int loginConnDialog) {
		// Decides whether the user must set an app password before listing continues.
		AppPasswordAdapter appPwdAdapter = new AppPasswordAdapter(activity.getApplicationContext());
		BaseConnection connection = ((MobiContext) activity.getApplicationContext()).getConnDtl();
		// The prompt appears only when the connection requires an offline-store app password and
		// the client has not enabled one yet.
		if (connection != null && connection.isOfflineStoreAppPwd() && !appPwdAdapter.isAppPwdEnabledClient()) {
			if (listingProgressDialog != null) {
				listingProgressDialog.dismissAllowingStateLoss();
			}
			// The dialog reports back to this handler, whose handleAppPwdFailure undoes the login.
			AppPasswordDialogFragment appPwdDialog = new AppPasswordDialogFragment(58, 59);
			appPwdDialog.setHandler(this);
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.add(appPwdDialog, "app_pwd_dialog");
			ft.commitAllowingStateLoss();
		} else {
			ConnectionDbAdapter connAdapter = new ConnectionDbAdapter(activity.getApplicationContext());
			// Records whether the server side enables the app password: true if the connection
			// demands it or the connection store says so, false when no connection is set. The
			// login then goes on.
			appPwdAdapter.updatePwdEnableServer(connection != null
					&& (connection.isOfflineStoreAppPwd() || connAdapter.isAppPwdEnabled()));
			handleLoginSuccess();
		}
	}


	@Override
	public void handleAppPwdFailure() {

		// Clears the saved server settings for the current connection, so a connection must still
		// be set when this runs. The connection and custom-URL state are then dropped.
		new ConnectionDbAdapter(activity).addServerSettings(((MobiContext) activity
				.getApplicationContext()).getConnDtl().getId(), null);
		((MobiContext) activity.getApplicationContext()).setConnDtl(null);
		((MobiContext) activity.getApplicationContext()).setSapBiURL(false);
		HomeStartUpActivity.resetCustomURL();
		clearDialog();
		// Uses the target screen stored by the last handleMessage call.
		startScreen(loginConnDialog);
	}

	/**
	 * Moves the login from authentication to document listing. It sets up the progress UI, waits
	 * briefly for the login thread, wipes offline data when the executor asks for it, and then
	 * starts the list thread.
	 */
	@Override
	public void handleLoginSuccess() {
		MobiContext appContext = (MobiContext) getActivity().getApplicationContext();
		BaseConnection connDtl = appContext.getConnDtl();
		boolean isLumiraEnabled = Utility.checkVersionIsAtleast("2.0", appContext.getLumiraVersion());

		// The progress UI is touched only while the "login" listing dialog is known.
		if (null != listingProgressDialog) {

			// When the password is saved but not yet for this purpose, an alert is shown first,
			// and syncInProgress keeps case 3 from opening the home screen underneath it.
			if (connDtl.isSavePassword() && connDtl.isSavePasswordForMS() != true) {
				syncInProgress = true;
				listingProgressDialog.dismiss();
				alertDialog = new CustomAlertDialogFragment(activity.getResources().getString(
						R.string.savepasswordforms));
				alertDialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// If listing has not finished yet, a "DocListing" progress dialog is shown
						// until it does. If case 3 already ran, it skipped the home screen, so it
						// is opened here.
						if (!loginInProgress) {
							progressDialog = new CustomProgressDialogFragment(activity.getResources().getString(
									R.string.login_mesglist));
							progressDialog.show(activity.getSupportFragmentManager(), "DocListing");
							progressDialog.setCancelable(false);
						} else
							openHomeScreen();
						// Cleared only after the user confirms the alert.
						syncInProgress = false;
					}
				});

				alertDialog.show(activity.getSupportFragmentManager(), "SavePWD");

			} else {
				// A visible listing dialog is reused by changing its text; otherwise a fresh
				// "DocListing" progress dialog takes its place.
				if (listingProgressDialog != null && listingProgressDialog.isShowing(listingProgressDialog)) {
					listingProgressDialog.updateUI(activity.getResources().getString(R.string.login_mesglist));
				} else {
					progressDialog = new CustomProgressDialogFragment(activity.getResources().getString(
							R.string.login_mesglist));
					progressDialog.show(activity.getSupportFragmentManager(), "DocListing");
					progressDialog.setCancelable(false);
				}
			}
		}
		try {
			// Waits at most 200 ms for the login thread before reading its result.
			getLoginThread().join(200L);
		} catch (InterruptedException ex) {
			SDMLogger.getInstance(activity).e("LoginHandler", ex.getLocalizedMessage());

		}

		// The login thread is expected to be a SUPLoginExecutor. When it flags a secured
		// connection, every offline document for the connection is deleted before listing starts.
		if ((((SUPLoginExecutor) getLoginThread())).isDeleteOfflineDbForSecuredConnection()) {
			BaseConnection connection = ((MobiContext) activity.getApplicationContext()).getConnDtl();
			if (connection != null) {
				deleteOfflineDocuments(
						MobiDbUtility.readOflineDocIds(activity.getApplicationContext(), connection.getId()),
						connection.getId());
			}
		}

		// Same listing start as case 6: the optional Lumira info thread first, then the list
		// thread, then the running flag.
		documentListThread = new DocumentListThread(activity, true, this);
		if (isLumiraEnabled) {
			documentInfoThread = new LumiraDocumentInfoThread(activity, documentListThread);
			documentInfoThread.start();
			documentListThread.setLumiraDocumentInfoThread(documentInfoThread);
		}
		documentListThread.start();
		setDocumentListThreadRunning(true);
	}

	/*
	 * Open Home Screen from Handler.
	 */

	protected void openHomeScreen() {

		// Chooses the screen to show after login. A custom URL with an active connection opens the
		// linked document in its viewer and finishes this activity; otherwise the home activity
		// opens.
		MobiContext appContext = ((MobiContext) activity.getApplicationContext());
		BaseConnection connection = appContext.getConnDtl();
		Intent intent = null;
		if (appContext.isSapBiURL() && connection != null) {
			CustomSAPBIParseURL cpURL = HomeStartUpActivity.getCustomURL();
			String docId = cpURL.getiDocId();
			long connId = connection.getId();
			offlineDocsAdapter = new OfflineDocsTableAdapter(activity);
			ServerDocsTableAdapter serverDocsAdapter = new ServerDocsTableAdapter(activity);
			String docName;
			// The document name comes from the offline table when the document is downloaded, and
			// from the server table otherwise.
			boolean docFound = MobiDbUtility.idDocDownloaded(activity, docId);

			if (docFound)
				docName = offlineDocsAdapter.getDocumentName(docId);
			else
				docName = serverDocsAdapter.getDocumentName(docId);
			if ("webi".equals(cpURL.getType())) {
				String sIsInstance = HomeStartUpActivity.getCustomURL().getIsInstance();
				ArrayList<PromptValue> promptVals = HomeStartUpActivity.getCustomURL().getPromptValues();
				String sUpdate = HomeStartUpActivity.getCustomURL().getsUpdate();
				String sRefresh = HomeStartUpActivity.getCustomURL().getsRefresh();
				// For a web report, an instance flag of "Y" wins over prompts, prompts win over
				// update, and update wins over refresh.
				if (sIsInstance != null && "Y".equalsIgnoreCase(sIsInstance)) {
					intent = openInstanceDocument(docId, connId, docName);
					activity.finish();
				} else {
					if (promptVals != null && !promptVals.isEmpty()) {
						intent = openPromptDoc(docId, docName, promptVals);
						activity.finish();
					} else {
						if (sUpdate != null && "Y".equalsIgnoreCase(sUpdate)) {
							intent = new Intent(activity.getApplicationContext(), MobiReportHolder.class);
							intent.putExtra("docIdSelected", docId);
							intent.putExtra("docNameSelected", docName);
							intent.putExtra("isRefreshRequired", true);
							intent.putExtra("isOpenDocWithUpdate", true);
						} else if (sRefresh != null && "Y".equalsIgnoreCase(sRefresh)) {
							intent = new Intent(activity.getApplicationContext(), MobiReportHolder.class);
							intent.putExtra("docIdSelected", docId);
							intent.putExtra("docNameSelected", docName);
							intent.putExtra("isRefreshRequired", true);
						} else {
							intent = new Intent(activity.getApplicationContext(), MobiReportHolder.class);
							intent.putExtra("docIdSelected", docId);
							intent.putExtra("docNameSelected", docName);
						}
						// Plain opens of a web report are marked as coming from offline and clear
						// the task above the report holder.
						MobiDbUtility.setDocFromOffline(true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.finish();
					}
				}

			} else if ("xcelsius".equals(cpURL.getType())
					|| Utility.isDocumentNotFoundInAndroid(cpURL.getType())) {
				// Covers dashboards and any type Utility reports as not found in Android. The
				// URL's flash variables are overwritten by the stored ones when the document row
				// exists; otherwise the intent is marked "document not found".
				intent = new Intent(activity.getApplicationContext(), XCDViewerActivity.class);
				intent.putExtra("xcFlashVars", HomeStartUpActivity.getCustomURL().getFlashVariables());
				DocumentDetail document = MobiDbUtility.readAvailableDocsByDocId(
						activity.getApplicationContext(), docId);
				if (document != null) {
					intent.putExtra("xcSelectedCanvasWidth", document.getCanvasWidth());
					intent.putExtra("xcSelectedCanvasHeight", document.getCanvasHeight());
					intent.putExtra("xcFlashVars", document.getFlashVars());
				} else {
					intent.putExtra("document not found", true);
				}

				intent.putExtra("docIdSelected", docId);
				intent.putExtra("docNameSelected", docName);
				intent.putExtra("is_sapbi_url", true);
				intent.putExtra("isDocumentDownloaded", docFound);
				MobiDbUtility.setDocFromOffline(docFound);
				activity.finish();
			} else if ("zen".equals(cpURL.getType())) {
				// Zen documents need no extra data. Only a missing row is flagged.
				intent = new Intent(activity.getApplicationContext(), ZenViewerActivity.class);
				DocumentDetail doc = MobiDbUtility.readAvailableDocsByDocId(
						activity.getApplicationContext(), docId);
				if (doc == null) {
					intent.putExtra("document not found", true);
				}
				intent.putExtra("docIdSelected", docId);
				intent.putExtra("docNameSelected", docName);
				intent.putExtra("is_sapbi_url", true);
				intent.putExtra("isDocumentDownloaded", docFound);
				MobiDbUtility.setDocFromOffline(docFound);
				activity.finish();
			}else if ("hyperlink".equals(cpURL.getType())) {
				DocumentDetail doc = MobiDbUtility.readAvailableDocsByDocId(
						activity.getApplicationContext(), docId);
				// The link to open is taken from the stored document row, and a missing row is
				// flagged instead.
				intent = new Intent(activity.getApplicationContext(), HyperlinkViewerActivity.class);
				intent.putExtra("docIdSelected", docId);
				intent.putExtra("docNameSelected", docName);
				intent.putExtra("is_sapbi_url", true);
				intent.putExtra("isDocumentDownloaded", docFound);
				if (doc != null) {
					intent.putExtra("hyperlink", doc.getHyperlinkURL());
				} else {
					intent.putExtra("document not found", true);
				}
				MobiDbUtility.setDocFromOffline(docFound);
				activity.finish();
			}
		} else {
			intent = new Intent(activity.getApplicationContext(), HomeActionBarActivity.class);
			intent.putExtra("is_sample_home", false);
			intent.putExtra("is_retrieve_server_doc", false);
			if (checkLoginRequired())
				intent.putExtra("isFromLogin", true);
		}
		// While a switch activity is on screen, the intent is stored in the context to be started
		// later instead of starting now.
		if (appContext.isSwitchActivityShown()) {
			appContext.setIntent(intent);

		} else {
			activity.startActivity(intent);
		}

	}

	/**
	 * The tag "Session Timeout" identifies the dialog in the fragment manager.
	 */
	private void showSessionDialog() {
		SessionTimeOutDialogFragment sessionDialog = SessionTimeOutDialogFragment
				.newInstance(R.string.session_timeout);

		sessionDialog.show(activity.getSupportFragmentManager(), "Session Timeout");
	}

	/**
	 * The instance database is <databases dir>/<connId>/offline/instance/<docId>_<instanceId> when
	 * the parent document is downloaded, and <connId>/instance/... when it is not. With doc "D",
	 * instance "7" and a downloaded parent on connection 3, that gives .../3/offline/instance/D_7.
	 * A docId with no row in the available-docs table counts as not downloaded.
	 */
	private Intent openInstanceDocument(String docId, long connId, String docName) {
		Intent intent;
		// The stored instance id names the local instance database. When none is stored, the path
		// ends in "_null" and the branch for a missing database is taken.
		String instanceId = getOldInstanceId(docId);
		boolean isDocDownloaded = false;
		DocumentDetail document = MobiDbUtility.readAvailableDocsByDocId(getActivity(), docId);

		if (document != null && document.getDownloadedAt() != null) {
			isDocDownloaded = true;
		}
		File instancedir = null;
		if (isDocDownloaded) {
			File offlineDir = new File(activity.getDatabasePath(docId).getParent() + "/" + connId + "/offline");
			instancedir = new File(offlineDir.getAbsolutePath() + "/instance");
		} else {
			instancedir = new File(activity.getDatabasePath(docId).getParent() + "/" + connId + "/instance");
		}
		String dbPath = instancedir.getAbsolutePath() + "/" + docId + "_" + instanceId;
		File db = new File(dbPath);
		// Missing locally: the report holder is told the instance still has to be fetched. The
		// context mode records which folder to use, depending on whether the parent is downloaded.
		if (!db.exists()) { // instance not available locally
			MobiDbUtility.setInstanceDoc(true);
			intent = new Intent(activity.getApplicationContext(), MobiReportHolder.class);
			intent.putExtra("isInstanceDocument", true);
			intent.putExtra("isInstanceDownloaded", false);
			intent.putExtra("isInstancefrom", 2);
			intent.putExtra("docIdSelected", docId);
			intent.putExtra("docNameSelected", docName);
			if (isDocDownloaded) {
				((MobiContext) activity.getApplicationContext()).setMode("/offline/instance");
			} else {
				((MobiContext) activity.getApplicationContext()).setMode("/instance");
			}
			MobiDbUtility.setInstanceId(docId);
			MobiDbUtility.setDocFromOffline(false);
			// Also set in openPromptDoc before handing over to the report holder.
			Utility.setRunningRequired(true);
		} else {

			// Present locally: the instance opens from disk. isInstancefrom is 2 when the parent
			// is downloaded and 1 when it is not, and the mode matches the folder the database was
			// found in.
			if (isDocDownloaded) // instance available locally, parent document downloaded
			{
				MobiDbUtility.setInstanceDoc(true);
				intent = new Intent(activity.getApplicationContext(), MobiReportHolder.class);
				intent.putExtra("docIdSelected", docId);
				intent.putExtra("isInstanceDocument", true);
				intent.putExtra("isInstanceDownloaded", true);
				intent.putExtra("isInstancefrom", 2);
				intent.putExtra("docNameSelected", docName);
				MobiDbUtility.setInstanceId(instanceId);
				MobiDbUtility.setDocFromOffline(true);
				((MobiContext) activity.getApplicationContext()).setMode("/offline/instance");
			} else // instance available locally, parent document not downloaded
			{
				MobiDbUtility.setInstanceDoc(true);
				intent = new Intent(activity.getApplicationContext(), MobiReportHolder.class);
				intent.putExtra("docIdSelected", docId);
				intent.putExtra("isInstanceDocument", true);
				intent.putExtra("isInstanceDownloaded", true);
				intent.putExtra("isInstancefrom", 1);
				intent.putExtra("docNameSelected", docName);
				MobiDbUtility.setInstanceId(instanceId);
				MobiDbUtility.setDocFromOffline(true);
				((MobiContext) activity.getApplicationContext()).setMode("/instance");
			}
		}
		// Every branch clears the task above the report holder.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Builds a report-holder intent that opens a document with the prompt values from the custom
	 * URL.
	 */
	private Intent openPromptDoc(String docId, String docName, ArrayList<PromptValue> promptValues) {
		Intent docIntent = new Intent(activity.getApplicationContext(), MobiReportHolder.class);
		docIntent.putExtra("docIdSelected", docId);
		docIntent.putExtra("docNameSelected", docName);
		docIntent.putExtra("isOpenDocWithPrompts", true);
		MobiDbUtility.setDocFromOffline(true);

		// The shared prompt map, keyed by document id, ends up holding only this call's values for
		// docId, replacing any earlier list.
		HashMap<String, ArrayList<PromptValue>> prompts = MobiDbUtility.getPrompts();
		if (prompts.containsKey(docId))
			prompts.remove(docId);
		prompts.put(docId, promptValues);

		Utility.setRunningRequired(true);
		docIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return docIntent;
	}

	/**
	 * Returns the instance id stored for the document, or whatever the table adapter gives when
	 * none is stored. handleMessage compares it with the document's current instance id to detect
	 * a new instance.
	 */
	private String getOldInstanceId(String docId) {

		InstanceInfoTableAdapter instanceInfoAdapter = new InstanceInfoTableAdapter(activity);
		return instanceInfoAdapter.getOldInstanceIdFromDb(docId);

	}

	

	/**
	 * Prepares an offline document for an update download. It closes and resets any open database
	 * handler for the document, then stamps the stored row's download time with now.
	 */
	private void preDocUpdate(DocumentDetail doc) {

		SQLiteDBHandler dbHandlerForOfflineDoc = SQLiteDBHandler.getInstance(getActivity()
				.getApplicationContext(), doc.getId());

		// Closing first means no open handle on the document's database remains when handleMessage
		// starts the download right after this call.
		if (dbHandlerForOfflineDoc != null && dbHandlerForOfflineDoc.getSqLiteDatabase().isOpen()) {
			dbHandlerForOfflineDoc.closeSQLiteDB();
			dbHandlerForOfflineDoc.resetHandler();
		}
		BaseConnection connection = ((MobiContext) getActivity().getApplicationContext()).getConnDtl();
		DocumentDetail offlineDoc = MobiDbUtility.readAvailableDocsByDocId(getActivity(), doc.getId());

		Date NowDate = new Date();
		TimeZone tz = TimeZone.getDefault();
		// Local time zone, 12-hour clock with no AM/PM marker, hour and minute first, then day,
		// month and year.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm, d/MM/yyyy", Locale.getDefault());
		sdf.setTimeZone(tz);
		String downloadedAt = sdf.format(NowDate);

		// Assumes the document still has a row in the available docs table and a current
		// connection exists.
		offlineDoc.setDownloadedAt(downloadedAt);
		MobiDbUtility.updateOfflineDoc(getActivity(), offlineDoc, connection.getId());
	}

	/**
	 * Builds an unread update-required alert for a document. The instance id and last-update time
	 * come from the available docs row when one exists and are left unset otherwise.
	 */
	private NotificationAlert getNotificationAlertItem(DocumentDetail availableDoc) {
		NotificationAlert notificationAlert = new NotificationAlert();
		notificationAlert.setDocId(availableDoc.getId());
		notificationAlert.setDocName(availableDoc.getName());
		notificationAlert.setContentType(availableDoc.getType());
		DocumentDetail doc = MobiDbUtility.readAvailableDocsByDocId(activity, availableDoc.getId());
		if (null != doc) {
			notificationAlert.setInstanceId(doc.getInstanceId());
			notificationAlert.setLastUpdated(doc.getUpdateAt());
		}
		// Each alert starts unread, with the alert flag set to 1.
		notificationAlert.setIsRead(0);
		notificationAlert.setIsAlert(1);
		notificationAlert.setAlertType("alertUpdateRequired");
		return notificationAlert;
	}
}
