/*
 * Builds the input-control dialog for one report. In normal mode it turns each Form into a header
 * plus a value control. In snapshot mode it lists the saved snapshot operations instead.
 * onCreateDialog walks the forms through getInputControls, and the create methods add views to the
 * shared layout, each value view using the running count as its id. When OK is pressed, getData
 * reads each view back by that id, fills the FilterElement at the same index in filters, groups
 * the filters by target block, and hands everything to the host activity. The static defaultChosen
 * flag carries a default-versus-restored choice from one dialog to the next.
 */
package com.sap.mobi.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.FormTarget;
import com.sap.mobi.data.model.FormWidget;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Dialog fragment whose report data arrives through the full constructor rather than through
 * arguments; the lint suppression covers that non-empty constructor.
 */
@SuppressLint("ValidFragment")
public class InputControlDialogFragment extends DialogFragment {

	/**
	 * Used when the framework re-creates the fragment. An instance built this way has no forms or
	 * report data, which is why onCreate dismisses a restored instance.
	 */
	public InputControlDialogFragment () {
	}
	/**
	 * Only stores the report, block, filter, form and snapshot inputs. No view is built until
	 * onCreateDialog runs, and the lists are kept by reference, not copied.
	 */
	public InputControlDialogFragment(int repId, String repName,
			int blockId, ArrayList<FilterElement> prevfilters,
			ArrayList<Form> forms, ArrayList<FilterElement> selectedFilters,
			boolean isSnapshot,ArrayList<String> opList,ArrayList<String> fileList, String docId) {
		super();
		this.repId = repId;
		this.repName = repName;
		this.blockId = blockId;
		this.prevfilters = prevfilters;
		this.forms = forms;
		this.selectedFilters = selectedFilters;
		this.isSnapshot = isSnapshot;
		this.opList = opList;
		this.fileList = fileList;
		this.docID = docId;
	}

	/**
	 * ok and cancel are always found in the inflated layout. alias is only looked up in snapshot
	 * mode, so it stays null for input controls.
	 */
	private Button ok, cancel, alias;
	ArrayList<String> unusedStrings1 = new ArrayList<String>();
	ArrayList<String> unusedStrings2 = new ArrayList<String>();
	/**
	 * Running control index. getInputControls increments it before building views, so the first
	 * form's value view gets id 1. getData relies on this, reading view i + 1 together with
	 * filters.get(i) and forms.get(i).
	 */
	private int count = 0;
	private int repId;
	private String repName;
	/**
	 * One FilterElement per built control, appended in form order by getInputControls. getData
	 * fills these elements in place with the chosen values before they are sent.
	 */
	private ArrayList<FilterElement> filters = new ArrayList<FilterElement>();
	boolean unusedFlag = false;
	/**
	 * Filters applied earlier. These are the first source for pre-filling a control, ahead of
	 * matchingSelectedFilters and the widget defaults, unless defaultChosen is set.
	 */
	private ArrayList<FilterElement> prevfilters = new ArrayList<FilterElement>();
	private String docID;
	/**
	 * Assigned in onCreateDialog from the package and class names, and used as the log tag for
	 * every logger call.
	 */
	private String TAG = null;
	private LayoutInflater inflater;
	private LinearLayout layout;
	/**
	 * Parsed from the platform's string SDK field. Compared with JELLY_BEAN_MR1 to choose relative
	 * start/end padding and layout rules over plain left/right ones.
	 */
	private int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
	/**
	 * Theme wrapper built in onCreateDialog. The dialog builder and the layout inflater both come
	 * from it, so the inflated rows pick up the dialog theme.
	 */
	private ContextThemeWrapper ctw;
	ArrayList<Form> forms = new ArrayList<Form>();
	/**
	 * The subset of selectedFilters that belongs to this report and block, filled by
	 * getSelectedFilters. It is the second source for pre-filling controls.
	 */
	ArrayList<FilterElement> matchingSelectedFilters = new ArrayList<FilterElement>();
	/**
	 * Element ids of report-element forms whose Clear button is currently pressed. clearFilters
	 * stays true exactly while this list is non-empty.
	 */
	private ArrayList<String> formIds = new ArrayList<String>();
	/**
	 * Makes getSelectedFilters run once per dialog build, on the first form that needs matching
	 * filters.
	 */
	private boolean checkHasSelectedFilters = false;
	/**
	 * Set as soon as any BLOCK form is seen. The OK button then sends clear requests for
	 * report-element filters instead of calling getData.
	 */
	private boolean isReportElementLinking = false;
	/**
	 * Toggled by the Clear/Revert buttons in createViews. The OK handler reads it to decide
	 * between dismissing only and sending a clear request.
	 */
	private boolean clearFilters = false;
	private boolean isSnapshot;
	SDMLogger logger;
	/**
	 * Response parameter of the snapshot row the user tapped, taken from fileList. getData also
	 * passes it in its request, where it stays null unless a row was tapped.
	 */
	String selectedResponseParam;
	/**
	 * Raw operation string of the tapped snapshot row, taken from opList at the same index as
	 * selectedResponseParam. refreshUI and the alias button parse it.
	 */
	String selectedAdditionalInfo;

	/**
	 * Number formatter for the default locale, created in onCreateDialog. Every slider label,
	 * spinner value and snapshot number goes through it, so controls can only be built after it
	 * exists.
	 */
	private DecimalFormat formatter;



	/**
	 * Set through setHierarchy. When true, getData replaces a text control's values with the
	 * selected values and keys held in selectedFilters.
	 */
	private boolean isHierarchy;
	/**
	 * Filters already selected across the report. getSelectedFilters narrows them to this block,
	 * the badge buttons open detail views on them, and the OK handler groups them for clearing.
	 */
	private ArrayList<FilterElement> selectedFilters = new ArrayList<FilterElement>();
	
	/**
	 * Maps a form's element id to its targets. onCreateDialog fills the entry before building that
	 * form's controls, and getData uses it to route each filter.
	 */
	private HashMap<String, ArrayList<FormTarget>> formTargetMap = new HashMap<String, ArrayList<FormTarget>>();
	/**
	 * Maps a target block id to the filters aimed at it. getData builds it while reading the
	 * controls and passes it to sendFilterDocRequest.
	 */
	private HashMap<Integer,ArrayList<FilterElement>> targetFilterMap=new HashMap<Integer,ArrayList<FilterElement>>();
	/**
	 * Block whose controls are shown; 0 means the report as a whole. getSelectedFilters compares
	 * it with each filter's block id string.
	 */
	int blockId;
	/**
	 * Raw snapshot operation strings. They run in parallel with fileList, so the same index in
	 * both lists refers to the same snapshot.
	 */
	private ArrayList<String> opList;
	private ArrayList<String> fileList;
	/**
	 * Shared by every instance, because it is static. getData sets it true when a text control's
	 * value came from its default hint. While it is true, the text, check-box, radio and calendar
	 * builders skip restoring previous and selected values, so the next dialog shows defaults.
	 */
	public static boolean defaultChosen;

	/**
	 * Builds a date field and pre-fills it from previous filters, then from matching selected
	 * filters. Tapping the field opens a date picker that starts on today and writes the chosen
	 * date back as month/day/year text.
	 */
	private void createCalendar(final Form form, FormWidget formWidget) {

		final EditText dateField = new EditText(getActivity());

		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			dateField.setPaddingRelative(20, 15, 15, 15);
		} else {
			dateField.setPadding(20, 15, 15, 15);
		}
		// Uses the shared index as the id, so getData can find the field with findViewById.
		dateField.setId(count);
		dateField.setBackgroundResource(R.drawable.editbox);
		dateField.setTextAppearance(getActivity(), R.style.SimpleEditTextFont);
		dateField.setTextColor(Color.BLACK);

