/*
 * Scrollable table view that attaches only the rows (or, for EHTABLE tables, the columns)
 * currently in view, takes them from a TableAdapter and recycles those scrolled away. Each adapter
 * item is a TableRow whose floating and fixed halves become two sibling children, so children come
 * in pairs with the floating half at the even index, and the header pair is kept last. Touches go
 * only to a GestureDetector, whose scrolls and flings move nextX/nextY and request a layout.
 * onLayout then clamps the target, drops and fills items, re-adds the header pair, positions
 * everything and commits nextX/nextY into currentX/currentY.
 */
package com.sap.mobi.biviewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TextView;

import com.sap.mobi.data.model.Table;
import com.sap.mobi.layout.LayoutConstants;
import com.sap.mobi.utils.UIUtility;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Works only with a TableAdapter whose getView returns a TableRow with the floating half at child
 * 0 and the fixed half at child 1, because the code casts to those types throughout.
 */
public class TableView extends AdapterView<ListAdapter> 
{
	/**
	 * A fling counts only when the finger travels more than this many pixels along an axis and
	 * moves faster than SWIPE_THRESHOLD_VELOCITY pixels per second along it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Scroll position applied at the last layout; onLayout compares it with nextX/nextY to get how
	 * far items must move, then copies the next values in.
	 */
	private int currentX;
	private int currentY;
	/**
	 * Target scroll position, moved by onScroll and by the Scroller during a fling, and clamped in
	 * onLayout.
	 */
	private int nextX;
	private int nextY;
	/**
	 * Scroll limits. Integer.MAX_VALUE means the limit is unknown because the last item has not
	 * been attached since the last reset; fillRightList and fillBottomList replace it when they
	 * attach that item.
	 */
	private int maxX = Integer.MAX_VALUE;
	private int maxY = Integer.MAX_VALUE;
	/**
	 * Origin of the first attached item before the header size is added. Removing a leading item
	 * adds its size here, and filling one in subtracts it.
	 */
	private int displayOffsetX;
	private int displayOffsetY;

	/**
	 * TableRows of items scrolled out of view, handed back to the adapter as convertView by the
	 * fill methods.
	 */
	private Queue<View> removedViewQueue = new LinkedList<View>();
	private ListAdapter listAdapter;
	
	private GestureDetector gesture;
	private Scroller scroller;
	private boolean scrollPrev;
	private boolean scrollNext;

	/**
	 * firstIndex is the adapter position just before the first attached item, so -1 means item 0
	 * is attached; lastIndex is one past the last attached item, so lastIndex equal to getCount()
	 * means the end is attached.
	 */
	private int firstIndex;
	private int lastIndex;
	/**
	 * Set by the data observer; the next onLayout drops all children and rebuilds them from the
	 * same scroll position.
	 */
	private boolean dataChanged = false;

	/**
	 * Space taken by the header pair, measured in addHeaderView; the first data item is laid out
	 * after it, and items that scroll fully under it are removed.
	 */
	private int headerWidth = 0;
	private int headerHeight = 0;

	private OnItemClickListener onItemClicked;
	/**
	 * Containers holding the fixed and floating halves of every header row; null makes
	 * addHeaderView rebuild them from the adapter.
	 */
	private LinearLayout fixedHeader;
	private LinearLayout floatingHeader;
	/**
	 * Tag set on both header containers so getClickedView can tell a header from a data item.
	 */
	private String HEADER_TAG = "Header";
	/**
	 * Row hit by the latest tap, set as a side effect of getClickedView.
	 */
	private TableRow selectedRow;
	private int tableType;
	private int numCols;
	private int numHeaders;
	private Context context;
	private boolean isFirstTime = false;
	private boolean isDoubleTap =false;
	
	/**
	 * Position and size of the table as fractions of the screen for each orientation, set through
	 * the setters and multiplied by the screen size in onChangeRedraw.
	 */
	private float portraitWidth = 0, portraitHeight =0 , landScapeWidth =0, landScapeHeight =0, xPortrait=0, yPortrait=0, xLandscape=0, yLandscape =0;
	private boolean isMobileDesign;
	private boolean isFreecell;
	private boolean isDocFromGeo = false;
	private boolean isFullScreen;
	private boolean isGeoDocFullscreen = false;
	private boolean isHImgClicked = false;
	private Activity mActivity;
	private boolean isRTL;
	/**
	 * API level parsed from the legacy string field; compared with JELLY_BEAN_MR1 to choose
	 * between setMarginStart, which exists only from that level, and leftMargin.
	 */
	private int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

	/**
	 * Field initializers, including gestureListener, run before this body, so initViews can hand a
	 * non-null listener to the GestureDetector.
	 */
	public TableView(Context context, int tableType, int numCols, int numHeaders, boolean isFreecell, boolean isFullScreen, boolean isMobileDesign, Activity mActivity) {
		super(context);
		this.context = context;
		this.tableType = tableType;
		this.numCols = numCols;
		this.numHeaders = numHeaders;
		this.isFreecell = isFreecell;
		this.isFullScreen = isFullScreen;
		this.isMobileDesign = isMobileDesign;
		this.mActivity = mActivity;
		initViews();
		isRTL = UIUtility.isRTL(this.context);
	}

