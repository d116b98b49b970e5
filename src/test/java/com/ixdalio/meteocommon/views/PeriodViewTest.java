package com.ixdalio.meteocommon.views;

import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.PeriodForecast;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawings of a period: its animated weather symbol. */
@RunWith(RobolectricTestRunner.class)
public class PeriodViewTest {

    private static PeriodForecast thunderstorm(int period) throws Exception {
        return new PeriodForecast(new JSONObject("{\"period\":" + period + ",\"symbol\":45}"));
    }

    /** New data on a view that is still animated gets its drawings animated too. */
    @Test
    public void newDataOnAnimatedViewIsAnimated() throws Exception {
        PeriodView view = new PeriodView(RuntimeEnvironment.getApplication());
        view.setData(thunderstorm(1), false, true);
        view.setData(thunderstorm(2), false, true);
        ViewGroup drawings = view.findViewById(R.id.animations);
        assertNotNull(drawings.getChildAt(drawings.getChildCount() - 1).getAnimation());
    }
}
