/*
 * Base for small in-cell chart views. onDraw either centres a bold header label or, when no header
 * is set, presets the shared paint with the series colour and calls the subclass's drawChart.
 * Subclasses read yData and fillTypeStroke. Because the view registers itself as its own touch
 * listener, subclasses supply onTouch.
 */
package com.sap.mobi.biviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.sap.mobi.R;
import com.sap.mobi.data.model.Cell;

import java.util.Locale;

abstract class GraphView extends View implements View.OnTouchListener {

  protected String  headerString;
  protected int     headerTxtColor, color = getResources().getColor(R.color.sparklinegrpahcolor);
  protected Paint   paint = new Paint();

  protected double[] yData      = null;
  protected boolean  fillTypeStroke   = false;
  
public GraphView(Context context) {
      super(context);
      setOnTouchListener(this);
    }
    
  
  protected abstract void drawChart(Canvas paramCanvas);

  /**
   * The tag is upper-cased with the English locale but the prefixes are compared as given, so
   * prefixes must be upper case. Header cells, untagged cells or an empty prefix list always give
   * false.
   */
  public static boolean isMicroChart(Cell cell, String... microCharts) {
    boolean result = false;
    if ((cell.getScoreCardTag() != null) && (!cell.isHeader())) {
      String tag = cell.getScoreCardTag().toUpperCase(Locale.ENGLISH);
      for (String mc : microCharts) {
        if (tag.startsWith(mc)) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  public int getColor() {
    return color;
  }
  
  public String getHeaderString() {
    return headerString;
  }

  public int getHeaderTxtColor() {
    return headerTxtColor;
  }

  public Paint getPaint() {
    return paint;
  }

  public double[] getyData() {
    return yData;
  }

  public boolean isFillTypeStroke() {
    return fillTypeStroke;
  }

  /**
   * Header mode is chosen only by a non-null headerString.
   */
  public boolean isHeader() {
    return headerString != null;
  }

  @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (isHeader()) {
        Rect rect = new Rect();
        paint.setColor(headerTxtColor);
        paint.getTextBounds(headerString, 0, headerString.length(), rect);
        paint.setTypeface(Typeface.create((String) null, Typeface.BOLD));
        // This centres the text bounds in the view; for example, width 200 with a bounds centre at
        // 40 gives x 60.
        int x = getWidth() / 2 - rect.centerX();
        int y = getHeight() / 2 - rect.centerY();
        canvas.drawText(headerString, x, y, paint);
      } else {
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        drawChart(canvas);
      }
    }

  public void setColor(int color) {
    this.color = color;
  }

  public void setFillTypeStroke(boolean fillTypeStroke) {
    this.fillTypeStroke = fillTypeStroke;
  }

  public void setHeaderString(String headerString) {
    this.headerString = headerString;
  }
  public void setHeaderTxtColor(int headerTxtColor) {
    this.headerTxtColor = headerTxtColor;
  }

  public void setPaint(Paint paint) {
    this.paint = paint;
  }

  public void setyData(double[] yData) {
    this.yData = yData;
  }

}
