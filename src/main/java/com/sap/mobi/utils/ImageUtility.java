package com.sap.mobi.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtility {
		
	/**
	 * Each channel is measured as its distance from 255. A red value of 250 gives 5, which matches
	 * a range {0, 10} because both bounds are exclusive. Any single channel matching is enough.
	 */
	static boolean matchesColorRange(int pixel, int[][] colorRecognitionRange) {
		int r = Math.abs(255 - Color.red(pixel));
		int g = Math.abs(255 - Color.green(pixel));
		int b = Math.abs(255 - Color.blue(pixel));
		
		// does r OR g OR b match?
		return ((r > colorRecognitionRange[0][0] && r < colorRecognitionRange[0][1]) 
				|| (g > colorRecognitionRange[1][0] && g < colorRecognitionRange[1][1])
				|| (b > colorRecognitionRange[2][0] && b < colorRecognitionRange[2][1]));
	}

	/**
	 * Function to change the drawable color, replacing every pixel inside the given ranges with the given color
	 * @param drawable to recolor
	 * @param res android resource
	 * @param color replacement color 
	 * @param colorsToBeChanged 2d array with, per RGB channel, the range of the channel's distance from 255 that needs to be changed
	 * @return recolored drawable
	 */
	public static Drawable adjustColor(Drawable drawable, Resources res, int color, int[][] colorsToBeChanged) {
		// let's create a bitmap and make sure we can work with it
		Bitmap icon = ((BitmapDrawable)drawable).getBitmap();
		// A mutable ARGB_8888 copy lets setPixel work without altering the source bitmap. The
		// drawable must be a BitmapDrawable, or the cast above throws.
		Bitmap bmpNew = icon.copy(Bitmap.Config.ARGB_8888, true);
		
		// iterate through every pixel
		for (int x = 0; x < bmpNew.getWidth(); x ++) {
			for (int y = 0; y < bmpNew.getHeight(); y++) {
				// is this a pixel inside the recognition range?
				if (matchesColorRange(bmpNew.getPixel(x, y), colorsToBeChanged)) {
					// The whole pixel is replaced, including alpha, with the given color.
					bmpNew.setPixel(x, y, color);
				}
			}
		}

		return new BitmapDrawable(res, bmpNew);
	}
}
