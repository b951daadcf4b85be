/*
 * Carries one document's listing, URL, snapshot and instance details as a mutable bean. Most
 * setters store values unchanged, with a few exceptions. The canvas setters parse strings into
 * longs. setFlashVars ignores null. setCatId splits a comma-separated string into the catIds list,
 * adding to what is already there. isDownloadable is the only derived check, based on the type
 * code.
 */
package com.sap.mobi.document.models;

import java.util.ArrayList;
import java.util.List;

public class DocumentDetail {

    /**
     * The getter returns this same array, not a copy, so changing its bytes changes this object's
     * thumbnail.
     */
    byte[] thumbNail;

    private String createdAt;

    private String keywords;

    private String downloadedAt;

    private String desc;

    private String docType;

    /**
     * updateAt is boxed, so it is null until set.
     */
    private Double updateAt;

    private String name;

    private String owner;

    private String id;

    boolean secure;

    /**
     * type is boxed and starts null, and isDownloadable unboxes it. setType must therefore receive
     * a non-null value before that check runs, or a NullPointerException is thrown.
     */
    private Integer type;

    private String inboxDocViewed;

    private long canvasHeight;

    private String sender;

    private long canvasWidth;

    private String openDocURL;

    private String hyperlinkURL;

    private String wsURL;

    private String flashVars = null;

    private String errorMessage;

    /**
     * A ttlInfo of -1 is the value held until setTtlInfo is called.
     */
    private int ttlInfo = -1;

    private String instanceId;

    /**
     * Starts empty, and setCatId only ever appends to it; no method here removes ids.
     */
    private List<Integer> catIds = new ArrayList<Integer>();

    /**
     * To identify document is of snapshot type or not to check diff b/w
     * snapshot and other docs.
     */
    private boolean isSnapshotArtifact = false;

    /**
     * Parent unique id of the snapshot artifact.
     */
    private String snapshotParentUniqueId = null;

    /**
     * Had to request for update of snapshot document from server.
     */
    private boolean isUpdateSnapshotRequest = false;

    private String iid;

    /**
     * Temporary for storing snapshot parent unique id of instance for
     * performing actions on instance view.
     */

    private String instanceSnapshotParentUniqueId = null;

    /**
     * Store default report to be opened in snapshot for snapshot doc only.
     */
    private String snapshotDefaultRepotIndex = "1"; // Default value 1.

    /**
     * Store parent document name of snapshot.
     */
    private String snapshotParentDocName = null;
    
    private int reportIndex = 0;
    
    private boolean isSnapshotCreateFromInstance = false;
    
    private String parent;

    private String appVersionCode = null;
    
    String updateFlag;
    
    /**
     * action starts at -1 and status at 0, so those are the values returned until their setters
     * run.
     */
    private int action = -1;
    
    private int status = 0;
    
    private boolean isDocUpdated = false;
    
    
    private boolean isBackground = false;
    
    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public int getReportIndex() {
        return reportIndex;
    }
    
    public void setReportIndex(int reportIndex) {
        this.reportIndex = reportIndex;
    }
    
    public int getAction() {
        return action;
    }
    
