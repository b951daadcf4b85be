package com.sap.mobi.biviewer;

import android.content.Context;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.Row;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.layout.LayoutConstants;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One table row whose BIViews are split between a fixed holder and a scrollable holder, sized from
 * shared column widths plus a proportional share of extra space.
 */
public class TableRow extends LinearLayout {
    /** List of associated BIView */
    private List<BIView> biViews = new ArrayList<>();
    /** Header column widths, with column index as key and width as value */
    private HashMap<Integer, Integer> headerColWidths = new HashMap<>();
    /** Column widths, with column index as key and width as value */
    private HashMap<Integer, Integer> columnWidths = new HashMap<>();
    /** True if current table type is 106 */
    private boolean isColumnHeader = false;
    /** Current row model */
    private Row row;
    /** List of hidden column index */
    private List<Integer> hiddenPos = new ArrayList<>();
    /** List of freeze column index */
    private List<Integer> freezePos = new ArrayList<>();
    /** List of wrapped cell index */
    private List<Integer> wrapPos = new ArrayList<>();
    /** Mapping for cell index -> # of line in wrapped text */
    private HashMap<Integer, Integer> wrapNumLines = new HashMap<>();
    /** SDK version */
    private int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    /** Total space occupied by all column(s)/row(s) as in current display mode */
    private int allColumnWidth;
    /** Extra space that is not used, this is the difference between actual space occupied 
     * and the container width, we will distribute this extra space among all column(s)/row(s) as in 
     * current display mode */
    private int extraSpace;
    /** Number of row model, setNumRows(int) */
    private int numRows;
    /** Number of header cell(s), setNumHeaderCells(int) */
    private int numHeaderCells;
    /** Freeze column layout holder */
    private LinearLayout fixedViews;
    /** Scrollable layout holder */
    private LinearLayout floatingViews;
    /** Path of associated BI document */
    private String tablePath;
    /** Context from parent activity */
    private Context context;
    /** BI table type, e.g. 106 or 107 */
    private int tableType;
    /** Flag to indicate if current table has element linking */
    private boolean hasEleLinking;

