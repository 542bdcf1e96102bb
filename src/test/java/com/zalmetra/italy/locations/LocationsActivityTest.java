/*
 * Drives the saved-locations screen: the empty state, rows filled with reloaded weather, opening a
 * forecast by tap, and edit mode entered from the toolbar and left with Back. The static helpers
 * open, edit, row and text are also used by the presenter tests in this package, so the seeding
 * and waiting in open serve both classes. Forecasts come from the local weather server that the
 * StandIns rule starts.
 */
package com.zalmetra.italy.locations;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.zalmetra.italy.AppConstants;
import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.addlocation.AddLocationActivity_;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.utils.ViewUtil;
import com.zalmetra.italy.weather.ForecastActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static com.zalmetra.italy.StandIns.await;
import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationsActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void emptyListShowsTheEmptyView() throws Exception {
        LocationsActivity_ screen = Robolectric.buildActivity(LocationsActivity_.class).setup().get();

        // The empty view is awaited because the list loads after setup; once it shows, the list
        // itself must be gone.
        await(() -> screen.findViewById(R.id.layout_info_empty_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void rowsShowReloadedWeatherAndTapOpensThatForecast() throws Exception {
        LocationsActivity_ screen = open("Roma", "Milano");

        List<Location> saved = settingsFacade().getSavedLocations();
        // Expected values come from each saved entry's own response, read after open has waited
        // for the forecasts, so the checks do not depend on fixed server values.
        for (int i = 0; i < 2; i++) {
            WeatherResponse weather = saved.get(i).getWeatherResponse();
            View row = row(screen, i);
            assertEquals(saved.get(i).getName(), text(row, R.id.name));
            assertEquals(ViewUtil.getRoundedValue(weather.getCurrently().getTemperature()) + "°", text(row, R.id.temp));
            assertEquals(ViewUtil.getFormattedTime(weather.getCurrently().getTime(), weather.getTimezone()), text(row, R.id.time));
            // The icon is compared by the resource the drawable was created from, using the same
            // IC_MAP lookup; the cast unboxes the map's value.
            assertEquals((int) AppConstants.IC_MAP.get(weather.getCurrently().getIcon()),
                    shadowOf(((ImageView) row.findViewById(R.id.ic_weather)).getDrawable()).getCreatedFromResId());
        }

        row(screen, 1).performClick();

        // Tapping position 1 must start the Milano forecast; the flags are masked so other flags
        // on the intent do not fail the check.
        Intent forecast = shadowOf(screen).getNextStartedActivity();
        assertEquals(ForecastActivity_.class.getName(), forecast.getComponent().getClassName());
        assertEquals("Milano", forecast.getStringExtra("com.zalmetra.italy.LOCATION_NAME"));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, forecast.getFlags() & flags);
    }

    @Test
    public void editModeShowsHandlesDeleteAndAddButtonAndBackLeavesItBeforeClosing() throws Exception {
        LocationsActivity_ screen = open("Roma");
        View fab = screen.findViewById(R.id.fab);

        edit(screen);

        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.drag_handle).getVisibility());
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(screen.getString(R.string.edit_locations), screen.getTitle().toString());

        fab.performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddLocationActivity_.class.getName(), add.intent.getComponent().getClassName());
        // The add screen is expected to be started for a result with request code 1.
        assertEquals(1, add.requestCode);

        // The first Back only leaves edit mode, awaited through the delete button hiding; the
        // second Back then closes the screen.
        screen.onBackPressed();
        await(() -> row(screen, 0).findViewById(R.id.delete).getVisibility() == View.GONE);
        assertEquals(View.GONE, fab.getVisibility());
        assertEquals(screen.getString(R.string.locations), screen.getTitle().toString());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * Saves the places (with coordinates near Rome, no forecast yet), opens the list and waits
     * until every row shows the forecast loaded from the weather stand-in.
     */
    static LocationsActivity_ open(String... names) throws InterruptedException {
        // Place i gets latitude 41.9 + i and longitude 12.5 + i, so Roma sits at 41.9, 12.5 and
        // Milano at 42.9, 13.5.
        Location[] places = new Location[names.length];
        for (int i = 0; i < names.length; i++) {
            places[i] = new Location(names[i]);
            places[i].setLatitude(41.9 + i);
            places[i].setLongitude(12.5 + i);
        }
        settingsFacade().saveLocations(Arrays.asList(places));
        LocationsActivity_ screen = Robolectric.buildActivity(LocationsActivity_.class).setup().get();
        // A missing holder or an empty temperature text means that row has not yet been bound with
        // its forecast, so the wait goes on.
        await(() -> {
            for (int i = 0; i < names.length; i++) {
                if (row(screen, i) == null || text(row(screen, i), R.id.temp).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        return screen;
    }

    /**
     * Taps Edit in the toolbar and waits until the rows are redrawn in edit form.
     */
    static void edit(Activity screen) throws InterruptedException {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // performIdentifierAction returns whether the item was handled, so the assertion fails if
        // the toolbar menu has no action_edit.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0));
        await(() -> row(screen, 0).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
    }

    static View row(Activity screen, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(position);
        // Returns null while the position has no bound holder, which the wait in open treats as
        // not ready.
        return holder == null ? null : holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
