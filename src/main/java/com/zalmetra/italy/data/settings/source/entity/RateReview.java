/*
 * Carries the rate-the-app prompt options read from the "rate review" object of the remote
 * settings JSON, or rebuilt from the settings facade by the local data source. The fields are
 * nullable boxed values, so a key missing from the JSON stays null.
 */
package com.zalmetra.italy.data.settings.source.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RateReview {
    @SerializedName("showRateAlert")
    @Expose
    private Boolean showRateAlert;
    @SerializedName("dayToStart")
    @Expose
    private Integer dayToStart;
    @SerializedName("timesToShowPerDay")
    @Expose
    private Integer timesToShowPerDay;
    @SerializedName("skipDays")
    @Expose
    private Integer skipDays;

    /**
     * Arguments follow the order SettingsLocalDataSource.getSettings uses: show flag, start day,
     * times per day, skip days. The last three are all Integers, so swapped arguments would not be
     * caught at compile time.
     */
    public RateReview(Boolean showRateAlert, Integer dayToStart, Integer timesToShowPerDay, Integer skipDays) {
        this.showRateAlert = showRateAlert;
        this.dayToStart = dayToStart;
        this.timesToShowPerDay = timesToShowPerDay;
        this.skipDays = skipDays;
    }

    public Boolean getShowRateAlert() {
        return showRateAlert;
    }

    public void setShowRateAlert(Boolean showRateAlert) {
        this.showRateAlert = showRateAlert;
    }

    public Integer getDayToStart() {
        return dayToStart;
    }

    public void setDayToStart(Integer dayToStart) {
        this.dayToStart = dayToStart;
    }

    public Integer getTimesToShowPerDay() {
        return timesToShowPerDay;
    }

    public void setTimesToShowPerDay(Integer timesToShowPerDay) {
        this.timesToShowPerDay = timesToShowPerDay;
    }

    public Integer getSkipDays() {
        return skipDays;
    }

    public void setSkipDays(Integer skipDays) {
        this.skipDays = skipDays;
    }
}
