package com.zalmetra.italy.data;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

/**
 * A saved place and its last loaded forecast. The list is stored as JSON with Gson, so every
 * field here is part of the stored form.
 */
public class Location {

    private String name;

    private double latitude;

    private double longitude;

    /**
     * True for the place taken from the device position.
     */
    private boolean current;

    /**
     * When the forecast was last loaded, in epoch milliseconds.
     */
    private long updatedTime;

    private WeatherResponse weatherResponse;

    public Location(String name) {
        this.name = name;
    }

    /**
     * The name is set afterwards, once the position has been geocoded.
     */
    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public WeatherResponse getWeatherResponse() {
        return weatherResponse;
    }

    public void setWeatherResponse(WeatherResponse weatherResponse) {
        this.weatherResponse = weatherResponse;
    }

    /**
     * Locations are the same place when their names match ignoring case; the stored list, the
     * pager and the widget all look places up this way. Two unnamed locations are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Location)) {
            return false;
        }
        String otherName = ((Location) o).name;
        return name == null ? otherName == null : name.equalsIgnoreCase(otherName);
    }

    /**
     * Folds each character the way equalsIgnoreCase compares them, so names that are equal
     * ignoring case always get the same hash.
     */
    @Override
    public int hashCode() {
        if (name == null) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < name.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return hash;
    }
}
