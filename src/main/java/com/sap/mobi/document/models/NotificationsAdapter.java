/*
 * Builds the list model for a notifications screen and renders each of its rows for an Android
 * list. The constructor calls getLatestNotificationsAdapter. That method reads alerts from the
 * notification table and puts the "alertUpdateRequired" ones first. It inserts a header item at
 * index 0 and a divider item right after those alerts, and stores their count in prePos. getView
 * then picks a layout by comparing each position with prePos: the top header, update-required
 * rows, the divider shown as a bottom header, and already-updated rows. Button clicks edit values
 * and prePos in place and report the action to the registered NotificationsAdapterCallback as a
 * string tag.
 */
package com.sap.mobi.document.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.notifications.NotificationAlert;
import com.sap.mobi.notifications.NotificationAlertTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.ui.DocumentStatusChangeObservable;
import com.sap.mobi.ui.DocumentStatusChangeObserver;
import com.sap.mobi.utils.SwipeDeleteAnimator;
import com.sap.mobi.utils.UIUtility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Rows come from the private values list through the overridden getCount, getItem and getItemId,
 * not from the ArrayAdapter's own storage.
 */
public class NotificationsAdapter extends ArrayAdapter<NotificationAlert> {

	private Context context;
	/**
	 * Number of update-required alerts, which is also the index of the last of them. It is -1 only
	 * until the constructor's rebuild sets it, and the top Clear All listener lowers it as it
	 * removes rows.
	 */
	private int prePos = -1;
	/**
	 * Position of the row most recently passed to getView; click listeners read their positions
	 * from view tags instead.
	 */
	int currentPosition;
	/**
	 * Set when Update All is tapped, so later redraws of the header keep the highlighted
	 * "updating" look. getView resets it whenever prePos is 0.
	 */
	boolean updateAllSelected = false;
	/**
	 * Maps each item of values to its index at build time, for getItemId. Entries are added on
	 * each rebuild and are not removed.
	 */
	HashMap<NotificationAlert, Integer> itemIds = new HashMap<NotificationAlert, Integer>();
	/**
	 * Laid out as [header, update-required alerts..., divider, other alerts...]. For example, 2
	 * update-required and 3 other alerts give 7 items, with the divider at index 3.
	 */
	private List<NotificationAlert> values;
	private LayoutInflater inflater = null;
	private NotificationsAdapterCallback callback;

	public NotificationsAdapterCallback getCallback() {
		return callback;
	}

