package com.sap.smp.rest;

import android.content.Context;

import com.sap.mobile.lib.request.RequestSupportabilitySettings;

/**
 * Enables Core Services customers to use the old, or the new supportability library
 */
public class CoreServicesSupportabilitySettings {
    
     /**
      * The new library is the default; useSupportability(false, ...) switches both this class and
      * the connectivity library to the old one.
      */
     private boolean use_new_library=true;
     private Context ctx=null;
     private static CoreServicesSupportabilitySettings inst;
     
     /**
      * Gets the Singleton reference
      */
     public static CoreServicesSupportabilitySettings getInstance(){
         if(inst==null){
             inst=new CoreServicesSupportabilitySettings();
         }
         return inst;
     }
     
     private CoreServicesSupportabilitySettings() {
         
     }

     /**
      * Returns the Application Context passed to useSupportability, or null if none was set
      */
    public Context getApplicationContext() {
         return ctx;
     }
     
     /**
      * Returns true if the new supportability library is used, 'false' otherwise
      */
     public boolean isUsingSupportability() {
        return use_new_library;
    }
     
     /**
      * Defines if the new supportability library must be used
      * @param use_NewLib - determines if the old or new supportability library must be used
      * @param context - the application context; must not be null if the new library is used
      */
    public void useSupportability(boolean use_NewLib, Context context) {
        
        // A null context is accepted only when switching to the old library.
        if (use_NewLib && context == null) {
            throw new IllegalArgumentException("Context cannot be null in case new supportability library is used.");
        }
        
        // ClientConnection picks its logger in its constructor but reads this flag on every log
        // call, so set it before creating any connection. The flag is stored before the
        // connectivity library is updated; if that call throws, the two settings differ.
        this.use_new_library=use_NewLib;
        this.ctx=context;
        
        //Change settings for the Application Connectivity library too:
        RequestSupportabilitySettings.getInstance().useSupportability(use_NewLib, context);
    }
     
    
}
