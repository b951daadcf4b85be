package com.sap.mobile.lib.sdmparser;

import java.io.Serializable;
import java.util.List;

/**
 * OpenSearch description document. ISDMParser builds it from XML together with the href of the
 * link it was fetched from and the service document.
 */
public interface ISDMODataOpenSearchDescription extends ISDMParserDocument, Serializable{

    /**
     * Element names inside the OpenSearch description.
     */
    public static final String ELEMENT_OPENSEARCHDESCRIPTION = "OpenSearchDescription";
	
	public static final String ELEMENT_DESCRIPTION = "Description";
	
	public static final String ELEMENT_SHORTNAME = "ShortName";
	
	public static final String ELEMENT_URL = "Url";
	
    
    /**
     * Get List of Url documents of ODataRoot document.
     * @return List of Url documents, empty list if no Url documents found
     */
    public List<ISDMODataURL> getUrls();
    
	
	public String getShortName();
	
	public String getDescription();
}
