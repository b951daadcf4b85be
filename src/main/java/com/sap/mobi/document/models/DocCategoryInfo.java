/*
 * Links a document, identified by a string id, to a category given by an int id and a string cuid,
 * along with a type code and a sync flag. The defaults are 0, null, and false, and the setters
 * store values without checks.
 */
package com.sap.mobi.document.models;

public class DocCategoryInfo {

    private int catId = 0;

    private String docId = null;

    private String catCuid = null;

    private int type = 0;
    
    private boolean tobesynced ;
    
    public boolean isTobesynced() {
        return tobesynced;
    }

    public void setTobesynced(boolean tobesynced) {
        this.tobesynced = tobesynced;
    }

    public String getCatCuid() {
        return catCuid;
    }

    public int getCatId() {
        return catId;
    }

    public String getDocId() {
        return docId;
    }

    public int getType() {
        return type;
    }

    public void setCatCuid(String catCuid) {
        this.catCuid = catCuid;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    

}
