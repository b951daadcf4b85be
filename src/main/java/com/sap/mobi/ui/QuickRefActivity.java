/*
 * Shows a paged help walkthrough in a ViewPager, with a progress bar that advances as pages are
 * selected and a button that records "display_help" as true in the default shared preferences
 * before opening HomeActivity. Each resume marks the app as in the foreground and shows a
 * non-cancelable EULA dialog fragment, tagged "show Eula", unless one of three acceptance flags is
 * set; it may also add a CCSL dialog. Each pause marks the app as in the background, stores the
 * current time on the application context and dismisses any showing EULA. On destroy, background
 * drawable callbacks are detached and view groups are emptied recursively.
 */
package com.sap.mobi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.io.MobiCCSLDialog;
import com.sap.mobi.io.MobiEula;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.QuickRefPagerAdapter;
import com.sap.mobi.utils.QuickRefConstants;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.Arrays;

/**
 * Activity to show help 
 *
 */
public class QuickRefActivity extends FragmentActivity
{
	/**
	 * Page count used only for progress math: 4 on tablets, 8 on phones.
	 */
	private int mNumPages;
	private int mCurrentPage;
	/**
	 * Percent added per page, 100 / mNumPages with integer division: 25 for 4 pages, 12 for 8
	 * (12.5 truncated).
	 */
	private int progressStep;
	private LayoutInflater mInflater;
	private QuickRefConstants mQuickRefConst;
	private SDMLogger sdmLogger;
	private QuickRefConstants quickRefConst;
	private String TAG;
	private View quickRefView = null;
	private boolean customTitleSupported = false;

	/**
	 * Returns null if the package lookup fails, after logging; the result goes to
	 * MobiEula.newInstance.
	 */
	private PackageInfo getPackageInfo()
	{
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e)
		{
			sdmLogger.e(TAG , e.getLocalizedMessage());
		}

