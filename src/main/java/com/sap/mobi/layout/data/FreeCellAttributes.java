/*
 * String key constants and two maximum heights, one for phones and one for tablets, shared as
 * interface constants.
 */
package com.sap.mobi.layout.data;

public interface FreeCellAttributes
{
	public static final String TOP      = "top";
	final static public String TEXT     = "text";

	public static final int MAXHEIGHT_ON_PHONES = 150;
	public static final int MAXHEIGHT_ON_TABLET = 300;

	final static public String STYLEID  = "styleId";

	final static public String ACTIONURL   = "actionUrl";
}
