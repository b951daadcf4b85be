/*
 * Records a merge of one row span at a given row index, together with a ContentValues payload. It
 * also keeps the span size at construction time, plus one.
 */
package com.sap.mobi.data.model;

import android.content.ContentValues;

public class MergeContent {
	private int rowIndex;
	private int rowSpan;
	private int orgRowSpan;
	private ContentValues mergeContent;

	public MergeContent(final int rowIndex, final int rowSpan, final ContentValues mergeContent) {
		this.rowIndex = rowIndex;
		this.rowSpan = rowSpan;
		// orgRowSpan is fixed at construction. For example, rowSpan 2 gives orgRowSpan 3, and
		// later setRowSpan calls do not change it.
		orgRowSpan = rowSpan + 1;
		this.mergeContent = mergeContent;
	}

	public ContentValues getMergeContent() {
		return mergeContent;
	}

	public int getOrgRowSpan() {
		return orgRowSpan;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowIndex(final int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setRowSpan(final int rowSpan) {
		this.rowSpan = rowSpan;
	}
}
