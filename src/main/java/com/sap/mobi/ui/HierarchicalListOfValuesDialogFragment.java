/*
 * Shows a prompt's list of values as a drill-down tree inside an alert dialog and records the
 * user's picks on that prompt. The constructor reshapes range prompts into START and END branches;
 * onCreateDialog seeds the selection, wires the list, search, refresh, back, done and cancel
 * controls, and hands the lists to HierarchicalListOfValuesAdapter, which holds the shown level,
 * the stack of parent levels, the title stack and the selections. Unloaded branches are fetched by
 * an LOVThread whose Handler messages update the adapter. Done copies the adapter's selection into
 * the prompt and either writes it into the anchor row or asks the hosting activity to rerun the
 * report.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.HierarchicalListOfValuesAdapter;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.threads.LOVThread;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class HierarchicalListOfValuesDialogFragment extends DialogFragment {
	/**
	 * Id of the prompt's row inside anchorView; doPositiveClick also looks up viewId + 1 and
	 * viewId + 1000 under it, and it is handed to the LOV request and the prompt list dialog.
	 */
	int viewId;
	View dialogView;
	private LayoutInflater inflater;
	EditText searchEditText;
	Button doneButton;
	Button cancelButton;
	ImageView searchImage;
	Button backButton;
	ImageView separator;
	ArrayList<LOV> allLovs;
	HierarchicalListOfValuesAdapter adapter;
	PromptListDialogFragment promptListDialog;
	SDMLogger logger;
	CustomProgressDialogFragment progressDialog;
	private String TAG = null;
	LOVThread lovThread;
	private ContextThemeWrapper themeWrapper;
	boolean[] checkedItems = null;
	/**
	 * Selected value paths, kept in step with selectedKeys; for range prompts each entry carries a
	 * START\ or END\ prefix matching the tree built by insertStartEndLov.
	 */
	ArrayList<String> selectedValues = new ArrayList<String>();
	ArrayList<String> selectedKeys = new ArrayList<String>();
	String pendingTitle = null;
	int pendingIndex = 0;
	PromptValue prompt;
	ListOfValues listOfValues;
	String documentId;
	List<PromptValue> dependentPrompts;
	View anchorView;
	/**
	 * When set, the selection is seeded from earlier choices and Cancel notifies the hosting
	 * activity; it must be set before the dialog is created, since onCreateDialog reads it.
	 */
	boolean singlePrompt;
	ArrayList<PromptValue> lastSelectedPrompts;

	/**
	 * constructor used by the framework when the fragment is re-created
	 */
	public HierarchicalListOfValuesDialogFragment() {
	}

	/**
	 * Stores the inputs and at once reshapes range prompts, so prompt and listOfValues must be
	 * non-null here.
	 */
	public HierarchicalListOfValuesDialogFragment(PromptValue prompt,
			ListOfValues listOfValues, View anchorView, String documentId,
			List<PromptValue> dependentPrompts) {
		this.prompt = prompt;
		this.listOfValues = listOfValues;
		this.documentId = documentId;
		this.dependentPrompts = dependentPrompts;
		this.anchorView = anchorView;
		insertStartEndLov();
	}

	/**
	 * Builds fresh LOV entries that reuse the value, row index and children list of each source
	 * entry, but whose path is prefixed START\ for pos 0 and END\ otherwise. Each new path is also
	 * appended to listOfValues' flat value list, so the caller must have placed the parent label
	 * there first to keep the flat list in tree order.
	 */
	private ArrayList<LOV> getChildrenforRange(int pos, ArrayList<LOV> lovs) {
		ArrayList<LOV> returnLovs = new ArrayList<LOV>();
		for (int i = 0; i < lovs.size(); i++) {
			LOV lov = new LOV();

			lov.setValue(lovs.get(i).getValue());
			lov.setRowIndex(lovs.get(i).getRowIndex());
			lov.setChildren(lovs.get(i).getChildren());
			lov.setPath((pos == 0 ? "START\\" : "END\\")
					+ lovs.get(i).getPath());
			listOfValues.getLovValues().add(lov.getPath());
			returnLovs.add(lov);

		}

		return returnLovs;
	}

	/**
	 * For a range prompt whose list has exactly two entries, replaces the list with two roots,
	 * START and END, each holding a prefixed copy of both original entries. Example: entries A and
	 * B on a mandatory prompt give the flat list START, START\A, START\B, END, END\A, END\B; an
	 * optional prompt adds " (Optional)" to the two root labels. Any other size, or a non-range
	 * prompt, is left unchanged.
	 */
	private void insertStartEndLov() {
		if (prompt.isAllowRangeValues()) {
			String optional = "";
			if (prompt.isOptional()) {
				optional = " (Optional)";
			}
			ArrayList<LOV> orgLOV = listOfValues.getLov();
			if (orgLOV.size() == 2) {
				LOV lovStart = new LOV();
				lovStart.setValue("START" + optional);
				lovStart.setPath("START" + optional);

				listOfValues.getLovValues().clear();
				listOfValues.getLovValues().add(lovStart.getPath());

				lovStart.setChildren(getChildrenforRange(0, orgLOV));
				LOV lovEnd = new LOV();
				lovEnd.setValue("END" + optional);
				lovEnd.setPath("END" + optional);
				listOfValues.getLovValues().add(lovEnd.getPath());
				lovEnd.setChildren(getChildrenforRange(1, orgLOV));

				ArrayList<LOV> newLOvsx = new ArrayList<LOV>();
				newLOvsx.add(lovStart);
				newLOvsx.add(lovEnd);
				listOfValues.setLov(newLOvsx);

			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A re-created instance comes from the empty constructor with no prompt or list, so it is
		// dismissed rather than rebuilt.
		if (savedInstanceState != null) {
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Adds the error dialog through a transaction that tolerates state loss, so it can still be
	 * shown from a Handler callback that runs after the activity has saved its state.
	 */
	private void showErrorDialog(String msg) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		DialogFragment errDialog = new ErrorDialogFragment(getActivity().getApplicationContext(), msg);
		errDialog.setCancelable(false);
		ft.add(errDialog, "err_dlg");
		ft.commitAllowingStateLoss();
		((ErrorDialogFragment) errDialog).setAction(62);
	}

	public void setDialog(PromptListDialogFragment promptListDialog) {
		this.promptListDialog = promptListDialog;
	}

	/**
	 * Finds the spinner by the "Document_Open" tag that showProgessDialog uses; if none is present
	 * nothing happens.
	 */
	private void clearDialog() {// dismiss loading spinner

		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		progressDialog = (CustomProgressDialogFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("Document_Open");
		if (progressDialog != null) {
			try {
				ft.remove(progressDialog);
				ft.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				SDMLogger.getInstance(getActivity()
						.getApplicationContext()).e("IllegalStateException", e.getMessage());
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TAG = getActivity().getPackageName() + "."
				+ this.getClass().getName() + " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "HierarchicalListOfValuesDialogFragment started");
		// For a single prompt the selection is seeded in order of preference: the last selection
		// made for this same prompt id, then the selection stored for the document, then, if the
		// prompt is mandatory, its current values. Each later source is consulted only while the
		// selection is still empty.
		if (singlePrompt) {

			if (lastSelectedPrompts != null && !lastSelectedPrompts.isEmpty()) {
				PromptValue prevPrompts = lastSelectedPrompts.get(0);
				if (prevPrompts.getPromptId().equals(prompt.getPromptId())) {
					prompt.getSelectedValues().addAll(
							prevPrompts.getSelectedValues());
					if (!prevPrompts.getSelectedKeys().isEmpty()) {
						prompt.getSelectedKeys().addAll(
								prevPrompts.getSelectedKeys());
					}
				}
			}
			if (prompt.getSelectedValues().size() == 0) {
				if (MobiDbUtility.getPromptsFromId(documentId) != null) {
					List<PromptValue> docPrompts = MobiDbUtility
							.getPromptsFromId(documentId);
					for (PromptValue promptV : docPrompts) {
						if (promptV.getPromptId().equals(prompt.getPromptId())) {
							prompt.getSelectedValues().addAll(
									promptV.getSelectedValues());
							if (!promptV.getSelectedKeys().isEmpty()) {
								prompt.getSelectedKeys().addAll(
										promptV.getSelectedKeys());
							}
						}
					}

				}
			}
			if ((prompt.getSelectedValues().size() == 0)
					&& (!prompt.isOptional())) {
				prompt.getSelectedValues().addAll((prompt.getCurrentValues()));
				if (!prompt.getCurrentKeys().isEmpty()) {
					prompt.getSelectedKeys().addAll((prompt.getCurrentKeys()));
				}
			}
		}
		if (Constants.sdkVersion < Build.VERSION_CODES.HONEYCOMB)
			themeWrapper = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		else
			themeWrapper = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		AlertDialog.Builder builder = null;
		if (Constants.sdkVersion < Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(themeWrapper);
		else
			builder = new AlertDialog.Builder(themeWrapper);
		// Both SDK branches above build the builder from the same themed context, so only the
		// theme differs between versions.
		builder.setCancelable(true);
		inflater = (LayoutInflater) themeWrapper
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.hier_prompt_values, null);
		String title = getActivity().getResources().getString(
				R.string.prompt_values)
				+ " " + prompt.getPromptName();
		TextView titleView = (TextView) dialogView
				.findViewById(R.id.prompt_values_title);
		titleView.setMaxWidth(350);
		titleView.setText(title);
		ListView contents = (ListView) dialogView.findViewById(R.id.lovList);

		searchEditText = (EditText) dialogView
				.findViewById(R.id.lov_search_string);
		searchImage = (ImageView) dialogView.findViewById(R.id.lov_search_img);
		ImageView imgRefresh = (ImageView) dialogView
				.findViewById(R.id.img_refresh);
		doneButton = (Button) dialogView.findViewById(R.id.lov_done);
		cancelButton = (Button) dialogView.findViewById(R.id.lov_cancel);
		backButton = (Button) dialogView.findViewById(R.id.lov_back);
		this.backButton.setEnabled(false);
		this.backButton.setVisibility(View.GONE);
		separator = (ImageView) dialogView.findViewById(R.id.lov_ver_seperator);
		separator.setVisibility(View.GONE);

		// Gives the Done and Cancel buttons the theme's standard button background; the TypedArray
		// is recycled right after reading it.
		int[] attr = new int[] { android.R.attr.button };
		Context context = getActivity().getApplicationContext();
		TypedArray ta = context.getTheme().obtainStyledAttributes(attr);
		doneButton.setBackgroundDrawable(ta.getDrawable(0));
		cancelButton.setBackgroundDrawable(ta.getDrawable(0));
		ta.recycle();
		// Filtering runs after every edit as well as on tapping the search icon.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				filterLovs(searchEditText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
		searchImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterLovs(searchEditText);
			}
		});
		// Empty searches restore allLovs, so it must point at the top-level list.
		allLovs = listOfValues.getLov();
		// The selection lists are fields and survive a new call to onCreateDialog, so they are
		// filled from the prompt only while empty.
		if (selectedValues.size() == 0) {
			selectedValues.addAll(prompt.getSelectedValues());
		}
		if (selectedKeys.size() == 0) {
			selectedKeys.addAll(prompt.getSelectedKeys());
		}
		// A range prompt with no selection starts from its default values, or from its current
		// values when it has no defaults. The loop then tags the first value START\ and all later
		// ones END\; for example 1 and 5 become START\1 and END\5, matching the paths in the START
		// and END branches.
		if (prompt.isAllowRangeValues() && selectedValues.isEmpty()) {
			if (prompt.getDefaultValues().isEmpty()) {
				selectedValues.addAll(prompt.getCurrentValues());
				selectedKeys.addAll(prompt.getCurrentKeys());
			} else {
				selectedValues.addAll(prompt.getDefaultValues());
				selectedKeys.addAll(prompt.getDefaultKeys());

			}
			for (int i = selectedValues.size() - 1; i >= 0; i--) {
				String updatedValue = (i == 0 ? "START\\" : "END\\")
						+ selectedValues.get(i);
				selectedValues.set(i, updatedValue);
			}
		}
		if (!selectedValues.isEmpty() && doneButton.isEnabled() == false) {
			doneButton.setEnabled(true);
		}
		adapter = new HierarchicalListOfValuesAdapter(getActivity(), prompt,
				this);
		adapter.setLOVs(allLovs, false);

		adapter.setSelectedValues(selectedValues);
		adapter.setSelectedkeys(selectedKeys);
		contents.setAdapter(adapter);
		// A tap takes one of three paths: an entry with loaded children drills into them, an entry
		// flagged as having children but with none loaded drills in and fetches them from the
		// server, and a leaf toggles its checkbox or radio selection.
		contents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LOV lov = (LOV) adapter.getItem(position);
				String strTitle;
				ArrayList<LOV> tempLovs;
				ArrayList<String> titles;
				// Drilling in clears the adapter's current-level selection, pushes the shown list
				// onto the parent stack and the new title onto the title stack, so goBack can pop
				// both later.
				if (!lov.getChildren().isEmpty()) {
					adapter.clearSelectedValues();
					// Set title of this prompt value
					strTitle = getActivity().getResources().getString(
							R.string.prompt_values)
							+ " " + lov.getValue();
					setTitle(strTitle);

					// Enable back button
					enableBackButton(true);
					ArrayList<ArrayList<LOV>> parents = adapter.getParents();
					backButton.setVisibility(View.VISIBLE);
					ImageView separator = (ImageView) dialogView
							.findViewById(R.id.lov_ver_seperator);
					separator.setVisibility(View.VISIBLE);
					// At the top level of a range prompt the levels entered are START or END, and
					// Done stays hidden until the user backs out to the top again.
					if (prompt.isAllowRangeValues() && parents != null
							&& parents.size() == 0) {
						enableDoneButton(false);
					}
					if (parents != null) {
						parents.add(adapter.getLovs());
						adapter.setParents(parents);
					}
					titles = adapter.getTitles();
					titles.add(strTitle);
					adapter.setTitles(titles);

					tempLovs = lov.getChildren();
					// An "All values" row at the head of the children is dropped before they are
					// shown.
					if ((tempLovs != null)
							&& ((tempLovs.get(0).getValue()).equals(getActivity()
									.getResources()
									.getString(R.string.all_values)))) {
						tempLovs.remove(0);
					}

					adapter.setLOVs(tempLovs, false);

				} else {
					// The level and title stacks are pushed before the request, so the loaded
					// children appear as a level that goBack can leave; the method returns early
					// because the Handler refreshes the list when data arrives.
					if (lov.getChildren().isEmpty() && lov.isHaschildren()) {
						adapter.clearSelectedValues();
						// Set title of this prompt value
						strTitle = getActivity().getResources().getString(
								R.string.prompt_values)
								+ " " + lov.getValue();
						setTitle(strTitle);

						// Enable back button
						enableBackButton(true);
						ArrayList<ArrayList<LOV>> parents = adapter
								.getParents();

						backButton.setVisibility(View.VISIBLE);
						ImageView separator = (ImageView) dialogView
								.findViewById(R.id.lov_ver_seperator);
						separator.setVisibility(View.VISIBLE);

						if (prompt.isAllowRangeValues() && parents != null
								&& parents.size() == 0) {
							enableDoneButton(false);
						}

						if (parents != null) {
							parents.add(adapter.getLovs());
							adapter.setParents(parents);
						}
						titles = adapter.getTitles();
						titles.add(strTitle);
						adapter.setTitles(titles);

						/* Lengthy request */
						sendPromptLOVRequest(prompt, getView(), singlePrompt,
								viewId, dependentPrompts, lov);
						return;

					} else if (prompt.isAllowMultiValues()) {
						CheckBox chk = (CheckBox) view
								.findViewById(R.id.hier_checkbox);
						if (!chk.isChecked()) {
							chk.setChecked(true);
							// Checking "All values" resets the current level's picks, records the
							// "All values" row itself and then every other visible entry through
							// addAllSelectedValues.
							if ((lov.getValue()).equals(getActivity()
									.getResources().getString(
											R.string.all_values))) {
								adapter.clearSelectedValues();
								adapter.getCurrentSelectedValues().add(
										lov.getValue());
								if (lov.getRowIndex() != null)
									adapter.getCurrentSelectedKeys().add(
											lov.getRowIndex());
								addAllSelectedValues();
								if (!adapter.getLovValues().contains(
										getActivity().getResources().getString(
												R.string.all_values))) {
									adapter.getLovValues().add(
											getActivity()
													.getResources()
													.getString(
															R.string.all_values));
								}
							} else {
								// A path already selected is added again only when its row index
								// is missing from the key list, which allows the same path to
								// appear under different keys.
								if (!adapter.getSelectedValues().contains(
										lov.getPath())) {
									adapter.getSelectedValues().add(
											lov.getPath());
									if (lov.getRowIndex() != null)
										adapter.getSelectedkeys().add(
												lov.getRowIndex());
								} else if (adapter.getSelectedkeys() != null
										&& !adapter.getSelectedkeys().contains(
												lov.getRowIndex())) {
									adapter.getSelectedValues().add(
											lov.getPath());
									adapter.getSelectedkeys().add(
											lov.getRowIndex());
								}
								if (!adapter.getCurrentSelectedValues()
										.contains(lov.getPath())) {
									adapter.getCurrentSelectedValues().add(
											lov.getPath());
									if (lov.getRowIndex() != null)
										adapter.getCurrentSelectedKeys().add(
												lov.getRowIndex());
								} else if (adapter.getCurrentSelectedKeys() != null
										&& !adapter.getCurrentSelectedKeys()
												.contains(lov.getRowIndex())) {
									adapter.getCurrentSelectedValues().add(
											lov.getPath());
									adapter.getCurrentSelectedKeys().add(
											lov.getRowIndex());
								}
								// Picking a single entry means the level is no longer wholly
								// selected, so the "All values" marker is taken out of the
								// adapter's value list.
								adapter.getLovValues().remove(
										getActivity().getResources().getString(
												R.string.all_values));
							}
						} else {
							if ((lov.getValue()).equals(getActivity()
									.getResources().getString(
											R.string.all_values))) {
								// Unchecking "All values" takes every entry selected at this level
								// out of the overall selection before clearing the level's own
								// lists.
								adapter.getSelectedValues().removeAll(
										adapter.getCurrentSelectedValues());
								adapter.getSelectedkeys().removeAll(
										adapter.getCurrentSelectedKeys());
								adapter.clearSelectedValues();

							} else {
								if (adapter.getSelectedValues().contains(
										lov.getPath())) {
									// Removal goes by the key's position so values and keys stay
									// paired; for example keys 7 and 9 with values P\a and P\b,
									// unchecking the row with key 9 finds position 1 and removes
									// P\b and 9 together.
									if (lov.getRowIndex() != null) {
										if (adapter.getSelectedkeys() != null
												&& adapter
														.getSelectedkeys()
														.contains(
																lov.getRowIndex())) {
											int pos = adapter
													.getSelectedkeys()
													.indexOf(lov.getRowIndex());
											adapter.getSelectedValues().remove(
													pos);
											adapter.getSelectedkeys()
													.remove(pos);
										}
										if (adapter.getCurrentSelectedKeys() != null
												&& adapter
														.getCurrentSelectedKeys()
														.contains(
																lov.getRowIndex())) {
											int pos = adapter
													.getCurrentSelectedKeys()
													.indexOf(lov.getRowIndex());
											adapter.getCurrentSelectedValues()
													.remove(pos);
											adapter.getCurrentSelectedKeys()
													.remove(pos);
										}
									} else {
										adapter.getSelectedValues().remove(
												lov.getPath());
										if (lov.getRowIndex() != null)
											adapter.getSelectedkeys().remove(
													lov.getRowIndex());
										adapter.getCurrentSelectedValues()
												.remove(lov.getPath());
										if (lov.getRowIndex() != null)
											adapter.getCurrentSelectedKeys()
													.remove(lov.getRowIndex());
									}
									adapter.getCurrentSelectedValues()
											.remove(
													getActivity()
															.getResources()
															.getString(
																	R.string.all_values));

								} else {
									// Unchecking an entry that was never in the selection leaves
									// everything as is and skips the list refresh.
									return;
								}

							}
						}
					} else {
						RadioButton chk = (RadioButton) view
								.findViewById(R.id.hier_radio);
						// Tapping the already checked radio only deselects it when the prompt is
						// optional; a mandatory prompt keeps its value.
						if (chk.isChecked()) {
							if (prompt.isOptional()) {
								if (adapter.getSelectedValues().contains(
										lov.getPath())) {
									adapter.getSelectedValues().remove(
											lov.getPath());
									if (lov.getRowIndex() != null)
										adapter.getSelectedkeys().remove(
												lov.getRowIndex());
								}
							}
							return;
						} else {
							chk.setChecked(true);
							if (!prompt.isAllowRangeValues()) {
								// remove any selection
								adapter.getSelectedValues().clear();
								adapter.getSelectedkeys().clear();
							}
							// A range prompt holds one value per side, so any earlier selection on
							// the same side as the tapped path (START or END) is removed, and the
							// value on the other side is kept.
							if (prompt.isAllowRangeValues()) {
								String searchVal = lov.getPath().startsWith(
										"START") ? "START" : "END";
								for (int i = 0; i < adapter
										.getSelectedValues().size(); i++) {
									if (adapter.getSelectedValues()
											.get(i).contains(searchVal + "\\")) {
										adapter.getSelectedValues().remove(i);
										if (adapter.getSelectedkeys().size() > i) {
											adapter.getSelectedkeys().remove(i);
										}
									}
								}
							}
							/*
							 * Check if single select and already selected a
							 * value
							 */
							if (prompt.isAllowRangeValues()
									&& prompt.getSelectedValues().size() == 1) {
								/* The earlier value on this side was removed above */
								if (lov.getRowIndex() != null)
									adapter.getSelectedkeys().add(
											lov.getRowIndex());
								adapter.getSelectedValues().add(lov.getPath());
							} else if (prompt.isAllowRangeValues()
									&& prompt.getSelectedValues().size() == 0) {
								if (lov.getRowIndex() != null)
									adapter.getSelectedkeys().add(
											lov.getRowIndex());
								adapter.getSelectedValues().add(lov.getPath());
							} else {
								if (lov.getRowIndex() != null)
									adapter.getSelectedkeys().add(
											lov.getRowIndex());
								adapter.getSelectedValues().add(lov.getPath());
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
			}

		});

		// Refresh requests the whole list again with no parent entry, which makes the thread a
		// refresh request and returns the dialog to its top level when the data arrives.
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPromptLOVRequest(prompt, getView(), singlePrompt, viewId,
						dependentPrompts, null);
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
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		builder.setView(dialogView);

		return builder.create();
	}

	/*
	 * Return a semicolon separated list of selected values
	 * @param values
	 * @return
	 */
	private String join(List<String> values) {
		// Joins with semicolons, for example a, b and c give "a;b;c"; an empty list gives "".
		String joined = "";
		for (int i = 0; i < values.size(); i++) {
			joined = (i == 0 ? "" : joined + ";") + values.get(i);
		}
		return joined;
	}

	/*
	 * Handle the 'Done' click
	 */
	private void doPositiveClick() {
		// Takes the adapter's lists themselves, not copies, as the dialog's selection.
		ArrayList<String> newL = adapter.getSelectedValues();
		selectedValues = newL;
		selectedKeys = adapter.getSelectedkeys();
		// For non-range prompts the prompt list dialog is told whether this row now has a
		// selection and how many values it holds.
		if (promptListDialog != null && !prompt.isAllowRangeValues()) {
			if (selectedValues.size() == 0) {
				promptListDialog.changeVisibility(false, viewId);
			} else {
				promptListDialog.changeVisibility(true, viewId);
				promptListDialog.setSelection(selectedValues.size(), viewId);
			}
		}
		prompt.getSelectedValues().clear();
		prompt.getSelectedKeys().clear();
		prompt.getSelectedValues().addAll(selectedValues);
		prompt.getSelectedKeys().addAll(selectedKeys);
		boolean isValid = true;
		// A mandatory prompt with nothing chosen stays open and shows the prompt error toast
		// instead of closing.
		if (((isValid) && (!prompt.isOptional()))
				&& (prompt.getSelectedValues().size() == 0)) {
			isValid = false;
			Toast.makeText(getActivity().getApplicationContext(),
					getActivity().getResources().getString(R.string.prompt_error), 100)
				.show();
		}

		if (isValid) {
			dismiss();
			// With an anchor row the chosen values are written into it as a semicolon list and its
			// clear control is enabled; without one the prompt alone is sent to the hosting
			// activity, which must be a MobiReportHolder, to rerun the report.
			if (anchorView != null) {
				// The value text and the clear button use ids offset from the prompt row id
				RelativeLayout relativeLayout = (RelativeLayout) anchorView
						.findViewById(viewId);
				TextView txtView = (TextView) relativeLayout
						.findViewById(viewId + 1000);
				RelativeLayout clear = ((RelativeLayout) (anchorView
						.findViewById(viewId + 1)));
				if ((clear != null) && (!prompt.getSelectedValues().isEmpty()))
					clear.setEnabled(true);
				txtView.setText((prompt.getSelectedValues().isEmpty() ? ""
						: join(prompt.getSelectedValues())));

			} else {
				ArrayList<PromptValue> singlePrompts = new ArrayList<PromptValue>();
				singlePrompts.add(prompt);
				((MobiReportHolder) getActivity())
						.sendPromptReportRequest(singlePrompts);
			}
		}
	}

	/**
	 * Handles the cancel click
	 */
	private void doNegativeClick() {
		// Cancel leaves prompt's selection as it is; only the hosting activity is notified, and
		// only for a single prompt.
		dismiss();
		if (singlePrompt)
			((MobiReportHolder) getActivity()).promptsCancelClick();
		logger.i(TAG, "Cancel clicked");
	}

	/**
	 * Requests the list of values from the server and handles the result
	 */
	private void sendPromptLOVRequest(PromptValue prompt, View view,
			boolean singlePrompt, int viewId,
			List<PromptValue> dependentPrompts, LOV lov) {

		// The Handler is created on the calling thread, the UI thread for clicks, so LOVThread's
		// messages update the views there.
		Handler lovHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Branch 15 puts the thread's list into the adapter and takes the thread prompt's
				// selection. On a refresh the new list also becomes allLovs and the dialog resets
				// to its top level: parent and title stacks cleared, back and separator hidden,
				// Done shown and the title set back to the prompt name.
				case 15: {
					if (lovThread.getPromptValue() != null) {
						ArrayList<LOV> lovs = lovThread.getLovVals().getLov();
						adapter.setLOVs(lovs, false);
						if (lovThread.isRefresh()) {
							allLovs = lovs;
						}
					}
					selectedValues.clear();
					selectedValues.addAll(lovThread.getPromptValue()
							.getSelectedValues());
					selectedKeys.clear();
					selectedKeys.addAll(lovThread.getPromptValue()
							.getSelectedKeys());
					adapter.notifyDataSetChanged();
					clearDialog();
					if (lovThread.isRefresh()) {
						separator.setVisibility(View.GONE);
						backButton.setVisibility(View.GONE);
						adapter.clearSelectedValues();
						adapter.getParents().clear();
						adapter.getTitles().clear();
						enableBackButton(false);
						enableDoneButton(true);
						setTitle(getActivity().getResources().getString(
								R.string.prompt_values)
								+ " "
								+ HierarchicalListOfValuesDialogFragment.this.prompt
										.getPromptName());
					}
					break;
				}
				// Branch 16 removes the spinner and shows the thread's error text, a generic LOV
				// error if it has none, or another message if no thread exists.
				case 16: {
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

			}

		};

		// In offline mode no request is made; the offline notice is shown instead.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("work_offline", false)) {
			showOfflineDialog();
		} else {
			showProgessDialog(
					(lov != null) ? getActivity().getResources().getString(
							R.string.mesg_lov_document) : getActivity()
							.getResources().getString(R.string
							.mesg_refresh_lov_document), 62);
			// A tapped entry is passed to the thread as the node to expand; a refresh passes a
			// blank LOV and sets the refresh flag, which the Handler later checks.
			lovThread = new LOVThread(documentId, prompt, view, getActivity(),
					lovHandler, (lov != null) ? lov : new LOV());
			lovThread.setViewId(viewId);
			lovThread
					.setInstance(((MobiReportHolder) getActivity()).isInstanceDoc());
			if (dependentPrompts != null)
				lovThread.setDependentPrompts(dependentPrompts);
			lovThread.setSinglePrompt(singlePrompt);
			if (lov == null)
				lovThread.setRefresh(true);
			lovThread.start();
		}
	}

	public void enableDoneButton(boolean enabled) {
		// Done is hidden and shown rather than disabled.
		doneButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Enable the Search filter
	 * 
	 * @param enabled
	 *            - enable or disable the filter
	 */
	public void enableSearch(boolean enabled) {
		searchEditText.setVisibility(enabled ? View.VISIBLE : View.GONE);
		searchImage.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set the title of the dialog
	 * 
	 * @param string
	 *            - Title
	 */
	public void setTitle(String string) {
		TextView edit = (TextView) dialogView
				.findViewById(R.id.prompt_values_title);
		edit.setText(string);

	}

	/**
	 * Filter the list by this string
	 * 
	 * @param searchEditText
	 */
	protected void filterLovs(EditText searchEditText) {
		// The search text is trimmed, and if it contained a line break the field is rewritten with
		// the trimmed text while keeping the cursor state.
		String search = (searchEditText.getText().toString()).trim();
		if (searchEditText.getText().toString().lastIndexOf("\n") != -1) {
			searchEditText.setTextKeepState(search);
		}
		int length = search.length();
		if (length == 0) {
			/*
			 * If search string is empty, set all LOVs
			 */

			adapter.setLOVs(allLovs, true);
		} else {

			/*
			 * Do the filtering based on search string
			 */
			ArrayList<LOV> currentLovs = adapter.getLovs();
			ArrayList<LOV> newlovs = new ArrayList<LOV>();
			for (int i = 0; i < (currentLovs.size()); i++) {
				String value = currentLovs.get(i).getValue().toString();
				// Matches case-insensitively anywhere in the value, with the search text quoted so
				// regex characters are taken literally; for example "ab" matches "xABy". Only the
				// list shown at the moment is filtered.
				if (length <= value.length() && value.matches(".*(?i)" + Pattern.quote(search) + ".*")) {
					newlovs.add(currentLovs.get(i));
				}
			}
			adapter.setLOVs(newlovs, true);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * When back button is clicked Retrieves the previous list of
	 * LovValues/values from list adapters' parent lists
	 */
	private void goBack() {
		ArrayList<String> titles;
		// The adapter's selection is saved into the prompt before leaving the level, so picks made
		// there survive the back step.
		selectedValues = adapter.getSelectedValues();
		selectedKeys = adapter.getSelectedkeys();
		prompt.getSelectedValues().clear();
		prompt.getSelectedKeys().clear();
		prompt.getSelectedValues().addAll(selectedValues);
		prompt.getSelectedKeys().addAll(selectedKeys);
		String strTitle;
		adapter.clearSelectedValues();
		ArrayList<ArrayList<LOV>> parents = adapter.getParents();

		// Pops the last pushed level and shows it, dropping an "All Values" row at its head.
		if (parents != null) {
			ArrayList<LOV> preLov = parents.get(parents.size() - 1);
			if ((preLov != null)
					&& ((preLov.get(0).getValue()).equals("All Values"))) {
				preLov.remove(0);
			}
			adapter.setLOVs(preLov, false);

			parents.remove(parents.size() - 1);
		}
		adapter.setParents(parents);
		ImageView separator;
		separator = (ImageView) dialogView.findViewById(R.id.lov_ver_seperator);
		// While levels remain on the stack, back stays visible and a range prompt keeps Done
		// hidden; at the top level Done is shown again.
		if ((parents != null) && (parents.size() > 0)) {
			this.backButton.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			if (prompt.isAllowRangeValues()) {
				this.enableDoneButton(false);
			}
		} else {
			separator.setVisibility(View.GONE);
			this.backButton.setVisibility(View.GONE);
			this.enableDoneButton(true);
		}

		titles = adapter.getTitles();
		// With one title left the dialog is back at the top, so the stack is emptied and the title
		// reverts to the prompt name; otherwise the top title is popped and the one below it is
		// shown.
		if (titles.size() == 1) {
			titles.clear();
			adapter.setTitles(titles);
			this.enableBackButton(false);
			strTitle = getActivity().getResources().getString(
					R.string.prompt_values)
					+ " " + prompt.getPromptName();
		} else {
			titles.remove(titles.size() - 1);
			strTitle = titles.get(titles.size() - 1);
		}

		this.setTitle(strTitle);
		adapter.setTitles(titles);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Enables or disables the back button
	 * 
	 * @param enabled
	 */
	public void enableBackButton(boolean enabled) {
		this.backButton.setEnabled(enabled);
	}

	/**
	 * Adds the spinner under the "Document_Open" tag that clearDialog looks for, and makes it
	 * non-cancelable so it stays up until the Handler removes it.
	 */
	private void showProgessDialog(String message, int action) {
		Utility.setRunningRequired(true);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		progressDialog = new CustomProgressDialogFragment(message);
		progressDialog.setAction(action);
		ft.add(progressDialog, "Document_Open");
		ft.commitAllowingStateLoss();
		progressDialog.setCancelable(false);
	}

	private void addAllSelectedValues() {// When all values are selected add
											// them
		ArrayList<LOV> lovs = adapter.getLovs();

		// Starts at index 1, so the first row of the list is not added; each path always goes into
		// the current-level lists but into the overall selection only when not already there.
		for (int i = 1; i < lovs.size(); i++) {
			adapter.getCurrentSelectedValues().add(lovs.get(i).getPath());
			if (lovs.get(i).getRowIndex() != null)
				adapter.getCurrentSelectedKeys().add(lovs.get(i).getRowIndex());
			if (!adapter.getSelectedValues().contains(lovs.get(i).getPath())) {
				adapter.getSelectedValues().add(lovs.get(i).getPath());
				if (lovs.get(i).getRowIndex() != null)
					adapter.getSelectedkeys().add(lovs.get(i).getRowIndex());
			}
		}
	}

	private void showOfflineDialog() {
		FragmentTransaction fm = getActivity().getSupportFragmentManager()
				.beginTransaction();
		DialogFragment errDialog = OfflineFilterOperationDialogFragment
				.newInstance(getResources().getString(R.string.offline_alert));
		fm.add(errDialog, "Offline");
		fm.commitAllowingStateLoss();
	}

	/**
	 * Setters here must be called before the dialog is created, since onCreateDialog and the click
	 * handlers read these fields.
	 */
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setLastSelectedPrompts(ArrayList<PromptValue> lastSelectedPrompts) {
		this.lastSelectedPrompts = lastSelectedPrompts;
	}

	public void setSinglePrompt(boolean singlePrompt) {
		this.singlePrompt = singlePrompt;
	}
	

}
