/*
 * Keeps the state of one JAM collaboration session for an activity and document, and starts each
 * step of the OAuth login and data loading. collaborateWithJAM resolves the server settings and
 * creates the JAMHandler. It then either validates a stored access token or starts the
 * request-token thread. As status messages arrive, the handler calls back into setOAuthToken,
 * invokeOAuthAuthorization, setAccessToken, updateJAMStatusInMobiContext and
 * invokeGroupsListDialogFragment. Threads and dialogs share tokens, groups, comments and profiles
 * through the getters and setters. handler stays null until collaborateWithJAM passes its settings
 * check, so the methods that start threads rely on that call coming first.
 */
package com.sap.mobi.jam;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.sap.mobi.R;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.JAMAdapter;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.viewer.hyperlink.HyperlinkViewerActivity;
import com.sap.mobi.viewer.lumx.LumxViewerActivity;
import com.sap.mobi.viewer.xcelsius.XCDViewerActivity;
import com.sap.mobi.viewer.zen.ZenViewerActivity;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

/**
 * Public class JAMHelper.
 */
public class JAMHelper {
      
      // store oauth tokens
      private String oAuthToken, oAuthTokenSecret, oAuthVerifier = null, accessToken = null, accessTokenSecret = null;
      private FragmentActivity activity;
      private JAMHandler handler;
      private String docName = null;
      private String documentCUID = null;
      /**
       * With the one-argument constructor, docType stays 0, and feedid stays 0 until setFeedItemID
       * runs. Since 0 matches no case in invokeOAuthAuthorization, only an ImageEditorActivity
       * opens the login page in that setup.
       */
      private int feedid, docType;
      private UserProfileObject loggedInUserObj = null;
      private UserProfileObject clickedUserProfileObject = null;
      private String[] groupFollowers;
      private CommentObject[] comments;
      private JAMGroupObject[] jamGroups;
      /**
       * Marks the thread whose results the UI waits for. invokeGroupsListDialogFragment sets it to
       * 112. JAMHandler, handleCancel and setCurrentThreadRunningFalse act on the groups thread
       * only when it equals 112.
       */
      private int currentRunningThread;
      private GetGroupsThread grpsListThread;
      private JAMGroupObject newGroup, group;
      private GroupsListDialogFragment groupsListDialogFragment = null;
      /**
       * The four server settings are null until initializeJAMProps resolves them, and their
       * getters return the resolved values.
       */
      private String jamURL = null;
      private String consumerKey = null;
      private String consumerSecretKey = null;
      private String callbackURL = null;
      private boolean isEditAction = false;
      /**
       * Created in collaborateWithJAM, or lazily by clearJamStatusInMobiContext or
       * updateJAMStatusInMobiContext when either runs first.
       */
      private JAMAdapter jamAdapter = null;
      /**
       * Set by the caller. Its only effect is to switch the error dialog action to -2 in
       * showErrorDialog; invokeOAuthAuthorization checks the activity's class instead.
       */
      private boolean isImageEditorActivity = false;
      
      public JAMHelper(FragmentActivity activity) {
            this.activity = activity;
      }

      /**
       * docType selects the viewer class that invokeOAuthAuthorization casts the activity to.
       */
      public JAMHelper(FragmentActivity activity, int docType, String docCUID, String docName) {
            this.activity = activity;
            this.docType = docType;
            this.documentCUID = docCUID;
            this.docName = docName;
      }

      private void initializeJAMProps() {
        DefaultSettingsParser defSettings = DefaultSettingsParser.getInstance(activity.getApplicationContext());
            
            // Each setting comes from MobiContext first and falls back to the default-settings key
            // only when that returns null. The cast requires the application context to be a
            // MobiContext.
            jamURL = ((MobiContext) activity.getApplicationContext()).getJamURL();
            if (jamURL == null) {
                  jamURL = defSettings.getEffectiveValue("feature.jam.url");
            }
            consumerKey = ((MobiContext) activity.getApplicationContext()).getConsumerKey();
            if (consumerKey == null) {
                  consumerKey = defSettings.getEffectiveValue("feature.jam.consumer.key");
            }
            consumerSecretKey = ((MobiContext) activity.getApplicationContext()).getConsumerSecretKey();
            if (consumerSecretKey == null) {
                  consumerSecretKey = defSettings.getEffectiveValue("feature.jam.consumer.secret");
            }
            callbackURL = ((MobiContext) activity.getApplicationContext()).getCallbackURL();
            if (callbackURL == null) {
                  callbackURL = defSettings.getEffectiveValue("feature.jam.callback.urlverb");
            }

            // Only an error dialog is shown here. collaborateWithJAM checks the same values and
            // stops before starting any thread.
            if (jamURL == null || consumerKey == null || consumerSecretKey == null || callbackURL == null) {
                  showErrorDialog(activity.getResources().getString(R.string.mesg_invalid_oauth_details));
            }
      }

