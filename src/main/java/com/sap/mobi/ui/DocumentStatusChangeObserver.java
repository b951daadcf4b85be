/*
 * Shows document download and update progress in the rows that display each document, driven by
 * java.util.Observable notifications. Callers register rows under a document id in two maps: one
 * for the document list, holding a View or a GroupedGridViewAdapter.ListViewHolder, and one for
 * the notification list. update() looks up both maps by the reported item's id and queues the
 * matching redraw on the UI thread. Status values 20 to 100 choose a progress frame; at 100 the
 * title is reloaded from the database. At -1 the action image is restored and, for foreground
 * work, an error dialog is shown through the Activity passed to setActivity().
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.GroupedGridViewAdapter;
import com.sap.mobi.document.models.NotificationsAdapter;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

/**
 * An entry is replaced only by a later put for the same id, or removed by the clear methods.
 */
public class DocumentStatusChangeObserver implements Observer {

	/**
	 * Values are either a View or a GroupedGridViewAdapter.ListViewHolder, and every reader checks
	 * which one with instanceof.
	 */
	private HashMap<String, Object> docIdtoViewMapping;
	/**
	 * Every reader casts these values to View.
	 */
	private HashMap<String, Object> docIdtoNotificationViewMapping;

	private Context mContext;
	/**
	 * Stays null until setActivity() is called; while it is null, handleErrorMessage shows
	 * nothing.
	 */
	private Activity activity;
	private boolean sessionTimeoutDialog;
	private SDMLogger sdmLogger;

	/**
	 * The UI methods cast the application context, and in one place mContext itself, to
	 * MobiContext, so the context passed in must allow both casts.
	 */
	public DocumentStatusChangeObserver(Context context) {
		docIdtoViewMapping = null;
		docIdtoNotificationViewMapping = null;
		activity = null;
		sessionTimeoutDialog = false;
		mContext = context;
		docIdtoViewMapping = new HashMap<String, Object>();
		docIdtoNotificationViewMapping = new HashMap<String, Object>();
		sdmLogger = SDMLogger.getInstance(mContext);
	}

	public void changeNotificationProgressbar(ImageView progressbarImage,
			ImageView updateBtn, DocumentDetail item) {
		int status = item.getStatus();
		// Nothing is drawn unless both views were found in the row.
		if (progressbarImage != null && updateBtn != null) {
			progressbarImage.setVisibility(View.VISIBLE);
			updateBtn.setVisibility(View.GONE);
			// A status with no branch here, for example 30, leaves the progress image visible on
			// its previous frame with the button hidden.
			if (status == 20)
				progressbarImage
						.setImageResource(R.drawable.home_update_20);
			else if (status == 40)
				progressbarImage
						.setImageResource(R.drawable.home_update_40);
			else if (status == 60)
				progressbarImage
						.setImageResource(R.drawable.home_update_60);
			else if (status == 80)
				progressbarImage
						.setImageResource(R.drawable.home_update_80);
			else if (status == 100) {
				progressbarImage.setImageResource(R.drawable.home_update_100);
				// Any exception here, such as no mapped row, no title view or no database record,
				// is only logged, and the button still switches to the downloaded icon below.
				try {
					TextView doctitle_tv = (TextView) ((View) getNotificationViewItem(item.getId()))
							.findViewById(R.id.docTitle);
					DocumentDetail doc = MobiDbUtility
							.readAvailableDocsByDocId(mContext, item.getId());
					doctitle_tv.setText(doc.getName());
				} catch (Exception e) {
					sdmLogger.i("DocumentStatusChangeObserver","Exception");
				}
				progressbarImage.setVisibility(View.GONE);
				updateBtn.setVisibility(View.VISIBLE);
				updateBtn
						.setImageResource(R.drawable.home_downloaded);
				ListView nv = ((MobiContext) mContext.getApplicationContext())
						.getNotificationView();
				if (nv != null) {
					NotificationsAdapter mNAdapter = (NotificationsAdapter) nv
							.getAdapter();
					// Runs before notifyDataSetChanged so the list redraws after the adapter has
					// been refreshed.
					mNAdapter.getLatestNotificationsAdapter();
					mNAdapter.notifyDataSetChanged();
				}
			}

			else if (status == -1) {
				// On failure the progress image shows the update selector drawable, and the update
				// button stays hidden.
				progressbarImage
						.setImageResource(R.drawable.home_document_update_selector);
			}
			// Runs for every status so the notification list redraws its visible rows.
			if (((MobiContext) mContext.getApplicationContext())
					.getNotificationView() != null)
				((MobiContext) mContext.getApplicationContext())
						.getNotificationView().invalidateViews();

		}
	}

