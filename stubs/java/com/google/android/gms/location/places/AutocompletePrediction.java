/*
 * Stand-in for the Google Places SDK for Android (com.google.android.gms.location.places), which no
 * reachable registry serves: one autocomplete prediction.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

/**
 * The texts carry the given style on the part that matched the query, and no style when it is
 * null. The primary text is the place name, the secondary text its country, the full text both.
 */
public interface AutocompletePrediction extends Freezable<AutocompletePrediction> {

    String getPlaceId();

    CharSequence getPrimaryText(CharacterStyle matchStyle);

    CharSequence getSecondaryText(CharacterStyle matchStyle);

    CharSequence getFullText(CharacterStyle matchStyle);
}
