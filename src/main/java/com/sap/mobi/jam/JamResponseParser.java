/*
 * Parses XML response bodies from a JAM service with SAX, giving back comments, group info or a
 * feed string. Each public method builds its own content handler and passes it with the stream to
 * the shared parse routine. It then reads the result that handler collected. Parse, I/O and
 * configuration failures are logged rather than thrown, so callers get whatever the handler held
 * when parsing stopped.
 */
package com.sap.mobi.jam;

import android.content.Context;

import com.sap.mobi.logger.SDMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class JamResponseParser {

    /**
     * The list is read from the handler after parsing, so a failed parse still returns whatever
     * the handler had built by then.
     */
    public static ArrayList<CommentObject> ParserJAMCommentsMessage(
            Context context, final InputStream in) {
        final CommentsResponseHandler commentsList = new CommentsResponseHandler();
        parse(commentsList, context, in);
        return commentsList.getComments();
    }

    public static GroupTypeResponse ParserJAMGroupMessage(Context context,
            final InputStream in) {
        final GroupResponseHandler messageObj = new GroupResponseHandler();

        parse(messageObj, context, in);

        return messageObj.getInfoTypeResponce();
    }

    public static String ParserJAMFeedsMessage(Context context,
            final InputStream in) {
        final FeedResponseHandler feedResponseHandler = new FeedResponseHandler();
        parse(feedResponseHandler, context, in);
        return feedResponseHandler.getFeedValue();
    }

    /**
     * Drives the given handler through SAX callbacks and returns nothing; callers read their
     * results from the handler they passed in.
     */
    private static void parse(final DefaultHandler handler, Context context,
            final InputStream in) {
        try {
            // get a parser
            SAXParserFactory parser = SAXParserFactory.newInstance();
            // parse the document and call functions of handler
            XMLReader reader = parser.newSAXParser().getXMLReader();
            // External general and parameter entities are switched off before parsing, so entity
            // references to outside resources are not loaded into the document.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(handler);
            reader.parse(new InputSource(in));
        } catch (ParserConfigurationException e) {
            // Every caught failure, including running out of memory, is logged with its stack
            // trace under the same tag and then swallowed.
            SDMLogger.getInstance(context).e("JAMGroupMessage",
                    Arrays.toString(e.getStackTrace()));
        } catch (SAXException e) {
            SDMLogger.getInstance(context).e("JAMGroupMessage",
                    Arrays.toString(e.getStackTrace()));
        } catch (IOException e) {
            SDMLogger.getInstance(context).e("JAMGroupMessage",
                    Arrays.toString(e.getStackTrace()));
        } catch (OutOfMemoryError e) {
            SDMLogger.getInstance(context).e("JAMGroupMessage",
                    Arrays.toString(e.getStackTrace()));
        }
    }
}
