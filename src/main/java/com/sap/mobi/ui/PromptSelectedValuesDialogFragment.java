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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.HierarchicalListOfValuesAdapter;
import com.sap.mobi.biviewer.PromptSelectedValuesAdapter;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Fragment to show selected values of a prompt.
 * For Multiple LOV, use the contructor with parameters and it returns the selected children to caller activity.
 * 
 * @see LOV
 * 
 */
public class PromptSelectedValuesDialogFragment extends DialogFragment
{
	/**Logger*/
	private String TAG = null;
	/**Logger*/
	SDMLogger sdmLogger;
	/**inflater*/
	private LayoutInflater inflater;
	/**ContextThemeWrapper*/
	private ContextThemeWrapper ctw;
	/**ListOfValues*/
	LOV lov;
	/**PromptValue*/
	PromptValue prompt;
	/**View showing the selected count*/
	View countView;
	/**Adapter*/
	PromptSelectedValuesAdapter adapter;

	/**index of prompt in PromptList*/
	int promptIndex;
	/**List of prompts*/
	PromptListDialogFragment listFragment;

	/**All the values for a LOV*/
	ArrayList<String> allValues = new ArrayList<String>();
	/**All the keys for a LOV*/
	ArrayList<String> allKeys = new ArrayList<String>();

	/**All the selected values for a LOV*/
	ArrayList<String> selectedValues = new ArrayList<String>();
	/**All the selected keys for a LOV*/
	ArrayList<String> selectedKeys = new ArrayList<String>();

	HierarchicalListOfValuesAdapter hierAdapter;
	boolean singlePrompt;

	/**
	 * Constructor
	 */
	public PromptSelectedValuesDialogFragment()
	{
	}

	/**
	 * Constructor for a multiple LOV
	 * @param lov ListOfValues
	 * @param allValues All the values for a LOV
	 * @param allKeys All the keys for a LOV
	 * @param countView View showing the selected count
	 * @param hierAdapter Adapter
	 * @param selectedValues All the selected values for a LOV
	 * @param selectedKeys All the selected keys for a LOV
	 */
	public PromptSelectedValuesDialogFragment(LOV lov, ArrayList<String> allValues, ArrayList<String> allKeys,
			View countView, HierarchicalListOfValuesAdapter hierAdapter, ArrayList<String> selectedValues,
			ArrayList<String> selectedKeys)
	{
		// These are the caller's own list objects, not copies, so each tap in this dialog changes
		// the caller's selection lists right away, even if the dialog is later cancelled.
		this.lov = lov;
		this.allValues = allValues;
		this.allKeys = allKeys;
		this.countView = countView;
		this.hierAdapter = hierAdapter;
		this.selectedValues = selectedValues;
		this.selectedKeys = selectedKeys;
	}

	/**
	 * In case of promots, the selected values are sent back to the prompt
	 * @param prompt PromptValue
	 * @param promptIndex
	 * @param listFragment
	 */
	public PromptSelectedValuesDialogFragment(PromptValue prompt, int promptIndex, PromptListDialogFragment listFragment)
	{
		this.prompt = prompt;

		this.promptIndex = promptIndex;
		this.listFragment = listFragment;
	}

	/**
	 * OnClick for Cancel button
	 */
	private void doNegativeClick()
	{
		dismiss();
		sdmLogger.i(TAG, "Cancel clicked");
	}

