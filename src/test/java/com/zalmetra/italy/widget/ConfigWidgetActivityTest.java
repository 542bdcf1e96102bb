/*
 * Drives the widget configuration screen through Robolectric. Locations with forecasts are saved
 * through the location repository, and the screen is opened with a widget id and a flag for being
 * opened by hand. Each check first waits with await for the asynchronous loads to land. The tests
 * then read the preview texts, the intents the screen starts, its result code and the views of
 * home-screen widgets it redraws. Adding a purchase to BillingClient.OWNED_PURCHASES before the
 * screen or widget checks the subscription is how a test makes the user a subscriber.
 */
package com.zalmetra.italy.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.Injection;
import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.faq.FAQActivity_;
import com.zalmetra.italy.widget.locations.WidgetLocationsActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.zalmetra.italy.StandIns.await;
import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigWidgetActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void previewsWidgetLocationAndOpensChooserFaqAndPurchase() throws Exception {
        saveWithForecast("Roma", 41.9, 12.5);
        // Not opened by hand, for widget id 7 with no widget bound to it. The preview fills in
        // asynchronously, hence the wait on the widget location name.
        ConfigWidgetActivity_ screen = open(false, 7);
        await(() -> text(screen, R.id.widgetLocationName).equals("Roma"));
        assertEquals("Roma", text(screen, R.id.locationName));
        assertTrue(text(screen, R.id.forecastTemp).endsWith("°"));
        for (int time : new int[]{R.id.time1, R.id.time2, R.id.time3, R.id.time4}) {
            assertFalse(text(screen, time).isEmpty());
        }
        // The ready action is offered because a location exists; the next test shows it hidden
        // when none is saved.
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.action_ready).isVisible());

        screen.findViewById(R.id.location_layout).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(WidgetLocationsActivity_.class.getName(), chooser.getComponent().getClassName());
        screen.findViewById(R.id.layout_faq).performClick();
        // The FAQ block opens a screen asking for question 1.
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("com.zalmetra.italy.FAQ_QUESTION1", false));
        screen.findViewById(R.id.title_question2).performClick();
        Intent faq = shadowOf(screen).getNextStartedActivity();
        assertEquals(FAQActivity_.class.getName(), faq.getComponent().getClassName());
        assertTrue(faq.getBooleanExtra("com.zalmetra.italy.FAQ_QUESTION2", false));
        // The default of true makes this pass only if the question-1 extra is present and false,
        // not merely absent.
        assertFalse(faq.getBooleanExtra("com.zalmetra.italy.FAQ_QUESTION1", true));

        // The trial price comes from billing asynchronously, so the buy button is used only once
        // the price is shown.
        await(() -> text(screen, R.id.text_trial).equals("then €2.99 per month"));
        screen.findViewById(R.id.btn_try_pro).performClick();
        // The purchase flow is seen only through the billing client's log for the trial product.
        // No purchase is added, so the free layout stays.
        await(() -> ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(log -> log.msg.contains("3dtrial.1month ends without payment")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.free_layout).getVisibility());
    }

    @Test
    public void withNothingSavedClosesWithMessageAndCancelledResult() throws Exception {
        // Opened by hand with nothing saved, the screen finishes itself.
        ConfigWidgetActivity_ screen = open(true, 7);
        await(screen::isFinishing);
        assertEquals("There is not actual location for widget", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.action_ready).isVisible());
    }

    @Test
    public void subscriberSeesProStateAndWidgetIsRedrawnInFull() throws Exception {
        saveWithForecast("Roma", 41.9, 12.5);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget is placed before any purchase, so its first draw is the free layout. The
        // purchase added afterwards can reach it only through the configuration screen.
        int id = widgets.createWidget(MeteoWidget_.class, R.layout.widget);
        View widget = widgets.getViewFor(id);
        await(() -> widget.findViewById(R.id.free_widget_layout).getVisibility() == View.VISIBLE);
        BillingClient.OWNED_PURCHASES.add(new Purchase("{\"productId\":\"12months\"}", ""));

        ConfigWidgetActivity_ screen = open(true, id);
        await(() -> screen.findViewById(R.id.pro_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.free_layout).getVisibility());
        // The widget shows the location name after the screen has been opened for its id.
        assertEquals("Roma", ((TextView) widget.findViewById(R.id.locationName)).getText().toString());
    }

    @Test
    public void readyKeepsTheNewWidgetAndDrawsIt() throws Exception {
        saveWithForecast("Roma", 41.9, 12.5);
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Binds id 7 to the widget provider, so the manager has a view to check once the screen
        // confirms.
        shadowOf(manager).bindAppWidgetId(7, new ComponentName(RuntimeEnvironment.getApplication(), MeteoWidget_.class));
        ConfigWidgetActivity_ screen = open(false, 7);
        await(() -> text(screen, R.id.widgetLocationName).equals("Roma"));

        // Ready sets the OK result, finishes the screen and draws widget 7. No purchase exists, so
        // the free layout shows.
        shadowOf(screen).clickMenuItem(R.id.action_ready);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(7).findViewById(R.id.free_widget_layout).getVisibility());
    }

    @Test
    public void shortHourlyForecastDrawsPreviewAndPaidWidgetWithoutHours() throws Exception {
        saveWithForecast("Roma", 41.9, 12.5);
        List<Location> saved = settingsFacade().getSavedLocations();
        List<DataPoint> hours = saved.get(0).getWeatherResponse().getHourly().getData();
        // Keeps only the first two hourly entries and stores them back, leaving fewer than the
        // four hour slots.
        hours.subList(2, hours.size()).clear();
        settingsFacade().saveLocations(saved);
        BillingClient.OWNED_PURCHASES.add(new Purchase("{\"productId\":\"12months\"}", ""));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        View widget = widgets.getViewFor(widgets.createWidget(MeteoWidget_.class, R.layout.widget));
        await(() -> ((TextView) widget.findViewById(R.id.locationName)).getText().toString().equals("Roma"));

        ConfigWidgetActivity_ screen = open(true, 7);
        await(() -> text(screen, R.id.locationName).equals("Roma"));
        // With two hourly points, the first hour slot stays empty in both the preview and the paid
        // widget.
        assertEquals("", text(screen, R.id.time1));
        assertEquals("", ((TextView) widget.findViewById(R.id.time1)).getText().toString());
    }

    private static ConfigWidgetActivity_ open(boolean manual, int widgetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigWidgetActivity_.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("com.zalmetra.italy.IS_MANUAL_OPENED", manual);
        // setup runs the activity through create, start and resume, so the returned screen is
        // already showing.
        return Robolectric.buildActivity(ConfigWidgetActivity_.class, intent).setup().get();
    }

    /** Saves a location with its forecast, loaded from the weather stand-in as the app does. */
    private static void saveWithForecast(String name, double latitude, double longitude) throws Exception {
        Location location = new Location(latitude, longitude);
        location.setName(name);
        // A one-element array lets the lambda set a flag, since captured locals must be
        // effectively final.
        boolean[] saved = new boolean[1];
        Injection.provideLocationRepository(RuntimeEnvironment.getApplication())
                .loadForecast(location, Request.Units.SI, Request.Language.ENGLISH)
                .subscribe(loaded -> saved[0] = true);
        // Blocks until the forecast chain has emitted, so callers go on only once the location is
        // stored.
        await(() -> saved[0]);
    }

    private static String text(Activity screen, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
