/*
 * Tracks section state: the child items of a section, a list of selected sections, a section type
 * code, and the name and position of the current selection. Both lists keep their own instances;
 * setters copy elements into them, and setSectionContent copies another object's whole state the
 * same way. getSectionDialogText builds a label from the last selected name and the current name,
 * falling back to the sections resource string.
 */
package com.sap.mobi.data.model;

import android.content.Context;

import com.sap.mobi.R;

import java.util.ArrayList;
import java.util.List;

public class SectionContent {

	private List<MetaData> sectionChildList = new ArrayList<MetaData>();
	private List<MetaData> selSectionIds = new ArrayList<MetaData>();
	private int sectionType = 0;

	private String curSelSectionName = null;
	private int curSelSectionPosition = -1;

	public SectionContent() {
		curSelSectionName = null;
		curSelSectionPosition = -1;
		sectionChildList.clear();
		selSectionIds.clear();
		sectionType = 0;

	}

	public String getCurSelSectionName() {
		return curSelSectionName;
	}

	public int getCurSelSectionPosition() {
		return curSelSectionPosition;
	}

	public int getNumSections() {
		return selSectionIds.size();
	}

	public List<MetaData> getSectionChildList() {
		return sectionChildList;
	}

	/**
	 * With no selected sections it returns the current name, or the sections string if that is
	 * null or blank. Otherwise it pairs the last selected name s1 with the current name: "Region"
	 * and "East" give "Region / East", equal names give one copy, and when one side is null the
	 * other is used unless it is blank.
	 */
	public String getSectionDialogText(Context cx) {

		if (getSelSectionIds().size() == 0)
		{
			if (curSelSectionName == null
					|| curSelSectionName.trim().equals(""))
				return cx.getResources().getString(R.string.sections);
			else
				return curSelSectionName;
		}
		
		String s1 = selSectionIds.get(selSectionIds.size() - 1).getName();
		
		if (s1 == null && curSelSectionName == null) {
			return cx.getResources().getString(R.string.sections);
		}
			
		if (s1 == null) {
			if (curSelSectionName == null
					|| curSelSectionName.trim().equals(""))
				return cx.getResources().getString(R.string.sections);
			else {
				return curSelSectionName;
			}
		}

		if (curSelSectionName == null) {
			if (s1.trim().equals(""))
				return cx.getResources().getString(R.string.sections);
			else
				return s1;
		}
			

		if (s1.equals(curSelSectionName)) {
			return s1;
		}

		return s1 + " / " + curSelSectionName;

	}

	public int getSectionType() {
		return sectionType;
	}

	public List<MetaData> getSelSectionIds() {
		return selSectionIds;
	}

	public void setCurSelSectionName(String curSelSectionName) {
		this.curSelSectionName = curSelSectionName;
	}

	public void setCurSelSectionPosition(int curSelSectionPosition) {
		this.curSelSectionPosition = curSelSectionPosition;
	}

	public void setSectionChildList(List<MetaData> sectionChildList) {
		// Clearing then copying keeps this object's own list instance; passing that same instance
		// would clear it before the copy and leave it empty.
		this.sectionChildList.clear();
		for (int idx = 0; idx < sectionChildList.size(); idx++)
			this.sectionChildList.add(sectionChildList.get(idx));
	}

	public void setSectionContent(SectionContent sc) {
		this.setSectionChildList(sc.getSectionChildList());
		this.setSelSectionIds(sc.getSelSectionIds());
		this.sectionType = sc.getSectionType();
		this.curSelSectionName = sc.getCurSelSectionName();
		this.curSelSectionPosition = sc.getCurSelSectionPosition();
	}

	public void setSectionType(int sectionType) {
		this.sectionType = sectionType;
	}

	public void setSelSectionIds(List<MetaData> selSectionIds) {
		this.selSectionIds.clear();
		for (int idx = 0; idx < selSectionIds.size(); idx++)
			this.selSectionIds.add(selSectionIds.get(idx));
	}

}
