package com.sap.xml.biviewer.parsing;

import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.DocumentMetadataPrompt;
import com.sap.mobi.data.model.DocumentMetadataReport;
import com.sap.mobi.data.model.ErrorObject;
import com.sap.mobi.data.model.ParsePromptValue;
import com.sap.mobi.data.model.PromptValue;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills one DocumentInformation and one ParsePromptValue from a single response.
 * Its fields carry parse state from tag to tag, so use a new instance for each parse.
 */
public class DocumentInfoMessageHandler extends DefaultHandler {
	
	private DocumentInformation documentInformation = new DocumentInformation();
	private ParsePromptValue parsePromptValue = new ParsePromptValue();
	private PromptValue promptValue;
	private PromptValue parentPromptValue;
	
	/**
	 * Nesting depth of dependantPrompts elements. Zero means the parser is outside any cascade.
	 */
	private int count=0;
	
	boolean resultVisited = false;
	boolean docInfoVisited = false;
	boolean reportVisited = false;
	boolean promptVisited = false;
	boolean dependantPromptsVisited = false;

	//Values returned by the server for default values and current values
	//Boolean to help check what kind of values were returned, where in the result tag
	private boolean defaultValueVisited = false; 
	private boolean currentValueVisited = false; 
	private boolean valuesVisited = false;       
	/**
	 * Holds the text of the current value element. It is appended on each characters() call
	 * because SAX may deliver one element's text in several chunks.
	 */
	private StringBuffer values;
	/**
	 * The rowindex attribute of the current value element, stored as its key when it is not empty.
	 */
	private String rowIndex;
	/**
	 * Holds the text of an error result, appended on each characters() call.
	 */
	private StringBuffer errorMessage;

	//the Key Strings for the Result
	String TAG_RESULT="Result"		,
		   TAG_DOC_INFO= "docInfo",
		   TAG_REPORT = "report"  ,
		   TAG_PROMPT = "prompt"  ,
		   TAG_DEFAULT_VALUES 		= "defaultValues",
		   TAG_CURRENT_VALUES 		= "currentValues",
		   TAG_VALUE 	   			= "value"		 ,
		   TAG_DEPENDANT_PROMPTS	= "dependantPrompts";
	
	public DocumentInformation getDocumentInformation() {
		return documentInformation;
	}
	
	public ParsePromptValue getParsePromptValueList() {
		return parsePromptValue;
	}
	
