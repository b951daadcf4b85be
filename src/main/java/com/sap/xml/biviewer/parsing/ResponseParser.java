package com.sap.xml.biviewer.parsing;

import android.content.Context;

import com.sap.mobi.data.RefreshResponce;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.InfoTypeResponse;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.data.model.ParsePromptValue;

import java.io.InputStream;

/**
 * Parses the replies of the document messages, each with the SAX handler of its message, and
 * returns what the handler filled. It shares the SAX set-up (and the login and logoff parsers)
 * of com.sap.mobi.xmlparse.ResponseParser. As there, a reply that is not well-formed XML is
 * logged and the result holds what was read before the fault.
 */
public class ResponseParser extends com.sap.mobi.xmlparse.ResponseParser {

	/**
	 * GetDocumentMetadata reply: the document, its reports and its prompts.
	 */
	public static DocumentInformation ParserDocumentInfoMessage(Context c, InputStream response) {
		DocumentInfoMessageHandler handler = new DocumentInfoMessageHandler();
		parse(handler, c, response);
		return handler.getDocumentInformation();
	}

	/**
	 * PromptMessage reply: the prompts with their default and current values.
	 */
	public static ParsePromptValue ParserPromptValueMessage(Context c, InputStream response) {
		PromptMessageHandler handler = new PromptMessageHandler();
		parse(handler, c, response);
		return handler.getParsePromptValueList();
	}

	/**
	 * GetLovMessage reply. A hierarchical list must be parsed on the LOVThread that asked for it,
	 * as the handler builds each value's path from that thread's current value.
	 */
	public static ListOfValues ParserLovMessage(Context c, InputStream response, boolean isHierarchical) {
		LovMessageHandler handler = new LovMessageHandler(isHierarchical);
		parse(handler, c, response);
		return handler.getListOfValues();
	}

	/**
	 * RefreshReport (and e-mail link) reply: the document id or openDoc link, and the status.
	 */
	public static RefreshResponce parseRefreshMessage(Context c, InputStream response) {
		RefreshResponseHandler handler = new RefreshResponseHandler();
		parse(handler, c, response);
		return handler.getRefreshResponce();
	}

	/**
	 * GetInfoObjectDataRequest reply: the type, name and cuid of the object.
	 */
	public static InfoTypeResponse ParserInfoTypeMessage(Context c, InputStream response) {
		InfoTypeResponseHandler handler = new InfoTypeResponseHandler();
		parse(handler, c, response);
		return handler.getInfoTypeResponce();
	}

	/**
	 * SyncInboxRequest reply: only its status, or the error text.
	 */
	public static DocumentInformation ParserBIInboxSyncMessage(Context c, InputStream response) {
		BIInboxSyncMessageHandler handler = new BIInboxSyncMessageHandler();
		parse(handler, c, response);
		return handler.getDocumentInformation();
	}
}
