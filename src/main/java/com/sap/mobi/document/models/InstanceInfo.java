/*
 * Pairs a document id with an instance id and an instance time. The constructor sets all three,
 * and setters can later replace each one. The time is a boxed Double, so it can be null. The
 * fields are package-private and can be read or written directly by classes in this package.
 */
package com.sap.mobi.document.models;

public class InstanceInfo {

    String docId;

    String instanceId;

    Double instanceTime;

    public InstanceInfo(String docId, String insID, Double insTime) {
        this.docId = docId;
        this.instanceId = insID;
        this.instanceTime = insTime;
    }

    public String getDocId() {
        return docId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Double getInstanceTime() {
        return instanceTime;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setInstanceTime(Double time) {
        this.instanceTime = time;
    }
}
