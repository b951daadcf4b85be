/*
 * Supplies a do-nothing auditor: getInstance ignores its context and returns one shared anonymous
 * subclass whose auditEvent is empty, so recording an event has no effect and no per-context
 * instance is ever built.
 */
package com.sap.mobi.utils;

import android.content.Context;

public class AuditHelper {

    private static final boolean AUDITING_ENABLED = false; 
    private static AuditHelper audInstance;

    private static AuditHelper sEmptyAuditHelper = new AuditHelper(null){

        @Override
        public void auditEvent(String connectionId, String reportId,String action){
            //do Nothing
        }

    };

    private AuditHelper(Context context){
    }

    public static AuditHelper getInstance(Context context){
        return sEmptyAuditHelper;
    }

    public void auditEvent(String connectionId, String reportId,String action){
    }
}
