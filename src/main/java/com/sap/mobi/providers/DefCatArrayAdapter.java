/*
 * Feeds a list of categories to a list view and lets the user pick at most one of them, with one
 * check box per row. The rows come from setCategories and the current choice from
 * setSelectedCategories. getView marks a row checked when its Cuid equals the chosen category's
 * Cuid. A click on a box either swaps or clears the choice, then calls notifyDataSetChanged so
 * every row redraws with at most one box checked.
 */
package com.sap.mobi.providers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.ui.DefaultCatListFragment;

import java.util.ArrayList;

public class DefCatArrayAdapter extends BaseAdapter{


	private FragmentActivity activity = null;
	private long connId = -1;
	
	private final LayoutInflater myInflater;

	 private ArrayList<CategoryInfo> catList;
	private  CategoryInfo selectedCategory = null;
	 private DefaultCatListFragment instanceDialog = null;
	 
	public DefCatArrayAdapter(FragmentActivity activity,long connectionId, DefaultCatListFragment dialog)
	 {
		this.activity = activity;
		this.connId = connectionId;
		this.instanceDialog = dialog;
		this.myInflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 }
	
	@Override
	 public int getCount() {
	  // catList stays null until setCategories runs, so that call has to come before the list view
	  // asks for any row.
	  return catList.size();
	 }
	
	public ArrayList<CategoryInfo> getCategories() {
		return this.catList;
	}

	public CategoryInfo getSelectedCategories() {
		return this.selectedCategory;
	}
	
	public void setSelectedCategories(CategoryInfo selCategories) {
		this.selectedCategory = selCategories;
	}
	public void setCategories(ArrayList<CategoryInfo> catList) {
		this.catList = catList;
	}
	
	@Override
	 public Object getItem(int position) {
	  return catList.get(position);
	 }
	@Override
	 public long getItemId(int position) {
	  // Row ids are plain positions, so an id does not follow a category when the list is
	  // reordered or replaced.
	  return position;
	 }
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		EditRowViewHolder holder = null;
		final CategoryInfo item = (CategoryInfo) getItem(position);

		// A recycled row keeps its holder in its tag, so the findViewById lookups run only once
		// for each inflated row.
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.category_edit_row_item, null);
			holder = new EditRowViewHolder();
			// create layout objects
			holder.categname = (TextView) convertView.findViewById(R.id.categTitle);
			holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.categIcon = (ImageView) convertView.findViewById(R.id.categIcon);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.deleteIcon);
			convertView.setTag(holder);

		} else {

			holder = (EditRowViewHolder) convertView.getTag();
			
		}

		// remove listeners for delete button and textview view

		holder.deleteIcon.setOnClickListener(null);		

		// remove listener for category name text view
		holder.categname.setOnClickListener(null);

		// reset state of layout items
		holder.categname.setEnabled(true);		
		holder.categname.setClickable(false);
		holder.deleteIcon.setVisibility(View.GONE);
		holder.check.setVisibility(View.VISIBLE);
		convertView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_selector));
		// apply style based on category type
		holder.categname.setTextColor(activity.getResources().getColor(
				R.color.grey));
		holder.categIcon.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.personal_category));
		holder.categname.setTextColor(this.activity.getResources().getColor(
				R.color.dimgrey));
		// Corporate categories get the disabled corporate icon, while every other type keeps the
		// personal icon set just above.
		if(catList.get(position).getType()!=CategoryInfoTableAdapter.CorporateCategory)
			holder.categIcon.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.personal_category));
		else
		{
			holder.categIcon.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.corporate_category_disabled));
		}
		
		boolean isChecked = false;
		if(this.selectedCategory != null){
			// Rows match the chosen category by Cuid, not by object identity, so a selection built
			// from another copy of the same category still checks its row. The chosen category
			// must have a non-null Cuid here.
			if(selectedCategory.getCuid().equals(item.getCuid())){
				isChecked = true;
			}
		}

		if (isChecked){
			holder.check.setChecked(true);
		}else{
			holder.check.setChecked(false);
			
		}

		// A final copy lets the click listener read this row's check box.
		final EditRowViewHolder viewHolder = holder;
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled by the time onClick runs. A checked box means this
				// row was just picked, and it replaces any earlier choice; an unchecked box clears
				// the choice. notifyDataSetChanged then redraws the other rows, which unchecks the
				// row chosen before.
				if (viewHolder.check.isChecked() ) {
					if(selectedCategory != null)
						selectedCategory = null;
					selectedCategory = item;

				} else if(!viewHolder.check.isChecked()){
					selectedCategory = null;
				}
				notifyDataSetChanged();
			
			}
		});
		
		holder.categname.setText(catList.get(position).getName());
	    return convertView;
	 }
	
	/**
	 * Caches one row's views so recycled rows skip the lookups. deleteIcon is hidden on every row
	 * this adapter draws.
	 */
	static class EditRowViewHolder {
		public TextView categname;

		public CheckBox check;

		public ImageView categIcon;

		public ImageView deleteIcon;
	} 
}