      /**
       * Public void collaborateWithJAM ().
       */
      public void collaborateWithJAM() {
            initializeJAMProps();
            // Returning here also leaves handler and jamAdapter unset, so a later
            // invokeLoginStepThree or invokeGroupsListDialogFragment would give its threads a null
            // handler.
            if (jamURL == null || consumerKey == null || consumerSecretKey == null || callbackURL == null) {
                  return;
            }
            // A new handler is made on each call, so no dialog state from an earlier attempt
            // carries over.
            handler = new JAMHandler(activity, this);

            jamAdapter  = new JAMAdapter(activity.getApplicationContext());
            // With a stored login, the saved token pair is copied into the fields before the
            // validation thread starts, so the pair is already in place for anything reading it
            // through this helper's getters.
            if (jamAdapter.getUserLoggedIn()) {
                  accessToken = jamAdapter.getAccessToken();
                  accessTokenSecret = jamAdapter.getAccessTokenSecret();
                  new ValidateAccessTokenThread(activity, handler, this).start();
            } else {
                  new JamRequestTokenThread(activity, handler, this).start();
            }
      }

      /**
       * Invoke oauth authorization.
       */
      public void invokeOAuthAuthorization() {

            Intent intent = null;
            // With jamURL "J" and oAuthToken "T", the URL is "J/oauth/authorize?oauth_token=T";
            // the token is appended as it stands.
            String sbRequestUrl = jamURL + "/oauth/authorize?" + "oauth_token=" +
                        oAuthToken;
            // The ImageEditorActivity check comes first, so docType is ignored for that activity.
            if (activity instanceof ImageEditorActivity) {
                  intent = new Intent(((ImageEditorActivity) activity), JAMWebViewActivity.class);
                  intent.putExtra("OAuthURL", sbRequestUrl);
                  ((ImageEditorActivity) activity).startActivityForResult(intent, 102);
            }
            else {
                  // Each docType needs the matching activity class, or the cast throws
                  // ClassCastException; 1 is both the Webi and the PDF viewer. Any other docType
                  // starts nothing. The result returns to the activity with request code 102.
                  switch (docType) {
                  case 1:
                        intent = new Intent(activity, JAMWebViewActivity.class);
                        intent.putExtra("OAuthURL", sbRequestUrl);
                        activity.startActivityForResult(intent, 102);
                        break;
                  case 5:
                        intent = new Intent(((ZenViewerActivity) activity), JAMWebViewActivity.class);
                        intent.putExtra("OAuthURL", sbRequestUrl);
                        ((ZenViewerActivity) activity).startActivityForResult(intent, 102);
                        break;
                  case 7:
                        intent = new Intent(((XCDViewerActivity) activity), JAMWebViewActivity.class);
                        intent.putExtra("OAuthURL", sbRequestUrl);
                        ((XCDViewerActivity) activity).startActivityForResult(intent, 102);
                        break;
                  case 8:
                        intent = new Intent(((HyperlinkViewerActivity) activity), JAMWebViewActivity.class);
                        intent.putExtra("OAuthURL", sbRequestUrl);
                        ((HyperlinkViewerActivity) activity).startActivityForResult(intent, 102);
                        break;
                  case 102:
                        intent = new Intent(((LumxViewerActivity) activity), JAMWebViewActivity.class);
                        intent.putExtra("OAuthURL", sbRequestUrl);
                        ((LumxViewerActivity) activity).startActivityForResult(intent, 102);
                        break;
                  default:
                        break;
                  }
                  
            }

      }

