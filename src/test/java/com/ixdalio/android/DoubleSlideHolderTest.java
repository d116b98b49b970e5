package com.ixdalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        // The content is taken as the holder's last child; the two menus come before it.
        content = holder.getChildAt(holder.getChildCount() - 1);
    }

    /** Toggling the left side shows its menu with the content slid right by its width; close slides back. */
    @Test
    public void leftSideOpensAndCloses() {
        main.toggleLeft();
        // Moves the clock 500 ms so the slide has ended before the state is checked.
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

    /** A title view taken from another layout replaces the title between the two menu buttons. */
    @Test
    public void titleViewFromOtherLayoutReplacesTitle() {
        TextView title = new TextView(main);
        title.setId(View.generateViewId());
        // The title is given a parent first, so setTitleView has to take it out of that layout
        // before adding it to the bar.
        new LinearLayout(main).addView(title);
        main.setTitleView(title, title.getId());
        main.setTitle("Graz");
        // Runs the pending main-thread work so the new title text is applied.
        AppDriver.advance(0);
        ViewGroup bar = (ViewGroup) title.getParent();
        // Three children: left button, title, right button.
        assertEquals(3, bar.getChildCount());
        assertEquals(title, bar.getChildAt(1));
        assertEquals("Graz", title.getText().toString());
    }

    private void assertOpenThenClosed(View menu, int direction) {
        assertEquals(View.VISIBLE, menu.getVisibility());
        // With a zero width the translation check would pass at 0 without any slide.
        assertTrue(menu.getWidth() > 0);
        // direction is 1 for the left menu (content moves right) and -1 for the right; 0.5 px
        // allows for float rounding.
        assertEquals(direction * menu.getWidth(), content.getTranslationX(), 0.5f);

        main.close();
        AppDriver.advance(500);
        assertFalse(holder.isOpened());
        assertEquals(0, content.getTranslationX(), 0.5f);
        // Closed menus are INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }
}
