/*
 * Adapts a flat list of CategoryInfo rows for a drawer list that browses one level of a category
 * tree at a time. setCategories must supply the list before the list view asks for a count, since
 * catList starts null. The nav icon descends into a category and the back icon climbs one level.
 * Both push or pop parentCategoryList, which works as a stack of ancestors, and then call
 * setChildCategories, which refills catList in place from the database and puts the current
 * parent, flagged by setParent(true), at row 0. A plain row click builds an "A / B / C" title from
 * that stack and passes the position to the fragment.
 */
package com.sap.mobi.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.providers.CategoryInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;

import java.util.ArrayList;
import java.util.Collections;

public class NavigationCategoriesArrayAdapter extends BaseAdapter {
    
    private CategoriesListDialogFragment instanceDialog = null;
   	private BrowseTabFragment fragment;
   	
	private FragmentActivity activity;
	/**
	 * Stack of ancestors for the level shown: the last entry is the category whose children are
	 * listed, and earlier entries are its ancestors in order.
	 */
	private ArrayList<CategoryInfo> parentCategoryList = new ArrayList<CategoryInfo>();
	/**
	 * Caches the child views of a recycled row so getView does not repeat findViewById on every
	 * bind.
	 */
	static class RowViewHolder {
		public ImageView cateBackIcon;
		public ImageView cateNavIcon;
		public ImageView categIcon;
		public TextView categname;
		public ImageView seperator1;
		public ImageView seperator2;
	}

	private long connId;
	private final LayoutInflater myInflater;
	/**
	 * The same list object handed in through setCategories; setChildCategories clears and refills
	 * it rather than replacing it.
	 */
	private ArrayList<CategoryInfo> catList;
	private BaseConnection connObj;