	public NotificationsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list must be built here, because getCount reads values and would throw while it is
		// still null.
		getLatestNotificationsAdapter();
	}

	public int getCount() {
		return values.size();
	}

	public NotificationAlert getItem(int position) {
		return values.get(position);
	}

	public long getItemId(int position) {
		// Unboxes the index stored by getLatestNotificationsAdapter; an item missing from itemIds
		// gives null, which fails on unboxing.
		return itemIds.get(getItem(position));
	}

	/**
	 * Rebuilds values and prePos from the notification table; it does not notify the list's
	 * observers itself.
	 */
	public void getLatestNotificationsAdapter() {
		NotificationAlertTableAdapter notificationAlertTableAdapter = new NotificationAlertTableAdapter(
				context);
		ArrayList<NotificationAlert> notificationAlerts = notificationAlertTableAdapter
				.fetchNotifications();
		ArrayList<String> docNames = new ArrayList<String>();

		NotificationAlert notificationAlertHeader = new NotificationAlert();
		notificationAlertHeader.setDocName(context.getResources().getString(
				R.string.menu_notification));
		NotificationAlert notificationAlertSim = new NotificationAlert();
		notificationAlertSim.setDocName(context.getResources().getString(
				R.string.notification_available));

		int prePosition = 0;
		ArrayList<NotificationAlert> modifiedNotificationList = new ArrayList<NotificationAlert>();
		// If the fetch returns null, the list ends as just [header, divider] and prePos stays 0,
		// which getView shows as the info layout.
		if (notificationAlerts != null) {
			ArrayList<NotificationAlert> updateRequiredAlerts = new ArrayList<NotificationAlert>();
			ArrayList<NotificationAlert> restAlerts = new ArrayList<NotificationAlert>();
			// The split keeps the table's order within each group, with update-required alerts
			// placed first.
			for (NotificationAlert notificationAlert : notificationAlerts) {
				if (notificationAlert.getAlertType().equals(
						"alertUpdateRequired")) {
					updateRequiredAlerts.add(notificationAlert);
				} else {
					restAlerts.add(notificationAlert);
				}
			}
			// The count of update-required alerts becomes prePos and fixes where the divider goes.
			prePosition = updateRequiredAlerts.size();
			modifiedNotificationList.addAll(updateRequiredAlerts);
			modifiedNotificationList.addAll(restAlerts);

			for (int i = 0; i < modifiedNotificationList.size(); i++)
				docNames.add(modifiedNotificationList.get(i).getDocName());
		}
		// The header goes in first so that the divider index prePosition + 1 counts it. For
		// example, prePosition 2 puts the divider after header, U1 and U2, at index 3.
		modifiedNotificationList.add(0, notificationAlertHeader);
		modifiedNotificationList.add(prePosition + 1,
				notificationAlertSim);
		this.values = modifiedNotificationList;
		for (int i = 0; i < values.size(); i++)
			itemIds.put(values.get(i), i);
		
		setPrePos(prePosition);
	}

	public int getSelectedType(int position) {
		return values.get(position).getContentType();
	}

	/**
	 * Builds a fresh row on every call and ignores convertView. Position 0 is the top header,
	 * 1..prePos are update-required rows, prePos + 1 is the divider drawn as a bottom header, and
	 * larger positions are updated rows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SwipeDeleteAnimator touchListener = new SwipeDeleteAnimator(context);
		// With nothing left to update, any earlier Update All highlight is dropped.
		if (prePos == 0)
			updateAllSelected = false;

		// Reuses the application-wide document observer, creating and storing one on first use, so
		// every row registers with the same instance.
		DocumentStatusChangeObserver observer = ((MobiContext) context
				.getApplicationContext()).getDocObserver();
		if (observer == null) {
			observer = new DocumentStatusChangeObserver(
					((MobiContext) context.getApplicationContext())
							.getApplicationContext());
			((MobiContext) context.getApplicationContext())
					.setDocObserver(observer);
		}

		currentPosition = position;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = null;

		String header = "";
		if (currentPosition == 0) {
			// prePos 0 means there are no update-required alerts, so the top header with Update
			// All and Clear All appears only when some exist.
			if (prePos != 0) {
				rowView = inflater.inflate(
						R.layout.notifications_top_list_header, parent, false);
				
				// Available Updates header
				TextView notificationText = (TextView) rowView
						.findViewById(R.id.notification_header_count_text);
				
				// A count of 1 uses the singular string; every other count uses the plural one.
				if (prePos == 1)
					header = prePos
							+ " "
							+ context.getResources().getString(
									R.string.notification_available_single);
				else
					header = prePos
							+ " "
							+ context.getResources().getString(
									R.string.notification_available);
				notificationText.setText(header);
				
				// Clear All Button
				Button clearAll = (Button) rowView.findViewById(R.id.update_clear);
				clearAll.setCompoundDrawablesWithIntrinsicBounds(context
						.getResources()
						.getDrawable(R.drawable.notification_clear_all),
						null, null, null);
				
				//Update All Button
				final Button updateAll = (Button) rowView
						.findViewById(R.id.btn_update_All);
				final View seperator = rowView
						.findViewById(R.id.header_seperator2);
				updateAll.setFocusable(true);
				updateAll.setFocusableInTouchMode(true);
				updateAll.setText(context.getResources().getString(
						R.string.notification_update_all));

				// A final copy for the listeners, so the click handler shows the count as it was
				// when this header was drawn, even after prePos changes.
				final int notificationListSize = prePos;
				// The header text set above is replaced here by selection state, and may be
				// replaced again below by the auto-update check, so the last matching branch wins.
				if (updateAllSelected) {
					updateAll.setTextColor(context.getResources().getColor(
							R.color.white));
					updateAll.setBackgroundColor(context.getResources()
							.getColor(R.color.highlight));

					updateAll.setCompoundDrawablesWithIntrinsicBounds(context
							.getResources().getDrawable(
									R.drawable.notification_update_all_selected),
							null, null, null);

					if (notificationListSize == 1)
						header = notificationListSize
								+ " "
								+ context.getResources().getString(
										R.string.notification_updating_single);
					else
						header = notificationListSize
								+ " "
								+ context.getResources().getString(
										R.string.notification_updating);
				} else {
					updateAll.setTextColor(context.getResources().getColor(
							R.color.dimgrey));
					updateAll.setBackgroundColor(context.getResources()
							.getColor(R.color.white));
					updateAll.setCompoundDrawablesWithIntrinsicBounds(context
							.getResources().getDrawable(
									R.drawable.notification_update_all),
							null, null, null);
					if (notificationListSize == 1)
						header = notificationListSize
								+ " "
								+ context.getResources().getString(
										R.string.notification_available_single);
					else
						header = notificationListSize
								+ " "
								+ context.getResources().getString(
										R.string.notification_available);

				}
				notificationText.setText(header);

				// BI Server Update status
				SharedPreferences sharedSettings = PreferenceManager
						.getDefaultSharedPreferences(context
								.getApplicationContext());
				Boolean alwaysOfflineVal = sharedSettings.getBoolean(
						"bi_auto_update", false);
				Boolean isWifiConnEnabled = ((MobiContext) context
						.getApplicationContext()).getConnDtl()
						.isAutoUpdateEnabled(context);

				// When both the stored "bi_auto_update" preference and the connection's
				// auto-update check are true, Update All and its separator are hidden and the
				// header reads "updating".
				if (isWifiConnEnabled && alwaysOfflineVal) {
					updateAll.setVisibility(View.GONE);
					seperator.setVisibility(View.GONE);
					String updateString;
					if (notificationListSize == 1)
						updateString = notificationListSize
								+ " "
								+ context.getResources().getString(
										R.string.notification_updating_single);
					else
						updateString = notificationListSize
								+ " "
								+ context.getResources().getString(
										R.string.notification_updating);
					notificationText.setText(updateString);
				} else {
					updateAll.setVisibility(View.VISIBLE);
					seperator.setVisibility(View.VISIBLE);
					if (!updateAllSelected) {
						if (notificationListSize != 1)
							notificationText.setText(notificationListSize
									+ " "
									+ context.getResources().getString(
											R.string.notification_available));
						else
							notificationText
									.setText(notificationListSize
											+ " "
											+ context
													.getResources()
													.getString(
															R.string.notification_available_single));
					}

				}
				// Tapping Update All switches the button to its selected look at once and reports
				// "updateAll" with a null alert. updateAllSelected keeps that look on later
				// redraws.
				updateAll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (updateAll.isEnabled()) {
							updateAllSelected = true;
							updateAll.setBackgroundColor(context.getResources()
									.getColor(R.color.highlight));

							updateAll.setTextColor(context.getResources()
									.getColor(R.color.white));
							updateAll
									.setCompoundDrawablesWithIntrinsicBounds(
											context.getResources()
													.getDrawable(
															R.drawable.notification_update_all_selected),
											null, null, null);
							if (notificationListSize == 1)
								notificationText
										.setText(notificationListSize
												+ " "
												+ context
														.getResources()
														.getString(
																R.string.notification_updating_single));
							else
								notificationText
										.setText(notificationListSize
												+ " "
												+ context
														.getResources()
														.getString(
																R.string.notification_updating));
							if (callback != null) {
								callback.manageNotification(null, "updateAll");
							}

						}
					}
				});

				// Clear All disables itself. Only if a callback is set does it remove the
				// update-required items from values and report "clearAllAlertToBeUpdated".
				clearAll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (clearAll.isEnabled()) {
							clearAll.setEnabled(false);
							clearAll.setCompoundDrawablesWithIntrinsicBounds(
									context.getResources().getDrawable(
											R.drawable.notification_clear_disabled),
											null, null, null);
							if (callback != null) {

								// Removing index 1 each time drops the first remaining
								// update-required item. For example, prePos 2 removes U1 then U2,
								// leaving the divider at index 1 and prePos at 0.
								while (prePos >= 1) {
									values.remove(1);
									prePos--;
								}
								callback.manageNotification(null,
										"clearAllAlertToBeUpdated");
							}
						}
					}
				});
			} else if (getCount() == 2){
				rowView = inflater.inflate(R.layout.notifications_info, parent, false);
				rowView.setVisibility(View.VISIBLE);
				
			}
			 else {
				// Any other case at position 0 gets a hidden placeholder row, since a view must
				// still be returned.
				rowView = inflater.inflate(
						R.layout.vertical_separator, parent,
						false);
				rowView.setVisibility(View.GONE);
			}
		} else if (currentPosition == (prePos + 1)) {
			// A size equal to prePos + 2 means nothing follows the divider, so the bottom header
			// is inflated but hidden.
			if (prePos + 2 != values.size()) {
				rowView = inflater.inflate(
						R.layout.notifications_bottom_list_header, parent,
						false);
				rowView.setVisibility(View.VISIBLE);
				// Updated Doc Header
				int updatedCompleted = values.size() - prePos - 2;
				TextView udpateBottomView = (TextView) rowView
						.findViewById(R.id.notification_header_count_text);
				if (updatedCompleted == 1)
					udpateBottomView.setText(updatedCompleted
							+ " "
							+ context.getResources().getString(
									R.string.notification_updated_count_single));
				else
					udpateBottomView.setText(updatedCompleted
							+ " "
							+ context.getResources().getString(
									R.string.notification_updated_count));

				// Bottom Clear Button
				final Button clearButton = (Button) rowView
						.findViewById(R.id.update_clear);
				clearButton.setVisibility(View.VISIBLE);
				clearButton.setCompoundDrawablesWithIntrinsicBounds(context
						.getResources()
						.getDrawable(R.drawable.notification_clear_all),
						null, null, null);
				if (values.size() <= prePos + 2) {
					clearButton.setEnabled(false);
					clearButton.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(
									R.drawable.notification_clear_disabled),
							null, null, null);
				}

				// The bottom Clear button disables itself. With a callback set, it removes every
				// item after the divider and reports "clearAllAlertUpdated".
				clearButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (clearButton.isEnabled()) {
							clearButton
									.setCompoundDrawablesWithIntrinsicBounds(
											context.getResources().getDrawable(
													R.drawable.notification_clear_disabled),
											null, null, null);
							clearButton.setEnabled(false);
							if (callback != null) {

								// The i-- cancels the loop's increment, so index prePos + 2 is
								// removed again and again until only the header, the
								// update-required items and the divider remain.
								for (int i = prePos + 2; i < values.size(); i++) {
									values.remove(i--);
								}
								callback.manageNotification(null,
										"clearAllAlertUpdated");
							}
						}
					}
				});
			} else {
				rowView = inflater.inflate(
						R.layout.notifications_bottom_list_header, parent,
						false);
				rowView.setVisibility(View.GONE);
			}
		}

		else if (currentPosition <= prePos) {
			// Update-required row: it gets the swipe listener, icon, name, update button and
			// progress image, and status handling for offline documents.
			rowView = inflater.inflate(R.layout.notifications_list_row, parent,
					false);
			rowView.setOnTouchListener(touchListener);
			// Doc Type Image
			ImageView docIcon = (ImageView) rowView
					.findViewById(R.id.docTypeImage);
			// Content types 1, 5, 21, 7 and 8 map to thumbnails; any other type leaves the icon
			// without a background.
			switch (values.get(position).getContentType()) {
			case 1:
				docIcon.setBackgroundResource(R.drawable.home_grid_thumbnail_webi);
				break;
			case 5:
				docIcon.setBackgroundResource(R.drawable.home_grid_thumbnail_designstudio);
				break;
			case 21:
				docIcon.setBackgroundResource(R.drawable.home_grid_thumbnail_pdf);
				break;
			case 7:
				docIcon.setBackgroundResource(R.drawable.home_grid_thumbnail_dashboard);
				break;
			case 8:
				docIcon.setBackgroundResource(R.drawable.home_grid_thumbnail_hyperlink);
				break;
			default:
				break;

			}

			// Doc Name
			TextView txtTitle = (TextView) rowView.findViewById(R.id.docTitle);
			txtTitle.setText(values.get(position).getDocName());
			txtTitle.setTag(position);

			TextView updateTime = (TextView) rowView.findViewById(R.id.time);
			updateTime.setVisibility(View.GONE);

			// Doc Update Button
			final ImageView updateButton = (ImageView) rowView
					.findViewById(R.id.btn_update);
			updateButton.setVisibility(View.VISIBLE);
			updateButton.setFocusable(true);
			updateButton.setFocusableInTouchMode(true);
			// The position is stored in the tag so the click listener can look up its alert with
			// getItem when tapped.
			updateButton.setTag(position);

			// Progress Bar
			ImageView progressImage = (ImageView) rowView
					.findViewById(R.id.progressImage);
			progressImage.setTag(position);

			// Listener
			updateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (callback != null) {
						NotificationAlert currentNotificatiion = getItem((Integer) v
								.getTag());
						callback.manageNotification(currentNotificatiion,
								"alertUpdate");
					}
				}
			});

			// Registers this row with the observer under the document id, so status changes for
			// that document can reach it.
			observer.setNotificationViewItem(values.get(position).getDocId(),
					rowView);
			final DocumentStatusChangeObservable documentObservable = ((MobiContext) context
					.getApplicationContext()).getDocObservable();
			DocumentDetail docDetailFromOffline = MobiDbUtility
					.readOfflineDocsByDocId(context, values.get(position)
							.getDocId());
			// Only documents found in the offline table get status handling. The TTL info of the
			// matching available document is copied over, and the offline record's additional
			// properties are saved.
			if (docDetailFromOffline != null) {
				DocumentDetail docDetailFromAvailable = MobiDbUtility
						.readAvailableDocsByDocId(context,
								values.get(position).getDocId());
				OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(
						context);
				if (docDetailFromAvailable != null) {
					docDetailFromOffline.setTtlInfo(docDetailFromAvailable
							.getTtlInfo());
				}
				offlineDocsTableAdapter.updateDocAddtnlProps(docDetailFromOffline);
				// A stored operation status other than 100 is treated as in progress: the update
				// button is swapped for the progress image, and the observer draws the status and
				// action.
				if (documentObservable != null && documentObservable
						.getDocOperationStatus(docDetailFromOffline.getId()) != null
						&& documentObservable.getDocOperationStatus(
								docDetailFromOffline.getId()).intValue() != 100) {
					updateButton.setVisibility(View.GONE);
					progressImage.setVisibility(View.VISIBLE);
					docDetailFromOffline
							.setStatus(documentObservable
									.getDocOperationStatus(docDetailFromOffline
											.getId()));
					docDetailFromOffline
							.setAction(documentObservable
									.getDocOperationAction(docDetailFromOffline
											.getId()));
					observer.changeNotificationProgressbar(progressImage,
							updateButton, docDetailFromOffline);
										
				}
			}
		} else if (currentPosition > prePos) {
			// Updated row: it shows the last-update time and no update button.
			rowView = inflater.inflate(R.layout.notifications_list_row, parent,
					false);
			rowView.setOnTouchListener(touchListener);

			// Doc Type Image
			ImageView docIcon = (ImageView) rowView
					.findViewById(R.id.docTypeImage);
			switch (values.get(position).getContentType()) {
			case 1:
				docIcon.setBackgroundResource(R.drawable.home_grid_thumbnail_webi);
				break;
			case 5:
				docIcon.setBackgroundResource(R.drawable.home_grid_thumbnail_designstudio);
				break;
			case 21:
				docIcon.setBackgroundResource(R.drawable.home_grid_thumbnail_pdf);
				break;
			case 7:
				docIcon.setBackgroundResource(R.drawable.home_grid_thumbnail_dashboard);
				break;
			case 8:
				docIcon.setBackgroundResource(R.drawable.home_grid_thumbnail_hyperlink);
				break;
			default:
				break;

			}

			// Doc Name
			TextView txtTitle = (TextView) rowView.findViewById(R.id.docTitle);
			txtTitle.setText(values.get(position).getDocName());
			txtTitle.setTag(position);

			// Updated Time
			TextView updateTime = (TextView) rowView.findViewById(R.id.time);
			updateTime.setVisibility(View.VISIBLE);
			long val = values.get(position).getLastUpdated();
			// lastUpdated is in seconds, so it is scaled to milliseconds for Date; for example,
			// 1000 becomes 1,000,000 ms.
			Date date = new Date(val * 1000);
			TimeZone tz = TimeZone.getDefault();

			// Formatted with the app's long date format in the device's default time zone.
			final DateFormat sdf = UIUtility.getLongDateFormat(context);
			
			sdf.setTimeZone(tz);
			String readTS = sdf.format(date);
			updateTime.setText(readTS);

			// Doc Update Button
			final ImageView updateButton = (ImageView) rowView
					.findViewById(R.id.btn_update);
			// Updated rows have no update action, so the button is hidden.
			updateButton.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Without a callback, update taps do nothing, and both clear buttons disable themselves
	 * without removing rows.
	 */
	public void setCallback(NotificationsAdapterCallback callback) {
		this.callback = callback;
	}

	/**
	 * Set by the rebuild. The value decides which positions getView treats as header, rows and
	 * divider, so it must match values.
	 */
	public void setPrePos(int prePos) {
		this.prePos = prePos;
	}

	/**
	 * Receives an action tag: "alertUpdate", "updateAll", "clearAllAlertToBeUpdated" or
	 * "clearAllAlertUpdated". Only "alertUpdate" passes the tapped alert; the other tags pass
	 * null.
	 */
	public interface NotificationsAdapterCallback {
		public void manageNotification(
				NotificationAlert currentNotificatiion, String notficationType);
	}
}
