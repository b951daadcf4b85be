package com.sap.mobi.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Table Class holds all the information needed to build a table
 * on a users screen.
 */
public class Table extends MetaData {
	
	
	/**
	 * @return the positions
	 */
	public List<Integer> getPositions() {
		// Returns the live list, so callers that modify it change this table's state.
		return positions;
	}

	public void setWrap(boolean isWrap) {
		this.isWrap = isWrap;
	}
	
	/**
	 * @return the wrap positions
	 */
	public List<Integer> getWrapPos() {
		return wrapPos;
	}

	/**
	 * @return the unWrapCol
	 */
	public int getUnWrapCol() {
		return unWrapCol;
	}

	public static final int UNFREEZE_LIMIT = 1;
	public static final int UNHIDE_LIMIT=1;
	
	
	/**
	 * Not final, so any code can reassign it, and the change applies to every Table.
	 */
	public static int CHUNK_SIZE = 150;


	private boolean isMerged = false;
	private boolean isHierarchy = false;
	private boolean hasEleLinking;
	private boolean isBreak = false;
	
	private boolean isWrap;
	/**
	 * unWrapCol and firstIndex start at -1, while lastIndex and startIdxDB start at 0, until a
	 * setter runs.
	 */
	private int unWrapCol = -1;
	private int firstIndex = -1;
	private int lastIndex = 0;
	private int startIdxDB = 0;
	private HashMap<Integer, Boolean> colTypes;
	private HashMap<Integer, Integer> headerColWidths;
	private HashMap<Integer, Integer> columnWidths;
	private HashMap<Integer, Integer> wrapNumLines;
	private int numFooters;
	/**
	 * List of Row for the number of Headers 
	 */
	private List<Row> headerRows;
	/**
	 * An array list of Rows
	 */
	private List<Row> rows;

	/**
	 * The number of headers in the table.
	 */
	private int numHeaders;
	/**
	 * The hidden column positions, starting with 0 as the leftmost position.
	 */
	private List<Integer> hiddenPos;
	/**
	 * The number of columns in the table.
	 */
	private int numCols;
	/**
	 * The number of rows in the table.
	 */
	private int numRows;
	/**
	 * The table's reference string.
	 */
	private String ref;
	
	private List<Integer> freezePos;
	
	private LinkedHashMap<Integer, FilterContent> appliedFilterColList;
	
	private LinkedHashMap<Integer, SortContent> sortColDir;
	private LinkedHashMap<Integer, FilterContent> filterColDir;
	private List<ChartProperties> chartProperties;
	
	private int numHeaderCells;
	private int calculatedHeight;
	
	private List<Integer> positions;
	
	private List<Integer> wrapPos;
	
	/**
	 * Constructor for setting up the Rows and column collections
	 */	
	public Table() {
		rows = new ArrayList<Row>();
		headerRows = new ArrayList<Row>();
		colTypes = new HashMap<Integer, Boolean>();
		hiddenPos = new ArrayList<Integer>();
		freezePos = new ArrayList<Integer>();
		positions = new ArrayList<Integer>();
		wrapPos = new ArrayList<Integer>();
		colTypes = new HashMap<Integer, Boolean>();
		numFooters = -1;
		wrapNumLines = new HashMap<Integer, Integer>();
		appliedFilterColList = new LinkedHashMap<Integer, FilterContent>();
		sortColDir = new LinkedHashMap<Integer, SortContent>();
		filterColDir = new LinkedHashMap<Integer, FilterContent>();
		headerColWidths = new HashMap<Integer, Integer>();
		columnWidths = new HashMap<Integer, Integer>();
		calculatedHeight = -1;
	}

	/**
	 * Adding a Row to the array list of header Rows
	 * @param row
	 * 		A Row object corresponding to current variable
	 */	
	public void addHeaderRows(Row row) {
		this.headerRows.add(row);
	}

	/**
	 * Adding a Row to the array list of Rows
	 * @param row
	 * 		A Row object corresponding to current variable
	 */	
	public void addRow(Row row) {
		this.rows.add(row);
	}

	/**
	 * Clearing the array list of header Rows
	 */
	public void clearHeaderRows() {
		this.headerRows.clear();
	}

	/**
	 * Clearing the array list of Rows
	 */	
	public void clearRows() {
		this.rows.clear();
	}
	
	/**
	 * Copies references, not contents, so afterwards both tables share the same lists and maps.
	 * hiddenPos, appliedFilterColList, columnWidths and headerColWidths are not carried over.
	 */
	public void copyTableSettings(Table oldT) {
		this.freezePos = oldT.getFreezePos();
		this.positions = oldT.getPositions();
		this.wrapPos = oldT.getWrapPos();
		this.unWrapCol = oldT.getUnWrapCol();
		this.wrapNumLines = oldT.getWrapNumLines();
		this.sortColDir = oldT.getSortColDir();
		this.filterColDir = oldT.getFilterColDir();
	}

	/**
	 * @return the appliedFilterColList
	 */
	public LinkedHashMap<Integer, FilterContent> getAppliedFilterColList() {
		return appliedFilterColList;
	}
	
	/**
	 * @return the calculatedHeight
	 */
	public int getCalculatedHeight() {
		return calculatedHeight;
	}
	/**
	 * @return the chartProperties
	 */
	public List<ChartProperties> getChartProperties() {
		return chartProperties;
	}
	/**
	 * Unboxes the stored Boolean, so a column never passed to updateColType throws
	 * NullPointerException.
	 */
	public boolean getColType(int i) {
		return colTypes.get(i);
	}
	/**
	 * @return the columnWidths
	 */
	public HashMap<Integer, Integer> getColumnWidths() {
		return columnWidths;
	}
	/**
	 * @return the filterColDir
	 */
	public LinkedHashMap<Integer, FilterContent> getFilterColDir() {
		return filterColDir;
	}
	
