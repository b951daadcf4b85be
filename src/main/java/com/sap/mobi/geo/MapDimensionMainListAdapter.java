/*
 * Backs the first-level list of dimensions, with one button per dimension name from the metadata.
 * Tapping a row closes the activity's dimension popup and opens a values popup whose list is
 * driven by MapDimensionValueListAdapter, handing it that dimension's ordered values and its
 * value-to-selected map from dimDict at the same position. The back button and back image each
 * rebuild the first popup with a new instance of this adapter and store it on the activity as
 * mainListAdapter. The "all values" checkbox sets every flag in the map at once, rebinds the value
 * list and calls the activity's loadAllPoi. The context is cast to GeoMapActivity on every click,
 * so it must be one.
 */
package com.sap.mobi.geo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sap.mobi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * This class is used to populate the main list of dimensions i.e., the first level list of dimensions
 *
 */
public class MapDimensionMainListAdapter extends BaseAdapter
{
	public Context context;
	public MapMetaData mapTable;
	private ArrayList<String> dimNameList; 
	/**
	 * One map per dimension, read by the same position as dimNameList; each map holds a value
	 * string and its selected flag.
	 */
	public ArrayList<HashMap<String,Boolean>> dimDict; 
	/**
	 * Shared by all getView calls and only meaningful for the row currently being bound.
	 */
	private ViewHolder holder;
	public LayoutInflater layoutInflater;
	
	/**
	 * Replaced on each row tap; both back handlers dismiss whichever window was assigned last.
	 */
	public PopupWindow dimensionValuesPopupWindow;
		
	/**
	 * This class is used to populate the single row with dimension names.
	 *
	 */
	private class ViewHolder 
	{
	     Button itemButton;		     
	}

	/**
	 * Constructor, responsible for populating the rows with their respective data
	 * @param context
	 * @param mapTable
	 */
	public MapDimensionMainListAdapter (Context context, MapMetaData mapTable)
	{
		this.dimNameList = mapTable.getDimensionNames();
		this.dimDict = mapTable.getDimensionDict();
		this.mapTable = mapTable;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		
		// A null name list yields zero rows instead of an exception.
		if(dimNameList != null)
		{
			return dimNameList.size(); 
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return dimNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null)
		{
			// A null convertView means no row to recycle, so a new row is inflated and its button
			// cached in the holder tag.
			convertView = layoutInflater.inflate(R.layout.geomap_dimension_mainlist_row, null);
			holder = new ViewHolder();
			holder.itemButton = (Button) convertView.findViewById(R.id.dimensionMainListItem);
		    
		    convertView.setTag(holder);
		}
		else
		    holder = (ViewHolder) convertView.getTag();
		 
		Button backToDimensionsButton = ((Button)((Activity)context).findViewById(R.id.mapDimensionButton));
		
		holder.itemButton.setText(dimNameList.get(position));
	    // The listener is reattached on every bind so a recycled button acts on its current
	    // position, captured as final.
	    holder.itemButton.setOnClickListener(new OnClickListener() 
	    {
			@Override
			public void onClick(View v)
			{
				
				/////////////////////////////////Inflating dimension values popup layout///////////////////////////// 	    				
				LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.geomap_dimension_values_popup,(ViewGroup)((Activity)context).findViewById(R.id.DimensionValuePopUpView));
				
				// The width comes from the activity's getmaxDimensionSize, the height wraps its
				// content, and true makes the popup focusable.
				dimensionValuesPopupWindow = new PopupWindow(layout, ((GeoMapActivity) context).getmaxDimensionSize(), LayoutParams.WRAP_CONTENT, true);
				Drawable background = ((Activity) context).getResources().getDrawable(R.drawable.map_dimension_summary_border);
				dimensionValuesPopupWindow.setBackgroundDrawable(background);
				
				/////////////////////////////////Dismissing dimension popup window///////////////////////////////////
				((GeoMapActivity) context).dimensionPopupWindow.dismiss();
				// The first-level popup was dismissed just above, so the values popup takes its
				// place below the same anchor.
				dimensionValuesPopupWindow.setContentView(layout);
				View par = ((GeoMapActivity) context).findViewById(R.id.relativeLayoutSelectedDimension);
				// Anchored under the selected-dimension bar, shifted 5 pixels down, the same spot
				// the first-level popup uses.
				dimensionValuesPopupWindow.showAsDropDown(par,0,5);
					
				////////////////////////Code for checked list and current listview/////////////////////////////
				final ListView dimensionValueList = (ListView) layout.findViewById(R.id.dimensionValueList);
				////Checks for selection
				final MapDimensionValueListAdapter dimensionValueAdapter =  new MapDimensionValueListAdapter (context,mapTable.getDimensionListOrdered().get(position),dimDict.get(position));
				dimensionValueList.setAdapter(dimensionValueAdapter);
				
				Button backButton = (Button) layout.findViewById(R.id.backToDimensionsButton);
				
				ImageView backButtonImageView = (ImageView) layout.findViewById(R.id.backToDimensionsImageView1);
				backButtonImageView.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
		            {
						dimensionValuesPopupWindow.dismiss();
						// Rebuilds the first-level popup with a new adapter over the same mapTable
						// and stores both on the activity, so the next row tap dismisses this new
						// window.
						LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.geomap_dimension_popup_activity,(ViewGroup)((GeoMapActivity)context).findViewById(R.id.DimensionsPopUpView));
						((GeoMapActivity)context).dimensionPopupWindow = new PopupWindow(layout, ((GeoMapActivity) context).getmaxDimensionSize(), LayoutParams.WRAP_CONTENT, true);
						Drawable background = ((GeoMapActivity) context).getResources().getDrawable(R.drawable.map_dimension_summary_border);
						((GeoMapActivity)context).dimensionPopupWindow.setBackgroundDrawable(background);
						((GeoMapActivity)context).dimensionPopupWindow.setContentView(layout);
						View par = ((GeoMapActivity) context).findViewById(R.id.relativeLayoutSelectedDimension);
						((GeoMapActivity)context).dimensionPopupWindow.showAsDropDown(par,0,5);
						
						ListView dimensionList = (ListView) layout.findViewById(R.id.dimensionsNameList);
						((GeoMapActivity)context).mainListAdapter =  new MapDimensionMainListAdapter(context, mapTable);
		            	dimensionList.setAdapter(((GeoMapActivity)context).mainListAdapter);					
		            }
				});
				
