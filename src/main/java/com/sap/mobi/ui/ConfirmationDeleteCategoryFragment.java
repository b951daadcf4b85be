package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;

/**
 * This class loads the confirmation dialog shown before a category
 * is deleted
 */
public class ConfirmationDeleteCategoryFragment extends DialogFragment {

	
	private CategoriesListDialogFragment categLisDialog;
	private AlertDialog alrtDlg;
	private CategoryInfo category;
	private FragmentActivity activity;
	private int categIndex;
	
	
	private String TAG = null;
	private SDMLogger sdmLogger;
	
	private long connId;
	
	/**
	 * constructor used by the framework when the fragment is re-created
	 */
	public ConfirmationDeleteCategoryFragment() {
	}

	/**
	 * constructor
	 */
	public ConfirmationDeleteCategoryFragment(FragmentActivity activity, long connId, CategoryInfo category, int categIndex, CategoriesListDialogFragment categLisDialog) {
		this.activity=activity;
		this.connId=connId;
		this.category=category;
		this.categLisDialog=categLisDialog;
		this.categIndex=categIndex;
	}

	/**
	 * Method handles onCreate event
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields are filled only by the constructor, which state restore does not replay, so a
		// recreated dialog is dismissed rather than shown without its category.
		if(savedInstanceState != null) {
			this.dismiss();
		}
	    super.onCreate(savedInstanceState);	    
	}

	/**
	 * Method handles onDestroy event when the activity is finishing
	 * or being destroyed by system.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	
	/**
	 * Method creates a dialog asking the user to confirm deletion
	 * of the category
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper dialogContext = null;
		if (UIUtility.isGingerBread()) {
			dialogContext = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		} else {
			dialogContext = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}

		AlertDialog.Builder alBuilder = new AlertDialog.Builder(dialogContext);
		LayoutInflater inflater = (LayoutInflater) dialogContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_layout, null);

		TextView header = (TextView) layout.findViewById(R.id.header_text);
		// This uses the activity passed to the constructor, not getActivity(), for the strings.
		header.setText(activity.getResources().getString(R.string.delete_category));

		TextView body = (TextView) layout.findViewById(R.id.body_text);
		
		// The prompt is the message, a dash, the name and " ?", e.g. "<message>-Sales ?".
		body.setText(activity.getResources().getString(R.string.category_delete_message)
				+ "-" + category.getName() + " ?");

		// TAG and sdmLogger exist only from here on, and doNegativeClick relies on them.
		TAG = getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG, "ConfirmationDeleteCategoryFragment started");
		
		/* Delete button click */
		Button pos = (Button) layout.findViewById(R.id.pos); 
		pos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPositiveClick();
				
			}
		});

		/* Cancel button click */
		Button neg = (Button) layout.findViewById(R.id.neg);
		neg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doNegativeClick();

			}
		});

		alBuilder.setView(layout);
		alrtDlg = alBuilder.create();
		// Only the two buttons close the dialog.
		alrtDlg.setCanceledOnTouchOutside(false);
		
		return alrtDlg;
	}

	/**
	 * Removes the category's document relationships, refreshes the
	 * category list and queues the category for deletion
	 */
	public void deleteCategory(){
		
		// The arguments true and 13 are passed as they stand, for this category and connection.
		MobiDbUtility.insertCategoryDocRelationshipForCategory(activity, category, category.getCuid(), true, 13,connId);
		((MobiContext)getActivity().getApplicationContext()).setSyncRequired(true);
		// categIndex must still be the category's position in the list dialog.
		categLisDialog.refreshAfterDelete(categIndex);
		// The pending-delete list is created on first use and appended to afterwards, so deleting
		// the same category twice queues it twice.
		if(MobiDbUtility.getToBeDeleted()==null){
			ArrayList<CategoryInfo> list=new ArrayList<CategoryInfo>();
			list.add(category);
			MobiDbUtility.setToBeDeleted(list);
		}else{
			MobiDbUtility.getToBeDeleted().add(category);
		}
		
		
	}
	/**
	 * dismiss the dialog
	 */
	public void doNegativeClick() {
		sdmLogger.i(TAG, "delete category cancelled");
		this.getDialog().dismiss();
	}

	/**
	 * method called when the delete button is selected
	 */
	public void doPositiveClick() {
		
		// The delete runs before dismiss because deleteCategory calls getActivity().
		deleteCategory();
		
	
		
		this.getDialog().dismiss();
		
	}
}
