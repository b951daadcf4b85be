/*
 * Check box preference whose first state is read from SDMPreferences, and whose row offers a
 * long-press dialog to restore the SDMPreferences default or flip the box. onCreateView fills in
 * key, preferences and view, and the two Runnables use those fields. Opening the dialog therefore
 * depends on the view having been created first. Dialog choices are not applied at once but posted
 * to the handler, which runs them later on the thread that created this preference.
 */
package com.sap.mobile.lib.sdmuicomponents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.SDMLogger;

public class BooleanPreference extends CheckBoxPreference implements View.OnClickListener, View.OnLongClickListener {

	protected ISDMPreferences preferences;
	protected String key;
	/**
	 * Stays null when SDMPreferences has no entry for the key. setChecked is then skipped and the
	 * box keeps its inherited state.
	 */
	protected Boolean checkedValue = null;
	protected Context context;
	protected View view;

	public BooleanPreference(final Context context) {
		super(context);
		this.context = context;
	}

	public BooleanPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public BooleanPreference(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void onClick(final View view) {
		// Sends a tap on the row to the inherited CheckBoxPreference click handling, which toggles
		// the box.
		super.onClick();
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		key = getKey();
		preferences = new SDMPreferences(getContext(), new SDMLogger());
		if (preferences.containsPreference(key)) {
			try {
				checkedValue = preferences.getBooleanPreference(key);
			} catch (SDMPreferencesException e) {
				// A failed read counts as unchecked.
				checkedValue = false;
			}
		}
		if (checkedValue != null) {
			setChecked(checkedValue);
		}
		view = super.onCreateView(parent);
		view.setOnLongClickListener(this);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public boolean onLongClick(final View v) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final String[] items = new String[2];
		items[0] = "Restore defaults";
		if (isChecked()) {
			items[1] = "Unselect";
		} else {
			items[1] = "Select";
		}
		builder.setTitle("Edit preference");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				// Index 0 is "Restore defaults" and index 1 is the Select/Unselect item built
				// above.
				case 0:
					BooleanPreference.this.handler.post(resetTask);
					break;

				case 1:
					BooleanPreference.this.handler.post(toggleTask);
					break;
				}
			}
		});
		builder.create().show();
		return true;
	}

	final Runnable resetTask = new Runnable() {
		public void run() {
			// The entry is reset before it is read, so the box shows the reset value. If the read
			// fails, the box keeps its current state.
			preferences.resetPreference(key);
			try {
				setChecked(preferences.getBooleanPreference(key));
			} catch (SDMPreferencesException e) {
				e.printStackTrace();
			}
		}
	};
	final Runnable toggleTask = new Runnable() {
		public void run() {
			setChecked(!isChecked());
		}
	};
	protected final Handler handler = new Handler();
}
