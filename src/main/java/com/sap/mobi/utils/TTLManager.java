/*
 * Deletes downloaded documents whose time-to-live has passed, and fills in a TTL for downloaded
 * documents that have none yet. The constructor installs the static logger on MobiDbUtility that
 * removeExpiredDocument also logs through, so an instance must be built before that method runs.
 * For each offline document the method first derives a missing TTL from the connection limit and
 * the stored server record, or the parent's record for a snapshot. It then compares the expiry
 * date with the current date and removes an expired document, its notifications and its observable
 * entry.
 */
package com.sap.mobi.utils;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.notifications.NotificationAlertTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.ui.DocumentStatusChangeObservable;

import java.util.Date;
import java.util.List;

public class TTLManager {
        private Context appContext;
        /**
         * Static, so each new instance overwrites the prefix used by every instance.
         */
        private static String TAG;

        public TTLManager(Context appContext) {
            this.appContext = appContext;
            TAG = appContext.getPackageName() + "." + appContext.getClass().getName() + " :::: ";

            // Sets a static logger shared with MobiDbUtility; the log calls here and in
            // removeExpiredDocument go through it.
            MobiDbUtility.sdmLogger = SDMLogger.getInstance(appContext);
            MobiDbUtility.sdmLogger.i(TAG, "TTL Computation started");

        }

    /**
     * Removes expired documents.
     *
     * @return true if at least one document was removed
     */
    public boolean removeExpiredDocument() {
        List<DocumentDetail> downloadDocList = MobiDbUtility
                .readOfflineDocs(appContext);

        int ttlExpired = 0;

        for (DocumentDetail curDoc : downloadDocList) {

            // Quoted form of the id, passed only to deleteDownloadedDoc below; every other call
            // takes the bare id.
            String formattedDocId = "'" + curDoc.getId() + "'";
            MobiDbUtility.sdmLogger.i(TAG, "ttl value.." + curDoc.getTtlInfo() + "..for id.." + curDoc.getId() + " ..for name.." + curDoc.getName());
            // TTL derivation needs connection details; without them a document left at -1 is
            // skipped by the expiry check further down.
            if (((MobiContext) appContext
                    .getApplicationContext()).getConnDtl() != null) {
                // -1 marks a document with no TTL; only such documents that also have a download
                // time get one derived here.
                if (curDoc.getTtlInfo() == -1
                        && curDoc.getDownloadedAt() != null) {
                    int ttlValCon = ((MobiContext) appContext
                            .getApplicationContext()).getConnDtl().getOfflineStorageTTL();
                    DocumentDetail docDetailAvailDocs = MobiDbUtility.readAvailableDocsByDocId(
                            appContext, curDoc.getId());

                    if (docDetailAvailDocs != null) {
                        // Takes the smaller of the connection limit and the stored TTL, with a
                        // stored -1 meaning no stored limit: connection 7 and stored 3 gives 3,
                        // connection 7 and stored -1 gives 7.
                        int ttlVal = ttlValCon < docDetailAvailDocs
                                .getTtlInfo() || docDetailAvailDocs.getTtlInfo() == -1 ?
                                ttlValCon : docDetailAvailDocs.getTtlInfo();
                        docDetailAvailDocs.setTtlInfo(ttlVal);
                        // The derived TTL goes to both the server and offline tables and onto
                        // curDoc, so the expiry check below sees it.
                        new ServerDocsTableAdapter(appContext).updateDocAddtnlProps(docDetailAvailDocs);
                        new OfflineDocsTableAdapter(appContext).updateDocAddtnlProps(docDetailAvailDocs);
                        curDoc.setTtlInfo(ttlVal);

                    } else if ((docDetailAvailDocs == null) && (curDoc != null)) {
                        // A snapshot with no record of its own borrows its parent's TTL by the
                        // same rule, but only the offline table is updated.
                        if ((curDoc.getParent() != null) && (
                                curDoc.isSnapshotArtifact())) {

                            DocumentDetail parentDoc = MobiDbUtility
                                    .readAvailableDocsByDocId(appContext,
                                            curDoc.getParent());
                            if (parentDoc != null) {

                                int ttlVal = ttlValCon < parentDoc
                                        .getTtlInfo() || parentDoc.getTtlInfo() == -1?
                                        ttlValCon : parentDoc.getTtlInfo();
                                curDoc.setTtlInfo(ttlVal);
                                new OfflineDocsTableAdapter(appContext).updateDocAddtnlProps(curDoc);

                            }
                        }

                    }

                }
            }
            if (curDoc.getTtlInfo() != -1) {
                // This cast and the later getDocObservable cast use appContext itself rather than
                // its application context, so appContext must be a MobiContext.
                Date docExpiryDate = Utility.getExpiryDate(((MobiContext) appContext)
                                .getConnectionActivity(),
                        curDoc);
                // Reference date from Utility.removeTimeFromDate on the current time; a compareTo
                // result of zero or less means the expiry falls on or before it.
                Date timeZoneAdjustDate = new Date(Utility.removeTimeFromDate(
                        System.currentTimeMillis()).getTimeInMillis());
                if (docExpiryDate != null) {
                    int isValidDate = docExpiryDate.compareTo(timeZoneAdjustDate);
                    if ((docExpiryDate != null) && (isValidDate <= 0)) {

                        Context applicationContext = appContext
                                .getApplicationContext();
                        // Removes the downloaded copy, then the document's notifications, then its
                        // entry in the status observable when one is registered.
                        MobiDbUtility.deleteDownloadedDoc(applicationContext,
                                formattedDocId);

                        NotificationAlertTableAdapter mobiNotificationAlert = new NotificationAlertTableAdapter(
                                applicationContext);
                        mobiNotificationAlert.deleteNotificationForDocument(curDoc
                                .getId());

                        DocumentStatusChangeObservable observable = ((MobiContext) appContext)
                                .getDocObservable();
                        if (observable != null) {
                            observable.deleteDocFromMap(curDoc.getId());
                        }
                        ttlExpired++;
                    }
                }
            }

        }

        // True only when some document expired in this pass; TTL updates alone do not count.
        return ttlExpired > 0;
    }
}
