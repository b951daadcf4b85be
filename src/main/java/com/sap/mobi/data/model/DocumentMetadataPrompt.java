package com.sap.mobi.data.model;

/**
 * This class contains prompt settings for a single prompt
 */
public class DocumentMetadataPrompt {

	// Variable declaration starts
	private String promptId;
	private String promptName;
	/**
	 * All three fields start null. The prompt value is kept by reference, so later changes to it
	 * show through here.
	 */
	private PromptValue promptValue;
	// Variable declaration end

	public String getPromptId() {
		return this.promptId;
	}

	public String getPromptName() {
		return this.promptName;
	}

	public PromptValue getPromptValue() {
		return this.promptValue;
	}

	public void setPromptId(String promptId) {
		this.promptId = promptId;
	}

	public void setPromptName(String promptName) {
		this.promptName = promptName;
	}

	public void setPromptValue(PromptValue promptValue) {
		this.promptValue = promptValue;
	}
}
