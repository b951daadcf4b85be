/*
 * Runs a password flow that spans several dialogs, where each instance handles one stage and a
 * confirm either rejects the typed text in place or dismisses and shows a new instance for the
 * next stage. Stage 59 leads to stage 50, stage 50 checks the length and passes a hash of the
 * entry to stage 51, and stage 51 compares the re-entry and then re-keys the vault, seed column,
 * cipher key and stored password. Stage 52 verifies the current password and leads to stage 50,
 * while stage 53 verifies it and replaces the password with the device's ANDROID_ID. Each next
 * instance receives its state through setHandler, setView and setAppPwdVal before show is called.
 * The caller's checkbox and layout are changed when the flow finishes or is cancelled.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.data.DataVaultHelper;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.util.Arrays;

public class AppPasswordDialogFragment extends DialogFragment {
	
	private static String TAG = "AppPasswordDialogFragment";
	/**
	 * Picks the prompt built in onCreateDialog and the branch run by performPositiveClick; only
	 * the two-argument constructor sets it, so the no-argument constructor leaves 0, which matches
	 * no case.
	 */
	int stage;
	int pendingFlag = 0;
	/**
	 * Hash of the stage-50 entry, set through setAppPwdVal on the stage-51 instance and compared
	 * with the hash of the re-entered text.
	 */
	String appPwdHash = "";

	LinearLayout pwdLayout;
	CheckBox pwdCheckBox;
	int minPwdLength;
	/**
	 * Passed unchanged to every following instance; it decides what cancel and the negative button
	 * do, and whether stage 51 ends in the login handler (58) or in updating the caller's screen.
	 */
	private int actionType;
	BaseLoginHandler loginHandler;
	EditText pwdEditText;

	AlertDialog alertDialog = null;

	public AppPasswordDialogFragment() {
		super();
	}

	public AppPasswordDialogFragment(int actionType, int stageType) {
		super();
		this.actionType = actionType;
		this.stage = stageType;
	}

	public EditText getAppPwdText() {
		return pwdEditText;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// When the caller supplied a checkbox and actionType is not 52, cancelling inverts that
		// checkbox; otherwise the connection detail held in MobiContext is cleared.
		if (pwdCheckBox != null && actionType != 52) {
			pwdCheckBox.setChecked(!pwdCheckBox.isChecked());
		} else {
			((MobiContext) getActivity().getApplicationContext()).setConnDtl(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A non-null bundle means the fragment is being recreated; the views, handler and hash set
		// through the setters exist only on the old instance, so the new one clears the connection
		// detail and dismisses itself.
		if (savedInstanceState != null) {
			// Dismiss the Dialog, if there was an orientation change
			((MobiContext) getActivity().getApplicationContext()).setConnDtl(null);
			this.dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		ContextThemeWrapper contextWrapper;
		if (UIUtility.isGingerBread()) {
			contextWrapper = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		} else {
			contextWrapper = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
		LayoutInflater inflater = (LayoutInflater) contextWrapper
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.app_pwd_dialog, null);
		TextView tvHeader = (TextView) view.findViewById(R.id.ap_app_header_text);
		pwdEditText = (EditText) view.findViewById(R.id.ap_app_pwd_text);
		TextView tvMessage = ((TextView) view.findViewById(R.id.ap_app_pwd));
		Button pwdPosButton = ((Button) view.findViewById(R.id.ap_app_pwd_pos));
		Button pwdNegButton = ((Button) view.findViewById(R.id.ap_app_pwd_neg));

		// A missing, empty or non-positive setting falls back to 8, so "6" gives 6 and "0" gives
		// 8; text that is not a number makes parseInt throw NumberFormatException.
		String minPwdLenProperty = DefaultSettingsParser.getInstance(
						getActivity().getApplicationContext()).getEffectiveValue(
						"feature.application.pwd.minlen");
		if (minPwdLenProperty != null && minPwdLenProperty.length() != 0) {
			minPwdLength = Integer.parseInt(minPwdLenProperty);
			if (minPwdLength <= 0) {
				minPwdLength = 8;
			}
		} else {
			minPwdLength = 8;
		}
		// Stages 51 and 53 finish the flow, so their button reads done and the keyboard shows
		// Done; stages 50 and 52 lead to another dialog and use Next; stage 59 hides the text
		// field and shows only a message.
		switch (stage) {

		case 50:
			pwdPosButton.setTextColor(getResources().getColor(
					R.color.text_normal));
			pwdPosButton.setEnabled(true);
			if (actionType == 52) {
				tvHeader.setText(getResources().getString(R.string.app_new_pwd));
			} else {
				tvHeader.setText(getResources().getString(R.string.app_enter_pwd));
			}
			String pwdMessage = String.format(getResources().getString(
					R.string.app_enter_pwd_text), minPwdLength);
			tvMessage.setText(pwdMessage);
			pwdEditText
					.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			break;
		case 51:
			pwdPosButton.setTextColor(getResources().getColor(
					R.color.text_normal));
			pwdPosButton.setEnabled(true);
			tvHeader.setText(getResources().getString(R.string.app_reenter_pwd));
			pwdMessage = getResources().getString(R.string.app_reenter_pwd_text);
			tvMessage.setText(pwdMessage);
			pwdPosButton
					.setText(getResources().getString(R.string.done));
			pwdEditText
					.setImeOptions(EditorInfo.IME_ACTION_DONE);
			break;
		case 52:
			pwdPosButton.setTextColor(getResources().getColor(
					R.color.text_normal));
			pwdPosButton.setEnabled(true);
			tvHeader.setText(getResources().getString(R.string.app_cur_pwd));
			pwdMessage = getResources().getString(R.string.app_cur_pwd_text);
			tvMessage.setText(pwdMessage);
			pwdEditText
					.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			break;
		case 53:
			pwdPosButton.setTextColor(getResources().getColor(
					R.color.text_normal));
			pwdPosButton.setEnabled(true);
			tvHeader.setText(getResources().getString(R.string.app_disable_pwd));
			pwdMessage = getResources().getString(R.string.app_cur_pwd_text);
			tvMessage.setText(pwdMessage);
			pwdPosButton.setText(getResources().getString(R.string.done));
			pwdEditText
					.setImeOptions(EditorInfo.IME_ACTION_DONE);
			break;
		case 59:
			tvHeader.setText(getResources().getString(R.string.app_pwd));
			pwdMessage = getResources().getString(R.string.app_pwd_login);
			tvMessage.setText(pwdMessage);
			pwdEditText.setVisibility(View.GONE);
			pwdPosButton.setTextColor(getResources().getColor(
					R.color.text_normal));
			pwdPosButton.setEnabled(true);
			break;

		}

		// Inflate and set the layout for the dialog
		builder.setView(view);
		// The keyboard's Next and Done actions run the same confirm logic as the positive button.
		pwdEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_NEXT) {
							performPositiveClick();
							return true;
						} else {
							return false;
						}
					}
				});
		pwdPosButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performPositiveClick();
			}
		});
		pwdNegButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performNegativeClick();
			}
		});
		alertDialog = builder.create();
		// Touching outside is ignored, so the dialog closes only through its buttons, the back key
		// or a stage transition.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Back runs the negative path, but the listener returns false, so the dialog's own
				// back handling still runs as well.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					performNegativeClick();
				}
				return false;
			}
		});
		return alertDialog;
	}

	/**
	 * Dismisses first; action types 53 and 57 invert the caller's checkbox, 58 reports failure to
	 * the login handler, and any other type only dismisses.
	 */
	private void performNegativeClick() {
		this.dismiss();
		switch (actionType) {
		case 53:
		case 57:
			pwdCheckBox.setChecked(!pwdCheckBox.isChecked());
			break;
		case 58:
			loginHandler.handleAppPwdFailure();
			break;
		}

	}
	private void performPositiveClick() {
		String appExistingPwd;
		AppPasswordAdapter appPwdAdapter = new AppPasswordAdapter(getActivity().getApplicationContext());
		// The stored hash is read once here; only stages 52 and 53 use it, to decrypt against.
		String storedHashAppPwd = appPwdAdapter.getHashAppPwd();

		switch (stage) {

		case 50:
			// A short entry is cleared and flagged, and the dialog stays open; with minPwdLength
			// 8, seven characters are rejected and eight pass.
			if (pwdEditText.getText().length() < minPwdLength) {
				pwdEditText.setText("");
				pwdEditText.setBackgroundResource(R.drawable.textfield_error_focused);
				break;
			}
			// Only the hash of the first entry goes to the stage-51 instance, together with the
			// handler and the caller's views.
			alertDialog.dismiss();
			AppPasswordDialogFragment editFragment = null;
			editFragment = new AppPasswordDialogFragment(
					actionType,
					51);
			editFragment.setHandler(loginHandler);
			editFragment.setView(pwdLayout, pwdCheckBox);

			appExistingPwd = AppPasswordAdapter.hashAppPwd(getActivity()
					.getApplicationContext(),
					Utility.fetchCharArrayFromText(pwdEditText));
			editFragment.setAppPwdVal(appExistingPwd);
			editFragment.show(getFragmentManager(), "app_pwd_dialog");
			break;
		case 51:
			appExistingPwd = AppPasswordAdapter.hashAppPwd(getActivity()
					.getApplicationContext(),
					Utility.fetchCharArrayFromText(pwdEditText));
			// Succeeds when the re-entered text hashes to the same value as the stage-50 entry;
			// otherwise the field is cleared for another try.
			if (appPwdHash.equals(appExistingPwd)) {
				alertDialog.dismiss();
				ConnectionDbAdapter connMgsDb;
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
				// If a user password was set before, the vault is re-keyed from the current
				// password in MobiContext; otherwise null is passed as the old password.
				if (preferences.getBoolean("PasswordSetByUser", false)) {
					DataVaultHelper.getInstance(
							(MobiContext)getActivity()
									.getApplicationContext()).changePassword(
							((MobiContext)getActivity()
									.getApplicationContext()).getAppPwd(),
							Utility.fetchCharArrayFromText(pwdEditText));
				} else {
					DataVaultHelper.getInstance(
							(MobiContext)getActivity()
									.getApplicationContext()).changePassword(
							null,
							Utility.fetchCharArrayFromText(pwdEditText));
				}

				// extract
				// MObi
				// db
				// password
				// from
				// the
				// cipher
				// key
				String mobidbPassword = Utility
						.fetchMobidbKey(getActivity().getApplicationContext());
				// The database key was fetched before the password is replaced and is written back
				// by encryptCipherKey only after setAppPwd, so that order must be kept.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("PasswordSetByUser", true);
				editor.commit();
				connMgsDb = new ConnectionDbAdapter(
						getActivity().getApplicationContext());
				// Receives the old password from MobiContext and the new one; it must run before
				// setAppPwd, or both arguments would be the new value.
				connMgsDb.updateSeedColumn(
						((MobiContext)getActivity()
								.getApplicationContext()).getAppPwd(),
						Utility.fetchCharArrayFromText(pwdEditText));
				((MobiContext)getActivity()
						.getApplicationContext())
						.setAppPwd(Utility
								.fetchCharArrayFromText(pwdEditText));
				connMgsDb.close();
				// For creating Mobi db password
				Utility.encryptCipherKey(getActivity()
						.getApplicationContext(), mobidbPassword);
				appPwdAdapter.updateAppPwd(Utility
						.fetchCharArrayFromText(pwdEditText));
				pwdEditText = null;
				// Action type 58 sets the enable flag and reports login success; any other type
				// sets the client flag and checks and shows the caller's views.
				if (actionType == 58) {
					appPwdAdapter.updatePwdEnable(true);
					loginHandler.handleLoginSuccess();
				} else {
					appPwdAdapter.updatePwdEnableClient(true);
					updatePrevScreen(true);
				}
			} else {
				pwdEditText.setText("");
				pwdEditText.setBackgroundResource(R.drawable.textfield_error_focused);
			}
			break;
		case 52:
			// The typed characters are decrypted with the stored hash, and the result must equal
			// the hash of the same text; an exception leaves decryptedText null, which counts as a
			// wrong password.
			appExistingPwd = AppPasswordAdapter.hashAppPwd(getActivity()
					.getApplicationContext(),
					Utility.fetchCharArrayFromText(pwdEditText));
			CryptoFile cryptoFile = new CryptoFile(getActivity()
					.getApplicationContext());
			char[] encryptedText = new char[pwdEditText.getText().length()];
			pwdEditText.getText().getChars(0,
					pwdEditText.getText().length(), encryptedText, 0);
			String decryptedText = null;
			try {
				decryptedText = cryptoFile.decryptInformation(
						encryptedText, storedHashAppPwd);
			} catch (Exception e) {
				MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			}
			// Overwrites the copied characters after use.
			if (encryptedText.length > 0) {
				Arrays.fill(encryptedText, '0');
			}

			if (decryptedText != null) {
				if (decryptedText.equals(appExistingPwd)) {

					alertDialog.dismiss();
					// A correct current password moves on to a new stage-50 instance, which
					// receives the caller's views but no setHandler call.
					AppPasswordDialogFragment editFragment1 = new AppPasswordDialogFragment(
							actionType,
							50);

					editFragment1.setView(pwdLayout, pwdCheckBox);
					editFragment1.show(getFragmentManager(),
							"app_pwd_dialog");

				} else {
					pwdEditText.setText("");
					pwdEditText.setBackgroundResource(R.drawable.textfield_error_focused);
				}
			} else {
				pwdEditText.setText("");
				pwdEditText.setBackgroundResource(R.drawable.textfield_error_focused);
			}
			break;
		case 53:
			appExistingPwd = AppPasswordAdapter.hashAppPwd(getActivity()
					.getApplicationContext(),
					Utility.fetchCharArrayFromText(pwdEditText));
			CryptoFile cryptoFile1 = new CryptoFile(getActivity()
					.getApplicationContext());
			char[] encryptedText1 = new char[pwdEditText.getText().length()];
			pwdEditText.getText().getChars(0,
					pwdEditText.getText().length(), encryptedText1, 0);
			String decryptedText1 = null;
			try {
				decryptedText1 = cryptoFile1
						.decryptInformation(encryptedText1, storedHashAppPwd);
			} catch (Exception e) {
				MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			}
			if (encryptedText1.length > 0) {
				Arrays.fill(encryptedText1, '0');
			}
			if (decryptedText1 != null) {
				if (decryptedText1.equals(appExistingPwd)) {
					// A correct current password disables the feature: the caller's screen is
					// unchecked, the adapter is reset, the vault password is cleared and its
					// timeout set to the maximum, and the stored password becomes ANDROID_ID.
					alertDialog.dismiss();
					// MObi db password to be fetched from cipher key,
					// decrypted with current password
					updatePrevScreen(false);
					appPwdAdapter.resetAll();
					// Change passowrd for the vault
					DataVaultHelper.getInstance(
							(MobiContext)getActivity()
									.getApplicationContext()).changePassword(
							Utility
									.fetchCharArrayFromText(pwdEditText),
							null);
					// Initialize timeout for session to max value
					DataVaultHelper.getInstance(
							getActivity().getApplicationContext())
							.setPasswordTimeout(Integer.MAX_VALUE);
					// As in stage 51, the database key is fetched before the password changes and
					// re-encrypted at the end of the branch.
					String mobidbPassword = Utility
							.fetchMobidbKey(getActivity().getApplicationContext());
					String androidID = Settings.Secure.getString(getActivity()
							.getContentResolver(), Settings.Secure.ANDROID_ID);
					ConnectionDbAdapter connMgsDb = new ConnectionDbAdapter(
							getActivity().getApplicationContext());
					// Must run before setAppPwd so that the seed column receives the old password
					// and ANDROID_ID as the new one.
					connMgsDb.updateSeedColumn(
							((MobiContext)getActivity()
									.getApplicationContext()).getAppPwd(),
							androidID.toCharArray());
					((MobiContext)getActivity()
							.getApplicationContext()).setAppPwd(androidID
							.toCharArray());
					connMgsDb.close();
					appPwdAdapter.updateAppPwd(androidID.toCharArray());
					pwdEditText = null;
					SharedPreferences sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity()
									.getApplicationContext());
					SharedPreferences.Editor editor = sharedPrefs.edit();
					// Cleared, so that a later stage 51 passes null as the vault's old password.
					editor.putBoolean("PasswordSetByUser", false);
					editor.commit();
					Utility.encryptCipherKey(getActivity()
							.getApplicationContext(), mobidbPassword);
				} else {
					pwdEditText.setText("");
					pwdEditText.setBackgroundResource(R.drawable.textfield_error_focused);
				}
			} else {
				pwdEditText.setText("");
				pwdEditText.setBackgroundResource(R.drawable.textfield_error_focused);
			}
			break;
		case 59:
			// This stage only advances to a stage-50 instance, carrying over the handler and
			// views.
			alertDialog.dismiss();
			// New dialog to enter password
			AppPasswordDialogFragment editFragment2 = new AppPasswordDialogFragment(
					actionType,
					50);
			editFragment2.setHandler(loginHandler);
			editFragment2.setView(pwdLayout, pwdCheckBox);
			editFragment2.show(getFragmentManager(), "app_pwd_dialog");
			break;
		}
	}

	/**
	 * Must be called before a stage-51 instance is shown; otherwise the default empty value is
	 * used in the comparison.
	 */
	public void setAppPwdVal(String appPwd) {
		this.appPwdHash = appPwd;
	}

	public void  setHandler(BaseLoginHandler loginHandler){
		this.loginHandler = loginHandler;
	}

	/**
	 * True checks the box and shows the layout; false unchecks it, resets the timeout label to
	 * index 2 of app_pwd_timeout_val and hides the layout.
	 */
	private void updatePrevScreen(boolean isStateEnabled) {

		if (isStateEnabled) {
			pwdCheckBox.setChecked(true);
			pwdLayout.setVisibility(View.VISIBLE);

		} else {
			pwdCheckBox.setChecked(false);
			String[] timeOutArray = getResources()
					.getStringArray(R.array.app_pwd_timeout_val);
			((TextView) pwdLayout.findViewById(R.id.esb_apppwdtimeout))
					.setText(timeOutArray[2]);
			pwdLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Method to set view in the previous screen
	 * 
	 * @param appPwdViewLayout
	 *            Linear layout with the various components
	 * @param checkBox
	 *            Checkbox corresponding to the change
	 */
	public void setView(LinearLayout appPwdViewLayout, CheckBox checkBox) {
		// onCancel tolerates a null checkbox, but performNegativeClick for 53 and 57 and
		// updatePrevScreen dereference both values, so those paths need them set.
		pwdLayout = appPwdViewLayout;
		pwdCheckBox = checkBox;
	}
}
