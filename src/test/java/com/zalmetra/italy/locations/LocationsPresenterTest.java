/*
 * Reorders and deletes saved locations by touch on the list screen and checks the saved order, the
 * rows shown and the home screen widget. openWithWidget owns a 12months purchase, stores the
 * widget id and binds that id to the widget provider once the rows are filled. drag and delete
 * both advance the main looper by a second after their touches so moves, removals and widget
 * updates settle before the checks.
 */
package com.zalmetra.italy.locations;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.widget.MeteoWidget_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalmetra.italy.StandIns.settingsFacade;
import static com.zalmetra.italy.locations.LocationsActivityTest.edit;
import static com.zalmetra.italy.locations.LocationsActivityTest.open;
import static com.zalmetra.italy.locations.LocationsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reorder and removal rules, driven through the list screen. The user is subscribed, so the
 * widget draws the name of the location it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsPresenterTest {

    /**
     * The same id is stored in the settings and bound in the shadow manager, so the app's updates
     * for it can be read back.
     */
    private static final int WIDGET_ID = 7;

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void reorderIsSavedRefreshesWidgetOnNewFirstAndLaterDeleteRemovesTheRowShown() throws Exception {
        LocationsActivity_ screen = openWithWidget("Roma", "Milano", "Napoli");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(screen));
        edit(screen);

        // Moving Milano from 1 to 2 saves the new order but keeps Roma first, so no widget view is
        // made.
        drag(screen, 1, 2);
        assertEquals(Arrays.asList("Roma", "Napoli", "Milano"), savedNames());
        assertNull(widgets.getViewFor(WIDGET_ID));

        // Moving Roma off the top makes Napoli first, and the widget now shows Napoli.
        drag(screen, 0, 1);
        assertEquals(Arrays.asList("Napoli", "Roma", "Milano"), savedNames());
        assertEquals("Napoli", widgetName(widgets));

        // Position 1 now holds Roma, which must leave both storage and the rows shown.
        delete(screen, 1);
        assertEquals(Arrays.asList("Napoli", "Milano"), savedNames());
        assertEquals(Arrays.asList("Napoli", "Milano"), shownNames(screen));
    }

    @Test
    public void removalMovesTheWidgetToTheNewFirstEntryAndResetsItWhenNothingIsLeft() throws Exception {
        SettingsFacade settings = settingsFacade();
        // The widget is pinned to "MILANO" instead of following the first entry; the four
        // deletions below walk through each removal case.
        settings.setFirstInListLocationWidget(false);
        settings.setWidgetLocationNameIfNeeded("MILANO");
        LocationsActivity_ screen = openWithWidget("Roma", "Milano", "Napoli", "Torino");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(screen));
        edit(screen);

        // Neither the widget's location nor a followed first entry: the widget stays.
        delete(screen, 0);
        assertEquals(Arrays.asList("Milano", "Napoli", "Torino"), savedNames());
        assertNull(widgets.getViewFor(WIDGET_ID));
        assertFalse(settings.isFirstInListLocationWidget());

        // The widget's location: the widget follows the new first entry from now on.
        delete(screen, 0);
        assertEquals("Napoli", widgetName(widgets));
        assertTrue(settings.isFirstInListLocationWidget());
        // Once the widget follows the first entry, the stored pinned name is emptied.
        assertEquals("", settings.getWidgetLocationName());

        // The followed first entry.
        delete(screen, 0);
        assertEquals("Torino", widgetName(widgets));

        // The last one: the widget is reset.
        delete(screen, 0);
        // Deleting the last place resets the stored widget id to 0 and shows the empty view.
        assertEquals(0, settings.getAppWidgetId());
        assertTrue(savedNames().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_info_empty_list).getVisibility());
    }

    private static LocationsActivity_ openWithWidget(String... names) throws Exception {
        // The purchase is owned before open builds the screen, and the widget id is stored in the
        // settings before any update can read it.
        BillingClient.OWNED_PURCHASES.add(new Purchase("{\"productId\":\"12months\"}", ""));
        settingsFacade().setAppWidgetId(WIDGET_ID);
        LocationsActivity_ screen = open(names);
        // Binding to MeteoWidget_ lets the shadow manager build views for WIDGET_ID when the app
        // updates that id.
        shadowOf(AppWidgetManager.getInstance(screen)).bindAppWidgetId(WIDGET_ID, new ComponentName(screen, MeteoWidget_.class));
        return screen;
    }

    private static void delete(LocationsActivity_ screen, int position) {
        row(screen, position).findViewById(R.id.delete).performClick();
        // One second of looper time lets the removal's posted work and animations finish before
        // storage and rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Presses a row's drag handle, moves the finger row by row to the target and lets go.
     */
    private static void drag(LocationsActivity_ screen, int from, int to) {
        RecyclerView list = list(screen);
        View row = row(screen, from);
        View handle = row.findViewById(R.id.drag_handle);
        // The handle is placed inside its row and the row inside the list, so both offsets are
        // added to hit the handle's centre in list coordinates.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // end lies half a row past the target row in the direction of travel: with rows 100 px
        // high, moving from 1 to 2 gives y + 100 + 50, and an upward move subtracts instead.
        float end = y + (to - from) * row.getHeight() + Math.signum(to - from) * row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Eight moves of an eighth each, with 100 ms of looper time after each touch, give the
        // touch helper a gradual drag instead of one jump.
        for (int step = 1; step <= 8; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 8);
        }
        touch(list, MotionEvent.ACTION_UP, x, end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames; the touch helper forgets its finished animations in one.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Idling 100 ms per touch also advances uptime, so each following event carries a later
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static RecyclerView list(LocationsActivity_ screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    private static String widgetName(ShadowAppWidgetManager widgets) {
        // getViewFor is null until the app has updated the widget, so this is only called after a
        // step expected to update it.
        return ((TextView) widgets.getViewFor(WIDGET_ID).findViewById(R.id.locationName)).getText().toString();
    }

    private static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (Location location : settingsFacade().getSavedLocations()) {
            names.add(location.getName());
        }
        return names;
    }

    private static List<String> shownNames(LocationsActivity_ screen) {
        List<String> names = new ArrayList<>();
        // Names are read through bound holders, so every row must be laid out; a missing holder
        // makes row return null and the text read fail.
        for (int i = 0; i < list(screen).getAdapter().getItemCount(); i++) {
            names.add(LocationsActivityTest.text(row(screen, i), R.id.name));
        }
        return names;
    }
}
