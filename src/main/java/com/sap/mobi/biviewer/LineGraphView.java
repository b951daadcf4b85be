/*
 * Draws yData as a line scaled to fill the view, or, in fill mode, as a closed filled shape
 * reaching down to the bottom corners. On a header view, a touch flips the fill mode, and the
 * paint style is then set from that mode when drawing.
 */
package com.sap.mobi.biviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class LineGraphView extends GraphView  
{
	public LineGraphView(Context context) {
		super(context);
	}

	@Override
	protected void drawChart(Canvas canvas) {
		if (yData != null) 
		{
			// Both bounds start at 0, so zero always lies inside the range; data [2, 5] gives min
			// 0 and max 5.
			double minval = 0.0;
			double maxval = 0.0;

			for (int index = 0; index < yData.length; index++) 
			{
				if (minval >= yData[index])
					minval = yData[index];
				if (maxval <= yData[index])
					maxval = yData[index];
			}

			// The range is min minus max, so it is negative and the highest value maps to the top.
			// With min 0, max 5 and height 105, the factor is 100 / -5 = -20: value 5 lands at y 3
			// and value 0 at y 103.
			double range = minval - maxval;

			// Fill mode adds bottom-right and bottom-left corner points so the closed path
			// encloses the area under the line.
			int sz = isFillTypeStroke() ? yData.length + 2 : yData.length;
			Point[] data = new Point[sz];
			float xIncrement = (float) getWidth() / (yData.length - 1);
			float verticalFactor = (float) (getHeight() - 5) / (float) range;
			int index = 0;

			for (index = 0; index < yData.length; index++) {
				double tmpval = yData[index] - maxval;
				data[index] = new Point((int) (index * xIncrement), (int) ((tmpval * verticalFactor) + 3));
			}
			if (isFillTypeStroke()) {
				data[data.length - 2] = new Point(getWidth(), getHeight());
				data[data.length - 1] = new Point(0, getHeight());
			}

			Path path = new Path();
			path.moveTo(data[0].x, data[0].y);

			for (index = 1; index < data.length; index++) {
				path.lineTo(data[index].x, data[index].y);
			}

			paint.setStyle(isFillTypeStroke() ? Paint.Style.FILL : Paint.Style.STROKE);
			if (isFillTypeStroke())
				path.close();
			paint.setStrokeWidth(2);
			canvas.drawPath(path, paint);
		}
		else
		{
			canvas.drawText("No Data Set", 120, 25, paint);
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		if(isHeader())
		{
			 switch (event.getAction()) {
			    	case MotionEvent.ACTION_DOWN:
			    		// DOWN flips the mode and UP refreshes the drawable state; drawChart sets
			    		// the paint style again on its next pass.
			    		setFillTypeStroke(!isFillTypeStroke());
			    		return true;
			    	case MotionEvent.ACTION_UP:
			    		paint.setStyle(isFillTypeStroke() ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
			    		drawableStateChanged();
			    		return true;
			    	default:
			    		return false;
			    }
		}
	     return false;
	}

}
