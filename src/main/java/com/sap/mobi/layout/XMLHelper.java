/*
 * Tag and attribute names for the layout XML. ReportPartBound.toLayoutXML writes the reportpart
 * tag with reportPartID and the four landscape and portrait size attributes; the page, position
 * and actual-coordinate names cover the remaining layout elements.
 */
package com.sap.mobi.layout;

public interface XMLHelper {

	/*
	 * XML tags
	 */

	public static final String LAYOUTTAG = "layout";
	public static final String REPORTPART_TAG = "reportpart";
	public static final String PAGE_TAG = "page";

	/*
	 * XML attribute names
	 */
	public static final String BLOCK_NAME = "blockName";
	public static final String LANDSCAPE_WIDTH = "lWidth";
	public static final String LANDSCAPE_HEIGHT = "lHeight";
	public static final String PORTRAIT_WIDHT = "pWidth";
	public static final String PORTRAIT_HEIGHT = "pHeight";
	public static final String PAGE_NUM = "pageNum";
	public static final String PAGEWIDTH_ATTRIB = "pageWidth";
	public static final String PAGEHEIGHT_ATTRIB = "pageHeight";
	public static final String REPORTPART_ID = "reportPartID";
	public static final String X_ATTRIB = "x";
	public static final String Y_ATTRIB = "y";
	public static final String ACTY = "actY";
	public static final String ACTX = "actX";
	/**
	 * Markup pieces for assembling tags by string concatenation.
	 */
	public static final String STARTTAG = "<";
	public static final String ENDTAG = ">";
	public static final String BACKWARD_SLASH = "/";

}
