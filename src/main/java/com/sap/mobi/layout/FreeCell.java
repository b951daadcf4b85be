/*
 * Loose cell attached to a report part: it copies that part's clipped rectangle and reads its
 * text, style id and action URL from the attribute map.
 */
package com.sap.mobi.layout;

import java.util.Hashtable;

public class FreeCell {
	int actX, actY, actHeight, actWidth;
	String text;
	int styleId;
	String position;
	String actionUrl;

	public void loadAttributes(ReportPartBound bound,
			Hashtable<String, String> attributes) {
		// With a null bound nothing is loaded, not even the attributes.
		if (bound != null) {
			this.actX = bound.getActX();
			this.actY = bound.getActY();
			this.actWidth = bound.getActWidth();
			this.actHeight = bound.getActHeight();
			if (attributes != null) {
				this.text = attributes.get("text");
				// styleId must be present and numeric, or parseInt throws.
				this.styleId = Integer.parseInt(attributes.get("styleId"));
				this.actionUrl = attributes.get("actionUrl");
			}
		}

	}

}
