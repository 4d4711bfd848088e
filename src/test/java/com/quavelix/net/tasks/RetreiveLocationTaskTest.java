/*
 * Checks that RetreiveLocationTask hands its callback the upper-case ISO country code of a
 * position, or null. The platform Geocoder is replaced by a Robolectric shadow that answers every
 * position with one UK address whose country code is lower-case "gb", so "GB" shows the task
 * changes the case. countryAt runs one task to its end, lets the main looper deliver the callback,
 * and returns what the callback received.
 */
package com.quavelix.net.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;
import android.location.Geocoder;

import com.quavelix.net.interfaces.RetreiveLocationInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RetreiveLocationTaskTest.LondonGeocoder.class)
public class RetreiveLocationTaskTest {

    // The platform geocoder, answering every position with an address in London.
    @Implements(Geocoder.class)
    public static class LondonGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets code that checks Geocoder.isPresent go on to
            // ask it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setCountryCode("gb");
            return Collections.singletonList(address);
        }
    }

    private static String countryAt(double latitude, double longitude) throws Exception {
        // A one-element array lets the anonymous callback write a value the method can read back.
        // Starting at "none yet" tells a callback that never ran apart from one that gave null.
        final String[] result = {"none yet"};
        RetreiveLocationTask task = new RetreiveLocationTask(latitude, longitude, new RetreiveLocationInterface() {
            @Override
            public void onResult(String location) {
                result[0] = location;
            }
        });
        // get() waits only for the background part of the task; idling the main looper afterwards
        // runs whatever was posted to the main thread, so the callback's value is in place before
        // it is returned.
        task.execute().get();
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    @Test
    public void givesTheIsoCodeOfThePositionOrNullWithoutOne() throws Exception {
        assertEquals("GB", countryAt(51.5072, -0.1276));
        // Here the shadow would still answer with a UK address, yet the callback must get null for
        // position (0, 0).
        assertNull("no last known position", countryAt(0, 0));
    }
}
