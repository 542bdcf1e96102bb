/*
 * Tests how SettingsFacade keeps the list of saved locations and the widget location. Saved
 * locations are matched by name ignoring case. Saving a known name refreshes only its weather data
 * and keeps the stored name and coordinates; removal also matches ignoring case. The widget
 * location is either the saved widget name or, when first-in-list is on, the first saved entry.
 */
package com.zalmetra.italy.settings;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.data.Location;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SettingsFacadeTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void saveLocationAddsNewOnesAndOnlyRefreshesTheWeatherOfASavedNameIgnoringCase() {
        SettingsFacade settings = settingsFacade();
        Location roma = new Location("Roma");
        roma.setLatitude(41.9);
        // Order of saving is the list order, so Roma is index 0 and Milano index 1.
        settings.saveLocation(roma);
        settings.saveLocation(new Location("Milano"));

        Location update = new Location("ROMA");
        update.setWeatherResponse(new WeatherResponse());
        update.setUpdatedTime(42);
        // "ROMA" matches the saved Roma ignoring case, so no entry is added: Roma keeps its name
        // and latitude 41.9 but takes the weather response and updated time 42. Saving "milano"
        // without a weather response leaves Milano's response null.
        settings.saveLocation(update);
        settings.saveLocation(new Location("milano"));

        List<Location> saved = settings.getSavedLocations();
        assertEquals(Arrays.asList("Roma", "Milano"), names(saved));
        assertEquals(41.9, saved.get(0).getLatitude(), 0);
        assertEquals(42, saved.get(0).getUpdatedTime());
        assertNotNull(saved.get(0).getWeatherResponse());
        assertNull(saved.get(1).getWeatherResponse());

        // Removal matches "MILANO" to "Milano" the same way, leaving only Roma.
        settings.removeLocation(new Location("MILANO"));
        assertEquals(Arrays.asList("Roma"), names(settings.getSavedLocations()));
    }

    @Test
    public void widgetLocationIsTheSavedNameOrElseTheFirstEntry() {
        SettingsFacade settings = settingsFacade();
        // With nothing saved there is no widget location at all.
        assertNull(settings.getWidgetLocation());
        settings.saveLocations(Arrays.asList(new Location("Roma"), new Location("Milano")));

        settings.setFirstInListLocationWidget(false);
        // With first-in-list off, the name is looked up ignoring case, so "MILANO" yields the
        // stored "Milano".
        settings.setWidgetLocationNameIfNeeded("MILANO");
        assertEquals("Milano", settings.getWidgetLocation().getName());

        settings.setFirstInListLocationWidget(true);
        // With first-in-list on, the name is not stored (an empty string remains), and the widget
        // location falls back to the first saved entry, Roma.
        settings.setWidgetLocationNameIfNeeded("Milano");
        assertEquals("", settings.getWidgetLocationName());
        assertEquals("Roma", settings.getWidgetLocation().getName());
    }

    private static List<String> names(List<Location> locations) {
        List<String> names = new ArrayList<>();
        for (Location location : locations) {
            names.add(location.getName());
        }
        return names;
    }
}
