/*
 * Loads an optional extension class named in the default settings and, if it implements
 * SAPBIAuthenticationInterface, copies the header map it returns onto the application's
 * MobiContext; one lazily created shared instance serves all callers.
 */
package com.sap.mobi.providers;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.sdkInterfaces.SAPBIAuthenticationInterface;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SAPAppDelegateExtension {
    private static SAPAppDelegateExtension mInstance = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SAPAppDelegateExtension getInstance() {
        if (mInstance == null) {
            mInstance = new SAPAppDelegateExtension();
        }
        return mInstance;
    }

    public void fetchAndSetAdditionalHeaders(Context context) {
        SDMLogger mLogger = SDMLogger.getInstance(context);
        try {
            String packageName =
                    DefaultSettingsParser.getInstance(context).getDefinedDefaultValue("feature.sdk.extensions");
            // For a setting value Foo the class loaded is Extensions.Foo.
            String fullClassName = "Extensions." + packageName;

            Class derivedClass = Class.forName(fullClassName);
            // Instantiated through its no-argument constructor before the interface check, so a
            // class that does not implement the interface is still constructed.
            Object instanceOfDerivedClass = derivedClass.newInstance();

            if (SAPBIAuthenticationInterface.class.isAssignableFrom(derivedClass)) {
                // getDeclaredMethod finds only a method declared on that class itself, not one it
                // inherits.
                Method method = derivedClass.getDeclaredMethod("getAdditionalHeaders", (Class[]) null);
                HashMap<String, String> additionalHeaders = (HashMap<String, String>) method.invoke
                        (instanceOfDerivedClass, null);

                if (null != additionalHeaders) {
                    // The passed context must be the MobiContext application object; otherwise the
                    // cast throws and is logged below.
                    MobiContext appContext = (MobiContext) context;
                    appContext.setAdditionalHeaders(additionalHeaders);
                }
            }
        } catch(Exception e) {
            // Every failure, such as a missing class or a failed cast, is only logged, and the
            // headers stay unchanged.
            mLogger.e(SAPAppDelegateExtension.class.getSimpleName(),
                    "Exception in fetchAndSetAdditionalHeaders() " + e.getLocalizedMessage());
        }
    }
}
