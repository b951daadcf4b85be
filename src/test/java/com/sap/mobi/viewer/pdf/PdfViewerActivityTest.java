/*
 * Tests open PdfViewerActivity under Robolectric and check the page counter, the page bitmaps, the
 * next button, and what survives the activity being rebuilt. A PDF reaches the viewer in one of
 * two ways: it is tapped on the home screen after HomeDocuments.logIn, or an intent with
 * isDocumentDownloaded points at a file already written under the offline directory.
 * ShadowPdfProcessor builds the files and reports their page sizes, and it draws nothing, so each
 * bitmap's shape comes only from the MediaBox. Most tests go through shown, which waits until the
 * pager has children, because the file is handed on from a download thread.
 */
package com.sap.mobi.viewer.pdf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.HomeDocuments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF viewer pages through a PDF. PdfDocument and PdfRenderer have no native part under
 * Robolectric, so ShadowPdfProcessor reads the pages' count and sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class PdfViewerActivityTest {

	@Test
	public void aPdfTappedOnTheHomeScreenIsFetchedAndShown() throws Exception {
		PdfViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Price List", PdfViewerActivity.class);
		ViewPager pager = shown(viewer);

		// The counter reads the localized "page" string followed by " current/total", so one page
		// gives "1/1".
		assertEquals(viewer.getString(R.string.page) + " 1/1",
				((Button) viewer.findViewById(R.id.pdf_page_number)).getText().toString());
		assertEquals(1, pager.getChildCount());
		// Each pager child is an ImageView holding one page bitmap; its width and height follow
		// the sizes the shadow reports.
		Bitmap page = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
		assertTrue("an A4 page is upright", page.getHeight() > page.getWidth());
		// With a single page there is nowhere to go, so the next button must be GONE rather than
		// merely disabled.
		assertEquals(View.GONE, viewer.findViewById(R.id.nextButton).getVisibility());
	}

	@Test
	public void aDownloadedPdfOfTwoPagesShowsBothWithoutTheServer() throws Exception {
		// The file holds two pages, 200 by 300 and then 300 by 200 points, so the first is upright
		// and the second sideways.
		Intent intent = downloadedPdfOfTwoPages("D1");
		PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
		ViewPager pager = shown(viewer);

		assertEquals(viewer.getString(R.string.page) + " 1/2",
				((Button) viewer.findViewById(R.id.pdf_page_number)).getText().toString());
		assertEquals(2, pager.getChildCount());
		Bitmap first = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
		Bitmap second = ((BitmapDrawable) ((ImageView) pager.getChildAt(1)).getDrawable()).getBitmap();
		assertTrue("page 1 is upright", first.getHeight() > first.getWidth());
		assertTrue("page 2 is sideways", second.getWidth() > second.getHeight());

		// The pager index is zero-based, so one click of next from page 1 lands on index 1.
		viewer.findViewById(R.id.nextButton).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	/** A downloaded PDF whose stored copy was cut short is not shown as if it were whole. */
	@Test
	public void aDownloadedPdfCutShortIsNotShown() throws Exception {
		// The login comes first so that getOfflinePath has a connection to build the directory
		// from.
		HomeDocuments.logIn();
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		File file = new File(Utility.getOfflinePath(app) + "D3.pdf");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(ShadowPdfProcessor.pdf(new int[] { 200, 300 }, new int[] { 300, 200 }));
		out.close();
		// The 21 is the same type number the server's listing gives the PDF P1. The call turns
		// D3.pdf into the D3.encr copy that the next lines shorten.
		Utility.encriptDocumentFile(app, 0, "D3", 21, false);
		RandomAccessFile stored = new RandomAccessFile(Utility.getOfflinePath(app) + "D3.encr", "rw");
		// Dropping the last 5 bytes leaves a stored copy that no longer matches what was written,
		// and the viewer has to notice this.
		stored.setLength(stored.length() - 5);
		stored.close();
		Intent intent = new Intent(app, PdfViewerActivity.class).putExtra("docIdSelected", "D3")
				.putExtra("docNameSelected", "D3").putExtra("isDocumentDownloaded", true);
		PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();

		// The wait stops at whichever comes first, finishing or a pager appearing, so the
		// assertion below fails if the pager won the race.
		ServerLogin.await(() -> viewer.isFinishing() || viewer.findViewById(R.id.pager) != null);
		assertTrue("the cut copy was shown", viewer.isFinishing());
	}

	/** The page being read stays in view when the device turns, which makes the viewer anew. */
	@Test
	public void thePageBeingReadStaysWhenTheDeviceTurns() throws Exception {
		Intent intent = downloadedPdfOfTwoPages("D2");
		ActivityController<PdfViewerActivity> controller = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
		shown(controller.get());
		controller.get().findViewById(R.id.nextButton).performClick();
		// the pager's scroll to the next page runs as the screen is drawn
		for (int i = 0; i < 10; i++) {
			// Ten idle rounds let work posted by the click, and by anything it posts in turn, run
			// on the main looper.
			ServerLogin.idle();
		}
		View screen = controller.get().getWindow().getDecorView();
		// Drawing the whole window onto a bitmap the size of the screen runs the draw pass that
		// finishes the scroll and updates the counter.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(controller.get().getString(R.string.page) + " 2/2",
				((Button) controller.get().findViewById(R.id.pdf_page_number)).getText().toString());

		// recreate destroys the activity and builds a new one from its saved state, as a turn of
		// the device does; the new viewer must come back on index 1 showing "2/2".
		PdfViewerActivity viewer = controller.recreate().get();
		ViewPager pager = shown(viewer);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(viewer.getString(R.string.page) + " 2/2",
				((Button) viewer.findViewById(R.id.pdf_page_number)).getText().toString());
	}

	/** The document's information over a PDF stays open when the device turns, which makes the viewer anew. */
	@Test
	public void theInformationStaysOpenWhenTheDeviceTurns() throws Exception {
		// The home screen is used only to get the intent it started the viewer with; a fresh
		// controller built from that intent is what allows recreate below.
		Intent opened = HomeDocuments.open(HomeDocuments.logIn(), "Price List", PdfViewerActivity.class).getIntent();
		ActivityController<PdfViewerActivity> controller = Robolectric.buildActivity(PdfViewerActivity.class, opened).setup();
		shown(controller.get());
		// The menu item shows a dialog fragment tagged "info_dialog", and after recreate the
		// fragment manager is expected to bring it back.
		shadowOf(controller.get()).clickMenuItem(R.id.info_report);
		PdfViewerActivity viewer = controller.recreate().get();
		// One idle lets the restored dialog fragment create and show its dialog before it is read.
		ServerLogin.idle();
		Dialog info = ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("info_dialog")).getDialog();
		assertTrue(info.isShowing());
		assertEquals(viewer.getString(R.string.doc_info_header), ((TextView) info.findViewById(R.id.header_text)).getText().toString());
	}

	/** After the app's start, a PDF of two pages (upright, then sideways) downloaded as docId, and the viewer's intent for it. */
	private static Intent downloadedPdfOfTwoPages(String docId) throws Exception {
		ServerLogin.startApp();
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		BOEConnection connection = new BOEConnection();
		// The id 7 must match the "/7/offline/" segment of the file path below, where the viewer
		// looks for downloaded documents of this connection.
		connection.setId(7);
		app.setConnDtl(connection);
		File file = new File(Utility.getDatabasePath(app) + "/7/offline/" + docId + ".pdf");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(ShadowPdfProcessor.pdf(new int[] { 200, 300 }, new int[] { 300, 200 }));
		out.close();

		return new Intent(app, PdfViewerActivity.class).putExtra("docIdSelected", docId)
				.putExtra("docNameSelected", docId).putExtra("isDocumentDownloaded", true);
	}

	/** The viewer's pages, once its download thread has handed the file on. */
	private static ViewPager shown(final PdfViewerActivity viewer) throws InterruptedException {
		ServerLogin.await(() -> {
			ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
			return pager != null && pager.getChildCount() > 0;
		});
		return (ViewPager) viewer.findViewById(R.id.pager);
	}
}
