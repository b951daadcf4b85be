/*
 * A dialog fragment that builds a display-only panel whose content depends on an int mode: mode 1
 * lists the given strings, mode 2 parses a semicolon-separated filter description into a header
 * plus a value row or slider per entry, and mode 3 shows a single edit box whose text is handed to
 * an InputControlDialogFragment through refreshUI. onCreateDialog inflates the layout, stores the
 * content container in a field, and then calls the create helpers, which all append to that shared
 * container. The helpers read the formatter, inflater and count fields, so they only work after
 * onCreateDialog has set them. In mode 2, tapping a value row opens another instance of this class
 * in mode 1 that lists that entry's values.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils.TruncateAt;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class SnapShotFilterOperationDetailFragment extends DialogFragment {

	/**
	 * Incremented once per filter entry in mode 2 and used to build view ids: the entry's slider
	 * or text gets count, its row count+10000 and its unused control count+1000. In modes 1 and 3
	 * it stays 0, so every row there gets the same ids.
	 */
	private int count = 0;
	SDMLogger logger;
	private LinearLayout layout;
	private Button ok;
	private Button cancel;
	private String TAG = null;
	/**
	 * Selects the content built in onCreateDialog: 1 = plain list, 2 = parsed filter string, 3 =
	 * alias editor. Any other value gives the default title, an empty body and buttons that just
	 * dismiss.
	 */
	private  int flag=0;
	/**
	 * Read only in mode 2, as entries separated by ';'.
	 */
	private  String filterString;
	/**
	 * Read only in mode 1; the two string constructors leave it null.
	 */
	private  String[] valuesList;
	private ContextThemeWrapper ctw;
	private LayoutInflater inflater;
	/**
	 * Parsed from the legacy string form of the API level; compared with JELLY_BEAN_MR1 to choose
	 * start/end layout rules, which mirror in right-to-left locales, over fixed left/right ones.
	 */
	private int sdkVersion=Integer.parseInt(Build.VERSION.SDK);
	/**
	 * Created only in mode 3; the button listeners touch it only when flag is 3.
	 */
	private EditText edit;
	private String aliasName;
	private InputControlDialogFragment idialog;
	/**
	 * Uses the device locale, so the same number can show with different grouping and decimal
	 * marks. Assigned in onCreateDialog, before any slider is built.
	 */
	private DecimalFormat formatter;

	/**
	 * Used when the framework recreates the fragment; all fields keep their defaults, and onCreate
	 * dismisses such an instance.
	 */
	public SnapShotFilterOperationDetailFragment(){

	}
	public SnapShotFilterOperationDetailFragment(int flag,String string,InputControlDialogFragment idialog){
		this.flag=flag;
		filterString=string;
		this.idialog=idialog;
	}

	public SnapShotFilterOperationDetailFragment(int flag,String string,String alias,InputControlDialogFragment idialog){
		this.flag=flag;
		filterString=string;
		aliasName=alias;
		this.idialog=idialog;
	}
	public SnapShotFilterOperationDetailFragment(int flag,String[] array){
		this.flag=flag;
		valuesList=array;

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The mode and its data are only held in fields set by the constructors and are never
		// written to the Bundle, so a restored instance has nothing to show and is closed at once.
		if (savedInstanceState != null) {
			this.dismiss();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		TAG = getActivity().getPackageName() + "."
				+ this.getClass().getName() + " :::: ";
		// The logger is obtained anew each time the dialog is built.
		logger =logger.getInstance(getActivity());
		logger.i(TAG, "InputControlDialogFragment started");

		formatter = (DecimalFormat) NumberFormat.getInstance(Locale
				.getDefault());

		AlertDialog.Builder builder;


		// Older platforms get the app's own dialog style; newer ones use the Holo light dialog
		// theme. The same wrapper feeds the builder and the inflater, so inflated views match the
		// dialog theme.
		if (UIUtility.isGingerBread()) {

			ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
			builder = new AlertDialog.Builder(ctw);
		} else {
			ctw = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
			builder = new AlertDialog.Builder(ctw);
		}

		builder.setCancelable(true);
		// Kept in a field because createTextView inflates its header layout with it later.
		inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup viewgroup = (ViewGroup) inflater.inflate(
				R.layout.input_control_list, null);
		TextView title=(TextView)viewgroup.findViewById(R.id.filter_list_title);
		if(flag==3){
			title.setText(getResources().getString(R.string.add_alias));
		}else{
			title = (TextView) viewgroup.findViewById(R.id.filter_list_title);
			title.setText(R.string.input_control_title);
		}
		layout = (LinearLayout) viewgroup
				.findViewById(R.id.pll_filter_list);

		ok=(Button)viewgroup.findViewById(R.id.filter_list_done);
		cancel=(Button)viewgroup.findViewById(R.id.filter_list_cancel);

		// Mode 1: one plain text row per array element, in array order.
		if(flag==1){

			for(int in=0;in<valuesList.length;in++){
				createList(valuesList[in]);

			}
		}else if(flag==2){
			// Each entry is "a=TYPE/b=LABEL/c=LISTTYPE/d=V1%V2...:=rest". Text after ":=" is
			// ignored, and the segments are read by position, not by the key before '=', taking
			// the text after the first '='. Example: "t=Equal/l=Region/k=CHECK_BOX/v=East%West"
			// gives type "Equal", label "Region", list type CHECK_BOX and values East, West. A
			// segment without '=' or fewer than three segments throws
			// ArrayIndexOutOfBoundsException.
			String[] splitString=filterString.split(";");

			for(int i=0;i<splitString.length;i++){
				++count;
				String localString=splitString[i];
				String[] restOfString=localString.split(":=");
				String first=restOfString[0];
				String[] secondString=first.split("/");

				String type=secondString[0].split("=")[1];

				String label=secondString[1].split("=")[1];

				String listType=secondString[2].split("=")[1];


				// translate returns null for an operator it does not know, and the header then
				// reads "Region : null".
				String trType=translate(type);
				createTextView(label,trType);
				// Any list type not matched below gets only its header line and no value row.
				if(listType.equals("CHECK_BOX")){

					String columnValues=secondString[3].split("=")[1];
					String[] values =columnValues.split("%");
					// Values are joined with commas and the trailing comma is cut off: East, West
					// becomes "East,West," and then "East,West". An empty value segment splits
					// into one empty string, so the label ends up empty.
					String value="";

					for(int j=0;j<values.length;j++){
						value+=values[j]+",";

					}
					createCheckBox(value.substring(0, value.length()-1),values);
				}else
					if(listType.equals("TEXT_FIELD")||listType.equals("SPINNER")||listType.equals("RADIO_BUTTON")||listType.equals("COMBO_BOX")){
						String value="";
						String columnValues=secondString[3].split("=")[1];
						String[] values=columnValues.split("%");

						for(int j=0;j<values.length;j++){
							value+=values[j]+",";

						}
						createRadioButton(value.substring(0, value.length()-1),values);
					}else
						if(listType.equals("SLIDER")){

							String columnValues=secondString[3].split("=")[1];
							String[] values=columnValues.split("%");

							createSingleSlider(values);

						}else
							if(listType.equals("MULTIPLE_SLIDER")){

								String columnValues=secondString[3].split("=")[1];
								String[] values=columnValues.split("%");

								createDoubleSlider(values);
							}



			}
		}else if(flag==3){
			// Mode 3: the edit box is prefilled with the alias when one was passed in.
			String hintText=getResources().getString(R.string.enter_alias);
			createEditText(hintText);


		}
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// In mode 3 an empty alias leaves the dialog open; otherwise the keyboard is
				// hidden, the text goes to idialog.refreshUI and the dialog is dismissed.
				if(flag==3){

					String cName=edit.getText().toString();
					if(cName==null||cName.isEmpty()){
						return;
					}
					InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

					idialog.refreshUI(edit.getText().toString());
					if(builder ==null){
						return;
					}
				}else
					if(builder ==null){
						return;
					}
				dismiss();

			}
		});

		cancel.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden only in mode 3 because only that mode creates the edit
				// box.
				if(flag==3){
					InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				}
				if(builder ==null){
					return;
				}
				dismiss();
			}
		});

		builder.setView(viewgroup);

		AlertDialog bouns= builder.create();
		// Taps outside the dialog do not close it; the buttons do.
		bouns.setCanceledOnTouchOutside(false);
		return bouns;


	}


	/**
	 * Maps the five operator names to localized strings by exact, case-sensitive match; any other
	 * name, including a different case, gives null.
	 */
	private String translate(String type) {//Equal, Between, InList, Greater, LessOrEqual
		String key=null;
		if(type.equals("Equal")){
			key=getActivity().getResources().getString(R.string.equal);
		}
		if(type.equals("InList")){
			key=getActivity().getResources().getString(R.string.in_list);
		}
		if(type.equals("Greater")){
			key=getActivity().getResources().getString(R.string.greater);
		}
		if(type.equals("Between")){
			key=getActivity().getResources().getString(R.string.between);
		}
		if(type.equals("LessOrEqual")){
			key=getActivity().getResources().getString(R.string.less_or_equal);
		}
		return key;
	}
	/**
	 * Builds a range label above a fixed-step range slider, with the bounds printed under its two
	 * ends. With values "20%80%0%100" the label reads "20 - 80" and the bounds read 0 and 100,
	 * formatted for the locale. Parsing throws NumberFormatException on non-numeric text and
	 * ArrayIndexOutOfBoundsException with fewer than four values.
	 */
	private void createDoubleSlider(String[] values){
		Double maxValue = Double.parseDouble(values[3]);
		Double minValue = Double.parseDouble(values[2]);
		int steps = 10;
		Double step = steps == 0 ? null : (double) steps;
		RelativeLayout rl_parent=new RelativeLayout(getActivity());
		rl_parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView txtDoubleSlider=null;
		TextView min=new TextView(getActivity());
		TextView max=new TextView(getActivity());
		min.setText(formatter.format(minValue));
		max.setText(formatter.format(maxValue));
		txtDoubleSlider=new TextView(getActivity());
		min.setTextAppearance(getActivity(), R.style.InputControlInfo);
		max.setTextAppearance(getActivity(), R.style.InputControlInfo);
		txtDoubleSlider.setTextAppearance(getActivity(), R.style.InputControlInfo);
		DoubleSlider doubleSlider=null;
		doubleSlider= new DoubleSlider<Double>(minValue, maxValue, step,getActivity());

		Double startValue=Double.parseDouble(values[0]);
		Double endValue=Double.parseDouble(values[1]);
		doubleSlider.setSelectedMinValue(startValue);
		doubleSlider.setSelectedMaxValue(endValue);
		txtDoubleSlider.setText(formatter.format(Double.parseDouble(values[0]))  + " - " + formatter.format(Double.parseDouble(values[1])));
		// The id is set so the bound labels can be placed BELOW it; those rules resolve only among
		// siblings in rl_parent.
		doubleSlider.setId(count);
		doubleSlider.setPadding(7, 7, 7, 7);
		RelativeLayout.LayoutParams params_inside_double_slider = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params_inside_double_slider.addRule(RelativeLayout.CENTER_IN_PARENT);

		txtDoubleSlider.setLayoutParams(params_inside_double_slider);
		// The range label is added straight to the outer container, so it sits above the slider
		// row rather than inside it.
		layout.addView(txtDoubleSlider);
		// the slider only displays the snapshot values, so touches are swallowed
		doubleSlider.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Added at index 0 so the slider is the first child of the row, ahead of the two bound
		// labels.
		rl_parent.addView(doubleSlider,0);
		min.setText(formatter.format(minValue));
		max.setText(formatter.format(maxValue));

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.BELOW, doubleSlider.getId());

		int rtlOrLtr;
		// From API 17 on, the min label is anchored to the start edge and swaps sides in
		// right-to-left layouts; earlier versions pin it to the left.
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			rtlOrLtr = RelativeLayout.ALIGN_PARENT_START;
		} else
			rtlOrLtr = RelativeLayout.ALIGN_PARENT_LEFT;
		params1.addRule(rtlOrLtr);
		min.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.BELOW, doubleSlider.getId());

		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			rtlOrLtr = RelativeLayout.ALIGN_PARENT_END;
		} else
			rtlOrLtr = RelativeLayout.ALIGN_PARENT_RIGHT;
		params2.addRule(rtlOrLtr);
		max.setLayoutParams(params2);

		rl_parent.addView(min);
		rl_parent.addView(max);
		layout.addView(rl_parent);
	}

	/**
	 * Adds one inflated header line reading "label : operator", kept to one line and ending in an
	 * ellipsis when too long.
	 */
	private void createTextView(String label,String type) {
		View header_top = inflater.inflate(R.layout.filter_header, null);
		TextView tv=(TextView)header_top.findViewById(R.id.filters_header);
		tv.setEllipsize(TruncateAt.END); 
		tv.setSingleLine(true);
		tv.setText(label+" : "+type);
		layout.addView(header_top);
	}



	/**
	 * Adds a row with the comma-joined values and a trailing arrow image; tapping the row opens a
	 * mode-1 copy of this dialog that lists valuesList one per line. Every row gives its image id
	 * 5000, which causes no clash because each row is a separate RelativeLayout.
	 */
	private void createRadioButton(String label,final String[]  valuesList) {
		RelativeLayout rl_parent=new RelativeLayout(getActivity());
		rl_parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			layout_params.addRule(RelativeLayout.ALIGN_PARENT_END);
		} else
			layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout_params.addRule(RelativeLayout.CENTER_VERTICAL);

		ImageView image=new ImageView(getActivity());
		image.setBackgroundResource(R.drawable.navigation_next_item);
		image.setLayoutParams(layout_params);
		image.setId(5000);

		TextView txt1=new TextView(getActivity());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			txt1.setPaddingRelative(20, 15, 15, 15); 
		} else
			txt1.setPadding(20, 15, 15, 15);

		RelativeLayout.LayoutParams params_radio = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params_radio.addRule(RelativeLayout.CENTER_VERTICAL);
		int rtlOrLtr;
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			rtlOrLtr = RelativeLayout.START_OF;
		} else
			rtlOrLtr = RelativeLayout.LEFT_OF;
		params_radio.addRule(rtlOrLtr, image.getId());

		RadioButton radioButton=new RadioButton(getActivity());
		radioButton.setLayoutParams(params_radio);
		// Caps the summary text at 350 pixels wide.
		txt1.setMaxWidth(350);
		txt1.setTag(1);

		txt1.setTextAppearance(getActivity(), R.style.InputControlValue);
		txt1.setId(count);
		txt1.setText(label);
		rl_parent.setId(count+10000);
		rl_parent.addView(txt1);


		radioButton.setId(count+1000);
		rl_parent.addView(image);
		layout.addView(rl_parent);

		// The listener is on the whole row, so a tap anywhere on it opens the list.
		rl_parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SnapShotFilterOperationDetailFragment inputControlFragment = SnapShotFilterOperationDetailFragment.newInstance(1, valuesList);
				// The nested list cannot be closed by back or an outside tap, only by its own
				// buttons.
				inputControlFragment.setCancelable(false);

				FragmentTransaction ft = getActivity().getSupportFragmentManager()
						.beginTransaction();
				ft.add(inputControlFragment, "FilterdetailsList");
				// Commits even if the activity has already saved its state; such a dialog is not
				// restored afterwards, and onCreate would dismiss it anyway.
				ft.commitAllowingStateLoss(); 
			}
		});

	}

	/**
	 * Builds a value label above a single-thumb slider, with the bounds printed under its ends.
	 * Segments are read as selected, min, max: "40%0%100" shows label 40 and bounds 0 and 100.
	 * Because steps is 0, the slider gets a null step.
	 */
	private void createSingleSlider(String[] values){
		Double maxValue = Double.parseDouble(values[2]);
		Double minValue = Double.parseDouble(values[1]);
		int steps = 0;
		Double step = steps == 0 ? null : steps / 100D;
		RelativeLayout rl_parent=new RelativeLayout(getActivity());
		rl_parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView txtSingleSlider=null;
		TextView min=new TextView(getActivity());
		TextView max=new TextView(getActivity());
		txtSingleSlider=new TextView(getActivity());

		min.setTextAppearance(getActivity(), R.style.InputControlInfo);
		max.setTextAppearance(getActivity(), R.style.InputControlInfo);
		txtSingleSlider.setTextAppearance(getActivity(), R.style.InputControlInfo);

		SingleSlider doubleSlider=null;
		doubleSlider= new SingleSlider<Double>(minValue, maxValue, step,getActivity());

		Double startValue=Double.parseDouble(values[0]);
		doubleSlider.setSelectedValue(startValue);

		txtSingleSlider.setText(formatter.format(Double.parseDouble(values[0])));
		// The id lets the bound labels be placed BELOW the slider within rl_parent.
		doubleSlider.setId(count);
		doubleSlider.setPadding(7, 7, 7, 7);
		RelativeLayout.LayoutParams params_inside_single_slider = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params_inside_single_slider.addRule(RelativeLayout.CENTER_IN_PARENT);

		txtSingleSlider.setLayoutParams(params_inside_single_slider);
		// Like the range label, this goes into the outer container above the slider row.
		layout.addView(txtSingleSlider);
		// the slider only displays the snapshot value, so touches are swallowed
		doubleSlider.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		rl_parent.addView(doubleSlider,0);

		min.setText(formatter.format(minValue));
		max.setText(formatter.format(maxValue));

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.BELOW, doubleSlider.getId());
		int rtlOrLtr;
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			rtlOrLtr = RelativeLayout.ALIGN_PARENT_START;
		} else
			rtlOrLtr = RelativeLayout.ALIGN_PARENT_LEFT;
		params1.addRule(rtlOrLtr);
		min.setLayoutParams(params1);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.BELOW, doubleSlider.getId());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			rtlOrLtr = RelativeLayout.ALIGN_PARENT_END;
		} else
			rtlOrLtr = RelativeLayout.ALIGN_PARENT_RIGHT;
		params2.addRule(rtlOrLtr);
		max.setLayoutParams(params2);
		rl_parent.addView(min);
		rl_parent.addView(max);
		layout.addView(rl_parent);
	}



	/**
	 * Adds a full-width, non-clickable text row for mode 1; unlike the value rows it has no arrow
	 * and no listener.
	 */
	private void createList(String label) {

		RelativeLayout rl_parent=new RelativeLayout(getActivity());
		rl_parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			layout_params.addRule(RelativeLayout.ALIGN_PARENT_END);
		} else
			layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout_params.addRule(RelativeLayout.CENTER_VERTICAL);


		TextView txt1=new TextView(getActivity());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			txt1.setPaddingRelative(20, 15, 15, 15); 
		} else
			txt1.setPadding(20, 15, 15, 15);

		RelativeLayout.LayoutParams params_radio = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params_radio.addRule(RelativeLayout.CENTER_VERTICAL);

		txt1.setLayoutParams(params_radio);


		txt1.setMaxWidth(350);
		txt1.setTag(1);

		txt1.setTextAppearance(getActivity(), R.style.InputControlValue);
		txt1.setId(count);
		txt1.setText(label);
		rl_parent.setId(count+10000);
		rl_parent.addView(txt1);
		layout.addView(rl_parent);
	}
	/**
	 * Creates the mode-3 editor and keeps it in the edit field, which the OK and Cancel listeners
	 * read.
	 */
	private void createEditText(String hintText){
		edit=new EditText(getActivity());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			edit.setPaddingRelative(20, 15, 15, 15); 
		} else
			edit.setPadding(20, 15, 15, 15);

		if (aliasName != null) {
			edit.append(aliasName);
		}
		edit.setBackgroundResource(R.drawable.editbox);
		edit.setTextAppearance(getActivity(), R.style.SimpleEditTextFont);
		edit.setTextColor(Color.BLACK);
		edit.setId(count);

		edit.setHint(hintText);
		layout.addView(edit);

	}
	/**
	 * Builds the same tappable summary row as createRadioButton, opening a mode-1 list of
	 * valuesList on tap; it is used for CHECK_BOX entries.
	 */
	private void createCheckBox(String label,final String[] valuesList) {
		RelativeLayout rl_parent=new RelativeLayout(getActivity());
		rl_parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			layout_params.addRule(RelativeLayout.ALIGN_PARENT_END);
		} else
			layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout_params.addRule(RelativeLayout.CENTER_VERTICAL);

		ImageView image=new ImageView(getActivity());
		image.setBackgroundResource(R.drawable.navigation_next_item);
		image.setLayoutParams(layout_params);
		image.setId(5000);

		TextView txt1=new TextView(getActivity());
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			txt1.setPaddingRelative(20, 15, 15, 15); 
		} else
			txt1.setPadding(20, 15, 15, 15);

		RelativeLayout.LayoutParams params_check_box = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params_check_box.addRule(RelativeLayout.CENTER_VERTICAL);
		int rtlOrLtr;
		if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			rtlOrLtr = RelativeLayout.START_OF;
		} else
			rtlOrLtr = RelativeLayout.LEFT_OF;
		params_check_box.addRule(rtlOrLtr, image.getId());

		CheckBox checkbox=new CheckBox(getActivity());
		checkbox.setLayoutParams(params_check_box);


		txt1.setMaxWidth(350);
		txt1.setTag(1);

		txt1.setTextAppearance(getActivity(), R.style.InputControlValue);
		txt1.setId(count);
		txt1.setText(label);
		rl_parent.setId(count+10000);
		rl_parent.addView(txt1);


		checkbox.setId(count+1000);
		rl_parent.addView(image);
		layout.addView(rl_parent);

		// As in the other value rows, the tap opens a separate, non-cancelable dialog and leaves
		// this one open under it.
		rl_parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SnapShotFilterOperationDetailFragment inputControlFragment = SnapShotFilterOperationDetailFragment.newInstance(1, valuesList);
				inputControlFragment.setCancelable(false);

				FragmentTransaction ft = getActivity().getSupportFragmentManager()
						.beginTransaction();
				ft.add(inputControlFragment, "FilterdetailsList");
				ft.commitAllowingStateLoss(); 
			}
		});


	}

	/**
	 * Returns the content container, which stays null until onCreateDialog has run.
	 */
	public LinearLayout getLayout(){
		return layout;
	}
	/**
	 * Factory for mode 2 or 3 without a preset alias; the string is parsed only when the mode is
	 * 2.
	 */
	public static SnapShotFilterOperationDetailFragment newInstance(int flag,String string,InputControlDialogFragment inputControlDialogFragment){
		return new SnapShotFilterOperationDetailFragment(flag,string,inputControlDialogFragment);
	}
	/**
	 * Factory for the alias editor; a non-null alias is put into the edit box when flag is 3.
	 */
	public static SnapShotFilterOperationDetailFragment newInstance(int flag,String string,String alias, InputControlDialogFragment inputControlDialogFragment){
		return new SnapShotFilterOperationDetailFragment(flag,string,alias,inputControlDialogFragment);
	}
	/**
	 * Factory for the plain list mode; the value rows use it with flag 1 and their own values.
	 */
	public static SnapShotFilterOperationDetailFragment newInstance(int flag,String[] array){
		return new SnapShotFilterOperationDetailFragment(flag,array);
	}

}