    /**
     * BI Table Row constructor
     *
     * @param context context from parent activity
     * @param tableType BI table type, e.g. 106 or 107
     * @param sdk unused
     * @param hasEleLinking true if current table has element linking
     * @param tablePath full path of associated BI document
     */
    public TableRow(Context context, int tableType, int sdk, boolean hasEleLinking, String tablePath) {
        super(context);
        fixedViews = new LinearLayout(context);
        floatingViews = new LinearLayout(context);

        // 106 tables stack cells vertically; every other type lays them out horizontally.
        isColumnHeader = (tableType == LayoutConstants.EHTABLE);

        if (isColumnHeader) {
            setOrientation(VERTICAL);
            fixedViews.setOrientation(VERTICAL);
            floatingViews.setOrientation(VERTICAL);
        } else {
            setOrientation(HORIZONTAL);
            fixedViews.setOrientation(HORIZONTAL);
            floatingViews.setOrientation(HORIZONTAL);

            // setLayoutDirection exists only from API 17. Forcing LTR keeps columns in
            // left-to-right order under right-to-left locales.
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                fixedViews.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                floatingViews.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        // Anything holding only the scrollable holder can reach this row through getTag().
        floatingViews.setTag(this);

        // LinearLayout places children in the order added, so the scrollable holder comes first
        // and the fixed holder after it.
        addView(floatingViews);
        addView(fixedViews);

        this.context = context;
        this.tableType = tableType;
        this.hasEleLinking = hasEleLinking;
        this.tablePath = tablePath;
    }

    /**
     * Wraps one cell using its colSpan as the line count, scaling its height.
     */
    private void applyWrap(BIView biView, int colSpan) {
        if (biView != null) {
            // For 106 tables the colSpan is stored as the cell's line count just long enough for
            // wrapRowViews to read it, so a cell spanning 3 gets 3 lines. Afterwards any earlier
            // entry is put back, otherwise the entry is removed.
            Integer prevNumLines = wrapNumLines.put(biView.getCellIndex(), colSpan);

            String scoreCardTag = biView.getCell().getScoreCardTag();
            // "SL" and "MBC" micro charts keep their height; every other cell is wrapped.
            if (scoreCardTag == null || (scoreCardTag != null && !GraphView.isMicroChart(biView.getCell(), "SL", "MBC"))) {
                wrapRowViews(biView, true);
            }

            // free up memory
            if (prevNumLines != null) {
                wrapNumLines.put(biView.getCellIndex(), prevNumLines);
            } else {
                wrapNumLines.remove(biView.getCellIndex());
            }
        }
    }

    /**
     * Moves views of frozen columns that are not hidden from the scrollable holder into the fixed
     * holder, keeping the order of freezePos.
     */
    private void freezeChildViews() {
        List<Integer> visibleFreezePos = new ArrayList<>();
        for (int idx = 0; idx < freezePos.size(); idx++) {
            if (!hiddenPos.contains(freezePos.get(idx))) {
                visibleFreezePos.add(freezePos.get(idx));
            }
        }

        for (int idx = 0; idx < visibleFreezePos.size(); idx++) {
            // Each visible freeze index must match a view in biViews, since getBiViewByColIdx
            // returns null otherwise. Only the last visible frozen view gets true.
            BIView v = getBiViewByColIdx(visibleFreezePos.get(idx));
            v.updateVisibility(tableType, (idx == visibleFreezePos.size()-1));

            // A view can have only one parent, so it must leave the scrollable holder before
            // addView puts it in the fixed holder, or addView throws IllegalStateException.
            floatingViews.removeView(v);
            fixedViews.addView(v);
        }
    }

    /**
     * Get column width from mapping, adding its share of the extra space.
     * If the mapping is empty, the value in extraSpace is used as the column width.
     * 
     * @param colIdx column index
     * @return width 
     */
    private int getColumnWidth(int colIdx) {
    	// The column keeps its own width plus a share of extraSpace in proportion to that width:
    	// width 100, extraSpace 50, allColumnWidth 500 gives 110. colIdx must be a key when the
    	// map is non-empty.
    	double columnWidth = (columnWidths.size() > 0) 
    			? columnWidths.get(colIdx) + ((double) extraSpace * (double) columnWidths.get(colIdx) / allColumnWidth)
    			: extraSpace;
    			
    	return (int) Math.round(columnWidth);
    }

    /**
     * Get header column width from mapping, adding its share of the extra space.
     * If the mapping is empty, the value in extraSpace is used as the column width.
     * 
     * @param colIdx column index
     * @return header column width
     * @see getColumnWidth(int)
     */
    private int getHColumnWidth(int colIdx) {
    	double columnWidth = (headerColWidths.size() > 0) 
    			? headerColWidths.get(colIdx) + ((double) extraSpace * (double) headerColWidths.get(colIdx) / allColumnWidth)
    			: extraSpace;
    			
    	return (int) Math.round(columnWidth);
    }

    /**
     * Sums the widths of every column the cell spans, then adds their proportional share of
     * extraSpace: widths 80 and 120, extraSpace 50, allColumnWidth 500 gives 220. Every index in
     * the span must be a key of columnWidths.
     */
    private int getLargestWidth(int colIdx, int colSpan) {
        double width = 0d;
        for (int i = colIdx; i < colIdx + colSpan; i++) {
            width += columnWidths.get(i);
        }
        return (int) Math.round(width + ((double) extraSpace * width / allColumnWidth));
    }

    /**
     * 106 tables wrap each listed cell to its own line count; other tables give every cell one
     * common height.
     */
    private void wrapChildViews() {
        if (wrapPos.size() > 0) {
            if (tableType == LayoutConstants.EHTABLE) {
                for (int idx = 0; idx < wrapPos.size(); idx++) {
                    int colIdx = wrapPos.get(idx);
                    if (!hiddenPos.contains(colIdx)) {
                        BIView biView = getBiViewByColIdx(colIdx);
                        if (biView != null) {
                            wrapRowViews(biView, false);
                        }
                    }
                }
            } else {
                wrapColumnViews();
            }
        }
    }

    private void wrapColumnViews() {
        // Takes the largest line count among the visible wrapped text cells; all cells then grow
        // to that height.
        int toWrapHeight = 0;
        for (int idx = 0; idx < wrapPos.size(); idx++) {
            int colIdx = wrapPos.get(idx);
            if (!hiddenPos.contains(colIdx)) {
                BIView biView = getBiViewByColIdx(colIdx);
                if (biView != null) {
                    Cell cell = biView.getCell();
                    if (cell.getScoreCardTag() == null || (!GraphView.isMicroChart(cell, "SL", "MBC") || cell.isHeader())) {
                        ViewGroup.LayoutParams params = biView.getLayoutParams();
                        TextView textView = (TextView) biView.findViewById(BIView.CONTENTVIEW_ID);
                        ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams)textView.getLayoutParams();
                        // Text width is the cell width less the compound padding and the
                        // horizontal margins of the text view.
                        int cellContentWidth = params.width - (textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight()
                                + textParams.leftMargin + textParams.rightMargin);
                        if (textView.getText() != null && textView.getText().length() != 0) {
                            int numLines = BIViewFactory.getNumLines(context, textView.getText().toString(), cellContentWidth);
                            if (numLines > toWrapHeight) {
                                toWrapHeight = numLines;
                            }
                        }
                    }
                }
            }
        }

        // wrapping is skipped on honeycomb mobile devices
        if (toWrapHeight > 1 && !UIUtility.isHoneycombMobile(getContext())) {
            // Loop indexes are treated as column indexes, so this assumes cell indexes run from 0
            // upwards. Indexes with no matching view are skipped. Every cell gets the same extra
            // height so the row stays level.
            for (int idx = 0; idx < getBiViews().size(); idx++) {
                BIView biView = getBiViewByColIdx(idx);
                if (biView != null) {
                    ViewGroup.LayoutParams cellParams = biView.getLayoutParams();
                    cellParams.height += BIView.getWrapHeight(context) * toWrapHeight;
                    View contentView = biView.findViewById(BIView.CONTENTVIEW_ID);
                    if (contentView instanceof TextView) {
                        TextView textView = (TextView) contentView;
                        ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams)textView.getLayoutParams();
                        int cellContentWidth = cellParams.width - (textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight()
                                + textParams.leftMargin + textParams.rightMargin);
                        // Single-line mode and ellipsizing would cut the text at one line, so both
                        // are turned off before maxLines applies.
                        textView.setSingleLine(false);
                        textView.setMaxLines(toWrapHeight);
                        textView.setEllipsize(null);
                        if (textView.getText() != null && textView.getText().length() != 0) {
                            BIViewFactory.wrapText(biView, cellContentWidth, toWrapHeight);
                        }
                    }
                }
            }
        }
    }

    private void wrapRowViews(BIView biView, boolean toMultiply) {
        // Unboxing fails with a NullPointerException unless wrapNumLines holds an entry for this
        // cell index.
        int numLines = wrapNumLines.get(biView.getCellIndex());
        if (numLines > 1) {
            ViewGroup.LayoutParams params = biView.getLayoutParams();
            if (toMultiply) {
                // Scales the existing height: a height of 40 with 3 lines becomes 120.
                params.height *= numLines;
            } else {
                // Adds one wrap height per line on top of the current height instead of scaling
                // it.
                params.height += BIView.getWrapHeight(context) * numLines;
            }

            Cell cell = biView.getCell();
            if (cell.getScoreCardTag() == null || (!GraphView.isMicroChart(cell, "SL", "MBC") || cell.isHeader())) {
                TextView textView = (TextView) biView.findViewById(BIView.CONTENTVIEW_ID);
                ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams)textView.getLayoutParams();
                int cellContentWidth = params.width - (textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight()
                        + textParams.leftMargin + textParams.rightMargin);
                textView.setSingleLine(false);
                textView.setMaxLines(numLines);
                textView.setEllipsize(null);
                if (textView.getText() != null && textView.getText().length() != 0) {
                    BIViewFactory.wrapText(biView, cellContentWidth, numLines);
                }
            }
        }
    }

    /**
     * Add list of BIView into row
     *
     * @param row Row Model
     * @param colIndexes indexes of the cells to show, empty for all cells
     * @param report Report DOM model
     * @param zone PageZone Model
     */
    public void addBIViews(Row row, List<Integer> colIndexes, Report report, PageZone zone) {
        this.row = row;
        fixedViews.removeAllViews();
        floatingViews.removeAllViews();

        int maxVisibleCol = getLastColumnVisible(row, colIndexes);

        List<Cell> cells = row.getCells();
        // An empty colIndexes list means every cell of the row is shown.
        int numCells = (colIndexes.size() == 0) ? cells.size() : colIndexes.size();

        for (int idx = 0; idx < numCells; idx++) {
            Cell cell = (colIndexes.size() == 0) ? cells.get(idx) : cells.get(colIndexes.get(idx));
            int colSpan = cell.getColSpan();
            // if cell is hidden, we render an empty view
            BIView biView;
            // Operator precedence groups this as hidden OR (not visible AND colSpan > 0), so an
            // invisible cell with a colSpan of 0 is still rendered normally.
            if (hiddenPos.contains(cell.getColIndex()) || !cell.isVisible() && colSpan > 0) {
                biView = BIViewFactory.createEmptyCell(context, cell);
                biView.setVisibility(View.GONE);
            } else {
                // Position of the row inside its chunk, since chunk-relative indexes key the
                // widths and styling.
                int rowIdx = row.getRowIndex() % Table.CHUNK_SIZE;

                int columnWidth = 0;
                if (tableType == LayoutConstants.EHTABLE) {
                	// for row header
                	if (row.getType() == Row.HEADER_ROW) {
                		// Header rows (type 1) key headerColWidths by the full row index. Other
                		// rows use the index within the chunk.
                		columnWidth = (headerColWidths.size() > 0) 
                				? getHColumnWidth(row.getRowIndex()) // row index as column index
                				: getColumnWidth(rowIdx);
                	} else { // limited to the chunk
                		columnWidth = getColumnWidth(rowIdx);
                	}
                } else {
                    // A spanning cell takes the summed width of the columns it covers. An "SL" or
                    // "MBC" micro chart takes a single column's width.
                    if (colSpan > 0  && (cell.getScoreCardTag() == null || (cell.getScoreCardTag() != null && !GraphView.isMicroChart(cell, "SL", "MBC")))) {
                        columnWidth = getLargestWidth(cell.getColIndex(), colSpan);
                    } else {
                        columnWidth = getColumnWidth(cell.getColIndex());
                    }
                }

                biView = BIViewFactory.create(context, tableType, columnWidth, cell, report, row.getType(), rowIdx, numRows, maxVisibleCol, hasEleLinking, zone, tablePath);
            }

            biViews.add(biView);
            // Only 106 tables wrap cell by cell while building; other tables wrap as a whole in
            // wrapChildViews.
            if (tableType == LayoutConstants.EHTABLE && cell.isVisible() && colSpan > 0) {
                applyWrap(biView, colSpan);
            }

            // In 107 tables the first numHeaderCells cells stay in the fixed holder and do not
            // scroll.
            if (tableType == LayoutConstants.EXTABLE && idx < numHeaderCells) {
                fixedViews.addView(biView);
            } else {
                floatingViews.addView(biView);
            }
        }

        // Freezing looks views up by column index, so it runs only after every view of the row has
        // been created and added.
        freezeChildViews();
        wrapChildViews();
    }

    /**
     * Get BIView by column index
     *
     * @param colIdx column index
     * @return BIView with given colIdx as column index
     */
    public BIView getBiViewByColIdx(int colIdx) {
        // Returns the first view with a matching cell index, or null when none matches.
        for (BIView v: biViews) {
            if (v.getCellIndex() == colIdx) {
                return v;
            }
        }
        return null;
    }

    public List<BIView> getBiViews() {
        return biViews;
    }

    /**
     * Get total header width
     * @return total header width
     */
    public int getHeaderWidth() {
        int headerWidth = 0;
        for (int idx = 0; idx < headerColWidths.size(); idx++) {
            headerWidth += headerColWidths.get(idx);
        }
        headerWidth += ((double)(extraSpace * headerWidth) / allColumnWidth);
        return Math.round(headerWidth);
    }

    public int getLastColumnVisible(Row row, List<Integer> colIndexes) {
        int lastVisibleCol = -1;

        List<Cell> cells = row.getCells();
        int numCells = (colIndexes.size() == 0) ? cells.size() : colIndexes.size();
        for (int idx = 0; idx < numCells; idx++) {
            Cell cell = (colIndexes.size() == 0) ? cells.get(idx) : cells.get(colIndexes.get(idx));
            if (!freezePos.contains(cell.getColIndex()) && !hiddenPos.contains(cell.getColIndex())) {
                // A spanning cell counts up to the last column it covers: colIndex 4 with colSpan
                // 3 gives 6. Frozen and hidden cells are ignored; -1 means none qualified.
                lastVisibleCol = (cell.getColSpan() > 0 && (cell.getScoreCardTag() == null || (cell.getScoreCardTag() != null && !GraphView.isMicroChart(cell, "SL", "MBC"))))
                        ? cell.getColIndex() + cell.getColSpan() - 1
                        : cell.getColIndex();
            }
        }

        return lastVisibleCol;
    }

    public int getNumHeaderCells() {
        return numHeaderCells;
    }

    public int getNumRows() {
        return numRows;
    }

    public Row getRow() {
        return row;
    }

    public List<Integer> getWrapPos() {
        return wrapPos;
    }

    public boolean isColumnHeader() {
        return isColumnHeader;
    }

    /**
     * Set total width of all columns
     * @param allColumnWidth total width of all columns
     */
    public void setAllColumnWidth(int allColumnWidth) {
        this.allColumnWidth = allColumnWidth;
    }

    /**
     * Set current display mode
     * @param columnWidths display mode
     */
    public void setColumnWidths(HashMap<Integer, Integer> columnWidths) {
        this.columnWidths = columnWidths;
    }

    /**
     * Set extra space for the whole table
     * @param extraSpace extra space
     */
    public void setExtraSpace(int extraSpace) {
        this.extraSpace = extraSpace;
    }

    /**
     * Set list of freeze column index
     *
     * @param freezePos List of freeze column index
     */
    public void setFreezePos(List<Integer> freezePos) {
        this.freezePos = freezePos;
    }

    /**
     * Set list of header column width
     *
     * @param headerColWidths List of header column width
     */
    public void setHeaderColWidths(HashMap<Integer, Integer> headerColWidths) {
        this.headerColWidths = headerColWidths;
    }

    /**
     * Set list of hidden column index
     *
     * @param hiddenPos List of hidden column index
     */
    public void setHiddenPos(List<Integer> hiddenPos) {
        this.hiddenPos = hiddenPos;
    }

    /**
     * Set number of header cell
     * @param numHeaderCells number of header cell
     */
    public void setNumHeaderCells(int numHeaderCells) {
        this.numHeaderCells = numHeaderCells;
    }

    /**
     * Set number of row model
     * @param numRows number of row model
     */
    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    /**
     * Set list of number of wrapped lines for each text cell
     * @param wrapNumLines list of number of wrapped lines for each text cell
     */
    public void setWrapNumLines(HashMap<Integer, Integer> wrapNumLines) {
        this.wrapNumLines = wrapNumLines;
    }

    /**
     * Set list of wrapped column index
     *
     * @param wrapPos List of wrapped column index
     */
    public void setWrapPos(List<Integer> wrapPos) {
        this.wrapPos = wrapPos;
    }

    /**
     * Update list of BIView for row
     * @param row row model
     * @param colIndexes indexes of the cells to show, empty for all cells
     * @param report report DOM model
     * @param zone page zone model
     * @param tablePath path to associated BI document
     */
    public void updateBIViews(Row row, List<Integer> colIndexes, Report report, PageZone zone, String tablePath) {
        this.row = row;
        fixedViews.removeAllViews();
        floatingViews.removeAllViews();

        int maxVisibleCol = getLastColumnVisible(row, colIndexes);

        Cell cell;
        BIView biView;
        List<Cell> cells = this.row.getCells();
        int numCells = (colIndexes.size() == 0) ? cells.size() : colIndexes.size();
        for (int idx = 0; idx < numCells; idx++) {
            int colIdx = (colIndexes.size() == 0) ? idx : colIndexes.get(idx);
            cell = cells.get(colIdx);
            // Views are reused by position, so biViews must hold one view per cell in the same
            // order as row.getCells(), as built by an earlier addBIViews with all cells.
            biView = biViews.get(colIdx);
            int colSpan = cell.getColSpan();
            // if cell is hidden, its view is hidden
            if (hiddenPos.contains(cell.getColIndex()) || !cell.isVisible() && colSpan > 0) {
                biView.setVisibility(View.GONE);
            } else {
                int rowIdx = row.getRowIndex() % Table.CHUNK_SIZE;

                int columnWidth = 0;
                if (tableType == LayoutConstants.EHTABLE) {
                    columnWidth = (row.getType() == Row.HEADER_ROW && headerColWidths.size() > 0)
                            ? getHColumnWidth(row.getRowIndex()) // row index as column index
                            : getColumnWidth(rowIdx);
                } else {
                    if (colSpan > 0 && (cell.getScoreCardTag() == null || (cell.getScoreCardTag() != null && !GraphView.isMicroChart(cell, "SL", "MBC")))) {
                        columnWidth = getLargestWidth(cell.getColIndex(), colSpan);
                    } else {
                        columnWidth = getColumnWidth(cell.getColIndex());
                    }
                }

                // A reused view may have been set to GONE on an earlier update, so it is made
                // visible again before being refilled.
                biView.setVisibility(View.VISIBLE);
                BIViewFactory.update(context, tableType, columnWidth, cell, report, biView, row.getType(), rowIdx, numRows, maxVisibleCol, hasEleLinking, zone, tablePath);
                if (tableType == LayoutConstants.EHTABLE && colSpan > 0) {
                    applyWrap(biView, colSpan);
                }
            }

            if (tableType == LayoutConstants.EXTABLE && idx < numHeaderCells) {
                fixedViews.addView(biView);
            } else {
                floatingViews.addView(biView);
            }
        }

        freezeChildViews();
        wrapChildViews();
    }
}
