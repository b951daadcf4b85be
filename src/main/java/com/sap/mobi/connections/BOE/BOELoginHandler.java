package com.sap.mobi.connections.BOE;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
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
import com.sap.mobi.threads.GetVersionHandler;
import com.sap.mobi.threads.GetVersionThread;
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
import com.sap.mobi.ui.SsoX509DialogFragment;
import com.sap.mobi.utils.CertificateAuthentication;
import com.sap.mobi.utils.CustomSAPBIParseURL;
import com.sap.mobi.utils.OperationManagement;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.hyperlink.HyperlinkViewerActivity;
import com.sap.mobi.viewer.lumx.LumxViewerActivity;
import com.sap.mobi.viewer.xcelsius.XCDViewerActivity;
import com.sap.mobi.viewer.zen.ZenViewerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;

public class BOELoginHandler extends BaseLoginHandler {

	/**
	 * Connection-dialog code taken from the latest message; startScreen uses it to decide where to
	 * go back to (2 settings, 4 connection list, anything else the startup screen), including from
	 * handleAppPwdFailure, which receives no message of its own.
	 */
	int loginConnDialog;
	private SDMLogger sdmLogger = SDMLogger.getInstance(getActivity().getApplicationContext());

	public BOELoginHandler(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message ms) {
		// Every message carries "loginstatus", which picks the branch below, and
		// "loginconndialog", which is kept in loginConnDialog; the previous-connection map in the
		// context is cleared on every message, whatever the status.
		Bundle bundle = ms.getData();
		int loginStatus = bundle.getInt("loginstatus");
		loginConnDialog = bundle.getInt("loginconndialog");
		MobiContext context = (MobiContext) getActivity()
				.getApplicationContext();
		BaseConnection connection = context.getConnDtl();

		// Decides, for status 6, whether a LumiraDocumentInfoThread is started alongside the
		// reloaded document list.
		boolean isAtLeastLumiraVersion2 = Utility.checkVersionIsAtleast("2.0", context.getLumiraVersion());

		((MobiContext) getActivity().getApplicationContext())
				.setPrevConnDetailsMap(null);

		switch (loginStatus) {
		// The progress text is the login message when checkLoginRequired is true and the refresh
		// message otherwise; the dialog is registered under the tag "login", which clearDialog and
		// status 10 look up, and its cancel button leads to cancelLogin.
		case 1: {
			// login in progress

			listingProgressDialog = new ListingProgressDialogFragment(
					checkLoginRequired() ? activity.getResources().getString(
							R.string.login_mesg) : activity.getResources()
							.getString(R.string.refresh_mesg));
			listingProgressDialog.setCancelable(false);
			listingProgressDialog.show(activity.getSupportFragmentManager(),
					"login");
			listingProgressDialog
					.setCancelListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelLogin();

						}
					});
		}
			break;
		case 2:
			// login succeeded
			if (((BOEConnection)connection).isHttpConnection()) {
				Toast.makeText(getActivity(),
						getActivity().getResources().getString(
								R.string.http_connection_warning_msg),
						Toast.LENGTH_LONG).show();
			}

			// The hash of the password the user typed becomes the connection's stored hash only
			// after the server has accepted it; status 4 deletes the typed hash instead.
			Utility.makeUserEnteredPassHashAsConnHash(connection.getId());
			((MobiContext) getActivity().getApplicationContext())
					.setDsBackground(true);
			// Re-reads the "login" fragment by tag so listingProgressDialog refers to the attached
			// dialog; showAppPasswordDialog and handleLoginSuccess dismiss or update it through
			// this field.
			listingProgressDialog = (ListingProgressDialogFragment) activity
					.getSupportFragmentManager().findFragmentByTag("login");
			// When a category sync is required, the sync is started and the app-password step is
			// not run from here; otherwise showAppPasswordDialog either prompts for an app
			// password or goes straight on to handleLoginSuccess.
			if (isSyncRequired()) {
				startCategoriesSync(this);
				break;
			} else
				showAppPasswordDialog(loginConnDialog);
			break;
		case 5:
			// login failed
			try {
				// Waits at most 100 ms for the listing thread before clearing dialogs and
				// reporting the failure; an interruption is ignored.
				documentListThread.join(100);
			} catch (InterruptedException e) {
			}
			clearDialog();
			String errorMsg = bundle.getString("loginerror");
			// A null error text makes handleFailureMessage fall back to its default message
			// resource before routing back through startScreen.
			handleFailureMessage(loginConnDialog, errorMsg);
			break;
		case 9:
			// basic authentication required
			DialogFragment dialog = new BasicAuthDialogFragment(
					R.string.basic_auth, activity);
			dialog.show(activity.getSupportFragmentManager(), activity
					.getResources().getString(R.string.basic_auth));
			break;
		case 12:
			// basic authentication with redirect url
			String basicRedirectUrl = bundle.getString("basic_redirect_url");
			DialogFragment dia = new BasicAuthDialogFragment(
					R.string.basic_auth, activity, basicRedirectUrl);
			dia.show(activity.getSupportFragmentManager(),
					activity.getResources().getString(R.string.basic_auth));
			break;
		case 8:
			// form authentication required
			String url = bundle.getString("formurl");
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie == null || connection.isFormAuthChallengeReceived()) {
				DialogFragment formAuthDialog = new FormAuthDialogFragment(
						R.string.basic_auth, activity, false, url);
				formAuthDialog.show(activity.getSupportFragmentManager(),
						activity.getResources().getString(R.string.basic_auth));
			} else {
				connection.setFormAuthChallengeReceived(true);
				GetVersionHandler versionhandler = new GetVersionHandler(
						getActivity());
				GetVersionThread versionThread = new GetVersionThread(
						getActivity(), true, versionhandler, true);
				versionThread.start();
				versionhandler.setCurrentThreadToHandler(versionThread);
			}
			break;
		case 10:
			// certificate selection required
			DialogFragment loginInpDialogFragment = (CustomProgressDialogFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag("login");
			if (loginInpDialogFragment != null) {
				loginInpDialogFragment.dismiss();
			}

			if (connection.isSSO()) {
				dialog = new SsoX509DialogFragment(activity, loginConnDialog,
						connection);
				dialog.show(activity.getSupportFragmentManager(), activity
						.getResources().getString(R.string.basic_auth));
			} else {
				CertificateAuthentication certObj = new CertificateAuthentication(
						activity, false, loginConnDialog);
				certObj.installOrChooseCertificates();
			}
			break;
		case 11:
			// Status 11 goes directly to the app-password step, without the HTTP warning or hash
			// update of status 2.
			showAppPasswordDialog(loginConnDialog);
			break;
		case 33:
			// session expired
			clearDialog();
			showSessionDialog();
			break;
		case 3: {
			// document list fetched
			try {
				// Gives the listing thread up to 200 ms to finish before its results are acted on.
				documentListThread.join(200);
			} catch (InterruptedException e) {
			}
			// loginInProgress marks the list as fetched; the startup screen opens here unless the
			// save-password alert from handleLoginSuccess is still open during a login. Example:
			// syncInProgress true and checkLoginRequired true skips the call, and the alert's OK
			// button opens the screen instead; syncInProgress false opens it now.
			loginInProgress = true;
			if (!syncInProgress || !checkLoginRequired()) {
				openStartupScreen();
			}
			clearDialog();
			// Orientation is released once the list has arrived.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			// Clears the running flag, so cancelLogin no longer stops this listing thread.
			setDocumentListThreadRunning(false);
			DocumentStatusChangeObservable obser = ((MobiContext) getActivity()
					.getApplicationContext()).getDocObservable();
			if (obser != null) {
				obser.clearCompletedDocs();
			}
			// Downloads and alerts below run only when auto update is enabled; otherwise only the
			// notification panel is refreshed.
			if (UIUtility.isAutoUpdateEnabled(getActivity())) {
				((MobiContext) getActivity().getApplicationContext())
						.setInboxInitialized(true);
				ArrayList<DocumentDetail> reports = MobiDbUtility
						.readOfflineDocs(getActivity()
								.getApplicationContext(), connection.getId());
				NotificationAlertTableAdapter notificationAlertTableAdapter = new NotificationAlertTableAdapter(
						getActivity());
				boolean modeAuto = Boolean.valueOf(connection
						.isDocumentsAutoUpdateEnabled(getActivity()));
				// The connection's own auto-update setting chooses between queuing updated offline
				// documents now and only listing them as alerts via updateNotificationPanel.
				if (modeAuto) {

					for (int i = 0; i < reports.size(); i++) {
						DocumentDetail offlineDocItem = reports.get(i);
						String readTime = offlineDocItem.getInboxDocViewed();
						String updateFlag = offlineDocItem.getUpdateFlag();

						// Only documents that are unread in the inbox, are not snapshot artifacts
						// and carry an update flag are considered; all others are left untouched.
						if (readTime == null
								&& !offlineDocItem.isSnapshotArtifact()
								&& updateFlag != null) {
							String oldInstanceId = getOldInstanceId(offlineDocItem
									.getId());
							// Flag "1": an alert is stored, preDocUpdate closes the document's
							// database and stamps its download time, and the download is queued
							// with operation code 48.
							if (updateFlag.equals("1")) {
								notificationAlertTableAdapter
										.insertNotificationAlert(getNotificationAlertItem(offlineDocItem));
								preDocUpdate(offlineDocItem);
								OperationManagement
										.getInstance(
												getActivity()
														.getApplicationContext())
										.startDownload(
												offlineDocItem,
												48,
												true);
							} else if (updateFlag
									.equals("16")
									&& oldInstanceId != null
									&& !oldInstanceId.equals(offlineDocItem
											.getInstanceId())) {
								// Flag "16" with a stored instance id that differs from the
								// document's current one: alert and download with operation code
								// 45, without preDocUpdate.
								notificationAlertTableAdapter
										.insertNotificationAlert(getNotificationAlertItem(offlineDocItem));
								OperationManagement
										.getInstance(
												getActivity()
														.getApplicationContext())
										.startDownload(
												offlineDocItem,
												45,
												true);
							} else if (updateFlag
									.equals("17")
									&& oldInstanceId != null
									&& !oldInstanceId.equals(offlineDocItem
											.getInstanceId())) {
								// Flag "17" with a changed instance id is queued with operation
								// code 56 after preDocUpdate.
								notificationAlertTableAdapter
										.insertNotificationAlert(getNotificationAlertItem(offlineDocItem));
								preDocUpdate(offlineDocItem);
								OperationManagement
										.getInstance(
												getActivity()
														.getApplicationContext())
										.startDownload(
												offlineDocItem,
												56,
												true);
							} else if (updateFlag
									.equals("17")
									&& (oldInstanceId == null || oldInstanceId
											.equals(offlineDocItem
													.getInstanceId()))) {
								// Flag "17" with no stored instance id, or an unchanged one, is
								// handled like flag "1" with operation code 48.
								notificationAlertTableAdapter
										.insertNotificationAlert(getNotificationAlertItem(offlineDocItem));
								preDocUpdate(offlineDocItem);
								OperationManagement
										.getInstance(
												getActivity()
														.getApplicationContext())
										.startDownload(
												offlineDocItem,
												48,
												true);
							} else {
								// Every other case, including "16" with an unchanged or unknown
								// instance id, resets the document's updateFlag column to null so
								// it is not picked up on the next pass; the fetched cursor is only
								// closed.
								OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(
										getActivity());
								Cursor cursor = offlineDocsTableAdapter
										.fetchAllOfflineDocsByDocId(offlineDocItem
												.getId());
								offlineDocsTableAdapter.updateOfflineDoc(
										offlineDocItem.getId(), null,
										"updateFlag");
								cursor.close();
							}
						}
					}
				} else {
					// Auto update switched off for this connection: alerts only, no downloads.
					updateNotificationPanel();
				}
				// Documents from readAvailableDocsByDate with null, null and -777 are queued with
				// operation code 2 when BI inbox auto-download is enabled, skipping those already
				// downloaded and those Utility.isDoctoBeDownloaded rejects.
				ArrayList<DocumentDetail> autoDownloadReports = MobiDbUtility
						.readAvailableDocsByDate(getActivity()
								.getApplicationContext(), null, null,
								-777);
				if (Boolean.valueOf(connection
						.isBIInboxAutoDownloadEnabled(getActivity()))) {
					for (int i = 0; i < autoDownloadReports.size(); i++) {
						DocumentDetail offlineDocItem = autoDownloadReports
								.get(i);
						if (!MobiDbUtility.idDocDownloaded(getActivity()
								.getApplicationContext(), offlineDocItem
								.getId())) {
							// start auto-download only if doc type is valid
							boolean validDocType = Utility
									.isDoctoBeDownloaded(offlineDocItem);
							if (validDocType) {

								OperationManagement.getInstance(
										getActivity().getApplicationContext())
										.startDownload(
												offlineDocItem,
												2,
												true);
							}

						}
					}
				}
				if (((MobiContext) getActivity().getApplicationContext())
						.getConnDtl().isOfflineStorage()) {
					// Holds the ids queued in this loop, so a featured document listed twice is
					// queued only once.
					HashMap<String, String> currentDownloadedDocMap = new HashMap<String, String>();
					ArrayList<DocumentDetail> featuredDocs = MobiDbUtility
							.readFeaturedDocumentInfo(getActivity()
									.getApplicationContext());

					for (int i = 0; i < featuredDocs.size(); i++) {
						DocumentDetail offlineDocItem = featuredDocs.get(i);
						Date expiryDate = Utility.getExpiryDate(getActivity(),
								offlineDocItem);
						// Today's value from Utility.removeTimeFromDate is what expiry dates are
						// compared with, so an expiry equal to it still counts as valid.
						Date currentDate = new Date(Utility
								.removeTimeFromDate(System.currentTimeMillis())
								.getTimeInMillis());

						// A featured document is queued when it is not yet queued here, not
						// secure, not downloaded and of a downloadable type, and either its expiry
						// date is today or later or it has never been downloaded. Example: a
						// document with a null expiry date but a null downloadedAt still qualifies
						// through the second half.
						if ((!currentDownloadedDocMap.containsKey(offlineDocItem
								.getId())
								&& !offlineDocItem.isSecure()
								&& (expiryDate != null)
								&& expiryDate.compareTo(currentDate) >= 0
								&& !MobiDbUtility
										.idDocDownloaded(getActivity()
												.getApplicationContext(),
												offlineDocItem.getId()) && Utility
									.isDoctoBeDownloaded(offlineDocItem))
								|| (!currentDownloadedDocMap
										.containsKey(offlineDocItem.getId())
										&& !offlineDocItem.isSecure()
										&& (offlineDocItem.getDownloadedAt() == null)
										&& !MobiDbUtility
												.idDocDownloaded(
														getActivity()
																.getApplicationContext(),
														offlineDocItem.getId()) && Utility
											.isDoctoBeDownloaded(offlineDocItem))) {
							currentDownloadedDocMap.put(offlineDocItem.getId(),
									offlineDocItem.getId());
							OperationManagement.getInstance(
									getActivity().getApplicationContext())
									.startDownload(offlineDocItem,
											2,
											true);
						}
					}

				}

			} else {
				// Auto update disabled in the app settings: only the notification panel is
				// refreshed.
				updateNotificationPanel();
			}

		}
			break;

		case 7: {
			// error while fetching featured documents
			clearDialog();
			String errorMsg2 = bundle.getString("loginerror");
			// With no error text, only the dialogs are cleared and the user stays where they are;
			// with text, the message is kept in loginErrorMessage and handled like a failed login.
			if(errorMsg2 != null){
				loginErrorMessage = errorMsg2;
				clearDialog();
				handleFailureMessage(loginConnDialog, loginErrorMessage);
			}			
		}
			break;

		case 6: {
			// clear cache and reload the document list
			this.listingProgressDialog = new ListingProgressDialogFragment(
					checkLoginRequired() ? activity.getResources().getString(
							R.string.login_mesg) : activity.getResources()
							.getString(R.string.refresh_mesg));
			// For a plain refresh without login, the cancel button is hidden and the dialog gets
			// action 1.
			if (!checkLoginRequired()) {
				this.listingProgressDialog.setCancelBtnShowState(false);
				this.listingProgressDialog.setAction(1);
			}
			this.listingProgressDialog.show(activity.getSupportFragmentManager(),
					"login");
			this.listingProgressDialog.setCancelable(false);
			// Context.getDir creates the directory when it is missing, so the check normally
			// passes; the files directly inside are deleted before the directory itself.
			File mobi_temp = activity.getDir("mobi_temp", Context.MODE_PRIVATE);
			if (mobi_temp.exists()) {
				File[] files = mobi_temp.listFiles();
				for (File file : files) {
					file.delete();
				}
				mobi_temp.delete();
			}
			// The Lumira info thread is started and attached before the listing thread starts, the
			// same order handleLoginSuccess uses.
			documentListThread = new DocumentListThread(activity, true, this);
			if (isAtLeastLumiraVersion2) {
				documentInfoThread = new LumiraDocumentInfoThread(activity, documentListThread);
				documentInfoThread.start();
				documentListThread.setLumiraDocumentInfoThread(documentInfoThread);
			}
			documentListThread.start();
			// Marks the listing as running, which cancelLogin checks before stopping the thread.
			setDocumentListThreadRunning(true);
		}
			break;
		case 4: {
			// certificate challenge failed
			Utility.deleteUserEnteredPassHash();
			boolean isCertChallenge = bundle.getBoolean("isCertAuthChallengeReceived");
			// Only an SSO connection of type X509Certificate with the certificate-challenge flag
			// from the bundle reopens the certificate dialog; every other case drops the
			// connection from the context and reports the error.
			if (connection.isSSO()
					&& "X509Certificate".equalsIgnoreCase(connection.getSsoType())
					&& isCertChallenge) {
				DialogFragment certProgressFragment = (CustomProgressDialogFragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag("login");
				if (certProgressFragment != null) {
					certProgressFragment.dismiss();
				}
				dialog = new SsoX509DialogFragment(activity, loginConnDialog,
						connection);
				dialog.show(activity.getSupportFragmentManager(), activity
						.getResources().getString(R.string.basic_auth));
			} else {
				connection = null;
				context.setConnDtl(connection);
				loginErrorMessage = bundle.getString("loginerror");
				clearDialog();
				handleFailureMessage(loginConnDialog, loginErrorMessage);
			}
		}
			break;
		default:
			clearDialog();
			break;
		}

	}

	/**
	 * Builds the intent for the screen after login and either starts it or, while the switch
	 * activity is shown, stores it in the context; inbox flags are reset first. With a pending SAP
	 * BI URL and a current connection, the URL's document type picks the viewer; otherwise the
	 * home screen is used.
	 */
	protected void openStartupScreen() {
		BaseConnection connection = ((MobiContext) activity.getApplicationContext()).getConnDtl();
		Intent iHome = null;
		((MobiContext) activity.getApplicationContext()).setInboxInitialized(false);
		((MobiContext) activity.getApplicationContext()).setInboxSynced(false);
		if (((MobiContext) activity.getApplicationContext()).isSapBiURL()
				&& connection != null) {
			CustomSAPBIParseURL cSAPBIParseURL =  HomeStartUpActivity.getCustomURL();
			String docID = cSAPBIParseURL.getiDocId();
			long connID = connection.getId();

			offlineDocsAdapter = new OfflineDocsTableAdapter(activity);
			ServerDocsTableAdapter serverDocsAdapter = new ServerDocsTableAdapter(
					activity);
			// The document name comes from the offline table when the document is downloaded and
			// from the server table otherwise.
			boolean isDocDownloaded = MobiDbUtility.idDocDownloaded(activity,
					docID);
			String docName;
			if (isDocDownloaded) {
				docName = offlineDocsAdapter.getDocumentName(docID);
			} else {
				docName = serverDocsAdapter.getDocumentName(docID);
			}

			// Any type for which Utility.isDocumentNotFoundInAndroid returns true is sent to the
			// Xcelsius viewer branch below, as "xcelsius" is.
			boolean isDocumentAvailableInAndroidPlatform = Utility
					.isDocumentNotFoundInAndroid(cSAPBIParseURL
							.getType());

			// Webi URLs are checked in this order: instance "Y", prompt values, update "Y",
			// refresh "Y", plain open; the first match wins, so a URL with both prompts and
			// refresh "Y" opens with prompts only.
			if ("webi".equals(cSAPBIParseURL.getType())) {
				String instanceID = HomeStartUpActivity
						.getCustomURL().getIsInstance();
				ArrayList<PromptValue> promtValuesList = HomeStartUpActivity
						.getCustomURL().getPromptValues();
				String updateParam = HomeStartUpActivity.getCustomURL()
						.getsUpdate();
				String refreshParam = HomeStartUpActivity.getCustomURL()
						.getsRefresh();
				if (instanceID != null && "Y".equalsIgnoreCase(instanceID)) {

					iHome = openInstanceDocument(docID, connID, docName);
					// Each branch finishes the current activity after building its intent.
					activity.finish();
				} else if (promtValuesList != null && !promtValuesList.isEmpty()) {

					iHome = openPromptDoc(docID, docName,
							promtValuesList);
					activity.finish();
				} else if (updateParam != null
						&& "Y".equalsIgnoreCase(updateParam)) {

					// The update branch sets both refresh and open-with-update extras; the refresh
					// branch below sets only the refresh extra.
					iHome = new Intent(activity.getApplicationContext(),
							MobiReportHolder.class);
					iHome.putExtra("docIdSelected", docID);
					iHome.putExtra("docNameSelected", docName);
					iHome.putExtra("isRefreshRequired", true);
					iHome.putExtra("isOpenDocWithUpdate",
							true);
					MobiDbUtility.setDocFromOffline(true);
					iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.finish();

				} else if (refreshParam != null
						&& "Y".equalsIgnoreCase(refreshParam)) {

					iHome = new Intent(activity.getApplicationContext(),
							MobiReportHolder.class);
					iHome.putExtra("docIdSelected", docID);
					iHome.putExtra("docNameSelected", docName);
					iHome.putExtra("isRefreshRequired", true);
					MobiDbUtility.setDocFromOffline(true);
					iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.finish();
				} else {

					iHome = new Intent(activity.getApplicationContext(),
							MobiReportHolder.class);
					iHome.putExtra("docIdSelected", docID);
					iHome.putExtra("docNameSelected", docName);
					MobiDbUtility.setDocFromOffline(true);
					iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.finish();

				}
			} else if ("xcelsius".equals(cSAPBIParseURL.getType())
					|| isDocumentAvailableInAndroidPlatform) {
				iHome = new Intent(activity.getApplicationContext(),
						XCDViewerActivity.class);
				// Flash variables from the URL are put first and replaced by the stored document's
				// own when the document is found locally; a missing document instead gets the
				// "document not found" extra.
				iHome.putExtra("xcFlashVars",
						HomeStartUpActivity.getCustomURL()
								.getFlashVariables());
				iHome.putExtra("docIdSelected", docID);
				iHome.putExtra("docNameSelected", docName);
				iHome.putExtra("is_sapbi_url", true);
				iHome.putExtra("isDocumentDownloaded",
						isDocDownloaded);
				DocumentDetail selectedDoc = MobiDbUtility
						.readAvailableDocsByDocId(
								activity.getApplicationContext(), docID);
				if(selectedDoc!=null) {
					iHome.putExtra("xcSelectedCanvasWidth",
							selectedDoc.getCanvasWidth());
					iHome.putExtra("xcSelectedCanvasHeight",
							selectedDoc.getCanvasHeight());
					iHome.putExtra("xcFlashVars",
							selectedDoc.getFlashVars());
				} else {
					iHome.putExtra("document not found", true);
				}
				// For non-Webi viewers the offline flag follows whether the document is
				// downloaded, while the Webi branches set it to true.
				MobiDbUtility.setDocFromOffline(isDocDownloaded);
				activity.finish();
			} else if ("zen".equals(cSAPBIParseURL.getType())) {
				iHome = new Intent(activity.getApplicationContext(),
						ZenViewerActivity.class);
				iHome.putExtra("docIdSelected", docID);
				iHome.putExtra("docNameSelected", docName);
				iHome.putExtra("is_sapbi_url", true);
				iHome.putExtra("isDocumentDownloaded",
						isDocDownloaded);

				DocumentDetail zenDoc = MobiDbUtility
						.readAvailableDocsByDocId(
								activity.getApplicationContext(), docID);
				if (zenDoc == null) {
					iHome.putExtra("document not found", true);
				}
				MobiDbUtility.setDocFromOffline(isDocDownloaded);
				activity.finish();
			} else if ("hyperlink".equals(cSAPBIParseURL.getType())) {
				DocumentDetail hyperDoc = MobiDbUtility
						.readAvailableDocsByDocId(
								activity.getApplicationContext(), docID);
				iHome = new Intent(activity.getApplicationContext(),
						HyperlinkViewerActivity.class);
				iHome.putExtra("docIdSelected", docID);
				iHome.putExtra("docNameSelected",
						docName);
				iHome.putExtra("is_sapbi_url", true);
				iHome.putExtra("isDocumentDownloaded",
						isDocDownloaded);
				if (hyperDoc != null) {
					iHome.putExtra("hyperlink",
							hyperDoc.getHyperlinkURL());
				} else {
					iHome.putExtra(
							"document not found", true);
				}
				MobiDbUtility.setDocFromOffline(isDocDownloaded);
				activity.finish();
			}else if("lumira".equals(cSAPBIParseURL.getType()) && !Utility.isUnsupportedLumxDoc(docID, (MobiContext) activity.getApplicationContext())){
              
				// Lumira documents open in the Lumira viewer only when
				// Utility.isUnsupportedLumxDoc returns false; otherwise they fall through to the
				// unsupported branch.
				iHome = new Intent(activity.getApplicationContext(),
						LumxViewerActivity.class);
				iHome.putExtra("docIdSelected", docID);
				iHome.putExtra("docNameSelected", docName);
				iHome.putExtra("is_sapbi_url", true);
				iHome.putExtra("isDocumentDownloaded",
						isDocDownloaded);

				DocumentDetail lumixDoc = MobiDbUtility
						.readAvailableDocsByDocId(
								activity.getApplicationContext(), docID);
				if (lumixDoc == null) {
					iHome.putExtra("document not found", true);
				}
				MobiDbUtility.setDocFromOffline(isDocDownloaded);
				activity.finish();
			}
			else {
				// Unsupported types show a dialog, restart the current activity with its own
				// intent and return, so no intent is started or stored in the context.
				UIUtility.showDialogForUnsupportedLinkedDocument(activity, true);
				activity.startActivity(activity.getIntent());
				return;
			}

		} else {
			// Without a SAP BI URL the home screen opens, with isFromLogin set only when a login
			// was required.
			iHome = new Intent(activity.getApplicationContext(),
					HomeActionBarActivity.class);
			iHome.putExtra("is_sample_home", false);
			iHome.putExtra("is_retrieve_server_doc", false);
			if (checkLoginRequired()) {
				iHome.putExtra("isFromLogin", true);
			}
		}

		// While the switch activity is shown, the intent is stored in the context instead of
		// started.
		if (((MobiContext) activity.getApplicationContext())
				.isSwitchActivityShown()) {
			((MobiContext) activity.getApplicationContext()).setIntent(iHome);
		} else {
			activity.startActivity(iHome);

		}

	}

	/**
	 * Opens settings with is_add_conn false after clearing any pending intent in the context; the
	 * single-pane activity is used unless UIUtility.isHoneycombTablet reports a tablet.
	 */
	protected void openSettingsScreen() {
		((MobiContext) activity.getApplicationContext()).setIntent(null);

		Intent iSettings;

		if (!UIUtility.isHoneycombTablet(activity)) {
			iSettings = new Intent(activity,
					SettingsSinglePaneDetailsActivity.class);
		}
		else {
			iSettings = new Intent(activity, SettingsMultiPaneActivity.class);
		}
		iSettings.putExtra("is_add_conn", false);

		activity.startActivity(iSettings);

	}

	/**
	 * Stops the login thread, then the listing thread, but the latter only while its running flag
	 * is set; the connection is cleared before navigating by the login thread's connection type.
	 * With no login thread, there is no navigation, only flag and dialog clean-up.
	 */
	protected void cancelLogin() {
		if (getLoginThread() != null)
			getLoginThread().setRunning(false);

		if (passwordSaved && documentListThread != null)
			documentListThread.setRunningRequired(false);

		if (getLoginThread() != null) {
			((MobiContext) activity.getApplicationContext()).setConnDtl(null);
			startScreen(getLoginThread().getConnectionType());
		}
		((MobiContext) activity.getApplicationContext()).setSapBiURL(false);

		clearDialog();
	}

	/**
	 * Clears the login dialog fragment from FragmentManager
	 */
	private void clearDialog() {

		// The "version" progress dialog is dismissed allowing state loss, so this also works after
		// the activity has saved its state.
		CustomProgressDialogFragment lmDialog = (CustomProgressDialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag("version");
		if (lmDialog != null) {
			lmDialog.dismissAllowingStateLoss();
		}

		// One transaction serves both removals; each is wrapped so an IllegalStateException is
		// logged instead of propagating.
		FragmentTransaction fs = activity.getSupportFragmentManager()
				.beginTransaction();
		listingProgressDialog = (ListingProgressDialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag("login");
		progressDialog = (CustomProgressDialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag("DocListing");
		try
		{
			if (listingProgressDialog != null) {
				fs.remove(listingProgressDialog).commitAllowingStateLoss();
				if (listingProgressDialog != null) {
					listingProgressDialog.dismiss();
				}
			}
		}
		catch(IllegalStateException e)
		{
			SDMLogger.getInstance(activity.getApplicationContext()).e("IllegalStateException", e.getMessage());
		}
		try {
			// The "DocListing" progress dialog is removed only when a login was required.
			if (progressDialog != null && checkLoginRequired()) {
				fs.remove(progressDialog).commitAllowingStateLoss();
			}
		} catch (IllegalStateException e) {
			SDMLogger.getInstance(activity.getApplicationContext()).e("IllegalStateException", e.getMessage());
		}

	}

	@Override
	public void handleLoginSuccess() {

		MobiContext context = (MobiContext) getActivity()
				.getApplicationContext();
		BaseConnection connection = context.getConnDtl();
		boolean isAtLeastLumiraVersion2 = Utility.checkVersionIsAtleast("2.0", context.getLumiraVersion());

		if (listingProgressDialog != null) {

			// When the password is saved but not for the mobile server, an alert is shown and
			// syncInProgress holds back status 3; its OK button opens the startup screen if the
			// list has already arrived, or otherwise shows a "DocListing" progress dialog until it
			// does.
			if (connection.isSavePassword() && !connection
					.isSavePasswordForMS()) {
				syncInProgress = true;
				listingProgressDialog.dismiss();
				alertDialog = new CustomAlertDialogFragment(activity
						.getResources().getString(R.string.savepasswordforms));
				alertDialog.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();

						if (!loginInProgress) {

							progressDialog = new CustomProgressDialogFragment(
									activity.getResources().getString(
											R.string.login_mesglist));

							progressDialog.show(activity
									.getSupportFragmentManager(), "DocListing");
							progressDialog.setCancelable(false);
						} else {
							openStartupScreen();
						}
						syncInProgress = false;

					}

				});
				alertDialog.show(activity.getSupportFragmentManager(),
						"SavePWD");

			} else {
					// Otherwise the existing login dialog switches to the listing text, or a new
					// "DocListing" dialog is shown when it is not showing.
					if (listingProgressDialog != null
							&& listingProgressDialog
									.isShowing(listingProgressDialog)) {
						listingProgressDialog.updateUI(activity.getResources()
								.getString(R.string.login_mesglist));

					} else {
						progressDialog = new CustomProgressDialogFragment(
								activity.getResources().getString(
										R.string.login_mesglist));

						progressDialog.show(
								activity.getSupportFragmentManager(),
								"DocListing");
						progressDialog.setCancelable(false);
					}

			}

		}

		try {
			// Waits up to 200 ms for the login thread, then asks it whether this secured
			// connection's offline data must be wiped first; the cast requires the login thread to
			// be a BOELoginExecutor.
			getLoginThread().join(200);
		} catch (InterruptedException e1) {
			SDMLogger.getInstance(activity).e("LoginHandler", e1.getLocalizedMessage());
		}

		if(((BOELoginExecutor)getLoginThread()).isDeleteOfflineDbForSecuredConnection()) {
			BaseConnection connDtl = ((MobiContext) activity.getApplicationContext()).getConnDtl();
			if (connDtl != null) {
				deleteOfflineDocuments(MobiDbUtility.readOflineDocIds(activity.getApplicationContext(), connDtl.getId()), connDtl.getId());
			}
		}
		// A new listing thread is created on each success and reports back to this handler, ending
		// in status 3, 5 or 7.
		documentListThread = new DocumentListThread(activity, true, BOELoginHandler.this);

		if (isAtLeastLumiraVersion2) {
			documentInfoThread = new LumiraDocumentInfoThread(activity, documentListThread);
			documentInfoThread.start();
			documentListThread.setLumiraDocumentInfoThread(documentInfoThread);
		}

		documentListThread.start();
		setDocumentListThreadRunning(true);
	}

	/**
	 * Removes each document's offline database and instance files, then the connection-wide rows.
	 * Example: docID "D1" on connection 7 deletes the database at <database dir>/7/offline/D1. Any
	 * exception is logged and ends the remaining steps.
	 */
	public void deleteOfflineDocuments(ArrayList<String> docIDs,
			Long connectionID) {

		try {
			for (int i = 0; i < docIDs.size(); i++) {
				String docID = docIDs.get(i);
				File offlineDir = new File(activity.getDatabasePath(docID)
						.getParent() + "/" + connectionID + "/offline");
				File offlineInstanceDir = new File(
						activity.getDatabasePath(docID).getParent() + "/"
								+ connectionID + "/offline/instance");
				String offlineDBName = offlineDir.getAbsolutePath() + "/"
						+ docID;
				activity.deleteDatabase(offlineDBName);
				if (offlineInstanceDir.exists()) {
					File[] instanceFiles = offlineInstanceDir.listFiles();
					for (File instanceFile : instanceFiles) {
						// Instance files are matched when their name contains the document id
						// anywhere.
						if (instanceFile.getName().contains(docID)) {
							instanceFile.delete();
						}
					}

				}
				// The id is passed wrapped in single quotes.
				MobiDbUtility.deleteOfflineDoc(activity, "\'" + docID + "'");

			}
			// After the per-document clean-up, rows for the connection are removed from the
			// offline-docs, category-info and document-category tables; the latter two adapters
			// are opened and closed around their calls.
			OfflineDocsTableAdapter adapter = new OfflineDocsTableAdapter(
					activity);
			adapter.deleteOfflinedocsByConnId((connectionID));
			CategoryInfoTableAdapter cadapter = new CategoryInfoTableAdapter(
					activity);
			cadapter.open();
			cadapter.deleteCategoryInfoByConnId(connectionID);
			cadapter.close();
			DocsCategoryTableAdapter catadapter = new DocsCategoryTableAdapter(
					activity);
			catadapter.open();
			catadapter.deleteDocCategoryInfoByConnId(connectionID);
			catadapter.close();

		} catch (Exception e) {
			SDMLogger.getInstance(activity).e("LoginHandler", e.getLocalizedMessage());
		}

	}

	/**
	 * Adds an error dialog under tag "frag", committing with state loss allowed, using the given
	 * text or the mob06031 string when it is null, then navigates back through startScreen with
	 * the given code.
	 */
	private void handleFailureMessage(int connDialog, String errorMsg) {
		if (errorMsg != null) {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ErrorDialogFragment dialogFragment = new ErrorDialogFragment(activity,
					errorMsg);
			ft.add(dialogFragment, "frag");
			ft.commitAllowingStateLoss();

		} else {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ErrorDialogFragment dialogFragment = new ErrorDialogFragment(activity,
					activity.getResources().getString(R.string.mob06031));
			ft.add(dialogFragment, "frag");
			ft.commitAllowingStateLoss();
		}

		startScreen(connDialog);

	}

	private Intent openInstanceDocument(String docID, long connID, String docName) {
		// Builds the local instance path from the document id and the stored instance id. Example:
		// docID "D1", connection 7, stored id "I9", offline document gives <database
		// dir>/7/offline/instance/D1_I9; a null stored id yields "D1_null".
		String oldInstanceId = getOldInstanceId(docID);
		// A document found locally with a non-null downloadedAt selects the offline instance
		// folder.
		DocumentDetail instanceDoc = MobiDbUtility.readAvailableDocsByDocId(getActivity(), docID);
		boolean isOfflineDoc = instanceDoc != null
				&& instanceDoc.getDownloadedAt() != null;
		File instanceDir = isOfflineDoc
				? new File(activity.getDatabasePath(docID).getParent() + "/" + connID + "/offline/instance")
				: new File(activity.getDatabasePath(docID).getParent() + "/" + connID + "/instance");
		String instancePath = instanceDir.getAbsolutePath() + "/" + docID + "_" + oldInstanceId;
		Intent iInstance;
		// When the instance file is missing: isInstancefrom is 2, the instance id is set to the
		// document id, the offline flag is false and running is required. When it exists:
		// isInstancefrom is 2 for offline documents and 1 otherwise, the stored instance id is
		// used and the offline flag is true.
		if (!new File(instancePath).exists()) {
			// instance not yet available locally
			MobiDbUtility.setInstanceDoc(true);
			iInstance = new Intent(activity.getApplicationContext(),
					MobiReportHolder.class);
			iInstance.putExtra("isInstanceDocument", true);
			iInstance.putExtra("isInstanceDownloaded", false);
			iInstance.putExtra("isInstancefrom", 2);
			iInstance.putExtra("docIdSelected", docID);
			iInstance.putExtra("docNameSelected", docName);
			((MobiContext) activity.getApplicationContext())
					.setMode(isOfflineDoc ? "/offline/instance" : "/instance");
			MobiDbUtility.setInstanceId(docID);
			MobiDbUtility.setDocFromOffline(false);
			Utility.setRunningRequired(true);
		} else {
			MobiDbUtility.setInstanceDoc(true);
			iInstance = new Intent(activity.getApplicationContext(),
					MobiReportHolder.class);
			iInstance.putExtra("docIdSelected", docID);
			iInstance.putExtra("isInstanceDocument", true);
			iInstance.putExtra("isInstanceDownloaded", true);
			iInstance.putExtra("isInstancefrom", isOfflineDoc ? 2 : 1);
			iInstance.putExtra("docNameSelected", docName);
			MobiDbUtility.setInstanceId(oldInstanceId);
			MobiDbUtility.setDocFromOffline(true);
			((MobiContext) activity.getApplicationContext())
					.setMode(isOfflineDoc ? "/offline/instance" : "/instance");
		}
		iInstance.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		return iInstance;
	}

	private Intent openPromptDoc(String docID, String docName,
			ArrayList<PromptValue> promptValues) {
		// Stores the URL's prompt values in MobiDbUtility's shared prompt map under the document
		// id, replacing any earlier list, and marks running as required.
		Intent iPrompt = new Intent(activity.getApplicationContext(),
				MobiReportHolder.class);
		iPrompt.putExtra("docIdSelected", docID);
		iPrompt.putExtra("docNameSelected", docName);
		iPrompt.putExtra("isOpenDocWithPrompts", true);
		MobiDbUtility.setDocFromOffline(true);
		HashMap<String, ArrayList<PromptValue>> prompts = MobiDbUtility.getPrompts();
		if (prompts.containsKey(docID)) {
			prompts.remove(docID);
		}
		prompts.put(docID, promptValues);
		Utility.setRunningRequired(true);
		iPrompt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		return iPrompt;
	}

	/**
	 * The running flag lives in the inherited passwordSaved field, which cancelLogin also reads
	 * directly.
	 */
	public boolean isDocumentListThreadRunning() {
		return passwordSaved;
	}

	public void setDocumentListThreadRunning(boolean isThreadRuning) {
		this.passwordSaved = isThreadRuning;
	}

	public void startManageConnectionsActivity() {
		Intent iSettings = new Intent(activity, ManageConnectionListActivity.class);
		activity.startActivity(iSettings);
	}

	@Override
	public void handleAppPwdFailure() {
		ConnectionDbAdapter connDbAdapter = null;
		connDbAdapter = new ConnectionDbAdapter(activity);
		BaseConnection connection = ((MobiContext) activity.getApplicationContext())
				.getConnDtl();
		connection.setSavePassword(connection.isSavePasswordForMS());
		connDbAdapter.updateConnection(connection);
		connDbAdapter.addServerSettings(connection.getId(), null);
		((MobiContext) activity.getApplicationContext()).setConnDtl(null);
		((MobiContext) activity.getApplicationContext()).setSapBiURL(false);
		HomeStartUpActivity.resetCustomURL();
		clearDialog();
		startScreen(loginConnDialog);
	}

	private String getOldInstanceId(String docId) {
		// Stored instance id for the document from the instance-info table; callers treat null as
		// "none recorded".
		return new InstanceInfoTableAdapter(activity).getOldInstanceIdFromDb(docId);
	}

    private NotificationAlert getNotificationAlertItem(DocumentDetail offlineDocItem) {
		// Builds an unread (0) alert with alert flag 1 and type "alertUpdateRequired"; instance id
		// and last-updated are copied only when the document is in the available-docs table, and
		// stay unset otherwise.
		NotificationAlert notificationAlert = new NotificationAlert();
		notificationAlert.setDocId(offlineDocItem.getId());
		notificationAlert.setDocName(offlineDocItem.getName());
		notificationAlert.setContentType(offlineDocItem.getType());
	    DocumentDetail selectedDoc = MobiDbUtility.readAvailableDocsByDocId(
					activity,
					offlineDocItem.getId());
		if(selectedDoc!=null) {
			notificationAlert.setInstanceId(selectedDoc.getInstanceId());
			notificationAlert.setLastUpdated(selectedDoc.getUpdateAt());
		}
		notificationAlert.setIsRead(0);
		notificationAlert.setIsAlert(1);
		notificationAlert.setAlertType("alertUpdateRequired");

		return notificationAlert;

	}

	private void preDocUpdate(DocumentDetail offlineDocItem) {
		// Closes the document's SQLite database if it is open and resets its handler before the
		// download is queued, then records the current time as downloadedAt and writes the
		// document back under the current connection.
		SQLiteDBHandler dbHandler = SQLiteDBHandler.getInstance(
				getActivity().getApplicationContext(),
				offlineDocItem.getId());
		if (dbHandler != null) {
			SQLiteDatabase sqliteDatabase = dbHandler
					.getSqLiteDatabase();
			if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
				dbHandler.closeSQLiteDB();
				dbHandler.resetHandler();
			}
		}
		BaseConnection connection = ((MobiContext) getActivity()
				.getApplicationContext()).getConnDtl();
		DocumentDetail selectedDoc = MobiDbUtility
				.readAvailableDocsByDocId(getActivity(),
						offlineDocItem.getId());
		Date date = new Date();
		TimeZone tz = TimeZone.getDefault();
		// "hh" is the 12-hour clock with no AM/PM marker, so 14:05 is written as "02:05".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"hh:mm, d/MM/yyyy", Locale.getDefault());
		simpleDateFormat.setTimeZone(tz);
		String dateString = simpleDateFormat.format(date);
		selectedDoc
				.setDownloadedAt(dateString);
		MobiDbUtility.updateOfflineDoc(getActivity(),
				selectedDoc,
				connection.getId());
	}

	/**
	 * Maps the dialog code to the next screen: 2 settings, 4 connection list, any other value the
	 * startup screen.
	 */
	private void startScreen(int connectionType) {
		if (connectionType == 2) {
			openSettingsScreen();
		} else if (connectionType == 4) {
			startManageConnectionsActivity();
		} else {
			openStartupScreen();
		}
	}

	private void showAppPasswordDialog(int loginConnDialog){
		AppPasswordAdapter appPasswordAdapter = new AppPasswordAdapter(
				activity.getApplicationContext());
		BaseConnection conn=((MobiContext) activity
				.getApplicationContext()).getConnDtl();
		// Prompts only when the connection requires an offline-store app password and none is
		// enabled on the client; the dialog gets codes 58 and 59 and reports to this handler.
		if (conn != null && conn.isOfflineStoreAppPwd() && !appPasswordAdapter
				.isAppPwdEnabledClient()){
			if (this.listingProgressDialog != null)
				this.listingProgressDialog.dismissAllowingStateLoss();
			AppPasswordDialogFragment appPasswordDialog = new AppPasswordDialogFragment(
					58,
					59);
			appPasswordDialog.setHandler(BOELoginHandler.this);
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.add(appPasswordDialog, "app_pwd_dialog");
			ft.commitAllowingStateLoss();
		} else {
			ConnectionDbAdapter connDbAdapter = new ConnectionDbAdapter(
					activity.getApplicationContext());
			// Otherwise records on the adapter whether an app password applies (the connection's
			// flag or ConnectionDbAdapter.isAppPwdEnabled) and continues to handleLoginSuccess; a
			// null connection records false.
			appPasswordAdapter.updatePwdEnableServer(conn!=null
					&&(conn.isOfflineStoreAppPwd()
							|| connDbAdapter.isAppPwdEnabled()));

			handleLoginSuccess();
		}
	}

	private void showSessionDialog(){
		// Session-timeout dialog, registered under the tag "Session Timeout".
		DialogFragment dialogFragment=SessionTimeOutDialogFragment.newInstance(R.string.session_timeout);
		dialogFragment.show(activity.getSupportFragmentManager(), "Session Timeout");
	}

	 /**
	  * Collects update alerts without starting any download: unread, non-snapshot documents with
	  * an update flag qualify, except "16" unless the stored instance id exists and differs.
	  * Example: flags "1" or "17" always qualify; "16" with an unchanged id does not. All alerts
	  * are inserted in one bulk call.
	  */
	 private void updateNotificationPanel(){
	   	 BaseConnection connection = ((MobiContext) getActivity()
					.getApplicationContext()).getConnDtl();
	   	ArrayList<DocumentDetail> reports = MobiDbUtility.readOfflineDocs(getActivity().getApplicationContext(),connection.getId());
	   	ArrayList<NotificationAlert> alertItems = new ArrayList<NotificationAlert>();
	   	for(int i = 0 ;i< reports.size() ;i++){
	   		DocumentDetail offlineDocItem = reports.get(i);
	   		String oldInstanceId=getOldInstanceId(offlineDocItem.getId());
	   		String readTime = offlineDocItem.getInboxDocViewed();
	   		String updateFlag = offlineDocItem.getUpdateFlag();

	   		if(readTime == null && !offlineDocItem.isSnapshotArtifact() && updateFlag != null
				&& (!"16".equals(updateFlag)
				|| (oldInstanceId!=null && !oldInstanceId.equals(offlineDocItem.getInstanceId())))){
					alertItems.add(getNotificationAlertItem(offlineDocItem));
	   		    	 }
	   			  }
	   	NotificationAlertTableAdapter notificationAlertTableAdapter = new NotificationAlertTableAdapter(getActivity());
	   	notificationAlertTableAdapter.bulkinsertNotificationAlert(alertItems);
	   }
}
