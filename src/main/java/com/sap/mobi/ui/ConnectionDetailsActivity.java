package com.sap.mobi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.ConnectionTypeAdaptor;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.connections.ConnectionFragment;
import com.sap.mobi.connections.ConnectionMetaData;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds or edits one connection. It hosts the fragment of the connection's type (from
 * @xml/connections), which reads its connection from the "connobject" extra, and offers the save
 * (or register) and share actions of that fragment, and the deletion of a stored connection.
 * <p>
 * Extras: "connobject" a connection to show (new when its id is not above 0), "id" the id of a
 * stored connection to edit, "connection_type_string" the type named by a sapbi link,
 * "connection" 1 when the connection comes from a server's list.
 */
public class ConnectionDetailsActivity extends FragmentActivity {

	private static final String FRAGMENT_TAG = "connection";

	/**
	 * The action bar menu: menu_save and menu_share. Null until the menu is created; the type's
	 * fragment is added only after that.
	 */
	public Menu menuOptions;

	private ConnectionTypeAdaptor typeAdaptor;
	/** Type of the fragment to show, and of the one shown (-1 none). */
	private int chosenType = -1;
	private int shownType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.showSplashActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_details_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Fragment restored = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (restored != null && restored.getArguments() != null) {
			shownType = restored.getArguments().getInt(ConnectionFragment.ARG_CONNECTION_TYPE, -1);
		}

		long id = getIntent().getLongExtra("id", -1);
		if (id > 0 && getIntent().getParcelableExtra("connobject") == null) {
			ConnectionDbAdapter dbAdapter = new ConnectionDbAdapter(this);
			getIntent().putExtra("connobject", dbAdapter.fetchConnection(id));
			dbAdapter.close();
		}
		BaseConnection connection = getIntent().getParcelableExtra("connobject");

		typeAdaptor = new ConnectionTypeAdaptor(getApplicationContext(), android.R.layout.simple_spinner_item,
				connection != null && connection.getId() > 0);
		Spinner typeSpinner = (Spinner) findViewById(R.id.conn_type_spinner);
		typeSpinner.setAdapter(typeAdaptor);
		if (connection != null) {
			chosenType = connection.getType();
		} else {
			chosenType = typeOf(getIntent().getStringExtra("connection_type_string"));
		}
		if (chosenType <= 0 && typeAdaptor.getCount() > 0) {
			chosenType = typeAdaptor.getSelectedType(0);
		}
		int position = typeAdaptor.getSelectedPosition(chosenType);
		typeAdaptor.setPrePos(position);
		typeSpinner.setSelection(position, false);
		// The type of a given connection is fixed; only a new, empty one can change type.
		typeSpinner.setEnabled(connection == null);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
				typeAdaptor.setPrePos(position);
				chosenType = typeAdaptor.getSelectedType(position);
				showConnectionFragment();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** The type whose TYPE_STRING is given, or 0. */
	private int typeOf(String typeString) {
		if (typeString != null) {
			for (ConnectionMetaData data : ((MobiContext) getApplicationContext()).getConTypeMetaData()) {
				if (typeString.equals(data.getTypeString())) {
					return data.getType();
				}
			}
		}
		return 0;
	}

	/**
	 * Shows the fragment of the chosen type, once the menu it uses exists.
	 */
	private void showConnectionFragment() {
		if (menuOptions == null || chosenType == shownType) {
			return;
		}
		ConnectionMetaData data = ConnectionFactory.getMetaData(chosenType,
				((MobiContext) getApplicationContext()).getConTypeMetaData());
		if (data == null) {
			return;
		}
		Bundle args = new Bundle();
		args.putInt(ConnectionFragment.ARG_CONNECTION_TYPE, chosenType);
		Fragment fragment = Fragment.instantiate(this, data.getFragmentClass(), args);
		menuOptions.findItem(R.id.menu_save).setEnabled(true).setTitle(R.string.save_cmd)
				.setIcon(R.drawable.menu_save_normal);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.connection_fragment_container, fragment, FRAGMENT_TAG).commitNow();
		shownType = chosenType;
	}

	/** The stored connection shown (to edit), or null for a new one. */
	private BaseConnection getStoredConnection() {
		BaseConnection connection = getIntent().getParcelableExtra("connobject");
		return connection != null && connection.getId() > 0 ? connection : null;
	}

	private ConnectionFragment getConnectionFragment() {
		return (ConnectionFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.connection_details_menu, menu);
		menu.findItem(R.id.menu_share).setTitle(R.string.share_connection);
		menu.findItem(R.id.menu_delete).setVisible(getStoredConnection() != null);
		menuOptions = menu;
		showConnectionFragment();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ConnectionFragment fragment = getConnectionFragment();
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId == R.id.menu_save && fragment != null) {
			fragment.saveConnectionDetails();
			return true;
		} else if (itemId == R.id.menu_share && fragment != null) {
			fragment.shareConnectionDetails();
			return true;
		} else if (itemId == R.id.menu_delete && getStoredConnection() != null) {
			// A registered SMP connection is deregistered first; the dialog closes this screen.
			List<BaseConnection> connections = new ArrayList<BaseConnection>();
			connections.add(getStoredConnection());
			ConfirmationDeleteConnectionFragment delete = new ConfirmationDeleteConnectionFragment(
					R.string.delete_connection_title, connections, false, false);
			delete.setDeregisterReq(true);
			delete.show(getSupportFragmentManager(), "dialog");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIUtility.showSplashActivityOnSwitch(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
		Utility.isAppInBackground(getApplicationContext());
	}
}
