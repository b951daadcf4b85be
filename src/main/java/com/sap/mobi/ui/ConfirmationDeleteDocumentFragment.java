/*
 * Shows a confirmation dialog naming an offline document and deletes it on confirm.
 * deleteDocuments removes its cached instance files, its database or snapshot folders, its
 * database rows, its notifications and its entry in the document observable. It returns false on
 * any exception. On success doPositiveClick fires the delete event, drops cached prompts, shows a
 * toast and opens HomeActionBarActivity; on failure it shows only a failure toast.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.notifications.NotificationAlertTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

import java.io.File;

/**
 * This class loads the confirmation dialog shown before an offline
 * document is deleted
 */
public class ConfirmationDeleteDocumentFragment extends DialogFragment {

	
	private int title;
	private AlertDialog alrtDlg;
	private String documentId;
	private String TAG = null;
	private SDMLogger sdmLogger;
	private String docName = null;
    /**
     * Picks the database name in deleteDocuments: 7 removes only docId.encr, 1 uses plain docId,
     * any other value uses docId.encr.
     */
    private int docType;
	/**
	 * When true, deleteDocuments also empties the snapshot folders and removes the snapshot
	 * operation rows.
	 */
	private boolean isSnapShotArtifact;
    
	
	/**
	 * constructor
	 */
	public ConfirmationDeleteDocumentFragment(int headerTitle,
			String docId,int docType,boolean isSnapShotArtifact) {
		this.documentId = docId;
		title = headerTitle;
		this.docType = docType;
		this.isSnapShotArtifact = isSnapShotArtifact;
	}	
	
