/*
 * Builds a popup menu of action items that opens next to a view or a touch point, with an arrow
 * pointing at the target. The constructor inflates a vertical or horizontal layout through
 * setRootViewId. Each addActionItem call adds one row to the track, or a page seek bar for action
 * id 49, with a separator before every row except the first. A show overload then measures the
 * root view, works out the popup's x, y and arrow position against the screen size, and picks the
 * arrow and the animation before opening the inherited popupWindow. The click and dismiss
 * listeners share mDidAction, and items should be added before show because show measures the
 * content it already holds.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MobiQuickActions extends MobiQuickActionsPopupWindow implements PopupWindow.OnDismissListener {
	/**
	 * Inflated root layout. Each show overload measures it before reading its sizes.
	 */
	private View						mRootView;
	private ImageView					mArrowUp;
	private ImageView					mArrowDown;
	private LayoutInflater				mInflater;
	/**
	 * Row container. Item views and separators are inserted into it at mInsertPos.
	 */
	private ViewGroup					mTrack;

	private OnActionItemClickListener	mItemClickListener;
	private OnDismissListener			mDismissListener;

	/**
	 * Indexed in add order, so an item's index equals the mChildPos value its click listener
	 * captured.
	 */
	private List<MobiQuickActionsItem>		actionItems	= new ArrayList<MobiQuickActionsItem>();

	/**
	 * Set only by a click on a non-sticky item and reset to false by every show, so onDismiss can
	 * tell a click-driven close from any other close.
	 */
	private boolean						mDidAction;

	/**
	 * Count of items added so far. It is also the position reported to the click listener, and a
	 * nonzero value means a separator must precede the next item.
	 */
	private int							mChildPos;
	/**
	 * View index inside mTrack, separators included; for example, the third item lands at index 4,
	 * after two items and two separators.
	 */
	private int							mInsertPos;
	/**
	 * One of the ANIM_ constants. setAnimationStyle has no default branch, so any other value
	 * leaves the window animation unchanged.
	 */
	private int							mAnimStyle;
	private int							mOrientation;
	private  boolean isRTL;
	/**
	 * Cached from the first measurement by show(float, float) or show(View, boolean, boolean).
	 * Zero means not measured yet, and showArrow uses it for right-to-left margins.
	 */
	private int							mRootWidth	= 0;
	/**
	 * Only the scroller matching mOrientation is looked up in setRootViewId.
	 */
	private HorizontalScrollView		mHorScroller;
	private ScrollView					mScroller;

	/**
	 * Zero-based page shown by the seek bar item; the label displays it plus one.
	 */
	private int							mPageNum;
	private SDMLogger sdmLogger;
	private String TAG	; 
	public static final int		HORIZONTAL		= 0;
	public static final int		VERTICAL		= 1;

	public static final int		ANIM_GROW_FROM_LEFT		= 1;
	public static final int		ANIM_GROW_FROM_RIGHT	= 2;
	public static final int		ANIM_GROW_FROM_CENTER	= 3;
	public static final int		ANIM_REFLECT			= 4;
	public static final int		ANIM_AUTO				= 5;
	
	private SeekBar				mPager_seekbar;
	/**
	 * When true, show(View, boolean, boolean) re-centres the popup horizontally over its anchor.
	 */
	private boolean				isSeekBar	= false;


	public MobiQuickActions(Context context) {
		// Defaults to the vertical layout.
		this(context, VERTICAL);
	}

	public MobiQuickActions(Context context, int orientation) {
		super(context);

		this.context = context;
		mOrientation = orientation;
		
		// Read before any arrow is placed; showArrow uses it to choose between a left and a right
		// margin.
		isRTL=UIUtility.isRTL(context);
		TAG = context.getPackageName() + "." + getClass().getName() +" :::: ";
		sdmLogger = SDMLogger.getInstance(context);
		sdmLogger.i(TAG, "MobiQuickActions");
		// The inflater and mOrientation must both be set before setRootViewId, which uses the
		// inflater and picks the scroller type from the orientation.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int layoutResId = R.layout.quickactions_vertical;

		if (mOrientation == HORIZONTAL) {
			layoutResId = R.layout.quickactions_horizontal;

		}

		setRootViewId(layoutResId);

		// By default the animation is chosen from where the arrow falls on the screen.
		mAnimStyle = ANIM_AUTO;
		mChildPos = 0;
	}

	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		sdmLogger.i("MobiQuickActions.setAnimationStyle(int screenWidth, int requestedX, boolean onTop)","Start...");
		// Left edge of the arrow, taken as requestedX minus half the arrow width.
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;

		switch (mAnimStyle) {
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

		// Splits the screen into quarters. With screenWidth 800 and a 20 px arrow, requestedX 150
		// gives arrowPos 140 ≤ 200, so the popup grows from the left. requestedX 500 gives 490,
		// inside 200..600, so it grows from the centre. Anything at 600 or beyond grows from the
		// right.
		case ANIM_AUTO:
			if (arrowPos <= screenWidth / 4) {
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			} else {
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}

			break;
		}
		sdmLogger.i("MobiQuickActions.setAnimationStyle(int screenWidth, int requestedX, boolean onTop)","End...");
	}

	private void setRootViewId(int id) {
		sdmLogger.i("MobiQuickActions.setRootViewId()","Start...");
		// Inflated without a parent, so the cast requires each layout's root to be a ViewGroup.
		mRootView = (ViewGroup) mInflater.inflate(id, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);

		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);

		if (mOrientation == HORIZONTAL) {
			mHorScroller = (HorizontalScrollView) mRootView.findViewById(R.id.scroller);
		} else {
			mScroller = (ScrollView) mRootView.findViewById(R.id.scroller);
		}

		// Set explicitly because inflating with a null parent drops the root's own layout
		// attributes.
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Hands the root view to the inherited content setter.
		setContentView(mRootView);
		sdmLogger.i("MobiQuickActions.setRootViewId()","End...");
	}

	/**
	 * whichArrow should be R.id.arrow_up or R.id.arrow_down, and any other id shows the down
	 * arrow. requestedX is the arrow centre, measured from the popup's left edge.
	 */
	private void showArrow(int whichArrow, int requestedX) {
		sdmLogger.i("MobiQuickActions.showArrow(int whichArrow, int requestedX)","Start...");
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

		// The up arrow's width is used for both arrows.
		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		// The margin is written into the arrow's existing params, so its parent must use margin
		// layout params.
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		
		
		if (isRTL)
		{
			// For right-to-left layouts the margin is counted from the right edge; with mRootWidth
			// 300, requestedX 100 and a 24 px arrow this gives 300 - 100 - 12 = 188.
			param.rightMargin = mRootWidth - (requestedX) - (arrowWidth / 2);
		}
		else
		{
			// For example, requestedX 100 with a 24 px arrow gives a left margin of 88, which
			// centres the arrow on x = 100.
			param.leftMargin = requestedX - (arrowWidth / 2);
		}
		// INVISIBLE rather than GONE, so the hidden arrow still takes up its space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
		sdmLogger.i("MobiQuickActions.showArrow(int whichArrow, int requestedX)","End...");
	}


	public void addActionItem(MobiQuickActionsItem action, Context ctx) {

		// -1 selects the plain separator layout.
		addActionItemwithSepindex(action, ctx, -1);

	}
	
	/**
	 * sepindex is only compared with -1; any other value switches the separator to the hierarchy
	 * variant.
	 */
	public void addActionItemwithSepindex(MobiQuickActionsItem action, Context ctx,int sepindex) {
		sdmLogger.i("MobiQuickActions.addActionItem()","Start...");
		// Added before any view is built, so the list index always matches the mChildPos captured
		// below.
		actionItems.add(action);

		String title = action.getTitle();
		Drawable icon = action.getIcon();
		final int actionId = action.getActionId();
		View container;

		// action id 49 is the page seek bar item
		if (actionId == 49) {
			isSeekBar = true;
			container = (LinearLayout) mInflater.inflate(R.layout.mobi_action_item_seekbar, null);
			mPager_seekbar = (SeekBar) container.findViewById(R.id.page_seekBar);
			mPageNum = action.getcurrentPage();
			 final TextView	pageNumberView = (TextView) container.findViewById(R.id.seekbar_page_number);
			
			 pageNumberView.setText(ctx.getResources().getString(R.string.page));
			final int maxPages = action.getmaxNumPages();
			// Progress runs from 0 to maxPages - 1, and the label adds one; with 10 pages the max
			// is 9, and progress 3 reads "4/10".
			mPager_seekbar.setMax(maxPages-1);
			
			pageNumberView.setText(ctx.getResources().getString(R.string.page) + " " + (mPageNum+1) + "/" + maxPages);
			mPager_seekbar.setProgress(mPageNum);
			mPager_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					try {
						seekBar.setSecondaryProgress(seekBar.getProgress());
						setPageNum(seekBar.getProgress());
						MobiQuickActions.this.dismiss();
					} catch (Exception e) {
						sdmLogger.e("MobiQuickAction.addActionItem()",Arrays.toString(e.getStackTrace()));
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					pageNumberView.setText(ctx.getResources().getString(R.string.page) + " " + (seekBar.getProgress() + 1) + "/" + maxPages);
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (progress == 0) {
						pageNumberView.setText(ctx.getResources().getString(R.string.page) + " 1/" + maxPages);
					} else {
						pageNumberView.setText(ctx.getResources().getString(R.string.page) + " " + (progress + 1) + "/" + maxPages);
					}
				}
			});
		} else {
			int layoutResId = (mOrientation == HORIZONTAL) ? R.layout.quickactions_item_horizontal : R.layout.quickactions_item_vertical;
			container = mInflater.inflate(layoutResId, null);
			ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
			TextView text = (TextView) container.findViewById(R.id.tv_title);

			// A null icon or a null title hides that view instead of leaving it empty.
			if (icon != null) {
				img.setImageDrawable(icon);
			} else {
				img.setVisibility(View.GONE);
			}

			if (title != null) {
				text.setText(title);
			} else {
				text.setVisibility(View.GONE);
			}

			// Captured per item, because mChildPos keeps advancing after this call.
			final int pos = mChildPos;

			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(MobiQuickActions.this, pos, actionId);
					}

					// Sticky items report the click but keep the popup open, and they leave
					// mDidAction unset.
					if (!getActionItem(pos).isSticky()) {
						mDidAction = true;

						// Posted so the popup closes only after the current click dispatch has
						// finished.
						v.post(new Runnable() {
							@Override
							public void run() {
								dismiss();
							}
						});
					}
				}
			});
		}

		container.setFocusable(true);
		container.setClickable(true);

		// No separator goes before the first item of either orientation.
		if (mOrientation == HORIZONTAL && mChildPos != 0) {
			View separator = mInflater.inflate(R.layout.horiz_separator, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if (sepindex != -1)
			{
				separator = mInflater.inflate(R.layout.horiz_separator_hier, null);
				
			}
			separator.setLayoutParams(params);
			separator.setPadding(5, 0, 5, 0);

			// For the second item, mInsertPos 1 places the separator at 1 and the item at 2,
			// leaving mInsertPos at 3.
			mTrack.addView(separator, mInsertPos);
			mInsertPos++;
		}

		if (mOrientation == VERTICAL && mChildPos != 0) {
			View separator = mInflater.inflate(R.layout.vert_separator, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			if (sepindex != -1)
			{
				separator = mInflater.inflate(R.layout.vert_separator_hier, null);
			}
			
			separator.setLayoutParams(params);
			separator.setPadding(5, 5, 5, 5);

			mTrack.addView(separator, mInsertPos);
			mInsertPos++;
		}

		mTrack.addView(container, mInsertPos);

		mChildPos++;
		mInsertPos++;
		sdmLogger.i("MobiQuickActions.addActionItem()","End...");
	}

	public MobiQuickActionsItem getActionItem(int index) {
		// An index outside the list throws IndexOutOfBoundsException.
		return actionItems.get(index);
	}

	
	public int getPageNum() {
		sdmLogger.i("MobiQuickActions.getPageNum()","End...");
		// Reflects the last seek bar stop or setPageNum call; it is zero-based.
		return mPageNum;
	}

	@Override
	public void onDismiss() {
		sdmLogger.i("MobiQuickActions.onDismiss()","Start...");
		// Forwards only closes that did not come from a non-sticky item click, such as an outside
		// touch, the seek bar or a direct dismiss.
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
		sdmLogger.i("MobiQuickActions.onDismiss()","End...");
	}

	public void setAnimStyle(int mAnimStyle) {
		sdmLogger.i("MobiQuickActions.setAnimStyle()","Start...");
		// Takes effect at the next show, where setAnimationStyle reads it.
		this.mAnimStyle = mAnimStyle;
		sdmLogger.i("MobiQuickActions.setAnimStyle()","End...");
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		// Passes this object to the inherited overload that takes the platform listener type, so
		// onDismiss above runs when the window closes.
		setOnDismissListener(this);
		sdmLogger.i("MobiQuickActions.setOnDismissListener()","Start...");
		mDismissListener = listener;
		sdmLogger.i("MobiQuickActions.setOnDismissListener()","End...");
	}

	
	public void setPageNum(int pageNum) {
		sdmLogger.i("MobiQuickActions.setPageNum(int pageNum)","Start...");
		this.mPageNum = pageNum;
		sdmLogger.i("MobiQuickActions.setPageNum(int pageNum)","End...");
	}

	/**
	 * X and Y are truncated to ints and compared with the display size to place the popup around
	 * that point.
	 */
	public void show(float X, float Y) {
		sdmLogger.i("MobiQuickActions.show (float eventX, float eventY)","Start...");
		preShow();
		
		int xPos = 5, yPos, arrowPos;
		
		int xoff=(int) X;
		int yoff=(int) Y;

		// Cleared here so a click from an earlier showing cannot suppress the dismiss listener.
		mDidAction = false;

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final int rootHeight = mRootView.getMeasuredHeight();

		if (mRootWidth == 0) {
			mRootWidth = mRootView.getMeasuredWidth();
		}
		
		final int screenWidth = windowManager.getDefaultDisplay().getWidth();
		final int screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		final int arrowWidth = mArrowUp.getMeasuredWidth();
		final int arrowHeight = mArrowDown.getMeasuredHeight();
		//determine whether the popup window should be displayed beyond the right edge, exceeding the screen dimension
		if (xoff + mRootWidth <= screenWidth) {
			if (xoff > mRootWidth) {
				xPos = xoff - (mRootWidth / 2);
				arrowPos = xoff - xPos;
			} else {
				
				if (xoff < arrowWidth) {
					arrowPos = arrowWidth / 2;
				} else if (xoff <= mRootWidth && xoff > mRootWidth - (arrowWidth / 2)) {
					arrowPos = xoff - (arrowWidth / 2);
					xPos = (arrowWidth / 2);
				} else {
					arrowPos = xoff;
				}
			}
		} else {
			// The popup does not fit. With screen 800, root 300 and arrow 20, xoff 790 lies inside
			// the last arrow width, giving xPos 500 and arrowPos 285. xoff 650 falls to the last
			// branch, giving arrowPos 150 and xPos 500.
			xPos = (screenWidth - arrowWidth);
			if (xoff > xPos && xoff < screenWidth) {
				arrowPos = mRootWidth - (arrowWidth / 2) - 5;
				xPos = screenWidth - mRootWidth;
			} else if (xoff > screenWidth - mRootWidth && xoff < screenWidth - mRootWidth + (arrowWidth / 2)) {
				// The point sits just past the right-aligned popup's left edge, so the popup moves
				// further left by arrowShift to keep the arrow inside it.
				final int arrowShift = arrowWidth - (xoff - (screenWidth - mRootWidth));
				xPos = (screenWidth - mRootWidth) - arrowShift;
				arrowPos = xoff - (screenWidth - mRootWidth) + arrowShift;
			} else {
				arrowPos = xoff - (screenWidth - mRootWidth);
				xPos = (screenWidth - mRootWidth) < 0 ? 0 : (screenWidth - mRootWidth);
			}
		}

		// Room below the point after the arrow. With screen height 1000, yoff 700 and a 20 px
		// arrow this is 280, so onTop is true because more room lies above.
		final int dyTop = screenHeight - yoff - arrowHeight;
		boolean onTop = (yoff > dyTop)?true:false;

		if (onTop) {
			// Too tall to fit above, so the scroller is cut to the space above the arrow and the
			// popup is pinned near the top.
			if (rootHeight > yoff) {
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = yoff - arrowHeight;
				yPos = 15;
			} else {
				yPos = yoff - rootHeight;
			}
		} else {
			yPos = yoff;

			// Too tall to fit below, so the scroller is cut to the room below.
			if (rootHeight > dyTop) {
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				l.height = dyTop;
			}
		}

		// A popup placed above its target points down with the lower arrow, and vice versa.
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), arrowPos);

		// The animation is chosen from the touch x, not from the arrow offset.
		setAnimationStyle(screenWidth, xoff, onTop);

		View mPopUpView = mInflater.inflate(R.layout.quickactions_horizontal, null);
		
		popupWindow.showAtLocation(mPopUpView, Gravity.NO_GRAVITY, xPos, yPos);
		sdmLogger.i("MobiQuickActions.show (float eventX, float eventY)","End...");
	}

	
	public void show(View anchor) {
		// No offset is applied.
		show(anchor, false, false);
	}
	
	/**
	 * Places the popup by the horizontal position X next to the anchor, re-measuring the width on
	 * every call instead of using mRootWidth.
	 */
	public void show(View anchor, float X, float Y) {
		sdmLogger.i("MobiQuickActions.show(View anchor, float X, float Y)","Start...");
		preShow();
		
		int xPos = 5, yPos, arrowPos;
		boolean onTop = true;
		
		int xoff=(int) X;

		mDidAction = false;

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final int rootHeight = mRootView.getMeasuredHeight();
		final int rootWidth = mRootView.getMeasuredWidth();
		final int screenWidth = windowManager.getDefaultDisplay().getWidth();

		final int arrowWidth = mArrowUp.getMeasuredWidth();
		
		//determine whether the popup should display beyond the right edge, exceeding the screen width

		if ((xoff > rootWidth ) && ( xoff > (screenWidth - arrowWidth))) {
				
				arrowPos = rootWidth - (arrowWidth/2) - 5;
				xPos = (screenWidth - rootWidth);
		} 
		else if ((xoff > rootWidth)&&( xoff < ( screenWidth - arrowWidth ) )) {
			 		
				// With screen 800, root 300 and arrow 20, xoff 400 centres the popup: xPos 250,
				// arrowPos 150. xoff 700 right-aligns it: xPos 500, arrowPos 190.
				if (xoff < (screenWidth - rootWidth/2)) {
					xPos = (xoff - (rootWidth/2));
					arrowPos = (xoff - (xoff - (rootWidth/2)));
				}
				else
				{
					
					xPos = (screenWidth - rootWidth);					
					arrowPos = (xoff - (screenWidth - rootWidth) - (arrowWidth/2));
				}
				
			}
		else
		{
				// This covers xoff up to rootWidth, where xPos stays 5 unless the point is within
				// half an arrow of the popup's right end.
				if (xoff <(arrowWidth))
				{	
					arrowPos = ((arrowWidth/2) + 5);
				}
				else if(( xoff <= rootWidth) &&(xoff > (rootWidth-(arrowWidth /2))))
				{
					arrowPos = (xoff - (arrowWidth/2));
					xPos =(arrowWidth/2);
				}
				else
				{
					arrowPos = xoff;
				}	
		}
			
		//determine whether the popup should be displayed above the top of the selected item or below it
		
			onTop = rootHeight < location[1];
				
			if (onTop) {
					
					if (UIUtility.isHoneycombTablet(context)){
						yPos = anchorRect.centerY() - rootHeight;
					}
					else{
						yPos = anchorRect.centerY() - rootHeight;
					}
					
			} else {
					if (UIUtility.isHoneycombTablet(context)){
						yPos = anchorRect.centerY();
					}
					else{
						yPos = anchorRect.centerY();
					}
					
				}
			
			//limit the width of the popup view to the screen when it is wider than the screen
			 
			if(rootWidth > screenWidth){
				
		        ViewGroup.LayoutParams l = mHorScroller.getLayoutParams();
	        	l.width = screenWidth - 20;
			}
			
			// shift the popup to the right on Honeycomb tablets
			if (UIUtility.isHoneycombTablet(context)){
				if (UIUtility.isHoneycombXlargeTablet(context)){
					xPos = xPos + (int)((screenWidth)*0.2);
				}
				else{
					xPos = xPos + (int)((screenWidth)*0.3);
				}
			}
			
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), arrowPos);
		mRootView.setVisibility(View.VISIBLE);
		setAnimationStyle(screenWidth, xoff, onTop);

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		sdmLogger.i("MobiQuickActions.show(View anchor, float X, float Y)","End...");
	}
	
	/**
	 * offSetNeeded moves the popup up and left: by an eighth of the screen in each direction, or
	 * by a fixed 50 by 20 px when largeOffSet is also set. largeOffSet alone has no effect.
	 */
	public void show(View anchor, boolean offSetNeeded, boolean largeOffSet) {
		sdmLogger.i("MobiQuickActions.show (View anchor)","Start...");
		preShow();
		
		mDidAction = false;

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final int rootHeight = mRootView.getMeasuredHeight();

		if (mRootWidth == 0) {
			mRootWidth = mRootView.getMeasuredWidth();
		}
		int offsetXAmount = 0;
		int offsetYAmount = 0;
		final int screenWidth = windowManager.getDefaultDisplay().getWidth();
		final int screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		if (offSetNeeded && !largeOffSet) {
			// For example, an 800 by 1280 screen gives offsets of 100 and 160.
			offsetXAmount = (screenWidth / 4) / 2;
			offsetYAmount = (screenHeight / 4) / 2;
		}
		else if (offSetNeeded && largeOffSet) {
			offsetXAmount = 50;
			offsetYAmount = 20;
		}
		
		//automatically get X coord of popup (top left)
		int xPos, yPos, arrowPos;
		
		// Left-aligned, the popup would cross the right edge, so it is aligned to the anchor's
		// right edge and clamped at 0. With screen 800, anchor left 600, anchor width 100 and root
		// 300, this gives xPos 400 and arrowPos 250.
		if (anchorRect.left + mRootWidth > screenWidth) {
			xPos = anchorRect.left - (mRootWidth-anchor.getWidth());
			xPos = (xPos < 0) ? 0 : xPos;
		} else {
			if (anchor.getWidth() > mRootWidth) {
				xPos = anchorRect.centerX() - (mRootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		arrowPos = anchorRect.centerX() - xPos;
		final int dyTop = anchorRect.top;
		final int dyBottom = screenHeight - anchorRect.bottom;

		// The popup opens on the side of the anchor with more room.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		String anchorType = anchor.getClass().getName();
		
		if (onTop) {
			if (rootHeight > dyTop) {
				// Matches any class whose name contains LinearLayout. Such anchors put the popup's
				// edge at their centre and never resize the scroller.
				if(anchorType.contains("LinearLayout")){
				yPos=anchorRect.centerY()-rootHeight;}
				else{
				yPos=15;
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				// Too tall above: the popup is pinned near the top, and the scroller is cut to the
				// space above minus the anchor's height.
				l.height = dyTop - anchor.getHeight();}
			} else {
				if(anchorType.contains("LinearLayout")){
				yPos=anchorRect.centerY()-rootHeight;}
				else{
				// Overlaps the anchor's top by 5 px.
				yPos=anchorRect.top - rootHeight +5; 
				}
			}
		} else {
			if (anchorType.contains("LinearLayout")){
			yPos=anchorRect.centerY();}
			else{
			yPos = anchorRect.bottom-5;}
			if (rootHeight >= dyBottom) {
				if(!anchorType.contains("LinearLayout")){
				ViewGroup.LayoutParams l = mScroller.getLayoutParams();
				// Space below the anchor, less its height and 5 px.
				int textHeight = dyBottom-(anchorRect.bottom-anchorRect.top)-5;	
				l.height = textHeight;}
			}
		}

		// Offsets are applied after placement, so they shift the popup from its computed spot.
		xPos = xPos - offsetXAmount;
		yPos = yPos - offsetYAmount;
	
        if (isSeekBar)
        {
        	// The seek bar popup is centred on the anchor, then clamped to 0 and finally to the
        	// right edge. Anchor left 100, width 200 and root 300 on an 800 screen give xPos 50
        	// and arrowPos 150. The y offset is kept, plus 5.
        	xPos = Math.max(0, anchorRect.left+anchorRect.width()/2 - mRootWidth/2);
        	xPos = Math.min(xPos, screenWidth - mRootWidth);
        	arrowPos = anchorRect.left+anchorRect.width()/2 - xPos;
        	yPos = yPos + 5;
        }
		
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), arrowPos);

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		sdmLogger.i("MobiQuickActions.show (View anchor)","End...");
	}
	
	/**
	 * Listener for item click
	 *
	 */
	public interface OnActionItemClickListener {
		/**
		 * pos is the item's zero-based order of addition, and actionId comes from its
		 * MobiQuickActionsItem.
		 */
		public abstract void onItemClick(MobiQuickActions source, int pos, int actionId);
	}

	/**
	 * Listener for window dismiss
	 *
	 */
	public interface OnDismissListener {
		/**
		 * Called through onDismiss only when the popup closes without a non-sticky item click.
		 */
		public abstract void onDismiss();
	}


}
