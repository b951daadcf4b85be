/*
 * Shows a PDF document one page per swipe, with page navigation buttons and an action-bar menu for
 * saving, info, sharing, collaboration and annotation. onCreate reads the document id, name and
 * downloaded flag from the intent and starts a PDFDownloadThread with a PDFHandler. loadDocument
 * then opens the local file in a PdfRenderer and wires it to a ViewPager through PDFPagerAdapter.
 * The currentPage field is shared state: the pager's scroll listener keeps it in step, the buttons
 * read it, and it is saved across recreation. Back navigation closes the open page and file
 * descriptor, deletes the local PDF and unwinds the application's open-document stack. Sharing and
 * annotation first capture a screenshot of the pager into screenShotBitmap.
 */
package com.sap.mobi.viewer.pdf;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.jam.JAMHelper;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.threads.RefreshThread;
import com.sap.mobi.ui.DocInfoDialogFragment;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.HomeActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.OfflineFilterOperationDialogFragment;
import com.sap.mobi.utils.OperationManagement;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Activity that owns the renderer, pager, worker threads and screenshot state for one PDF
 * document; its views exist only after loadDocument has run, which is why several methods
 * null-check them.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class PdfViewerActivity extends FragmentActivity
{

	/**
	 * Key string for saving the state of current page index.
	 */
	private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";

	/**
	 * A {@link PdfRenderer} for rendering the PDF document.
	 */
	private PdfRenderer mPdfRenderer;

	/**
	 * Navigation buttons and page label; their visibility is recomputed from currentPage and the
	 * adapter's page count rather than tracked separately.
	 */
	private Button mButtonPrevious;
	private Button mButtonNext;
	private Button pageNumberBtn;
	
	/**
	 * {@link ParcelFileDescriptor} of the PDF file.
	 */
	private ParcelFileDescriptor mFileDescriptor;

	/**
	 * {@link android.support.v4.view.ViewPager} that is used to scroll through the pages.
	 */
	private ViewPager mPager;

	/**
	 * {@link PDFPagerAdapter} that supplies pages populated with view based on state as required by the {@link android.support.v4.view.ViewPager}.
	 */
	private PDFPagerAdapter mPagerAdapter;
	
	/**
	 * Taken from "instanceCUID" or "docIdSelected" depending on MobiDbUtility.isPdfInstance, and
	 * used both in the local file path and in database lookups.
	 */
	private String mDocId = null;
	private String mDocName = null;
	/**
	 * Selects the "offline" or "online" folder for the local file and the offline or available
	 * table for document lookups.
	 */
	private boolean isDownloadedDoc = false;
	/**
	 * Stored by onCreateOptionsMenu; addDocumentToHome reads it when hiding the save item, so the
	 * menu must exist before that call.
	 */
	private Menu menu;
	/**
	 * Filled by computeReportParametersForSharing and read by sharing and the image editor;
	 * recycled after the editor is launched and again in onDestroy.
	 */
	private Bitmap screenShotBitmap = null;
	private File screenshotFile;
	private boolean isSAPURL = false;
	/**
	 * Re-read from the "work_offline" preference on each email tap before sendOpenDocURLRequest
	 * checks it.
	 */
	private boolean isWorkOffline = false;
	
	private JAMHelper jamHelperObj;
	
	/**
	 * pdfHandler records which worker is running (21 for the download, 4 for the refresh) so
	 * handleCancel knows which one to stop.
	 */
	PDFDownloadThread downloadThread = null;
	RefreshThread refreshThread = null;
	PDFHandler pdfHandler;
	/**
	 * Set on the first back press in the open-document-link case, so that first press only shows a
	 * toast and the next one leaves.
	 */
	private boolean backPressed = false;
	private SDMLogger mLogger = null;
	/**
	 * Zero-based index of the visible page, updated by the pager scroll listener and restored in
	 * onCreate.
	 */
	private int currentPage = 0;
	private String TAG;
	
	/**
	 * Blocks a second open-document request until onResume clears it.
	 */
	private boolean isProcessingOpenDocURL = false;

	/**
	 * Restores the page index before any view exists; the layout is not set here but in
	 * loadDocument, once the download thread has produced the file.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLogger = SDMLogger.getInstance(this);
		if(savedInstanceState != null)
		{
			// Falls back to page 0 when the saved bundle has no index.
			currentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
		}
		TAG = this.getPackageName() + "." + this.getClass().getName() + " :::: ";
		
		if(UIUtility.isHoneycombTablet(getApplicationContext()))
		{
			setTheme(android.R.style.Theme_Holo_Light);
		}
		
		if(MobiDbUtility.isPdfInstance)
		{
			mDocId = getIntent().getStringExtra("instanceCUID");
		}
		else
		{
			mDocId = getIntent().getStringExtra("docIdSelected");
		}
		mDocName = getIntent().getStringExtra("docNameSelected");
		isDownloadedDoc = getIntent().getBooleanExtra("isDocumentDownloaded", false);

		pdfHandler = new PDFHandler(this);
		downloadThread = new PDFDownloadThread(mDocId, this, pdfHandler, isDownloadedDoc);
		// The code is recorded before the thread starts, so a cancel arriving during the download
		// reaches the download branch of handleCancel.
		pdfHandler.setCurrentRunningThread(21);
		downloadThread.start();
	}

	/**
	 * Builds the path <database path>/<connection id>/<offline|online>/<docId>.pdf (for example
	 * connection 3 and id "abc" give ".../3/online/abc.pdf"), opens it read-only, and binds a
	 * PdfRenderer to the pager. On a SecurityException or IOException it logs, tears the activity
	 * down through onBackPressed and closes the renderer if one was created.
	 */
	public void loadDocument()
	{
		try 
		{
			long id = ((MobiContext) getApplicationContext()).getConnDtl().getId();
			
			File file;
			if(isDownloadedDoc)
			{
				file = new File(Utility.getDatabasePath((MobiContext) getApplicationContext())+"/" + id + "/offline/" + mDocId + ".pdf");
			}
			else
			{
				file = new File(Utility.getDatabasePath((MobiContext) getApplicationContext())+"/" + id + "/online/" + mDocId + ".pdf");
			}
			
			mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

			mPdfRenderer = new PdfRenderer(mFileDescriptor);
		
			// The content view is set only here, so a failed load leaves the pager and buttons
			// null.
			setContentView(R.layout.pdf_renderer_layout);
			mPager = (ViewPager) findViewById(R.id.pager);
			mPagerAdapter = new PDFPagerAdapter(this, mPdfRenderer);
			mPager.setAdapter(mPagerAdapter);
			pageNumberBtn = (Button) findViewById(R.id.pdf_page_number);
			mButtonPrevious = (Button) findViewById(R.id.previousButton);
			mButtonNext = (Button) findViewById(R.id.nextButton);
			// Restores the saved page; the scroll listener below then syncs the label and buttons
			// to it.
			mPager.setCurrentItem(currentPage);
			mPager.setBackgroundColor(Color.WHITE);
			 mButtonNext.setVisibility(View.VISIBLE);
			 mButtonPrevious.setVisibility(View.VISIBLE);
			 // With 5 pages and currentPage 4, Next is hidden; with a single page it is hidden
			 // regardless, and on page 0 Previous is hidden.
			 if((currentPage >= (mPagerAdapter.getCount() - 1)) || (mPagerAdapter.getCount() ==  1))
			 {
				 mButtonNext.setVisibility(View.GONE);
			 }
			 if(currentPage < 1)
			 {
				 mButtonPrevious.setVisibility(View.GONE);
			 }
			 // Next shows Previous and hides itself when currentPage is already the last index.
			 // The check runs before the pager moves, and currentPage only changes later through
			 // the scroll listener.
			 mButtonNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utility.recordEndToEndTime("NextPageNavigationStep", "NextPageNavigationTotal");
					mButtonPrevious.setVisibility(View.VISIBLE);
					if(currentPage == (mPagerAdapter.getCount() - 1))
					{
						mButtonNext.setVisibility(View.GONE);
					}
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
					Utility.stopTimeRecording("NextPageNavigationStepTotal");
				}
			});
			 // Previous moves to currentPage - 1 and hides itself when leaving page 1, since the
			 // target is then page 0.
			 mButtonPrevious.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utility.recordEndToEndTime("PreviousPageNavigationStep", "PreviousPageNavigationTotal");
					mButtonNext.setVisibility(View.VISIBLE);
					if(currentPage == 1)
					{
						mButtonPrevious.setVisibility(View.GONE);
					}
					mPager.setCurrentItem(currentPage - 1);
					Utility.stopTimeRecording("PreviousPageNavigationStepTotal");
				}
			});
			// An empty document is labelled "1/1"; otherwise the label is one-based, so pager item
			// 2 of 7 reads as the page string followed by "3/7".
			if(mPagerAdapter.getCount() == 0)
				pageNumberBtn.setText(getResources().getString(R.string.page) +" " + 1 + "/" + 1);
			else 
				pageNumberBtn.setText(getResources().getString(R.string.page) +" " + (mPager.getCurrentItem() + 1) + "/" + mPagerAdapter.getCount());
			// All syncing is done in onPageScrolled, which fires repeatedly during a drag and
			// after setCurrentItem, so the label, currentPage and button visibility follow the
			// pager's current item.
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Guards against callbacks arriving before loadDocument has assigned the views
					// and adapter.
					if(pageNumberBtn == null || mPager == null || mPagerAdapter == null)
							return;
					if(mPagerAdapter.getCount() == 0)
						pageNumberBtn.setText(getResources().getString(R.string.page) +" " + 1 + "/" + 1);
					else 
						pageNumberBtn.setText(getResources().getString(R.string.page) +" " + (mPager.getCurrentItem() + 1) + "/" + mPagerAdapter.getCount());
					currentPage = mPager.getCurrentItem();
					mButtonNext.setVisibility(View.VISIBLE);
					mButtonPrevious.setVisibility(View.VISIBLE);
					if(currentPage == 0)
					{
						mButtonPrevious.setVisibility(View.GONE);
					}
					// For a one-page document both conditions hold and Next stays hidden, while
					// the check above also hides Previous.
					if((currentPage >= (mPagerAdapter.getCount() - 1)) || (mPagerAdapter.getCount() ==  1))
					{
						 mButtonNext.setVisibility(View.GONE);
					}
					if(currentPage == (mPagerAdapter.getCount() - 1))
					{
						mButtonNext.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true); 
	
			LayoutInflater mInflater = getLayoutInflater();
			View customView = mInflater.inflate(R.layout.pdf_action_bar, null);

			// Tablets size the custom action-bar view to its content; other devices stretch it to
			// the full width.
			if(UIUtility.isHoneycombTablet(getApplicationContext()))
			{
				actionBar.setCustomView(customView,new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
			}
			else
			{
				actionBar.setCustomView(customView,new ActionBar.LayoutParams(
	                        ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
				
			}
			// XOR flips the current DISPLAY_SHOW_CUSTOM bit, and the mask limits the change to
			// that bit, leaving the other display options as they were.
			actionBar.setDisplayOptions(actionBar.getDisplayOptions()
	                ^ ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			// The custom view's name label is blanked, and the document name is shown as the
			// action-bar title instead.
			TextView documentName = (TextView)customView.findViewById(R.id.documentname);
			 documentName.setText("");
			 actionBar.setTitle(mDocName);
		} 
		catch (SecurityException e) 
		{
			mLogger.e(TAG, e.getLocalizedMessage());
			onBackPressed();
			if (null != mPdfRenderer) {
				mPdfRenderer.close();
			}
		} 
		catch (IOException e) 
		{
			mLogger.e(TAG, e.getLocalizedMessage());
			onBackPressed();
			if (null != mPdfRenderer) {
				mPdfRenderer.close();
			}
		}

	}

	/**
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_CURRENT_PAGE_INDEX, currentPage);
	}

	/**
	 * Closes the adapter's open page and the file descriptor, finishes, and deletes the local PDF.
	 * It then flags the back press on the application context and restores the previous database
	 * instance from the open-document stack. Depending on how the document was opened, it also
	 * starts HomeActivity or HomeActionBarActivity.
	 */
	@Override
	public void onBackPressed() {
	try
	{	
		// This local variable shadows the currentPage index field and holds the renderer page
		// object.
		PdfRenderer.Page currentPage = null;
		if(mPagerAdapter != null)
			currentPage = mPagerAdapter.getCurrentPage();
		if (null != currentPage) {
			currentPage.close();
		}
		if( null != mFileDescriptor)
		mFileDescriptor.close();
		finish();
		
		deleteDocumentFile();
		
		((MobiContext)getApplicationContext()).setMobiBackPressed(true);
		// Example: with a stack size of 7, the value is 2; if the open-document stack also holds 2
		// entries and the document came from a link, HomeActivity is started with NEW_TASK and
		// CLEAR_TOP.
		int stackSize = ((MobiContext)getApplicationContext()).getStackSize() - 5;
		if(((MobiContext)getApplicationContext()).isOpenDocumentLink() && stackSize > 0 && stackSize == ((MobiContext)getApplicationContext()).sizeOfOpenDocStack())
		{
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		// Pops the previous entry off the open-document stack and makes it the active MobiDb
		// instance again.
		if(((MobiContext)getApplicationContext()).sizeOfOpenDocStack() > 0)
		{
			MobiDbUtility.setMobiDbInstance(((MobiContext)getApplicationContext()).removeFromOpenDocStack(), getApplicationContext());
		}
		
		// For a URL-launched document, the URL state is cleared and the app returns to
		// HomeActionBarActivity, without a transition animation on Android P and later.
		if(((MobiContext)getApplicationContext()).isSapBiURL())
		{
			((MobiContext)getApplicationContext()).setSapBiURL(false);
			HomeStartUpActivity.resetCustomURL();
			Intent startAppIntent = new Intent(this, HomeActionBarActivity.class);
			startAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			startActivity(startAppIntent);
		}
	}catch (IOException e)
	{
		// Reached when closing the descriptor fails; the later steps in the try block (finish,
		// file deletion, stack handling) are skipped in that case.
		mLogger.e(TAG, e.getLocalizedMessage());
	}
	}

	/**
	 * Uses the same folder choice and path as loadDocument, so it removes whichever file was
	 * opened; the result of delete is ignored.
	 */
	protected void deleteDocumentFile()
	{
		long id = ((MobiContext) getApplicationContext()).getConnDtl().getId();
		
		File file;
		if(isDownloadedDoc)
		{
			file = new File(Utility.getDatabasePath((MobiContext) getApplicationContext())+"/" + id + "/offline/" + mDocId + ".pdf");
		}
		else
		{
			file = new File(Utility.getDatabasePath((MobiContext) getApplicationContext())+"/" + id + "/online/" + mDocId + ".pdf");
		}
		
		file.delete();
	}
	
	/**
	 * Code 21 stops the download thread and leaves the viewer; code 4 only stops the refresh
	 * thread and stays. Any other code does nothing. refreshThread is assigned in
	 * sendOpenDocURLRequest at the same moment code 4 is set.
	 */
	public void handleCancel()
	{
		if(pdfHandler.getCurrentRunningThread() == 21)
		{
			downloadThread.setRunningThread(false);
			onBackPressed();
		}
		else if(pdfHandler.getCurrentRunningThread() == 4)
		{
			refreshThread.setRunningRequired(false);
		}
	}

	/**
	 * Returns false both when there is no active network and when the active one is not connected.
	 */
	public boolean isNetworkEnabled()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetworkInfo != null) && (activeNetworkInfo.isConnected());
	}
	
	/**
	 * When the document came from a link, the open-document stack is empty, the document is not in
	 * the downloaded history and back has not been pressed yet, the first back press only shows a
	 * toast and is consumed. Other back presses without repeat go to onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean isDocInHistory = MobiDbUtility.idDocDownloaded(getApplicationContext(), mDocId);
		int stackSize = ((MobiContext)getApplicationContext()).getStackSize() - 5;
		boolean isStackEmpty = false;
		if((stackSize > 0 && stackSize == ((MobiContext)getApplicationContext()).sizeOfOpenDocStack()) || ((MobiContext) getApplicationContext()).sizeOfOpenDocStack() == 0)
			isStackEmpty = true;
		if(((MobiContext)getApplicationContext()).isOpenDocumentLink() && ((MobiContext)getApplicationContext()).sizeOfOpenDocStack() == 0 && !isDocInHistory && !backPressed && isStackEmpty && keyCode == KeyEvent.KEYCODE_BACK)
		 {
			 backPressed = true;
			 Toast toast = Toast.makeText(this, R.string.open_doc_back_msg, Toast.LENGTH_SHORT);
			 toast.show();
			 return true;
		 }
        // Build.VERSION.SDK is a string and is parsed here; held-key repeats fall through to the
        // default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
            && keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Dispatches on the item id. Whatever was chosen, the item is then disabled for one second so
	 * that repeated taps are ignored.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		
			int id = item.getItemId();
			if (id == android.R.id.home) 
			{
				// Tears down this viewer first, then brings HomeActivity to the top with
				// CLEAR_TOP.
				onBackPressed();
				Intent intent = new Intent(this, com.sap.mobi.ui.HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				}
				startActivity(intent);
			}
			else if (id == R.id.addhome_report) 
			{
				addDocumentToHome(true);
			}
			else if (id == R.id.info_report) 
			{
				final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				DocumentDetail doc = null;
				// Reads the record from the offline or the available table using the same flag as
				// the file path; a null result is passed on to the dialog unchanged.
				if(isDownloadedDoc)
				{
					doc = MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), mDocId);
				}
				else
				{
					doc = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), mDocId);
				}
				DocInfoDialogFragment docInfoDialogFragment = new DocInfoDialogFragment(doc, true);
				docInfoDialogFragment.show(ft, "info_dialog");

			}
			else if (id == R.id.email) 
			{
				// The screenshot is taken first. When online, the request goes through
				// sendOpenDocURLRequest with command 12; when working offline, the screenshot is
				// shared directly with an empty client id.
				computeReportParametersForSharing();
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PdfViewerActivity.this);
				isWorkOffline = pref.getBoolean("work_offline", false);
				
				if(!isWorkOffline)
					sendOpenDocURLRequest(12);
				else
				{
					UIUtility.share(getApplicationContext(), PdfViewerActivity.this, "", screenShotBitmap, mDocId, "currentReportName", 
							mDocName, isDownloadedDoc, false, "0", 0, "", "", 0, 21);
				}
			}
			else if(id == R.id.jam)
			{
				// A new helper is created on each tap; the field keeps it for the request-102
				// result in onActivityResult and for bitmap cleanup in onDestroy.
				jamHelperObj = new JAMHelper(this, 1, mDocId, mDocName);
				jamHelperObj.collaborateWithJAM();
			}
			else if(id == R.id.annotations)
			{
				computeReportParametersForSharing();
				invokeImageEditor(mDocId);
			}
			// Disable the menu item for a moment so repeated taps are ignored.
			item.setEnabled(false);
			Runnable runnable = new Runnable() {

		        @Override
		        public void run() {
		            item.setEnabled(true);
		        }
		    };
		    // The Handler is created on the UI thread, so the re-enable runs on the main looper
		    // after 1000 ms.
		    Handler handler = new Handler();
		    handler.postDelayed(runnable, 1000L);
		    return super.onOptionsItemSelected(item);
	}
	

    /**
     * Checks in order: the record exists, it has not expired, the connection allows offline
     * storage and the document is not secure, and it is not already downloaded. Only when all pass
     * does it start a download through OperationManagement. Each failure shows its own dialog or
     * toast and returns.
     */
    private void addDocumentToHome(boolean sendCommand) {
		Toast msg = null;
		DocumentDetail doc = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), mDocId);
		if (doc != null) 
		{
			Date expiryDate = Utility.getExpiryDate(this, doc);
			// The current date is today with the time removed, so an expiry earlier than today's
			// midnight is rejected while an expiry equal to it passes.
			Date currentDate = new Date(Utility.removeTimeFromDate(System.currentTimeMillis()).getTimeInMillis());
			if(expiryDate != null && expiryDate.compareTo(currentDate) < 0)
			{
				UIUtility.showDocNotSavedDialog(PdfViewerActivity.this);
				return;
			}	
			if(!((MobiContext)getApplicationContext()).getConnDtl().isOfflineStorage() || doc.isSecure())
			{
				msg = Toast.makeText(PdfViewerActivity.this, getString(R.string.cannot_save_doc), Toast.LENGTH_SHORT);
				msg.show();
				return;
			}
			if(MobiDbUtility.idDocDownloaded(this, mDocId))
			{
				msg = Toast.makeText(PdfViewerActivity.this, getResources().getString(R.string.mesg_already_downloaded), Toast.LENGTH_SHORT);
				msg.show();
				return;
			}
			OperationManagement.getInstance((MobiContext) getApplicationContext()).startDownload(doc, 2, false);
			if (sendCommand) 
			{
				// Requires onCreateOptionsMenu to have stored the menu; hides the save item so the
				// download cannot be requested twice.
				menu.findItem(R.id.addhome_report).setVisible(false);
				msg = Toast.makeText(PdfViewerActivity.this, getString(R.string.mesg_document_downloading), Toast.LENGTH_SHORT);
				msg.show();
			}
		} 
		else 
		{
			// With no record, the message distinguishes a missing connection from other failures.
			if (!isNetworkEnabled()) 
			{
				msg = Toast.makeText(PdfViewerActivity.this, getString(R.string.cannot_save_doc_connection_not_available), Toast.LENGTH_LONG);
				msg.show();
			} 
			else 
			{
				msg = Toast.makeText(PdfViewerActivity.this, getString(R.string.cannot_save_doc_generic_error), Toast.LENGTH_LONG);
				msg.show();
			}
		}

	}

	/*
	 * This method creates screenshot bitmap of the current page on the screen.
	 */
	private void computeReportParametersForSharing() {
		try
		{
	
				// Without a pager (load not done or failed), it returns and leaves any earlier
				// screenshot in place.
				if (null == mPager)
					return;
				mPager.setDrawingCacheEnabled(true);
				mPager.buildDrawingCache(true);
				try {
					// createBitmap copies the drawing cache so the bitmap remains usable after the
					// cache is disabled. If copying fails, an earlier screenshot is recycled and
					// cleared, so callers then see null.
					screenShotBitmap = Bitmap.createBitmap(mPager.getDrawingCache());
					mPager.setDrawingCacheEnabled(false);
				} catch (Exception e) {
					if (screenShotBitmap != null) {
						screenShotBitmap.recycle();
						screenShotBitmap = null;
					}
				}
		}
		catch(Exception e)
		{
			mLogger.e(TAG, e.getLocalizedMessage());
		}
	}
	
		/**
		 * Re-entry is blocked until onResume clears the flag. In offline mode only the offline
		 * dialog is shown. Otherwise it sets the email flag and starts a RefreshThread with the
		 * given command, recording code 4.
		 */
		public void sendOpenDocURLRequest(int command)
		{
			if(isProcessingOpenDocURL)
				return;
			
			isProcessingOpenDocURL = true;
			if(isWorkOffline)
			{				
				showOfflineDialog();
				return;
			}
			MobiDbUtility.setEmail(true);
			// Replacing the handler means handleCancel now reads the refresh thread's code from
			// this new instance.
			pdfHandler = new PDFHandler(this);
			
				refreshThread = new RefreshThread(command, this, pdfHandler);
				pdfHandler.setCurrentRunningThread(4);
				refreshThread.start();
			
		}
	
	/**
	 * Shares the current screenshot using the given client id; the offline flag here comes from
	 * MobiDbUtility rather than isDownloadedDoc.
	 */
	public void sendEmail(String clientId)
	{
		UIUtility.share(getApplicationContext(), PdfViewerActivity.this, clientId, screenShotBitmap, mDocId, "currentReportName", 
				mDocName, MobiDbUtility.isDocFromOffline(), false, "0", 0, "", "", 0, 21);
	}
	
	/**
	 * Writes the screenshot as a JPEG at quality 90 to files/shared/BI.jpeg, overwriting any
	 * earlier file, then starts ImageEditorActivity with the file Uri and document metadata and
	 * recycles the bitmap. If no screenshot exists, compress throws, the generic catch logs it and
	 * the editor is not started.
	 */
	private void invokeImageEditor(String docId) 
	{
		OutputStream outStream = null;
    	try 
    	{
    	     File path2 = new File(getApplicationContext().getFilesDir(), "shared" );
    	     if(!path2.exists())
    	     {
    	    	 path2.mkdir();
    	     }
    	     screenshotFile = new File(path2, "BI.jpeg");
    	     outStream = new FileOutputStream(screenshotFile);
    	     screenShotBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
    	     outStream.flush();
    	     
             Intent shareIntent = new Intent(this, ImageEditorActivity.class);
             shareIntent.setType("image/jpeg");
             shareIntent.putExtra("is_sapbi_url", false);
             shareIntent.putExtra("sapfinish", false);
             shareIntent.putExtra("isofflineopen", false);
             shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path2, "BI.jpeg")));
             shareIntent.putExtra("currentReportName", "");
             shareIntent.putExtra("docName", mDocName);
             shareIntent.putExtra("docId", docId);
             shareIntent.putExtra("docType", 21);
             shareIntent.putExtra("isDocFromOffline", MobiDbUtility.isDocFromOffline());
             shareIntent.putExtra("isSampleDoc", false);
             startActivity(shareIntent);
             screenShotBitmap.recycle();
             screenShotBitmap = null;
    	} 
    	catch (FileNotFoundException e) 
    	{
    		mLogger.e(TAG, e.getLocalizedMessage());
    	} 
    	catch (IOException e) 
    	{
    		mLogger.e(TAG, e.getLocalizedMessage());
    	}
    	catch (Exception e) 
    	{
    		mLogger.e(TAG, e.getLocalizedMessage());
    	} finally{
    		// Closes the stream on every path, including after a failed write.
    		Utility.closeStream(outStream);
    	}
	}
	
	/**
	 * Only a RESULT_OK result for request 102 carrying an "oauth_verifier" extra is acted on; it
	 * is passed to the helper created by the jam menu item, which then runs its third login step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
         switch( resultCode )
         {
              case RESULT_OK:
              {
                    switch (requestCode) 
                    {
                    	case 102:
                    	{
                    		if(data.getExtras() != null)
                    		{
                    			Bundle userData = data.getExtras();
                    			final String oAuthVerifier = userData.getString("oauth_verifier");
                    			if(oAuthVerifier != null)
                    			{
                    				jamHelperObj.setOAuthVerifier(oAuthVerifier);
                    				jamHelperObj.invokeLoginStepThree();
                    			}
                    		}
                    		break;
                    	}
                    	default:
                    		break;
                    }
            }
       }
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIUtility.showSplashActivityOnSwitch(this);
		// Clears the re-entry guard so another open-document request can be made after returning
		// to this screen.
		isProcessingOpenDocURL = false;
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		((MobiContext)getApplicationContext()).setPwdTimeout(System.currentTimeMillis());  
		Utility.isAppInBackground(getApplicationContext());
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		// Records the timeout and background state only when the application context is not
		// already marked paused.
		if(getApplicationContext() != null && !((MobiContext) getApplicationContext()).isPaused() ){
		((MobiContext)getApplicationContext()).setPwdTimeout(System.currentTimeMillis());  
		Utility.isAppInBackground(getApplicationContext());}
	}
	
	/**
	 * Inflates a phone or a tablet menu. Email is hidden for connection type 4097, when the server
	 * rights map is non-empty and denies "MOBILE_SEND", when the email feature is off, or when the
	 * document is secure. Add-to-home is hidden for downloaded documents, or when the connection
	 * lacks offline storage or the document is secure.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		DefaultSettingsParser defaultSettingsParser = DefaultSettingsParser.getInstance(getApplicationContext());
		MenuItem addTohomeItem;
		MenuItem email;
		
		if(!UIUtility.isHoneycombTablet(getApplicationContext()))
		{
	        getMenuInflater().inflate(R.menu.pdf_small_device_actionbar, menu);
	        addTohomeItem = menu.findItem(R.id.addhome_report);
	        MenuItem infoItem = menu.findItem(R.id.info_report);
	        email = menu.findItem(R.id.email);
			addTohomeItem.setIcon(R.drawable.add_to_home_tablet);
			email.setIcon(R.drawable.report_menu_email);
			infoItem.setIcon(R.drawable.report_menu_info);
			
			BaseConnection  mCurrentConnectionInfo = ((MobiContext) getApplicationContext()).getConnDtl();
			if(mCurrentConnectionInfo != null && mCurrentConnectionInfo.getType() == 4097) {
				email.setVisible(false);
			}
			if(mCurrentConnectionInfo != null && mCurrentConnectionInfo.getServerRigths().size() > 0
					&& !mCurrentConnectionInfo.getServerRigths().get("MOBILE_SEND"))
			{
				email.setVisible(false);
			}
			if (!defaultSettingsParser.getEffectiveBooleanValue("feature.email.enabled"))
				email.setVisible(false);
	        
		}
		else
		{
			MenuItem jam = null;
			int jamVisible = 0;
	        getMenuInflater().inflate(R.menu.pdf_document_menu, menu);
	        addTohomeItem = menu.findItem(R.id.addhome_report);
	        MenuItem infoItem = menu.findItem(R.id.info_report);
	        email = menu.findItem(R.id.email);
			addTohomeItem.setIcon(R.drawable.add_to_home_tablet);
			infoItem.setIcon(R.drawable.report_menu_info);
			
			// The jam item is shown only when the product version check passes and both the
			// collaboration and jam features are enabled; jamVisible records this for the
			// annotations rule.
			if(Utility.isProductVersionAbove41(PdfViewerActivity.this))
			{
				jam = menu.findItem(R.id.jam);
				if(defaultSettingsParser.getEffectiveBooleanValue("feature.collaboration.enabled") && defaultSettingsParser.getEffectiveBooleanValue("feature.jam.enabled"))
				{
					jam.setVisible(true);
					jamVisible = 1;
				}
				else
				{
					jam.setVisible(false);
				}
			}
			
			BaseConnection  mCurrentConnectionInfo = ((MobiContext) getApplicationContext()).getConnDtl();
			if(mCurrentConnectionInfo != null && mCurrentConnectionInfo.getType() == 4097) {
				email.setVisible(false);
			}
			if(mCurrentConnectionInfo != null && mCurrentConnectionInfo.getServerRigths().size() > 0
					&& !mCurrentConnectionInfo.getServerRigths().get("MOBILE_SEND"))
			{
				email.setVisible(false);
			}
			if (!defaultSettingsParser.getEffectiveBooleanValue("feature.email.enabled"))
			{
				email.setVisible(false);
			}
			
			MenuItem annotations = menu.findItem(R.id.annotations);
			// Example: with email hidden by a server right and jam hidden by settings, annotations
			// is hidden, since it has no way to share its result.
			if (!defaultSettingsParser.getEffectiveBooleanValue("feature.annotation.enabled") || (!email.isVisible() && jamVisible == 0))
			{
				annotations.setVisible(false);
			}
	        
		}
	
		if(isDownloadedDoc)
		{
			addTohomeItem.setVisible(false);
			MobiDbUtility.readOfflineDocsByDocId(getApplicationContext(), mDocId);
		}
		else
		{
			DocumentDetail doc = MobiDbUtility.readAvailableDocsByDocId(getApplicationContext(), mDocId);
			if(doc != null)
			{
				BaseConnection connection = ((MobiContext) getApplicationContext()).getConnDtl();
				if(connection != null && (!connection.isOfflineStorage() || doc.isSecure()))
					addTohomeItem.setVisible(false);
				else
					addTohomeItem.setVisible(true);
				if(doc.isSecure())
				{
					email.setVisible(false);
				}
			}
		}
	
		// Kept so addDocumentToHome can hide the save item after starting a download.
		this.menu = menu;

		return true;
	}
	
	/**
	 * Releases collaboration bitmaps, deletes the screenshot file, recycles the screenshot and
	 * stops the download thread. It then closes the page and the renderer, each in its own try
	 * block so a failure in the first does not skip the second.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if(jamHelperObj != null)
		{
			jamHelperObj.clearBitmaps();
		}
		
		if(screenshotFile != null && screenshotFile.exists())
		{
			screenshotFile.delete();
		}
		
		if (null != screenShotBitmap && !screenShotBitmap.isRecycled()) 
		{
			screenShotBitmap.recycle();
			screenShotBitmap = null;
		}
		
		if(downloadThread != null)
		{
			downloadThread.setRunningThread(false);
		}
		
		// The open page is closed before the renderer, which also closes its file descriptor.
		if (null != mPdfRenderer)
		{
			try
			{
				PdfRenderer.Page page = (mPagerAdapter != null) ? mPagerAdapter.getCurrentPage() : null;
				if (null != page)
				{
					page.close();
				}
			}
			catch (IllegalStateException e)
			{
				mLogger.e(TAG, e.getLocalizedMessage());
			}
			try
			{
				mPdfRenderer.close();
			}
			catch (IllegalStateException e)
			{
				mLogger.e(TAG, e.getLocalizedMessage());
			}
			// Cleared so that later null checks see no renderer.
			mPdfRenderer = null;
		}

	}
	
	/**
	 * Shows the offline alert dialog. If the viewer was opened from a URL, the dialog is told so
	 * and the URL state is reset first. commitAllowingStateLoss lets the dialog be added even
	 * after instance state has been saved.
	 */
	private void showOfflineDialog()
	{
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		String errorMsg = getResources().getString(R.string.offline_alert);
		OfflineFilterOperationDialogFragment offlineFilterDialogFragment = OfflineFilterOperationDialogFragment.newInstance(errorMsg);
		isSAPURL = ((MobiContext) getApplicationContext()).isSapBiURL();
		if(isSAPURL)
		{
			offlineFilterDialogFragment.setSapBIUrl(true);
			((MobiContext) getApplicationContext()).setSapBiURL(false);
			isSAPURL = false;
			HomeStartUpActivity.resetCustomURL();
		}
		ft.add(offlineFilterDialogFragment, "Offline");
		ft.commitAllowingStateLoss();
		
	}
	
	
	
}
