/*
 * Represents one entry of a grouped grid: either a header or a normal entry, chosen by type. Each
 * entry holds a list of DocumentDetail objects. getDocCount derives its answer from the list size,
 * so adding documents through addDocDetail keeps it current.
 */
package com.sap.mobi.document.models;

import java.util.ArrayList;

public class GroupedGridViewItem {

    /**
     * These are the two values expected for type; setType stores any int without checking it
     * against them.
     */
    public static final int           TYPE_NORMAL = 0;

    public static final int           TYPE_HEADER = 1;

    private ArrayList<DocumentDetail> docDetailList;

    private String                    header;

    private int                       type;

    private int                       count;

    public GroupedGridViewItem() {
        count = 0;
        docDetailList = new ArrayList<DocumentDetail>();
        header = null;
    }

    public void addDocDetail(DocumentDetail docDetail) {
        docDetailList.add(docDetail);
    }

    /**
     * The count comes from the list's size each time, not from the value passed to setDocCount.
     */
    public int getDocCount() {
        return docDetailList.size();
    }

    public ArrayList<DocumentDetail> getDocDetailList() {
        return docDetailList;
    }

    public String getHeader() {
        return header;
    }

    public int getType() {
        return type;
    }

    public void setDocCount(int count) {
        this.count = count;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setType(int type) {
        this.type = type;
    }
}
