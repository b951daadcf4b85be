/*
 * Provides the ivory table colour palette by reading colour resources from the stored context each
 * time a getter is called, with no caching. Cell text and gradient text share the iv_cell_text
 * colour, and the separator uses the general text_normal colour rather than an ivory-specific one.
 */
package com.sap.mobi.biviewer;

import android.content.Context;

import com.sap.mobi.R;

public class IvoryTableTheme implements TableTheme
{
	Context context;
	int variant;
	public IvoryTableTheme(Context context, int variant)
	{
		this.context = context;
		this.variant = variant;
	}
	
	@Override
	public int getOddRowBkgColor() 
	{
		return context.getResources().getColor(R.color.iv_odd_row);
	}
	
	@Override
	public int getEvenRowBkgColor() 
	{
		return  context.getResources().getColor(R.color.iv_even_row);
	}
	

	@Override
	public int getHeaderBkgColor()
	{
		return context.getResources().getColor(R.color.iv_header_bkg);
	}

	@Override
	public int getHeaderTxtColor() 
	{
		return context.getResources().getColor(R.color.iv_header_text);
	}

	@Override
	public int getCellTxtColor() {
		return context.getResources().getColor(R.color.iv_cell_text);
	}

	@Override
	public int getGradientTxtColor()
	{
		return context.getResources().getColor(R.color.iv_cell_text);
	}

	@Override
	public int getSeperatorColor()
	{
		return context.getResources().getColor(R.color.text_normal);
	}

}
