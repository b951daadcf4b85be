/*
 * Dialog preference that edits a free-form string. onCreateDialogView builds the dialog view in
 * code or from the configured layout, and fills a one-line text field from SharedPreferences and
 * SDMPreferences. onDialogClosed stores the field's text unchanged in the default
 * SharedPreferences when the dialog is confirmed. The field's context menu resets the
 * SDMPreferences entry and shows its value.
 */
package com.sap.mobile.lib.sdmuicomponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.SDMLogger;

public class StringPreference extends DialogPreference {

	protected ViewGroup dialogView;
	protected EditText editText;
	protected SharedPreferences sharedPreferences;
	protected String defaultValue = "";
	protected Context context;

	public StringPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Replaces the field initializer, and is null when android:defaultValue is absent.
		defaultValue = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "defaultValue");
		this.context = context;
		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.context);
	}

	@Override
	protected View onCreateDialogView() {
		int layoutResource = getDialogLayoutResource();
		if (layoutResource == 0) {
			dialogView = new LinearLayout(context);
			((LinearLayout) dialogView).setOrientation(LinearLayout.VERTICAL);
			dialogView.setPadding(10, 10, 10, 10);
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			dialogView = (ViewGroup) inflater.inflate(layoutResource, null);
		}

		String key = getKey();
		ISDMPreferences preferences = new SDMPreferences(context,
				new SDMLogger());
		editText = new SDMEditText(context, preferences, key);
		editText.setSingleLine(true);
		editText.setSelectAllOnFocus(true);

		// This value is used when SDMPreferences lacks the key; the branch below replaces it
		// otherwise.
		String value = sharedPreferences.getString(key, defaultValue);
		// If SDMPreferences lacks the key, a value stored in SharedPreferences is shown, else the
		// XML default. Otherwise SharedPreferences wins. A failed SDMPreferences read shows an
		// empty field.
		if (preferences.containsPreference(key)) {
			try {
				value = sharedPreferences.getString(key, preferences
						.getStringPreference(key));
			} catch (SDMPreferencesException e) {
				value = "";
			}
		}
		editText.setText(value);

		dialogView.addView(editText);

		return dialogView;
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
			// The text is not validated, so whatever the field holds, including an empty string,
			// is saved.
			editor.putString(getKey(), editText.getText().toString());
			editor.commit();
		}
	}

	private class SDMEditText extends EditText implements
			MenuItem.OnMenuItemClickListener {

		public SDMEditText(final Context context,
				final ISDMPreferences preferences, final String key) {
			super(context);
			mPreferences = preferences;
			mKey = key;
		}

		@Override
		protected void onCreateContextMenu(final ContextMenu menu) {
			super.onCreateContextMenu(menu);
			menu.add("Restore to default").setOnMenuItemClickListener(this);
		}

		public boolean onMenuItemClick(final MenuItem item) {
			// The entry is reset first, so the SDMPreferences default is what gets shown. With no
			// entry or a failed read, the XML default is shown. Nothing is saved until the dialog
			// is confirmed.
			mPreferences.resetPreference(mKey);
			if (mPreferences.containsPreference(mKey)) {
				try {
					setText(mPreferences.getStringPreference(mKey).toString());
					return true;
				} catch (SDMPreferencesException e) {
				}
			}
			setText(defaultValue);
			return true;

		}

		private ISDMPreferences mPreferences;

		private String mKey;
	}
}
