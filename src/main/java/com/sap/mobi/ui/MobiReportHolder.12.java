package com.sap.mobi.ui;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Report viewer activity. Menu items are shown or hidden from the device type, sample and offline
 * state, prompts, filters and document security.
 */
public class MobiReportHolder extends BaseViewerActivity
{
   private int currentPage;
   private SQLiteDBParsing sqLiteDBParsing;
   private String docId = null;
   private MenuItem reportPartFilterItem = null;
   private static boolean isSampleDocument;
   private boolean isDocFromOffline = false;
   private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
   private int actionOnReportPartId = 0;
   private HashMap<Integer, ArrayList<Form>> blockForms = new HashMap<Integer, ArrayList<Form>>();
   private boolean hasReportFilters = false;
   private SectionContent sectionContent = new SectionContent();
   MenuItem hideOnRefreshMenuItem = null;
   private boolean isProcessingOpenDocURL  = false;

   
   /**
    * Runs each time the menu is about to show. Item visibility is set here only on devices that
    * are not Honeycomb tablets and only for documents that are not samples. The refresh setting at
    * the end applies on every device.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      if (menu != null)
      {

         MenuItem refreshMenuItem = menu.findItem(R.id.refresh_report);
         MenuItem refreshPromptMenuItem = menu.findItem(R.id.prompt_refresh_report);
         if (UIUtility.isHoneycombTablet(getApplicationContext()) == false)
         {
            if (isSampleDocument == false)
            {
               MenuItem filtersMenuItem = menu.findItem(R.id.filter_report);
               reportPartFilterItem = menu.findItem(R.id.report_part_filter);
               MenuItem addHomeMenuItem = menu.findItem(R.id.addhome_report);
               MenuItem infoMenuItem = menu.findItem(R.id.info_report);
               MenuItem emailMenuItem = menu.findItem(R.id.email);
               BaseConnection connDetails = ((MobiContext) getApplicationContext()).getConnDtl();
               if (mobiReportHolderMobileAdapter != null)
               {
                  if (mobiReportHolderMobileAdapter.getReportPartSequence() != null && !mobiReportHolderMobileAdapter.getReportPartSequence().isEmpty())
                  {
                     // currentPage indexes the report part sequence, so it must stay within that
                     // list's bounds. The id found there selects which part's forms decide the
                     // filter item.
                     actionOnReportPartId = (Integer) mobiReportHolderMobileAdapter.getReportPartSequence().get(currentPage);
                  }
                  
                  if (sectionContent.getSectionChildList().size()>0)
                  {
                     menu.findItem(R.id.sections).setVisible(true);
                  }
                  else  { menu.findItem(R.id.sections).setVisible(false);}
                  
                  if (hasReportFilters == false)
                  {
                     filtersMenuItem.setVisible(false);
                  }
                  else if (filtersMenuItem.isVisible() == false)
                  {
                     filtersMenuItem.setVisible(true);
                  }
                  // checkForFilters runs only when no forms are cached for this part and the
                  // document is marked filtered.
                  if (blockForms.get(actionOnReportPartId) == null && MobiDbUtility.isDocFiltered() == true)
                  {
                     checkForFilters(actionOnReportPartId);
                  }
                  // blockForms is read again here, after the possible checkForFilters call above.
                  // The part filter item shows only when forms exist for the current part.
                  if (blockForms.get(actionOnReportPartId) == null)
                  {
                     reportPartFilterItem.setVisible(false);
                  }
                  else if (reportPartFilterItem.isVisible() == false)
                  {
                     reportPartFilterItem.setVisible(true);
                  }
                  // Exactly one refresh item is visible: the prompt variant when the document has
                  // prompts, otherwise the plain one.
                  if (MobiDbUtility.isHasPrompts())
                  {
                     refreshPromptMenuItem.setVisible(true);
                     refreshMenuItem.setVisible(false);
                  }
                  else
                  {
                     refreshMenuItem.setVisible(true);
                     refreshPromptMenuItem.setVisible(false);
                  }
                  // Email is hidden when the feature is disabled or the connection type is 4097. A
                  // secure document also hides it further down, which overrides a visible result
                  // here.
                  if (!DefaultSettingsParser.getInstance(getApplicationContext()).getEffectiveBooleanValue("feature.email.enabled")
                           || (connDetails != null && (connDetails.getType() == 4097)))
                  {
                     emailMenuItem.setVisible(false);
                  }
                  else
                  {
                     emailMenuItem.setVisible(true);
                  }
                  if (!isSampleDocument)
                     infoMenuItem.setVisible(true);
                  // Hide all menu items for sample doc
                  if (isSampleDocument)
                  {
                     infoMenuItem.setVisible(false);
                     filtersMenuItem.setVisible(false);
                     refreshMenuItem.setVisible(false);
                     refreshPromptMenuItem.setVisible(false);
                     addHomeMenuItem.setVisible(false);
                     hideOnRefreshMenuItem.setVisible(false);
                     if (reportPartFilterItem != null)
                     {
                        reportPartFilterItem.setVisible(false);
                     }
                  }
                  else
                  {
                     // Offline documents never offer add-to-home.
                     if (isDocFromOffline == true)
                     {
                        addHomeMenuItem.setVisible(false);
                        MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), docId);
                     }
                     else
                     {
                        DocumentDetail document = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), docId);
                        if (document != null)
                        {
                           // Add-to-home shows only when there is no connection, or when offline
                           // storage is enabled and the document is not secure.
                           if (connDetails != null && (connDetails.isOfflineStorage() == false || document.isSecure() == true))
                           {
                              addHomeMenuItem.setVisible(false);
                           }
                           else
                           {
                              addHomeMenuItem.setVisible(true);
                           }
                           if (document.isSecure() == true)
                              emailMenuItem.setVisible(false);
                        }
                     }
                  }
               }
               else
               {
                  // No adapter yet, so every action that needs a loaded report is hidden.
                  refreshMenuItem.setVisible(false);
                  refreshPromptMenuItem.setVisible(false);
                  filtersMenuItem.setVisible(false);
                  reportPartFilterItem.setVisible(false);
                  infoMenuItem.setVisible(false);
                  emailMenuItem.setVisible(false);
               }
            }
         }

         // This runs after all branches, so a disabled refresh feature overrides any visibility
         // set above.
         if (!DefaultSettingsParser.getInstance(getApplicationContext()).getEffectiveBooleanValue("feature.webi.refresh.enabled"))
         {
            refreshMenuItem.setVisible(false);
            refreshPromptMenuItem.setVisible(false);
         }

      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart()
   {

      UIUtility.showSplashActivityOnSwitch(this);
      super.onRestart();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      isProcessingOpenDocURL = false;
      // The splash check runs after super.onResume, while onRestart runs it before super.
      UIUtility.showSplashActivityOnSwitch(this);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      
      // Marks the app as foreground. onStop sets the same key to true.
      SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
      sharedPrefEditor.putBoolean("application_background", false);
      sharedPrefEditor.commit();
      
   }
   
   @Override
   protected void onStop()
   {
      super.onStop();
      // Background state is recorded only when the app context is not paused. The stop time
      // becomes the starting point for the password timeout.
      if (getApplicationContext()!=null && !((MobiContext) getApplicationContext()).isPaused())
      {
         ((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
         
         Utility.isAppInBackground(getApplicationContext());
         
         SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
         sharedPrefEditor.putBoolean("application_background", true);
         sharedPrefEditor.putBoolean("mobi_reportholder", true);
         sharedPrefEditor.commit();
      }
      
   }
   
   // Restores section data saved in the snapshot for the given report part
   public void openSectionsForSnapShot(boolean isContinue,int viewingPartId)
   {
      // sqLiteDBParsing must be set before this call. A null or empty result restores nothing.
      String sectionValues=  getSnapShotDataForSections(sqLiteDBParsing.getRepId(),viewingPartId);
      
      if (sectionValues!=null && !sectionValues.equals(""))
      {
         restoreSectionData(sectionValues,isContinue);
      }
     
   }
   

}
