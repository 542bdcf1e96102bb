/*
 * Maps each weather icon name to a drawable in three styles: small icons, forecast backgrounds and
 * widget backgrounds. The static initializer fills each map with the same ten keys and then wraps
 * it read-only, so callers can look values up but cannot change them. Looking up a name outside
 * those ten keys returns null, so callers must handle that case.
 */
package com.zalmetra.italy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Drawables for the weather service's icon names, and the temperature suffix.
 */
public final class AppConstants {

    /**
     * Holds only the degree sign, with no letter for the scale, so the same suffix fits whatever
     * unit the numbers are in.
     */
    public static final String TEMPERATURE_UNIT = "°";

    /**
     * Small weather icons for lists and the widget's hourly cells.
     */
    public static final Map<String, Integer> IC_MAP;

    /**
     * Full-screen backgrounds of the forecast screen.
     */
    public static final Map<String, Integer> BG_MAP;

    /**
     * Backgrounds of the home-screen widget.
     */
    public static final Map<String, Integer> BG_WIDGET_MAP;

    static {
        // All three maps use the same key set, so a name added to one map must also be added to
        // the other two.
        Map<String, Integer> ic = new HashMap<>();
        ic.put("clear-day", R.drawable.ic_clear_day);
        ic.put("clear-night", R.drawable.ic_clear_night);
        ic.put("rain", R.drawable.ic_rain);
        ic.put("snow", R.drawable.ic_snow);
        ic.put("sleet", R.drawable.ic_sleet);
        ic.put("wind", R.drawable.ic_wind);
        ic.put("fog", R.drawable.ic_fog);
        ic.put("cloudy", R.drawable.ic_cloudy);
        ic.put("partly-cloudy-day", R.drawable.ic_partly_cloudy_day);
        ic.put("partly-cloudy-night", R.drawable.ic_partly_cloudy_night);
        // The HashMap is local, so it can only be reached through this wrapper, and any put on
        // IC_MAP throws UnsupportedOperationException.
        IC_MAP = Collections.unmodifiableMap(ic);

        Map<String, Integer> bg = new HashMap<>();
        bg.put("clear-day", R.drawable.bg_clear_day);
        bg.put("clear-night", R.drawable.bg_clear_night);
        bg.put("rain", R.drawable.bg_rain);
        bg.put("snow", R.drawable.bg_snow);
        bg.put("sleet", R.drawable.bg_sleet);
        bg.put("wind", R.drawable.bg_wind);
        bg.put("fog", R.drawable.bg_fog);
        bg.put("cloudy", R.drawable.bg_cloudy);
        bg.put("partly-cloudy-day", R.drawable.bg_partly_cloudy_day);
        bg.put("partly-cloudy-night", R.drawable.bg_partly_cloudy_night);
        BG_MAP = Collections.unmodifiableMap(bg);

        Map<String, Integer> bgWidget = new HashMap<>();
        bgWidget.put("clear-day", R.drawable.bg_widget_clear_day);
        bgWidget.put("clear-night", R.drawable.bg_widget_clear_night);
        bgWidget.put("rain", R.drawable.bg_widget_rain);
        bgWidget.put("snow", R.drawable.bg_widget_snow);
        bgWidget.put("sleet", R.drawable.bg_widget_sleet);
        bgWidget.put("wind", R.drawable.bg_widget_wind);
        bgWidget.put("fog", R.drawable.bg_widget_fog);
        bgWidget.put("cloudy", R.drawable.bg_widget_cloudy);
        bgWidget.put("partly-cloudy-day", R.drawable.bg_widget_partly_cloudy_day);
        bgWidget.put("partly-cloudy-night", R.drawable.bg_widget_partly_cloudy_night);
        BG_WIDGET_MAP = Collections.unmodifiableMap(bgWidget);
    }

    /**
     * Private, so no code outside this class can create an instance.
     */
    private AppConstants() {
    }
}
