/*
 * Builds one page of an app settings screen, picked by the integer "option" argument: general
 * options, theme choice, quick guide launcher, log management, dashboard storage limits, about
 * information, or a placeholder text. Each page binds its widgets to keys in the default
 * SharedPreferences and writes the new value on each click, or opens a dialog fragment that
 * targets this fragment for values chosen from a list. The log page reads the files mobilogger1
 * and mobilogger2 under the "shared" files directory and prefixes device and build details. It
 * then either shows the text in a dialog or copies it into one file that is shared through a
 * FileProvider with an email chooser. The connection database adapter opened in onCreateView is
 * closed in onDestroy.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsDetailFragment extends Fragment {

	/**
	 * Built in onCreateView from the package name and class name, so it stays null until the view
	 * is first created.
	 */
	private String TAG = null;
	/**
	 * Assigned only when the general page (option 0) is built; null on every other page.
	 */
	private CheckBox workOfflineToggle = null;
	private Switch autoUpdateToggle = null;
	private ListView lView;
	/**
	 * Created for every page in onCreateView and used only by fillData; onDestroy closes it.
	 */
	private ConnectionDbAdapter dbHelper;
	private SDMLogger mLogger;

	/**
	 * Computed once in onCreateView from the stored "mobiloggerdb" level and used only to set the
	 * log page's initial state.
	 */
	private boolean isLogEnabled;

	/**
	 * Inflates the layout for the page given by the "option" argument and wires its listeners. The
	 * values read from preferences here are snapshots taken at creation and used only to set the
	 * widgets' first state.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = null;

		// Lock to portrait unless running on a tablet
		if (!UIUtility
				.isHoneycombTablet(this.getActivity().getApplicationContext())) {
			getActivity()
					.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The theme is applied to the hosting activity, not only to this fragment's view.
		getActivity().setTheme(android.R.style.Theme_Holo_Light);
		final SharedPreferences sharedPreferences = PreferenceManager.
				getDefaultSharedPreferences(getActivity());
		final boolean workOffline = sharedPreferences.getBoolean(
				"manual_work_offline", false);
		final boolean auto_update = sharedPreferences.getBoolean(
				"bi_auto_update", false);
		
		// Logging counts as on for any stored level above NONE. The toggle below stores DEBUG when
		// enabling and NONE when disabling.
		if (sharedPreferences.getInt("mobiloggerdb", SDMLogger.NONE) > SDMLogger.NONE){
			isLogEnabled = true;
		}else {
			isLogEnabled = false;
		}
					
		// With no arguments, index stays 0, so the general page is shown.
		Bundle data = getArguments();

		TAG = getActivity().getPackageName() + "." + getClass().getName()
				+ " :::: ";
		
		// The start message goes through the instance obtained with the activity. The field is
		// then reassigned from the application context, and every listener below logs through that
		// instance.
		mLogger = SDMLogger.getInstance(getActivity());
		mLogger.i(TAG, "SettingsDetailFragment started");
		
		mLogger = SDMLogger.getInstance(this.getActivity().getApplicationContext());
		int index = 0;
		if (data != null)
		{
			index = getArguments().getInt("option");
		}

		

		dbHelper = new ConnectionDbAdapter(this.getActivity()
				.getApplicationContext());

		// Page indexes: 0 general, 1 theme, 2 quick guide, 3 logs, 4 dashboard storage limits, 5
		// about; any other value falls to the default placeholder.
		switch (index) {
		case 0:
			view = inflater.inflate(R.layout.general_settings_layout, null);
			workOfflineToggle = (CheckBox) view
					.findViewById(R.id.work_offline_toggle);
			// Only the true case is set here; when false the box keeps its state from the layout.
			if (workOffline) {
				workOfflineToggle.setChecked(true);
			}

			// Both "work_offline" and "manual_work_offline" get the same value. This page reads
			// "manual_work_offline" for its initial state, while getAppDetailsText reports
			// "work_offline". The setChecked calls only reassert the state the tap has already
			// produced.
			workOfflineToggle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (workOfflineToggle.isChecked()) {
						mLogger.i(TAG, "WorkOffline options is selected");
						workOfflineToggle.setChecked(true);
						savePreferences("work_offline", true);
						savePreferences("manual_work_offline", true);
					} else {
						mLogger.i(TAG, "WorkOffline options is selected");
						workOfflineToggle.setChecked(false);
						savePreferences("work_offline", false);
						savePreferences("manual_work_offline", false);
					}

				}
			});
			// Fills and wires the application password section of the same layout.
			setupPasswordLayout(view);

			// Labels the memory text and the storage button from "personalview_dataset_limit"; see
			// setPersonaViewMemUsageText for the unset case.
			setPersonaViewMemUsageText(
					(TextView) view.findViewById(R.id.txt_used_memory),
					(Button) view.findViewById(R.id.esb_change_storage));

			// Captured because inside the anonymous listener "this" refers to the listener, and
			// the dialog needs this fragment as its target.
			final SettingsDetailFragment thisFragment = this;

			Button offlineDataSetStorageButton = (Button) view
					.findViewById(R.id.esb_change_storage);

			offlineDataSetStorageButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog gets the preference key to edit and the list of allowed
							// values; the target request code is -1.
							DialogFragment newFragment = XCSettingsDialog
									.newInstance(
											"personalview_dataset_limit",
											Constants.PV_SETTING_OFFLINE_DATASET_VALUES);
							newFragment.setTargetFragment(thisFragment, -1);
							newFragment.show(getFragmentManager(), "dialog");

						}
					});

			autoUpdateToggle = (Switch) view.findViewById(R.id.bi_auto_update_toggle);
			// Set before the change listener is attached, so restoring the stored value does not
			// trigger a save.
			autoUpdateToggle.setChecked(auto_update);
			
			final LinearLayout autoUpdateAdditionalLayout = (LinearLayout)view.findViewById(R.id.bi_auto_update_additional_layout);
			final CheckBox autoUpdateWifiTick = (CheckBox) view.findViewById(R.id.tick_bi_auto_update_wifi);
			final CheckBox autoUpdateWifiCellularTick = (CheckBox) view.findViewById(R.id.tick_bi_auto_update_wifi_cellular);
			
			final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// When the key is missing, the default equals the Wi-Fi-only value, so the Wi-Fi box
			// starts checked. A stored value matching neither string leaves both boxes as the
			// layout defines them.
			String wifi_setting_str = sharedPref.getString("bi_auto_update_wifi", "bi_auto_update_wifi");
			// One editor is shared by both network tick listeners; each click commits its own put.
			final Editor editor = sharedPref.edit();
			// The network choice layout is shown only on devices that report the telephony
			// feature.
			final boolean hasTelephony = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			
			if ("bi_auto_update_wifi".equalsIgnoreCase(wifi_setting_str)) {
				autoUpdateWifiTick.setChecked(true);
				autoUpdateWifiCellularTick.setChecked(false);
			} else if ("bi_auto_update_wifi_cellular_data".equalsIgnoreCase(wifi_setting_str)) {
				autoUpdateWifiCellularTick.setChecked(true);
				autoUpdateWifiTick.setChecked(false);
			}
			
			if (auto_update && hasTelephony) {
				autoUpdateAdditionalLayout.setVisibility(View.VISIBLE);
			}
			
			// Unlike the click listeners elsewhere, a checked-change listener also fires on
			// programmatic changes made after this point.
			autoUpdateToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (autoUpdateToggle.isChecked()) {
						
						if (hasTelephony) {
							autoUpdateAdditionalLayout.setVisibility(View.VISIBLE);
						}
						// After it is switched on, the toggle is disabled and re-enabled 100 ms
						// later by a runnable posted on the handler of the current (UI) thread's
						// looper, so a second tap within that window is ignored.
						autoUpdateToggle.setEnabled(false);
						Runnable rb = new Runnable() {
							@Override
							public void run() {
								autoUpdateToggle.setEnabled(true);
							}
							
						};
						
						new Handler().postDelayed(rb, 100);
					}
					else {
						// Switching off only hides the network choice; the stored
						// "bi_auto_update_wifi" value is kept for the next time.
						autoUpdateAdditionalLayout.setVisibility(View.GONE);
					}
					// The state is saved for both directions, after the visibility change.
					savePreferences("bi_auto_update", autoUpdateToggle.isChecked());
				}
				
			});
			
			// The two network boxes act as radio buttons: each click checks the tapped box and
			// clears the other, so tapping an already checked box keeps it checked.
			view.findViewById(R.id.tick_bi_auto_update_wifi).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					autoUpdateWifiTick.setChecked(true);
					autoUpdateWifiCellularTick.setChecked(false);
					editor.putString("bi_auto_update_wifi", "bi_auto_update_wifi");
					editor.commit();
				}
			});
			
			view.findViewById(R.id.tick_bi_auto_update_wifi_cellular).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					autoUpdateWifiCellularTick.setChecked(true);
					autoUpdateWifiTick.setChecked(false);
					editor.putString("bi_auto_update_wifi", "bi_auto_update_wifi_cellular_data");
					editor.commit();
				}
			});
			
			break;

		case 1:
			// Theme page; "theme" holds 0 for the i box and 1 for the g box.
			view = inflater.inflate(R.layout.theme_select_layout, null);
			final CheckBox i_tick = (CheckBox) view.findViewById(R.id.i_tick);
			final CheckBox g_tick = (CheckBox) view.findViewById(R.id.g_tick);

			// setting defaults
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
			int theme = settings.getInt("theme", 0);
			final Editor ttheme = settings.edit();

			// A stored value other than 0 or 1 leaves both boxes in their layout state.
			switch (theme) {
			case 0:
				i_tick.setChecked(true);
				g_tick.setChecked(false);
				break;

			case 1:
				g_tick.setChecked(true);
				i_tick.setChecked(false);
				break;
			
			}

			// Same radio behaviour as the network boxes: the tapped box stays checked and its
			// index is committed at once.
			view.findViewById(R.id.i_tick).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					i_tick.setChecked(true);
					g_tick.setChecked(false);
					ttheme.putInt("theme", 0);
					ttheme.commit();
				}

			});

			view.findViewById(R.id.g_tick).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					g_tick.setChecked(true);
					i_tick.setChecked(false);
					ttheme.putInt("theme", 1);
					ttheme.commit();
				}

			});

			break;

		case 2:
			view = inflater.inflate(R.layout.quick_ref_launch, null);
			// The button opens QuickRefActivity through the application context.
			Button b = (Button) view.findViewById(R.id.quickref_launchbutton);
			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {						
					mLogger.d(TAG, "Showing Quick Guide");
					Intent in = new Intent(SettingsDetailFragment.this
							.getActivity().getApplicationContext(),
							QuickRefActivity.class);
					// Flag is set, so that activity knows the source from
					// where it is launched.
					in.putExtra("From", true);
					startActivity(in);
				}
			};
			b.setOnClickListener(onClickListener);
			break;

		case 3:
			// Log page: a toggle for the logging level plus a group of send, view and clear
			// actions shown only while logging is on.
			view = inflater.inflate(R.layout.logs_settings, null);

			final CheckBox logToggle = (CheckBox) view
					.findViewById(R.id.enable_log_toggle);
			final View sendClearGroup = view
					.findViewById(R.id.sendclearlog_group);

			// isLogEnabled is not updated by later taps, so after inflation the group's visibility
			// is changed directly by the toggle listener.
			if ( isLogEnabled ) {
				logToggle.setChecked(true);
				sendClearGroup.setVisibility(View.VISIBLE);
			} else {
				logToggle.setChecked(false);
				sendClearGroup.setVisibility(View.GONE);
			}

			// Enabling stores DEBUG, which is above NONE, so it reads as enabled on the next
			// start.
			logToggle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Editor edit = PreferenceManager.getDefaultSharedPreferences(
							SettingsDetailFragment.this.getActivity().getApplicationContext()).edit();
					if (logToggle.isChecked()) {

						edit.putInt("mobiloggerdb",  SDMLogger.DEBUG);
						edit.commit();
						logToggle.setChecked(true);
						sendClearGroup.setVisibility(View.VISIBLE);
					} else {

						// The remove and the put share one commit. The key ends at NONE, which reads
						// as disabled on the next start.
						edit.remove("mobiloggerdb");
						edit.putInt("mobiloggerdb",  SDMLogger.NONE);
						edit.commit();

						mLogger.d(TAG,"LOG Level None is selected");
						sendClearGroup.setVisibility(View.GONE);
					}
					// The box is re-synced from the stored level. Both editors write to the
					// default preferences file, so this read through the creation-time instance
					// sees the value just committed.
					if (sharedPreferences.getInt("mobiloggerdb", SDMLogger.NONE) > SDMLogger.NONE)
						logToggle.setChecked(true);
					else
						logToggle.setChecked(false);

				}
			});
			TextView sendLog = (TextView) view.findViewById(R.id.logger_sendlog);
			// With neither log file present, a "NOLOGSTOSEND" alert is shown instead of the email
			// chooser.
			sendLog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isLogFileExists())
						sendLogReport();
					else {		
						OfflineAlertDialogFragment dialogFragment= OfflineAlertDialogFragment.newInstance("NOLOGSTOSEND", false);
						dialogFragment.show(
								SettingsDetailFragment.this.getFragmentManager(),
								"dialog");
					}

				}
			});

			TextView viewTheLogs = (TextView) view 
					.findViewById(R.id.logger_viewthelogs);
			// View shows the log dialog when a file exists, otherwise a NoLogsDialog titled with
			// view_log.
			viewTheLogs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isLogFileExists())
						viewLogReport();
					else{

						NoLogsDialog logdialogfragment = NoLogsDialog.newInstance(
								R.string.view_log, 3,
								0, SettingsDetailFragment.this.getActivity().getApplication());
						
						logdialogfragment.show(
								SettingsDetailFragment.this.getFragmentManager(),
								"dialog");
					}
				}
			});

			TextView clearThelogs = (TextView) view
					.findViewById(R.id.logger_clearlog);
			// This fragment does not delete files itself; clearing goes through the NoLogsDialog,
			// which is opened only when a log file exists.
			clearThelogs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (isLogFileExists()){
					
						NoLogsDialog logdialogfragment = NoLogsDialog.newInstance(
								R.string.log_title,
								2,
								1, SettingsDetailFragment.this.getActivity().getApplication());						
						logdialogfragment.show(
								SettingsDetailFragment.this.getFragmentManager(),
								"dialog");
					}
					else {
						OfflineAlertDialogFragment dialogFragmentLogs= OfflineAlertDialogFragment.newInstance("NOLOGS", false);
						dialogFragmentLogs.show(
								SettingsDetailFragment.this.getFragmentManager(),
								"dialog");
					}

				}
			});
			break;

		case 4:
			// Dashboard storage page with two limit buttons, "xcoffline_dataset_limit" and
			// "xcsdk_storage_limit", each opening the list dialog for its own key.
			view = inflater.inflate(R.layout.xc_settings_layout, null);

			final Button change_offline_data_set = (Button) view
					.findViewById(R.id.esb_change_offline_data_set);

			// Labels the button with the current value; this key gets no " MB" suffix.
			setDashboardSetting(change_offline_data_set,
					"xcoffline_dataset_limit");
			final SettingsDetailFragment thisFragment1 = this;

			change_offline_data_set.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DialogFragment newFragment = XCSettingsDialog.newInstance(
							"xcoffline_dataset_limit",
							Constants.XC_SETTING_OFFLINE_DATASET_VALUES);
					newFragment.setTargetFragment(thisFragment1, -1);
					newFragment.show(getFragmentManager(), "dialog");

				}
			});

			final Button butn_change_sdk_offline = (Button) view
					.findViewById(R.id.esb_change_sdk_offline);

			setDashboardSetting(butn_change_sdk_offline, "xcsdk_storage_limit");

			OnClickListener onClickListener2 = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DialogFragment newFragment = XCSettingsDialog.newInstance(
							"xcsdk_storage_limit",
							Constants.XC_SETTING_SDK_STORAGE_VALUES);
					newFragment.setTargetFragment(thisFragment1, -1);
					newFragment.show(getFragmentManager(), "dialog");

				}
			};
			butn_change_sdk_offline.setOnClickListener(onClickListener2);

			break;

		case 5:
			// About page: build number, legal text and, when the user has agreed, the privacy
			// statement.
			view = inflater.inflate(R.layout.about_layout, null);
			TextView buildView = (TextView) view.findViewById(R.id.txt_build_num);
			Button eulabutton = (Button) view.findViewById(R.id.show_legal_button);
			Button ccslButton = (Button) view.findViewById(R.id.show_ccsl_button);

			// The privacy button appears only when Utility.hasUserAgreedtoCCSL returns true.
			if (Utility.hasUserAgreedtoCCSL(getActivity()
					.getApplicationContext())) {
				ccslButton.setVisibility(View.VISIBLE);
			} else {
				ccslButton.setVisibility(View.GONE);
			}
			
			// The label is the first trimmed line of version.txt followed by " (first trimmed line
			// of changelist.txt)". For example, "7.1 " and "4521" give "7.1 (4521)". An asset that
			// reports zero available bytes is replaced by the matching string resource.
			try {
				// Get the file from the asset directory
				InputStream bldNumStream = getResources().getAssets().open(
						"version.txt");
				String buildstr;
				if (bldNumStream.available() != 0) {
					buildstr = new BufferedReader(new InputStreamReader(
							bldNumStream, "UTF-8")).readLine();
					// A null first line leaves the label as the layout defines it; the change list
					// part is still appended below.
					if (buildstr != null) {
						buildstr = buildstr.trim();
						buildView.setText(buildstr);
					}
				} else {
					buildstr = getResources().getString(
							R.string.buildNumber);
					buildView.setText(buildstr);
				}
				bldNumStream.close();

				StringBuilder buildNumberBuilder = new StringBuilder();

				InputStream changeListNumberStream = getResources()
				.getAssets().open("changelist.txt");
				if (changeListNumberStream.available() != 0) {
					String changeListNo = new BufferedReader(
							new InputStreamReader(changeListNumberStream,
									"UTF-8")).readLine();
					if (changeListNo != null) {
						buildNumberBuilder.append(" ").append("(")
						.append(changeListNo.trim()).append(")");
					}
				} else {

					buildNumberBuilder.append(" ").append("(")
					.append(getResources().getString(
							R.string.changeListNumber)).append(")");
				}

				changeListNumberStream.close();
				buildView.append(buildNumberBuilder.toString());
			} catch (FileNotFoundException e) {
				StringBuilder buildNumberBuilder = new StringBuilder();
				buildNumberBuilder
				.append(getResources().getString(
						R.string.buildNumber))
				.append(" ")
				.append("(")
				.append(getResources().getString(
						R.string.changeListNumber)).append(")");
				buildView.setText(buildNumberBuilder.toString());
			} catch (IOException e) {
				StringBuilder buildNumberBuilder = new StringBuilder();
				buildNumberBuilder
				.append(getResources().getString(
						R.string.buildNumber))
				.append(" ")
				.append("(")
				.append(getResources().getString(
						R.string.changeListNumber)).append(")");
				buildView.setText(buildNumberBuilder.toString());
			}
			// One builder is reused for every tap; each tap inflates a fresh legal view, sets it
			// on the builder and show() creates a new dialog.
			final AlertDialog.Builder EULAbuilder = new AlertDialog.Builder(getActivity());
			
			// The single button is labelled ok and only cancels the dialog.
			EULAbuilder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			eulabutton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					
					View eulaView = inflater.inflate(R.layout.legal_mobi, null);

					String strEULA = SettingsDetailFragment.this.getString(R.string.eula_mobi);
					String strEULATitle = SettingsDetailFragment.this.getString(R.string.eula_title);

					TextView eulaText = (TextView) eulaView.findViewById(R.id.mobi_eulatext);
					eulaText.setText(Html.fromHtml(strEULA));

					EULAbuilder.setView(eulaView);
					EULAbuilder.setTitle(strEULATitle);
					EULAbuilder.show();
					
					
				}
			});
			
			final AlertDialog.Builder CCSLbuilder = new AlertDialog.Builder(getActivity());
			
			CCSLbuilder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});


			ccslButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new privacy view is inflated on each tap, so a view already attached to an
					// earlier dialog is not given to the new one.
					View ccslView = inflater.inflate(
							R.layout.about_privacy_layout, null);
					
					String strPrivacy = SettingsDetailFragment.this.getString(R.string.privacy_mobi);
					String strPrivacyTitle = SettingsDetailFragment.this.getString(R.string.privacy_statement_title);
					
					TextView privacyText = (TextView) ccslView.findViewById(R.id.mobi_privacytext);
					// The last setText wins, so the view ends up with privacy_mobi rendered from
					// HTML; the title string goes to the dialog title below.
					privacyText.setText(getString(R.string.privacy_statement_title));
					privacyText.setText(Html.fromHtml(getString(R.string.privacy_mobi)));
					privacyText.setBackgroundColor(getResources().getColor(R.color.white));
					// setPadding takes pixels, not density-independent units.
					privacyText.setPadding(20, 10, 15, 10);
					privacyText.setText(Html.fromHtml(strPrivacy));

					CCSLbuilder.setView(ccslView);
					CCSLbuilder.setTitle(strPrivacyTitle);
					CCSLbuilder.show();
					
					
				}
			});
			break;

		default:
			// Indexes outside 0 to 5 get a plain white TextView with placeholder text instead of
			// an inflated layout.
			TextView tview = new TextView(this.getActivity());
			view = tview;
			tview.setText("Click on Connections!!");
			tview.setBackgroundColor(getResources().getColor(R.color.purewhite));
			break;
		}
		return view;
	}
	

    /** 
     * Return the app details, build number, server version, android version, api level, 
     * manufacturer etc... to log file as string
     */
    private String getAppDetailsText() {
        // Example header: "Android Version: 13/  api level 33", "Device: model / maker", then the
        // version, build, install type, work offline and server version lines, each ending in a
        // newline, then a dashed separator and a blank line.
        StringBuilder appDet = new StringBuilder();
        
        String ver = "Android Version: " +Build.VERSION.RELEASE + "/"+"  api level " +Build.VERSION.SDK_INT;
        String device = "Device: " + Build.MODEL + " / " + Build.MANUFACTURER;
        String build = "Application Build: " +getBuildNumber();
        String version = "Application Version: " + getString(R.string.versionNumber);

        // The cast requires the application context to be a MobiContext. The Boolean is unboxed in
        // the if below.
        Boolean isUpgrade  =  ((MobiContext)getActivity().getApplicationContext()).getMobiDbHelper().isUpgrade();
        String upgrade = "Installation type: ";
        
        if (isUpgrade)
        {
        	upgrade = upgrade  + "Upgrade ";
        }
        else
        {
        	upgrade = upgrade  + "New";
        }

        // A null product version becomes empty, so the server line ends right after the colon.
        String bodsVersion = ((MobiContext)(getActivity().getApplicationContext())).getProductVersion();
        if (bodsVersion == null)  bodsVersion = "";
        String bodsVerInfo = "Example Analytics server version :" + bodsVersion;

    	// Reports "work_offline", the key the general page's toggle writes together with
    	// "manual_work_offline".
    	boolean offline = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("work_offline", false);
    	String strWorkOffline = "Work Offline: " + Boolean.valueOf(offline).toString();

        appDet.append(ver + "\n");
        appDet.append(device +"\n");
        appDet.append(version + "\n");
        appDet.append(build + "\n");
        appDet.append(upgrade + "\n");
        appDet.append(strWorkOffline + "\n");
        appDet.append(bodsVerInfo + "\n");
        
        appDet.append("-----------------------------" + "\n\n");
        
		return appDet.toString();
    }
    
    /**
     * Return the Application Build number
     */
    private String getBuildNumber(){
        
        // Same lookup as the about page, returned as a string. With both assets present it yields
        // "build (changelist)". When an asset can't be opened, the resource pair "buildNumber
        // (changeListNumber)" is appended to whatever the builder already holds.
        StringBuilder buildNumberBuilder = new StringBuilder();

        try {
            // Get the file from the asset directory
            InputStream bldNumStream = this.getResources().getAssets().open("version.txt");
            String buildstr;
            // Zero available bytes is treated as an empty asset and the resource value is used
            // instead.
            if (bldNumStream.available() != 0) {
                buildstr = (new BufferedReader(new InputStreamReader(bldNumStream, "UTF-8"))).readLine();
                if (buildstr != null) {
                    buildstr = buildstr.trim();
                    buildNumberBuilder.append(buildstr);
                }
            } else {
                buildstr = this.getResources().getString(R.string.buildNumber);
                buildNumberBuilder.append(buildstr);
            }
            bldNumStream.close();

            StringBuilder changeListBuilder = new StringBuilder();
            InputStream changeListNumberStream = this.getResources().getAssets()
                    .open("changelist.txt");

            if (changeListNumberStream.available() != 0) {
                String changeListNo = (new BufferedReader(new InputStreamReader(
                        changeListNumberStream, "UTF-8"))).readLine();
                if (changeListNo != null) {
                    changeListBuilder.append(" ").append("(")
                            .append(changeListNo.trim()).append(")");
                }
            } else {

                changeListBuilder.append(" ").append("(")
                        .append(getResources().getString(R.string.changeListNumber))
                        .append(")");
            }

            changeListNumberStream.close();
            buildNumberBuilder.append(changeListBuilder.toString());
        } catch (FileNotFoundException e) {
            buildNumberBuilder
                    .append(this.getResources().getString(R.string.buildNumber))
                    .append(" ").append("(")
                    .append(this.getResources().getString(R.string.changeListNumber))
                    .append(")");
        } catch (IOException e) {
            buildNumberBuilder
                    .append(this.getResources().getString(R.string.buildNumber))
                    .append(" ").append("(")
                    .append(this.getResources().getString(R.string.changeListNumber))
                    .append(")");
        }

                
        return buildNumberBuilder.toString();
    }
    
    /**
     * This will return true if log file(s) exists else false
     */
    private boolean isLogFileExists() {

		// Returns false when the "shared" directory is missing, and true when at least one of
		// mobilogger1 or mobilogger2 exists, whatever its size.
		File log_path = new File(this.getActivity().getApplicationContext()
				.getFilesDir(), "shared");

		if (!log_path.exists()){
			return false;
		}

		File f1 = new File(log_path, "mobilogger1");
		File f2 = new File(log_path, "mobilogger2");
		
		if(f1.exists()){
			return true;
		}
		if(f2.exists()){
			return true;
		}

		return false;
	}

    /**
    * This method will read from the 'from' log file and append to the 'to' file
    */
   private void readAndWritetoFile(File from, File to) {
       
       // The output starts with the app details header, then each line of "from" is added after a
       // newline. If reading fails partway, the header and the lines read so far are still
       // written.
       String temp = getAppDetailsText();

       try {
           BufferedReader reader = new BufferedReader(new FileReader(from));

           String eachline;
           while ((eachline = reader.readLine()) != null) {
               temp = (temp + "\n" + eachline);
           }
           reader.close();
       } catch (IOException ef) {
           Arrays.toString(ef.getStackTrace());
       }

       try {

           // The second argument opens "to" in append mode, so a caller that wants a fresh copy
           // must delete the file first, as sendLogReport does.
           final FileOutputStream fileOutputStream = new FileOutputStream(to,
                   true);
           
           try {
               // Writes the header and log text as UTF-8; closing the writer flushes it and closes
               // the underlying stream.
               OutputStreamWriter writer = new OutputStreamWriter(
                       fileOutputStream, "UTF-8");

               writer.append(temp);

               writer.close();

           } catch (UnsupportedEncodingException e) {
               MobiDbUtility.sdmLogger.e(TAG,
                       Arrays.toString(e.getStackTrace()));
           } catch (IOException e) {
               MobiDbUtility.sdmLogger.e(TAG,
                       Arrays.toString(e.getStackTrace()));
           }
       } catch (FileNotFoundException e1) {
           Arrays.toString(e1.getStackTrace());
       }
   }

    /**
     * This will save the preferences of work offline in app settings
     * 
     * @param key
     * @param value
     */
    private void savePreferences(String key, boolean value) {

        // Delegates to UIUtility with the hosting activity as context, so it needs the fragment to
        // be attached.
        UIUtility.savePreferences(key, value, getActivity());
    }
    
    /**
     * This will invoke the e-mail client to send the current log
     */

    private void sendLogReport() {


		mLogger.i(TAG, "sendLogReport method called");
	    // The multiple-send action takes a list of content URIs as the stream extra. The recipient
	    // list holds one empty address, leaving the user to fill it in.
	    Intent localIntent = new Intent("android.intent.action.SEND_MULTIPLE");
	    localIntent.setType("plain/text");
	    localIntent.putExtra("android.intent.extra.EMAIL", new String[] {""});
	    ArrayList<Uri> attachment = new ArrayList<Uri>();
   
	    Context context = getActivity().getApplicationContext();
        File file = new File(context.getApplicationContext().getFilesDir(),
                "shared");
        // Creates the "shared" directory when missing, so the copy below has a place to go.
        if (!file.exists())
            file.mkdir();

        File f1 = new File(file, "mobilogger1");
        File f2 = new File(file, "mobilogger2");

        // create a emptyfile in private storage directory
        File emptyFile = new File(file, "mobilogger");
        // The previous copy is removed because readAndWritetoFile appends; without this, each send
        // would add another header and log to the old contents.
        emptyFile.delete();

        final File emptyFilePointer = new File(file, "mobilogger");

        // The FileProvider authority is the configured "feature.package.name" default plus
        // ".fileprovider"; getUriForFile throws IllegalArgumentException if it does not match a
        // declared provider that covers this path.
        String fileprovider_pkgname = DefaultSettingsParser
                .getInstance(context).getDefinedDefaultValue(
                        "feature.package.name")
                + ".fileprovider";
        // Cases: both files give [mobilogger (header plus mobilogger1), mobilogger2]; only
        // mobilogger2 gives [mobilogger (header plus mobilogger2)]; only mobilogger1 gives
        // [mobilogger]; none gives an empty list.
        if (f1.exists()) {
            readAndWritetoFile(f1, emptyFilePointer);
            Uri fileuri1 = FileProvider.getUriForFile(getActivity()
                    .getApplicationContext(), fileprovider_pkgname,
                    emptyFilePointer);
            attachment.add(fileuri1);
        }
        if (f2.exists()) {
            if (!f1.exists()) {
                readAndWritetoFile(f2, emptyFilePointer);
                f2 = emptyFilePointer;
            }
            Uri file2uri = FileProvider.getUriForFile(getActivity()
                    .getApplicationContext(), fileprovider_pkgname, f2);

            attachment.add(file2uri);
        }

		localIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.log_mail_subject));
		localIntent.putExtra("android.intent.extra.STREAM", attachment);
	    // Lets the app picked in the chooser read the content URIs without file system access to
	    // this app's private directory.
	    localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    startActivity(Intent.createChooser(localIntent, "Send mail..."));   
    }

	private void setDashboardSetting(Button change, String fileKey){
		
		// The integer comes from UIUtility for the given key; for example 50 for
		// "xcsdk_storage_limit" gives the label "50 MB", while "xcoffline_dataset_limit" shows the
		// bare number.
		int dataSetValue = UIUtility.
        		getDashboardSetting(fileKey,
        				getActivity().getApplicationContext());
    	
    	String suffix = " MB";
    	
    	if (fileKey.equalsIgnoreCase("xcoffline_dataset_limit")){
    		
    		suffix= "";
    	}
    	change.setText(String.valueOf(dataSetValue) + suffix);
	}
	
    /**
     * sets the view's value for persona view max offline data set value 
     */
	private void setPersonaViewMemUsageText(TextView memView,
			Button setVal) {
		String tempStr;
		int pos;

		// -1 means no limit has been stored: the text is cleared and the button shows the none
		// string.
		pos = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
				.getInt("personalview_dataset_limit", -1);

		if (pos != -1) {
			float usedMem = FileUtility.getPersonViewUsagePercentage(getActivity().getApplicationContext());
			
			Resources resources = getActivity().getResources();

			// For example, a limit of 200 and usage of 12.5 fill pv_mem_usage with "12.5%" and
			// "200 MB", and the button reads "200 MB".
			tempStr = String.format(
					resources.getString(R.string.pv_mem_usage), usedMem + "%",
					pos + " MB");
			String strButton = pos + " MB";
			
			memView.setText(tempStr);
			setVal.setText(strButton);
		} else {
			memView.setText("");
			setVal.setText(R.string.none);
		}
	}

    /**
     *Setup Application related settings
     */
	private void setupPasswordLayout(View settingsView) {

		// The password details stay in their layout visibility unless a password is enabled
		// locally and a non-empty hash is stored. When isAppPwdEnabledServer is true the toggle is
		// shown but can't be changed here.
		Context applicationContext = this.getActivity().getApplicationContext();
		// change Application Password
		final LinearLayout app_pwd_layout = (LinearLayout) settingsView
				.findViewById(R.id.esb_apppwd_layout);

		final Button button_group = (Button) settingsView
				.findViewById(R.id.esb_change_cmd);

		// enable application password toggle
		final CheckBox enableAppPwdToggle = (CheckBox) settingsView
				.findViewById(R.id.esb_enable_app_pwd_toggle);

		final TextView timeout = (TextView) settingsView
				.findViewById(R.id.esb_apppwdtimeout);
		final Button reset_pass = (Button) settingsView
				.findViewById(R.id.esb_reset_cmd);
		AppPasswordAdapter appPassword = new AppPasswordAdapter(
				applicationContext);
		boolean isAppPwdEnabled = appPassword.isAppPwdEnabled();
		boolean isAppPwdEnabledServer = appPassword.isAppPwdEnabledServer();

		if (isAppPwdEnabled
				&& appPassword.getHashAppPwd().length() != 0) {
			app_pwd_layout.setVisibility(View.VISIBLE);
			enableAppPwdToggle.setChecked(true);
			enableAppPwdToggle.setEnabled(!isAppPwdEnabledServer);
		}
		int pwdTimeout = appPassword.getAppPwdTimeout();

		// The stored timeout is used as an index into app_pwd_timeout_val, so it has to lie within
		// that array's bounds or an ArrayIndexOutOfBoundsException is thrown.
		String passwordSettingValue = getResources().getStringArray(
				R.array.app_pwd_timeout_val)[pwdTimeout];
		timeout.setText(passwordSettingValue);

		// The dialog variant is picked from the box's state after the tap. The dialog gets the
		// details layout and the toggle through setView so it can update them itself.
		enableAppPwdToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				CheckBox aCheckBox = (CheckBox) pView;
				AppPasswordDialogFragment aFragment;
				if (aCheckBox.isChecked())
					/*
					 * if enable application password got checked then create
					 * password dialog else delete password & change toggle
					 * button
					 */
					aFragment = new AppPasswordDialogFragment(57, 50);
				else
					aFragment = new AppPasswordDialogFragment(53, 53);

				aFragment.setView(app_pwd_layout, enableAppPwdToggle);
				aFragment.show(getFragmentManager(), "app_pwd_dialog");
			}
		});

		button_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				AppPasswordDialogFragment aFragment;
				aFragment = new AppPasswordDialogFragment(52, 52);
				aFragment.setView(app_pwd_layout,
						enableAppPwdToggle);
				aFragment.show(getFragmentManager(), "app_pwd_dialog");
			}
		});

		// The options dialog is handed the timeout label so the chosen value can be shown there;
		// it is shown with the activity's support fragment manager.
		timeout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				AppPwdTimeoutOptDialogFragment aFragment = new AppPwdTimeoutOptDialogFragment();
				aFragment.setPwdTimeoutView(timeout);
				aFragment.show(getActivity().getSupportFragmentManager(),"app_pwd_timeout_options");
			}
		});

		reset_pass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				ResetAppPasswordDialogFragment aFragment = new ResetAppPasswordDialogFragment();
				aFragment.show(getActivity()
						.getSupportFragmentManager(), "app_pwd_dialog");
			}
		});
	}

    /**
     * This Method will display the log report in the dialog
     */
    private void viewLogReport() {
    	// requestFeature has to come before setContentView; the platform rejects window features
    	// requested after content is added.
    	final Dialog dialog = new Dialog(getActivity());
    	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	
        dialog.setContentView(R.layout.view_log_layout);
     
        TextView tittle = (TextView) dialog.findViewById(R.id.header_text);
        TextView fill_text = (TextView) dialog.findViewById(R.id.txt_fill_view_log);
        
        tittle.setText(getString(R.string.view_log));   

    	Context applicationContext = this.getActivity().getApplicationContext();
		File path = new File(applicationContext
				.getApplicationContext().getFilesDir(), "shared");
		
		// Without the "shared" directory the dialog shows only the empty_log message and returns
		// early.
		if(!path.exists()){
 			fill_text.setText(getString(R.string.empty_log));
 			dialog.show();
 			return;
 		}
		String temp = "";

		File logfilepath1 = new File(path, "mobilogger1");
		File logfilepath2 = new File(path, "mobilogger2");
	
		// The dialog text is the app details header, then every line of mobilogger1, then every
		// line of mobilogger2, each after a newline.
		temp = getAppDetailsText();

        if(logfilepath1.exists())
        {
            BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(logfilepath1));

	            String eachline;
	            while ((eachline = reader.readLine()) != null) {
	                temp = (temp + "\n" + eachline);
	            }
	        
				reader.close();
	        } catch (IOException e) {
	        	Arrays.toString(e.getStackTrace());
	        }	        
            
        }
        if(logfilepath2.exists())
        {
            BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(logfilepath2));
	            String eachline;
	            while ((eachline = reader.readLine()) != null) 
	                temp = (temp + "\n" + eachline);	           
	        
				reader.close();
	        } catch (IOException e) {
	        	Arrays.toString(e.getStackTrace());
	        }	        
            
        }
        
	    // When neither file exists, the header is discarded and only empty_log is shown.
	    if (isLogFileExists()) {
	        fill_text.setText(temp);
	    } else {
	    	
	    	fill_text.setText(getString(R.string.empty_log));
	    	
	    }
	        

        // The buttons are looked up and wired after show(); this works because the content view
        // was set earlier.
        dialog.show();
       
		
	    // Set up the button
	    Button OK = (Button) dialog.findViewById(R.id.OKButton);
	    OK.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	 try {
					dialog.dismiss();

				 }catch ( Exception e){
			        	MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				 }
				
	       }
	    });
	    
	    Button EMAIL = (Button) dialog.findViewById(R.id.EmailButton);
	    // Email builds the same attachment as the log page's send action; any exception, such as a
	    // FileProvider authority mismatch, is logged instead of crashing the dialog.
	    EMAIL.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            try {
					SettingsDetailFragment.this.sendLogReport();
				} catch (Exception e) {
					MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				}
	        }
	    });

    }

    /**
     * Update the connection list on connection added. None of the pages shows a connection list
     * (lView is never set), so on them nothing is updated.
     */
	
	public void fillData(boolean isListUpdated) {

		// Predefined connections are moved to the front, keeping their relative order. For
		// example, [A, P1, B, P2] becomes [P1, A, B, P2] at i=1 and then [P1, P2, A, B] at i=3.
		// Moving an item from i to count (never more than i) leaves the positions after i
		// unchanged, so connections.get(i) keeps matching.
		if (isListUpdated && lView != null) {
		        // Fetch the default connection
			long currentdefaultconnectionId = dbHelper.getDefaultConnection();
			BaseConnection defaultConnection = dbHelper
					.fetchConnection(currentdefaultconnectionId);
			List<BaseConnection> connections = dbHelper.fetchAllConnections();
			List<BaseConnection> newConnectionCursor = new ArrayList<BaseConnection>();

			if (connections != null) {
				newConnectionCursor.addAll(connections);
				int count = 0;
				for (int i = 0; i < connections.size(); i++)
				{
				    BaseConnection cur = connections.get(i);
					if (cur.isPredefined()) {
						newConnectionCursor.add(count, newConnectionCursor.remove(i));
						count++;
					}
				}
			}		

				// With no default connection, an empty name goes to the adapter.
				String defaultConName = "";
				if (defaultConnection != null) {
					 defaultConName = defaultConnection.getName();
				}
				// Display Connections
				CustomSimpleCursorAdapter adapter = 
						new CustomSimpleCursorAdapter(
						        getActivity().getApplicationContext(), defaultConName);
				adapter.setConnections(newConnectionCursor);
				// An empty adapter hides the list; after setting the adapter, the list height is
				// sized to fit its items.
				if (adapter.getCount()==0)
					lView.setVisibility(View.GONE);
				else
					lView.setVisibility(View.VISIBLE);
				lView.setAdapter(adapter);
				Utility.setListViewHeightBasedOnListItem(lView);
			
		}
	}
	
	/**
	 * Only the base behaviour runs. The page is not rebuilt here, so the values shown stay as they
	 * were at creation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dbHelper is created in onCreateView, so the null check covers a fragment destroyed
		// before its view was ever built.
		if (null != dbHelper)
		dbHelper.close();
	}

}
