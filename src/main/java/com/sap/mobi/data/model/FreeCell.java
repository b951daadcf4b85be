/*
 * Holds one cell's display and behaviour settings as plain fields on top of MetaData: text and raw
 * value, style id, column index, row and column spans, header, numeric and border flags, and drill
 * and action strings. Every setter stores its argument unchanged and every getter returns it. No
 * field is derived from another and nothing is checked, so the caller must keep related values
 * consistent.
 */
package com.sap.mobi.data.model;

/**
 * Ints start at 0, booleans at false and strings at null, so a getter called before its setter
 * returns that default.
 */
public class FreeCell extends MetaData {
	private String colText;
	private boolean isFreeCell;
	private String drillCtx;
	private int drillDefId;
	private String actionUrl;
	private boolean isNumeric;
	private String actionDesc;
	private boolean showBorders;
	private int styleId;
	private int colIndex;
	private String rawVal;
	private boolean isHeader;
	private boolean hasText;
	/**
	 * colSpan and rowSpan are stored as given. A negative or zero span is accepted, and a span of
	 * 0 cannot be told apart from one that was never set.
	 */
	private int colSpan;
	private int rowSpan;

	public String getActionDesc() {
		return actionDesc;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public int getColIndex() {
		return colIndex;
	}

	public int getColSpan() {
		return colSpan;
	}

	public String getColText() {
		return colText;
	}

	public String getDrillCtx() {
		return drillCtx;
	}

	public int getDrillDefId() {
		return drillDefId;
	}

	public String getRawVal() {
		return rawVal;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public int getStyleId() {
		return styleId;
	}

	public boolean isFreeCell() {
		return isFreeCell;
	}

	/**
	 * hasText is a separate flag. Setting colText or rawVal does not change it, so callers must
	 * set it themselves.
	 */
	public boolean isHasText() {
		return hasText;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public boolean isNumeric() {
		return isNumeric;
	}

	public boolean isShowBorders() {
		return showBorders;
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

	public void setColText(String colText) {
		this.colText = colText;
	}

	public void setDrillCtx(String drillCtx) {
		this.drillCtx = drillCtx;
	}

	public void setDrillDefId(int drillDefId) {
		this.drillDefId = drillDefId;
	}

	public void setFreeCell(boolean isFreeCell) {
		this.isFreeCell = isFreeCell;
	}

	public void setHasText(boolean hasText) {
		this.hasText = hasText;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public void setNumeric(boolean isNumeric) {
		this.isNumeric = isNumeric;
	}

	public void setRawVal(String rawVal) {
		this.rawVal = rawVal;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public void setShowBorders(boolean showBorders) {
		this.showBorders = showBorders;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}
}
