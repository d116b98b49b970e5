/*
 * Checks that both inline adaptive banner native views, the DFP one and the AdMob one, can be
 * measured and laid out after destroy() without throwing. The test has no assertion, so any
 * exception fails it.
 */
package com.ixdalio.android.ad.google;

import android.app.Activity;
import android.view.View;

import com.ixdalio.android.ad.common.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DfpInlineAdaptiveBannerNativeAdViewTest {

    /** A view destroyed before its first layout can still be laid out, without a crash (DFP and AdMob alike). */
    @Test
    public void destroyedViewCanBeLaidOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdView[] views = {new DfpInlineAdaptiveBannerNativeAdView(activity, "dfp-unit"),
                new AdmobInlineAdaptiveBannerNativeAdView(activity, "admob-unit")};
        for (NativeAdView view : views) {
            // Destroyed first, before the view has ever been measured or laid out.
            view.destroy();
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 720, 500);
        }
    }
}
