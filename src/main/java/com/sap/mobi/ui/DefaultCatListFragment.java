/*
 * Shows a dialog listing a connection's top-level categories so the user can pick one as the
 * default, then writes or removes that choice in the database. onCreateDialog first reads the
 * connection id from the application's MobiContext, then loads the categories and hands them to a
 * DefCatArrayAdapter. It preselects the first stored default returned by getSelectedCategories.
 * The Done handler reconciles the pick with the server setting
 * feature.webi.default.landing.category and passes the result to updateCaetgory, while Cancel only
 * dismisses. Database access, resources and fragment transactions all go through the activity
 * passed to the two-argument constructor.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.DefCatArrayAdapter;
import com.sap.mobi.providers.DefaultCategoryAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * DefaultCatListFragment extends DialogFragment
 * 
 * lets the user choose the default category
 * 
 * This class displays the list of categories
 */

public class DefaultCatListFragment extends DialogFragment {

	private ListView categoriesList;
	private DefCatArrayAdapter categoriesAdapter;
	/**
	 * Id of the current connection, filled in onCreateDialog from MobiContext before any query; it
	 * stays 0 when no connection detail is present.
	 */
	private long connId;
	private String TAG = "CategoriesDialogFragment";
	SDMLogger logger;
	protected CustomProgressDialogFragment progressDialog;
	private Fragment fragment = null;
	/**
	 * Activity given to the two-argument constructor and used for database access, resources and
	 * fragment transactions; it is null in an instance built by the no-argument constructor.
	 */
	private FragmentActivity fragmentactivity;
	/**
	 * constructor used by the framework when the fragment is re-created
	 */
	public DefaultCatListFragment() {
	}

	/**
	 * Creates a new instance of DefaultCatListFragment
	 * */
	public DefaultCatListFragment(FragmentActivity fragmentactivity, Fragment fragment) {
		this.fragmentactivity = fragmentactivity;
		this.fragment = fragment;
	}

