/*
 * Extends PropsAxis with visibility, scale bounds, rev and grid colours, each kept as the string
 * it was given.
 */
package com.sap.mobi.data.model;

public class PropsXAxis extends PropsAxis
{
	/**
	 * Read and written only through getVisibility and setVisibility, whose names differ from the
	 * field's.
	 */
	private String isxAxisVisible;
	/**
	 * Both bounds are strings, so nothing here checks that scalemin is below scalemax or that
	 * either is numeric.
	 */
	private String scalemin;
	private String scalemax;
	private String rev;
	private String gridcolor;
	private String gridbkcolor;

	public String getGridbkcolor()
	{
		return gridbkcolor;
	}

	public String getGridcolor()
	{
		return gridcolor;
	}

	public String getRev()
	{
		return rev;
	}

	public String getScalemax()
	{
		return scalemax;
	}

	public String getScalemin()
	{
		return scalemin;
	}

	public String getVisibility()
	{
		return isxAxisVisible;
	}

	public void setGridbkcolor(String gridbkcolor)
	{
		this.gridbkcolor = gridbkcolor;
	}

	public void setGridcolor(String gridcolor)
	{
		this.gridcolor = gridcolor;
	}

	public void setRev(String rev)
	{
		this.rev = rev;
	}

	public void setScalemax(String scalemax)
	{
		this.scalemax = scalemax;
	}

	public void setScalemin(String scalemin)
	{
		this.scalemin = scalemin;
	}

	public void setVisibility(String isxAxisVisible)
	{
		this.isxAxisVisible = isxAxisVisible;
	}
}
