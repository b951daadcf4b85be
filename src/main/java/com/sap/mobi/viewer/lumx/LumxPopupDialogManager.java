/*
 * Gives the Lumira viewer a popup dialog manager that keeps all of the base PopupDialogManager's
 * behaviour except getDialogTag, which returns this class's fixed tag string.
 */
package com.sap.mobi.viewer.lumx;

import com.sap.mobi.viewer.HtmlViewerActivity;
import com.sap.mobi.viewer.PopupDialogManager;

public class LumxPopupDialogManager extends PopupDialogManager {

	private static final String DIALOG_TAG_FRAGMENT = "Lumira loading indicator";

	public LumxPopupDialogManager(HtmlViewerActivity activity) {
		super(activity);
	}

	@Override
	protected String getDialogTag() {
		return DIALOG_TAG_FRAGMENT;
	}
}
