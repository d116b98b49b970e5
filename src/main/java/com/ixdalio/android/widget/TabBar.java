/*
 * Draws a row of tabs as two horizontal layouts stacked in a frame. The back layer holds
 * clickable, equally weighted views whose margins leave gaps that read as borders. The front layer
 * holds, per tab, an icon above a title. Taps reach the back views, since the front views register
 * no click handler; unless the listener vetoes, the tapped tab becomes active and loses its bottom
 * border. The back layer's height is the tallest front tab, measured from freshly built copies,
 * plus borderWidth; it is recomputed when text size, padding or the tab list changes.
 */
package com.ixdalio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends FrameLayout {

	/**
	 * Return false to keep the current active tab; index is the tab's position in the back layer.
	 */
	public static interface OnTabClickListener {
		boolean onTabClicked(View view, int index);
	}

	private LinearLayout backgroundLayout = null;
	private LinearLayout foregroundLayout = null;

	/**
	 * Replaced in init by the display density rounded down, e.g. 1 at density 1.5 and 2 at density
	 * 2.0.
	 */
	private int borderWidth = 1;

	/**
	 * null until a tab is clicked or setActiveIndex is called; while null, every tab keeps its
	 * bottom border.
	 */
	private Integer activeIndex = null;

	private Integer textSize = null;
	private Integer textColor = null;

	private int tabbarHeight = 0;

	private OnTabClickListener listener = null;

	/**
	 * Kept in step with the children of both layers so getMaxInnerViewHeight can rebuild each tab
	 * for measuring.
	 */
	private List<Integer> textResourceIds = new ArrayList<Integer>();
	private List<Integer> imageBackgroundResourceIds = new ArrayList<Integer>();

	public TabBar(Context context) {
		super(context);
		init();
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Only stored; margins and height use it at the next addTab, click, setActiveIndex or height
	 * update.
	 */
	public void setBorderWidth(int width) {
		borderWidth = width;
	}
	
	/**
	 * Resizes the existing titles, then re-measures so the back layer fits the new text height.
	 */
	public void setTextSizePx(int sizePx) {
		textSize = sizePx;
		updateTextSize();
		updateBackgroundHeight();
	}

	/**
	 * Measures detached copies rather than the live views, so the result reflects the current text
	 * size and paddings even before layout; with no tabs, a placeholder title gives a one-line
	 * text height.
	 */
	private int getMaxInnerViewHeight() {
		if (textResourceIds.size() == 0) {
			TextView view = getNewTextView("Foo");
			view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			return view.getMeasuredHeight();
		} else {
			int innerViewHeight = 0;
			for (int i=0; i<textResourceIds.size(); ++i) {
				LinearLayout view = getNewView(textResourceIds.get(i),
						imageBackgroundResourceIds.get(i));
				view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				innerViewHeight = Math.max(innerViewHeight, view.getMeasuredHeight());

			}
			return innerViewHeight;
		}
	}

	private void init() {

		// Example: at density 3.0 borders are 3 px, so an empty bar whose sample text measures 40
		// px gets a 43 px back layer.
		borderWidth = (int)(Math.floor(getResources().getDisplayMetrics().density));

		backgroundLayout = new LinearLayout(getContext());
		backgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabbarHeight = getMaxInnerViewHeight() + borderWidth;

		FrameLayout.LayoutParams paramsBG = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, tabbarHeight);
		backgroundLayout.setLayoutParams(paramsBG);

		FrameLayout.LayoutParams paramsFG = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		foregroundLayout = new LinearLayout(getContext());
		foregroundLayout.setLayoutParams(paramsFG);
		foregroundLayout.setOrientation(LinearLayout.HORIZONTAL);

		addView(backgroundLayout);
		// Added after the back layer so icons and titles draw on top of it.
		addView(foregroundLayout);
	}

	private TextView getNewTextView(String title) {
		
		TextView textView = new TextView(getContext());
		
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Reading bottomPadding here gives new titles, and the copies measured for the height, the
		// current bottom padding.
		textParams.bottomMargin = bottomPadding;
		textView.setLayoutParams(textParams);
		
		textView.setText(title);
		textView.setGravity(Gravity.CENTER);
		
		if (textColor != null) {
			textView.setTextColor(textColor);
		}
		if (textSize != null) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);					
		}
		
		return textView;
	}
	
	private void updateTextSize() {
		if (textSize != null) {
			TextView textView;			
			// Relies on getNewView's layout: child 0 is the icon, child 1 the title.
			for (int i=0; i<foregroundLayout.getChildCount(); ++i) {
				LinearLayout layout = (LinearLayout) foregroundLayout.getChildAt(i);
				textView = (TextView)layout.getChildAt(1);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}

	private void updateBackgroundHeight() {
		// The measured copy already includes topPadding and bottomPadding as margins, so this
		// yields the final height.
		tabbarHeight = getMaxInnerViewHeight() + borderWidth;	
		FrameLayout.LayoutParams paramsBG = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, tabbarHeight);
		backgroundLayout.setLayoutParams(paramsBG);
	}

	/**
	 * Before init creates foregroundLayout, padding goes to the frame itself; afterwards only top
	 * and bottom are kept, applied inside each tab, and left and right are dropped.
	 */
	@Override
	public void setPadding(int paddingLeft, int topPadding, int paddingRight,
			int bottomPadding) {
		if (foregroundLayout == null) {
			super.setPadding(paddingLeft, topPadding, paddingRight,
					bottomPadding);
			return;
		}
		setTopPadding(topPadding);
		setBottomPadding(bottomPadding);
	}

	@Override
	public void setPaddingRelative(int start, int top, int end, int bottom) {
		if (foregroundLayout == null) {
			// Before init, start and end fall back to the frame's own left and right padding.
			super.setPadding(start, top, end, bottom);
			return;
		}
		setTopPadding(top);
		setBottomPadding(bottom);
	}

	private int topPadding = 0;
	private int bottomPadding = 0;
	/**
	 * Existing titles get the new margin in place; the height is then remeasured with it.
	 */
	public void setBottomPadding(int padding) {
		if (foregroundLayout == null) {
			return;
		}
		int delta = padding - bottomPadding;
		bottomPadding = padding;
		TextView textView;
		for (int i=0; i<foregroundLayout.getChildCount(); ++i) {
			LinearLayout layout = (LinearLayout) foregroundLayout.getChildAt(i);
			textView = (TextView)layout.getChildAt(1);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textView.getLayoutParams();
			params.bottomMargin = bottomPadding;
		}
		tabbarHeight += delta;
		updateBackgroundHeight();
	}
	/**
	 * Example: a tallest tab of 60 px with 2 px borders grows from 62 to 70 px when topPadding
	 * goes from 0 to 8.
	 */
	public void setTopPadding(int padding) {
		if (foregroundLayout == null) {
			return;
		}
		int delta = padding - topPadding;
		topPadding = padding;
		ImageView imageView;
		for (int i=0; i<foregroundLayout.getChildCount(); ++i) {
			LinearLayout layout = (LinearLayout) foregroundLayout.getChildAt(i);
			imageView = (ImageView)layout.getChildAt(0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
			params.topMargin = topPadding;
		}
		tabbarHeight += delta;
		updateBackgroundHeight();
	}

	private LinearLayout getNewView(String title, int imageResourceId) {
		LinearLayout content = new LinearLayout(getContext());
		// Weight 1 gives each front tab the same share, lining it up with the equally weighted
		// back view beneath.
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);


		ImageView imageView = new ImageView(getContext());		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = topPadding;
		imageView.setLayoutParams(params);
		imageView.setBackgroundResource(imageResourceId);
		
		content.addView(imageView);
		
		content.addView(getNewTextView(title));

		return content;
	}

	private LinearLayout getNewView(int titleResourceId, int imageResourceId) {
		return getNewView(getContext().getString(titleResourceId), imageResourceId);
	}

	/**
	 * Title and icon go to a new front tab, the background resource to a new back view; both lists
	 * and both layers stay at the same index.
	 */
	public void addTab(int titleResourceId, int imageResourceId, int backgroundResourceId) {

		textResourceIds.add(titleResourceId);
		imageBackgroundResourceIds.add(imageResourceId);

		LinearLayout.LayoutParams paramsBG = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

		View backgroundView = new View(getContext());
		backgroundView.setLayoutParams(paramsBG);
		backgroundView.setBackgroundResource(backgroundResourceId);
		backgroundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is looked up at click time from the view's position in the back layer.
				int index = backgroundLayout.indexOfChild(v);
				boolean ok = true;
				if (listener != null) {
					ok = listener.onTabClicked(v, index);
				}
				if (ok) {
					activeIndex = index;
					refreshBorders();
				}
			}
		});
		backgroundLayout.addView(backgroundView);

		LinearLayout foreGroundView = getNewView(titleResourceId, imageResourceId);
		foregroundLayout.addView(foreGroundView);

		// Recomputed on each add, since the new tab may be the tallest.
		tabbarHeight = getMaxInnerViewHeight() + borderWidth;
		FrameLayout.LayoutParams backgroundLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, tabbarHeight);
		backgroundLayout.setLayoutParams(backgroundLayoutParams);
		refreshBorders();
	}

	/**
	 * Example with three tabs, border 1 and tab 1 active: margins (left, top, right, bottom) are
	 * (0,0,1,1), (1,0,1,0) and (1,0,0,1), so neighbouring tabs sit 2 px apart.
	 */
	private void refreshBorders() {
		int count = backgroundLayout.getChildCount();
		for (int i = 0; i < count; ++i) {

			View backgroundView = backgroundLayout.getChildAt(i);

			boolean first = (i == 0);
			boolean last = (i == count - 1);
			boolean active = (activeIndex != null) && (i == activeIndex);

			// The active tab has no bottom border so it merges with the content below
			LinearLayout.LayoutParams paramsBG = (LinearLayout.LayoutParams) backgroundView
					.getLayoutParams();
			paramsBG.setMargins(first ? 0 : borderWidth, 0, last ? 0
					: borderWidth, active ? 0 : borderWidth);
			backgroundView.setLayoutParams(paramsBG);
		}

	}

	/**
	 * The index is not range-checked; one with no matching tab leaves every tab with its bottom
	 * border.
	 */
	public void setActiveIndex(int index) {
		activeIndex = index;
		refreshBorders();
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Stored so that tabs added later also get the color.
	 */
	public void setTextColor(int color) {
		textColor = color;
		TextView textView;
		for (int i=0; i<foregroundLayout.getChildCount(); ++i) {
			LinearLayout layout = (LinearLayout) foregroundLayout.getChildAt(i);
			textView = (TextView)layout.getChildAt(1);
			textView.setTextColor(textColor);
		}
	}

}
