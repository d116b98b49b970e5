/*
 * A collapsible section: clicking its header animates a content area open or shut over 500 ms. The
 * open or closed state is saved in shared preferences under the section id. init inflates the
 * layout, wires the header click and applies the saved state without animation through open or
 * close. A click goes through toggleVisibility, which animates, flips opened and saves it; only
 * then is the listener told the new state. setContentView swaps the content area's child, and
 * destroy unhooks the click handler and removes the inflated layout.
 */
package com.ixdalio.meteocommon.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.meteocommon.R;

public class SectionView extends FrameLayout {

    private static final boolean LOG = false;
    private String title = null;
    /**
     * Mirrors whether the content area is shown and picks which toggle icon is used.
     */
    private boolean opened = false;
    private int sectionId;
    private OnExpandListener listener = null;

    public SectionView(Context context, int theSectionId) {
        super(context);
        this.sectionId = theSectionId;
        init();
    }

    public void setOnExpandListener (OnExpandListener listener) {
        this.listener = listener;
    }

    private void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added, so this FrameLayout's layout params are
        // applied to the container.
        View container = mInflater.inflate(R.layout.view_expandable_layout, this, false);
        addView(container);
        container.findViewById(R.id.header).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleVisibility();
                // toggleVisibility has already flipped opened, so the listener receives the new
                // state.
                if (listener != null) {
                    if (opened) {
                        listener.onExpanded();
                    } else {
                        listener.onCollapsed();
                    }
                }
            }
        });

        // title is still null here, so the header starts with empty text until setTitle is called.
        setTitle(this.title);

        // The preference defaults to true, so a section is open unless it was collapsed earlier.
        if(isSectionOpened(this.sectionId)) {
            open();
        }
        else {
            close();
        }
    }

    /**
     * Removes any earlier content first, so the area holds only the latest view.
     */
    public void setContentView(View view) {
        ViewGroup vgCustomContent = (ViewGroup) findViewById(R.id.expandable_layout);
        vgCustomContent.removeAllViews();
        vgCustomContent.addView(view);
    }

    public void setTitle(String title) {
        this.title = title;
        TextView tvTitle = (TextView) findViewById(R.id.section_title);
        tvTitle.setText(title);
    }

    /**
     * Builds a white, centred message that falls back to a string resource when the message is
     * null. getDimensionPixelSize already returns pixels, hence COMPLEX_UNIT_PX.
     */
    protected View getEmptyView(String message) {

        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setTextColor(0xFFFFFFFF);
        tv.setGravity(Gravity.CENTER);
        if (message == null) {
            message = getResources().getString(R.string.meteoTxt0);
        }
        tv.setText(message);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_medium));
        return tv;
    }

    public void setTitle(int titleResId) {
        this.setTitle(getContext().getString(titleResId));
    }

    /**
     * The icon switches straight away while the height animates. The new state is saved on every
     * toggle.
     */
    private void toggleVisibility() {
        View customContainer = findViewById(R.id.expandable_layout);
        if(opened) {
            collapse(customContainer);
            ((ImageView) findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.bt_menu_down);
        }
        else {
            expand(customContainer);
            ((ImageView) findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.bt_menu_up);
        }
        opened = !opened;
        setSectionOpened(sectionId, opened);
    }

    public static void expand(final View v) {
        // The content is measured at its parent's width with no height limit, to obtain its
        // natural height to animate toward.
        v.measure(MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        // Starts at 1 px before becoming visible, so the first frame does not flash at full
        // height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows in proportion to time; for example, a 300 px target is 150 px at 0.5. The
                // final frame switches to WRAP_CONTENT so later content changes can resize the
                // area.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // Uses the last measured height; for example, 300 px shrinks to 300 − 75 = 225 px at 0.25.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    // On the final frame the view is hidden instead of set to height 0. Its layout
                    // height stays at the last small value until expand or open sets it again.
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Applies the open state without animation. WRAP_CONTENT restores the natural height that a
     * finished collapse leaves at a small value.
     */
    public void open() {
        View customContainer = findViewById(R.id.expandable_layout);
        customContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        customContainer.setVisibility(VISIBLE);
        ((ImageView) findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.bt_menu_up);
        opened = true;
        requestLayout();
    }

    /**
     * Only hides the area and leaves its height as it was; open or expand set it again.
     */
    public void close() {
        View customContainer = findViewById(R.id.expandable_layout);
        customContainer.setVisibility(GONE);
        ((ImageView) findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.bt_menu_down);
        opened = false;
        requestLayout();
    }

    private boolean isSectionOpened(int sectionId) {
        // One key per section id, defaulting to open.
        return PreferencesUtil.getPreferences(getContext())
                .getBoolean("pager_section_opened_" + sectionId, true);
    }

    private void setSectionOpened(int sectionId, boolean opened) {
        SharedPreferences.Editor editor = PreferencesUtil.getPreferences(getContext()).edit();
        editor.putBoolean("pager_section_opened_" + sectionId, opened);
        // commit writes synchronously and returns false on failure; apply then queues the same
        // change asynchronously.
        if(!editor.commit()) {
            editor.apply();
        }
    }

    /**
     * Clears the listener and the header's click handler, then removes the inflated container,
     * which is the only child init adds.
     */
    public void destroy() {
        listener = null;
        title = null;

        if (getChildCount() > 0) {
            View v = getChildAt(0);
            v.findViewById(R.id.header).setOnClickListener(null);
            removeAllViews();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "=[" + sectionId + "/" + this.title + "/" + opened + "]";
    }

    /**
     * Callback interface to send open/close events
     */
    public interface OnExpandListener {
        /**
         * Called when the view switches to extended view
         */
        public void onExpanded();

        /**
         * Called when the view switches to collapsed view
         */
        public void onCollapsed();
    }

}
