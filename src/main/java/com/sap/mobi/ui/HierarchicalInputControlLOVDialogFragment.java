/*
 * Presents a dialog for picking values of a hierarchical input control, letting the user drill
 * into child value lists and step back out. onCreateDialog inflates the layout, wires search, list
 * clicks, refresh, done, cancel and back, and hands the value list and selection lists to a
 * HierarchicalInputListOfValuesAdapter, which keeps the drill-down stack of parent lists and
 * titles. Rows whose children are flagged but not loaded, and the refresh icon, start a LOVThread
 * whose result returns through a Handler while a progress fragment is shown. Done stores the
 * selection in the parent InputControlDialogFragment's selected filters and in the value view as a
 * semicolon-joined string.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.HierarchicalInputListOfValuesAdapter;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.threads.LOVThread;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * This class is used to display a dialog with hierarchical values of the drop down elements.
 * 
 */
public class HierarchicalInputControlLOVDialogFragment extends DialogFragment {

	private ContextThemeWrapper ctw;
	/**
	 * Built in onCreateDialog from the package and class name and stays null until then.
	 */
	private String TAG = null;

	Button cancelButton;
	private LayoutInflater inflater;
	boolean selectedFlags[] = null;

	/**
	 * Paths of chosen values; selectedKeys holds the matching row indexes, added only alongside a
	 * value so the two lists move together.
	 */
	ArrayList<String> selectedValues = new ArrayList<String>();
	ArrayList<String> selectedKeys = new ArrayList<String>();
	ListOfValues listOfValues;
	ArrayList<LOV> lovs;
	String controlType;
	String documentId;
	LOVThread lovThread;
	SDMLogger logger;
	View valueView;
	String text = null;
	CustomProgressDialogFragment progressDialog;
	View dialogView;
	HierarchicalInputListOfValuesAdapter adapter;
	EditText searchField;
	ImageView searchImage;
	Button backButton;
	ImageView separatorView;
	/**
	 * Set through setViewId and passed on to sendFiltertLOVRequest by the click and refresh
	 * handlers.
	 */
	int viewId;
	int level = 0;
	FormObject formObject;
	InputControlDialogFragment parentDialog;

	/**
	 * Needed so the framework can recreate the fragment, but it leaves every constructor-supplied
	 * field null, which is why onCreate dismisses a restored instance.
	 */
	public HierarchicalInputControlLOVDialogFragment() {
		super();

	}

