/*
 * Captures a view as a 220 by 220 JPEG thumbnail and writes it into the thumbImg column of a
 * document row through a ContentResolver. Capture happens only for page index 0, and only for a
 * downloaded document or when forcePush is set. A downloaded document's row is updated in the
 * offline table, matched by id and connection id; otherwise the row addressed by the document id
 * under the sample content URI is updated. If capture fails, nothing is written.
 */
package com.sap.mobi.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.ModiDataDbProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Creates the Thumbnail to be displayed on the homepage list view
 */
public class ThumbNailView {

    /**
     * Takes screenshot of the passed View
     *
     * @param resolver
     * @param ctx
     * @param viewPageIndex
     * @param view
     * @param documentId
     * @param forcePush
     */
    public static void takeScreenShot(ContentResolver resolver, MobiContext ctx,
                                      int viewPageIndex, View view, String documentId, boolean forcePush) {

        Bitmap bitmapBuf = null;
        ByteArrayOutputStream stream = null;

        SDMLogger sdmLogger = SDMLogger.getInstance(ctx);
        boolean isOfflineDoc = MobiDbUtility.idDocDownloaded(ctx, documentId);

        if ((isOfflineDoc || forcePush) && viewPageIndex == 0) {

            if (view != null) {
                // The drawing cache supplies the bitmap of what the view currently shows.
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache(true);
                // Both sides are scaled to 220 whatever the view's shape, so a 440 by 880 view is
                // squeezed to a square rather than cropped.
                int scaleX = 220;
                int scaleY = 220;
                try {
                    bitmapBuf = Bitmap.createScaledBitmap(view.getDrawingCache(),
                            scaleX, scaleY, true);

                    view.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    // Any failure while capturing leaves bitmapBuf null, which skips the whole
                    // write below.
                    bitmapBuf = null;
                }
            }
            if (bitmapBuf != null) {

                stream = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality setting, trading size for sharpness.
                bitmapBuf.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] imageBuffer = stream.toByteArray();

                ContentValues values = new ContentValues();
                values.put("thumbImg", imageBuffer);

                BaseConnection curConDtl = ctx.getConnDtl();
                // Falls back to connection id 0 when no connection is set.
                long connId = 0;
                if (curConDtl != null) {
                    connId = curConDtl.getId();
                }
                // Reached for a document that is not downloaded only through forcePush.
                if (!isOfflineDoc) {

                    Uri docUri = Uri
                            .parse(ModiDataDbProvider.SAMPLE_CONTENT_URI_PATH + "/"
                                    + documentId);
                    resolver.update(docUri, values, null, null);
                } else {

                    String selection = "id= ? AND connectionId = ?";
                    String[] selectionArgs = new String[]{documentId, String.valueOf(connId)};
                    resolver.update(
                            Uri.parse(ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH), values,
                            selection, selectionArgs);
                }

                //Close the output stream after use.
                try {
                    stream.close();
                } catch (IOException e) {
                    sdmLogger.e(ThumbNailView.class.getSimpleName(),
                            Arrays.toString(e.getStackTrace()));
                }
                // The scaled bitmap is no longer needed once compressed, so its pixel memory is
                // released.
                bitmapBuf.recycle();

            }
        }

    }

}
