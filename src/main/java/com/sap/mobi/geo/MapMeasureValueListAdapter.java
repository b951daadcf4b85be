/*
 * Lists measure names as buttons, each beside a rounded icon filled with that measure's color,
 * where measureColorList is read at the same position as measureValueList. When the activity's
 * metadata reports an image URL, image data or CA, every icon gets the default background instead.
 * Tapping a row dismisses parentPopupWindow, which the creator must set, and calls the activity's
 * loadAllPoi with that position.
 */
package com.sap.mobi.geo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;

import com.sap.mobi.R;

import java.util.ArrayList;

/**
 * 
 * This class is used to populate the measure values
 *
 */
public class MapMeasureValueListAdapter extends BaseAdapter
{
	public Context context;
	private ArrayList <String> measureValueList;
	/**
	 * Hex colors without a leading '#', and at least as many as measureValueList, since getView
	 * reads both at each position.
	 */
	private ArrayList <String> measureColorList;
	private ViewHolder holder;
	/**
	 * Must be assigned before any row is tapped, because the click handler dismisses it.
	 */
	public PopupWindow parentPopupWindow;
	public LayoutInflater layoutInflater;
		
	/**
	 * This class is used to populate a single row
	 *
	 */
	private class ViewHolder 
	{
	     Button itemButton;		     
	     View itemIconView;		     
	}

	/**
	 * Constructor, responsible for populating the rows with their respective data
	 * @param context
	 * @param measureValueList
	 * @param measureColorList
	 */
	public MapMeasureValueListAdapter (Context context, ArrayList<String> measureValueList, ArrayList <String> measureColorList)
	{
		this.measureValueList = measureValueList;
		this.measureColorList = measureColorList;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount()
	{
		if(measureValueList != null)
		{
			return measureValueList.size(); 
		}
		else
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) 
	{
		return measureValueList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.geomap_measure_valuelist_row, null);
			holder = new ViewHolder();
			holder.itemButton = (Button) convertView.findViewById(R.id.measureValueListItem);
			holder.itemIconView = convertView.findViewById(R.id.measureValueIcon);
		    
		    convertView.setTag(holder);
		}
		else
		{
		    holder = (ViewHolder) convertView.getTag();
		}
		    
		    String colorStr = measureColorList.get(position);
			// The '#' is prepended before parsing, so "FF0000" becomes opaque red; a malformed
			// string makes Color.parseColor throw IllegalArgumentException even when the default
			// background is chosen below.
			int parsedColor = Color.parseColor("#" + colorStr);
			// Eight radii, an x and y pair for each of the four corners, give 20-pixel rounded
			// corners.
			float[] roundedCorners = new float[] {20, 20, 20, 20, 20, 20, 20, 20 };
			ShapeDrawable colorIcon = new ShapeDrawable(new RoundRectShape(roundedCorners ,null, null));
			
			// The icon background is chosen on every bind, so a recycled row shows its new
			// position's color. With image URL, image data or CA present, the default background
			// replaces the per-measure color.
			if(((GeoMapActivity)context).mapTable.getImageType() == MapMetaData.IMAGE_URL 
				|| ((GeoMapActivity)context).mapTable.getImageType() == MapMetaData.IMAGE_DATA 
				|| ((GeoMapActivity)context).mapTable.isCAExists()==true
					)
			{
				Drawable Shape = context.getResources().getDrawable(R.drawable.geo_measure_default_bg);
				Shape.setBounds(20,20,20,20);
				holder.itemIconView.setBackgroundDrawable(Shape);
			}
			else
			{
				colorIcon.getPaint().setColor(parsedColor);
				holder.itemIconView.setBackgroundDrawable(colorIcon);
			}
		    
	    holder.itemButton.setText(measureValueList.get(position));
	    holder.itemButton.setId(position);
	    holder.itemButton.setOnClickListener(new OnClickListener() 
	    {
			@Override
			public void onClick(View v)
			{	
				// The popup is closed first, then the activity reloads for the chosen measure's
				// position.
				parentPopupWindow.dismiss();
				((GeoMapActivity)context).loadAllPoi(position);
				
			}
		});
		    		    
		return convertView;
	}
}
