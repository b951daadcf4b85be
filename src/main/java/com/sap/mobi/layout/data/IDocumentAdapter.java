package com.sap.mobi.layout.data;

import com.sap.mobi.data.model.MetaData;

import java.util.ArrayList;

/**
 * Supplies the reports of a given document.
 */
public interface IDocumentAdapter 
{

	/**
	 * Populates a list of report metadatas for the given document.
	 * 
	 * @param docID the document ID containing the reports.
	 * @param reports an ArrayList of reports to populate in the calling class
	 */
	public void getReportParts(String docID, ArrayList<MetaData> reports );
}
