/*
 * SAX handler that builds a ListOfValues from a server response. The Result status becomes either
 * the success status or an empty ErrorObject, the lovs element supplies the partial and allow-all
 * flags, and each lov element becomes a LOV. For a flat list each LOV is appended directly. For a
 * hierarchical one its value is also recorded through addLovValue, and formChildren prefixes its
 * path. No character data is read, so an error result carries no message text.
 */
package com.sap.xml.biviewer.parsing;

import com.sap.mobi.data.model.ErrorObject;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.threads.LOVThread;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LovMessageHandler extends DefaultHandler {

	ListOfValues listOfValues = new ListOfValues();
	private boolean resultVisited = false, lovsVisited = false, lovVisited = false;

	private String TAG_RESULT="Result",TAG_LOVS = "lovs",TAG_LOV = "lov";
	ArrayList<LOV> lovList = new ArrayList<LOV>();
	private boolean hasHierarchicalLov = false;

	/**
	 * This flag decides, for every lov element of the parse, whether the flat branch or the
	 * hierarchical branch is taken.
	 */
	public LovMessageHandler(boolean hasHierarchLov)
	{
		this.hasHierarchicalLov = hasHierarchLov;
	}
	
	// builds the lov path from the current thread's parent lov and adds the lov to the list of values
	private void formChildren(LOV lov) {
		
		// The cast throws ClassCastException unless the parse runs on an LOVThread. When lov_curr
		// is null, the lov is added neither to lovList nor to listOfValues.
		LOVThread liudLovThread = (LOVThread)LOVThread.currentThread() ;
		if(liudLovThread.lov_curr != null)
		{
			if(!(liudLovThread.lov_curr.getPath() == null || liudLovThread.lov_curr.getPath().equals("")))
			{
				// Example: a parent path of A\B and a value of C give the path A\B\C; a null or
				// empty parent path gives just C.
				lov.setPath(liudLovThread.lov_curr.getPath() + "\\" + lov.getValue());
			}
			else
			{
				lov.setPath(lov.getValue());
			}
			lovList.add(lov);
			listOfValues.getLov().add(lov);
		}
	}
	

	public void startDocument(){};
	public void endDocument(){};
	public void startElement(String uri, String localName, String qName, Attributes attributes) {			

		if(qName.equals(TAG_RESULT))
		{
			resultVisited=true;
			String status = attributes.getValue("status");
			if("success".equals(status))
			{
				listOfValues.setStatus(status);
			}
			else
			{
				ErrorObject errorObject = new ErrorObject();
				listOfValues.setErrorObject(errorObject);
			}
		}
		else if(qName.equals(TAG_LOVS))
		{
			lovsVisited=true;
			listOfValues.setIspartial(Boolean.parseBoolean(attributes.getValue("ispartial")));
			listOfValues.setIsAllowAllValues(Boolean.parseBoolean(attributes.getValue("isAllowAllValues")));


		}	

		else if(qName.equals(TAG_LOV))
		{
			lovVisited=true;
			LOV lov = new LOV();
			lov.setDefault(Boolean.parseBoolean(attributes.getValue("default")));
			lov.setSelected(Boolean.parseBoolean(attributes.getValue("selected")));
			lov.setValue(attributes.getValue("value"));
			lov.setHaschildren(Boolean.parseBoolean(attributes.getValue("hasChildren")));
			// we have keys for value as well
			lov.setRowIndex(attributes.getValue("rowindex"));

			// In the hierarchical case the lov reaches the list only through formChildren, so it
			// depends on the thread's lov_curr.
			if(!hasHierarchicalLov)
				listOfValues.getLov().add(lov);
			else
			{
				listOfValues.addLovValue(lov.getValue());

				formChildren(lov);
			}


		}
	}
	public void characters(char[] ch, int start, int length) {
	}

	public void endElement(String uri, String localName, String qName) {
		if(qName.equals(TAG_RESULT))
		{
			resultVisited=false;
		}
		else if(qName.equals(TAG_LOVS))
		{
			lovsVisited=false;
		}
		else if(qName.equals(TAG_LOV))
		{
			lovVisited=false;
		}
	}

	public ListOfValues getListOfValues() {
		return listOfValues;
	}

}