	/**
	 * OnClick for Done button
	 */
	private void doPositiveClick()
	{
		/* If LOV - return selected values to caller */

		if (prompt == null)
		{
			/* Set the selected values and keys on the LOV */
			ArrayList<String> tmpValues = new ArrayList<String>();
			ArrayList<String> tmpKeys = new ArrayList<String>();
			tmpValues.addAll(allValues);
			tmpKeys.addAll(allKeys);
			
			// The LOV selection is rebuilt in the order of allValues, not in tap order. Entries in
			// selectedValues that are not in allValues are dropped. Values and keys are filtered
			// separately, so the two lists are not paired by position.
			lov.getSelectedChildren().clear();
			for (int i = 0; i < tmpValues.size(); i++)
			{
				if (selectedValues.contains(tmpValues.get(i)))
				{
					lov.getSelectedChildren().add(tmpValues.get(i));
				}
			}

			lov.getSelectedChildKeys().clear();
			for (int i = 0; i < tmpKeys.size(); i++)
			{
				if (selectedKeys.contains(tmpKeys.get(i)))
				{
					lov.getSelectedChildKeys().add(tmpKeys.get(i));
				}
			}

			//set the selected values/keys to adapter from main activity to make sure the child remember the the parents latest selected values. 
			if (hierAdapter != null)
			{
				// The adapter gets the same list objects held here, so later taps in another
				// dialog built from it share this selection.
				hierAdapter.setSelectedValues(selectedValues);
				hierAdapter.setSelectedkeys(selectedKeys);
			}
		}

		/* If LOV - update the count view, if Prompt - return selected values to caller */
		if (prompt == null)
		{
			// countView must be an ImageButton, or the cast throws. The badge is hidden when
			// nothing is selected; otherwise the count is drawn onto the drawable, e.g. "3" for
			// three children.
			ImageButton tv = (ImageButton) countView;
			if (lov.getSelectedChildren().isEmpty())
			{
				tv.setVisibility(View.GONE);
			}
			else
			{
				tv.setVisibility(View.VISIBLE);			
				tv.setBackgroundColor(0);
				tv.setImageDrawable(UIUtility.writeOnDrawable(getActivity().getApplicationContext(),
						R.drawable.lov_selected_count, Integer.toString(lov.getSelectedChildren().size())));
			}
		}
		else // implement prompt postive here
		{
			prompt.getSelectedValues().clear();
			prompt.getSelectedKeys().clear();

			prompt.getSelectedValues().addAll(selectedValues);
			prompt.getSelectedKeys().addAll(selectedKeys);

			// A required prompt with no selection is not accepted. The values still shown by the
			// adapter are put back, a message is shown, and the method returns before dismiss(),
			// so the dialog stays open.
			if (prompt.getSelectedValues().size() == 0)
			{
				if (!prompt.isOptional())
				{
					prompt.getSelectedValues().addAll(adapter.getSelectedValues());
					prompt.getSelectedKeys().addAll(adapter.getSelectedKeys());
					Toast.makeText(getActivity().getApplicationContext(),
							getActivity().getResources().getString(R.string.prompt_error), 100).show();
					return;
				}
				else
				{
					// An optional prompt may be left empty; its row is updated with an empty
					// string.
					listFragment.changeVisibility(false, promptIndex);
					
					listFragment.setSelectedValues(
							"", promptIndex + 1000, prompt.isAllowMultiValues());
				}
			}
			else
			{
				listFragment.changeVisibility(true, promptIndex);
				listFragment.setSelection(prompt.getSelectedValues().size(),
						promptIndex);
				// The values are joined with ";" and repeats are skipped, e.g. ["A","B","A"]
				// becomes "A;B".
				listFragment.setSelectedValues(join(prompt.getSelectedValues()), promptIndex + 1000,
						prompt.isAllowMultiValues());
			}
		}

		dismiss();
	}

	/**
	 * Returns the selected values as concatenated String
	 * @param ls
	 * @return String
	 */
	private String join(List<String> ls)
	{
		String results = "";
		for (int i = 0; i < ls.size(); ++i)
		{
			//To remove the duplicates while multiselection of values because of selectAll function.
			if(i == 0)
			{
				results = results + ls.get(i);
			}
			else if(!ls.subList(0, i).contains(ls.get(i)))
			{
				results = results + ";" + ls.get(i); 
			}
		}
		return results;
	}

