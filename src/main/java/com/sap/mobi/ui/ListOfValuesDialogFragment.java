/*
 * Shows a dialog for picking the values of one report prompt from a list of values, with optional
 * typed values, search filtering, a date picker for DateTime prompts, and a refresh that fetches
 * the list again on a background thread. onCreateDialog first seeds the prompt's selection. In
 * single-prompt mode it draws on the last selections, then on values saved in the database, then
 * on the prompt's current values. It then copies that selection into the working lists
 * selectedValues and selectedKeys and wires the listeners that edit them. Done copies the working
 * lists back into the prompt, merges in the typed text and rejects an empty mandatory selection;
 * it then either writes the joined values into the anchor layout or asks the hosting activity to
 * send a report request. setSinglePrompt and setLastSelectedPrompts must be called before the
 * dialog is created, and setViewId before Done is clicked.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.ListOfValuesAdapter;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.threads.LOVThread;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class ListOfValuesDialogFragment extends DialogFragment {

	/**
	 * Report whose saved prompts are read from the database while seeding, and which is passed to
	 * the list-of-values thread on refresh.
	 */
	String reportId;
	
	/**
	 * Base id of this prompt's row inside anchorView: doPositiveClick finds the row at viewId, its
	 * value text at viewId+1000 and the layout to enable at viewId+1.
	 */
	int viewId;
	
	//Last selected prompt values, used to preselect the values of this prompt
	ArrayList<PromptValue> lastSelectedPrompts;
	/**
	 * The prompt being edited; Done overwrites its selected values and keys with the working lists
	 * below.
	 */
	PromptValue prompt;
	ListOfValuesAdapter adapter;
	ListOfValues listOfValues;
	ArrayList<LOV> lovs;
	boolean[] checkedStates = null;
	/**
	 * Working selection handed to the adapter and exposed through getSelectedValues; it is written
	 * into prompt only on Done, so Cancel leaves prompt as it was seeded.
	 */
	ArrayList<String> selectedValues = new ArrayList<String>();
	/**
	 * Row keys of the selected entries; a key is added only when its row has a non-empty key, so
	 * this list can be shorter than selectedValues and is not index-aligned with it.
	 */
	ArrayList<String> selectedKeys = new ArrayList<String>();
	PromptListDialogFragment promptListDialog;
	Button doneButton;
	/**
	 * When true, onCreateDialog seeds the selection, the title marks optional prompts, Cancel
	 * notifies the activity, and refresh passes the flag to the thread.
	 */
	boolean singlePrompt;
	/**
	 * Layout holding the prompt rows; when null, Done sends the report request directly instead of
	 * updating a row.
	 */
	View anchorView;	
	
	LOVThread lovThread;
	SDMLogger logger;
	CustomProgressDialogFragment progressDialog;
	List<PromptValue> dependentPrompts;
	
	public ListOfValuesDialogFragment(){		
	}
	
	public ListOfValuesDialogFragment(PromptValue prompt, ListOfValues listOfValues, View anchorView, String reportId, List<PromptValue> dependentPrompts) {
		this.prompt = prompt;
		this.listOfValues = listOfValues;
		this.anchorView = anchorView;
		this.reportId = reportId;
		this.dependentPrompts = dependentPrompts;
	}

	/**
	 * First selected value that is not in the list; it is shown in the value field, and Done
	 * replaces it with the typed text or removes it.
	 */
	String unmatchedValue = null;

	private String TAG=null;
	EditText valueField;
	private LayoutInflater inflater;
	private ContextThemeWrapper ctw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A recreated fragment is built with the no-argument constructor and so has no prompt,
		// list or anchor; it is therefore dismissed instead of being shown.
		if(savedInstanceState!=null)
			dismiss();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TAG = getActivity().getPackageName() + "." + getClass().getName()+" :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "ListOfValuesDialogFragment started");
		
		// Seeding order matters: each later source is used only while the prompt still has no
		// selected values. Last selections therefore win over saved database values, which win
		// over current values, and current values are used for mandatory prompts only.
		if(singlePrompt){
			
			// Only the first entry of lastSelectedPrompts is consulted, and only when its prompt
			// id matches this prompt.
			if(lastSelectedPrompts!=null && !lastSelectedPrompts.isEmpty()){
				PromptValue lastSelPrompt = lastSelectedPrompts.get(0);
				if(prompt!=null && lastSelPrompt.getPromptId().equals(prompt.getPromptId())){
					prompt.getSelectedValues().addAll(lastSelPrompt.getSelectedValues());
					if(!lastSelPrompt.getSelectedKeys().isEmpty()){
						prompt.getSelectedKeys().addAll(lastSelPrompt.getSelectedKeys());
					}
				}
			}			
			
			//Fetch the saved prompt values from the database
			if(prompt!=null && prompt.getSelectedValues().size()==0 && MobiDbUtility.getPromptsFromId(reportId)!=null){
				// Every saved prompt with the same id appends its values, and its keys when it has
				// any.
				for(PromptValue defPrompt:MobiDbUtility.getPromptsFromId(reportId)){
					if(defPrompt.getPromptId().equals(prompt.getPromptId())){
						prompt.getSelectedValues().addAll(defPrompt.getSelectedValues());
						if(!defPrompt.getSelectedKeys().isEmpty()){
							prompt.getSelectedKeys().addAll(defPrompt.getSelectedKeys());
						}
					}
				}
			}	
			
			//Add prompt current values in mandatory prompt selection
			if(prompt!=null && prompt.getSelectedValues().size()==0 && !prompt.isOptional() )
			{
				prompt.getSelectedValues().addAll(prompt.getCurrentValues());
				if(!prompt.getCurrentKeys().isEmpty()){
					prompt.getSelectedKeys().addAll(prompt.getCurrentKeys());
				}
			}
		}
		
		// The themed wrapper is also used to inflate the layout, so the dialog's views pick up the
		// chosen dialog theme.
		if(UIUtility.isGingerBread())
			ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme) ;
		else
			ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

		AlertDialog.Builder builder;
		if(UIUtility.isGingerBread())
			builder = new AlertDialog.Builder(ctw);
		else
			builder = new AlertDialog.Builder(ctw);
		builder.setCancelable(true);
		
		inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.prompt_values_layout, null);
		
		String dialogTitle = "";
	    if(prompt!=null){
	    	dialogTitle = getActivity().getResources().getString(R.string.prompt_values)+ " " + prompt.getPromptName();
			if(prompt.isOptional()&& singlePrompt){
				dialogTitle += " ("+getResources().getString(R.string.prompt_optional)+")";
			 }

	    }
	    TextView title = (TextView) dialogView.findViewById(R.id.prompt_values_title);
	    title.setMaxWidth(350);

		title.setText(dialogTitle);
	    		
		ListView list = (ListView) dialogView.findViewById(R.id.lovList);
		
		valueField = (EditText) dialogView.findViewById(R.id.lov_value);
		// The free-text value field is made visible only for prompts that are not constrained.
		if(prompt!=null && !prompt.isConstrained())
			valueField.setVisibility(View.VISIBLE);
		final EditText searchString = (EditText) dialogView.findViewById(R.id.lov_search_string);
		final ImageView searchImage = (ImageView) dialogView.findViewById(R.id.lov_search_img);

		valueField.setHint(R.string.prompt_add_values);

		doneButton = (Button) dialogView.findViewById(R.id.lov_done);
		// Mandatory prompts start with Done disabled; typing, picking a row or a seeded selection
		// enables it again.
		if(null!=prompt && !prompt.isOptional())
			doneButton.setEnabled(false);
		final Button cancelButton = (Button) dialogView.findViewById(R.id.lov_cancel);
		ImageView refreshImage = (ImageView) dialogView.findViewById(R.id.img_refresh);
		
		// take the button background from the theme
		int[] attri = new int[] {
		        android.R.attr.button
		  };
		
		// The button drawable is read from the application theme rather than ctw, and the
		// TypedArray is recycled once both buttons have it.
		TypedArray a = getActivity().getApplicationContext().getTheme()
		  .obtainStyledAttributes(attri);
		
		doneButton.setBackgroundDrawable(a.getDrawable(0));
		cancelButton.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		
		// Filtering runs after every edit of the search box and again when the search icon is
		// tapped.
		searchString.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterValues(searchString);
			}
			
		});

		searchImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				filterValues(searchString);
			}
			
		});
		
		// For Numeric prompts the field switches to plain text input on touch; returning false
		// lets the touch continue to the normal focus and cursor handling.
		valueField.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(prompt!=null && prompt.getObjectType().equals("Numeric")){
					valueField.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				return false;
			}
		});
		
	  // Enter strips a newline from the typed text while keeping the cursor state; any other key
	  // enables Done. Returning false leaves the key to the field's default handling.
	  valueField.setOnKeyListener(new OnKeyListener() {
          public boolean onKey(View v, int keyCode, KeyEvent event) {

        	  if(keyCode == KeyEvent.KEYCODE_ENTER){     

        		  String value = valueField.getText().toString().trim();
        		  if(valueField.getText().toString()
						.lastIndexOf("\n")!=-1)
        		  valueField.setTextKeepState(value);
        	  }
        	  else if(!doneButton.isEnabled()){
					doneButton.setEnabled(true);
				}
				return false;
          }
		});
		
		//If the user provides its own value
		valueField.addTextChangedListener(new TextWatcher() {
    		
			// For single-value prompts the typed text replaces the whole working selection, so
			// typing "X" after picking "A" leaves ["X"], and clearing the field empties it.
			// Multi-value prompts keep their list, and the typed text is merged on Done.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(prompt!=null && !prompt.isAllowMultiValues()){
					selectedValues.clear();
					String typed = valueField.getText().toString().trim();
					if(!typed.equals(""))
						selectedValues.add(typed);
				}										
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any text change, clearing included, enables Done; doPositiveClick still rejects
				// an empty mandatory selection.
				if(!doneButton.isEnabled())
					doneButton.setEnabled(true);
			}
		});
		
		
		if(listOfValues!=null)
			lovs = listOfValues.getLov();
		// Search controls are hidden for short lists: 9 entries show no search box, while 10 do.
		if(lovs!=null && lovs.size() <10){
			searchString.setVisibility(View.GONE);
			searchImage.setVisibility(View.GONE);
		}
		
		// For an unconstrained optional prompt the search controls are hidden and Done is enabled,
		// since an empty selection is accepted.
		if(null!=prompt && prompt.isConstrained()){
			valueField.setVisibility(View.GONE);
		}else if(null!=prompt && prompt.isOptional()){
			searchString.setVisibility(View.GONE);
			searchImage.setVisibility(View.GONE);
			if(!doneButton.isEnabled())
				doneButton.setEnabled(true);
		}
		
		// The working lists are filled from the prompt only while they are empty, so any entries
		// they already hold are kept.
		if(selectedValues.size()==0 && prompt!=null){
			selectedValues.addAll(prompt.getSelectedValues());
		}
		if(selectedKeys.size()==0 && prompt!=null){
			selectedKeys.addAll(prompt.getSelectedKeys());
		}
		if(!selectedValues.isEmpty() && !doneButton.isEnabled())
			doneButton.setEnabled(true);

		// values holds the display strings of the list, so selected values that lie outside it can
		// be detected below.
		ArrayList<String> values = new ArrayList<String>();
		
		if(lovs!=null){
			for(int i=0;i<lovs.size();i++){
				values.add(lovs.get(i).getValue());
			}
		}
		// For DateTime prompts, tapping the value field opens a date picker preset to the current
		// day.
		if(null!=prompt && prompt.getObjectType().equals("DateTime")){

			valueField.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					final Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
		            int month = cal.get(Calendar.MONTH);
		            int day = cal.get(Calendar.DAY_OF_MONTH);
				OnDateSetListener callBack = new OnDateSetListener() {
		            public void onDateSet(DatePicker view, int mYear, int monthOfYear, int dayOfMonth) {
		            	// The picker's month is zero-based and nothing is padded, so dayOfMonth 7
		            	// with monthOfYear 0 gives "7/1/" followed by the year.
		            	String value = String.valueOf(dayOfMonth)+"/"+(monthOfYear+1);
		            	value +="/"+(mYear);
						valueField.setText(value);
		            }
		        };
				DatePickerDialog patternDialog = new DatePickerDialog(getActivity(), callBack, year, month, day);
		        patternDialog.setTitle(R.string.choose_date);
		        patternDialog.show();
				}
			});
		}

		// Only the first selected value missing from the list is shown and remembered: a selection
		// of ["A","Z"] against the list ["A","B"] puts "Z" in the field.
		if(!values.containsAll(selectedValues)){
			for(int i=0; i<selectedValues.size();i++){
				if(!values.contains(selectedValues.get(i).toString())){
					unmatchedValue = selectedValues.get(i).toString();
					valueField.setText(unmatchedValue);
					break;
				}
			}
		}
		
		adapter = new ListOfValuesAdapter(getActivity(), prompt,ListOfValuesDialogFragment.this);
		if(lovs!=null)
			adapter.setLOVs(lovs);
		adapter.setSelectedValues(selectedValues);
		adapter.setSelectedKeys(selectedKeys);
		list.setAdapter(adapter);
		
		// Refresh LOV.
		refreshImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Refresh passes the fragment's root view, the row id and the dependent prompts to
				// the list-of-values request.
				sendPromptLOVRequest(prompt,getView(),singlePrompt,getViewId(),dependentPrompts);

			}
			
		});
		list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position indexes adapter.getLovs(), which is the filtered list after a search
				// rather than lovs.
				String lovValue = adapter.getLovs().get(position).getValue();
				String lovKey = adapter.getLovs().get(position).getRowIndex();
				// Multi-value rows toggle a checkbox. Checking adds the value once, plus its key;
				// unchecking removes both. A mandatory prompt disables Done once nothing is left.
				if(prompt.isAllowMultiValues()){
					CheckBox checkBox = (CheckBox)view.findViewById(R.id.hier_checkbox);
					if(!checkBox.isChecked()){
						checkBox.setChecked(true);
						if(!doneButton.isEnabled())
							doneButton.setEnabled(true);
						if(!selectedValues.contains(lovValue)){
							selectedValues.add(lovValue);
						}
						if(lovKey!=null && !lovKey.equals("")){
							selectedKeys.add(lovKey);
						}
					}
					else{
						checkBox.setChecked(false);
						if(null!=prompt && selectedValues.contains(lovValue)){
							selectedValues.remove(lovValue);
							if(lovKey!=null && !lovKey.equals("")){
								selectedKeys.remove(lovKey);
							}
							
						} 
						if(null!=prompt && !prompt.isOptional() && selectedValues.size()==0)
							doneButton.setEnabled(false);
					}
				}
				else{
					// Single-value rows use a radio button. Picking one replaces the whole
					// selection and redraws the list so the other radios are cleared. Unpicking
					// removes the value only for optional prompts.
					RadioButton radioButton = (RadioButton)view.findViewById(R.id.hier_radio);
					if(!radioButton.isChecked()){
						radioButton.setChecked(true);
						if(!doneButton.isEnabled())
							doneButton.setEnabled(true);
						if(null!=prompt){
							selectedValues.clear();
							selectedKeys.clear();
							selectedValues.add(lovValue);
							if(lovKey!=null && !lovKey.equals("")){
								selectedKeys.add(lovKey);
							}	
							adapter.notifyDataSetChanged();
						}
					}
					else{
						radioButton.setChecked(false);
						if(null!=prompt && prompt.isOptional() ){
							if(selectedValues.contains(lovValue)){
								selectedValues.remove(lovValue);
								if(lovKey!=null && !lovKey.equals("")){
									selectedKeys.remove(lovKey);
								}	
								
							}
						}
						if(null!=prompt && !prompt.isOptional() && selectedValues.size()==0)
							doneButton.setEnabled(false);
					}
				}
			}
			
		});
		
		// Both buttons ignore clicks when there is no prompt, so the dialog stays open.
		doneButton.setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	                if(null!=prompt)
	                	doPositiveClick();
	           }
	       });

	       cancelButton.setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	                if(null!=prompt)
	                	doNegativeClick();
	           }
	       });
		//set view
		builder.setView(dialogView);
		AlertDialog dialog = builder.create();
		
		// Touching outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
		
	}
	
    /**
     * Cancel discards the working lists. In single-prompt mode the hosting activity, which is cast
     * to MobiReportHolder, is told through promptsCancelClick.
     */
    private void doNegativeClick() {
		dismiss();
		if(this.singlePrompt)
			((MobiReportHolder)getActivity()).promptsCancelClick();
		logger.i(TAG, "Cancel clicked");
	}
	/**
	 * Commits the working selection to the prompt, merges in the typed text and validates the
	 * result. It then either updates the prompt row under anchorView or, when there is no anchor,
	 * sends a report request for this prompt.
	 */
	private void doPositiveClick() {
		final String value;
		String[] values;
		value = valueField.getText().toString().trim();
		values = new String[1];
		values[0] = value;
		
		// Typed values are split on ';' with spaces around each separator removed, so "A; B" gives
		// ["A","B"] and "New York;Paris" gives ["New York","Paris"].
		if(value.contains(";"))
			values = value.split("\\s*;\\s*");
		
		// The prompt's lists are replaced rather than merged, so entries removed in the dialog
		// disappear from the prompt too.
		if(null!=prompt){
			prompt.getSelectedValues().clear();
			prompt.getSelectedKeys().clear();
			prompt.getSelectedValues().addAll(selectedValues);
			prompt.getSelectedKeys().addAll(selectedKeys);
		}
		
		// For multi-value prompts the old unmatched value is removed and the typed entries are
		// appended. For example, the selection ["A","Z"] with unmatchedValue "Z" and typed text
		// "Z; Q" becomes ["A","Z","Q"]. Single-value prompts already hold the typed text, put
		// there by the field watcher.
		if(!value.equalsIgnoreCase("")){
			if(null != prompt && prompt.isAllowMultiValues()){
				prompt.getSelectedValues().remove(unmatchedValue);
				for(int i =0;i<values.length;i++)
				prompt.getSelectedValues().add(values[i]);
			}
		}
		else{
			// An emptied field drops the old unmatched value from the selection.
			if(unmatchedValue!=null)
				prompt.getSelectedValues().remove(unmatchedValue);
		}
		
		boolean isValid = true;
	
		// A mandatory prompt with no values shows an error toast and keeps the dialog open.
		if(null!=prompt && !prompt.isOptional() && prompt.getSelectedValues().size()==0){
			Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources()
					.getString(R.string.prompt_error),100).show();	
			isValid = false;
		}
		
		if(isValid){

        	if(null!=this.anchorView){
        		
        		// The row at viewId holds the value text at viewId+1000, and the layout at
        		// viewId+1 is enabled once this prompt has values.
        		RelativeLayout rootLayout = (RelativeLayout)this.anchorView.findViewById(viewId);
       			TextView promptValuesView = (TextView)rootLayout.findViewById(viewId+1000);
       			RelativeLayout promptLayout = (RelativeLayout)this.anchorView.findViewById(viewId+1);
       			if(null!=promptLayout && !prompt.getSelectedValues().isEmpty() ){
       				promptLayout.setEnabled(true);
       			}
       			
       			//Set the selected values in the prompts layout
       			if(!prompt.getSelectedValues().isEmpty()){
       				promptValuesView.setText(join(prompt.getSelectedValues()));
       			}else{
       				promptValuesView.setText("");
           			//If the prompt is optional set the hint values from resource  
           			if(prompt.isOptional())
           			{
           				promptValuesView.setHint(prompt.isAllowMultiValues()?getActivity().getResources()
                                .getString(R.string.choose_values):getActivity().getResources()
                                .getString(R.string.choose_value));
           			}
       			}
       			this.dismiss();
           	}else{
				//Do nothing in case of prompt optional is true
				if(null!=prompt && !prompt.isOptional() && prompt.getSelectedValues().size()==0 ){
					Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources()
							.getString(R.string.prompt_error),100).show();
					isValid = false;
				}

				if(isValid){
					dismiss();
					// The activity's openDocumentURL is cleared before sendPromptReportRequest is
					// called with a list holding only this prompt.
					ArrayList<PromptValue> selectedPromptVals = new ArrayList<PromptValue>();
					selectedPromptVals.add(prompt);
					((MobiReportHolder)getActivity()).openDocumentURL="";
					((MobiReportHolder)getActivity()).sendPromptReportRequest(selectedPromptVals);
				}
				
        	
        	}
		
		}
	}
	
	/**
	 * Joins with ";" and no spaces, so ["A","B","C"] gives "A;B;C" and an empty list gives an
	 * empty string; this matches the separator doPositiveClick splits typed text on.
	 */
	private String join(List<String> selectedValues){
	     String joined = "";
	     for(int index=0; index<selectedValues.size();index++){
	    	 if(index==0)
	    		 joined += selectedValues.get(index);
	    	 else
	    	 joined += ";" + selectedValues.get(index);
	     }
	    return joined;	     
	}

	/**
	 * Method to send request to fetch LOV values
	 */
	private void sendPromptLOVRequest(final PromptValue prompt, final View anchorView, final boolean singlePrompt, final int viewId, List<PromptValue> dependentPrompts) {
		
		// With the work_offline preference set, no request is made and an offline alert is shown
		// instead.
		boolean offline = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getBoolean(
				"work_offline", false);
		if(offline){
			showOfflineDialog();
		}else{
		// The handler is created on the calling UI thread, so the thread's result messages run
		// there and can update the adapter and views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 15: // LOVs refreshed
					// On success the list is replaced only when the thread has a prompt. The
					// working selection is then reset from the thread's prompt, which replaces any
					// unsaved checks made in the dialog.
					if(lovThread.getPromptValue()!=null){
						lovs = lovThread.getLovVals().getLov();
						adapter.setLOVs(lovs);
					}
					selectedValues.clear();
					selectedValues.addAll(lovThread.getPromptValue().getSelectedValues());
					selectedKeys.clear();
					selectedKeys.addAll(lovThread.getPromptValue().getSelectedKeys());
					adapter.notifyDataSetChanged();
					
					// The unmatched value is put back into the field after the list is redrawn.
					if(unmatchedValue!=null){
						valueField.setText(unmatchedValue);
					}
					clearDialog();
					break;
				case 16: // LOV request failed
					clearDialog();
					// The error text is the thread's own message if it has one, else a generic
					// list error, else a fallback used when no thread exists.
					if(lovThread!=null){
						String errmsg=lovThread.getErrMsg();
						if(errmsg!=null)
							showErrorDialog(errmsg);
						else
							showErrorDialog(getResources().getString(R.string.lov_error));	
					}
					else{
						showErrorDialog(getResources().getString(R.string.mob06031));
					}
					break;
				}
			}
		};

		LOV selLov = new LOV();
		// The progress dialog is added under the tag "Document_Open", which clearDialog later
		// looks up to remove it.
		showProgessDialog(getActivity().getResources().getString(R.string.mesg_refresh_lov_document), 
				62);
		lovThread = new LOVThread(reportId, prompt, anchorView,
				getActivity(), handler,selLov);
		lovThread.setViewId(viewId);
		// The activity's instance flag, the dependent prompts and the single-prompt flag must all
		// be set on the thread before start().
		lovThread.setInstance(((MobiReportHolder)getActivity()).isInstanceDoc());
		if(dependentPrompts!=null)
			lovThread.setDependentPrompts(dependentPrompts);
		lovThread.setSinglePrompt(singlePrompt);
		lovThread.start();
		}		
	}
	
	/**
	 * Adds a non-cancelable error fragment and commits it while allowing state loss, so showing it
	 * does not throw after the activity has saved its state.
	 */
	private void showErrorDialog(String errorMessage) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ErrorDialogFragment dialog = new ErrorDialogFragment(getActivity().getApplicationContext(),errorMessage);
		dialog.setCancelable(false);
		ft.add(dialog, "err_dlg");
		ft.commitAllowingStateLoss();		
		dialog.setAction(62);
	}
	
	private void showOfflineDialog() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.add(OfflineFilterOperationDialogFragment
				.newInstance(getResources().getString(R.string.offline_alert)), "Offline");
		ft.commitAllowingStateLoss();		
	}
	
	/**
	 * Sets the running flag in Utility, then adds a non-cancelable progress fragment tagged
	 * "Document_Open".
	 */
	private void showProgessDialog(String message, int action){
		Utility.setRunningRequired(true);
		FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			progressDialog = new	CustomProgressDialogFragment(message);
			progressDialog.setAction(action);
			ft.add(progressDialog, "Document_Open");
			ft.commitAllowingStateLoss();
			progressDialog.setCancelable(false);
	}
	
	/**
	 * Finds the progress fragment by its tag and removes it if present; an IllegalStateException
	 * from the commit is logged rather than thrown.
	 */
	private void clearDialog() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		progressDialog = (CustomProgressDialogFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("Document_Open");
		if (null != progressDialog) {
			try {
				ft.remove(progressDialog);
				ft.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				SDMLogger.getInstance(getActivity().getApplicationContext()).e(
						"IllegalStateException", e.getMessage());
			}
		}		
	}
	
	
	/**
	 * Rebuilds the adapter's list from the entries of lovs whose value contains the search text,
	 * ignoring case, so "par" keeps "Paris" and "Sparta". The parameter is the search box, not the
	 * value field. The rebuild happens only when there is search text or the adapter shows a
	 * subset, so an empty search on an unfiltered list does nothing.
	 */
	protected void filterValues(EditText valueField) {
		String searchValue = valueField.getText().toString().trim();
		
		if(valueField.getText().toString()
		.lastIndexOf("\n")!=-1)
		valueField.setTextKeepState(searchValue);
		
		int len = searchValue.length();
		ArrayList<LOV> sLovs = null;
		if(lovs!=null && (len!=0 || adapter.getLovs().size()!=lovs.size())){
			sLovs = new ArrayList<LOV>();
			for(int i = 0; i < lovs.size(); i++){
				String lov = lovs.get(i).getValue().toString();
				
				// Values shorter than the search text cannot contain it, so they are skipped
				// before the regex is built.
				if(len > lov.length())
					continue;
				
				// match the search text literally, ignoring case
				lov = ".*(?i)" + Pattern.quote(searchValue) + ".*";
					if(lovs.get(i).getValue().toString().matches(lov))
						sLovs.add(lovs.get(i));
			}
		
		adapter.setLOVs(sLovs);
		adapter.notifyDataSetChanged();
		}
	}

	public void setDialog(PromptListDialogFragment promptListDialog) {
		this.promptListDialog = promptListDialog;
	}
	
	/**
	 * Valid only after onCreateDialog has created doneButton.
	 */
	public void enableDoneButton(boolean enable){
		doneButton.setEnabled(enable);
	}
	
	/**
	 * Returns the working list itself, so callers that change it change the dialog's selection.
	 */
	public ArrayList<String> getSelectedKeys() {
		return selectedKeys;
	}
	
	public ArrayList<String> getSelectedValues(){
		return selectedValues;
	}

	public void setViewId(int viewId) {
		this.viewId=viewId;
	}
	
	public int getViewId() {
		return viewId;
	}
	
	/**
	 * Read only in single-prompt mode, and only its first entry is used.
	 */
	public void setLastSelectedPrompts(ArrayList<PromptValue> lastSelectedPrompts) {
		this.lastSelectedPrompts = lastSelectedPrompts;
	}
	
	/**
	 * Must be set before the dialog is created, because onCreateDialog reads it while seeding and
	 * building the title.
	 */
	public void setSinglePrompt(boolean singlePrompt) {
		this.singlePrompt = singlePrompt;	
	}
	
}
