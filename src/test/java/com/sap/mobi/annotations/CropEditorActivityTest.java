/*
 * Tests the crop round trip between the image editor and the crop screen with Robolectric's native
 * graphics, so that bitmaps are really encoded, decoded and scaled. A blue JPEG is written where
 * the editor reads its screenshot, and the editor opens it. The editor's crop item starts the crop
 * screen for a result, and that screen is built from the started intent. Its result is handed back
 * to the editor by hand, and the editor must then show a bitmap about 8/10 of the snapshot's width
 * and height.
 */
package com.sap.mobi.annotations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;

import com.sap.mobi.R;
import com.sap.mobi.data.ApplicationUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Crop from the image editor: the crop screen returns the selected part, which the editor shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropEditorActivityTest {

	/** The device's id and the app's first start (its vault), which every screen checks on resume. */
	@Before
	public void setUp() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// getInstance is called before the static performUpgrade so that the upgrade helper works
		// with this test's application.
		ApplicationUpdate.getInstance(RuntimeEnvironment.getApplication());
		ApplicationUpdate.performUpgrade();
	}

	@Test
	public void theCropEditorReturnsACroppedImageToTheImageEditor() throws Exception {
		// the screenshot a viewer hands to the editor
		File shared = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared");
		shared.mkdirs();
		File shot = new File(shared, "BI.jpeg");
		// The size set here need not be the size checked at the end, because the editor writes its
		// own snapshot over this file.
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(shot);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent editorIntent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class)
				.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shot)).putExtra("docName", "Doc");
		ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, editorIntent).setup().get();

		shadowOf(editor).clickMenuItem(R.id.menu_crop);
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(CropEditorActivity.class.getName(), started.intent.getComponent().getClassName());
		// the editor wrote its snapshot over BI.jpeg; the crop screen starts with 8/10 of each side
		BitmapFactory.Options snapshot = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
		// pixels, so the snapshot's size is read cheaply before the crop screen starts.
		snapshot.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shot.getPath(), snapshot);

		CropEditorActivity crop = Robolectric.buildActivity(CropEditorActivity.class, started.intent).setup().get();
		crop.findViewById(R.id.crop_done).performClick();
		ShadowActivity cropShadow = shadowOf(crop);
		assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());
		// receiveResult passes the crop screen's result code and intent to the editor, so the
		// editor goes on as it would when the crop screen finishes.
		shadowOf(editor).receiveResult(started.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());

		ImageView background = (ImageView) editor.findViewById(R.id.reportHolder);
		Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
		// Example: a 300 by 200 snapshot must give a 240 by 160 bitmap, and the delta of 1 allows
		// for rounding in the scaling.
		assertEquals(Math.round(snapshot.outWidth * 0.8f), shown.getWidth(), 1);
		assertEquals(Math.round(snapshot.outHeight * 0.8f), shown.getHeight(), 1);
	}
}
