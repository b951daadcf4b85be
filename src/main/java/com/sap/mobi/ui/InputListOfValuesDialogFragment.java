/*
 * Lets the user pick filter values for one form object, in check-box mode with several choices or
 * in single-choice radio mode for any other control type. When Done is pressed, the choice goes
 * into the parent InputControlDialogFragment's selected filters and into the anchor TextView as a
 * semicolon-joined string. onCreateDialog takes the LOV entries from listOfValues, may prepend an
 * "all values" entry, records the first preselected value that is not among the entries as
 * missingValue, and wires search, item clicks and buttons. Item clicks edit selectedValues in
 * place, and doPositiveClick expands or removes the "all values" entry before saving.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.InputListOfValuesAdapter;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class InputListOfValuesDialogFragment extends DialogFragment {

	FormObject formObject;
	ListOfValues listOfValues;
	String controlType;
	View anchorView;
	/**
	 * Entries shown in the list; when the "all values" entry is added it is at index 0 of a
	 * private copy.
	 */
	ArrayList<LOV> lovs;
	private ContextThemeWrapper ctw;
	private LayoutInflater inflater;
	InputListOfValuesAdapter adapter;
	private String TAG = null;
	boolean[] checkStates = null;
	/**
	 * Working selection; the constructor stores the caller's list objects, so clicks change them
	 * in place.
	 */
	ArrayList<String> selectedValues = new ArrayList<String>();
	ArrayList<String> selectedKeys = new ArrayList<String>();
	/**
	 * First preselected value that is not found among the list entries, or null if there is none.
	 */
	String missingValue = null;
	SDMLogger logger;
	ListView listView;
	Button doneButton;
	boolean pending = false;

	/** The dialog. */
	private InputControlDialogFragment dialog = null;

	/**
	 * Instantiates a new input list of values dialog fragment.
	 */
	public InputListOfValuesDialogFragment() {

	}

	/**
	 * Instantiates a new input list of values dialog fragment.
	 *
	 * @param formObject
	 *            the form object
	 * @param listOfValues
	 *            the list of values
	 * @param controlType
	 *            the control type
	 * @param selectedValues
	 *            the selected values
	 * @param selectedKeys
	 *            the selected keys
	 * @param anchorView
	 *            the anchor view
	 * @param dialog
	 *            the dialog
	 */
	public InputListOfValuesDialogFragment(FormObject formObject,
			ListOfValues listOfValues, String controlType,
			ArrayList<String> selectedValues, ArrayList<String> selectedKeys,
			View anchorView, InputControlDialogFragment dialog) {
		// anchorView must be a TextView; doPositiveClick casts it and also reads its id to find a
		// filter.
		this.formObject = formObject;
		this.listOfValues = listOfValues;
		this.controlType = controlType;
		this.selectedValues = selectedValues;
		this.selectedKeys = selectedKeys;
		this.anchorView = anchorView;
		this.dialog = dialog;
	}

	/**
	 * Adds the all selected values.
	 */
	private void addAllSelectedValues() {
		// Starts at 1 to skip the "all values" entry at index 0, appending every other entry
		// without checking for duplicates; the check-box click clears the selection first.
		for (int i = 1; i < lovs.size(); i++) {
			selectedValues.add(lovs.get(i).getValue());
		}
	}

	/**
	 * Do negative click.
	 */
	private void doNegativeClick() {
		// Writes nothing back; changes already made to the shared selection list stay.
		dismiss();
		logger.i(TAG, "Cancel clicked");
	}

	/**
	 * Do positive click.
	 */
	private void doPositiveClick() {
		TextView textView = (TextView) this.anchorView;

		// Without a selval, single-choice mode turns a chosen "all values" into every real value,
		// and every mode then drops the entry itself. Example: entries [All, X, Y] and selection
		// [All] become [All, X, Y], then [X, Y], shown as "X;Y".
		if (this.formObject.getSelval()==null) {
			if (!controlType.equals("CHECK_BOX")) {
				if (selectedValues.contains(getActivity().getResources()
						.getString(R.string.all_values)))
					addAllSelectedValues();
			}
			selectedValues.remove(getActivity().getResources().getString(R.string.all_values));
		}

		String selected = "";
		Iterator<String> itr = selectedValues.iterator();
		if(!selectedValues.isEmpty()){
			// Every selected filter whose custom id matches gets the new lists; otherwise a new
			// filter is built and added.
			if(hasFilter(formObject.getCustId())){
				for(FilterElement filter : this.dialog.getSelectedFilters()){
					if(filter.getCustomId().equals(this.formObject.getCustId())){
						filter.setSelectedValues(selectedValues);
						if(selectedKeys!=null)
							filter.setSelectedKeys(selectedKeys);
					}
				}
			}else{
				FilterElement filter = new FilterElement();
				filter.setElementName(formObject.getElementName());
				filter.setCustomId(formObject.getCustId());
				filter.setBlockId(formObject.getBlockId());
				filter.setSelectedValues(selectedValues);
				if(selectedKeys!=null)
					filter.setSelectedKeys(selectedKeys);
				// Copies the filter id from the parent's filter at text view id minus one, but
				// only when that id is within the list size; for example id 3 with 3 filters reads
				// index 2.
				if(dialog.getFilters().size() >= textView.getId()){
					filter.setFilterId(dialog.getFilters().get(textView.getId() - 1).getFilterId());
				}
				dialog.getSelectedFilters().add(filter);
			}
			// Joins the values with ";" and no trailing separator. An empty selection clears the
			// text and leaves any existing filter for this object as it was.
			while (itr.hasNext()) {
				selected += itr.next();
				if (itr.hasNext())
					selected += ";";
			}
		}
		else
			selected = "";
		textView.setText(selected);
		dismiss();
	}

	/**
	 * Check if the selected filters contains a filter with custom id.
	 *
	 * @param custId
	 *            the custom id
	 * @return true, if successful
	 */
	private boolean hasFilter(String custId){
		// Linear scan comparing custom ids with equals; returns false when there are no selected
		// filters.
		boolean hasFilter = false;
		if(!this.dialog.getSelectedFilters().isEmpty()){
			for(FilterElement filter : this.dialog.getSelectedFilters()){
				if(filter.getCustomId().equals(custId)){
					hasFilter = true;
					break;
				}
			}
		}
		return hasFilter;
	}

	/**
	 * Filter values.
	 *
	 * @param searchText
	 *            the search text
	 */
	protected void filterValues(EditText searchText) {
		String text = searchText.getText().toString().trim();
		if (searchText.getText().toString().lastIndexOf("\n") != -1) {
			searchText.setTextKeepState(text);
		}
		int textLength = text.length();
		if (this.lovs != null) {
			// Same search rules as the selected-values dialog, but it filters LOV objects by their
			// value text and does nothing before lovs is set.
			if (textLength != 0 || adapter.getLovs().size() != this.lovs.size()) {
				ArrayList<LOV> array = new ArrayList<LOV>();
				for (int i = 0; i < this.lovs.size(); i++) {
					String value = this.lovs.get(i).getValue().toString();
					if (textLength <= value.length()
							&& value.matches(".*(?i)" + Pattern.quote(text) + ".*")) {
						array.add(this.lovs.get(i));
					}
				}
				adapter.setLOVs(array);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Enable done button.
	 *
	 * @param isEnabled
	 *            the is enabled
	 */
	public void enableDoneButton(boolean isEnabled) {
		// Valid only after onCreateDialog has assigned doneButton.
		this.doneButton.setEnabled(isEnabled);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Dismissed after re-creation from saved state, because the constructor-supplied fields
		// are not restored.
		if (savedInstanceState != null) {
			this.dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TAG = getActivity().getPackageName() + "."
				+ this.getClass().getName() + " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "InputListOfValuesDialogFragment started");
		if (UIUtility.isGingerBread())
			ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		else
			ctw = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		AlertDialog.Builder alert;
		if (UIUtility.isGingerBread())
			alert = new AlertDialog.Builder(ctw);
		else
			alert = new AlertDialog.Builder(ctw);

		alert.setCancelable(true);
		inflater = (LayoutInflater) ctw
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.inputcontrol_layout, null);
		if(formObject != null){
			String title = getActivity().getResources().getString(R.string.choose_value) + " : " + formObject.getElementName();
			TextView titleView = (TextView) view.findViewById(R.id.filter_values_title);
			titleView.setText(title);
		}

		listView = (ListView) view.findViewById(R.id.filter_lovList);
		final EditText searchText = (EditText) view
				.findViewById(R.id.filter_lov_search_string);
		final ImageView searchImage = (ImageView) view
				.findViewById(R.id.filter_lov_search_img);
		doneButton = (Button) view.findViewById(R.id.filterlov_done);
		// Done stays disabled until something is selected; item clicks that check a row enable it
		// again.
		if (this.selectedValues.isEmpty())
			doneButton.setEnabled(false);
		else
			doneButton.setEnabled(true);
		Button cancelButton = (Button) view.findViewById(R.id.filterlov_cancel);
		TypedArray ta = getActivity().getApplicationContext().getTheme()
				.obtainStyledAttributes(new int[] { android.R.attr.button });
		doneButton.setBackgroundDrawable(ta.getDrawable(0));
		cancelButton.setBackgroundDrawable(ta.getDrawable(0));
		ta.recycle();
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterValues(searchText);
			}
		});
		searchImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterValues(searchText);

			}
		});
		if (listOfValues != null)
			lovs = listOfValues.getLov();
		// The "all values" entry is added only with at least two entries, a control type other
		// than SPINNER, and permission from the list. The entry goes into a copy, so listOfValues'
		// own list is left unchanged.
		if (lovs != null && lovs.size() >= 2 && !controlType.equals("SPINNER")) {
			if (listOfValues.isAllowAllValues()) {
				LOV all_values = new LOV(getActivity().getResources()
						.getString(R.string.all_values));
				lovs = new ArrayList<LOV>(lovs);
				lovs.add(0, all_values);
			}
		}
		// The count includes any "all values" entry, so 9 real values plus that entry keep the
		// search row visible.
		if (lovs != null && lovs.size() < 10) {
			searchText.setVisibility(View.GONE);
			searchImage.setVisibility(View.GONE);
		}
		ArrayList<String> values = new ArrayList<String>();
		if(this.lovs != null){
			for (int i = 0; i < this.lovs.size(); i++) {
				values.add(lovs.get(i).getValue());
			}
		}
		// Example: selection [X, Q] with entries [X, Y] sets missingValue to Q; only the first
		// missing value is kept.
		if (!values.containsAll(selectedValues)) {
			for (int i = 0; i < selectedValues.size(); i++) {
				if (!values.contains(selectedValues.get(i).toString())) {
					missingValue = selectedValues.get(i).toString();
					break;
				}
			}
		}
		adapter = new InputListOfValuesAdapter(getActivity(), controlType, this);
		if(this.lovs != null)
			adapter.setLOVs(lovs);
		adapter.setSelectedValues(selectedValues);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The value comes from the adapter's current list, so the position stays correct
				// while a search has narrowed the rows.
				String value = adapter.getLovs().get(position).getValue();
				if (controlType.equals("CHECK_BOX")) {
					CheckBox checkbox = (android.widget.CheckBox) view.findViewById(R.id.hier_checkbox);
					if (!checkbox.isChecked()) {
						checkbox.setChecked(true);
						if(!doneButton.isEnabled())
							doneButton.setEnabled(true);
						// Checking "all values" replaces the selection with it plus every real
						// value; unchecking it clears everything; unchecking any other value also
						// drops "all values".
						if (value.equals(getActivity().getResources()
								.getString(R.string.all_values))) {
							selectedValues.clear();
							selectedValues.add(value);
							addAllSelectedValues();

						}else if (!selectedValues.contains(value)) {
							selectedValues.add(value);
						}
					} else {
						checkbox.setChecked(false);
						if (!value.equals(getActivity().getResources()
								.getString(R.string.all_values))) {
							if (selectedValues.contains(value)) {
								selectedValues.remove(value);
							}
							selectedValues.remove(getActivity().getResources()
									.getString(R.string.all_values));
						}else
							selectedValues.clear();
					}
				} else {
					RadioButton radio = (android.widget.RadioButton) view.findViewById(R.id.hier_radio);
					// Radio mode: checking a row replaces the whole selection with that one value
					// and returns before the shared refresh below.
					if (!radio.isChecked()) {
						radio.setChecked(true);
						if(!doneButton.isEnabled())
							doneButton.setEnabled(true);
						adapter.notifyDataSetChanged();
						selectedValues.clear();
						selectedValues.add(value);
						return;
					} else {
						radio.setChecked(false);
						if (!value.equals(getActivity().getResources()
								.getString(R.string.all_values))) {
							if (selectedValues.contains(value)) {
								selectedValues.remove(value);
							}
							selectedValues.remove(getActivity().getResources()
									.getString(R.string.all_values));
						}else
							selectedValues.clear();
					}
				}
				// Hands the edited selection back to the adapter and redraws, so rows affected by
				// an "all values" change update too.
				adapter.setSelectedValues(selectedValues);
				adapter.notifyDataSetChanged();
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done and Cancel act only when formObject is set; otherwise they do nothing and
				// only back closes the dialog.
				if(formObject != null)
					doPositiveClick();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(formObject != null)
					doNegativeClick();
			}
		});
		alert.setView(view);
		AlertDialog dialog = alert.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;

	}

	/**
	 * Sets the selected values.
	 *
	 * @param values
	 *            the new selected values
	 */
	public void setSelectedValues(ArrayList<String> values) {
		// Replaces the working list object; call it before onCreateDialog, which reads
		// selectedValues to set Done's state and to fill the adapter.
		this.selectedValues = values;
	}
}
