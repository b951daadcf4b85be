package com.sap.mobi.viewer.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One ImageView per PDF page. PdfRenderer keeps only one page open at a time, so the page last
 * rendered stays open (getCurrentPage) until the next one is rendered or the viewer closes it.
 */
public class PDFPagerAdapter extends PagerAdapter {

	private final Context context;
	private final PdfRenderer renderer;
	private PdfRenderer.Page currentPage;

	public PDFPagerAdapter(Context context, PdfRenderer renderer) {
		this.context = context;
		this.renderer = renderer;
	}

	@Override
	public int getCount() {
		return renderer.getPageCount();
	}

	/**
	 * @return the page still open from the last render, or null
	 */
	public PdfRenderer.Page getCurrentPage() {
		return currentPage;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (currentPage != null) {
			currentPage.close();
		}
		currentPage = renderer.openPage(position);
		// Page sizes are in points (1/72 inch); the page is drawn at the screen's density.
		float scale = context.getResources().getDisplayMetrics().densityDpi / 72f;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (currentPage.getWidth() * scale)),
				Math.max(1, (int) (currentPage.getHeight() * scale)), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

		ImageView pageView = new ImageView(context);
		pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pageView.setImageBitmap(bitmap);
		container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return pageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView pageView = (ImageView) object;
		container.removeView(pageView);
		Drawable drawable = pageView.getDrawable();
		pageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
