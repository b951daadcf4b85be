/*
 * Renders the list of settings categories and reports the tapped one to the hosting activity
 * through ListSelectionInterface as an option number: 0 general, 1 viewing options, 2 quick hints,
 * 3 logs, 4 XC settings, 5 about. onCreateView picks the first selected row from the "option"
 * argument and tags every row with a string. It stores that tag in the SETTINGS_PREFERENCE file
 * under "settingslist_view". On tablets each click first moves the highlight from the row named by
 * the stored tag to the clicked row, then stores the clicked row's tag, so the next click knows
 * which row to un-highlight.
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

/**
 * Each row registers this fragment as its click listener, and onClick dispatches on the clicked
 * row's view id.
 */
public class SettingsListFragment extends Fragment implements
		View.OnClickListener {

	private SDMLogger sdmLogger;
	private String TAG = null;
	private LayoutInflater inflater;
	// required for option selection
	private ListSelectionInterface listSelInterface;
	/**
	 * Row containers, each a RelativeLayout whose child 0 is the label TextView and child 1 the
	 * arrow ImageView; ChangeViewSelection and onCreateView depend on that arrangement. settingsXC
	 * is looked up only on tablets.
	 */
	private RelativeLayout generalSettings, viewingOptions, quickHints,
			connections, logs, settingsXC, personalViews, networkOptions,
			apppwdOptions, about, legal;
	private ImageView generalSettingsArrow, viewingOptionsarrow, aboutarrow,
			quickHintsarrow, logsarrow;

	/**
	 * Tag strings placed on the rows and saved in preferences; they must match the literals tested
	 * in getArrowforViewTag, or a stored tag maps to no row.
	 */
	final String generalSettingsTag = "cl_general_settings";
	final String viewingOptionsTag = "cl_viewing_options";
	final String aboutTag = "cl_aboutText";
	final String quickHintsTag = "cl_quickhintsText";
	final String legalTag = "cl_legalText";
	final String logTag = "cl_logText";
	final String settingsXCTag = "cl_xcsetting_text";
	final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

	public SettingsListFragment() {

	}

	/**
	 * changeViewSelection method deals with GUI and highlights the selected
	 * tablet settings page
	 */
	private void ChangeViewSelection(View view) {
		RelativeLayout rl;
		SharedPreferences settingSharedPrefs = getActivity()
				.getSharedPreferences("SETTINGS_PREFERENCE", Context.MODE_PRIVATE);
		// Reads the tag saved by the previous saveSelectionPreference call, defaulting to the
		// general row when nothing is stored yet, and un-highlights that row: deselect it, hide
		// its arrow and restore the normal text colour.
		View selectedView = getArrowforViewTag(settingSharedPrefs.getString(
				"settingslist_view", generalSettingsTag));

		selectedView.setSelected(false);
		rl = (RelativeLayout) selectedView;
		((ImageView) rl.getChildAt(1))
				.setVisibility(RelativeLayout.INVISIBLE);
		((TextView) rl.getChildAt(0)).setTextColor(getResources().getColor(
				R.color.settings_left_panel_text));

		// The clicked row is found again through its own tag, so the highlight is applied to the
		// matching row field.
		selectedView = getArrowforViewTag((String) view.getTag());
		selectedView.setSelected(true);

		rl = (RelativeLayout) selectedView;
		((ImageView) rl.getChildAt(1))
				.setVisibility(RelativeLayout.VISIBLE);
		((TextView) rl.getChildAt(0)).setTextColor(getResources().getColor(
				R.color.left_panel_selected_text));
	}

	/**
	 * Maps a tag string to the row field carrying it by exact comparison; any other string yields
	 * null.
	 */
	private View getArrowforViewTag(String viewTag) {
		if (viewTag.equals("cl_general_settings")) {
			return generalSettings;
		} else if (viewTag.equals("cl_viewing_options")) {
			return viewingOptions;
		} else if (viewTag.equals("cl_quickhintsText")) {
			return quickHints;
		} else if (viewTag.equals("cl_aboutText")) {
			return about;
		} else if (viewTag.equals("cl_logText")) {
			return logs;
		} else if (viewTag.equals("cl_personalView")) {
			return personalViews;
		} else if (viewTag.equals("cl_legalText")) {
			return legal;
		} else if (viewTag.equals("cl_xcsetting_text")) {
			return settingsXC;
		} else if (viewTag.equals("cl_connections")) {
			return connections;
		} else if (viewTag.equals("cl_network_options")) {
			return networkOptions;
		} else if (viewTag.equals("cl_app_pwd_options")) {
			return apppwdOptions;
		} else {
			return null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement ListSelectionInterface; if the cast fails the error is logged
		// and listSelInterface stays null.
		try {
			listSelInterface = (ListSelectionInterface) activity;
		} catch (ClassCastException e) {
			SDMLogger.getInstance(activity).e(TAG, activity.getLocalClassName()
					+ " must implement ListSelectionInterface");
		}
	}

	@Override
	public void onClick(View view) {
		if (UIUtility.isHoneycombTablet(getActivity().getApplicationContext())) {
			// on Tablet single select is required
			// so change the highlighting for the selected rl
			ChangeViewSelection(view);
		}

		// Saved after ChangeViewSelection because that method reads the previously saved tag to
		// find the row to un-highlight; saving first would make it un-highlight the clicked row
		// itself.
		saveSelectionPreference((String) view.getTag());

		// Turns the clicked row's view id into the option number the host understands, e.g.
		// tapping the logs row sends 3; any other id falls back to option 0.
		switch (view.getId()) {
		case R.id.cl_general_settings_layout:
			listSelInterface.settinglistSelected(0);
			sdmLogger.d(TAG, "General Settings is selected");
			break;
		case R.id.cl_viewing_options_layout:
			listSelInterface.settinglistSelected(1);
			sdmLogger.d(TAG, "Viewing Options is selected");
			break;
		case R.id.cl_about:
			listSelInterface.settinglistSelected(5);
			sdmLogger.d(TAG, "About option is selected");
			break;
		case R.id.cl_quick_hints_layout:
			listSelInterface.settinglistSelected(2);
			sdmLogger.d(TAG, "Quick Hints is selected");
			break;
		case R.id.cl_logs_layout:
			listSelInterface.settinglistSelected(3);
			sdmLogger.d(TAG, "Log option is selected");
			break;
		case R.id.cl_dashboard:
			listSelInterface.settinglistSelected(4);
			sdmLogger.d(TAG, "XC settings option is selected");
			break;

		default:
			listSelInterface.settinglistSelected(0);
			break;
		}
	}

	/**
	 * saves the settings option the user last selected
	 */
	private void saveSelectionPreference(String viewTag) {
		SharedPreferences settingSharedPrefs = getActivity()
				.getSharedPreferences("SETTINGS_PREFERENCE", Context.MODE_PRIVATE);

		SharedPreferences.Editor settingsPrefsEditor = settingSharedPrefs
				.edit();

		settingsPrefsEditor.putString("settingslist_view", viewTag);
		settingsPrefsEditor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Builds the log tag from package and class name and fetches the shared logger that
		// onClick writes to.
		TAG = getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG, "SettingsListFragment started");

		inflater = (LayoutInflater) getActivity().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootLayout = (ViewGroup) inflater.inflate(
				R.layout.settings_list, container, false);
		// On phone-sized Honeycomb devices the list gets the plain background colour.
		if (UIUtility.isHoneycombMobile(getActivity().getApplicationContext())) {
			rootLayout.setBackgroundColor(getResources().getColor(
					R.color.background));
		}

		/* get the option to be selected */
		String selectedView = generalSettingsTag;
		Bundle intentBundle = getArguments();
		// With no arguments, or no "option" key (getInt then returns 0), the general row is
		// chosen; values outside 0 to 5 also keep general, since the switch has no default.
		int option = 0;
		if (intentBundle != null) {
			option = intentBundle.getInt("option");
		}
		switch (option) {
		case 0:
			selectedView = generalSettingsTag;
			break;
		case 1:
			selectedView = viewingOptionsTag;
			break;
		case 2:
			selectedView = quickHintsTag;
			break;
		case 3:
			selectedView = logTag;
			break;
		case 4:
			selectedView = settingsXCTag;
			break;
		case 5:
			selectedView = aboutTag;
			break;
		}
		// Each row gets this fragment as listener and its tag string, which getArrowforViewTag and
		// findViewWithTag below both rely on.
		generalSettings = (RelativeLayout) rootLayout
				.findViewById(R.id.cl_general_settings_layout);
		generalSettings.setOnClickListener(this);
		generalSettings.setTag(generalSettingsTag);

		viewingOptions = (RelativeLayout) rootLayout
				.findViewById(R.id.cl_viewing_options_layout);
		viewingOptions.setOnClickListener(this);
		viewingOptions.setTag(viewingOptionsTag);

		about = (RelativeLayout) rootLayout.findViewById(R.id.cl_about);
		about.setOnClickListener(this);
		about.setTag(aboutTag);

		quickHints = (RelativeLayout) rootLayout
				.findViewById(R.id.cl_quick_hints_layout);
		quickHints.setOnClickListener(this);
		quickHints.setTag(quickHintsTag);

		logs = (RelativeLayout) rootLayout.findViewById(R.id.cl_logs_layout);
		logs.setOnClickListener(this);
		logs.setTag(logTag);

		// The XC settings row and the arrow images are looked up only on tablets.
		if (UIUtility.isHoneycombTablet(getActivity())) {
			settingsXC = (RelativeLayout) rootLayout
					.findViewById(R.id.cl_dashboard);
			settingsXC.setOnClickListener(this);
			settingsXC.setTag(settingsXCTag);

			generalSettingsArrow = (ImageView) rootLayout
					.findViewById(R.id.arrow_general_settings);
			viewingOptionsarrow = (ImageView) rootLayout
					.findViewById(R.id.arrow_view_opt);
			aboutarrow = (ImageView) rootLayout.findViewById(R.id.arrow_about);
			quickHintsarrow = (ImageView) rootLayout
					.findViewById(R.id.arrow_quick_hints);
			logsarrow = (ImageView) rootLayout.findViewById(R.id.arrow_logs);
		}

		// Initial highlight on tablets: e.g. option 3 gives tag cl_logText, findViewWithTag
		// returns the logs row, and that row is selected, shows its arrow and gets white text.
		if (UIUtility.isHoneycombTablet(getActivity())) {
			RelativeLayout tag = (RelativeLayout) rootLayout
					.findViewWithTag(selectedView);
			tag.setSelected(true);
			tag.getChildAt(1).setVisibility(RelativeLayout.VISIBLE);
			((TextView) tag.getChildAt(0)).setTextColor(getResources()
					.getColor(R.color.white));
		}

		// Stores the initial choice so the first click's ChangeViewSelection un-highlights the row
		// marked here.
		saveSelectionPreference(selectedView);
		return rootLayout;
	}

	/**
	 * Required interface methods for Settings List Selection
	 * 
	 */
	public interface ListSelectionInterface {
		/**
		 * Receives the option number, 0 to 5, of the tapped row.
		 */
		public void settinglistSelected(int option);
	}

}
