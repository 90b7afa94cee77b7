/*
 * Checks Utils' two formatters. Seconds become mm:ss, with fractions dropped and minutes allowed
 * past 59. Epoch milliseconds become a 12-hour time in the default zone and locale.
 */
package com.cyvibex.jukebx;

import static org.junit.Assert.assertEquals;

import com.cyvibex.jukebx.Utils.Utils;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void durationsDropFractionsAndNeverWrapIntoHours() {
        assertEquals("02:05", Utils.splitToComponentTimes(125.9f));
        assertEquals("62:05", Utils.splitToComponentTimes(3725f));
    }

    @Test
    public void startTimesAreTwelveHourTimesInTheDeviceTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            Locale.setDefault(Locale.US);
            assertEquals("05:30 AM", Utils.epochConverter(0L));
            // 48600000 ms is 13:30 UTC; at GMT+05:30 that is 19:00, printed as 07:00 PM.
            assertEquals("07:00 PM", Utils.epochConverter(48600000L));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
