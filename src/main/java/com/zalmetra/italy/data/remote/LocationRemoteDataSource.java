/*
 * Supplies a lazily created singleton whose loads complete at once with no items and whose save
 * discards its argument.
 */
package com.zalmetra.italy.data.remote;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.data.LocationDataSource;

import io.reactivex.Observable;

import java.util.List;

/**
 * Remote data source stub that returns empty results and stores nothing.
 */
public class LocationRemoteDataSource implements LocationDataSource {

    private static LocationRemoteDataSource INSTANCE;

    public static LocationRemoteDataSource getInstance() {
        // Built on the first getInstance call, and the same instance is returned afterwards.
        if (INSTANCE == null) {
            INSTANCE = new LocationRemoteDataSource();
        }
        return INSTANCE;
    }

    // Prevent direct instantiation.
    private LocationRemoteDataSource() {

    }

    @Override
    public Observable<List<Location>> loadLocations() {
        // Subscribers receive no list at all, not an empty one, since empty() only signals
        // completion.
        return Observable.empty();
    }

    @Override
    public Observable<Location> loadForecast(Location location, Request.Units units, Request.Language language) {
        return Observable.empty();
    }

    @Override
    public void saveLocation(Location location) {
        // no-op
    }
}
