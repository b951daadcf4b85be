/*
 * Shows a dialog of values with check boxes so the user can change which of them stay selected,
 * then writes the result back when Done is pressed. The constructor used decides the mode: an LOV
 * with value and key lists, an anchor button and a hierarchy adapter, or a FormObject and
 * FilterElement with a container id and the parent InputControlDialogFragment. onCreateDialog
 * builds the view, fills the adapter and wires the search box, item clicks and buttons. Item
 * clicks edit selectedValues and selectedKeys in place, and doPositiveClick copies them into the
 * LOV or the parent's selected filter and redraws the count badge. filterValues only narrows which
 * rows the adapter shows and never touches the selection.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.HierarchicalInputListOfValuesAdapter;
import com.sap.mobi.biviewer.InputControlSelectedValuesAdapter;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class InputControlSelectedValuesDialogFragment extends DialogFragment {

	/**
	 * Full list of values and their keys; item clicks find a key through the value's index in
	 * values, so the two lists are read as parallel.
	 */
	ArrayList<String> values = new ArrayList<String>();
	ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Working selection; in the LOV constructor these are the caller's own list objects, so every
	 * item click changes the caller's lists directly.
	 */
	ArrayList<String> selectedValues = new ArrayList<String>();
	ArrayList<String> selectedKeys = new ArrayList<String>();
	LOV lov;
	FormObject formObject;
	FilterElement filter;
	int containerId;
	View anchorView;
	private ContextThemeWrapper ctw;
	private LayoutInflater inflater;
	InputControlSelectedValuesAdapter adapter;
	private String TAG = null;
	SDMLogger logger;
	InputControlDialogFragment inputControlDialog;
	HierarchicalInputListOfValuesAdapter hierAdapter;

	/**
	 * constructor used by the framework when the fragment is re-created
	 */
	public InputControlSelectedValuesDialogFragment() {
	}

	/**
	 * Instantiates a new input control selected values dialog fragment.
	 *
	 * @param formObject
	 *            the form object
	 * @param filter
	 *            the filter
	 * @param containerId
	 *            the container id
	 * @param inputControlDialog
	 *            the input control dialog
	 */
	public InputControlSelectedValuesDialogFragment(FormObject formObject,
			FilterElement filter, int containerId,
			InputControlDialogFragment inputControlDialog) {
		// Filter mode: lov, values and keys are left at their defaults, and onCreateDialog fills
		// values and keys from the filter.
		this.formObject = formObject;
		this.filter = filter;
		this.containerId = containerId;
		this.inputControlDialog = inputControlDialog;
	}

	/**
	 * Instantiates a new input control selected values dialog fragment.
	 *
	 * @param lov
	 *            the lov
	 * @param values
	 *            the values
	 * @param keys
	 *            the keys
	 * @param anchorView
	 *            the anchor view
	 * @param hierAdapter
	 *            the hier adapter
	 * @param selectedValues
	 *            the selected values
	 * @param selectedKeys
	 *            the selected keys
	 */
	public InputControlSelectedValuesDialogFragment(LOV lov,
			ArrayList<String> values, ArrayList<String> keys, View anchorView,
			HierarchicalInputListOfValuesAdapter hierAdapter,
			ArrayList<String> selectedValues, ArrayList<String> selectedKeys) {
		// LOV mode: filter and formObject stay null, so doPositiveClick takes the LOV branch and
		// treats anchorView as an ImageButton.
		this.lov = lov;
		this.values = values;
		this.keys = keys;
		this.anchorView = anchorView;
		this.hierAdapter = hierAdapter;
		this.selectedValues = selectedValues;
		this.selectedKeys = selectedKeys;
	}

	/**
	 * Do negative click.
	 */
	private void doNegativeClick() {
		// Writes nothing back, but changes that item clicks already made to shared selection lists
		// stay in place.
		dismiss();
		logger.i(TAG, "Cancel clicked");
	}

	/**
	 * Do positive click.
	 */
	private void doPositiveClick() {
		// Works from copies of values and keys, so clearing the LOV's lists below cannot shrink
		// the lists being looped over, even if they are the same objects.
		if (filter == null) {
			ArrayList<String> listValues = new ArrayList<String>();
			ArrayList<String> listKeys = new ArrayList<String>();
			listValues.addAll(values);
			listKeys.addAll(keys);
			lov.getSelectedChildren().clear();
			// Rebuilds the LOV selection in the order of values, not the order of clicks: values
			// [A,B,C] with selectedValues [C,A] gives selected children [A,C].
			for (int i = 0; i < listValues.size(); i++) {
				if (selectedValues.contains(listValues.get(i)))
					lov.getSelectedChildren().add(listValues.get(i));
			}
			lov.getSelectedChildKeys().clear();
			for (int i = 0; i < listKeys.size(); i++) {
				if (selectedKeys.contains(listKeys.get(i)))
					lov.getSelectedChildKeys().add(listKeys.get(i));
			}
			if (hierAdapter != null) {
				// The hierarchy adapter receives the same list objects, not copies.
				hierAdapter.setSelectedValues(selectedValues);
				hierAdapter.setSelectedkeys(selectedKeys);
			}
		}
		// LOV mode: the anchor button shows the selection count drawn onto the lov_selected_count
		// image, for example "3" for three children, and is hidden when nothing is selected.
		if (formObject == null){
			ImageButton btn = (ImageButton) anchorView;
			if (lov.getSelectedChildren().isEmpty())
				btn.setVisibility(View.GONE);
			else {
				btn.setVisibility(View.VISIBLE);
				btn.setBackgroundColor(Color.TRANSPARENT);
				btn.setImageDrawable(UIUtility.writeOnDrawable(getActivity().getApplicationContext(), R.drawable.lov_selected_count,
						Integer.toString(lov.getSelectedChildren().size())));
			}
		}else {
			// The container holds the text view at child 0 and the count button at child 1; the
			// text view's id minus one indexes the parent's selected filters, so id 1 maps to
			// filter 0.
			RelativeLayout layout = (RelativeLayout) inputControlDialog.getLayout().findViewById(containerId);
			ImageButton btn = (ImageButton) layout.getChildAt(1);
			TextView view = (TextView)layout.getChildAt(0);
			inputControlDialog.getSelectedFilters().get(view.getId() - 1).setSelectedValues(selectedValues);
			inputControlDialog.getSelectedFilters().get(view.getId() - 1).setSelectedKeys(selectedKeys);
			if (selectedValues.size() > 0) {
				btn.setVisibility(View.VISIBLE);
				btn.setBackgroundColor(Color.TRANSPARENT);
				btn.setImageDrawable(UIUtility.writeOnDrawable(getActivity().getApplicationContext(), R.drawable.lov_selected_count,
						Integer.toString(selectedValues.size())));
				// The selection is shown joined on one line, at most 200 pixels wide, with the
				// middle elided; an empty selection clears the text and allows 300 pixels.
				view.setText(inputControlDialog.join(selectedValues));
				view.setMaxWidth(200);
				view.setSingleLine();
				view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			} else {
				btn.setVisibility(View.GONE);
				view.setMaxWidth(300);
				view.setText("");
			}
		}
		dismiss();
	}

	/**
	 * Filter values.
	 *
	 * @param searchText
	 *            the search text
	 */
	protected void filterValues(EditText searchText) {
		// Leading or trailing newlines are removed by writing the trimmed text back into the box.
		String text = searchText.getText().toString().trim();
		if (searchText.getText().toString().lastIndexOf("\n") != -1) {
			searchText.setTextKeepState(text);
		}
		int textLength = text.length();
		// Skips the work when the search is empty and every value is already shown; clearing a
		// search that showed 5 of 12 rebuilds the full 12, because an empty pattern matches
		// everything.
		if (textLength != 0
				|| adapter.getSelectedValues().size() != values.size()) {
			ArrayList<String> array = new ArrayList<String>();
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				if (textLength <= value.length()
						&& value.matches(".*(?i)" + Pattern.quote(text) + ".*")) {
					array.add(value);
				}
			}
			// The adapter gets a new list here, so from now on item clicks see shown != values and
			// look up keys with indexOf.
			adapter.setSelectedValues(array);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gets the all selected keys.
	 *
	 * @return the all selected keys
	 */
	public ArrayList<String> getAllSelectedKeys() {
		// Returns the live working list, not a copy.
		return selectedKeys;
	}

	/**
	 * Gets the all selected values.
	 *
	 * @return the all selected values
	 */
	public ArrayList<String> getAllSelectedValues() {
		return selectedValues;
	}

	/**
	 * Gets the filter.
	 *
	 * @return the filter
	 */
	public FilterElement getFilter() {
		return filter;
	}

	/**
	 * Gets the hier adapter.
	 *
	 * @return the hier adapter
	 */
	public HierarchicalInputListOfValuesAdapter getHierAdapter() {
		return hierAdapter;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Dismissed at once after re-creation from saved state, because none of the
		// constructor-supplied fields are restored from the bundle.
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
		logger.i(TAG, "ListOfValuesDialogFragment started");
		// A theme wrapper is used so that the inflated layout and the builder take the dialog
		// theme.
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
		// The shared prompt layout is reused; the refresh icon and the value entry field are
		// hidden because this dialog only edits an existing selection.
		View view = inflater.inflate(R.layout.prompt_values_layout, null);
		ImageView btnRefresh = (ImageView) view.findViewById(R.id.img_refresh);
		if (btnRefresh != null)
			btnRefresh.setVisibility(View.GONE);
		String title = null;
		if (formObject == null)
			title = "Selected Values : " + lov.getValue();
		else
			title = "Selected Values : " + formObject.getElementName();
		TextView titleView = (TextView) view.findViewById(R.id.prompt_values_title);
		titleView.setText(title);

		final ListView listView = (ListView) view.findViewById(R.id.lovList);
		final EditText valueText = (EditText) view.findViewById(R.id.lov_value);
		valueText.setVisibility(View.GONE);
		final EditText searchText = (EditText) view.findViewById(R.id.lov_search_string);
		final ImageView searchImage = (ImageView) view.findViewById(R.id.lov_search_img);
		valueText.setHint(R.string.prompt_add_values);

		Button doneButton = (Button) view.findViewById(R.id.lov_done);
		Button cancelButton = (Button) view.findViewById(R.id.lov_cancel);
		// Both buttons take the theme's standard button background; the TypedArray must be
		// recycled once it has been read.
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
		// Search is hidden below 10 values. This runs before the filter-mode fill below, so in
		// that mode values is still empty here and the search row is hidden.
		if (values.size() < 10) {
			searchText.setVisibility(View.GONE);
			searchImage.setVisibility(View.GONE);
		}
		// Filter mode: every value starts out selected, so the list opens with all of them
		// checked.
		if (values.size() == 0 && filter != null) {
			values.addAll(this.filter.getSelectedValues());
			keys.addAll(this.filter.getSelectedKeys());
			selectedValues.addAll(this.filter.getSelectedValues());
			selectedKeys.addAll(this.filter.getSelectedKeys());
		}
		adapter = new InputControlSelectedValuesAdapter(this.lov,
				getActivity(), this);
		// At first the adapter holds the values list object itself, which lets item clicks use the
		// position directly until a search replaces it.
		adapter.setSelectedValues(values);
		adapter.setSelectedKeys(keys);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked value comes from the list the adapter currently shows; its key index
				// is the position when that list is values itself, otherwise values.indexOf.
				// Example: a search shows [C] out of [A,B,C], position 0 gives C, index 2 and
				// keys[2]; a missing key is treated as "".
				CheckBox checkbox = (android.widget.CheckBox) view.findViewById(R.id.hier_checkbox);
				ArrayList<String> shown = adapter.getSelectedValues();
				String value = shown.get(position);
				int index = (shown == values) ? position : values.indexOf(value);
				String key = "";
				if (index >= 0 && keys.size() > index)
					key = keys.get(index);
				// Toggles the row and the selection lists together; adding checks for duplicates
				// first, so a value can't be listed twice.
				if (checkbox.isChecked()) {
					checkbox.setChecked(false);
					selectedValues.remove(value);
					selectedKeys.remove(key);
				} else {
					checkbox.setChecked(true);
					if (!selectedValues.contains(value)) {
						selectedValues.add(value);
					}
					if (!selectedKeys.contains(key)) {
						selectedKeys.add(key);
					}
				}
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPositiveClick();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doNegativeClick();
			}
		});
		alert.setView(view);
		AlertDialog dialog = alert.create();
		// Only the buttons or back can close it; the retained instance keeps the fragment across
		// configuration changes.
		dialog.setCanceledOnTouchOutside(false);

		setRetainInstance(true);

		return dialog;

	}
}
