/*
 * Shows report names as a single-choice list in a dialog, with the row at the given index
 * pre-checked. A tap passes the chosen index to the host activity, which must be a
 * MobiReportHolder or the cast throws ClassCastException, and then closes the dialog. Choosing a
 * report other than the one at the starting index also resets the host's selected section to -1.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;

/**
 * Fragment to show list of active reports
 *
 */
public class ReportDialogListFragment extends DialogFragment
{
	/** Logger*/
	private String TAG = null;
	/** SDMLogger*/
	private SDMLogger sdmLogger;
	/** LayoutInflater*/
	private LayoutInflater inflater;
	/** Report List*/
	private ArrayList<String> list;
	/** Active report index*/
	private int activeReportIndex;
	/** ContextThemeWrapper*/
	private ContextThemeWrapper ctw;
	

	/** 
	 *  Constructor 
	 */
	public ReportDialogListFragment()
	{
	}
	/**
	 * The fragment's UI resources are initialized to list of active reports
	 * @param list ArrayList
	 * @param activeReportIndex
	 */
	public ReportDialogListFragment(ArrayList<String> list, int activeReportIndex)
	{
		// The list is kept by reference and backs the ArrayAdapter directly.
		this.list = list;
		this.activeReportIndex = activeReportIndex;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// A fragment restored from saved state is dismissed right away; one built through the
		// no-argument constructor has no list or index.
		if (savedInstanceState != null)
		{
			dismiss();// dismiss the fragment without calling onSaveInstanceState
		}

		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Displays list of active reports in a dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		TAG = getActivity().getPackageName() + "." + this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG, "ReportDialogListFragment started");
		ctw = UIUtility.isGingerBread() ? new ContextThemeWrapper(getActivity(), R.style.DialogTheme)
				: new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

		inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int r_index = activeReportIndex;
		final View reportListView = inflater.inflate(R.layout.report_list_layout, null);

		final ListView reportList = (ListView) reportListView.findViewById(R.id.reportList);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_single_choice_items,
				android.R.id.text1, list);
		reportList.setAdapter(arrayAdapter);
		reportList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Single choice mode means checking this row leaves every other row unchecked.
		reportList.setItemChecked(r_index, true);

		builder.setView(reportListView);
		/* Create Dialog from Builder */
		AlertDialog dialog = builder.create();
		// Touches outside do not close the dialog; it closes on a row tap or Back.
		dialog.setCanceledOnTouchOutside(false);

		reportList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> av, View view, int index_id, long id)
			{
				sdmLogger.i(TAG, "selected Report index" + index_id);

				((MobiReportHolder) getActivity()).setActiveReportIndex(index_id);
				((MobiReportHolder) getActivity()).setReportSelected(true);
				// Tapping the report at the starting index keeps the current section; any other
				// index resets it to -1.
				if (index_id != activeReportIndex)
				{

					((MobiReportHolder) getActivity()).setSelectedSectionId(-1);
				}

				((MobiReportHolder) getActivity()).reportSelectedForSmallDevice(index_id, activeReportIndex);
				reportList.setItemChecked(index_id, true);
				getDialog().dismiss();
			}
		});

		// The instance is kept across configuration changes, so the list and index survive
		// rotation.
		this.setRetainInstance(true);
		return dialog;
	}
}