	/**
	 * Method creates a dialog asking the user to confirm deletion
	 * of the document
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		ContextThemeWrapper dialogContext = null;
		if(UIUtility.isGingerBread()) {	
			dialogContext = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		} else {
			dialogContext = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);	
		}
		
		AlertDialog.Builder alBuilder = new AlertDialog.Builder(dialogContext);
		LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_layout, null);
			
		TextView header=(TextView)layout.findViewById(R.id.header_text);
		header.setText(title);
		
		TextView body=(TextView)layout.findViewById(R.id.body_text);
		body.setText(R.string.confirm_delete_document);
		
		// The result is used without a null check, so the document must already be stored offline
		// for this id.
		DocumentDetail doc = MobiDbUtility.readOfflineDocsByDocId(
    			getActivity().getApplicationContext(), documentId);
		if(doc.getName() != null) {
			docName = doc.getName();
		}
		body.append(" " + docName + "?");
		
		TAG = getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG, "ConfirmationDeleteDocumentFragment started");
		
		Button pos = (Button) layout.findViewById(R.id.pos); // exit = yes
		pos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPositiveClick();
			}
		});

		/* Cancel button click */
		Button neg = (Button) layout.findViewById(R.id.neg); // back = No
		neg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doNegativeClick();

			}
		});
		
	    alBuilder.setView(layout);
	    alrtDlg = alBuilder.create();
		alrtDlg.setCanceledOnTouchOutside(false);
	    return alrtDlg;
	}
	
	
	
	/**
	 * dismiss the dialog
	 */
	public void doNegativeClick() {
		sdmLogger.i(TAG, "Delete canceled");
		this.getDialog().dismiss();
	}

	/**
	 * method called when the delete button is selected
	 */
	public void doPositiveClick() {
		boolean isDeleteSuccess = false;
		DocumentDetail doc = MobiDbUtility.readOfflineDocsByDocId(
    			getActivity().getApplicationContext(), documentId);
		// The record is read again only for its parent id, which is used solely for the snapshot
		// cleanup.
		isDeleteSuccess = deleteDocuments(documentId,isSnapShotArtifact,doc.getParent());
		
		sdmLogger.i(TAG, "QuickAction: Delete offline document with docId="+documentId);
		if(isDeleteSuccess) {
			// A failure to fire the event is only logged, so the toast and navigation still follow
			// a successful delete.
			try{
				((MobiContext) getActivity().getApplicationContext())
						.fireConnectionDeleteEvent(((MobiContext) getActivity().getApplicationContext())
								.getConnDtl().getId(), documentId);
			}catch(Exception e){
			sdmLogger.e(TAG, e.getLocalizedMessage());
			}
		
			if (MobiDbUtility.getPrompts().containsKey(documentId)) {
				MobiDbUtility.getPrompts().remove(documentId);
			}
			
			Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.doc_delete),
					Toast.LENGTH_SHORT).show();
			sdmLogger.i(TAG, "Document deleted Successfully");
			Intent intent= new Intent(getActivity(),HomeActionBarActivity.class);
			intent.putExtra("is_sample_home", false);
			getActivity().startActivity(intent);
		} else {
			
			
			Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.doc_delete_fail),
					Toast.LENGTH_SHORT).show();
			
		}
		
		this.getDialog().dismiss();
		
		
		
	}

	public boolean deleteDocuments(String docId,boolean isSnapShot,String parent) {

		boolean isSuccess = false;

		try {

			long connId = ((MobiContext) getActivity().getApplicationContext()).getConnDtl().getId();

			// Every path sits under the parent of getDatabasePath(docId) plus the connection id;
			// with connId 5 and docId D1 this folder is <databases>/5/offline/instance.
			File delFolder = new File(getActivity().getDatabasePath(docId).getParent() + "/" + connId + "/offline/instance");
			if (delFolder.exists()) {
				File[] oldCaches = delFolder.listFiles();
				for (File oldCache : oldCaches) {
					// Matching uses contains, so every cache file whose name includes the id
					// anywhere is deleted.
					if (oldCache.getName().contains(docId)) {
						oldCache.delete();
					}
				}
			}
			
			// For type 7 no SQLiteDBParsing is opened; only the .encr database is dropped.
			if(docType == 7){
				String dbName = new File(getActivity().getDatabasePath(docId).getParent() + "/" + connId + "/offline").getAbsolutePath() + "/" + docId + ".encr";
     			getActivity().deleteDatabase(dbName);					     		
			}else{
				SQLiteDBParsing sqLiteDBParsing = new SQLiteDBParsing(getActivity().getApplicationContext(), docId);
				SQLiteDBHandler sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
				File file = new File(getActivity().getDatabasePath(docId).getParent() + "/" + connId + "/offline");
				// With connId 5 and docId D1 this gives <databases>/5/offline/D1 for type 1 and
				// <databases>/5/offline/D1.encr otherwise.
				String dbName = (docType == 1) ? file.getAbsolutePath() + "/" + docId : file.getAbsolutePath() + "/" + docId + ".encr";
				
				// For snapshots dbName is redirected to the snapshot/docId folder, whose files are
				// deleted first; the parent's snapshot folder is emptied and removed as well.
				if(isSnapShot){
					dbName = new File(getActivity().getDatabasePath(docId).getParent() + "/" + connId + "/snapshot").getAbsolutePath() + "/" + docId;

					File dir = new File(dbName);
		    		
		    		if(dir.isDirectory()){
		    			String[] children = dir.list();
		    			for (int i = 0; i < children.length; i++) { 
		    				new File(dir, children[i]).delete();
		    			}
		    		}
		    		
					String parentDbName = new File(getActivity().getDatabasePath(docId).getParent() + "/" + connId + "/snapshot").getAbsolutePath() + "/" + parent;
					File dirt = new File(parentDbName);
					
					if(dirt.isDirectory()){
		    			String[] children = dirt.list();
		    			for (int i = 0; i < children.length; i++) { 
		    				new File(dirt, children[i]).delete();
		    			}
		    			
		    			getActivity().deleteDatabase(parentDbName);
					}
					
				}
				
				// The handler is closed and reset only after the file is gone, in the same order
				// for plain and snapshot documents.
				getActivity().deleteDatabase(dbName);
				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
			}
			
			
			// The two offline-table helpers get the id wrapped in single quotes, while
			// deleteSnapshotOperations gets it bare along with connId.
			MobiDbUtility.deleteOfflineDoc(getActivity(), "'" + docId + "'");
			MobiDbUtility.deleteInstanceDocsByDocId(getActivity(), "'" + docId + "'");
			if(isSnapShot){
				MobiDbUtility.deleteSnapshotOperations(getActivity(), docId, connId);
			}
			NotificationAlertTableAdapter notificationAlertTableAdapter = new NotificationAlertTableAdapter(
					getActivity().getApplicationContext());
			notificationAlertTableAdapter.deleteNotificationForDocument(docId);

			DocumentStatusChangeObservable documentObservable = ((MobiContext) getActivity().getApplicationContext()).getDocObservable();
			// When no observable is set the map step is skipped.
			if (documentObservable != null) {
				documentObservable.deleteDocFromMap(docId);
			}

			isSuccess = true;

		} catch (Exception ex) {
			// Any exception reports failure, but steps done before it stay done, since nothing is
			// rolled back.
			isSuccess = false;

		}
		return isSuccess;
	}
}
