/*
 * Shows a row of image buttons, one of them active, with the active button's title on a text line
 * below. That line is either an embedded one shifted under the button or a caller-supplied
 * TextView. Each add call appends one button and one entry to each of three parallel lists (title,
 * on image, off image), so a button's child position is its index into all three. A click on a
 * non-active button asks the listener, then activates it. refresh swaps the images, recomputes the
 * title offset from the current width and sets the title text; setActiveButton defers it to
 * onSizeChanged until the view has a width.
 */
package com.ixdalio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ButtonBar extends LinearLayout {
	
	/**
	 * onClick is called only for a button that is not already active; returning false keeps the
	 * current active button.
	 */
	public  interface OnClickListener {
		public boolean onClick(int index);
	}
	
	private OnClickListener listener;

	private LinearLayout buttonLayout;

	private FrameLayout embeddedTextLayout;
	private TextView externalTextView;

	/**
	 * Entry i of each list belongs to child i of buttonLayout, as appended together by add.
	 */
	private List<Integer> texts = new ArrayList<Integer>();
	private List<Integer> onDrawables = new ArrayList<Integer>();
	private List<Integer> offDrawables = new ArrayList<Integer>();
	
	private int color = 0;
	
	private int innerMargin = 0;
	private int imageSize = LayoutParams.WRAP_CONTENT;
	/**
	 * Starts at 0, so the first added button is drawn with its on image; a negative value makes
	 * refresh show an empty title.
	 */
	private int active = 0;
	private boolean textVisible = true;

	/**
	 * These reach buttonLayout only through setInnerMargin, so set them before calling it.
	 */
	private int paddingTop = 0;
	private int paddingBottom = 0;

	public ButtonBar(Context context) {
		super(context);
		init(null);
	}

	public ButtonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		buttonLayout = new LinearLayout(getContext());
		
		// Must run after buttonLayout exists, since it pads that layout.
		setInnerMargin(innerMargin);
		buttonLayout.setOrientation(HORIZONTAL);
		
		embeddedTextLayout = new FrameLayout(getContext());
		embeddedTextLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		TextView embededTextView = new TextView(this.getContext());
		embededTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		embeddedTextLayout.addView(embededTextView);
		
		if (color != 0) {
			setTextColor(color);
		}

		setTextVisible(textVisible);

		addView(buttonLayout);
		addView(embeddedTextLayout);
	}
	
	/**
	 * The embedded title becomes GONE and frees its row, while an external view becomes INVISIBLE
	 * and keeps its space.
	 */
	public void setTextVisible(boolean visible) {
		textVisible = visible;
		if (textVisible) {
			if (externalTextView == null) {
				embeddedTextLayout.setVisibility(View.VISIBLE);
			} else {
				embeddedTextLayout.setVisibility(View.GONE);
				externalTextView.setVisibility(View.VISIBLE);
			}
		} else {
			embeddedTextLayout.setVisibility(View.GONE);
			if (externalTextView != null) {
				externalTextView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setPaddingTop(int padding) {
		paddingTop = padding;
	}

	public void setPaddingBottom(int padding) {
		paddingBottom = padding;
	}
	
	/**
	 * Both sides use the same inset, which the offset formula in refresh assumes.
	 */
	public void setInnerMargin(int margin) {
		innerMargin = margin;
		buttonLayout.setPadding(innerMargin, paddingTop, innerMargin,
				paddingBottom);		
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Only switches which view refresh writes to; textVisible and the stored color are not
	 * reapplied to the new view.
	 */
	public void setTextView(TextView textView) {
		externalTextView = textView;
		if (externalTextView == null) {
			embeddedTextLayout.setVisibility(View.VISIBLE);
		} else {
			embeddedTextLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Relies on getNewButton's layout: a RelativeLayout whose first child is the image, hence
	 * RelativeLayout params.
	 */
	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
		for (int i= 0; i< buttonLayout.getChildCount(); ++i) {
			ViewGroup buttonView = (ViewGroup)buttonLayout.getChildAt(i);
			ImageView imageView = (ImageView)buttonView.getChildAt(0);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(this.imageSize, this.imageSize));
		}
	}
	
	
	public void setTextColor(int color) {
		this.color = color;
		if (externalTextView == null) {
			TextView textView = (TextView)embeddedTextLayout.getChildAt(0);
			textView.setTextColor(color);
		} else {
			externalTextView.setTextColor(color);
		}

	}

	public int getActiveButton() {
		return active;
	}

	/**
	 * Hidden buttons are left out of the title position, and a hidden active button still gets its
	 * on image but an empty title.
	 */
	private void refresh() {
		ViewGroup content;
		int length = buttonLayout.getChildCount();
		boolean showTitle = active >= 0;
		
		int numberOfHidden = 0;
		int numberOfHiddenBeforeActive = 0;
		
		for (int i= 0; i<length; ++i) {
			content = (ViewGroup)buttonLayout.getChildAt(i);
			
			// numberOfHiddenBeforeActive maps the active index to its slot among the visible
			// buttons.
			if (content.getVisibility() == View.GONE) {
				++numberOfHidden;
				if (i < active) {
					++numberOfHiddenBeforeActive;
				} else if (i == active){
					showTitle = false;
				}
			}
			
			if (i == active) {
				ImageView activeImageView = (ImageView)content.getChildAt(0);
				activeImageView.setBackgroundResource(onDrawables.get(i));
			} else {
				ImageView imageView = (ImageView)content.getChildAt(0);
				imageView.setBackgroundResource(offDrawables.get(i));
			}
		}
		
		TextView textView;
		if (externalTextView == null) {
			// Shift the embedded title so it is centered under the active visible button
			float size = (float)(this.getWidth()-2*innerMargin)*0.5f/(float)(length-numberOfHidden);
			float origin = (float)this.getWidth()/2;
			// Example: width 400, innerMargin 20, four visible buttons, active 1: size is 45 (half
			// a 90 px button), the button centre is 20+45*3=155, so the offset is 155-200=-45 and
			// the centred title moves 45 px left.
			int offset = Math.round(innerMargin+size*(1+2*(active-numberOfHiddenBeforeActive))-origin);

			LinearLayout.LayoutParams params = 
					(LinearLayout.LayoutParams)embeddedTextLayout.getLayoutParams();

			params.leftMargin = offset;
			embeddedTextLayout.setLayoutParams(params);

			textView = (TextView)embeddedTextLayout.getChildAt(0);
		} else {
			textView = externalTextView;
		}
		// showTitle is false for a negative active index, so texts is not read with it.
		if (showTitle) {
			textView.setText(texts.get(active));			
		} else {
			textView.setText("");
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		refresh();
	}

	/**
	 * Before the first layout the width is 0 and the offset cannot be computed, so onSizeChanged
	 * runs refresh later; the listener is not called here.
	 */
	public void setActiveButton(int index) {
		active = index;
		if (getWidth() > 0) {
			refresh();
		}
	}
	
	/**
	 * index is captured for the click handler; hiding buttons does not change it, since GONE
	 * children stay in buttonLayout.
	 */
	public void add(int onImage, int offImage, int title) {
		final int index = buttonLayout.getChildCount();
		int image;
		
		if (active == index) {
			image = onImage;
		} else {
			image = offImage;
		}
		
		texts.add(title);
		onDrawables.add(onImage);
		offDrawables.add(offImage);
		
		ViewGroup newButton = getNewButton(image);
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean ok = true;
				if (active != index) {
					if (listener != null) {
						ok = listener.onClick(index);
					}
					if (ok) {
						setActiveButton(index);
					}
				}
			}
		});
		buttonLayout.addView(newButton);
	}

	/**
	 * Overloads View.setVisibility(int) with a button index; GONE lets the weighted buttons share
	 * the freed width, matching refresh's count of visible buttons.
	 */
	public void setVisibility(int index, boolean visible) {
		View view = buttonLayout.getChildAt(index);
		if (visible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		refresh();
	}
	
	private ViewGroup getNewButton(int imageResource) {
		RelativeLayout content = new RelativeLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		params.gravity = Gravity.CENTER;
		content.setLayoutParams(params);
		content.setGravity(Gravity.CENTER);
		ImageView image = new ImageView(getContext());
		image.setLayoutParams(new LayoutParams(imageSize, imageSize));
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setBackgroundResource(imageResource);
		content.addView(image);
		return content;
	}

}
