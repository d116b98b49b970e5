/*
 * Drives the main screen under Robolectric. start() sets the driver up on the Wien location, runs
 * a first start and advances 1000 ms. The tests then find the Pager by walking the view tree,
 * reach its pages through their position tags, and compare the pager's day count with its
 * adapter's page count. The adapter has one more page than days when an ad page is present.
 * tearDown grants no products, so a purchase granted in one test does not carry into the next.
 */
package com.ixdalio.meteocommon;

import static com.ixdalio.testing.AppDriver.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: the forecast days in the pager, with ad pages for unpaid users. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        BillingClient.grantPurchasesForTests();
    }

    private static MeteoActivity start() {
        AppDriver.setUp(AppDriver.WIEN);
        MeteoActivity main = AppDriver.firstStart();
        // Advances 1000 ms so the forecast pages are laid out before tests look for them.
        advance(1000);
        return main;
    }

    /**
     * Depth-first search that returns the first Pager found, or null if there is none. The loop
     * runs only for ViewGroups, so a leaf view ends the search at once.
     */
    private static Pager pager(View view) {
        if (view instanceof Pager) {
            return (Pager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Pager pager = pager(((ViewGroup) view).getChildAt(i));
            if (pager != null) {
                return pager;
            }
        }
        return null;
    }

    /**
     * Pages are tagged with their Integer position. The autoboxed int matches that tag through
     * equals.
     */
    private static View page(Pager pager, int position) {
        return pager.findViewWithTag(position);
    }

    /** Swiping to the next day shows that day, with a section closed on one day closed there too. */
    @Test
    public void swipingMovesBetweenDaysAndKeepsSectionState() {
        Pager pager = pager(start().getWindow().getDecorView());
        View today = page(pager, 0);
        // Child 1 of the periods list is the second section. Clicking its header closes it on
        // today's page.
        View section = ((ViewGroup) today.findViewById(R.id.periods)).getChildAt(1);
        section.findViewById(R.id.header).performClick();
        advance(1000);

        pager.setCurrentItem(1);
        advance(1000);
        View tomorrow = page(pager, 1);
        assertNotEquals(((TextView) today.findViewById(R.id.day_title)).getText().toString(),
                ((TextView) tomorrow.findViewById(R.id.day_title)).getText().toString());
        View sameSection = ((ViewGroup) tomorrow.findViewById(R.id.periods)).getChildAt(1);
        // On tomorrow's page the section at the same index is closed as well.
        assertEquals(View.GONE, sameSection.findViewById(R.id.expandable_layout).getVisibility());
        // Section 0 stays open, so only the section at that index changed.
        assertEquals(View.VISIBLE, ((ViewGroup) tomorrow.findViewById(R.id.periods)).getChildAt(0)
                .findViewById(R.id.expandable_layout).getVisibility());

        sameSection.findViewById(R.id.header).performClick();
        advance(1000);
        // The view is looked up through today's section after the click on tomorrow's page, so
        // reopening reaches both pages.
        View reopened = section.findViewById(R.id.expandable_layout);
        assertEquals(View.VISIBLE, reopened.getVisibility());
        // The height must be back to WRAP_CONTENT, so the reopened section is not left at a fixed
        // height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reopened.getLayoutParams().height);
    }

    /** A new day count or new ad positions on a shown pager reach its adapter, so it lays out again. */
    @Test
    public void shownPagerTakesNewCounts() {
        Pager pager = pager(start().getWindow().getDecorView());
        // Builds a 480 px EXACTLY spec for both dimensions. Measuring after each change makes the
        // pager lay out with the new values.
        int size = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        pager.setCount(pager.getItemCount() - 1);
        pager.measure(size, size);
        pager.setNativeAdPositions(null, null);
        pager.measure(size, size);
        // After the day count drops by one and the ad positions are set to null, the adapter count
        // must equal the day count, with no ad page added.
        assertEquals(pager.getItemCount(), pager.getAdapter().getCount());
    }

    /** An unpaid user gets an ad page among the days. */
    @Test
    public void unpaidUserGetsAdPage() {
        Pager pager = pager(start().getWindow().getDecorView());
        // An unpaid user has one adapter page more than there are days.
        assertEquals(pager.getItemCount() + 1, pager.getAdapter().getCount());
        // Position 2 reports id -1, which marks the ad page placed among the days.
        assertEquals(-1, pager.getIdForPosition(2));
    }

    /** A user whose purchase the store reports gets the days only. */
    @Test
    public void paidUserGetsNoAdPage() {
        // The purchase is granted before start, so the store already reports it while the screen
        // is built.
        BillingClient.grantPurchasesForTests("otadsfree");
        Pager pager = pager(start().getWindow().getDecorView());
        assertEquals(pager.getItemCount(), pager.getAdapter().getCount());
    }
}
