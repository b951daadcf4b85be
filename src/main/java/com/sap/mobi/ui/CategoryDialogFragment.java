/*
 * Shows a small dialog for renaming one category. It is built with the category, its position in a
 * CategoriesListDialogFragment's list and the connection id. In edit mode, done trims the name,
 * skips empty or unchanged names, and rejects names already used by a top-level category of the
 * connection. An accepted name is written with MobiDbUtility.updateCategory, the app is marked for
 * sync, and the list dialog replaces and re-sorts its entry. Done closes the dialog after the
 * update step in every case.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;

public class CategoryDialogFragment extends DialogFragment {
	
    /**
     * Rebuilt in onCreateDialog from the package and class name.
     */
    private String TAG = "CategoriesDialogFragment";
    SDMLogger logger;
	private FragmentActivity fragmentactivity;
    protected CustomProgressDialogFragment progressDialog;
    private EditText categoryName;
    private boolean isEdit = false;
    private long connid;
    /**
     * Renamed in place. The same object is passed back to the list dialog, so the list sees the
     * new name.
     */
    private CategoryInfo categoryObj = null;
    private CategoryInfo newCategory = null;
    private String docCUID = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Gets refreshAfterCreationOrUpdation after a successful rename.
     */
    private CategoriesListDialogFragment catListDialog = null;
    /**
     * Index of categoryObj in the list dialog's catList, passed on unchanged to the refresh.
     */
    private int listPosition=-1;
    
    public CategoryDialogFragment() {
    }

    /**
     * All state comes from this constructor. The no-argument form leaves it null, which is why a
     * restored instance dismisses itself in onCreate.
     */
    public CategoryDialogFragment(FragmentActivity fragmentactivity, boolean isEdit,
                                  CategoryInfo categoryObj, String docCUID, long connid,
                                  CategoriesListDialogFragment catListDialog,int listPosition) {
    	this.fragmentactivity = fragmentactivity;
    	this.isEdit = isEdit;
    	this.categoryObj = categoryObj;
    	this.docCUID = docCUID;
    	this.connid = connid;
		this.catListDialog = catListDialog;
    	this.listPosition = listPosition;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields are set only by the constructor, so a dialog restored from saved state
		// dismisses itself instead of showing again.
		if (savedInstanceState != null) {
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        TAG = getActivity().getPackageName() + "." +  this.getClass().getName() + " :::: ";
        logger = SDMLogger.getInstance(getActivity());
        logger.i(TAG, "CategoryListDialog started ..");
		ContextThemeWrapper ctw = null;
		android.app.AlertDialog.Builder build = null;
		
 		// Gingerbread devices use the app's DialogTheme; all others use the Holo light dialog
 		// theme.
 		if(UIUtility.isGingerBread()) {
					ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		}
 		else {
			ctw = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}
		
 		 
 		build = new AlertDialog.Builder(ctw);
 	    LayoutInflater inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View dialogView = inflater.inflate(R.layout.category_edittext_layout, null);
        
		if(isEdit)
		{   TextView headerText = (TextView)dialogView.findViewById(R.id.categ_header_text);
			headerText.setText(fragmentactivity.getResources().getString(R.string.edit_category));
		}
		else{
			TextView headerText = (TextView)dialogView.findViewById(R.id.categ_header_text);
			headerText.setText(fragmentactivity.getResources().getString(R.string.create_new_category));
		}
		categoryName = (EditText) dialogView.findViewById(R.id.cat_edittext);
		// Pre-fills the current name and places the cursor after it. For "Sales", setSelection(5)
		// puts the cursor at the end.
		if(isEdit && categoryObj!=null){
			categoryName.setText(categoryObj.getName());
			categoryName.setSelection(categoryObj.getName().length());
		}
         
         Button doneButton = (Button)dialogView.findViewById(R.id.categ_done);
         Button cancelButton = (Button)dialogView.findViewById(R.id.categ_cancel);
         
         doneButton.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Updates only in edit mode with a category loaded, then closes. A
					// duplicate-name error dialog is a separate fragment, so it stays on screen
					// after this dialog closes.
					if(isEdit && categoryObj != null){
						updateCaetgory();
					}
					handleCancel();
				}				
         });
         cancelButton.setOnClickListener(new View.OnClickListener(){
             @Override
             public void onClick(View v){
            	 handleCancel();
             }
         });    
        
           	             	
            build.setView(dialogView);
	     	// Returns the dialog unshown, because the DialogFragment shows it. Unlike the list
	     	// dialog, it applies no tablet sizing.
	     	final android.app.AlertDialog categoryDialog =  build.create();
	     	categoryDialog.setCanceledOnTouchOutside(false);
	     	return categoryDialog;
	    }
	
	private void handleCancel()
    {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog=null;
		}
        this.getDialog().dismiss();
	}
	
	   /**
	    * Unlike the list dialog's check, it counts only top-level categories (Parent is NULL),
	    * filtered the same way on the four flags. The name match is exact and case-sensitive.
	    */
	   private boolean isCategoryExists(String categoryName)
	   {
		   boolean isExists = false;
		   String selection = "ConnectionId= ?" +
					" AND Mobile!= ? AND Secure!= ? AND featured!= ? AND MobileDesign!= ? AND Parent is NULL";

				String orderBy = "Name ASC";
				String[] whereArgs = new String[] {String.valueOf(connid),String.valueOf(1),String.valueOf(1),String.valueOf(1),String.valueOf(1)};

				ArrayList<CategoryInfo> categoryList = MobiDbUtility.readParentCategoryInfo(getActivity(), selection, orderBy, whereArgs);
				String newCategoryName = "";
				for (int i = 0; i < categoryList.size(); i++)
				{
					newCategoryName = categoryList.get(i).getName();
					if (categoryName.equals(newCategoryName))
					{
						isExists = true;
						break;
					}
				}
			return isExists;
	   }
	   /**
		 * @param msg shows the onscreen error message 
		 */
		private void showErrorDialog(String msg) {
			// A null message shows nothing. commitAllowingStateLoss lets the error dialog be added
			// after state is saved.
			if (msg != null) {
				
				FragmentTransaction ft = fragmentactivity
						.getSupportFragmentManager().beginTransaction();

				final ErrorDialogFragment errorDialogFrag = new ErrorDialogFragment(
						fragmentactivity, msg);
				ft.add(errorDialogFrag, "frag");
				ft.commitAllowingStateLoss();
				

			}
		}
		private void updateCaetgory()
		{
			String updatedCategoryName =categoryName.getText().toString().trim(); 
			// A blank name such as "  " trims to length 0. That name, or an unchanged one, leaves
			// everything untouched and shows no error.
			if(updatedCategoryName.length() > 0 && !(categoryObj.getName().equals(updatedCategoryName))){
				boolean isCategoryExists = isCategoryExists(updatedCategoryName); 
				if(isCategoryExists){
					showErrorDialog(fragmentactivity.getResources().getString(R.string.category_exist_message));
				}
				else
				{
					categoryObj.setName(updatedCategoryName);
					MobiDbUtility.updateCategory(fragmentactivity, categoryObj, connid);
					((MobiContext)getActivity().getApplicationContext()).setSyncRequired(true);
					catListDialog.refreshAfterCreationOrUpdation(listPosition, categoryObj);
				}	
			}
		}

		
		/**
		 * Only calls the superclass.
		 */
		public void onResume() {
			super.onResume();
	}	
}
