/*
 * Dialog preference that edits an int in a one-line text field. The dialog view is built in code
 * or inflated from the configured layout, and the field is filled from stored values.
 * onDialogClosed saves the parsed text to the default SharedPreferences only when the dialog is
 * confirmed. The field's context menu restores the SDMPreferences default into the field without
 * saving it.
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

public class IntegerPreference extends DialogPreference {

	protected ViewGroup dialogView;
	protected EditText editText;
	protected SharedPreferences sharedPreferences;
	protected int defaultValue;
	protected Context context;

	public IntegerPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Reads android:defaultValue as an int, giving 0 when the attribute is absent.
		defaultValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "defaultValue",
				0);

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

		ISDMPreferences preferences = new SDMPreferences(context,
				new SDMLogger());
		String key = getKey();

		editText = new SDMEditText(context, preferences, key);
		editText.setSingleLine(true);
		editText.setSelectAllOnFocus(true);
		// The no-argument DigitsKeyListener lets only the digits 0 to 9 through, so a minus sign
		// cannot be typed.
		editText.setFilters(new InputFilter[] { new DigitsKeyListener() });

		int value = 0;
		// A value stored in SharedPreferences wins. When SDMPreferences has the key, its value is
		// only the fallback; otherwise the XML default is. A failed SDMPreferences read leaves 0
		// in the field.
		if (preferences.containsPreference(key)) {
			try {
				value = sharedPreferences.getInt(key, preferences
						.getIntPreference(key));
			} catch (SDMPreferencesException e) {
			}
		} else
			value = sharedPreferences.getInt(key, defaultValue);
		editText.setText(new Integer(value).toString());

		dialogView.addView(editText);

		return dialogView;
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
			try {
				// Nothing is saved if the text is empty or too large. For example, "2147483648"
				// throws NumberFormatException, and the previously stored value remains.
				editor.putInt(getKey(),
						Integer.parseInt(editText.getText().toString()));
				editor.commit();
			} catch (NumberFormatException e) {
			}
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
			// Resets the SDMPreferences entry and then shows its value. When the key is missing or
			// the read fails, it falls back to the XML default.
			mPreferences.resetPreference(mKey);
			if (mPreferences.containsPreference(mKey)) {
				try {
					setText(mPreferences.getIntPreference(mKey).toString());
					return true;
				} catch (SDMPreferencesException e) {
				}
			}
			setText(Integer.toString(defaultValue));
			return true;
		}

		private ISDMPreferences mPreferences;
		private String mKey;
	}
}
