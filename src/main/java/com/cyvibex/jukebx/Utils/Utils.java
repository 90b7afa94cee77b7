/*
 * Static formatters that turn a duration in seconds into minutes:seconds and an epoch millisecond
 * time into a clock string.
 */
package com.cyvibex.jukebx.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * A duration of 185.7 seconds truncates to 185, which is 3 minutes and 5 seconds, so it prints
     * "03:05".
     */
    public static String splitToComponentTimes(Float time) {
        long longVal = time.longValue();
        int mins = (int) longVal / 60;
        int secs = (int) longVal - mins * 60;

        return String.format("%02d", mins) + ":" + String.format("%02d", secs);
    }

    public static String epochConverter(Long time) {

        Date date = new Date(time);
        DateFormat formatter = new SimpleDateFormat("hh:mm a");

        return formatter.format(date);
    }
}
