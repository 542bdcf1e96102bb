/*
 * Stand-in for the Google Places SDK for Android (com.google.android.gms.location.places), which no
 * reachable registry serves: the type filter of an autocomplete query.
 */
package com.google.android.gms.location.places;

/**
 * Every place the stand-in knows is a city, so the client does not need to read the type back.
 */
public class AutocompleteFilter {

    public static final int TYPE_FILTER_CITIES = 5;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static final class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
