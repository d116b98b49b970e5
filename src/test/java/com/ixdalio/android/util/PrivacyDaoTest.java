/*
 * Checks that PrivacyDao keeps two independent choices as Booleans that can be null. Both read
 * null before they are set, each keeps the exact value it was given, and a new instance on the
 * same application reads what an earlier one wrote.
 */
package com.ixdalio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdalio.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDaoTest {

    /** The location and identifiers choices read null until made, then the value made, false included. */
    @Test
    public void choicesReadNullUntilMade() {
        PrivacyDao dao = new PrivacyDao(AppDriver.app());
        assertNull(dao.getUseLocation());
        assertNull(dao.getUseIdentifiers());

        dao.setUseLocation(false);
        assertEquals(Boolean.FALSE, dao.getUseLocation());
        // Setting the location choice leaves the identifiers choice unset.
        assertNull(dao.getUseIdentifiers());

        dao.setUseIdentifiers(true);
        // A fresh PrivacyDao reads the value, so the choice outlives the instance that wrote it.
        assertEquals(Boolean.TRUE, new PrivacyDao(AppDriver.app()).getUseIdentifiers());
    }
}