		boolean flag = false;
		// Previous filter values win over selected filters. Several values are joined with ";",
		// for example ["A","B"] becomes "A;B".
		if (prevfilters != null && !defaultChosen) {
			for (FilterElement f : prevfilters) {
				if (f.getCustomId().equals(form.getElementId())) {
					if (!f.getValues().isEmpty()) {
						flag = true;
						dateField.setText(join(f.getValues()));
						break;
					}
				}
			}
		}
		if (!flag) {
			// Only consulted when no previous filter with values matched this form's element id.
			if (!matchingSelectedFilters.isEmpty() && !defaultChosen) {
				for (FilterElement f : matchingSelectedFilters) {
					if (f.getCustomId().equals(form.getElementId())) {
						if (!f.getSelectedValues().isEmpty()) {
							flag = true;
							dateField.setText(join(f.getSelectedValues()));
							break;
						}
					}
				}
			}
		}
		// The hint shows the default values when there are any, otherwise the choose-date
		// placeholder. getData treats that placeholder as no value.
		if (!formWidget.getDefValues().isEmpty()) {
			dateField.setHint(join(formWidget.getDefValues()));
		} else {
			dateField.setHint(R.string.choose_date);
		}
		dateField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disables the field for one second so a double tap cannot open two pickers. The
				// Runnable posted on a Handler re-enables it.
				dateField.setClickable(false);
				final Runnable r = new Runnable() {
					public void run() {
						dateField.setClickable(true);
					}
				};
				new Handler().postDelayed(r, 1000);
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DATE);

				DatePickerDialog datePicker = new DatePickerDialog(
						getActivity(),

						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int selyear,
									int selmonth, int selday) {
								// The picker's month is zero-based, hence the +1. Month index 2
								// and day 5 give "3/5", and "/" plus the year is appended next.
								String s = String.valueOf(selmonth + 1) + "/"
										+ String.valueOf(selday);
								s = s + "/" + selyear;
								dateField.setText(s);
							}
						}, year, month, day);
				datePicker.setTitle(R.string.choose_date);
				datePicker.show();

			}
		});

	}

	/**
	 * Builds a tappable row for multi-value widgets: a text showing the current values, a hidden
	 * count badge for hierarchies, and an arrow. Tapping the row opens a list-of-values picker,
	 * either local or requested through the host activity.
	 */
	private void createCheckBox(final Form form, final FormObject object, final FormWidget formWidget) {
		final RelativeLayout container = new RelativeLayout(getActivity());
		container
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// The arrow image is aligned to the end (or right) edge and centred vertically. Its fixed
		// id 5000 only needs to be unique inside this container, because it anchors the badge's
		// layout rule.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		final ImageView imageView = new ImageView(getActivity());
		imageView.setBackgroundResource(R.drawable.navigation_next_item);
		imageView.setLayoutParams(layoutParams);
		imageView.setId(5000);

		final TextView tv = new TextView(getActivity());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			tv.setPaddingRelative(20, 15, 15, 15);
		} else {
			tv.setPadding(20, 15, 15, 15);
		}

		// Places the badge button just before the arrow. It stays GONE unless restored values
		// belong to a hierarchy.
		RelativeLayout.LayoutParams btnrlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		btnrlp.addRule(RelativeLayout.CENTER_VERTICAL);
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			btnrlp.addRule(RelativeLayout.START_OF, imageView.getId());
		} else {
			btnrlp.addRule(RelativeLayout.LEFT_OF, imageView.getId());
		}

		final ImageButton ibtn = new ImageButton(getActivity());
		ibtn.setLayoutParams(btnrlp);
		ibtn.setVisibility(View.GONE);
		// The text is 350 wide by default, 300 when values are restored, and 200 when the
		// hierarchy badge must also fit.
		tv.setMaxWidth(350);
		// The tag carries the form element id. The row click uses it to find the matching selected
		// filter and collect its keys.
		tv.setTag(form.getElementId());
		tv.setTextAppearance(getActivity(), R.style.InputControlValue);

		// Restores from previous filters first, unless defaultChosen is set. The values are joined
		// with ";" and written to both the text and the hint.
		boolean flag = false;
		if (prevfilters != null) {
			if (!defaultChosen) {
				tv.setMaxWidth(300);
				ibtn.setVisibility(View.GONE);
				for (FilterElement f : prevfilters) {
					if (f.getCustomId().equals(form.getElementId())) {
						if (!f.getValues().isEmpty()) {
							flag = true;
							String s = join(f.getValues());
							tv.setText(s);
							tv.setHint(s);
							tv.setMaxWidth(300);
							tv.setText(s);
							ibtn.setVisibility(View.GONE);
							// A hierarchy shows its values on one line with middle ellipsis. The
							// badge shows how many values are chosen, drawn onto a drawable; three
							// values draw "3".
							if ("HIERARCHY".equals(form.getFormObject().getQual())) {
								tv.setMaxWidth(200);
								tv.setSingleLine();
								tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
								tv.setText(s);
								ibtn.setVisibility(View.VISIBLE);
								ibtn.setBackgroundColor(Color.TRANSPARENT);
								ibtn.setImageDrawable(UIUtility.writeOnDrawable(
										getActivity().getApplicationContext(),
										R.drawable.lov_selected_count, Integer
												.toString(f.getValues().size())));
							}
							break;
						}
					}
				}
			}
		}
		if (!flag) {
			// Second source, used only when no previous filter supplied values. The badge there
			// counts selected values instead of values.
			if (!matchingSelectedFilters.isEmpty()) {
				if (!defaultChosen) {
					tv.setMaxWidth(300);
					ibtn.setVisibility(View.GONE);
					for (FilterElement f : matchingSelectedFilters) {
						if (f.getCustomId().equals(form.getElementId())) {
							if (!f.getSelectedValues().isEmpty()) {
								String s = join(f.getSelectedValues());
								tv.setText(s);
								tv.setHint(s);
								if ("HIERARCHY".equals(form.getFormObject().getQual())) {
									tv.setMaxWidth(200);
									tv.setSingleLine();
									tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
									ibtn.setVisibility(View.VISIBLE);
									ibtn.setBackgroundColor(Color.TRANSPARENT);
									ibtn.setImageDrawable(UIUtility.writeOnDrawable(
											getActivity().getApplicationContext(),
											R.drawable.lov_selected_count, Integer
													.toString(f.getSelectedValues().size())));
								}
								break;
							}
						}
					}
				}
			}
		}
		// The hint is replaced here in every case, so the text keeps any restored value while the
		// hint shows the defaults or the placeholder.
		if (!formWidget.getDefValues().isEmpty()) {
			tv.setHint(join(formWidget.getDefValues()));
		} else {
			tv.setHint(R.string.choose_values);
		}
		// The text id is count, the badge id is count + 1000 and the container id is count +
		// 10000. Only the text id is read by getData, and the container id is handed to the detail
		// dialog.
		tv.setId(count);
		container.setId(count + 10000);
		container.addView(tv);

		ibtn.setId(count + 1000);
		container.addView(ibtn);
		// Finds the selected filter whose custom id equals the object's. If none matches,
		// filterPos ends equal to the list size and the click does nothing; otherwise the selected
		// values open in a non-cancelable detail dialog.
		ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int filterPos = 0;
				ImageButton ibtn = (ImageButton) v;
				if (selectedFilters.size() > 0) {
					for (FilterElement f : selectedFilters) {
						if (f.getCustomId().equals(object.getCustId())) {
							break;
						}
						filterPos++;
					}
				}
				if (filterPos >= selectedFilters.size()) {
					return;
				}
				InputControlSelectedValuesDialogFragment inputControlSelectedValuesDialogFragment = new InputControlSelectedValuesDialogFragment(
						object, selectedFilters.get(filterPos), container
								.getId(), InputControlDialogFragment.this);

				FragmentTransaction ft = InputControlDialogFragment.this.getActivity()
						.getSupportFragmentManager().beginTransaction();

				inputControlSelectedValuesDialogFragment.setCancelable(false);
				ft.add(inputControlSelectedValuesDialogFragment,
						"prompt_values_fragment");
				ft.commitAllowingStateLoss();

			}

		});
		container.addView(imageView);
		layout.addView(container);
		// The row click is debounced for one second, like the date field, and then gathers the
		// values currently shown before opening a picker.
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				container.setClickable(false);
				final Runnable r = new Runnable() {
					public void run() {
						container.setClickable(true);
					}
				};
				new Handler().postDelayed(r, 1000);
				logger.i(TAG, "Choosing values for "
						+ object.getElementName() + "....");
				// strArr receives the displayed values, and preSelStrArr receives the keys of the
				// selected filter whose custom id matches the text's tag.
				ArrayList<String> strArr = new ArrayList<String>();
				ArrayList<String> preSelStrArr = new ArrayList<String>();
				for (FilterElement filterElement : selectedFilters) {
					if (tv.getTag() != null) {
						if (((String) tv.getTag()).equals(filterElement
								.getCustomId())) {
							preSelStrArr.addAll(filterElement.getSelectedKeys());
							break;
						}
					}
				}
				// Uses the text when it is not empty. Otherwise it uses the hint, as long as the
				// hint is not the placeholder; a hint of "A;B" gives ["A","B"].
				if (!((String) tv.getText()).equals("")) {
					split(strArr, tv.getText().toString());
				}
				if (strArr.isEmpty()) {
					if (!((String) tv.getHint()).equals(getActivity()
							.getResources()
							.getString(R.string.choose_values))) {
						split(strArr, tv.getHint().toString());
					}
				}
				// A restricted list with custom values is shown locally as LOV entries. Otherwise
				// the host activity is asked to fetch the values for a "CHECK_BOX" selection.
				if (form.isRlov()) {
					List<String> lovList = formWidget.getCustomValues();
					ArrayList<LOV> lov = new ArrayList<LOV>();
					if (!lovList.isEmpty()) {
						for (String s : lovList) {
							lov.add(new LOV(s));
						}
						ListOfValues lovs = new ListOfValues(lov);
						showInputListOfValuesDialog(object, lovs,
								"CHECK_BOX",
								strArr, preSelStrArr,
								InputControlDialogFragment.this, tv);
					} else {
						((MobiReportHolder) getActivity())
								.sendFilterLovRequest(object,
										"CHECK_BOX",
										strArr, preSelStrArr, tv,
										InputControlDialogFragment.this);
					}
				} else {
					((MobiReportHolder) getActivity()).sendFilterLovRequest(
							object, "CHECK_BOX",
							strArr, preSelStrArr, tv,
							InputControlDialogFragment.this);
				}

			}
		});

	}

	/**
	 * Builds a range slider with min and max labels under it and a centre label showing the chosen
	 * range. The starting range comes from previous filters, then matching selected filters, then
	 * widget defaults, then the full range.
	 */
	private void createDoubleSlider(final FormWidget formWidget,
			FormObject formObject, final Form form) {

		Double maxVal;
		Double minVal;
		Double inc;
		maxVal = formWidget.getMax();
		minVal = formWidget.getMin();
		inc = formWidget.getInc();
		// An increment of 0 is passed to the slider as null.
		if (inc == 0) {
			inc = null;
		}

		RelativeLayout relativeLayout = new RelativeLayout(getActivity());
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		final TextView tvLeft = new TextView(getActivity());
		final TextView tvRight = new TextView(getActivity());
		// In right-to-left layouts the start label shows the maximum and the end label the
		// minimum.
		if (UIUtility.isRTL(getActivity().getApplicationContext())) {
			tvLeft.setText(formatter.format(maxVal));
			tvRight.setText(formatter.format(minVal));
		} else {
			tvLeft.setText(formatter.format(minVal));
			tvRight.setText(formatter.format(maxVal));
		}
		final TextView tvCenter = new TextView(getActivity());
		tvLeft.setTextAppearance(getActivity(), R.style.InputControlInfo);
		tvRight.setTextAppearance(getActivity(), R.style.InputControlInfo);
		tvCenter.setTextAppearance(getActivity(), R.style.InputControlInfo);

		// Create the slider
		final DoubleSlider<Double> selectedSlider = new DoubleSlider<Double>(
				minVal, maxVal, inc, getActivity());
		boolean prevFilterFlag = false;

		if (prevfilters != null) {
			for (FilterElement f : prevfilters) {
				if (f.getCustomId().equals(form.getElementId())) {
					if (!f.getValues().isEmpty()) {
						prevFilterFlag = true;
						// Selected values 0 and 1 are the stored minimum and maximum. Each is
						// normalised by formatNumberbasedonLocale before parsing, so it must be a
						// plain decimal string.
						String stMinVal = formatNumberbasedonLocale(f
								.getSelectedValues().get(0));
						String stMaxVal = formatNumberbasedonLocale(f
								.getSelectedValues().get(1));
						selectedSlider.setSelectedMinValue(Double
								.parseDouble(stMinVal));
						selectedSlider.setSelectedMaxValue(Double
								.parseDouble(stMaxVal));
						// The centre label reads "min - max" through the locale formatter; 10 and
						// 20 in an English locale show "10 - 20".
						tvCenter.setText(formatter.format(Double
								.parseDouble(stMinVal))
								+ " - "
								+ formatter.format(Double
										.parseDouble(stMaxVal)));
						break;
					}
				}
			}
		}

		if (prevFilterFlag == false) {

			if (!matchingSelectedFilters.isEmpty()) {
				for (FilterElement f : matchingSelectedFilters) {
					if (f.getCustomId().equals(form.getElementId())) {
						if (!f.getSelectedValues().isEmpty()) {
							prevFilterFlag = true;
							String stMinVal = formatNumberbasedonLocale(f
									.getSelectedValues().get(0));
							String stMaxVal = formatNumberbasedonLocale(f
									.getSelectedValues().get(1));
							selectedSlider.setSelectedMinValue(Double
									.parseDouble(stMinVal));
							selectedSlider.setSelectedMaxValue(Double
									.parseDouble(stMaxVal));
							tvCenter.setText(formatter.format(Double
									.parseDouble(stMinVal))
									+ " - "
									+ formatter.format(Double
											.parseDouble(stMaxVal)));
							break;
						}
					}
				}
			}
		}
		// With no restored range, the defaults' first two entries are used, or the full range such
		// as "0 - 100" when there are no defaults.
		if (prevFilterFlag == false) {
			if (!formWidget.getDefValues().isEmpty()) {
				String stMinVal = formatNumberbasedonLocale(formWidget
						.getDefValues().get(0));
				String stMaxVal = formatNumberbasedonLocale(formWidget
						.getDefValues().get(1));
				selectedSlider.setSelectedMinValue(Double
						.parseDouble(stMinVal));
				selectedSlider.setSelectedMaxValue(Double
						.parseDouble(stMaxVal));

				tvCenter.setText(formatter
						.format(Double.parseDouble(stMinVal))
						+ " - "
						+ formatter.format(Double.parseDouble(stMaxVal)));
			} else {

				tvCenter.setText(formatter.format(minVal) + " - "
						+ formatter.format(maxVal));
			}
		}

		// Set the seekbar id for later use
		selectedSlider.setId(count);
		selectedSlider.setPadding(7, 7, 7, 7);
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The centre label is added to the outer layout above the slider block rather than inside
		// it, so it sits on its own line.
		rlp1.addRule(RelativeLayout.CENTER_IN_PARENT);

		tvCenter.setLayoutParams(rlp1);

		layout.addView(tvCenter);
		relativeLayout.addView(selectedSlider, 0);

		// Set the textview layout
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Both end labels sit below the slider, at the start and end edges.
		rlp3.addRule(RelativeLayout.BELOW, selectedSlider.getId());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			rlp3.addRule(RelativeLayout.ALIGN_PARENT_START);
		} else {
			rlp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		tvLeft.setLayoutParams(rlp3);

		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rlp2.addRule(RelativeLayout.BELOW, selectedSlider.getId());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_END);
		} else {
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		tvRight.setLayoutParams(rlp2);

		// Add the textviews to the slider layout
		relativeLayout.addView(tvLeft);
		relativeLayout.addView(tvRight);

		// Keeps the centre label in step while the user drags either thumb.
		selectedSlider
				.setOnDoubleSeekBarChangeListener(new DoubleSlider.OnDoubleSeekBarChangeListener<Double>() {

					@Override
					public void SeekBarValuesChanged(Double minValue,
							Double maxValue) {
						tvCenter.setText(formatter.format(minValue) + " - "
								+ formatter.format(maxValue));
					}
				});

		layout.addView(relativeLayout);
	}

	/**
	 * Builds a free-text field. Only the first previous or selected value is restored, never a
	 * joined list.
	 */
	private void createEditText(FormWidget formWidget, Form form) {

		EditText editText = new EditText(getActivity());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			editText.setPaddingRelative(20, 15, 15, 15);
		} else {
			editText.setPadding(20, 15, 15, 15);
		}
		editText.setBackgroundResource(R.drawable.editbox);
		editText.setTextAppearance(getActivity(), R.style.SimpleEditTextFont);
		editText.setTextColor(Color.BLACK);
		editText.setId(count);
		boolean flag = false;
		if (prevfilters != null && !defaultChosen) {
			for (FilterElement f : prevfilters) {
				if (f.getCustomId().equals(form.getElementId())) {
					if (!f.getValues().isEmpty()) {
						flag = true;
						editText.setText(f.getValues().get(0));
						break;
					}
				}
			}
		}
		if (flag == false) {
			if (!matchingSelectedFilters.isEmpty()) {
				if (!defaultChosen) {
					for (FilterElement f : matchingSelectedFilters) {
						if (f.getCustomId().equals(form.getElementId())) {
							if (!f.getSelectedValues().isEmpty()) {
								editText.setText(f.getSelectedValues().get(0));
								break;
							}
						}
					}
				}
			}
		}
		// The hint is the first default value, or the type-value placeholder. getData treats the
		// placeholder as an empty field.
		if (!formWidget.getDefValues().isEmpty()) {
			editText.setHint(formWidget.getDefValues().get(0)
					.toString());
		} else {
			editText.setHint(R.string.type_value);
		}

		layout.addView(editText);
	}

	/**
	 * Builds the single-choice row used for radio buttons, list boxes, hierarchy tree lists,
	 * spinners and combo boxes. Its layout and restoring follow the check-box row; the difference
	 * is in how values are offered when the row is tapped.
	 */
	private void createRadioButton(final Form form, final FormObject object, final FormWidget formWidget) {

		final RelativeLayout container = new RelativeLayout(getActivity());
		container
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		final ImageView imgView = new ImageView(getActivity());
		imgView.setBackgroundResource(R.drawable.navigation_next_item);
		imgView.setLayoutParams(layoutParams);
		imgView.setId(5000);
		final TextView tv = new TextView(getActivity());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			tv.setPaddingRelative(20, 15, 15, 15);
		} else {
			tv.setPadding(20, 15, 15, 15);
		}

		RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp4.addRule(RelativeLayout.CENTER_VERTICAL);

		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			rlp4.addRule(RelativeLayout.START_OF, imgView.getId());
		} else {
			rlp4.addRule(RelativeLayout.LEFT_OF, imgView.getId());
		}

		final ImageButton ibtn = new ImageButton(getActivity());
		ibtn.setLayoutParams(rlp4);

		tv.setMaxWidth(350);
		tv.setTag(form.getElementId());
		tv.setTextAppearance(getActivity(), R.style.InputControlValue);
		ibtn.setVisibility(View.GONE);

		boolean flag = false;
		if (prevfilters != null) {
			for (FilterElement f : prevfilters) {
				if (f.getCustomId().equals(form.getElementId())) {
					if (!f.getValues().isEmpty()) {

						// Unlike the check-box row, the element-id match is checked before
						// defaultChosen. A matching filter therefore ends the search without
						// restoring anything while defaultChosen is true.
						if (!defaultChosen) {
							flag = true;
							String s = join(f.getValues());
							ibtn.setVisibility(View.GONE);
							tv.setText(s);
							tv.setHint(s);

							if ("HIERARCHY".equals(form.getFormObject().getQual())) {
								tv.setSingleLine();
								tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
								ibtn.setVisibility(View.VISIBLE);
								ibtn.setBackgroundColor(Color.TRANSPARENT);
								ibtn.setImageDrawable(UIUtility.writeOnDrawable(
										getActivity().getApplicationContext(),
										R.drawable.lov_selected_count, Integer
												.toString(f.getValues().size())));
							} else {
								tv.setText(s);
							}
							break;
						}
					}
				}

			}
		}
		if (flag == false) {
			ibtn.setVisibility(View.GONE);
			if (!matchingSelectedFilters.isEmpty()) {
				if (!defaultChosen) {
					for (FilterElement f : matchingSelectedFilters) {
						if (f.getCustomId().equals(form.getElementId())) {
							if (!f.getSelectedValues().isEmpty()) {
								String s = join(f.getSelectedValues());
								ibtn.setVisibility(View.GONE);
								tv.setText(s);
								tv.setHint(s);
								if ("HIERARCHY".equals(form.getFormObject().getQual())) {
									tv.setSingleLine();
									tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
									ibtn.setVisibility(View.VISIBLE);
									ibtn.setBackgroundColor(Color.TRANSPARENT);
									ibtn.setImageDrawable(UIUtility.writeOnDrawable(
											getActivity().getApplicationContext(),
											R.drawable.lov_selected_count, Integer
													.toString(f.getSelectedValues().size())));
								} else {
									tv.setText(s);
								}
								break;
							}
						}
					}
				}
			}
		}

		if (!formWidget.getDefValues().isEmpty()) {
			tv.setHint(join(formWidget.getDefValues()));
		} else {
			tv.setHint(R.string.choose_value);
		}
		tv.setId(count);

		ibtn.setId(count + 1000);
		container.setId(count + 10000);

		container.addView(tv);
		container.addView(ibtn);
		// Same lookup as the check-box badge, but the whole lookup sits inside the size check; an
		// empty selectedFilters does nothing.
		ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int filterPos = 0;
				ImageButton ibtn = (ImageButton) v;

				if (selectedFilters.size() > 0) {
					for (FilterElement f : selectedFilters) {
						if (f.getCustomId().equals(object.getCustId())) {
							break;
						}
						filterPos++;
					}
					if (filterPos >= selectedFilters.size()) {
						return;
					}
					InputControlSelectedValuesDialogFragment inputControlSelectedValuesDialogFragment = new InputControlSelectedValuesDialogFragment(
							object, selectedFilters.get(filterPos),
							container.getId(),
							InputControlDialogFragment.this);

					FragmentTransaction ft = InputControlDialogFragment.this.getActivity()
							.getSupportFragmentManager().beginTransaction();
					inputControlSelectedValuesDialogFragment
							.setCancelable(false);
					ft.add(inputControlSelectedValuesDialogFragment,
							"prompt_values_fragment");
					ft.commitAllowingStateLoss();
				}

			}

		});

		container.addView(imgView);

		layout.addView(container);

		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				container.setClickable(false);
				final Runnable r = new Runnable() {
					public void run() {
						container.setClickable(true);
					}
				};
				new Handler().postDelayed(r, 1000);
				logger.i(TAG, "Choosing values for "
						+ object.getElementName() + "....");
				ArrayList<String> strArr = new ArrayList<String>();
				ArrayList<String> preSelStrArr = new ArrayList<String>();
				for (FilterElement filterElement : selectedFilters) {
					if (tv.getTag() != null) {
						if (((String) tv.getTag()).equals(filterElement
								.getCustomId())) {
							preSelStrArr.addAll(filterElement.getSelectedKeys());
							break;
						}
					}
				}
				// Collects the displayed value, or a non-placeholder hint, split on ";" exactly as
				// the check-box row does.
				if (!((String) tv.getText()).equals("")) {
					split(strArr, tv.getText().toString());
				}
				if (strArr.isEmpty()) {
					if (!((String) tv.getHint()).equals(getActivity()
							.getResources().getString(R.string.choose_value))) {
						split(strArr, tv.getHint().toString());
					}
				}
				// A SPINNER offers numbers from the widget's min to max in steps of inc, each
				// formatted for the locale, in a local dialog; the handler returns early. Min 0,
				// max 1, inc 0.5 give "0", "0.5" and "1" in an English locale.
				if (formWidget.getWidgetType().equals("SPINNER")) {
					List<Double> SpinnerFilteredList = getFilteredValues(formWidget);
					ArrayList<LOV> lov = new ArrayList<LOV>();
					if (!SpinnerFilteredList.isEmpty()) {
						for (Double dblFilterVal : SpinnerFilteredList) {
							lov.add(new LOV(formatter.format(dblFilterVal)));
						}
					}
					ListOfValues lovs = new ListOfValues(lov);
					showInputListOfValuesDialog(object, lovs,
							"SPINNER", strArr,
							preSelStrArr, InputControlDialogFragment.this, tv);
					return;

				}

				// Without a restricted list, the host activity fetches the values for a
				// "RADIO_BUTTON" selection. Combo boxes and list boxes also pass that type.
				if (!form.isRlov()) {
					((MobiReportHolder) getActivity()).sendFilterLovRequest(
							object,
							"RADIO_BUTTON", strArr,
							preSelStrArr, tv, InputControlDialogFragment.this);

				} else {
					// A restricted list shows its custom values locally. An empty custom list
					// falls back to the host request.
					List<String> lovList = formWidget.getCustomValues();

					ArrayList<LOV> lov = new ArrayList<LOV>();
					if (!lovList.isEmpty()) {
						for (String s : lovList) {
							lov.add(new LOV(s));
						}
						ListOfValues lovs = new ListOfValues(lov);
						showInputListOfValuesDialog(object, lovs,
								"RADIO_BUTTON",
								strArr, preSelStrArr,
								InputControlDialogFragment.this, tv);
					} else {
						((MobiReportHolder) getActivity())
								.sendFilterLovRequest(object,
										"RADIO_BUTTON",
										strArr, preSelStrArr, tv,
										InputControlDialogFragment.this);

					}
				}
			}

		});
	}

	/**
	 * Shows a linked report element as a header with its value and a Clear button. Nothing is
	 * shown for an empty list.
	 */
	private void createReportEleFilter(ArrayList<FilterElement> reportElements,
			FormObject object, Form form) {
		String filterName = null, filterValue = null;
		if (!reportElements.isEmpty()) {
			// A named object shows its name with the first value of the first element only.
			// Otherwise names and first values are joined with "; ", so "Year"/"X" and
			// "Region"/"Y" give "Year; Region" and "X; Y".
			if (object.getElementName() != null) {
				filterName = object.getElementName();
				filterValue = reportElements.get(0).getValues().get(0);
				createViews(filterName, filterValue, form.getElementId());
			} else {
				StringBuilder name = new StringBuilder();
				StringBuilder value = new StringBuilder();
				for (int index = 0; index < reportElements.size(); index++) {
					if (index != 0) {
						name.append("; ");
						value.append("; ");
					}
					name.append(reportElements.get(index).getName());
					value.append(reportElements.get(index).getValues().get(0));
				}
				filterName = name.toString();
				filterValue = value.toString();

				createViews(filterName, filterValue, form.getElementId());
			}
		}
	}

	/**
	 * Builds a single-value slider with min and max labels and a centre label. The starting value
	 * comes from previous filters, then matching selected filters, then the first default, then
	 * the minimum.
	 */
	private void createSingleSlider(FormWidget formWidget,
			FormObject formObject, final Form form) {
		Double minVal, maxVal, incVal;
		maxVal = formWidget.getMax();
		minVal = formWidget.getMin();
		incVal = formWidget.getInc();
		if (incVal == 0) {
			incVal = null;
		}
		RelativeLayout relativeLayout = new RelativeLayout(getActivity());
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		final TextView tvLeft = new TextView(getActivity());
		final TextView tvRight = new TextView(getActivity());

		final TextView tvCenter = new TextView(getActivity());
		tvLeft.setTextAppearance(getActivity(), R.style.InputControlInfo);
		tvRight.setTextAppearance(getActivity(), R.style.InputControlInfo);
		tvCenter.setTextAppearance(getActivity(), R.style.InputControlInfo);

		// Create the slider
		final SingleSlider<Double> selectedSlider = new SingleSlider<Double>(
				minVal, maxVal, incVal, getActivity());
		boolean flag = false;
		if (prevfilters != null) {
			for (FilterElement f : prevfilters) {
				if (f.getCustomId().equals(form.getElementId())) {
					// A previous filter counts only when its first value is non-null and
					// non-empty, and that value is parsed directly, with no locale normalisation.
					if (!f.getValues().isEmpty() && f.getValues().get(0) != null
							&& !f.getValues().get(0).equals("")) {
						flag = true;
						selectedSlider.setSelectedValue(Double.parseDouble(f
								.getValues().get(0)));
						tvCenter.setText(formatter.format(Double
								.parseDouble(f.getValues().get(0).toString())));
						break;
					}
				}
			}
		}
		if (flag == false) {

			if (!matchingSelectedFilters.isEmpty()) {
				for (FilterElement f : matchingSelectedFilters) {
					if (f.getCustomId().equals(form.getElementId())) {
						if (!f.getSelectedValues().isEmpty()) {
							flag = true;
							selectedSlider.setSelectedValue(Double
									.parseDouble(f.getSelectedValues().get(0)));
							tvCenter.setText(formatter.format(Double
									.parseDouble(f.getSelectedValues().get(0)
											.toString())));
							break;
						}
					}
				}
			}
		}
		if (flag == false) {
			if (!formWidget.getDefValues().isEmpty()) {
				selectedSlider.setSelectedValue(Double.parseDouble(formWidget
						.getDefValues().get(0)));
				tvCenter.setText(formatter.format(Double.parseDouble(formWidget
						.getDefValues().get(0).toString())));
			} else {
				// With nothing to restore and no default, the centre label shows the minimum,
				// matching the slider's starting position.
				tvCenter.setText(formatter.format(minVal));
			}
		}

		// Set the seekbar id for later use
		selectedSlider.setId(count);
		selectedSlider.setPadding(7, 7, 7, 7);
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rlp1.addRule(RelativeLayout.CENTER_IN_PARENT);

		tvCenter.setLayoutParams(rlp1);
		layout.addView(tvCenter);
		relativeLayout.addView(selectedSlider, 0);
		// These labels are not swapped for right-to-left layouts, unlike the range slider's
		// labels.
		tvLeft.setText(formatter.format(minVal));
		tvRight.setText(formatter.format(maxVal));

		// Set the textview layout
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rlp3.addRule(RelativeLayout.BELOW, selectedSlider.getId());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			rlp3.addRule(RelativeLayout.ALIGN_PARENT_START);
		} else {
			rlp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		tvLeft.setLayoutParams(rlp3);

		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rlp2.addRule(RelativeLayout.BELOW, selectedSlider.getId());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_END);
		} else {
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		tvRight.setLayoutParams(rlp2);

		// Add the textviews to the slider layout
		relativeLayout.addView(tvLeft);
		relativeLayout.addView(tvRight);

		// Releasing the thumb does nothing. Each value change rewrites the centre label through
		// the formatter.
		selectedSlider
				.setOnSeekBarChangeListener(new SingleSlider.OnSeekBarChangeListener<Double>() {

					@Override
					public void SeekBarOnTouchRelease(Double value) {
					}

					@Override
					public void SeekBarValuesChanged(Double minValue) {

						tvCenter.setText(formatter.format(minValue));
					}
				});

		layout.addView(relativeLayout);
	}

	/**
	 * Adds the header row "label : operator" with the operator translated to the display language,
	 * for example "Country : " followed by the localized in-list text.
	 */
	private void createTextView(FormObject object, Form form, FormWidget formWidget) {

		// Adds a header with the form label and its operator
		
		String name = form.getLbl();
		String filterOperator = translate(form.getOp());
		
		View v = inflater.inflate(R.layout.filter_header, null);
		TextView tv = (TextView) v.findViewById(R.id.filters_header);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setSingleLine(true);

		String textViewLabel = "";

		textViewLabel = name + " : " + filterOperator;

		tv.setText(textViewLabel);
		layout.addView(v);
	}

	/**
	 * Adds the header and value row for a linked report element, with a button that toggles
	 * between Clear and Revert.
	 */
	private void createViews(String name, String value, final String formId) {
		View v = inflater.inflate(R.layout.filter_header, null);
		TextView tv = (TextView) v.findViewById(R.id.filters_header);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setSingleLine(true);

		tv.setText(name);

		View relv = inflater.inflate(R.layout.rel_layout, null);
		TextView relTv = (TextView) relv.findViewById(R.id.rel_text);
		relTv.setTextAppearance(getActivity(), R.style.InputControlValue);
		relTv.setText(value);
		final Button clearButton = (Button) relv.findViewById(R.id.rel_clear);
		clearButton.setText(R.string.filter_clear);
		relTv.setMaxWidth(225);
		layout.addView(v);
		layout.addView(relv);
		// Clearing is disabled when the value is the no-filters text, since there is nothing to
		// clear.
		if (value.equals(getActivity().getResources().getString(
				R.string.no_filters))) {
			clearButton.setEnabled(false);
		} else {
			clearButton.setEnabled(true);
		}

		// Pressing Clear records the form id and sets clearFilters. Pressing Revert removes the id
		// and keeps clearFilters true only while other forms are still marked.
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((String) clearButton.getText()).equals(getActivity().getResources().getString(R.string.filter_clear))) {
					clearButton.setText(R.string.filter_revert);
					clearFilters = true;
					formIds.add(formId);
				} else {
					clearButton.setText(R.string.filter_clear);
					formIds.remove(formId);
					clearFilters = !formIds.isEmpty();
				}
			}
		});
	}

	// Collects the values of the input controls and requests the filtered report
	private void getData() throws UnsupportedEncodingException {
		logger.i(TAG,
				"Using the filter values to get the filtered report");
		// elementsToSend keeps the valid filters in view order. selvalFlags gets one entry per
		// text, slider or spinner control read, including text controls skipped later as invalid,
		// so the two lists can differ in length.
		ArrayList<FilterElement> elementsToSend = new ArrayList<FilterElement>();
		ArrayList<Boolean> selvalFlags = new ArrayList<Boolean>();

		// Visits view ids 1 to count, matching the ids assigned in getInputControls. Index i
		// selects the form and filter that built view i + 1.
		for (int i = 0; i < count; i++) {
			View v = layout.findViewById(i + 1);
			boolean validData = true;
			if (v instanceof TextView) {
				// Reset for each text control, so after the loop defaultChosen reflects only the
				// last text control read.
				defaultChosen = false;
				TextView tv1 = (TextView) v;
				FilterElement filter = filters.get(i);
				// The flag is true when the form's object has a selval, and it is added before the
				// validity check.
				selvalFlags
						.add(forms.get(i).getFormObject().getSelval() != null ? true
								: false);
				ArrayList<String> selvals = filter.getSelectedValues();
				if (tv1 != null) {
					// Typed or restored text is split on ";" into the filter's selected values;
					// "A;B" adds "A" and "B".
					if (!tv1.getText().toString().equals("")) {

						String s = tv1.getText().toString();
						if (!s.contains(";")) {
							selvals.add(s);

						} else {
							split(selvals, s);

						}
					} else {
						// An empty text falls back to the hint only when the hint is not one of
						// the four placeholders. Using it marks defaultChosen, and a placeholder
						// or empty hint makes the control invalid.
						if (!tv1.getHint().toString().equals("")) {
							if (!tv1.getHint().toString()
									.equals(getActivity().getResources()
											.getString(R.string.choose_value))
									&& !tv1.getHint().toString()
											.equals(getActivity()
													.getResources()
													.getString(
															R.string.choose_values))
									&& !tv1.getHint().toString()
											.equals(getActivity().getResources()
													.getString(R.string.type_value))
									&& !tv1.getHint().toString()
											.equals(getActivity().getResources()
													.getString(R.string.choose_date))) {
								defaultChosen = true;
								String s = tv1.getHint().toString();
								if (!s.contains(";")) {
									selvals.add(s);
								} else {
									split(selvals, s);
								}
							} else {
								validData = false;
							}
						} else {
							validData = false;
						}

					}
					// For hierarchies, the values and keys of the matching selected filter replace
					// what was read from the text, as long as that filter has selected values.
					if (isHierarchy) {
						if (selectedFilters.size() > 0) {
							for (FilterElement f : selectedFilters) {
								if (filter.getCustomId().equals(
										f.getCustomId())) {
									if (!f.getSelectedValues().isEmpty()) {
										filter.setSelectedValues(f.getSelectedValues());
										filter.setSelectedKeys(f.getSelectedKeys());
									}
								}
							}
						}
					}
				}
				// Invalid controls are neither routed to blocks nor sent.
				if (validData == false) {
					continue;
				}
				// Each target's block id string is parsed as an int, and the filter is appended to
				// that block's list. Targets on blocks "3" and "5" put the same filter into both
				// lists.
				ArrayList<FormTarget> targets = this.formTargetMap.get(filters
						.get(i).getCustomId());
				if (targets != null) {
					for(FormTarget target:targets)
				     {
					Integer blkId=Integer.parseInt(target.getBlockId());
					if(this.targetFilterMap.containsKey(blkId))
					{
					  this.targetFilterMap.get(blkId).add(this.filters.get(i));
					}
					else{
						ArrayList<FilterElement> targetfilts=new ArrayList<FilterElement>();
						targetfilts.add(this.filters.get(i));
						this.targetFilterMap.put(blkId, targetfilts);
					}
				}
				}
				
			} else if (v instanceof SingleSlider) {
				// Sliders always add a false flag. The selected value and the slider's absolute
				// bounds are recorded on the filter.
				selvalFlags.add(false);
				SingleSlider singleSlider = (SingleSlider) v;
				Object sSeekSelected = singleSlider.getSelectedValue();
				String sSelected = sSeekSelected.toString();

				Object sSeekAbsMax = singleSlider.getAbsoluteMaxValue();
				String sAbsMax = sSeekAbsMax.toString();

				Object sSeekAbsMin = singleSlider.getAbsoluteMinValue();
				String sAbsMin = sSeekAbsMin.toString();
				FilterElement filter = filters.get(i);
				filter.setSliderMax(sAbsMax);
				filter.setSliderMin(sAbsMin);
				// The selected value is appended to values, and selected values then become a copy
				// of all values.
				ArrayList<String> selvals = filter.getValues();
				selvals.add(sSelected.trim());
				filter.getSelectedValues().clear();
				filter.getSelectedValues().addAll(selvals);
				
				ArrayList<FormTarget> targets = this.formTargetMap.get(filters
						.get(i).getCustomId());
				if (targets != null) {
					for(FormTarget target:targets)
				     {
					Integer blkId=Integer.parseInt(target.getBlockId());
					if(this.targetFilterMap.containsKey(blkId))
					{
					  this.targetFilterMap.get(blkId).add(this.filters.get(i));
					}
					else{
						ArrayList<FilterElement> targetfilts=new ArrayList<FilterElement>();
						targetfilts.add(this.filters.get(i));
						this.targetFilterMap.put(blkId, targetfilts);
					}
				}
				}
				
			} else if (v instanceof DoubleSlider) {
				selvalFlags.add(false);
				DoubleSlider doubleSlider = (DoubleSlider) v;
				Object dSeekMinSelected = doubleSlider.getSelectedMinValue();
				String sMinSelected = dSeekMinSelected.toString();
				Object dSeekMaxSelected = doubleSlider.getSelectedMaxValue();
				String sMaxSelected = dSeekMaxSelected.toString();

				Object dSeekAbsMax = doubleSlider.getAbsoluteMaxValue();
				String sAbsMax = dSeekAbsMax.toString();
				Object dSeekAbsMin = doubleSlider.getAbsoluteMinValue();
				String sAbsMin = dSeekAbsMin.toString();
				FilterElement filter = filters.get(i);
				filter.setSliderMax(sAbsMax);
				filter.setSliderMin(sAbsMin);
				ArrayList<String> selvals = filter.getValues();
				// The minimum is stored before the maximum, the same order the range slider reads
				// back at index 0 and 1.
				selvals.add(sMinSelected.trim());
				selvals.add(sMaxSelected.trim());
				filter.getSelectedValues().clear();
				filter.getSelectedValues().addAll(selvals);
				ArrayList<FormTarget> targets = this.formTargetMap.get(filters
						.get(i).getCustomId());
				if (targets != null) {
					for(FormTarget target:targets)
				     {
					Integer blkId=Integer.parseInt(target.getBlockId());
					if(this.targetFilterMap.containsKey(blkId))
					{
					  this.targetFilterMap.get(blkId).add(this.filters.get(i));
					}
					else{
						ArrayList<FilterElement> targetfilts=new ArrayList<FilterElement>();
						targetfilts.add(this.filters.get(i));
						this.targetFilterMap.put(blkId, targetfilts);
					}
				}
				}
				
			} else if (v instanceof EditText) {
				defaultChosen = false;
				EditText editText = (EditText) v;
				FilterElement filter = filters.get(i);
				selvalFlags
						.add(forms.get(i).getFormObject().getSelval() != null ? true
								: false);
				ArrayList<String> selvals = filter.getValues();
				if (!editText.getText().toString().equals("")) {
					String s = editText.getText().toString();
					selvals.add(s.trim());
				} else {
					if (!editText.getHint().toString().equals("")) {
						if (!editText.getHint().toString()
								.equals(getResources().getString(R.string.type_value))) {
							defaultChosen = true;
							String s = editText.getHint().toString().trim();
							if (s.contains(";")) {
								split(selvals, s);

							}
						} else {
							validData = false;
						}
					} else {
						validData = false;
					}

				}
				if (validData == false) {
					continue;
				}
				
				ArrayList<FormTarget> targets = this.formTargetMap.get(filters
						.get(i).getCustomId());
				if (targets != null) {
					for(FormTarget target:targets)
				     {
					Integer blkId=Integer.parseInt(target.getBlockId());
					if(this.targetFilterMap.containsKey(blkId))
					{
					  this.targetFilterMap.get(blkId).add(this.filters.get(i));
					}
					else{
						ArrayList<FilterElement> targetfilts=new ArrayList<FilterElement>();
						targetfilts.add(this.filters.get(i));
						this.targetFilterMap.put(blkId, targetfilts);
					}
				}
				}
				
			} else if (v instanceof Spinner) {
				
				// A spinner uses its selected item, or its prompt when nothing is selected. It is
				// invalid only when both are missing.
				selvalFlags.add(false);
				Spinner spinner = (Spinner) v;
				if (spinner != null) {
					ArrayList<String> selvals = filters.get(i).getValues();
					if (spinner.getSelectedItem() != null) {
						String choice = spinner.getSelectedItem().toString();
						selvals.add(choice);
					} else {
						if (spinner.getPrompt() != null) {
							String choice = spinner.getPrompt().toString();
							selvals.add(choice);
						} else {
							validData = false;
						}
					}
				}
				if (validData == false) {
					continue;
				}
				
				ArrayList<FormTarget> targets = this.formTargetMap.get(filters
						.get(i).getCustomId());
				if (targets != null) {
					for(FormTarget target:targets)
				     {
					Integer blkId=Integer.parseInt(target.getBlockId());
					if(this.targetFilterMap.containsKey(blkId))
					{
					  this.targetFilterMap.get(blkId).add(this.filters.get(i));
					}
					else{
						ArrayList<FilterElement> targetfilts=new ArrayList<FilterElement>();
						targetfilts.add(this.filters.get(i));
						this.targetFilterMap.put(blkId, targetfilts);
					}
				}
				}
				
			} else {
				// Views of any other type, or ids with no view such as report-element rows, are
				// skipped without adding a flag.
				continue;
			}
			elementsToSend.add(filters.get(i));

		}
		// The activity is null once the fragment is detached; the request is only sent while it is
		// attached.
		MobiReportHolder mobiReportHolder = ((MobiReportHolder) this.getActivity());
		if(mobiReportHolder != null) {
			PageZone pageZone = mobiReportHolder.getPagezone();
			mobiReportHolder.sendFilterDocRequest(repId, repName,
					elementsToSend, blockId,
					pageZone, mobiReportHolder.isHasSection(),targetFilterMap,selectedResponseParam,false,selvalFlags);
		}
	}

	/**
	 * Lists the numbers from min up to max in steps of inc, for example min 1, max 3, inc 1 gives
	 * 1, 2, 3. An inc of 0 yields only min, and min above max yields an empty list.
	 */
	private ArrayList<Double> getFilteredValues(FormWidget formWidget) {

		ArrayList<Double> arrSpinnerList = new ArrayList<Double>();
		Double dblSpinnerCount = formWidget.getMin();
		while (dblSpinnerCount <= formWidget.getMax()) {
			arrSpinnerList.add(dblSpinnerCount);
			if (formWidget.getInc() == 0) {
				break;
			}
			dblSpinnerCount += formWidget.getInc();
		}
		return arrSpinnerList;
	}

	/**
	 * Builds one form's controls and its FilterElement, choosing the builder by widget type.
	 */
	private void getInputControls(Form form) {
		// Incremented before anything else, for every form type, so each form owns the id count
		// even when it builds no value view.
		count++;

		FormWidget formWidget = form.getFormWidget();
		FormObject formObject = form.getFormObject();

		String op = form.getOp();
		op = Utility.ChangeOperatorCase(op);
		// The filter gets the object's id and name, the operator normalised by ChangeOperatorCase,
		// and the form's element id as its custom id, which later lookups match on.
		FilterElement f = new FilterElement(formObject.getElementId(),
				formObject.getElementName(), op, form.getElementId());

		if (formWidget.getWidgetType().equals("TEXT_FIELD")) {

			// The first form that needs restored values triggers the one-time filtering of
			// selectedFilters for this block.
			if (!checkHasSelectedFilters) {
				getSelectedFilters(selectedFilters);
			}

			logger.i(TAG, "Creating "
					+ formWidget.getWidgetType() + "...");
			f.setMultiSelection(false);
			f.setWidgetType("TEXT_FIELD");
			filters.add(f);
			createTextView(formObject, form, formWidget);
			createEditText(formWidget, form);
		} else if (formWidget.getWidgetType().equals("CHECK_BOX") || formWidget.getWidgetType().equals("LIST_BOX_MULTISELECTION") ||
				(formWidget.getWidgetType().equals("TREE_LIST_MULTISELECTION") && "HIERARCHY".equals(form.getFormObject().getQual()))) {

			if (!checkHasSelectedFilters) {
				getSelectedFilters(selectedFilters);
			}

			logger.i(TAG, "Creating "
					+ formWidget.getWidgetType() + "...");
			f.setMultiSelection(true);
			f.setWidgetType("CHECK_BOX");
			filters.add(f);
			createTextView(formObject, form, formWidget);
			createCheckBox(form, formObject, formWidget);
		} else if (formWidget.getWidgetType().equals("RADIO_BUTTON") || formWidget.getWidgetType().equals("LIST_BOX") ||
				(formWidget.getWidgetType().equals("TREE_LIST") && "HIERARCHY".equals(form.getFormObject().getQual()))) {
			if (!checkHasSelectedFilters) {
				getSelectedFilters(selectedFilters);
			}

			logger.i(TAG, "Creating " + formWidget.getWidgetType() + "...");
			f.setMultiSelection(false);
			f.setWidgetType("RADIO_BUTTON");
			filters.add(f);

			createTextView(formObject, form, formWidget);
			createRadioButton(form, formObject, formWidget);
		} else if (formWidget.getWidgetType().equals("SPINNER")) {
			if (!checkHasSelectedFilters) {
				getSelectedFilters(selectedFilters);
			}
			logger.i(TAG, "Creating "
					+ formWidget.getWidgetType() + "...");
			f.setMultiSelection(false);
			f.setWidgetType("SPINNER");
			filters.add(f);
			createTextView(formObject, form, formWidget);
			createRadioButton(form, formObject, formWidget);

		} else if (formWidget.getWidgetType().equals("SLIDER")) {
			if (!checkHasSelectedFilters) {
				getSelectedFilters(selectedFilters);
			}
			logger.i(TAG, "Creating "
					+ formWidget.getWidgetType() + "...");

			f.setMultiSelection(false);
			f.setWidgetType("SLIDER");
			filters.add(f);
			createTextView(formObject, form, formWidget);
			createSingleSlider(formWidget, formObject, form);

		} else if (formWidget.getWidgetType().equals("MULTIPLE_SLIDER")) {
			if (!checkHasSelectedFilters) {
				getSelectedFilters(selectedFilters);
			}
			logger.i(TAG, "Creating "
					+ formWidget.getWidgetType() + "...");

			f.setMultiSelection(true);
			f.setWidgetType("MULTIPLE_SLIDER");
			filters.add(f);
			createTextView(formObject, form, formWidget);
			createDoubleSlider(formWidget, formObject, form);

		} else if (formWidget.getWidgetType().equals("COMBO_BOX")) {
			if (!checkHasSelectedFilters) {
				getSelectedFilters(selectedFilters);
			}
			logger.i(TAG, "Creating "
					+ formWidget.getWidgetType() + "...");
			f.setMultiSelection(false);
			filters.add(f);
			f.setWidgetType("COMBO_BOX");
			createTextView(formObject, form, formWidget);
			createRadioButton(form, formObject, formWidget);

		} else if (formWidget.getWidgetType().equals("CALENDAR")) {
			if (!checkHasSelectedFilters) {
				getSelectedFilters(selectedFilters);
			}
			logger.i(TAG, "Creating "
					+ formWidget.getWidgetType() + "...");
			// A calendar is recorded as a single-value TEXT_FIELD, so its date string is read and
			// sent like typed text.
			f.setMultiSelection(false);
			f.setWidgetType("TEXT_FIELD");
			filters.add(f);
			createTextView(formObject, form, formWidget);
			createCalendar(form, formWidget);
		} else if (formWidget.getWidgetType().equals("BLOCK")) {
			// Report-element links add no FilterElement. The previous filters for this form are
			// passed on, with selected values copied into empty values lists so that
			// getValues().get(0) has something to show.
			isReportElementLinking = true;
			ArrayList<FilterElement> reportEles = new ArrayList<FilterElement>();
			if (prevfilters != null && !prevfilters.isEmpty()) {
				for (FilterElement filter : prevfilters) {
					if (filter.getCustomId().equals(form.getElementId())) {
						if (filter.getValues().isEmpty()) {
							filter.getValues().addAll(filter.getSelectedValues());
						}
						reportEles.add(filter);
					}
				}
			}
			createReportEleFilter(reportEles, formObject, form);
		} else if (formWidget.getWidgetType().equals("TREE_LIST_MULTISELECTION")) {
			logger.i(TAG, "Creating "
					+ formWidget.getWidgetType() + "...");
			f.setMultiSelection(true);
			filters.add(f);
			createTextView(formObject, form, formWidget);
		}
	}

	/**
	 * Collects the selected input form filters that belong to this report
	 * and block (or one of its sections).
	 * 
	 * @param selectedFilters
	 */
	private void getSelectedFilters(ArrayList<FilterElement> selectedFilters) {
		// Rebuilds matchingSelectedFilters from scratch. Only input-form filters of this report
		// are kept.
		checkHasSelectedFilters = true;
		matchingSelectedFilters.clear();
		for (int i = 0; i < selectedFilters.size(); i++) {
			FilterElement filterElement = selectedFilters.get(i);
			// At report level (block 0), filters stored with block id "-1" match. Otherwise a
			// filter matches on this block's id, or on any section id the host activity returns
			// for the block.
			if (blockId == 0) {
				if ((filterElement.getReportId() == repId)
						&& (filterElement.getBlockId().equals("-1"))
						&& (filterElement.getCustomType().equals("inputform"))) {
					matchingSelectedFilters.add(filterElement);
				}
			} else {
				if ((filterElement.getReportId() == repId)
						&& (filterElement.getBlockId().equals(Integer.toString(blockId)))
						&& (filterElement.getCustomType().equals("inputform"))) {
					matchingSelectedFilters.add(filterElement);
				} else {
					ArrayList<String> sectionIds = ((MobiReportHolder) getActivity()).getSectionIds(blockId);
					if (((filterElement.getReportId() == repId)) 
							&& (filterElement.getCustomType().equals("inputform"))
							&&(sectionIds != null)) {
						if (sectionIds.contains(filterElement.getBlockId())) {
							matchingSelectedFilters.add(filterElement);
						}
					}
				}
			}
		}
	}

	/**
	 * Turns a snapshot operation string into the text shown in its row. With ":=" it returns the
	 * alias after the following "=", so "ops:=Alias_name=Q" returns "Q".
	 */
	private String getValues(String s) {
		String s1 = "";
		String[] split = s.split(":=");
		if (split.length > 1) {
			String s2[] = s.split(":=");
			String s3[] = s2[1].split("=");
			return s3[1];
		}
		// Otherwise the string holds ";"-separated entries. Each entry is split on "/": part 2
		// after "=" is the widget type, and part 3 after "=" holds "%"-separated values.
		String[] forms = s.split(";");
		for (int i = 0; i < forms.length; i++) {
			String f1[] = forms[i].split("/");
			String f2[] = f1[2].split("=");
			String widgetType = f2[1];
			// List and text widgets append each value followed by ",", so "a/b/t=CHECK_BOX/v=X%Y"
			// adds "X,Y,".
			if (widgetType.equals("CHECK_BOX")) {
				String f3[] = f1[3].split("=");
				String f4[] = f3[1].split("%");
				for (int j = 0; j < f4.length; j++) {
					s1 = s1 + f4[j] + ",";
				}
			} else if (widgetType.equals("TEXT_FIELD") ||
					widgetType.equals("SPINNER") || widgetType.equals("RADIO_BUTTON")
					|| widgetType.equals("COMBO_BOX")) {
				String f3[] = f1[3].split("=");
				String f4[] = f3[1].split("%");
				for (int j = 0; j < f4.length; j++) {
					s1 = s1 + f4[j] + ",";
				}

			} else if (widgetType.equals("SLIDER")) {
				// Slider values are parsed and locale-formatted. A single slider appends "5 , "
				// and a range slider appends "1 , 9,".
				String f3[] = f1[3].split("=");
				String f4[] = f3[1].split("%");
				Double d1 = Double.parseDouble(f4[0]);
				s1 = s1 + formatter.format(d1) + " , ";
            } else if (widgetType.equals("MULTIPLE_SLIDER")) {
				String f3[] = f1[3].split("=");
				String f4[] = f3[1].split("%");
				Double d1 = Double.parseDouble(f4[0]);
				Double d2 = Double.parseDouble(f4[1]);
				s1 = s1 + formatter.format(d1) + " , " + formatter.format(d2) + ",";

			}
		}
		// Trims the trailing separator. A string ending in a space loses its last two characters,
		// so "5 , " becomes "5 "; otherwise the final "," goes, so "X,Y," becomes "X,Y".
		int length = s1.length();
		String z = s1.substring(s1.length() - 1);
		if (z.equals(" ")) {
			s1 = s1.substring(0, length - 2);
		} else {
			s1 = s1.substring(0, length - 1);
		}
		return s1;
	}

	/**
	 * Factory that forwards to the full constructor, passing orderId as the block id.
	 */
	public static InputControlDialogFragment newInstance(int id,
			int repId, String repName, int orderId,
			ArrayList<FilterElement> preSelectedFilters, ArrayList<Form> forms,
			ArrayList<FilterElement> selectedFilters, boolean isSnapshot,ArrayList<String> opList, ArrayList<String> fileList, String docId) {
		return new InputControlDialogFragment(repId, repName,
				orderId, preSelectedFilters, forms, selectedFilters, isSnapshot, opList, fileList, docId);
	}

	/**
	 * Appends each ";"-separated piece to strArr. String.split drops trailing empty pieces, so
	 * "A;B;" adds "A" and "B", while "A;;B" keeps an empty middle piece.
	 */
	private void split(ArrayList<String> strArr, String s) {
		String delim = ";";
		String[] split = s.split(delim);
		for (int i = 0; i < split.length; i++) {
			strArr.add(split[i]);
		}
	}

	/**
	 * Maps an operator code to its localized label. Codes are compared exactly, and any other code
	 * returns null.
	 */
	private String translate(String op) {
		String filterOperator = null;

		if (op.equals("EQUAL"))
			filterOperator = getActivity().getResources().getString(R.string.equal);
		if (op.equals("IN_LIST"))
			filterOperator = getActivity().getResources().getString(R.string.in_list);
		if (op.equals("NOT_EQUAL"))
			filterOperator = getActivity().getResources().getString(R.string.not_equal);
		if (op.equals("GREATER"))
			filterOperator = getActivity().getResources().getString(R.string.greater);
		if (op.equals("GREATER_OR_EQUAL"))
			filterOperator = getActivity().getResources().getString(R.string.greater_or_equal);
		if (op.equals("LESS"))
			filterOperator = getActivity().getResources().getString(R.string.less);
		if (op.equals("BETWEEN"))
			filterOperator = getActivity().getResources().getString(R.string.between);
		if (op.equals("NOT_BETWEEN"))
			filterOperator = getActivity().getResources().getString(R.string.not_between);
		if (op.equals("NOT_IN_LIST"))
			filterOperator = getActivity().getResources().getString(R.string.not_in_list);
		if (op.equals("IS_NULL"))
			filterOperator = getActivity().getResources().getString(R.string.is_null);
		if (op.equals("LIKE"))
			filterOperator = getActivity().getResources().getString(R.string.like);
		if (op.equals("NOT_LIKE"))
			filterOperator = getActivity().getResources().getString(R.string.not_like);
		if (op.equals("BOTH"))
			filterOperator = getActivity().getResources().getString(R.string.both);
		if (op.equals("EXCEPT"))
			filterOperator = getActivity().getResources().getString(R.string.except);
		if (op.equals("LESS_OR_EQUAL"))
			filterOperator = getActivity().getResources().getString(R.string.less_or_equal);

		return filterOperator;
	}

	// this logic for creating view to show snapshots
	public void createsnapshotfilterElement(String n, final String addInfo, int id) {
		// OK and Alias stay disabled until a row is tapped, so that selectedResponseParam and
		// selectedAdditionalInfo are set before either is used.
		ok.setEnabled(false);
		alias.setEnabled(false);
		final RelativeLayout container = new RelativeLayout(getActivity());
		container
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		final ImageButton ibtn = new ImageButton(getActivity());
		ibtn.setBackgroundResource(R.drawable.navigation_next_item);
		// id * 10 + 1 gives each row's arrow a distinct id for the text's START_OF/LEFT_OF rule.
		ibtn.setId(id * 10 + 1);
		ibtn.setLayoutParams(layoutParams);

		TextView tv = new TextView(getActivity());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			tv.setPaddingRelative(20, 15, 15, 15);
		} else {
			tv.setPadding(20, 15, 15, 15);
		}
		RelativeLayout.LayoutParams txparams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		txparams.addRule(RelativeLayout.CENTER_VERTICAL);
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			txparams.addRule(RelativeLayout.START_OF, ibtn.getId());
		} else {
			txparams.addRule(RelativeLayout.LEFT_OF, ibtn.getId());
		}
		tv.setLayoutParams(txparams);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setSingleLine();
		// The tag holds the row index. The text id is count, and count is not advanced per
		// snapshot row.
		tv.setTag(id);
		tv.setTextAppearance(getActivity(), R.style.InputControlValue);
		tv.setId(count);
		tv.setText(n);

		container.setId(count + 10000);
		container.addView(tv);
		container.setClickable(true);
		container.addView(ibtn);
		// The arrow opens a non-cancelable detail fragment with this row's raw operation string.
		ibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SnapShotFilterOperationDetailFragment operationsfrag = SnapShotFilterOperationDetailFragment
						.newInstance(2, addInfo, InputControlDialogFragment.this);
				operationsfrag.setCancelable(false);

				FragmentTransaction ft = InputControlDialogFragment.this.getActivity()
						.getSupportFragmentManager().beginTransaction();
				ft.add(operationsfrag, "Filterdetails");
				ft.commitAllowingStateLoss();
			}

		});
		layout.addView(container);
		// Tapping a row enables OK and Alias, clears every row's highlight, highlights this one,
		// and stores its operation string and the response parameter at the same index in
		// fileList.
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ok.setEnabled(true);
				alias.setEnabled(true);
				for (int i = 0; i < layout.getChildCount(); i++) {
					layout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
				}
				container.setBackgroundColor(getResources().getColor(
						R.color.list_selected));
				selectedAdditionalInfo = addInfo;
				int pos = opList.indexOf(selectedAdditionalInfo);
				selectedResponseParam = fileList.get(pos);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A restored instance has lost the data passed to its constructor, so it dismisses itself
		// rather than building from empty fields.
		if (savedInstanceState != null) {
			this.dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TAG = getActivity().getPackageName() + "."
				+ this.getClass().getName() + " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "InputControlDialogFragment started");

		// Cast to DecimalFormat, which is the class NumberFormat.getInstance returns for the
		// default locale on Android.
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale
				.getDefault());

		// Gingerbread doesn't support Holo light theme
		if (UIUtility.isGingerBread()) {
			ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		} else {
			ctw = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}
		// Both branches build the dialog from the same themed wrapper, so only the theme choice
		// above differs by platform version.
		android.app.AlertDialog.Builder d;
		if (UIUtility.isGingerBread()) {
			d = new AlertDialog.Builder(ctw);
		} else {
			d = new AlertDialog.Builder(ctw);
		}
	
		d.setCancelable(true);

		// Inflater from the themed wrapper; createTextView and createViews reuse it for their
		// header rows.
		inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup v = null;
		// inflating the layout for input controls or snapshots
		if (!isSnapshot) {
			v = (ViewGroup) inflater.inflate(R.layout.input_control_list, null);
		} else {
			v = (ViewGroup) inflater.inflate(R.layout.input_control_list_snapshot, null);
		}
		((TextView) v.findViewById(R.id.filter_list_title))
				.setText(R.string.input_control_title);
		// Every control row is added to this container, and getData later looks views up inside it
		// by id.
		layout = (LinearLayout) v.findViewById(R.id.pll_filter_list);
		ok = (Button) v.findViewById(R.id.filter_list_done);
		cancel = (Button) v.findViewById(R.id.filter_list_cancel);
		if (isSnapshot) {
			alias = (Button) v.findViewById(R.id.filter_list_Alias);
		}
		int len = 0;
		if (forms != null) {
			len = forms.size();
		}
		if (!isSnapshot) {

			Form form = null;
			// Registers each form's targets before building its controls. Building in list order
			// keeps count, forms and filters at the same index.
			for (int i = 0; i < len; i++) {
				form = forms.get(i);
				formTargetMap.put(form.getElementId(), form.getFormTargets());
				getInputControls(form);
			}
		} else {

			int j = 0;

			// One row per operation string, labelled with its parsed summary and indexed from 0.
			for (String sel : opList) {
				String addInfo = getValues(sel);
				createsnapshotfilterElement(addInfo, sel, j);
				j++;

			}
		}
		if (isSnapshot) {
			// Finds the chosen snapshot's operation string and its alias (empty when there is no
			// ":=", "Q" from "ops:=Alias_name=Q") and opens the alias editor fragment.
			alias.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					int responseParamPosition = fileList
							.indexOf(selectedResponseParam);
					String operations = opList.get(responseParamPosition);

					String[] split = selectedAdditionalInfo.split(":=");
					String aliaName = "";
					if (split.length > 1) {
						String s[] = split[1].split("=");
						aliaName = s[1];
					}
					SnapShotFilterOperationDetailFragment operationsfrag = SnapShotFilterOperationDetailFragment
							.newInstance(3, operations, aliaName,
									InputControlDialogFragment.this);
					operationsfrag.setCancelable(false);

					FragmentTransaction ft = InputControlDialogFragment.this.getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.add(operationsfrag, "Filterdetails");
					ft.commitAllowingStateLoss();
				};
			});
		
		}
		final AlertDialog.Builder db = d;
		// OK is debounced for two seconds. It then either handles report-element clearing or
		// collects the controls through getData, and always dismisses afterwards, because db is
		// never null.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok.setClickable(false);
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						ok.setClickable(true);
					}
				};
				new Handler().postDelayed(r, 2000);
				if (isReportElementLinking) {
					// With no Clear pressed, a report-element dialog just closes without sending.
					if (!clearFilters) {
						dismiss();
					} else {
						// Groups selected input-form filters by their block id parsed as an int,
						// copying selected values into empty values lists.
						final HashMap<Integer, ArrayList<FilterElement>> reportElemntFilters = new HashMap<Integer, ArrayList<FilterElement>>();
						if (selectedFilters != null
								&& !selectedFilters.isEmpty()) {
							for (FilterElement filter : selectedFilters) {
								if (!formIds.contains(filter.getCustomId())) {
									if (!filter.getCustomType().equals(
											"inputform")) {
										continue;
									}
									if (filter.getValues().isEmpty()) {
										filter.getValues().addAll(
												filter.getSelectedValues());
									}
									ArrayList<FilterElement> eleFilters = null;
									if (reportElemntFilters.containsKey(Integer
											.parseInt(filter.getBlockId()))) {
										eleFilters = reportElemntFilters
												.get(Integer.parseInt(filter
														.getBlockId()));
									} else {
										eleFilters = new ArrayList<FilterElement>();
									}
									eleFilters.add(filter);
									reportElemntFilters.put(
											Integer.parseInt(filter
													.getBlockId()), eleFilters);
								} else {
									// A filter being cleared reserves an empty list for its block
									// unless the block already has one. Kept filters of that block
									// found later are added to the same list, because get returns
									// it.
									if (reportElemntFilters
											.containsKey(Integer
													.parseInt(filter
															.getBlockId()))) {
										continue;
									}
									if (!filter.getCustomType().equals(
											"inputform")) {
										continue;
									}
									final ArrayList<FilterElement> eleFilters = new ArrayList<FilterElement>();
									reportElemntFilters.put(
											Integer.parseInt(filter
													.getBlockId()), eleFilters);
								}
							}
						}
						// Sends the cleared form ids with the regrouped filters through the host
						// activity. An encoding failure is only logged.
						try {
							PageZone pagezone = ((MobiReportHolder) getActivity())
									.getPagezone();
							((MobiReportHolder) getActivity())
									.sendFilterDocRequest(
											repId,
											repName,
											null,
											null,
											formIds,
											true,
											blockId,
											reportElemntFilters,
											pagezone,
											((MobiReportHolder) getActivity())
													.isHasSection(),selectedResponseParam,false);
						} catch (UnsupportedEncodingException e) {
							logger.e(TAG,
									Arrays.toString(e.getStackTrace()));
						}
					}
				} else {
					try {
						getData();
					} catch (UnsupportedEncodingException e) {
						logger.e(TAG,
								Arrays.toString(e.getStackTrace()));
					}
				}
				if (db != null) {
					dismiss();
				}

			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel is debounced for two seconds and frees the screen orientation before
				// dismissing, as the Alias button also does.
				cancel.setClickable(false);
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						cancel.setClickable(true);
					}
				};
				new Handler().postDelayed(r, 2000);
				if (db != null) {
					dismiss();
				}
			}

		});

		d.setView(v);
		AlertDialog ad = d.create();

		// Touching outside does not close the dialog; only OK or Cancel do.
		ad.setCanceledOnTouchOutside(false);
		return ad;
	}

	/**
	 * Saves a new alias for the selected snapshot, reloads both snapshot lists from the table, and
	 * rebuilds the rows.
	 */
	public void refreshUI(String aliasName) {
		SnapshotOperationsTableAdapter snapshotTable = new SnapshotOperationsTableAdapter(
				getActivity().getApplicationContext());
		BaseConnection bc = ((MobiContext) getActivity().getApplicationContext())
				.getConnDtl();
		// Without a current connection, 0 is used as the connection id for both the update and the
		// reload.
		long connId = 0;
		if (bc != null) {
			connId = bc.getId();
		}
		String newAdditionInfo = "";
		// Keeps everything before ":=" and replaces any existing alias. For example,
		// "ops:=Alias_name=old" with aliasName "new" becomes "ops:=Alias_name=new"; a string without ":="
		// just gets ":=Alias_name=new" appended.
		String[] split = selectedAdditionalInfo.split(":=");
		if (split.length > 1) {
			newAdditionInfo = split[0] + ":=" + "Alias_name=" + aliasName;
		} else {
			newAdditionInfo = selectedAdditionalInfo + ":=" + "Alias_name="
					+ aliasName;
		}
		snapshotTable.updateAdditionalInfo(newAdditionInfo,
				docID, String.valueOf(repId),
				String.valueOf(blockId), selectedResponseParam, connId);
		// Both lists are cleared and refilled from the same cursor rows, so index i in opList and
		// fileList still refers to the same snapshot.
		fileList.clear();
		opList.clear();
		Cursor refesh = snapshotTable.getAdditionalInfo(docID, String.valueOf(repId),
				String.valueOf(blockId), connId);
		refesh.moveToFirst();
		while (!refesh.isAfterLast()) {
			String addressInfo = refesh.getString(refesh
					.getColumnIndex("additional_Info"));
			String resposeparam = refesh.getString(refesh
					.getColumnIndex("response_Param"));
			opList.add(addressInfo);
			fileList.add(resposeparam);
			refesh.moveToNext();
		}
		refesh.close();

		int j = 0;
		// All rows are removed and rebuilt, and each new row starts unselected with OK and Alias
		// disabled again.
		layout.removeAllViews();
		layout.removeAllViewsInLayout();
		
		for (String sel : opList) {
			String addInfo = getValues(sel);
			createsnapshotfilterElement(addInfo, sel, j);
			j++;
		}
	}
	public void setHierarchy(boolean isHierarchy) {
		// Only getData reads this, so it must be set before OK is pressed.
		this.isHierarchy = isHierarchy;

	}

	public void setSelectedFilters(ArrayList<FilterElement> filters) {
		// Replaces the list reference. The badge buttons and getData's hierarchy merge read
		// whatever list is set at the time they run.
		this.selectedFilters = filters;
	}

	/**
	 * Opens the list-of-values picker for a control. The row view v is passed so the picker can
	 * write the chosen values back to it.
	 */
	public void showInputListOfValuesDialog(FormObject formObject, ListOfValues lovs, String filterWidgetType,
			ArrayList<String> strArrValues, ArrayList<String> strArrSelValues,
			InputControlDialogFragment inputControlDialogFragment, View v) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();

		InputListOfValuesDialogFragment ilov = new InputListOfValuesDialogFragment(
				formObject, lovs, filterWidgetType, strArrValues,
				strArrSelValues, v, InputControlDialogFragment.this);

		ilov.show(ft, "prompt_values_fragment");
	}

	/**
	 * For Arabic locales, round-trips the value through BigDecimal and returns its string form.
	 * For every other language the input is returned unchanged.
	 */
	public String formatNumberbasedonLocale(String SliderValue) {
		String locale = getActivity().getApplicationContext().getResources()
				.getConfiguration().locale.getLanguage();
		if ("ar".equals(locale)) {
			BigDecimal bigVal = new BigDecimal(SliderValue);
			return bigVal.toString();
		}
		return SliderValue;
	}

	/**
	 * Joins with ";" and no trailing separator: ["A","B","C"] gives "A;B;C", and an empty list
	 * gives "".
	 */
	public String join(List<String> strings) {
		String str = "";
		Iterator<String> iterator = strings.iterator();
		while (iterator.hasNext()) {
			str += iterator.next();
			if (iterator.hasNext()) {
				str += ";";
			}
		}
		return str;
	}

	/* setters and getters */
	public ArrayList<FilterElement> getFilters() {
		// Returns the live list that getData fills, not a copy.
		return filters;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public ArrayList<FilterElement> getSelectedFilters() {
		return selectedFilters;
	}
}
