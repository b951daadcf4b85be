/*
 * Runs the annotation path from a logged-in home screen on a large landscape configuration, with
 * the PDF processor shadowed. The "Price List" document opens in the PDF viewer, its annotations
 * item starts the image editor, and the editor is built from that intent. A stroke is then sent to
 * the editor's top layer as touch events. The e-mail item must start a chooser around an
 * ACTION_SEND_MULTIPLE intent whose first attachment is BI.jpeg from the file provider, and the
 * picture saved there must hold the stroke.
 */
package com.sap.mobi.annotations;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.viewer.HomeDocuments;
import com.sap.mobi.viewer.pdf.PdfViewerActivity;
import com.sap.mobi.viewer.pdf.ShadowPdfProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Annotating a document (a tablet's menu): the screenshot of the viewer opens in the image editor,
 * a stroke drawn on it goes with the picture that is sent by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "large-land", shadows = ShadowPdfProcessor.class)
public class ImageEditorActivityTest {

	@Test
	public void aStrokeDrawnOnAViewersScreenshotIsSentByEmail() throws Exception {
		final PdfViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Price List", PdfViewerActivity.class);
		// The viewer fills its pager only after the app's threads load the document, so this waits
		// for it for up to 30 s.
		ServerLogin.await(() -> viewer.findViewById(R.id.pager) != null);
		// The options menu is rebuilt after the pager exists and the looper is run, so that the
		// click below acts on the menu as it is at that point.
		viewer.invalidateOptionsMenu();
		ServerLogin.idle();
		shadowOf(viewer).clickMenuItem(R.id.annotations);
		Intent toEditor = ServerLogin.nextStarted(ImageEditorActivity.class);
		ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, toEditor).setup().get();
		ServerLogin.idle();

		// a blue stroke across the middle of the drawing layer
		ViewGroup layers = (ViewGroup) editor.findViewById(R.id.fl);
		// The last child of the layer group is the one drawn on top, and the touch events go to
		// it.
		View paint = layers.getChildAt(layers.getChildCount() - 1);
		int y = paint.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		// The stroke runs at half the layer's height from x 20 to x 200 in steps of 20, and every
		// event has the same time.
		paint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int x = 40; x <= 200; x += 20) {
			paint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		paint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, y, 0));

		shadowOf(editor).clickMenuItem(R.id.menu_email);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Price List: ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.sap.mobi.fileprovider/shared/BI.jpeg", attached.get(0).toString());
		Bitmap sent = BitmapFactory.decodeFile(new File(editor.getFilesDir(), "shared/BI.jpeg").getPath());
		// x 110 lies between 20 and 200, so it is on the stroke. Blue must exceed red by more than
		// 80 there, which the picture gives only where the stroke was drawn.
		int pixel = sent.getPixel(110, y);
		assertTrue("the stroke is in the picture: " + Integer.toHexString(pixel),
				Color.blue(pixel) > Color.red(pixel) + 80);
	}
}
