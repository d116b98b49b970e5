/*
 * A ViewPager that builds its pages itself, without fragments, and places content pages from one
 * Page next to up to two native ad pages from a second Page. The adapter maps each pager position
 * to a content id with getIdForPosition, using -1 for an ad slot, and tags every page view with
 * its position. The refresh, show, hide, animation and section calls find a view through that tag
 * and send it to adPage or contentPage by its id. The embedded page-change listener drives hiding,
 * showing, selector dots and animations once a scroll settles on a page. Item count, ad positions
 * and the main-page flag are static, so all Pager instances share them.
 */
package com.ixdalio.meteocommon.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdalio.android.SelectionView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.R;

public class Pager extends ViewPager {
    private static final boolean LOG = false;

    public static final boolean NATIVE_AD_IN_SELECTOR = false;

    /**
     * Ad slot positions used for the position-to-id mapping and the adapter count; getAdCount
     * counts a slot only when it is non-null and at least 0.
     */
    public static Integer NATIVE_AD_POSITION = 2;
    public static Integer NATIVE_AD2_POSITION = null;

    /**
     * Number of content pages, excluding ads; static, so one setCount changes it for every Pager.
     */
    public static int ITEM_COUNT = 10;

    private Page contentPage;
    private Page adPage;

    /**
     * Instance copies of the ad positions, read only by refreshAdPage; setNativeAdPositions writes
     * both these and the static ones.
     */
    private Integer nativeAdPosition = 2;
    private Integer nativeAdPosition2 = 6;

    /**
     * Together these let only the first page the adapter instantiates after init or destroy be
     * created as the main page.
     */
    private static int firstIndex = -1;
    private static boolean firstIndexDone = false;

    private SelectionView selector;

    private EmbeddedOnPageChangeListener embeddedOnPageChangeListener;
    private Page.SectionListener sectionListener = null;

    /**
     * The adapter's count and mapping read the statics, so notifyDataSetChanged makes it recount
     * and rebuild its pages for the new slots.
     */
    public void setNativeAdPositions(Integer nativeAdPosition, Integer nativeAdPosition2) {
        this.nativeAdPosition = nativeAdPosition;
        this.nativeAdPosition2 = nativeAdPosition2;

        NATIVE_AD_POSITION = nativeAdPosition;
        NATIVE_AD2_POSITION = nativeAdPosition2;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public static int getAdCount() {
        int count = 0;
        if (NATIVE_AD_POSITION != null && NATIVE_AD_POSITION >= 0) {
            count++;
        }

        if (NATIVE_AD2_POSITION != null && NATIVE_AD2_POSITION >= 0) {
            count++;
        }
        return count;
    }

    @SuppressWarnings("WeakerAccess")
    public int getItemCount() {
        return ITEM_COUNT;
    }

    /**
     * The selector must be non-null, so this cannot be called after destroy.
     */
    public void setCount(int count) {
        ITEM_COUNT = count;
        selector.setDotCount(count);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public Page getContentPage() {
        return contentPage;
    }

    /**
     * Each call builds a fresh adapter. Clearing lastSelectedPosition means the first settled
     * scroll only records its position and does not hide a page from the old adapter.
     */
    public void setContentPage(Page contentPage) {
        this.contentPage = contentPage;
        contentPage.setSectionListener(sectionListener);
        embeddedOnPageChangeListener.lastSelectedPosition = null;
        setAdapter(new NoFragmentPageAdapter(getContext(), this.contentPage, this.adPage));
        postInvalidate();
    }

    /**
     * With no content page yet the ad page is only stored; it is used when setContentPage next
     * builds the adapter.
     */
    public void setAdPage(Page adPage) {
        this.adPage = adPage;
        if (this.contentPage != null) {
            embeddedOnPageChangeListener.lastSelectedPosition = null;
            setAdapter(new NoFragmentPageAdapter(getContext(), this.contentPage, this.adPage));
            postInvalidate();
        }
    }

    /**
     * Reaches only the currently attached pages, so pages created later are not opened by this
     * call.
     */
    public void openSections(int sectionId) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            // For such a wrapper, the position tag is read from its first child instead.
            if (v.getClass().getSimpleName().equals("NoSaveStateFrameLayout")) {
                v = ((ViewGroup) v).getChildAt(0);
            }
            if (v.getTag() != null) {
                int position = Integer.parseInt(v.getTag().toString());
                int id = getIdForPosition(position, adPage);
                // An id of -1 means the position is an ad slot, so the ad page handles it.
                if (id == -1) {
                    adPage.openSection(v, position, id, sectionId);
                } else {
                    contentPage.openSection(v, position, id, sectionId);
                }
            }
        }
    }

