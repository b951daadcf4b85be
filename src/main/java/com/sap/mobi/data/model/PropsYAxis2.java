/*
 * Extends PropsAxis with scale, scale rounding, visibility, scale bounds and stacked state, each
 * kept as a string. It mirrors PropsYAxis field for field but is not related to it by inheritance,
 * so edits to one must be repeated in the other.
 */
package com.sap.mobi.data.model;

public class PropsYAxis2 extends PropsAxis
{
	private String scale;
	private String scaleround;
	/**
	 * Accessed only through getVisibility and setVisibility.
	 */
	private String isyAxisVisible;
	/**
	 * Kept as strings; nothing here checks the bounds are numeric or ordered.
	 */
	private String scalemin;
	private String scalemax;
	private String stackedState;

	public String getScale()
	{
		return scale;
	}

	public String getScalemax()
	{
		return scalemax;
	}

	public String getScalemin()
	{
		return scalemin;
	}

	public String getScaleround()
	{
		return scaleround;
	}

	public String getStackedState()
	{
		return stackedState;
	}

	public String getVisibility()
	{
		return isyAxisVisible;
	}

	public void setScale(String scale)
	{
		this.scale = scale;
	}

	public void setScalemax(String scalemax)
	{
		this.scalemax = scalemax;
	}

	public void setScalemin(String scalemin)
	{
		this.scalemin = scalemin;
	}

	public void setScaleround(String scaleround)
	{
		this.scaleround = scaleround;
	}

	public void setStackedState(String stackedState)
	{
		this.stackedState = stackedState;
	}

	public void setVisibility(String isyAxisVisible)
	{
		this.isyAxisVisible = isyAxisVisible;
	}

}
