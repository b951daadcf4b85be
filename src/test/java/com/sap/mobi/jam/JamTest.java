package com.sap.mobi.jam;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.JAMAdapter;
import com.sap.mobi.viewer.pdf.PdfViewerActivity;
import com.sap.mobi.viewer.pdf.ShadowPdfProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collaboration from a document viewer's jam menu, logged in to the replacement BI
 * server, whose logon settings point the app at its collaboration stand-in (biserver.JamServer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class JamTest {

	private PdfViewerActivity viewer;

	@Before
	public void openThePriceList() throws Exception {
		ServerLogin.startApp();
		ServerLogin.logIn(BiServer.start(0), "demo", "demo");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class)
				.putExtra("docIdSelected", "P1").putExtra("docNameSelected", "Price List");
		viewer = Robolectric.buildActivity(PdfViewerActivity.class, open).setup().get();
		ServerLogin.idle();
	}

	/** The jam menu signs the member in (OAuth 1.0a) and lists the document's groups. */
	@Test
	public void theJamMenuSignsInAndListsTheDocumentsGroups() throws Exception {
		GroupsListDialogFragment groups = signIn(viewer, R.id.jam, "demo@example.com", "demo");
		assertEquals(Arrays.asList("Price review"), ServerLogin.rows(list(groups)));
		assertTrue(new JAMAdapter(viewer).getUserLoggedIn());
	}

	/** The annotation editor's screenshot goes to a group the member picks, with a message. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theEditorsScreenshotIsSharedToAGroup() throws Exception {
		ImageEditorActivity editor = editorSendingToTheFirstGroup();
		Dialog send = shown(editor, "send").getDialog();
		assertEquals("demo@example.com;alice@example.com;",
				((TextView) send.findViewById(R.id.group_particpant)).getText().toString());
		((EditText) send.findViewById(R.id.custom_text)).setText("Prices marked up");
		send.findViewById(R.id.jam_sendBtn).performClick();
		ServerLogin.await(() -> !send.isShowing());
		assertEquals("successfully uploaded to the jam server ", ShadowToast.getTextOfLatestToast());
	}

	/** The send dialog closed with back right after send still reports the upload done. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aScreenshotSentThenClosedWithBackIsReported() throws Exception {
		ImageEditorActivity editor = editorSendingToTheFirstGroup();
		DialogFragment send = shown(editor, "send");
		send.getDialog().findViewById(R.id.jam_sendBtn).performClick();
		send.dismiss(); // as back does, before the upload's answer comes
		editor.getSupportFragmentManager().executePendingTransactions();
		assertTrue(ServerLogin.await(() -> "successfully uploaded to the jam server ".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A screenshot whose upload cannot reach the server tells that the upload failed. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aScreenshotThatCannotBeUploadedTellsSo() throws Exception {
		ImageEditorActivity editor = editorSendingToTheFirstGroup();
		DialogFragment send = shown(editor, "send");
		ServerSocket free = new ServerSocket(0);
		free.close();
		// the server is gone by the time send is tapped
		ReflectionHelpers.setField(ReflectionHelpers.getField(send, "helperObj"), "jamURL", "http://localhost:" + free.getLocalPort());
		send.getDialog().findViewById(R.id.jam_sendBtn).performClick();
		assertTrue(ServerLogin.await(() -> "Error in  uploading to the jam server ".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The report's annotation editor, signed in to the collaboration server, with its first group picked to send to. */
	private ImageEditorActivity editorSendingToTheFirstGroup() throws Exception {
		ServerLogin.await(() -> viewer.findViewById(R.id.pager) != null);
		shadowOf(viewer).clickMenuItem(R.id.annotations);
		ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class,
				ServerLogin.nextStarted(ImageEditorActivity.class)).setup().get();
		ServerLogin.idle();
		list(signIn(editor, R.id.menu_sendtojam, "demo@example.com", "demo")).performItemClick(null, 0, 0);
		return editor;
	}

	/** A group made for the document, with participants invited, lists them as its followers. */
	@Test
	public void aNewGroupForTheDocumentHasItsInvitedParticipants() throws Exception {
		GroupsListDialogFragment groups = signIn(viewer, R.id.jam, "demo@example.com", "demo");
		groups.getDialog().findViewById(R.id.jam_create_group).performClick();
		Dialog create = shown(viewer, "CREATE_GROUP").getDialog();
		((EditText) create.findViewById(R.id.group_name)).setText("Q4 prices");
		((EditText) create.findViewById(R.id.group_description)).setText("Prices after the review");
		((EditText) create.findViewById(R.id.edittext)).setText("alice@example.com");
		create.findViewById(R.id.addparticipantbtn).performClick();
		ViewGroup participants = (ViewGroup) create.findViewById(R.id.participants);
		((EditText) participants.getChildAt(participants.getChildCount() - 1).findViewById(R.id.edittext))
				.setText("carol@example.org");
		create.findViewById(R.id.btn_save).performClick();

		// the new group's (empty) discussion opens, and the groups list shows the group
		assertEquals("Q4 prices", ((TextView) shown(viewer, "DISCUSSIONS_LIST").getDialog()
				.findViewById(R.id.discussionlist_header_text)).getText().toString());
		assertEquals(Arrays.asList("Price review", "Q4 prices"), ServerLogin.rows(list(groups)));
		list(groups).getAdapter().getView(1, null, list(groups)).findViewById(R.id.editIcon).performClick();
		Dialog edit = shown(viewer, "EDIT_GROUP").getDialog();
		List<String> shown = ServerLogin.texts(edit.getWindow().getDecorView(), new ArrayList<>());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Q4 prices", "demo@example.com", "alice@example.com")));
	}

	/** A group named with an entity in its XML keeps its whole name. */
	@Test
	public void aNewGroupKeepsTheWholeOfItsName() throws Exception {
		signIn(viewer, R.id.jam, "demo@example.com", "demo").getDialog().findViewById(R.id.jam_create_group).performClick();
		Dialog create = shown(viewer, "CREATE_GROUP").getDialog();
		((EditText) create.findViewById(R.id.group_name)).setText("R&D prices");
		((EditText) create.findViewById(R.id.edittext)).setText("alice@example.com");
		create.findViewById(R.id.btn_save).performClick();
		assertEquals("R&D prices", ((TextView) shown(viewer, "DISCUSSIONS_LIST").getDialog()
				.findViewById(R.id.discussionlist_header_text)).getText().toString());
	}

	/** A participant added to a group of two followers is invited to it. */
	@Test
	public void anEditedGroupInvitesTheParticipantAdded() throws Exception {
		GroupsListDialogFragment groups = signIn(viewer, R.id.jam, "demo@example.com", "demo");
		list(groups).getAdapter().getView(0, null, list(groups)).findViewById(R.id.editIcon).performClick();
		Dialog edit = shown(viewer, "EDIT_GROUP").getDialog();
		edit.findViewById(R.id.addparticipantbtn).performClick();
		ViewGroup participants = (ViewGroup) edit.findViewById(R.id.participants);
		((EditText) participants.getChildAt(participants.getChildCount() - 1).findViewById(R.id.edittext))
				.setText("bob@example.com");
		edit.findViewById(R.id.btn_save).performClick();
		shown(viewer, "DISCUSSIONS_LIST").dismiss();
		ServerLogin.idle();
		list(groups).getAdapter().getView(0, null, list(groups)).findViewById(R.id.editIcon).performClick();
		List<String> shown = ServerLogin.texts(shown(viewer, "EDIT_GROUP").getDialog().getWindow().getDecorView(), new ArrayList<>());
		assertTrue(shown.toString(), shown.contains("bob@example.com"));
	}

	/** A rotation while the create-group dialog is shown over the groups list keeps the viewer running. */
	@Test
	public void theViewerTurnsWhileAGroupIsBeingCreated() throws Exception {
		ActivityController<PdfViewerActivity> turned = Robolectric.buildActivity(PdfViewerActivity.class,
				viewer.getIntent()).setup();
		ServerLogin.idle();
		signIn(turned.get(), R.id.jam, "demo@example.com", "demo").getDialog().findViewById(R.id.jam_create_group).performClick();
		assertNotNull(shown(turned.get(), "CREATE_GROUP"));
		turned.recreate();
		ServerLogin.idle();
		assertFalse(turned.get().isFinishing());
	}

	/** A group's discussion opens, a comment posted shows in it, a tap on a writer shows the profile. */
	@Test
	public void aGroupsDiscussionTakesACommentAndShowsItsWriters() throws Exception {
		GroupsListDialogFragment groups = signIn(viewer, R.id.jam, "demo@example.com", "demo");
		list(groups).performItemClick(null, 0, 0);
		DialogFragment discussion = shown(viewer, "DISCUSSIONS_LIST");
		ListView comments = (ListView) discussion.getDialog().findViewById(R.id.discussionslist);
		String you = viewer.getString(R.string.you);
		assertEquals(Arrays.asList("Price review", "Alice Liddell", "Laptops go up by 5 percent.", you,
				"Phones stay as they are."), texts(discussion, comments));

		((EditText) discussion.getDialog().findViewById(R.id.userComment)).setText("Tablets too?");
		discussion.getDialog().findViewById(R.id.post).performClick();
		ServerLogin.await(() -> comments.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList(you, "Tablets too?"), texts(discussion, comments).subList(5, 7));

		View alice = comments.getAdapter().getView(0, null, comments);
		alice.findViewById(R.id.userprofile).performClick();
		DialogFragment profile = shown(viewer, "User-Profile");
		assertEquals(Arrays.asList("Alice Liddell", "Northwind Traders", "alice@example.com"),
				ServerLogin.texts(profile.getDialog().getWindow().getDecorView(), new ArrayList<>()).subList(0, 3));
	}

	/** The dialog fragment the app shows under the tag, once its threads are done (at most 30 s). */
	static DialogFragment shown(FragmentActivity activity, String tag) throws InterruptedException {
		final DialogFragment[] shown = new DialogFragment[1];
		ServerLogin.await(() -> (shown[0] = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(tag)) != null && shown[0].getDialog() != null);
		assertNotNull("no " + tag + "; shown: " + ServerLogin.dialogTexts(), shown[0]);
		return shown[0];
	}

	private static List<String> texts(DialogFragment dialog, ListView list) {
		List<String> out = new ArrayList<>();
		out.add(((TextView) dialog.getDialog().findViewById(R.id.discussionlist_header_text)).getText().toString());
		for (String row : ServerLogin.rows(list)) {
			if (!row.matches(".*\\d{4}.*")) { // not the times
				out.add(row);
			}
		}
		return out;
	}

	/** The server refuses a request signed with another secret, and a verifier that it did not issue. */
	@Test
	public void aWrongSignatureOrVerifierIsRefused() throws Exception {
		MobiContext app = (MobiContext) viewer.getApplicationContext();
		String secret = app.getConsumerSecretKey();
		app.setConsumerSecretKey("guessed");
		shadowOf(viewer).clickMenuItem(R.id.jam);
		assertTrue(ServerLogin.await(() -> ServerLogin.dialogTexts().contains(viewer.getString(R.string.mesg_recieve_oauthtoken))));

		app.setConsumerSecretKey(secret);
		shadowOf(viewer).clickMenuItem(R.id.jam);
		Intent toPage = ServerLogin.nextStarted(JAMWebViewActivity.class);
		JAMWebViewActivity page = Robolectric.buildActivity(JAMWebViewActivity.class, toPage).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		String token = Uri.parse(toPage.getStringExtra("OAuthURL")).getQueryParameter("oauth_token");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sapbi://ready?oauth_token=" + token + "&oauth_verifier=forged");
		shadowOf(viewer).receiveResult(toPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertTrue(ServerLogin.await(() -> ServerLogin.dialogTexts().contains(viewer.getString(R.string.mesg_recieve_accesstoken))));
		assertFalse(new JAMAdapter(viewer).getUserLoggedIn());
	}

	/** A stored sign-in is used again while the server accepts its token; once refused, the member signs in anew. */
	@Test
	public void aStoredSignInHoldsUntilTheServerRefusesIt() throws Exception {
		signIn(viewer, R.id.jam, "demo@example.com", "demo").dismiss();
		ServerLogin.idle();
		shadowOf(viewer).clickMenuItem(R.id.jam);
		assertNotNull(shown(viewer, "CURRENT_GROUPS"));
		assertNull(shadowOf(viewer.getApplication()).getNextStartedActivity());

		new JAMAdapter(viewer).updateAccessToken("revoked");
		shadowOf(viewer).clickMenuItem(R.id.jam);
		assertNotNull(ServerLogin.nextStarted(JAMWebViewActivity.class));
	}

	/** A group cannot take the name of another group. */
	@Test
	public void aGroupNameInUseIsRefused() throws Exception {
		signIn(viewer, R.id.jam, "demo@example.com", "demo").getDialog().findViewById(R.id.jam_create_group).performClick();
		Dialog create = shown(viewer, "CREATE_GROUP").getDialog();
		((EditText) create.findViewById(R.id.group_name)).setText("price review");
		create.findViewById(R.id.btn_save).performClick();
		assertTrue(ServerLogin.await(() -> ServerLogin.dialogTexts().contains(viewer.getString(R.string.mesg_groups_exists_error))));
	}

	/**
	 * Taps the jam menu, signs in on the authorize page as the member would in the page's web view,
	 * hands the page's redirect to the app's web view client and returns the groups list shown.
	 */
	static GroupsListDialogFragment signIn(FragmentActivity activity, int menu, String email, String password)
			throws Exception {
		shadowOf(activity).clickMenuItem(menu);
		Intent toPage = ServerLogin.nextStarted(JAMWebViewActivity.class);
		assertNotNull("no sign-in page opened; shown: " + ServerLogin.dialogTexts(), toPage);
		JAMWebViewActivity page = Robolectric.buildActivity(JAMWebViewActivity.class, toPage).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		String redirect = signInPage(toPage.getStringExtra("OAuthURL"), email, password);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		assertTrue(page.isFinishing());
		shadowOf(activity).receiveResult(toPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		return (GroupsListDialogFragment) shown(activity, "CURRENT_GROUPS");
	}

	/** Posts the sign-in form of the authorize page and returns where the page sends the browser. */
	static String signInPage(String page, String email, String password) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(page).openConnection();
		http.setInstanceFollowRedirects(false);
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, http.getResponseCode());
		return http.getHeaderField("Location");
	}

	static ListView list(DialogFragment dialog) {
		return (ListView) dialog.getDialog().findViewById(R.id.groups_list);
	}
}
