/*
 * Abstract base for document viewer activities that holds per-document flags (sample, downloaded,
 * offline, secure and others), which callers set and read through plain setters and getters, and
 * handles leaving the viewer through the application-wide MobiContext. When the viewer was opened
 * through the SAP BI URL, both redirectIfSapUrl and onBackPressed clear that flag on MobiContext,
 * reset the custom URL and restart HomeActivity with CLEAR_TOP. Back handling also pops the
 * open-document stack and passes the popped entry to MobiDbUtility. onKeyDown decides whether the
 * back key shows a one-time warning toast or goes on to onBackPressed.
 */
package com.sap.mobi.viewer;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.HomeActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.utils.Utility;

import java.io.File;

/**
 * The activity class for an HTML formatted file for the 'document' view. It
 * sub-classes the BaseViewerActivity class and has common functionality for all
 * the sub-classes.
 */
public abstract class HtmlViewerActivity extends BaseViewerActivity {

	private boolean sapUrl;
	private String TAG = "HtmlViewerActivity";
	protected String[] supportedExtensions = { "doc", "docx", "ppt", "pptx",
			"xls", "xlsx", "pdf", "rtf", "txt" };

	protected long documentId;
	protected SDMLogger logger;
	private boolean sourceDocumentOffline;
	private boolean nonMobileReady = false;
	private boolean secure;

	/*
	 * Flag to check if work offline is enabled
	 */
	private boolean workOffline;

	private boolean sample;
	private boolean downloaded;
	private boolean wrongCuid;

	/**
	 * Set on the first back press in onKeyDown and never reset in this class, so the warning toast
	 * appears at most once per activity instance.
	 */
	private boolean backPressed = false;

	/**
	 * Deletes the online marker of a document that is neither a sample nor
	 * downloaded. If the document was opened with the SAP url, redirects
	 * directly to the home page.
	 */
	protected void redirectIfSapUrl() {
		try {
			if (!this.isSample() && !this.isDownloaded()) {
				// The path is the database path joined directly with the id and "/online", e.g. id
				// 42 gives databasePath + "42/online"; delete simply returns false if the marker
				// does not exist.
				File isOfflineFile = new File(
						Utility.getDatabasePath(this.getApplicationContext())
								+ this.documentId + "/online");
				isOfflineFile.delete();
			}
			// The global flag is cleared on MobiContext before redirecting, so a later viewer does
			// not redirect again for the same URL.
			this.setSapUrl(((MobiContext) getApplicationContext())
					.isSapBiURL());
			if (isSapUrl()) {
				((MobiContext) getApplicationContext()).setSapBiURL(false);
				HomeStartUpActivity.resetCustomURL();
				setSapUrl(false);
				Intent intent = new Intent(this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The no-animation flag is added only from Android P onward.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				}
				startActivity(intent);
				finish();
			}

		} catch (Exception ex) {
			// Any failure is only logged, and the activity then stays open.
			logger.e(TAG, ex.getLocalizedMessage());
		}
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	/**
	 * 
	 * returns whether not the selected document is a mobile viewable or not
	 */
	public boolean isNonMobileReady() {
		return nonMobileReady;
	}

	public boolean isSample() {
		return sample;
	}

	/**
	 * 
	 * returns whether to handle the back button event if opened using SAP URL
	 */
	public boolean isSapUrl() {
		return sapUrl;
	}

	public boolean isSecure() {
		return this.secure;
	}

	public boolean isSourceDocumentOffline() {
		return this.sourceDocumentOffline;
	}

	public boolean isWorkOffline() {
		return this.workOffline;
	}

	public boolean isWrongCuid() {
		return wrongCuid;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The superclass call runs first, so the activity is already finishing before the redirect
		// and stack handling below.
		super.onBackPressed();
		((MobiContext) this.getApplicationContext()).setLumxInstance(false);
		sapUrl = ((MobiContext) this.getApplicationContext()).isSapBiURL();
		if (isSapUrl()) {
			((MobiContext) getApplicationContext()).setSapBiURL(false);
			HomeStartUpActivity.resetCustomURL();
			sapUrl = false;
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			startActivity(intent);
			this.finish();

		}
		// Stack size minus 5, e.g. a MobiContext stack size of 7 gives 2; if a document link is
		// open and the open-doc stack holds exactly 2 entries, HomeActivity starts as a new task
		// with CLEAR_TOP.
		int stackSize = ((MobiContext) this.getApplicationContext())
				.getStackSize() - 5;
		if (((MobiContext) this.getApplicationContext())
				.isOpenDocumentLink()
				&& stackSize > 0
				&& (stackSize == ((MobiContext) this.getApplicationContext())
						.sizeOfOpenDocStack())) {
			Intent home = new Intent(this, HomeActivity.class);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
		}

		// The entry removed from a non-empty open-doc stack is handed to
		// MobiDbUtility.setMobiDbInstance, so each back press pops one document.
		if (((MobiContext) this.getApplicationContext())
				.sizeOfOpenDocStack() > 0) {
			MobiDbUtility.setMobiDbInstance(
					((MobiContext) this.getApplicationContext())
							.removeFromOpenDocStack(),
					this.getApplicationContext());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Set to 1 when the open-doc stack size equals the positive value of stack size minus 5,
		// or when the open-doc stack is empty.
		int isLastDocument = 0;
		int stackSize = ((MobiContext) this.getApplicationContext())
				.getStackSize() - 5;
		if ((stackSize > 0 && (stackSize == ((MobiContext) this
				.getApplicationContext()).sizeOfOpenDocStack()))
				|| ((MobiContext) this.getApplicationContext())
						.sizeOfOpenDocStack() == 0) {
			isLastDocument = 1;
		}
		// On the last document opened from a document link and not downloaded, the first back
		// press only shows the toast and consumes the key; the next press falls through to the
		// branch below.
		if (((MobiContext) getApplicationContext()).isOpenDocumentLink()
				&& !downloaded && !backPressed && isLastDocument != 0
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
			Toast.makeText(this, R.string.open_doc_back_msg, Toast.LENGTH_SHORT)
					.show();
			return true;
		} else if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected abstract void setCurrentRunningThread(int method);

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setNonMobileReady(boolean nonMobileReady) {
		this.nonMobileReady = nonMobileReady;
	}

	public void setSample(boolean sample) {
		this.sample = sample;
	}

	public void setSapUrl(boolean sapUrl) {
		this.sapUrl = sapUrl;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public void setSourceDocumentOffline(boolean documentOffline) {
		this.sourceDocumentOffline = documentOffline;
	}

	public void setWorkOffline(boolean workOffline) {
		this.workOffline = workOffline;
	}

	public void setWrongCuid(boolean wrongCuid) {
		this.wrongCuid = wrongCuid;
	}
}
