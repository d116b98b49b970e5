package com.ixdalio.meteocommon.views;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.PeriodForecast;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The drawings of a period: its animated weather symbol and its rain. */
@RunWith(RobolectricTestRunner.class)
public class PeriodViewTest {

    private static PeriodForecast thunderstorm(int period) throws Exception {
        // Both views get the same symbol. Only the period number differs.
        return new PeriodForecast(new JSONObject("{\"period\":" + period + ",\"symbol\":45}"));
    }

    /** New data on a view that is still animated gets its drawings animated too. */
    @Test
    public void newDataOnAnimatedViewIsAnimated() throws Exception {
        PeriodView view = new PeriodView(RuntimeEnvironment.getApplication());
        view.setData(thunderstorm(1), false, true);
        // A second setData on the same view replaces the first data. The newest drawing must still
        // carry an animation.
        view.setData(thunderstorm(2), false, true);
        ViewGroup drawings = view.findViewById(R.id.animations);
        assertNotNull(drawings.getChildAt(drawings.getChildCount() - 1).getAnimation());
    }

    /** Rain that shrinks to nothing draws nothing, rather than into the bitmap it dropped. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rainShrunkToNothingDrawsNothing() {
        RainView rain = new RainView(RuntimeEnvironment.getApplication(), "rain", "medium");
        // Laid out at 100 x 100 first, so a bitmap exists before the size drops to 0 x 0.
        rain.layout(0, 0, 100, 100);
        rain.layout(0, 0, 0, 0);
        // There is no assertion: the test passes if draw does not throw.
        rain.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }
}
