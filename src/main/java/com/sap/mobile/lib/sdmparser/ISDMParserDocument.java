package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.ISDMPersistable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interface of Service Document Model generic base document. This Interface is used to abstract the generic XML entry/element and to enclose XML parsing.
 */
public interface ISDMParserDocument extends ISDMPersistable, Serializable{

	/*
	 * XML namespace URIs.
	 */
	public static final String XMLNS_ATOM_URI = "http://www.w3.org/2005/Atom";
	/**
	 * Namespace URIs that the documents use. getPrefixForUri maps one of them back to the prefix
	 * declared in the XML.
	 */
	public static final String XMLNS_APPLICATION_URI = "http://www.w3.org/2007/app";
	public static final String XMLNS_SAP_URI = "http://www.sap.com/Protocols/SAPData";
	public static final String XMLNS_DATASERVICES_URI = "http://schemas.microsoft.com/ado/2007/08/dataservices";
	public static final String XMLNS_METADATA_URI = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
	public static final String XMLNS_GENERICPLAYER_URI = "http://www.sap.com/Protocols/SAPData/GenericPlayer";
	
	/*
	 * EDMX namespace URIs
	 */
	public static final String XMLNS_EDMX_URI = "http://schemas.microsoft.com/ado/2007/06/edmx";
	public static final String XMLNS_EDM_URI = "http://schemas.microsoft.com/ado/2007/05/edm";
	
	/**
	 * Attribute name given with its m: prefix, not as a bare local name.
	 */
	public static final String ATTRIBUTE_ETAG = "m:etag";

	/**
	 * The reference is final, but the HashMap contents are not. Every user of the interface shares
	 * the same map, so anything put into it is seen everywhere.
	 */
	public static final Map<String, String> DEFAULT_PREFIXMAPPING = new HashMap<String, String>();

	/**
	 * Joined with an EDMSIMPLETYPES constant name, it forms a type string such as "EDM.STRING".
	 */
	public static final String ATTRIBUTE_VALUEPREFIX_EDMTYPE = "EDM.";
	
	/**
	 * Element name used for the root document that parseXML returns.
	 */
	public static final String ROOT_DOCUMENT_NAME = "ROOT";
	
	/**
	 * Names of the EDM simple types, used as the part after ATTRIBUTE_VALUEPREFIX_EDMTYPE.
	 */
	public enum EDMSIMPLETYPES{
		BINARY, BOOLEAN, DATETIME, TIME, DATETIMEOFFSET, DECIMAL, FLOAT, DOUBLE, GUID, SBYTE, INT16, INT32, INT64, BYTE, STRING, SINGLE
	};

	/**
	 * @see java.text.SimpleDateFormat
	 */
	public static final String[] EDMDATETIME_PATTERNS = new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZZ", "yyyy-MM-dd'T'HH:mm:ss.SSS","yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mmZZ", "yyyy-MM-dd'T'HH:mm"};
	/**
	 * @see java.text.SimpleDateFormat
	 */
	public static final String[] EDMDATETIMEOFFSET_PATTERNS = new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS0000ZZ", "yyyy-MM-dd'T'HH:mm:ss.SSS0000", "yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mmZZ", "yyyy-MM-dd'T'HH:mm"};
	
	
	/**
	 * Names of the Atom id and feed elements, shared by every document type.
	 */
	public static final String ELEMENT_ID = "id";
	public static final String ELEMENT_FEED = "feed";
	
	/**
	 * Duration pattern of Edm.Time values.
	 */
    public static final String EDMTIME_PATTERN = "P((\\d+)Y)?((\\d+)M)?((\\d+)D)?(T((\\d+)H)?((\\d+)M)?((\\d+)(\\.(\\d+))?S)?)?";
	
	
	
    /**
     * Get a clone of the document. Nested data should be deep cloned in order to avoid data confliction.
     * @return Clone of the document.
     */
	public ISDMParserDocument clone();	
    
    
    /**
     * Set simple values under this document: Note, any level of existing sub-file need to be deleted before create the value under it
     * 
     * @param value
     * @param path the key path of document to get the value, must have at least one key or value is not allowed
     * 
     */
    public void putValue(String value, String ... path);
    
    /**
     * Get simple values under this document with document key path
     * 
     * @param path of sub document to get the value, if empty, return all simple values of current document
     * @return if there is no such subDocument, empty string is return, if such subDocument contain more than one value, return the first one.
     */
    public String getValue(String ... path);
    
    
    /**
     * Get simple values under this document with document key path.
     * @param path
     * @return list with zero element if nothing found, or n elements (n >= 1) for found n simple values 
     */
    public List<String> getValues(String ... path);
    
    
    /**
     * Set list of simple values under this document with document key path
     * @param values values to be set
     * @param path path of the simple values
     */
    public void setValues(List<String> values, String ... path);
    
    
    
    /**
     * Returns attributes of current documents
     * 
     * @return Map<attribute name, attribute values>
     */
    public Map<String, String> getChildAttributeMap(String ... path);
    
    
    
    /**
     * Get attribute list of current document with document key path. Note which will treat duplicated attributes as one
     * 
     * @param path of attributes
     * @return zero element list if no the path is not legal or the there is no attribute
     */
    public List<String> getChildAttributes(String ... path);

    /**
     * Get attributes value under current document key path, which include the document itself
     * 
     * @param path will all equal case
     * @return
     */
    public List<String> getAttributes(String ... path);
    
