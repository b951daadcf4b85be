/*
 * Holds one row: an ordered cell list plus an id, a row index, a type code and bagRowIdx. Cells
 * are appended with addCell and cleared with removeCells; the list instance is never replaced.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for Row Object.
 */
public class Row {
	/**
	 * Type codes for setType, which stores any int without checking it against these.
	 */
	public static final int CONTENT_ROW = 0;
	public static final int HEADER_ROW = 1;
	public static final int FOOTER_ROW = 2;

	/**
	 * Starts at -1 until setRowIndex runs, while id, type and bagRowIdx start at 0.
	 */
	private int rowIndex = -1;
	private List<Cell> cells;
	private int id;
	/**
	 * The default 0 equals CONTENT_ROW, so a row whose type is never set reads as a content row.
	 */
	private int type;

	private int bagRowIdx;

	public Row() {
		cells = new ArrayList<Cell>();
	}

	public void addCell(Cell cell) {
		cells.add(cell);
	}

	/**
	 * @return the bagRowIdx
	 */
	public int getBagRowIdx() {
		return bagRowIdx;
	}

	public List<Cell> getCells() {
		return cells;
	}

	public int getId() {
		return id;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getType() {
		return type;
	}

	public void removeCells() {
		cells.clear();
	}

	/**
	 * @param bagRowIdx
	 *            the bagRowIdx to set
	 */
	public void setBagRowIdx(int bagRowIdx) {
		this.bagRowIdx = bagRowIdx;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRowIndex(int rownum) {
		this.rowIndex = rownum;
	}

	public void setType(int type) {
		this.type = type;
	}
}
