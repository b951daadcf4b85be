package com.sap.mobi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One report part as stored in the document database: its kind (type), ids, position and size on
 * the report page, its raw attribute string and the table path that holds its data. Report,
 * Table and FreeCell extend it; a bare MetaData stands for a section child (type 118).
 * A map part (MapMetaData) goes as a Parcelable extra to the map activity that GeoMapHostFragment
 * hosts in the same process, which gets the object itself; it is never rebuilt from a parcel, so
 * there is no CREATOR.
 */
public class MetaData implements Parcelable {

	private int id;
	private int type;
	private int contentid;
	private String name;
	private int xoffset;
	private int yoffset;
	private int width;
	private int height;
	private String attributes;
	private int parent_id;
	private String layout;
	private String path;
	private int report_id;
	private boolean isSectionRP;
	private HCellAttributes hCellAttr;
	private String parentSectionName;

	public String getAttributes() {
		return attributes;
	}

	public int getContentid() {
		return contentid;
	}

	public HCellAttributes getHCellAttr() {
		return hCellAttr;
	}

	public int getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentSectionName() {
		return parentSectionName;
	}

	public int getParent_id() {
		return parent_id;
	}

	public String getPath() {
		return path;
	}

	public int getReport_id() {
		return report_id;
	}

	public int getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public int getXoffset() {
		return xoffset;
	}

	public int getYoffset() {
		return yoffset;
	}

	/**
	 * True for a part read as the content of a section report part.
	 */
	public boolean isSectionRP() {
		return isSectionRP;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public void setHCellAttr(HCellAttributes hCellAttr) {
		this.hCellAttr = hCellAttr;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentSectionName(String parentSectionName) {
		this.parentSectionName = parentSectionName;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setReport_id(int report_id) {
		this.report_id = report_id;
	}

	public void setSectionRP(boolean isSectionRP) {
		this.isSectionRP = isSectionRP;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setXoffset(int xoffset) {
		this.xoffset = xoffset;
	}

	public void setYoffset(int yoffset) {
		this.yoffset = yoffset;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeInt(contentid);
		dest.writeString(name);
		dest.writeInt(xoffset);
		dest.writeInt(yoffset);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(attributes);
		dest.writeInt(parent_id);
		dest.writeString(layout);
		dest.writeString(path);
		dest.writeInt(report_id);
		dest.writeInt(isSectionRP ? 1 : 0);
		dest.writeString(parentSectionName);
	}
}
