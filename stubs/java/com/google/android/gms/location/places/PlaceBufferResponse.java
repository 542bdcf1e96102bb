/*
 * Stand-in for the Google Places SDK for Android (com.google.android.gms.location.places), which no
 * reachable registry serves: the places a getPlaceById call returns.
 */
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the places in the order of the requested ids. After release() it is empty.
 */
public class PlaceBufferResponse {

    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = new ArrayList<>(places);
    }

    public Place get(int position) {
        return places.get(position);
    }

    public int getCount() {
        return places.size();
    }

    public void release() {
        places.clear();
    }
}
