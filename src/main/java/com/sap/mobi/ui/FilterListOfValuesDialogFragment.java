/*
 * Shows a dialog listing one table column's distinct filter values, each with a check box, under a
 * leading "Select All" row. Text columns get a search box that narrows the list, and numeric
 * columns get a two-thumb range slider instead. The constructor copies the column's FilterData
 * into a display list and builds the starting selection state, and onCreateDialog then inflates
 * the views and wires the list, the search box or slider, and the buttons. The adapter, the click
 * listeners and both narrowing methods share selectedValues, checkedItems and the display list,
 * and saveData writes selectedValues back into the table adapter's stored FilterData. Done saves
 * and applies the filter, while Cancel restores the selection flags captured at construction.
 */
package com.sap.mobi.ui;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.TableAdapter;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.data.model.FilterContent;
import com.sap.mobi.data.model.FilterData;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FilterListOfValuesDialogFragment extends DialogFragment {

	/**
	 * Log tag, assigned in onCreateDialog, so any logging before that call would use null.
	 */
	private String TAG = null;
	View dialogView;
	ListView filterListView;
	Button doneButton;
	/**
	 * Each stored item's selected flag, captured at construction; doNegativeClick writes these
	 * back so Cancel undoes any saves made while the list was being narrowed.
	 */
	boolean[] pendingFlags = null;
	/**
	 * Values currently chosen, with the same string as key and value. Its size is compared against
	 * valueIndexMap to decide whether "Select All" is checked.
	 */
	HashMap<String, String> selectedValues = new HashMap<String, String>();
	List<String> valueList = new ArrayList<String>();
	String label = null;
	ArrayList<String> valueStrings = new ArrayList<String>();
	/**
	 * Maps each value string to its index in the stored FilterData list, which has no "Select All"
	 * row. saveData uses this index to set flags.
	 */
	HashMap<String, Integer> valueIndexMap = new HashMap<String, Integer>();
	/**
	 * Largest number of digits after the decimal point seen among numeric values. It is computed
	 * in onCreateDialog and used to round both the slider bounds and each row's value the same
	 * way.
	 */
	int decimalPrecision = 0;
	/**
	 * Set when any numeric value contains a percent sign; raw values are then multiplied by 100 so
	 * they line up with the displayed numbers.
	 */
	boolean isPercent = false;

	TableAdapter tableAdapter;
	int columnIndex;
	int filterType;
	/**
	 * Display list backing the adapter; index 0 is the synthetic "Select All" row. The narrowing
	 * methods rebuild this same list object so the adapter sees the change.
	 */
	ArrayList<FilterData> filterItems;
	FilterContent filterContent;
	String columnTitle;
	/**
	 * Check state for each display row, aligned with filterItems so that position 0 belongs to
	 * "Select All". It is replaced with a fresh array whenever the list is narrowed.
	 */
	boolean[] checkedItems;
	/**
	 * Final, so every constructor must assign it; the no-argument constructor leaves it null.
	 */
	final FilterAdapter adapter;
	boolean isNumeric;

	Activity activity;
	TableView tableView;

	SDMLogger logger;

	private ContextThemeWrapper ctw;
	private LinearLayout llayout;
	private LayoutInflater inflater;
	int itemCount;

	private DecimalFormat formatter;

	/**
	 * constructor used by the framework when the fragment is re-created
	 */
	public FilterListOfValuesDialogFragment() {
		// Only the final adapter field is assigned here; all column state stays at its default
		// values.
		adapter = null;
	}

	/**
	 * Copies the column's stored FilterData into a new list, so inserting the "Select All" row
	 * does not change the table adapter's list. The column title is read from the first header
	 * row.
	 */
	public FilterListOfValuesDialogFragment(TableView tView, TableAdapter tAdapter, Activity activty, int colID,
			int filterType) {
		tableAdapter = tAdapter;
		columnIndex = colID;
		this.filterType = filterType;
		filterItems = new ArrayList<FilterData>(tAdapter.getFilterColDir().get(colID)
				.getFilterData());
		filterContent = tAdapter.getFilterColDir().get(colID);
		columnTitle = (tAdapter.getHeaderRows().get(0).getCells().get(colID)).getText();
		// One extra slot, because "Select All" is inserted at index 0 after this loop and shifts
		// each value's row down by one.
		checkedItems = new boolean[filterItems.size() + 1];
		pendingFlags = new boolean[filterItems.size()];
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

		// For filterType 29, only items that are already selected are checked and added to
		// selectedValues; for any other type, every item is. For example, with three items where
		// only the second is selected and type 29, checkedItems ends as false, false, true, false.
		for (int counter = 0; counter < filterItems.size(); counter++) {

			valueIndexMap.put(filterItems.get(counter).getValue(), new Integer(counter));
			pendingFlags[counter] = filterItems.get(counter).isSelected();

			if (filterType == 29) {
				if (!filterItems.get(counter).isSelected())
					continue;

				checkedItems[counter + 1] = true;
			} else
				checkedItems[counter + 1] = true;

			selectedValues.put(filterItems.get(counter).getValue(), filterItems.get(counter).getValue());
		}

		// "Select All" starts checked when type 29 has every distinct value selected, and always
		// starts checked for type 28.
		if ((filterType == 29 && selectedValues.size() == valueIndexMap.size())
				|| filterType == 28)
			checkedItems[0] = true;

		// Inserted after the loop so that valueIndexMap indexes still match the stored list, which
		// has no such row.
		filterItems.add(0, new FilterData("Select All", 0, false, 0.0));
		isNumeric = (tAdapter.getFilterColDir().get(colID)).isNumeric();

		activity = activty;
		adapter = new FilterAdapter(activity, R.layout.filterlist_layout, filterItems);

		tableView = tView;
		itemCount = filterItems.size();

	}

	/**
	 * Rounds d to the given number of decimal places. For precision 2 and 3.14159, temp is 100 and
	 * round(314.159) is 314, giving 3.14.
	 */
	private double changePrecisionofDouble(int precision, double d) {
		double temp = Math.round((Math.pow(10, precision)));
		return Math.round(d * temp) / temp;
	}

	/**
	 * Builds the slider for decimal ranges as a RelativeLayout holding the seek bar, with min and
	 * max labels below its left and right ends, and appends it to the header layout. Each thumb
	 * move re-narrows the list through applyRangeFilter and refreshes both labels. llayout must
	 * already be assigned, which onCreateDialog does before calling this.
	 */
	private void createDoubleSlider(Double maxValue, Double minValue) {
		RelativeLayout seekLayout = new RelativeLayout(getActivity());
		seekLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final TextView leftThumbValueText = new TextView(getActivity());
		final TextView rightThumbValueText = new TextView(getActivity());

		leftThumbValueText.setText(formatter.format(minValue));
		rightThumbValueText.setText(formatter.format(maxValue));

		leftThumbValueText.setTextAppearance(getActivity(), R.style.InputControlInfo);
		rightThumbValueText.setTextAppearance(getActivity(), R.style.InputControlInfo);

		// The seek bar constructor takes the minimum first, while this method's parameters list
		// the maximum first.
		final DoubleSeekBar<Double> seekBar = new DoubleSeekBar<Double>(minValue, maxValue, getActivity());
		// A fixed id lets both labels be positioned with a BELOW rule relative to the bar.
		seekBar.setId(101);
		seekBar.setPadding(7, 7, 7, 7);

		seekLayout.addView(seekBar, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, seekBar.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		leftThumbValueText.setLayoutParams(params);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.BELOW, seekBar.getId());
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		rightThumbValueText.setLayoutParams(params2);

		seekLayout.addView(leftThumbValueText);
		seekLayout.addView(rightThumbValueText);

		// 60 dp converted to pixels and rounded: at density 2.0 this is 120.5, which truncates to
		// 120.
		final int finalHeight = (int) (activity.getResources().getDisplayMetrics().density * 60 + 0.5f);
		seekLayout.getLayoutParams().height = finalHeight;
		seekLayout.requestLayout();

		seekBar.setOnDoubleSeekBarChangeListener(new DoubleSeekBar.OnDoubleSeekBarChangeListener<Double>() {
			@Override
			public void onDoubleSeekBarValuesChanged(final DoubleSeekBar<?> bar, final Double minValue,
					final Double maxValue) {
				applyRangeFilter(minValue.doubleValue(), maxValue.doubleValue());
				leftThumbValueText.setText(formatter.format(seekBar.getSelectedMinValue()));
				rightThumbValueText.setText(formatter.format(seekBar.getSelectedMaxValue()));

			}
		});
		llayout.addView(seekLayout);
	}

	/**
	 * Same layout as the Double version, but for whole-number ranges; values arrive as longs,
	 * already multiplied by 100 for percent columns.
	 */
	private void createDoubleSlider(Long maxValue, Long minValue) {
		RelativeLayout seekLayout = new RelativeLayout(getActivity());
		seekLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final TextView leftThumbValueText = new TextView(getActivity());
		final TextView rightThumbValueText = new TextView(getActivity());

		leftThumbValueText.setText(formatter.format(minValue));
		rightThumbValueText.setText(formatter.format(maxValue));

		leftThumbValueText.setTextAppearance(getActivity(), R.style.InputControlInfo);
		rightThumbValueText.setTextAppearance(getActivity(), R.style.InputControlInfo);

		final DoubleSeekBar<Long> seekBar = new DoubleSeekBar<Long>(minValue, maxValue, getActivity());
		seekBar.setId(101);
		seekBar.setPadding(7, 7, 7, 7);

		seekLayout.addView(seekBar, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, seekBar.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		leftThumbValueText.setLayoutParams(params);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.BELOW, seekBar.getId());
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		rightThumbValueText.setLayoutParams(params2);

		seekLayout.addView(leftThumbValueText);
		seekLayout.addView(rightThumbValueText);

		final int finalHeight = (int) (activity.getResources().getDisplayMetrics().density * 60 + 0.5f);
		seekLayout.getLayoutParams().height = finalHeight;
		seekLayout.requestLayout();

		seekBar.setOnDoubleSeekBarChangeListener(new DoubleSeekBar.OnDoubleSeekBarChangeListener<Long>() {
			@Override
			public void onDoubleSeekBarValuesChanged(final DoubleSeekBar<?> bar, final Long minValue,
					final Long maxValue) {
				// The long bounds widen to double for applyRangeFilter, which compares them
				// against rounded, scaled raw values.
				applyRangeFilter(minValue.longValue(), maxValue.longValue());
				leftThumbValueText.setText(formatter.format(seekBar.getSelectedMinValue()));
				rightThumbValueText.setText(formatter.format(seekBar.getSelectedMaxValue()));

			}
		});
		llayout.addView(seekLayout);
	}

	/**
	 * Renders each display row with its value text, a distinct count and a check box, and updates
	 * the selection when a check box is clicked.
	 */
	private class FilterAdapter extends ArrayAdapter<FilterData> {
		/**
		 * Kept so the anonymous click listener can notify this adapter.
		 */
		FilterAdapter selfRef = this;

		public FilterAdapter(Context context, int textViewResourceId, ArrayList<FilterData> data) {
			super(context, textViewResourceId, data);
		}

		/**
		 * Holder for the row currently being bound; it is a shared field, reassigned on every
		 * getView call.
		 */
		ViewHolder holder;

		private class ViewHolder {
			TextView valueText;
			TextView distinctCountText;
			CheckBox checkBox;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			if (rowView == null) {
				// Inflates with the dialog's themed inflater, which exists only after
				// onCreateDialog has run.
				rowView = inflater.inflate(R.layout.filterlist_layout, null);
				holder = new ViewHolder();
				holder.valueText = (TextView) rowView.findViewById(R.id.filter_value);
				holder.distinctCountText = (TextView) rowView.findViewById(R.id.filter_distinctcount);
				holder.checkBox = (CheckBox) rowView.findViewById(R.id.filter_checkbox);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			String text = filterItems.get(position).getValue();
			String distinct;
			// A null value is shown as the empty-data string inside angle brackets.
			text = (text == null) ? "<" + activity.getResources().getString(R.string.empty_data) + ">" : text;
			holder.valueText.setText(text);

			// The "Select All" row and rows of numeric columns show no distinct count.
			if (position > 0 && !isNumeric)
				distinct = Integer.toString(filterItems.get(position).getDistinctCount());
			else
				distinct = "";

			holder.distinctCountText.setText(distinct);
			// A recycled row carries the previous position's listener, so a new listener bound to
			// this position replaces it on each bind.
			holder.checkBox.setChecked(checkedItems[position]);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View checkButton) {

					// The check box has already toggled itself when this runs, so its new state
					// drives the update.
					final boolean isChecked = ((CheckBox) checkButton).isChecked();

					if (isChecked) {
						// Checking "Select All" checks every row and adds every displayed value.
						// Row 0 is skipped for selectedValues because it is not a value.
						if (position == 0) {
							for (int checkBtn = 0; checkBtn < filterItems.size(); checkBtn++) {

								checkedItems[checkBtn] = true;
								if (checkBtn > 0)
									selectedValues.put(filterItems.get(checkBtn).getValue(),
											filterItems.get(checkBtn).getValue());
							}
						} else {
							checkedItems[position] = true;
							selectedValues.put(filterItems.get(position).getValue(), filterItems.get(position)
									.getValue());

							// "Select All" turns on only when every distinct value of the column
							// is selected, not just the rows currently shown.
							if (selectedValues.size() == valueIndexMap.size())
								checkedItems[0] = true;
						}
					} else {

						if (position == 0) {
							for (int checkBtn = 0; checkBtn < filterItems.size(); checkBtn++) {

								checkedItems[checkBtn] = false;
								if (checkBtn > 0)
									selectedValues.remove(filterItems.get(checkBtn).getValue());
							}
						} else {
							checkedItems[position] = false;
							selectedValues.remove(filterItems.get(position).getValue());
							if (selectedValues.size() != valueIndexMap.size()) {
								checkedItems[0] = false;
							}
						}
					}

					// Redraws all rows so that bulk changes and the "Select All" state become
					// visible.
					selfRef.notifyDataSetChanged();
				}
			});

			return rowView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Check if it is a configuration change or a recreate action. If yes,
		// then dismiss the dialog
		if (savedInstanceState != null) {
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TAG = getActivity().getPackageName() + "." + this.getClass().getName() + " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "ListOfValuesDialogFragment started");

		ctw = UIUtility.isGingerBread() ? new ContextThemeWrapper(getActivity(), R.style.DialogTheme)
				: new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

		AlertDialog.Builder builder = UIUtility.isGingerBread() ? new AlertDialog.Builder(ctw)
				: new AlertDialog.Builder(ctw);
		builder.setCancelable(true);
		inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dialogView = inflater.inflate(R.layout.table_filter_values_layout, null);
		builder.setTitle(columnTitle != null ? columnTitle : " ");
		filterListView = (ListView) dialogView.findViewById(R.id.filterList);
		doneButton = (Button) dialogView.findViewById(R.id.filter_done);
		Button cancelButton = (Button) dialogView.findViewById(R.id.filter_cancel);

		// Both buttons take the theme's default button background; the TypedArray must be recycled
		// after it is read.
		TypedArray styledAttributes = getActivity().getApplicationContext().getTheme()
				.obtainStyledAttributes(new int[] { android.R.attr.button });
		doneButton.setBackgroundDrawable(styledAttributes.getDrawable(0));
		cancelButton.setBackgroundDrawable(styledAttributes.getDrawable(0));
		styledAttributes.recycle();

		// Header container that receives the slider for numeric columns.
		llayout = (LinearLayout) dialogView.findViewById(R.id.filter_Header);

		final EditText searchField = (EditText) dialogView.findViewById(R.id.val_search_string);
		final ImageView searchImg = (ImageView) dialogView.findViewById(R.id.val_search_img);
		// Text columns narrow the list on every edit and on a tap of the search icon; numeric
		// columns get a slider and hide the search controls.
		if (!isNumeric) {

			// Attach implicit filtering to searchField
			searchField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					applyTextFilter(searchField);

				}
			});

			// explicit filtering on click of lense icon
			searchImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					applyTextFilter(searchField);
				}
			});
		} else {
			// Starts as whole numbers and switches to decimals as soon as any value contains a
			// point.
			Class<?> type = int.class;
			// show slider for numeric with min and max of both sides depending
			// on number of decimal values
			for (int count = 1; count < filterItems.size(); count++) {
				String currentValue = filterItems.get(count).getValue();
				if (currentValue.contains("%")) {
					isPercent = true;
				}
				if (currentValue.contains(".")) {
					type = double.class;
					currentValue = currentValue.replace(",", "").replace("%", "");
					int indexOfPoint = currentValue.indexOf('.');
					if (decimalPrecision < (currentValue.length() - indexOfPoint - 1)) {
						decimalPrecision = currentValue.length() - indexOfPoint - 1;
					}
				}
			}

			// The bounds come from row 1 and the last row, so they cover every value only if the
			// list is ascending. Thousands separators and percent signs are stripped before
			// parsing.
			if (type == double.class) {
				String maxValueString = filterItems.get(filterItems.size() - 1).getValue().replace(",", "")
						.replace("%", "");
				String minValueString = filterItems.get(1).getValue().replace(",", "").replace("%", "");
				double maxValue = changePrecisionofDouble(decimalPrecision, Double.parseDouble(maxValueString));
				double minValue = changePrecisionofDouble(decimalPrecision, Double.parseDouble(minValueString));
				createDoubleSlider(Double.valueOf(maxValue), Double.valueOf(minValue));
			} else {
				// Whole-number bounds come from raw values, multiplied by 100 for percent columns,
				// so 0.25 becomes 25.
				long maxValue = Math.round(filterItems.get(filterItems.size() - 1).getRawValue() * (isPercent ? 100 : 1));
				long minValue = Math.round(filterItems.get(1).getRawValue() * (isPercent ? 100 : 1));
				createDoubleSlider(Long.valueOf(maxValue), Long.valueOf(minValue));
			}
			searchImg.setVisibility(View.GONE);
			searchField.setVisibility(View.GONE);
		}

		filterListView.setAdapter(adapter);

		// Tapping a row toggles it based on the state stored in checkedItems, following the same
		// "Select All" rules as the check box listener.
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				if (position == 0) {
					if (checkedItems[position]) {
						for (int checkBtn = 0; checkBtn < filterItems.size(); checkBtn++) {
							checkedItems[checkBtn] = false;
							if (checkBtn > 0)
								selectedValues.remove(filterItems.get(checkBtn).getValue());
						}
					} else {
						for (int checkBtn = 0; checkBtn < filterItems.size(); checkBtn++) {
							checkedItems[checkBtn] = true;
							if (checkBtn > 0)
								selectedValues
										.put(filterItems.get(checkBtn).getValue(), filterItems.get(checkBtn).getValue());
						}
					}
				} else {
					if (checkedItems[position]) {
						checkedItems[position] = false;
						selectedValues.remove(filterItems.get(position).getValue());
						if (selectedValues.size() != valueIndexMap.size())
							checkedItems[0] = false;
					} else {
						checkedItems[position] = true;
						selectedValues.put(filterItems.get(position).getValue(), filterItems.get(position).getValue());
						if (selectedValues.size() == valueIndexMap.size())
							checkedItems[0] = true;
					}
				}

				adapter.notifyDataSetChanged();
			}
		});

		// Listener for done button
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View popUpView) {
				// Done does nothing while no value is selected, and the dialog stays open.
				if (filterItems != null) {
					if (selectedValues.size() > 0) {
						doPositiveClick();
					}
				}
			}
		});

		// Cancel button
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View popUpView) {
				if (tableAdapter.getFilterColDir().get(columnIndex) != null) {
					doNegativeClick();
				}
			}

		});
		builder.setView(dialogView);

		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	/**
	 * Restores each stored item's flag from pendingFlags, bounded by both lengths. For type 28 it
	 * then removes the column's entry from the filter directory; otherwise it puts the restored
	 * content back.
	 */
	private void doNegativeClick() {
		List<FilterData> savedData = filterContent.getFilterData();
		for (int i = 0; i < pendingFlags.length && i < savedData.size(); i++)
			savedData.get(i).setSelected(pendingFlags[i]);
		if (filterType == 28)
			tableAdapter.getFilterColDir().remove(columnIndex);
		else
			tableAdapter.getFilterColDir().put(columnIndex, filterContent);

		dismiss();
		logger.i(TAG, "Cancel clicked");
	}

	/**
	 * Selections are written into the stored data before applyFilter reads them, and the table
	 * then redraws using the activity's configuration, with the activity cast to MobiReportHolder.
	 */
	private void doPositiveClick() {

		// For performance metrics - table actions filter step
		Utility.recordEndToEndTime("TableActionsFilterStep", "TableActionsFilterStepTotal");

		saveData();
		tableAdapter.applyFilter(columnIndex);
		tableView.onChangeRedraw(((MobiReportHolder) activity).getResources().getConfiguration());
		Utility.stopTimeRecording("TableActionsFilterStepTotal");
		dismiss();
	}

	/**
	 * Writes selectedValues into the stored FilterData by first clearing every flag, then setting
	 * the flag at each selected value's index from valueIndexMap. Values hidden by narrowing keep
	 * their flags, because selectedValues still holds them.
	 */
	private void saveData() {
		List<FilterData> selDataSaved = tableAdapter.getFilterColDir().get(columnIndex).getFilterData();
		Iterator<Map.Entry<String, Integer>> iter = valueIndexMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Integer> pair = iter.next();
			selDataSaved.get(pair.getValue()).setSelected(false);// setting all
																	// items as
																	// unselected
		}

		Iterator<Map.Entry<String, String>> selectedIter = selectedValues.entrySet().iterator();
		while (selectedIter.hasNext()) {
			Map.Entry<String, String> pair = selectedIter.next();
			selDataSaved.get(valueIndexMap.get(pair.getValue())).setSelected(true);// marking
																					// selected
																					// items
																					// as
																					// selected
		}
	}

	/**
	 * Rebuilds the display list from stored values whose rounded, scaled raw value lies between
	 * lower and upper, inclusive. saveData runs first so that the rebuilt check states, which are
	 * read from each item's stored flag, match the selections made so far.
	 */
	protected void applyRangeFilter(double lower, double upper) {

		// The height is captured before the rebuild and reapplied afterwards, so the list view
		// keeps its size as the number of rows changes.
		int height = filterListView.getHeight();

		List<FilterData> filterItems = (tableAdapter.getFilterColDir().get(columnIndex)).getFilterData();
		int count = 0;

		if (!filterItems.isEmpty()) {

			this.saveData();
			FilterData s1;
			double value = 0;
			this.filterItems.clear();

			// Sized for every stored value plus "Select All", although only the matching rows are
			// filled in.
			checkedItems = new boolean[filterItems.size() + 1];
			this.filterItems.add(0, new FilterData("Select All", 0, false, 0));
			int scaleFactor = 1;
			if (isPercent)
				scaleFactor = 100;
			// row 0 is "Select All", matching values start at row 1
			int index = 1;
			for (int counter = 0; counter < filterItems.size(); counter++) {

				s1 = filterItems.get(counter);

				// Rounded to the same precision as the slider bounds so that values which display
				// the same also compare the same; percent values are multiplied by 100.
				value = changePrecisionofDouble(decimalPrecision, s1.getRawValue() * scaleFactor);

				if (value < lower)

					continue;

				// The loop stops at the first value above the range, which relies on ascending
				// order. For example, 5.7 does not pass an upper bound of 5.5.
				if (!(value <= upper))
					break;
				else {

					this.filterItems.add(filterItems.get(counter));
					if (filterItems.get(counter).isSelected()) {
						checkedItems[index++] = true;
						count++;
					} else {
						checkedItems[index++] = false;
					}

				}
			}

			// When there are matches, "Select All" is checked only if every shown row is selected:
			// three matches that are all selected give a size of 4, which equals count plus 1.
			// When there are none, the list is emptied so no lone "Select All" row remains.
			if (this.filterItems.size() > 1) {
				if (!(count == 0)) {
					if (this.filterItems.size() == (count + 1))
						checkedItems[0] = true;
					else
						checkedItems[0] = false;

				} else {
					checkedItems[0] = false;
				}

			} else {
				this.filterItems.clear();
			}

			adapter.notifyDataSetChanged();
			filterListView.getLayoutParams().height = height;
		}

	}

	/**
	 * Narrows the display list to stored values that contain the trimmed query, ignoring case, and
	 * rebuilds check states from the saved flags in the same way as applyRangeFilter.
	 */
	protected void applyTextFilter(EditText searchField) {

		int height = filterListView.getHeight();
		String query = searchField.getText().toString().trim();

		// An enter key in the search field is recorded as "\n"; strip it
		if (!(searchField.getText().toString().lastIndexOf("\n") == -1))
			searchField.setTextKeepState(query);
		int qLength = query.length();

		List<FilterData> filterItems = (tableAdapter.getFilterColDir().get(columnIndex)).getFilterData();
		if (!filterItems.isEmpty()) {
			this.saveData();
			FilterData s1;
			int count = 0;
			this.filterItems.clear();

			checkedItems = new boolean[filterItems.size() + 1];
			this.filterItems.add(0, new FilterData("Select All", 0, false, 0));
			// row 0 is "Select All", matching values start at row 1
			int index = 1;
			for (int counter = 0; counter < filterItems.size(); counter++) {
				s1 = filterItems.get(counter);

				String filterVal = (s1.getValue() == null) ? "" : s1.getValue().toString();
				// A value shorter than the query cannot contain it, so the regex is skipped. Null
				// values compare as an empty string, so they appear only when the query is empty.
				if (qLength > filterVal.length())
					continue;
				// Pattern.quote makes every character of the query literal, and (?i) makes the
				// match case-insensitive; an empty query matches every value.
				if (filterVal.matches(".*(?i)" + Pattern.quote(query) + ".*")) {
					this.filterItems.add(filterItems.get(counter));
					if (filterItems.get(counter).isSelected()) {
						checkedItems[index++] = true;
						count++;
					} else {
						checkedItems[index++] = false;
					}
				}

			}

			if (this.filterItems.size() > 1) {
				if (!(count == 0)) {
					if (this.filterItems.size() == (count + 1))
						checkedItems[0] = true;
					else
						checkedItems[0] = false;
				} else {
					checkedItems[0] = false;
				}
			} else {
				this.filterItems.clear();
			}

			adapter.notifyDataSetChanged();
			filterListView.getLayoutParams().height = height;
		}
	}

	/**
	 * Usable only after onCreateDialog has assigned doneButton.
	 */
	public void enableDoneButton(boolean enable) {
		doneButton.setEnabled(enable);
	}
}
