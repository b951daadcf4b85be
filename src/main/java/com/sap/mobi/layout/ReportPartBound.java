/*
 * Holds one report part's geometry. The source rectangle from the report becomes the act values,
 * which auto layout clips to the page and raises to minimum sizes. Separate portrait and landscape
 * positions and sizes (the cur values) are filled in by a layout pass through the setters. The
 * getX, getY, getWidth and getHeight helpers choose portrait or landscape by a flag, and
 * toLayoutXML writes the four current sizes as one reportpart element. Attached free cells decide
 * how much height is reserved above the part.
 */
package com.sap.mobi.layout;

import java.util.ArrayList;

public class ReportPartBound {

	/**
	 * Page size used as a modulus for clipping, so a part cannot run past the edge of the page it
	 * starts on.
	 */
	public interface WEBI_CONSTANTS {

		/*
		 * WEBi report page size, used to clip bounds in auto layout.
		 */

		public static final int WEBI_PAGE_HEIGHT = 860;
		public static final int WEBI_PAGE_WIDTH = 630;
	}

	/**
	 * Layout types
	 * 
	 */
	public interface LAYOUT_TYPES {
		public static final int EAUTO_LAYOUT = 1;
		public static final int ECARD_LAYOUT = 2;

	}

	public ReportPartBound() {

	}

	/**
	 * key defaults to -1 and is stored as given; toLayoutXML writes it as the reportPartID.
	 */
	private int key = -1, parentId;
	/**
	 * Rectangle in report space, taken from the CGRect; under auto layout it is clipped and raised
	 * to minimum sizes.
	 */
	private int actX, actY, actWidth, actHeight;

	/**
	 * Portrait and landscape placement written by the layout pass; positions start at -1 when the
	 * bound is built from a rectangle.
	 */
	private float curX, curY, curWidth, curHeight;
	private float curXLandscape, curYLandscape, curWidthLandscape,
			curHeightLandscape;

	private int preferredWidth, preferredHeight, preferredHeightCard, viewType;

	private boolean alloted, allotedLandscape;
	private int id, layouttype;

	private CGRect cGRect;

	/**
	 * When point is null, only key, point, layout type and the two ids are stored, and every size,
	 * span and flag keeps its default of zero or false. Otherwise point, its origin and its size
	 * must all be non-null.
	 */
	public ReportPartBound(int key, CGRect point, int width, int height,
			int viewType, int layouttype, int rpID, int parentID) {
		this.key = key;
		this.cGRect = point;
		this.layouttype = layouttype;
		this.id = rpID;
		this.parentId = parentID;
		if (cGRect != null) {

			this.actX = cGRect.getOrigin().getX();
			this.actY = cGRect.getOrigin().getY();
			this.actWidth = (int) cGRect.getSize().getWidth();
			this.actHeight = (int) cGRect.getSize().getHeight();

			// Clipping example: actX 700 with width 600 gives 700 % 630 = 70, so at most 630 - 70
			// = 560 fits and the width becomes 560. A height of 1000 at actY 900 likewise becomes
			// 860 - 40 = 820.
			if (layouttype == LAYOUT_TYPES.EAUTO_LAYOUT) {

				if (this.actWidth > WEBI_CONSTANTS.WEBI_PAGE_WIDTH - (this.actX % WEBI_CONSTANTS.WEBI_PAGE_WIDTH)) {
					this.actWidth = WEBI_CONSTANTS.WEBI_PAGE_WIDTH - (this.actX % WEBI_CONSTANTS.WEBI_PAGE_WIDTH);
				}
				// The floor is applied after clipping, so a part that starts within 50 of the
				// right edge still ends up 50 wide.
				if (this.actWidth < 50) {
					this.actWidth = 50;
				}

				if (this.actHeight > WEBI_CONSTANTS.WEBI_PAGE_HEIGHT - (this.actY % WEBI_CONSTANTS.WEBI_PAGE_HEIGHT)) {
					this.actHeight = WEBI_CONSTANTS.WEBI_PAGE_HEIGHT
							- (this.actY % WEBI_CONSTANTS.WEBI_PAGE_HEIGHT);
				}
				// Tables get a floor of 72, higher than the 50 used for other views; the test
				// reads the viewType argument because the field is assigned further down.
				if (viewType == LayoutConstants.EXTABLE
						|| viewType == LayoutConstants.EVTABLE
						|| viewType == LayoutConstants.EHTABLE) {
					if (this.actHeight < 72) {
						this.actHeight = 72;
					}
				} else {
					if (this.actHeight < 50) {
						this.actHeight = 50;
					}
				}
			}

			/*
			 * Allotment specific variable initialization
			 */
			this.curX = -1;
			this.curY = -1;

			this.curXLandscape = -1;
			this.curYLandscape = -1;

			this.setPreferredWidth(width);
			this.preferredHeight = height;
			this.preferredHeightCard = height;
			this.alloted = false;
			this.allotedLandscape = false;
			this.viewType = viewType;
			// Each part starts out covering one row and one column, with spannedFor null.
			this.vSpan = 1;
			this.hSpan = 1;
			this.setSpannedFor(null);

		}

	}

