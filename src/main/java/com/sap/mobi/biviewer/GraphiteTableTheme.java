/*
 * Supplies the graphite table colours. Each getter reads its colour from app resources through the
 * stored context on every call. Cell and gradient text share one resource, and the separator uses
 * the general normal-text colour.
 */
package com.sap.mobi.biviewer;

import android.content.Context;

import com.sap.mobi.R;

public class GraphiteTableTheme implements TableTheme {
  Context context;
  int     themeId;

  public GraphiteTableTheme(Context context, int themeId) {
    this.context = context;
    this.themeId = themeId;
  }

  @Override
  public int getCellTxtColor() {
    return context.getResources().getColor(R.color.gr_cell_text);
  }

  @Override
  public int getEvenRowBkgColor() {
    return context.getResources().getColor(R.color.gr_even_row);
  }

  @Override
  public int getGradientTxtColor() {
    return context.getResources().getColor(R.color.gr_cell_text);
  }

  @Override
  public int getHeaderBkgColor() {
    return context.getResources().getColor(R.color.gr_header_bkg);
  }

  @Override
  public int getHeaderTxtColor() {
    return context.getResources().getColor(R.color.gr_header_text);
  }

  @Override
  public int getOddRowBkgColor() {
    return context.getResources().getColor(R.color.gr_odd_row);
  }

  @Override
  public int getSeperatorColor() {
    return context.getResources().getColor(R.color.text_normal);
  }
}
