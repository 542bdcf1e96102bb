package com.zalmetra.italy.utils;

import java.util.concurrent.TimeUnit;

/**
 * Day lengths in milliseconds, for comparing with System.currentTimeMillis() differences.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    public static long getMillisSecInDay() {
        return TimeUnit.DAYS.toMillis(1);
    }

    /**
     * A zero or negative count gives zero or a negative length, so "more than that" is then
     * always true.
     */
    public static long getMillisSecInDay(int days) {
        return days * getMillisSecInDay();
    }
}
