/*
 * Builds a vertical popup list of sort, order and filter options, shown either at a touch point or
 * beside an anchor view. The checked state of each option mirrors values held on the MobiContext
 * application object. Callers add items one at a time through addActionItemwithSepindex, which
 * inflates a row per item (text, checkbox or radio), inserts separators between rows into mTrack
 * and wires a click handler. A click writes the new choice back to MobiContext, clears its filter
 * text, notifies the OnActionItemClickListener and, for non-sticky items, posts a dismiss. Items
 * must be added before a show method measures and places the root view; onDismiss forwards to the
 * caller's dismiss listener only when no item action closed the popup.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Popup window that shows the sort and filter options as a vertical list.
 * 
 */
public class SortQuickActions extends MobiQuickActionsPopupWindow implements PopupWindow.OnDismissListener
{
	private View mRootView;
	private ViewGroup mTrack;
	private ScrollView mScroller;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	/**
	 * Same object as the constructor's context, cast to MobiContext; it holds the sort option,
	 * sort order, show-downloaded flag and filter text that the rows read and write.
	 */
	private MobiContext appContext = null;
	/**
	 * One entry per added item, in add order, so an item's index equals the mChildPos it was
	 * created with.
	 */
	private List<MobiQuickActionsItem> actionItems = new ArrayList<MobiQuickActionsItem>();
	/**
	 * Set by a non-sticky item click just before dismissing and reset by each show, so onDismiss
	 * can tell a dismissal caused by an item from any other.
	 */
	private boolean mDidAction;
	private int mPageNum;
	private int mOrientation;
	/**
	 * Count of items added so far; it is also the position reported to the click listener for the
	 * next item.
	 */
	private int mChildPos;
	/**
	 * Index in mTrack where the next view goes; it grows by two for each item that is preceded by
	 * a separator, so it runs ahead of mChildPos.
	 */
	private int mInsertPos;
	private int mAnimStyle;
	/**
	 * Zero means not yet measured; the first show call measures and caches the width, and later
	 * calls reuse it.
	 */
	private int mRootWidth = 0;
	
	private boolean isRTL = UIUtility.isRTL(context);
	
	private LayoutInflater mInflater;

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;
	private String TAG;
	private SDMLogger sdmLogger;

	/**
	 * Constructor for default vertical layout
	 * 
	 * @param context
	 *            Context
	 */
	public SortQuickActions(Context context)
	{
		this(context, VERTICAL);
	}

