/*
 * Draws a half-transparent black, blurred copy of the bitmap's alpha shifted down and right, then
 * the bitmap itself at the origin, on a canvas grown by the offset.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ImageUtil {

	/**
	 * Returns a copy of the bitmap over a soft dark shadow offset by 2 dp.
	 */
	public static Bitmap createShadowBitmap(Context context, Bitmap bitmap) {
		// At density 3 the offset is 6 px, so a 100×50 bitmap yields 106×56, and the blur radius
		// is also 6.
		int offset = Math.round(2 * context.getResources().getDisplayMetrics().density);
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + offset, bitmap.getHeight() + offset,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint shadowPaint = new Paint();
		shadowPaint.setColor(Color.argb(128, 0, 0, 0));
		shadowPaint.setMaskFilter(new BlurMaskFilter(offset, BlurMaskFilter.Blur.NORMAL));
		canvas.drawBitmap(bitmap.extractAlpha(), offset, offset, shadowPaint);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return result;
	}
}