      /**
       * Invoke login step three.
       */
      public void invokeLoginStepThree() {
            // The three values are read when this runs, so setOAuthVerifier must already hold the
            // verifier from the web page. A null verifier is passed on as null.
            new JamAccessTokenThread(activity, handler, this, oAuthToken, oAuthVerifier, oAuthTokenSecret).start(); // loginStepThree
      }

      /**
       * Invoke groups list dialog fragment.
       */
      public void invokeGroupsListDialogFragment() {
            // start the user profile thread, then the groups thread
            new GetCurrentUserProfileInfo(activity, handler, this).start();
            // The profile thread started above is not kept anywhere, so handleCancel and
            // setCurrentThreadRunningFalse can stop only this groups thread.
            grpsListThread = new GetGroupsThread(activity, handler, this);
            // The marker is set before start(), so a 110 or a cancel that arrives as soon as the
            // thread runs already sees 112.
            setCurrentRunningThread(112);
            grpsListThread.start();
      }

      /**
       * Public GroupsListDialogFragment getGroupsDialogInstance ().
       * 
       * @return GroupsListDialogFragment
       */
      public GroupsListDialogFragment getGroupsDialogInstance() {
            return groupsListDialogFragment;
      }
      
      public void setGroupsDialogInstance(GroupsListDialogFragment groupsListDialog) {
            groupsListDialogFragment = groupsListDialog;
      }

      /**
       * Public void showErrorDialog (String errMesg).
       * 
       * @param errMesg
       *            String
       */