    /**
     * Single-value form of getAttributes.
     */
    public String getAttribute(String ... path);
    
    /**
     * Add the attribute to document under the path. If the attribute exist, its original value will be replaced with new one.
     * 
     * @param attributeName
     * @param path
     */
    public void putAttribute(String attributeName, String ... path);
    
    
    /**
     * Put list of attributes which belong to the same element
     * The original ones will be set to new ones
     * @param attributeNamesAndValues
     * @param path
     */
    public void setAttributes(List<String> attributeNamesAndValues, String ... path);
    
    
    /**
     * Remove attribute on document with given key path
     * @param path
     * @return
     */
    public boolean removeAttribute(String ... path);
    
    
    /**
     * Plural form of removeAttribute. Like removeAttribute, it reports success with its boolean
     * result.
     */
    public boolean removeAttributes(String ... path);

    
    
    /**
     * Get value of complex document with child document tag names. Children with a deeper order will override the ones with small order.
     * The complex name is imitated by number of tags.
     * @param tagName Tag names of document that shall be used to get values from complex document
     * @return String of values that are divide by space, return empty string when tag names not found
     */
    public String getFunctionImportComplexPropertyValue(String... tagName);
    
    
    /**
     * Get the document list by following the document key path.
     * Note: if parmenter is empty, then the current document itself should be returned
     *  e.g current document is A feed element
     *  A
     *  	B
     *  		BA ....
     *  	B
     *  	C		
     *  	D
     *  	E
     *  getChildDocuments(B) -> return list with two B elements
     *  getChildDocuments() -> return a list of A element
     * 
     * @param path path of document to be get, using {@link ISDMODataEntry}{@link #PROPERTY_LEVEL_SEPARATOR} as the separator for embedded properties.<br>
     * 						in case of simple property, the same property name without level<br>
     * 						in case of embedded property, a dot value is returned representing the embedded property elements e.g "propertyName PE level0 PE level1"<br> 
     * 						in case of empty embedded property, then the name should not include the property name PE, e.g. "PE level0 PE level1"<br>
     * 						in case of embedded collection format, similar to embedded collection with number of elements directly under the last level 
     * @return
     * 
     */
    public List<ISDMParserDocument> getChildDocuments(String ... path);
    
    
    
    /**
     * get document by given the key path
     * @param path
     * @return
     */
    public ISDMParserDocument getDocument(String ... path);

    
    /**
     * Put document to the tree under given path
     * @param document
     * @param path
     */
    public void putDocument(ISDMParserDocument document, String ... path);
    
    /**
     * Get List of documents with given path.
     * Note: if parmenter is empty, then the current document should always be returned
     * @param path path of the documents
     * @return Documents found in root or child documents
     */
    public List<ISDMParserDocument> getDocuments(String ... path);
    
    /**
     * Get document by attribute value
     * 
     * 
     * @param attributeName 
     * @param attributeValue
     * @param attributeAndValue
     * @return
     */
    public ISDMParserDocument getDocumentWithAttribute(String attributeName, String attributeValue, String... attributeAndValue);
    
    /**
     * Get List of documents with given attributes and path
     * 
     * @param attributeName
     * @param attributeValue
     * @param attributeAndValue
     * @return
     */
    public List<ISDMParserDocument> getDocumentsWithAttribute(String attributeName, String attributeValue, String... attributeAndValue);

    
    /**
     * for children
     * 
     * @param attributeName
     * @param attributeValue
     * @param attributeAndValue
     * @return
     */
    public List<ISDMParserDocument> getChildDocumentsWithAttribute(String attributeName, String attributeValue, String... attributeAndValue);
    
    
    /**
     * Get document with given attributes and path
     * 
     * @param attribute
     * @param attributeValue
     * @param equalCase
     * @param path
     * @return
     */
    public ISDMParserDocument getDocumentWithAttribute(String attribute, String attributeValue, boolean equalCase, String... path);
    
    /**
     * Get List of documents with given attributes and path
     * 
     * @param attribute
     * @param attributeValue
     * @param equalCase <b>false</b> : "equal"; <b>true</b>: "not equal"
     * @param path
     * @return
     */
    public List<ISDMParserDocument> getDocumentsWithAttribute(String attribute, String attributeValue, boolean equalCase, String... path);
    
    /**
     * Get List of child documents attributes and path
     * 
     * @param attribute
     * @param attributeValue
     * @param equalCase <b>false</b> : "equal"; <b>true</b>: "not equal"
     * @param path
     * @return
     */
    public List<ISDMParserDocument> getChildDocumentsWithAttribute(String attribute, String attributeValue, boolean equalCase, String... path);
    
    
    /**
     * Remove the document specified by the path
     * @param path
     * @return
     */
    public boolean removeDocument(String ... path);
    
    /**
     * Get name of document
     * @return name
     */
    public String getElementName(); 
    
    /**
     * Set name of document. In case name is set to null, a default name will be used.
     * @param elementName Name of document (tag name)
     */
    public void setElementName(String elementName, String ... path);

    /**
	 * Get prefix as defined in xmlns:prefix=uri
	 * @param uriString Source URI
	 * @return Prefix of source URI
	 */
    public String getPrefixForUri(String uriString);
    
    /**
     * Serializes this document and its subtree back to XML.
     */
    public String toXMLString();
    
    public String[] getStrings();

}