				// The back button carries the chosen dimension's name, so the values popup shows
				// which dimension it lists.
				backButton.setText(mapTable.getDimensionNames().get(position));
				backButton.setOnClickListener(new OnClickListener() 
				{
		            public void onClick(View v) 
		            {
		            	dimensionValuesPopupWindow.dismiss();
		            	LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.geomap_dimension_popup_activity,(ViewGroup)((GeoMapActivity)context).findViewById(R.id.DimensionsPopUpView));
		    			((GeoMapActivity)context).dimensionPopupWindow = new PopupWindow(layout, ((GeoMapActivity) context).getmaxDimensionSize(), LayoutParams.WRAP_CONTENT, true);
						Drawable background = ((GeoMapActivity) context).getResources().getDrawable(R.drawable.map_dimension_summary_border);
		    			((GeoMapActivity)context).dimensionPopupWindow.setBackgroundDrawable(background);
		    			((GeoMapActivity)context).dimensionPopupWindow.setContentView(layout);
		    			View par = ((GeoMapActivity) context).findViewById(R.id.relativeLayoutSelectedDimension);
		    			((GeoMapActivity)context).dimensionPopupWindow.showAsDropDown(par,0,5);
		    			
		    			ListView dimensionList = (ListView) layout.findViewById(R.id.dimensionsNameList);
						((GeoMapActivity)context).mainListAdapter =  new MapDimensionMainListAdapter(context, mapTable);
		            	dimensionList.setAdapter(((GeoMapActivity)context).mainListAdapter);

		            }

		        });
				
				CheckBox headerCheckedTextView = (CheckBox) layout.findViewById(R.id.dimensionAllValuesCheckbox);
				
				// Lets the value adapter recompute this header whenever a single value is toggled.
				dimensionValueAdapter.allValuesChkBox = headerCheckedTextView;
				
				HashMap<String,Boolean> tempDimDict = mapTable.getDimensionDict().get(position);
				// The header starts checked only if no flag is false: {A:true, B:false} leaves it
				// unchecked, an empty map checks it, and a null map leaves the layout's default.
				if(tempDimDict != null)
				{
					if(tempDimDict.containsValue(false))
					{
						headerCheckedTextView.setChecked(false);
					}
					else
					{
						headerCheckedTextView.setChecked(true);
					}
				}
		        			       
				headerCheckedTextView.setOnClickListener(new OnClickListener() 
		        { 
					// Kept across clicks of the "all values" checkbox
					MapDimensionValueListAdapter tempAdapter;

		            public void onClick(View v) 
		            { 
		                CheckBox tempView = (CheckBox) v; 
		                HashMap<String,Boolean> tempDict = mapTable.getDimensionDict().get(position);
		                // isChecked already holds the state after the click, and every key is set
		                // to it; for example, unchecking {A:true, B:true} gives {A:false,
		                // B:false}. Putting existing keys is no structural change, so writing
		                // while iterating keySet raises no ConcurrentModificationException.
		                if(tempView.isChecked()) 
		                { 
		                    Set<String> keys = tempDict.keySet();
		                    String tempKey;
		                    for (Iterator<String> i = keys.iterator(); i.hasNext();) 
		                    {
		                    	tempKey = i.next();
		                    	tempDict.put(tempKey, true);
		                    }
		                } 
		                else 
		                {
		                	Set<String> keys = tempDict.keySet();
		                    String tempKey;
		                    for (Iterator<String> i = keys.iterator(); i.hasNext();) 
		                    {
		                    	tempKey = i.next();
		                    	tempDict.put(tempKey, false);
		                    }  
		                }
		                
		            	// This freshly inflated copy is only checked for a dimensionValueList
		            	// view; the new adapter goes onto the list captured from the popup on
		            	// screen, so every row redraws with the updated flags.
		            	LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.geomap_dimension_values_popup,(ViewGroup)((Activity) context).findViewById(R.id.DimensionValuePopUpView));
		            	if(layout != null)
		            	{
		            		ListView listView = (ListView) layout.findViewById(R.id.dimensionValueList);
		            		if(listView != null)
		            		{
		            			tempAdapter = new MapDimensionValueListAdapter (context,mapTable.getDimensionListOrdered().get(position),dimDict.get(position));
		            		}
		            		
		            		tempAdapter.allValuesChkBox = tempView;
		            		dimensionValueList.setAdapter(tempAdapter);
		            	}
		            	
		            	((GeoMapActivity) context).loadAllPoi();
						// Zoom follows only a select-all; clearing every value just reloads.
						if(tempView.isChecked())
						{
							((GeoMapActivity)context).setZoom();
						}
						
		            }
        		});

			}
		});
		    		    
	return convertView;
	}
}