	/**
	 * 
	 * @param child
	 * @param viewPos
	 */
	private void addAndMeasureChild(View child, int viewPos) 
	{
		// Children without layout params get WRAP_CONTENT ones. addViewInLayout with true adds
		// without requesting another layout, which matters because this runs inside onLayout;
		// position -1 appends and 0 prepends. Measuring with UNSPECIFIED lets each child take its
		// natural size, read afterwards through getMeasuredWidth/Height.
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) 
		{
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Add the header views to the screen depending on the tableType
	 */
	private void addHeaderView() {
		
		// The containers are built only once per reset; on later passes the same pair is simply
		// re-added. EHTABLE places header lines side by side, other types stack them.
		if(floatingHeader==null && fixedHeader==null){
			fixedHeader = new LinearLayout(context);
			floatingHeader = new LinearLayout(context);
			if(tableType==LayoutConstants.EHTABLE)
			{
				fixedHeader.setOrientation(LinearLayout.HORIZONTAL);
				floatingHeader.setOrientation(LinearLayout.HORIZONTAL);
			}
			else
			{
				fixedHeader.setOrientation(LinearLayout.VERTICAL);
				floatingHeader.setOrientation(LinearLayout.VERTICAL);
			}
			floatingHeader.setTag(HEADER_TAG);
			fixedHeader.setTag(HEADER_TAG);
			// Each header row is split: child 0 goes to the floating container and child 1 to the
			// fixed one. removeAllViews detaches them first, since a view can have only one
			// parent.
			for (int i = 0; i < numHeaders; i++) {
				TableRow headerRow = (TableRow) ((TableAdapter) listAdapter).getHeaderView(i);
				LinearLayout floatingChild = (LinearLayout)headerRow.getChildAt(0);
				LinearLayout fixedChild = (LinearLayout)headerRow.getChildAt(1);
				headerRow.removeAllViews();
				floatingHeader.addView(floatingChild);
				fixedHeader.addView(fixedChild);
			}
		}
		// Appending keeps the header pair at the last two child indexes, which removeHeaderView
		// and positionItems rely on.
		addAndMeasureChild(floatingHeader, -1);
		addAndMeasureChild(fixedHeader, -1);
		int floatingheaderWidth = floatingHeader.getMeasuredWidth();
		int floatingHeaderHeight = floatingHeader.getMeasuredHeight();
		int fixedHeaderWidth = fixedHeader.getMeasuredWidth();
		int fixedHeaderHeight = fixedHeader.getMeasuredHeight();
		// A floating part measured at zero lets the fixed part's size stand in. For EHTABLE the
		// parts are stacked, so heights add; otherwise they sit side by side, so widths add.
		// Example: non-EHTABLE with floating 300x40 and fixed 100x40 gives headerWidth 400 and
		// headerHeight 40.
		int headerViewWidth = (floatingheaderWidth == 0) ? fixedHeaderWidth : floatingheaderWidth;
		int headerViewHeight = (floatingHeaderHeight == 0) ? fixedHeaderHeight : floatingHeaderHeight;
		headerWidth = (tableType == LayoutConstants.EHTABLE) ? headerViewWidth : (floatingheaderWidth + fixedHeaderWidth);
		headerHeight = (tableType == LayoutConstants.EHTABLE) ? (floatingHeaderHeight + fixedHeaderHeight) : headerViewHeight;
	}

	/**
	 * Adjust X offset by the given amount
	 * @param dX
	 */
	private void adjustXOffset(int dX) {
		// Runs when the view grows by dX after a configuration change, and only once items have
		// scrolled (displayOffsetX nonzero) and a finite positive maxX is known. It moves nextX
		// and currentX back by dX. For EHTABLE it is skipped once the last column is attached, and
		// only non-EHTABLE tables also move displayOffsetX.
		if (displayOffsetX != 0 && maxX > 0 && maxX != Integer.MAX_VALUE) {
			if ((tableType == LayoutConstants.EHTABLE && (lastIndex != listAdapter.getCount())) || (tableType != LayoutConstants.EHTABLE)) {
				if (tableType != LayoutConstants.EHTABLE) {
					displayOffsetX += dX;
				}
				nextX -= dX;
				currentX -= dX;
			}
		}
	}

	/**
	 * Adjust Y offset by the given amount
	 * @param dY
	 */
	private void adjustYOffset(int dY) {
		// Y-axis counterpart of adjustXOffset with the table types swapped. The condition parses
		// as (not EHTABLE and end not attached) or EHTABLE, and only EHTABLE tables also move
		// displayOffsetY.
		if (displayOffsetY != 0 && maxY > 0 && maxY != Integer.MAX_VALUE) {
			if ((tableType != LayoutConstants.EHTABLE) && (lastIndex != listAdapter.getCount()) || (tableType == LayoutConstants.EHTABLE)) {
				if (tableType == LayoutConstants.EHTABLE) {
					displayOffsetY += dY;
				}
				nextY -= dY;
				currentY -= dY;
			}
		}
	}

	/**
	 * 
	 * @param reqAfter
	 */
	private void fetchRows(boolean reqAfter) {
		// Asks the adapter for another chunk when an index sits exactly on a chunk boundary and a
		// further full chunk exists. With reqAfter (leading items were removed) loading starts one
		// chunk past firstIndex, from the third chunk on. With a chunk size of 50 and 400 items,
		// firstIndex 100 requests loadItems(true, 150), while 50 or 101 requests nothing.
		if (reqAfter) {
			if (firstIndex >= (Table.CHUNK_SIZE * 2) && ((firstIndex + Table.CHUNK_SIZE) < listAdapter.getCount()) && (firstIndex % Table.CHUNK_SIZE == 0)) {
				((TableAdapter) listAdapter).loadItems(true, firstIndex + Table.CHUNK_SIZE);
				isFirstTime = false;
			}
		} else {
			// After trailing items were removed, loading is requested at lastIndex itself;
			// lastIndex must exceed one chunk and be a multiple of it, so it is at least two
			// chunks in.
			if (lastIndex > Table.CHUNK_SIZE && ((lastIndex + Table.CHUNK_SIZE) < listAdapter.getCount()) && (lastIndex % Table.CHUNK_SIZE == 0)) {
				((TableAdapter) listAdapter).loadItems(false, lastIndex);
				isFirstTime = false;
			}
		}
	}

	/**
	 * 
	 * @param gap
	 * @param topEdge
	 */
	private void fillBottomList(int gap, int topEdge) {
		// Appends rows while their running bottom edge, shifted by the pending gap, is above the
		// view's bottom and items remain. Each row's width sets maxX to how far it reaches past
		// the view's width.
		while (((topEdge + gap) < getHeight()) && (lastIndex < listAdapter.getCount())) {
			TableRow newBottomChild = (TableRow) listAdapter.getView(lastIndex, removedViewQueue.poll(), this);
			View floatingChild = newBottomChild.getChildAt(0);
			View fixedChild = newBottomChild.getChildAt(1);
			addAndMeasureChild(floatingChild, -1);
			addAndMeasureChild(fixedChild, -1);

			// A row with an empty floating half takes its height from the fixed half.
			int childHeight = floatingChild.getMeasuredHeight();
			childHeight = (childHeight == 0) ? fixedChild.getMeasuredHeight() : childHeight;

			topEdge += childHeight;
			maxX = floatingChild.getMeasuredWidth() + fixedChild.getMeasuredWidth() - getWidth();

			// With the last row attached the total content height is known, and maxY becomes it
			// minus the view height, never below 0. At the top (currentY 0) the header wrap height
			// is added, computed on demand and otherwise one original cell height per header;
			// elsewhere currentY stands in for the height already scrolled past. Example: header
			// 40, rows ending at 600, view 500 gives maxY 140.
			if (lastIndex == listAdapter.getCount() - 1) {
				int cumHeight;
				if (currentY == 0) {
					if (((TableAdapter) listAdapter).getHeaderWrapHeight() == 0) {
						((TableAdapter) listAdapter).determineMaxHeight();
					}
					int headerWrapHeight = ((TableAdapter) listAdapter).getHeaderWrapHeight();
					if (headerWrapHeight == 0) {
						headerWrapHeight = numHeaders * BIView.getOrgCellHeight(context);
					}
					cumHeight = headerWrapHeight + topEdge;
				} else {
					cumHeight = currentY + topEdge;
				}
				maxY = cumHeight - getHeight();
				if(maxY< 0){
					maxY = 0;
				}
				// If item 0 is attached as well, every row is attached and the vertical scroll
				// returns to the start.
				if (this.firstIndex == -1){
					nextY = 0;
					currentY = 0;
					displayOffsetY = 0;
				}
				// A nonzero target is set to the new maxY.
				if (nextY != 0){
					nextY = maxY;
				}

			}
			lastIndex++;
		}
	}

	/**
	 * 
	 * @param gap
	 */
	private void fillHorizontalList(int gap) {
		// The left edge comes from child 0 and the right edge from child count minus 2, the
		// floating half of the last data column; this holds because onLayout removes the header
		// pair first. With no children both edges are 0.
		View leftMostChild = getChildAt(0);
		int leftEdge = (leftMostChild != null) ? leftMostChild.getLeft() : 0;
		fillLeftList(gap, leftEdge);
		View rightMostChild = getChildAt(getChildCount() - 2);
		int rightEdge = (rightMostChild != null) ? rightMostChild.getRight() : 0;
		fillRightList(gap, rightEdge);
	}

	/**
	 * 
	 * @param gap
	 * @param leftEdge
	 */
	private void fillLeftList(int gap, int leftEdge) {
		// Prepends columns while the left edge plus the gap lies right of the header, that is
		// while scrolling back has uncovered space, and items remain before the first attached
		// one. The fixed half is inserted at 0 before the floating half, so the floating half ends
		// at the even index.
		while ((leftEdge + gap)> headerWidth && (firstIndex >= 0)) {
			TableRow newLeftChild = (TableRow) listAdapter.getView(firstIndex, removedViewQueue.poll(), this);

			View floatingChild = newLeftChild.getChildAt(0);
			View fixedChild = newLeftChild.getChildAt(1);

			addAndMeasureChild(fixedChild, 0);
			addAndMeasureChild(floatingChild, 0);

			int childWidth = floatingChild.getMeasuredWidth();
			childWidth = (childWidth == 0) ? fixedChild.getMeasuredWidth() : childWidth;
			leftEdge -= childWidth;
			// Each column's height sets maxY to how far it reaches below the view.
			maxY = (floatingChild.getMeasuredHeight() + fixedChild.getMeasuredHeight()) - getHeight();

			// The origin moves left by the new column's width. Reaching item 0 resets the
			// horizontal scroll, so the first column sits right after the header.
			displayOffsetX = (displayOffsetX - childWidth);
			firstIndex--;
			if (firstIndex == -1)
			{
				displayOffsetX = 0;
				nextX = 0;				
				currentX = 0;
			}
		}
	}

	/**
	 * 
	 * @param gap
	 * @param rightEdge
	 */
	private void fillRightList(int gap, int rightEdge) {
		// Appends columns while the right edge plus the gap is left of the view's right edge and
		// items remain; horizontal counterpart of fillBottomList.
		while ((rightEdge + gap) < getWidth() && (lastIndex < listAdapter.getCount())) {
			TableRow newRightChild = (TableRow) listAdapter.getView(lastIndex, removedViewQueue.poll(), this);
			View floatingChild = newRightChild.getChildAt(0);
			View fixedChild = newRightChild.getChildAt(1);
			addAndMeasureChild(floatingChild, -1);
			addAndMeasureChild(fixedChild, -1);

			int childWidth = floatingChild.getMeasuredWidth();
			childWidth = (childWidth == 0) ? fixedChild.getMeasuredWidth() : childWidth;
			rightEdge += childWidth;
			maxY = (floatingChild.getMeasuredHeight() + fixedChild.getMeasuredHeight()) - getHeight();

			// With the last column attached, maxX becomes the total content width minus the view
			// width: the row's header width plus the right edge at the start, otherwise currentX
			// plus the right edge. It can be negative for narrow content; onLayout and
			// positionItems then treat X as not scrollable, since both check maxX > 0.
			if (lastIndex == listAdapter.getCount() - 1){
				int cumWidth = ((currentX == 0) ? (newRightChild.getHeaderWidth() + rightEdge) :(currentX+rightEdge));
				maxX = cumWidth - getWidth();
				if (firstIndex == -1)
				{
					nextX = 0;
					currentX = 0;
					displayOffsetX = 0;
				}
				if (nextX != 0){
					nextX = maxX;
				}
			}
			lastIndex++;
		}
	}

	/**
	 * 
	 * @param gap
	 * @param topEdge
	 */
	private void fillTopList(int gap, int topEdge) {
		// Prepends rows while the top edge plus the gap lies below the header and items remain
		// before the first attached one. Like fillLeftList, it inserts fixed then floating at 0 to
		// keep the pair order.
		while (topEdge + gap > headerHeight && firstIndex >= 0) {
			TableRow newTopChild = (TableRow) listAdapter.getView(firstIndex, removedViewQueue.poll(), this);
			View floatingChild = newTopChild.getChildAt(0);
			View fixedChild = newTopChild.getChildAt(1);

			addAndMeasureChild(fixedChild, 0);
			addAndMeasureChild(floatingChild, 0); 

			int childHeight = floatingChild.getMeasuredHeight();
			childHeight = (childHeight == 0) ? fixedChild.getMeasuredHeight() : childHeight;
			topEdge -= childHeight;
			// Each row's width sets maxX, and the origin moves up by the row's height; reaching
			// item 0 resets the vertical scroll.
			maxX = (floatingChild.getMeasuredWidth() + fixedChild.getMeasuredWidth()) - getWidth();

			displayOffsetY = (displayOffsetY - childHeight);
			firstIndex--;
			if (firstIndex == -1)
			{
				displayOffsetY = 0;
				nextY = 0;
				currentY = 0;
			}
		}
	}

	/**
	 * 
	 * @param gap
	 */
	private void fillVerticalList(int gap) {
		// Vertical counterpart of fillHorizontalList; child count minus 2 is the last data row's
		// floating half because the header pair has been removed.
		View topMostChild = getChildAt(0);
		int topEdge = (topMostChild != null) ? topMostChild.getTop() : 0;
		fillTopList(gap, topEdge);
		View bottomMostChild = getChildAt(getChildCount() - 2);
		int bottomEdge = (bottomMostChild != null) ? bottomMostChild.getBottom() : 0;
		fillBottomList(gap, bottomEdge);
	}

	/**
	 * Returns scroll state to the start: both axes at 0, limits unknown, nothing attached
	 * (firstIndex -1, lastIndex 0) and headers to be rebuilt. A new Scroller and GestureDetector
	 * replace any running fling. Callers remove the children themselves.
	 */
	private void initViews() {
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		currentY = 0;
		nextY = 0;
		maxY = Integer.MAX_VALUE;
		firstIndex = -1;
		lastIndex = 0;
		displayOffsetX = 0;
		displayOffsetY = 0;
		scroller = new Scroller(getContext());
		gesture = new GestureDetector(getContext(), gestureListener);

		fixedHeader =  null;
		floatingHeader = null;

	}

	/**
	 * 
	 * @param incrementX
	 * @param incrementY
	 */
	private void positionItems(int incrementX, int incrementY) {
		// Nothing is placed unless at least the header pair is attached. An axis's offset moves by
		// the increment only when its limit is positive; when nextX is 0 while currentX is
		// positive, or maxX is not positive, the offset snaps to 0 instead.
		if(getChildCount()>0){
			if ((maxX > 0) && (nextX != 0 || (currentX <= 0))) 
			{
				displayOffsetX += incrementX;
				// For non-EHTABLE tables with hidden columns, a negative offset is raised by the
				// adapter's hidden width, with the scroll positions moved to match; reaching 0 or
				// more resets the horizontal scroll. Example: offset -30 with hidden width 50
				// gives 20, which then resets to 0.
				if (tableType != LayoutConstants.EHTABLE && ((TableAdapter) listAdapter).getHiddenCount() > 0 && displayOffsetX < 0) {
					int hiddenWidth = ((TableAdapter) listAdapter).getHiddenWidth();
					displayOffsetX += hiddenWidth;
					nextX -= hiddenWidth;
					currentX -= hiddenWidth;
					if (displayOffsetX >= 0){
						displayOffsetX = 0;
						currentX = 0;
						nextX = 0;
					}
				}
			} 
			else {
				displayOffsetX = 0;
			}

			if ((maxY > 0) && (nextY != 0 || (currentY <= 0))) {
			    displayOffsetY += incrementY;
				// A negative vertical offset is corrected the same way by the adapter's wrap
				// height, for every table type.
				if (displayOffsetY < 0) {
					int wrapHeight = ((TableAdapter) listAdapter).getWrapHeight();
					displayOffsetY += wrapHeight;
					nextY -= wrapHeight;
					currentY -= wrapHeight;
					if (displayOffsetY >= 0){
						displayOffsetY = 0;
						currentY = 0;
						nextY = 0;
					}
				}
			} 
			else {
				displayOffsetY = 0;
			}

			((TableAdapter) listAdapter).setIndexes(firstIndex, lastIndex);

			int itemPosX = displayOffsetX;
			int itemPosY = displayOffsetY;
			// Children are walked in (floating, fixed) pairs; a half that measured zero takes the
			// other half's size.
			for (int index = 0; index < getChildCount(); index+=2) {
				View floatingChild = getChildAt(index);
				View fixedChild = getChildAt(index + 1);
				int widthFloating = floatingChild.getMeasuredWidth();
				int heightFloating = floatingChild.getMeasuredHeight();
				int widthFixed = fixedChild.getMeasuredWidth();
				int heightFixed = fixedChild.getMeasuredHeight();
				widthFloating = widthFloating == 0 ? widthFixed : widthFloating;
				heightFloating = heightFloating == 0 ? heightFixed : heightFloating;

				// EHTABLE: each column's fixed half sits at the top and its floating half just
				// below it; columns run rightward from the offset, the first shifted by
				// headerWidth. The header pair, last in the list, is pinned to x 0. Example:
				// headerWidth 80 and offset -20 put a 100-wide first column from 60 to 160.
				if(tableType == LayoutConstants.EHTABLE){

					if (index == 0) {
						itemPosX += headerWidth;
					}

					if(index == (getChildCount()-2)){ //For the header views
						int initalPosY =0;

						fixedChild.layout(0, 0, widthFloating, heightFixed);
						initalPosY = itemPosY+heightFixed;
						floatingChild.layout(0, initalPosY, widthFloating, initalPosY + heightFloating);

					}else{
						int right = itemPosX + widthFloating;
						fixedChild.layout(itemPosX, 0, right, heightFixed);
						int initalPosY = itemPosY+heightFixed;

						floatingChild.layout(itemPosX, initalPosY, right, initalPosY + heightFloating);
					}
					itemPosX += widthFloating;
				}else{

					// Other types: each row's fixed half sits at x 0 and its floating half to its
					// right, shifted by the horizontal offset; rows run downward, the first
					// shifted by headerHeight. The header pair is pinned to y 0 and, being last,
					// is drawn over rows scrolled beneath it.
					if (index == 0) {
						itemPosY += headerHeight;
					}
					if(index == (getChildCount()-2)){ //For the header views
						int initalPosX =0;
						fixedChild.layout(0, 0, widthFixed, heightFloating);
						initalPosX = itemPosX+widthFixed;
						floatingChild.layout(initalPosX, 0, initalPosX+widthFloating, heightFloating);

					}else{
						int bottom = itemPosY + heightFloating;
						fixedChild.layout(0, itemPosY, widthFixed, bottom);
						int initalPosX = itemPosX+widthFixed;

						floatingChild.layout(initalPosX, itemPosY, initalPosX + widthFloating, bottom);
					}
					itemPosY += heightFloating;
				}
			}
		}
	}

	/**
	 * 
	 * @param delta
	 */
	private void removeColumnViews(int delta) {
		// Drops leading columns that the pending delta would push fully under the header, but only
		// while the last item is not attached, then trailing columns that would start at or past
		// the right edge, but only while item 0 is not attached.
		View leftChild = getChildAt(0);
		View rightChild = getChildAt(getChildCount() - 2);
		while (leftChild != null && (leftChild.getRight() + delta) <= headerWidth && lastIndex < listAdapter.getCount()) {
			int childWidth = leftChild.getMeasuredWidth();
			// The origin moves right by the removed width, taken from the fixed half if the
			// floating one is empty. The floating half's tag holds the TableRow queued for reuse.
			// The fixed half at index 1 is removed first so the floating half is still at index 0
			// when it is removed.
			displayOffsetX = displayOffsetX + (childWidth == 0 ? getChildAt(1).getMeasuredWidth() : childWidth);
			TableRow childView = (TableRow) leftChild.getTag();
			removedViewQueue.offer(childView);
			removeViewInLayout(getChildAt(1));
			removeViewInLayout(leftChild);
			firstIndex++;
			// Each dropped leading column may trigger a forward chunk load.
			fetchRows(true);
			leftChild = getChildAt(0);

		}

		// A trailing column loses its fixed half (the last child) before its floating half. If
		// lastIndex equals count minus 1 at that point, maxX becomes unknown again, and fetchRows
		// runs before lastIndex is decremented.
		while (rightChild != null && (rightChild.getLeft() + delta) >= getWidth() && firstIndex > -1) {
			TableRow childView = (TableRow) rightChild.getTag();
			removedViewQueue.offer(childView);
			removeViewInLayout(getChildAt(getChildCount() - 1));
			removeViewInLayout(rightChild);
			if (lastIndex == listAdapter.getCount() - 1) {
				maxX = Integer.MAX_VALUE;
			}
			fetchRows(false);
			lastIndex--;
			rightChild = getChildAt(getChildCount() - 2);
		}
	}
	
	/**
	 * Removes the header pair from the last two indexes so the remove and fill passes see only
	 * data items; it assumes the pair is present whenever any child is.
	 */
	private void removeHeaderView() {
		if (getChildCount() > 0) {
			removeViewInLayout(getChildAt(getChildCount() - 2));
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
	}

	/**
	 * 
	 * @param gap
	 */
	private void removeRowViews(int gap) {
		// Vertical counterpart of removeColumnViews: leading rows whose bottom would reach the
		// header's bottom are recycled while the end is not attached, then trailing rows whose top
		// would reach the view's bottom while item 0 is not attached.
		View topChild = getChildAt(0);
		View bottomChild = getChildAt(getChildCount() - 2);

		while (topChild != null && (topChild.getBottom() + gap) <= headerHeight && lastIndex < listAdapter.getCount()) {
			int childHeight = topChild.getMeasuredHeight();
			displayOffsetY = displayOffsetY + (childHeight == 0 ? getChildAt(1).getMeasuredHeight() : childHeight);
			TableRow childView = (TableRow) topChild.getTag();
			removedViewQueue.offer(childView);
			removeViewInLayout(getChildAt(1));
			removeViewInLayout(topChild);
			firstIndex++;
			fetchRows(true);
			topChild = getChildAt(0);

		}

		while (bottomChild != null && (bottomChild.getTop() + gap) >= getHeight() && firstIndex > -1) {
			TableRow childView = (TableRow) bottomChild.getTag();
			removedViewQueue.offer(childView);
			removeViewInLayout(getChildAt(getChildCount() - 1));
			removeViewInLayout(bottomChild);
			if (lastIndex == listAdapter.getCount() - 1) {
				maxY= Integer.MAX_VALUE;
			}
			fetchRows(false);
			lastIndex--;
			bottomChild = getChildAt(getChildCount() - 2);

		}
	}

	/**
	 * 
	 * @param e
	 * @return
	 */
	protected boolean stopScroll(MotionEvent e) {
		// A new touch stops any running fling. Returning true marks the DOWN event handled, so
		// this view keeps receiving the rest of the gesture.
		scroller.forceFinished(true);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches go only to the gesture detector and never to children, so items are reached
		// solely through the listener's hit-testing.
		return gesture.onTouchEvent(ev);
	}

	public ListAdapter getAdapter() {
		return listAdapter;
	}

	public int getNumCols() {
		return numCols;
	}

	public int getNumHeaders() {
		return numHeaders;
	}

	/**
	 * Selection is not tracked, so there is never a selected view.
	 */
	public View getSelectedView() {
		return null;
	}

	public TableRow getTableRow() {
		return selectedRow;
	}

	public int getTableType() {
		return tableType;
	}

	public float getxLandscape() {
		return xLandscape;
	}

	public float getxPortrait() {
		return xPortrait;
	}

	public float getyLandscape() {
		return yLandscape;
	}

	public float getyPortrait() {
		return yPortrait;
	}

	public boolean isDoubleTap(){
		return isDoubleTap;
	}

	public boolean isFreecell() {
		return isFreecell;
	}


	public boolean isHImgClicked() {
		return isHImgClicked;
	}

	/**
	 * Resizes the table and its parent FrameLayout for the new orientation from the stored screen
	 * fractions, adjusts scroll offsets if the view grew, then recomputes column widths and
	 * redraws. The parent must be a FrameLayout. A tempReport of -1 is treated as having no
	 * calculated height.
	 */
	public void onChangeRedraw(Configuration newConfig){

		int tempReport = ((TableAdapter) listAdapter).getTable().getCalculatedHeight();

		// Tablet layout for mobile designs. A document shown from a geo view shrinks the usable
		// screen: when not full screen to three quarters of the width minus 30 (1280 gives 930)
		// and three quarters of the height; in full screen by 30 dp of width and 30 pixels of
		// height.
		if(UIUtility.isHoneycombTablet(getContext()) && isMobileDesign)
		{
			int currentWidthScreen = context.getResources().getDisplayMetrics().widthPixels;
			int currentHeightScreen = UIUtility.getDeviceDisplayHeight(context, true);
			if(isDocFromGeo && !(isGeoDocFullscreen))
			{
				currentWidthScreen = currentWidthScreen - (currentWidthScreen/4)-30;// for margins
				currentHeightScreen = currentHeightScreen - currentHeightScreen/4;
			}
			else if(isDocFromGeo && isGeoDocFullscreen) {
				currentWidthScreen = currentWidthScreen - (int)TypedValue.applyDimension(1, 30, mActivity.getApplicationContext().getResources().getDisplayMetrics());// for margins
				currentHeightScreen =  currentHeightScreen - 30;
			}

			// Full screen adds 32 times the density value to the height.
			if(isFullScreen){
				currentHeightScreen = (int)(currentHeightScreen + UIUtility.getDeviceDensityDPI(context) * 32.0);
			}

			// On release 3.1 the height loses a further 135 pixels. On any other release it is
			// read again from the activity, replacing the values set above, with 32 times the
			// density value added in full screen.
			if(android.os.Build.VERSION.RELEASE.equals("3.1"))
			{
				currentHeightScreen -= 135; 	
			}
			else{
				currentHeightScreen =  UIUtility.getDeviceDisplayHeight(mActivity, isMobileDesign);
				if(isFullScreen){
					int temp = (int)UIUtility.getDeviceDensityDPI(mActivity);
					currentHeightScreen += (32 * temp);
				}
			}
			// Position comes from the x/y landscape fractions and size from the width/height
			// fractions. In full screen the height is the report height plus 5 but at least rows
			// times the original cell height, or only that product without a report height.
			// Example: report 300 and 12 rows of 30 give max(305, 360) = 360.
			if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				int updatedWidth = (int) (xLandscape *  currentWidthScreen);
				int updatedHeight = (int) (yLandscape * currentHeightScreen);
				int tempWidth = (int)((landScapeWidth *  currentWidthScreen));
				//if reporting table then use the calculated report height else the device size
				int tempHeight = 0;
				if(isFullScreen){
					int possibleHeightWithoutScroll =  ((TableAdapter) listAdapter).getNumRows() * (BIView.getOrgCellHeight(context));
					if (tempReport != -1){
						tempHeight = tempReport + 5;
						//if the height of all rows is greater than the calculated height then use it.
						if(tempHeight < possibleHeightWithoutScroll){
							tempHeight = possibleHeightWithoutScroll;
						}
					}
					else{
						tempHeight = possibleHeightWithoutScroll;
					}
				}else{
					tempHeight = (int) ( landScapeHeight * currentHeightScreen);
				}
				
				// Height is capped by the screen height; the scroll area is then 10 narrower and 5
				// shorter.
				if(tempHeight >currentHeightScreen ){
					tempHeight = currentHeightScreen;
				}
				int ScrollAreaWidth = tempWidth-10;
				int ScrollAreaHeight = tempHeight-5;
				int orgWidth = getWidth(); 
				int orgHeight = getHeight();
				int diffWidth = ScrollAreaWidth - orgWidth;
				int diffHeight = ScrollAreaHeight - orgHeight;
				// Only growth reaches the offset adjustment; a shrinking view leaves scroll state
				// alone.
				if(diffWidth > 0){
					adjustXOffset(diffWidth);
				}
				if(diffHeight > 0){
					adjustYOffset(diffHeight);
				}

				// With wrap positions and exactly one data row below the headers, the height
				// becomes h + (h - 5), so 200 becomes 395.
				if(((TableAdapter) listAdapter).getTable().getWrapPos().size() > 0){
					if(((TableAdapter) listAdapter).getTable().getNumRows()-  ((TableAdapter) listAdapter).getTable().getNumHeaders() == 1){
						ScrollAreaHeight = ScrollAreaHeight + (ScrollAreaHeight - 5);
					}
				}
				
				// The parent gets the scroll area size with 5-pixel margins, plus the position
				// offset at the start and top; the table gets the same size and the adapter the
				// new width.
				FrameLayout outerFL = (FrameLayout)this.getParent();
				FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(ScrollAreaWidth,ScrollAreaHeight);
				if(sdkVersion >=Build.VERSION_CODES.JELLY_BEAN_MR1)
					tableParams.setMarginStart(updatedWidth +5);
				else
					tableParams.leftMargin = updatedWidth + 5;
				tableParams.topMargin= updatedHeight + 5;
				tableParams.rightMargin = 5;
				tableParams.bottomMargin = 5;
				outerFL.setLayoutParams(tableParams);

				FrameLayout.LayoutParams tableParams1 = new FrameLayout.LayoutParams(ScrollAreaWidth,ScrollAreaHeight);
				this.setLayoutParams(tableParams1);
				
				((TableAdapter)listAdapter).setWidth(ScrollAreaWidth);

				// Parent children whose class name contains ImageView become 32 by 32 and are
				// placed 32 pixels before the scroll area's end.
				for(int iterate =0;iterate < outerFL.getChildCount();iterate++){

					if((outerFL.getChildAt(iterate).getClass().getName()).contains("ImageView")){
						FrameLayout.LayoutParams ImageParams = new FrameLayout.LayoutParams(32 ,32);
						if(sdkVersion >=Build.VERSION_CODES.JELLY_BEAN_MR1)
							ImageParams.setMarginStart(ScrollAreaWidth -32);
						else
							ImageParams.leftMargin =ScrollAreaWidth -32;
						outerFL.getChildAt(iterate).setLayoutParams(ImageParams);
					}
				}

			}else
			{
				// Portrait repeats the landscape steps with the portrait fractions.
				int updatedWidth = (int) (xPortrait *  currentWidthScreen);
				int updatedHeight = (int)  (yPortrait * currentHeightScreen);

				int tempWidth = (int) (portraitWidth *  currentWidthScreen);
				int tempHeight = 0;
				if(isFullScreen){										
					int possibleHeightWithoutScroll =  ((TableAdapter) listAdapter).getNumRows() * (BIView.getOrgCellHeight(context));
					if (tempReport != -1){
						tempHeight = tempReport + 5;
						if(tempHeight < possibleHeightWithoutScroll){
							tempHeight = possibleHeightWithoutScroll;
						}
					}
					else{
						tempHeight = possibleHeightWithoutScroll;
					}									
				}else{
					tempHeight = (int) (portraitHeight * currentHeightScreen);
				}

				if(tempHeight >currentHeightScreen ){
					tempHeight = currentHeightScreen;
				}

				int ScrollAreaWidth = tempWidth-10;
				int ScrollAreaHeight = tempHeight- 5;
				int orgWidth = getWidth(); 
				int orgHeight = getHeight();
				int diffWidth = ScrollAreaWidth - orgWidth;
				int diffHeight = ScrollAreaHeight - orgHeight;
				if(diffWidth > 0){
					adjustXOffset(diffWidth);
				}
				if(diffHeight > 0){
					adjustYOffset(diffHeight);
				}

				if(((TableAdapter) listAdapter).getTable().getWrapPos().size() > 0){
					if(((TableAdapter) listAdapter).getTable().getNumRows()-  ((TableAdapter) listAdapter).getTable().getNumHeaders() == 1){
						ScrollAreaHeight = ScrollAreaHeight + (ScrollAreaHeight - 5);
					}
				}			
								
				FrameLayout outerFL = (FrameLayout)this.getParent();
				FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(ScrollAreaWidth,ScrollAreaHeight);
				if(sdkVersion >=Build.VERSION_CODES.JELLY_BEAN_MR1)
					tableParams.setMarginStart(updatedWidth +5);
				else
					tableParams.leftMargin = updatedWidth + 5;
				tableParams.topMargin= updatedHeight + 5;
				tableParams.rightMargin = 5;
				tableParams.bottomMargin = 5;
				outerFL.setLayoutParams(tableParams);

				FrameLayout.LayoutParams tableParams1 = new FrameLayout.LayoutParams(ScrollAreaWidth,ScrollAreaHeight);
				this.setLayoutParams(tableParams1);

				((TableAdapter)listAdapter).setWidth(ScrollAreaWidth);

				for(int iterate =0;iterate < outerFL.getChildCount();iterate++){

					if((outerFL.getChildAt(iterate).getClass().getName()).contains("ImageView")){
						FrameLayout.LayoutParams ImageParams = new FrameLayout.LayoutParams(32 ,32);
						if(sdkVersion >=Build.VERSION_CODES.JELLY_BEAN_MR1)
							ImageParams.setMarginStart(ScrollAreaWidth -32);
						else
							ImageParams.leftMargin =ScrollAreaWidth -32;
						outerFL.getChildAt(iterate).setLayoutParams(ImageParams);
					}
				}
			}
		}else{
			// Other devices or designs: the same geo reductions apply to the display height
			// obtained for this design.
			int currentWidthScreen = context.getResources().getDisplayMetrics().widthPixels;
			int currentHeightScreen = UIUtility.getDeviceDisplayHeight(context, isMobileDesign);
			if(isDocFromGeo && !(isGeoDocFullscreen))
			{
				currentWidthScreen = currentWidthScreen - (currentWidthScreen/4)-30;// for margins
				currentHeightScreen = currentHeightScreen - currentHeightScreen/4;
			}else if(isDocFromGeo && isGeoDocFullscreen)
			{
				currentWidthScreen = currentWidthScreen - (int)TypedValue.applyDimension(1, 30, mActivity.getApplicationContext().getResources().getDisplayMetrics());// for margins
				currentHeightScreen =  currentHeightScreen - 30;
			}
			if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				// Size comes from the landscape fractions, and growth passes to the offset
				// adjustment.
				int tempWidth = (int)((landScapeWidth *  currentWidthScreen));
				int tempHeight = (int) (landScapeHeight * currentHeightScreen);

				int orgWidth = getWidth(); 
				int orgHeight = getHeight();
				int diffWidth = tempWidth - orgWidth;
				int diffHeight = tempHeight - orgHeight;
				if(diffWidth > 0){
					adjustXOffset(diffWidth);
				}
				if(diffHeight > 0){
					adjustYOffset(diffHeight);
				}

				UIUtility.isTheDeviceAICSMobilePhone(context);

				FrameLayout outerFL = (FrameLayout)this.getParent();
				int ScrollAreaWidth = tempWidth-10;
				int ScrollAreaHeight = tempHeight;
				// For tables that are not free-cell, the height loses 147 pixels on a 3.2 tablet,
				// or 32 times the density value elsewhere, and is capped by the report height; the
				// parent gets a top margin of 55 and top-left gravity.
				if(!isFreecell){
					if(android.os.Build.VERSION.RELEASE.equals("3.2") && UIUtility.isTheDeviceATablet(context)){
						ScrollAreaHeight -= 147;
					}else{
						ScrollAreaHeight = (int)(ScrollAreaHeight - UIUtility.getDeviceDensityDPI(mActivity) * 32.0);
					}

					if((tempReport !=-1) && (ScrollAreaHeight >= tempReport)){
						ScrollAreaHeight = tempReport;
					}
					FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(ScrollAreaWidth,ScrollAreaHeight);
					tableParams.topMargin=55;
					tableParams.leftMargin=5;
					tableParams.rightMargin=5;
					tableParams.gravity = Gravity.TOP | Gravity.LEFT;
					outerFL.setLayoutParams(tableParams);
				}
				else{
					// Free-cell tables lose 10 times the density value instead, are capped by the
					// report height the same way, and get 5-pixel margins.
					ScrollAreaHeight = (int)(ScrollAreaHeight - UIUtility.getDeviceDensityDPI(mActivity) * 10.0);

					if((UIUtility.isHoneycombTablet(context)) ? ((tempReport !=-1) && (ScrollAreaHeight >= tempReport)):((tempReport !=-1) && (ScrollAreaHeight >= tempReport))){
						ScrollAreaHeight = tempReport;
					}
					FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(ScrollAreaWidth,ScrollAreaHeight);
					tableParams.leftMargin = 5;
					tableParams.topMargin =  5;
					tableParams.rightMargin = 5;
					tableParams.bottomMargin = 5;
					outerFL.setLayoutParams(tableParams);

				}

				// Without a report height, the limit used below shrinks to the rows' total height
				// when that is smaller.
				if(tempReport== -1){

					int tempHeightRows = ((TableAdapter) listAdapter).getNumRows() * (BIView.getOrgCellHeight(context));
					if(tempHeightRows < ScrollAreaHeight){
						ScrollAreaHeight = tempHeightRows;
					}
				}

				// The table's own height is the rows' total height capped by the scroll area,
				// while the parent's params keep the full area. Example: in a 500-pixel area, 20
				// rows of 30 give 500 and 10 rows give 300.
				int tempHeightRows = ((TableAdapter) listAdapter).getNumRows() * (BIView.getOrgCellHeight(context));
				if(tempHeightRows >= ScrollAreaHeight){
					tempHeightRows = ScrollAreaHeight;
				}

				// The wrap-position adjustment applies here to the table's own height.
				if(((TableAdapter) listAdapter).getTable().getWrapPos().size() > 0){
					if(((TableAdapter) listAdapter).getTable().getNumRows()-  ((TableAdapter) listAdapter).getTable().getNumHeaders() == 1){
						tempHeightRows = tempHeightRows + (tempHeightRows - 5);
					}
				}

				FrameLayout.LayoutParams tableParams1 = new FrameLayout.LayoutParams(ScrollAreaWidth,tempHeightRows);
				
				this.setLayoutParams(tableParams1);
				
				((TableAdapter)listAdapter).setWidth(ScrollAreaWidth);

			}else
			{
				// Portrait follows the landscape steps, except that for tables that are not
				// free-cell the wrap-position adjustment applies to the parent's height before its
				// params are set.
				int tempWidth = (int) (portraitWidth *  currentWidthScreen);
				int tempHeight = (int) (portraitHeight * currentHeightScreen);

				int orgWidth = getWidth(); 
				int orgHeight = getHeight();
				int diffWidth = tempWidth - orgWidth;
				int diffHeight = tempHeight - orgHeight;
				if(diffWidth > 0){
					adjustXOffset(diffWidth);
				}
				if(diffHeight > 0){
					adjustYOffset(diffHeight);
				}

				UIUtility.isTheDeviceAICSMobilePhone(context);

				FrameLayout outerFL = (FrameLayout)this.getParent();
				int ScrollAreaWidth = tempWidth-10;
				int ScrollAreaHeight = tempHeight;
				if(!isFreecell){
					if(android.os.Build.VERSION.RELEASE.equals("3.2") && UIUtility.isTheDeviceATablet(context)){
						ScrollAreaHeight -= 147;
					}else{
						ScrollAreaHeight = (int)(ScrollAreaHeight - UIUtility.getDeviceDensityDPI(mActivity) * 32.0);
					}

					if((tempReport !=-1) && (ScrollAreaHeight >= tempReport)){
						ScrollAreaHeight = tempReport;
					}

					if(((TableAdapter) listAdapter).getTable().getWrapPos().size() > 0){
						if(((TableAdapter) listAdapter).getTable().getNumRows()-  ((TableAdapter) listAdapter).getTable().getNumHeaders() == 1){
							ScrollAreaHeight = ScrollAreaHeight + (ScrollAreaHeight - 5);
						}
					}
					FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(ScrollAreaWidth,ScrollAreaHeight);
					tableParams.topMargin=55;
					tableParams.leftMargin=5;
					tableParams.rightMargin=5;
					tableParams.gravity = Gravity.TOP | Gravity.LEFT;
					outerFL.setLayoutParams(tableParams);
				}
				else{
					ScrollAreaHeight = (int)(ScrollAreaHeight - UIUtility.getDeviceDensityDPI(mActivity) * 10.0);

					if((UIUtility.isHoneycombTablet(context)) ? ((tempReport !=-1) && (ScrollAreaHeight >= tempReport)):((tempReport !=-1) && (ScrollAreaHeight >= tempReport))){
						ScrollAreaHeight = tempReport;
					}				
					FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(ScrollAreaWidth,ScrollAreaHeight);
					tableParams.leftMargin = 5;
					tableParams.topMargin =  5;
					tableParams.rightMargin = 5;
					tableParams.bottomMargin = 5;
					outerFL.setLayoutParams(tableParams);

				}

				if(tempReport== -1){
					int tempHeightRows = ((TableAdapter) listAdapter).getNumRows() * (BIView.getOrgCellHeight(context));
					if(tempHeightRows < ScrollAreaHeight){
						ScrollAreaHeight = tempHeightRows;
					}
				}

				int tempHeightRows = ((TableAdapter) listAdapter).getNumRows() * (BIView.getOrgCellHeight(context));
				if(tempHeightRows >= ScrollAreaHeight){
					tempHeightRows = ScrollAreaHeight;
				}

				FrameLayout.LayoutParams tableParams1 = new FrameLayout.LayoutParams(ScrollAreaWidth,tempHeightRows);

				this.setLayoutParams(tableParams1);
				
				((TableAdapter)listAdapter).setWidth(ScrollAreaWidth);
			}

		}	
		((TableAdapter)listAdapter).recomputeColumnWidth();
		// Column widths are recomputed for the new width before onRedraw drops and refills every
		// item.
		onRedraw();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Needs the adapter to be set, since onChangeRedraw uses it.
		super.onConfigurationChanged(newConfig);
		onChangeRedraw(newConfig);
	}

