/*
 * Feeds LOV rows to an Android list and draws each row with a check box or a radio button,
 * depending on the selection mode string. It keeps a shared list of selected value strings in step
 * with the user's clicks. The caller supplies rows through setLOVs, which also fills lovValues,
 * and may swap in its own selection list through setSelectedValues. Each click edits
 * selectedValues in place, hands the list to the dialog fragment and calls notifyDataSetChanged,
 * so getView redraws every row against the new selection. The row whose text equals the all_values
 * string works as a select-all entry.
 */
package com.sap.mobi.biviewer;

import android.content.Context;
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
import com.sap.mobi.ui.InputListOfValuesDialogFragment;

import java.util.ArrayList;

public class InputListOfValuesAdapter extends BaseAdapter
{
    /**
     * Rows in display order; setLovValues and addAllSelectedValues skip index 0, treating the
     * first row as the all-values entry.
     */
    ArrayList<LOV> lovs;
    private LayoutInflater inflater; 
    Context context;   
    String selectionMode; 
    /**
     * Value strings currently chosen; the click listeners change this list in place and pass the
     * same reference to the fragment.
     */
    ArrayList<String> selectedValues;
    /**
     * Values of every row but the first, used to test whether every selectable row is chosen.
     */
    ArrayList<String> lovValues;
    InputListOfValuesDialogFragment dialogFragment;
    
    public InputListOfValuesAdapter(Context context, String selectionMode, InputListOfValuesDialogFragment dialogFragment)
    {
    	this.selectedValues = new ArrayList<String>();
    	this.lovs = new ArrayList<LOV>();
    	this.lovValues = new ArrayList<String>();
        this.context = context;  
        inflater = LayoutInflater.from(context);
        this.selectionMode = selectionMode;        
        this.dialogFragment = dialogFragment;
    }
    
    @Override
    public int getCount() {
        return lovs.size();
    }
    
    @Override
    public Object getItem(int position) {
        return lovs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids carry no meaning for this list.
        return 0;
    }