    public void setAction(int action) {
        this.action = action;
    }
    
    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }
    
    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * This field is declared after its accessors, but it is still initialised to false when the
     * object is created.
     */
    private boolean isFavorite = false;

    public boolean isDocUpdated() {
        return isDocUpdated;
    }

    public void setDocUpdated(boolean isDocUpdated) {
        this.isDocUpdated = isDocUpdated;
    }

    public long getCanvasHeight() {
        return canvasHeight;
    }

    /**
     * The height is parsed from a string, so "768" stores 768. A null argument leaves the previous
     * value in place, and text that is not a whole number throws NumberFormatException.
     */
    public void setCanvasHeight(String canvasHeight) {
        if(canvasHeight != null){
            this.canvasHeight = Long.parseLong(canvasHeight);
        }
    }

    public long getCanvasWidth() {
        return canvasWidth;
    }

    /**
     * Same rules as setCanvasHeight: null is ignored and non-numeric text throws
     * NumberFormatException.
     */
    public void setCanvasWidth(String canvasWidth) {
        if(canvasWidth != null){
            this.canvasWidth = Long.parseLong(canvasWidth);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public String getDocType() {
        return docType;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Double updateAt) {
        this.updateAt = updateAt;
    }

    public byte[] getThumbNail() {
        return thumbNail;
    }

    public void setThumbNail(byte[] thumbNail) {
        this.thumbNail = thumbNail;
    }

    public void setDownloadedAt(String downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    public String getDownloadedAt() {
        return downloadedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setInboxDocViewed(String inboxDocViewed) {
        this.inboxDocViewed = inboxDocViewed;
    }

    public String getInboxDocViewed() {
        return inboxDocViewed;
    }

    public void setOpenDocURL(String openDocURL) {
        this.openDocURL = openDocURL;
    }

    public String getOpenDocURL() {
        return openDocURL;
    }

    public void setWSURL(String wsURL) {
        this.wsURL = wsURL;
    }

    public String getWSURL() {
        return wsURL;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * Only a type of 102 makes this false; any other non-null type counts as downloadable.
     */
    public boolean isDownloadable() {
        return this.type != 102;
    }

    /**
     * A null argument is skipped, so once flashVars is set it cannot be cleared back to null
     * through this setter.
     */
    public void setFlashVars(String flashVariable) {
        if (flashVariable != null)
            this.flashVars = flashVariable;
    }

    public String getFlashVars() {
        return this.flashVars;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isSecure() {
        return secure;
    }

    public int getTtlInfo() {
        return ttlInfo;
    }

    public void setTtlInfo(int ttlInfo) {
        this.ttlInfo = ttlInfo;
    }

    public void setHyperlinkURL(String hyperlinkURL) {
        this.hyperlinkURL = hyperlinkURL;
    }

    public String getHyperlinkURL() {
        return hyperlinkURL;
    }

    public void setErrorMessage(String msg) {
        this.errorMessage = msg;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * Splits on commas and appends each parsed id, so "3,7" adds 3 then 7. A second call adds to
     * the earlier ids rather than replacing them. Any part that is not a plain integer, such as "
     * 7" with a space, throws NumberFormatException, and the ids before it stay added.
     */
    public void setCatId(String catId) {
        if (catId != null) {
            String arrayId[] = catId.split(",");
            for (int i = 0; i < arrayId.length; i++) {
                this.catIds.add(Integer.parseInt(arrayId[i]));
            }
        }
    }

    /**
     * Returns the live list, so changes the caller makes to it change this object too.
     */
    public List<Integer> getCatIds() {
        return catIds;
    }

    public boolean isSnapshotArtifact() {
        return isSnapshotArtifact;
    }

    public void setSnapshotArtifact(boolean isSnapshotArtifact) {
        this.isSnapshotArtifact = isSnapshotArtifact;
    }

    public String getSnapshotParentUniqueId() {
        return snapshotParentUniqueId;
    }

    public void setSnapshotParentUniqueId(String snapshotParentUniqueId) {
        this.snapshotParentUniqueId = snapshotParentUniqueId;
    }

    public boolean isUpdateSnapshotRequest() {
        return isUpdateSnapshotRequest;
    }

    public void setUpdateSnapshotRequest(boolean isUpdateSnapshotRequest) {
        this.isUpdateSnapshotRequest = isUpdateSnapshotRequest;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getInstanceSnapshotParentUniqueId() {
        return instanceSnapshotParentUniqueId;
    }

    public void setInstanceSnapshotParentUniqueId(String instanceSnapshotParentUniqueId) {
        this.instanceSnapshotParentUniqueId = instanceSnapshotParentUniqueId;
    }

    public String getSnapshotDefaultRepotIndex() {
        return snapshotDefaultRepotIndex;
    }

    public void setSnapshotDefaultRepotIndex(String snapshotDefaultRepotIndex) {
        this.snapshotDefaultRepotIndex = snapshotDefaultRepotIndex;
    }

    public String getSnapshotParentDocName() {
        return snapshotParentDocName;
    }

    public void setSnapshotParentDocName(String snapshotParentDocName) {
        this.snapshotParentDocName = snapshotParentDocName;
    }
    
    public boolean isSnapshotCreateFromInstance() {
        return isSnapshotCreateFromInstance;
    }
    
    public void setSnapshotCreateFromInstance(boolean isSnapshotCreateFromInstance) {
        this.isSnapshotCreateFromInstance = isSnapshotCreateFromInstance;
    }
}
