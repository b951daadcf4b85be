package com.sap.mobi.data.model;

/**
 * Plain holder for one element row. parentId points at another Structure, while parentBid points
 * at the parent block. Nothing is validated: unset ints read as 0 and unset Strings as null.
 */
public class Structure {

	/**
	 * Unique identifier for the Structure object
	 */
	private int id;
	
	/**
	 * The reference to the associated Report
	 */
	private int reportId;
	
	/**
	 * The type of this element
	 */
	private int type;
	
	
	/**
	 * The foreign key to the parent block
	 */
	private int parentBid;
	
	
	/**
	 * The Text Content of this element
	 */
	private String content;
	
	/**
	 * The attributes belonging to this element
	 */
	private String attributes;
	
	/**
	 * The ElementId of this element
	 */
	private String elementId;
	
	/**
	 * 
	 * The foreign key refrence to a parent in Structure
	 */
	private int parentId;
	
	/**
	 * The Element name of this element
	 */
	private String elementName;
	/**
	 * Held as a String, unlike the int parentBid, so the two are not compared or converted here.
	 */
	private String blockId;
	
	public String getAttributes() {
		return attributes;
	}
	public String getBlockId() {
		return blockId;
	}
	
	/**
	 * 
	 * @return
	 * the text content of this element
	 */
	public String getContent() {
		return content;
	}
	public String getElementId() {
		return elementId;
	}
	public String getElementName() {
		return elementName;
	}
	public int getId() {
		return id;
	}
	public int getParentBid() {
		return parentBid;
	}
	public int getParentId() {
		return parentId;
	}
	public int getReportId() {
		return reportId;
	}
	public int getType() {
		return type;
	}
	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}
	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setParentBid(int parentBid) {
		this.parentBid = parentBid;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}
	public void setType(int type) {
		this.type = type;
	}
}
