/*
 * Compares calendar days in the device's default time zone.
 */
package com.calnelio.base.util;

import java.util.Calendar;

/**
 * Date checks in the local time zone.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** True when the time (epoch ms) falls on today's calendar day. */
    public static boolean isToday(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        // The year must match as well, because a given day of the year recurs every year.
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
