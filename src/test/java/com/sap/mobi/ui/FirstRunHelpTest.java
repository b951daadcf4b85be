/*
 * Walks the app's first start through the start-up screen, the splash and the help screen, then
 * taps the buttons of the licence and privacy dialogs, found by fragment tag, and checks what a
 * later start shows. Device.boot runs before each test so the device id and content provider exist
 * before any activity starts. help() waits for each started activity in turn and idles the main
 * looper so its dialogs are added before the tests look them up.
 */
package com.sap.mobi.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.sap.mobi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run: the help, with the licence (EULA) and the privacy statement (CCSL) to accept. */
@RunWith(NewProcess.class)
public class FirstRunHelpTest {

	@Before
	public void setUp() {
		Device.boot();
	}

	/**
	 * Each nextStarted call asserts the class it waits for, so a break anywhere in the start chain
	 * fails here.
	 */
	private static QuickRefActivity help() throws Exception {
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN));
		Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		QuickRefActivity help = Device.show(QuickRefActivity.class, Device.nextStarted(QuickRefActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		return help;
	}

	/**
	 * Returns null when no dialog with that tag is shown; the tests use this to tell that a term
	 * was already accepted.
	 */
	private static DialogFragment dialog(QuickRefActivity help, String tag) {
		return (DialogFragment) help.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Idling after the click lets the work posted by the click run before the next assertion.
	 */
	private static void tap(DialogFragment dialog, int button) {
		dialog.getDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void acceptedOnceTheHelpAndItsTermsAreNotShownAgain() throws Exception {
		QuickRefActivity help = help();
		tap(dialog(help, "show Eula"), R.id.mobi_legal_pos);
		tap(dialog(help, "CCSL"), R.id.mobi_legal_pos);
		help.findViewById(R.id.button1).performClick();
		Device.nextStarted(HomeActivity.class);

		// A second start: with both terms accepted, the splash leads straight to home instead of
		// the help.
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN));
		Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		Device.nextStarted(HomeActivity.class);
		// the help opened again from the settings asks for nothing
		help = Device.show(QuickRefActivity.class, new Intent(help, QuickRefActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog(help, "show Eula"));
		assertNull(dialog(help, "CCSL"));
	}

	@Test
	public void decliningTheLicenceClosesTheApp() throws Exception {
		QuickRefActivity help = help();
		tap(dialog(help, "show Eula"), R.id.mobi_legal_neg);
		assertTrue(help.isFinishing());
	}

	@Test
	public void decliningThePrivacyStatementClosesTheHelpAndAsksAgainNextTime() throws Exception {
		QuickRefActivity help = help();
		tap(dialog(help, "show Eula"), R.id.mobi_legal_pos);
		tap(dialog(help, "CCSL"), R.id.mobi_legal_neg);
		assertTrue(help.isFinishing());
		// Starting again shows only the privacy dialog, because the licence acceptance was kept.
		help = help();
		assertNull(dialog(help, "show Eula"));
		assertFalse(dialog(help, "CCSL") == null);
	}
}
