/*
 * Shows LOV rows with a check box when the prompt allows several values, or with a radio button
 * otherwise. A row is marked as chosen using the selectedValues and selectedKeys lists set by the
 * caller. A row counts as chosen when its value is selected and, unless the key list is empty or
 * the row has no row index, its row index is among the keys, so rows with equal text can be told
 * apart. Clicks edit the lists returned by the fragment and toggle its Done button.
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
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.ui.ListOfValuesDialogFragment;

import java.util.ArrayList;

public class ListOfValuesAdapter extends BaseAdapter
{
    ArrayList<LOV> lovs;
    private LayoutInflater inflater;
    Context context;
	/**
	 * When this is null, getView leaves both widgets' visibility and check state untouched.
	 */
	PromptValue promptValue;
	ArrayList<String> selectedValues;
	ArrayList<String> selectedKeys;
	ListOfValuesDialogFragment dialogFragment;
    
	public ListOfValuesAdapter(Context context, PromptValue promptValue, ListOfValuesDialogFragment dialogFragment)
    {
    	// Both lists stay null until their setters run, and getView reads them whenever
    	// promptValue is set, so the setters must come first.
    	this.selectedValues = null;
    	this.selectedKeys = null;
    	this.lovs = new ArrayList<LOV>();
        this.context = context;  
        inflater = LayoutInflater.from(context);
        this.promptValue = promptValue;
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
        return 0;
    }

    public ArrayList<LOV> getLovs()
    {
    	return lovs;
    }
    
    public ArrayList<String> getSelectedKeys()
    {
    	return selectedKeys;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder; 
        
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
        
        
        final LOV lov = (LOV) getItem(position);
        final String  rowIndex =lov.getRowIndex();
        holder.textView.setText(lov.getValue());

        if(promptValue != null && promptValue.isAllowMultiValues()==true)
        {
        	//in case of multiple values we will have to display checkbox
        	holder.checkBox.setVisibility(View.VISIBLE);
	        if(selectedValues.contains(lov.getValue()))
	        {
	        	// For example, with values [East] and keys [3], the East row with index 3 is
	        	// checked and an East row with index 7 is not.
	        	if(selectedKeys.isEmpty()==true || lov.getRowIndex()==null || selectedKeys.contains(lov.getRowIndex()))
	        	{
	        		holder.checkBox.setChecked(true);
	        	}
	        	else
	        		holder.checkBox.setChecked(false);
	        }
	        else
	        	 holder.checkBox.setChecked(false);
        }
        else if(promptValue !=null && promptValue.isAllowMultiValues()==false)
        {   
        	holder.radioButton.setVisibility(View.VISIBLE);
        	if(selectedValues.contains(lov.getValue()))
        	{
        		if(selectedKeys.isEmpty()==true || lov.getRowIndex()==null || selectedKeys.contains(lov.getRowIndex()))
	        	{
        			holder.radioButton.setChecked(true);
	        	}
        	}
        	else
        		holder.radioButton.setChecked(false);
        }
        
        final ViewHolder clickHolder = holder;
        // Both listeners are set on every row, whatever the prompt mode.
        holder.checkBox.setOnClickListener(new View.OnClickListener()
	    {
	    	public void onClick(View v)
	    	{
	    		// The box has already toggled when onClick runs, so unchecked means the user
	    		// removed it; removing the last value of a non-optional prompt disables Done.
	    		if(!clickHolder.checkBox.isChecked())
	    		{  
	    			//checkbox is not selected.
	    			if(promptValue !=null && dialogFragment.getSelectedValues().contains(lov.getValue()))
	    			{
	    				dialogFragment.getSelectedValues().remove(lov.getValue());
	    				// Keys are tracked only for rows with a non-empty row index.
	    				if(rowIndex!=null && !rowIndex.equals(""))
	    				{
	    					dialogFragment.getSelectedKeys().remove(rowIndex);
	    				}
	    			} 
	    			if(promptValue!=null && promptValue.isOptional() == false && dialogFragment.getSelectedValues().size()==0)
	    			{
	    				//set the doneButton enable false.
	    				dialogFragment.enableDoneButton(false);
	    			}
	    		}
	    		else 
	    		{
	    			//enable doneButton
	    			dialogFragment.enableDoneButton(true);
	    			//set selected items to List.
	    			if(!dialogFragment.getSelectedValues().contains(lov.getValue()))
	    			{
	    				dialogFragment.getSelectedValues().add(lov.getValue());
	    			}
	    			if(rowIndex!=null && !rowIndex.equals(""))
	    			{
	    				dialogFragment.getSelectedKeys().add(rowIndex);
	    			}
	    		}
	    	}
	   });
        
        holder.radioButton.setOnClickListener(new View.OnClickListener()
 		  {
	    		public void onClick(View v)
	    		{
	    			
	    			if(!clickHolder.radioButton.isChecked())
		    		{  
		    			// For a non-optional prompt a deselected radio keeps its value in the
		    			// lists; only optional prompts drop it.
		    			if(promptValue!=null && promptValue.isOptional() && dialogFragment.getSelectedValues().contains(lov.getValue()))
		    			{
		    				dialogFragment.getSelectedValues().remove(lov.getValue());
		    				
		    				if(rowIndex!=null && !rowIndex.equals(""))
		    				{
		    					dialogFragment.getSelectedKeys().remove(rowIndex);
		    				}
		    			}
		    			
		    			if(promptValue!=null && promptValue.isOptional() == false && dialogFragment.getSelectedValues().size()==0)
		    			{
		    				dialogFragment.enableDoneButton(false);
		    			}
		    		}
		    		else 
		    		{
		    			dialogFragment.enableDoneButton(true);
		    			if(promptValue!=null)
		    			{
		    				// Single choice: both lists are emptied, then refilled with this value
		    				// and its key if it has one, and the list is redrawn.
		    				dialogFragment.getSelectedValues().clear();
		    				dialogFragment.getSelectedKeys().clear();
		    				dialogFragment.getSelectedValues().add(lov.getValue());
		    				
		    				if(rowIndex!=null && !rowIndex.equals(""))
		    				{
		    					dialogFragment.getSelectedKeys().add(rowIndex);
		    				}
		    				notifyDataSetChanged();
		    			}
		    		}
	    		}
		   });
        
        return convertView;
    }
    
    static class ViewHolder
    {
        CheckBox checkBox;
        TextView textView;
        RadioButton radioButton;
        ImageView  imageView;
        ImageButton imageButton;
    }

    //set the LOV object 
	public void setLOVs(ArrayList<LOV> lovs) 
	{
		this.lovs = lovs;
	}

	
	//set the selected values of the PromptValue.
	public void setSelectedValues(ArrayList<String> selectedValues)
	{
		this.selectedValues = selectedValues;
	}

	//sets the KeyArrayList.
	public void setSelectedKeys(ArrayList<String> selectedKeys) 
	{
		this.selectedKeys = selectedKeys;
	}
}
