package com.sap.mobi.utils;

import android.graphics.drawable.Drawable;

/**
 * Data for one popup entry. MobiQuickActions reads icon, title, id, sticky and, for the page seek
 * bar item (action id 49), the page fields.
 */
public class MobiQuickActionsItem {
	private Drawable	mIcon;
	private String		mTitle;
	/**
	 * -1 when no id is given.
	 */
	private int			mActionId	= -1;
	private boolean		selected;
	/**
	 * Defaults to false, so a click closes the popup.
	 */
	private boolean		sticky;
	/**
	 * 0-based page index shown by the seek bar; defaults to 0.
	 */
	private int 		mCurrentPage;
	/**
	 * Page count; the seek bar's maximum is this minus 1.
	 */
	private int 		mMaxNumPages;
	/**
	 * Constructor
	 */
	public MobiQuickActionsItem() {
		// All constructors chain to the three-argument one. A null title or icon hides that view
		// in the item.
		this(-1, null, null);
	}

	/**
	 * Constructor
	 * 
	 * @param icon {@link Drawable} action icon
	 */
	public MobiQuickActionsItem(Drawable icon) {
		this(-1, null, icon);
	}

	/**
	 * Constructor
	 * 
	 * @param actionId Action id of this item
	 * @param icon {@link Drawable} action icon            
	 */
	public MobiQuickActionsItem(int actionId, Drawable icon) {
		this(actionId, null, icon);
	}

	/**
	 * Constructor
	 * 
	 * @param actionId Action id of this item
	 * @param title Title
	 */
	public MobiQuickActionsItem(int actionId, String title) {
		this(actionId, title, null);
	}

	/**
	 * Constructor
	 * 
	 * @param actionId Action id of this item
	 * @param title Action title
	 * @param icon {@link Drawable} action icon                    
	 */
	public MobiQuickActionsItem(int actionId, String title, Drawable icon) {
		mTitle = title;
		mIcon = icon;
		mActionId = actionId;
	}

	/**
	 * Get action id
	 * 
	 * @return Action id 
	 */
	public int getActionId() {
		return mActionId;
	}

	/**
	 * Get action icon
	 * @return  {@link Drawable} action icon
	 */
	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * Get action title
	 * @return Action title
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * is action selected
	 * 
	 * @return boolean true/false
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Check if item is sticky
	 * 
	 * @return true if sticky, false otherwise
	 */
	public boolean isSticky() {
		return sticky;
	}

	/**
	 * Set action id
	 * 
	 * @param id Action id for this action
	 */
	public void setActionId(int id) {
		mActionId = id;
	}

	/**
	 * Set action icon
	 * 
	 * @param icon {@link Drawable} action icon
	 */
	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	/**
	 * Set selected flag;
	 * 
	 * @param selected Flag to indicate the item is selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Set sticky status of button
	 * 
	 * @param sticky true for sticky, pop up sends event but does not disappear
	 */
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	/**
	 * Set action title
	 * 
	 * @param title action title
	 */
	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Set Current Page Number
	 */
	public void setcurrentPage(int page) {
		mCurrentPage = page;
	}
	
	/**
	 * get currentPage Number
	 */
	public int getcurrentPage() {
		return mCurrentPage;
	}
	
	/**
	 * Set Maxpage number
	 */
	public void setmaxNumPages(int numPages) {
		mMaxNumPages = numPages;
	}
	
	/**
	 * Get max number of pages
	 */
	public int getmaxNumPages() {
		return mMaxNumPages;
	}


}
