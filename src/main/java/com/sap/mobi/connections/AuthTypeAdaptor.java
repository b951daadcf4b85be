/*
 * Supplies the rows for a spinner listing authentication type names, drawing both the closed view
 * and the drop-down rows from one list of strings. The drop-down marks one row as selected using a
 * stored position. While that position is -1, the first row is treated as selected and the
 * position becomes 0. setPrePos moves the mark. The selected row gets a checked radio and a blue
 * title; every other row has a dim grey title.
 */
package com.sap.mobi.connections;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sap.mobi.R;

import java.util.List;

public class AuthTypeAdaptor extends ArrayAdapter<String>
{

	private Context context;

	private LayoutInflater inflater = null;

	private List<String> values;

	/**
	 * Position shown as selected in the drop-down; -1 means none has been chosen yet.
	 */
	private int prePos = -1;

	public AuthTypeAdaptor(Context context, int textViewResourceId,
			List<String> values)
	{
		// The list is not handed to the superclass, so the count and the items come only from the
		// overrides below that read values.
		super(context, textViewResourceId);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.values = values;
	}

	@Override
	public int getCount()
	{
		return values.size();
	}

	@Override
	public View getDropDownView(final int position,View convertView,ViewGroup parent) {
		
		// A fresh row is inflated on every call, and convertView is not reused.
		convertView = this.inflater.inflate(R.layout.auth_type_dialog, null);
		TextView tView = ((TextView) convertView.findViewById(R.id.auth_type_name));
		tView.setText(values.get(position));
		tView.setTextColor(context.getResources().getColor(R.color.dimgrey));
		CheckedTextView tView2 = ((CheckedTextView) convertView.findViewById(R.id.img_radio));
		
		if(prePos==-1){
			if(position==0){
				tView2.setChecked(true);
				prePos = position;
				tView.setTextColor(context.getResources().getColor(R.color.title_blue));
			}
		}else if(prePos==position){
			tView2.setChecked(true);
			tView.setTextColor(context.getResources().getColor(R.color.title_blue));
		}else{
			tView2.setChecked(false);
		}
		
		return convertView;
	}

	@Override
	public String getItem(int position)
	{
		return values.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		convertView = this.inflater.inflate(R.layout.spinner_authtype, null);
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(values.get(position));
		tv.setTextColor(Color.BLACK);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		return tv;
	}

	public void setPrePos(int prePos) {
		this.prePos = prePos;
	}

}