	/**
	 * bound must be non-null. Sizes, placement, spans, flags, key and block name are copied, while
	 * spannedFor and the free-cell list are shared by reference.
	 */
	public ReportPartBound(ReportPartBound bound) {
		this.actX = bound.actX;
		this.actY = bound.actY;
		this.actWidth = bound.actWidth;
		this.actHeight = bound.actHeight;
		this.curX = bound.curX;
		this.curY = bound.curY;
		this.preferredWidth = bound.preferredWidth;
		this.preferredHeight = bound.preferredHeight;
		this.preferredHeightCard = bound.preferredHeightCard;
		this.alloted = bound.alloted;
		this.allotedLandscape = bound.allotedLandscape;
		this.viewType = bound.viewType;
		this.vSpan = bound.vSpan;
		this.hSpan = bound.hSpan;
		this.key = bound.key;
		this.blockName = bound.blockName;
		this.spannedFor = bound.spannedFor;
		this.attachedFreeCells = bound.attachedFreeCells;
	}

	private void setPreferredWidth(int preferredWidth) {
		this.preferredWidth = preferredWidth;
	}

	public int getActHeight() {
		return actHeight;
	}

	public int getActWidth() {
		return actWidth;
	}

	public int getActX() {
		return actX;
	}

	public int getActY() {
		return actY;
	}

	public float getCurHeight() {
		return curHeight;
	}

	public float getCurHeightLandscape() {
		return curHeightLandscape;
	}

	public float getCurWidth() {
		return curWidth;
	}

	public float getCurWidthLandscape() {
		return curWidthLandscape;
	}

	public float getCurX() {
		return curX;
	}

	public float getCurXLandscape() {
		return curXLandscape;
	}

	public float getCurY() {
		return curY;
	}

	public float getCurYLandscape() {
		return curYLandscape;
	}

	/**
	 * Returns the landscape value when isLandscape is true and the portrait value otherwise;
	 * getWidth, getX and getY follow the same rule.
	 */
	public float getHeight(boolean isLandscape) {
		if (isLandscape) {
			return curHeightLandscape;
		}
		return curHeight;
	}

	public int getId() {
		return id;
	}

	public int getKey() {
		return key;
	}

	public int getParentId() {
		return parentId;
	}

	public CGRect getPoint() {
		return cGRect;
	}

	public int getPreferredHeight() {
		return preferredHeight;
	}

	public ReportPartBound getSpannedFor() {
		return spannedFor;
	}

	public int getViewType() {
		return viewType;
	}

	public float getWidth(boolean isLandscape) {
		if (isLandscape) {
			return curWidthLandscape;
		}
		return curWidth;
	}

	public float getX(boolean isLandscape) {
		if (isLandscape) {
			return curXLandscape;
		}
		return curX;
	}

	public float getY(boolean isLandscape) {
		if (isLandscape) {
			return curYLandscape;
		}
		return curY;
	}

	public int gethSpan() {
		return hSpan;
	}

