/*
 * Serves saved locations from the local source and fetches forecasts by building Dark Sky requests
 * itself, one per location, with Observable.create wrapped around the library's callback. Each
 * reply is written onto the Location object the caller passed in, stamped with the current time in
 * epoch milliseconds, saved locally and then emitted. The list methods send one request per
 * location and gather the updated objects into a single list. The instance lives in a static field
 * that getInstance fills and destroyInstance clears.
 */
package com.zalmetra.italy.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.johnhiott.darkskyandroidlib.RequestBuilder;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.Request.Block;
import com.johnhiott.darkskyandroidlib.models.Request.Language;
import com.johnhiott.darkskyandroidlib.models.Request.Units;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads locations from the local data source and their forecasts from the weather service,
 * saving each updated location locally. Implemented as a singleton.
 */
public class LocationRepository implements LocationDataSource {

    private static @Nullable
    LocationRepository INSTANCE = null;

    private final @NonNull
    LocationDataSource mLocationRemoteDataSource;

    private final @NonNull
    LocationDataSource mLocationLocalDataSource;

    @Nullable
    Map<String, Location> mCachedLocations;

    private boolean mCacheIsDirty = false;

    private LocationRepository(@NonNull LocationDataSource remoteDataSource,
                               @NonNull LocationDataSource localDataSource) {
        // A null source throws NullPointerException here, when the object is built, rather than on
        // first use.
        mLocationRemoteDataSource = Preconditions.checkNotNull(remoteDataSource);
        mLocationLocalDataSource = Preconditions.checkNotNull(localDataSource);
    }

    /***
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param locationRemoteDataSource the backend data source
     * @param locationLocalDataSource  the device storage data source
     * @return the {@link LocationRepository} instance
     */
    public static LocationRepository getInstance(@NonNull LocationDataSource locationRemoteDataSource,
                                        @NonNull LocationDataSource locationLocalDataSource) {
        // Once the field is set, later calls ignore their arguments, so the sources given first
        // stay in use until destroyInstance clears the field.
        if (INSTANCE == null) {
            INSTANCE = new LocationRepository(locationRemoteDataSource, locationLocalDataSource);
        }
        return INSTANCE;
    }

    /***
     * Used to force {@link #getInstance(LocationDataSource, LocationDataSource)} to create a new instance
     * next time it's called.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    @Override
    public Observable<List<Location>> loadLocations() {
        // Only the local source is asked, and its list is passed through unchanged.
        return mLocationLocalDataSource.loadLocations();
    }

    @Override
    public Observable<Location> loadForecast(Location location, Units units, Language language) {
        // The location passed in is changed in place, so the caller's object and the emitted one
        // are the same instance, now holding the new response.
        return loadRemoteWeather(location, units, language)
                .flatMap(response -> {
                    // Time and response are set before saveLocation so the stored copy holds both.
                    location.setUpdatedTime(System.currentTimeMillis());
                    location.setWeatherResponse(response);
                    mLocationLocalDataSource.saveLocation(location);
                    return Observable.just(location);
                });
    }

    /***
     * Loads the forecasts of all given locations, leaving the given blocks out of each request,
     * and saves the updated locations locally.
     */
    public Observable<List<Location>> loadForecastsWithExcludeBlocks(List<Location> locations, Units units, Language language,
                                                    List<Block> excludeBlocks) {

        // Each location is updated in place and saved as soon as its reply arrives. The requests
        // are sent together, but the list keeps the input order. One failed request fails the
        // whole list, but locations saved before it stay saved. An empty input emits an empty list.
        return Observable.fromIterable(locations)
                .concatMapEager(location -> Observable
                        .zip(Observable.just(location), loadRemoteWeatherWithExcludeBlock(location, units, language, excludeBlocks),
                                (updatedLocation, response) -> {
                                    // Stamping and setting the response come before the save so
                                    // the stored record matches what is emitted.
                                    updatedLocation.setUpdatedTime(System.currentTimeMillis());
                                    updatedLocation.setWeatherResponse(response);
                                    mLocationLocalDataSource.saveLocation(updatedLocation);
                                    return updatedLocation;
                                }))
                .toList().toObservable();
    }


    public Observable<List<Location>> loadForecasts(List<Location> locations, Units units, Language language) {

        // Uses the same pipeline as loadForecastsWithExcludeBlocks, but each request is built by
        // loadRemoteWeather rather than from an exclude list the caller supplies.
        return Observable.fromIterable(locations)
                .concatMapEager(location -> Observable
                        .zip(Observable.just(location), loadRemoteWeather(location, units, language),
                                (updatedLocation, response) -> {
                            updatedLocation.setUpdatedTime(System.currentTimeMillis());
                            updatedLocation.setWeatherResponse(response);
                            mLocationLocalDataSource.saveLocation(updatedLocation);
                            return updatedLocation;
                        }))
                .toList().toObservable();
    }

    private Observable<WeatherResponse> loadRemoteWeather(Location location, Units units, Language language) {

        // Nothing is sent until subscription, and each new subscription sends its own request.
        return Observable.create(emitter -> {

            RequestBuilder builder = new RequestBuilder();
            Request request = new Request();

            request.setLat(String.valueOf(location.getLatitude()));
            request.setLng(String.valueOf(location.getLongitude()));
            request.setUnits(units);
            request.setLanguage(language);
            request.addExcludeBlock(Block.CURRENTLY);
            request.removeExcludeBlock(Block.CURRENTLY);

            Callback<WeatherResponse> callback = new Callback<WeatherResponse>() {
                @Override
                public void success(WeatherResponse weatherResponse, Response response) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(weatherResponse);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure that arrives after disposal is skipped, which keeps a late error
                    // from reaching RxJava's global error handler.
                    if (!emitter.isDisposed()) {
                        emitter.onError(error);
                    }
                }
            };

            // The reply comes back through the callback, which emits at most one response or one
            // error and never calls onComplete, so completion has to come from downstream
            // operators such as the zip in the list methods.
            builder.getWeather(request, callback);
        });
    }


    private Observable<WeatherResponse> loadRemoteWeatherWithExcludeBlock(Location location, Units units, Language language,
                                                                          List<Block> excludeBlocks) {

        return Observable.create(emitter -> {

            RequestBuilder builder = new RequestBuilder();
            Request request = new Request();

            request.setLat(String.valueOf(location.getLatitude()));
            request.setLng(String.valueOf(location.getLongitude()));
            request.setUnits(units);
            request.setLanguage(language);
            // An empty list adds no exclusions. A null list throws NullPointerException inside
            // create, which reaches the subscriber as onError.
            for (Block excludeBlock : excludeBlocks) {
                request.addExcludeBlock(excludeBlock);
            }

            Callback<WeatherResponse> callback = new Callback<WeatherResponse>() {
                @Override
                public void success(WeatherResponse weatherResponse, Response response) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(weatherResponse);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(error);
                    }
                }
            };

            builder.getWeather(request, callback);
        });
    }

    @Override
    public void saveLocation(Location location) {
        // Writes only to the local source.
        mLocationLocalDataSource.saveLocation(location);
    }

}
