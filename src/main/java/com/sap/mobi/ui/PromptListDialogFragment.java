/*
 * Builds a dialog that lists report prompts, lets the user fill each one, and hands the chosen
 * values back to the hosting MobiReportHolder activity. onCreateDialog walks the prompt list and
 * calls createViews once per prompt, or once per level for a cascading prompt; createViews settles
 * each prompt's starting selection, then adds a header and either a tappable list-of-values row, a
 * date field or a plain text field. Edit fields are kept in hash and range list-of-values rows in
 * rangeRows, so doPositiveClick can read them back into the PromptValue objects on Done. The
 * selection dialog calls setSelectedValues, setSelection and changeVisibility while this dialog is
 * open to update rows by view id.
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class displays list of prompts to be filled by user
 * 
 */

public class PromptListDialogFragment extends DialogFragment {

	/**
	 * Top-level prompts to show; Done and Cancel do nothing when this is null, as it is after the
	 * no-argument constructor.
	 */
	ArrayList<PromptValue> prompts = null;
	/**
	 * Log prefix built in onCreateDialog from the package and class name.
	 */
	private String TAG = null;
	private LayoutInflater inflater;
	private LinearLayout layout;
	private ContextThemeWrapper ctw;
	/**
	 * Maps each EditText created by createEditText to the PromptValue it edits; doPositiveClick
	 * iterates it to collect typed values.
	 */
	private HashMap hash = new HashMap();
	/**
	 * Prompts from an earlier run whose selections are copied, by prompt id, into matching prompts
	 * when their rows are built.
	 */
	ArrayList<PromptValue> previousPrompts = null;
	/**
	 * Holds the start row of the most recently built list-of-values prompt; each row's own
	 * listeners use the final copy startRow taken at build time.
	 */
	private RelativeLayout relLayout;
	/**
	 * Used to look up stored prompt selections through MobiDbUtility when nothing else has been
	 * selected.
	 */
	String reportId;
	/**
	 * Parsed API level; from JELLY_BEAN_MR1 on, the code uses start/end padding and layout rules
	 * instead of left/right ones.
	 */
	private int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

	/**
	 * Holds the end row of the most recently built range prompt, filled only when range values are
	 * allowed.
	 */
	private RelativeLayout relLayout1;
	/**
	 * Range list-of-values prompts mapped to their {start, end} TextViews; identity keys keep two
	 * distinct PromptValue objects apart even if they compare equal.
	 */
	private IdentityHashMap<PromptValue, TextView[]> rangeRows = new IdentityHashMap<PromptValue, TextView[]>();
	SDMLogger logger;
	/**
	 * Running row counter across all prompts; view ids are derived from it, so each row gets its
	 * own ids.
	 */
	int viewIndex = 0;

	public PromptListDialogFragment() {

	}

	/**
	 * Only this constructor supplies prompts; the fields it sets are read when the dialog is
	 * built.
	 */
	public PromptListDialogFragment(ArrayList<PromptValue> prompts,
			ArrayList<PromptValue> previousPrompts, String reportId) {
		this.prompts = prompts;
		this.previousPrompts = previousPrompts;
		this.reportId = reportId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		if (savedInstanceState != null) {

			// An instance restored from a saved state is dismissed
			dismiss();

		}
		// The dismiss call comes before super.onCreate, so a re-created fragment, which has no
		// prompts, closes at once.
		super.onCreate(savedInstanceState);

	}

