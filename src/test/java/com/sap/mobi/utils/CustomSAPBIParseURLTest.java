/*
 * Parses links with parseURL, using the Robolectric application as context, and checks the action
 * code, the connection property maps, the type and the prompt answers read from each link.
 */
package com.sap.mobi.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How the app reads a link: its action, connection properties and prompt answers. */
@RunWith(RobolectricTestRunner.class)
public class CustomSAPBIParseURLTest {

	private static CustomSAPBIParseURL parse(String url) {
		CustomSAPBIParseURL link = new CustomSAPBIParseURL();
		link.parseURL(url, RuntimeEnvironment.getApplication());
		return link;
	}

	@Test
	public void theActionComesFromTheHostOfASapbiLinkAndThePathOfAnHttpOneOnly() {
		// Delete gives 2 and modify gives 3. Both opendoc links give 0, whether opendoc is the
		// path of an https link to sapbi or the host of an http link.
		assertEquals(2, parse("sapbi://deleteconnection/?connection_name=A").getConnectionAction());
		assertEquals(3, parse("http://sapbi/modifyconnection/?connection_name=A").getConnectionAction());
		assertEquals(0, parse("https://sapbi/opendoc/?iDocID=W1").getConnectionAction());
		assertEquals(0, parse("http://opendoc/?iDocID=W1").getConnectionAction());
	}

	@Test
	public void connectionPropertiesAreDecodedAndTheServerGetsAScheme() {
		CustomSAPBIParseURL link = parse("sapbi://modifyconnection/?ConnectionName_Prev=Sales&CMS_Prev=cms1"
				+ "&ServerUrl_New=bi.example.com%253A8080&server_url=localhost%3A8080&TYPE=webi");
		assertEquals("Sales", link.getModifiedPrevProps().get("connection_name"));
		assertEquals("cms1", link.getModifiedPrevProps().get("cms"));
		// decoded twice; only the link's own server gets a scheme
		assertEquals("bi.example.com:8080", link.getModifiedNewProps().get("server_url"));
		assertEquals("http://localhost:8080", link.getProps().get("server_url"));
		assertEquals("webi", link.getType());
	}

	@Test
	public void promptAnswersAreSplitIntoPromptsAndValues() {
		// Decoded, the prompt reads [Country]=[France],[Spain]_ls[Year]=2014_ls[City]=. "_ls"
		// separates the prompts, bracketed values split at the commas, the bare 2014 is kept as it
		// is, and City's empty answer gives an empty list.
		CustomSAPBIParseURL link = parse("sapbi://opendoc/?iDocID=W2&prompt="
				+ "%5BCountry%5D%3D%5BFrance%5D%2C%5BSpain%5D_ls%5BYear%5D%3D2014_ls%5BCity%5D%3D");
		assertEquals(3, link.getPromptValues().size());
		assertEquals("Country", link.getPromptValues().get(0).getPromptId());
		assertEquals(Arrays.asList("France", "Spain"), link.getPromptValues().get(0).getSelectedValues());
		assertEquals(Arrays.asList("2014"), link.getPromptValues().get(1).getSelectedValues());
		assertTrue(link.getPromptValues().get(2).getSelectedValues().isEmpty());
	}

	@Test
	public void aPromptValueMayHoldAnUnderscore() {
		// Decodes to [Region]=[North_East]_ls[Year]=2014. Only "_ls" splits prompts, so the
		// underscore inside North_East stays part of the value.
		CustomSAPBIParseURL link = parse("sapbi://opendoc/?iDocID=W2&prompt="
				+ "%5BRegion%5D%3D%5BNorth_East%5D_ls%5BYear%5D%3D2014");
		assertEquals(Arrays.asList("North_East"), link.getPromptValues().get(0).getSelectedValues());
		assertEquals("Year", link.getPromptValues().get(1).getPromptId());
		assertEquals(Arrays.asList("2014"), link.getPromptValues().get(1).getSelectedValues());
	}
}
