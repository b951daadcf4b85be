/*
 * A report grid cell built on ConstraintLayout that holds its Cell and Report and sizes itself
 * from a density-scaled header height. Its first child can be an image view created on demand, and
 * a border line can be shown as a freeze shadow. updateVisibility reads the report's style for the
 * cell, so setReport and setCell must be called before the shadow is shown on a column.
 */
package com.sap.mobi.biviewer;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.StyleDefinition;
import com.sap.mobi.layout.LayoutConstants;
import com.sap.mobi.utils.UIUtility;

public class BIView extends ConstraintLayout {

	Context context;
	private View view;
	private Report report;
	private Cell cell;
	private int cellWidth;
	private int cellHeight;
	/**
	 * The child ids used with findViewById to find the image view and the two border lines inside
	 * this cell.
	 */
	static public int IMAGEVIEW_ID = 1;
	static public int BOTTOM_BORDER_ID = 2;
	static public int RIGHT_BORDER_ID = 3;
	/**
	 * Header heights in dp; getOrgCellHeight multiplies them by the screen density.
	 */
	static public int TAB_HEADER_HEIGHT = 36;
	static public int NONTAB_HEADER_HEIGHT = 42;
	static public int NONTAB_XXHDPI_HEIGHT = 65;
	static public int FREEZE_SHADOW = 8;
	public static int WRAP_MAX_LINES = 3;
	public static int TEXT_PADDING = 5;
	public static int EXTRA_PADDING = 10;
	public static int GF_PADDING = 4;
	public static int CONTENTVIEW_ID;
	
	
	public BIView(Context context) {
		super(context);
		this.context = context;
	}
	public Cell getCell() {
		return cell;
	}
	public int getCellHeight() {
		return cellHeight;
	}
	public int getCellIndex() {
		return cell.getColIndex();
	}
	public int getCellWidth() {
		return cellWidth;
	}
	/**
	 * Creates the image view the first time it is asked for and inserts it at child index 0, so it
	 * is drawn under the other children; later calls return that same view.
	 */
	public ImageView getImageView() {
		if (findViewById(IMAGEVIEW_ID) == null) {
			ImageView iv = new ImageView(context);
			iv.setId(IMAGEVIEW_ID);
			this.addView(iv, 0);
		}
		return (ImageView)findViewById(IMAGEVIEW_ID);
	}
	public Report getReport() {
		return report;
	}
	
	public View getView() {
		return view;
	}
	 
	 public void setCell(Cell c) {
		cell = c;
	}
	public void setReport(Report r) {
		report = r;
	}
	
	/**
	 * Multiplies the current layout height rather than the base height, so calling it twice with 2
	 * gives four times the height; it needs layout params to be set already.
	 */
	public void updateHeight(int scale) {
		BIView.LayoutParams params = (BIView.LayoutParams) getLayoutParams();
		 params.height =  params.height * scale ;
		 setLayoutParams(params);
	}
	
	public void updateImgLayoutParam(boolean replace) {
		 // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so replace stretches the image to the cell's
		 // width, and the height always fills the cell.
		 BIView.LayoutParams params = new BIView.LayoutParams(replace?-1:-2, -1);
		 View img = findViewById(IMAGEVIEW_ID);
		 img.setLayoutParams(params);
	}
	
	public void updateLayoutParams(int position, int scale) {
		// The width takes the scale argument directly as pixels, while the height always resets to
		// the base header height.
		int originalHeight = getOrgCellHeight(context);
		cellHeight = originalHeight;
		cellWidth = scale;
		BIView.LayoutParams params = new BIView.LayoutParams(cellWidth, cellHeight);
		setLayoutParams(params);
	}
	
	public void updateVisibility(int area, boolean show) {
		// Does nothing unless the cell has more than one child; with show false the line's
		// visibility is left as it is.
		if (getChildCount() > 1) {
			int theme = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0);

			// EHTABLE uses the bottom line as a horizontal shadow; any other area uses the right
			// line as a vertical shadow.
			int lineId = area == LayoutConstants.EHTABLE ? BOTTOM_BORDER_ID : RIGHT_BORDER_ID;
			View fLine = findViewById(lineId);
			if (fLine != null) {
				LayoutParams fLParams = (LayoutParams)fLine.getLayoutParams();
				ConstraintSet set = new ConstraintSet();
				set.clone(this);
				if (show) {
					// Attach the freeze shadow to the matching edge of the content view
					if (area == LayoutConstants.EHTABLE) {
						fLParams.height = FREEZE_SHADOW;
						// A theme preference of 0, which is also the default when none is stored,
						// picks the iv drawables; any other value picks the gr ones.
						fLine.setBackgroundDrawable(context.getResources().getDrawable(theme==0 ? R.drawable.iv_hfreeze_shadow : R.drawable.gr_hfreeze_shadow));
						set.connect(fLine.getId(), ConstraintSet.TOP, findViewById(CONTENTVIEW_ID).getId(), ConstraintSet.TOP, 0);
					} else {
						fLParams.width = FREEZE_SHADOW;
						fLine.setBackgroundDrawable(context.getResources().getDrawable(theme==0 ? R.drawable.iv_vfreeze_shadow : R.drawable.gr_vfreeze_shadow));
						// The vertical shadow is pinned to the content view's left edge only when
						// the cell's style is right-aligned.
						if (report.getStyleDefFromId(cell.getStyleId()).gethAlign() == StyleDefinition.HORIZ_ALIGN_RIGHT) {
							set.connect(fLine.getId(), ConstraintSet.LEFT, findViewById(CONTENTVIEW_ID).getId(), ConstraintSet.LEFT, 0);
						}
					}
					set.applyTo(this);
					fLine.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Returns the line height of a default TextView on this context, as one line of wrapped text.
	 */
	public static int getWrapHeight(Context context) {
		TextView t = new TextView(context);
		return t.getLineHeight();
	}
	
	/**
	 * For example, a phone with density 2.0 gets 42 * 2.0 = 84 px, and a Honeycomb tablet with the
	 * same density gets 36 * 2.0 = 72 px.
	 */
	public static int getOrgCellHeight(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int defaultHeight = UIUtility.isHoneycombTablet(context) ? BIView.TAB_HEADER_HEIGHT:BIView.NONTAB_HEADER_HEIGHT;
		return (int) (defaultHeight * density);
	}
	
	public final static int SPARK_LINE_GRADIANT_FILL = 4;
	public final static int SPARK_LINE_GRADIANT_LINE = 5;
	public final static int SCORE_CARD_TRAFFIC_LIGHT = 2;
	public final static int SCORE_CARD_TREND_ARROW = 1;
	public final static int SCORE_CARD_ALLIGN_LEFT = 1;
	public final static int SCORE_CARD_ALLIGN_RIGHT = 2;
	public final static int SCORE_CARD_GRADIANT_FILL = 3; 
	
}