	/**
	 * The lists and views are stored by reference, so later edits to selectedValues and
	 * selectedKeys act on the caller's lists.
	 */
	public HierarchicalInputControlLOVDialogFragment(FormObject formObject,
			ListOfValues listOfValues, String controlType, String documentId,
			ArrayList<String> selectedValues, ArrayList<String> selectedKeys,
			View valueView, InputControlDialogFragment parentDialog) {
		this.formObject = formObject;
		this.listOfValues = listOfValues;
		this.controlType = controlType;
		this.documentId = documentId;
		this.selectedValues = selectedValues;
		this.selectedKeys = selectedKeys;
		this.valueView = valueView;
		this.parentDialog = parentDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A restored instance came through the no-arg constructor and lacks listOfValues,
		// formObject and the rest, so it is closed instead of being rebuilt.
		if (savedInstanceState != null) {
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TAG = getActivity().getPackageName() + "." + getClass().getName() + " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "HierarchicalInputListOfValuesAdapter started");
		// Before Honeycomb the app's own DialogTheme is used; later versions get the Holo light
		// dialog theme.
		ctw = Constants.sdkVersion < Build.VERSION_CODES.HONEYCOMB ? new ContextThemeWrapper(
				getActivity(), R.style.DialogTheme) : new ContextThemeWrapper(
				getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		AlertDialog.Builder alertDialogBuilder;
		if (Constants.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			alertDialogBuilder = new AlertDialog.Builder(ctw);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(ctw);

		}

		alertDialogBuilder.setCancelable(true);

		String title = "";
		inflater = (LayoutInflater) ctw
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.hier_prompt_values,
				null);

		// The title is set only when a form object exists; its width is capped at 350 pixels.
		if (formObject != null) {
			title = getActivity().getResources().getString(
					R.string.choose_value)
					+ " : " + formObject.getElementName();
			TextView promptValuesTitle = (TextView) dialogView
					.findViewById(R.id.prompt_values_title);
			promptValuesTitle.setMaxWidth(350);
			promptValuesTitle.setText(title);
		}

		ListView lovList = (ListView) dialogView.findViewById(R.id.lovList);
		searchField = (EditText) dialogView
				.findViewById(R.id.lov_search_string);
		searchImage = (ImageView) dialogView.findViewById(R.id.lov_search_img);
		ImageView refreshImage = (ImageView) dialogView
				.findViewById(R.id.img_refresh);
		final Button doneButton = (Button) dialogView
				.findViewById(R.id.lov_done);
		cancelButton = (Button) dialogView.findViewById(R.id.lov_cancel);
		backButton = (Button) dialogView.findViewById(R.id.lov_back);
		// Back and its separator start hidden because the top level has nothing to return to;
		// drilling into a child list shows them.
		backButton.setEnabled(false);
		backButton.setVisibility(View.GONE);

		separatorView = (ImageView) dialogView
				.findViewById(R.id.lov_ver_seperator);
		separatorView.setVisibility(View.GONE);

		// Both buttons take the theme's default button drawable, read before the array is
		// recycled.
		TypedArray typedArray = getActivity().getApplicationContext().getTheme()
				.obtainStyledAttributes(new int[] { android.R.attr.button });

		doneButton.setBackgroundDrawable(typedArray.getDrawable(0));
		cancelButton.setBackgroundDrawable(typedArray.getDrawable(0));
		typedArray.recycle();

		// Every edit re-filters the current level; afterTextChanged runs once the text is final.
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterLovs(searchField);
			}
		});

		searchImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterLovs(searchField);

			}
		});

		lovs = listOfValues.getLov();

		// A prior selection enables Done at once.
		if (!selectedValues.isEmpty() && !doneButton.isEnabled()) {
			doneButton.setEnabled(true);
		}

		adapter = new HierarchicalInputListOfValuesAdapter(getActivity(),
				controlType, this);

		// The second argument is false for initial and navigation loads and true only from
		// filterLovs.
		adapter.setLOVs(lovs, false);
		adapter.setSelectedValues(selectedValues);
		adapter.setSelectedkeys(selectedKeys);
		lovList.setAdapter(adapter);

		// Four cases: loaded children drill down locally, children flagged but unloaded are
		// fetched, checkbox controls toggle multi-selection, and anything else acts as a
		// single-choice radio.
		lovList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LOV lov = (LOV) adapter.getItem(position);
				if (!lov.getChildren().isEmpty()) {
					// Entering a level clears only the current-level selection; the overall
					// selected lists are kept.
					adapter.clearSelectedValues();
					String title = getActivity().getResources()
							.getString(R.string.input_control)
							+ " "
							+ lov.getValue();
					HierarchicalInputControlLOVDialogFragment.this.setTitle(title);
					enableBackButton(true);
					ArrayList<ArrayList<LOV>> parents = adapter.getParents();
					backButton.setVisibility(View.VISIBLE);
					ImageView view2 = (ImageView) dialogView
							.findViewById(R.id.lov_ver_seperator);
					view2.setVisibility(View.VISIBLE);

					// The list being left is pushed before it is replaced so goBack can restore
					// it, and a title is pushed in step with it.
					parents.add(adapter.getLovs());
					adapter.setParents(parents);
					ArrayList<String> titles = adapter.getTitles();
					titles.add(title);
					adapter.setTitles(titles);
					ArrayList<LOV> children = lov.getChildren();
					// Safe to read index 0 because this branch needs a non-empty child list; a
					// leading all-values row is dropped before display.
					if (children.get(0).getValue()
							.equals(getActivity().getResources().getString(R.string.all_values))) {
						children.remove(0);
					}
					adapter.setLOVs(children, false);

				} else if (lov.getChildren().isEmpty() && lov.isHaschildren()) {
					adapter.clearSelectedValues();
					String title = getActivity().getResources()
							.getString(R.string.input_control)
							+ " "
							+ lov.getValue();
					HierarchicalInputControlLOVDialogFragment.this.setTitle(title);
					enableBackButton(true);
					ArrayList<ArrayList<LOV>> parents = adapter.getParents();
					backButton.setVisibility(View.VISIBLE);
					ImageView view2 = (ImageView) dialogView
							.findViewById(R.id.lov_ver_seperator);
					view2.setVisibility(View.VISIBLE);

					parents.add(adapter.getLovs());
					adapter.setParents(parents);
					ArrayList<String> titles = adapter.getTitles();
					titles.add(title);
					adapter.setTitles(titles);

					sendFiltertLOVRequest(formObject, getView(), viewId, lov);
					return;

				} else if (controlType.contains("CHECKBOX") || controlType.contains("CHECK_BOX")) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.hier_checkbox);

					if (!checkBox.isChecked()) {
						checkBox.setChecked(true);
						// Choosing all-values resets this level's selection to that single row and
						// then adds every other row through addAllSelectedValues.
						if (lov.getValue().equals(
								getActivity().getResources().getString(R.string.all_values))) {
							adapter.clearSelectedValues();
							adapter.getCurrentSelectedValues().add(
									lov.getValue());
							if (lov.getRowIndex() != null) {
								adapter.getCurrentSelectedKeys().add(
										lov.getRowIndex());
							}

							addAllSelectedValues();

							// The all-values label is added to the adapter's value list once,
							// guarded against duplicates.
							if (!adapter
									.getLovValues()
									.contains(
											getActivity().getResources()
													.getString(R.string.all_values)))
								adapter.getLovValues()
										.add(getActivity().getResources()
												.getString(R.string.all_values));

						} else {
							// An ordinary row is added to the overall and the current-level lists,
							// each guarded against duplicates, with its key only when a row index
							// exists.
							if (!adapter.getSelectedValues().contains(
									lov.getPath())) {
								adapter.getSelectedValues().add(lov.getPath());
								if (lov.getRowIndex() != null) {
									adapter.getSelectedkeys().add(
											lov.getRowIndex());
								}
							}
							if (!adapter.getCurrentSelectedValues().contains(
									lov.getPath())) {
								adapter.getCurrentSelectedValues().add(
										lov.getPath());
								if (lov.getRowIndex() != null) {
									adapter.getCurrentSelectedKeys().add(
											lov.getRowIndex());
								}
							}
							// Picking a single row means the level is no longer fully selected, so
							// the all-values label is dropped.
							ArrayList<String> lovValues = adapter
									.getLovValues();
							lovValues.remove(getActivity().getResources()
									.getString(R.string.all_values));
						}
					} else {
						// Unchecking all-values removes exactly this level's current picks from
						// the overall lists, leaving picks from other levels in place.
						if (lov.getValue().equals(
								getActivity().getResources().getString(R.string.all_values))) {
							adapter.getSelectedValues().removeAll(
									adapter.getCurrentSelectedValues());
							adapter.getSelectedkeys().removeAll(
									adapter.getCurrentSelectedKeys());
							adapter.clearSelectedValues();

						} else {
							// An unchecked row leaves both overall and current-level lists; if its
							// path was never selected the method returns without redrawing.
							if (adapter.getSelectedValues().contains(
									lov.getPath())) {
								adapter.getSelectedValues().remove(lov.getPath());

								if (lov.getRowIndex() != null) {
									adapter.getSelectedkeys().remove(
											lov.getRowIndex());

								}
								adapter.getCurrentSelectedValues().remove(
										lov.getPath());

								if (lov.getRowIndex() != null) {
									adapter.getCurrentSelectedKeys().remove(
											lov.getRowIndex());
								}

								ArrayList<String> lovValues = adapter
										.getCurrentSelectedValues();
								lovValues.remove(getActivity().getResources()
										.getString(R.string.all_values));

							} else {
								return;
							}
						}

					}
				} else {
					RadioButton radioButton = (RadioButton) view
							.findViewById(R.id.hier_radio);
					// Clicking the checked radio removes its path and key and returns without
					// notifying the adapter.
					if (radioButton.isChecked()) {

						if (adapter.getSelectedValues().contains(lov.getPath())) {
							adapter.getSelectedValues().remove(lov.getPath());
							if (lov.getRowIndex() != null) {
								adapter.getSelectedkeys().remove(lov.getRowIndex());
							}
						}
						return;
					} else {

						// Selecting a new radio clears both lists first, so at most one path and
						// key remain.
						radioButton.setChecked(true);
						adapter.getSelectedValues().clear();
						adapter.getSelectedkeys().clear();
						if (lov.getRowIndex() != null) {
							adapter.getSelectedkeys().add(lov.getRowIndex());
						}
						adapter.getSelectedValues().add(lov.getPath());
					}
				}
				// Redraws rows after any selection change that did not return early.
				adapter.notifyDataSetChanged();
			}

		});

		refreshImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null LOV puts sendFiltertLOVRequest into refresh mode for the whole control.
				sendFiltertLOVRequest(formObject, getView(), viewId, null);
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doPositiveClick();
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doNegativeClick();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();

			}
		});

		alertDialogBuilder.setView(dialogView);
		return alertDialogBuilder.create();
	}

	/**
	 * Pops one level: restores the last saved list, then drops it and the last title. Example: two
	 * levels deep, parents and titles each hold two entries; one back shows the first drill title,
	 * a second back empties both, restores the base title and hides back.
	 */
	private void goBack() {

		adapter.clearSelectedValues();
		ArrayList<ArrayList<LOV>> parents = adapter.getParents();
		// Relies on back being visible only after at least one list was pushed.
		ArrayList<LOV> lovs = parents.get(parents.size() - 1);
		if (parents != null) {
			// A leading all-values row is stripped again before the list is shown.
			if (lovs.get(0).getValue().equals(
					getActivity().getResources().getString(R.string.all_values))) {
				lovs.remove(0);
			}
		}
		adapter.setLOVs(lovs, false);
		if (parents != null) {
			parents.remove(parents.size() - 1);
		}
		adapter.setParents(parents);

		ImageView view2 = (ImageView) dialogView
				.findViewById(R.id.lov_ver_seperator);
		if (parents != null && parents.size() > 0) {
			backButton.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
		} else {

			view2.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		}
		ArrayList<String> titles = adapter.getTitles();
		String title;
		// At the last title the stack is emptied, the back button disabled and the base title
		// restored.
		if (titles.size() == 1) {
			titles.clear();
			adapter.setTitles(titles);
			enableBackButton(false);
			title = getActivity().getResources().getString(
					R.string.input_control)
					+ " ";
		} else {
			titles.remove(titles.size() - 1);
			title = titles.get(titles.size() - 1);
		}

		HierarchicalInputControlLOVDialogFragment.this.setTitle(title);
		adapter.setTitles(titles);
		adapter.notifyDataSetChanged();

	}

	private void doPositiveClick() {
		String values = "";
		TextView tv = (TextView) valueView;
		// For controls other than exactly CHECK_BOX, an all-values pick is expanded into every row
		// path of the current level.
		if (!controlType.equals("CHECK_BOX")) {
			if (selectedValues.contains(getActivity().getResources().getString(
					R.string.all_values)))
				addAllSelectedValues();
		}
		// The all-values label itself is never written into a filter or the value view.
		selectedValues.remove(getActivity().getResources().getString(
				R.string.all_values));
		Iterator<String> it = selectedValues.iterator();
		FilterElement filterElement;
		// An empty selection skips all filter updates, so an existing filter keeps its old values
		// while the view text is cleared.
		if (!selectedValues.isEmpty()) {
			// An existing filter with the same custom id is updated in place; otherwise a new
			// element is built and appended.
			if (hasFilter(formObject.getCustId())) {
				for (FilterElement selectedFilter : parentDialog
						.getSelectedFilters()) {
					if (selectedFilter.getCustomId().equals(
							formObject.getCustId())) {
						selectedFilter.setSelectedValues(selectedValues);
						if (selectedKeys != null) {
							selectedFilter.setSelectedKeys(selectedKeys);

						}
					}
				}
			} else {
				filterElement = new FilterElement();
				filterElement.setElementName(formObject.getElementName());
				filterElement.setCustomId(formObject.getCustId());
				filterElement.setBlockId(formObject.getBlockId());
				filterElement.setSelectedValues(selectedValues);
				if (selectedKeys != null) {
					filterElement.setSelectedKeys(selectedKeys);

				}
				// The value view's id serves as a 1-based index into the parent's filters; id 3
				// with three filters reads index 2, and a larger id leaves the filter id unset.
				if (parentDialog.getFilters().size() >= tv.getId()) {
					filterElement
							.setFilterId(parentDialog.getFilters()
									.get(tv.getId() - 1).getFilterId());
				}
				parentDialog.getSelectedFilters().add(filterElement);
			}
			// Joins with semicolons, so [A, B, C] becomes "A;B;C", the format split reads back.
			while (it.hasNext()) {
				String value = it.next();
				values += value;
				if (it.hasNext()) {
					values += ";";
				}
			}
		}
		tv.setText(values);
		// Updates the count badge before the dialog closes.
		setSelectiontoImageButton(selectedValues.size());
		dismiss();
	}

	private void doNegativeClick() {
		dismiss();
		logger.i(TAG, "Cancel clicked");

	}

	/**
	 * Filters the full list of the current level, not the already-filtered view, so deleting
	 * characters widens results again.
	 */
	protected void filterLovs(EditText searchField) {

		String searchString = searchField.getText().toString().trim();
		// A newline in the field, such as from the enter key, is removed by writing back the
		// trimmed text while keeping the cursor state.
		if (searchField.getText().toString()
				.lastIndexOf("\n") != -1) {
			searchField.setTextKeepState(searchString);
		}
		int len = searchString.length();
		// An empty search restores the full list of the current level.
		if (len != 0) {
			ArrayList<LOV> listOfLovs = adapter.getListOfLovs();
			ArrayList<LOV> lovs = new ArrayList<LOV>();
			for (int i = 0; i < listOfLovs.size(); i++) {
				// The length check is a quick reject before the regex; Pattern.quote with (?i)
				// makes "ger" match "Germany".
				String vals = listOfLovs.get(i).getValue().toString();
				// search text is matched literally, case-insensitive
				if (len <= vals.length()
						&& vals.matches(".*(?i)" + Pattern.quote(searchString) + ".*")) {
					lovs.add(listOfLovs.get(i));
				}
			}
			adapter.setLOVs(lovs, true);

		} else {
			adapter.setLOVs(adapter.getListOfLovs(), true);
		}
		adapter.notifyDataSetChanged();

	}

	public void setDialog(InputControlDialogFragment dialog) {
		this.parentDialog = dialog;
	}

	public void setViewId(int id) {

		this.viewId = id;

	}

	/**
	 * Needs dialogView, so it works only after onCreateDialog has run.
	 */
	public void setTitle(String title) {
		TextView promptValuesTitle = (TextView) dialogView
				.findViewById(R.id.prompt_values_title);
		promptValuesTitle.setText(title);
	}

	/**
	 * Starts at index 1 to skip the all-values row at the head of the level; overall lists are
	 * guarded against duplicate paths.
	 */
	private void addAllSelectedValues() {
		ArrayList<LOV> lovs = adapter.getLovs();

		for (int i = 1; i < lovs.size(); i++) {
			adapter.getCurrentSelectedValues().add(lovs.get(i).getPath());
			if (lovs.get(i).getRowIndex() != null) {
				adapter.getCurrentSelectedKeys().add(lovs.get(i).getRowIndex());
			}
			if (!adapter.getSelectedValues().contains(lovs.get(i).getPath())) {
				adapter.getSelectedValues().add(lovs.get(i).getPath());
				if (lovs.get(i).getRowIndex() != null) {
					adapter.getSelectedkeys().add(lovs.get(i).getRowIndex());

				}
			}

		}
	}

	public void enableBackButton(boolean isLevel) {
		backButton.setEnabled(isLevel);

	}

	public void enableSearch(boolean toEnable) {
		if (toEnable) {
			searchField.setVisibility(View.VISIBLE);
			searchImage.setVisibility(View.VISIBLE);

		} else {
			searchField.setVisibility(View.GONE);
			searchImage.setVisibility(View.GONE);
		}

	}

	/**
	 * Linear search of the parent's selected filters by custom id; an empty list returns false.
	 */
	private boolean hasFilter(String custId) {
		if (!parentDialog.getSelectedFilters().isEmpty()) {
			for (FilterElement selectedFilters : parentDialog
					.getSelectedFilters())
				if (selectedFilters.getCustomId().equals(custId)) {
					return true;
				}
		}
		return false;
	}

	/**
	 * The Handler is created on the calling thread, the UI thread for click handlers, so
	 * handleMessage can touch views.
	 */
	private void sendFiltertLOVRequest(final FormObject formObject, View view,
			int id, final LOV lov) {

		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {

				// Replaces the list and copies the thread's selections into this fragment's lists,
				// then closes the progress fragment.
				case 15:

					adapter.setLOVs(lovThread.getLovVals().getLov(), false);
					selectedValues.clear();
					selectedValues.addAll(lovThread.getSelectedValues());
					selectedKeys.clear();
					selectedKeys.addAll(lovThread.getSelectedkeys());
					adapter.notifyDataSetChanged();
					clearDialog();
					// A refresh discards the drill-down stack, the titles and the current picks,
					// returning the dialog to its top level.
					if (lovThread.isRefresh()) {
						separatorView.setVisibility(View.GONE);
						backButton.setVisibility(View.GONE);
						adapter.clearSelectedValues();
						adapter.getParents().clear();
						adapter.getTitles().clear();
						enableBackButton(false);
						HierarchicalInputControlLOVDialogFragment.this.setTitle(getActivity()
								.getResources().getString(R.string.input_control) + " ");

					}

					break;
				// Closes progress and shows the thread's own error text, a generic list error when
				// it has none, or another resource message when no thread exists.
				case 16:
					clearDialog();
					if (lovThread != null) {
						String errMsg = lovThread.getErrMsg();
						if (errMsg != null) {
							showErrorDialog(errMsg);
						} else {
							showErrorDialog(getResources().getString(
									R.string.lov_error));
						}
					} else {
						showErrorDialog(getResources().getString(
								R.string.mob06031));
					}
					break;

				}

			}

		};

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// With the work-offline preference set no request starts and an offline notice is shown
		// instead.
		boolean wo = prefs.getBoolean("work_offline", false);
		if (!wo) {

			ArrayList<String> promptValues = new ArrayList<String>();
			ArrayList<String> promptKeys = new ArrayList<String>();
			TextView tv = (TextView) valueView;
			// Current values come from the view text, or from its hint unless the hint is the
			// choose-values placeholder.
			if (!((String) tv.getText()).equals("")) {
				String valueForSplit;
				valueForSplit = tv.getText().toString();
				split(promptValues, valueForSplit);
			}
			if (promptValues.isEmpty()
					&& !((String) tv.getHint()).equals(getActivity()
							.getResources().getString(R.string.choose_values))) {
				String valueForSplit;
				valueForSplit = tv.getHint().toString();
				split(promptValues, valueForSplit);
			}
			ArrayList<FilterElement> selectedFilters = parentDialog
					.getSelectedFilters();
			// Keys come from the selected filter whose custom id equals the view's tag; only the
			// first match is used.
			for (FilterElement filterElement : selectedFilters) {
				if (tv.getTag() != null) {
					if (((String) tv.getTag()).equals(filterElement
							.getCustomId())) {
						promptKeys.addAll(filterElement.getSelectedKeys());
						break;
					}
				}
			}
			// A given LOV loads that row's children; otherwise a refresh runs with an empty LOV
			// and the refresh flag set.
			if (lov != null) {
				showProgessDialog(getActivity().getResources().getString(
						R.string.mesg_lov_document),
						62);
				lovThread = new LOVThread(documentId, formObject,
						controlType, promptValues, promptKeys, valueView,
						getActivity(), handler, lov);
				// The host activity must be a MobiReportHolder or this cast throws.
				lovThread.setInstance(((MobiReportHolder) getActivity())
						.isInstanceDoc());

			} else {
				showProgessDialog(getActivity().getResources().getString(
						R.string.mesg_refresh_lov_document),
						62);
				lovThread = new LOVThread(documentId, formObject,
						controlType, promptValues, promptKeys, valueView,
						getActivity(), handler, new LOV());
				lovThread.setInstance(((MobiReportHolder) getActivity())
						.isInstanceDoc());
				lovThread.setRefresh(true);
			}
			lovThread.start();

		} else {
			showOfflineDialog();
		}
	}

	private void showProgessDialog(String message, int requestAction) {
		// The progress fragment is tagged so clearDialog can find it again; committing with state
		// loss lets it appear even after state was saved.
		Utility.setRunningRequired(true);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		progressDialog = new CustomProgressDialogFragment(message);
		progressDialog.setAction(requestAction);
		ft.add(progressDialog, "Document_Open");
		ft.commitAllowingStateLoss();
		progressDialog.setCancelable(false);

	}

	private void clearDialog() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// Looked up by tag rather than using the field, so the fragment actually added is removed;
		// a failed commit is logged, not rethrown.
		progressDialog = (CustomProgressDialogFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"Document_Open");
		if (progressDialog != null) {
			try {
				ft.remove(progressDialog);
				ft.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				SDMLogger.getInstance(getActivity().getApplicationContext())
						.e("IllegalStateException", e.getMessage());
			}
		}

	}

	/**
	 * Non-cancelable so the user must acknowledge it; the action code matches the one passed to
	 * the progress dialog.
	 */
	private void showErrorDialog(String msg) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment(
				getActivity().getApplicationContext(), msg);
		errorDialogFragment.setCancelable(false);
		ft.add(errorDialogFragment, "err_dlg");
		ft.commitAllowingStateLoss();
		errorDialogFragment.setAction(62);

	}

	/**
	 * Shown when the work-offline preference blocks a request.
	 */
	private void showOfflineDialog() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		OfflineFilterOperationDialogFragment offlineFragment = OfflineFilterOperationDialogFragment
				.newInstance(getResources().getString(R.string.offline_alert));
		ft.add(offlineFragment, "Offline");
		ft.commitAllowingStateLoss();

	}

	/**
	 * Reverses the join in doPositiveClick: "A;B" gives [A, B]; String.split drops trailing empty
	 * pieces.
	 */
	private void split(ArrayList<String> promptValues, String valueForSplit) {
		String[] values = valueForSplit.split(";");
		for (int i = 0; i < values.length; i++) {
			promptValues.add(values[i]);

		}
	}

	/**
	 * Shows the number of selected values next to the value view for check box controls.
	 **/
	public void setSelectiontoImageButton(int count) {
		TextView tv = (TextView) valueView;
		// Expects the value view inside a RelativeLayout whose second child is the count
		// ImageButton; only the exact CHECK_BOX type gets the badge.
		RelativeLayout parent = (RelativeLayout) valueView.getParent();
		if (parent != null) {

			if (controlType.equals("CHECK_BOX")) {
				ImageButton selectionCount = (ImageButton) parent
						.getChildAt(1);
				// A positive count draws the number on the badge and narrows the text to 200
				// pixels with middle ellipsis; zero hides the badge and allows 300.
				if (count > 0) {
					selectionCount.setVisibility(View.VISIBLE);
					selectionCount
							.setBackgroundColor(0);
					Drawable drawable = UIUtility.writeOnDrawable(
							getActivity().getApplicationContext(),
							R.drawable.lov_selected_count,
							Integer.toString(count));
					selectionCount.setImageDrawable(drawable);
					tv.setMaxWidth(200);
					tv.setSingleLine();
					tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				} else {
					selectionCount.setVisibility(View.GONE);
					tv.setMaxWidth(300);
				}
			}

		}
	}

}
