/*
 * A dialog fragment that records one voice note to a fixed file in a "shared" folder of the app's
 * internal storage, and can play it back, delete it or attach it. onCreateDialog builds the view
 * and wires the record, play, delete and done buttons, which toggle through two flags. Recording
 * uses a MediaRecorder, while a background thread posts one tick a second to progressHandler.
 * Playback uses a MediaPlayer and a Runnable that mHandler reposts every 100 ms. Stop, completion
 * and pause paths release the media object, null it and reset the timers and progress bar.
 */
package com.sap.mobi.annotations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

import java.io.File;
import java.io.IOException;

/**
 * The custom annotation record dialog
 */
public class CustomAnnotationRecordDialog extends DialogFragment implements MediaPlayer.OnCompletionListener {

   private String TAG = "CustomAnnotationRecordDialog";
   private AlertDialog dialog;

   private SDMLogger         sdmLogger;
   private View              view                   = null;
   private ContextThemeWrapper ctw;

   private Button            cancelButton           = null;
   private Button            doneButton             = null;
   private Button            recordButton           = null;
   private Button            playButton             = null;
   private TextView          timer                  = null;
   private TextView          recordingText          = null;
   private TextView          fulltimer              = null;
   private ProgressBar       progressBar;
   private LayoutInflater    inflater               = null;
   private MenuItem          recordSelectedMenuItem = null;

   private MediaRecorder     mediaRecorder          = null;
   private MediaPlayer       mediaPlayer            = null;
   /**
    * Static, so it is shared by every instance; onCreateDialog sets it before any button handler
    * can run.
    */
   private static File             mediaFileName;
   /**
    * The recording ticker, which is stopped only by interrupting it.
    */
   private ProgressLoadingThread     mThreadProgress;
   /**
    * Elapsed recording milliseconds. The ticker thread uses it as its loop bound, and the UI-side
    * handler adds 1000 per tick; playback only resets it to zero.
    */
   private int               progressValue       = 0;
   private Menu                menuRecord;
   /**
    * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
    * runs mUpdateTimeTask.
    */
   private Handler           mHandler               = new Handler();
   private int               action;

   /**
    * True when the next play click should start playback. It is flipped after every play click and
    * set back to true by onCompletion and onPause.
    */
   private boolean           mPlayerStartPlaying    = true;

   private View.OnClickListener listener;

   /**
    * True when the next record click should start recording; it is flipped after every record
    * click and set back to true by message 25.
    */
   private boolean           mPlayerStartRecording  = true;
   private UIUtility utils;

   public CustomAnnotationRecordDialog() {
   }

   /**
    * The menu is kept so that delete and done can change the icon of one of its items.
    */
   public CustomAnnotationRecordDialog(String tag, Menu menu) {
      menuRecord = menu;
   }

   /**
    * The player is prepared synchronously before it starts, the bar is put on a 0 to 100 scale,
    * and the 100 ms ticker begins. On IOException the player is released and onCompletion returns
    * the UI to idle.
    */
   private void startPlay() {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setOnCompletionListener(this);
      try {
         mediaPlayer.setDataSource(mediaFileName.toString());
         mediaPlayer.prepare();
         mediaPlayer.start();
         progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
         progressValue = 0;
         progressBar.setProgress(progressValue);
         progressBar.setMax(100);
         updateProgressBar();
      } catch (IOException e) {
         sdmLogger.e(TAG, "Preparing failed");
         mediaPlayer.release();
         mediaPlayer = null;
         progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
         // Passing null is fine here, because onCompletion never reads its argument.
         onCompletion(null);
         // The caller flips the flag back to true.
         mPlayerStartPlaying = false;
      }
   }

