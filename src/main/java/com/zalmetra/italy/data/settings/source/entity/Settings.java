/*
 * Root of the settings JSON, grouping the rate, pro and share option objects. Any group whose key
 * is missing from the response stays null, and SettingsLocalDataSource.saveSettings skips null
 * groups one by one.
 */
package com.zalmetra.italy.data.settings.source.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Settings {
    @SerializedName("rate review")
    @Expose
    private RateReview rateReview;
    @SerializedName("get pro")
    @Expose
    private ProVersion proVersion;
    @SerializedName("share")
    @Expose
    private Share share;

    public Settings(RateReview rateReview, ProVersion proVersion, Share share) {
        this.rateReview = rateReview;
        this.proVersion = proVersion;
        this.share = share;
    }

    public RateReview getRateReview() {
        return rateReview;
    }

    public void setRateReview(RateReview rateReview) {
        this.rateReview = rateReview;
    }

    public ProVersion getProVersion() {
        return proVersion;
    }

    public void setProVersion(ProVersion proVersion) {
        this.proVersion = proVersion;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }
}
