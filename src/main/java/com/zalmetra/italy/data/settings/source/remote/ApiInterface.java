/*
 * Retrofit contract for fetching the Settings tree with a GET to settings/{name} under the base
 * URL.
 */
package com.zalmetra.italy.data.settings.source.remote;

import com.zalmetra.italy.data.settings.source.entity.Settings;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiInterface {
    @GET("settings/{name}")
    Observable<Settings> getSettings(@Path("name") String name);
}
