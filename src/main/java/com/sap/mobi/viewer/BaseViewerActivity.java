package com.sap.mobi.viewer;

import android.support.v4.app.FragmentActivity;

/**
 * Common Activity base for Lumira, Hyperlink and LumiX
 */
public abstract class BaseViewerActivity extends FragmentActivity
{
	/**
	 * Each viewer subclass decides how to respond to an invalid open-doc tap.
	 */
	public abstract void handleInvalidOpenDocTap();

}