      public void showErrorDialog(String errMesg) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ErrorDialogFragment errorDialog = new ErrorDialogFragment(activity.getApplicationContext(), errMesg);
            // setCancelable(false) keeps back presses and outside taps from dismissing the dialog.
            errorDialog.setCancelable(false);
            ft.add(errorDialog, "err_dlg");
            // commitAllowingStateLoss lets this run after the activity has saved its state, for
            // example when a worker's error arrives while the app is in the background. The cost
            // is that the dialog can be lost when that state is restored.
            ft.commitAllowingStateLoss();
            // The commit is asynchronous, so the action is set before the fragment is attached.
            // The action is -2 when isImageEditorActivity is set, otherwise the docType.
            errorDialog.setAction((this.isImageEditorActivity) ? -2
                  : docType);
      }
      
      public JAMGroupObject[] getGroups() {
            return this.jamGroups;
      }
      
      public void setGroups(JAMGroupObject[] groups) {
            this.jamGroups = groups;
      }
      
      public int getCurrentRunningThread() {
            return this.currentRunningThread;
      }
      
      public void setCurrentRunningThread(int threadId) {
            this.currentRunningThread = threadId;
      }

      public UserProfileObject getLoggedInUserObj() {
            return loggedInUserObj;
      }

      public void setLoggedInUserObj(UserProfileObject loggedInUserObj) {
            this.loggedInUserObj = loggedInUserObj;
      }

      public String getOAuthToken() {
            return oAuthToken;
      }

      public void setOAuthToken(String oAuthToken) {
            this.oAuthToken = oAuthToken;
      }

      public String getOAuthTokenSecret() {
            return oAuthTokenSecret;
      }

      public void setOAuthTokenSecret(String oAuthTokenSecret) {
            this.oAuthTokenSecret = oAuthTokenSecret;
      }

      public String getOAuthVerifier() {
            return oAuthVerifier;
      }

      public void setOAuthVerifier(String oAuthVerifier) {
            this.oAuthVerifier = oAuthVerifier;
      }

      public String getAccessToken() {
            return accessToken;
      }

      public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
      }

      public String getAccessTokenSecret() {
            return accessTokenSecret;
      }

      public void setAccessTokenSecret(String accessTokenSecret) {
            this.accessTokenSecret = accessTokenSecret;
      }

      public UserProfileObject getClickedUserProfileObject() {
            return clickedUserProfileObject;
      }

      public void setClickedUserProfileObject(UserProfileObject clickedUserProfileObject) {
            this.clickedUserProfileObject = clickedUserProfileObject;
      }

      public JAMGroupObject getEditedGroup() {
            return group;
      }

      public void setEditedGroup(JAMGroupObject editedGroup) {
            this.group = editedGroup;
      }
      
      public JAMGroupObject getNewGroup() {
            return newGroup;
      }

      public void setNewGroup(JAMGroupObject newGroup) {
            this.newGroup = newGroup;
      }

      public GetGroupsThread getGroupsThread() {
            return grpsListThread;
      }

      public int getDocType() {
            return docType;
      }

      public int getFeedItemID() {
        return feedid;
      }

      public void setFeedItemID(int id) {
        this.feedid = id;
      }

      public String getDocumentCUID() {
            return documentCUID;
      }

      public String getDocumentName() {
            return docName;
      }

      public boolean isEditAction() {
            return isEditAction;
      }

      public void setEditAction(boolean isEditAction) {
            this.isEditAction = isEditAction;
      }
      
      public String[] getGroupFollowers() {
        return groupFollowers;
      }

      public void setGroupFollowers(String[] followers) {
            this.groupFollowers = followers;
      }
      
      public CommentObject[] getComments () {
            return comments;
      }
      
      public void setComments(CommentObject[] commentObj) {
            this.comments = commentObj;
      }
      
      /**
       * Only id 112, the groups thread, has an effect; any other id is ignored.
       */
      public void setCurrentThreadRunningFalse (int threadId) {
            if (threadId == 112)
                  grpsListThread.setRunningRequired(false);
      }
      
      public String getJamURL() {
            return jamURL;
      }

      public String getConsumerKey() {
            return consumerKey;
      }

      public String getConsumerSecretKey() {
            return consumerSecretKey;
      }

      public String getCallbackURL() {
            return callbackURL;
      }
      
      public void clearJamStatusInMobiContext() {
            if (jamAdapter == null)
                  jamAdapter = new JAMAdapter(activity.getApplicationContext());
            // Overwrites the persisted token pair with empty strings and marks the user logged out
            // through the adapter. The in-memory accessToken fields here are left unchanged.
            jamAdapter.updateAccessToken("");
            jamAdapter.updateAccessTokenSecret("");
            jamAdapter.updateIsUserLoggedIn(false);
      }
      
      public void updateJAMStatusInMobiContext() {
            if (jamAdapter == null)
                  jamAdapter = new JAMAdapter(activity.getApplicationContext());
            // Persists the current in-memory pair, so setAccessToken and setAccessTokenSecret must
            // run first, as JAMHandler's 103 case does.
            jamAdapter.updateAccessToken(accessToken);
            jamAdapter.updateAccessTokenSecret(accessTokenSecret);
            jamAdapter.updateIsUserLoggedIn(true);
      }
      
      public boolean isImageEditorActivity () {
            return this.isImageEditorActivity;
      }
      
      public void setImageEditorActivity (boolean flagVal) {
            this.isImageEditorActivity = flagVal;
      }
      
      public void clearBitmaps() {
        // Recycles each profile and comment bitmap that is not yet recycled and drops its
        // reference; an image that was already recycled keeps its reference. Call this only when
        // no view still draws these bitmaps, because a recycled bitmap cannot be drawn.
        if (loggedInUserObj != null) {
          if (loggedInUserObj.getUserImage() != null) {
            if (!loggedInUserObj.getUserImage().isRecycled()) {
              loggedInUserObj.getUserImage().recycle();
              loggedInUserObj.setUserImage(null);
            }
          }
        }
        if (clickedUserProfileObject != null) {
          if (clickedUserProfileObject.getUserImage() != null) {
            if (!clickedUserProfileObject.getUserImage().isRecycled()) {
              clickedUserProfileObject.getUserImage().recycle();
              clickedUserProfileObject.setUserImage(null);
            }
          }
        }
        // Null entries are skipped, and a null or empty comments array does nothing.
        if (comments != null && comments.length > 0) {
          for (int i=0; i<comments.length; i++) {
            if (comments[i] != null) {
              if (comments[i].getUserImage() != null) {
                if (!comments[i].getUserImage().isRecycled()) {
                  comments[i].getUserImage().recycle();
                  comments[i].setUserImage(null);
                }
              } 
            }
          }
        }
      }
}
