/*
 * Tests the screen that picks which location the widget shows. Locations are saved with forecasts,
 * a widget may be placed, and the screen is opened with a location name. Its list starts with a
 * "First in the list" row, followed by the saved locations. Picking a row writes the choice to
 * settings, as the first-in-list flag and the widget location name, and redraws the widget. The
 * tests read both back from the settings facade and the widget's views. Checks wait with await
 * because the list loads on the AndroidAnnotations background executor.
 */
package com.zalmetra.italy.widget.locations;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.Injection;
import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.addlocation.AddLocationActivity_;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.widget.MeteoWidget_;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import static com.zalmetra.italy.StandIns.await;
import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetLocationsActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void listsFirstInListAndSavedLocationsAndPicksRedrawWidget() throws Exception {
        saveWithForecast("Roma", 41.9, 12.5);
        saveWithForecast("Milano", 45.46, 9.19);
        // The subscription makes the widget draw its paid layout, where the location name is
        // shown.
        BillingClient.OWNED_PURCHASES.add(new Purchase("{\"productId\":\"12months\"}", ""));
        View widget = placeWidget();
        await(() -> text(widget, R.id.locationName).equals("Roma"));

        WidgetLocationsActivity_ screen = open("");
        // Waits for the rows and the subscription check; the three rows are First in the list,
        // Roma and Milano.
        await(() -> rows(screen).getChildCount() == 3 && screen.isSubscriptionActive());
        assertEquals("First in the list", text(row(screen, 0), R.id.name));
        assertEquals("Milano", text(row(screen, 2), R.id.name));
        assertTrue(checked(screen, 0) && !checked(screen, 1) && !checked(screen, 2));

        SettingsFacade settings = settingsFacade();
        // Picking Milano clears the first-in-list flag, stores its name and redraws the widget
        // with it.
        row(screen, 2).performClick();
        await(() -> checked(screen, 2) && !checked(screen, 0));
        assertFalse(settings.isFirstInListLocationWidget());
        assertEquals("Milano", settings.getWidgetLocationName());
        assertEquals("Milano", text(widget, R.id.locationName));

        // Going back to row 0 sets the flag again and blanks the stored name. The widget falls
        // back to the first saved location, Roma.
        row(screen, 0).performClick();
        await(() -> checked(screen, 0) && !checked(screen, 2));
        assertTrue(settings.isFirstInListLocationWidget());
        assertEquals("", settings.getWidgetLocationName());
        assertEquals("Roma", text(widget, R.id.locationName));
    }

    @Test
    public void locationAddedThroughFabComesBackSelected() throws Exception {
        saveWithForecast("Roma", 41.9, 12.5);
        placeWidget();
        WidgetLocationsActivity_ screen = open("");
        await(() -> rows(screen).getChildCount() == 2);

        // The fab opens the add-location screen. The test saves Napoli itself, then hands back the
        // result that names it.
        screen.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddLocationActivity_.class.getName(), add.getComponent().getClassName());
        saveWithForecast("Napoli", 40.85, 14.27);
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK,
                new Intent().putExtra("com.zalmetra.italy.LOCATION_NAME", "Napoli"));

        // The list reloads with Napoli as the third row and selects it.
        await(() -> rows(screen).getChildCount() == 3 && checked(screen, 2));
        assertFalse(checked(screen, 0));
        SettingsFacade settings = settingsFacade();
        assertFalse(settings.isFirstInListLocationWidget());
        assertEquals("Napoli", settings.getWidgetLocationName());
    }

    @Test
    public void firstInListCanBePickedWithNothingSaved() throws Exception {
        settingsFacade().setFirstInListLocationWidget(false);
        WidgetLocationsActivity_ screen = open("Roma");
        // With nothing saved, the list holds only the first-in-list row, even though the flag is
        // off.
        await(() -> rows(screen).getChildCount() == 1);

        row(screen, 0).performClick();

        await(() -> checked(screen, 0));
        assertTrue(settingsFacade().isFirstInListLocationWidget());
    }

    @Test
    public void leavingBeforeTheSavedLocationsLoadCloses() throws Exception {
        saveWithForecast("Roma", 41.9, 12.5);
        List<Runnable> held = new ArrayList<>();
        // Background tasks are queued in held instead of run, so the activity is destroyed before
        // the saved locations load.
        BackgroundExecutor.setExecutor(held::add);
        try {
            Robolectric.buildActivity(WidgetLocationsActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                    WidgetLocationsActivity_.class)).setup().pause().stop().destroy();
        } finally {
            // Restored in finally, so later tests get the default executor even if building the
            // activity throws.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        // Shows that the screen did queue background work.
        assertFalse(held.isEmpty());
        // Runs the held load after the screen is destroyed; the test passes if this and the await
        // that follows raise nothing.
        held.forEach(Runnable::run);
        await(() -> true);
    }

    private static WidgetLocationsActivity_ open(String locationName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetLocationsActivity_.class)
                .putExtra("com.zalmetra.italy.LOCATION_NAME", locationName);
        return Robolectric.buildActivity(WidgetLocationsActivity_.class, intent).setup().get();
    }

    private static View placeWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        return widgets.getViewFor(widgets.createWidget(MeteoWidget_.class, R.layout.widget));
    }

    /** Saves a location with its forecast, loaded from the weather stand-in as the app does. */
    private static void saveWithForecast(String name, double latitude, double longitude) throws Exception {
        Location location = new Location(latitude, longitude);
        location.setName(name);
        boolean[] saved = new boolean[1];
        Injection.provideLocationRepository(RuntimeEnvironment.getApplication())
                .loadForecast(location, Request.Units.SI, Request.Language.ENGLISH)
                .subscribe(loaded -> saved[0] = true);
        await(() -> saved[0]);
    }

    private static RecyclerView rows(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    private static View row(Activity screen, int position) {
        // getChildAt counts laid-out children. That matches the adapter position only while every
        // row fits on screen, as with the three rows here.
        return rows(screen).getChildAt(position);
    }

    private static boolean checked(Activity screen, int position) {
        // A row's selection state is its RadioButton with id checkedView.
        return ((RadioButton) row(screen, position).findViewById(R.id.checkedView)).isChecked();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