	/**
	 * Closes the progress dialog if one is shown and clears the field so it is not dismissed
	 * twice, then closes this dialog without saving anything.
	 */
	private void handleCancel() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		getDialog().dismiss();
	}

	/**
	 * Categories loaded by readAllCategoriesFromDB and handed to the adapter; null until
	 * onCreateDialog runs.
	 */
	private ArrayList<CategoryInfo> catList = null;

	/**
	 * reads the top-level categories from Database
	 * 
	 */
	private void readAllCategoriesFromDB() {
		// Keeps only categories of this connection that have no parent, have none of Mobile,
		// Secure, MobileDesign or featured equal to 1, and have a type of 2. The connection id is
		// concatenated into the SQL, while the other five values are bound in order from
		// selectionArgs.
		String selection = "ConnectionId=" + connId + " AND Mobile!= ? AND Secure!= ? AND MobileDesign!= ? AND featured!= ? AND type= ? AND Parent IS NULL";
		String[] selectionArgs = new String[] { String.valueOf(1), String.valueOf(1), String.valueOf(1), String.valueOf(1), String.valueOf(2) };

		catList = MobiDbUtility.readParentCategoryInfo(getActivity(), selection, "Name ASC", selectionArgs);

		// Re-sorts the result by CategoryInfo's own ordering, after the query has already ordered
		// it by Name.
		Collections.sort(catList);

	}

	/**
	 * Shows an ErrorDialogFragment through the stored activity, and a null message shows nothing.
	 * Committing with state loss lets this run even after the activity has saved its state.
	 */
	private void showErrorDialog(String errorMsg) {
		if (errorMsg != null) {
			FragmentTransaction ft = fragmentactivity.getSupportFragmentManager().beginTransaction();
			// Create and show the dialog.
			DialogFragment newFragment = new ErrorDialogFragment(fragmentactivity, errorMsg);
			ft.add(newFragment, "frag");
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * this method will update the database with the selected category
	 * 
	 * @param category
	 */
	private void updateCaetgory(final CategoryInfo category) {
		// A null category removes the stored default for the current connection instead of writing
		// one; the id here is read from MobiContext rather than from connId.
		if (category == null) {
			DefaultCategoryAdapter defcatadapter = new DefaultCategoryAdapter(fragmentactivity);
			defcatadapter.open();
			defcatadapter.deleteDefaultCategoryInfoByConnId(((MobiContext) getActivity().getApplicationContext()).getConnDtl().getId());
			return;
		}
		String categoryName = category.getName().trim();
		// Names that are empty after trimming are rejected with an error dialog and not saved; for
		// example "  " trims to "".
		if ("".equals(categoryName)) {
			String errorMsg = fragmentactivity.getResources().getString(R.string.category_empty_message);
			showErrorDialog(errorMsg);
		} else {
			MobiDbUtility.updateDefaultCategory(fragmentactivity, category, ((MobiContext) getActivity().getApplicationContext()).getConnDtl().getId());
		}

	}

	/**
	 * 
	 * @return ArrayList of categories
	 */
	public ArrayList<CategoryInfo> getSelectedCategories() {
		 // Builds CategoryInfo objects holding only Name, Cuid and Id from the stored default rows
		 // for connId. On a SQLite error it logs the stack trace and returns the rows read so far,
		 // and the cursor is closed either way.
		 ArrayList<CategoryInfo> cats = new ArrayList<CategoryInfo>();
		DefaultCategoryAdapter defcatadapter = new DefaultCategoryAdapter(fragmentactivity);

		defcatadapter.open();
		String cuid;
		Cursor myCursor = null;
		try {
			myCursor = defcatadapter.getDefaultCategory(connId);
			if (myCursor != null) {
				while (myCursor.moveToNext()) {
					String cname = myCursor.getString(myCursor.getColumnIndex("Name"));
					cuid = myCursor.getString(myCursor.getColumnIndex("Cuid"));
					String id = myCursor.getString(myCursor.getColumnIndex("Id"));
					CategoryInfo cinfo = new CategoryInfo();
					cinfo.setName(cname);
					cinfo.setCuid(cuid);
					cinfo.setId(Integer.parseInt(id));
					cats.add(cinfo);

				}
			}
		} catch (SQLiteException e) {
			SDMLogger.getInstance(fragmentactivity).e(TAG, Arrays.toString(e.getStackTrace()));
		} finally {
			if (myCursor != null) {
				myCursor.close();
			}
		}

		return cats;
	}

	/*
	 * reset the dialog view and position while screen rotated
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On Honeycomb tablets the dialog is resized to a share of the display: landscape gets 40%
		// of the width and 88% of the height, portrait 60% of each. For a 1280x800 landscape
		// display that gives 512x704, with integer division truncating. Other devices keep their
		// size.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A restored instance dismisses itself, because the activity and fragment fields set by
		// the two-argument constructor are null after the framework re-creates it.
		if (savedInstanceState != null) {
			this.dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		TAG = getActivity().getPackageName() + "." + this.getClass().getName() + " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "CategoryListDialog started ..");

		ContextThemeWrapper ctw = null;
		// GingerBread devices get the app's DialogTheme; all others get the platform Holo light
		// dialog theme.
		if (UIUtility.isGingerBread()) {
			ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		} else {
			ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View v = inflater.inflate(R.layout.default_categories_layout, null);
		categoriesList = (ListView) v.findViewById(R.id.categories_list);
		Button mDone = (Button) v.findViewById(R.id.categ_done);
		Button mCancel = (Button) v.findViewById(R.id.categ_cancel);
		mDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The adapter returns the single checked category, or null when none is checked.
				CategoryInfo category = categoriesAdapter.getSelectedCategories();
				String defLandingCategory = null;
				String catType = "client";
				// Picks the server's default landing category name out of the connection's server
				// settings; it stays null when the key is absent.
				HashMap<String, String> map =  ((MobiContext) fragmentactivity.getApplicationContext()).getConnDtl().getServerSettings();
				for(String tag: map.keySet()) {
					if (tag.equals("feature.webi.default.landing.category")) {
						defLandingCategory = map.get(tag);
					}
				}

				// With no selection, the code falls back to the server's default category. If that
				// category exists locally, it is stored as a server default; otherwise any stored
				// default is removed.
				if(category == null) {
					if (null != defLandingCategory) {
					category = Utility.isCategoryExists(fragmentactivity, connId, defLandingCategory);
					if (category != null) {
							catType = "server";  
							category.setDefCatType(catType);
						updateCaetgory(category);
					} else {
						Utility.deleteDefaultCategoryInfoByConnId(connId,fragmentactivity);
					}
					} else {
						Utility.deleteDefaultCategoryInfoByConnId(connId,fragmentactivity);
					}
				} else {
					// With a selection, the type becomes server only when the server's default
					// exists locally and has the same name as the pick; otherwise it stays client.
					if (null != defLandingCategory) {
						CategoryInfo serverCategory = Utility.isCategoryExists(fragmentactivity, connId, defLandingCategory);
						if (serverCategory != null) {
							if (serverCategory.getName().equals(category.getName())) {
								catType = "server";
							}
						}
					}
					category.setDefCatType(catType);
					updateCaetgory(category);
				}
				getDialog().dismiss();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleCancel();
			}
		});
		// connId must be set here, before readAllCategoriesFromDB and the adapter use it.
		if (((MobiContext) fragmentactivity.getApplicationContext()).getConnDtl() != null) {
			this.connId = ((MobiContext) fragmentactivity.getApplicationContext()).getConnDtl().getId();
		}

		readAllCategoriesFromDB();

		categoriesAdapter = new DefCatArrayAdapter(fragmentactivity, this.connId, this);
		categoriesAdapter.setCategories(catList);
		// Preselects the first stored default, so an earlier choice appears checked when the
		// dialog opens.
		if (getSelectedCategories().size() > 0) {
			categoriesAdapter.setSelectedCategories(getSelectedCategories().get(0));
		}

		categoriesList.setAdapter(categoriesAdapter);
		builder.setView(v);

		// Create the AlertDialog object and return it
		Dialog d = builder.show();

		// Applies the same tablet sizing as onConfigurationChanged, using the orientation current
		// at creation.
		if (UIUtility.isHoneycombTablet(getActivity())) {
			int width = UIUtility.getDeviceDisplayWidth(getActivity());
			int height = UIUtility.getDeviceDisplayHeight(getActivity(),false);

			Configuration newConfig = getActivity().getResources().getConfiguration();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = width * 4 / 10;
				height = height * 88 / 100;
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				width = width * 6 / 10;
				height = height * 6 / 10;
			}
			d.getWindow().setLayout(width, height);
		}
		// Touches outside the window do not close the dialog.
		d.setCanceledOnTouchOutside(false);
		// Keeps this fragment instance, with its fields, across activity re-creation.
		this.setRetainInstance(true);
		return d;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
