/*
 * Tests the units settings screen and its effect on the forecast. The forecast opens settings for
 * a result. Picking US stores the unit at once and returns RESULT_OK, which makes the forecast
 * reload in Fahrenheit and mph after it resumes. Leaving with no pick returns RESULT_CANCELED.
 * Helpers read the wind and temperature text of the forecast screen.
 */
package com.zalmetra.italy.settingscreen;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.weather.ForecastActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.zalmetra.italy.StandIns.await;
import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void choosingUsReloadsTheForecastInFahrenheitAndMph() throws Exception {
        SettingsFacade settings = settingsFacade();
        settings.setPrivacyAccepted(true);
        // SI is set before launch so the first load shows wind in m/s and the temperature in
        // Celsius, giving a baseline to convert.
        settings.setWeatherUnit(Request.Units.SI);
        Location rome = new Location("Rome");
        rome.setLatitude(41.9);
        rome.setLongitude(12.5);
        settings.saveLocation(rome);
        ActivityController<ForecastActivity_> controller = Robolectric.buildActivity(ForecastActivity_.class).setup();
        ForecastActivity_ forecast = controller.get();
        // The wind view may not exist yet; text returns an empty string then, so the await keeps
        // polling instead of failing.
        await(() -> text(forecast, R.id.wind).endsWith(" m/s"));
        int celsius = degrees(forecast);

        shadowOf(forecast).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult request = shadowOf(forecast).getNextStartedActivityForResult();
        // The same request intent is replayed below as the returned result, so the forecast sees
        // its own request code.
        assertEquals(2, request.requestCode);
        SettingsActivity_ screen = Robolectric.buildActivity(SettingsActivity_.class, request.intent).setup().get();
        screen.findViewById(R.id.unit_us).performClick();
        // The unit is stored on click, before the screen is left, and RESULT_OK is set right away.
        assertEquals(Request.Units.US, settings.getWeatherUnit());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Pausing, delivering the result and resuming copies the lifecycle of coming back from
        // another activity; the reload follows the resume.
        controller.pause();
        shadowOf(forecast).receiveResult(request.intent, Activity.RESULT_OK, null);
        controller.resume();
        await(() -> text(forecast, R.id.wind).endsWith(" mph"));
        // Expected Fahrenheit from the Celsius baseline, for example 20 °C: 20 * 9 = 180, / 5.0 =
        // 36.0, + 32 = 68. Up to 2 degrees of difference is allowed for rounding and for changes
        // between the two fetches.
        assertTrue(Math.abs(degrees(forecast) - (celsius * 9 / 5.0 + 32)) <= 2);
    }

    @Test
    public void showsTheStoredUnitAndLeavingWithoutAPickAsksForNoReload() {
        SettingsActivity_ screen = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // With no unit stored, the automatic option is the one checked.
        assertTrue(((RadioButton) screen.findViewById(R.id.unit_auto)).isChecked());
        screen.onSupportNavigateUp();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static int degrees(Activity activity) {
        // Strips the degree sign and parses the rest, so "21°" gives 21 and "-3°" gives -3.
        return Integer.parseInt(text(activity, R.id.temp).replace("°", ""));
    }
}
