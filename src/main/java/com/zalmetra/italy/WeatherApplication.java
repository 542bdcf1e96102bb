package com.zalmetra.italy;

import android.app.Application;
import android.content.Context;

/**
 * Application class named in the manifest. It keeps the application context for code that has
 * no context of its own, such as ApiModule.
 */
public class WeatherApplication extends Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
