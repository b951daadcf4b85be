package com.sap.mobi.viewer.hyperlink;

import com.sap.mobi.viewer.PopupDialogManager;

/**
 * Popup dialog manager for the hyperlink viewer; supplies the tag of its
 * progress dialog fragment.
 * 
 * 
 */

public class HyperlinkPopupDialogManager extends PopupDialogManager {

	public HyperlinkPopupDialogManager(HyperlinkViewerActivity iActivity) {
		super(iActivity);
	}

	@Override
	protected String getDialogTag() {
		return "loading indicator";
	}

}
