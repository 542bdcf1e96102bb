/*
 * Stand-in for the Dark Sky Android weather library (com.johnhiott.darkskyandroidlib), which no
 * reachable registry serves: one point (current, hourly or daily) of the forecast response.
 */
package com.johnhiott.darkskyandroidlib.models;

/**
 * Field names are the service's JSON keys; keys a point does not carry (for example sunriseTime
 * on an hourly point) stay 0 or null. precipIntensity and visibility are read as text, so a dry
 * point has precipIntensity "0".
 */
public class DataPoint {
    private long time;
    private String summary;
    private String icon;
    private String precipIntensity;
    private double precipProbability;
    private String precipType;
    private double temperature;
    private double apparentTemperature;
    private double humidity;
    private double windSpeed;
    private double pressure;
    private String visibility;
    private long sunriseTime;
    private long sunsetTime;
    private double temperatureMin;
    private double temperatureMax;

    /**
     * Unix time in seconds.
     */
    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    /**
     * Relative humidity from 0 to 1.
     */
    public double getHumidity() {
        return humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getPressure() {
        return pressure;
    }

    public String getVisibility() {
        return visibility;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }
}
