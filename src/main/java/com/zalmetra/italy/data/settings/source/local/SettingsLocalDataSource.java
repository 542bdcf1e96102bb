/*
 * Bridges the Settings entity tree and the persisted SettingsFacade values. getSettings builds a
 * fresh snapshot of all three groups from the facade on every call. saveSettings writes back only
 * the groups that are present, so a partial remote response leaves the other stored values alone.
 */
package com.zalmetra.italy.data.settings.source.local;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.zalmetra.italy.data.settings.source.entity.ProVersion;
import com.zalmetra.italy.data.settings.source.entity.RateReview;
import com.zalmetra.italy.data.settings.source.entity.Settings;
import com.zalmetra.italy.data.settings.source.entity.Share;
import com.zalmetra.italy.settings.SettingsFacade;

public class SettingsLocalDataSource {
    @NonNull
    private SettingsFacade mSettingsFacade;

    @Nullable
    private static SettingsLocalDataSource INSTANCE;

    private SettingsLocalDataSource(@NonNull SettingsFacade settingsFacade) {
        Preconditions.checkNotNull(settingsFacade, "settingsFacade cannot be null");
        mSettingsFacade = settingsFacade;
    }

    /**
     * Only the first call's facade is used; later calls return the existing instance and ignore
     * their argument until destroyInstance clears it.
     */
    public static SettingsLocalDataSource getInstance(@NonNull SettingsFacade settingsFacade) {
        if (INSTANCE == null) {
            INSTANCE = new SettingsLocalDataSource(settingsFacade);
        }
        return INSTANCE;
    }

    /**
     * After this, the next getInstance call builds a new instance around whatever facade it is
     * given.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Each call reads the facade again and returns new objects, so changing the returned Settings
     * changes nothing stored until it is passed to saveSettings.
     */
    public Settings getSettings() {
        RateReview rateReview = new RateReview(
                mSettingsFacade.shouldShowRateAlert(),
                mSettingsFacade.getDayToStartRate(),
                mSettingsFacade.getTimesToShowPerDay(),
                mSettingsFacade.getSkipDays()
        );

        ProVersion proVersion = new ProVersion(
                mSettingsFacade.shouldShowProOnStart(),
                mSettingsFacade.shouldShowProAddLocation(),
                mSettingsFacade.getIntervalProAddLocation(),
                mSettingsFacade.shouldShowProChangeAnyScreen(),
                mSettingsFacade.getDayToStartProChangeAnyScreen(),
                mSettingsFacade.getIntervalProChangeAnyScreen()
        );

        Share share = new Share(mSettingsFacade.shouldShareForRemoveAds());

        return new Settings(rateReview, proVersion, share);
    }

    /**
     * settings must not be null, since its getters are called without a check. Inside a non-null
     * group, each value is passed to its facade setter as is, including nulls.
     */
    public void saveSettings(Settings settings) {
        RateReview rateReview = settings.getRateReview();
        // Group-level null checks let a response that omits "rate review", "get pro" or "share"
        // keep the values already stored for that group.
        if (rateReview != null) {
            mSettingsFacade.setShowRateAlert(rateReview.getShowRateAlert());
            mSettingsFacade.setDayToStartRate(rateReview.getDayToStart());
            mSettingsFacade.setTimesToShowPerDay(rateReview.getTimesToShowPerDay());
            mSettingsFacade.setSkipDays(rateReview.getSkipDays());
        }

        ProVersion proVersion = settings.getProVersion();
        if (proVersion != null) {
            mSettingsFacade.setShowProOnStart(proVersion.getShowProOnStart());
            mSettingsFacade.setShowProAddLocation(proVersion.getShowProAddLocation());
            mSettingsFacade.setShowProChangeAnyScreen(proVersion.getShowProChangeAnyScreen());
            mSettingsFacade.setIntervalProAddLocation(proVersion.getIntervalProAddLocation());
            mSettingsFacade.setIntervalProChangeAnyScreen(proVersion.getIntervalProChangeAnyScreen());
            mSettingsFacade.setDayToStartProChangeAnyScreen(proVersion.getDayToStartProChangeAnyScreen());
        }

        Share share =  settings.getShare();
        if (share != null) {
            mSettingsFacade.setShouldShareForRemoveAds(share.getShowShareToRemoveAds());
        }
    }
}
