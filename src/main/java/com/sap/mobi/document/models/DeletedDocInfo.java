/*
 * Holds a single string with a plain getter and setter and no checks.
 */
package com.sap.mobi.document.models;

public class DeletedDocInfo {

    private String deleteDoc;

    public String getDeleteDoc() {
        return deleteDoc;
    }

    public void setDeleteDoc(String deleteDoc) {
        this.deleteDoc = deleteDoc;
    }

}
