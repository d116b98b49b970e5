package com.ixdalio.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdFactoryTest {

    /** A network whose id is empty, or that has no id for the type, is dropped from the cascade. */
    @Test
    public void implementedCascadeKeepsOnlyNetworksWithAnId() {
        AdFactory factory = new AdFactory();
        // An empty id counts the same as no id.
        factory.addId(AdType.NATIVE, AdNetwork.FACEBOOK, "");
        factory.addId(AdType.NATIVE, AdNetwork.DFP, "dfp-unit");
        factory.addId(AdType.NATIVE, AdNetwork.ADMOB, "admob-unit");
        // MOGOADS has an id only for banners, and ADMOB_ADAPTIVE none at all, so neither stays in
        // the native cascade.
        factory.addId(AdType.BANNER, AdNetwork.MOGOADS, "12");

        // The kept networks come out in the order the cascade lists them.
        assertEquals(Arrays.asList(AdNetwork.DFP, AdNetwork.ADMOB),
                factory.getImplementedCascade(AdType.NATIVE, Arrays.asList(
                        AdNetwork.FACEBOOK, AdNetwork.DFP, AdNetwork.MOGOADS, AdNetwork.ADMOB_ADAPTIVE, AdNetwork.ADMOB)));
    }

    /** A factory without ids of a type makes no ad of that type for NONE, instead of throwing. */
    @Test
    public void noAdForNoneWithoutIdsOfTheType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdFactory factory = new AdFactory();

        // NONE has no ids of any type; each factory method must return null rather than throw.
        assertNull(factory.getNewInterstital(activity, AdNetwork.NONE, false, null, null, null));
        assertNull(factory.getNewBannerAdView(activity, AdNetwork.NONE, null, false, null, null));
        assertNull(factory.getNewNativeAdView(activity, AdNetwork.NONE, true, null, null, null, null, null));
    }
}
