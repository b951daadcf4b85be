package com.sap.mobile.lib.sdmparser;

import java.util.List;
import java.util.Map;

/**
 * Interface of Service Document Model Function Import. Abstracts generic OData Function Import document with required fields and a set of optional fields. 
 */
public interface ISDMODataFunctionImport extends ISDMParserDocument{

	
	/**
	 * Element and attribute names of an EDMX FunctionImport declaration and its Parameter
	 * children.
	 */
	public static final String ELEMENT_FUNCTIONALIMPORT = "FunctionImport";
	
	public static final String ATTRIBUTE_NAME = "Name";
	public static final String ATTRIBUTE_RETURNTYPE = "ReturnType";
	public static final String ATTRIBUTE_ENTITYSET = "EntitySet";
	public static final String ATTRIBUTE_HTTPMETHOD = "HttpMethod";
	
	/**
	 * Per getActionFor, the value names the entity type whose instance is passed as the function
	 * import's first parameter.
	 */
	public static final String ATTRIBUTE_ACTION_FOR = "action-for";

	public static final String ELEMENT_PARAMETER = "Parameter";
	
	
	/**
	 * Parsed form of ReturnType, returned by getReturnTypeEnum. It separates a single simple or
	 * complex value, a single entry, a feed, and collections of simple or complex values.
	 */
	public enum RETURNTYPE_ENUM{
		RETURNTYPE_SIMPLE, 
		RETURNTYPE_COMPLEX,
		RETURNTYPE_ENTRY,
		RETURNTYPE_FEED,
		RETURNTYPE_SIMPLE_COLLECTION, 
		RETURNTYPE_COMPLEX_COLLECTION
	}
	
	
	
    /**
     * Get value of attribute Name of Function Import document.
     * @return Name
     */
    public String getName();
    
    /**
     * Get value of attribute ReturnType of Function Import document
     * @return ReturnType
     */
    public String getReturnType();
    
    /**
     * Parsed return type of the SDMOData functional import
     * @return Function Import return type enum
     */
    public ISDMODataFunctionImport.RETURNTYPE_ENUM getReturnTypeEnum();
    
    
    /**
     * Get value of attribute EntitySet of Function Import document
     * @return EntitySet
     */
    public String getEntitySet();
    
    
    /**
     * Get value of attribute HttpMethod of Function Import document
     * @return HttpMethod
     */
    public String getHTTPMethod();
    
    
    
    /**
     * Get List of Parameter elements of Function Import
     * @return List of parameter elements, empty list if no parameter element found
     */
    public List<ISDMODataParameter> getParameters();
    
    
    /**
     * Return Execution URL of Function Import
     * 
     * @param parameterValues map from parameter names to values.
     * @return
     */
    public String getExecutionUrl (Map<String, String> parameterValues);
    
    
    /**
     * Get the name of action-for
     * @return The name of EntityType which has this action to be the first parameter
     */
    public String getActionFor();
    
    
    /**
     * Input and output parameter names come back as separate lists.
     */
    public List<String> getInputParameterNames();
    
    public List<String> getOutputParameterNames();

	public String getCollectionId();
}
