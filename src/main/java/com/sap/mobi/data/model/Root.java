/*
 * Adds three string properties to Structure, bgcolor, horizontal and showTotal, each kept as given
 * and null until its setter runs.
 */
package com.sap.mobi.data.model;

public class Root extends Structure
{
	private String bgcolor;
	private String horizontal;
	private String showTotal;

	public String getBgcolor()
	{
		return bgcolor;
	}

	public String getHorizontal()
	{
		return horizontal;
	}

	public String getShowTotal()
	{
		return showTotal;
	}

	public void setBgcolor(String bgcolor)
	{
		this.bgcolor = bgcolor;
	}

	public void setHorizontal(String horizontal)
	{
		this.horizontal = horizontal;
	}

	public void setShowTotal(String showTotal)
	{
		this.showTotal = showTotal;
	}
}