	/**
	 * This methods filters the visible list on search value.
	 * To be called when the text in search field changes
	 * @param filterValue
	 */
	protected void filter(EditText filterValue)
	{
		String value = filterValue.getText().toString().trim();
		
		// setTextKeepState fires the text watcher again, so filter() runs a second time. That pass
		// finds no newline and does not reset the text again.
		if (filterValue.getText().toString().lastIndexOf("\n") != -1) // if
			// trying
			// to
			// enterkey
			// get-rid
			// of
			// enter
			// key
			filterValue.setTextKeepState(value);
		int valueLen = value.length();

		// An empty search while the adapter already lists as many rows as allValues needs no
		// rebuild. Only the counts are compared.
		if(!(valueLen == 0 && adapter.getSelectedValues().size() == allValues.size()))
		{
			ArrayList<String> filterItems = new ArrayList<String>();
			for (int i = 0; i < allValues.size(); i++)
			{
				String s = allValues.get(i);
				// A value shorter than the search text cannot contain it, so it is skipped before
				// the regex runs.
				if (valueLen <= s.length())
				{
					// search text is matched literally, case-insensitive
					if (s.matches(".*(?i)" + Pattern.quote(value) + ".*"))
					{
						filterItems.add(s);
					}
					
				}
			}
			// The adapter's list controls which rows are shown. The checked state stays in
			// selectedValues, so filtering never clears a selection.
			adapter.setSelectedValues(filterItems);	
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Get the selected values
	 * @return ArrayList
	 */
	public ArrayList<String> getAllSelectedValues()
	{
		return selectedValues;
	}

	/**
	 * Get the selected keys
	 * @return ArrayList
	 */
	public ArrayList<String> getAllSelectedKeys()
	{
		return selectedKeys;
	}

	public HierarchicalListOfValuesAdapter getHierAdapter()
	{
		return hierAdapter;
	}

	public PromptValue getPrompt()
	{
		return prompt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Constructor arguments live only in fields and are not written to the bundle. A restored
		// instance would lack them, so it is dismissed at once.
		if (savedInstanceState != null)
		{
			dismiss();// dismiss the fragment without calling onSaveInstanceState
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		TAG = getActivity().getPackageName() + "." + this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG, "ListOfValuesDialogFragment started");
		// On Gingerbread the app's dialog style is used; otherwise the Holo light dialog theme is
		// used.
		ctw = UIUtility.isGingerBread() ? new ContextThemeWrapper(getActivity(), R.style.DialogTheme)
				: new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		// second parameter is the resource-id of a style.

		AlertDialog.Builder builder;
		if (UIUtility.isGingerBread())
		{
			builder = new AlertDialog.Builder(ctw);
		}
		else
		{
			builder = new AlertDialog.Builder(ctw);
		}
		builder.setCancelable(true);

		inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View valuesView = inflater.inflate(R.layout.prompt_values_layout, null);

		ImageView imgRefresh = (ImageView) valuesView.findViewById(R.id.img_refresh);
        if(imgRefresh != null)
        	imgRefresh.setVisibility(View.GONE);

		String title = "";

		if (prompt == null)
		{
			title = "Selected Values : " + lov.getValue();
		}
		else
		{
			title = "Selected Values : " + prompt.getPromptName();
		}
		TextView txtTitle = (TextView) valuesView.findViewById(R.id.prompt_values_title);
		txtTitle.setText(title);

		ListView lov_valuesList = (ListView) valuesView.findViewById(R.id.lovList);
		final EditText lov_value = (EditText) valuesView.findViewById(R.id.lov_value);
		lov_value.setVisibility(View.GONE);
		final EditText searchValue = (EditText) valuesView.findViewById(R.id.lov_search_string);
		final ImageView imgSearch = (ImageView) valuesView.findViewById(R.id.lov_search_img);
		lov_value.setHint(R.string.prompt_add_values);

		Button btnDone = (Button) valuesView.findViewById(R.id.lov_done);
		Button btnCancel = (Button) valuesView.findViewById(R.id.lov_cancel);
		
		TypedArray styledAttributes2 = getActivity().getApplicationContext().getTheme().obtainStyledAttributes(
				new int[]
				{ android.R.attr.button });
		btnDone.setBackgroundDrawable(styledAttributes2.getDrawable(0));
		btnCancel.setBackgroundDrawable(styledAttributes2.getDrawable(0));
		styledAttributes2.recycle();

		searchValue.addTextChangedListener(new TextWatcher()
		{

			public void afterTextChanged(Editable editable)
			{
				filter(searchValue);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		imgSearch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				filter(searchValue);
			}
		});
		
		
		// The search field is shown only for lists of 10 or more values.
		if(allValues.size() < 10)
		{
			searchValue.setVisibility(View.GONE);
			imgSearch.setVisibility(View.GONE);	
		}
		
		// When opened for a prompt with no list passed in, the prompt's current selection becomes
		// both the shown list and the checked set, so every row starts checked.
		if(allValues.size() == 0 && prompt != null)
		{
			allValues.addAll(prompt.getSelectedValues()); 
			allKeys.addAll(prompt.getSelectedKeys());
			
			selectedValues.addAll(prompt.getSelectedValues()); 
			selectedKeys.addAll(prompt.getSelectedKeys());
		}
		adapter = new PromptSelectedValuesAdapter(lov, getActivity(), this );
		adapter.setSelectedValues(allValues);
		adapter.setSelectedKeys(allKeys);
		lov_valuesList.setAdapter(adapter);
		lov_valuesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> av, View view, int position, long id)
			{
				CheckBox cb = (CheckBox) view.findViewById(R.id.hier_checkbox);
				String selectedValue = adapter.getSelectedValues().get(position);
				int keyIndex = allValues.indexOf(selectedValue);
				String selectedKey = "";
				// The key list may be shorter than the value list. A row without a key uses "",
				// and the check below keeps only one "" in selectedKeys.
				if(keyIndex >= 0 && allKeys.size() > keyIndex)
				{
					selectedKey = allKeys.get(keyIndex);
				}
				if (cb.isChecked())
				{
					cb.setChecked(false);
					// remove() drops only the first equal entry; the add path below keeps entries
					// unique.
					selectedValues.remove(selectedValue);
					selectedKeys.remove(selectedKey);
				}
				else
				{
					cb.setChecked(true);
					if (!selectedValues.contains(selectedValue))
					{
						selectedValues.add(selectedValue);
					}
					if (!selectedKeys.contains(selectedKey))
					{
						selectedKeys.add(selectedKey);
					}
				}
			}
		});

		/* Set a click listener for Positive button */
		btnDone.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doPositiveClick();
			}
		});

		/* Set a click listener for Cancel button */
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doNegativeClick();
			}
		});

		builder.setView(valuesView);

		/* Create Dialog from Builder */
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		// The fragment instance, with its constructor-set fields, is kept across configuration
		// changes.
		this.setRetainInstance(true);
		return dialog;
	}
	
	public void setPrompt(PromptValue prompt) {
		this.prompt = prompt;
	}
	
	public void setSinglePrompt(boolean singlePrompt) {
		this.singlePrompt = singlePrompt;
	}
}
