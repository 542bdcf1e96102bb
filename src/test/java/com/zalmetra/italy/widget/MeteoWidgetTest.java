/*
 * Checks the home-screen widget provider under Robolectric's widget manager. Each test places a
 * widget and waits with await until the asynchronous draw lands. It then reads the drawn views,
 * the widget id stored in settings and the scheduled alarms. saveLocation stores one location
 * without a forecast, so a paid draw has to load it first. A purchase added to
 * BillingClient.OWNED_PURCHASES before a draw switches the widget to the Pro layout.
 */
package com.zalmetra.italy.widget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalmetra.italy.R;
import com.zalmetra.italy.StandIns;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;

import static com.zalmetra.italy.StandIns.await;
import static com.zalmetra.italy.StandIns.settingsFacade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeteoWidgetTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * The application context; both the widget manager and the alarm service are taken from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private SettingsFacade settings;

    /** A saved location without a forecast yet, so a paid widget has to load it. */
    @Before
    public void saveLocation() {
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        settings = settingsFacade();
        Location roma = new Location(41.9, 12.5);
        roma.setName("Roma");
        // Only Roma is saved, with no forecast attached.
        settings.saveLocations(Collections.singletonList(roma));
    }

    @Test
    public void unpaidWidgetDrawsFreeLayoutWhoseButtonOpensBuyingInConfiguration() throws Exception {
        int id = widgets.createWidget(MeteoWidget_.class, R.layout.widget);
        View widget = widgets.getViewFor(id);
        await(() -> widget.findViewById(R.id.free_widget_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, widget.findViewById(R.id.pro_widget_layout).getVisibility());
        // Placing the widget stores its id in settings.
        assertEquals(id, settings.getAppWidgetId());

        widget.findViewById(R.id.toProVersion).performClick();
        Intent config = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConfigWidgetActivity_.class.getName(), config.getComponent().getClassName());
        // The buy button opens the configuration screen for this widget's id, asking it to start
        // buying.
        assertTrue(config.getBooleanExtra("com.zalmetra.italy.SHOULD_START_BUY_PRO_VERSION", false));
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void paidWidgetLoadsStaleForecastAndDrawsItWithFourHours() throws Exception {
        BillingClient.OWNED_PURCHASES.add(new Purchase("{\"productId\":\"12months\"}", ""));
        View widget = widgets.getViewFor(widgets.createWidget(MeteoWidget_.class, R.layout.widget));
        // The name appears only after the paid draw has loaded the forecast.
        await(() -> text(widget, R.id.locationName).equals("Roma"));

        assertEquals(View.VISIBLE, widget.findViewById(R.id.pro_widget_layout).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.free_widget_layout).getVisibility());
        // The loaded forecast is written back to the stored widget location.
        assertTrue(settings.getWidgetLocation().getWeatherResponse() != null);
        assertTrue(text(widget, R.id.forecastTemp).endsWith("°"));
        for (int time : new int[]{R.id.time1, R.id.time2, R.id.time3, R.id.time4}) {
            assertFalse(text(widget, time).isEmpty());
        }
    }

    @Test
    public void placedWidgetGetsHourlyAlarmThatRedrawsStoredWidgetUntilDisabled() throws Exception {
        int id = widgets.createWidget(MeteoWidget_.class, R.layout.widget);
        View widget = widgets.getViewFor(id);
        await(() -> widget.findViewById(R.id.free_widget_layout).getVisibility() == View.VISIBLE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The widget redraws every hour: 60 * 60 * 1000 = 3,600,000 ms.
        assertEquals(60 * 60 * 1000, alarm.getIntervalMs());

        // A trial purchase is added between the first draw and the alarm. The name then appearing
        // shows that the alarm redrew the stored widget as paid.
        BillingClient.OWNED_PURCHASES.add(new Purchase("{\"productId\":\"3dtrial.1month\"}", ""));
        alarms.fireAlarm(alarm);
        await(() -> text(widget, R.id.locationName).equals("Roma"));

        MeteoWidget_ provider = new MeteoWidget_();
        // Calls the provider directly with the broadcasts the system sends when a widget is
        // removed and when the last one goes.
        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Deleting the widget resets the stored id to 0.
        assertEquals(0, settings.getAppWidgetId());
        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Disabling cancels the hourly alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
