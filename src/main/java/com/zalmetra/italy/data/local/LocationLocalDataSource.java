/*
 * Reads and writes locations through a SettingsFacade held by a lazily created singleton.
 * loadLocations wraps the saved list in a single-item Observable, saveLocation hands its argument
 * to the facade, and forecast requests complete empty.
 */
package com.zalmetra.italy.data.local;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.data.LocationDataSource;
import com.zalmetra.italy.settings.SettingsFacade;

import io.reactivex.Observable;

import java.util.List;

/**
 * Data source backed by the locations stored through {@link SettingsFacade}.
 */
public class LocationLocalDataSource implements LocationDataSource {

    private static @Nullable LocationLocalDataSource INSTANCE = null;

    private @NonNull
    SettingsFacade settingsFacade;

    private LocationLocalDataSource(@NonNull SettingsFacade settingsFacade) {
        // A null facade fails here with the given message instead of on a later load or save.
        Preconditions.checkNotNull(settingsFacade, "settingsFacade cannot be null");
        this.settingsFacade = settingsFacade;
    }

    public static LocationLocalDataSource getInstance(@NonNull SettingsFacade settingsFacade) {
        // The facade from the first call is kept; later arguments are ignored until
        // destroyInstance runs.
        if (INSTANCE == null) {
            INSTANCE = new LocationLocalDataSource(settingsFacade);
        }
        return INSTANCE;
    }

    /**
     * Used to force {@link #getInstance(SettingsFacade)} to create a new instance
     * next time it's called.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public Observable<List<Location>> loadLocations() {

        // Observable.just evaluates its argument right away, so the saved list is read when
        // loadLocations is called, not when it is subscribed.
        return Observable.just(settingsFacade.getSavedLocations());
    }

    @Override
    public Observable<Location> loadForecast(Location location, Request.Units units, Request.Language language) {

        // Completes at once without emitting any location.
        return Observable.empty();
    }

    @Override
    public void saveLocation(Location location) {
        settingsFacade.saveLocation(location);
    }
}
