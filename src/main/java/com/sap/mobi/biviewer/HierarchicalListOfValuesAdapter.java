/*
 * Backs a dialog list of hierarchical prompt values (LOV rows). Each row shows its text, a marker
 * when it has children, a checkbox or radio button, and a button with the count of selected
 * descendants. Selections live in two pairs of parallel lists: the shared
 * selectedValues/selectedKeys pair, set from outside, and the
 * currentSelectedValues/currentSelectedKeys pair for the rows on screen. getView reads and edits
 * both pairs, and its click listeners call notifyDataSetChanged so every row is redrawn from the
 * new state. setSelectedValues must be called before any row is drawn, because getView reads that
 * list directly.
 */
package com.sap.mobi.biviewer;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.ui.HierarchicalListOfValuesDialogFragment;
import com.sap.mobi.ui.PromptSelectedValuesDialogFragment;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;

public class HierarchicalListOfValuesAdapter extends BaseAdapter {

	private LayoutInflater l_Inflater;
	/**
	 * Paths of the selected values, shared with the caller. Code that works by index, such as
	 * getSelectedValuesForLov and the radio check, reads the key at the same position in
	 * selectedKeys.
	 */
	ArrayList<String> selectedValues = null;
	ArrayList<String> selectedKeys = null;
	/**
	 * Rows on screen. After setLOVs this list may start with an extra "all values" row at index 0.
	 */
	ArrayList<LOV> lovs = new ArrayList<LOV>();
	ArrayList<ArrayList<LOV>> parents = new ArrayList<ArrayList<LOV>>();
	ArrayList<String> titles = new ArrayList<String>();
	Context context;
	PromptValue promptValue;
	/**
	 * Path of every row, plus the "all values" label when that row exists. getView compares the
	 * selection against this list to tell whether everything is selected.
	 */
	ArrayList<String> lovValues = new ArrayList<String>();
	HierarchicalListOfValuesDialogFragment dialogFragment;
	/**
	 * Selections made among the current rows. When this list is not empty, getView tests it
	 * instead of selectedValues to decide whether every row is selected.
	 */
	ArrayList<String> currentSelectedValues = new ArrayList<String>();
	ArrayList<String> currentSelectedKeys = new ArrayList<String>();
	/**
	 * Set to true by setLovValues when any row has children. It is reset at the start of setLOVs
	 * because setLovValues can only turn it on.
	 */
	boolean hasChildren = false ;
	
	public HierarchicalListOfValuesAdapter(Context context,PromptValue promptValue,HierarchicalListOfValuesDialogFragment dialogFragment) { 
		this.context = context;
		l_Inflater = LayoutInflater.from(context);
		this.promptValue = promptValue;
		this.dialogFragment = dialogFragment;
		
	
	}
	
	@Override
	public int getCount() {
		return lovs.size();
	}

	public ArrayList<String> getCurrentSelectedKeys() {
		return currentSelectedKeys;
	}

	public ArrayList<String> getCurrentSelectedValues() {
		return currentSelectedValues;
	}

	@Override
	public Object getItem(int position) {
		return lovs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public ArrayList<String> getLovValues() {
		return lovValues;
	}

	public ArrayList<LOV> getLovs() {
		return lovs;
	}

	public ArrayList<ArrayList<LOV>> getParents() {
		return parents;
	}

	public ArrayList<String> getSelectedValues() {
		return selectedValues;
	}

	public ArrayList<String> getSelectedkeys() {
		return selectedKeys;
	}

	public ArrayList<String> getTitles() {
		return titles;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;
		final LOV lov = (LOV) getItem(position);

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			// Inflated without a parent, so the ListView attaches the row itself.
			convertView = l_Inflater.inflate(R.layout.hier_lov_layout, null);
			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.hier_checkbox);
			holder.textView = (TextView) convertView
					.findViewById(R.id.hier_prompt_value);
			holder.radioButton = (RadioButton) convertView
					.findViewById(R.id.hier_radio);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.hier_button);
			holder.imageButton = (ImageButton) convertView.findViewById(R.id.hier_prompt_button);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rebuilds this row's selected descendants before the count button near the end of this
		// method reads them.
		getSelectedValuesForLov(lov);

