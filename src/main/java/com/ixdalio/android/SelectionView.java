/*
 * Draws a horizontal row of filled circles in which the dot at activeIndex uses activeColor and
 * every other dot uses inactiveColor, with dot count and active index optionally read as integer
 * XML attributes. computeLayout turns the view size, margins, count and optional maxWidth into
 * start offset, radius, gap and vertical centre, and onDraw only reads those fields. Layout is
 * recomputed on size changes and inside every invalidate override, so setters that request a
 * redraw also refresh the geometry from the current size.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class SelectionView extends View {

	/**
	 * Attribute namespace under which init looks up the "count" and "active" attributes.
	 */
	public static final String SCHEMA = "http://schemas.ixdalio.com/apk/lib/idmobile";
	
	private int activeColor = Color.WHITE;
	private int inactiveColor = Color.GRAY;
	/**
	 * Index of the highlighted dot; a value outside 0..dotCount-1 leaves every dot drawn in
	 * inactiveColor.
	 */
	private int activeIndex;
	private int dotCount;
    /**
     * Derived fields written only by computeLayout: radius, gap between dot edges, left offset
     * from maxWidth centring, and vertical centre.
     */
    private float radius;
    private float space;
    private float start;
    private float centerY;
    private int horizontalMargin;
    private int verticalMargin;
    private Paint paint;
    /**
     * Negative means no limit; the new value is only applied the next time computeLayout runs.
     */
    private int maxWidth = -1;

    public SelectionView(Context context) {
        super(context);
        init(null);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

	private void init(AttributeSet attrs) {
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (attrs!=null) {
	        String val = attrs.getAttributeValue(SCHEMA, "count");
	        // Integer.parseInt throws NumberFormatException for a non-numeric attribute value.
	        if (val!=null) dotCount = Integer.parseInt(val);
	        val = attrs.getAttributeValue(SCHEMA, "active");
	        if (val!=null) activeIndex = Integer.parseInt(val);
        }
	}
	
    public void setMaxWidth(int value) {
    	this.maxWidth = value;
    }
	
	public void setDotCount(int count) {
		this.dotCount = count;
		postInvalidate();
	}
	
	public void setActiveDot(int index) {
		this.activeIndex = index;
		postInvalidate();
	}
	
	public void setActiveColor(int color) {
		this.activeColor = color;
		postInvalidate();
	}
	

	public void setInactiveColor(int color) {
		this.inactiveColor = color;
		postInvalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		computeLayout(w, h);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
		// First centre is one radius past the margin and centring offset; each later centre moves
		// by one diameter plus the gap.
		float cx = start + radius + horizontalMargin;
    	for (int i=0; i<dotCount; i++) {
			if (i==activeIndex) {
				paint.setColor(activeColor);
			}
			else {
				paint.setColor(inactiveColor);
			}
			canvas.drawCircle(cx, centerY, radius, paint);
			cx+= space + (radius * 2);
    	}
    }

    /**
     * Example with width 200, height 20, margins 10 and 2, four dots, no maxWidth: radius
     * (20-4)/2=8, freeSpace 200-64-20=116, space 116/3≈38.67, centres at 18, 72.67, 127.33 and
     * 182, so the last dot ends at 190, exactly one margin from the right edge.
     */
    private void computeLayout(int width, int height) {
        // first compute layout horizontal size
        if (maxWidth >=0 && width > maxWidth) {
        	// With width 300 and maxWidth 200 the row starts at 50, so the 200-pixel band is
        	// centred.
        	start = (width-maxWidth)/2f;
        	width = maxWidth;
        }
        else {
        	start = 0;
        }
        // determine max radius by height
        radius = (height - verticalMargin * 2) / 2f;
        // determine available void space on the row
        float freeSpace = width - (radius * 2 * dotCount) - (horizontalMargin * 2);
        // compute number of gaps and space between dots
        space = freeSpace/(dotCount - 1);
        // save vertical center
        centerY = height / 2f;
	}

    public void setMargins(int horizontalMargin, int verticalMargin) {
		this.horizontalMargin = horizontalMargin;
		this.verticalMargin = verticalMargin;
		postInvalidate();
	}

    @Override
    public void invalidate() {
    	// Each invalidate variant recomputes from the current size first, so count and margin
    	// changes take effect before the next onDraw.
    	computeLayout(getWidth(), getHeight());
    	super.invalidate();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
    	computeLayout(getWidth(), getHeight());
    	super.invalidate(l, t, r, b);
    }

    @Override
    public void invalidate(Rect dirty) {
    	computeLayout(getWidth(), getHeight());
    	super.invalidate(dirty);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
    	computeLayout(getWidth(), getHeight());
    	super.invalidateDrawable(drawable);
    }
}
