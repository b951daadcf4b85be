/*
 * Decides which screen to start when the app is launched or opened through a data URI, then
 * finishes itself. onCreate runs the startup work first: the OS level check, enabling the
 * connectivity receiver, any pending upgrade, and one-time preference seeding. It then parses the
 * intent URI into the static CustomSAPBIParseURL and compares the connection held in MobiContext
 * with the connection the URI names. A match, with a URI present, opens a document in
 * MobiReportHolder or the home screen. A different connection with action 5 logs off first. No
 * connection leads to the splash or password-switch screens. Routing state is shared through
 * MobiContext, MobiDbUtility statics and the static parser, which other code reads through
 * getCustomURL.
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.SUP.SUPConnection;
import com.sap.mobi.data.ApplicationUpdate;
import com.sap.mobi.data.DataVaultHelper;
import com.sap.mobi.data.Logoff;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.SAPAppDelegateExtension;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.server.messages.LogoutMessage;
import com.sap.mobi.utils.ConnectivityReceiver;
import com.sap.mobi.utils.CustomSAPBIParseURL;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.xmlparse.ResponseParser;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class HomeStartUpActivity extends BaseActivity {
	final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	String intentUrl = null;
	/**
	 * One parser shared by every instance and by other classes; resetCustomURL swaps in a new
	 * object instead of clearing this one.
	 */
	private static CustomSAPBIParseURL customSAPBIParseURL = new CustomSAPBIParseURL();
	/**
	 * Taken from the "hyperlink" extra only when a URI is present, and forwarded to
	 * HomeActionBarActivity on the home routes.
	 */
	private boolean isSAPBIforHL = false;

	public Activity activity;
	SDMLogger logger;
	private String TAG;
	/**
	 * Assigned only on the document route in onCreate, where it looks up the name of a downloaded
	 * document.
	 */
	private OfflineDocsTableAdapter offlineDocHelper;

	/**
	 * returns the customSAPBIParseURL object.
	 *
	 * @return the current URL parser
	 */
	public static CustomSAPBIParseURL getCustomURL() {
		// Callers that keep the returned reference will not see a later reset, because
		// resetCustomURL replaces the object.
		return customSAPBIParseURL;
	}

	/**
	 * Looks up the stored earlier instance id for a document id; openInstanceDocument joins it to
	 * the id to name the instance file.
	 */
	private String getOldInstanceId(String instanceId) {
		InstanceInfoTableAdapter instanceInfoTable = new InstanceInfoTableAdapter(
				this);
		return instanceInfoTable.getOldInstanceIdFromDb(instanceId);
	}

	/**
	 * Reads the body of the last request posted through the shared ServiceConnector and parses it
	 * as a logoff reply. On status "success" it clears the JAM login flag and access tokens, and
	 * it also clears the connection unless working offline. Any other status only logs the error.
	 */
	private void onResponseReceived(boolean isWorkingOffline) {
		InputStream is = null;
		try {

			ServiceConnector client = ServiceConnector.getInstance(
					getApplicationContext(), false);
			is = client.getServerResponse().getInputStream();
			logger.i(TAG, "postLogoffRequest method is called");
			if (is != null) {
				Logoff logoff = ResponseParser.ParserLogoff(this, is);
				if (("success").equals(logoff.getStatus())) {
					logger.i(TAG, "Logoff status is success settings connection details to null");
					// In onCreate the offline case returns before any logoff is posted, so this is
					// reached with false there and the connection is cleared.
					if (!isWorkingOffline) {
						logger.i(TAG, "Logoff status is success settings connection details to null");
						((MobiContext) getApplicationContext()).setConnDtl(null);
					}
					((MobiContext) getApplicationContext())
					.setUserLoogedInJam(false);
					((MobiContext) getApplicationContext())
					.setAccessToken(null);
					((MobiContext) getApplicationContext())
					.setAccessTokenSecret(null);
				} else {
					if (logoff.getErrorObject() != null) {
						String errorMessage = logoff.getErrorObject()
								.getErrorMessage();
						logger.e(TAG, "Login failed : errorMessage ="
								+ errorMessage);
					}
				}

			} else {
				logger.e(TAG, "Logoff Responce is null");
			}

		} catch (Exception e) {
			// Any failure, including a parse error, is only logged, so the session fields above
			// are left as they were.
			logger.e("HomeStartUpActivity", Arrays.toString(e.getStackTrace()));
		} finally {
			// Runs on every path; is may still be null here if getting the stream failed.
			Utility.closeStream(is);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SQLCipher native libraries must be loaded before the table adapters used below open
		// their databases.
		SQLiteDatabase.loadLibs(this);
		Utility.startPerformaceAgent(getApplicationContext());

		// Below Ice Cream Sandwich, no routing happens: the activity stays open behind a
		// non-cancelable error dialog. TAG and logger are never set on this path.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			showErrorDialog(String
					.format(getResources().getString(
							R.string.oshoneycombnotsupported),
							getApplicationInfo().loadLabel(getPackageManager())));
			return;
		}
		// initialize Additional Headers Details
		SAPAppDelegateExtension.getInstance().fetchAndSetAdditionalHeaders(getApplicationContext());
		activity = this;
		TAG = getPackageName() + "." + getClass().getName() + " :::: ";
		logger = SDMLogger.getInstance(getApplicationContext());
		ComponentName receiver = new ComponentName(getApplicationContext(),
				ConnectivityReceiver.class);

		PackageManager pm = getApplicationContext().getPackageManager();

		// Re-enables the connectivity receiver if it was disabled; DONT_KILL_APP keeps the running
		// process alive during the change.
		if (pm.getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		ApplicationUpdate applicationUpdate = ApplicationUpdate
				.getInstance(getApplicationContext());
		Boolean isAppUpgradeReq = applicationUpdate.isAppUpgradeRequired();
		// isAppUpgradeReq is a Boolean, so a null return would throw when unboxed here.
		if (isAppUpgradeReq) {
			applicationUpdate.performUpgrade();
		}

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor spe = sharedPreferences.edit();
		CookieSyncManager.createInstance(getApplicationContext());
		int defaultValue = -1;
		// A missing "theme" key reads as -1, so the default is seeded only once. A default of
		// "BlackTheme" stores 1 and null stores 0. Any other non-null value stores nothing, so the
		// check repeats on the next launch.
		if (sharedPreferences.getInt("theme", defaultValue) == -1) {
			DefaultSettingsParser parser = DefaultSettingsParser
					.getInstance(getApplicationContext());
			String theme = parser.getDefinedDefaultValue("feature.webi.theme");
			if (theme != null) {
				if (theme.equals("BlackTheme")) {
					spe.putInt("theme", 1);
				}
			} else {
				spe.putInt("theme", 0);
			}
		}
		// A one-shot flag: assets are deleted once and the flag is cleared in the same edit.
		if (sharedPreferences.getBoolean("is_mail", false)) {
			UIUtility.deleteAssets(getApplicationContext());
			spe.putBoolean("is_mail", false);
		}
		// A non-empty data URI is parsed into a fresh shared static parser. Otherwise the parser
		// is replaced with a fresh one, so later reads see no connection name or document.
		if (getIntent().getData() != null
				&& getIntent().getData().toString() != null
				&& !getIntent().getData().toString().isEmpty()) {
			intentUrl = getIntent().getData().toString();

			if (getIntent().getExtras() != null) {
				isSAPBIforHL = getIntent().getExtras()
						.getBoolean("hyperlink");
			}
			// Resetting first ensures no connection name, document id or prompts from an earlier
			// launch survive into this parse.
			resetCustomURL();
			customSAPBIParseURL.parseURL(intentUrl, getApplicationContext());
			((MobiContext) getApplicationContext()).setSapBiURL(true);
		} else {
			((MobiContext) getApplicationContext()).setSapBiURL(false);
			resetCustomURL();
		}
		// Commits the theme and is_mail edits synchronously, before any screen is started.
		spe.commit();
		BaseConnection connDtl = ((MobiContext) getApplicationContext())
				.getConnDtl();
		// Routing is chosen by connection name equality. connDtl.getName() must be non-null here,
		// and also in the next condition.
		if (connDtl != null
				&& connDtl.getName().equals(
						customSAPBIParseURL.getConnectionName())) {
			// isSapBiURL is true only when this launch carried a non-empty data URI.
			if (((MobiContext) getApplicationContext()).isSapBiURL()) {
				// This local shadows the static field but refers to the same object.
				CustomSAPBIParseURL customSAPBIParseURL = getCustomURL();
				String iDocId = customSAPBIParseURL.getiDocId();
				long connId = connDtl.getId();
				offlineDocHelper = new OfflineDocsTableAdapter(getApplicationContext());
				ServerDocsTableAdapter serverDocstable = new ServerDocsTableAdapter(
						getApplicationContext());
				String docName = null;
				// A downloaded document takes its name from the offline table; otherwise the name
				// comes from the server documents table.
				if (MobiDbUtility.idDocDownloaded(this, iDocId)) {
					docName = offlineDocHelper
							.getDocumentName(iDocId);
				} else {
					docName = serverDocstable.getDocumentName(iDocId);
				}
				// Webi links are checked in a fixed order: instance, prompts, update, refresh,
				// missing id, then a plain open. For example, a URI with isInstance "Y" and prompt
				// values opens only the instance.
				if ("webi".equals(customSAPBIParseURL.getType())) {
					String instanceCall=getCustomURL().getIsInstance();
					ArrayList<PromptValue> promptVal = getCustomURL()
							.getPromptValues();
					String sUpdateStatus=getCustomURL().getsUpdate();
					String sRefUpdateStatus=getCustomURL().getsRefresh();
					String iDocName = docName;
					if(instanceCall!=null && "Y".equalsIgnoreCase(instanceCall))
					{
						openInstanceDocument(iDocId, connId, iDocName);
						finish();
						return;
					}
					if (promptVal != null && !promptVal.isEmpty()) {
						openPromptDoc(iDocId, iDocName, promptVal);
						finish();
						return;
					} 
					else if (sUpdateStatus!=null && "Y".equalsIgnoreCase(sUpdateStatus)) {
						Intent intent = new Intent(this, MobiReportHolder.class);
						intent.putExtra("docIdSelected", iDocId);
						intent.putExtra("docNameSelected", iDocName);
						intent.putExtra("isRefreshRequired", true);
						intent.putExtra("isOpenDocWithUpdate", true);
						
						MobiDbUtility.setDocFromOffline(true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						return;
					}
					else if(sRefUpdateStatus!=null && "Y".equalsIgnoreCase(sRefUpdateStatus))
					{
						Intent intent = new Intent(this, MobiReportHolder.class);
						intent.putExtra("docIdSelected", iDocId);
						intent.putExtra("docNameSelected", iDocName);
						intent.putExtra("isRefreshRequired", true);
						MobiDbUtility.setDocFromOffline(true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						return;
					}
					else if (iDocId == null) {
						logger.i(TAG, "For Honeycomb devices and greater,HomeActivity starts HomeActionBarActivity");
						Intent mainInt = new Intent(this,
								HomeActionBarActivity.class);
						mainInt.putExtra("is_sample_home", true);
						mainInt.putExtra("hyperlink", isSAPBIforHL);
						startActivity(mainInt);
						finish();
						return;
					} else {
						Intent intent = new Intent(this, MobiReportHolder.class);
						intent.putExtra("docIdSelected", iDocId);
						intent.putExtra("docNameSelected", iDocName);
						MobiDbUtility.setDocFromOffline(true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					return;
				} else if ("xcelsius".equals(customSAPBIParseURL.getType())) {
					logger.i(TAG, "For Honeycomb devices and greater,HomeActivity starts HomeActionBarActivity");
					Intent mainInt = new Intent(this,
							HomeActionBarActivity.class);
					mainInt.putExtra("is_sample_home", true);
					mainInt.putExtra("hyperlink", isSAPBIforHL);
					startActivity(mainInt);
					finish();
					return;
				} else if ("zen".equals(customSAPBIParseURL.getType())) {
					logger.i(TAG, "For Honeycomb devices and greater,HomeActivity starts HomeActionBarActivity");
					Intent mainInt = new Intent(this,
							HomeActionBarActivity.class);
					mainInt.putExtra("is_sample_home", true);
					mainInt.putExtra("hyperlink", isSAPBIforHL);
					startActivity(mainInt);
					finish();
					return;
				} else if ("hyperlink".equals(customSAPBIParseURL.getType())) {
					logger.i(TAG, "For Honeycomb devices and greater,HomeActivity starts HomeActionBarActivity");
					Intent mainInt = new Intent(this,
							HomeActionBarActivity.class);
					mainInt.putExtra("is_sample_home", true);
					mainInt.putExtra("hyperlink", isSAPBIforHL);
					startActivity(mainInt);
					finish();
					return;
				} else if ("lumira".equals(customSAPBIParseURL.getType())) {
					logger.i(TAG, "For Honeycomb devices and greater,HomeActivity starts HomeActionBarActivity");
					Intent mainInt = new Intent(this,
							HomeActionBarActivity.class);
					mainInt.putExtra("is_sample_home", true);
					mainInt.putExtra("hyperlink", isSAPBIforHL);
					startActivity(mainInt);
					finish();
					return;
				} else {
					logger.i(TAG, "For Honeycomb devices and greater,HomeActivity starts HomeActionBarActivity");
					Intent mainInt = new Intent(this,
							HomeActionBarActivity.class);
					mainInt.putExtra("is_sample_home", true);
					mainInt.putExtra("hyperlink", isSAPBIforHL);
					startActivity(mainInt);
					finish();
					return;
				}
			} else {
				logger.i(TAG, "For Honeycomb devices and greater,HomeActivity starts HomeActionBarActivity");
				Intent mainInt = new Intent(this,
						HomeActionBarActivity.class);
				mainInt.putExtra("is_sample_home", true);
				mainInt.putExtra("hyperlink", isSAPBIforHL);
				startActivity(mainInt);
				finish();
				return;
			}

		} else if ((connDtl != null && !connDtl.getName().equals(
				customSAPBIParseURL.getConnectionName()))
				&& customSAPBIParseURL.getConnectionAction() == 5) {

			// The null callback means the cookie removal runs without waiting or reporting a
			// result.
			CookieManager.getInstance().removeAllCookies(null);
			boolean isWorkingOffline = sharedPreferences.getBoolean(
					"work_offline", false);
			// When working offline, the connection is dropped locally and no logoff request is
			// sent.
			if (isWorkingOffline) {
				((MobiContext) getApplicationContext()).setConnDtl(null);
				Intent mainInt = new Intent(this, HomeActionBarActivity.class);
				mainInt.putExtra("is_sample_home", true);
				startActivity(mainInt);
				finish();
				return;
			}
			Intent mainInt = new Intent(this, HomeActionBarActivity.class);
			try {

				// Keeps the server URL, CMS and auth type of the connection being left. Types
				// other than BOE or SUP leave the map empty, and it is stored anyway.
				HashMap<String, String> prevConnDetailsMap = new HashMap<String, String>();
				if (connDtl instanceof BOEConnection) {
					prevConnDetailsMap.put("server_url",
							((BOEConnection) connDtl).getMobServer());
					prevConnDetailsMap.put("cms",
							((BOEConnection) connDtl).getCms());
					prevConnDetailsMap.put("authType",
							((BOEConnection) connDtl).getAuthentication());

				} else if (connDtl instanceof SUPConnection) {
					prevConnDetailsMap.put("server_url",
							((SUPConnection) connDtl).getMobServer());
					prevConnDetailsMap.put("cms",
							((SUPConnection) connDtl).getCms());
					prevConnDetailsMap.put("authType",
							((SUPConnection) connDtl).getAuthentication());
				}
				((MobiContext) getApplicationContext())
						.setPrevConnDetailsMap(prevConnDetailsMap);
				LogoutMessage logoutMsg = new LogoutMessage();

				ServiceConnector client = ServiceConnector.getInstance(
						getApplicationContext(), false);
				BaseConnection baseConnection = ((MobiContext) getApplicationContext())
						.getConnDtl();
				// logoff goes through SUP when the connection's service type has the SUP bit set
				if (baseConnection != null
						&& ((Utility.getSupType(baseConnection.getType()) & 0x1000) == 4096)) {
					// Both routes use a 120000 ms (two-minute) timeout; only the SUP route passes
					// shutdownHandler.
					client.postDataThrouSUP(shutdownHandler, logoutMsg.getLogOffMessage(this), 120000);
				} else {
					client.postDataToMobServer(
							logoutMsg.getLogOffMessage(this),
							120000);
				}
				// Parses whatever reply the shared client now holds for the logoff just posted.
				onResponseReceived(isWorkingOffline);
			} catch (Exception e) {
				// Even when the logoff fails, the connection is cleared below and the home screen
				// is started.
				logger.e(TAG, Arrays.toString(e.getStackTrace()));
			}
			((MobiContext) getApplicationContext()).setConnDtl(null);
			// Unlike the other home routes, this intent carries no is_sample_home or hyperlink
			// extras.
			startActivity(mainInt);
			finish();
			return;
		} else {
			if (connDtl == null) {
				// While paused, showSplashActivityOnSwitch may lock the vault and set the
				// switch-shown flag; the flag is then read to pick the screen.
				if (((MobiContext) getApplicationContext()).isPaused()) {
					showSplashActivityOnSwitch();
					if (!((MobiContext) getApplicationContext())
							.isSwitchActivityShown()) {
						// When the password lock was not triggered, HomeActivity opens directly.
						Intent mainInt = new Intent(this, HomeActivity.class);
						startActivity(mainInt);
						finish();
					} else {
						((MobiContext) getApplicationContext())
								.setIntent(new Intent(this, HomeActivity.class));
						// HomeActivity is saved in MobiContext as the target, and the password
						// switch screen is shown first.
						Intent appPassIntent = new Intent(this,
								AppPasswordSwitchActivity.class);
						appPassIntent.putExtra("is_sample_home", true);
						startActivity(appPassIntent);
						finish();
					}				
				} else {				
					// On a fresh start, cookies are cleared and flushed to storage before the
					// splash screen.
					CookieManager.getInstance().removeAllCookies(null);
					CookieManager.getInstance().flush();
					Intent mainInt = new Intent(this, SplashActivity.class);
					mainInt.putExtra("is_sample_home", true);
					startActivity(mainInt);
					finish();
				}
				return;
			} else {
				// A connection exists but the URI names another one without action 5, or names
				// none, so the home screen is kept.
				logger.i(TAG, "For Honeycomb devices and greater,HomeActivity starts HomeActionBarActivity");
				Intent mainInt = new Intent(this,
						HomeActionBarActivity.class);
				mainInt.putExtra("is_sample_home", true);
				mainInt.putExtra("hyperlink", isSAPBIforHL);
				startActivity(mainInt);
				finish();
				return;
			}
		}
	}

	/**
	 * Builds the instance file path under the database directory's parent. For docId "D1" and
	 * connId 7 when downloaded, this gives <dir>/7/offline/instance/D1_<oldId>. A missing file
	 * opens as not downloaded with instance id set to docId. An existing file opens as downloaded
	 * with the old instance id, and isInstancefrom is 2 when the document is downloaded and 1 when
	 * it is not.
	 */
	private void openInstanceDocument(String docId, long connId, String dName) {
		String oldInstanceId = getOldInstanceId(docId);
		boolean isDownloaded = MobiDbUtility.idDocDownloaded(this, docId);
		String fileName;
		String filePath;
		if (isDownloaded) {
			// getParent of a database path gives the app's databases directory, which is shared by
			// every document id.
			filePath = new File(this.getDatabasePath(docId).getParent() + "/"
					+ connId + "/offline/instance").getAbsolutePath();
		} else {
			filePath = new File(this.getDatabasePath(docId).getParent() + "/"
					+ connId + "/instance").getAbsolutePath();
		}
		fileName = filePath + "/" + docId + "_" + oldInstanceId;
		File file = new File(fileName);
		Intent intent;
		if (!file.exists()) {
			MobiDbUtility.setInstanceDoc(true);
			intent = new Intent(this, MobiReportHolder.class);
			intent.putExtra("isInstanceDocument", true);
			intent.putExtra("isInstanceDownloaded", false);
			intent.putExtra("isInstancefrom", 2);
			intent.putExtra("docIdSelected", docId);
			intent.putExtra("docNameSelected", dName);
			if (isDownloaded) {
				((MobiContext) getApplicationContext())
						.setMode("/offline/instance");
			} else {
				((MobiContext) getApplicationContext())
						.setMode("/instance");
			}
			// In the missing-file case, the document id itself is stored as the instance id, not
			// the looked-up old id.
			MobiDbUtility.setInstanceId(docId);
			MobiDbUtility.setDocFromOffline(false);
			Utility.setRunningRequired(true);
		} else {
			if (isDownloaded) {
				MobiDbUtility.setInstanceDoc(true);
				intent = new Intent(this, MobiReportHolder.class);
				intent.putExtra("isDocumentDownloaded", isDownloaded);
				intent.putExtra("docIdSelected", docId);
				intent.putExtra("isInstanceDocument", true);
				intent.putExtra("isInstanceDownloaded", true);
				intent.putExtra("isInstancefrom", 2);
				intent.putExtra("docNameSelected", dName);
				MobiDbUtility.setInstanceId(oldInstanceId);
				MobiDbUtility.setDocFromOffline(true);
				((MobiContext) getApplicationContext())
						.setMode("/offline/instance");
			} else {
				MobiDbUtility.setInstanceDoc(true);
				intent = new Intent(this, MobiReportHolder.class);
				intent.putExtra("isDocumentDownloaded", isDownloaded);
				intent.putExtra("docIdSelected", docId);
				intent.putExtra("isInstanceDocument", true);
				intent.putExtra("isInstanceDownloaded", true);
				intent.putExtra("isInstancefrom", 1);
				intent.putExtra("docNameSelected", dName);
				MobiDbUtility.setInstanceId(oldInstanceId);
				MobiDbUtility.setDocFromOffline(true);
				((MobiContext) getApplicationContext())
						.setMode("/instance");
			}
		}
		// NEW_TASK with CLEAR_TOP reuses an existing MobiReportHolder task; the caller finishes
		// this activity after the call.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Stores the prompt values in MobiDbUtility's shared prompts map, keyed by document id, so
	 * each document keeps one list. It then opens the document with isOpenDocWithPrompts set. The
	 * map returned by getPrompts must be non-null.
	 */
	private void openPromptDoc(String iDocId, String iDocName,ArrayList<PromptValue> promptVal) {
		Intent intent = new Intent(this, MobiReportHolder.class);
		intent.putExtra("docIdSelected", iDocId);
		intent.putExtra("docNameSelected", iDocName);
		intent.putExtra("isOpenDocWithPrompts", true);
		MobiDbUtility.setDocFromOffline(true);
		HashMap<String,ArrayList<PromptValue>> instanceMap=MobiDbUtility.getPrompts();
		if(instanceMap.containsKey(iDocId))
		{
			instanceMap.remove(iDocId);
		}
		instanceMap.put(iDocId, promptVal);
		Utility.setRunningRequired(true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Static, so other classes can discard the parsed URI; readers must call getCustomURL again to
	 * see the new object.
	 */
	public static void resetCustomURL() {
		customSAPBIParseURL = new CustomSAPBIParseURL();
	}

	/**
	 * commitAllowingStateLoss lets the dialog be added even if the activity state was already
	 * saved. The action 404 is set on the fragment after the add.
	 */
	private void showErrorDialog(String errString) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ErrorDialogFragment outputDialog = new ErrorDialogFragment(
				getApplicationContext(), errString);
		outputDialog.setCancelable(false);
		ft.add(outputDialog, "err_dlg");
		ft.commitAllowingStateLoss();
		outputDialog.setAction(404);
	}

	/**
	 * Locks the data vault and sets the switch-shown flag when the app password has timed out; it
	 * acts only while paused and when the flag is not yet set. A timeout of -1 never locks and 0
	 * locks at once. Otherwise it compares elapsed minutes: with 5, a pause started 400000 ms ago
	 * exceeds 300000 ms and locks.
	 */
	private void showSplashActivityOnSwitch() {

		if ((!((MobiContext) getApplicationContext()).isSwitchActivityShown())
				&& ((MobiContext) getApplicationContext()).isPaused()) {
			AppPasswordAdapter adapter = new AppPasswordAdapter(
					getApplicationContext());

			// Locking needs the password feature enabled and a stored non-empty hash.
			if (adapter.isAppPwdEnabled()
					&& adapter.getHashAppPwd().length() > 0) {
				int savedPwdTime = adapter.getAppPwdTimeout();
				int pwdTimeout = adapter.getAcutalPwdTimeout(savedPwdTime);

				if (pwdTimeout == -1) {
					return;
				} else if (pwdTimeout == 0) {
					DataVaultHelper.getInstance(
							((MobiContext) getApplicationContext())).lockVault();
					((MobiContext) getApplicationContext())
							.setSwitchActivityShown(true);
					return;
				} else {
					// The value read is the stored start time in milliseconds, since it is
					// subtracted from the current clock.
					long startMillis = ((MobiContext) getApplicationContext())
							.getPwdTimeout();
					long currentMillis = System.currentTimeMillis();

					if ((((currentMillis - startMillis) > (pwdTimeout * 60 * 1000)))) {
						DataVaultHelper.getInstance(
								((MobiContext) getApplicationContext()))
								.lockVault();
						((MobiContext) getApplicationContext())
								.setSwitchActivityShown(true);
						return;
					}
				}
			}
		}
	}

	private void shutdownClient() {

	}

	/**
	 * Passed only to the SUP logoff post; the no-argument Handler binds to the looper of the
	 * thread that constructs the activity.
	 */
	Handler shutdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseConnection tempdBcon = ((MobiContext)
					activity.getApplicationContext()).getConnDtl();
			// activity is set in onCreate, so a message that arrives before then would find it
			// null.
			if (tempdBcon != null && tempdBcon.getType() == 4097) {
				shutdownClient();
			}
		}
	};
}