	/*
	 * Builds the prompt list dialog with its Done and Cancel buttons
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The context is available only once the fragment is attached, so TAG and the logger are
		// set here rather than in the constructor.
		TAG = getActivity().getPackageName() + "."
				+ this.getClass().getName() + " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "PromptListDialogFragment started");

		// Picks a theme wrapper; every view built later is inflated through ctw, so rows share the
		// dialog theme.
		if (UIUtility.isGingerBread() == true) {
			ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		} else {
			ctw = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}

		AlertDialog.Builder builder;

		if (UIUtility.isGingerBread() == true) {
			builder = new AlertDialog.Builder(ctw);
		} else {
			builder = new AlertDialog.Builder(ctw);
		}

		inflater = (LayoutInflater) ctw
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.prompt_list_layout, null);
		TextView textView = (TextView) view.findViewById(R.id.prompt_list_title);
		textView.setText(R.string.prompt_values);
		layout = (LinearLayout) view.findViewById(R.id.pll_prompt_list);
		Button positiveButton = (Button) view.findViewById(R.id.prompt_list_done);
		Button cancelButton = (Button) view.findViewById(R.id.prompt_list_cancel);

		// Each prompt adds rows in list order; viewIndex grows by one per row so ids stay
		// distinct.
		if (prompts != null) {

			for (int i = 0; i < prompts.size(); i++) {

				PromptValue promptValue = prompts.get(i);

				// A cascading prompt and its dependents are shown together; after reversing, the
				// last dependent comes first. For a prompt P with dependents [A, B], the list [P,
				// A, B] becomes [B, A, P], giving levels B=0, A=1, P=2.
				if (promptValue.isCascaded()) {
					ArrayList<PromptValue> cascadingPromptValuesList = new ArrayList<PromptValue>();
					cascadingPromptValuesList.add(promptValue);
					cascadingPromptValuesList.addAll(promptValue
							.getPromptValueList());

					Collections.reverse(cascadingPromptValuesList);

          for (int j = 0; j < cascadingPromptValuesList.size(); j++) {
						createViews(cascadingPromptValuesList.get(j),
								viewIndex, j, true, cascadingPromptValuesList);
						viewIndex++;
					}

				} else {
					createViews(promptValue, viewIndex, 0, false, null);
					viewIndex++;
				}
			}

		}
		// Done is ignored when there are no prompts, so doPositiveClick can assume prompts is set.
		positiveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (prompts != null) {
					doPositiveClick();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The button is disabled for two seconds to absorb repeated taps while
				// cancellation runs.
				cancelButton.setEnabled(false);

				Runnable runnable = new Runnable() {
					public void run() {
						cancelButton.setEnabled(true);
					}
				};

				new Handler().postDelayed(runnable, 2000);

				if (prompts != null) {
					doNegativeClick();
				}
			}
		});

		builder.setView(view);
		Dialog dialog = builder.create();
		// Only the Done and Cancel buttons close the dialog; touching outside it does not.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * This is a common method that calls methods to create TextView and
	 * EditText
	 * 
	 * @param promptValue
	 * @param viewIndex
	 * @param cascadinglevel
	 * @param iscascading
	 * @param cascadingPromptValueList
	 */
	private void createViews(final PromptValue promptValue, int viewIndex,
			final int cascadinglevel, final boolean iscascading,
			final ArrayList<PromptValue> cascadingPromptValueList) {

		// Carries over selections from previousPrompts; a match by prompt id appends its values,
		// and its keys only when it has any.
		if (previousPrompts != null) {
			for (PromptValue tempPromptValue : previousPrompts) {

				if (tempPromptValue.getPromptId().equals(
						promptValue.getPromptId())) {

					promptValue.getSelectedValues().addAll(
							tempPromptValue.getSelectedValues());

					if (!tempPromptValue.getSelectedKeys().isEmpty()) {
						promptValue.getSelectedKeys().addAll(
								tempPromptValue.getSelectedKeys());
					}

				}
			}
		}

		// Second source: selections stored for this report, used only when the previous prompts
		// gave nothing.
		if (promptValue.getSelectedValues().size() == 0) {

			if (MobiDbUtility.getPromptsFromId(reportId) != null) {
				for (PromptValue tempPromptValue : MobiDbUtility
						.getPromptsFromId(reportId)) {
					if (tempPromptValue.getPromptId().equals(
						promptValue.getPromptId())) {

					promptValue.getSelectedValues().addAll(
							tempPromptValue.getSelectedValues());

					if (!tempPromptValue.getSelectedKeys().isEmpty()) {
						promptValue.getSelectedKeys().addAll(
								tempPromptValue.getSelectedKeys());
					}
					}
				}
			}

		}

		// Third source: a mandatory prompt with still no selection takes its current values.
		if (promptValue.getSelectedValues().size() == 0) {

			if (!promptValue.isOptional()) {
				promptValue.getSelectedValues().addAll(
						promptValue.getCurrentValues());

				if (!promptValue.getCurrentKeys().isEmpty()) {
					promptValue.getSelectedKeys().addAll(
							promptValue.getCurrentKeys());
				}
			}

		}

		String calValue = "";

		// Last resort: current values when there are no defaults, otherwise the defaults; calValue
		// becomes the ';'-joined selection shown as the row hint, e.g. ["a", "b"] gives "a;b".
		if (promptValue.getSelectedValues().size() == 0) {
			if (promptValue.getDefaultValues().size() == 0) {
				calValue = join(promptValue.getCurrentValues());
				promptValue.getSelectedValues().addAll(
						promptValue.getCurrentValues());

				if (!promptValue.getCurrentKeys().isEmpty()) {
					promptValue.getSelectedKeys().addAll(
							promptValue.getCurrentKeys());
				}

			} else {
				calValue = join(promptValue.getDefaultValues());
				promptValue.getSelectedValues().addAll(
						promptValue.getDefaultValues());

				if (!promptValue.getDefaultKeys().isEmpty()) {
					promptValue.getSelectedKeys().addAll(
							promptValue.getDefaultKeys());
				}

			}
		} else {
			calValue = join(promptValue.getSelectedValues());
		}

		/*
		 * Creates TextView with prompt label
		 */
		createTextView(promptValue, cascadinglevel, iscascading);

		/*
		 * Creates views with selected values
		 */
		if (promptValue.isHasLov()) {

			// For a range prompt, calValue such as "10;20" splits into a start and an end value;
			// any other count of parts leaves the hints at their defaults.
			final String[] rangeValues = calValue.split(";");

			relLayout = new RelativeLayout(getActivity());
			relLayout1 = new RelativeLayout(getActivity());
			final RelativeLayout startRow = relLayout;
			final RelativeLayout endRow = relLayout1;

			// Row ids are offsets of viewIndex: start row +500, end row +600, start text +1500,
			// end text +1600; the start row id is what the LOV request and selection dialog use to
			// find the row.
			relLayout.setId(viewIndex + 500);
			relLayout.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			relLayout1.setId(viewIndex + 600);
			relLayout1.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// Both arrow images share these params, pinned to the end edge and centered
			// vertically.
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			int rule = RelativeLayout.ALIGN_PARENT_RIGHT;
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			    rule = RelativeLayout.ALIGN_PARENT_END;
			}
			params.addRule(rule);
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			final ImageView sImage = new ImageView(getActivity());
			final ImageView eImage = new ImageView(getActivity());
			// The fixed id lets the count button be placed before the arrow through START_OF or
			// LEFT_OF below.
			sImage.setId(5000);
			sImage.setBackgroundResource(R.drawable.navigation_next_item);
			sImage.setLayoutParams(params);

			eImage.setId(5001);
			eImage.setBackgroundResource(R.drawable.navigation_next_item);
			eImage.setLayoutParams(params);

			final TextView tv = new TextView(getActivity());
			tv.setSingleLine();

			tv.setEllipsize(TruncateAt.MIDDLE);
			tv.setId(viewIndex + 1500);
			final TextView tv1 = new TextView(getActivity());
			tv1.setSingleLine();
			tv1.setEllipsize(TruncateAt.MIDDLE);
			tv1.setId(viewIndex + 1600);

			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				tv.setPaddingRelative(20, 15, 15, 15);
				tv1.setPaddingRelative(20, 15, 15, 15);
			} else {
				tv.setPadding(20, 15, 15, 15);
				tv1.setPadding(20, 15, 15, 15);
			}

