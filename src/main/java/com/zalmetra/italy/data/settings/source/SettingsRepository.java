package com.zalmetra.italy.data.settings.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.zalmetra.italy.data.settings.source.entity.ProVersion;
import com.zalmetra.italy.data.settings.source.entity.RateReview;
import com.zalmetra.italy.data.settings.source.entity.Settings;
import com.zalmetra.italy.data.settings.source.local.SettingsLocalDataSource;
import com.zalmetra.italy.data.settings.source.remote.SettingsRemoteDataSource;
import com.zalmetra.italy.utils.LogUtils;

import io.reactivex.Observable;

/***
 * Loads settings from the remote data source, caches them and stores them locally.
 * Implemented as a singleton.
 */
public class SettingsRepository {

    public static final String TAG = "SettingsRepository";
    /**
     * @see #getInstance(SettingsRemoteDataSource, SettingsLocalDataSource)
     */
    private static @Nullable
    SettingsRepository INSTANCE = null;

    private final @NonNull
    SettingsRemoteDataSource mSettingsRemoteDataSource;

    private final @NonNull
    SettingsLocalDataSource mSettingsLocalDataSource;

    /**
     * Holds the last remotely loaded settings. It stays null until loadSettings emits, and until
     * then the getters read local storage.
     */
    @Nullable
    private Settings mCachedSettings;


    private SettingsRepository(@NonNull SettingsRemoteDataSource remoteDataSource,
                               @NonNull SettingsLocalDataSource localDataSource) {
        mSettingsRemoteDataSource = Preconditions.checkNotNull(remoteDataSource);
        mSettingsLocalDataSource = Preconditions.checkNotNull(localDataSource);
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param settingsRemoteDataSource the backend data source
     * @param localDataSource          the device storage data source
     * @return the {@link SettingsRepository} instance
     */
    public static SettingsRepository getInstance(@NonNull SettingsRemoteDataSource settingsRemoteDataSource,
                                                 @NonNull SettingsLocalDataSource localDataSource) {
        // Later calls return the first instance and ignore their arguments.
        if (INSTANCE == null) {
            INSTANCE = new SettingsRepository(settingsRemoteDataSource, localDataSource);
        }
        return INSTANCE;
    }

    /**
     * Used to force {@link #getInstance(SettingsRemoteDataSource, SettingsLocalDataSource)} to create a new instance
     * next time it's called.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Each emitted value replaces the cache and is saved locally. An error leaves both the cache
     * and local storage as they were.
     */
    public Observable<Settings> loadSettings() {

        return mSettingsRemoteDataSource
                .loadSettings()
                .doOnNext(settings -> {
                    mCachedSettings = settings;
                    mSettingsLocalDataSource.saveSettings(settings);
                })
                .doOnComplete(() -> LogUtils.LOGD(TAG, "onComplete"));
    }

    @NonNull
    public Settings getSettings() {
        // Until a remote load succeeds, every call reads local storage.
        return mCachedSettings == null ? mSettingsLocalDataSource.getSettings() : mCachedSettings;
    }

    @NonNull
    public RateReview getRateReviewSettings() {
        // Falls back to local storage when there is no cache or the cached settings have no
        // rate-review part.
        return mCachedSettings != null && mCachedSettings.getRateReview() != null ? mCachedSettings.getRateReview()
                : mSettingsLocalDataSource.getSettings().getRateReview();
    }

    @NonNull
    public ProVersion getProSettings() {
        // Same fallback as the rate-review settings, applied to the pro-version part.
        return mCachedSettings != null && mCachedSettings.getProVersion() != null ? mCachedSettings.getProVersion()
                : mSettingsLocalDataSource.getSettings().getProVersion();
    }
}
