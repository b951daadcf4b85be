package com.sap.mobi.document.models;

/**
 * Holds a document id with its update time and flag; every field is null until set.
 */
public class UpdatedDocInfo
{
	private String docId;
	private Double updatedAt;
	private String updatedDocFlag;

	public UpdatedDocInfo()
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
	 * @return the updatedAt
	 */
	public Double getUpdatedAt()
	{
		return updatedAt;
	}
	/**
	 * @return the updatedDocFlag
	 */
	public String getUpdatedFlag()
	{
		return updatedDocFlag;
	}
	/**
	 * @param docId the docId to set
	 */
	public void setDocId(String docId)
	{
		this.docId = docId;
	}
	
	/**
	 * @param updatedAt the updatedAt to set
	 */
	public void setUpdatedAt(Double updatedAt)
	{
		this.updatedAt = updatedAt;
	}
	/**
	 * @param updatedDocFlag the updatedDocFlag to set
	 */
	public void setUpdatedFlag(String updatedDocFlag)
	{
		this.updatedDocFlag = updatedDocFlag;
	}
	
}
