/*
 * Holds one report's parts for a document id: tables, free cells, style definitions, background
 * images, drill definitions and layouts, plus a drill flag and the section ids that start on a new
 * page. Add methods append in call order, and lookups scan front to back, returning the first
 * match or null; drill definitions alone come back as a list. List getters return the live lists.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;
import java.util.List;

public class Report extends MetaData {

	private boolean isDrillActive;
	private List<Table> tables = new ArrayList<Table>();
	private List<FreeCell> freeCells = new ArrayList<FreeCell>();
	private List<StyleDefinition> styleDefinitions = new ArrayList<StyleDefinition>();
	private List<BGImage> bgImages = new ArrayList<BGImage>();
	private List<DrillDefinition> drillDefinitions = new ArrayList<DrillDefinition>();
	private List<Layout> layouts = new ArrayList<Layout>();
	/**
	 * Section ids kept without duplicates; entries are boxed Integer values, so contains compares
	 * them by value.
	 */
	private ArrayList<Integer> startOnNewPage = new ArrayList<Integer>();
	private String docId;

	/**
	 * @param docId
	 */
	public Report(String docId) {
		// Every list starts empty from its field initialiser; only docId comes from the caller.
		super();
		this.docId = docId;
	}

	public void addBgImage(BGImage bgImage) {
		bgImages.add(bgImage);
	}

	public void addDrillDefinition(DrillDefinition drillDef) {
		drillDefinitions.add(drillDef);
	}

	public void addFreeCell(FreeCell freeCell) {
		freeCells.add(freeCell);
	}

	public void addLayout(Layout layout) {
		layouts.add(layout);
	}

	/**
	 * Skips ids already present, so calling this twice with 4 leaves one 4 in the list.
	 */
	public void addStartOnNewPageSectionIds(int sectionId) {
		if (!startOnNewPage.contains(sectionId))
			startOnNewPage.add(sectionId);
	}

	public void addStyleDefinition(StyleDefinition styleDef) {
		styleDefinitions.add(styleDef);
	}

	public void addTable(Table table) {
		tables.add(table);
	}

	public void clearFreeCells() {
		freeCells.clear();
	}

	public void clearTables() {
		tables.clear();
	}

	/**
	 * Linear scan; if two images share an id, the one added first is returned.
	 */
	public BGImage getBgImageFromId(int id) {
		for (int index = 0; index < bgImages.size(); index++) {
			BGImage bgImage = bgImages.get(index);
			if (bgImage.getId() == id)
				return bgImage;
		}
		return null;
	}

	/**
	 * @return the docId
	 */
	public String getDocId() {
		return docId;
	}

	// Might be more than one Drill Def with same ID
	public List<DrillDefinition> getDrillDefFromId(int bagIdx) {
		List<DrillDefinition> list = new ArrayList<DrillDefinition>();
		boolean found = false;
		for (int index = 0; index < drillDefinitions.size(); index++) {
			DrillDefinition drillDef = drillDefinitions.get(index);
			if (drillDef.getId() == bagIdx) {
				list.add(drillDef);
				found = true;
			} else {
				if (found && drillDef.getId() != bagIdx)
					break;
			}
		}
		return list;
	}

	/**
	 * @return the drillDefinitions
	 */
	public List<DrillDefinition> getDrillDefinitions() {
		return drillDefinitions;
	}

	/**
	 * @return the freeCells
	 */
	public List<FreeCell> getFreeCells() {
		return freeCells;
	}

	/**
	 * Matches on getElementid and returns the first layout found, or null.
	 */
	public Layout getLayout(int elementId) {
		for (int idx = 0; idx < layouts.size(); idx++) {
			Layout layout = layouts.get(idx);
			if (layout.getElementid() == elementId) {
				return layout;
			}
		}
		return null;
	}

	public List<Layout> getLayouts() {
		return layouts;
	}

	public StyleDefinition getStyleDefFromId(int styleId) {
		for (int index = 0; index < styleDefinitions.size(); index++) {
			StyleDefinition sd = styleDefinitions.get(index);
			if (sd.getId() == styleId)
				return sd;
		}
		return null;
	}

	/**
	 * @return the styleDefinitions
	 */
	public List<StyleDefinition> getStyleDefinitions() {
		return styleDefinitions;
	}

	/**
	 * @return the tables
	 */
	public List<Table> getTables() {
		return tables;
	}

	/**
	 * @return the isDrillActive
	 */
	public boolean isDrillActive() {
		return isDrillActive;
	}

	public boolean isStartOnNewPageEnabledForSectionId(int sectionId) {
		return startOnNewPage.contains(sectionId);
	}

	/**
	 * Removes the first element equal to freeCell under its equals method; does nothing if none
	 * matches.
	 */
	public void removeFreeCell(FreeCell freeCell) {
		freeCells.remove(freeCell);
	}

	public void removeTable(Table table) {
		tables.remove(table);
	}

	/**
	 * @param isDrillActive
	 *            the isDrillActive to set
	 */
	public void setDrillActive(boolean isDrillActive) {
		this.isDrillActive = isDrillActive;
	}
}
