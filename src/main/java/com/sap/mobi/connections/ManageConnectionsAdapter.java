/*
 * Shows the saved connections as rows in a list, reading count and items from the list passed in,
 * not from ArrayAdapter's own storage. Each row shows the name, a default label, an edit button, a
 * secure icon and a tick on the selected position. A press on the edit button passes that row's
 * connection and "edit" to the registered callback. The connection active when the adapter was
 * built cannot be edited.
 */
package com.sap.mobi.connections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.utils.UIUtility;

import java.util.List;

public class ManageConnectionsAdapter extends ArrayAdapter<BaseConnection> {

	private Context context;
	private ManageConnectionsAdapterCallback callback;
	/**
	 * Position that gets the tick; -1 matches no row.
	 */
	private int prePos = -1;

	/**
	 * Active connection captured once in the constructor; it is not refreshed later.
	 */
	BaseConnection currentConnection = null;
	private LayoutInflater inflater = null;
	int currentPosition;
	private List<BaseConnection> values;

	public ManageConnectionsAdapter(Context context, int textViewResourceId, List<BaseConnection> values,
									List<String> valuesSupServer) {
		super(context, textViewResourceId);

		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.values = values;

		MobiContext mobiContext = (MobiContext) context.getApplicationContext();
		this.currentConnection = mobiContext.getConnDtl();
		// The same argument is passed to the superclass as a resource id and is also used as the
		// initially ticked position.
		this.setPrePos(textViewResourceId);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	/**
	 * Gets the item.
	 * 
	 * @param position
	 *            the position
	 * @return the item
	 */
	@Override
	public BaseConnection getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	public int getSelectedType(int position) {

		return values.get(position).getType();
	}

	/**
	 * Inflates a new row for the connection at the given position and sets up
	 * its default marker, edit button, secure icon and selection tick.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflate a new row for every position
		currentPosition = position;
		// A new row is inflated on every call; convertView is never reused.
		LayoutInflater Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = Inflater.inflate(R.layout.manage_connections_list_row, parent, false);

		TextView txtTitle = (TextView) rowView.findViewById(R.id.connname);
		ImageView imgTitle = (ImageView) rowView.findViewById(R.id.checkmark);

		txtTitle.setText(values.get(position).getName());
		final ImageView imgArrow = (ImageView) rowView.findViewById(R.id.editconn);
		if (UIUtility.isHoneycombTablet(context)) {
			// On honeycomb tablets, the edit icon shows its selected drawable while pressed.
			// Returning false lets the click listener still receive the press.
			imgArrow.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						imgArrow.setBackgroundResource(R.drawable.home_connection_edit_selected);
						break;

					default:
						imgArrow.setBackgroundResource(R.drawable.home_connection_edit);
						break;
					}
					return false;
				}
			});
		}

		View seperator = rowView.findViewById(R.id.seperator);
		if (values.get(position).isEditable()) {
			ConnectionOperationsController connOpsController = new ConnectionOperationsController(context);
			// A row is marked default when its connection has the default flag, or when its id
			// equals the stored default id (with -1 meaning none is stored).
			if (values.get(position).isDefault()
					|| ((connOpsController.getDefaultConnection() != -1) && (values.get(position).getId() == connOpsController
							.getDefaultConnection()))) {
				TextView defaultConn = (TextView) rowView.findViewById(R.id.defaultconn);
				defaultConn.setVisibility(View.VISIBLE);
				defaultConn.setText(context.getResources().getString(R.string.is_default_conn));
			} else {
				((TextView) rowView.findViewById(R.id.defaultconn)).setVisibility(View.GONE);
			}
			// With no active connection, every editable row gets an enabled edit button. The
			// active connection's own row gets a disabled button, and it is given no position tag.
			if (currentConnection == null) {
				seperator.setVisibility(View.VISIBLE);
				imgArrow.setVisibility(View.VISIBLE);
				imgArrow.setTag(Integer.valueOf(position));
			} else if (currentConnection.getId() == values.get(position).getId()) {
				seperator.setVisibility(View.VISIBLE);
				imgArrow.setVisibility(View.VISIBLE);
				imgArrow.setBackgroundResource(R.drawable.home_connection_edit_disabled);
				imgArrow.setEnabled(false);
			} else {
				seperator.setVisibility(View.VISIBLE);
				imgArrow.setVisibility(View.VISIBLE);
				imgArrow.setEnabled(true);
				imgArrow.setTag(Integer.valueOf(position));
			}
			// The click reads the row position from the tag set above and looks up that connection
			// at click time.
			imgArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (callback != null) {
						BaseConnection conn = getItem(((Integer) v.getTag()).intValue());
						callback.manageConnection(conn, "edit");
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE, so rows that cannot be edited keep the same layout
			// width.
			imgArrow.setVisibility(View.INVISIBLE);
			seperator.setVisibility(View.INVISIBLE);
		}

		// The secure icon is set only for connections without offline storage.
		if (!values.get(position).isOfflineStorage()) {
			ImageView locImage = (ImageView) rowView.findViewById(R.id.secureconn);
			locImage.setImageResource(R.drawable.home_menu_secure_connection);
		}

		if (prePos == position) {
			imgTitle.setImageResource(R.drawable.settings_theme_tick);
		}

		return rowView;
	}

	public void setCallback(ManageConnectionsAdapterCallback callback) {
		this.callback = callback;
	}

	public void setPrePos(int prevPosition) {
		this.prePos = prevPosition;
	}

	public interface ManageConnectionsAdapterCallback {

		public void manageConnection(BaseConnection connection, String action);
	}

}
