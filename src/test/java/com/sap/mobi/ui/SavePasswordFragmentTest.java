package com.sap.mobi.ui;

import android.app.Dialog;
import android.widget.EditText;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/** Job 24: a connection saved without its password asks for it at login, then logs in. */
@RunWith(RobolectricTestRunner.class)
public class SavePasswordFragmentTest {

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
	}

	@Test
	public void passwordTypedAtLoginLogsIn() throws Exception {
		ManageConnectionListActivity list = ServerLogin.addConnection(BiServer.start(0), "alice", null);
		ServerLogin.tapConnection(list);
		ServerLogin.idle();
		Dialog asked = ((SavePasswordFragment) list.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		((EditText) asked.findViewById(R.id.etPwd)).setText("wonderland");
		asked.findViewById(R.id.sp_pos).performClick();
		assertNotNull(ServerLogin.dialogTexts().toString(), ServerLogin.nextStarted(HomeActionBarActivity.class));
	}
}
