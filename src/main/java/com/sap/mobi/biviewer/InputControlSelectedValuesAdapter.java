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
import com.sap.mobi.ui.InputControlSelectedValuesDialogFragment;

import java.util.ArrayList;

/**
 * Lists one LOV's selected values with every row checked. Checking or unchecking a row edits the
 * dialog's combined selection lists.
 */
public class InputControlSelectedValuesAdapter extends BaseAdapter {

	private LayoutInflater l_Inflater;
	ArrayList<String> selectedValues = new ArrayList<String>();
	ArrayList<String> selectedKeys = new ArrayList<String>();
	Context context;
	LOV lov;
	InputControlSelectedValuesDialogFragment dialogFragment;

	public InputControlSelectedValuesAdapter(LOV lov, Context context,
			InputControlSelectedValuesDialogFragment dialogFragment) {

		this.context = context;
		this.dialogFragment = dialogFragment;
		this.lov = lov;
		l_Inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return selectedValues.size();
	}

	@Override
	public Object getItem(int position) {
		return selectedValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The key list may be shorter than the value list. Past its end the row has no key and null is
	 * returned.
	 */
	public Object getKeyItem(int position) {

		if (selectedKeys.size() > position) {
			
			return selectedKeys.get(position);
		}

		return null;
	}

	public ArrayList<String> getSelectedKeys() {
		return selectedKeys;
	}

	public ArrayList<String> getSelectedValues() {
		return selectedValues;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.hier_lov_layout, null);
			// Creates a ViewHolder and store references to the two children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.hier_checkbox);
			holder.textView = (TextView) convertView
					.findViewById(R.id.hier_prompt_value);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the CheckBox
			// and the TextView.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		final String value = (String) getItem(position);
		final String key = (String) getKeyItem(position);
		
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.textView.setText(value);

		// The list only holds selected values, and per-row state is not stored. A recycled row is
		// therefore checked again whenever it is rebound.
		holder.checkBox.setChecked(true);

		final ViewHolder viewHolder = holder;

		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogFragment.getFilter();

				if (viewHolder.checkBox.isChecked()) {

					// Values are added only if absent, so the dialog's list never holds duplicates
					// from this adapter.
					if (!dialogFragment.getAllSelectedValues()
							.contains(value)) {
						dialogFragment.getAllSelectedValues()
								.add(value);
					}

					if (key != null) {

						if (!dialogFragment.getAllSelectedKeys()
								.contains(key))

						{
							dialogFragment.getAllSelectedKeys()
									.add(key);
						}
					}

				} else {
					// remove(Object) drops only the first matching entry. The key is removed by
					// value separately, so the two dialog lists are not kept index-aligned here.
					dialogFragment.getAllSelectedValues().remove(value);

					if (key != null) {
						dialogFragment.getAllSelectedKeys().remove(key);
					}
				}
			}
		});

		return convertView;
	}

	public void setSelectedKeys(ArrayList<String> selectedKeys) {
		this.selectedKeys = selectedKeys;
	}

	public void setSelectedValues(ArrayList<String> selectedValues) {
		this.selectedValues = selectedValues;
	}

	static class ViewHolder {
		CheckBox checkBox;
		TextView textView;
	}
}
