package com.sap.mobi.annotations;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crop screen of the image editor. Shows the image of the EXTRA_STREAM Uri with a selection that
 * can be moved and resized; the seek bar blurs the picture outside the selection (moving the
 * selection clears it). "Crop" writes the selected part to files/shared/BI_crop.jpeg (in the
 * "outputFormat" given) and returns its Uri as EXTRA_STREAM with RESULT_OK.
 */
public class CropEditorActivity extends FragmentActivity {

	private static SeekBar blurSeekbar;
	private CropView cropView;
	private SelectView selectView;
	private Bitmap bitmap;
	private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
	private SDMLogger logger;
	private String TAG;

	/**
	 * The blur seek bar of the crop screen shown last.
	 */
	public static SeekBar getBlurSeekbar() {
		return blurSeekbar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getPackageName() + "." + getClass().getName() + " :::: ";
		logger = SDMLogger.getInstance(this);
		setContentView(R.layout.crop_editor_layout);
		final Intent intent = getIntent();
		// The image editor hands on its locked orientation so both screens stay the same way up.
		UIUtility.lockScreenRotation(this, intent.getIntExtra("orientation", 0), intent.getIntExtra("rotation", 0));
		if (intent.getStringExtra("outputFormat") != null) {
			outputFormat = Bitmap.CompressFormat.valueOf(intent.getStringExtra("outputFormat"));
		}

		cropView = (CropView) findViewById(R.id.crop_image);
		blurSeekbar = (SeekBar) findViewById(R.id.crop_blur_seekbar);
		final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			logger.e(TAG, "image not readable " + e.getLocalizedMessage());
		}
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropView.setImageBitmap(bitmap);
		// The selection starts at the whole image less a tenth on each side.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		selectView = new SelectView(cropView, cropView.getImageMatrix(), new Rect(0, 0, w, h),
				new RectF(w / 10f, h / 10f, w * 9 / 10f, h * 9 / 10f));
		cropView.addtoSelectViews(selectView);

		blurSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				selectView.setOutsideBitmap(progress == 0 ? null : blur(bitmap, progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnCroppedImage();
			}
		});
	}

	/**
	 * Blurs by shrinking the image by level + 1 and stretching it back with filtering.
	 */
	private static Bitmap blur(Bitmap source, int level) {
		int factor = level + 1;
		Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / factor),
				Math.max(1, source.getHeight() / factor), true);
		Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
		small.recycle();
		return blurred;
	}

	private void returnCroppedImage() {
		Rect r = new Rect();
		selectView.cropRect.round(r);
		r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
		File dir = new File(getApplicationContext().getFilesDir(), "shared");
		dir.mkdirs();
		File file = new File(dir, "BI_crop.jpeg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			cropped.compress(outputFormat, 90, out);
			out.flush();
			Intent result = new Intent();
			result.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			setResult(RESULT_OK, result);
		} catch (IOException e) {
			logger.e(TAG, "crop not written " + e.getLocalizedMessage());
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		blurSeekbar = null;
	}
}
