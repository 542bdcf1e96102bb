/*
 * Opens the add-location screen with Robolectric and checks its search, clear, GPS, offline,
 * failed-details and pro-screen paths against the local servers of the StandIns rule. Helpers at
 * the end open the screen with or without the subscription extra, type into the search and wait
 * for rows, read a row's text and tap a row with synthetic touches. Work that finishes on other
 * threads is awaited through StandIns.await, which idles the main looper between checks.
 */
package com.zalmetra.italy.addlocation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.tasks.Task;
import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.pro.ProActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Collections;
import java.util.Locale;

import static com.zalmetra.italy.StandIns.await;
import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's own Filter shadow filters on the calling thread, where the adapter's blocking
 * Places query is refused; BackgroundFilter puts back the platform Filter and its worker thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddLocationActivityTest.BackgroundFilter.class)
public class AddLocationActivityTest {

    /**
     * The rule clears the app singletons and starts fresh servers before each test, so saved
     * locations from one test are not seen by the next.
     */
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void typedCityListsPlacesAndTappingOneSavesItsForecastAndReturnsItsName() throws Exception {
        AddLocationActivity_ screen = open(false);
        // Two places are expected for "Reggio"; search waits until both rows are bound, so text
        // can read positions 0 and 1.
        RecyclerView list = search(screen, "Reggio", 2);
        assertEquals("Reggio Calabria", text(list, 0));
        assertEquals("Reggio Emilia", text(list, 1));

        // Tapping position 1 picks Reggio Emilia; finishing is awaited, and by then the saved
        // entry must already hold a forecast, as the last check demands.
        tap(list, 1);
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Reggio Emilia", shadowOf(screen).getResultIntent().getStringExtra("com.zalmetra.italy.LOCATION_NAME"));
        Location saved = settingsFacade().getSavedLocations().get(0);
        assertEquals("Reggio Emilia", saved.getName());
        // The latitude is a double, so it is compared with a tolerance of 1e-6.
        assertEquals(44.6989, saved.getLatitude(), 1e-6);
        assertTrue(saved.getWeatherResponse().getCurrently() != null);
    }

    @Test
    public void clearButtonEmptiesTheSearch() throws Exception {
        AddLocationActivity_ screen = open(false);
        RecyclerView list = search(screen, "Roma", 1);
        View clear = screen.findViewById(R.id.clearBtn);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // The button hides and the text empties at once, but the list count is awaited because it
        // is emptied through the filter's thread.
        clear.performClick();

        assertEquals("", ((EditText) screen.findViewById(R.id.autocomplete_places)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_google).getVisibility());
    }

    @Test
    public void gpsButtonPutsTheGeocodedNameIntoTheSearch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        fix.setTime(System.currentTimeMillis());
        AddLocationActivity_ screen = open(false);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.ITALY);
        address.setLocality("Milano");
        // The geocoder belongs to the presenter, so two reflective reads are needed: mPresenter
        // from the screen, then mGeocoder from it.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mPresenter"), "mGeocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));

        screen.findViewById(R.id.gpsBtn).performClick();

        assertEquals("Milano", ((EditText) screen.findViewById(R.id.autocomplete_places)).getText().toString());
    }

    @Test
    public void tappingAPlaceOfflineShowsTheMessageAndStays() throws Exception {
        AddLocationActivity_ screen = open(false);
        RecyclerView list = search(screen, "Roma", 1);
        // The network is removed only after the list was filled, so the search ran online and just
        // the tap meets the offline state.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(list, 0);

        String offline = screen.getString(R.string.no_internet_text);
        await(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(settingsFacade().getSavedLocations().isEmpty());
    }

    @Test
    public void failedPlaceDetailsLeaveTheScreenOpen() throws Exception {
        AddLocationActivity_ screen = open(false);
        // The details request is made directly for an id the test expects to fail, and the
        // screen's own callback is attached by reflection, so the failure path runs without a tap.
        Task<PlaceBufferResponse> details = screen.mGeoDataClient.getPlaceById("city-gone");
        details.addOnCompleteListener(ReflectionHelpers.getField(screen, "mUpdatePlaceDetailsCallback"));

        await(details::isComplete);
        // With an always-true condition, await idles the main looper once and returns, which lets
        // work posted by the callback run before the checks.
        await(() -> true);
        assertFalse(screen.isFinishing());
        assertTrue(settingsFacade().getSavedLocations().isEmpty());
    }

    @Test
    public void everyThirdOpeningShowsTheProScreenUnlessTheCallerIsSubscribed() throws Exception {
        // With the subscription extra set, none of three openings starts another screen; without
        // it, openings 3 and 6 start the pro screen tagged as opened from AddLocations, and the
        // others start none.
        for (int i = 0; i < 3; i++) {
            assertNull(shadowOf(open(true)).getNextStartedActivity());
        }
        for (int i = 1; i <= 6; i++) {
            Intent next = shadowOf(open(false)).getNextStartedActivity();
            if (i % 3 == 0) {
                assertEquals(ProActivity_.class.getName(), next.getComponent().getClassName());
                assertEquals("AddLocations", next.getStringExtra("com.zalmetra.italy.OPENED_FROM"));
            } else {
                assertNull(next);
            }
        }
    }

    @Implements(Filter.class)
    public static class BackgroundFilter {
        @RealObject
        private Filter filter;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // The @Direct reflector call runs Filter.filter as the platform defines it, past this
            // shadow, so the call does not come back into this method.
            reflector(PlatformFilter.class, filter).filter(constraint, listener);
        }
    }

    @ForType(Filter.class)
    interface PlatformFilter {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }

    /**
     * Each call builds and sets up a new activity, which the pro-screen test relies on to count
     * openings.
     */
    private static AddLocationActivity_ open(boolean subscribed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLocationActivity_.class)
                .putExtra("com.zalmetra.italy.SUBSCRIPTION_ENABLED", subscribed);
        return Robolectric.buildActivity(AddLocationActivity_.class, intent).setup().get();
    }

    /**
     * Types the text and waits until the places found on the filter's thread are listed.
     */
    private static RecyclerView search(Activity screen, String typed, int found) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.autocomplete_places)).setText(typed);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The count alone can be right before layout has created the row views, so a bound holder
        // for the last expected position is also required before text or tap read rows.
        await(() -> list.getAdapter().getItemCount() == found && list.findViewHolderForAdapterPosition(found - 1) != null);
        return list;
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.text1))
                .getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Row bounds are in the list's coordinates, the frame that the list's dispatchTouchEvent
        // takes, so this is the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at one point and one time form a tap; with no move between them, the list
        // does not treat it as a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