	/**
	 * Runs on the UI thread, posted from update(). Update actions use the update frames and every
	 * other action uses the download frames; unlike the notification version, it sets backgrounds
	 * rather than image sources.
	 */
	public void changeProgressbar(ImageButton downloadBtn,
			ImageView progressbarImage, DocumentDetail item) {
		int status = item.getStatus();
		int action=item.getAction();
		// actions 48, 45 and 56 are updates of an existing document
		boolean isUpdate = action == 48 || action == 45 || action == 56;
		if (progressbarImage != null && downloadBtn != null) {
			progressbarImage.setVisibility(View.VISIBLE);
			downloadBtn.setVisibility(View.GONE);
			if (status == 20) {
				if(isUpdate)
					progressbarImage.setBackgroundResource(R.drawable.home_update_20);
				else
			    progressbarImage.setBackgroundResource(R.drawable.home_download_20);
			} else if (status == 40) {
				if(isUpdate)
					progressbarImage.setBackgroundResource(R.drawable.home_update_40);
				else
				progressbarImage.setBackgroundResource(R.drawable.home_download_40);
			} else if (status == 60) {
				if(isUpdate)
					progressbarImage.setBackgroundResource(R.drawable.home_update_60);
				else
				progressbarImage.setBackgroundResource(R.drawable.home_download_60);
			} else if (status == 80) {
				if(isUpdate)
					progressbarImage.setBackgroundResource(R.drawable.home_update_80);
				else
				progressbarImage.setBackgroundResource(R.drawable.home_download_80);
			} else if (status == 100) {
				if(isUpdate)
					progressbarImage.setBackgroundResource(R.drawable.home_update_100);
				else
				progressbarImage.setBackgroundResource(R.drawable.home_download_100);
				// The last frame is set and then hidden straight away, and the button takes on the
				// downloaded look.
				progressbarImage.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.VISIBLE);
				downloadBtn.setBackgroundResource(R.drawable.home_downloaded);

				// This uses the row mapped to this document's id at the time this runs.
				Object viewItem = getViewItem(item.getId());
				if (viewItem != null) {
					TextView doctitle_tv = null;
					if(viewItem instanceof View)
						doctitle_tv = (TextView) ((View) viewItem)
							.findViewById(R.id.tvdocname);
					else
					{doctitle_tv =  ((GroupedGridViewAdapter.ListViewHolder)viewItem).repname;}
					TextView tvUpdateDate =null;
					if(viewItem instanceof View)
						tvUpdateDate = (TextView) ((View) viewItem)
									.findViewById(R.id.tvdocupdatetime);
					else
						tvUpdateDate =((GroupedGridViewAdapter.ListViewHolder)viewItem).updateDate;

					// Loads the stored record so the row shows the saved name and last-update
					// time; with no record, the row text is left as it is.
					DocumentDetail doc = MobiDbUtility
							.readAvailableDocsByDocId(mContext, item.getId());
					if (doc != null) {
						doctitle_tv.setText(doc.getName());
						// getUpdateAt() holds seconds, and Date needs milliseconds, so
						// 1,000,000,000 becomes 1,000,000,000,000.
						long updatedDate = doc.getUpdateAt()
								.longValue() * 1000;
						Date lastUpdate = new Date(updatedDate);
						// Setting the device's default zone makes the time display in local time.
						TimeZone tz = TimeZone.getDefault();
						DateFormat dateFormat = UIUtility
								.getLongDateFormat(mContext);
						dateFormat.setTimeZone(tz);
						tvUpdateDate
								.setText(dateFormat.format(lastUpdate));
					}
				}
			} else if (status == -1) {
				// On failure the progress image is removed, and the button returns to its
				// selectable update or download look.
				downloadBtn.setVisibility(View.VISIBLE);
				progressbarImage.setVisibility(View.GONE);
				if(isUpdate)
					downloadBtn
							.setBackgroundResource(R.drawable.home_document_update_selector);
				else
					downloadBtn
					.setBackgroundResource(R.drawable.home_download_selector);
			}
		}
	}

	/**
	 * After a clear, update() finds no row for any id and draws nothing until rows are registered
	 * again.
	 */
	public void clearDocIdtoNotificationViewMapping() {
		if (docIdtoNotificationViewMapping != null)
			docIdtoNotificationViewMapping.clear();
	}

	public void clearDocIdtoViewMapping() {
		if (docIdtoViewMapping != null)
			docIdtoViewMapping.clear();
	}

	public Object getNotificationViewItem(String docId) {
		return docIdtoNotificationViewMapping.get(docId);
	}

	public Object getViewItem(String docId) {
		return docIdtoViewMapping.get(docId);
	}

	/**
	 * Shows nothing unless an Activity is set and getConnDtl() is non-null; the Activity must be a
	 * FragmentActivity. A null message falls back to download_failed. Any other message gets the
	 * document name as a prefix, for example "Report: message", and appears in an error dialog.
	 */
	public void handleErrorMessage(DocumentDetail item) {

		if (activity != null) {
			if (((MobiContext) mContext.getApplicationContext()).getConnDtl() != null) {
				String error_message = item.getErrorMessage();
				if (error_message == null)
					error_message = activity.getResources().getString(
							R.string.download_failed);
				if (error_message.contains("MOB 00003")
						|| error_message.contains("MOB02003")
						|| error_message.contains("MOB00931")) {
					// Session not valid. Show the session timeout dialog
					SessionTimeOutDialogFragment timeoutfrag = SessionTimeOutDialogFragment
							.newInstance(R.string.session_timeout);
					timeoutfrag.show(((FragmentActivity) activity)
							.getSupportFragmentManager(), "Session Timeout");
				} else {
					error_message = item.getName() + ": "
							+ error_message;
					FragmentTransaction frag = ((FragmentActivity) activity)
							.getSupportFragmentManager().beginTransaction();
					ErrorDialogFragment errorFrag = new ErrorDialogFragment(
							activity, error_message);
					frag.add(errorFrag, "frag");
					// commitAllowingStateLoss adds the dialog even after the activity has saved
					// its state, where a plain commit would throw.
					frag.commitAllowingStateLoss();
				}
			}
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setNotificationViewItem(String docId, Object viewItem) {
		docIdtoNotificationViewMapping.put(docId, viewItem);
	}

	public void setSessionTimeoutDialog(boolean sessionTimeoutDialog) {
		this.sessionTimeoutDialog = sessionTimeoutDialog;
	}

	public void setViewItem(String docId, Object viewItem) {
		docIdtoViewMapping.put(docId, viewItem);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			final DocumentDetail item =(DocumentDetail)data;
			if (item.getStatus() == -1) {
				// A failed background job shows no dialog; only foreground jobs do.
				if (item.isBackground() == false)
					handleErrorMessage(item);
			}
			// A local: update() runs on each download thread at once.
			Object viewItem = getViewItem(item.getId());

			if (viewItem != null) {

				Runnable downloadRunnable = null;

				final ImageButton downloadBtn;
				if(viewItem instanceof View)
					downloadBtn = (ImageButton) ((View) viewItem).findViewById(R.id.btn_download);
				else
					downloadBtn =  ((GroupedGridViewAdapter.ListViewHolder)viewItem).homeImg;

				final ImageView progressbarImage;
				if(viewItem instanceof View)
					progressbarImage = (ImageView) ((View) viewItem)
						.findViewById(R.id.img_progressbar);
				else
					progressbarImage =  ((GroupedGridViewAdapter.ListViewHolder)viewItem).progressbar;

						// Captures the views resolved now, off the UI thread, together with this
						// item, so the redraw uses the status reported in this call.
						downloadRunnable = new Runnable() {
							@Override
							public void run() {
								changeProgressbar(downloadBtn, progressbarImage, item);
							}
						};
				// View.post moves the redraw onto the UI thread, because the calling thread must
				// not touch views.
				progressbarImage.post(downloadRunnable);
			}

			Object notificationViewItem = getNotificationViewItem(item.getId());
			if (notificationViewItem != null) {
				final ImageView updateBtn = (ImageView) ((View) notificationViewItem)
						.findViewById(R.id.btn_update);
				final ImageView progressbarImage = (ImageView) ((View) notificationViewItem)
						.findViewById(R.id.progressImage);
				Runnable updateNotificationRunnable = new Runnable() {
					@Override
					public void run() {
						changeNotificationProgressbar(progressbarImage,
								updateBtn, item);
					}
				};
				// The notification redraw goes through the HomeActionBarActivity that owns the
				// notification list, and it is skipped when no list is set.
				if (((MobiContext) mContext.getApplicationContext())
						.getNotificationView() != null) {
					((HomeActionBarActivity) (((MobiContext) mContext)
							.getNotificationView()).getContext())
							.runOnUiThread(updateNotificationRunnable);
				}
			}
		}
	}
}
