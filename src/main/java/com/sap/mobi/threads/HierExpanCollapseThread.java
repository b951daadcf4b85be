/*
 * Toggles whether one hierarchy node of a table is recorded as expanded, then asks the UI to
 * redraw, all on a worker thread. The state lives in the application-wide map from MobiContext,
 * keyed first by table path and then by the cell's pidtree. A node with no entry gets a new
 * record, and a node that already has one loses it, so two calls for the same node cancel out.
 * After the map is written back, the adapter is refreshed and the handler receives message 1
 * carrying the TableView.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.biviewer.TableAdapter;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.HCellAttributes;
import com.sap.mobi.data.model.HierExpandObject;
import com.sap.mobi.data.model.Table;

import java.util.ArrayList;
import java.util.HashMap;

public class HierExpanCollapseThread extends Thread {

	Handler handler;
	Table table;
	Context context;
	HCellAttributes hCellAttributes;
	TableAdapter tableAdapter;
	String docId, mid, sidRef;
	int repId, blockId, actionType;
	TableView view;

	public HierExpanCollapseThread(TableView view, Handler handler, Table table,
			Context context, HCellAttributes hCellAttributes,
			TableAdapter tableAdapter, String docId, int repId, int blockId,
			String mid, String sidRef, int actionType) {
		this.handler = handler;
		this.table = table;
		this.context = context;
		this.hCellAttributes = hCellAttributes;
		this.tableAdapter = tableAdapter;
		this.docId = docId;
		this.repId = repId;
		this.blockId = blockId;
		this.mid = mid;
		this.sidRef = sidRef;
		this.actionType = actionType;
		this.view = view;
	}

	@Override
	public void run() {
		super.run();
		HashMap<String, HashMap<String, HierExpandObject>> hierMap = ((MobiContext) (context
				.getApplicationContext())).getHierMap();
		HashMap<String, HierExpandObject> map;
		// No entry yet for this table path, so a fresh inner map is built holding only this node's
		// record.
		if (hierMap.get(table.getPath()) == null) {
			ArrayList<String> list = new ArrayList<String>();
			HierExpandObject object = new HierExpandObject();
			object.setDocId(docId);
			object.setRepId(repId);
			object.setBlockId(blockId);
			object.setMid(mid);
			object.setSidRef(sidRef);
			object.setActionType(actionType);
			// The record's value list starts with the clicked cell's mid, while setMid above
			// stores the mid passed to the constructor.
			list.add(hCellAttributes.getMid());
			object.setValues(list);
			map = new HashMap<String, HierExpandObject>();
			map.put(hCellAttributes.getPidtree(), object);
		} else {
			map = hierMap.get(table.getPath());
			if (!map.containsKey(hCellAttributes.getPidtree())) {
				ArrayList<String> list = new ArrayList<String>();
				HierExpandObject object = new HierExpandObject();
				object.setDocId(docId);
				object.setRepId(repId);
				object.setBlockId(blockId);
				object.setMid(mid);
				object.setSidRef(sidRef);
				object.setActionType(actionType);
				list.add(hCellAttributes.getMid());
				object.setValues(list);
				map.put(hCellAttributes.getPidtree(), object);
			} else {
				// The pidtree is already recorded, so this call toggles it off by dropping the
				// entry.
				map.remove(hCellAttributes.getPidtree());
			}
		}
		// The inner map is put back under the path in every branch, so a newly built map is seen
		// by later toggles on the same table.
		hierMap.put(table.getPath(), map);
		((MobiContext) (context.getApplicationContext())).setHierMap(hierMap);
		tableAdapter.refreshtable();
		Message message = new Message();
		message.what = 1;
		message.obj = view;
		handler.sendMessage(message);
	}

}
