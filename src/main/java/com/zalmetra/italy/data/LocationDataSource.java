/*
 * Contract shared by the location sources: load saved locations, fetch one location's forecast,
 * and save a location.
 */
package com.zalmetra.italy.data;

import com.johnhiott.darkskyandroidlib.models.Request;

import io.reactivex.Observable;

import java.util.List;

public interface LocationDataSource {

    Observable<List<Location>> loadLocations();

    Observable<Location> loadForecast(Location location, Request.Units units, Request.Language language);

    void saveLocation(Location location);
}
