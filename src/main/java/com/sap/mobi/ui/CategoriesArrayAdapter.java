/*
 * Supplies the rows of a category list shown by a CategoriesListDialogFragment, working in one of
 * two modes fixed at construction. In edit mode, personal categories can be renamed through
 * CategoryDialogFragment or deleted through ConfirmationDeleteCategoryFragment. In selection mode
 * each row has a checkbox. Ticking a personal category's box calls the dialog's assignDocument or
 * unAssignDocument and keeps the shared list of selected category ids in step. Corporate
 * categories are shown greyed out, and their checkboxes only reflect whether they are selected.
 * setCategories must be called before the list asks for rows.
 */
package com.sap.mobi.ui;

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
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.providers.CategoryInfoTableAdapter;

import java.util.ArrayList;

public class CategoriesArrayAdapter extends BaseAdapter
{
	private ArrayList<CategoryInfo> catList;
	private final LayoutInflater myInflater;
	private boolean isEdit;
	private FragmentActivity activity;
	/**
	 * Connection id given to the delete confirmation; the rename dialog instead takes the id from
	 * MobiContext's current connection.
	 */
	private long connId;
	/**
	 * Category ids selected in selection mode. It is the dialog's own list, so checkbox changes
	 * here are visible to the dialog; in edit mode it stays null.
	 */
	private ArrayList<String> selectedCategories = null;
	private CategoriesListDialogFragment instanceDialog = null;

	public CategoriesArrayAdapter(FragmentActivity activity, boolean editFlag,
			long connId, CategoriesListDialogFragment cldf)
	{
		this.activity = activity;
		this.isEdit = editFlag;
		this.connId = connId;
		this.instanceDialog = cldf;
		
		if (!isEdit)
		{
			selectedCategories = this.instanceDialog.getSelectedCategories();
		}

		myInflater = (LayoutInflater) activity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches the row's child views on the row view's tag so that recycled rows skip the
	 * findViewById lookups.
	 */
	static class EditRowViewHolder
	{
		public TextView categname;
		public ImageView categIcon;
		public CheckBox check;
		public ImageView deleteIcon;
	}

	/**
	 * @return the categories
	 */
	public ArrayList<CategoryInfo> getCategories()
	{
		return catList;
	}

	@Override
	public int getCount()
	{
		// Requires setCategories to have been called first; catList has no default value.
		return catList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return catList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are list positions, not category ids.
		return position;
	}
	
	public ArrayList<String> getSelectedCategories()
	{
		return selectedCategories;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		final EditRowViewHolder holder;
		View view = convertView;
		final CategoryInfo category = (CategoryInfo) getItem(position);
		if (view == null)
		{

			view = myInflater.inflate(R.layout.category_edit_row_item, null);

			holder = new EditRowViewHolder();

			holder.categname = (TextView) view.findViewById(R.id.categTitle); // category name
			holder.check = (CheckBox) view.findViewById(R.id.checkbox);
			holder.categIcon = (ImageView) view.findViewById(R.id.categIcon); // icon of the category
			holder.deleteIcon = (ImageView) view
					.findViewById(R.id.deleteIcon);

			view.setTag(holder);
		}
		else
		{
			holder = (EditRowViewHolder) view.getTag();
		}

		// Recycled rows may carry listeners and an enabled state from another category, so they
		// are reset before the row's type decides what to enable again.
		holder.deleteIcon.setOnClickListener(null);
		holder.categname.setOnClickListener(null);
		holder.categname.setEnabled(false);
		holder.categname.setClickable(false);

		// Check if the category is personal or corporate (type 2).
		if (catList.get(position).getType() != CategoryInfoTableAdapter.CorporateCategory)
		{
			// If the category type is personal
			// set the text color of the category to dim grey
			view.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.list_selector));

			holder.categname.setTextColor(activity.getResources().getColor(
					R.color.dimgrey));
			holder.categIcon.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.personal_category));

			holder.categname.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					CategoryDialogFragment rn = new CategoryDialogFragment(
							activity, true, catList.get(position), null,
							((MobiContext) activity
									.getApplicationContext()).getConnDtl()
									.getId(), instanceDialog, position );
					rn.show(activity.getSupportFragmentManager(), "CreateCategory");
				}
			});
			// Edit mode: shows the delete icon and makes the name clickable for renaming. The
			// checkbox is not touched here.
			if (isEdit)
			{
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.deleteIcon.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						ConfirmationDeleteCategoryFragment confirmCategoryDeletion = new ConfirmationDeleteCategoryFragment(
								activity, connId, category, position, instanceDialog);
						confirmCategoryDeletion.show(activity
								.getSupportFragmentManager(),
								"deleteCategoriesDailog");
					}
				});
				holder.categname.setEnabled(true);
				holder.categname.setClickable(true);
			}
			else
			{
				holder.check.setVisibility(View.VISIBLE);

				holder.check.setEnabled(true);
				holder.check.setClickable(true);
				holder.check.setFocusable(true);
				
				// The checkbox state is set from selectedCategories on each bind because a
				// recycled row may still show the previous category's state.
				holder.check.setChecked(false);
				
				if (selectedCategories.contains(category.getCuid()))
				{
					holder.check.setChecked(true);
				}
				else
				{
					holder.check.setChecked(false);
				}
				
				final EditRowViewHolder finalHolder = holder;
				
				holder.check.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The UI and the id list change only when they disagree. For example,
						// ticking a box whose id is already listed does nothing, so assignDocument
						// is not called twice for the same category.
						if (finalHolder.check.isChecked() && !selectedCategories.contains(category.getCuid())) {
							
							instanceDialog.assignDocument(category);
							selectedCategories.add(category.getCuid());
							
						}
						else if (!(finalHolder.check.isChecked()) && selectedCategories.contains(category.getCuid())) {
							instanceDialog.unAssignDocument(category);
							selectedCategories.remove(category.getCuid());
						}
						else {
							// Do Nothing
						}
					}
				});
			}
		}
		else
		{
			// If the category type is corporate
			// set the text color of the category to grey since corporate
			// categories cant be edited
			holder.categname.setTextColor(activity.getResources().getColor(
					R.color.grey));
			// Corporate rows are never clickable, and their delete icon stays hidden in both
			// modes.
			holder.categname.setEnabled(false);
			holder.categname.setClickable(false);
			view.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.list_selector));

			holder.categIcon.setBackgroundDrawable(activity
					.getResources()
					.getDrawable(R.drawable.corporate_category_disabled));
			holder.deleteIcon.setVisibility(View.GONE);
			// In selection mode a corporate checkbox is shown but disabled; it only shows whether
			// the category's id is already in the selection.
			if (!isEdit)
			{
				holder.check.setVisibility(View.VISIBLE);
				holder.check.setChecked(false);

				holder.check.setEnabled(false);
				holder.check.setClickable(false);
				holder.check.setFocusable(false);
				
				if (selectedCategories.contains(category.getCuid()))
				{
					holder.check.setChecked(true);
				}
				else
				{
					holder.check.setChecked(false);
				}
			}
		}

		holder.categname.setText(catList.get(position).getName());

		return view;
	}

	/**
	 * @param categories
	 *            the categories to set
	 */
	public void setCategories(ArrayList<CategoryInfo> categories)
	{
		this.catList = categories;
	}
	
	/**
	 * @param categories
	 *            the ids of the selected categories to set
	 */
	public void setSelectedCategories(ArrayList<String> categories)
	{
		this.selectedCategories = categories;
	}

}
