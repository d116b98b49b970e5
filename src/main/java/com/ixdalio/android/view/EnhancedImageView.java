/*
 * Image view that can size its height to the drawable's aspect ratio and can draw bitmap images
 * with rounded corners, any of which may be kept square. Settings come from layout attributes read
 * in init or from the setters. onMeasure applies preserveRatio, and onDraw builds a masked copy of
 * the bitmap through getRoundedCornerBitmap on each draw, falling back to normal drawing
 * otherwise.
 */
package com.ixdalio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixdalio.android.util.DimensionParser;

public class EnhancedImageView extends AppCompatImageView {

	private boolean preserveRatio = false;
	/**
	 * Corner radius in pixels; 0 disables rounding.
	 */
	private int radius = 0;
	private boolean squareTopLeft = false;
	private boolean squareTopRight = false;
	private boolean squareBottomLeft = false;
	private boolean squareBottomRight = false;

	public EnhancedImageView(Context context) {
		super(context);
		init(null);
	}

	public EnhancedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EnhancedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Attributes are matched by name alone, whatever their namespace; absent ones keep the
		// field defaults.
		if (attrs != null) {
			for (int i=0; i<attrs.getAttributeCount(); i++) {
				String attrName = attrs.getAttributeName(i);
				if ("radius".equals(attrName)) {
					// A resource reference such as @dimen/... is resolved through resources; a
					// literal such as "8dp" goes to DimensionParser with the display metrics.
					if (attrs.getAttributeResourceValue(i, -1) != -1) {
						radius = getResources().getDimensionPixelSize(attrs.getAttributeResourceValue(i, -1));
					} else {
						radius = DimensionParser.getDimensionPixelSize(attrs.getAttributeValue(i), getResources().getDisplayMetrics());
					}
				} else if ("squareTopLeft".equals(attrName)) {
					squareTopLeft = attrs.getAttributeBooleanValue(i, false);
				} else if ("squareTopRight".equals(attrName)) {
					squareTopRight = attrs.getAttributeBooleanValue(i, false);
				} else if ("squareBottomLeft".equals(attrName)) {
					squareBottomLeft = attrs.getAttributeBooleanValue(i, false);
				} else if ("squareBottomRight".equals(attrName)) {
					squareBottomRight = attrs.getAttributeBooleanValue(i, false);
				} else if ("preserveRatio".equals(attrName)) {
					preserveRatio = attrs.getAttributeBooleanValue(i, false);
				}
			}
		}
	}

	/**
	 * Takes effect on the next onDraw.
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Parameters run clockwise from top-left, so bottom-right comes before bottom-left.
	 */
	public void setSquareCorners(boolean squareTopLeft, boolean squareTopRight,
								 boolean squareBottomRight, boolean squareBottomLeft) {
		this.squareTopLeft = squareTopLeft;
		this.squareTopRight = squareTopRight;
		this.squareBottomRight = squareBottomRight;
		this.squareBottomLeft = squareBottomLeft;
	}

	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		Log.w("APPKIT", "EnhancedImageView.setBackgroundDrawable: do use setImageBitmap or setImageDrawable");
		super.setBackgroundDrawable(background);
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Drawable drawable = getDrawable();
		if (drawable == null || !preserveRatio) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Width is the spec size and height follows the drawable's ratio: width 600 with a
			// 400x300 drawable gives round(600 * 300 / 400) = 450, computed in float after the
			// cast.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int intrinsicWidth = drawable.getIntrinsicWidth();

			// Drawables without an intrinsic width, such as solid colors reporting -1, fall back
			// to the default measurement.
			if (intrinsicWidth > 0) {
				int intrinsicHeight = drawable.getIntrinsicHeight();
				int height = Math.round((float) width * intrinsicHeight / intrinsicWidth);
				setMeasuredDimension(width, height);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		// Only a bitmap is rounded; any other drawable is drawn as is.
		if (radius != 0 && drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() != null && getWidth() != 0 && getHeight() != 0) {
			Bitmap fullSizeBitmap = ((BitmapDrawable)drawable).getBitmap();

			//resize the bitmap to view:
			int scaleWidth = getMeasuredWidth();
			int scaleHeight = getMeasuredHeight();
			Bitmap scaledBitmap;
			// The bitmap is stretched to the measured size, ignoring scale type and padding; a
			// bitmap already that size is used directly.
			if (scaleWidth != fullSizeBitmap.getWidth() || scaleHeight != fullSizeBitmap.getHeight()) {
				scaledBitmap = Bitmap.createScaledBitmap(fullSizeBitmap, scaleWidth, scaleHeight, false);
			} else {
				scaledBitmap = fullSizeBitmap;
			}
			Bitmap roundBitmap = getRoundedCornerBitmap(getContext(), scaledBitmap, radius, scaleWidth, scaleHeight,
														squareTopLeft, squareTopRight, squareBottomRight, squareBottomLeft);
			// Drawn at the view origin without calling super, so the image matrix is not applied.
			canvas.drawBitmap(roundBitmap, 0, 0, null);

		} else {
			if (canvas != null) {
				super.onDraw(canvas);
			}
		}

	}

	public Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels,
										 int w, int h, boolean squareTopLeft,
										 boolean squareTopRight, boolean squareBottomRight,
										 boolean squareBottomLeft) {
		// Transparent ARGB_8888 canvas of the target size; the default paint is opaque black and
		// serves as a mask.
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		if (squareTopLeft) {
			// Each square flag fills one quadrant, covering the rounded corner there: for 200x100,
			// top-left fills 0..100 by 0..50.
			canvas.drawRect(0, 0, w/2, h/2, paint);
		}
		if (squareTopRight) {
			canvas.drawRect(w/2, 0, w, h/2, paint);
		}
		if (squareBottomLeft) {
			canvas.drawRect(0, h/2, w/2, h, paint);
		}
		if (squareBottomRight) {
			canvas.drawRect(w/2, h/2, w, h, paint);
		}

		// SRC_IN keeps input pixels only where the mask was drawn, so pixels outside the rounded
		// corners stay transparent. The input is not scaled here and is expected to be w by h.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(input, 0, 0, paint);

		return output;
	}
}
