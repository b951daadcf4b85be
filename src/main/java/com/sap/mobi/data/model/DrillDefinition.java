/*
 * Describes one drill step on a report: a direction, a path, the source and target object names, a
 * hierarchy id and caption, and int ids for itself, a parent (parentBid) and its report. Every
 * field is set and read through plain accessors with no checks.
 */
package com.sap.mobi.data.model;

/**
 * This class contains Drill definition information
 */
public class DrillDefinition {

	/**
	 * These are the two string values a caller can compare with getDrillDirection.
	 * setDrillDirection accepts any string, so nothing forces the direction to be one of them.
	 */
	public static final String DRILL_DOWN = "DOWN";
	public static final String DRILL_UP = "UP";
	// Variable declaration starts
	private String drillDirection;
	private String drillPath;
	private String fromObject;
	private String hierarchyCaption;
	private String hierarchyId;
	/**
	 * The int ids default to 0 until set, so an id of 0 cannot be told apart from an unset one.
	 */
	private int id;
	private int parentBid;
	private int reportId;
	private String toObject;

	// Variable declaration end

	/**
	 * @return whether drill is up or down
	 */
	public String getDrillDirection() {
		return this.drillDirection;
	}

	public String getDrillPath() {
		return this.drillPath;
	}

	/**
	 * @return source Dimension name of drilled dimension
	 */
	public String getFromObject() {
		return this.fromObject;
	}

	/**
	 * @return hierarchy title
	 */
	public String getHierarchyCaption() {
		return this.hierarchyCaption;
	}

	public String getHierarchyId() {
		return this.hierarchyId;
	}

	public int getId() {
		return this.id;
	}

	public int getParentBid() {
		return this.parentBid;
	}

	public int getReportId() {
		return this.reportId;
	}

	/**
	 * @return target dimension name
	 */
	public String getToObject() {
		return this.toObject;
	}

	public void setDrillDirection(String drillDirection) {
		this.drillDirection = drillDirection;
	}

	public void setDrillPath(String drillPath) {
		this.drillPath = drillPath;
	}

	public void setFromObject(String fromObject) {
		this.fromObject = fromObject;
	}

	public void setHierarchyCaption(String hierarchyCaption) {
		this.hierarchyCaption = hierarchyCaption;
	}

	public void setHierarchyId(String hierarchyId) {
		this.hierarchyId = hierarchyId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setParentBid(int parentBid) {
		this.parentBid = parentBid;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public void setToObject(String toObject) {
		this.toObject = toObject;
	}

}
