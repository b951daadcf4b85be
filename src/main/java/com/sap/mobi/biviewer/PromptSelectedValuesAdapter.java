/*
 * Lists already-selected prompt values, each with a check box the user can untick. Keys are held
 * in a parallel list matched by position. A row's tick comes from the fragment's
 * getAllSelectedValues, not from this adapter's own list, so unticking removes the value there
 * while the row stays listed. setSelectedValues and setSelectedKeys replace the lists by
 * reference.
 */
package com.sap.mobi.biviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.ui.PromptSelectedValuesDialogFragment;

import java.util.ArrayList;

public class PromptSelectedValuesAdapter extends BaseAdapter
{
    ArrayList<String> selectedValues;
    ArrayList<String> selectedKeys;
    private LayoutInflater inflater; 
    LOV lov;
    Context context;   
    PromptSelectedValuesDialogFragment dialogFragment;
    
    public PromptSelectedValuesAdapter(LOV lov, Context context, PromptSelectedValuesDialogFragment dialogFragment)
    {
    	selectedValues = new ArrayList<String>();
    	selectedKeys = new ArrayList<String>();
        this.context = context;  
        this.dialogFragment = dialogFragment;
        this.lov = lov;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return selectedValues.size();
    }
    
    @Override
    public Object getItem(int position) {
        return selectedValues.get(position);
    }

    /**
     * Keys align with values by index; a shorter key list gives null for the trailing rows, e.g. 3
     * values and 2 keys leave position 2 without a key.
     */
    public Object getKeyItem(int position) {
    	if(selectedKeys.size() > position)
    		return selectedKeys.get(position);
    	else
    		return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
 
    public ArrayList<String> getSelectedKeys()
    {
    	return selectedKeys;
    }
    
    public ArrayList<String> getSelectedValues()
    {
    	return selectedValues;
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder; 
        
        if(convertView == null)
        {
        	// Only the check box and the text are looked up; the layout's other widgets keep their
        	// inflated state.
        	convertView = inflater.inflate(R.layout.hier_lov_layout, null);
        	holder = new ViewHolder();
        	holder.checkBox = (CheckBox)convertView.findViewById(R.id.hier_checkbox);
        	holder.textView = (TextView)convertView.findViewById(R.id.hier_prompt_value);
        	convertView.setTag(holder);
        }
        else
          	holder = (ViewHolder) convertView.getTag();
            
        final String value = (String)getItem(position);
        final String key = (String)getKeyItem(position);
        
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.textView.setText(value);
        //the checkbox is checked while the value is still in the fragment's selected values.     
        holder.checkBox.setChecked(dialogFragment.getAllSelectedValues().contains(value));
        
        final ViewHolder clickHolder = holder;
	    holder.checkBox.setOnClickListener(new View.OnClickListener()
	    {
	    	public void onClick(View v)
	    	{
	    		// Both branches perform identical steps, so the outcome is the same whether or not
	    		// the fragment has a prompt.
	    		if(dialogFragment.getPrompt() == null)
	    		{	
		    		if(!clickHolder.checkBox.isChecked())
		    		{  
		    			//checkbox is not selected.
		    			dialogFragment.getAllSelectedValues().remove(value);
		    			// A row without a key stops after removing its value.
		    			if(key==null)
		    				return;
		    			dialogFragment.getAllSelectedKeys().remove(key);
		    		}
		    		else 
		    		{
		    			//add values into all selected values.
		    			if(!dialogFragment.getAllSelectedValues().contains(value))
		    				dialogFragment.getAllSelectedValues().add(value);
		    			// A value is added once, and a key only when present and not already
		    			// listed, so neither list gains duplicates from a tick.
		    			if(key==null || dialogFragment.getAllSelectedKeys().contains(key))
		    				return;
		    			dialogFragment.getAllSelectedKeys().add(key);
		    		}
	    		}
	    		else
	    		{
	    			if(!clickHolder.checkBox.isChecked())
		    		{  
		    			//checkbox is not selected.
		    			dialogFragment.getAllSelectedValues().remove(value);
		    			if(key==null)
		    				return;
		    			dialogFragment.getAllSelectedKeys().remove(key);
		    		}
		    		else 
		    		{
		    			//add values into all selected values.
		    			if(!dialogFragment.getAllSelectedValues().contains(value))
		    				dialogFragment.getAllSelectedValues().add(value);
		    			if(key==null || dialogFragment.getAllSelectedKeys().contains(key))
		    				return;
		    			dialogFragment.getAllSelectedKeys().add(key);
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
    }

	/**
	 * getCount and getItem follow whatever list was set last.
	 */
	public void setSelectedValues(ArrayList<String> selectedValues) 
	{
		this.selectedValues = selectedValues;
	}

	public void setSelectedKeys(ArrayList<String> selectedKeys) {
		this.selectedKeys = selectedKeys;
	}

}
