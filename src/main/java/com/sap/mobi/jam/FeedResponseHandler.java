/*
 * SAX handler that captures the href of a "link" whose rel is "replies", once an
 * activity:object-type containing "/comment" or "/photo" has been seen. The flags record where the
 * parser is. Object-type text is collected across characters calls and checked when its element
 * ends. Parsing stops by throwing CustomSAXException after that link element closes, and
 * getFeedValue then returns the captured href.
 */
package com.sap.mobi.jam;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * To retrieve feed value for a FeedID
 */
public class FeedResponseHandler extends DefaultHandler {

	private String TAG_ENTRY_ACTIVITY_OBJECT = "activity:object";
	private String TAG_ENTRY_ACTIVITY_OBJECT_TYPE = "activity:object-type";
	private String TAG_ENTRY_LINK = "link";
	private String TAG_ATTR_REL = "rel";
	private String TAG_TYPE_REPLIES = "replies";
	private String TAG_ATTR_HREF = "href";

	// holds feed value
	private String feedValue;

	private String feedType;

	/**
	 * isComment is never reset, so once one comment or photo type is seen, the first later replies
	 * link is taken.
	 */
	private boolean isActivityObject = false;
	private boolean isActivityObjectType = false;
	private boolean isComment = false;
	private boolean isFeedId = false;

	/**
	 * Return the FeedID
	 */
	public String getFeedValue() {

		return this.feedValue;
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		if (qName.equals(TAG_ENTRY_ACTIVITY_OBJECT)) {
			isActivityObject = true;
		}
		if (qName.equals(TAG_ENTRY_ACTIVITY_OBJECT_TYPE) && isActivityObject) {
			isActivityObjectType = true;
			feedType = "";
		}
		// Only a link with attributes, rel equal to "replies", and isComment already set records
		// its href.
		if (qName.equals(TAG_ENTRY_LINK) && atts.getLength() > 0) {
			String value = atts.getValue(TAG_ATTR_REL);
			if (value != null && value.equals(TAG_TYPE_REPLIES) && isComment) {
				isFeedId = true;
				feedValue = atts.getValue(TAG_ATTR_HREF);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (isActivityObjectType) {
			// SAX may split text across several calls, so each chunk is appended.
			feedType += new String(ch, start, length);
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws CustomSAXException {
		if (qName.equals(TAG_ENTRY_ACTIVITY_OBJECT_TYPE) && isActivityObject) {
			// Matching is by substring, so any type text containing "/comment" or "/photo" counts.
			if (feedType.contains("/comment") || feedType.contains("/photo"))
				isComment = true;
			isActivityObject = false;
			isActivityObjectType = false;
		}
		// stop parsing once the replies link has been found
		if (qName.equals(TAG_ENTRY_LINK) && isFeedId) {
			// Ends the parse on purpose: callers get this exception on success and should then
			// read getFeedValue.
			throw new CustomSAXException();
		}
	}
}
