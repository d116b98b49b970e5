/*
 * Checks under Robolectric that AppUtil.queryIntentActivities limits the activities that resolve
 * an action to a given list of packages. The test registers three share activities in the shadow
 * package manager, queries ACTION_SEND for two of the packages, and compares the package names of
 * the returned ResolveInfo entries in order.
 */
package com.ixdalio.android.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import com.ixdalio.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /** The share activities of the listed packages are returned once each, those of other packages not at all. */
    @Test
    public void queryIntentActivitiesReturnsTheListedPackages() throws Exception {
        // The shadow lets the test add activities to the package manager of the app's context
        // without installing any packages.
        ShadowPackageManager packageManager = shadowOf(AppDriver.app().getPackageManager());
        for (String app : new String[]{"com.example.mail", "com.example.chat", "com.example.notes"}) {
            ComponentName share = new ComponentName(app, app + ".Share");
            // Each package gets an activity named "<package>.Share", added only if it is not there
            // yet.
            packageManager.addActivityIfNotPresent(share);
            // Without this ACTION_SEND and text/plain filter, the activity would not resolve the
            // send action at all.
            packageManager.addIntentFilterForActivity(share, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        }

        List<String> found = new ArrayList<>();
        for (ResolveInfo info : AppUtil.queryIntentActivities(AppDriver.app(), Intent.ACTION_SEND,
                new String[]{"com.example.mail", "com.example.chat"})) {
            found.add(info.activityInfo.packageName);
        }
        // Comparing whole lists also checks count and order. A duplicate entry, or the notes
        // package that was left out of the query, would make the lists differ.
        assertEquals(List.of("com.example.mail", "com.example.chat"), found);
    }
}
