package com.sap.mobi.document.models;

/**
 * Pairs a document id with an instance id; both are null until set.
 */
public class UpdatedDocInstanceInfo
{
	private String docId;
	private String instanceId;
	
	public UpdatedDocInstanceInfo()
	{
		
	}
	
	/**
	 * @return the docId
	 */
	public String getDocId()
	{
		return docId;
	}
	/**
	 * @return the instanceId
	 */
	public String getInstanceId()
	{
		return instanceId;
	}
	/**
	 * @param docId the docId to set
	 */
	public void setDocId(String docId)
	{
		this.docId = docId;
	}
	/**
	 * @param instanceId the instanceId to set
	 */
	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}
	
	
}
