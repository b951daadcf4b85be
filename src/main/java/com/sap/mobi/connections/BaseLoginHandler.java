/*
 * Base for handlers that react to a login thread, holding the state that concrete login screens
 * share: the document listing and info threads, the progress and alert dialogs, and flags for
 * login, sync and saved password. The constructor fixes the action names and clears all three
 * flags. Subclasses decide what happens on login success and on app password failure.
 */
package com.sap.mobi.connections;

import android.support.v4.app.FragmentActivity;

import com.sap.mobi.base.BaseHandler;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.threads.CategoriesSyncThread;
import com.sap.mobi.threads.DocumentListThread;
import com.sap.mobi.threads.LumiraDocumentInfoThread;
import com.sap.mobi.ui.CustomAlertDialogFragment;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.ui.ListingProgressDialogFragment;

public abstract class BaseLoginHandler extends BaseHandler<BaseLoginThread> {

  protected final String tag;

  protected final String loginAction;

  protected final String savePwdAction;

  protected BaseLoginHandler(FragmentActivity activity) {
    super(activity);
    tag = "LoginHandler";
    loginAction = "login";
    docListingAction = "DocListing";
    savePwdAction = "SavePWD";

    loginInProgress = false;
    syncInProgress = false;
    passwordSaved = false;
  }

  public abstract void handleAppPwdFailure();

  public abstract void handleLoginSuccess();

  /**
   * Starts a new categories sync thread on each call, reporting to the given handler.
   */
  protected void startCategoriesSync(BaseLoginHandler handler) {
    new CategoriesSyncThread(activity, handler).start();
  }

  protected BaseLoginThread getLoginThread() {

    return currentThread;

  }

  /**
   * Relies on currentThread from BaseHandler being set, and asks that thread whether login is
   * still required.
   */
  protected boolean checkLoginRequired() {

    return (currentThread.isLoginRequired());

  }

  /**
   * The sync decision comes from the application object, which must be a MobiContext for the cast
   * to succeed.
   */
  protected boolean isSyncRequired() {
    MobiContext mc = (MobiContext) activity.getApplicationContext();
    return mc.isSyncRequired();

  }

  protected DocumentListThread documentListThread;

  protected LumiraDocumentInfoThread documentInfoThread;

  protected String loginErrorMessage;

  protected OfflineDocsTableAdapter offlineDocsAdapter;

  protected CustomProgressDialogFragment progressDialog;

  protected ListingProgressDialogFragment listingProgressDialog;

  protected CustomAlertDialogFragment alertDialog;

  protected final String docListingAction;

  protected boolean loginInProgress;

  protected boolean syncInProgress;

  protected boolean passwordSaved;
}