    /**
     * Same walk as openSections, calling closeSection instead.
     */
    public void closeSections(int sectionId) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v.getClass().getSimpleName().equals("NoSaveStateFrameLayout")) {
                v = ((ViewGroup) v).getChildAt(0);
            }
            if (v.getTag() != null) {
                int position = Integer.parseInt(v.getTag().toString());
                int id = getIdForPosition(position, adPage);
                if (id == -1) {
                    adPage.closeSection(v, position, id, sectionId);
                } else {
                    contentPage.closeSection(v, position, id, sectionId);
                }
            }
        }
    }

    private void init() {
        // Resets the shared main-page flag so that the first page this pager creates is the main
        // page.
        firstIndex = -1;
        firstIndexDone = false;

        setId(ViewUtil.generateViewId());
        setBackgroundColor(getContext().getResources().getColor(R.color.black));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOverScrollModeNewApi();
        int pageMargin = getResources().getDimensionPixelOffset(R.dimen.pager_margin);
        setPageMargin(pageMargin * 2);
        // The listener keeps the selector passed to the constructor, which is why the constructor
        // assigns it before calling init.
        embeddedOnPageChangeListener = new EmbeddedOnPageChangeListener(this, this.selector);
        this.setOnPageChangeListener(embeddedOnPageChangeListener);
        // A section opened or closed in one page is passed on to every attached page of both
        // kinds. setContentPage attaches this listener to the content page.
        sectionListener = new Page.SectionListener() {
            @Override
            public void onSectionOpened(int sectionId) {
                openSections(sectionId);
            }

            @Override
            public void onSectionClosed(int sectionId) {
                closeSections(sectionId);
            }
        };
    }

    private void setOverScrollModeNewApi() {
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public Pager(Activity activity, SelectionView selector) {
        super(activity.getApplicationContext());
        this.selector = selector;
        init();
    }

    /**
     * Refreshes the ad slots when an ad page is set, then marks the ad page as refreshed. The
     * second slot is refreshed only when its position is greater than 0.
     */
    public void refreshAdPage() {
        if (adPage != null) {
            if (nativeAdPosition != null && nativeAdPosition >= 0) {
                refresh(nativeAdPosition);
            }
            if (nativeAdPosition2 != null && nativeAdPosition2 > 0) {
                refresh(nativeAdPosition2);
            }
            adPage.setRefreshDone();
        }
    }

    /**
     * True only when an ad page is set and the position equals one of the static ad slots.
     */
    private boolean isAdPage(int position) {
        if (adPage == null) {
            return false;
        }
        return (NATIVE_AD_POSITION != null && position == NATIVE_AD_POSITION)
                || (NATIVE_AD2_POSITION != null && position == NATIVE_AD2_POSITION);
    }

    public void refreshContentPages() {
        // Every position of the adapter is visited, so with ads the content pages after them
        // are reached too.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            if (!isAdPage(i)) {
                refresh(i);
            }
        }
        // Marked done after every attached content page has been redrawn.
        contentPage.setRefreshDone();
    }

    /**
     * Refreshes only attached children that carry a position tag, then marks both pages as
     * refreshed.
     */
    public void refresh() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v.getTag() != null) {
                int position = Integer.parseInt(v.getTag().toString());
                refresh(position);
            }
        }
        contentPage.setRefreshDone();
        if (adPage != null) {
            adPage.setRefreshDone();
        }
    }

    public void refresh(int position) {
        refresh(position, getIdForPosition(position, adPage));
    }

    public void refresh(int position, int id) {
        // The lookup uses the position tag. It gives null when that page is not attached; such a
        // page is drawn afresh when it is created.
        ViewGroup v = (ViewGroup) findViewWithTag(position);
        if (v == null) {
            return;
        }
        if (id == -1) {
            adPage.refresh(v, position, id);
        } else {
            contentPage.refresh(v, position, id);
        }
    }

    public void showPage(int position) {
        showPage(position, getIdForPosition(position, adPage));
    }

    /**
     * The view may be null when the page is not attached; it is passed on to the Page as it is.
     */
    public void showPage(int position, int id) {
        ViewGroup v = (ViewGroup) findViewWithTag(position);
        if (id != -1) {
            if (contentPage == null) {
                // A content position with no content page is reported to analytics and then
                // skipped.
                Analytics.getInstance(getContext()).onError("Pager.showPage: contentPage is null, position=" +
                        position + " id=" + id + " v=" + v);
                return;
            }
            contentPage.showPage(v, position, id);
        } else {
            adPage.showPage(v, position, id);
        }
    }

    public void startAnimations(int position) {
        startAnimations(position, getIdForPosition(position, adPage));
    }

    /**
     * Each Page is null-checked, so this does nothing before setContentPage or after destroy.
     */
    public void startAnimations(int position, int id) {
        ViewGroup v = (ViewGroup) findViewWithTag(position);
        if (id == -1) {
            if (adPage != null) {
                adPage.startAnimations(v, position, id);
            }
        } else {
            if (contentPage != null) {
                contentPage.startAnimations(v, position, id);
            }
        }
    }

    public void hidePage(int position) {
        hidePage(position, getIdForPosition(position, adPage));
    }

    /**
     * Returns early for a page that is not attached, unlike showPage.
     */
    public void hidePage(int position, int id) {
        ViewGroup v = (ViewGroup) findViewWithTag(position);
        if (v == null) {
            return;
        }
        if (id == -1) {
            adPage.hidePage(v, position, id);
        } else {
            contentPage.hidePage(v, position, id);
        }
    }

    public void stopAnimations(int position) {
        stopAnimations(position, getIdForPosition(position, adPage));
    }

    public void stopAnimations(int position, int id) {
        ViewGroup v = (ViewGroup) findViewWithTag(position);
        if (id == -1) {
            if (adPage != null) {
                adPage.stopAnimations(v, position, id);
            }
        } else {
            if (contentPage != null) {
                contentPage.stopAnimations(v, position, id);
            }
        }
    }

    public void setOnPageReallySelectedListener(Page.OnPageReallySelectedListener listener) {
        embeddedOnPageChangeListener.setOnPageReallySelectedListener(listener);
    }

    /**
     * Uses the same ad-slot test as isAdPage, so a position goes to the ad page only when one is
     * set.
     */
    private static Page getPageForPosition(int position, Page contentPage, Page adPage) {
        if (adPage == null) {
            return contentPage;
        }

        if ((NATIVE_AD_POSITION != null && position == NATIVE_AD_POSITION)
                || (NATIVE_AD2_POSITION != null && position == NATIVE_AD2_POSITION)) {
            return adPage;
        } else {
            return contentPage;
        }
    }

    public int getIdForPosition(int position) {
        return getIdForPosition(position, adPage != null);
    }

    private static int getIdForPosition(int position, Page adPage) {
        return getIdForPosition(position, adPage != null);
    }

    /**
     * Mapping against the current static ad slots; with withAdPage false, position and id are the
     * same.
     */
    public static int getIdForPosition(int position, boolean withAdPage) {
        return getIdForPosition(position, withAdPage, NATIVE_AD_POSITION, NATIVE_AD2_POSITION);
    }

    // Maps a pager position to a content id, or -1 for an ad position
    private static int getIdForPosition(int position, boolean withAdPage, Integer nativeAdPosition, Integer nativeAdPosition2) {
        // Example with ads at 2 and 6: positions 0 and 1 give ids 0 and 1, 2 gives -1, 3 to 5 give
        // ids 2 to 4, 6 gives -1, and 7 gives id 5.
        if (!withAdPage) {
            return position;
        }
        if (nativeAdPosition == null || position < nativeAdPosition) {
            return position;
        }
        if (position == nativeAdPosition) {
            return -1;
        }
        if (nativeAdPosition2 == null) {
            return position - 1;
        } else if (position < nativeAdPosition2) {
            return position - 1;
        } else if (position == nativeAdPosition2) {
            return -1;
        } else {
            return position - 2;
        }
    }

    /**
     * Goes from a content id back to a pager position. With ads at 2 and 6, id 4 is below 6 - 1,
     * so it gives 5; id 5 gives 7; -1 stays -1.
     */
    @SuppressWarnings("unused")
    public static int getPositionForId(int id) {
        if (id == -1) {
            return -1;
        }
        if (NATIVE_AD_POSITION == null || id < NATIVE_AD_POSITION) {
            return id;
        }
        if (NATIVE_AD2_POSITION == null) {
            return id + 1;
        } else if (id < NATIVE_AD2_POSITION - 1) {
            return id + 1;
        } else {
            return id + 2;
        }
    }

    /**
     * A full-size layout with centered text. instantiateItem returns it without adding it to any
     * pager.
     */
    private static View getErrorView(Context context) {
        RelativeLayout parent = new RelativeLayout(context);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView errorTextView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorTextView.setLayoutParams(layoutParams);
        errorTextView.setText("Please quit and launch again");
        parent.addView(errorTextView);

        return parent;
    }

    /**
     * Lets each attached page release its view, then drops references so the pager cannot be used
     * again without new pages and a new listener.
     */
    public void destroy() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v.getTag() != null) {
                int position = Integer.parseInt(v.getTag().toString());
                int id = getIdForPosition(position, adPage);
                Page page = getPageForPosition(position, contentPage, adPage);
                page.onDestroyView(v, position, id);
            }
        }

        // Cleared only after the loop, because the loop needs adPage and contentPage to route each
        // view.
        selector = null;
        embeddedOnPageChangeListener = null;
        this.setAdapter(null);
        contentPage = null;
        adPage = null;
        firstIndex = -1;
        firstIndexDone = false;
        sectionListener = null;
    }

    /**
     * Creates page views directly through Page.onCreateView and keeps its own references to the
     * two Pages from when it was built.
     */
    private static class NoFragmentPageAdapter extends PagerAdapter {

        private Context context;
        private Page contentPage;
        private Page adPage;

        public NoFragmentPageAdapter(Context context, Page contentPage, Page adPage) {
            this.context = context;
            this.contentPage = contentPage;
            this.adPage = adPage;
        }

        @Override
        public int getCount() {
            int count;
            if (adPage != null) {
                count = ITEM_COUNT + getAdCount();
            } else {
                count = ITEM_COUNT;
            }
            return count;
        }

        @Override
        public Object instantiateItem(View viewPager, int position) {
            if (viewPager == null) {
                return getErrorView(context);
            }
            int id = getIdForPosition(position, adPage);
            boolean isMainPage = false;
            // Both flags are static, so across all adapters only the first created page gets
            // isMainPage true until init or destroy resets them.
            if (firstIndex == -1 && !firstIndexDone) {
                firstIndex = position;
                isMainPage = true;
                firstIndexDone = true;
            }
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = getPageForPosition(position, contentPage, adPage).onCreateView(layoutInflater, (ViewGroup) viewPager, position, id, isMainPage);
            // The tag is the boxed position, so findViewWithTag(position) and Integer.parseInt on
            // the tag both return this position.
            view.setTag(position);
            ((ViewPager) viewPager).addView(view);
            return view;
        }

        @Override
        public void destroyItem(View viewPager, int position, Object view) {
            int id = getIdForPosition(position, adPage);
            Page page = getPageForPosition(position, contentPage, adPage);
            page.onDestroyView((View) view, position, id);
            ((ViewPager) viewPager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key of its page.
            return view == object;
        }
    }

    /**
     * Treats a scroll callback with zero pixel offset as the page really being selected, because
     * onPageSelected is left empty.
     */
    private static class EmbeddedOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private Pager pager;
        private SelectionView selector;
        private Integer lastSelectedPosition;
        private Page.OnPageReallySelectedListener listener;

        public EmbeddedOnPageChangeListener(Pager viewPager, SelectionView selector) {
            this.pager = viewPager;
            this.selector = selector;
        }

        public void setOnPageReallySelectedListener(Page.OnPageReallySelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example: width 1080, position 3 and offset 1080 become position 4 and offset 0.
            if (positionOffsetPixels >= pager.getWidth()) { // a full page offset means the next page is shown
                position++;
                positionOffsetPixels = 0;
            }
            int id = getIdForPosition(position, pager.adPage);
            // Zero offset means the scroll has settled. On a change of page, the previous page is
            // hidden, the dot for the new id is set, the listener is told, and the new page is
            // shown.
            if (positionOffsetPixels == 0) {
                if (lastSelectedPosition != null && lastSelectedPosition != position) {
                    // new position selected
                    int previousId = getIdForPosition(lastSelectedPosition, pager.adPage);
                    pager.hidePage(lastSelectedPosition, previousId);
                    if (selector != null) {
                        selector.setActiveDot(id);
                    }
                    if (listener != null) {
                        listener.onPageReallySelected(lastSelectedPosition, position, id);
                    }
                    pager.showPage(position, id);
                }
                // Animations are started on every settled callback, including the first, where
                // there is no previous page to hide.
                lastSelectedPosition = position;
                pager.startAnimations(position, id);
            } else {
                // While moving, animations stop on the current position and on the last settled
                // page if they differ.
                pager.stopAnimations(position, id);
                if (lastSelectedPosition != null && lastSelectedPosition != position) {
                    int previousId = getIdForPosition(lastSelectedPosition, pager.adPage);
                    pager.stopAnimations(lastSelectedPosition, previousId);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
