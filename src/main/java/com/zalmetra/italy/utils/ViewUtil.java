package com.zalmetra.italy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats forecast values for display. Forecast times are unix seconds and are shown in the
 * forecast place's own time zone, not the device's.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Hours and minutes, for example "07:45".
     */
    public static String getFormattedTime(long unixSeconds, String timezone) {
        return format("HH:mm", unixSeconds, timezone);
    }

    /**
     * Weekday, day and month in the device language, for example "Thursday, 17 December".
     */
    public static String getLocalFormattedDate(long unixSeconds, String timezone) {
        return format("EEEE, d MMMM", unixSeconds, timezone);
    }

    public static String getRoundedValue(double value) {
        return String.valueOf(Math.round(value));
    }

    /**
     * The service gives probabilities and humidity as fractions: 0.45 is shown as "45%".
     */
    public static String getPercentValue(double fraction) {
        return Math.round(fraction * 100) + "%";
    }

    private static String format(String pattern, long unixSeconds, String timezone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return dateFormat.format(new Date(unixSeconds * 1000));
    }
}
