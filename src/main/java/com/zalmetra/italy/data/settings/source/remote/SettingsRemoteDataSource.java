/*
 * Lazily created singleton that owns the Retrofit ApiInterface built by ApiModule and exposes the
 * remote settings fetch as an Observable.
 */
package com.zalmetra.italy.data.settings.source.remote;

import com.zalmetra.italy.data.settings.source.entity.Settings;

import io.reactivex.Observable;

public class SettingsRemoteDataSource {
    private static SettingsRemoteDataSource INSTANCE;

    private ApiInterface apiInterface;

    private static final int SERVICE_LATENCY_IN_MILLIS = 5000;

    private SettingsRemoteDataSource() {
        apiInterface = ApiModule.getApiInterface();
    }

    public static SettingsRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SettingsRemoteDataSource();
        }
        return INSTANCE;
    }

    public Observable<Settings> loadSettings(){
        // This requests settings/settings.json relative to the base URL. With the RxJava 2
        // adapter, the HTTP call runs only when the Observable is subscribed, and it runs again on
        // each new subscription.
        return apiInterface.getSettings("settings.json");
    }
}
