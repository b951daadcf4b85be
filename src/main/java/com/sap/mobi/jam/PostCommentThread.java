/*
 * Posts one comment to JAM on a background thread. The run builds a JAMUtility tied to the
 * activity, handler and helper. It then tells the handler the work has started and hands the
 * comment id and text to postComment.
 */
package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

public class PostCommentThread extends Thread {

    private static final String TAG = "PostCommentThread";

    private FragmentActivity activity;

    private JAMHelper helperObj;

    private String comment;

    private int commentsID;

    private JAMUtility jamObj;

    private Handler handler;

    /**
     * This thread is used to post comments.
     * 
     * @param activity
     * @param hdlr
     * @param obj
     * @param id
     * @param comment
     */
    public PostCommentThread(FragmentActivity activity, Handler hdlr,
            JAMHelper obj, int id, String comment) {
        this.activity = activity;
        this.handler = hdlr;
        this.helperObj = obj;
        this.commentsID = id;
        this.comment = comment;
    }

    @Override
    public void run() {
        super.run();
        // The utility is created inside run, so each started thread gets a fresh one.
        jamObj = new JAMUtility(activity, handler, helperObj);
        jamObj.setCurrentRunningThread(138);
        try {
            Message message = new Message();
            Bundle bundle = new Bundle();
            // The status message is sent before posting, so the handler receives status 140 before
            // postComment runs.
            bundle.putInt("jamstatus", 140);
            message.setData(bundle);
            handler.sendMessage(message);
            jamObj.postComment(commentsID, comment);
        } catch (Exception e) {
            MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
    }

}
