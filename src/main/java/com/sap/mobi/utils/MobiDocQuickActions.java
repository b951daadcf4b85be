/*
 * Builds and places a popup that lists actions for a document beside a trigger view, and can also
 * show that document's details. Callers first add items through addActionItem or
 * addActionItemwithSepindex. Each call inflates a row into the track, or a page seek bar for
 * action id 49, and puts a separator before every row after the first. setdocDetails fills the
 * info fields. show then measures the root view, picks a side and a height on screen, places the
 * arrow and opens the window. Row clicks are passed to the registered OnActionItemClickListener,
 * and the chosen seek bar page is kept for getPageNum.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Uses the inherited context, windowManager, popupWindow and preShow. It implements
 * PopupWindow.OnDismissListener so that, once setOnDismissListener registers it, onDismiss can
 * tell a close caused by an action from any other close.
 */
public class MobiDocQuickActions extends MobiQuickActionsPopupWindow 
												implements PopupWindow.OnDismissListener {

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;

	/**
	 * Orientation values tested in addActionItemwithSepindex to choose the row and separator
	 * layouts.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation;

	private View mRootView;
	private SeekBar mPager_seekbar;
	/**
	 * Trigger view passed to show; dismiss resets its background, so it stays null until the first
	 * show.
	 */
	private View view;
	private ViewGroup mTrack;
	private LayoutInflater mInflater;
	/**
	 * Set when a non-sticky row is clicked and cleared by each show; while true, onDismiss does
	 * not forward to mDismissListener.
	 */
	private boolean mDidAction;
	/**
	 * Count of items added so far; it doubles as the position reported to the click listener and
	 * the index into actionItems.
	 */
	private int mChildPos;
	/**
	 * Next child index in mTrack, counting both rows and separators. It starts at 0, so items go
	 * ahead of any children the layout declares in the track.
	 */
	private int mInsertPos;

	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;
	private List<MobiQuickActionsItem> actionItems = new ArrayList<MobiQuickActionsItem>();
	/**
	 * Root width measured on the first show and reused by later calls, so rows added after that
	 * first show do not change the width used for placement.
	 */
	private int mRootWidth = 0;

	int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	
	private ImageView mArrowLeft;
	private ImageView mArrowRight;
	private LinearLayout linear;
	
	/**
	 * Zero-based page index, set from the item when the seek bar is built and from the seek bar
	 * when a drag ends.
	 */
	private int mPageNum;
	private SDMLogger sdmLogger;
	private String TAG;
	public Locale loc;

	/**
	 * Constructor for default vertical layout
	 * 
	 * @param context  Context
	 */
	public MobiDocQuickActions(Context context) {
		// The locale is stored only by this constructor; the two-argument constructor leaves loc
		// null.
		this(context, VERTICAL);
		loc = context.getResources().getConfiguration().locale;
	}

	/**
	 * Constructor allowing orientation override
	 * 
	 * @param context    Context
	 * @param orientation Layout orientation, can be vartical or horizontal
	 */
	public MobiDocQuickActions(Context context, int orientation) {
		super(context);
		this.context = context;
		
		mOrientation = orientation;
		
		TAG = this.context.getPackageName()+"."+this.getClass().getName()+" :::: ";
		sdmLogger = SDMLogger.getInstance(this.context);
		sdmLogger.i(TAG,"MobiQuickActions");
		
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The root is always one of the vertical layouts, picked by text direction; orientation
		// only changes the row and separator layouts.
		setRootViewId(UIUtility.isRTL(this.context) ? R.layout.doc_quickactions_vertical_rtl : R.layout.doc_quickactions_vertical);
		
		mChildPos = 0;
	}
	
	/**
	 * Must run before any item is added, because it assigns mTrack and the arrows that later calls
	 * write into.
	 */
	private void setRootViewId(int rootResId) {
		sdmLogger.i("MobiQuickActions.setRootViewId()", "Start...");
		
		mRootView         = (ViewGroup)mInflater.inflate(rootResId, null);
		mTrack            = (ViewGroup)mRootView.findViewById(R.id.tracks);
		mArrowLeft        = (ImageView)mRootView.findViewById(R.id.arrow_left);
		mArrowRight       = (ImageView)mRootView.findViewById(R.id.arrow_right);
		linear            = (LinearLayout)mRootView.findViewById(R.id.relativelayout_content);
		
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);
		
		sdmLogger.i("MobiQuickActions.setRootViewId()", "End...");
	}
	
	
	/**
	 * Show arrow
	 * 
	 * @param whichArrow arrow type resource id
	 * @param requestedX top margin of the arrow
	 */
	private void showArrow(int whichArrow, int requestedX) {
		// requestedX is used as the arrow's top margin, measured from the popup's top, so the
		// arrow lines up with the trigger view's top edge.
		sdmLogger.i("MobiQuickActions.showArrow(int whichArrow, int requestedX)", "Start...");

		// The arrow that is not chosen is set to GONE, so only one arrow is ever visible.
		final View showArrow  = (whichArrow == R.id.arrow_left) ? mArrowLeft : mArrowRight;
		final View hideArrow  = (whichArrow == R.id.arrow_left) ? mArrowRight : mArrowLeft;

		showArrow.setVisibility(View.VISIBLE);
        showArrow.bringToFront();

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		
		param.topMargin  = requestedX;
		hideArrow.setVisibility(View.GONE);
		
		sdmLogger.i("MobiQuickActions.showArrow(int whichArrow, int requestedX)", "End...");
	}

	/**
	 * Add action item
	 * 
	 * @param actionItem  {@link MobiQuickActionsItem}
	 */
	public void addActionItem(MobiQuickActionsItem actionItem, Context context) {
		// -1 means the plain separator layouts are used.
		addActionItemwithSepindex(actionItem,context,-1);
	}
	
	/**
	 * Any seperatorindex other than -1 switches to the alternate separator layouts; the actual
	 * value is not otherwise read.
	 */
	public void addActionItemwithSepindex(MobiQuickActionsItem actionItem, Context context, int seperatorindex) {
		sdmLogger.i("MobiQuickActions.addActionItem()", "Start...");
		
		// The item is stored before its view is built, so actionItems index n matches the row
		// created when mChildPos was n.
		actionItems.add(actionItem);
		
		String title  = actionItem.getTitle();
		Drawable icon = actionItem.getIcon();
		
		final int  actionId = actionItem.getActionId();
		
		
		// Action id 49 gets a page seek bar instead of an icon and title row, and it has no click
		// listener.
		if(actionId == 49){
			
			LinearLayout container = (LinearLayout)mInflater.inflate(R.layout.mobi_action_item_seekbar, null);
			mPager_seekbar = (SeekBar)container.findViewById(R.id.page_seekBar);
			mPageNum = actionItem.getcurrentPage();
			final TextView pageNumberText = (TextView)container.findViewById(R.id.seekbar_page_number);
			pageNumberText.setText(context.getResources().getString(R.string.page));
			final int maxPages = actionItem.getmaxNumPages();
			
			
			// Progress is zero-based, so for maxPages 10 it runs from 0 to 9, and the label adds
			// one to show 1/10 through 10/10.
			mPager_seekbar.setMax(maxPages-1);

			pageNumberText.setText(context.getResources().getString(R.string.page) + " " +(mPageNum+1)+"/"+maxPages);
			mPager_seekbar.setProgress(mPageNum);
			mPager_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					try {
						seekBar.setSecondaryProgress(seekBar.getProgress());
						setPageNum(seekBar.getProgress());
						dismiss();
					} catch( Exception e ) {
						sdmLogger.e("MobiQuickAction.addActionItem()", Arrays.toString(e.getStackTrace()));
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					pageNumberText.setText(context.getResources().getString(R.string.page) + " " + (seekBar.getProgress()+1) + "/" + maxPages);
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int i,
						boolean fromUser) {

					
					// Both branches build the same text; progress i is shown as i+1 of maxPages.
					if(i == 0) {
						pageNumberText.setText(context.getResources().getString(R.string.page) + " 1/" + maxPages);
					} else {
					pageNumberText.setText(context.getResources().getString(R.string.page) + " " +(i+1)+"/"+maxPages);
					}
				}
			});

			container.setFocusable(true);
			container.setClickable(true);
			// A separator goes before every row except the first. For three items the track gets
			// item, separator, item, separator, item, leaving mChildPos at 3 and mInsertPos at 5.
			if (mOrientation == HORIZONTAL && mChildPos != 0) {
				View separator = mInflater.inflate(R.layout.horiz_separator, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if(seperatorindex != -1)
					separator = mInflater.inflate(R.layout.horiz_separator_hier, null);
				separator.setLayoutParams(params);
				separator.setPadding(5, 0, 5, 0);
				mTrack.addView(separator, mInsertPos);
				mInsertPos++;
			}
			if (mOrientation == VERTICAL && mChildPos != 0) {
				View separator = mInflater.inflate(R.layout.vert_separator, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				if(seperatorindex != -1)
					separator = mInflater.inflate(R.layout.vert_separator_hier, null);
				separator.setLayoutParams(params);
				mTrack.addView(separator, mInsertPos);
				mInsertPos++;
				
			}
			mTrack.addView(container, mInsertPos);
			
			mChildPos++;
			mInsertPos++;
			
		} else {
	
			final View container;
	
			if (mOrientation == HORIZONTAL) {
				container = mInflater.inflate(R.layout.quickactions_item_horizontal, null);
			} else {
				container = mInflater.inflate(R.layout.docquickactions_item_vertical, null);
			}
	
			ImageView img  = (ImageView) container.findViewById(R.id.iv_icon);
			TextView  text = (TextView) container.findViewById(R.id.tv_title);
	
			// A missing icon or title hides its view, so a row can show just text or just an icon.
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
			
			// The position is captured now, so each row keeps the index it had when added.
			final int pos =  mChildPos;
			
			
	
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(MobiDocQuickActions.this, pos, actionId);
					}
					// Sticky items leave the popup open. Others set mDidAction and post dismiss,
					// so the close runs after the click has finished being handled.
					if (!getActionItem(pos).isSticky()) {
						mDidAction = true;
						v.post(new Runnable() {
							public void run() {
								dismiss();
							}
						});
					}
				}
				
			});
	
			container.setFocusable(true);
			container.setClickable(true);
	
			// Same separator rule as the seek bar branch above; keep the two branches in step when
			// changing either one.
			if (mOrientation == HORIZONTAL && mChildPos != 0) {
				View separator = mInflater.inflate(R.layout.horiz_separator, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if(seperatorindex != -1)
					separator = mInflater.inflate(R.layout.horiz_separator_hier, null);
				separator.setLayoutParams(params);
				separator.setPadding(5, 0, 5, 0);
	
				mTrack.addView(separator, mInsertPos);
	
				mInsertPos++;
			}
	
			if (mOrientation == VERTICAL && mChildPos != 0) {
				View separator = mInflater.inflate(R.layout.vert_separator, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				if(seperatorindex != -1)
					separator = mInflater.inflate(R.layout.vert_separator_hier, null);
				separator.setLayoutParams(params);
	
				mTrack.addView(separator, mInsertPos);
	
				mInsertPos++;
			}
	
			mTrack.addView(container, mInsertPos);
	
			mChildPos++;
			mInsertPos++;
		}
		
		sdmLogger.i("MobiQuickActions.addActionItem()", "End...");
	}
	
	@Override
	public void dismiss() {
		// After closing, the trigger view from the last show gets its selector background back;
		// this is skipped before the first show.
		super.dismiss();
		if (view != null  )
			view.setBackgroundResource (R.drawable.home_more_selector);		
	}

	/**
	 * Get action item at an index
	 * 
	 * @param index  Index of item (position from callback)
	 * 
	 * @return  Action Item at the position
	 */
	public MobiQuickActionsItem getActionItem(int index) {
		// Throws IndexOutOfBoundsException for a position that was never added.
		return actionItems.get(index);
	}
	public int getPageNum (){
		sdmLogger.i("MobiQuickActions.getPageNum()", "End...");
		return mPageNum ;
	}
	
	/**
	 * Set listener for action item clicked
	 * 
	 * @param listener  Listener
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}
	@Override
	public void onDismiss() {
		sdmLogger.i("MobiQuickActions.onDismiss()", "Start...");

		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
		sdmLogger.i("MobiQuickActions.onDismiss()", "End...");
	
	}
	public void setAnimStyle(int mAnimStyle) {
		sdmLogger.i("MobiQuickActions.setAnimStyle()", "Start...");
		sdmLogger.i("MobiQuickActions.setAnimStyle()", "End...");
	}
	/**
	 * Set listener for window dismissed. This listener will only be fired if the quicakction dialog is dismissed
	 * by clicking outside the dialog or clicking on sticky item.
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		// Passing this resolves to the overload that takes PopupWindow.OnDismissListener, not to
		// this method, because the class implements that interface rather than the nested one.
		setOnDismissListener(this);
		sdmLogger.i("MobiQuickActions.setOnDismissListener()", "Start...");
		mDismissListener = listener;
		sdmLogger.i("MobiQuickActions.setOnDismissListener()", "End...");
	}
	public void setPageNum(int pageNum) {
		sdmLogger.i("MobiQuickActions.setPageNum(int pageNum)", "Start...");
		mPageNum = pageNum;
		sdmLogger.i("MobiQuickActions.setPageNum(int pageNum)", "End...");
	}
	
	/**
	 * Fills the info panel in the root layout; call it before show so the measured size includes
	 * the filled text.
	 */
	public void setdocDetails(DocumentDetail docDetail) {
		
		((TextView)mRootView.findViewById(R.id.infoview_header_author)).setText(context.getResources().getString(R.string.authored_by));
		((TextView)mRootView.findViewById(R.id.infoview_header_downloaded_date)).setText(context.getResources().getString(R.string.downloaded_at));
		((TextView)mRootView.findViewById(R.id.infoview_header_type)).setText(context.getResources().getString(R.string.type));
		((TextView)mRootView.findViewById(R.id.infoview_header_desc)).setText(context.getResources().getString(R.string.description));		
		((TextView)mRootView.findViewById(R.id.infoview_title)).setText(docDetail.getName());
		
		// The update time is scaled by 1000 before Date uses it, so a stored value of 1000 becomes
		// 1,000,000 milliseconds.
		Date updatedDate =  new Date(docDetail.getUpdateAt().longValue()*1000);
		
		String formatedDate     = "";
		TimeZone timeZone       = TimeZone.getDefault();
		DateFormat dateFormat   = UIUtility.getLongDateFormat(context);
		DateFormat timeFormat   = android.text.format.DateFormat.getTimeFormat(context);
		
		dateFormat.setTimeZone(timeZone);
		timeFormat.setTimeZone(timeZone);
		
		// Both formatters use the default zone, so the text reads as time then date in local time.
		formatedDate = timeFormat.format(updatedDate) + ", " + dateFormat.format(updatedDate);
		
		((TextView)mRootView.findViewById(R.id.infoview_date)).setText(formatedDate);
		((TextView)mRootView.findViewById(R.id.infoview_author)).setText(docDetail.getOwner());
		
		// A null or empty description hides its field instead of showing a blank line.
		if(docDetail.getDesc() == null || docDetail.getDesc().equals("")) {
			((TextView)mRootView.findViewById(R.id.infoview_content)).setVisibility(View.GONE);
		} else {
			((TextView)mRootView.findViewById(R.id.infoview_content)).setText(docDetail.getDesc());

		}
		
		DefaultSettingsParser defaultSettingsParser = DefaultSettingsParser.getInstance(context);
		// The author header and value are hidden together when this settings flag is false.
		if (!defaultSettingsParser.getEffectiveBooleanValue("feature.info.doc.person.enabled")) {
			((TextView)mRootView.findViewById(R.id.infoview_header_author)).setVisibility(View.GONE);
			((TextView)mRootView.findViewById(R.id.infoview_author)).setVisibility(View.GONE);
		}
		
		// A null download time hides both the downloaded date row and the expiry row; otherwise
		// both are filled.
		if(docDetail.getDownloadedAt() != null) {
			try {
				SimpleDateFormat dateFormatter = new SimpleDateFormat("hh:mm, d/MM/yyyy", Locale.getDefault());
				dateFormatter.setTimeZone(timeZone);
				Date downloadedAt = dateFormatter.parse(docDetail.getDownloadedAt());
				
				((TextView)mRootView.findViewById(R.id.infoview_downloaded_date)).setText(timeFormat.format(downloadedAt) + ", " + dateFormat.format(downloadedAt));
				
			} catch (ParseException e) {
				((TextView)mRootView.findViewById(R.id.infoview_downloaded_date)).setText(docDetail.getDownloadedAt());
				sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			}
			((TextView)mRootView.findViewById(R.id.infoview_header_ttl)).setText(context.getResources().getString(R.string.expires_in));
			
			// The context must be a MobiContext here, or the cast throws ClassCastException.
			Date expiresDate = com.sap.mobi.utils.Utility.getExpiryDate(((MobiContext)context).getConnectionActivity(), docDetail);
			Date currentDate = new Date(com.sap.mobi.utils.Utility.removeTimeFromDate(System.currentTimeMillis()).getTimeInMillis());
			if (expiresDate != null) {
				if(expiresDate.compareTo(currentDate) > 0) {
					// Integer division counts whole 24-hour spans, so 36 hours gives 1 and takes
					// the singular label. When the expiry is not after the current date, the field
					// keeps its layout text.
					int diffDays = (int)((expiresDate.getTime() - currentDate.getTime())/(1000 * 60 * 60 * 24));
					String days = null;
					if(diffDays > 1) {
						days = context.getResources().getString(R.string.days);
					} else {
						days = context.getResources().getString(R.string.day);
					}
					((TextView)mRootView.findViewById(R.id.infoview_ttl)).setText(diffDays +" " +days);
				} 
			}
			
		} else {
			((LinearLayout)mRootView.findViewById(R.id.infoview_layout_ttl)).setVisibility(View.GONE);
			((LinearLayout)mRootView.findViewById(R.id.infoview_layout_downloaded_date)).setVisibility(View.GONE);
		}
		
		String type = "";
		
		// Type codes not listed here leave the label empty.
		switch(docDetail.getType()){
		case 1:
			type = context.getResources().getString(R.string.webi_type);
			break;
		case 8:
			type = context.getResources().getString(R.string.hyperlink_type);
			break;
		case 5:
			type = context.getResources().getString(R.string.designstudio_type);
			break;
		case 21:
			type = context.getResources().getString(R.string.pdf_type);
			break;
		case 102:
			type = context.getResources().getString(R.string.lumx_type);
			break;
		case 7:
			type = context.getResources().getString(R.string.dashboard_type);
			break;
		}
		
		((TextView)mRootView.findViewById(R.id.infoview_type)).setText(type);
	}
	
	/**
	 * Show quickactions popup window near anchor view
	 * 
	 * @param anchor : Anchor view
	 */
	public void show (View anchor, View view ,boolean revert) {
		sdmLogger.i("MobiQuickActions.show (View anchor)", "Start...");

		this.view = view;

		preShow();
		
		mDidAction = false;		
		
		int [] location = new int[2];
		int [] anchorLocation = new int[2];
		view.getLocationOnScreen(location);
		anchor.getLocationOnScreen(anchorLocation);
		
		Rect anchorRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
		Rect homerect = new Rect(anchorLocation[0], anchorLocation[1], anchorLocation[0] + anchor.getWidth(), anchorLocation[1] + anchor.getHeight());

		// Properly position the popup window on screen
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();

		if (mRootWidth == 0) {
			mRootWidth = mRootView.getMeasuredWidth();
		}

		// Screen size comes from the inherited windowManager's default display, in pixels.
		int screenWidth  = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		// Determine whether the popup should be left or right aligned
		int xOffset;
		int arrowPos;
		// The popup opens to the right of the view when it fits, with the left arrow; otherwise it
		// opens to the left, clamped at 0, with the right arrow. For example, screen 1080, view
		// right 900 and width 300 give 1200 > 1080, so xOffset becomes view left minus 300.
		if (revert) {
			// Align with anchor in revert mode
			if (anchorRect.left + mRootWidth <= screenWidth) {
				xOffset = anchorRect.right;
				arrowPos = 1;
			} else {
				// In revert mode with right-to-left text, the left-side placement is moved 45dp
				// back toward the view.
				xOffset = ((UIUtility.isRTL(context)) ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics()) : 0) + (anchorRect.left - mRootWidth);
				if(xOffset < 0) {
					xOffset = 0;
				}
				arrowPos = 0;
			}
		} else {
	        // Right-to-left and revert modes test the view's left edge plus the width, while
	        // left-to-right tests the right edge.
	        if (UIUtility.isRTL(context)) {
	            if (anchorRect.left + mRootWidth <= screenWidth) {
	                    xOffset = anchorRect.right;
	                    arrowPos = 1;
	            } else {
	                    xOffset = anchorRect.left - mRootWidth;
	                    if(xOffset < 0) {
	                            xOffset = 0;
	                    }
	                    arrowPos = 0;
	            }
	    } else {
			if (anchorRect.right + mRootWidth <= screenWidth) {
				xOffset = anchorRect.right;
				arrowPos = 1;
			} else {
				xOffset = anchorRect.left - mRootWidth;
				if(xOffset < 0) {
					xOffset = 0;
				}
				arrowPos = 0;
			}
	    }
		}
		
		// Determine whether the popup should be above or below anchor view
		int topMargin        = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
		int arrowMargin      = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics());
		int yOffset;
		// If the popup fits below the view's top, it is raised by 7dp plus 70dp when that stays on
		// screen. At density 2, with top 500, this gives 500 - 14 - 140 = 346.
		if (anchorRect.top + rootHeight < screenHeight) {
			int totalHeight = anchorRect.top - topMargin - arrowMargin;
			if(totalHeight >= 0) {
				yOffset = anchorRect.top - topMargin - arrowMargin;
			} else {
				yOffset = anchorRect.top - topMargin; 
			}
			
		} else {
			// Otherwise the popup's bottom is aligned near the view's bottom. If that goes above
			// the screen, it is moved to y 50 when the height fits below that, else to screen
			// height minus height, clamped at 0.
			yOffset = anchorRect.bottom - rootHeight + topMargin;
			
			if(yOffset < 0) {
				int tempHeight = yOffset + 50 + rootHeight;				
				if(tempHeight < screenHeight) {
					yOffset = yOffset < 0 ? 50 : yOffset;
				} else {
					tempHeight = screenHeight - yOffset;
					yOffset = tempHeight - rootHeight;
					yOffset = yOffset <=0 ? 0 : yOffset;
				}
			}
		}
		
		// arrowPos 1 means the popup is on the right, so the left arrow points back. The arrow's
		// margin is the view top minus yOffset, for example 500 - 346 = 154.
		showArrow(((arrowPos != 0) ? R.id.arrow_left : R.id.arrow_right), anchorRect.top - yOffset);

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset, yOffset);
		
		sdmLogger.i("MobiQuickActions.show (View anchor)", "End...");
	}
	
	/**
	 * Listener for item click
	 *
	 */
	public interface OnActionItemClickListener {
		/**
		 * pos is the item's add order from zero, and actionId is the item's id.
		 */
		public abstract void onItemClick(MobiDocQuickActions source, int pos, int actionId);
	}
	/**
	 * Called from onDismiss only when the popup closed without a non-sticky row click since the
	 * last show.
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
