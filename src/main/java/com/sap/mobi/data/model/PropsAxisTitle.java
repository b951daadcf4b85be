/*
 * Holds a label, a value and a flag for whether the title belongs to a y axis; the flag is false
 * until setYAxisTitle(true) is called.
 */
package com.sap.mobi.data.model;

public class PropsAxisTitle extends Structure
{
	private String lbl;
	private String val;
	private boolean isYAxisTitle;

	public String getLbl()
	{
		return lbl;
	}

	public String getVal()
	{
		return val;
	}

	public boolean isYAxisTitle()
	{
		return isYAxisTitle;
	}

	public void setLbl(String lbl)
	{
		this.lbl = lbl;
	}

	public void setVal(String val)
	{
		this.val = val;
	}

	public void setYAxisTitle(boolean isYAxisTitle)
	{
		this.isYAxisTitle = isYAxisTitle;
	}
}
