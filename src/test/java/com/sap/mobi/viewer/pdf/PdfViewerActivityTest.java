package com.sap.mobi.viewer.pdf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.data.ApplicationUpdate;
import com.sap.mobi.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The PDF viewer pages through a downloaded PDF. PdfDocument and PdfRenderer have no native part
 * under Robolectric, so the test writes the PDF itself and ShadowPdfProcessor reads its pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class PdfViewerActivityTest {

	@Test
	public void aPdfOfTwoPagesShowsBoth() throws Exception {
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		// the device's id and the app's first start: the vault that keys the database the menu reads
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ApplicationUpdate.getInstance(app);
		ApplicationUpdate.performUpgrade();
		BOEConnection connection = new BOEConnection();
		connection.setId(7);
		app.setConnDtl(connection);
		File file = new File(Utility.getDatabasePath(app) + "/7/online/D1.pdf");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(ShadowPdfProcessor.pdf(new int[] { 200, 300 }, new int[] { 300, 200 }));
		out.close();

		// onCreate would take the id from the intent and fetch the file from the server; the
		// handler then calls loadDocument, as here, on the activity on screen (a ViewPager fills
		// itself only in a window).
		PdfViewerActivity activity = Robolectric.buildActivity(PdfViewerActivity.class).visible().get();
		ReflectionHelpers.setField(activity, "mDocId", "D1");
		activity.loadDocument();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);

		assertEquals(activity.getString(R.string.page) + " 1/2",
				((Button) activity.findViewById(R.id.pdf_page_number)).getText().toString());
		assertEquals(2, pager.getChildCount());
		Bitmap first = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
		Bitmap second = ((BitmapDrawable) ((ImageView) pager.getChildAt(1)).getDrawable()).getBitmap();
		assertTrue("page 1 is upright", first.getHeight() > first.getWidth());
		assertTrue("page 2 is sideways", second.getWidth() > second.getHeight());

		activity.findViewById(R.id.nextButton).performClick();
		assertEquals(1, pager.getCurrentItem());
	}
}
