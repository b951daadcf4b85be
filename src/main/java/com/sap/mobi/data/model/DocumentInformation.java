/*
 * Describes one document as returned by the server: its id, name, int type, parent, last report
 * name, an isROO flag, whether prompts are required, a status, an optional error, a parsed prompt
 * value, and lists of prompt and report metadata. The two lists start empty, not null. The list
 * setters replace a list outright, so passing null makes the matching getter return null. The list
 * accessors are named differently from each other: getPromptList pairs with setPromptsList, and
 * getReportList pairs with setReportsList.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;

/**
 * This class stores other document information such as parent name, whether
 * prompts are required, document name and document id.
 */
public class DocumentInformation {

	// Variable declaration starts
	private String docId;
	private String docName;
	private int docType;
	/**
	 * The error and the parsed prompt value both start null and stay null until their setters are
	 * called.
	 */
	private ErrorObject errorObject = null;
	private boolean isROO;
	private String lastReportName;
	private String parent;
	private ParsePromptValue parsePromptValue = null;
	private boolean promptRequired;
	/**
	 * Starts as an empty list so getPromptList is usable at once. setPromptsList stores the given
	 * list itself, so the caller's later edits show here, and a null argument is kept as is.
	 */
	private ArrayList<DocumentMetadataPrompt> promptsList = new ArrayList<DocumentMetadataPrompt>();
	private ArrayList<DocumentMetadataReport> reportsList = new ArrayList<DocumentMetadataReport>();
	private String Status;
	// Variable declaration end

	public String getDocId() {
		return this.docId;
	}

	public String getDocName() {
		return this.docName;
	}

	public int getDocType() {
		return this.docType;
	}

	public ErrorObject getErrorObject() {
		return this.errorObject;
	}

	public boolean getIsROO() {
		return this.isROO;
	}

	public String getLastReportName() {
		return this.lastReportName;
	}

	public String getParent() {
		return this.parent;
	}

	public ParsePromptValue getParsePromptValue() {
		return this.parsePromptValue;
	}

	public ArrayList<DocumentMetadataPrompt> getPromptList() {
		return this.promptsList;
	}

	public boolean getPromptRequired() {
		return this.promptRequired;
	}

	public ArrayList<DocumentMetadataReport> getReportList() {
		return this.reportsList;
	}

	public String getStatus() {
		return this.Status;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public void setDocType(int docType) {
		this.docType = docType;
	}

	public void setErrorObject(ErrorObject errorObject) {
		this.errorObject = errorObject;
	}

	public void setIsROO(boolean isROO) {
		this.isROO = isROO;
	}

	public void setLastReportName(String lastReportName) {
		this.lastReportName = lastReportName;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setParsePromptValue(ParsePromptValue parsePromptValue) {
		this.parsePromptValue = parsePromptValue;
	}

	public void setPromptRequired(boolean promptRequired) {
		this.promptRequired = promptRequired;
	}

	public void setPromptsList(ArrayList<DocumentMetadataPrompt> promptsList) {
		this.promptsList = promptsList;
	}

	public void setReportsList(ArrayList<DocumentMetadataReport> reportsList) {
		this.reportsList = reportsList;
	}

	public void setStatus(String status) {
		this.Status = status;
	}
}
