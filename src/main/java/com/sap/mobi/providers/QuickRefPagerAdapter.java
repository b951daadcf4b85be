/*
 * Supplies the pages of a quick-reference ViewPager from the image and string resource arrays in
 * QuickRefConstants. Phones get eight pages, one image and caption each, indexed straight into
 * imageArray and stringArray. Honeycomb tablets get four pages of two items each; the constructor
 * first splits the eight entries into even and odd arrays so that page p shows items 2p and 2p+1.
 * Each page view is inflated on demand, added to the pager and later removed as the view object
 * itself, and no adapter state is saved.
 */
package com.sap.mobi.providers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.QuickRefConstants;
import com.sap.mobi.utils.UIUtility;

public class QuickRefPagerAdapter extends PagerAdapter {


	/**
	 * Per-adapter instance whose even and odd arrays are filled by initQuickRefPageAdapter before
	 * any page is built.
	 */
	private QuickRefConstants quickRefConst = new QuickRefConstants();
	private FragmentActivity mContext;
	private SDMLogger mLogger;
	private String TAG;


	public QuickRefPagerAdapter(FragmentActivity context)
	{		
		mContext = context;
		TAG = mContext.getPackageName() + "." + getClass().getName() + " :::: ";

		//Initialize Logger.
		mLogger = SDMLogger.getInstance(mContext);
		mLogger.i(TAG, "Entering "+ "QuickRefPagerAdapter constructor ");

		if(null != quickRefConst)
		{
			initQuickRefPageAdapter();
		}
		mLogger.i(TAG, "Exiting "+ "QuickRefPagerAdapter constructor ");
	}

	private void initQuickRefPageAdapter()
	{
		mLogger.i(TAG, "Entering "+ "initQuickRefPageAdapter ");
		// On phones the split is skipped, since pages read the full arrays directly.
		if(UIUtility.isHoneycombTablet(mContext))
		{
			int iterator = 0;
			int index_Odd = 0;
			int index_Even = 0;
			//To re-distribute the resources in Evenly & Odd manner.
			while(iterator < 8)
			{
				// Worked trace: iterator 5 is the third odd index, so index_Odd is 2 and
				// imageArrayOdd[2] receives imageArray[5]; iterator 4 goes to imageArrayEven[2].
				if((iterator & 1) == 1)
				{
					quickRefConst.imageArrayOdd[index_Odd] = quickRefConst.imageArray[iterator];
					quickRefConst.stringArrayOdd[index_Odd] = quickRefConst.stringArray[iterator];

					index_Odd++;
				}
				else
				{
					quickRefConst.imageArrayEven[index_Even] = quickRefConst.imageArray[iterator];
					// index_Odd equals index_Even whenever iterator is even (both are iterator/2),
					// so this writes the same slot as the image line above.
					quickRefConst.stringArrayEven[index_Odd] = quickRefConst.stringArray[iterator];

					index_Even++;
				}
				iterator++;
			}
		}
		mLogger.i(TAG, "Exiting "+ "initQuickRefPageAdapter ");
	}

	@Override
	public void destroyItem(View container, int position, Object object) 
	{
		mLogger.i(TAG, "Entering "+ "destroyItem ");
		((ViewPager) container).removeView((View) object);
		mLogger.i(TAG, "Exitng "+ "destroyItem ");
	}

	@Override
	public void finishUpdate(View container) 
	{

	}

	/**
	 * The Quick Reference has 8 images to be shown across 8 screens in Phones and some modifications in the views
	 * in tablet has resulted in 8 images to be displayed across 4 screens.
	 *
	 */
	@Override
	public int getCount() {
		mLogger.i(TAG, "Entering "+ "getCount ");
		// Must agree with instantiateItem, which reads positions 0 to 3 of the even and odd arrays
		// on tablets and 0 to 7 of the full arrays on phones.
		if(UIUtility.isHoneycombTablet(mContext)) 
		{
			mLogger.i(TAG, "Exiting Tab - "+ "getCount ");
			return 4;
		} 
		else 
		{
			mLogger.i(TAG, "Exiting Phone - "+ "getCount ");
			return 8;
		}
	}

