/*
 * Checks how AddressDao handles duplicates when a city is saved to the front. The list grows only
 * by distinct cities, a city saved again moves to the front, and it becomes the current city. The
 * defaults count covers whatever cities the store already holds before the test.
 */
package com.ixdalio.meteocommon.dao;

import static org.junit.Assert.assertEquals;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressDaoTest {

    /**
     * Sets only the city id and name. The frequency check below counts with equals, so it depends
     * on how MeteoAddress.equals treats addresses built like this.
     */
    private static MeteoAddress city(String geonameid, String name) {
        MeteoAddress address = new MeteoAddress();
        address.setGeonameid(geonameid);
        address.setCity(name);
        return address;
    }

    /** A city saved twice is listed once, first, and is the current city. */
    @Test
    public void sameCityIsKeptOnce() {
        AddressDao dao = new AddressDao(AppDriver.app());
        int defaults = dao.getAddresses().size();

        dao.saveAddressInFirstPosition(city("2778067", "Graz"));
        dao.saveAddressInFirstPosition(city("2772400", "Linz"));
        dao.saveAddressInFirstPosition(city("2778067", "Graz"));

        List<MeteoAddress> saved = dao.getAddresses();
        // Three saves (Graz, Linz, Graz) add only two entries, because the second Graz replaces
        // the first.
        assertEquals(defaults + 2, saved.size());
        assertEquals("Graz", saved.get(0).getCity());
        assertEquals(1, Collections.frequency(saved, city("2778067", "Graz")));
        assertEquals("Graz", dao.getCurrentCity().getCity());
    }
}
