/*
 * Lists the values of one dimension, each with a checkbox read from and written to a
 * value-to-selected map supplied by the caller. Each checkbox click stores the new flag,
 * recomputes the optional "all values" checkbox from the whole map, then calls the activity's
 * loadAllPoi and setZoom, so the context must be a GeoMapActivity.
 */
package com.sap.mobi.geo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sap.mobi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * This class is used to populate the values of dimension names.
 *
 */
public class MapDimensionValueListAdapter extends BaseAdapter
{
	public Context context;
	private ArrayList<String> dimValueList; 
	/**
	 * Keyed by the value strings in dimValueList; a key that is missing or false shows unchecked.
	 */
	private HashMap<String,Boolean> dimDict;
	private ViewHolder holder;
	/**
	 * Assigned by the creator after construction; when null, clicks update only the map.
	 */
	public CheckBox allValuesChkBox;
	
	public LayoutInflater layoutInflater;
	
	public PopupWindow dimensionValuesPopupWindow;
	
	/**
	 * This class is used to populate a single row
	 *
	 */
	private class ViewHolder 
	{
		 TextView itemText;
		 CheckBox itemCheckBox;
	}

	/**
	 * Constructor, responsible for populating the rows with their respective data
	 * @param context
	 * @param dimValueList
	 * @param dimDict
	 */
	public MapDimensionValueListAdapter (Context context, ArrayList<String> dimValueList, HashMap<String,Boolean> dimDict)
	{
		this.dimValueList = dimValueList;
		this.dimDict = dimDict;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount()
	{
		if(dimValueList != null)
		{
			return dimValueList.size(); 
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position)
	{
		return dimValueList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.geomap_dimension_valuelist_row, null);
			holder = new ViewHolder();
			holder.itemText = (TextView) convertView.findViewById(R.id.dimensionValueListItem);
			holder.itemCheckBox = (CheckBox) convertView.findViewById(R.id.dimensionValueCheckbox);
		    
		    convertView.setTag(holder);
		}
		else
		    holder = (ViewHolder) convertView.getTag();
		 
		    String tempDimVal = dimValueList.get(position);
    		holder.itemText.setText(tempDimVal);
		    
		    
		    /////////////////////Assigning checkbox ids for tracking position on reload///////////////
		    holder.itemCheckBox.setId(position);
		    String tempStr = dimValueList.get(position);
		    // The box is checked only for a stored true, so a value absent from the map appears
		    // unchecked.
		    if(dimDict.get(tempStr) == Boolean.TRUE)
		    {
		    	holder.itemCheckBox.setChecked(true);
		    }
		    else
		    {
		    	holder.itemCheckBox.setChecked(false);
		    }
		    
		    /////////////////////Listening to events on checkbox//////////////////////////////////////
		    holder.itemCheckBox.setOnClickListener(new OnClickListener() 
		    {
				@Override
				public void onClick(View v)
				{
					CheckBox tempChkBox = (CheckBox) v;
					// The value is found through the checkbox id rather than a captured position,
					// which stays correct after recycling.
					String dimension = dimValueList.get(tempChkBox.getId()); 
					
					if(tempChkBox.isChecked())
					{
						dimDict.put(dimension, true);
					}
					else
					{
						dimDict.put(dimension, false);
					}
					
					if(allValuesChkBox!= null)
					{
						// The header mirrors the whole map: unchecking any value clears it, and
						// checking the last false value, for example B in {A:true, B:false},
						// checks it.
						if(dimDict.containsValue(false))
						{
							allValuesChkBox.setChecked(false);
						}
						else
						{
							allValuesChkBox.setChecked(true);
						}
					}
					///Reload all the appropriate pois
					((GeoMapActivity)context).loadAllPoi();
					((GeoMapActivity)context).setZoom();
				}
    		});

		    
		return convertView;
	}
}
