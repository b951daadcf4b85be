package com.sap.mobi.utils;

import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.providers.MobiDbHelper;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;

import java.util.ArrayList;

/**
 * The Class MobiSearchProvider.
 */
public class MobiSearchProvider {
	
	/** The mContext. */
	private Context mContext = null;
	
	/** The search string. */
	private String searchString = null;
	
	/** The search context. */
	private String searchContext = null;
	
	/** The db helper. */
	private MobiDbHelper dbHelper = null;
	
	/**
	 * Initialize MobiSearchProvider with context and search string to look for
	 * and context of search
	 * 
	 * @param mContext the m context
	 * @param searchString the search string
	 * @param searchContext the search context
	 */
	public MobiSearchProvider(Context mContext,String searchString,String searchContext){
		this.mContext = mContext;
		this.searchString = searchString;
		this.searchContext = searchContext;
		// The application context must be a MobiContext, or this cast throws.
		this.dbHelper = ( (MobiContext)mContext.getApplicationContext() ).getMobiDbHelper();
	}
	
	/**
	 * Search in local db the given search string for the search context
	 * in context of current session
	 * 
	 * @return the array list
	 */
	public ArrayList<DocumentDetail> searchInLocalDB(){
		 ArrayList<DocumentDetail>  docDetail = new ArrayList<DocumentDetail>();
		 // searchContext must not be null. Only "OfflineContent" searches the offline documents;
		 // any other value searches the server documents.
		 if (this.searchContext.equals("OfflineContent")){
			
			 /* Search the offline docs of the current connection */
			OfflineDocsTableAdapter offlineDocAdp = new OfflineDocsTableAdapter(this.mContext);
			// Offline results are limited to the current connection's id.
			long connDtlId = ((MobiContext)this.mContext.getApplicationContext()).getConnDtl().getId();
			Cursor cursor = offlineDocAdp.serachDocumentNamesConnId(this.searchString,connDtlId);
			// If the cursor is null, the empty list is returned, so the result is never null.
			if (cursor != null){
				docDetail = MobiDbUtility.composeDocumentDetail(cursor, mContext);
				cursor.close();
			}
			offlineDocAdp.close();
			
		 }else{
			 /* Search the server docs */
			 ServerDocsTableAdapter docsAdp = new ServerDocsTableAdapter(this.mContext);
			Cursor c =  docsAdp.serachDocumentNames(this.searchString); 
			if (c != null){
				docDetail = MobiDbUtility.composeDocumentDetail(c,mContext);
				c.close();
			}
			docsAdp.close();
		 }
		 
		return docDetail;
	 }

}
