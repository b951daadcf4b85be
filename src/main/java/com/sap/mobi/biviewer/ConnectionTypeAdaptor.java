/*
 * A spinner adapter that lists the connection types, taken from the application context, that
 * Utility.isAddConnectionAllowed accepts for the current add or edit mode. The closed spinner
 * shows only the type's name in black; each drop-down row shows name, description and a radio
 * mark. prePos stores which row is marked, and callers keep it in step through setPrePos.
 */
package com.sap.mobi.biviewer;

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
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.ConnectionMetaData;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class corresponds to the custom adapter for the connection type items
 * in spinner
 *
 */
public class ConnectionTypeAdaptor extends ArrayAdapter<ConnectionMetaData> {
	private Context context;
	
	private List<ConnectionMetaData> values = null;
	/**
	 * -1 means no row has been marked yet; getDropDownView then marks the first row.
	 */
	private int prePos = -1;
	private LayoutInflater inflater = null;
	/**
	 * Must be set before the list is filled, because the filter reads it; the constructor does
	 * this in that order.
	 */
	public boolean isEdit = false;

	public ConnectionTypeAdaptor(Context context, int textViewResourceId, boolean isEditFlag) {
		super(context, textViewResourceId);
		this.context = context;
		this.isEdit = isEditFlag;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		populateEnabledConnectionList();
		
	}
	
	/**
	 * This is to populate the enabled connection list
	 */
	private void populateEnabledConnectionList()
	{
		values = new ArrayList<ConnectionMetaData>();
		// The context must be the MobiContext application object, or this cast throws
		// ClassCastException.
		List<ConnectionMetaData> data = ((MobiContext)context).getConTypeMetaData();
		for ( ConnectionMetaData menu : data ) {
			int conType = menu.getType();
			menu.getTypeString();
			//If  menu is allowed to add then add it to the values list
			if (Utility.isAddConnectionAllowed(context, conType, isEdit)) {
				values.add(menu);
			}
		}
	}	

	@Override
	public int getCount(){
		return values.size();
	}
	   
	@Override
	public ConnectionMetaData getItem(int position){
		return values.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}
	
	/**
	 * Returns 0 when no item has the type, which cannot be told apart from a match on the first
	 * item.
	 */
	public int getSelectedPosition (int type) {
		for (int i =0; i< values.size();i++) {
			if (values.get(i).getType() == type) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside the filtered list.
	 */
	public int getSelectedType (int position) {
		return values.get(position).getType();
	}
	   
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		TextView boTypeView = (TextView) inflater.inflate(R.layout.spinner_authtype, null).findViewById(android.R.id.text1);
		boTypeView.setText(values.get(position).getDisplayName());
		boTypeView.setTextColor(Color.BLACK);
		boTypeView.setEllipsize(TextUtils.TruncateAt.END);
		return boTypeView;
	}
	
	@Override	
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		View row = inflater.inflate(R.layout.conn_type_dialog, null);
		
		TextView row1 = ((TextView) row.findViewById(R.id.conn_type_name));
		row1.setText(values.get(position).getDisplayName());
		row1.setTextColor(context.getResources().getColor(R.color.dimgrey));
		
		TextView row2 = ((TextView) row.findViewById(R.id.conn_type_desc));
		row2.setText(values.get(position).getDescription());
		row2.setTextColor(context.getResources().getColor(R.color.text_subheader));
		
		CheckedTextView checkedTextView = (CheckedTextView) row.findViewById(R.id.img_radio);
		// With no stored selection, only row 0 is marked and becomes prePos. Other rows keep the
		// layout's default check state.
		if ( prePos == -1 ) {
			if ( position == 0 ) {
				prePos = position;
				checkedTextView.setChecked(true);
				row1.setTextColor(context.getResources().getColor(R.color.title_blue));
			}
		} else {
			// Once a selection is stored, only the row at prePos is checked and shown in title
			// blue; every other row is unchecked.
			if ( prePos != position ) {
				checkedTextView.setChecked(false);
			} else {
				checkedTextView.setChecked(true);
				row1.setTextColor(context.getResources().getColor(R.color.title_blue));
			}
		}
	  
		// Grey out the entry when a connection of this type already exists
		if(values.get(position).getType() == 4097) {
			// The existence check runs again each time this row is built, with a new database
			// adapter each time.
			ConnectionDbAdapter connDbAdapter = new ConnectionDbAdapter(context);
			if(true == connDbAdapter.doesSUPConnectionExist(4097)){
				row.setOnClickListener(null);
				row1.setTextColor(Color.GRAY);
			}
		}
		return row;
	}

	/**
	 * Lets the caller move the radio mark to the chosen row; passing -1 brings back the default of
	 * marking row 0.
	 */
	public void setPrePos(int prePos) {
		this.prePos = prePos;
	}

}
