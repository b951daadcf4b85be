/*
 * Lets the user pick a client certificate from the Android key chain and then continues either a
 * corporate import or a connection flow with the resulting key manager.
 * installOrChooseCertificates opens the system chooser with this object as its callback. alias
 * stores the choice, then on the UI thread runs an AsyncTask that builds a KeyChainManager in the
 * background and acts on the outcome back on the main thread. Success starts an import task, an
 * SMP registration or a version-check thread; failure clears the current connection and server
 * documents and returns to the home screen. Each constructor fills a different set of fields, and
 * that set decides which path can run.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.threads.GetVersionHandler;
import com.sap.mobi.threads.GetVersionThread;
import com.sap.mobi.threads.SMPRegisterThread;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.ImportConnectionActivity;

import java.util.Arrays;

public class CertificateAuthentication implements KeyChainAliasCallback {

	private FragmentActivity fragmentActivity;
	private SDMLogger sdmLogger;
	private String TAG = "CertificateAuthentication";
        private DialogFragment frag;
    private KeyChainManager keyManager;
	private ImportConnectionActivity.CorpReqSenderAsyncTask task;
	private String loginTag = "login";
	private CustomProgressDialogFragment loginDialogFragment;
	/**
	 * Written on the background thread and returned as the task result; the success branches rely
	 * on keyManager having been set in the same step.
	 */
	private Boolean resultCertAuth = false;
	private CustomProgressDialogFragment dialogFragment;
        Handler handler;
	private boolean isImport;
	private int connectionDialog;
	private SMPConnection connectionDetails;
	
	/**
	 * Constructor for an existing connection; isImport stays false and connectionDialog stays 0,
	 * so success goes to registration or the version check.
	 */
	public CertificateAuthentication(FragmentActivity passedActivity, BaseConnection connectionDetails, final DialogFragment frag, Handler handler) {
		fragmentActivity = passedActivity;
		sdmLogger = SDMLogger.getInstance(passedActivity);
		// The cast requires an SMPConnection; any other BaseConnection subtype throws
		// ClassCastException here.
		this.connectionDetails = (SMPConnection) connectionDetails;
		this.frag = frag;
                this.handler = handler;
	}

	/**
	 * Constructor for import or login; connectionDetails, frag and handler stay null, so with
	 * isImport false success always takes the version-check path.
	 */
	public CertificateAuthentication(FragmentActivity passedActivity,boolean isImport,  int connectionDialog) {
		fragmentActivity = passedActivity;
		sdmLogger = SDMLogger.getInstance(passedActivity);
		this.isImport = isImport;
		this.connectionDialog = connectionDialog;

	}
	/**
	 * Must run only after keyManager is set, because the registration thread receives it together
	 * with the connection and handler.
	 */
	private void manageRegisterDeregister()
    {
		SMPRegisterThread register = new SMPRegisterThread(connectionDetails, true, fragmentActivity.getApplicationContext(),handler, keyManager);

        String msg = fragmentActivity.getResources().getString(R.string.register_with_sup);
        // The stored text names the server as SUP, so it is rewritten to SMP before being shown.
        msg = msg.replace("SUP", "SMP");

        dialogFragment = new CustomProgressDialogFragment(msg);
        dialogFragment.setAction(4097);
        dialogFragment.show(fragmentActivity.getSupportFragmentManager(), "registering");
        // The dialog cannot be dismissed by the user, so it stays up until other code closes it.
        dialogFragment.setCancelable(false);
		register.start();
		// The caller's dialog is closed only after the registration thread has started; frag is
		// null with the second constructor.
		if (frag != null) {
			frag.dismiss();
		}

    }

	@Override
	public void alias(final String alias) {
		((MobiContext) fragmentActivity.getApplicationContext()).setAlias(alias);
		// Logs which thread delivered the callback, since the work below is moved to the UI thread
		// regardless.
		sdmLogger.d(TAG, "Current Thread: " + Thread.currentThread().getName());
		sdmLogger.d(TAG, "Current selected alias: " + alias);
		final Context context = fragmentActivity;
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					new AsyncTask<Void, Void, Boolean>() {
						protected Boolean authenticateCertificate(Void... voids) {
							try {
								// Set to true first so that an exception from fromAlias overwrites
								// it with false and the failure branch runs.
								resultCertAuth = true;
								keyManager = KeyChainManager.fromAlias(fragmentActivity, alias);
								
								return resultCertAuth;
							} catch (Exception e) {
								sdmLogger.e(TAG, "Exception using private key", e);
								resultCertAuth = false;
								return resultCertAuth;
							}
						}

						// Called from onPostExecute, so it runs on the main thread and may touch
						// dialogs and start activities.
						protected void onCertificateResult(Boolean CertAuthState) {
							if (CertAuthState) {
								if (isImport) {
									// Cancels any earlier import task so that a repeated
									// certificate choice does not leave two requests running.
									if (task != null) {
										task.cancel(true);
									}
									task = new ImportConnectionActivity.CorpReqSenderAsyncTask(fragmentActivity,keyManager);
									task.execute();
								}
								else {
									// Only a connection whose type is 4098 is registered; the
									// alias is stored on it first so the registration thread sees
									// it.
									if(connectionDetails!=null && connectionDetails.getType() == 4098)
									{
										connectionDetails.setX509Alias(alias);
										manageRegisterDeregister();
									}
									else {
                                        // Finds the login progress dialog by its "login" tag and
                                        // closes it before the version check starts.
                                        loginDialogFragment = (CustomProgressDialogFragment) (fragmentActivity
                                                .getSupportFragmentManager().findFragmentByTag(loginTag));
                                        if (loginDialogFragment != null) {
                                            loginDialogFragment.dismiss();
                                        }
                                        fragmentActivity
                                                .setProgressBarIndeterminateVisibility(false);
                                        GetVersionHandler handler = new GetVersionHandler(
                                                fragmentActivity);
                                        GetVersionThread versionThread = new GetVersionThread(
                                                fragmentActivity, connectionDialog,
                                                handler,keyManager);
                                        versionThread.start();
                                        // The handler is linked to the thread only after start, so
                                        // it refers to a thread that is already running.
                                        handler.setCurrentThreadToHandler(versionThread);
                                    }
								}
							}
							else {
								((MobiContext) fragmentActivity.getApplicationContext()).setConnDtl(null);
								// Failure branch: clears the stored connection, deletes the cached
								// server documents and opens the home screen with the sample home,
								// server-document retrieval and connection extras set to false,
								// false and 0.
								Toast.makeText(context, fragmentActivity.getResources().getString(R.string.cert_auth_cancelled), Toast.LENGTH_SHORT).show();
								sdmLogger.i(TAG, "Log off certificate authentication class");
								ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(fragmentActivity.getApplicationContext());
								serverDocsTableAdapter.deleteServerdocs();
								serverDocsTableAdapter.close();
								Intent sampleIntent = new Intent(fragmentActivity, HomeActionBarActivity.class);
								sampleIntent.putExtra("is_sample_home", false);
								sampleIntent.putExtra("is_retrieve_server_doc", false);
								sampleIntent.putExtra("connection", 0);
								fragmentActivity.startActivity(sampleIntent);
							}
						}

						@Override
						protected Boolean doInBackground(Void... voids) {
							return authenticateCertificate(voids);
						}	

						@Override
						protected void onPostExecute(Boolean result) {
							onCertificateResult(result);
						}

						@Override
						protected void onPreExecute() {
							// The title-bar spinner is switched on here and switched off again
							// only on the version-check path.
							fragmentActivity.setProgressBarIndeterminateVisibility(true);
						}
					}.execute();

				} catch (Exception e) {
					// Catches errors raised while creating or starting the task; errors inside the
					// background step are caught at the fromAlias call instead.
					sdmLogger.e(TAG,"Exception in getting private key.", e);
					Toast.makeText(context, Arrays.toString(e.getStackTrace()),Toast.LENGTH_LONG).show();

				}
			}
		};

		fragmentActivity.runOnUiThread(r);
	}

	public void installOrChooseCertificates(){
		// Offers RSA and DSA keys with no issuer filter, no host, port -1 and no preselected
		// alias; the choice comes back through alias.
		KeyChain.choosePrivateKeyAlias(fragmentActivity, this, new String[] {"RSA", "DSA"}, null, null, -1, null);
	}

}
