/*
 * Shows a single-choice list dialog for one of three integer storage settings (offline dataset
 * limit, personal view dataset limit, or the fallback SDK storage limit) and saves the chosen
 * value into the default SharedPreferences. newInstance stores the setting key and candidate
 * values in static fields. onCreateDialog turns these into labels, a title and a preselected row
 * found by getSelectedIndex. The Done button parses the checked label back to an integer and saves
 * it under the setting's key. When the target fragment has a view, that fragment's matching button
 * or memory usage text is also updated.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.UIUtility;

public class XCSettingsDialog extends DialogFragment{
	
	private static final String TAG = "ConnectionsListDialogFragment";
	
	private SDMLogger mLogger;
	private AlertDialog alertDialog;
	private Context mcontext;
	/**
	 * Static, so the values from the most recent newInstance call are the ones every instance
	 * reads.
	 */
	private static int[] settingsActualvalues;
	private static String whichSetting;
	public XCSettingsDialog() {
		
	}
	
	/**
	 * Must be called before the dialog is shown, because onCreateDialog reads both statics; the
	 * values should be the Constants array matching the key so that the index from
	 * getSelectedIndex points at the right row.
	 */
	public static XCSettingsDialog newInstance(String sWhichSetting, int[] iSettingsActualValues) {
		
		XCSettingsDialog f = new XCSettingsDialog();
		settingsActualvalues = iSettingsActualValues;
		whichSetting = sWhichSetting;
		return f;
	}
	
	/**
	 * A stored limit of -1 means no personal view limit, so the text is cleared and the button
	 * shows the none string. Otherwise, for a 200 MB limit at 12.5% usage, the pv_mem_usage format
	 * receives "12.5%" and "200 MB", and the button shows "200 MB".
	 */
	private void setPersonaViewMemUsageText(TextView usageMemTxtView,Button changeDatasetBtn) {
		int sharedPrefDataSetLimit = -1;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		sharedPrefDataSetLimit = sharedPreferences.getInt("personalview_dataset_limit", -1);
		if (sharedPrefDataSetLimit != -1) {
			float docSizeInPercent = FileUtility.getPersonViewUsagePercentage(getActivity().getApplicationContext());
			String sDocSizeInPercentForToast = docSizeInPercent + "%";
			String sDocSizeInMB = sharedPrefDataSetLimit + " MB";
			String finalString = String.format(getActivity().getResources().getString(
					R.string.pv_mem_usage), sDocSizeInPercentForToast, sDocSizeInMB);

			String setMemDataSetLimit = sharedPrefDataSetLimit + " MB";
					
			usageMemTxtView.setText(finalString);
			changeDatasetBtn.setText(setMemDataSetLimit);
		} else {
			usageMemTxtView.setText("");
			changeDatasetBtn.setText(R.string.none);
		}
	}
		
	/**
	 * Finds the stored value's index in the Constants array for the key by a linear search that
	 * counts misses in no. Missing keys default to 100, -1 and 50 respectively. If the stored
	 * value is not in the array, the result equals the array length, which matches no row.
	 */
	public int getSelectedIndex(String settingUsed) {
		int i = 0;
		int no = 0;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		sharedPreferences.edit();
		
		if (settingUsed.equalsIgnoreCase("xcoffline_dataset_limit")) {
			int sharedPrefDataSetLimit = sharedPreferences.getInt(settingUsed, 100);
			for(i=0; i < Constants.XC_SETTING_OFFLINE_DATASET_VALUES.length; i++) {
				if(Constants.XC_SETTING_OFFLINE_DATASET_VALUES[i] == sharedPrefDataSetLimit) {
					break;
				} 
				no++;
			}
			return no;
			
		} else if (settingUsed.equalsIgnoreCase("personalview_dataset_limit")) {
			int sharedPrefDataSetLimit = sharedPreferences.getInt(settingUsed, -1);
			
			for(i=0; i < Constants.PV_SETTING_OFFLINE_DATASET_VALUES.length; i++) {
				if(Constants.PV_SETTING_OFFLINE_DATASET_VALUES[i] == sharedPrefDataSetLimit) {
					break;
				} 
				no++;
			}
			return no;
		} else {
			int sharedPrefDataSetLimit = sharedPreferences.getInt(settingUsed, 50);
			for(i=0; i < Constants.XC_SETTING_SDK_STORAGE_VALUES.length; i++) {
				if(Constants.XC_SETTING_SDK_STORAGE_VALUES[i] == sharedPrefDataSetLimit) {
					break;
				} 
				no++;
			}
			return no;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			dismiss();
		}

		super.onCreate(savedInstanceState);
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Context dialogContext;
		if (UIUtility.isGingerBread())
			dialogContext = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		else
			dialogContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		mLogger = SDMLogger.getInstance(getActivity());
		mcontext = getActivity().getApplicationContext();
		mLogger.i(TAG, "Connectionlist dialog started from Home menu");

		LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View optionsView = inflater.inflate(R.layout.xc_settings_dialog_layout, null);
		
		// Labels must match the parsing in the Done handler: SDK storage and personal view values
		// get a four-character " MB " suffix, -1 in the personal view list becomes the none
		// string, and offline dataset values are bare numbers.
		String[] settingsStringValues = new String[settingsActualvalues.length];
		
		if(whichSetting.equals("xcsdk_storage_limit")) {
			for( int i=0; i< settingsActualvalues.length; i++) {
				settingsStringValues[i]= settingsActualvalues[i] + " MB ";
			}
		} else if (whichSetting.equals("personalview_dataset_limit")) {
			for( int i=0; i< settingsActualvalues.length; i++) {
				if(settingsActualvalues[i] == -1) {
					settingsStringValues[i]= getActivity().getResources().getString(R.string.pv_setting_limit_none);		
				} else {
					settingsStringValues[i]= settingsActualvalues[i] + " MB ";
				}
				
			}
		} else {
			for( int i=0; i< settingsActualvalues.length; i++) {
				settingsStringValues[i]= "" + settingsActualvalues[i];
			}
		}
		
		TextView dialogTitle = (TextView)optionsView.findViewById(R.id.xc_settings_header);

		if (whichSetting.equalsIgnoreCase("xcoffline_dataset_limit")) {
			
			dialogTitle.setText(getActivity().getResources().getString(R.string.xc_offline_dataset));
		} else if(whichSetting.equalsIgnoreCase("personalview_dataset_limit")) {
			dialogTitle.setText(getActivity().getResources().getString(R.string.pv_setting));
		} else {
			dialogTitle.setText(getActivity().getResources().getString(R.string.xc_sdk_storage));
		}
		
		ArrayAdapter<String> alist = new ArrayAdapter<String>(getActivity(), R.layout.dialog_single_choice_items, settingsStringValues);
		final ListView listView = (ListView) optionsView.findViewById(R.id.xc_settings_list);
		
		listView.setAdapter(alist);
		int preSelectedIndex = getSelectedIndex(whichSetting);
		
		// Single choice mode lets getCheckedItemPosition in the Done handler report the row that
		// was picked.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
		builder.setView(optionsView);
		
		Button cancel = (Button) optionsView.findViewById(R.id.xcsettings_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		Button done = (Button) optionsView.findViewById(R.id.xcsettings_done);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checked label is turned back into the value it was built from; for "250 MB "
				// the length is 7 and substring(0, 3) yields 250.
				Object selectedItem = listView.getAdapter().getItem(listView.getCheckedItemPosition());
				int iTxtLength = selectedItem.toString().length();
				
				// Offline dataset labels are bare numbers, so the whole label is parsed.
				if (whichSetting.equals("xcoffline_dataset_limit")) {
					 String sSelectedItem = selectedItem.toString();
					 sSelectedItem = sSelectedItem.substring(0, iTxtLength);
					 int value = Integer.parseInt(sSelectedItem);
					 setXCSettings(value, "xcoffline_dataset_limit");
					 // Technically the owner is the Parent fragment
					 if(getTargetFragment() != null && getTargetFragment().getView() != null) { 
						 Button changeDataSetBtn = (Button)getTargetFragment().getView().findViewById(R.id.esb_change_offline_data_set);
						 changeDataSetBtn.setText(String.valueOf(value));
					 }
				} else if (whichSetting.equals("personalview_dataset_limit")) {
					int sValue = -1;
					
					// The none label maps back to -1, the no-limit value that
					// setPersonaViewMemUsageText checks for.
					if (selectedItem.toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.pv_setting_limit_none))) {
						sValue = -1;
					} else {
						sValue = Integer.parseInt(selectedItem.toString().substring(0, iTxtLength - 4)); // 4 is the length of the " MB " suffix
					}
					setPVSettings(sValue, "personalview_dataset_limit");
					
					// The target fragment is updated only when both it and its view exist; the
					// preference is saved either way.
					if(getTargetFragment() != null && getTargetFragment().getView() != null) {
						TextView usageMemTxtView = (TextView) getTargetFragment().getView().findViewById(R.id.txt_used_memory);
						Button changeDatasetBtn = (Button) getTargetFragment().getView().findViewById(R.id.esb_change_storage);
						setPersonaViewMemUsageText(usageMemTxtView, changeDatasetBtn);
					}
				} else {
					 String sSelectedItem = selectedItem.toString();
					 sSelectedItem = sSelectedItem.substring(0, (iTxtLength - 4));
					 int value = Integer.parseInt(sSelectedItem);
					 setXCSettings(value, "xcsdk_storage_limit");
					 // Technically the owner is the Parent fragment
					 if(getTargetFragment() != null && getTargetFragment().getView() != null) {
						 Button changeSdkOfflineBtn = (Button)getTargetFragment().getView().findViewById(R.id.esb_change_sdk_offline);
						 changeSdkOfflineBtn.setText(String.valueOf(value) + " MB");
					 }
				}
				alertDialog.dismiss();
			}
		});
		// show() builds and displays the dialog and fills alertDialog, which both button listeners
		// dismiss. The preselected row is checked afterwards, once the list has its adapter.
		alertDialog =  builder.show();
		//Code to check the selected button
		listView.setItemChecked(preSelectedIndex, true);
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}
	
	/**
	 * Writes with commit(), which saves synchronously, so the new value is in place before the
	 * target fragment's usage text is read back from the preferences.
	 */
	public void setPVSettings(int offlineDataSet, String prefKey) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		Editor edit = sharedPreferences.edit();
		edit.putInt(prefKey, offlineDataSet);
		edit.commit();
	}
	
	/**
	 * Performs the same write as setPVSettings, here for the offline dataset and SDK storage keys.
	 */
	public void setXCSettings(int offlineDataSet, String prefKey) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		Editor edit = sharedPreferences.edit();
		edit.putInt(prefKey, offlineDataSet);
		edit.commit();
	}
}
