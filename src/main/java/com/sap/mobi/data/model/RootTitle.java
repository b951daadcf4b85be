/*
 * Adds six string properties to Structure: loc, visibility, val, ori, hAlign and vAlign, each kept
 * as given and null until set.
 */
package com.sap.mobi.data.model;

public class RootTitle extends Structure
{
	private String loc;
	/**
	 * Accessed only through getVisibility and setVisibility.
	 */
	private String isVisible;
	private String val;
	private String ori;
	/**
	 * The accessors gethAlign and sethAlign keep the field's lowercase h, as getvAlign and
	 * setvAlign do for vAlign.
	 */
	private String hAlign;
	private String vAlign;

	public String getLoc()
	{
		return loc;
	}

	public String getOri()
	{
		return ori;
	}

	public String getVal()
	{
		return val;
	}

	public String getVisibility()
	{
		return isVisible;
	}

	public String gethAlign()
	{
		return hAlign;
	}

	public String getvAlign()
	{
		return vAlign;
	}

	public void setLoc(String loc)
	{
		this.loc = loc;
	}

	public void setOri(String ori)
	{
		this.ori = ori;
	}

	public void setVal(String val)
	{
		this.val = val;
	}

	public void setVisibility(String isVisible)
	{
		this.isVisible = isVisible;
	}

	public void sethAlign(String hAlign)
	{
		this.hAlign = hAlign;
	}

	public void setvAlign(String vAlign)
	{
		this.vAlign = vAlign;
	}
}
