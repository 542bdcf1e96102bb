/*
 * Holds the pro-upgrade prompt options: Gson fills it from the "get pro" object of the remote
 * settings JSON, and the local data source copies it to and from the settings facade. Every field
 * is a boxed type, so a key missing from the JSON leaves that field null rather than false or
 * zero.
 */
package com.zalmetra.italy.data.settings.source.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProVersion {
    @SerializedName("showProOnStart")
    @Expose
    private Boolean showProOnStart;
    @SerializedName("showProAddLocation")
    @Expose
    private Boolean showProAddLocation;
    @SerializedName("intervalProAddLocation")
    @Expose
    private Integer intervalProAddLocation;
    @SerializedName("showProChangeAnyScreen")
    @Expose
    private Boolean showProChangeAnyScreen;
    @SerializedName("dayToStartProChangeAnyScreen")
    @Expose
    private Integer dayToStartProChangeAnyScreen;
    @SerializedName("intervalProChangeAnyScreen")
    @Expose
    private Integer intervalProChangeAnyScreen;

    /**
     * SettingsLocalDataSource.getSettings passes facade values in exactly this order. Booleans
     * alternate with Integers, and two of the Integers are intervals, so swapping two arguments of
     * the same type would still compile and silently mix up the values.
     */
    public ProVersion(Boolean showProOnStart, Boolean showProAddLocation, Integer intervalProAddLocation, Boolean showProChangeAnyScreen, Integer dayToStartProChangeAnyScreen, Integer intervalProChangeAnyScreen) {
        this.showProOnStart = showProOnStart;
        this.showProAddLocation = showProAddLocation;
        this.intervalProAddLocation = intervalProAddLocation;
        this.showProChangeAnyScreen = showProChangeAnyScreen;
        this.dayToStartProChangeAnyScreen = dayToStartProChangeAnyScreen;
        this.intervalProChangeAnyScreen = intervalProChangeAnyScreen;
    }

    public Boolean getShowProOnStart() {
        return showProOnStart;
    }

    public void setShowProOnStart(Boolean showProOnStart) {
        this.showProOnStart = showProOnStart;
    }

    public Boolean getShowProAddLocation() {
        return showProAddLocation;
    }

    public void setShowProAddLocation(Boolean showProAddLocation) {
        this.showProAddLocation = showProAddLocation;
    }

    public Integer getIntervalProAddLocation() {
        return intervalProAddLocation;
    }

    public void setIntervalProAddLocation(Integer intervalProAddLocation) {
        this.intervalProAddLocation = intervalProAddLocation;
    }

    public Boolean getShowProChangeAnyScreen() {
        return showProChangeAnyScreen;
    }

    public void setShowProChangeAnyScreen(Boolean showProChangeAnyScreen) {
        this.showProChangeAnyScreen = showProChangeAnyScreen;
    }

    public Integer getDayToStartProChangeAnyScreen() {
        return dayToStartProChangeAnyScreen;
    }

    public void setDayToStartProChangeAnyScreen(Integer dayToStartProChangeAnyScreen) {
        this.dayToStartProChangeAnyScreen = dayToStartProChangeAnyScreen;
    }

    public Integer getIntervalProChangeAnyScreen() {
        return intervalProChangeAnyScreen;
    }

    public void setIntervalProChangeAnyScreen(Integer intervalProChangeAnyScreen) {
        this.intervalProChangeAnyScreen = intervalProChangeAnyScreen;
    }
}
