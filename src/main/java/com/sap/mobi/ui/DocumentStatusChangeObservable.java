/*
 * Tracks the latest background operation status and action for each document id, and notifies
 * observers each time a status is reported. setDocOperationStatus adds or updates both maps
 * together, or drops the entry when the status is -1, then passes the DocumentDetail to observers.
 * The remaining methods query the maps or remove entries without notifying anyone.
 */
package com.sap.mobi.ui;

import com.sap.mobi.document.models.DocumentDetail;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class DocumentStatusChangeObservable extends Observable {

    /**
     * Both maps share the same keys, because every method that adds or removes a document changes
     * both.
     */
    private HashMap<String, Integer> backGroundDocOpStatus = null;
    private HashMap<String, Integer> backGroundDocOpAction = null;


    /**
     * initialize backGroundDocOpStatus and backGroundDocOpAction to track running document background operations.
     */
    public DocumentStatusChangeObservable() {
        backGroundDocOpStatus = new HashMap<String, Integer>();
        backGroundDocOpAction = new HashMap<String, Integer>();
    }

    public void clearCompletedDocs() {
        // Iterates over a copy so entries can be removed from the live maps during the loop
        // without a ConcurrentModificationException; only entries whose status is 100 are removed.
        Map<String, Integer> tempMap = new HashMap<String, Integer>(backGroundDocOpStatus);
        Set<String> set = tempMap.keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (getDocOperationStatus(key) == 100) {
                backGroundDocOpStatus.remove(key);
                backGroundDocOpAction.remove(key);
            }
        }
    }

    public void clearHashMap() {
        backGroundDocOpStatus.clear();
        backGroundDocOpAction.clear();
    }

    public void deleteDocFromMap(String docId) {
        backGroundDocOpStatus.remove(docId);
        backGroundDocOpAction.remove(docId);
    }

    /**
     * Counts documents that have a tracked status, or returns 0 if the map is null.
     */
    public int getDocCountInQueue() {
        int size = 0;
        if (backGroundDocOpStatus != null) {
            size = backGroundDocOpStatus.size();
        }
        return size;
    }

    /**
     * Returns null for ids that are not tracked.
     */
    public Integer getDocOperationAction(String id) {
         return backGroundDocOpAction.get(id);
    }


    public Integer getDocOperationStatus(String id) {
        return backGroundDocOpStatus.get(id);
    }

    public void setDocOperationStatus(DocumentDetail docDtl) {
        if (docDtl.getStatus() == -1) {
            backGroundDocOpStatus.remove(docDtl.getId());
            backGroundDocOpAction.remove(docDtl.getId());
        } else {
            backGroundDocOpStatus.put(docDtl.getId(), docDtl.getStatus());
            backGroundDocOpAction.put(docDtl.getId(), docDtl.getAction());
        }
        // setChanged must come before notifyObservers, or Observable skips the notification;
        // observers receive the DocumentDetail even when it was removed.
        setChanged();
        notifyObservers(docDtl);
    }

}