	/**
	 * Constructor allowing orientation override
	 * 
	 * @param context
	 *            Context
	 * @param orientation
	 *            Layout orientation, can be vertical or horizontal
	 */
	public SortQuickActions(Context context, int orientation)
	{
		super(context);
		this.context = context;
		// Throws ClassCastException unless the given context is a MobiContext.
		appContext = (MobiContext) context;
		mOrientation = orientation;
		
		
		TAG = this.context.getPackageName()+"."+this.getClass().getName()+" :::: ";
		
		sdmLogger = SDMLogger.getInstance(this.context);
		sdmLogger.i(TAG, "MobiQuickActions");

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Must run after mInflater and sdmLogger are set, since setRootViewId uses both.
		setRootViewId(R.layout.sortquickactions_vertical);

		mAnimStyle = ANIM_AUTO;
		mChildPos = 0;
	}

	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop)
	{
		sdmLogger.i("MobiQuickActions.setAnimationStyle(int screenWidth, int requestedX, boolean onTop)", "Start...");
		// ANIM_AUTO, the constructor's default, and any other unlisted value match no case, so the
		// popup's animation style is left unchanged.
		switch (mAnimStyle)
		{
		case ANIM_GROW_FROM_LEFT:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;
		case ANIM_GROW_FROM_RIGHT:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_REFLECT:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
			break;

		}
		sdmLogger.i("MobiQuickActions.setAnimationStyle(int screenWidth, int requestedX, boolean onTop)", "End...");
	}

	/**
	 * Set root view.
	 * 
	 * @param id
	 *            Layout resource id
	 */
	private void setRootViewId(int id)
	{
		sdmLogger.i("MobiQuickActions.setRootViewId()", "Start...");
		mRootView = (ViewGroup) mInflater.inflate(id, null);
		// mTrack receives the item rows and separators; mScroller is the view whose height the
		// show methods shrink when the list would not fit.
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mScroller = (ScrollView) mRootView.findViewById(R.id.scroller);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);
		sdmLogger.i("MobiQuickActions.setRootViewId()", "End...");
	}

	/**
	 * Add action item
	 * 
	 * @param action
	 *            {@link MobiQuickActionsItem}
	 */
	public void addActionItem(MobiQuickActionsItem action, Context context)
	{
		// A Sepindex of -1 selects the plain separator layout for the separator placed before this
		// item.
		addActionItemwithSepindex(action, context,-1);
		
	}
	
	public void addActionItemwithSepindex(MobiQuickActionsItem action, Context context,int Sepindex)
	{
		sdmLogger.i("MobiQuickActions.addActionItem()", "Start...");
		
		
		
		actionItems.add(action);

		String title = action.getTitle();

		View container;
		
		final int actionId = action.getActionId();

		// 62 and 63 are plain text items
		if (actionId == 62 || actionId == 63)
		{
			container = mInflater.inflate(R.layout.quickactions_textitem_vertical, null);
			TextView tv = (TextView) container.findViewById(R.id.tv_title);
		
			if (title != null)
			{
				tv.setText(title);
			}
			else
			{
				// A text row with a null title hides its TextView rather than showing empty text.
				tv.setVisibility(View.GONE);
			}
		}
		// 64 is the "show downloaded" checkbox
		else if (actionId == 64)
		{
			
			container = mInflater.inflate(R.layout.quickactions_checkbox_vertical, null);
			BaseConnection connDtl = appContext.getConnDtl();
			SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			CheckedTextView checkBox = (CheckedTextView) container.findViewById(R.id.img_checkbox);
			Boolean showDownloaded= appContext.getShowDownloaded();
			boolean	workOffline = sharedpreferences.getBoolean("work_offline", false);
			TextView tv = (TextView) container.findViewById(R.id.tv_title);
			String titletext = context.getResources().getString(R.string.show_downloaded); 
			
			
			tv.setText(titletext);
			// The row is enabled only when the work_offline preference is false and MobiContext
			// has connection details; otherwise it is disabled and drawn in grey, while its
			// checkbox still reflects the stored flag.
			if (!workOffline && connDtl != null){ 
				container.setEnabled(true);
				checkBox.setEnabled(true);
				tv.setTextColor(context.getResources().getColor(R.color.dimgrey));
				
			}else{ 
				container.setEnabled(false);
				tv.setTextColor(context.getResources().getColor(R.color.grey));
				checkBox.setEnabled(false); 
			}
			if(showDownloaded)
			{
				checkBox.setChecked(true);
			}
			else
			{
				checkBox.setChecked(false);
				
			}
			
		
			
			// Captured now because mChildPos keeps changing; it indexes this item in actionItems
			// and is reported to the listener.
			final int position = mChildPos;

			container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// Toggles the show-downloaded flag based on its stored value, not on the
					// checkbox, and keeps the checkbox in step with it.
					Boolean showDownloaded = appContext.getShowDownloaded();
					CheckedTextView checkBox = (CheckedTextView) container.findViewById(R.id.img_checkbox);
					if(showDownloaded)
					{
						appContext.setShowDownloaded(false);
						checkBox.setChecked(false);
					}
					else
					{
						appContext.setShowDownloaded(true);
						checkBox.setChecked(true);
					}
					
					// Any active filter text is cleared whenever this option changes.
					appContext.setFilterText(null);
					
					if (mItemClickListener != null)
					{
						mItemClickListener.onItemClick(SortQuickActions.this, position, actionId);
					}
					// Dismissal is posted to the view's queue so it runs after this click handler
					// returns; mDidAction is set first so that onDismiss skips the caller's
					// dismiss listener.
					if (!getActionItem(position).isSticky())
					{
						mDidAction = true;
						v.post(new Runnable()
						{
							@Override
							public void run()
							{
								dismiss();
							}
						});
					}
				}
					


			
			});
		}
		else 
		{
			container = mInflater.inflate(R.layout.quickactions_radioitem_vertical, null);
			CheckedTextView checkBox = (CheckedTextView) container.findViewById(R.id.img_radio);
			TextView tv = (TextView) container.findViewById(R.id.tv_title);
			
			String sortoption	 = appContext.getSortOption();
			Boolean sortorderasc = appContext.getSortOrderAsc(); 
			
				// A row is checked when its action id maps to the stored sort option; for ids 60
				// and 61 the block below then overrides this with the stored order.
				if( sortoption.equals(appContext.mapSortOption(actionId)))
				{
					checkBox.setChecked(true);
				}
				else
				{
					checkBox.setChecked(false);
				}
		
			
			
			// 60 is ascending order, 61 is descending order
			if(sortorderasc)
			{
				// With ascending stored, item 60 is checked and 61 unchecked whatever the mapping
				// gave; with descending stored, the two are reversed.
				if(actionId == 60) { checkBox.setChecked(true);   }
				else if(actionId == 61) {checkBox.setChecked(false); }
				
			}
			else
			{
				if(actionId == 60) { checkBox.setChecked(false);   }
				else if(actionId == 61) {checkBox.setChecked(true); }
				
			}
			
			if (title != null)
			{
				tv.setText(title);
			}
			
			
			final int position = mChildPos;

			container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					
				
					String sortoption	 = appContext.getSortOption();
					Boolean sortorderasc = appContext.getSortOrderAsc(); 
					// Sets MobiDbUtility's sort flag before the listener runs.
					MobiDbUtility.setSort(true);
					CheckedTextView checkBox = (CheckedTextView) container.findViewById(R.id.img_radio);
					TextView tv = (TextView) container.findViewById(R.id.tv_title);
					
							// clear the previously checked radio item
							if(position < 5)
							{
								// Only the first checked radio found is cleared. Items at
								// positions 0 to 4 scan mTrack from the top and later items scan
								// from the bottom, so a click at position 2 clears the topmost
								// checked radio and a click at position 6 clears the bottommost.
								// Children without an img_radio view yield null; the resulting
								// NullPointerException is logged and the scan moves on to the next
								// child.
								for( int i =0; i< mTrack.getChildCount(); i++)
								{
									View dChild = mTrack.getChildAt(i);
									try {
									CheckedTextView childCheckBox =(CheckedTextView) dChild.findViewById(R.id.img_radio);									
									
									if(childCheckBox.isChecked())
									{
										childCheckBox.setChecked(false); 										
										break;
									}
									}catch(NullPointerException e){
										sdmLogger.e(TAG,Arrays.toString( e.getStackTrace()));
									}
									
								}
							}
							else
							{
								// Backward scan for positions 5 and up, starting at the last child
								// of mTrack.
								for( int i =mTrack.getChildCount() - 1; i>=0; i--)
								{
									View dChild = mTrack.getChildAt(i);
									try
									{
									CheckedTextView childCheckBox =(CheckedTextView) dChild.findViewById(R.id.img_radio);									
									if(childCheckBox.isChecked())
									{
										childCheckBox.setChecked(false); 										
										break;
									}
									}
									catch(NullPointerException e)
									{
										sdmLogger.e(TAG,Arrays.toString( e.getStackTrace()));
									}
									
								}
								
								
							}
							

						// The clicked row is checked after the clear, so if the scan unchecked
						// this same row it ends up checked again.
						checkBox.setChecked(true);

						// Ids 60 and 61 change only the order; every other radio id replaces the
						// stored sort option through mapSortOption and leaves the order as it was.
						if(actionId != 60 && actionId != 61)
						{
							appContext.setSortOption(appContext.mapSortOption(actionId)) ;
						}
						
						if(actionId == 60) 
						{ 
							appContext.setSortOrderAsc(true);   
							
						
						}
						else if(actionId == 61) 
						{
							appContext.setSortOrderAsc(false); 
							
						}
						
						appContext.setFilterText(null);
					
						if (mItemClickListener != null)
						{
							mItemClickListener.onItemClick(SortQuickActions.this, position, actionId);
						}
						// Same posted dismissal as the checkbox row; a sticky item leaves the
						// popup open and mDidAction false.
						if (!getActionItem(position).isSticky())
						{
							mDidAction = true;
							v.post(new Runnable()
							{
								@Override
								public void run()
								{
									dismiss();
								}
							});
						}
					
				}
					


			
			});


			
		}
		
		
		

		container.setFocusable(true);
		container.setClickable(true);

		// Separators go only between items in vertical orientation: the first item gets none, and
		// each later item is preceded by one, placed at mInsertPos ahead of its row.
		if (mOrientation == VERTICAL && mChildPos != 0)
		{
			View separator = mInflater.inflate(R.layout.vert_separator, null);
			TextView tv = (TextView) separator.findViewById(R.id.seperator_view);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Any Sepindex other than -1 swaps in the vert_separator_hier layout; the value itself
			// is used only for this test.
			if(Sepindex != -1)
			{
				separator = mInflater.inflate(R.layout.vert_separator_hier, null);
				tv = (TextView) separator.findViewById(R.id.seperator_view);
				
			}
			
			separator.setLayoutParams(params);
			// The separator before the ninth item (mChildPos 8) has its line view set to 2dp high,
			// converted to pixels for the current display.
			if(mChildPos == 8)
			{
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,appContext.getResources().getDisplayMetrics());;
			tv.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, height));
			}
			mTrack.addView(separator, mInsertPos);
			
			
			
			mInsertPos++;
		}

		// The row goes after its separator; both counters then advance.
		mTrack.addView(container, mInsertPos);

		mChildPos++;
		mInsertPos++;
		
		sdmLogger.i("MobiQuickActions.addActionItem()", "End...");
	}

	public MobiQuickActionsItem getActionItem(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside 0 to the item count minus one.
		return actionItems.get(index);
	}

	public int getPageNum()
	{
		sdmLogger.i("MobiQuickActions.getPageNum()", "End...");
		return mPageNum;
	}

	@Override
	public void onDismiss()
	{
		sdmLogger.i("MobiQuickActions.onDismiss()", "Start...");
		// The caller's listener is told only about dismissals that were not caused by a non-sticky
		// item click.
		if (!mDidAction && mDismissListener != null)
		{
			mDismissListener.onDismiss();
		}
		sdmLogger.i("MobiQuickActions.onDismiss()", "End...");

	}

	/**
	 * Set animation style
	 * 
	 * @param mAnimStyle
	 *            animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int mAnimStyle)
	{
		sdmLogger.i("MobiQuickActions.setAnimStyle()", "Start...");
		this.mAnimStyle = mAnimStyle;
		sdmLogger.i("MobiQuickActions.setAnimStyle()", "End...");
	}

	/**
	 * Set listener on an item is clicked
	 * 
	 * @param listener
	 *            OnActionItemClickListener
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		mItemClickListener = listener;
	}

	/**
	 * Set listener on window dismissed
	 * 
	 * @param listener
	 * 
	 */
	public void setOnDismissListener(OnDismissListener listener)
	{
		// this is passed as a PopupWindow.OnDismissListener, so the call resolves to an inherited
		// overload, not to this method.
		setOnDismissListener(this);

		sdmLogger.i("MobiQuickActions.setOnDismissListener()", "Start...");
		mDismissListener = listener;
		sdmLogger.i("MobiQuickActions.setOnDismissListener()", "End...");
	}

	public void setPageNum(int pageNum)
	{
		sdmLogger.i("MobiQuickActions.setPageNum(int pageNum)", "Start...");
		mPageNum = pageNum;
		sdmLogger.i("MobiQuickActions.setPageNum(int pageNum)", "End...");
	}

	/**
	 * Shows the popup at x, y on the window of parent; the application context this class holds
	 * has no window of its own.
	 */
	public void show(float x, float y, View parent)
	{
		sdmLogger.i("MobiQuickActions.show (float eventX, float eventY)", "Start...");
		preShow();

		int xPos, yPos;

		xPos = (int) x;
		yPos = (int) y;

		// Cleared on each show so that a dismissal without an item click reaches mDismissListener.
		mDidAction = false;

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = mRootView.getMeasuredHeight();

		if (mRootWidth == 0)
		{
			mRootWidth = mRootView.getMeasuredWidth();
		}

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// automatically get X coord of popup (top left)
		int popupX = 5;
		// When the popup would overflow the right edge and the touch lies within the last
		// mRootWidth pixels, the popup is mirrored to the left of that strip. For example, with
		// screenWidth 1080, mRootWidth 400 and x 900, temp is 680, diff is 220 and popupX is 460.
		// A touch at or beyond screenWidth keeps popupX equal to x.
		if ((xPos + mRootWidth) > screenWidth)
		{
			int temp = screenWidth - mRootWidth;
			if (xPos > screenWidth && xPos < screenWidth)
			{
				popupX = screenWidth;
			}
			else if (xPos > temp && xPos < screenWidth)
			{
				int diff = xPos - (screenWidth - mRootWidth);
				popupX = (screenWidth - mRootWidth) - diff;
			}
			else if (xPos < 0)
			{
				popupX = 0;
			}
			else
			{
				popupX = xPos;
			}
		}
		else
		{
			// When the popup fits and x exceeds its width, the popup is centred on x (x 500 with
			// width 400 gives 300); otherwise it stays at 5.
			if (xPos > mRootWidth)
			{
				popupX = xPos - (mRootWidth / 2);
			}
		}

		int spaceBelow = screenHeight - yPos;
		// Opens above the touch point when more of the screen lies above it than below.
		boolean onTop = (yPos > spaceBelow) ? true : false;

		if (onTop)
		{
			// If the popup is too tall for the space above, the scroller is capped at yPos pixels
			// and the popup is pinned near the top at 15; otherwise its bottom edge sits at the
			// touch point.
			if (rootHeight > yPos)
			{
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = yPos;
				yPos = 15;
			}
			else
			{
				yPos = yPos - rootHeight;
			}
		}
		else
		{
			// Below the point, only the scroller height is capped to the space left; yPos stays at
			// the touch point.
			if (rootHeight > spaceBelow)
			{
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = spaceBelow;
			}
		}

		setAnimationStyle(screenWidth, xPos, onTop);
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, popupX, yPos);
		sdmLogger.i("MobiQuickActions.show (float eventX, float eventY)", "End...");
	}

	/**
	 * Anchored placement with no tablet offset.
	 */
	public void show(View anchor)
	{
		show(anchor,false, false);

	}
	/**
	 * Places the popup at a fixed horizontal margin rather than from the anchor's x, since X only
	 * goes to setAnimationStyle. It opens above the anchor's centre when the anchor's top exceeds
	 * the popup height, otherwise downward from that centre, and is shown 18 pixels lower than
	 * computed.
	 */
	public void show(View anchor, float X, float Y)
	{
		sdmLogger.i("MobiQuickActions.show(View anchor, float X, float Y)", "Start...");
		preShow();

		mDidAction = false;

		int xPos, yPos;
		int XoffSet;
		XoffSet = (int) X;
		
		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();
		int rootWidth = mRootView.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		


		final boolean onTop = anchorRect.top > rootHeight ? true : false;
		if (onTop)
		{
			if (UIUtility.isHoneycombTablet(context))
			{
				yPos = anchorRect.centerY() -rootHeight;
			}
			else
			{
				yPos = anchorRect.centerY() -rootHeight;
			}
		}
		else
		{
			if (UIUtility.isHoneycombTablet(context))
			{
				yPos = anchorRect.centerY() ;
			}
			else
			{
				yPos = anchorRect.centerY() ;
			}
			
		}
		mRootView.setVisibility(View.VISIBLE);
		setAnimationStyle(screenWidth, XoffSet, onTop);
		
		// In right-to-left layouts the popup sits 40 pixels from the left edge, or at 0 if its
		// width plus that margin exceeds the screen. Otherwise its right edge is 40 pixels from
		// the screen's right edge; for example, screenWidth 1080 and rootWidth 400 give 640.
		if(isRTL) {
			if( (rootWidth + 40 )> screenWidth)
				xPos=0;
			else
				xPos=40;
		} else {
			xPos=screenWidth - rootWidth - 40;
		}		

		
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos+18);
		sdmLogger.i("MobiQuickActions.show(View anchor, float X, float Y)", "End...");

	}

	/**
	 * Places the popup against the anchor's rectangle in screen coordinates, then shifts it left
	 * and up by the tablet offsets.
	 */
	public void show(View anchor, boolean isTabletOffSet, boolean isTabCentered)
	{
		sdmLogger.i("MobiQuickActions.show (View anchor)", "Start...");
		preShow();

		int xPos, yPos;

		mDidAction = false;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();

		if (mRootWidth == 0)
		{
			mRootWidth = mRootView.getMeasuredWidth();
		}

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int xAdjust = 0;
		int yAdjust = 0;

		// In uncentred tablet mode the offsets are an eighth of the screen size (1280 by 800 gives
		// 160 and 100); centred mode uses a fixed 50 and 20, and otherwise there is no offset.
		// Both are subtracted from the final position.
		if (isTabletOffSet)
		{
			if (!isTabCentered)
			{
				xAdjust = (screenWidth / 4) / 2;
				yAdjust = (screenHeight / 4) / 2;
			}
			else if (isTabCentered)
			{
				xAdjust = 50;
				yAdjust = 20;
			}
		}
		else if (!isTabletOffSet)
		{
			xAdjust = 0;
			yAdjust = 0;
		}

		// automatically get X coord of popup (top left)
		if ((anchorRect.left + mRootWidth) > screenWidth)
		{
			// When the popup would overflow the right edge, its right edge is aligned with the
			// anchor's right edge and clamped at 0. When it fits, a wider anchor centres the popup
			// on itself and a narrower one left-aligns the two.
			xPos = anchorRect.left - (mRootWidth - anchor.getWidth());
			if (xPos < 0)
			{
				xPos = 0;
			}
		}
		else
		{
			if (anchor.getWidth() > mRootWidth)
			{
				xPos = anchorRect.centerX() - (mRootWidth / 2);
			}
			else
			{
				xPos = anchorRect.left;
			}
		}

		int lY = anchorRect.top;
		int uY = screenHeight - anchorRect.bottom;
		// lY is the space above the anchor and uY the space below; the popup opens on the larger
		// side.
		boolean onTop = (lY > uY) ? true : false;

		String controlName = anchor.getClass().getName();

		if (onTop)
		{
			if (rootHeight > lY)
			{
				// Anchors whose class name contains LinearLayout are positioned from their
				// vertical centre, with no scroller capping.
				if (controlName.contains("LinearLayout"))
				{
					yPos = anchorRect.centerY() - rootHeight;
				}
				else
				{
					// When the popup is too tall for the space above a non-LinearLayout anchor, it
					// is pinned at 15 and the scroller is capped at the space above minus the
					// anchor height.
					yPos = 15;
					ViewGroup.LayoutParams l = mScroller.getLayoutParams();
					l.height = lY - anchor.getHeight();
				}
			}
			else
			{
				if (controlName.contains("LinearLayout"))
				{
					yPos = anchorRect.centerY() - rootHeight;
				}
				else
				{
					// Overlaps the anchor's top edge by 5 pixels.
					yPos = anchorRect.top - rootHeight + 5;
				}
			}
		}
		else
		{
			if (controlName.contains("LinearLayout"))
			{
				yPos = anchorRect.centerY();
			}
			else
			{
				// Overlaps the anchor's bottom edge by 5 pixels; if the popup needs at least the
				// space below, the scroller is capped at that space minus the anchor height and 5.
				yPos = anchorRect.bottom - 5;
			}
			if (rootHeight >= uY)
			{
				if (controlName.contains("LinearLayout"))
				{
					yPos = anchorRect.centerY();
				}
				else
				{
					ViewGroup.LayoutParams l = mScroller.getLayoutParams();
					l.height = uY - (anchorRect.bottom - anchorRect.top) - 5;
				}
			}
		}

		xPos = xPos - xAdjust;
		yPos = yPos - yAdjust;

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		sdmLogger.i("MobiQuickActions.show (View anchor)", "End...");

	}

	/**
	 * Listener for item click
	 * 
	 * 
	 */
	public interface OnActionItemClickListener
	{
		/**
		 * pos is the item's index in add order and actionId is its MobiQuickActionsItem id.
		 */
		public abstract void onItemClick(SortQuickActions source, int pos, int actionId);
	}

	/**
	 * Listener for window dismiss
	 * 
	 * 
	 */
	public interface OnDismissListener
	{
		public abstract void onDismiss();
	}
}
