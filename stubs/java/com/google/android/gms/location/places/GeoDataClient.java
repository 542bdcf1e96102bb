/*
 * Stand-in for the Google Places SDK for Android (com.google.android.gms.location.places), which no
 * reachable registry serves: an autocomplete and place-details client that answers from a small
 * bundled list of Italian and European cities instead of the Places service.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Queries run on a background thread, as the real client's network calls do, so callers get a
 * Task that completes later.
 */
public class GeoDataClient {

    /**
     * Name, country, latitude, longitude.
     */
    private static final Object[][] CITIES = {
            {"Roma", "Italy", 41.9028, 12.4964},
            {"Milano", "Italy", 45.4642, 9.1900},
            {"Napoli", "Italy", 40.8518, 14.2681},
            {"Torino", "Italy", 45.0703, 7.6869},
            {"Palermo", "Italy", 38.1157, 13.3615},
            {"Genova", "Italy", 44.4056, 8.9463},
            {"Bologna", "Italy", 44.4949, 11.3426},
            {"Firenze", "Italy", 43.7696, 11.2558},
            {"Bari", "Italy", 41.1171, 16.8719},
            {"Catania", "Italy", 37.5079, 15.0830},
            {"Venezia", "Italy", 45.4408, 12.3155},
            {"Verona", "Italy", 45.4384, 10.9916},
            {"Padova", "Italy", 45.4064, 11.8768},
            {"Trieste", "Italy", 45.6495, 13.7768},
            {"Cagliari", "Italy", 39.2238, 9.1217},
            {"Perugia", "Italy", 43.1107, 12.3908},
            {"Pisa", "Italy", 43.7228, 10.4017},
            {"La Spezia", "Italy", 44.1025, 9.8241},
            {"Reggio Calabria", "Italy", 38.1113, 15.6473},
            {"Reggio Emilia", "Italy", 44.6989, 10.6297},
            {"London", "United Kingdom", 51.5074, -0.1278},
            {"Paris", "France", 48.8566, 2.3522},
            {"Nice", "France", 43.7102, 7.2620},
            {"Berlin", "Germany", 52.5200, 13.4050},
            {"Munich", "Germany", 48.1351, 11.5820},
            {"Frankfurt am Main", "Germany", 50.1109, 8.6821},
            {"Madrid", "Spain", 40.4168, -3.7038},
            {"Barcelona", "Spain", 41.3851, 2.1734},
            {"Lisbon", "Portugal", 38.7223, -9.1393},
            {"Vienna", "Austria", 48.2082, 16.3738},
            {"Zurich", "Switzerland", 47.3769, 8.5417},
            {"Amsterdam", "Netherlands", 52.3676, 4.9041},
            {"Brussels", "Belgium", 50.8503, 4.3517},
            {"Prague", "Czechia", 50.0755, 14.4378},
            {"Warsaw", "Poland", 52.2297, 21.0122},
            {"Athens", "Greece", 37.9838, 23.7275},
            {"Dublin", "Ireland", 53.3498, -6.2603},
            {"Stockholm", "Sweden", 59.3293, 18.0686},
            {"Oslo", "Norway", 59.9139, 10.7522},
            {"Budapest", "Hungary", 47.4979, 19.0402},
    };

    private static final Executor EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "GeoDataClient");
        thread.setDaemon(true);
        return thread;
    });

    GeoDataClient() {
    }

    /**
     * Predicts the cities whose name starts with the query, or has a word that does (ignoring
     * case), or whose "name, country" text starts with it. Cities inside the bounds, when given,
     * come first. A blank query predicts nothing.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
                                                                               AutocompleteFilter filter) {
        return Tasks.call(EXECUTOR, () -> {
            String typed = query.trim().toLowerCase(Locale.ROOT);
            List<AutocompletePrediction> inside = new ArrayList<>();
            List<AutocompletePrediction> outside = new ArrayList<>();
            if (!typed.isEmpty()) {
                for (int i = 0; i < CITIES.length; i++) {
                    int start = matchStart(fullText(i).toLowerCase(Locale.ROOT), name(i).length(), typed);
                    if (start >= 0) {
                        Prediction prediction = new Prediction(i, start, start + typed.length());
                        if (bounds != null && bounds.contains(latLng(i))) {
                            inside.add(prediction);
                        } else {
                            outside.add(prediction);
                        }
                    }
                }
            }
            inside.addAll(outside);
            return new AutocompletePredictionBufferResponse(inside);
        });
    }

    /**
     * Looks up places by the ids of earlier predictions. An unknown id fails the task with an
     * ApiException, as an invalid request does.
     */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        return Tasks.call(EXECUTOR, () -> {
            List<Place> places = new ArrayList<>();
            for (String placeId : placeIds) {
                int index = indexOf(placeId);
                if (index < 0) {
                    throw new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Unknown place id: " + placeId));
                }
                places.add(new Place(placeId, name(index), latLng(index)));
            }
            return new PlaceBufferResponse(places);
        });
    }

    /**
     * Where the query matches in the lower-case full text: at the start, or at the start of a
     * later word of the name; -1 when it does not match.
     */
    private static int matchStart(String full, int nameLength, String typed) {
        if (full.startsWith(typed)) {
            return 0;
        }
        for (int i = 1; i < nameLength; i++) {
            if (!Character.isLetterOrDigit(full.charAt(i - 1)) && full.startsWith(typed, i)) {
                return i;
            }
        }
        return -1;
    }

    private static String name(int index) {
        return (String) CITIES[index][0];
    }

    private static String country(int index) {
        return (String) CITIES[index][1];
    }

    private static String fullText(int index) {
        return name(index) + ", " + country(index);
    }

    private static LatLng latLng(int index) {
        return new LatLng((Double) CITIES[index][2], (Double) CITIES[index][3]);
    }

    /**
     * The id is the city's position in the list, prefixed so it reads as an opaque id.
     */
    private static String placeId(int index) {
        return "city-" + index;
    }

    private static int indexOf(String placeId) {
        for (int i = 0; i < CITIES.length; i++) {
            if (placeId(i).equals(placeId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One predicted city and the matched range of its full text "name, country".
     */
    private static final class Prediction implements AutocompletePrediction {
        private final int index;
        private final int matchStart;
        private final int matchEnd;

        Prediction(int index, int matchStart, int matchEnd) {
            this.index = index;
            this.matchStart = matchStart;
            this.matchEnd = matchEnd;
        }

        @Override
        public String getPlaceId() {
            return placeId(index);
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return styled(name(index), 0, matchStyle);
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            return styled(country(index), name(index).length() + 2, matchStyle);
        }

        @Override
        public CharSequence getFullText(CharacterStyle matchStyle) {
            return styled(fullText(index), 0, matchStyle);
        }

        /**
         * Styles the part of the match that falls inside this text, which starts at
         * {@code offset} in the full text. Each span is a fresh wrap of the style, so one style
         * object can mark many texts.
         */
        private CharSequence styled(String text, int offset, CharacterStyle matchStyle) {
            SpannableString spannable = new SpannableString(text);
            int start = Math.max(matchStart - offset, 0);
            int end = Math.min(matchEnd - offset, text.length());
            if (matchStyle != null && start < end) {
                spannable.setSpan(CharacterStyle.wrap(matchStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        /**
         * Predictions never change, so the frozen copy is the prediction itself.
         */
        @Override
        public AutocompletePrediction freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }
}
