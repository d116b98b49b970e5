package com.ixdalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleSlideHolderTest {

    private MeteoActivity main;
    private DoubleSlideHolder holder;
    private View content;

    @Before
    public void startMain() {
        AppDriver.setUp(AppDriver.WIEN);
        main = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        AppDriver.waitForForecasts(main);
        holder = main.getSlideHolder();
        content = holder.getChildAt(holder.getChildCount() - 1);
    }

    /** Toggling the left side shows its menu with the content slid right by its width; close slides back. */
    @Test
    public void leftSideOpensAndCloses() {
        main.toggleLeft();
        AppDriver.advance(500);
        assertTrue(holder.isLeftOpened());
        assertOpenThenClosed(main.getLeftMenuListView(), 1);
    }

    /** Toggling the right side shows its menu with the content slid left by its width; close slides back. */
    @Test
    public void rightSideOpensAndCloses() {
        main.toggleRight();
        AppDriver.advance(500);
        assertTrue(holder.isRightOpened());
        assertOpenThenClosed(main.getRightMenuListView(), -1);
    }

    private void assertOpenThenClosed(View menu, int direction) {
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(menu.getWidth() > 0);
        assertEquals(direction * menu.getWidth(), content.getTranslationX(), 0.5f);

        main.close();
        AppDriver.advance(500);
        assertFalse(holder.isOpened());
        assertEquals(0, content.getTranslationX(), 0.5f);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }
}
