package com.zalmetra.italy.utils;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment helpers for activities.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Adds the fragment into the container frameId. The transaction is committed, so it runs
     * asynchronously on the main thread.
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }
}
