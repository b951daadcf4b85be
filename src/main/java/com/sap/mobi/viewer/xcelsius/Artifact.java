/*
 * Holds four string attributes of an artifact, each with a getter and a setter; the fields are
 * package-private, so code in this package can also set them directly.
 */
package com.sap.mobi.viewer.xcelsius;

public class Artifact
{
	String id;
	String freshCopy;
	String fetchLatestInstance;
	String outputDataType;

	public String getFetchLatestInstance()
	{
		return fetchLatestInstance;
	}
	public String getFreshCopy()
	{
		return freshCopy;
	}
	public String getID()
	{
		return id;
	}
	public String getOutputDataType()
	{
		return outputDataType;
	}
	public void setFetchLatestInstance(String fetchLatestInstance)
	{
		this.fetchLatestInstance = fetchLatestInstance;
	}
	public void setFreshCopy(String freshCopy)
	{
		this.freshCopy = freshCopy;
	}
	public void setID(String id)
	{
		this.id = id;
	}

	public void setOutputDataType(String outputDataType)
	{
		this.outputDataType = outputDataType;
	}
}
