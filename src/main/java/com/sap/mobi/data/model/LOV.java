/*
 * Models one entry of a list of values as a tree node. Each entry has a string value, flags for
 * default, selected and has-children, a path and row index, its child entries, and two string
 * lists of selected children and their keys. The three lists start empty and can be appended to,
 * or swapped out whole. hasChild looks for a direct child by value.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;

public class LOV {
	String value;
	boolean hasChildren;
	boolean defaultFlag;
	private String rowIndex;
	/**
	 * The three lists are created eagerly, so the add methods work on a fresh instance. The list
	 * setters replace these references with the caller's lists rather than copying them.
	 */
	private ArrayList<LOV> children = new ArrayList<LOV>();
	private ArrayList<String> selectedChildren = new ArrayList<String>();
	private ArrayList<String> selectedChildKeys = new ArrayList<String>();
	String path;
	boolean selected;

	public LOV() {
	}

	/**
	 * defaultFlag and selected are assigned false, which matches their defaults.
	 */
	public LOV(final String value) {
		this.value = value;
		defaultFlag = false;
		selected = false;
	}

	public void addSelectedChild(final String selectedChild) {
		selectedChildren.add(selectedChild);
	}

	public void addSelectedChildKey(final String selectedChildKey) {
		selectedChildKeys.add(selectedChildKey);
	}

	public ArrayList<LOV> getChildren() {
		return children;
	}

	public String getPath() {
		return path;
	}

	public String getRowIndex() {
		return rowIndex;
	}

	public ArrayList<String> getSelectedChildKeys() {
		return selectedChildKeys;
	}

	public ArrayList<String> getSelectedChildren() {
		return selectedChildren;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Scans only direct children, in order, and compares value strings with equals. For example,
	 * with children "A" and "B", a lov with value "B" matches on the second child and returns
	 * true. Every child must have a non-null value, because equals is called on it. A null value
	 * in the argument matches no child.
	 */
	public boolean hasChild(final LOV lov) {
		boolean hasChild = false;
		for (final LOV temp : children) {
			if (temp.getValue().equals(lov.getValue())) {
				hasChild = true;
				break;
			}
		}
		return hasChild;
	}

	public boolean isDefault() {
		return defaultFlag;
	}

	/**
	 * hasChildren is a stored flag, not derived from the children list, so it can be true while
	 * the list is empty, or the reverse.
	 */
	public boolean isHaschildren() {
		return hasChildren;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setChildren(final ArrayList<LOV> children) {
		this.children = children;
	}

	public void setDefault(final boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public void setHaschildren(final boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	public void setRowIndex(final String rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public void setSelectedChildKeys(final ArrayList<String> selectedChildKeys) {
		this.selectedChildKeys = selectedChildKeys;
	}

	public void setSelectedChildren(final ArrayList<String> selectedChildrenCopy) {
		selectedChildren = selectedChildrenCopy;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
