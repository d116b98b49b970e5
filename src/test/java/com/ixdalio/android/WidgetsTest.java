package com.ixdalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixdalio.android.widget.ButtonBar;
import com.ixdalio.android.widget.SimpleWebView;
import com.ixdalio.meteocommon.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The small widgets: button bar, web view with its progress, frame player. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    public static class PageActivity extends Activity {
    }

    private Activity activity;
    private LinearLayout content;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        content = new LinearLayout(activity);
        activity.setContentView(content);
    }

    /** Buttons added before setImageSize get images of that size. */
    @Test
    public void imageSizeAppliesToAddedButtons() {
        ButtonBar bar = new ButtonBar(activity);
        bar.add(R.drawable.bt_radar_on, R.drawable.bt_radar_off, R.string.radarpage_button_radar);
        // The size is set after the button exists, so it has to reach buttons already added.
        bar.setImageSize(40);
        // Exactly 300 px wide with an unbounded height, so the image's own size decides its
        // measured width.
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The first button's image, nested two layouts below the bar.
        View image = ((ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(40, image.getMeasuredWidth());
    }

    private SimpleWebView webView() {
        SimpleWebView web = new SimpleWebView(activity);
        content.addView(web);
        return web;
    }

    /** The page's progress, 0 to 100, shows as such on a progress bar of maximum 100. */
    @Test
    public void progressBarFollowsPageProgress() {
        SimpleWebView web = webView();
        // Horizontal style with the default maximum of 100, so page progress 40 must read as 40.
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        content.addView(bar);
        web.setProgressView(bar);
        // Calls the chrome client's progress callback directly, as a loading page would.
        shadowOf((WebView) web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
    }

    /** The app's own activity serves as progress view while a page loads. */
    @Test
    public void activityServesAsProgressView() {
        SimpleWebView web = webView();
        web.setProgressView(activity);
        shadowOf((WebView) web).getWebChromeClient().onProgressChanged(web, 40);
        assertTrue(web.isProgressShowing());
    }

    /** A link with a scheme no application handles is ignored rather than crashing the app. */
    @Test
    public void linkNoAppHandlesIsIgnored() {
        // Robolectric now throws when an intent that no activity resolves is started, so a crash
        // here fails the test.
        shadowOf(activity.getApplication()).checkActivities(true);
        SimpleWebView web = webView();
        // true means the web view consumed the link instead of loading it.
        assertTrue(shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, "unknownscheme:x"));
    }

    /** Frames added as bitmaps are written to the cache without keeping a file open each. */
    @Test
    public void bitmapFramesLeaveNoFilesOpen() {
        FrameVideoView video = new FrameVideoView(activity);
        // Counts the process's open file descriptors before the frames are added.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            video.addFrame(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }
        // One file left open per frame would add 20; fewer than 10 leaves room for unrelated
        // descriptors.
        assertTrue(new File("/proc/self/fd").list().length - open < 10);
    }
}
