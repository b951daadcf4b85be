/*
 * Extends WebView so that long key presses are consumed, and so that a single tap can be faked by
 * feeding a down and then an up touch event at (1,1) to the base touch handling.
 */
package com.sap.mobi.viewer.xcelsius;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

public class XCWebView extends WebView {
	
	private static final int EVENTDELAY = 100;
	private static final int DOUBLETAPDELAY = 300;
	
	public XCWebView(Context ctx) {
	      super(ctx);
	}	
	
	/**
	 * Each event has the current uptime as its down time and an event time 100 ms later. It goes
	 * straight to WebView's onTouchEvent, skipping any override.
	 */
	private void simulateTapEvent(int event){	
	      long downTime = SystemClock.uptimeMillis();  
	      long eventTime = SystemClock.uptimeMillis() + EVENTDELAY;  
	
	      MotionEvent motionEvent = MotionEvent.obtain(  
	              downTime,   
	              eventTime,   
	              event,   
	              1.0f,   
	              1.0f,   
	              0  
	      );             
	          
	      super.onTouchEvent(motionEvent);	         
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, final KeyEvent event){
		return true;
	}
	
	public void simulateSingleTap(){	
	     //Simulate the single tap
	     simulateTapEvent(MotionEvent.ACTION_DOWN);	
	     simulateTapEvent(MotionEvent.ACTION_UP);
	} 	
}
