package com.zalmetra.italy.utils;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.data.Location;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Decides when a forecast is reloaded and in which language it is asked for.
 */
public final class LocationUtil {

    /**
     * A loaded forecast is kept this long before it is fetched again.
     */
    public static final long FORECAST_UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(1);

    private LocationUtil() {
    }

    /**
     * True when the location has no forecast yet or its forecast is older than
     * FORECAST_UPDATE_INTERVAL.
     */
    public static boolean isForecastShouldUpdate(Location location) {
        return location.getWeatherResponse() == null
                || System.currentTimeMillis() - location.getUpdatedTime() > FORECAST_UPDATE_INTERVAL;
    }

    /**
     * The service language matching the device language code, English when the service has no
     * such language.
     */
    public static Request.Language getCurrentLanguage() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        for (Request.Language language : Request.Language.values()) {
            if (language.getText().equals(deviceLanguage)) {
                return language;
            }
        }
        return Request.Language.ENGLISH;
    }
}
