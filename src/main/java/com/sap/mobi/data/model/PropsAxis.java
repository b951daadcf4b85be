/*
 * Adds four string properties to Structure; PropsXAxis, PropsYAxis and PropsYAxis2 extend this
 * class and so share them.
 */
package com.sap.mobi.data.model;

public class PropsAxis extends Structure
{
	/**
	 * Each value is stored as the given text, unparsed, and is null until set.
	 */
	private String color;
	private String disp;
	private String showlbl;
	private String showlblori;

	public String getColor()
	{
		return color;
	}

	public String getDisp()
	{
		return disp;
	}

	public String getShowlbl()
	{
		return showlbl;
	}

	public String getShowlblori()
	{
		return showlblori;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public void setDisp(String disp)
	{
		this.disp = disp;
	}

	public void setShowlbl(String showlbl)
	{
		this.showlbl = showlbl;
	}

	public void setShowlblori(String showlblori)
	{
		this.showlblori = showlblori;
	}
}