   /**
    * The ticker starts before the recorder is prepared, so a failed prepare must interrupt it.
    * That interrupt ends the loop, and message 25 then restores the buttons.
    */
   private void startRecord() {
      progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
      progressValue = 0;
      progressBar.setProgress(progressValue);
      mThreadProgress = new ProgressLoadingThread();
      mThreadProgress.start();
      mediaRecorder = new MediaRecorder();
      // MediaRecorder needs the audio source, then the output format, then the file and encoder,
      // all before prepare.
      mediaRecorder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
      mediaRecorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.THREE_GPP);
      mediaRecorder.setOutputFile(mediaFileName.toString());
      mediaRecorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AMR_NB);
      // Two minutes in milliseconds, the same 120000 bound the ticker and handler use for the
      // progress scale.
      mediaRecorder.setMaxDuration(120000);

      try {
         mediaRecorder.prepare();
      } catch (IOException e) {
         sdmLogger.e(TAG, "Preparing failed");
         mediaRecorder.release();
         mediaRecorder = null;
         mThreadProgress.interrupt();
         return;
      }
      mediaRecorder.start();
   }

   /**
    * Needs an existing player and a progressBar set by startPlay. It releases without calling stop
    * and removes pending ticks so the Runnable never reads a null player.
    */
   private void stopPlay() {
      mediaPlayer.release();
      mediaPlayer = null;
      mHandler.removeCallbacks(mUpdateTimeTask);
      progressValue = 0;
      progressBar.setProgress(progressValue);
      timer.setText("");
      fulltimer.setText("");
   }

   /**
    * Does nothing when no recorder is active, for example after a failed prepare. A
    * RuntimeException from stop is logged and release still runs.
    */
   private void stopRecord() {
      if (mediaRecorder != null) {
         try {
            mediaRecorder.stop();
         } catch (RuntimeException e) {
            sdmLogger.e(TAG, "Stopping failed");
         }
         mediaRecorder.release();
         mediaRecorder = null;
         // The interrupted ticker still posts message 25. Because mediaRecorder is already null,
         // that message only resets the buttons and the record flag.
         mThreadProgress.interrupt();
         progressValue = 0;
         progressBar.setProgress(progressValue);
         timer.setText("");
         fulltimer.setText("");
      }
   }

   @Override
   public void dismiss() {
      super.dismiss();
   }

   public void doCancelClick() {
      sdmLogger.i(TAG, "Cancel Button clicked");
      getDialog().dismiss();
   }

   public int getAction() {
      return action;
   }

   /**
    * True only while the given fragment holds a Dialog object.
    */
   public boolean isShowing(DialogFragment dialog) {
      return dialog.getDialog() != null;
   }

   /**
    * Reached when playback ends, and from startPlay when prepare fails. It removes the pending
    * tick and returns every button and text to the idle state.
    */
   @Override
   public void onCompletion(MediaPlayer mp) {
      playButton.setBackgroundResource(R.drawable.annotate_record_play_normal);
      recordButton.setEnabled(true);
      mHandler.removeCallbacks(mUpdateTimeTask);
      progressValue = 0;
      progressBar.setProgress(progressValue);
      timer.setText("");
      fulltimer.setText("");
      recordingText.setText(R.string.not_recording);
      doneButton.setEnabled(true);
      cancelButton.setEnabled(true);
      cancelButton.setBackgroundResource(R.drawable.annotate_record_trash_normal);
      cancelButton.setEnabled(true);
      mPlayerStartPlaying = true;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
    // A fragment restored from saved state dismisses itself instead of showing the dialog again.
    if(savedInstanceState != null){

     this.dismiss();
    }
     super.onCreate(savedInstanceState);
  }
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
      utils = new UIUtility();
      // The recording has a fixed name in this folder, so a file left from an earlier session
      // enables play and delete below.
      File sharedDir = new File(getActivity().getApplicationContext().getFilesDir(), "shared");
      if (!sharedDir.exists()) {
         sharedDir.mkdir();
      }
      mediaFileName = new File(sharedDir, "sapbiannotationrecord.mp3");

      // Replaces the short tag with the package and class name for the log lines that follow.
      TAG = getActivity().getPackageName() + "." + this.getClass().getName() + " :::: ";
      sdmLogger = SDMLogger.getInstance(getActivity());
      sdmLogger.i(TAG, "CustomAnnotationRecordDialog started");
      ctw = UIUtility.isGingerBread() ? new ContextThemeWrapper(getActivity(), R.style.DialogTheme) : new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog);

      // custom dialog
      AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
      
      inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      view = inflater.inflate(R.layout.custom_record_layout, null);
      alert.setView(view);
      dialog = alert.create();
      dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
      // Neither outside touches nor the back key close the dialog.
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);

      recordingText = (TextView) view.findViewById(R.id.recording_text);
      recordingText.setText(R.string.not_recording);

      timer = (TextView) view.findViewById(R.id.timer);
      fulltimer = (TextView) view.findViewById(R.id.fulltimer);

      cancelButton = (Button) view.findViewById(R.id.delete_dialog);
      cancelButton.setOnClickListener(listener);
      doneButton = (Button) view.findViewById(R.id.done);
      doneButton.setOnClickListener(listener);
      recordButton = (Button) view.findViewById(R.id.record);
      recordButton.setBackgroundResource(R.drawable.annotate_record_start);
      recordButton.setOnClickListener(listener);
      playButton = (Button) view.findViewById(R.id.play);

      timer.setText(" ");
      fulltimer.setText(" ");

      // If a recording exists, play and delete start enabled; if not, both stay disabled until a
      // recording is made.
      if (new File(sharedDir, "sapbiannotationrecord.mp3").exists()) {
         playButton.setBackgroundResource(R.drawable.annotate_record_play_normal);
         playButton.setEnabled(true);
         cancelButton.setBackgroundResource(R.drawable.annotate_record_trash_normal);
         cancelButton.setEnabled(true);
      } else {
         playButton.setBackgroundResource(R.drawable.annotate_record_play_disabled);
         playButton.setEnabled(false);
         cancelButton.setBackgroundResource(R.drawable.annotate_record_trash_disabled);
         cancelButton.setEnabled(false);
      }
      playButton.setOnClickListener(listener);

      // Delete removes the file if it is present and disables play and delete. The menu item icon
      // is reset whether or not a file existed.
      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            // stop updating the playback progress
            mHandler.removeCallbacks(mUpdateTimeTask);
            File file = new File(sharedDir, "sapbiannotationrecord.mp3");
            if (file.exists()) {
               file.delete();
               Toast.makeText(getActivity(), getString(R.string.recorded_file_deleted), Toast.LENGTH_LONG).show();
               cancelButton.setBackgroundResource(R.drawable.annotate_record_trash_disabled);
               cancelButton.setEnabled(false);
               playButton.setBackgroundResource(R.drawable.annotate_record_play_disabled);
               playButton.setEnabled(false);
            }
            recordSelectedMenuItem = menuRecord.getItem(3);
            recordSelectedMenuItem.setIcon(R.drawable.annotate_record_normal);

         }
      });

      // The dialog closes first. Only if a recording exists is the menu item marked selected and a
      // toast shown.
      doneButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            getDialog().dismiss();

            if (new File(sharedDir, "sapbiannotationrecord.mp3").exists()) {
               recordSelectedMenuItem = menuRecord.getItem(3);
               recordSelectedMenuItem.setIcon(R.drawable.annotate_record_selected);

               mHandler.removeCallbacks(mUpdateTimeTask);

               Toast.makeText(getActivity(), getString(R.string.recorded_file_attached), Toast.LENGTH_LONG).show();
            }

         }
      });

      recordButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            // True starts a recording and locks play, delete and done; false restores them and
            // stops. The flag is flipped afterwards, so it always names the next action.
            if (mPlayerStartRecording) {
               recordButton.setBackgroundResource(R.drawable.annotate_record_stop);
               playButton.setBackgroundResource(R.drawable.annotate_record_play_disabled);
               playButton.setEnabled(false);
               cancelButton.setBackgroundResource(R.drawable.annotate_record_trash_disabled);
               cancelButton.setEnabled(false);
               recordingText.setText(R.string.recording);
               doneButton.setEnabled(false);
               cancelButton.setEnabled(false);
               startRecord();
            } else {
               recordButton.setBackgroundResource(R.drawable.annotate_record_start);
               playButton.setEnabled(true);
               playButton.setBackgroundResource(R.drawable.annotate_record_play_normal);
               cancelButton.setBackgroundResource(R.drawable.annotate_record_trash_normal);
               cancelButton.setEnabled(true);
               recordingText.setText(R.string.not_recording);
               doneButton.setEnabled(true);
               cancelButton.setEnabled(true);
               stopRecord();
            }

            mPlayerStartRecording = !mPlayerStartRecording;

         }
      });

      playButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Same toggle pattern as record. During playback, record, delete and done are locked.
            if (mPlayerStartPlaying) {
               playButton.setBackgroundResource(R.drawable.annotate_record_pause);
               recordButton.setEnabled(false);
               cancelButton.setBackgroundResource(R.drawable.annotate_record_trash_disabled);
               cancelButton.setEnabled(false);
               recordingText.setText(R.string.playing);
               doneButton.setEnabled(false);
               cancelButton.setEnabled(false);
               startPlay();
            } else {
               playButton.setBackgroundResource(R.drawable.annotate_record_play_normal);
               cancelButton.setBackgroundResource(R.drawable.annotate_record_trash_normal);
               cancelButton.setEnabled(true);
               recordButton.setEnabled(true);
               recordingText.setText(R.string.not_recording);
               doneButton.setEnabled(true);
               cancelButton.setEnabled(true);
               stopPlay();
            }
            mPlayerStartPlaying = !mPlayerStartPlaying;

         }
      });

      return dialog;
  }

   /**
    * Leaving the screen ends both activities. The recorder is stopped and its ticker interrupted,
    * and the player is released with the play UI set to idle. The record buttons and flag are
    * reset later by the ticker's message 25.
    */
   @Override
   public void onPause() {

      super.onPause();
      if (mediaRecorder != null) {
         mediaRecorder.stop();
         mediaRecorder.release();
         mediaRecorder = null;
         mThreadProgress.interrupt();
         progressValue = 0;
         progressBar.setProgress(progressValue);
         timer.setText(" ");
         fulltimer.setText(" ");
      }
      if (mediaPlayer != null) {
         mediaPlayer.release();
         mediaPlayer = null;
         mHandler.removeCallbacks(mUpdateTimeTask);
         progressValue = 0;
         progressBar.setProgress(progressValue);
         timer.setText("");
         fulltimer.setText("");
         playButton.setBackgroundResource(R.drawable.annotate_record_play_normal);
         recordButton.setEnabled(true);
         cancelButton.setBackgroundResource(R.drawable.annotate_record_trash_normal);
         cancelButton.setEnabled(true);
         mPlayerStartPlaying = true;
         recordingText.setText(R.string.not_recording);
         doneButton.setEnabled(true);
      }
   }

   public void setAction(int action) {
      this.action = action;
   }

   @Override
   public void setCancelable(boolean cancelable) {
      super.setCancelable(cancelable);
   }

   // Updates the playback timers and progress every 100 milliseconds
   private Runnable mUpdateTimeTask = new Runnable() {
                                    @Override
                                    public void run() {
                                       // Every path that nulls mediaPlayer also removes this
                                       // callback on the same thread, so a run never sees a null
                                       // player.
                                       long totalDuration = mediaPlayer.getDuration();
                                       long currentDuration = mediaPlayer.getCurrentPosition();

                                       // Displaying Total Duration time
                                       fulltimer.setText("" + utils.milliSecondsToTimer(totalDuration));
                                       // Displaying time completed playing
                                       timer.setText("" + utils.milliSecondsToTimer(currentDuration));

                                       // Updating progress bar
                                       int progress = utils.getProgressPercentage(
                                             currentDuration, totalDuration);
                                       // The bar's maximum is 100, set in startPlay.
                                       progressBar.setProgress(progress);

                                       // Running again after 100 milliseconds
                                       mHandler.postDelayed(this, 100);
                                    }
                                 };

   /**
    * Starts the periodic playback progress updates
    * */
   public void updateProgressBar() {
      // The first tick runs 100 ms after playback starts; each tick then reposts itself until
      // removeCallbacks.
      mHandler.postDelayed(mUpdateTimeTask, 100);
   }

   /**
    * Posts message 20 with the current elapsed value about once a second. Once the loop ends, by
    * interrupt, by InterruptedException during sleep, or by progressValue passing 120000, it posts
    * message 25.
    */
   public class ProgressLoadingThread extends Thread implements Runnable {

      @Override
      public void run() {
         while (progressValue <= 120000) {
            try {
               if (mThreadProgress.isInterrupted()) {
                  break;
               } else {

                  sdmLogger.i(TAG, "in while loop");
                  Message mes = new Message();
                  mes.arg1 = progressValue;
                  mes.what = 20;

                  progressHandler.sendMessage(mes);
                  // An interrupt during the sleep lands in the catch, which also ends the loop.
                  Thread.sleep(1000);
               }
            } catch (InterruptedException e) {

               sdmLogger.e(TAG, e.getLocalizedMessage());
               break;
            }

         }

         progressHandler.sendEmptyMessage(25);
      }
   }

   /**
    * Code 20 updates the recording timers; code 25 returns the UI to idle after the ticker ends.
    * Any other code is ignored.
    */
   Handler progressHandler = new Handler() {
      int messageCount = 0;

      @Override
      public void handleMessage(Message msg) {

         switch (msg.what) {
            case 20:

               getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     fulltimer.setText("" + utils.milliSecondsToTimer(120000L));
                     // arg1 is the elapsed value captured when the tick was posted. Adding 1000
                     // advances the next tick, so after about 121 ticks the value passes 120000
                     // and the thread ends.
                     timer.setText("" + utils.milliSecondsToTimer(msg.arg1));
                     int progress = utils.getProgressPercentage(msg.arg1,
                           120000L);
                     progressBar.setProgress(progress);
                     progressValue += 1000;
                  }
               });

               break;

            case 25:

               recordButton.setBackgroundResource(R.drawable.annotate_record_start);
               playButton.setEnabled(true);
               playButton.setBackgroundResource(R.drawable.annotate_record_play_normal);
               cancelButton.setBackgroundResource(R.drawable.annotate_record_trash_normal);
               cancelButton.setEnabled(true);
               recordingText.setText(R.string.not_recording);
               // Non-null only when the ticker ended on its own at the time limit, so the recorder
               // is stopped here. After stopRecord or onPause it is already null.
               if (mediaRecorder != null) {
                  mediaRecorder.stop();
                  mediaRecorder.release();
                  mediaRecorder = null;
                  mThreadProgress.interrupt();
                  progressValue = 0;
                  progressBar.setProgress(progressValue);
                  timer.setText("");
                  fulltimer.setText("");
               }
               doneButton.setEnabled(true);
               cancelButton.setEnabled(true);
               // The next record click then starts a new recording.
               mPlayerStartRecording = true;
               break;

            default:
               break;

         }

      }
   };
}
