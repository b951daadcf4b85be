/*
 * A ShapeDrawable that draws its shape with its own fill and stroke paints, whose colors are set
 * separately; it ignores the paint passed to onDraw. Both colors start transparent.
 */
package com.sap.mobi.biviewer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

public class BIViewDrawable extends ShapeDrawable {
	private  Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mStrokeColor;
	private int mFillColor;

	public BIViewDrawable(Shape shape) {
		super(shape);	
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mFillPaint.setStyle(Paint.Style.FILL);
		mStrokeColor = Color.TRANSPARENT;
		mFillColor = Color.TRANSPARENT;
	}


	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		// White fill is skipped except on an exact OvalShape, matched by class name, so subclasses
		// of OvalShape don't count.
		if(mFillColor != Color.WHITE || shape.getClass().getName().equalsIgnoreCase(OvalShape.class.getName())) {
			mFillPaint.setColor(mFillColor);
			shape.draw(canvas, mFillPaint);
		}	
		// Any stroke color other than white is drawn as a 1 px outline over the fill.
		if(mStrokeColor != Color.WHITE) {	
			mStrokePaint.setColor(mStrokeColor);
			mStrokePaint.setStrokeWidth(1.0f);
			shape.draw(canvas, mStrokePaint);
		}
	}

	public void setFillColor(int fillColor) {
		this.mFillColor = fillColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.mStrokeColor = strokeColor;
	}
}
