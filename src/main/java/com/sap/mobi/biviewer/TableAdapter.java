/*
 * Feeds a list view with table rows that a SQLite parser returns in chunks, holding up to three
 * chunks at once in rotating maps picked by row index modulo three chunk sizes. Column widths come
 * from measuring cell text, per row index for EHTABLE tables and per cell column index for other
 * types, and each width is then stretched by a share of extraSpace so the columns fill the screen.
 * getView and getHeaderView build TableRow views and push the adapter's width, wrap, hidden and
 * freeze state into them through setDataToRow before the row adds its cell views. Sort, filter and
 * refresh re-query the parser from offset zero and reload through setRows(0), while scrolling
 * calls loadItems, which runs fetchRows on a worker thread under fetchLock and then posts setRows
 * back to the UI thread. Wrap methods turn counted text lines into pixel heights.
 */
package com.sap.mobi.biviewer;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.FilterContent;
import com.sap.mobi.data.model.FilterData;
import com.sap.mobi.data.model.HierColorModel;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.Row;
import com.sap.mobi.data.model.SortContent;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.layout.LayoutConstants;
import com.sap.mobi.logger.SDMLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class TableAdapter extends BaseAdapter {
	private List<Row> headerRows = new ArrayList<Row>();
	/**
	 * Three buckets of chunksize rows each, keyed 0..chunksize-1; setRows picks the bucket from
	 * rowIndex % (3 * chunksize), so with chunksize 100 row 250 lands in row3 under key 50.
	 */
	private HashMap<Integer, Row> row1 = new HashMap<Integer, Row>();
	private HashMap<Integer, Row> row2 = new HashMap<Integer, Row>();
	private HashMap<Integer, Row> row3 = new HashMap<Integer, Row>();

	/**
	 * Sort state per column index; it starts as the map the table returns and is replaced by
	 * setSortColDir or setAdaptorSettings.
	 */
	private LinkedHashMap<Integer, SortContent> sortColDir;
	private List<Integer> positions;
	private List<Integer> hiddenPos;
	private List<Integer> freezePos;

	/**
	 * Used only for EHTABLE header rows and keyed by header row index, while columnWidths is keyed
	 * by row index (EHTABLE) or column index (other types).
	 */
	private HashMap<Integer, Integer> headerColWidths;
	private HashMap<Integer, Integer> columnWidths;
	/**
	 * Sum of hidden column widths from recomputeColumnWidth; getHiddenWidth returns it once and
	 * resets it to zero.
	 */
	private int hiddenColWidth;
	/**
	 * Screen width left over when all columns together are narrower than width; the getters spread
	 * it over columns in proportion to their widths.
	 */
	private int extraSpace;
	/**
	 * computeAllColumnWidth adds onto the current value, so the paths that rebuild widths set this
	 * to 0 first.
	 */
	int allColumnWidth;
	private int width;

	/**
	 * Column index to the largest line count found for a wrapped column; determineMaxHeight fills
	 * it and getWrapHeight consumes the unwrapped column's entry.
	 */
	private HashMap<Integer, Integer> wrapNumLines;
	private List<Integer> wrapPos;
	/**
	 * -1 means no pending unwrap; setWrapColumn(false) sets it and getWrapHeight reads and clears
	 * it.
	 */
	private int unWrapCol;
	private int headerWrapHeight;
	/**
	 * Exclusive end of the row range determineMaxHeight scans; setIndexes sets it, and EHTABLE
	 * tables overwrite it with row1.size().
	 */
	private int lastIndex;

	private int count;
	/**
	 * Query offset for the next chunk; fetchRows moves it forward one chunk or back two chunks,
	 * and loadItems resets it from the first visible item.
	 */
	private int start;
	private int chunksize;
	private int startIdxDB;

	private Table table;
	private SQLiteDBParsing parsing;
	private Activity activity;
	private Report report;
	private LinkedHashMap<Integer, FilterContent> filterColDir;
	private LinkedHashMap<Integer, FilterContent> appliedFilterColList;
	private PageZone pageZone;
	private SDMLogger sdmLogger;
	/**
	 * Held while loadItems rewrites start and startIdxDB and while fetchRows moves start and runs
	 * the query on the worker thread.
	 */
	ReentrantLock fetchLock = new ReentrantLock();

	/**
	 * Stored as the view tag so a recycled convertView hands back its TableRow without being
	 * rebuilt.
	 */
	static class ViewHolder {
		TableRow row;
	}

	/**
	 * Takes the table's own position, wrap, sort and filter collections; if the table already
	 * carries column widths the total and extraSpace are computed now, otherwise setRows computes
	 * them when the first rows arrive.
	 */
	public TableAdapter(Activity activity, Report report, Table table, SQLiteDBParsing sqlDB, int screenWidth,
			PageZone pageZone) {
		this.start = 0;
		this.chunksize = Table.CHUNK_SIZE;
		this.headerColWidths = new HashMap<Integer, Integer>();
		this.columnWidths = new HashMap<Integer, Integer>();
		this.hiddenColWidth = 0;
		this.unWrapCol = -1;
		this.startIdxDB = 0;
		this.activity = activity;
		this.report = report;
		this.table = table;
		this.parsing = sqlDB;
		this.width = screenWidth;
		sdmLogger = SDMLogger.getInstance(activity);

		this.hiddenPos = table.getHiddenPos();
		this.freezePos = table.getFreezePos();
		this.positions = table.getPositions();
		this.wrapPos = table.getWrapPos();
		this.unWrapCol = table.getUnWrapCol();
		this.wrapNumLines = table.getWrapNumLines();
		this.sortColDir = table.getSortColDir();
		this.filterColDir = table.getFilterColDir();
		this.appliedFilterColList = table.getAppliedFilterColList();
		this.startIdxDB = table.getStartIdxDB();

		// These replace the empty maps created above with the table's width maps.
		this.headerColWidths = table.getHeaderColWidths();
		this.columnWidths = table.getColumnWidths();
		if (columnWidths.size() > 0) {
			computeAllColumnWidth();
		}
		this.pageZone = pageZone;
	}

	/**
	 * Non-EHTABLE tables skip hidden columns while EHTABLE tables count every entry plus all
	 * header widths; with widths {0:100, 1:300}, nothing hidden and width 800, the total is 400
	 * and extraSpace 400.
	 */
	private void computeAllColumnWidth() {
		for (int colIndex : columnWidths.keySet()) {
			if ((table.getType() == LayoutConstants.EHTABLE) || !(hiddenPos.contains(colIndex))) {
				allColumnWidth += columnWidths.get(colIndex);
			}
		}

		if (table.getType() == LayoutConstants.EHTABLE) {
			for (int colIndex : headerColWidths.keySet()) {
				allColumnWidth += headerColWidths.get(colIndex);
			}

		}
		// When the columns already fill or overflow the screen, extraSpace keeps its earlier
		// value.
		if (allColumnWidth < width) {
			extraSpace = width - allColumnWidth;
		}
	}

	/**
	 * For EHTABLE the i-th row of row1 sizes columnWidths key i and the i-th header row sizes
	 * headerColWidths key i; other types delegate each row to computeVXColumnWidth, and both
	 * finish by summing the total.
	 */
	private void computeColumnWidth() {
		if (table.getType() == LayoutConstants.EHTABLE) {
			Row row;
			Cell cell;

			Paint paint = new TextView(activity.getApplicationContext()).getPaint();
			// Default bounds are seven and fourteen character widths; numeric cells take the
			// bounds measured on "8" and other cells those measured on "W".
			int numDefNarrowClm = (int) paint.measureText("W") * 7;
			int numDefwideClm = (int) paint.measureText("W") * 14;
			int textDefNarrowClm = (int) paint.measureText("8") * 7;
			int textDefwideClm = (int) paint.measureText("8") * 14;
			int cellWidth = 0;
			for (int i = 0; i < row1.size(); i++) {
				row = row1.get(i);
				List<Cell> cells = row.getCells();
				int length = cells.size();

				for (int j = 0; j < length; j++) {
					cell = cells.get(j);
					if (cell != null) {
						int defNarrowClm, defwideClm;
						if (cell.isNumeric()) {
							defNarrowClm = textDefNarrowClm;
						} else {
							defNarrowClm = numDefNarrowClm;
						}
						if (cell.isNumeric()) {
							defwideClm = textDefwideClm;
						} else {
							defwideClm = numDefwideClm;
						}
						String sTag = cell.getScoreCardTag();
						// Microchart cells fix the entry at the wide default and skip text
						// measuring.
						if (sTag != null && (GraphView.isMicroChart(cell, "SL", "MBC"))) {
							columnWidths.put(i, defwideClm);

							continue;
						}

						if (cell.getText() != null) {
							cellWidth = (int) paint.measureText(cell.getText());
							cellWidth += (BIView.TEXT_PADDING * 2) + BIView.EXTRA_PADDING;
							// A tag of the form SC_xx adds the trend arrow icon width for TA or TT
							// and four GF_PADDING for GF; the split expects an underscore after
							// the prefix.
							if (sTag != null && sTag.toUpperCase(Locale.ENGLISH).startsWith("SC")) {
								String[] sTagData = sTag.split("_");
								if (sTagData[1].equalsIgnoreCase("TA") || sTagData[1].equalsIgnoreCase("TT")) {
									Drawable d = activity.getApplicationContext().getResources()
											.getDrawable(R.drawable.table_scorecard_trend_arrow_green);
									cellWidth += d.getIntrinsicWidth();
								} else if (sTagData[1].equalsIgnoreCase("GF")) {
									cellWidth += (BIView.GF_PADDING * 4);
								}
							}
							// last cell of the last row
							if (!BIViewFactory.singleReportPart && i == row1.size() - 1 && j == length - 1) {
								// These 32 pixels are taken off again in determineMaxHeight for
								// the last row so the wrap width matches the drawn width.
								cellWidth += 32;
							}

							// Widths only grow: numeric cells get at least the narrow default with
							// no cap, while text cells are capped at the wide default; with narrow
							// 70 and wide 140, a 200 pixel measure gives 200 for a number but 140
							// for text, and a 50 pixel measure gives 70 for either.
							if (cell.isNumeric()) {
								if (columnWidths.get(i) == null || (cellWidth > columnWidths.get(i))) {
									columnWidths.put(i, ((cellWidth < defNarrowClm) ? defNarrowClm : cellWidth));
								}
							} else {
								if (columnWidths.get(i) == null || (cellWidth > columnWidths.get(i))) {
									if (cellWidth < defwideClm) {
										columnWidths.put(i, ((cellWidth < defNarrowClm) ? defNarrowClm : cellWidth));

									} else {
										columnWidths.put(i, defwideClm);
									}
								}
							}
						} else {
							// A cell without text still reserves the narrow default.
							if ((columnWidths.get(i) == null) || (defNarrowClm > columnWidths.get(i))) {
								columnWidths.put(i, defNarrowClm);
							}
						}
					}

				}
			}

			for (int i = 0; i < headerRows.size(); i++) {
				row = headerRows.get(i);
				List<Cell> cells = row.getCells();
				int length = cells.size();

				for (int j = 0; j < length; j++) {
					cell = cells.get(j);
					if (cell != null) {
						int defNarrowClm, defwideClm;
						if (cell.isNumeric()) {
							defNarrowClm = textDefNarrowClm;
						} else {
							defNarrowClm = numDefNarrowClm;
						}
						if (cell.isNumeric()) {
							defwideClm = textDefwideClm;
						} else {
							defwideClm = numDefwideClm;
						}
						if (cell.getText() != null) {
							cellWidth = (int) paint.measureText(cell.getText());
							cellWidth += (BIView.TEXT_PADDING * 2) + BIView.EXTRA_PADDING;
							// Header widths include the sort arrow icon so a sort indicator fits
							// beside the text.
							cellWidth += activity.getResources().getDrawable(R.drawable.sort_ascending)
									.getIntrinsicWidth();
							if (headerColWidths.get(i) == null || (cellWidth > headerColWidths.get(i))) {
								if (cellWidth < defwideClm) {
									headerColWidths
											.put(i, ((cellWidth < defNarrowClm) ? defNarrowClm : cellWidth));
								} else {
									headerColWidths.put(i, defwideClm);
								}
							}
						} else {
							cellWidth = defNarrowClm
									+ activity.getResources().getDrawable(R.drawable.sort_ascending).getIntrinsicWidth();
							if ((headerColWidths.get(i) == null) || (cellWidth > headerColWidths.get(i))) {
								headerColWidths.put(i, cellWidth);
							}
						}
					}
				}
			}

		} else {

			for (int i = 0; i < row1.size(); i++) {
				Row row = row1.get(i);
				computeVXColumnWidth(row, i);
			}
			for (int j = 0; j < headerRows.size(); j++) {
				Row row = headerRows.get(j);
				computeVXColumnWidth(row, j);
			}
		}
		computeAllColumnWidth();
	}

	/**
	 * Sizes columnWidths by each cell's column index; cells with a column span do not set widths
	 * here (except microcharts) because getLargestWidth sums the columns they cover.
	 */
	private void computeVXColumnWidth(Row row, int rowIndex) {
		int cellWidth;
		int currIndex = -1;
		Cell cell;
		Paint paint = new TextView(activity.getApplicationContext()).getPaint();
		int numDefNarrowClm = (int) paint.measureText("W") * 7;
		int numDefwideClm = (int) paint.measureText("W") * 14;
		int textDefNarrowClm = (int) paint.measureText("8") * 7;
		int textDefwideClm = (int) paint.measureText("8") * 14;
		List<Cell> cells = row.getCells();
		int length = cells.size();

		for (int j = 0; j < length; j++) {
			cell = cells.get(j);
			if (cell != null) {
				int index = cell.getColIndex();
				int defNarrowClm, defwideClm;
				if (cell.isNumeric()) {
					defNarrowClm = textDefNarrowClm;
				} else {
					defNarrowClm = numDefNarrowClm;
				}
				if (cell.isNumeric()) {
					defwideClm = textDefwideClm;
				} else {
					defwideClm = numDefwideClm;
				}
				String sTag = cell.getScoreCardTag();
				if (sTag != null && (GraphView.isMicroChart(cell, "SL", "MBC"))) {
					columnWidths.put(index, defwideClm);
					continue;
				}
				// For a run of spanned cells the index after the first is taken as the previous
				// index plus one, and an end cell closes the run; e.g. a span starting at column 3
				// makes the next spanned cell use 4.
				if (cell.getColSpan() > 0) {
					if (currIndex != -1) {
						index = currIndex + 1;
					}
					if (cell.isEndCell()) {
						currIndex = -1;
					} else {
						currIndex = index;
					}
				}

				if (cell.getText() != null && cell.getColSpan() == 0) {
					cellWidth = (int) paint.measureText(cell.getText());
					cellWidth += (BIView.TEXT_PADDING * 2) + BIView.EXTRA_PADDING;
					if (sTag != null && sTag.toUpperCase(Locale.ENGLISH).startsWith("SC")) {
						String[] sTagData = sTag.split("_");
						if (sTagData[1].equalsIgnoreCase("TA") || sTagData[1].equalsIgnoreCase("TT")) {
							Drawable d = activity.getApplicationContext().getResources()
									.getDrawable(R.drawable.table_scorecard_trend_arrow_green);
							cellWidth += d.getIntrinsicWidth();
						} else if (sTagData[1].equalsIgnoreCase("GF")) {
							cellWidth += (BIView.GF_PADDING * 4);
						}

					}
					// Header cells reserve the sort arrow icon width, as in the EHTABLE header
					// pass.
					if (cell.isHeader()) {
						cellWidth += activity.getResources().getDrawable(R.drawable.sort_ascending).getIntrinsicWidth();
					}
					if (cell.isNumeric()) {
						if (columnWidths.get(index) == null || (cellWidth > columnWidths.get(index))) {
							columnWidths.put(index, ((cellWidth < defNarrowClm) ? defNarrowClm : cellWidth));
						}
					} else {
						if (columnWidths.get(index) == null || (cellWidth > columnWidths.get(index))) {
							if (cellWidth < defwideClm) {
								columnWidths.put(index, ((cellWidth < defNarrowClm) ? defNarrowClm : cellWidth));
							} else {
								columnWidths.put(index, defwideClm);
							}
						}
					}
				} else {
					// A cell with no text or with a span gets the narrow default (plus the icon
					// for headers), but only unspanned cells store it.
					int value;
					if (cell.isHeader()) {
						value = defNarrowClm
								+ activity.getResources().getDrawable(R.drawable.sort_ascending).getIntrinsicWidth();
					} else {
						value = defNarrowClm;
					}
					if ((columnWidths.get(index) == null) || (value > columnWidths.get(index))) {
						if (cell.getColSpan() == 0) {
							columnWidths.put(index, value);
						}
					}
				}
			}
		}

	}

	/*
	 * returns the width of the particular column to fill the parent class
	 */
	private int getColumnWidth(int i) {
		// Index -1 is read as column 0.
		if (i == -1) {
			i = 0;
		}
		// With no widths measured yet, every column gets just extraSpace.
		double cWidth = extraSpace;
		if (columnWidths.size() > 0) {
			cWidth = columnWidths.get(i);
			// Adds the column's proportional share of extraSpace: widths 100 and 300 on an 800
			// pixel screen give total 400 and extra 400, so column 0 becomes 100 + 100*400/400 =
			// 200.
			cWidth += ((cWidth * extraSpace) / allColumnWidth);
		}

		return (int) cWidth;
	}

	/*
	 * returns the width of the particular header column to fill the parent
	 * class
	 */
	private int getHColumnWidth(int i) {
		if (i == -1) {
			i = 0;
		}
		double cWidth = extraSpace;
		if (headerColWidths.size() > 0) {
			cWidth = headerColWidths.get(i);
			cWidth += ((cWidth * extraSpace) / allColumnWidth);
		}

		return (int) cWidth;
	}

	/*
	 * computes total width of the column span group
	 */
	private int getLargestWidth(int i, int len) {
		// Sums the spanned columns and then adds their share of extraSpace; three columns of 100
		// with total 400 and extra 400 give 300 + 300 = 600.
		int width = 0;
		for (int j = i; j < i + len; j++) {
			width += columnWidths.get(j);
		}
		return (int) (width + (double) (width * extraSpace) / allColumnWidth);
	}

	/**
	 * Hands the adapter's maps and lists to the row; every caller here runs this before addBIViews
	 * or updateBIViews.
	 */
	private void setDataToRow(TableRow row) {
		row.setHeaderColWidths(headerColWidths);
		row.setWrapNumLines(wrapNumLines);
		row.setNumRows(count);
		row.setNumHeaderCells(table.getNumHeaderCells());
		row.setHiddenPos(hiddenPos);
		row.setFreezePos(freezePos);
		row.setColumnWidths(columnWidths);
		row.setExtraSpace(extraSpace);
		row.setAllColumnWidth(allColumnWidth);
		row.setWrapPos(wrapPos);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Row getItem(int position) {

		// The position modulo three chunks selects the bucket and the remainder the key; with
		// chunksize 100, position 530 gives 230, so row3 key 30. A key at or past the bucket size
		// returns null.
		int index = position % (chunksize * 3);
		Row rowObj;
		int key;
		if (index > -1 && index < chunksize) {
			key = index % chunksize;
			if (key >= this.row1.size()) {
				return null;
			}
			rowObj = this.row1.get(key);
		} else if (index >= chunksize && index < (chunksize * 2)) {
			key = index % chunksize;
			if (key >= row2.size()) {
				return null;
			}
			rowObj = row2.get(key);
		} else if (index >= (chunksize * 2) && index < (chunksize * 3)) {
			key = index % chunksize;
			if (key >= row3.size()) {
				return null;
			}
			rowObj = row3.get(key);
		} else {
			return null;
		}

		return rowObj;
	}

	public boolean isHierarchy() {
		return table.isHierarchy();
	}

	public boolean isMerged() {
		return table.isMerged();
	}

	public boolean isBreak() {
		return table.isBreak();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Row row = getItem(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			TableRow bitableRow = new TableRow(this.activity.getApplicationContext(), table.getType(), width,
					table.isHasEleLinking(), table.getPath());
			view = bitableRow;
			this.setDataToRow(bitableRow);

			try {
				bitableRow.addBIViews(row, this.positions, this.report, pageZone);

			} catch (Exception ex) {
				sdmLogger.e("TableAdapter->GetView()", Arrays.toString(ex.getStackTrace()));
			}
			holder.row = bitableRow;
			view.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			TableRow view1 = holder.row;
			view = convertView;
			this.setDataToRow(view1);
			try {
				view1.updateBIViews(row, this.positions, this.report, pageZone, this.table.getPath());

			} catch (Exception ex) {
				sdmLogger.e("TableAdapter->GetView()", Arrays.toString(ex.getStackTrace()));
			}
		}
		return view;
	}

	/**
	 * Header rows are built fresh on each call without recycling; the row index is set so
	 * getCellWidth can find the EHTABLE header width.
	 */
	public View getHeaderView(final int position) {
		TableRow headerRow = new TableRow(this.activity.getApplicationContext(), table.getType(), width,
				table.isHasEleLinking(), table.getPath());
		this.setDataToRow(headerRow);
		Row rowObj = this.headerRows.get(position);
		rowObj.setRowIndex(position);

		// sort and filter indicators on the last header row
		if (position == headerRows.size() - 1) {
			List<Cell> headCells = rowObj.getCells();
			for (Cell headCell : headCells) {
				FilterContent fc = this.filterColDir.get(headCell.getColIndex());
				SortContent sc = this.sortColDir.get(headCell.getColIndex());
				// A column without a sort entry gets 23, the value sortRows treats as removing a
				// sort; the filter value is 28 when the column has a FilterContent and 30
				// otherwise.
				headCell.setSortDir((sc == null) ? 23 : sc.getSortDir());
				headCell.setFilterDir((fc == null) ? 30 : 28);
			}
		}

		try {
			headerRow.addBIViews(rowObj, this.positions, this.report, pageZone);
		} catch (Exception ex) {
			sdmLogger.e("TableAdapter->GetView()", Arrays.toString(ex.getStackTrace()));
		}

		return headerRow;

	}

	/*
	 * returns the width of the particular cell/column to fill the parent class
	 */
	public int getCellWidth(Row row, Cell cell) {
		int index;
		if (table.getType() == LayoutConstants.EHTABLE) {

			if (row.getType() == Row.HEADER_ROW && headerColWidths.size() > 0) {
				return this.getHColumnWidth(row.getRowIndex());

			}
			index = row.getRowIndex();

		} else {
			if (cell.getColSpan() > 0) {
				String sTag = cell.getScoreCardTag();
				if ((sTag == null)
						|| ((sTag != null) && !(GraphView.isMicroChart(cell, "SL", "MBC")))) {
					return this.getLargestWidth(cell.getColIndex(), cell.getColSpan());
				}
			}
			index = cell.getColIndex();
		}
		return this.getColumnWidth(index);
	}

	public List<Row> getHeaderRows() {
		return this.headerRows;
	}

	public int getHeaderWrapHeight() {
		return this.headerWrapHeight;
	}

	public Table getTable() {
		return this.table;
	}

	public int getTableId() {
		return this.table.getContentid();
	}

	public List<Integer> getHiddenPos() {
		return this.hiddenPos;
	}

	public int getHiddenCount() {
		return this.hiddenPos.size();
	}

	public List<Integer> getFreezePos() {
		return this.freezePos;
	}

	public int getFreezeCount() {
		return this.freezePos.size();
	}

	public List<Integer> getPositions() {
		return this.positions;
	}

	/**
	 * Read-and-reset: a second call returns 0 until recomputeColumnWidth runs again.
	 */
	public int getHiddenWidth() {
		int w = this.hiddenColWidth;
		this.hiddenColWidth = 0;
		return w;
	}

	public int getNumHeaderCells() {
		return this.table.getNumHeaderCells();
	}

	/**
	 * For EHTABLE the list rows are the visible columns (column count minus hidden); otherwise
	 * data rows plus header rows.
	 */
	public int getNumRows() {
		if (this.table.getType() == LayoutConstants.EHTABLE) {
			return table.getNumCols() - table.getHiddenPos().size();
		} else {
			return this.count + this.headerRows.size();
		}
	}

	public HashMap<Integer, FilterContent> getFilterColDir() {
		return this.filterColDir;
	}

	/**
	 * Extra height for the pending unwrapped column: base cell height plus its line count times
	 * the wrap height when it had more than one line; 3 lines with base 40 and wrap 20 give 40 +
	 * 60 = 100. Its entry is then dropped and unWrapCol reset.
	 */
	public int getWrapHeight() {
		int increase = 0;
		if ((this.wrapNumLines != null) && (this.wrapNumLines.size() > 0)) {
			if ((this.unWrapCol != -1) && (this.wrapNumLines.get(unWrapCol) > 1)) {
				increase = BIView.getOrgCellHeight(activity.getApplicationContext());
				increase += (this.wrapNumLines.get(this.unWrapCol) * BIView.getWrapHeight(activity
						.getApplicationContext()));
			}
			this.wrapNumLines.remove(this.unWrapCol);
		}
		this.unWrapCol = -1;

		return increase;
	}

	public List<Integer> getWrapPos() {
		return this.wrapPos;
	}

	public HashMap<Integer, SortContent> getSortColDir() {
		return this.sortColDir;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSortColDir(LinkedHashMap<Integer, SortContent> map) {
		this.sortColDir = map;
	}

	public void setWidth(int w) {
		this.width = w;
	}

	/**
	 * Appends to the current list rather than replacing it; resetPositions empties it.
	 */
	public void setPositions(List<Integer> list) {
		Iterator<Integer> iterator = list.iterator();
		while (iterator.hasNext()) {
			Integer position = iterator.next();
			this.positions.add(position);
		}

	}

	/**
	 * Each row goes to the slot given by its own row index, so startIdx only sets how many rows
	 * are read; a row whose key starts a bucket clears that bucket first, so a newly loaded chunk
	 * replaces the old one. Widths are computed once the width map is empty.
	 */
	public void setRows(int startIdx) {
		List<Row> rows = this.table.getRows();
		if (rows != null) {
			int index = 0;
			int end = startIdx + rows.size();
			for (int i = startIdx; i < end; i++) {
				Row row = rows.get(index);
				index++;
				int rowIndex = row.getRowIndex();
				int key = rowIndex % (chunksize * 3);
				if (key >= 0 && key < chunksize) {
					if (key == 0) {
						this.row1.clear();
					}
					this.row1.put(key, row);
				}

				else if (key >= chunksize && key < (chunksize * 2)) {
					if (key % chunksize == 0) {
						this.row2.clear();
					}
					this.row2.put(key % chunksize, row);
				}

				else if (key >= (chunksize * 2) && key < (chunksize * 3)) {
					if (key % chunksize == 0) {
						this.row3.clear();
					}
					this.row3.put(key % chunksize, row);
				}
			}

			if (columnWidths.size() == 0) {
				this.computeColumnWidth();
			}

		}

	}

	/**
	 * Records the visible range and the current startIdxDB on the table; lastIndex also bounds
	 * determineMaxHeight.
	 */
	public void setIndexes(int firstIndex, int lastIndex) {
		this.lastIndex = lastIndex;
		table.setFirstIndex(firstIndex);
		table.setLastIndex(lastIndex);
		table.setStartIdxDB(startIdxDB);

	}

	public void setHeaderRows(List<Row> headers) {
		this.headerRows = headers;
	}

	public void setHiddenPos(List<Integer> list) {
		Iterator<Integer> iterator = list.iterator();
		while (iterator.hasNext()) {
			Integer position = iterator.next();
			this.hiddenPos.add(position);
		}
	}

	/**
	 * Copies settings from another table; hiddenPos is left as it is.
	 */
	public void setAdaptorSettings(Table table) {
		this.freezePos = table.getFreezePos();
		this.positions = table.getPositions();
		this.wrapPos = table.getWrapPos();
		this.unWrapCol = table.getUnWrapCol();
		this.wrapNumLines = table.getWrapNumLines();
		this.sortColDir = table.getSortColDir();
		this.table.copyTableSettings(table);

	}

	/**
	 * Clears the hierarchy color model cached under this table's path in the application context
	 * before reloading.
	 */
	public void refreshtable() {
		HashMap<String, HashMap<Integer, HierColorModel>> colorMap = ((MobiContext) activity.getApplicationContext())
				.getColorMap();
		HashMap<Integer, HierColorModel> hierColorModel = colorMap.get(this.table.getPath());
		if (hierColorModel != null) {
			hierColorModel.clear();
			colorMap.put(this.table.getPath(), hierColorModel);
			((MobiContext) activity.getApplicationContext()).setColorMap(colorMap);
		}
		if (this.sortColDir.size() == 0) {
			this.table.clearHeaderRows();
		}
		// Table.CHUNK_SIZE is static, so this size applies to every table and to the three-chunk
		// query limit below.
		Table.CHUNK_SIZE = 10000;
		chunksize = Table.CHUNK_SIZE;
		parsing.setQueryLimit(0, Table.CHUNK_SIZE * 3);
		parsing.parseTableData(this.table.getPath(), this.table, this.table.getSortColDir(),
				this.table.getFilterColDir());
		if (this.sortColDir.size() == 0) {
			this.setHeaderRows(this.table.getHeaderRows());
		}
		int size = this.table.getRows().size();
		this.table.setNumRows(this.table.getNumHeaders() + size);
		this.setCount(size);
		// Total width and the width map are reset so setRows(0) runs computeColumnWidth on the new
		// rows instead of adding to the old total.
		this.allColumnWidth = 0;
		this.columnWidths = new HashMap<Integer, Integer>();
		this.setRows(0);
	}

	/*
	 * Wrapping the columns of the table
	 */
	public int setWrapColumn(boolean bWrap, int columnIndex) {
		int wrapHeight = 0;
		headerWrapHeight = 0;
		if (bWrap) {
			this.wrapPos.add(columnIndex);

			if (columnIndex == -1) {
				return wrapHeight;
			}

		} else {
			this.unWrapCol = columnIndex;
			// The cast removes the column by value, not the entry at that list position.
			this.wrapPos.remove((Integer) columnIndex);
			if (this.wrapPos.size() <= 0) {
				return (BIView.getOrgCellHeight(activity.getApplicationContext()) * this.getNumRows());
			}
		}
		wrapHeight = this.determineMaxHeight();

		return wrapHeight;
	}

	/**
	 * EHTABLE scans every row in row1, stores each wrapped column's largest line count and sums
	 * base plus wrapped height over visible columns. Other types sum each row from firstIndex to
	 * lastIndex as base height plus its largest line count times wrap height when over one, then
	 * add the header the same way, starting from -1: two rows with 3 and 1 lines, base 40 and wrap
	 * 20, give -1 + 100 + 40 + 40 = 179.
	 */
	public int determineMaxHeight() {
		Row row;
		int length;
		int wrapLines;
		int startIndex;
		headerWrapHeight = 0;
		if (table.getType() == LayoutConstants.EHTABLE) {
			startIndex = 0;
			this.lastIndex = row1.size();
		} else {
			startIndex = table.getFirstIndex();
			if (startIndex == -1) {
				startIndex = 0;
			}
		}
		int wrapHeight = -1;
		for (int i = startIndex; i < lastIndex; i++) {
			row = this.getItem(i);
			wrapLines = 0;

			for (int k = 0; k < this.wrapPos.size(); k++) {
				int wrapCell = this.wrapPos.get(k);
				if (row != null) {
					Cell cell = row.getCells().get(wrapCell);
					if (cell != null && cell.getText() != null && cell.getText().length() != 0) {
						int numLines;
						String scoreCardTag = cell.getScoreCardTag();
						// Text width is the drawn cell width minus padding, less the 32 pixels and
						// icon widths that computeColumnWidth added, so the line count matches
						// what is drawn.
						int width = getCellWidth(row, cell) - (2 * BIView.TEXT_PADDING);
						// last row
						if (table.getType() == LayoutConstants.EHTABLE && !BIViewFactory.singleReportPart
								&& row.getRowIndex() == this.count - 1) {
							width -= 32;
							width += BIView.TEXT_PADDING;
						}
						if (scoreCardTag != null && scoreCardTag.toUpperCase(Locale.ENGLISH).startsWith("SC")) {
							String[] sTagData = scoreCardTag.split("_");
							if (sTagData[1].equalsIgnoreCase("TA") || sTagData[1].equalsIgnoreCase("TT")) {
								Drawable d = activity.getApplicationContext().getResources()
										.getDrawable(R.drawable.table_scorecard_trend_arrow_green);
								width -= d.getIntrinsicWidth();
							} else if (sTagData[1].equalsIgnoreCase("GF")) {
								width -= (BIView.GF_PADDING * 4);
							}

						}

						numLines = BIViewFactory.getNumLines(activity.getApplicationContext(), cell.getText(),
								width);
						// EHTABLE keeps the per-column maximum in wrapNumLines; other types only
						// keep the row's own maximum, and only for counts above any stored entry.
						if ((this.wrapNumLines.get(wrapCell) == null)
								|| (this.wrapNumLines.get(wrapCell) < numLines)) {
							if (table.getType() == LayoutConstants.EHTABLE) {
								this.wrapNumLines.put(wrapCell, numLines);
							} else {
								if (numLines > wrapLines) {
									wrapLines = numLines;
								}
							}

						}
					}
				}
			}
			if (table.getType() != LayoutConstants.EHTABLE) {
				wrapHeight += BIView.getOrgCellHeight(activity.getApplicationContext());
				if (wrapLines > 1) {
					wrapHeight += (wrapLines * BIView.getWrapHeight(activity.getApplicationContext()));
				}
			}

		}

		int lines = 0;
		for (int k = 0; k < this.wrapPos.size(); k++) {
			int wrapCell = this.wrapPos.get(k);
			// Header line counts come from the first header row only.
			if (this.headerRows.size() > 0) {
				row = this.headerRows.get(0);

				length = row.getCells().size();
				Cell cell = row.getCells().get(wrapCell);
				if (cell != null && cell.getText() != null && cell.getText().length() != 0) {
					int numLines;
					int width = getCellWidth(row, cell) - (2 * BIView.TEXT_PADDING);

					// last column of the header row
					if (table.getType() != LayoutConstants.EHTABLE && !BIViewFactory.singleReportPart
							&& cell.getColIndex() == (length - 1)) {
						width -= 32;
						width += BIView.TEXT_PADDING;
					}
					// A sorted column loses the sort icon width from the space its header text can
					// use.
					if (sortColDir.containsKey(cell.getColIndex())) {
						width -= activity.getResources().getDrawable(R.drawable.sort_ascending).getIntrinsicWidth();
					}

					numLines = BIViewFactory.getNumLines(activity.getApplicationContext(), cell.getText(),
							width);
					if ((this.wrapNumLines.get(wrapCell) == null) || (this.wrapNumLines.get(wrapCell) < numLines)) {
						if (table.getType() == LayoutConstants.EHTABLE) {
							this.wrapNumLines.put(wrapCell, numLines);
						} else {
							if (numLines > lines) {
								lines = numLines;
							}
						}
					}
				}
			}
		}
		if (table.getType() != LayoutConstants.EHTABLE) {
			this.headerWrapHeight += BIView.getOrgCellHeight(activity.getApplicationContext());
			wrapHeight += BIView.getOrgCellHeight(activity.getApplicationContext());
			if (lines > 1) {
				this.headerWrapHeight += (BIView.getWrapHeight(activity.getApplicationContext()) * lines);
				wrapHeight += (lines * BIView.getWrapHeight(activity.getApplicationContext()));
			}
		} else {
			// EHTABLE enumerates columns from the cells of the row under key 0, so row1 must hold
			// that row.
			List<Cell> list = row1.get(0).getCells();
			int rowlen = list.size();

			for (int i = 0; i < rowlen; i++) {
				Cell cl = list.get(i);
				int index = cl.getColIndex();

				// height of each visible column including its wrapped lines
				if (!this.hiddenPos.contains(index)) {
					wrapHeight += BIView.getOrgCellHeight(activity.getApplicationContext());
					if ((this.wrapNumLines.get(index) != null) && (this.wrapNumLines.get(index) > 1)) {
						wrapHeight += (BIView.getWrapHeight(activity.getApplicationContext()) * this.wrapNumLines
								.get(index));

					}
				}
			}
		}

		return wrapHeight;

	}

	/*
	 * sorting the rows
	 */
	public void sortRows(int index, int value) {
		boolean bData;
		if (value == 23) {
			this.sortColDir.remove(index);
			if (this.sortColDir.size() == 0) {
				this.table.clearHeaderRows();
			}

			parsing.setQueryLimit(0, Table.CHUNK_SIZE * 3);
			parsing.parseTableData(this.table.getPath(), this.table, this.sortColDir, this.filterColDir);
			// With no sort left, header rows were cleared above and are taken back from the fresh
			// parse.
			if (this.sortColDir.size() == 0) {
				this.setHeaderRows(this.table.getHeaderRows());
			}

		} else {
			bData = this.table.getColType(index);
			if (this.sortColDir.get(index) != null) {
				this.sortColDir.remove(index);
			}
			SortContent sc = new SortContent(value, bData);
			this.sortColDir.put(index, sc);
			parsing.setQueryLimit(0, Table.CHUNK_SIZE * 3);
			parsing.parseTableData(this.table.getPath(), this.table, this.sortColDir, this.filterColDir);

		}
		this.setRows(0);
	}

	/**
	 * Makes the same sort-state changes as sortRows without querying or reloading rows.
	 */
	public void setSortRows(int index, int value) {
		boolean bData;
		if (value == 23) {
			this.sortColDir.remove(index);
			if (this.sortColDir.size() == 0) {
				this.table.clearHeaderRows();
			}
			if (this.sortColDir.size() == 0) {
				this.setHeaderRows(this.table.getHeaderRows());
			}

		} else {
			bData = this.table.getColType(index);
			if (this.sortColDir.get(index) != null) {
				this.sortColDir.remove(index);
			}
			SortContent sc = new SortContent(value, bData);
			this.sortColDir.put(index, sc);

		}

	}

	/**
	 * Forward: queries one chunk at start and advances start. Backward: queries at start minus two
	 * chunks and moves start there; with chunksize 100 and start 300 that is offset 100. An offset
	 * of exactly 0 becomes the header count.
	 */
	public void fetchRows(boolean next) {
		fetchLock.lock();
		try {

			if (next) {
				parsing.setQueryLimit(start, chunksize);
				start = start + chunksize;
			} else {
				int s = ((start - (chunksize * 2)) == 0) ? this.table.getNumHeaders() : (start - (chunksize * 2));
				parsing.setQueryLimit(s, chunksize);
				start = start - (chunksize * 2);
			}

			parsing.parseTableData(this.table.getPath(), this.table, this.sortColDir, this.filterColDir);
		} finally {
			fetchLock.unlock();
		}
	}

	/**
	 * 28 loads the column's distinct values against the pending filters, 29 loads them against the
	 * applied filters and restores each value's selected flag from the applied list, and 30
	 * removes the column's applied filter and reloads. Cell ids come from the first data row, so
	 * the table must have one.
	 */
	public void filterRows(int index, int value, int title) {
		FilterContent fc = null;
		if (value == 28) {
			boolean bData = this.table.getColType(index);
			Cell cell = this.table.getRows().get(0).getCells().get(index);
			int id = cell.getId();
			fc = this.parsing.getColumnDistinctValues(id, this.table.getReport_id(), table.getPath(), index,
					bData, this.filterColDir, this.table.isSectionRP(), title);
		} else if (value == 29) {
			boolean bData = this.table.getColType(index);
			Cell cell = this.table.getRows().get(0).getCells().get(index);
			int id = cell.getId();
			fc = this.parsing.getColumnDistinctValues(id, this.table.getReport_id(), table.getPath(), index,
					bData, this.appliedFilterColList, this.table.isSectionRP(), title);
			List<FilterData> list = this.appliedFilterColList.get(index).getFilterData();
			HashMap<String, Boolean> map = new HashMap<String, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				FilterData data = list.get(i);

				map.put(data.getValue(), data.isSelected());
			}
			List<FilterData> listPosition = fc.getFilterData();
			for (int i = 0; i < listPosition.size(); i++) {
				String posValue = listPosition.get(i).getValue();
				if (map.containsKey(posValue)) {
					listPosition.get(i).setSelected(map.get(posValue));

				}
			}
			// The merged list with restored selections is stored back on the FilterContent.
			fc.setSortDir(listPosition);
		} else if (value == 30) {
			this.filterColDir.clear();
			this.appliedFilterColList.remove((Integer) index);
			// Pending filters are rebuilt as a copy of the applied ones, so unapplied edits in
			// other columns are dropped.
			this.filterColDir.putAll(this.appliedFilterColList);
			if (this.sortColDir.size() == 0) {
				this.table.clearHeaderRows();
			}
			parsing.setQueryLimit(0, Table.CHUNK_SIZE * 3);
			parsing.parseTableData(this.table.getPath(), this.table, this.sortColDir, this.filterColDir);
			if (this.sortColDir.size() == 0) {
				this.setHeaderRows(this.table.getHeaderRows());
			}
			int size = this.table.getRows().size();
			this.setCount(size);
			this.table.setNumRows(size + this.table.getNumHeaders());
			this.allColumnWidth = 0;
			this.columnWidths = new HashMap<Integer, Integer>();
			this.setRows(0);
		}

		// The loaded values become the column's pending filter until applyFilter promotes it.
		if (value == 28 || value == 29) {
			this.filterColDir.put(index, fc);
		}
	}

	/**
	 * Promotes the column's pending filter to the applied list, rebuilds pending from it and
	 * re-queries; widths and total are reset so setRows(0) measures the filtered rows.
	 */
	public void applyFilter(int index) {
		this.appliedFilterColList.put(index, this.filterColDir.get(index));
		this.filterColDir.clear();
		this.filterColDir.putAll(this.appliedFilterColList);
		if (this.sortColDir.size() == 0) {
			this.table.clearHeaderRows();
		}
		parsing.setQueryLimit(0, Table.CHUNK_SIZE * 3);
		parsing.parseTableData(this.table.getPath(), this.table, this.sortColDir, this.filterColDir);
		if (this.sortColDir.size() == 0) {
			this.setHeaderRows(this.table.getHeaderRows());
		}
		int size = this.table.getRows().size();
		this.table.setNumRows(size + this.table.getNumHeaders());
		this.setCount(size);
		this.allColumnWidth = 0;
		this.columnWidths = new HashMap<Integer, Integer>();
		this.setRows(0);
	}

	/**
	 * Index -1 with hide false shows every column. A hide request for a column already hidden
	 * falls through to the freeze branches, so with freeze false it unfreezes the column. Widths
	 * are recomputed afterwards.
	 */
	public void applyActions(int index, boolean hide, boolean freeze) {
		if (index != -1) {
			if (hide && !this.hiddenPos.contains(index)) {
				this.hiddenPos.add(index);
			} else if (freeze && !this.freezePos.contains(index)) {
				this.freezePos.add(index);
			} else if (!freeze) {
				// Unfreezing the column
				this.freezePos.remove((Integer) index);
			}
		} else {
			if (!hide) {
				this.clearHiddenPos();
			}
		}
		this.recomputeColumnWidth();

	}

	public void setFreezePos(List<Integer> list) {
		Iterator<Integer> iterator = list.iterator();
		while (iterator.hasNext()) {
			Integer position = iterator.next();
			this.freezePos.add(position);
		}
	}

	public void resetPositions() {
		this.positions.clear();
	}

	/**
	 * For non-EHTABLE tables visible widths are re-summed and hidden widths collected separately;
	 * EHTABLE keeps its total. With widths {0:100, 1:300}, column 1 hidden and width 800, total is
	 * 100, hidden 300 and extraSpace 700.
	 */
	public void recomputeColumnWidth() {
		this.hiddenColWidth = 0;
		extraSpace = 0;
		if (table.getType() != LayoutConstants.EHTABLE) {
			allColumnWidth = 0;
			for (int colIndex : columnWidths.keySet()) {
				int value = columnWidths.get(colIndex);
				if (!hiddenPos.contains(colIndex)) {
					allColumnWidth += value;

				} else {
					this.hiddenColWidth += value;
				}

			}
		}

		if (allColumnWidth < width)
			extraSpace = width - allColumnWidth;
	}

	public void clearHiddenPos() {
		this.hiddenPos.clear();
	}

	public void clearFreezePos() {
		this.freezePos.clear();
	}

	/**
	 * Start becomes the first visible item plus the header row count, and startIdxDB trails it by
	 * two chunks; the fetch then runs on a new thread chosen by scroll direction.
	 */
	public void loadItems(boolean isScrollDown, int firstVisibleItem) {
		fetchLock.lock();
		try {
			start = (firstVisibleItem + this.headerRows.size());
			startIdxDB = start - (chunksize * 2);
		} finally {
			fetchLock.unlock();
		}
		Thread threadLoads = !isScrollDown ? new Thread(null, this.loadPrevItems) : new Thread(null, this.loadNextItems);
		threadLoads.start();
	}

	/**
	 * Fetches the earlier chunk off the UI thread, then posts updatePrevAdapter so the row maps
	 * change on the UI thread.
	 */
	private Runnable loadPrevItems = new Runnable() {
		public void run() {
			if ((start >= 0)) {
				fetchRows(false);
				activity.runOnUiThread(updatePrevAdapter);
			}
		}
	};

	/**
	 * Stops once start reaches the row count.
	 */
	private Runnable loadNextItems = new Runnable() {
		public void run() {
			if ((start < getCount())) {
				fetchRows(true);
				activity.runOnUiThread(updateAdapter);
			}
		}
	};

	private Runnable updateAdapter = new Runnable() {
		public void run() {

			// fetchRows already advanced start by one chunk, so this steps back to the fetched
			// chunk; setRows places rows by their own index and uses this value only for the loop
			// bound.
			int st = start - chunksize - headerRows.size();
			TableAdapter.this.setRows(st);
		}
	};

	private Runnable updatePrevAdapter = new Runnable() {
		public void run() {
			int st = start - headerRows.size();
			TableAdapter.this.setRows(st);
		}
	};

	/**
	 * Passes the height through to the table.
	 */
	public void setCalculatedHeight(int height) {
		this.table.setCalculatedHeight(height);
	}
}