	public NavigationCategoriesArrayAdapter(FragmentActivity act, long connId,
			BrowseTabFragment fragment) {
		super();
		this.activity = act;
		this.connObj = ((MobiContext) act.getApplicationContext()).getConnDtl();
		this.connId = connId;
		this.fragment = fragment; 
		myInflater = (LayoutInflater) act.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
  
    /**
     * Rebuilds catList for the level under parentId, where 0 means the top level; isParent is true
     * when descending from the row at pos, and false when going back or resetting.
     */
    private void setChildCategories(int pos, int parentId, boolean isParent) {
		// Selects this connection's categories directly under parentId, excluding any whose
		// Mobile, Secure, featured or MobileDesign column equals 1, and excluding the BI inbox
		// category. parentId is inlined, so 42 gives "... AND Parent=42 AND Id != ?" and 0 gives
		// "Parent is Null". The six whereArgs must stay in the order of the six placeholders.
		String where = "ConnectionId= ? AND Mobile!= ? AND Secure!= ? AND featured!= ? AND MobileDesign!= ?"
				+ " AND "
				+ ((parentId > 0) ? "Parent=" + parentId
						: "Parent is Null") + " AND "
				+ "Id != ?";
		String[] whereArgs = { String.valueOf(connId),
				String.valueOf(1),
				String.valueOf(1),
				String.valueOf(1),
				String.valueOf(1),
				String.valueOf(CategoryInfoTableAdapter.BI_INBOX_CAT_ID) };

		ArrayList <CategoryInfo> categoriesList = MobiDbUtility.readParentCategoryInfo(activity, where,
				"Name ASC",whereArgs);
		// Ids of categories that have server documents, which depend on the fragment's offline
		// flag; only categories in this list are shown below.
		ArrayList<Integer> serverDocsCategoryIdsList = MobiDbUtility
				.getCategoriesListWithServerDocs(activity,fragment.isWorkOffline());

		// Re-sorts by CategoryInfo's own natural ordering after the query's name ordering.
		Collections.sort(categoriesList);
		// Storing the parent category relative to position in the catList.
		CategoryInfo parentCategory = getItem(pos);
		// When not descending into a child, use the last stored parent category.
		if (!isParent && parentCategoryList.size() > 0) {
			// When going back, the header for the new level is the last stacked ancestor; the
			// tapped row is only the old header at position 0.
			parentCategory = parentCategoryList.get(parentCategoryList.size() - 1);
		}
		// parentCategory was read from catList before the clear below, which is why that read
		// comes first. Its flag is reset here and set again only if it becomes the header row.
		parentCategory.setParent(false);
		// Refresh the Category List.
		if (connId > 0 && catList != null) {
			// Clearing rather than replacing keeps the reference given to setCategories pointing
			// at the rows being shown.
			catList.clear();
		}
		// Adding parentCategory as the first category for sub tree.
		if(parentId != 0 || isParent)
		{  
			// A header row is added when descending, or when going back to a non-root level.
			// Returning to the top level (parentId 0, isParent false) lists categories without a
			// header.
			parentCategory.setParent(true);
			catList.add(parentCategory);
		}	
		// Keeps only categories with a positive id that also have server documents. Children of a
		// parent get an indent of 16, used as left padding, and top-level rows get 0.
		for (int i = 0; i < categoriesList.size(); i++) {
			int currentId = categoriesList.get(i).getId();
			if (currentId > 0
					&& serverDocsCategoryIdsList.contains(currentId)) {
				if (parentId > 0) {
					categoriesList.get(i).setIndent(16);
				} else {
					categoriesList.get(i).setIndent(0);
				}
				catList.add(categoriesList.get(i));
			}
		}	
	}  
    
   	/**
   	 * Returns the same instance the adapter renders, so later changes to it show after
   	 * notifyDataSetChanged.
   	 */
   	public ArrayList<CategoryInfo> getCategories() {
		return this.catList;
	}

	@Override
	public int getCount() {
		// catList has no initial value, so this throws a NullPointerException until setCategories
		// has run.
		return catList.size();
	}

	@Override
	public CategoryInfo getItem(int position) {
		return catList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever a level is reloaded.
		return position;
	}

	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		RowViewHolder viewholder;
		final CategoryInfo item = getItem(position);
		// A new row and holder are built only when there is no recycled view; otherwise the holder
		// stored in the tag is reused.
		if (rowView == null) {
			rowView = myInflater.inflate(R.layout.category_header_list_item, null);
			viewholder = new RowViewHolder();
			viewholder.categname = (TextView) rowView
					.findViewById(R.id.listitem_textview);
			viewholder.categIcon = (ImageView) rowView
					.findViewById(R.id.listitem_header_icon);
			viewholder.cateNavIcon = (ImageView) rowView
					.findViewById(R.id.listitem_nav_icon);
			viewholder.cateBackIcon = (ImageView) rowView
					.findViewById(R.id.listitem_back_icon);
			viewholder.seperator1 = (ImageView) rowView
					.findViewById(R.id.next_seperator);
			viewholder.seperator2 = (ImageView) rowView
					.findViewById(R.id.back_seperator);

			rowView.setTag(viewholder);
		} else {
			viewholder = (RowViewHolder) rowView.getTag();
		}

		// Reset first, because a recycled row may still carry the indent of a previous item.
		rowView.setPadding(0, 0, 0, 0);
		// Hide next navigation icon and separator for first category "Home"
		// which is having back navigation icon.Hide back navigation icon and
		// separator for other category list items.
		if (position == 0 && getItem(position).isParent()) {
			viewholder.cateBackIcon.setVisibility(View.VISIBLE);
			viewholder.categIcon.setVisibility(View.GONE);
			viewholder.cateNavIcon.setVisibility(View.GONE);
			viewholder.categname.setPadding(16, 0, 0, 0);
			viewholder.categname.setTypeface(null, Typeface.BOLD);
			viewholder.seperator1.setVisibility(View.GONE);
			viewholder.seperator2.setVisibility(View.VISIBLE);
		} else {
			viewholder.cateBackIcon.setVisibility(View.GONE);
			viewholder.seperator2.setVisibility(View.GONE);
			viewholder.categIcon.setVisibility(View.VISIBLE);
			viewholder.categname.setPadding(0, 0, 0, 0);
			viewholder.categname.setTypeface(null, Typeface.NORMAL);
			// Applies the item's indent (0 or 16, set in setChildCategories) as left padding of
			// the whole row.
			rowView.setPadding(getItem(position).getIndent(), 0, 0, 0);
			// The nav icon shows only when the connection allows subcategories and the database
			// reports children for this id, which is a lookup for each bound row.
			if (connObj != null && connObj.isSubCategoryEnabled(activity.getApplicationContext())
					&& MobiDbUtility.categoryHasChildren(activity.getApplicationContext(),
							getItem(position).getId())) {
				viewholder.cateNavIcon.setVisibility(View.VISIBLE);
				viewholder.seperator1.setVisibility(View.VISIBLE);
			} else {
				viewholder.cateNavIcon.setVisibility(View.GONE);
				viewholder.seperator1.setVisibility(View.GONE);
			}
		}
		// Bind the correct icons to the category list view.
		if (item.getType() != CategoryInfoTableAdapter.CorporateCategory)
			viewholder.categIcon.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.personal_category));
		else
			viewholder.categIcon.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.corporate_category));

		// A category whose cuid equals "samples" shows a localized label instead of its name, and
		// its icon is hidden.
		if (catList.get(position).getCuid().equals("samples")) {

			viewholder.categname
					.setText(activity.getResources().getString(R.string.sample));
			viewholder.categname.setTextColor(activity.getResources().getColor(
					R.color.left_panel_text));
			viewholder.categIcon.setVisibility(View.INVISIBLE);
		} else {
			viewholder.categname.setText(catList.get(position).getName());
			// The row whose id matches the selection stored in MobiContext is checked in the
			// fragment's list view and drawn with the selected colour and icon. Every other row is
			// unchecked, so a recycled row does not keep an old selection.
			if (((MobiContext) activity.getApplicationContext())
					.getCategoryIdForHoneyCombCategoryListView() == item.getId()) {
				fragment.getCategoryListView().setItemChecked(position, true);
				viewholder.categname
						.setTextColor(activity.getResources().getColor(
								R.color.left_panel_selected_text));
				// Bind the correct icons to the category list view.
				if (item.getType() != CategoryInfoTableAdapter.CorporateCategory) {
					viewholder.categIcon.setImageResource(R.drawable.personal_category_selected);
				} else {
					viewholder.categIcon.setImageResource(R.drawable.corporate_category_selected);
				}
			} else {
				fragment.getCategoryListView().setItemChecked(position, false);
				viewholder.categname
						.setTextColor(activity.getResources().getColor(
								R.color.left_panel_text));
				if (item.getType() != CategoryInfoTableAdapter.CorporateCategory) {
					viewholder.categIcon.setImageResource(R.drawable.personal_category);
				} else {
					viewholder.categIcon.setImageResource(R.drawable.corporate_category);
				}
			}
		}
		// On clicking the next navigation icon, setChildCategories method will
		// be called to get the main sub categories.
		viewholder.cateNavIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// When Home tab is having Navigation icon, parent list should
				// be flushed for all the time.
				if (position == 0 && getItem(position).isParent()) {
					parentCategoryList.clear();
					// Loading level 0 with isParent false yields the top level without a header.
					setChildCategories(position, 0, false);
				} else {
					// Pushes the tapped category and makes it the header of its children; tapping
					// A at the top level leaves the stack as [A] and the list as [A, children of
					// A].
					parentCategoryList.add(getItem(position));
					setChildCategories(position, getItem(position).getId(),
							true);
				}
				notifyDataSetChanged();
			}
		});
		// On clicking the back navigation icon, setChildCategories method will
		// be called to get the last sub category level.
		viewholder.cateBackIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Home tab should never be a parent.
				getItem(position).setParent(false);
				if (parentCategoryList.size() > 0) {
					// Pops the current header. For example, stack [A, B] becomes [A] and A's
					// children reload with A as header, while stack [A] becomes empty and the top
					// level reloads.
					parentCategoryList.remove(parentCategoryList.size() - 1);
				}
				int pID = 0;
				if (parentCategoryList.size() > 0) {
					pID = parentCategoryList.get(parentCategoryList.size() - 1)
							.getId();
				}
				setChildCategories(position, pID, false);
				notifyDataSetChanged();
			}
		});
		rowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				TextView tv = (TextView) view
						.findViewById(R.id.listitem_textview);
				ImageView iv = (ImageView) view
						.findViewById(R.id.listitem_header_icon);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.listitem_nav_icon);
				ImageView imageView2 = (ImageView) view
						.findViewById(R.id.listitem_nav_icon);

				// Highlights the tapped row directly on its views; getView applies the stored
				// selection on later binds.
				tv.setTextColor(activity.getResources().getColor(
						R.color.left_panel_selected_text));

				if (getItem(position).getType() != CategoryInfoTableAdapter.CorporateCategory) {
					iv.setImageResource(R.drawable.personal_category_selected);
				} else {
					iv.setImageResource(R.drawable.corporate_category_selected);
				}

				String categoryTitle = "";
				
				//Preparing prefix for categoryTitle
				if (parentCategoryList.size() > 0) {
					// The prefix is every ancestor except the last, plus the last only when a
					// child rather than the header (position 0) was tapped. With stack [A, B],
					// tapping child C gives "A / B / C" and tapping header B gives "A / B".
					for (int i = 0; i < parentCategoryList.size() - 1; i++) {
						categoryTitle += parentCategoryList.get(i).getName()
								+ " / ";
					}
					if (position > 0) {
						categoryTitle += parentCategoryList.get(parentCategoryList.size() - 1).getName()
								+ " / ";
					}
				}

				categoryTitle += catList.get(position).getName();
				// The drawer is closed afterwards through the activity, which requires it to be a
				// HomeActionBarActivity.
				fragment.displayDocsByCategory(position, categoryTitle);
				
				((HomeActionBarActivity) activity).getmDrawerLayout().closeDrawers();
			}
		});

		return rowView;
	}
	
	/**
	 * The adapter keeps this reference and mutates it in setChildCategories.
	 */
	public void setCategories(ArrayList<CategoryInfo> catList) {
		this.catList = catList;
	}
}
