/*
 * SAXException subtype with no members of its own, so callers can catch it separately.
 */
package com.sap.mobi.jam;

import org.xml.sax.SAXException;

public class CustomSAXException extends SAXException{
	
}