		// Bind the data efficiently with the holder.
		holder.textView.setText(lov.getValue());
		if (lov.isHaschildren()) {
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		
		// Range rows are labelled "START" or "END", with " (Optional)" appended for optional
		// prompts, so the check below must add the same suffix, for example "END (Optional)".
		String optional = "";

		if(this.promptValue.isOptional())
		{
			optional = " (Optional)";
		}
		
		// the START and END rows of a range prompt get no selection control
		if (promptValue.isAllowRangeValues() && (lov.getValue().equals("START" + optional)|| lov.getValue().equals("END" + optional))) 
		{
			holder.checkBox.setVisibility(View.GONE);
			holder.radioButton.setVisibility(View.GONE);
		} 
		else if (promptValue.isAnyLevelSelectionSupported()) 
		{
			// if enabled
			// every node gets a radio button or checkbox
			// if not
			// user should only be able to select from the child node
			ArrayList<String> selectedValues = new ArrayList<String>();
			
			// Uses the current-level selection when there is one. Otherwise it uses the shared
			// list and first drops the "all values" label from lovValues, so the test below
			// compares real paths only.
			if (!currentSelectedValues.isEmpty()) 
			{
				selectedValues = currentSelectedValues;
			} 
			else 
			{
				selectedValues = this.selectedValues;
				lovValues.remove(context.getResources().getString(R.string.all_values));
			}
			
			// True only when the chosen list is non-empty, contains every entry of lovValues and
			// has the same size. For example, with lovValues [A, B] and a selection [B, A], every
			// row is ticked and recorded in the current selection.
			if(!(selectedValues.isEmpty() || !selectedValues.containsAll(lovValues) || selectedValues.size() != lovValues.size()))
			{
				// A path is recorded once. Its key is added only when the row has one, so the key
				// list can end up shorter than the value list.
				if(!currentSelectedValues.contains(lov.getPath()) && lov.getPath() != null)
				{
					currentSelectedValues.add(lov.getPath());
					
					if(lov.getRowIndex() != null)
						currentSelectedKeys.add(lov.getRowIndex());
				}
					
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(true);
				
			}
			else
			{
				if (promptValue.isAllowMultiValues()) 
				{
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setClickable(true);
					holder.checkBox.setFocusable(true);
					holder.radioButton.setVisibility(View.GONE);
	
					if (this.selectedValues.contains(lov.getPath())) {
	
						if (!currentSelectedValues.contains(lov.getPath()) && lov.getPath() != null) 
						{
							currentSelectedValues.add(lov.getPath());
							
							if(lov.getRowIndex() != null)
								currentSelectedKeys.add(lov.getRowIndex());
						}
	
						holder.checkBox.setChecked(true);
	
						holder.checkBox.setChecked(true);
						// When selectedKeys is set, this result replaces the ticks above. The row
						// stays ticked only if its own row index is selected, which separates rows
						// that share a path but have different keys.
						if (selectedKeys != null
								&& selectedKeys.contains(lov.getRowIndex())) {
							holder.checkBox.setChecked(true);
						} else if (selectedKeys != null) {
							holder.checkBox.setChecked(false);
						}
	
					} else {
						holder.checkBox.setChecked(false);
					}
				} else {
					holder.radioButton.setVisibility(View.VISIBLE);
					holder.radioButton.setClickable(true);
					holder.radioButton.setFocusable(true);
					holder.checkBox.setVisibility(View.GONE);
	
					if (this.selectedValues.contains(lov.getPath())) {
						holder.radioButton.setChecked(true);
						
						// The key for this path sits at the same position in selectedKeys.
						int pos = this.selectedValues.indexOf(lov.getPath());
	
						if (selectedKeys != null && selectedKeys.size() > pos) {
							// Without ranges, the key at that position must equal this row's
							// index. With ranges, the shared list must have the same size as the
							// prompt's selected values and match it at that position.
							if ((selectedKeys.get(pos).equals(lov.getRowIndex()) && !promptValue.isAllowRangeValues())
									|| (promptValue.isAllowRangeValues()
											&& this.selectedValues.size() == promptValue
													.getSelectedValues().size() && this.selectedValues
											.get(pos).equals(
													promptValue.getSelectedValues()
															.get(pos)))) {
								
								holder.radioButton.setChecked(true);
							} else {
								holder.radioButton.setChecked(false);
							}
						}
	
					} else {
						holder.radioButton.setChecked(false);
					}
	
				}
			}
		} 
		else 
		{
			// Rows whose descendants cannot be picked directly. Rows with children get an
			// INVISIBLE checkbox, which still takes its space so the text stays aligned, and no
			// radio button, so only leaf rows can be selected.
			if (!lov.getChildren().isEmpty()) 
			{
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.radioButton.setVisibility(View.GONE);
			} 
			else 
			{
				// Same steps as the branch above, except that the radio check compares only keys
				// and has no range handling.
				ArrayList<String> selectedValues = new ArrayList<String>();
				
				if (!currentSelectedValues.isEmpty()) 
				{
					selectedValues = currentSelectedValues;
				} 
				else 
				{
					selectedValues = this.selectedValues;
					lovValues.remove(context.getResources().getString(R.string.all_values));
				}
				
				if(!(selectedValues.isEmpty() || !selectedValues.containsAll(lovValues) || selectedValues.size() != lovValues.size()))
				{
					if(!currentSelectedValues.contains(lov.getPath()) && lov.getPath() != null)
					{
						currentSelectedValues.add(lov.getPath());
						
						if(lov.getRowIndex() != null)
							currentSelectedKeys.add(lov.getRowIndex());
					}
						
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setChecked(true);
					
				}
				else
				{
					if (promptValue.isAllowMultiValues()) 
					{
						holder.checkBox.setVisibility(View.VISIBLE);
						holder.checkBox.setClickable(true);
						holder.checkBox.setFocusable(true);
						holder.radioButton.setVisibility(View.GONE);
						if (this.selectedValues.contains(lov.getPath())) 
						{
							
							if (!currentSelectedValues.contains(lov.getPath()) && lov.getPath() != null) 
							{
								currentSelectedValues.add(lov.getPath());
								
								if(lov.getRowIndex() != null)
									currentSelectedKeys.add(lov.getRowIndex());
							}
						
							holder.checkBox.setChecked(true);
							if (selectedKeys != null && selectedKeys.contains(lov.getRowIndex())) {
								holder.checkBox.setChecked(true);
							} else {
							if (selectedKeys != null) {
								holder.checkBox.setChecked(false);
							}
						}
							} 
						else 
						{
							holder.checkBox.setChecked(false);
						}
					} 
					else 
					{
						holder.radioButton.setVisibility(View.VISIBLE);
						holder.radioButton.setClickable(true);
						holder.radioButton.setFocusable(true);
						holder.checkBox.setVisibility(View.GONE);
		
						if (this.selectedValues.contains(lov.getPath())) 
						{
							holder.radioButton.setChecked(true);
		
							int pos = this.selectedValues.indexOf(lov.getPath());
		
							if (selectedKeys != null && selectedKeys.size() > pos) 
							{
								if (selectedKeys.get(pos).equals(lov.getRowIndex())) 
								{
									holder.radioButton.setChecked(true);
								} 
								else 
								{
									holder.radioButton.setChecked(false);
								}
							}
						} 
						else 
						{
							holder.radioButton.setChecked(false);
						}
		
					}
				}
				}
		}
		
		// Final copy so the listeners below can read this row's views.
		final ViewHolder viewHolder = holder;

		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isChecked already holds the state after the click.
				if (viewHolder.checkBox.isChecked()) {
					// Ticking "all values" resets the current selection to the label, paired with
					// the placeholder key "AllKey" at the same index, and then adds every other
					// row.
					if (lov.getValue().equals(
							context.getResources().getString(R.string.all_values))) {
						currentSelectedValues.clear();
						currentSelectedKeys.clear();
						currentSelectedValues.add(lov.getValue());
						currentSelectedKeys.add("AllKey");
						addAllSelectedValues();
						if(!lovValues.contains(context.getResources().getString(R.string.all_values)))
						{
							lovValues.add(context.getResources().getString(R.string.all_values));
						}
						
					} 
					else 
					{

						// The path is added again when it is already present but this row's index
						// is not, so one path under two keys is kept as two entries.
						if (!selectedValues.contains(lov.getPath())) 
						{
							selectedValues.add(lov.getPath());
							if(lov.getRowIndex() != null)
								selectedKeys.add(lov.getRowIndex());
						} 
						else 
						{
							if (selectedKeys != null
									&& !selectedKeys.contains(lov.getRowIndex())) {
								selectedValues.add(lov.getPath());
								selectedKeys.add(lov.getRowIndex());
							}
						}
						if (!currentSelectedValues.contains(lov.getPath())) {
							currentSelectedValues.add(lov.getPath());
							if(lov.getRowIndex() != null)
								currentSelectedKeys.add(lov.getRowIndex());
						} else {
							if (currentSelectedKeys != null
									&& !currentSelectedKeys.contains(lov
											.getRowIndex())) {
								currentSelectedValues.add(lov.getPath());
								currentSelectedKeys.add(lov.getRowIndex());
							}
						}
						
						// Ticking a single row removes the "all values" label from lovValues.
						lovValues.remove(context.getResources().getString(R.string.all_values));
					}
				} else {
					if (lov.getValue().equals(
							context.getResources().getString(R.string.all_values))) 
					{
						// Unticking "all values" removes everything from the current selection out
						// of the shared lists, then empties the current selection.
						selectedValues.removeAll(currentSelectedValues);
						selectedKeys.removeAll(currentSelectedKeys);
						currentSelectedValues.clear();
						currentSelectedKeys.clear();
					} 
					else 
					{
						if (!selectedValues.contains(lov.getPath())) {
							// Returning here skips notifyDataSetChanged, so no rows are redrawn.
							return;
						}
	
						// Rows with an index are removed by the key's position, so the value and
						// key at that position go together. For example, keys [k1, k2] and values
						// [A, B]: unticking k2 gives position 1, which removes B and k2.
						if (lov.getRowIndex() != null) {
							if (selectedKeys != null
									&& selectedKeys.contains(lov.getRowIndex())) {
								int pos = selectedKeys.indexOf(lov.getRowIndex());
								selectedValues.remove(pos);
								selectedKeys.remove(pos);
							}
							if (currentSelectedKeys != null
									&& currentSelectedKeys.contains(lov.getRowIndex())) {
								int pos = currentSelectedKeys.indexOf(lov.getRowIndex());
								currentSelectedValues.remove(pos);
								currentSelectedKeys.remove(pos);
							}
						} else {
							selectedValues.remove(lov.getPath());
							if(lov.getRowIndex() != null)
								selectedKeys.remove(lov.getRowIndex());
						
							currentSelectedValues.remove(lov.getPath());
							if(lov.getRowIndex() != null)
								currentSelectedKeys.remove(lov.getRowIndex());
						}
	
						// Unticking any row also drops the "all values" label and the key at its
						// position. indexOf returns -1 when the label is absent, and the check
						// below guards against that.
						int pos = currentSelectedValues.indexOf(context.getResources()
								.getString(R.string.all_values));
						
						currentSelectedValues.remove(context.getResources()
								.getString(R.string.all_values));
						
						if(currentSelectedKeys.size() > pos && pos != -1)
						{
							currentSelectedKeys.remove(pos);
						}
					}
				}
				// Redraws every row, since one click can change the state of many rows.
				notifyDataSetChanged();
			}
		});
	
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (viewHolder.radioButton.isChecked()) {
					
					// A plain single-value prompt holds one selection, so the old one is cleared
					// first.
					if (!promptValue.isAllowRangeValues()) {
						selectedValues.clear();
						selectedKeys.clear();
					}

					if (promptValue.isAllowRangeValues()) {

						// For a range, the previous value on the same side is removed. For
						// example, a START row removes entries containing "START\" and leaves the
						// END entries in place.
						String rangeValue = "END";

						if (lov.getPath().startsWith("START")) {
							rangeValue = "START";
						}
						for (int i = 0; i < selectedValues.size(); i++){
							if (selectedValues.get(i).contains(rangeValue + "\\")) {
									selectedValues.remove(i);
								if(selectedKeys.size() > i)
								{
									selectedKeys.remove(i);
								}
							}
						}
					}
					
					// When the prompt already has exactly one selected value, the shared lists are
					// replaced by this row. When it has none, this row is also added to the
					// prompt's own list. In all other cases the row is appended.
					if(promptValue.isAllowRangeValues() && promptValue.getSelectedValues().size() == 1)
					{
						selectedKeys.clear();
						selectedValues.clear();
						selectedKeys.add(lov.getRowIndex());
						selectedValues.add(lov.getPath());
					}
					else if(promptValue.isAllowRangeValues() && promptValue.getSelectedValues().size() == 0)
					{
						selectedKeys.clear();
						selectedValues.clear();
						selectedKeys.add(lov.getRowIndex());
						selectedValues.add(lov.getPath());
						promptValue.getSelectedValues().add(lov.getPath());
					}
					else
					{
						selectedKeys.add(lov.getRowIndex());
						selectedValues.add(lov.getPath());
					}
					
					notifyDataSetChanged();
				} else {
					
					
					// Clearing a radio button only changes the selection for optional prompts.
					if(promptValue.isOptional())
					{
						if(selectedValues.contains(lov.getPath()))
						{
						selectedValues.remove(lov.getPath());
						
						if(lov.getRowIndex() != null)
							selectedKeys.remove(lov.getRowIndex());
						}
					}
				}
			}
		});
	
		ImageButton buttonView = holder.imageButton;

		// The count button appears only for multi-value prompts whose row has selected
		// descendants. Its image is the count drawn onto a drawable.
		if (!lov.getSelectedChildren().isEmpty() && promptValue.isAllowMultiValues()) {
			holder.imageButton.setVisibility(View.VISIBLE);
			buttonView.setVisibility(View.VISIBLE);
			buttonView.setBackgroundColor(Color.TRANSPARENT);
			buttonView.setImageDrawable(UIUtility.writeOnDrawable(context,
					R.drawable.lov_selected_count, Integer.toString(lov
							.getSelectedChildren().size())));
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field dialogFragment supplies the activity here. The local variable
					// declared below has the same name and hides the field from that point on.
					FragmentTransaction ft = dialogFragment
							.getActivity().getSupportFragmentManager()
							.beginTransaction();
					// Gets the shared lists and this adapter, so edits made in that dialog change
					// this list's selection.
					PromptSelectedValuesDialogFragment dialogFragment = new PromptSelectedValuesDialogFragment(
							lov, lov.getSelectedChildren(), lov.getSelectedChildKeys(), viewHolder.imageButton, HierarchicalListOfValuesAdapter.this,
							HierarchicalListOfValuesAdapter.this.selectedValues, HierarchicalListOfValuesAdapter.this.selectedKeys);
					dialogFragment.setCancelable(false);
					ft.add(dialogFragment, "prompt_values_fragment");
					// Commits even if the activity has already saved its state.
					ft.commitAllowingStateLoss();
	
				}
			});
	
		} else {
			holder.imageButton.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Starts at index 1 to skip the "all values" row. Each path goes into the current selection. A
	 * path or key goes into the shared lists only when it is missing there.
	 */
	private void addAllSelectedValues()
	{
		for (int i = 1; i < lovs.size(); i++) 
		{

			currentSelectedValues.add(lovs.get(i).getPath());

			if(lovs.get(i).getRowIndex() != null && !selectedKeys.contains(lovs.get(i).getRowIndex()))
			{
				selectedValues.add(lovs.get(i).getPath());
				selectedKeys.add(lovs.get(i).getRowIndex());
			}
			else if (!selectedValues.contains(lovs.get(i).getPath()))
			{
				selectedValues.add(lovs.get(i).getPath());
			}
			
			if (lovs.get(i).getRowIndex() != null) {
				
				currentSelectedKeys.add(lovs.get(i).getRowIndex());
			}
		}
	}
	
	
	/**
	 * Clears only the current-level selection. The shared lists are left unchanged.
	 */
	public void clearSelectedValues()
	{
		currentSelectedKeys.clear();
		currentSelectedValues.clear();
	}
	
	/**
	 * Clears the row's lists first, so repeated getView calls do not add the same descendants
	 * twice.
	 */
	private void getSelectedValuesForLov(LOV lov) {
		
		lov.getSelectedChildren().clear();
		lov.getSelectedChildKeys().clear();
		
	int index = 0;
	for (String values : selectedValues) 
	  {
			// A selected value counts as a descendant when it starts with this row's path followed by
			// a backslash. For example, path "A" matches "A\B" and "A\B\C". Keys are taken by the
			// same index and skipped when the key list is shorter.
			if(values.startsWith(lov.getPath() + "\\"))
			{
				lov.addSelectedChild(values);
				
				if(selectedKeys.size() > index)
					lov.addSelectedChildKey(selectedKeys.get(index));
			}
			++index;
		}
	}

	
	/**
	 * Holds the child views of a row, so getView can skip findViewById when the view is reused.
	 */
	static class ViewHolder {
		CheckBox checkBox;
		TextView textView;
		RadioButton radioButton;
		ImageView imageView;
		ImageButton imageButton;
	}

	public void setCurrentSelectedKeys(ArrayList<String> currentSelectedKeys) {
		this.currentSelectedKeys = currentSelectedKeys;
	}

	public void setCurrentSelectedValues(ArrayList<String> currentSelectedValues) {
		this.currentSelectedValues = currentSelectedValues;
	}

	/**
	 * Stores the caller's list itself, so the "all values" row is also inserted into that list. It
	 * is added only when isViewAll is false, there are at least two rows, the prompt allows
	 * multiple values, and either any-level selection is supported or no row has children. For
	 * example, three leaf rows become four rows.
	 */
	public void setLOVs(ArrayList<LOV> lovs,boolean isViewAll) {
		hasChildren = false;
		this.lovs = lovs;
		setLovValues();
		if(!isViewAll)
		{
			if(this.lovs.size() >= 2 && promptValue.isAllowMultiValues())
			{
				LOV lov = null;
				if(promptValue.isAnyLevelSelectionSupported())
				{
					lov = new LOV(context.getResources().getString(R.string.all_values));
					
				}
				else if(!hasChildren)
				{
					lov = new LOV(context.getResources().getString(R.string.all_values));
				}
				else
				{
					return;
				}
				lovs.add(0,lov);
				// setLovValues has already run, so the label goes to the end of lovValues while
				// its row sits at index 0.
				lovValues.add(context.getResources().getString(R.string.all_values));
			}
		}
	}

	/**
	 * Rebuilds lovValues from the current rows and turns hasChildren on when any row has children.
	 */
	private void setLovValues()
	{
		
		lovValues.clear();
		
		for(int i=0;i< lovs.size();i++)
		{
			lovValues.add(lovs.get(i).getPath());
			if(!lovs.get(i).getChildren().isEmpty() && !hasChildren)
			{
				hasChildren = true;
			}
			
		}
		
	}
	
	/**
	 * Replaces the list object itself instead of filling the existing one.
	 */
	public void setLovValues(ArrayList<String> lovValues) {
		this.lovValues = lovValues;
	}

	public void setParents(ArrayList<ArrayList<LOV>> parents) {
		this.parents = parents;
	}

	/**
	 * Keeps the caller's list object, so additions and removals made here are seen by the caller.
	 */
	public void setSelectedValues(ArrayList<String> selectedValues) {
		this.selectedValues = selectedValues;
	}

	public void setSelectedkeys(ArrayList<String> selectedKeys) {
		this.selectedKeys = selectedKeys;
	}

	public void setTitles(ArrayList<String> titles) {
		this.titles = titles;
	}
}
