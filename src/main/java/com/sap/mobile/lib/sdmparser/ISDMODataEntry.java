package com.sap.mobile.lib.sdmparser;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface of Service Document Model structure entry. Abstracts generic atom feed with properties element and any type of content element as ISDMParserDocument model (tree).
 */
public interface ISDMODataEntry extends ISDMParserDocument, Serializable{

	/**
	 * Cache state of an entry, held through getCachestate and setCachestate. Entries are
	 * Serializable, and Java serializes enum constants by name. Renaming a constant therefore
	 * changes what name() returns and breaks deserializing entries stored under the old name.
	 */
	public enum cacheState{
		Upated, Deleted, Inserted;
	}
	
	/**
	 * Local names of an Atom entry element and its child elements.
	 */
	public static final String ELEMENT_ENTRY = "entry";
	
	public static final String ELEMENT_TITLE = "title";
	public static final String ELEMENT_SUMMARY = "summary";
	public static final String ELEMENT_AUTHOR = "author";
	public static final String ELEMENT_NAME = "name";
	
	public static final String ELEMENT_CATEGORY = "category";
	
	public static final String ELEMENT_LINK = "link";
	
	public static final String ELEMENT_CONTENT = "content";
	
	/**
	 * Name of the element that holds the entry's data properties. getPropertiesData reads from it
	 * and returns an empty list when this element sits under a link rather than under the entry.
	 */
	public static final String ELEMENT_PROPERTIES = "properties";
	
	public static final String ELEMENT_UPDATED = "updated";
	
	/**
	 * An element whose semantics attribute equals ATTRIBUTE_VALUE_SEMANTICS_ACTION counts as an
	 * action, as getActionLinks describes.
	 */
	public static final String ATTRIBUTE_SEMANTICS = "semantics";
	
	public static final String ATTRIBUTE_TERM = "term";
	
	/**
	 * A single space joins the levels of an embedded property name. For example, "Address City"
	 * addresses City inside Address. A space inside one name cannot be told apart from a level
	 * break.
	 */
	public static final String PROPERTY_LEVEL_SEPARATOR = " ";
	
	public static final String ATTRIBUTE_VALUE_SEMANTICS_ACTION = "action";	
	
	/**
     * Get List of Icon documents from entry document.
     * @return List of Icon documents, empty list if no Icon documents found
     */
    public List<ISDMODataIcon> getIcons();
    
	
    /**
     * Get List of Link documents of root document.
     * @return List of Link documents, empty list if no Link documents found
     */
    public List<ISDMODataLink> getLinks();
    
    
    /**
     * Get Link with "Self" relation type.
     * @return ISDMODataLink document or null if not found.
     */
    public ISDMODataLink getSelfLink();
    

    
    /**
     * Get link with atom "subscription" relation type.
     * 
     * @return ISDMODataLink
     */
    public ISDMODataLink getSubscriptionLink();
    
    
    public void setAuthorName(String authorName);
    public String getAuthorName();
    
    /**
     * Entity tag of the entry, written as the m:etag attribute named by
     * ISDMParserDocument.ATTRIBUTE_ETAG.
     */
    public String getEtag();
    
    
    /**
     * Get title of document
     * @return title
     */
    public String getTitle();
    
    /**
     * Set ID of document
     * @param id
     */
    public void putId(String id);
    
   
    /**
     * Get ID of document
     * @return Id
     */
    public String getId();
    
    
    /**
     * Set title of document
     * @param title
     */
    public void setTitle(String title);
    
    /**
     * Get summary of document
     * @return summary
     */
    public String getSummary();
    
    /**
     * Set summary of document
     * @param summary
     */
    public void setSummary(String summary);
    
    /**
     * Get List of properties elements of Entry document
     * @return List of properties elements, empty list if no properties element found OR properties is not a child document of Entry but child of one of the link documents, e.g. media resource/ media edit
     */
    public List<ISDMODataProperty> getPropertiesData();
    
    
    /**
     * Get value of the property with given path.
     * @param path	path of the sdm-o data property to be get, using {@link ISDMODataEntry}{@link #PROPERTY_LEVEL_SEPARATOR} as the separator for embedded properties.<br>
     * 						in case of simple property, the same property name without level<br>
     * 						in case of embedded property, a dot value is returned representing the embedded property elements e.g "propertyName PE level0 PE level1"<br> 
     * 						in case of empty embedded property, then the name should not include the property name PE, e.g. "PE level0 PE level1"<br>
     * 						in case of embedded collection format, similar to embedded collection with number of elements directly under the last level 
     * @return value of the property
     */
    public String getPropertyValue(String ... path);

    
    /**
     * Get value of the property with given path, parsed to the property type.
     * @param path	path of the sdm-o data property to be get, using {@link ISDMODataEntry}{@link #PROPERTY_LEVEL_SEPARATOR} as the separator for embedded properties.<br>
     * 						in case of simple property, the same property name without level<br>
     * 						in case of embedded property, a dot value is returned representing the embedded property elements e.g "propertyName PE level0 PE level1"<br> 
     * 						in case of empty embedded property, then the name should not include the property name PE, e.g. "PE level0 PE level1"<br>
     * 						in case of embedded collection format, similar to embedded collection with number of elements directly under the last level 
     * @return parsed value of the property
     */
    public <T> T  getPropertyValueParsed(String ... path);
    
