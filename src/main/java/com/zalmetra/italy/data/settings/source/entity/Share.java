/*
 * Wraps the single "share" flag that the settings facade stores as the share-to-remove-ads option;
 * it is null when the JSON omits the key.
 */
package com.zalmetra.italy.data.settings.source.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Share {
    @SerializedName("showShareToRemoveAds")
    @Expose
    private Boolean showShareToRemoveAds;

    public Share(Boolean showShareToRemoveAds) {
        this.showShareToRemoveAds = showShareToRemoveAds;
    }

    public Boolean getShowShareToRemoveAds() {
        return showShareToRemoveAds;
    }

    public void setShowShareToRemoveAds(Boolean showShareToRemoveAds) {
        this.showShareToRemoveAds = showShareToRemoveAds;
    }
}
