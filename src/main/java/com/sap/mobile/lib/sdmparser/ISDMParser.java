package com.sap.mobile.lib.sdmparser;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

/**
 * Service Document Model XML Parser. Parsers SDMODataRoot and SDMODataFeed for generic atom feed with properties element.
 */
public interface ISDMParser {

	/**
	 * Each parse method comes as a pair: one takes an XML String and one takes an InputStream.
	 */
	public ISDMODataServiceDocument parseSDMODataServiceDocumentXML(String xml);

	public ISDMODataServiceDocument parseSDMODataServiceDocumentXML(InputStream inputStream);

	/**
	 * Schema parsing takes an already parsed service document, so the service document has to be
	 * parsed first.
	 */
	public ISDMODataSchema parseSDMODataSchemaXML(String xml, ISDMODataServiceDocument serviceDocument);
	
	public ISDMODataSchema parseSDMODataSchemaXML(InputStream inputStream, ISDMODataServiceDocument serviceDocument);
	
	public ISDMODataOpenSearchDescription parseSDMODataOpenSearchDescriptionXML(String xml, String linkHref, ISDMODataServiceDocument SDMODataServiceDocument);
	
	public ISDMODataOpenSearchDescription parseSDMODataOpenSearchDescriptionXML(InputStream inputStream, String linkHref, ISDMODataServiceDocument SDMODataServiceDocument);
	
	/**
	 * entrySetName and schema tell the parser which entity set and types the entries belong to.
	 */
	public List<ISDMODataEntry> parseSDMODataEntriesXML(String xml, String entrySetName, ISDMODataSchema schema);
	
	public List<ISDMODataEntry> parseSDMODataEntriesXML(InputStream inputStream, String entrySetName, ISDMODataSchema schema);
	
	/**
	 * Results of a function import are returned as a list of entries whatever its return type.
	 */
	public List<ISDMODataEntry> parseFunctionImportResultXML(String xml, ISDMODataFunctionImport functionImport, ISDMODataSchema schema);
	
	public List<ISDMODataEntry> parseFunctionImportResultXML(InputStream inputStream, ISDMODataFunctionImport functionImport, ISDMODataSchema schema);
	
	public String buildSDMODataDocumentXML(ISDMParserDocument sdmODataDocument);

	/**
	 * JSON building needs the endpoint URL and schema in addition to the entry. XML building needs
	 * only the entry.
	 */
	public String buildSDMODataEntryJson(ISDMODataEntry SDMODataEntry, String endPointUrl, ISDMODataSchema sdmODataSchema);
	
	public String buildSDMODataEntryXML(ISDMODataEntry SDMODataEntry);
	
	/**
	 * Generic parser that parses the XML into ISDMParserDocument tree. It supports all sorts of XML files and treats all elements as ISDMParseDocument objects.
	 * @param xml input stream
	 * @return ISDMParserDocument with base element as the root document
	 */
	public ISDMParserDocument parseXML(InputStream xml);

	public ISDMParserDocument parseXML(String xml);
	
	public ISDMODataError parseSDMODataErrorXML(String xml); 
	/**
	 * Parses error XML into an ISDMODataError.
	 * @param serialData input stream of the error XML
	 * @return ISDMODataError
	 */
	public ISDMODataError parseSDMODataErrorXML(InputStream serialData);

	/**
	 * Performance logging takes an Android Context, so it can only be enabled where one is
	 * available.
	 */
	public void enableParserPerformanceLog(boolean enable, Context context);

}
