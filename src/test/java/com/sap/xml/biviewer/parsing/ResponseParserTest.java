/*
 * Passes small XML replies through ResponseParser's static methods with a null context and checks
 * the model objects they return. These are document info with reports and prompts, prompt values,
 * lists of values, refresh targets, info types and inbox sync status. For status="failure", the
 * error object's message must be the Result element's text, also when that text holds an entity.
 */
package com.sap.xml.biviewer.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.mobi.data.RefreshResponce;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.InfoTypeResponse;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.data.model.ParsePromptValue;
import com.sap.mobi.data.model.PromptValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * Each reply goes to its message's handler, and the result holds what the calling thread reads.
 * The context is only used to log a reply that is not XML, so none is needed here.
 */
public class ResponseParserTest {

	/**
	 * Each reply is encoded as UTF-8 bytes and given to the parser as a fresh stream.
	 */
	private static InputStream reply(String xml) throws Exception {
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}

	@Test
	public void documentInfoReplyGivesReportsAndPrompts() throws Exception {
		DocumentInformation info = ResponseParser.ParserDocumentInfoMessage(null, reply(
				"<Result status=\"success\"><docInfo id=\"D1\" name=\"Sales\" docType=\"1\" isROO=\"true\" promptRequired=\"true\"/>"
				+ "<report id=\"3\" name=\"Europe\"/><prompts><prompt id=\"p1\" name=\"Year\" objectType=\"dim\" hasLov=\"true\">"
				+ "<currentValues><value rowindex=\"7\">2024</value></currentValues></prompt></prompts></Result>"));
		assertNull(info.getErrorObject());
		assertEquals("D1", info.getDocId());
		assertTrue(info.getIsROO());
		assertEquals(1, info.getReportList().size());
		// The id attribute "3" is read as the int 3.
		assertEquals(3, info.getReportList().get(0).getReportId());
		assertEquals("Europe", info.getReportList().get(0).getReportName());
		PromptValue prompt = info.getParsePromptValue().getPromptValueList().get(0);
		assertEquals("p1", prompt.getPromptId());
		// The value text "2024" and its rowindex "7" are kept in parallel lists, at the same index
		// in current values and current keys.
		assertEquals("2024", prompt.getCurrentValues().get(0));
		assertEquals("7", prompt.getCurrentKeys().get(0));
	}

	@Test
	public void promptAndLovRepliesGiveTheirValues() throws Exception {
		ParsePromptValue prompts = ResponseParser.ParserPromptValueMessage(null, reply(
				"<Result status=\"success\"><prompt id=\"p2\" name=\"Region\" isAllowMultiValues=\"true\">"
				+ "<defaultValues><value>East</value></defaultValues></prompt></Result>"));
		assertNull(prompts.getErrorObject());
		assertEquals(1, prompts.getPromptValueList().size());
		// The isAllowMultiValues attribute "true" becomes a boolean flag on the prompt.
		assertTrue(prompts.getPromptValueList().get(0).isAllowMultiValues());
		assertEquals("East", prompts.getPromptValueList().get(0).getDefaultValues().get(0));

		ListOfValues lovs = ResponseParser.ParserLovMessage(null, reply(
				"<Result status=\"success\"><lovs ispartial=\"true\"><lov value=\"East\" rowindex=\"1\" selected=\"true\"/>"
				+ "<lov value=\"West\" rowindex=\"2\"/></lovs></Result>"), false);
		assertNull(lovs.getErrorObject());
		assertTrue(lovs.isIspartial());
		assertEquals(2, lovs.getLov().size());
		LOV first = lovs.getLov().get(0);
		assertEquals("East", first.getValue());
		// Unlike the report id, rowindex is kept as the string "1".
		assertEquals("1", first.getRowIndex());
		assertTrue(first.isSelected());
		// The second lov has no selected attribute and reads as not selected.
		assertFalse(lovs.getLov().get(1).isSelected());
	}

	@Test
	public void refreshAndInfoTypeRepliesGiveTheTarget() throws Exception {
		RefreshResponce refresh = ResponseParser.parseRefreshMessage(null, reply(
				"<Result status=\"success\"><document id=\"D9\"/><openDoc url=\"http://localhost/od\" sendByEmailRights=\"true\"/></Result>"));
		assertNull(refresh.getErrorObject());
		assertEquals("success", refresh.getStatus());
		// The document element's id is what getCuid returns.
		assertEquals("D9", refresh.getCuid());
		assertEquals("http://localhost/od", refresh.getUrl());

		InfoTypeResponse type = ResponseParser.ParserInfoTypeMessage(null, reply(
				"<Result status=\"success\"><infoobject type=\"8\" name=\"Link\" cuid=\"C8\" hyperlink=\"http://localhost/x\"/></Result>"));
		// The type attribute "8" is read as the int 8.
		assertEquals(8, type.getType());
		assertEquals("C8", type.getId());
		assertEquals("http://localhost/x", type.getHyperlinkURL());
	}

	@Test
	public void failedRepliesCarryTheResultText() throws Exception {
		// A success Result with no children gives status "success" and no error object.
		DocumentInformation sync = ResponseParser.ParserBIInboxSyncMessage(null, reply("<Result status=\"success\"/>"));
		assertNull(sync.getErrorObject());
		assertEquals("success", sync.getStatus());

		sync = ResponseParser.ParserBIInboxSyncMessage(null, reply(
				"<Result status=\"failure\">Session expired (MOB00931)</Result>"));
		assertEquals("Session expired (MOB00931)", sync.getErrorObject().getMessage());

		RefreshResponce refresh = ResponseParser.parseRefreshMessage(null, reply(
				"<Result status=\"failure\">No such document</Result>"));
		// On failure the refresh reply sets no status, and only the error object carries the text.
		assertNull(refresh.getStatus());
		assertEquals("No such document", refresh.getErrorObject().getMessage());

		DocumentInformation info = ResponseParser.ParserDocumentInfoMessage(null, reply(
				"<Result status=\"failure\">MOB 00003</Result>"));
		// A failed document info reply still gives an empty report list instead of null.
		assertTrue(info.getReportList().isEmpty());
		assertEquals("MOB 00003", info.getErrorObject().getMessage());
	}

	@Test
	public void errorTextWithAnEntityIsKeptWhole() throws Exception {
		// A SAX parser may report the text around an entity in separate characters calls, so the
		// whole expected message checks that the pieces are joined. Each of the four parse methods
		// is checked with the same reply.
		String failure = "<Result status=\"failure\">Sales &amp; Marketing: no such document</Result>";
		assertEquals("Sales & Marketing: no such document",
				ResponseParser.ParserDocumentInfoMessage(null, reply(failure)).getErrorObject().getMessage());
		assertEquals("Sales & Marketing: no such document",
				ResponseParser.ParserBIInboxSyncMessage(null, reply(failure)).getErrorObject().getMessage());
		assertEquals("Sales & Marketing: no such document",
				ResponseParser.ParserInfoTypeMessage(null, reply(failure)).getErrorObject().getMessage());
		assertEquals("Sales & Marketing: no such document",
				ResponseParser.ParserPromptValueMessage(null, reply(failure)).getErrorObject().getMessage());
	}
}
