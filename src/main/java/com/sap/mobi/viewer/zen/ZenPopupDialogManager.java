package com.sap.mobi.viewer.zen;

import com.sap.mobi.viewer.HtmlViewerActivity;
import com.sap.mobi.viewer.PopupDialogManager;

/**
 * Popup dialog manager used by the Zen viewer
 *
 */
public class ZenPopupDialogManager extends PopupDialogManager {

	/**
	 * Constructor
	 * @param htmlActivity
	 */
	public ZenPopupDialogManager(HtmlViewerActivity htmlActivity) {
		super(htmlActivity);
	}

	/**
	 * Get the dialog tag
	 * @return dialog tag
	 */
	@Override
	protected String getDialogTag() {
		// Every instance returns this same constant tag for the Zen loading dialog.
		return "zen loading indicator";
	}
}
