/*
 * SAX handler that reads a prompts response into a ParsePromptValue. Result's status sets either
 * the success status or an empty ErrorObject, whose message is then gathered from the text inside
 * Result. Each prompt element creates a PromptValue from its attributes, and that PromptValue is
 * appended to the list when the element closes. Text inside a value element goes to the current
 * prompt's current or default values, depending on which enclosing section is open at that moment.
 */
package com.sap.xml.biviewer.parsing;

import com.sap.mobi.data.model.ErrorObject;
import com.sap.mobi.data.model.ParsePromptValue;
import com.sap.mobi.data.model.PromptValue;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PromptMessageHandler extends DefaultHandler{
	
	private ParsePromptValue parsePromptValue = new ParsePromptValue();
	/**
	 * Holds the prompt being filled; each prompt start replaces it, and all value text is written
	 * to whichever instance it holds at that time.
	 */
	private PromptValue promptValue;
	private StringBuffer message = new StringBuffer();
	
	private boolean resultVisited = false, promptVisited = false,defaultValueVisited=false,currentValueVisited=false,valuesVisited=false;
	
	//the Key Strings for the Result
	private String TAG_RESULT="Result",TAG_PROMPT = "prompt",TAG_DEFAULT_VALUE="defaultValues",
				   TAG_CURRENT_VALUE="currentValues",TAG_VALUE="value";

	public ParsePromptValue getParsePromptValueList() {
		return parsePromptValue;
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
					parsePromptValue.setStatus(status);
				}
				else
				{
					ErrorObject errorObject = new ErrorObject();
					parsePromptValue.setErrorObject(errorObject);
				}
			}
			else if(qName.equals(TAG_PROMPT))
			{
				promptVisited=true;
				// A new object for each prompt keeps values from the previous prompt out of this
				// one.
				promptValue = new PromptValue();
				promptValue.setPromptId(attributes.getValue("id"));
				promptValue.setPromptName(attributes.getValue("name"));
				promptValue.setValueFormat(attributes.getValue("valueFormat"));
				promptValue.setObjectType(attributes.getValue("objectType"));
				// Boolean.parseBoolean yields false for a missing attribute, so an absent flag
				// reads as false.
				promptValue.setConstrained(Boolean.parseBoolean(attributes.getValue("isConstrained")));
				promptValue.setAllowMultiValues(Boolean.parseBoolean(attributes.getValue("isAllowMultiValues")));
				promptValue.setAllowRangeValues(Boolean.parseBoolean(attributes.getValue("isAllowRangeValues")));
				promptValue.setOptional(Boolean.parseBoolean(attributes.getValue("isOptional")));
				promptValue.setHasLov(Boolean.parseBoolean(attributes.getValue("hasLov")));
				
			}
			else if(qName.equals(TAG_DEFAULT_VALUE))
			{
				defaultValueVisited=true;
			}
			else if(qName.equals(TAG_CURRENT_VALUE))
			{
				currentValueVisited=true;
			}
			else if(qName.equals(TAG_VALUE))
			{
				// The value flag is cleared at the value end tag, so whitespace between value
				// elements is not taken as a value.
				valuesVisited=true;
			}
			
	}
	public void characters(char[] ch, int start, int length) {

				// Error text is taken only inside Result and only after a non-success status. Each
				// chunk is added to the message so far.
				if(resultVisited && parsePromptValue.getErrorObject()!=null)
				{
					parsePromptValue.getErrorObject().setMessage(message.append(ch, start, length).toString());
				}
				else if(currentValueVisited && valuesVisited)
				{
					// Each characters() call adds its own list entry, and nothing joins chunks
					// across calls.
					promptValue.getCurrentValues().add(new StringBuffer().append(ch, start, length).toString());
				}
				else if(defaultValueVisited && valuesVisited)
				{
					promptValue.getDefaultValues().add(new StringBuffer().append(ch, start, length).toString());
				}
	}
	
	public void endElement(String uri, String localName, String qName) {
			if(qName.equals(TAG_RESULT))
			{
				resultVisited=false;
			}
			else if(qName.equals(TAG_PROMPT))
			{
				promptVisited=false;
				// The prompt is listed only when its element closes, after all of its values have
				// been added.
				parsePromptValue.getPromptValueList().add(promptValue);
			}
			else if(qName.equals(TAG_DEFAULT_VALUE))
			{
				defaultValueVisited=false;
			}
			else if(qName.equals(TAG_CURRENT_VALUE))
			{
				currentValueVisited=false;
			}
			else if(qName.equals(TAG_VALUE))
			{
				valuesVisited=false;
			}
	}

}