			tv.setMaxWidth(350);
			tv.setTextAppearance(getActivity(), R.style.InputControlValue);
			tv1.setTextAppearance(getActivity(), R.style.InputControlValue);
			tv1.setMaxWidth(350);
			// Hints are chosen by case: an empty value or a range prompt gets choose-value hints,
			// unless a range value already splits in two, in which case each half becomes a hint
			// and the selection is reset to the start value; a filled non-range prompt shows
			// calValue.
			if (calValue.equals("") || promptValue.isAllowRangeValues()) {

				if (!calValue.equals("") && promptValue.isAllowRangeValues()) {

					if (rangeValues != null && rangeValues.length == 2) {
						tv.setHint(rangeValues[0]);
						tv1.setHint(rangeValues[1]);
						promptValue.getSelectedValues().clear();
						promptValue.getDefaultValues().clear();
						promptValue.getSelectedValues().add(rangeValues[0]);
						promptValue.getDefaultValues().add(rangeValues[0]);
					}
				} else {
					// A multi-value prompt sets only the start hint, because without range values
					// the end row is never added.
					if (promptValue.isAllowMultiValues())
						tv.setHint(R.string.choose_values);
					else {
						tv.setHint(R.string.choose_value);
						tv1.setHint(R.string.choose_value);
					}
				}
			} else {
				tv.setHint(calValue);

			}

			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				buttonParams.addRule(RelativeLayout.START_OF, sImage.getId());
			} else {
				buttonParams.addRule(RelativeLayout.LEFT_OF, sImage.getId());
			}

			final ImageButton imageButton = new ImageButton(getActivity());

			imageButton.setLayoutParams(buttonParams);
			// The start count button uses viewIndex + 1 + 10000, the id that setSelection and
			// changeVisibility reach with id + 10000 when given viewIndex + 1.
			imageButton.setId(viewIndex + 1 + 10000);
			// Opens the selection dialog for this prompt, passing the start row id so the result
			// can be written back to this row.
			imageButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					final PromptSelectedValuesDialogFragment newFragment = new PromptSelectedValuesDialogFragment(
							promptValue, startRow.getId(),
							PromptListDialogFragment.this);

					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					newFragment.setCancelable(false);

					transaction.add(newFragment, "prompt_values_fragment");
					transaction.commitAllowingStateLoss();
				}
			});

			final ImageButton imageButton1 = new ImageButton(getActivity());

			imageButton1.setId(viewIndex + 20000);
			imageButton1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					final PromptSelectedValuesDialogFragment newFragment = new PromptSelectedValuesDialogFragment(
							promptValue, relLayout1.getId(),
							PromptListDialogFragment.this);

					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					newFragment.setCancelable(false);

					transaction.add(newFragment, "prompt_values_fragment");
					transaction.commitAllowingStateLoss();

				}
			});

			// A hierarchical, non-range prompt with selections shows a badge with the selection
			// count, and the text narrows to 200 so the badge fits; otherwise the button is hidden
			// and the text may use 300.
			if (promptValue.isHasHierarchicalLov() == true
					&& promptValue.isAllowRangeValues() == false) {

				if (!promptValue.getSelectedValues().isEmpty()) {
					tv.setMaxWidth(200);
					imageButton.setVisibility(View.VISIBLE);
					imageButton.setBackgroundColor(Color.TRANSPARENT);

					imageButton
							.setImageDrawable(UIUtility.writeOnDrawable(
									getActivity().getApplicationContext(),
									R.drawable.lov_selected_count,
									Integer.toString(promptValue
											.getSelectedValues().size())));

				} else {
					tv.setMaxWidth(300);
					imageButton.setVisibility(View.GONE);
				}

				relLayout.addView(imageButton);
			} else {
				tv.setMaxWidth(300);
				imageButton.setVisibility(View.GONE);
				relLayout.addView(imageButton);
			}

			if (promptValue.isHasHierarchicalLov() == true
					&& promptValue.isAllowRangeValues() == false) {
				if (!promptValue.getSelectedValues().isEmpty()) {
					tv.setMaxWidth(200);
					imageButton1.setVisibility(View.VISIBLE);
					imageButton1.setBackgroundColor(Color.TRANSPARENT);

					imageButton1
							.setImageDrawable(UIUtility.writeOnDrawable(
									getActivity().getApplicationContext(),
									R.drawable.lov_selected_count,
									Integer.toString(promptValue
											.getSelectedValues().size())));
				} else {
					tv1.setMaxWidth(300);
					imageButton1.setVisibility(View.GONE);
				}

			} else {
				tv1.setMaxWidth(300);
				imageButton1.setVisibility(View.GONE);
			}

			relLayout.addView(tv);

			relLayout.addView(sImage);
			// Dependent levels of a cascade start disabled, matching the grey header that
			// createTextView gives them.
			if (iscascading && cascadinglevel != 0) {
				relLayout.setEnabled(false);
			}
			layout.addView(relLayout);

			// Only range prompts get the end row and are registered in rangeRows, which
			// doPositiveClick uses to rebuild the pair.
			if (promptValue.isAllowRangeValues()) {

				rangeRows.put(promptValue, new TextView[] { tv, tv1 });
				relLayout1.addView(eImage);
				relLayout1.addView(tv1);

				if (iscascading && cascadinglevel != 0) {
					relLayout1.setEnabled(false);
				}

				relLayout1.addView(imageButton1);

				layout.addView(relLayout1);

			}
			relLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The row is disabled for two seconds so rapid taps do not send several LOV
					// requests.
					startRow.setEnabled(false);

					Runnable runnable = new Runnable() {
						public void run() {
							startRow.setEnabled(true);
						}
					};

					new Handler().postDelayed(runnable, 2000);

					// Gathers the higher cascade levels that already have selections so the LOV
					// request can be filtered by them. In the [B, A, P] example, tapping P (level
					// 2) checks B and A.
					ArrayList<PromptValue> highLevelPromptValuesList = new ArrayList<PromptValue>();
					if (iscascading && cascadinglevel > 0) {
						for (int i = 0; i < cascadinglevel; i++) {

							if (!cascadingPromptValueList.get(i)
									.getSelectedValues().isEmpty()) {
								highLevelPromptValuesList
										.add(cascadingPromptValueList.get(i));
							}
						}
					}

					// Text already chosen for the start of a range replaces the selection before
					// the request.
					if (promptValue.isAllowRangeValues()) {
						if (!tv.getText().toString().isEmpty()) {
							promptValue.getSelectedValues().clear();
							promptValue.getSelectedValues().add(
									tv.getText().toString());
						}
					}
					((MobiReportHolder) getActivity()).sendPromptLOVRequest(
							promptValue, layout, false, v.getId(),
							highLevelPromptValuesList,
							PromptListDialogFragment.this);
				}
			});

			relLayout1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					endRow.setEnabled(false);

					Runnable runnable = new Runnable() {
						public void run() {
							endRow.setEnabled(true);
						}
					};

					new Handler().postDelayed(runnable, 2000);

					ArrayList<PromptValue> highLevelPromptValuesList = new ArrayList<PromptValue>();

					// The end row first resets selection and defaults to the split end value, then
					// prefers the chosen end text; if the end still shows the choose-value hint,
					// the selection is cleared.
					if (rangeValues != null && rangeValues.length == 2) {
						promptValue.getSelectedValues().clear();
						promptValue.getDefaultValues().clear();
						promptValue.getSelectedValues().add(rangeValues[1]);
						promptValue.getDefaultValues().add(rangeValues[1]);
					}

					if (iscascading && cascadinglevel > 0) {
						for (int i = 0; i < cascadinglevel; i++) {
							if (!cascadingPromptValueList.get(i)
									.getSelectedValues().isEmpty()) {
								highLevelPromptValuesList
										.add(cascadingPromptValueList.get(i));
							}
						}
					}
					if (promptValue.isAllowRangeValues()) {
						if (!tv1.getText().toString().isEmpty()) {
							promptValue.getSelectedValues().clear();
							promptValue.getSelectedValues().add(
									tv1.getText().toString());
						} else if (tv1.getHint() != null
								&& tv1.getHint().toString().equals(getResources().getString(R.string.choose_value))) {
							promptValue.getSelectedValues().clear();
						}

					}

					((MobiReportHolder) getActivity()).sendPromptLOVRequest(
							promptValue, layout, false,
							endRow.getId(), highLevelPromptValuesList,
							PromptListDialogFragment.this);
				}
			});

		} else if ((promptValue.getObjectType().equals("Date") || promptValue
				.getObjectType().equals("DateTime"))) {

			// A date range gets START and END labels with two fields only when exactly two current
			// values exist; otherwise one field holds calValue.
			if (promptValue.isAllowRangeValues()
					&& promptValue.getCurrentValues().size() == 2) {

				final TextView textViewStart = new TextView(getActivity());
				textViewStart.setSingleLine();

				textViewStart.setEllipsize(TruncateAt.MIDDLE);
				textViewStart.setId(viewIndex + 1 + 1000);

				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					textViewStart.setPaddingRelative(20, 5, 15, 5);
				} else {
					textViewStart.setPadding(20, 5, 15, 5);
				}
				textViewStart.setMaxWidth(350);
				textViewStart.setText("START");
				layout.addView(textViewStart);
				// The "start" and "end" tags let doPositiveClick put the two typed dates in order.
				createEditText(promptValue, promptValue.getCurrentValues()
						.get(0), "start");

				final TextView textViewEnd = new TextView(getActivity());
				textViewEnd.setSingleLine();
				textViewEnd.setEllipsize(TruncateAt.MIDDLE);
				textViewEnd.setId(viewIndex + 1 + 1000);
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					textViewEnd.setPaddingRelative(20, 5, 15, 5);
				} else {
					textViewEnd.setPadding(20, 5, 15, 5);
				}
				textViewEnd.setMaxWidth(350);
				textViewEnd.setText("END");
				layout.addView(textViewEnd);
				createEditText(promptValue, promptValue.getCurrentValues()
						.get(1), "end");

			} else {
				createEditText(promptValue, calValue, "");
			}

		} else {
			createEditText(promptValue, calValue, "");
		}
	}

	/**
	 * This method is used to create TextView with prompt label
	 * 
	 * @param promptValue
	 * @param cascadinglevel
	 * @param iscascading
	 */
	private void createTextView(PromptValue promptValue, int cascadinglevel,
			boolean iscascading) {
		// Adds the prompt name as a header; optional prompts get a localized optional suffix.
		View textLayout = inflater.inflate(R.layout.filter_header, null);
		final TextView textView = (TextView) textLayout
				.findViewById(R.id.filters_header);
		textView.setEllipsize(TruncateAt.END);
		textView.setSingleLine(true);
		String promptName = promptValue.getPromptName();
		if (promptValue.isOptional()) {
			textView.setText(promptName
					+ " ("
					+ getResources().getString(R.string.prompt_optional) + ")");
		} else {
			textView.setText(promptName);
		}
		textView.setTextAppearance(getActivity(), R.style.InputControlElement);

		// Dependent cascade levels get a different header color from the first level.
		int bgColor = R.color.black;
		if (cascadinglevel != 0 && iscascading) {
			bgColor = R.color.clear_button_color;
		}
		textView.setBackgroundColor(getResources().getColor(bgColor));

		layout.addView(textLayout);

	}

	/**
	 * This method is used to create EditText with prompt value
	 * 
	 * @param promptValue
	 * @param value
	 * @param rangeString
	 */
	private void createEditText(final PromptValue promptValue, String value,
			String rangeString) {
		final EditText editText = new EditText(getActivity());

		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			editText.setPaddingRelative(20, 15, 15, 15);
		} else {
			editText.setPadding(20, 15, 15, 15);
		}
		editText.setBackgroundResource(R.drawable.editbox);
		editText.setTextAppearance(getActivity(), R.style.SimpleEditTextFont);
		editText.setTextColor(Color.BLACK);

		// Tag is "start", "end" or empty; doPositiveClick casts it back to a String.
		editText.setTag(rangeString);

		// The value is shown only as a hint, so untyped fields read as empty text on Done.
		if (value.equals(""))
			editText.setHint(R.string.type_value);
		else
			editText.setHint(value);
		hash.put(editText, promptValue);
		layout.addView(editText);

		if (promptValue.getObjectType().equals("Numeric")) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER); // Supports only
																// integer
																// values
		}

		// Date fields open a date picker set to today when tapped; the field is disabled for two
		// seconds to stop repeat dialogs.
		if (promptValue.getObjectType().equals("DateTime")
				|| promptValue.getObjectType().equals("Date")) {

			editText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					editText.setEnabled(false);

					Runnable runnable = new Runnable() {
						public void run() {
							editText.setEnabled(true);
						}
					};

					new Handler().postDelayed(runnable, 2000);

					final Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR);
					int mMonth = c.get(Calendar.MONTH);
					int mDay = c.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog dateDialog = new DatePickerDialog(
							getActivity(),
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									// Fallback text is day/month/year; monthOfYear is zero-based,
									// hence the +1, so the third day of the first month reads
									// "3/1/" followed by the year.
									String strDate = dayOfMonth + "/"
											+ (monthOfYear + 1) + "/" + year;

									final Date dateObject = new Date();

									String value_format = ((PromptValue) hash
											.get(editText)).getValueFormat();

									// With a value format, the picked date at midnight is
									// formatted by it; the day is set to 1 before the month
									// changes so that, for example, a current day of 31 cannot
									// roll over into the next month.
									if (value_format != null
											&& value_format.length() > 0) {
										SimpleDateFormat sdf = new SimpleDateFormat(
												value_format);
										dateObject.setDate(1);
										dateObject.setYear(year - 1900);
										dateObject.setMonth(monthOfYear);
										dateObject.setDate(dayOfMonth);
										dateObject.setHours(0);
										dateObject.setMinutes(0);
										dateObject.setSeconds(0);
										strDate = sdf.format(dateObject);

										// Formatted AM or PM markers are replaced by the app's
										// localized strings.
										if (strDate.contains("AM")
												|| strDate.contains("PM")) {
											String previous, current;
											if (strDate.contains("AM")) {
												previous = "AM";
												current = getActivity()
														.getResources()
														.getString(R.string.AM);
											} else {
												previous = "PM";
												current = getActivity()
														.getResources()
														.getString(R.string.PM);
											}
											strDate = strDate.replace(previous,
													current);
										}

									} else {
										// Without a format, a DateTime field gets a fixed midnight
										// time with the localized AM marker and returns early; a
										// Date field falls through to the plain day/month/year
										// text.
										if (promptValue.getObjectType()
												.equals("DateTime")) {
											editText.setText(strDate
													+ " 12:00:00 "
													+ getActivity()
															.getResources()
															.getString(
																	R.string.AM));
											return;
										}
									}
									editText.setText(strDate);
								}
							}, mYear, mMonth, mDay);

					dateDialog.setTitle(R.string.choose_date);
					dateDialog.show();

				}
			});
		}
	}

	/*
	 * This method is called if Cancel button is clicked on prompt list dialog
	 */
	private void doNegativeClick() {

			// Cancel releases any orientation lock and clears every top-level prompt's selected
			// values and keys before notifying the activity.
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		for (PromptValue promptValue : prompts) {
			promptValue.getSelectedValues().clear();
			promptValue.getSelectedKeys().clear();
		}
		dismiss();
		((MobiReportHolder) getActivity()).promptsCancelClick();
		logger.i(TAG, "Cancel clicked");
	}

	/*
	 * This method is called if Done button is clicked on prompt list dialog
	 */
	private void doPositiveClick() {

		boolean createReport = true;
		ArrayList<PromptValue> associatedPrompts = null;
		HashMap<String, ArrayList<String>> dateRangePrompts = new HashMap<String, ArrayList<String>>();

		// Phase one copies each edit field's text into its prompt; date range fields are also
		// grouped per prompt id into a start/end list.
		if (!hash.isEmpty()) {

			for (EditText editText : (Set<EditText>) hash.keySet()) {

				PromptValue promptValue = (PromptValue) hash.get(editText);

				String str = editText.getText().toString();

				if ((promptValue.getObjectType().equals("Date") || promptValue
						.getObjectType().equals("DateTime"))
						&& promptValue.isAllowRangeValues()) {

					// Fields come in hash order, so an end seen first is stored after an empty
					// placeholder. End E first gives ["", E], then start S replaces index 0 to
					// give [S, E]; start first gives [S], then [S, E].
					if (dateRangePrompts.containsKey(promptValue.getPromptId())) {
						ArrayList<String> rangeValuesList = dateRangePrompts
								.get(promptValue.getPromptId());
						if (((String) editText.getTag()).equals("start")
								&& rangeValuesList.size() == 2) {
							rangeValuesList.remove(0);
							rangeValuesList.add(0, str);
						} else {
							rangeValuesList.add(str);
						}
					} else {
						ArrayList<String> rangeValuesList = new ArrayList<String>();

						if (((String) editText.getTag()).equals("end")) {
							rangeValuesList.add("");
						}
						rangeValuesList.add(str);
						dateRangePrompts.put(promptValue.getPromptId(),
								rangeValuesList);
					}

				}

				// The selection is rebuilt from the typed text; keys, if any were set, are reset
				// to the current keys.
				promptValue.getSelectedValues().clear();
				if (!promptValue.getSelectedKeys().isEmpty()) {
					promptValue.getSelectedKeys().clear();
					promptValue.getSelectedKeys().addAll(
							promptValue.getCurrentKeys());
				}

				if (str.length() > 0) {
					// Typed text may hold several ';'-separated values.
					split(promptValue.getSelectedValues(), str);
				}

			}
		}

		// Phase two applies date ranges, gathers cascade dependents, checks mandatory prompts and
		// rebuilds range rows.
		for (PromptValue promptValue : prompts) {

			if (promptValue.getObjectType().equals("Date")
					|| promptValue.getObjectType().equals("DateTime")) {
				// The grouped start/end pair replaces whatever phase one split into the selection.
				if (dateRangePrompts.containsKey(promptValue.getPromptId())) {
					promptValue.getSelectedValues().clear();
					promptValue.getSelectedValues().addAll(
							dateRangePrompts.get(promptValue.getPromptId()));
				}

			}

			// Dependents of all cascading prompts are collected and appended to prompts only when
			// the report request is sent.
			if (promptValue.isCascaded()) {

				if (associatedPrompts == null) {
					associatedPrompts = new ArrayList<PromptValue>(promptValue.getPromptValueList());
				} else {
					associatedPrompts.addAll(promptValue.getPromptValueList());
				}

			}

			// The first mandatory prompt with no selection shows an error toast and stops the
			// loop, so nothing is sent and the dialog stays open.
			if (!promptValue.isOptional()) {
				if (promptValue.getSelectedValues().size() == 0) {
					createReport = false;
					Toast.makeText(
							getActivity().getApplicationContext(),
							getActivity().getResources().getString(
									R.string.prompt_error), 100).show();
					break;
				}
			}

			// Only range prompts with rows in rangeRows are rebuilt here; others keep the
			// selection from phase one.
			if (!(promptValue.isAllowRangeValues() && rangeRows.containsKey(promptValue)))
				continue;
			promptValue.getSelectedValues().clear();

			TextView t = rangeRows.get(promptValue)[0];
			TextView t1 = rangeRows.get(promptValue)[1];
			if (t == null || t1 == null){
				continue;
			}

			// Each end of the range takes typed text when present, otherwise its hint. For
			// example, an empty start with hint "10" and end text "20" gives ["10", "20"].
			if (t != null && t1 != null) {
				if (!t.getText().toString().isEmpty()
						&& !t1.getText().toString().isEmpty()) {
					promptValue.getSelectedValues().add(t.getText().toString());
					promptValue.getSelectedValues()
							.add(t1.getText().toString());
				}

				if (t.getText().toString().isEmpty()
						&& !t1.getText().toString().isEmpty()
						&& !t.getHint().toString().isEmpty()) {
					promptValue.getSelectedValues().add(t.getHint().toString());
					promptValue.getSelectedValues()
							.add(t1.getText().toString());
				}

				if (!t.getText().toString().isEmpty()
						&& t1.getText().toString().isEmpty()
						&& !t1.getHint().toString().isEmpty()) {
					promptValue.getSelectedValues()
							.add(t.getText().toString());
					promptValue.getSelectedValues()
							.add(t1.getHint().toString());
				}

				if (t.getText().toString().isEmpty()
						&& t1.getText().toString().isEmpty()) {
					promptValue.getSelectedValues().add(t.getHint().toString());
					promptValue.getSelectedValues()
							.add(t1.getHint().toString());
				}
			}
		}

		// On success, dependents are appended and the dialog closes before the full prompt list
		// goes to the activity.
		if (createReport) {

			if (associatedPrompts != null) {
				prompts.addAll(associatedPrompts);
			}
			dismiss();
			((MobiReportHolder) getActivity()).sendPromptReportRequest(prompts);

		}

	}

	/*
	 * Helper method for processing values
	 */
	private String join(List<String> lst) {

		// Joins with ';' and no trailing separator; an empty list gives "".
		String text = "";

		Iterator<String> iterator = lst.iterator();

		while (iterator.hasNext()) {
			text += iterator.next();
			if (iterator.hasNext()) {
				text += ";";
			}
		}

		return text;
	}

	/*
	 * Helper method for processing Values
	 */
	private void split(ArrayList<String> arraylist, String value) {
		// Trims each ';'-separated part and skips ones already present, so "a; b;a" adds "a" and
		// "b".
		String[] str = value.split(";");
		for (int i = 0; i < str.length; i++)
			if (!arraylist.contains(str[i].trim())) {
				arraylist.add(str[i].trim());
			}
	}

	/*
	 * Helper method to display selected prompt values
	 */
	public void setSelectedValues(String value, int tvid, boolean isMultiValue) {

		// Called with a chosen value for the view with id tvid; an empty value clears the text and
		// restores the choose-value hint for the multi- or single-value case.
		TextView tv = (TextView) layout.findViewById(tvid);

		if (!value.equals("")) {
			tv.setText(value);
		} else {
			tv.setText("");
			if (isMultiValue) {
				tv.setHint(getActivity().getResources().getString(
						R.string.choose_values));
			} else {
				tv.setHint(getActivity().getResources().getString(
						R.string.choose_value));
			}
		}
	}

	/*
	 * Helper method to set the count on ImageButton
	 */
	public void setSelection(int size, int id) {

		// Shows the count badge on the button at id + 10000 with the given size; a missing id is
		// ignored.
		ImageButton imageButton = (ImageButton) layout.findViewById(id + 10000);

		if (imageButton != null) {

			imageButton.setVisibility(View.VISIBLE);
			imageButton.setBackgroundColor(Color.TRANSPARENT);

			imageButton.setImageDrawable(UIUtility.writeOnDrawable(
					getActivity().getApplicationContext(),
					R.drawable.lov_selected_count, Integer.toString(size)));

		}

	}

	/**
	 * Shows or hides the selected-count ImageButton and adjusts the maximum
	 * width of the related TextView
	 * 
	 * @param isChangeVisibility
	 * @param id
	 */
	public void changeVisibility(boolean isChangeVisibility, int id) {

		// Looks up the button at id + 10000 and the text at id + 1000; showing the button narrows
		// the text to 200, hiding it widens it to 300.
		ImageButton ib = (ImageButton) layout.findViewById(id + 10000);
		TextView tv = (TextView) layout.findViewById(id + 1000);
		if (ib != null) {
			int width;
			if (isChangeVisibility) {
				ib.setVisibility(View.VISIBLE);
				width = 200;
			} else {
				ib.setVisibility(View.GONE);
				width = 300;
			}

			tv.setMaxWidth(width);
		}
	}

}
