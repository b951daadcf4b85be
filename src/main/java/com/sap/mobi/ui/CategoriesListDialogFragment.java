/*
 * Shows the current connection's categories from the local database in a dialog, either to manage
 * them (isEdit) or to assign them to one document. The dialog has an inline row that switches
 * between a "create" entry (createLayout) and a text field (editLayout). The field's done button
 * checks the typed name, writes it through MobiDbUtility, marks MobiContext as needing sync, and
 * updates the in-memory catList and its CategoriesArrayAdapter. The adapter receives this
 * fragment, and CategoryDialogFragment calls back into its public refresh methods. The bottom done
 * button starts CategoriesSyncThread, and the result comes back through the handler. An instance
 * must be built with the argument constructor before it is shown, because onCreateDialog reads the
 * activity and document that constructor stores.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.DocsCategoryTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.threads.CategoriesSyncThread;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CategoriesListDialogFragment extends DialogFragment {
	
    /**
     * Replaced in onCreateDialog by the package name plus the class name, so log lines written
     * after the dialog is built carry the full prefix.
     */
    private String TAG = "CategoriesDialogFragment";
    SDMLogger logger;
	private FragmentActivity fragmentactivity;
	private Fragment fragment = null;
    LinearLayout createLayout;
    LinearLayout editLayout;
    protected CustomProgressDialogFragment progressDialog;
    /**
     * Chooses the mode: true means manage categories, false means assign categories to docDetail.
     * setCategoryDetailsForEdit switches it to true for the rest of the dialog's life.
     */
    private boolean isEdit = false;
    private ArrayList<CategoryInfo> catList = null;
    /**
     * Only read and written through isDocAssigned and setDocAssigned in this file.
     */
    private boolean isDocAssigned = false;
    private CategoriesArrayAdapter categoriesAdapter;
    private ListView categoriesList;
    private long connId;
    /**
     * Null when the no-argument constructor is used. In assign mode onCreateDialog calls
     * docDetail.getName(), so assign mode needs a document.
     */
    private final DocumentDetail docDetail;
    /**
     * The category currently being renamed in the inline row. Clicking the create row clears it,
     * so the next done press creates a category instead of updating one.
     */
    private CategoryInfo categoryObj = null;
    /**
     * Index in catList of the category being renamed. The default of -1 is the value
     * refreshAfterCreationOrUpdation treats as "append".
     */
    private int listPosition=-1;
    private SharedPreferences sharedPreferences = null;
	/**
	 * Comes from docDetail, or from setCategoryDetailsForEdit. createNewCategory links the new
	 * category to this id only when it is non-null.
	 */
	String docId;
	private Handler handler;
    
    public CategoriesListDialogFragment() {
    	this.docDetail = null;
    }

    /**
     * Stores the host activity, the fragment that may receive the document, the mode and the
     * document, then builds the handler that reacts to the sync result.
     */
    public CategoriesListDialogFragment(
			final FragmentActivity activity, Fragment fragment, boolean isEdit, DocumentDetail docDetail) {
    	this.fragmentactivity = activity;
    	this.fragment = fragment;
    	this.isEdit = isEdit;
    	this.docDetail = docDetail;
    	if(docDetail!=null)
    	{
    		docId = docDetail.getId();
    	}

		handler = new Handler() { // Receives the result posted by CategoriesSyncThread.
			// Runs on the thread that built the handler. It first releases any orientation lock on
			// the activity. It adds the document to home only for status 11 in assign mode, with a
			// document that MobiDbUtility.idDocDownloaded reports as not downloaded.
			public void handleMessage(Message msg) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				int status = msg.getData().getInt("loginstatus");
				if (status == 11 && !isEdit && docDetail !=null && !MobiDbUtility.idDocDownloaded(fragmentactivity, docDetail.getId()) ) {
					addDoctoHome();
				}
			}
		};
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The dialog fragment gets recreated when the activity is recreated,
            // so it is dismissed immediately.
            this.dismiss();
        }
        super.onCreate(savedInstanceState);
    }
    
    
	public void onResume() {
		super.onResume();
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built here rather than in the field initializer because getActivity() is only available
        // once the fragment is attached.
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

		final View dialogView = inflater.inflate(R.layout.manage_categories_layout, null);
        
		TextView headerText = (TextView)dialogView.findViewById(R.id.categ_header_text);
		TextView subHeaderText = (TextView)dialogView.findViewById(R.id.categ_sub_header_text);
		
		
		// Manage mode shows only the title. Assign mode also shows the document name as a
		// sub-header.
		if(isEdit)
		{ 
			headerText.setText(fragmentactivity.getResources().getString(R.string.manage_categories));
			subHeaderText.setVisibility(View.GONE);
		}
		else{
			headerText.setText(fragmentactivity.getResources().getString(R.string.assign_categories));
			subHeaderText.setVisibility(View.VISIBLE);
			subHeaderText.setText(docDetail.getName());
		}
				
		
		 // Exactly one of these two rows is visible at a time: the create entry or the editing
		 // field.
		 createLayout = (LinearLayout) dialogView.findViewById(R.id.category_create);
         editLayout = (LinearLayout) dialogView.findViewById(R.id.category_edit);        
        
         ImageButton  doneBtn = (ImageButton)editLayout.findViewById(R.id.edit_done_btn);
         // Updates when an existing category is loaded for editing, otherwise creates one.
         // Afterwards it always returns to the create row, even when validation showed an error
         // dialog.
         doneBtn.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				EditText catEditText = (EditText)editLayout.findViewById(R.id.cat_edittext);
					
				if(isEdit && categoryObj!=null)
				{
					updateCaetgory(catEditText);
				}
				else
				{
					//Code implementation for CREATE new Category
					createNewCategory(catEditText);
				}
				
				editLayout.setVisibility(View.GONE);
        		createLayout.setVisibility(View.VISIBLE);
			}
         });
         categoriesList = (ListView) dialogView.findViewById(R.id.categories_list);
        
         // Opens the text field for a new category. It clears categoryObj and sends a synthetic
         // ACTION_DOWN and ACTION_UP at (0,0), so the field behaves as if it had been tapped.
         createLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
				categoryObj = null;
				
				//Set the cursor focus ON edit text to enable the user to edit
				final EditText catText = (EditText)editLayout.findViewById(R.id.cat_edittext);
				catText.requestFocus();
				long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis();
                MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
                catText.dispatchTouchEvent(motionEvent);
                catText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
				catText.setText("");
			}
         });

         Button doneButton = (Button)dialogView.findViewById(R.id.categ_done);
         Button cancelButton = (Button)dialogView.findViewById(R.id.categ_cancel);
         
         // Starts the sync thread and dismisses the dialog right away, without waiting. Any later
         // add-to-home happens in the handler, which uses the activity captured by the
         // constructor.
         doneButton.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v){
				 			Thread thread = new CategoriesSyncThread(fragmentactivity,handler);
	            			thread.start();

							// On devices other than Honeycomb tablets, the target fragment is
							// looked up again by the "browse_tab" tag instead of using the one
							// passed to the constructor.
							if (!UIUtility.isHoneycombTablet(fragmentactivity)) {
								fragment = fragmentactivity
										.getSupportFragmentManager()
										.findFragmentByTag(
												"browse_tab");
							}
							if (!(isEdit)) {
								if(fragment!=null)
									{
									if(fragment.getClass().getName().equals(BrowseTabFragment.class.getName()))
									{
										if(docDetail != null)
										{
											MobiDbUtility.idDocDownloaded(fragmentactivity,docDetail.getId());
				            				}
									}
								}
							}							
							getDialog().dismiss();
                     }
         });
         cancelButton.setOnClickListener(new View.OnClickListener(){
             @Override
             public void onClick(View v){
            	 handleCancel();
             }
         });    
        
         // connId stays 0 when the application has no connection detail. It must be set before
         // readAllCategoriesFromDB, which filters on it.
         if (((MobiContext)fragmentactivity.getApplicationContext()).getConnDtl()!=null) {
             connId = ((MobiContext)fragmentactivity.getApplicationContext()).getConnDtl().getId();
         }
    	// Fills catList, which the adapter receives on the next lines, so the adapter is never
    	// given a null list.
    	readAllCategoriesFromDB();    
         	categoriesAdapter = new CategoriesArrayAdapter(fragmentactivity, isEdit, connId, this);
         	categoriesAdapter.setCategories(catList);
         	categoriesList.setAdapter(categoriesAdapter);
         	    	
            build.setView(dialogView);
	     	final android.app.AlertDialog categoryDialog =  build.show();
	     	// On Honeycomb tablets the window is sized from the display. Landscape uses 40% of the
	     	// width and 88% of the height, so a 1280x800 display gives 512x704. Portrait uses 60%
	     	// of each.
	     	if (UIUtility.isHoneycombTablet(getActivity())) {
					
					int width = UIUtility.getDeviceDisplayWidth(getActivity());
					int height = UIUtility.getDeviceDisplayHeight(getActivity(),false);
					if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
						width=width * 4 / 10;
						height=height * 88 / 100;
					}else if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
						width=width * 6 / 10;
						height=height * 6 / 10;
					}
					categoryDialog.getWindow().setLayout(width, height);
					
			}
	     	categoryDialog.setCanceledOnTouchOutside(false);
	     	// Keeps this fragment instance, with its constructor-set fields, across activity
	     	// recreation.
	     	setRetainInstance(true);
	     	return categoryDialog;
	    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Resizes with the same percentages as onCreateDialog, but uses the new orientation. For
		// example, an 800x1280 portrait display gives 480x768. Only Honeycomb tablets are resized.
		int width = UIUtility.getDeviceDisplayWidth(getActivity());
		int height = UIUtility.getDeviceDisplayHeight(getActivity(),false);

		if (UIUtility.isHoneycombTablet(getActivity())) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = width * 4 / 10;
				height = height * 88 / 100;

			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				width = width * 6 / 10;
				height = height * 6 / 10;
			}
			getDialog().getWindow().setLayout(width, height);
		}
	}
	 /**
	  * Adds docDetail to home only in assign mode. The target fragment's class name must equal
	  * BrowseTabFragment exactly, so a subclass would not match.
	  */
	 private void addDoctoHome() {
			if (!UIUtility.isHoneycombTablet(fragmentactivity)) {
				fragment = fragmentactivity
						.getSupportFragmentManager()
						.findFragmentByTag(
								"browse_tab");
			}
            if(!isEdit)
            {
            	if(fragment!=null)
				{
				if(fragment.getClass().getName().equals(BrowseTabFragment.class.getName()))
				{
					((BrowseTabFragment)fragment).addDocumentToHome(docDetail, connId);
				}
			}
            }
					
				}
		
	/**
	 * @param catEditText field holding the name of the new category
	 */
	private void createNewCategory(EditText catEditText)
	{
		// The trimmed name is used for both checks and for storage. The duplicate check runs
		// before the empty check, so an empty name still queries the database.
		String newCategory =catEditText.getText().toString().trim();
		boolean isCategoryExists = isCategoryExists(newCategory);
		// An empty name is reported first. Any other name that exactly equals an existing one,
		// with a case-sensitive comparison, gets the "exists" message.
		if(newCategory.equals("")){
				showErrorDialog(fragmentactivity.getResources().getString(R.string.category_empty_message));
			}else if(isCategoryExists){
			showErrorDialog(fragmentactivity.getResources().getString(R.string.category_exist_message));
			}
		else{
		    	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		    	// Local ids come from a counter in default preferences, starting at -994 and
		    	// incremented before use. The first category gets -993 and the next -992. The
		    	// counter is saved only after the insert calls have returned.
		    	int defaultPesonalCatId = sharedPreferences.getInt("DefaultPersonalCatId", -994);
		    	defaultPesonalCatId = defaultPesonalCatId + 1;
			
		    	CategoryInfo categoryObj = new CategoryInfo();
            	categoryObj.setId(defaultPesonalCatId);
        		categoryObj.setName(newCategory);
        		// The cuid is set to the name itself. refreshAfterCreationOrUpdation uses this
        		// value when marking the new category as selected.
        		categoryObj.setCuid(newCategory);
        		categoryObj.setParent(-1);
        		categoryObj.setToBeSynced(true);
        		categoryObj.setType(9);
        		categoryObj.setUpdateAt(String.valueOf(System.currentTimeMillis()));
        		MobiDbUtility.insertCategory(fragmentactivity, categoryObj, ((MobiContext) getActivity().getApplicationContext()).getConnDtl().getId());
        	
        		// The relationship row is written only when a document id is known.
        		if(docId!=null){
        			// if category open from document in home list
	    			MobiDbUtility.insertCategoryDocRelationshipForCategory(fragmentactivity, categoryObj,docId, true, 11  ,((MobiContext) getActivity().getApplicationContext()).getConnDtl().getId());
        		}
			
        		SharedPreferences.Editor editor = sharedPreferences.edit();
            	editor.putInt("DefaultPersonalCatId", defaultPesonalCatId);
            	editor.commit();
            	
        		((MobiContext)getActivity().getApplicationContext()).setSyncRequired(true);
            	// Position -1 makes the refresh append the new category and, in assign mode,
            	// select it.
            	refreshAfterCreationOrUpdation(-1 , categoryObj);
				} 
	}
	
	/**
	 * Closes any progress dialog first, then this dialog.
	 */
	private void handleCancel(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog=null;
		}
        this.getDialog().dismiss();
	}
	
	   /**
	    * Scans, in memory, the categories of the current connection that have none of Mobile,
	    * Secure, featured or MobileDesign equal to 1. It returns on the first exact,
	    * case-sensitive name match. The connection id is read from MobiContext, not from connId.
	    */
	   private boolean isCategoryExists(String categoryName)
	   {
		   boolean isExists = false;
		   String selection = "ConnectionId= ?" +
					" AND Mobile!= ? AND Secure!= ? AND featured!= ? AND MobileDesign!= ?";

				String orderBy = "Name ASC";
				String[] whereArgs = new String[] {String.valueOf(((MobiContext) getActivity().getApplicationContext()).getConnDtl().getId()),String.valueOf(1),String.valueOf(1),String.valueOf(1),String.valueOf(1)};

				ArrayList<CategoryInfo> categoryList = MobiDbUtility.readParentCategoryInfo(getActivity(), selection, orderBy, whereArgs);
				String existingName = "";
				for (int i = 0; i < categoryList.size(); i++)
				{
					existingName = categoryList.get(i).getName();
					if (categoryName.equals(existingName))
					{
						isExists = true;
						break;
					}
				}
			return isExists;
	   }
	   
			
	   /**
		 * Method used to read categories from local db.
		 */
		private void readAllCategoriesFromDB() {
			
			// Uses the same filter as isCategoryExists, and orders by Name in SQL. The result is
			// then sorted again by CategoryInfo's own ordering, which all the refresh methods also
			// use.
			String selection = "ConnectionId= ?" +
					" AND Mobile!= ? AND Secure!= ? AND featured!= ? AND MobileDesign!= ?";

			String orderBy = "Name ASC";
			String[] whereArgs = new String[] {String.valueOf(connId),String.valueOf(1),String.valueOf(1),String.valueOf(1),String.valueOf(1)};

			catList = MobiDbUtility.readParentCategoryInfo(getActivity(), selection, orderBy, whereArgs);
			Collections.sort(catList);
		}
	   /**
		 * @param msg shows the onscreen error message 
		 */
		private void showErrorDialog(String msg) {
			// A null message shows nothing. commitAllowingStateLoss lets the error dialog be added
			// even after the activity has saved its state.
			if (msg != null) {
				
				FragmentTransaction ft = fragmentactivity
						.getSupportFragmentManager().beginTransaction();

				final ErrorDialogFragment errorDialogFrag = new ErrorDialogFragment(
						fragmentactivity, msg);
				ft.add(errorDialogFrag, "frag");
				ft.commitAllowingStateLoss();
				

			}
		}
		private void updateCaetgory(EditText catEditText)
		{
			// The text is trimmed only for the emptiness check. The untrimmed text is what gets
			// stored.
			String categoryName =catEditText.getText().toString(); 
			// Keeping the current name skips the duplicate check, so saving an unchanged name goes
			// through.
			boolean isCategoryExists = !categoryName.equals(categoryObj.getName()) && isCategoryExists(categoryName); 
			if(categoryName.trim().equals("")){
				showErrorDialog(fragmentactivity.getResources().getString(R.string.category_empty_message));
		}else if(isCategoryExists){
			showErrorDialog(fragmentactivity.getResources().getString(R.string.category_exist_message));
		}
		else
		{
			categoryObj.setName(categoryName);
			MobiDbUtility.updateCategory(fragmentactivity, categoryObj, ((MobiContext)getActivity().getApplicationContext()).getConnDtl().getId());
			((MobiContext)getActivity().getApplicationContext()).setSyncRequired(true);
			refreshAfterCreationOrUpdation(listPosition, categoryObj);
		}	
		}
		/**
		 * Position -1 appends the category. In assign mode it also adds the category's cuid to the
		 * adapter's selection, creating the list if it is null. Any other position replaces that
		 * entry. The list is then re-sorted, so the indices passed in later must come from the
		 * adapter's updated list.
		 */
		public void refreshAfterCreationOrUpdation(int position, CategoryInfo newCategory)
		{
			if (position == -1)
			{
				catList.add(newCategory);
				if(!isEdit)
				{
					if(categoriesAdapter.getSelectedCategories() == null)
					{
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(newCategory.getCuid());
						categoriesAdapter.setSelectedCategories(temp);
					}
					else
					{
					categoriesAdapter.getSelectedCategories().add(newCategory.getCuid());
					}
				}			
				}
			else
			{
				catList.set(position, newCategory);
			}
			Collections.sort(catList);
			categoriesAdapter.setCategories(catList);
			categoriesAdapter.notifyDataSetChanged();
		}
		public void refreshAfterDelete(int position)
		{
			// Removing an element keeps the list in order, so no sort is needed.
			catList.remove(position);
			categoriesAdapter.setCategories(catList);
			categoriesAdapter.notifyDataSetChanged();
		}
		public void refreshCategoriesList()
		{
			// Reloads from the database and discards in-memory changes. This relies on connId
			// already being set.
			readAllCategoriesFromDB(); 
			categoriesAdapter.setCategories(catList);
			categoriesAdapter.notifyDataSetChanged();
		}
		public void assignDocument(CategoryInfo cat) {
			// Needs a non-null docDetail. It records the link and marks the app for sync.
			MobiDbUtility.insertCategoryDocRelationshipForCategory(fragmentactivity, cat,docDetail.getId(), true, 12	,connId);
			((MobiContext)getActivity().getApplicationContext()).setSyncRequired(true);
		}
		public void unAssignDocument(CategoryInfo cat) {
			// Removes the link between this document and the category for the connection, then
			// marks the app for sync.
			MobiDbUtility.unassignCategoryDocRelationshipForCategory(fragmentactivity, cat,docDetail.getId(), connId);
			((MobiContext)getActivity().getApplicationContext()).setSyncRequired(true);
			
		}
		
		/**
		 * Collects the category cuids (column 0) linked to docDetail for connId. On
		 * SQLiteException it logs the stack trace and returns whatever was collected, possibly an
		 * empty list.
		 */
		public ArrayList<String> getSelectedCategories() {
			ArrayList<String> selectedCategories = new ArrayList<String>();
			DocsCategoryTableAdapter docCatTabAdapter = new DocsCategoryTableAdapter(fragmentactivity);
			docCatTabAdapter.open();
			try {
				Cursor cursor = docCatTabAdapter.fetchCatCUIDdByDocID(this.docDetail.getId(),connId);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						selectedCategories.add(cursor.getString(0));
					}
					cursor.close();
				}
				docCatTabAdapter.close();
			} catch (SQLiteException e) {
	    		SDMLogger.getInstance(fragmentactivity).e(TAG,  Arrays.toString(e.getStackTrace()));
			}
			
			return selectedCategories;
		}
		
		/**
		 * Must be called after onCreateDialog, because it uses editLayout. It puts the dialog in
		 * edit mode and loads the category and its list index, so the next done press updates that
		 * entry.
		 */
		public void setCategoryDetailsForEdit (String docId, CategoryInfo categoryObj, int listPosition){
			isEdit = true;
			this.docId = docId;
			this.categoryObj = categoryObj;
			this.listPosition = listPosition;
			editLayout.setVisibility(View.VISIBLE);
    		createLayout.setVisibility(View.GONE);
			EditText catEditText = (EditText)editLayout.findViewById(R.id.cat_edittext);
			catEditText.setText(categoryObj.getName());
		}
		
		public boolean isDocAssigned() {
			return isDocAssigned;
		}

		public void setDocAssigned(boolean isDocAssigned) {
			this.isDocAssigned = isDocAssigned;
		}
		
}