    /**
     * 
     *  Get list of properties values from List of properties pathes
     * @param path	List of properties pathes, each entry is a String [] to be send to getPropertyValue. e.g {"PE level0", "PE level0 PE level1 propertyName"}
     * @return List of properties values. if a path is not found, then it will return empty string "" at its position.
     * 	
     *         For example Person properties:
     *                 PropertyA: Simple type 
     *                 PropertyC: Collection of number
     *                 PropertyD: Embedded Property to Emp Collection
     *          the path can be following string arrays
     *          {PropertyA} return the value
     *          {PropertyB, zzz} return ""
     *          {PropertyC} return the value of simple type if only one value, return "" if contains multiple values
     *          {PropertyD, PropertyD0. PropertyE} return ""
     *          
     */
    public List<String> getPropertyValues(List<String[]> path);
    
    /**
     * Set property document with given name and value. It will create all level of complex document.
     * @param propertyName	the name of property, separate with {@link ISDMODataEntry}{@link #PROPERTY_LEVEL_SEPARATOR} for embedded property
     * @param propertyValue
     * @param override	override existing property value if set to true.
     */
    public void putPropertyValue(String propertyName, String propertyValue, boolean override);
    
    public void putComplexPropertyValue(String complexPropertyName, String ...  path);
    
    /**
     * Set property document with given name and value. It will create all level of complex document.
     * @param propertyName	the name of property, separate with {@link ISDMODataEntry}{@link #PROPERTY_LEVEL_SEPARATOR} for embedded property
     * @param propertyValue
     */
    public void putPropertyValue(String propertyName, String propertyValue);
    
    /**
     * Takes no arguments, unlike getPropertyValues(List), which returns values in path order with
     * "" for each path not found. This overload returns a map keyed by property name.
     */
    public Map<String, String> getPropertyValues();
    
    /**
     * Schema attached to this entry. ISDMParser entry parsing takes the schema as an argument.
     */
    public void setSchema(ISDMODataSchema schema);
    
    public ISDMODataSchema getSchema();
    
    
    /**
     * Get List of property documents (including stand alone elements and elements in a content document) with "action" semantics.
     * @return List of action documents, empty list if no action documents found.
     */
    public List<ISDMODataLink> getActionLinks();
    
    
    public List<ISDMODataLink> getRelatedDataLinks();
    
    /**
     * Get List of property documents which contains searchable/multivalueprefix/vallst/ attribute with value "yes".
     * Note: multi-level properties only returns the root level properties document
     *  
     * @return List of related properties document. empty list if nothing found
     */
    public List<ISDMODataProperty> getSAPSearchablePropertiesData();
    
    
    /**
     * Get List of property documents which contains GP-Visible-in-detail= true
     *  
     * @return List of related properties document. empty list if nothing found
     */
    public List<ISDMODataProperty> getGPVisibleInDetailPropertiesData();
    
    /**
     * Get List of property documents which contains GP-Use-In-Search= true
     *  
     * @return List of related properties document. empty list if nothing found
     */
    public List<ISDMODataProperty> getGPUseInSearchPropertiesData();
    

    
    /**
     * Get List of property documents which contains GP-Visible-in-list= true
     *  
     * @return List of related properties document. empty list if nothing found
     */
    public List<ISDMODataProperty> getGPVisibleInListPropertiesData();

    public String getFilterUrl();
    
    /**
     * The parameter name says null is an accepted value, so callers of getCollectionId should
     * expect null.
     */
    public void setCollectionId(String nullableString);
    
    public String getCollectionId();
    
    public List<ISDMODataProperty> getPropertiesDataWithAttribute(String attributeName, String attributeValue);
    
    /**
     * Adds attributeExist to the two-argument form.
     */
    public List<ISDMODataProperty> getPropertiesDataWithAttribute(String attributeName, String attributeValue, boolean attributeExist);
    
    /**
     * Get properties document, used to get Properties Only response entry document
     * @return
     */
    public ISDMParserDocument getPropertiesDocument();
    
    /**
     * Get key property values of Entry.
     * @return Map of key field names and their values.
     */
    public Map<String,String> getKeyPropertyValues();

    public cacheState getCachestate();
    
    public void setCachestate(cacheState cachestate);
    
    /**
     * Boxed Long, so an unset timestamp can be null rather than 0. Unboxing it unchecked throws
     * NullPointerException.
     */
    public Long getCacheTimestamp();
    
    public void setCacheTimestamp(Long cacheTimestamp);
    
    /**
     * The getter is named getIsLocal rather than isLocal, so bean-style tools that look for
     * isLocal will not find it.
     */
    public void setIsLocal(boolean isLocal);
    
    public boolean getIsLocal();
    
    public Date getLastUpdated();

}
