/*
 * Parses an XML feed with SAX and builds one CommentObject per entry element, which getComments
 * returns as a list. Boolean flags record which element is open, and characters writes text into
 * the current object based on those flags. An entry is treated as a comment only after its
 * activity:object-type closes with text containing "/comment". Only then are its title (once a
 * source element has closed) and its updated time captured. Entries that are not comments are
 * still added, just without comment text.
 */
package com.sap.mobi.jam;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.ArrayList;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This parser extracts the Jam comments from an XML response.
 */
public class CommentsResponseHandler extends DefaultHandler {
    /**
     * Element names are compared against SAX qualified names, so prefixes such as "activity:" must
     * match exactly. value holds the most recent text chunk read.
     */
    private String TAG_ENTRY = "entry", TAG_AUTHOR = "author", TAG_ID = "id",
                   TAG_NAME = "name", TAG_SOURCE = "source", TAG_TITLE = "title",
                   TAG_ENTRY_ACTIVITY_OBJECT = "activity:object",
                   TAG_ENTRY_ACTIVITY_OBJECT_TYPE = "activity:object-type",
                   TAG_UPDATED = "updated", TAG = "CommentsResponseHandler", value;

    private boolean isActivityObject = false, isActivityObjectType = false, isComment = false;

    private ArrayList<CommentObject> comments = new ArrayList<CommentObject>();
    private CommentObject commentObject = null;
    private StringBuilder textBuilder;
    private boolean isAuthor = false, isUserID = false, isUserName = false, isTitle = false;

    private boolean isDateTime = false;
    /**
     * Tracks the source element within the current entry: -1 means none seen yet, 0 means inside
     * it, 1 means it has closed. Only at 1 can a title become the comment.
     */
    private int isSource = -1;

    @Override
    public void characters(char[] ch, int start, int length) {
        if (isUserID) {
            value = new String(ch, start, length);
            try {
                // A non-numeric author id is logged and the user id is left unset.
                commentObject.setUserID(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {
                MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(nfe.getStackTrace()));
            }
        } else if (isUserName) {
            value = new String(ch, start, length);
            commentObject.setUserName(value);
        } else if (isActivityObjectType) {
            value = new String(ch, start, length);
        } else if (isTitle) {
            // The title can arrive across several characters calls, so the text is accumulated
            // rather than overwritten.
            textBuilder.append(ch, start, length);
        } else if (isDateTime) {
            value = new String(ch, start, length);
            commentObject.setDateTime(value);
        }
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals(TAG_ENTRY_ACTIVITY_OBJECT_TYPE) && isActivityObject) {
            // value holds the object type's last text chunk; for example, ".../comment" marks the
            // current entry as a comment.
            if (this.value.contains("/comment")) {
                isComment = true;
            }
            isActivityObjectType = false;
        } else if (qName.equals(TAG_ID)) {
            isUserID = false;
        } else if (qName.equals(TAG_NAME)) {
            isUserName = false;
        } else if (qName.equals(TAG_AUTHOR)) {
            isAuthor = false;
        } else if (qName.equals(TAG_SOURCE)) {
            isSource = 1;
        } else if (qName.equals(TAG_TITLE)) {
            isTitle = false;
            // textBuilder is null when no qualifying title was opened, for example in a
            // non-comment entry or a title before source closed, so no comment text is set.
            if (textBuilder != null) {
                commentObject.setComment(textBuilder.toString());
            }
            textBuilder = null;
        } else if (qName.equals(TAG_UPDATED)) {
            isDateTime = false;
        } else if (qName.equals(TAG_ENTRY_ACTIVITY_OBJECT)) {
            isActivityObject = false;
        } else if (qName.equals(TAG_ENTRY)) {
            // Every entry is added whether or not it was a comment, and the per-entry source and
            // comment state are reset for the next one.
            comments.add(commentObject);
            isSource = -1;
            isComment = false;
        }
    }

    public ArrayList<CommentObject> getComments() {
        return comments;
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals(TAG_ENTRY)) {
            // A fresh object is created for each entry. Author tags count only after an entry has
            // started.
            commentObject = new CommentObject();
        } else if (qName.equals(TAG_AUTHOR) && commentObject != null) {
            isAuthor = true;
        } else if (qName.equals(TAG_ID) && isAuthor) {
            isUserID = true;
        } else if (qName.equals(TAG_NAME) && isAuthor) {
            isUserName = true;
        } else if (qName.equals(TAG_ENTRY_ACTIVITY_OBJECT)) {
            isActivityObject = true;
        } else if (qName.equals(TAG_ENTRY_ACTIVITY_OBJECT_TYPE) && isActivityObject) {
            isActivityObjectType = true;
        } else if (qName.equals(TAG_SOURCE)) {
            isSource = 0;
        } else if (qName.equals(TAG_TITLE) && isComment && isSource == 1) {
            textBuilder = new StringBuilder();
            isTitle = true;
        } else if (qName.equals(TAG_UPDATED)) {
            // Only an updated element that appears after the entry is known to be a comment sets
            // the date.
            if (isComment) {
                isDateTime = true;
            }
        }
    }
}
