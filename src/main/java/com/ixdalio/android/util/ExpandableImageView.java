package com.ixdalio.android.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image layer that stretches its picture to its own bounds, so stacked layers of one size line up.
 */
public class ExpandableImageView extends ImageView {

	public ExpandableImageView(Context context) {
		super(context);
		// FIT_XY ignores the aspect ratio, so a picture of another ratio is distorted.
		setScaleType(ScaleType.FIT_XY);
	}
}