    public ArrayList<LOV> getLovs()
    {
    	return lovs;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder; 
        
        final LOV  lov = (LOV) getItem(position);
        if(convertView == null)
        {
        	convertView = inflater.inflate(R.layout.hier_lov_layout, null);
        	holder = new ViewHolder();
        	holder.checkBox = (CheckBox)convertView.findViewById(R.id.hier_checkbox);
        	holder.textView = (TextView)convertView.findViewById(R.id.hier_prompt_value);
        	holder.radioButton = (RadioButton)convertView.findViewById(R.id.hier_radio);
        	holder.imageView = (ImageView)convertView.findViewById(R.id.hier_button);
        	holder.imageButton = (ImageButton)convertView.findViewById(R.id.hier_prompt_button);
        	convertView.setTag(holder);
        }
        else
          	holder = (ViewHolder) convertView.getTag();
            
        //get all the values which are selected for this value.
        getSelectedValuesForLov(lov);

        holder.textView.setText(lov.getValue());
        
        // The marker image shows only for rows that report children; GONE also frees its layout
        // space for the text.
        if(lov.hasChild(lov))
        	holder.imageView.setVisibility(View.VISIBLE);
        else
        	holder.imageView.setVisibility(View.GONE);
        

        // Any mode string other than "CHECK_BOX" is treated as radio mode.
        if(!selectionMode.equals("CHECK_BOX"))
        {
        	holder.radioButton.setVisibility(View.VISIBLE);
        	holder.checkBox.setVisibility(View.GONE);
        }
        else
        {
           	holder.checkBox.setVisibility(View.VISIBLE);
        	holder.radioButton.setVisibility(View.GONE);
        }
        
        holder.textView.setVisibility(View.VISIBLE);
      
        final String value = lov.getValue();
        holder.textView.setText(value);
        
        // A non-empty selection holding all of lovValues counts as "everything selected": in check
        // box mode every row draws checked, and in radio mode only the all_values row is checked.
        // For example, rows [All, A, B] give lovValues [A, B], and selection [All, A, B] passes
        // this test.
        if(selectedValues.isEmpty()==false && selectedValues.containsAll(lovValues))
        {
        	if(selectionMode.equals("CHECK_BOX"))
        		holder.checkBox.setChecked(true);
        	else
        	{
        		if(value.equals(context.getResources().getString(R.string.all_values)))
        			holder.radioButton.setChecked(true);
        	}
        }
        else
        {	
        	// Otherwise a row is checked only when its own value is selected; both states are set
        	// explicitly because the row view may be recycled from another position.
        	if(selectionMode.equals("CHECK_BOX"))
        	{
	 	    	if(selectedValues.contains(lov.getValue()))
	        	{
	        		holder.checkBox.setChecked(true);
	        	}
	        	else
	        		holder.checkBox.setChecked(false);
        	}
        	else
        	{
        		if(selectedValues.contains(lov.getValue()))
	        	{
	        		holder.radioButton.setChecked(true);
	        	}
	        	else
	        		holder.radioButton.setChecked(false);
        	}
        }
        
        // Final copy so the anonymous listeners can reach this row's widgets; the listener is
        // replaced on each getView, so a recycled view acts on the value it now shows.
        final ViewHolder clickHolder = holder;
        if(selectionMode.equals("CHECK_BOX"))
        {
		    holder.checkBox.setOnClickListener(new View.OnClickListener()
		    {
		    	public void onClick(View v)
		    	{
		    		// The box has already toggled when onClick runs, so unchecked means the user
		    		// just cleared it. Clearing All empties the selection; clearing any other
		    		// value also drops All, because the set is no longer complete.
		    		if(!clickHolder.checkBox.isChecked())
		    		{  
		    			if(value.equals(context.getResources().getString(R.string.all_values)))
		    				selectedValues.clear();
		    			else
		    			{
		    				if(selectedValues.contains(value))
		    					selectedValues.remove(value);
		    				selectedValues.remove(context.getResources().getString(R.string.all_values));
		    			}
		    		}
		    		else 
		    		{
		    			clickHolder.checkBox.setChecked(true);
		    			//set the done button enable
		    			dialogFragment.enableDoneButton(true);
		    			
		    			// Choosing All rebuilds the list as All followed by every other row's
		    			// value, e.g. [All, A, B].
		    			if(value.equals(context.getResources().getString(R.string.all_values)))
		    			{
		    				selectedValues.clear();
		    				selectedValues.add(value);
		    				addAllSelectedValues();
		    			}
		    			else
		    			{
		    				if(!selectedValues.contains(value))
		    					selectedValues.add(value);
		    			}
		    		}
		    		// The fragment receives the same list reference, and the redraw makes every
		    		// row's check follow the new set.
		    		dialogFragment.setSelectedValues(selectedValues);
		    		notifyDataSetChanged();
		    	}
		   });
        } 
        else
        {
        	  holder.radioButton.setOnClickListener(new View.OnClickListener()
     		  {
		    		public void onClick(View v)
		    		{
		    			// Deselecting a radio follows the same removal rules as the check box
		    			// branch.
		    			if(!clickHolder.radioButton.isChecked())
			    		{  
			    			if(value.equals(context.getResources().getString(R.string.all_values)))
			    				selectedValues.clear();
			    			else
			    			{
			    				if(selectedValues.contains(value))
			    					selectedValues.remove(value);
			    				selectedValues.remove(context.getResources().getString(R.string.all_values));
			    			}
			    			
			    	    	dialogFragment.setSelectedValues(selectedValues);
			    			notifyDataSetChanged();
			    		}
			    		else 
			    		{
			    			// A selected radio replaces the whole selection with this one value;
			    			// the redraw requested here runs after the handler returns, so rows
			    			// read the updated list.
			    			clickHolder.radioButton.setChecked(true);
			    			dialogFragment.enableDoneButton(true);
			    			notifyDataSetChanged();
			    			selectedValues.clear();
			    			selectedValues.add(value);
			    		    dialogFragment.setSelectedValues(selectedValues);
			    		}
		    		}
			   });
        }
        
        return convertView;
    }
    
    /**
     * Caches the row's widget lookups in the view tag so recycled views skip findViewById.
     */
    static class ViewHolder
    {
        CheckBox checkBox;
        TextView textView;
        RadioButton radioButton;
        ImageView  imageView;
        ImageButton imageButton;
    }

    //set the LOV object 
	public void setLOVs(ArrayList<LOV> lovs) {
		this.lovs = lovs;
		setLovValues();
	}

	// collects the selected values under this LOV's path into its selected children.
	private void getSelectedValuesForLov(LOV lov) 
	{
	    // Rebuilt from scratch on each draw so children from an earlier selection do not linger.
	    lov.getSelectedChildren().clear();
	    
		for(String selection : selectedValues)
	    {
	    	// A selection counts as a child when it starts with this path followed by a backslash.
	    	// For example, path "A" matches "A\B".
	    	if(selection.startsWith(lov.getPath()+"\\")) 
	    		lov.addSelectedChild(selection);
	    }
	}

	//adds all the LOV values except the first into the lovValues arraylist.
	private void setLovValues() {
		// Appends without clearing first, so repeated setLOVs calls add to the entries already
		// present.
		for(int index=0; index<lovs.size(); index++)
		{
			lovValues.add(lovs.get(index).getValue());
		}
		
		// Drops the first row's value; an empty row list makes this remove throw
		// IndexOutOfBoundsException.
		lovValues.remove(0);
	}


	/**
	 * Keeps the caller's list itself, so later clicks modify that same list.
	 */
	public void setSelectedValues(ArrayList<String> selectedValues) {
		this.selectedValues = selectedValues;
	}
	
	/**
	 * Starts at 1 to skip the first row; it is called right after the list is cleared and All is
	 * added, so no duplicates arise.
	 */
	private void addAllSelectedValues()
	{
		for(int index=1; index<lovs.size();index++)
		{
			selectedValues.add(lovs.get(index).getValue());
		}
	}
}
