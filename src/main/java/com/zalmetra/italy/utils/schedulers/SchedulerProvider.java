/*
 * Gives presenters one shared provider. getInstance creates it on first use, and each method
 * returns the scheduler that RxJava or RxAndroid already keeps.
 */
package com.zalmetra.italy.utils.schedulers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's schedulers: RxJava's computation and io pools, and the Android main thread for ui.
 */
public class SchedulerProvider implements BaseSchedulerProvider {

    /**
     * Null until the first getInstance call.
     */
    @Nullable
    private static SchedulerProvider INSTANCE;

    // Prevent direct instantiation.
    private SchedulerProvider() {
    }

    /**
     * Synchronized, so threads calling at the same time on first use still create only one
     * instance; every later call returns that same object.
     */
    public static synchronized SchedulerProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchedulerProvider();
        }
        return INSTANCE;
    }

    @Override
    @NonNull
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    @NonNull
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    @NonNull
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
