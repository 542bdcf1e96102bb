/*
 * Stand-in for the Google Places SDK for Android (com.google.android.gms.location.places), which no
 * reachable registry serves: the entry point that hands out the autocomplete client.
 */
package com.google.android.gms.location.places;

import android.content.Context;

public final class Places {

    private Places() {
    }

    /**
     * The client answers from a small bundled list of cities, so the context is not needed.
     */
    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
