/*
 * Builds a dialog that lists drill options and, when one is tapped, asks the hosting activity to
 * send a drill request for the report. Position i in the list selects entry i from
 * requestDrillDefs, upDownDirections and requestDrillContext, so those three lists must stay
 * index-aligned with drillOptions. The boolean at that index becomes "UP" or "DOWN". These values
 * go, with the report's document id and content id, to MobiReportHolder.sendDrillRequest, so the
 * host activity must be a MobiReportHolder.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * DrillOptions Dialog
 * <p/>
 * A dialog listing the drill options; selecting one sends the drill request.
 * 
 */
public class DrillOptDialogFragment extends DialogFragment {
	/**
	 * Filled in on each item click: "UP" when the matching upDownDirections entry is true,
	 * otherwise "DOWN".
	 */
	private String drillDirection;
	private ArrayList<String> requestDrillContext = new ArrayList<String>();
	private ArrayList<Boolean> upDownDirections=new ArrayList<Boolean>();
	private List<List<DrillDefinition>> requestDrillDefs = new ArrayList<List<DrillDefinition>>();
	/**
	 * Kept as a field so the item click handler can dismiss the same dialog it belongs to.
	 */
	private AlertDialog dialog;
	ArrayList<String> drillOptions;
	private Report report;

	/**
	 * Keeps the caller's lists as given; each must have at least as many entries as drillOptions,
	 * or a click at a later position reads past its end.
	 */
	public DrillOptDialogFragment(Report report,ArrayList<String> requestDrillContext,ArrayList<Boolean> updowndirections,List<List<DrillDefinition>> requestDrillDefs, 
			ArrayList<String> drillOptions) {
		super();
		this.report=report;
		this.requestDrillContext=requestDrillContext;
		this.upDownDirections=updowndirections;
		this.requestDrillDefs=requestDrillDefs;
		this.drillOptions=drillOptions;
	}

	/**
	 * Leaves report and every list except the field-initialised ones unset.
	 */
	public DrillOptDialogFragment() {}

	/**
	 * Closes the dialog without sending any drill request.
	 */
	public void doPosClick() {
		getDialog().dismiss();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A fragment restored from saved state lacks its constructor arguments, so it is dismissed
		// rather than shown with empty data.
		if (savedInstanceState != null) {
			// Dialog was automatically recreated dismiss the dialog
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Gingerbread devices get the app's own dialog style; newer ones use the platform Holo
		// light dialog theme.
		ContextThemeWrapper themedContext;
			if (UIUtility.isGingerBread()) {
				themedContext = new ContextThemeWrapper(
						getActivity(), R.style.DialogTheme);
			} else {
				themedContext = new ContextThemeWrapper(
						getActivity(),
						android.R.style.Theme_Holo_Light_Dialog);
			}
    	
    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(themedContext);

    	final LayoutInflater factory = ( (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    	final View textEntryView = factory.inflate(R.layout.drill_option_list_layout, null);
    	TextView headerText = ((TextView) textEntryView.findViewById(R.id.drill_header_text));
    	headerText.setText(R.string.drill_options);
    	ListView drilloptlist = (ListView) textEntryView.findViewById(R.id.drill_option_List);
    	// When drillOptions is empty, a dialog without options is built.
    	if (drillOptions.size() > 0) {
    		
    		CharSequence[] options = drillOptions.toArray(new CharSequence[drillOptions.size()]);
    		// Each option string is bound to the R.id.drill_option view inside the
    		// single_drill_list row layout.
    		drilloptlist.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.single_drill_list, R.id.drill_option, drillOptions));
    		
    		drilloptlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    		
    		
    		alertBuilder .setView(textEntryView);
    		dialog = alertBuilder.create();
    		
    		// Touching outside leaves the dialog open, so it closes only by choosing an option or
    		// pressing the pos button.
    		dialog.setCanceledOnTouchOutside(false);
    		
    		drilloptlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                                AdapterView<?> parent,
                                View clickedView,
                                int position, long id) {
                	// For example, tapping the third row (position 2) uses requestDrillDefs[2],
                	// upDownDirections[2] and requestDrillContext[2] together.
                	List<DrillDefinition> requestDrillDef = requestDrillDefs
                            .get(position);

                    String doc = report.getDocId();
                    if (upDownDirections.get(position))
                            drillDirection = "UP";
                    else
                            drillDirection = "DOWN";
                    String cntxt = requestDrillContext.get(position);
                    ((MobiReportHolder)getActivity()).sendDrillRequest(doc,
                                    requestDrillDef,
                                    drillDirection,
                                    cntxt, report.getContentid());

                    // Closes the dialog once the request has been handed to the activity.
                    dialog.dismiss();
            }
}

                );
    		
    		 Button pos = (Button) textEntryView.findViewById(R.id.pos);
    	        pos.setOnClickListener(new View.OnClickListener() {

    	            @Override
    	            public void onClick(View v) {
    	                doPosClick();
    	            }
    	        });
    	    	
    	} else {
    		// With no options there is no click handler and the pos button is not wired.
    		dialog = alertBuilder.setView(textEntryView).create();
    	}
    	// Keeps this fragment instance, and so its fields, across configuration changes instead of
    	// recreating it.
    	setRetainInstance(true);
    	return dialog;
    }
   
    
}