	/**
	 * @return the firstIndex
	 */
	public int getFirstIndex() {
		return firstIndex;
	}
	
	/**
	 * @return the freezePos
	 */
	public List<Integer> getFreezePos() {
		return freezePos;
	}

	/**
	 * @return the headerColWidths
	 */
	public HashMap<Integer, Integer> getHeaderColWidths() {
		return headerColWidths;
	}

	/**
	 * @return the headerRows
	 */
	public List<Row> getHeaderRows() {
		return headerRows;
	}
	
	/**
	 * Method to get the list of hidden column positions
	 * @return the hiddenPos
	 */
	public List<Integer> getHiddenPos() {
		return hiddenPos;
	}
	/**
	 * @return the lastIndex
	 */
	public int getLastIndex() {
		return lastIndex;
	}
	/**
	 * Method to get the Number of columns
	 * @return the numCols
	 */
	public int getNumCols() {
		return numCols;
	}
	
    public int getNumFooters() {
		return numFooters;
	}
	/**
	 * @return the number of Header Cells in the table
	 */
	public int getNumHeaderCells() {
		return numHeaderCells;
	}
	
	/**
	 * Method to get the number of Headers in the table
	 * @return the numHeaders
	 */
	public int getNumHeaders() {
		return numHeaders;
	}
	/**
	 * Method to get the Number of rows
	 * @return the numRows
	 */
	public int getNumRows() {
		return numRows;
	}
	
	/**
	 * @return the ref
	 */
	public String getRef() {
		return ref;
	}
	/**
	 * Method to get the array list of Rows
	 * @return the rows
	 */
	public List<Row> getRows() {
		return rows;
	}
	/**
	 * @return the sortColDir
	 */
	public LinkedHashMap<Integer, SortContent> getSortColDir() {
		return sortColDir;
	}
	
	public int getStartIdxDB() {
		return startIdxDB;
	}
	
	public HashMap<Integer, Integer> getWrapNumLines() {
		return wrapNumLines;
	}
	
	public boolean isBreak() {
		return isBreak;
	}
	
	public boolean isHasEleLinking() {
		return hasEleLinking;
	}

	public boolean isHierarchy() {
		return isHierarchy;
	}

	public boolean isMerged() {
		return isMerged;
	}

	public boolean isWrap() {
		return isWrap;
	}
	
	public void setBreak(boolean isBreak) {
		this.isBreak = isBreak;
	}
	
	/**
	 * @param hasEleLinking the hasEleLinking to set
	 */
	public void setHasEleLinking(boolean hasEleLinking) {
		this.hasEleLinking = hasEleLinking;
	}

	/**
	 * Appends rather than replaces, creating the list on the first call. Each call adds one more
	 * entry.
	 */
	public void setChartProperties(ChartProperties chartProperties) {
		if(this.chartProperties==null) {
			this.chartProperties = new ArrayList<ChartProperties>();
		}
		this.chartProperties.add(chartProperties);
	}
	
	/**
	 * @param firstIndex the firstIndex to set
	 */
	public void setFirstIndex(int firstIndex) {
		this.firstIndex = firstIndex;
	}
	
	/**
	 * @param isHierarchy the isHierarchy to set
	 */
	public void setHierarchy(boolean isHierarchy) {
		this.isHierarchy = isHierarchy;
	}
	
	/**
	 * @param lastIndex the lastIndex to set
	 */
	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}
	
	/**
	 * @param isMerged the isMerged to set
	 */
	public void setMerged(boolean isMerged) {
		this.isMerged = isMerged;
	}
	
	/**
	 * @param numCols the numCols to set
	 */
	public void setNumCols(int numCols) {
		this.numCols = numCols;
	}
	
	public void setNumFooters(int numFooters) {
		this.numFooters = numFooters;
	}
	
	public void setNumHeaderCells(int numHeaderCells) {
		this.numHeaderCells = numHeaderCells;
	}
	/**
	 * @param numHeaders the numHeaders to set
	 */
	public void setNumHeaders(int numHeaders) {
		this.numHeaders = numHeaders;
	}
	/**
	 * @param numRows the numRows to set
	 */
	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}
	
	
	/**
	 * @param ref the ref to set
	 */
	public void setRef(String ref) {
		this.ref = ref;
	}
	
	public void setStartIdxDB(int startIdxDB) {
		this.startIdxDB = startIdxDB;
	}
	
	/**
	 * Replaces the list reference. Passing null makes getWrapPos return null.
	 */
	public void setWrapPos(List<Integer> wrapPos) {
		this.wrapPos = wrapPos;
	}
	
	/**
	 * The first value for a column is stored, and false can later become true, but true never
	 * reverts. For example, false, then true, then false leaves true.
	 */
	public void updateColType(int elem1, boolean elem2) {
		if((colTypes.get(elem1) == null) || 
				((colTypes.get(elem1) == false) && elem2 == true)) {
			colTypes.put(elem1, elem2);
		}
	}
	
	/**
	 * @param calculatedHeight the calculatedHeight to set
	 */
	public void setCalculatedHeight(int calculatedHeight) {
		this.calculatedHeight = calculatedHeight;
	}
}
