/*
 * Dialog preference that edits a float in a one-line text field. onCreateDialogView builds the
 * dialog: a padded vertical LinearLayout when no dialog layout resource is set, or an inflated
 * layout otherwise. It fills the field from SharedPreferences and SDMPreferences. onDialogClosed
 * writes the parsed text to the default SharedPreferences only when the dialog is confirmed. The
 * field's context menu adds an item that resets the SDMPreferences entry and shows the result.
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

public class FloatPreference extends DialogPreference {

	protected ViewGroup dialogView;
	protected EditText editText;
	protected SharedPreferences sharedPreferences;
	protected float defaultValue;
	protected Context context;

	public FloatPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Reads android:defaultValue as a float, giving 0.0 when the attribute is absent.
		defaultValue = attrs.getAttributeFloatValue(
				"http://schemas.android.com/apk/res/android", "defaultValue",
				0.0f);

		this.context = context;
		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.context);
	}

	@Override
	protected View onCreateDialogView() {
		// 0 means no dialog layout was configured, so a plain layout is built in code.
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
		InputFilter[] filterArray = new InputFilter[1];
		// The arguments (false, true) mean unsigned input with a decimal point allowed, so "12.5"
		// can be typed.
		filterArray[0] = new DigitsKeyListener(false, true);
		editText.setFilters(filterArray);

		float value = 0;
		// If SDMPreferences lacks the key, a value stored in SharedPreferences is shown, else the
		// XML default. Otherwise a value stored in SharedPreferences under the key wins, and the
		// SDMPreferences value is only the fallback. A failed read leaves 0.
		if (!preferences.containsPreference(key)) {
			value = sharedPreferences.getFloat(key, defaultValue);
		} else {
			try {
				value = sharedPreferences.getFloat(key, preferences
						.getFloatPreference(key));
			} catch (SDMPreferencesException e) {
			}
		}
		// A stored 2 is shown as "2.0".
		editText.setText(new Float(value).toString());

		dialogView.addView(editText);

		return dialogView;
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
			// The field text must parse as a float, else nothing is saved. The digit filter keeps out
			// signs and letters.
			try {
				editor.putFloat(getKey(), Float.parseFloat(editText.getText()
						.toString()));
				editor.commit();
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Text field that adds a "Restore to default" entry to its context menu. It holds the same
	 * SDMPreferences instance and key that the dialog was built with.
	 */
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
			// The entry is reset before the lookup, so the SDMPreferences default is what gets
			// shown. If the key is then missing or unreadable, the XML default is shown instead.
			// Only the field changes, and nothing is saved until the dialog is confirmed.
			mPreferences.resetPreference(mKey);
			Float value;
			if (mPreferences.containsPreference(mKey)) {
				try {
					setText(String.valueOf(mPreferences.getFloatPreference(mKey)));
					return true;
				} catch (SDMPreferencesException e) {
					value = new Float(defaultValue);
				}
			} else {
				value = new Float(defaultValue);
			}
			setText(value.toString());
			return true;
		}

		private ISDMPreferences mPreferences;
		private String mKey;
	}
}