	/**
	 * Finds the tallest attached free cell whose position is "top" (case ignored), adds a margin
	 * of 10 and caps the result at 300. With no such cell, or with no list, the result is 0. For
	 * top cells 40 and 120 high: 120 + 10 = 130; for one cell 295 high: 305 is capped to 300.
	 * Every attached cell must have a non-null position.
	 */
	public int getmaxHeightOfTopFreecells() {
		int height = 0;

		int freecellHeight = 300;
		if (null != attachedFreeCells) {

			for (int i = 0, size = attachedFreeCells.size(); i < size; i++) {
				FreeCell cell = attachedFreeCells.get(i);
				if (cell.position.equalsIgnoreCase("top")) {
					if (height < cell.actHeight) {
						height = cell.actHeight;
					}
				}

			}

			// The margin is added only when a top cell exists, so a part without one reserves 0.
			if (height > 0) {
				height += 10;
			}

			if (height > freecellHeight) {
				height = freecellHeight;
			}
		}

		return height;
	}

	public int getvSpan() {
		return vSpan;
	}

	public void setActHeight(int actHeight) {
		this.actHeight = actHeight;
	}

	public void setActWidth(int actWidth) {
		this.actWidth = actWidth;
	}

	public void setActX(int actX) {
		this.actX = actX;
	}

	public void setActY(int actY) {
		this.actY = actY;
	}

	public void setCurHeight(float curHeight) {
		this.curHeight = curHeight;
	}

	public void setCurHeightLandscape(float curHeightLandscape) {
		this.curHeightLandscape = curHeightLandscape;
	}

	public void setCurWidth(float curWidth) {
		this.curWidth = curWidth;
	}

	public void setCurWidthLandscape(float curWidthLandscape) {
		this.curWidthLandscape = curWidthLandscape;
	}

	public void setCurX(float curX) {
		this.curX = curX;
	}

	public void setCurXLandscape(float curXLandscape) {
		this.curXLandscape = curXLandscape;
	}

	public void setCurY(float curY) {
		this.curY = curY;
	}

	public void setCurYLandscape(float curYLandscape) {
		this.curYLandscape = curYLandscape;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setPoint(CGRect point) {
		this.cGRect = point;
	}

	/**
	 * Keeps both preferred heights, actHeight and the rectangle's size in step; the part must have
	 * been built with a non-null rectangle.
	 */
	public void setPreferredHeight(int h) {
		this.preferredHeight = h;
		this.preferredHeightCard = h;
		this.actHeight = h;
		this.cGRect.getSize().setHeight(h);
	}

	public void setSpannedFor(ReportPartBound spannedFor) {
		this.spannedFor = spannedFor;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public void sethSpan(int hSpan) {
		this.hSpan = hSpan;
	}

	public void setvSpan(int vSpan) {
		this.vSpan = vSpan;
	}

	/**
	 * Row and column counts this part covers; spannedFor holds the bound given to setSpannedFor.
	 */
	private int hSpan, vSpan;
	private String blockName;
	private ReportPartBound spannedFor;
	private ArrayList<FreeCell> attachedFreeCells;

	/*
	 * Builds the reportpart layout element with the landscape and portrait
	 * width and height.
	 */
	public String toLayoutXML() {
		String result;
		String reportPartID = XMLHelper.REPORTPART_ID + "=" + '"' + key + '"'
				+ " ";
		String lWidth = XMLHelper.LANDSCAPE_WIDTH + "=" + '"' + curWidthLandscape
				+ '"' + " ";
		String lHeight = XMLHelper.LANDSCAPE_HEIGHT + "=" + '"' + curHeightLandscape
				+ '"' + " ";
		String pWidth = XMLHelper.PORTRAIT_WIDHT + "=" + '"' + curWidth + '"'
				+ " ";
		String pHeight = XMLHelper.PORTRAIT_HEIGHT + "=" + '"' + curHeight
				+ '"';
		result = "<" + XMLHelper.REPORTPART_TAG + " " + reportPartID + lWidth + lHeight + pWidth + pHeight + "/>";
		return result;
	}

}