		return packageInfo;
	}

	/**
	 * Returns true if any of the boolean preferences "eula_", "eula_2" or "eula_3" is true;
	 * onResume shows the EULA only when this returns false.
	 */
	private boolean isShowEula()
	{
		String lastVersionCode = "eula_" + "2";
		String EulaPrefix = "eula_" + "3";
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean eulaAccepted = preferences.getBoolean("eula_", false);
		boolean eulaAccepted2 = preferences.getBoolean(lastVersionCode, false);
		boolean eulaAccepted3 = preferences.getBoolean(EulaPrefix, false);
		sdmLogger.i(TAG, "boolean value eulaAccepted=="+eulaAccepted+"  is returned in the method isShowEula() method");
		return eulaAccepted || eulaAccepted2 || eulaAccepted3;
	}
	
	/**
	 * Visits children before their parent, clearing each background's callback and then emptying
	 * each ViewGroup; removeAllViews throws UnsupportedOperationException on AdapterView
	 * subclasses, so that case is logged and the walk goes on.
	 */
	private void unBindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unBindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try
			{
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e)
			{
				sdmLogger.e(TAG,Arrays.toString(e.getStackTrace()));
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		UIUtility.showSplashActivity(this);
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait; tablets may rotate.
		if (!UIUtility.isHoneycombTablet(getApplicationContext()))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		TAG = getPackageName() + "." + this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(getApplicationContext());

		sdmLogger.i(TAG, "QuickReference Activity started");
		quickRefConst = new QuickRefConstants();
		// requestWindowFeature must run before setContentView, or Android throws.
		customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quick_ref_main);
		quickRefView = findViewById(R.id.quickreflayout);
		
		TextView tv = (TextView)findViewById(R.id.title_text);
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tv.setTypeface(myTypeface);
		
		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SharedPreferences shrdPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor edit = shrdPref.edit();
				
				// The flag is committed before HomeActivity starts; finish() removes this activity
				// from the back stack.
				edit.putBoolean("display_help", true);
				edit.commit();
				
				Intent intent = new Intent(QuickRefActivity.this,HomeActivity.class);
				startActivity(intent);
				QuickRefActivity.this.finish();
			}
		});

		QuickRefPagerAdapter pagerAdapter = new QuickRefPagerAdapter(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.quickref_viewpager);
		viewPager.setCurrentItem(0, true);
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);

		mInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		setProgressBarVisibility(true);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.PB);

		mQuickRefConst = new QuickRefConstants();

		// number of help pages on tablets and on phones
		if (UIUtility.isHoneycombTablet(this))
			mNumPages = 4;
		else
			mNumPages = 8;
		// Example with 8 pages: step 12, so the page at index 3 shows 12 * 4 = 48.
		progressStep = 100 / mNumPages;

		// The first page is shown at one step, not zero.
		progressBar.setProgress(progressStep);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			public void onPageScrollStateChanged(int state)
			{
			}

			// Steps alone never reach 100 (8 * 12 = 96), so the last page is forced to 100; the
			// last index is imageArray.length / 2 - 1 on tablets and imageArray.length - 1 on
			// phones.
			public void onPageSelected(int position)
			{
				if (UIUtility.isHoneycombTablet(QuickRefActivity.this))
				{
					mInflater.inflate(R.layout.quick_ref_main, null);

					if (position == ((quickRefConst.imageArray.length / 2) - 1))
					{
						progressBar.setProgress(100);
					}
					else
					{
						// mCurrentPage is 1-based, so the page at index 0 shows one step.
						mCurrentPage = (position + 1);
						progressBar.setProgress(progressStep * mCurrentPage);
					}
				}
				else
				{
					if (position == (quickRefConst.imageArray.length - 1))
					{
						progressBar.setProgress(100);
					}
					else
					{
						mCurrentPage = (position + 1);
						progressBar.setProgress(progressStep * mCurrentPage);
					}
				}
			}
		});
	}
	
	/**
	 * Clears the paused flag on the application context, detaches the help view's drawables, drops
	 * references and asks for a garbage collection before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		((MobiContext) getApplicationContext()).setPaused(false);
		if(quickRefView != null)
			unBindDrawables(quickRefView);
		mQuickRefConst = null;
		sdmLogger = null;
		quickRefView = null;
		
		System.gc();
		super.onDestroy();
	}
	

	/** {@inheritDoc} */
	@Override
	protected void onPause()
	{
		// The stored time is the current time in milliseconds, taken at each pause.
		super.onPause();
		((MobiContext) this.getApplicationContext()).setPwdTimeout(System.currentTimeMillis());

		Utility.isAppInBackground(getApplicationContext());
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("application_background", true);
		edit.commit();
		// A showing EULA is dismissed here; onResume creates or finds one again and shows it if
		// acceptance is still not recorded.
		if (getSupportFragmentManager().findFragmentByTag("show Eula") != null)
			((MobiEula) getSupportFragmentManager().findFragmentByTag("show Eula")).dismiss();

	}

	/** {@inheritDoc} */
	@Override
	protected void onRestart()
	{
		UIUtility.showSplashActivityOnSwitch(this);
		super.onRestart();
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		UIUtility.showSplashActivityOnSwitch(this);
		
		// Both flags are committed as false on every resume.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("application_background", false);
		edit.putBoolean("mobi_reportholder", false);
		edit.commit();
		
		// An EULA fragment left under the tag is reused; otherwise a new one is built from the
		// package info, which may be null.
		MobiEula eula;
		eula = (MobiEula) getSupportFragmentManager().findFragmentByTag("show Eula");
		if (eula == null)
		{
			eula = MobiEula.newInstance(this, getPackageInfo());
		}
		if (eula != null)
		{
			if (!isShowEula())
			{
				eula.setCancelable(false);
				eula.show(getSupportFragmentManager(), "show Eula");
			}
		}
		// commitAllowingStateLoss lets the CCSL dialog be added without throwing when the activity
		// state has already been saved.
		if (Utility.shouldShowCCSL(getApplicationContext(),this)) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(MobiCCSLDialog.newInstance(getApplicationContext()), "CCSL");
			ft.commitAllowingStateLoss();
		}

	}

}
