/*
 * Holds one category's fields along with the list of DocumentDetail objects added to it. Instances
 * sort by name through compareTo. Defaults are 0 for the ints, null for the strings except
 * updateAt (""), and false for the flags.
 */
package com.sap.mobi.document.models;

import java.util.ArrayList;

public class CategoryInfo implements Comparable {
	private int catId = 		0;
	private String catName = 	null;
	private int catParent = 	0;
	private int type =			0;
	private String cuid = 		null;
	private int level = 		0;
	private String updateAt  =	"";
	private int indent = 		0;
	private boolean isParent = 	false;
	private String defCatType = null;
	private boolean isSecure;
    private boolean isMobile;
    private boolean isMobileDesign;
    private boolean isFeatured;
    private boolean toBeSynced;
	
    public boolean isToBeSynced() {
        return toBeSynced;
    }

    public void setToBeSynced(boolean toBeSynced) {
        this.toBeSynced = toBeSynced;
    }
    
    public boolean isSecure() {
        return isSecure;
    }

    public void setSecure(boolean isSecure) {
        this.isSecure = isSecure;
    }
	
    public boolean isMobile() {
        return isMobile;
    }

    public void setMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }
    
    public boolean isMobileDesign() {
        return isMobileDesign;
    }

    public void setMobileDesign(boolean isMobileDesign) {
        this.isMobileDesign = isMobileDesign;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public void setFeatured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    /**
     * This list is package-private and getDocuments returns the same list, so changes made through
     * either are seen by every holder of this object.
     */
    ArrayList<DocumentDetail> documents = new ArrayList<DocumentDetail>();
	
	public void addDocuments(DocumentDetail documents) {
		this.documents.add(documents);
	}
	
	/**
	 * The comparison orders by catName using String.compareTo. It throws NullPointerException if
	 * this name is null, and ClassCastException if the argument is not a CategoryInfo.
	 */
	public int compareTo(Object arg0) {
		return this.catName.compareTo(((CategoryInfo)arg0).getName());
	}

	public String getCuid() {
		return cuid;
	}
	
	public String getDefCatType() {
		return defCatType;
	}
	
	public ArrayList<DocumentDetail> getDocuments() {
		return documents;
	}
	
	public int getId() {
		return catId;
	}
	
	public int getIndent() {
		return indent;
	}
	
	public int getLevel() {
		return level;
	}

	public String getName() {
		return catName;
	}
	
	public int getParent() {
		return catParent;
	}
	
	public int getType() {
		return type;
	}
	
	public String getUpdateAt() {
		return updateAt;
	}
	
	public boolean isParent() {
		return isParent;
	}
	
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
	
	public void setDefCatType(String defCatType) {
		this.defCatType = defCatType;
		
	}
	
	public void setId(int id) {
		this.catId = id;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setName(String catName) {
		this.catName = catName;
	}

	/**
	 * The two setParent overloads write different fields: the int version sets the parent id that
	 * getParent returns, and the boolean version sets the flag that isParent returns.
	 */
	public void setParent(int parent) {
		this.catParent = parent;
	}
	
	public void setParent(boolean isParent) {
		this.isParent = isParent;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
}
