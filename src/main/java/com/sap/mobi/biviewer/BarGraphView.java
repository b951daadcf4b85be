/*
 * A small bar chart drawn from yData: each value gets a slot of equal width and a bar a little
 * narrower than its slot. Without data it draws a placeholder text; touches are not handled.
 */
package com.sap.mobi.biviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class BarGraphView extends GraphView implements View.OnTouchListener {

	/**
	 * Creates a new bar graph view.
	 * 
	 * @param context
	 */
	public BarGraphView(Context context) {
		super(context);
	}

	@Override
	protected void drawChart(Canvas canvas) {
		// Initialize variables
		float border = 1;
		float horstart = border;
		float height = (getHeight() - 5);
		float width = getWidth();
		double stepWidth, max, min;
		float stepHeight;
		max = 0;
		min = 0;
		
		int i;
		if (yData != null) {
			// Find the value range of yData
			for (i = 0; i < yData.length; i++) {
				if (max >= yData[i]) {
					max = yData[i];
				}
				if (min <= yData[i]) {
					min = yData[i];
				}
			}
			
			int num = yData.length;		
			// For example, 300 px wide with 10 values gives 30 px slots and 28 px bars; 10 px wide
			// with 10 values gives 1 px slots and 0.8 px bars.
			stepWidth = width / num;
			stepHeight = height / (float) (max - min);
			
			float horProportion = (float) stepWidth - 2;;
			if (stepWidth < 2 && stepWidth >= 0.2) {
				horProportion = (float) (stepWidth - 0.2);
			} else if (stepWidth < 0.2) {
				horProportion = (float) (stepWidth);
			}
			
			// Slots are capped at 24 dp with 20 dp bars; at density 1, the 30 px slot above
			// becomes 24 px with a 20 px bar.
			if (stepWidth > 24 * getResources().getDisplayMetrics().density) {
				stepWidth = 24 * getResources().getDisplayMetrics().density;
				horProportion = 20 * getResources().getDisplayMetrics().density;
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1);
			
			// Draw bars
			for (i = 0; i < yData.length; i++) {
				float left = horstart + (float) stepWidth * i;
				float top = (float) ((yData[i] - min) * stepHeight);
				float right = left + horProportion;
				float bottom = (float) (stepHeight * (0 - min));
				canvas.drawRect(left, top, right, bottom, paint);
				
			}
		} else {
			canvas.drawText("No Data Set", 120, 25, paint);
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returns false so the touch is passed on to other handlers.
		return false;
	}
}
