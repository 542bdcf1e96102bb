/*
 * Stand-in for the Dark Sky Android weather library (com.johnhiott.darkskyandroidlib), which no
 * reachable registry serves: the forecast response, read by Gson from the service's JSON.
 */
package com.johnhiott.darkskyandroidlib.models;

/**
 * Field names are the service's JSON keys, so plain Gson reads the response and the app can store
 * it as JSON. A block the request excluded stays null.
 */
public class WeatherResponse {
    private String timezone;
    private DataPoint currently;
    private DataBlock hourly;
    private DataBlock daily;

    public String getTimezone() {
        return timezone;
    }

    public DataPoint getCurrently() {
        return currently;
    }

    public DataBlock getHourly() {
        return hourly;
    }

    public DataBlock getDaily() {
        return daily;
    }
}