	@Override
	public Object instantiateItem(View container, int position) 
	{
		mLogger.i(TAG, "Entering "+ "instantiateItem ");
		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the pager attaches it below.
		View quickRefView = inflater.inflate(R.layout.quick_reference, null);
		TextView quickRefTxtOddLandScp = null;
		ImageView quickRefImgeEvenLandscp = null;
		TextView quickRefTxtOddPotrait = null;
		ImageView quickRefImgePotrait = null;

		if(!UIUtility.isHoneycombTablet(mContext)) //Phone Support
		{
			quickRefImgePotrait = (ImageView)quickRefView.findViewById(R.id.quickeref_image1);
			if(quickRefImgePotrait!=null)
			{
				quickRefImgePotrait.setImageResource(quickRefConst.imageArray[position]);
			}

			quickRefTxtOddPotrait = (TextView)quickRefView.findViewById(R.id.quickeref_text1);
			if(quickRefTxtOddPotrait != null)
			{
				// Captions under 50 characters are centred only in portrait; longer ones keep the
				// layout's gravity.
				if( (quickRefTxtOddPotrait.getContext().getString(quickRefConst.stringArray[position]).length() < 50) 
						&& (quickRefTxtOddPotrait.getContext().getResources().getConfiguration().orientation == 
						Configuration.ORIENTATION_PORTRAIT) )
				{
					quickRefTxtOddPotrait.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				quickRefTxtOddPotrait.setText(quickRefConst.stringArray[position]);
			}
		}

		else // Tablet Support
		{
			// The first slot shows the even item of the pair, e.g. page 1 shows imageArray[2] here
			// and imageArray[3] in the second slot.
			quickRefImgeEvenLandscp = (ImageView)quickRefView.findViewById(R.id.quickeref_image1);
			if(quickRefImgeEvenLandscp!=null)
			{
				quickRefImgeEvenLandscp.setImageResource(quickRefConst.imageArrayEven[position]);
			}

			quickRefTxtOddLandScp = (TextView)quickRefView.findViewById(R.id.quickeref_text1);
			if(quickRefTxtOddLandScp != null)
			{
				// Tablet captions use a 70-character limit and are centred only in landscape.
				if((quickRefTxtOddLandScp.getContext().getString(quickRefConst.stringArrayEven[position]).length() < 70)
						&& (quickRefTxtOddLandScp.getContext().getResources().getConfiguration().orientation == 
						Configuration.ORIENTATION_LANDSCAPE))
				{
					quickRefTxtOddLandScp.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				quickRefTxtOddLandScp.setText(quickRefConst.stringArrayEven[position]);
			}

			quickRefImgeEvenLandscp=(ImageView)quickRefView.findViewById(R.id.quickeref_image2);
			if(quickRefImgeEvenLandscp!=null)
			{
				quickRefImgeEvenLandscp.setImageResource(quickRefConst.imageArrayOdd[position]);
			}

			quickRefTxtOddLandScp =(TextView)quickRefView.findViewById(R.id.quickeref_text2);
			if(quickRefTxtOddLandScp != null)
			{
				if((quickRefTxtOddLandScp.getContext().getString(quickRefConst.stringArrayOdd[position]).length() < 70)
						&& (quickRefTxtOddLandScp.getContext().getResources().getConfiguration().orientation ==
						Configuration.ORIENTATION_LANDSCAPE))
				{
					quickRefTxtOddLandScp.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				quickRefTxtOddLandScp.setText(quickRefConst.stringArrayOdd[position]);
			}
		}
		((ViewPager) container).addView(quickRefView,0);

		mLogger.i(TAG, "Exiting "+ "instantiateItem ");
		return quickRefView;
	}

	@Override
	public boolean isViewFromObject(View vw, Object objectValue) 
	{
		mLogger.i(TAG, "Entering & Exitng "+ "isViewFromObject ");
		return vw == ((View) objectValue);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) 
	{

	}

	@Override
	public Parcelable saveState() 
	{
		// Returning null means the pager keeps no adapter state across recreation, and
		// restoreState ignores what it receives.
		return null;
	}

	@Override
	public void startUpdate(View container) 
	{

	}


}