	/**
	 * Fling X and Y
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Direction flags are cleared first. Horizontal swipes are checked before vertical ones,
		// and a gesture that meets neither threshold starts no fling but still requests layout.
		scrollPrev = false;
		scrollNext = false;
		synchronized (TableView.this) {
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY || e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				// The Scroller gets the negated velocity because the scroll position grows
				// opposite to the finger's motion. On the table's scroll axis the lower bound is
				// -Integer.MAX_VALUE, leaving the start to the fill logic, which resets at item 0;
				// the cross axis starts at 0. Negative limits are passed as 0.
				if (tableType == LayoutConstants.EHTABLE) {
					scroller.fling(nextX, currentY, (int) -velocityX, 0, -Integer.MAX_VALUE, (maxX >= 0) ? maxX : 0, 0, (maxY >= 0) ? maxY : 0);
					isFirstTime = true;
					// A finger moving right means scrolling back toward the start.
					if (e1.getX() - e2.getX() < 0){
						scrollPrev = true;
					}
					else{
						scrollNext = true;
					}
				} else {
					scroller.fling(nextX, currentY, (int) -velocityX, 0, 0, (maxX >= 0) ? maxX : 0, -Integer.MAX_VALUE, (maxY >= 0) ? maxY : 0);
					isFirstTime = false;
				}
			} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY || e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

				// Vertical swipes mirror the horizontal case with the axes swapped; a finger
				// moving down means scrolling back.
				if (tableType != LayoutConstants.EHTABLE) {
					scroller.fling(currentX, nextY, 0, (int) -velocityY, 0, (maxX >= 0) ? maxX : 0, -Integer.MAX_VALUE, (maxY >= 0) ? maxY : 0);
					isFirstTime = true;
					if (e1.getY() - e2.getY() < 0){
						scrollPrev = true;
					}
					else{
						scrollNext = true;
					}

				} else {
					scroller.fling(currentX, nextY, 0, (int) -velocityY, -Integer.MAX_VALUE, (maxX >= 0) ? maxX : 0, 0, (maxY >= 0) ? maxY : 0);
					isFirstTime = false;

				}
			} 

		}
		// onLayout reads the Scroller and keeps scheduling itself while the fling runs.
		requestLayout();
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (listAdapter == null) {
			return;
		}

		// After a data change every child is dropped and state reset, but the old position becomes
		// the target, so the refill moves back to where the view was.
		if (dataChanged) {
			int oldCurrentX = currentX;
			int oldCurrentY = currentY;
			initViews();
			removeAllViewsInLayout();
			nextX = oldCurrentX;
			nextY = oldCurrentY;
			dataChanged = false;
		}

		// During a fling the Scroller's current position becomes the target.
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
			nextY = scroller.getCurrY();
		}

		// Only the cross axis is clamped at 0 here; the start of the scroll axis is left to the
		// fill methods. Both axes are clamped at a positive limit, and any clamp ends the fling.
		if (tableType == LayoutConstants.EHTABLE) {
			if (nextY < 0) {				
				nextY = 0;
				scroller.forceFinished(true);
			}
		} else if (nextX < 0) {			
			nextX = 0;
			scroller.forceFinished(true);
		}

		if (nextX > maxX && maxX > 0) {			
			nextX = maxX;
			scroller.forceFinished(true);
		}
		if (nextY > maxY && maxY > 0) {			
			nextY = maxY;
			scroller.forceFinished(true);
		}

		// Positive deltas mean scrolling back toward the start. Example: currentY 200 and nextY
		// 230 give dY -30, which moves rows up by 30.
		int dX = currentX - nextX;
		int dY = currentY - nextY;
		// With the header pair out, the last data item's floating half is at child count minus 2
		// for the passes below.
		removeHeaderView();

		// Only the table's scroll axis has items recycled and filled.
		if (tableType == LayoutConstants.EHTABLE) {
			removeColumnViews(dX);
			fillHorizontalList(dX);
		} else {
			removeRowViews(dY);
			fillVerticalList(dY);
		}

		// With item 0 attached while scrolling back, the scroll axis is pinned to the start.
		if (firstIndex == -1 && scrollPrev) {

			if (tableType == LayoutConstants.EHTABLE) {
				currentX = 0;
				nextX = 0;
				displayOffsetX = 0;
				dX = 0;
			} else {
				currentY = 0;
				nextY = 0;
				dY = 0;
				displayOffsetY = 0;
			}
		}

		// The fling ends at either end: item 0 attached while scrolling back, or the last item
		// attached while scrolling forward.
		if ((firstIndex == -1 && scrollPrev) || ((lastIndex == listAdapter.getCount()) && scrollNext)) {
			scroller.forceFinished(true);
		}

		// The fill passes may have reset the current and next positions, so the deltas are
		// recomputed before positioning.
		if (currentY - nextY != dY) {
			dY = currentY - nextY;
		}
		if (currentX - nextX != dX) {
			dX = currentX - nextX;
		}
		// The header pair goes back at the end of the child list before positioning, so it is laid
		// out last.
		addHeaderView();

		positionItems(dX, dY);		 
		
		// The committed position is where the next pass measures movement from.
		currentX = nextX;
		currentY = nextY;
		
		// While a fling runs, another layout is posted for the next frame, and each pass advances
		// the Scroller until it finishes.
		if (!scroller.isFinished()) {
			post(new Runnable(){
				public void run() {
					requestLayout();					
				}				 				
			});		 

		}
	}

	public void onRedraw() {


		// Rebuilds every item while keeping roughly the same place. The scroll axis's offset
		// resets, both limits become unknown and the headers are rebuilt. At the start, filling
		// restarts from item 0.
		if (tableType == LayoutConstants.EHTABLE) {

			displayOffsetX = 0;
		} else {
			displayOffsetY = 0;
		}
		maxX = Integer.MAX_VALUE;
		maxY = Integer.MAX_VALUE;
		fixedHeader = null;
		floatingHeader = null;
		if (firstIndex == -1) {
			lastIndex = 0;
			if (tableType == LayoutConstants.EHTABLE) {
				nextX = 0;
				currentX = 0;
				displayOffsetX = 0;
			} else {
				nextY = 0;
				currentY = 0;
				displayOffsetY = 0;
			}
		} else {
			// When the end was attached, firstIndex steps back by twice the attached count, or to
			// -1 with the scroll reset if that goes below 0. Example: firstIndex 89 and lastIndex
			// 100 equal to the count give 11 items, so firstIndex becomes 67 and lastIndex 68.
			if (lastIndex == listAdapter.getCount())
			{
				int totalItems = (lastIndex - firstIndex);
				firstIndex = firstIndex - (totalItems * 2);
				if (firstIndex < 0) {
					firstIndex = -1;
					if (tableType == LayoutConstants.EHTABLE) {
						nextX = 0;
						currentX = 0;
						displayOffsetX = 0;
					} else {
						nextY = 0;
						currentY = 0;
						displayOffsetY = 0;
					}
				}
			}
			// lastIndex one past firstIndex leaves nothing attached, so the next layout fills
			// forward from firstIndex + 1 and backward from firstIndex.
			lastIndex = firstIndex + 1;
		}
		removeAllViewsInLayout();
		requestLayout();
		
		invalidate();
		requestLayout();

	}

	/**
	 * Synchronized on this view, the lock that the data observer and gesture handlers also use
	 * when they change scroll state.
	 */
	public synchronized void reset() {
		initViews();
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * Returns only the scroll axis to the start, clears the attached range and headers, and relays
	 * out from item 0; the cross-axis position is kept.
	 */
	public void resetXYPositions() {
		if (tableType == LayoutConstants.EHTABLE) {
			currentX = 0;
			nextX = 0;
			maxX = Integer.MAX_VALUE;
			displayOffsetX = 0;
		} else {
			currentY = 0;
			nextY = 0;
			maxY = Integer.MAX_VALUE;
			displayOffsetY = 0;
		}
		firstIndex = -1;
		lastIndex = 0;
		fixedHeader = null;
		floatingHeader = null;
		removeAllViewsInLayout();
		requestLayout();
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed before the new one is registered, so only the
		// current adapter's changes reach this view. The adapter must be a non-null TableAdapter.
		if (listAdapter != null) {
			listAdapter.unregisterDataSetObserver(mDataObserver);
		}
		listAdapter = adapter;
		listAdapter.registerDataSetObserver(mDataObserver);
		reset();
	}
 
	/**
	 * 
	 * @param isDocFromGeo
	 */
	public void setDocFromGeo(boolean isDocFromGeo){
		this.isDocFromGeo = isDocFromGeo;
	}

	/**
	 * 
	 * @param isGeoDocFullscreen
	 */
	public void setGeoDocFullscreen(boolean isGeoDocFullscreen) {
		this.isGeoDocFullscreen = isGeoDocFullscreen;
	}

	/**
	 * 
	 * @param first
	 * @param last
	 */
	public void setIndexes(int first, int last) {
		// Same start-index arithmetic as onRedraw, without touching scroll offsets: -1 starts from
		// item 0, and a range reaching the end steps back by twice its size. Example: first 40 and
		// last 50 equal to the count give firstIndex 20 and lastIndex 21.
		if (first == -1) {
			firstIndex = -1;
			lastIndex = 0;
		} else {
			if (last == listAdapter.getCount()) {
				int totalItems = (last - first);
				first = first - (totalItems * 2);
				if (first < 0) {
					first = -1;
				}
			}
			firstIndex = first;
			lastIndex = firstIndex + 1;
		}
	}

	public void setLandScapeHeight(float landScapeHeight) {
		this.landScapeHeight = landScapeHeight;
	}

	public void setLandScapeWidth(float landScapeWidth) {
		this.landScapeWidth = landScapeWidth;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClicked) {
		this.onItemClicked = onItemClicked;
	}

	public void setPortraitHeight(float portraitHeight) {
		this.portraitHeight = portraitHeight;
	}

	public void setPortraitWidth(float portraitWidth) {
		this.portraitWidth = portraitWidth;
	}

	/**
	 * Selection is not supported, so the call is ignored.
	 */
	public void setSelection(int arg0) {

	}

	public void setxLandscape(float xLandscape) {
		this.xLandscape = xLandscape;
	}

	public void setxPortrait(float xPortrait) {
		this.xPortrait = xPortrait;
	}

	public void setyLandscape(float yLandscape) {
		this.yLandscape = yLandscape;
	}

	public void setyPortrait(float yPortrait) {
		this.yPortrait = yPortrait;
	}

	/**
	 * onChanged defers the rebuild to onLayout through dataChanged, keeping the scroll position;
	 * onInvalidated resets to the start at once.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized (TableView.this) {
				dataChanged = true;
			}
			invalidate();
			requestLayout();	
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();

		}
	};
	
	/**
	 * Turns gestures into scroll targets and item clicks; touchedX/touchedY are shared between the
	 * tap handlers and getClickedView.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		public boolean onDown(MotionEvent e) {
			return stopScroll(e);
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return TableView.this.onFling(e1, e2, velocityX, velocityY);
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Each distance is the previous finger position minus the current one, so adding it to
			// the target moves content with the finger. A negative distance on the scroll axis
			// means scrolling back toward the start.
			scrollNext = scrollPrev = false;
			if (tableType == LayoutConstants.EHTABLE) {
				if (distanceX < 0){
					scrollPrev = true;
				}
				else{
					scrollNext = true;
				}

			} else {
				if (distanceY < 0){
					scrollPrev = true;
				}
				else{
					scrollNext = true;
				}
			}
			synchronized (TableView.this) {
				nextX += distanceX;
				nextY += distanceY;
			}
			requestLayout();
			return true;
		}

		// Last touch point, written by the tap handlers and read by getClickedView.
		private int touchedX;
		private int touchedY;

		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect viewRect = new Rect();
			// Children are searched from the last, so the header pair, drawn over the rows, wins
			// over rows beneath it. Only the first child containing the point is tried; without a
			// listener or a cell there, the handler returns false.
			int childCount = getChildCount() - 1;
			for (int index = childCount; index >= 0; index= index-1) {
				View child = getChildAt(index);
				int left = child.getLeft();
				int right = child.getRight();
				int top = child.getTop();
				int bottom = child.getBottom();
				viewRect.set(left, top, right, bottom);
				touchedX = (int) e.getX();
				touchedY = (int) e.getY();
				if (viewRect.contains(touchedX, touchedY)) {
					if (onItemClicked != null) {

						// children come in pairs (floating, fixed) for each row
						if(index%2!=0){
							index = index-1;
						}
						// pos is the pair's place among the attached children, counted from 0, and
						// it is passed to the listener and to getItemId unchanged.
						int pos = index/2;
						BIView clickedView = getClickedView(child, index);
						// Both flags are cleared so the listener can read them for this tap.
						isDoubleTap =false;
						isHImgClicked = false;
						if (clickedView != null) {
							//Check for image in header
							if(clickedView.getCell().isHCell())
							{
								// For a header cell, the area of its text view's left compound
								// padding, which includes any left drawable, is computed; a touch
								// inside it sets isHImgClicked.
								TextView hTextView = (TextView) clickedView.findViewById(BIView.CONTENTVIEW_ID);
								int htleft, htright, httop, htbottom;
								// For EHTABLE the area runs from the container's left edge. For
								// other types its top is the selected row's index times the cell
								// height when the header has several lines and the touched
								// container is not at x 0.
								if(tableType==LayoutConstants.EHTABLE){
									httop = top + clickedView.getTop();
									htright = left + hTextView.getCompoundPaddingLeft();
									htbottom = top + clickedView.getBottom();
									htleft = left;
								}else{
									htleft = left + clickedView.getLeft() ;
									htright = htleft + hTextView.getCompoundPaddingLeft();

									if(clickedView.getCell().isHeader() && ((floatingHeader.getMeasuredHeight() != 0 && floatingHeader.getChildCount() > 1) || (fixedHeader.getChildCount() > 1)) && selectedRow.getRow().getRowIndex() > 0 && left != 0)
										httop = selectedRow.getRow().getRowIndex() * clickedView.getHeight();
									else
										httop = top;

									htbottom = httop + clickedView.getBottom();
								}
								Rect hAreaRect= new Rect();
								hAreaRect.set(htleft, httop, htright, htbottom);
								if(hAreaRect.contains(touchedX, touchedY)) isHImgClicked = true;
							}
							onItemClicked.onItemClick(TableView.this, clickedView, pos,
									listAdapter.getItemId(pos));
							return true;
						}
					}

					return false;
				}
			}
			return false;
		}

		// Same hit test as a single tap but sets isDoubleTap; a double tap on a header cell with
		// no text is ignored and returns false.
		public boolean onDoubleTap(MotionEvent e) {
			Rect viewRect = new Rect();
			int childCount = getChildCount() - 1;
			for (int index = childCount; index >= 0; index= index-1) {
				View child = getChildAt(index);
				int left = child.getLeft();
				int right = child.getRight();
				int top = child.getTop();
				int bottom = child.getBottom();
				viewRect.set(left, top, right, bottom);
				touchedX = (int) e.getX();
				touchedY = (int) e.getY();
				if (viewRect.contains(touchedX, touchedY)) {
					if (onItemClicked != null) {
						if(index%2!=0){
							index = index-1;
						}
						int pos = index/2;
						isDoubleTap = true;
						BIView clickedView = getClickedView(child, index);
						if (clickedView != null) {
							if(clickedView.getCell().isHCell())
							{
								TextView hTextView = (TextView) clickedView.findViewById(BIView.CONTENTVIEW_ID);
								if(hTextView.getText()==null || hTextView.getText().length() == 0) 
								{
									return false;
								}

							}
							onItemClicked.onItemClick(TableView.this, clickedView, pos, listAdapter.getItemId(pos));
							return true;
						}
					}
					return false;
				}
			}
			return false;
		}

		// Finds the BIView cell under touchedX/touchedY inside one attached child and records its
		// TableRow in selectedRow. A child not yet measured yields null.
		public BIView getClickedView(View rowView, int index) {
			Rect bounds = new Rect();
			if(rowView.getMeasuredWidth()!= 0 && rowView.getMeasuredHeight() != 0)
			{
				int top = 0;
				int left = 0;
				ViewGroup vg = (ViewGroup) rowView;
				// For header containers, the lines are walked along the scroll axis from the first
				// line's position until one contains the touch, and that line becomes the group
				// whose cells are searched. An empty line makes the whole lookup return null.
				if(rowView.getTag()!= null && rowView.getTag().equals(HEADER_TAG)){
					for (int headerIndex = 0; headerIndex < vg.getChildCount(); headerIndex++)
					{
						LinearLayout hView = (LinearLayout) vg.getChildAt(headerIndex);
						//For empty header tables
						if(hView.getChildCount() <= 0){
							return null;
						}

						int width = hView.getMeasuredWidth();
						int height = hView.getMeasuredHeight();
						if (headerIndex == 0) {
							top = (tableType != LayoutConstants.EHTABLE && vg.getTop() >= 0) ? hView.getTop() : vg.getTop();
							left = (tableType != LayoutConstants.EHTABLE && vg.getLeft() >= 0) ? vg.getLeft() : hView.getLeft();
						}
						int right = left + width;
						int bottom = top + height;
						bounds.set(left, top, right, bottom);

						if (bounds.contains(touchedX, touchedY)) 
						{
							if (tableType == LayoutConstants.EHTABLE) {
								if (vg.getTop() < 0) {
									top = vg.getTop();
								}
							} else if (vg.getLeft() < 0) {
								left = vg.getLeft();
							}
							vg = hView;
							// A line without a tag takes its TableRow from the floating header's
							// line at the same index.
							if(hView.getTag()== null){
								selectedRow = (TableRow) floatingHeader.getChildAt(headerIndex).getTag();
							}else{
								selectedRow =(TableRow) vg.getTag();
							}
							break;
						}
						if(tableType == LayoutConstants.EHTABLE){
							left = right;
						}else
						{	
							top = bottom;
						}
					}
				}else{
					// For data children, a touched half without a tag takes its TableRow from the
					// floating half at the normalized even index.
					top =  vg.getTop();
					left = vg.getLeft();
					if(vg.getTag() == null){
						selectedRow = (TableRow) getChildAt(index).getTag();
					}else{
						selectedRow =(TableRow) vg.getTag();
					}
				}
				// Cells are stacked vertically in an EHTABLE column and side by side in other
				// rows; the cross-axis edge comes from the group.
				int right = (tableType == LayoutConstants.EHTABLE) ? vg.getRight() : 0;
				int bottom = (tableType == LayoutConstants.EHTABLE) ? 0 : vg.getBottom();
				for (int cellIndex = 0; cellIndex < vg.getChildCount(); cellIndex++) {
					BIView child = (BIView) vg.getChildAt(cellIndex);
					if (tableType == LayoutConstants.EHTABLE) {
						int height = child.getMeasuredHeight();
						// A negative top means the group starts above the view: cell heights are
						// added until the edge passes 0, the partly visible cell is clipped to
						// start at 0, and cells still wholly above are skipped. Example: top -50
						// with 30-high cells skips the first (-20), then the second spans 0 to 10.
						if(top<0){
							top += height;
							if(top >0){
								bottom = top;
								top = 0;
							}
						}else{
							top = (cellIndex == 0) ? top : bottom;
							bottom = top + height;
						}
						if(top<0){
							continue;
						}
						bounds.set(left, top, right, bottom);

					} else {
						// Other types do the same horizontally, using cell widths.
						int width = child.getMeasuredWidth();
						if(left<0){
							left += width;
							if(left>0){
								right = left;
								left = 0;
							}
						}else{
							left = (cellIndex == 0) ? left : right;
							right = left + width;
						}
						if(left<0){
							continue;
						}
						bounds.set(left, top, right, bottom);
					}
					if (bounds.contains(touchedX, touchedY)) {
						return child;
					}
				}
			}
			return null;
		}


	};
}
