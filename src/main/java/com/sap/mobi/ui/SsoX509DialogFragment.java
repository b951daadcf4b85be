/*
 * Shows a dialog telling the user that a client certificate is missing or was rejected, and offers
 * next steps based on the connection's certificate requirement. onCreateDialog first calls
 * isCertificateInstalled, which scans the Android CA store and records on the application-wide
 * MobiContext whether a user-installed certificate exists. It then reads that flag back to pick a
 * header message and a list of choices. Each choice starts CertificateAuthentication to install or
 * pick a certificate, opens SavePasswordFragment for credential login, or clears the stored
 * connection detail, and then dismisses the dialog.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.CertificateAuthentication;
import com.sap.mobi.utils.UIUtility;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;

public class SsoX509DialogFragment extends DialogFragment {
	/**
	 * Supplies the certificate requirement that selects the branch; when null, onCreateDialog
	 * returns the base dialog.
	 */
	private BaseConnection connectionDetail;
	SDMLogger logger;
	/**
	 * Stays null until onCreateDialog builds it, so isCertificateInstalled logs with a null tag if
	 * called before that.
	 */
	private String TAG = null;
	Dialog dialog;
	/**
	 * Passed unchanged to CertificateAuthentication in the reselect handlers.
	 */
	int certAuthMode;
	/**
	 * The activity given to the constructor, used only for CertificateAuthentication; every other
	 * call goes through getActivity(), so the fragment must be attached.
	 */
	FragmentActivity activity;

	/**
	 * Empty Constructor
	 */
	public SsoX509DialogFragment() {

	}

	/**
	 * Constructor for the SSO X.509 certificate dialog fragment.
	 * 
	 * @param connectionDetail
	 * 
	 */
	public SsoX509DialogFragment(final FragmentActivity activity, final int certAuthMode,
			final BaseConnection connectionDetail) {
		this.activity = activity;
		this.connectionDetail = connectionDetail;
		this.certAuthMode = certAuthMode;
	}

	/**
	 * Sets the MobiContext flag to true when any alias carries the "user:" prefix; it never sets
	 * it to false, so a true value from an earlier call persists. Keystore or I/O failures are
	 * only logged and leave the flag unchanged.
	 */
	public void isCertificateInstalled() {
		KeyStore ks;
		try {
			ks = KeyStore.getInstance("AndroidCAStore");
			// The AndroidCAStore keystore is loaded without an input stream or password.
			ks.load(null, null);
			Enumeration<String> aliases = ks.aliases();
			// user-installed certificates carry the "user:" alias prefix
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (alias.startsWith("user:")) {
					MobiContext mobiCon = (MobiContext) getActivity()
							.getApplicationContext();
					mobiCon.setCertificateAvailable(true);
				}
			}

		} catch (KeyStoreException e) {
			SDMLogger.getInstance(getActivity()).e(TAG, e.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			SDMLogger.getInstance(getActivity()).e(TAG, e.getLocalizedMessage());
		} catch (CertificateException e) {
			SDMLogger.getInstance(getActivity()).e(TAG, e.getLocalizedMessage());
		} catch (IOException e) {
			SDMLogger.getInstance(getActivity()).e(TAG, e.getLocalizedMessage());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// After recreation the framework uses the empty constructor, leaving connectionDetail,
		// activity and certAuthMode unset, so the restored dialog is dismissed instead of shown.
		if (savedInstanceState != null) {
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final LayoutInflater inflater;
		AlertDialog.Builder builder;
		final ListView listView;
		Context context;

		// Covers the empty-constructor case, which would otherwise fail on
		// getIsCertificateRequired below.
		if (connectionDetail == null) {
			return super.onCreateDialog(savedInstanceState);
		}
		super.onCreateDialog(savedInstanceState);
		TAG = getActivity().getPackageName() + "." + getClass().getName()
				+ " :::: ";
		logger = SDMLogger.getInstance(getActivity());

		logger.i(TAG, "SessionTimeOutDialogFragment started");
		// Older platforms get the app's own dialog theme; newer ones get the Holo light dialog
		// theme.
		if (UIUtility.isGingerBread()) {
			context = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		} else {
			context = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}

		builder = new AlertDialog.Builder(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sso_x509_dialog, null);
		Resources ress = getActivity().getResources();
		// array to be set for list adapter
		final ArrayList<String> listArray = new ArrayList<String>();
		TextView textView = (TextView) v
				.findViewById(R.id.sso_x509_dialog_header_text);
		textView.setText(R.string.sso_X509_Certificate_Title);

		listView = (ListView) v.findViewById(R.id.sso_x509_dialog_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Must run before isCertificateAvailable is read so the flag reflects the current store
		// contents.
		this.isCertificateInstalled();
		MobiContext mobiconn = (MobiContext) getActivity()
				.getApplicationContext();
		boolean iscert = mobiconn.isCertificateAvailable();
		OnItemClickListener mClickListener;

		// Compared case-insensitively; a value other than the two handled strings leaves the list
		// empty and the default title in place.
		if (connectionDetail.getIsCertificateRequired().equalsIgnoreCase(
				"CertificateMandatory")) {
			if (!iscert) {

				// With no certificate and a mandatory requirement, only the message is shown: no
				// list items or click handler are added.
				textView.setText(R.string.sso_X509_Mandatory_certifcate);
			} else {

				textView.setText(R.string.sso_X509_certificate_invalid);

				// List order fixes the switch positions below: 0 is Reselect, 1 is Cancel.
				listArray.add(ress.getString(R.string.Reselect));
				listArray.add(ress.getString(R.string.cancel));
				ListAdapter customAdapter = new ArrayAdapter<String>(
						getActivity(), R.layout.dialog_list_item_text,
						R.id.dialog_text, listArray);
				listView.setAdapter(customAdapter);

				mClickListener = new OnItemClickListener() {

					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						// Case 1 has no break, but it is the last case, so control simply
						// continues to the dismissal.
						switch (position) {
						case 0:
							final CertificateAuthentication auth = new CertificateAuthentication(
									activity, false, certAuthMode);
							auth.installOrChooseCertificates();
							break;
						// Clearing the connection detail on MobiContext abandons the pending
						// connection.
						case 1:
							((MobiContext) (getActivity()
									.getApplicationContext())).setConnDtl(null);
						}
						// Every choice ends here, so the dialog closes whichever item is tapped.
						listView.invalidate();
						getDialog().dismiss();
					}
				};
				listView.setOnItemClickListener(mClickListener);

			}

		} else if (connectionDetail.getIsCertificateRequired()
				.equalsIgnoreCase("CertificateOptional")) {
			if (iscert) {
				textView.setText(R.string.sso_X509_certificate_invalid);
				// Positions are 0 for credentials, 1 for Reselect and 2 for Cancel, matching the
				// switch below.
				listArray.add(ress.getString(R.string.Login_credentials));
				listArray.add(ress.getString(R.string.Reselect));
				listArray.add(ress.getString(R.string.cancel));
				ListAdapter customAdapter = new ArrayAdapter<String>(
						getActivity(), R.layout.dialog_list_item_text,
						R.id.dialog_text, listArray);
				listView.setAdapter(customAdapter);

				mClickListener = new OnItemClickListener() {

					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						switch (position) {
						case 0:
							// Marks the connection for credential-based SSO before the password
							// dialog receives the same connectionDetail.
							connectionDetail.setSsoLoginWithCredentials(true);
							final LayoutInflater inflater = (LayoutInflater) getActivity()
									.getApplicationContext()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							final SavePasswordFragment savePasswordFragment = new SavePasswordFragment(
									inflater, 1, 1, connectionDetail);
							// Shown on the activity's fragment manager, so it can stay visible
							// after this dialog is dismissed.
							savePasswordFragment.show(getActivity()
									.getSupportFragmentManager(), "dialog");
							break;
						case 1:
							final CertificateAuthentication auth = new CertificateAuthentication(
									activity, false, certAuthMode);
							auth.installOrChooseCertificates();
							break;
						case 2:
							((MobiContext) (getActivity()
									.getApplicationContext())).setConnDtl(null);
							break;
						}
						listView.invalidate();
						getDialog().dismiss();
					}
				};
				listView.setOnItemClickListener(mClickListener);

			} else {
				// Here the choices are 0 for credential login and 1 for Cancel; there is no
				// reselect option because no user certificate was found.
				textView.setText(R.string.sso_X509_certiifcate_unavailable);
				listArray.add(ress.getString(R.string.Login_credentials));
				listArray.add(ress.getString(R.string.cancel));
				ListAdapter customAdapter = new ArrayAdapter<String>(
						getActivity(), R.layout.dialog_list_item_text,
						R.id.dialog_text, listArray);
				listView.setAdapter(customAdapter);

				mClickListener = new OnItemClickListener() {

					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						switch (position) {
						case 0:
							connectionDetail.setSsoLoginWithCredentials(true);
							final LayoutInflater inflater = (LayoutInflater) getActivity()
									.getApplicationContext()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							final SavePasswordFragment savePasswordFragment = new SavePasswordFragment(
									inflater, 1, 1, connectionDetail);
							savePasswordFragment.show(getActivity()
									.getSupportFragmentManager(), "dialog");
							break;
						case 1:
							((MobiContext) (getActivity()
									.getApplicationContext())).setConnDtl(null);
							break;

						}

						listView.invalidate();
						getDialog().dismiss();
					}
				};
				listView.setOnItemClickListener(mClickListener);

			}
		}
		builder.setView(v);
		dialog = builder.create();
		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;

	}
}
