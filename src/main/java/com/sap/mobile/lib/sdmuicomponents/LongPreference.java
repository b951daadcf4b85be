/*
 * Dialog preference that edits a long in a one-line text field. The XML default is parsed from the
 * raw attribute string and kept as a nullable Long. A missing or non-numeric default therefore
 * leaves the field empty rather than showing 0. The dialog loads from SharedPreferences and
 * SDMPreferences and saves to the default SharedPreferences when confirmed. The field's context
 * menu restores the SDMPreferences default.
 */
package com.sap.mobile.lib.sdmuicomponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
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

public class LongPreference extends DialogPreference {

	protected ViewGroup dialogView;
	protected EditText editText;
	protected SharedPreferences sharedPreferences;
	/**
	 * Null when android:defaultValue is absent or is not a valid long.
	 */
	protected Long defaultValue = null;
	protected Context context;

	public LongPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		String attributeValue = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "defaultValue");

		try {
			// Long.parseLong also throws NumberFormatException for a null string, so an absent
			// attribute ends up null too.
			defaultValue = Long.parseLong(attributeValue);
		} catch (NumberFormatException e) {
			defaultValue = null;
		}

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
		editText.setFilters(new InputFilter[] { new DigitsKeyListener() });

		Long value;
		// contains is checked first because getLong needs a primitive fallback and cannot return
		// the nullable default. For example, no stored value and no XML default gives null.
		Long valueNonSDM = sharedPreferences.contains(key) ? sharedPreferences
				.getLong(key, 0L) : defaultValue;
		// If SDMPreferences lacks the key, a value stored in SharedPreferences is shown, else the
		// XML default. Otherwise a SharedPreferences value wins over the SDMPreferences one. A
		// failed read shows 0.
		if (!preferences.containsPreference(key)) {
			value = valueNonSDM;
		} else {
			try {
				value = sharedPreferences.getLong(key, preferences
						.getLongPreference(key));
			} catch (SDMPreferencesException e) {
				value = 0L;
			}
		}
		// A null value, meaning no stored value and no usable default, is shown as an empty field.
		editText.setText(value != null ? value.toString() : "");

		dialogView.addView(editText);

		return dialogView;
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
			// The text must parse as a long, else nothing is saved. The digits-only filter excludes
			// a sign, so values from 0 to 9223372036854775807 parse.
			try {
				editor.putLong(getKey(),
						Long.parseLong(editText.getText().toString()));
				editor.commit();
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Text field with a "Restore to default" context menu entry, bound to the dialog's
	 * SDMPreferences instance and key.
	 */
	private class SDMEditText extends EditText implements
			MenuItem.OnMenuItemClickListener {
		private ISDMPreferences mPreferences;
		private String mKey;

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
			// After the SDMPreferences entry is reset, its value is shown. A missing key or failed
			// read shows the XML default instead, or an empty field when that default is null. The
			// change is not saved until the dialog is confirmed.
			mPreferences.resetPreference(mKey);
			Long value;
			if (mPreferences.containsPreference(mKey)) {
				try {
					setText(String.valueOf(mPreferences.getLongPreference(mKey)));
					return true;
				} catch (SDMPreferencesException e) {
					value = defaultValue;
				}
			} else {
				value = defaultValue;
			}
			setText(value != null ? value.toString() : "");
			return true;
		}

	}
}
