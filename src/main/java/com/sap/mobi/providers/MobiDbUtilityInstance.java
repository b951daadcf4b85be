/*
 * Holds per-document view state for an opened report: flags for drill, filter, sort, prompts,
 * hierarchy and origin, plus maps of instance titles, times, document ids and prompt values. Plain
 * setters and getters expose the fields, and the collection getters hand out the stored objects
 * themselves, so callers that modify them change this holder's state. The SQLite handler is
 * handled differently: setting it renames the handler's database file aside with a suffix built
 * from the open document stack size, and getting it renames that file back. The two calls
 * therefore have to see the same stack size for the file to be found.
 */
package com.sap.mobi.providers;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.document.models.CategoryInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobiDbUtilityInstance {

	private boolean isDrilled = false;
	private boolean isDocDrilledOnce = false;
	private boolean isDocFilteredOnce = false;
	private boolean isInstance = false;
	private boolean isFiltered = false;
	private boolean isROO = false;
	private boolean isOnlineDocROO = false;
	private boolean isSnapShotArtifact = false;
	private boolean hasPrompts = false;
	private boolean addToHome = false;
	private boolean isEmail = false;
	private boolean isSort = false;
	private boolean isPvInstance = false;
	private boolean isDocFromOffline = false;
	private String instanceId = null;
	/**
	 * Entries are added by whoever calls getInstanceDocId, because this class only exposes or
	 * replaces the map.
	 */
	private HashMap<String, String> instanceDocId = new HashMap<String, String>();
	private List<String> docDownloadedFromGeo = new ArrayList<String>();
	private boolean isSample = false;
	private boolean arePromptsApplied = false;
	private boolean isHierarchyEnabled = false;
	private boolean isHierarchyEnabledOnce = false;
	/**
	 * Starts null, unlike the other collections, so callers of getToBeDeleted must handle a
	 * missing list.
	 */
	private ArrayList<CategoryInfo> toBeDeleted = null;
	private HashMap<String, String> instanceTitles = new HashMap<String, String>();
	private HashMap<String, String> instanceTimes = new HashMap<String, String>();
	private boolean isDocRefreshedOnce = false;
	private HashMap<String, ArrayList<PromptValue>> prompts = new HashMap<String, ArrayList<PromptValue>>();

	public List<String> getDocDownloadedFromGeo() {
		return docDownloadedFromGeo;
	}

	public HashMap<String, String> getInstanceDocId() {
		return instanceDocId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public HashMap<String, String> getInstanceTimes() {
		return instanceTimes;
	}

	public HashMap<String, String> getInstanceTitles() {
		return instanceTitles;
	}

	public HashMap<String, ArrayList<PromptValue>> getPrompts() {
		return prompts;
	}


	/**
	 * Paired with an on-disk file whose name alternates between the handler's database name and a
	 * parked name, depending on whether set or get was called last.
	 */
	private SQLiteDBHandler sqliteDbHandler;

	public SQLiteDBHandler getSqliteDbHandler(Context appContext) {
		if(sqliteDbHandler != null) {
			String dbName = sqliteDbHandler.getDatabaseName();
			// For example, a database named reports.db with three documents on the open stack
			// looks for reports.db_3.openDocTmp; if the stack size changed since the set call, the
			// parked file is not found and nothing is renamed.
			File db = new File(dbName + '_' + ((MobiContext)appContext).sizeOfOpenDocStack() + ".openDocTmp");
			// Moves the parked file back under its database name before the handler is returned,
			// so the handler's file is at the path it names; renameTo's boolean result is not
			// checked.
			if (db.exists())
				db.renameTo(new File(dbName));
		}
		// Returns the handler even when no rename happened, and null if none was ever set.
		return sqliteDbHandler;
	}

	public ArrayList<CategoryInfo> getToBeDeleted() {
		return toBeDeleted;
	}

	public boolean isAddToHome() {
		return addToHome;
	}

	public boolean isArePromptsApplied() {
		return arePromptsApplied;
	}

	public boolean isDocDrilledOnce() {
		return isDocDrilledOnce;
	}

	public boolean isDocFilteredOnce() {
		return isDocFilteredOnce;
	}

	public boolean isDocFromOffline() {
		return isDocFromOffline;
	}

	public boolean isDocRefreshedOnce() {
		return isDocRefreshedOnce;
	}

	public boolean isDrilled() {
		return isDrilled;
	}

	public boolean isEmail() {
		return isEmail;
	}

	public boolean isFiltered() {
		return isFiltered;
	}

	public boolean isHasPrompts() {
		return hasPrompts;
	}

	public boolean isHierarchyEnabled() {
		return isHierarchyEnabled;
	}

	public boolean isHierarchyEnabledOnce() {
		return isHierarchyEnabledOnce;
	}

	public boolean isInstance() {
		return isInstance;
	}

	public boolean isOnlineDocROO() {
		return isOnlineDocROO;
	}

	public boolean isPvInstance() {
		return isPvInstance;
	}

	public boolean isROO() {
		return isROO;
	}

	public boolean isSample() {
		return isSample;
	}

	public boolean isSnapShotArtifact() {
		return isSnapShotArtifact;
	}

	public boolean isSort() {
		return isSort;
	}

	public void setAddToHome(boolean addToHome) {
		this.addToHome = addToHome;
	}

	public void setArePromptsApplied(boolean arePromptsApplied) {
		this.arePromptsApplied = arePromptsApplied;
	}

	public void setDocDownloadedFromGeo(List<String> docDownloadedFromGeo) {
		this.docDownloadedFromGeo = docDownloadedFromGeo;
	}

	public void setDocDrilledOnce(boolean isDocDrilledOnce) {
		this.isDocDrilledOnce = isDocDrilledOnce;
	}

	public void setDocFilteredOnce(boolean isDocFilteredOnce) {
		this.isDocFilteredOnce = isDocFilteredOnce;
	}

	public void setDocFromOffline(boolean isDocFromOffline) {
		this.isDocFromOffline = isDocFromOffline;
	}

	public void setDocRefreshedOnce(boolean isDocRefreshedOnce) {
		this.isDocRefreshedOnce = isDocRefreshedOnce;
	}

	public void setDrilled(boolean isDrilled) {
		this.isDrilled = isDrilled;
	}

	public void setEmail(boolean isEmail) {
		this.isEmail = isEmail;
	}

	public void setFiltered(boolean isFiltered) {
		this.isFiltered = isFiltered;
	}

	public void setHasPrompts(boolean hasPrompts) {
		this.hasPrompts = hasPrompts;
	}

	public void setHierarchyEnabled(boolean isHierarchyEnabled) {
		this.isHierarchyEnabled = isHierarchyEnabled;
	}

	public void setHierarchyEnabledOnce(boolean isHierarchyEnabledOnce) {
		this.isHierarchyEnabledOnce = isHierarchyEnabledOnce;
	}

	public void setInstance(boolean isInstance) {
		this.isInstance = isInstance;
	}

	/**
	 * Replaces the map reference rather than copying entries, so later changes to the passed map
	 * show up through getInstanceDocId.
	 */
	public void setInstanceDocId(HashMap<String, String> instanceDocId) {
		this.instanceDocId = instanceDocId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setInstanceTimes(HashMap<String, String> instanceTimes) {
		this.instanceTimes = instanceTimes;
	}

	public void setInstanceTitles(HashMap<String, String> instanceTitles) {
		this.instanceTitles = instanceTitles;
	}

	public void setOnlineDocROO(boolean isOnlineDocROO) {
		this.isOnlineDocROO = isOnlineDocROO;
	}

	/**
	 * Same as the other collection setters: the passed map itself is kept, not a copy.
	 */
	public void setPrompts(HashMap<String, ArrayList<PromptValue>> prompts) {
		this.prompts = prompts;
	}

	public void setPvInstance(boolean isPvInstance) {
		this.isPvInstance = isPvInstance;
	}

	public void setROO(boolean isROO) {
		this.isROO = isROO;
	}

	public void setSample(boolean isSample) {
		this.isSample = isSample;
	}

	public void setSnapShotArtifact(boolean isSnapShotArtifact) {
		this.isSnapShotArtifact = isSnapShotArtifact;
	}

	public void setSort(boolean isSort) {
		this.isSort = isSort;
	}

	public void setSqliteDbHandler(SQLiteDBHandler sqliteDbHandler, Context appContext) {
		if(sqliteDbHandler != null) {
			String dbName = sqliteDbHandler.getDatabaseName();
			// Only an existing file is moved; a handler whose database file does not exist is
			// stored without any rename.
			File db = new File(dbName);
			// Parks the current file under the stack-size suffix, for example reports.db becomes
			// reports.db_2.openDocTmp when two documents are on the stack.
			if (db.exists())
				db.renameTo(new File(dbName + '_' + ((MobiContext)appContext).sizeOfOpenDocStack() + ".openDocTmp"));
		}
		// Stored even when null, which clears the handler without touching any file.
		this.sqliteDbHandler = sqliteDbHandler;
	}

	public void setToBeDeleted(ArrayList<CategoryInfo> toBeDeleted) {
		this.toBeDeleted = toBeDeleted;
	}

}