	public void startDocument(){};
	public void endDocument(){};
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) {			
		
	
		//Parsing Starts			
		if(qName.equals(TAG_RESULT))
		{
			resultVisited=true;
			String status = attributes.getValue("status");
			// The status is stored only on success. Any other status creates an ErrorObject, which
			// characters() then fills from the Result text.
			if("success".equals(status)) //If the request is success only we set the status of document information object
			{
				documentInformation.setStatus(status);
				parsePromptValue.setStatus(status);
			}
			else //If this is a error result,we set a the error information object and set it to docinfo object
			{
				ErrorObject errorObject = new ErrorObject();
				errorMessage = new StringBuffer();
				documentInformation.setErrorObject(errorObject);
				parsePromptValue.setErrorObject(errorObject);
			}
		}
		//parse docInfo tag
		else if(qName.equals(TAG_DOC_INFO))
		{
			docInfoVisited=true;
			documentInformation.setDocId(attributes.getValue("id"));
			documentInformation.setDocName(attributes.getValue("name"));
			// A missing or non-numeric docType throws NumberFormatException and ends the parse.
			documentInformation.setDocType(Integer.parseInt(attributes.getValue("docType")));
			documentInformation.setIsROO(Boolean.parseBoolean(attributes.getValue("isROO")));
			documentInformation.setLastReportName(attributes.getValue("lastReport"));
			documentInformation.setPromptRequired(Boolean.parseBoolean(attributes.getValue("promptRequired")));
			documentInformation.setParent(attributes.getValue("parent"));
		}
		//parse report tag
		else if(qName.equals(TAG_REPORT))
		{
			reportVisited=true;
			DocumentMetadataReport documentMetadataReport = new DocumentMetadataReport();
			// The report id is optional. When it is absent, the report keeps its default id.
			if(!(attributes.getValue("id")==null))
			{
				documentMetadataReport.setReportId(Integer.parseInt(attributes.getValue("id")));
			}
			
			documentMetadataReport.setReportName(attributes.getValue("name"));
			ArrayList<DocumentMetadataReport> docRepList = documentInformation.getReportList();
			docRepList.add(documentMetadataReport);
		}
		//parse prompt tag
		else if(qName.equals(TAG_PROMPT))
		{
			promptVisited=true;
			DocumentMetadataPrompt documentMetadataPrompt;
			// Later value and dependantPrompts tags attach to the prompt opened most recently.
			promptValue = new PromptValue();
			
			promptValue.setPromptId(attributes.getValue("id"));
			promptValue.setPromptName(attributes.getValue("name"));
			promptValue.setValueFormat(attributes.getValue("valueFormat"));
			promptValue.setObjectType(attributes.getValue("objectType"));
			promptValue.setConstrained(Boolean.parseBoolean(attributes.getValue("isConstrained")));
			promptValue.setAllowMultiValues(Boolean.parseBoolean(attributes.getValue("isAllowMultiValues")));
			promptValue.setAllowRangeValues(Boolean.parseBoolean(attributes.getValue("isAllowRangeValues")));
			promptValue.setOptional(Boolean.parseBoolean(attributes.getValue("isOptional")));
			promptValue.setHasLov(Boolean.parseBoolean(attributes.getValue("hasLov")));
			promptValue.setHasHierarchicalLov(Boolean.parseBoolean(attributes.getValue("hasHierarchicalLov")));
			promptValue.setIsAnyLevelSelectionSupported(Boolean.parseBoolean(attributes.getValue("isAnyLevelSelectionSupported")));

				// Every prompt is also added to the flat prompt list, including nested prompts and
				// prompts without an object type.
				documentMetadataPrompt = new DocumentMetadataPrompt();
				documentMetadataPrompt.setPromptId(attributes.getValue("id"));
				documentMetadataPrompt.setPromptName(attributes.getValue("name"));
				ArrayList<DocumentMetadataPrompt> docPromptList = documentInformation.getPromptList();
				docPromptList.add(documentMetadataPrompt);
		}
		//parse default values
		else if(qName.equals(TAG_DEFAULT_VALUES))
		{
			defaultValueVisited=true;
		}
		
		//parse current values tag
		else if(qName.equals(TAG_CURRENT_VALUES))
		{
			currentValueVisited=true;
		}
		//value only occurs inside defaultvalue and currentvalue,we need to track when we visit those tags
		// so we could assign the contents to the correct ArrayList 
		else if(qName.equals(TAG_VALUE))
		{
			values = new StringBuffer();
			
			// we have keys for value as well
			rowIndex = attributes.getValue("rowindex");
			
			valuesVisited=true;
		}
		
		else if(qName.equals(TAG_DEPENDANT_PROMPTS))
		{
			dependantPromptsVisited = true;
			count++; // For counting nested dependant prompts, used to detect when dependant prompt list generation ends
			// parentPromptValue is set once per cascade and then stays the root. Nested prompts at
			// any depth are added to the root's list, not to their direct parent's.
			if(parentPromptValue == null) // If it is the root cascading prompt, assign a reference from the current element.
				parentPromptValue = promptValue;
			else
				parentPromptValue.getPromptValueList().add(promptValue); // Otherwise add to parent dependant prompt list.
			
			if(parentPromptValue.getObjectType() != null) // Only a parent with an object type is marked as cascaded
				parentPromptValue.setCascaded(true);
		}
	}
	
	/**
	 * Populating the characters between the start and end tags
	 */
	public void characters(char[] ch, int start, int length) {		
	
		//If Initial element is error tag
		if(resultVisited && documentInformation.getErrorObject()!=null)
		{
			// Each chunk is appended to the message collected so far.
			errorMessage.append(ch, start, length);
			documentInformation.getErrorObject().setMessage(errorMessage.toString());
			parsePromptValue.getErrorObject().setMessage(errorMessage.toString());
		}
		
		//for values populate the value array
		else if((currentValueVisited && valuesVisited)||(defaultValueVisited && valuesVisited))
		{
				// Default and current values share one buffer. endElement decides which list
				// receives the text.
				values.append(ch,start,length);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		
		//Check the end of each tag and assign the booleans
		if(qName.equals(TAG_RESULT))
		{
			resultVisited=false;
		}
		
		else if(qName.equals(TAG_DOC_INFO))
		{
			docInfoVisited=false;
		}
		else if(qName.equals(TAG_REPORT))
		{
			reportVisited=false;
		}
		else if(qName.equals(TAG_PROMPT))
		{
			// A top-level prompt is collected only when it has an object type. Outside a cascade,
			// a prompt without one stays only in the flat list.
			if(promptValue.getObjectType() != null && promptVisited && !dependantPromptsVisited){ // Top level prompt with an object type
				ArrayList<PromptValue> promptValueList = parsePromptValue.getPromptValueList();
				promptValueList.add(promptValue);
			}
			else if(dependantPromptsVisited && promptVisited){ // Prompt inside a dependant prompt list goes to its parent
				ArrayList<PromptValue> promptValueList = parentPromptValue.getPromptValueList();				
				promptValueList.add(promptValue);				
			}
			promptVisited=false;
		}
		else if(qName.equals("prompts")){ // Won't add to the document info if there are no prompts
			// ParsePromptValue is attached only when at least one prompt was collected.
			if (!parsePromptValue.getPromptValueList().isEmpty())
				documentInformation.setParsePromptValue(parsePromptValue);
		}
		else if(qName.equals(TAG_DEPENDANT_PROMPTS))
		{
			count--;
			// A count of zero means the outermost dependantPrompts has closed. The root is added
			// to the top-level list once, and the reset lets the next cascade start fresh.
			if(count == 0){ // Found the end of cascading prompt list, reset flags and restore the parentPromptValue.
				dependantPromptsVisited = false;
				
				parsePromptValue.getPromptValueList().add(parentPromptValue); // This will only contain one cascading prompt -> the root one
				
				parentPromptValue = null;
			}
		}
		else if(qName.equals(TAG_DEFAULT_VALUES))
		{
			defaultValueVisited=false;
		}
		else if(qName.equals(TAG_CURRENT_VALUES))
		{
			currentValueVisited=false;
		}
		else if(qName.equals(TAG_VALUE))
		{
			// currentValues is checked first. Keys are added only for non-empty rowindex values,
			// so a keys list can be shorter than its values list.
			if(currentValueVisited)
			{
				promptValue.getCurrentValues().add(values.toString());
				if(rowIndex!=null && !rowIndex.equals(""))
					promptValue.getCurrentKeys().add(rowIndex);
		
			}
			else if(defaultValueVisited)
			{
				promptValue.getDefaultValues().add(values.toString());
				if(rowIndex!=null && !rowIndex.equals(""))
					promptValue.getDefaultKeys().add(rowIndex);

			}
			valuesVisited=false;
		}
	}	
}
