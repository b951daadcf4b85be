/*
 * Holds one cell of a rendered report table: its display text and raw value, grid position and
 * spans, geometry x, y, w and h, style and colour indexes, drill and action data, a score-card
 * tag, and flags such as header, numeric, visible, start and end. Every field has a plain getter
 * and setter with no checks, so values are stored exactly as given.
 */
package com.sap.mobi.data.model;

/**
 * This class contains Cell information
 */
public class Cell {
	
	//Variable declaration starts
	private String actionDesc;
	private String actionUrl;
	private int colIndex;
	private int colSpan;
	private int colorIndex = 0;
	/**
	 * Starts as an empty string rather than null, so getDrillCtx returns non-null until
	 * setDrillCtx is given null. Every other string field here starts null.
	 */
	private String drillCtx = "";
	private int drillDefId;
	private boolean endCell = false;
	/**
	 * filterDir and sortDir start at fixed non-zero values while the other int fields start at 0.
	 * A cell never given a direction still reports these values.
	 */
	private int filterDir=30;
	private int h;
	/**
	 * Stays null unless setHCellAttr is called, so readers must allow for null even when isHCell
	 * is true. The two are set separately.
	 */
	private HCellAttributes hCellAttr = null;
	private boolean hasText;
	private int id;
	private boolean isFreeCell;
	private boolean isHCell;
	private boolean isHeader;
	private boolean isNumeric;
	private boolean showBorders;
	/**
	 * Cells are visible unless setVisible(false) is called. Every other boolean here, including
	 * startCell and endCell, starts false.
	 */
	private boolean isVisible = true;
	private String microHeaderTexts;
	private String microTitle;
	private String rawVal;
	/**
	 * Starts at -1 while colIndex starts at 0. A row index of -1 can therefore show that it was
	 * never set, but an unset column index looks the same as column 0.
	 */
	private int rowIndex = -1;
	private int rowSpan;
	private String scTags;
	/**
	 * As with filterDir, this non-zero start value is what getSortDir returns until setSortDir is
	 * called.
	 */
	private int sortDir=23;
	private boolean startCell = false;
	private int styleId;
	private int w;
	private int x;
	private int y;
	private String text;
	//Variable declaration end
	
	public String getActionDesc() {
		return actionDesc;
	}

	public String getActionUrl() {
		return this.actionUrl;
	}

	public int getColIndex() {
		return this.colIndex;
	}

	public int getColSpan() {
		return this.colSpan;
	}

	public int getColorIndex() {
		return this.colorIndex;
	}

	public String getDrillCtx() {
		return this.drillCtx;
	}

	public int getDrillDefId() {
		return this.drillDefId;
	}

	public int getFilterDir() {
		return this.filterDir;
	}

	public int getH() {
		return this.h;
	}

	public HCellAttributes getHCellAttr() {
		return this.hCellAttr;
	}

	public int getId() {
		return this.id;
	}

	public String getMicroHeaderTexts() {
		return this.microHeaderTexts;
	}

	public String getMicroTitle() {
		return this.microTitle;
	}

	public String getRawVal() {
		return this.rawVal;
	}

	public int getRowIndex() {
		return this.rowIndex;
	}

	public int getRowSpan() {
		return this.rowSpan;
	}

	/**
	 * The getter and setter use the name ScoreCardTag for the field scTags.
	 */
	public String getScoreCardTag() {
		return this.scTags;
	}

	public int getSortDir() {
		return this.sortDir;
	}

	public int getStyleId() {
		return this.styleId;
	}

	public String getText() {
		return this.text;
	}

	public int getW() {
		return this.w;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public boolean isEndCell() {
		return this.endCell;
	}

	public boolean isFreeCell() {
		return this.isFreeCell;
	}

	public boolean isHCell() {
		return this.isHCell;
	}

	public boolean isHasText() {
		return this.hasText;
	}

	public boolean isHeader() {
		return this.isHeader;
	}

	public boolean isNumeric() {
		return this.isNumeric;
	}

	public boolean isShowBorders() {
		return this.showBorders;
	}

	public boolean isStartCell() {
		return this.startCell;
	}

	public boolean isVisible() {
		return this.isVisible;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public void setDrillCtx(String drillCtx) {
		this.drillCtx = drillCtx;
	}

	public void setDrillDefId(int drillDefId) {
		this.drillDefId = drillDefId;
	}

	public void setEndCell(boolean endCell) {
		this.endCell = endCell;
	}

	public void setFilterDir(int filterDir) {
		this.filterDir = filterDir;
	}

	public void setFreeCell(boolean isFreeCell) {
		this.isFreeCell = isFreeCell;
	}

	public void setH(int h) {
		this.h = h;
	}

	public void setHCell(boolean isHCell) {
		this.isHCell = isHCell;
	}

	public void setHCellAttr(HCellAttributes hCellAttr) {
		this.hCellAttr = hCellAttr;
	}

	/**
	 * hasText is its own flag; setText does not change it, so a cell can hold text while hasText
	 * is false.
	 */
	public void setHasText(boolean hasText) {
		this.hasText = hasText;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMicroHeaderTexts(String microHeaderTexts) {
		this.microHeaderTexts = microHeaderTexts;
	}

	public void setMicroTitle(String microTitle) {
		this.microTitle = microTitle;
	}

	public void setNumeric(boolean isNumeric) {
		this.isNumeric = isNumeric;
	}

	public void setRawVal(String rawVal) {
		this.rawVal = rawVal;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public void setScoreCardTag(String scTags) {
		this.scTags = scTags;
	}

	public void setShowBorders(boolean showBorders) {
		this.showBorders = showBorders;
	}

	public void setSortDir(int sortDir) {
		this.sortDir = sortDir;
	}

	public void setStartCell(boolean startCell) {
		this.startCell = startCell;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public void setW(int w) {
		this.w = w;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
