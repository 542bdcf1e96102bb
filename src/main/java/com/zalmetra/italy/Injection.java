/*
 * Builds each repository from a remote data source and a local data source. The local source is
 * created over the settings facade taken from the given context. The same class also returns the
 * shared scheduler provider.
 */
package com.zalmetra.italy;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalmetra.italy.data.LocationRepository;
import com.zalmetra.italy.data.local.LocationLocalDataSource;
import com.zalmetra.italy.data.remote.LocationRemoteDataSource;
import com.zalmetra.italy.data.settings.source.SettingsRepository;
import com.zalmetra.italy.data.settings.source.local.SettingsLocalDataSource;
import com.zalmetra.italy.data.settings.source.remote.SettingsRemoteDataSource;
import com.zalmetra.italy.settings.SettingsFacade_;
import com.zalmetra.italy.utils.schedulers.BaseSchedulerProvider;
import com.zalmetra.italy.utils.schedulers.SchedulerProvider;

/**
 * Builds the repositories and the scheduler provider that presenters are given. Every getInstance
 * below keeps its first instance, so later calls return the same objects.
 */
public class Injection {

    public static LocationRepository provideLocationRepository(@NonNull Context context) {
        // Because the first repository is kept, a context passed on any later call changes
        // nothing.
        return LocationRepository.getInstance(LocationRemoteDataSource.getInstance(),
                LocationLocalDataSource.getInstance(SettingsFacade_.getInstance_(context)));
    }

    public static SettingsRepository provideSettingsRepository(@NonNull Context context) {
        return SettingsRepository.getInstance(SettingsRemoteDataSource.getInstance(),
                SettingsLocalDataSource.getInstance(SettingsFacade_.getInstance_(context)));
    }

    /**
     * Returned as BaseSchedulerProvider, so callers see only that type and not SchedulerProvider
     * itself.
     */
    public static BaseSchedulerProvider provideSchedulerProvider() {
        return SchedulerProvider.getInstance();
    }
}
