/*
 * Fills one GroupTypeResponse from a group XML response through SAX callbacks. startElement clears
 * the text buffer and treats an id element as numeric only when its type attribute is "integer".
 * characters collects the text, and endElement stores it as the id, name or description. The same
 * response object is reused for the whole document, so a later matching element overwrites an
 * earlier one and the last occurrence wins. getInfoTypeResponce returns the result after parsing.
 */
package com.sap.mobi.jam;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GroupResponseHandler extends DefaultHandler
{

    /**
     * Text collected since the most recent start tag; it is reset to "" at every start tag.
     */
    private String            currentValue;
    private boolean           isGroupId     = false;
    /**
     * True only between a start tag and the next end tag, so text after any close tag, such as
     * whitespace between elements, is dropped.
     */
    private boolean           current       = false;

    private String            TAG_GROUPID   = "id";
    private String            TAG_NAME      = "name";
    private String            TAG_DESCRIPTION = "description";
    private String            TAG_TYPE_INT  = "integer";
    private String            TAG_TYPE      = "type";

    private GroupTypeResponse groupResponse = new GroupTypeResponse();

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (current)
        {
            // Every characters() chunk between a start tag and its end tag is appended, so text
            // split across several chunks is kept whole.
            currentValue = currentValue + new String(ch, start, length);
        }
    }

    @Override
    public void endDocument()
    {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        current = false;
        // Only an id flagged as integer is parsed, so <id type="integer">42</id> sets id 42, while
        // a plain <id> is skipped; non-numeric text in a flagged id makes parseInt throw out of
        // the parser.
        if (qName.equals(TAG_GROUPID) && isGroupId)
        {
            groupResponse.setId(Integer.parseInt(currentValue));
        }
        if (qName.equals(TAG_NAME))
        {
            groupResponse.setName(currentValue);
        }
        else if (qName.equals(TAG_DESCRIPTION))
        {
            groupResponse.setDescription(currentValue);
        }
    }

    public GroupTypeResponse getInfoTypeResponce()
    {
        return groupResponse;
    }

    @Override
    public void startDocument()
    {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        current = true;
        currentValue = "";
        // Cleared at every start tag so the flag covers only the element just opened; a child
        // element nested inside an id clears it.
        isGroupId = false;
        if (qName.equals(TAG_GROUPID))
        {
            if (attributes.getLength() > 0)
            {
                String type = attributes.getValue(TAG_TYPE);
                if (type != null && type.equals(TAG_TYPE_INT))
                {
                    isGroupId = true;
                }
            }
        }
    }

}
