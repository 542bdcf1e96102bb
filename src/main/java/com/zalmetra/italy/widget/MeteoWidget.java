/*
 * Home-screen weather widget provider that shows current conditions and four hourly forecasts to
 * subscribers, and an upgrade prompt to everyone else. Enabling the widget schedules an hourly
 * broadcast near the top of each hour, and disabling it cancels that alarm using the request code
 * saved in settings. Each refresh, from the system's onUpdate or from that broadcast, connects to
 * the billing service and checks subscription purchases. It then reads the widget location from
 * settings and either reloads the forecast over the network or redraws from stored data. Settings
 * keep the single tracked widget id, the alarm code and the location, so every receiver instance
 * sees them.
 */
package com.zalmetra.italy.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.johnhiott.darkskyandroidlib.models.DataBlock;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.AppConstants;
import com.zalmetra.italy.Injection;
import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.data.LocationRepository;
import com.zalmetra.italy.network.NetworkUtil;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.settings.SettingsFacade_;
import com.zalmetra.italy.utils.LocationUtil;
import com.zalmetra.italy.utils.LogUtils;
import com.zalmetra.italy.utils.ViewUtil;
import com.zalmetra.italy.utils.schedulers.BaseSchedulerProvider;
import com.zalmetra.italy.weather.ForecastActivity_;
import com.yandex.metrica.YandexMetrica;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.EReceiver;

import static com.zalmetra.italy.AppConstants.IC_MAP;
import static com.zalmetra.italy.AppConstants.TEMPERATURE_UNIT;
import static com.zalmetra.italy.utils.LocationUtil.isForecastShouldUpdate;
import static com.zalmetra.italy.utils.LogUtils.LOGD;
import static com.zalmetra.italy.utils.LogUtils.LOGE;

/**
 * Intents in this class name the MeteoWidget_ subclass instead of this class.
 */
@EReceiver
public class MeteoWidget extends AppWidgetProvider {

    /**
     * Log tag for every log call in this class.
     */
    public static final String TAG = LogUtils.makeLogTag(MeteoWidget.class);

    /**
     * Custom action of the hourly alarm broadcast; onReceive matches it to trigger a refresh, and
     * onDisabled must use the same action so the cancelled PendingIntent equals the scheduled one.
     */
    public static String ACTION_AUTO_UPDATE_WIDGET = "ACTION_AUTO_UPDATE_WIDGET";
    /**
     * Base of the random alarm request code drawn in generateRequestCode.
     */
    private static final int REQUEST_CODE = 1000;

    @NonNull
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    @NonNull
    private final BaseSchedulerProvider mSchedulerProvider = Injection.provideSchedulerProvider();

    /**
     * Replaced by a new client on every refresh, and set to null after the connection ends once
     * purchases are checked.
     */
    private BillingClient mBillingClient;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LOGD(TAG, "onEnabled");

        Intent intent = new Intent(context, MeteoWidget_.class);
        intent.setAction(ACTION_AUTO_UPDATE_WIDGET);
        // Random code in the range 1000 to 1099, stored so that onDisabled, maybe in a later
        // process, can rebuild an equal PendingIntent; cancel only matches an equal request code
        // plus intent.
        int requestCode = generateRequestCode();
        SettingsFacade_.getInstance_(context).setWidgetAlarmRequestCode(requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // Only the minute field is used, so the first alarm lands within the current minute of the
        // next hour, not on its exact start.
        int minutes = calendar.get(Calendar.MINUTE);

        // Delay to the next hour boundary; at 14:20 minutes is 20, giving (60-20)*60*1000 =
        // 2,400,000 ms, about 40 minutes; at minute 0 it is a full hour, and the largest value,
        // 3,600,000, fits in an int.
        long triggerInterval = (60 - minutes) * 60 * 1000;
        long triggerTimeMills = System.currentTimeMillis() + triggerInterval;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms do not wake the device, so a due alarm is delivered when the device next
        // wakes; later alarms repeat hourly from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC, triggerTimeMills, AlarmManager.INTERVAL_HOUR, pendingIntent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LOGE(TAG, "---------------onUpdate " + Arrays.toString(appWidgetIds));

        SettingsFacade settings = SettingsFacade_.getInstance_(context);
        for (int widgetId : appWidgetIds) {
            // Only one widget id is tracked; the first id seen while none is stored becomes the
            // one the hourly alarm refreshes, and later ids are still drawn now but not stored.
            int storedAppWidgetId = settings.getAppWidgetId();
            if (storedAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                settings.setAppWidgetId(widgetId);
            }
            // Each id gets its own billing check and redraw.
            checkSubscriptionsAndWidgetUpdate(context, widgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        LOGD(TAG, "onDeleted " + Arrays.toString(appWidgetIds));
        SettingsFacade settings = SettingsFacade_.getInstance_(context);
        int storedAppWidgetId = settings.getAppWidgetId();
        for (int widgetId : appWidgetIds) {
            // Resets the tracked id only when the removed widget is the tracked one, so the next
            // onUpdate can store a new id.
            if (storedAppWidgetId == widgetId) {
                settings.setAppWidgetId(AppWidgetManager.INVALID_APPWIDGET_ID);
            }
        }
    }


    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LOGD(TAG, "onDisabled");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MeteoWidget_.class);
        intent.setAction(ACTION_AUTO_UPDATE_WIDGET);
        // Rebuilding the PendingIntent with the stored code and the same action and component is
        // what lets cancel find the alarm set in onEnabled.
        int requestCode = SettingsFacade_.getInstance_(context).getWidgetAlarmRequestCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        mDisposable.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled; only the custom action is handled here.
        super.onReceive(context, intent);
        LOGE(TAG, "OnReceive - " + intent.getAction());

        final String action = intent.getAction();
        if (ACTION_AUTO_UPDATE_WIDGET.equals(action)) {
            LOGE(TAG, "--------Start for update");
            SettingsFacade settings = SettingsFacade_.getInstance_(context);
            int storedAppWidgetId = settings.getAppWidgetId();
            // The alarm refreshes only the stored widget id, which may be INVALID_APPWIDGET_ID
            // after onDeleted cleared it.
            checkSubscriptionsAndWidgetUpdate(context, storedAppWidgetId);
        }
    }

    /**
     * Builds the whole widget view for one id and pushes it; if isShouldShowWidget is true it
     * draws the forecast layout, otherwise it draws the upgrade layout that opens the
     * configuration screen.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, Location location, int appWidgetId, boolean isShouldShowWidget) {
        LOGD(TAG, "updateWidget " + appWidgetId);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
        // getDimension returns pixels, truncated here to int, so every size below is applied with
        // COMPLEX_UNIT_PX; devices whose maker string contains the checked value get their own
        // dimension set.
        int TEXT_SIZE_XSMALL = (int) (Build.MANUFACTURER.contains("samsung")
                ? context.getResources().getDimension(R.dimen.widget_text_size_xsmall_samsung)
                : context.getResources().getDimension(R.dimen.widget_text_size_xsmall));

        int TEXT_SIZE_SMALL = (int) (Build.MANUFACTURER.contains("samsung")
                ? context.getResources().getDimension(R.dimen.widget_text_size_small_samsung)
                : context.getResources().getDimension(R.dimen.widget_text_size_small));

        int TEXT_SIZE_MEDIUM = (int) (Build.MANUFACTURER.contains("samsung")
                ? context.getResources().getDimension(R.dimen.widget_text_size_medium_samsung)
                : context.getResources().getDimension(R.dimen.widget_text_size_medium));

        int TEXT_SIZE_XMEDIUM = (int) (Build.MANUFACTURER.contains("samsung")
                ? context.getResources().getDimension(R.dimen.widget_text_size_xmedium_samsung)
                : context.getResources().getDimension(R.dimen.widget_text_size_xmedium));

        int TEXT_SIZE_LARGE = (int) (Build.MANUFACTURER.contains("samsung")
                ? context.getResources().getDimension(R.dimen.widget_text_size_large_samsung)
                : context.getResources().getDimension(R.dimen.widget_text_size_large));


        if (isShouldShowWidget) {
            rv.setViewVisibility(R.id.pro_widget_layout, View.VISIBLE);
            rv.setViewVisibility(R.id.free_widget_layout, View.GONE);

            DataPoint currentForecast = location.getWeatherResponse().getCurrently();
            // With no current data the forecast layout stays visible but none of its text, image
            // or click handler is set.
            if (currentForecast != null) {
                rv.setImageViewResource(R.id.bg_screen, AppConstants.BG_WIDGET_MAP.get(location.getWeatherResponse().getCurrently().getIcon()));
                rv.setTextViewText(R.id.locationName, location.getName());
                rv.setTextViewTextSize(R.id.locationName, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_MEDIUM);

                rv.setTextViewText(R.id.forecastText, currentForecast.getSummary());
                rv.setTextViewTextSize(R.id.forecastText, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_SMALL);

                String tempRounded = ViewUtil.getRoundedValue(currentForecast.getTemperature());
                rv.setTextViewText(R.id.forecastTemp, tempRounded + TEMPERATURE_UNIT);
                rv.setTextViewTextSize(R.id.forecastTemp, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_LARGE);

                String feelsLike = context.getString(R.string.feels_like) + ViewUtil.getRoundedValue(currentForecast.getApparentTemperature()) + TEMPERATURE_UNIT;
                rv.setTextViewText(R.id.feelsLike, feelsLike);
                rv.setTextViewTextSize(R.id.feelsLike, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_XSMALL);

                DataBlock hourlyForecasts = location.getWeatherResponse().getHourly();

                if (hourlyForecasts != null) {
                    String timezone = location.getWeatherResponse().getTimezone();
                    List<DataPoint> forecasts = hourlyForecasts.getData();
                    // The hourly row needs at least four entries and shows only the first four;
                    // with fewer, the row is left as is.
                    if (forecasts != null && forecasts.size() > 3) {
                        updateHourlyForecast(rv, R.id.time1, R.id.image1, R.id.chance1, R.id.temp1, forecasts.get(0), timezone, TEXT_SIZE_MEDIUM);
                        updateHourlyForecast(rv, R.id.time2, R.id.image2, R.id.chance2, R.id.temp2, forecasts.get(1), timezone, TEXT_SIZE_MEDIUM);
                        updateHourlyForecast(rv, R.id.time3, R.id.image3, R.id.chance3, R.id.temp3, forecasts.get(2), timezone, TEXT_SIZE_MEDIUM);
                        updateHourlyForecast(rv, R.id.time4, R.id.image4, R.id.chance4, R.id.temp4, forecasts.get(3), timezone, TEXT_SIZE_MEDIUM);
                    }
                }

                Intent intent = new Intent(context, ForecastActivity_.class);
                intent.putExtra("com.zalmetra.italy.LOCATION_NAME", location.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The widget id is the request code, so each widget keeps its own PendingIntent,
                // and FLAG_UPDATE_CURRENT replaces the location extra on later updates.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.container, pendingIntent);
            }
        } else {
            rv.setViewVisibility(R.id.pro_widget_layout, View.GONE);
            rv.setViewVisibility(R.id.free_widget_layout, View.VISIBLE);

            rv.setTextViewTextSize(R.id.title_free_version, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_XMEDIUM);

            rv.setTextViewTextSize(R.id.text1, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_SMALL);
            rv.setTextViewTextSize(R.id.text2, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_SMALL);
            rv.setTextViewTextSize(R.id.text3, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_SMALL);

            // The upgrade button opens the configuration screen with flags asking it to start the
            // purchase flow.
            Intent intent = new Intent(context, ConfigWidgetActivity_.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("com.zalmetra.italy.SHOULD_START_BUY_PRO_VERSION", true);
            intent.putExtra("com.zalmetra.italy.IS_MANUAL_OPENED", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.toProVersion, pendingIntent);
            rv.setTextViewTextSize(R.id.toProVersion, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_MEDIUM);
        }

        // Sends the finished view; nothing shows on the home screen until this call.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * Fills one hourly slot: formatted time in the forecast's timezone, icon, precipitation chance
     * and rounded temperature, all at the given pixel size.
     */
    private static void updateHourlyForecast(RemoteViews rv, int timeId, int imageId, int chanceId, int tempId, DataPoint forecast, String timezone, int TEXT_SIZE_MEDIUM) {
        rv.setTextViewText(timeId, ViewUtil.getFormattedTime(forecast.getTime(), timezone));
        rv.setTextViewTextSize(timeId, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_MEDIUM);
        rv.setImageViewResource(imageId, IC_MAP.get(forecast.getIcon()));
        // The chance percentage is shown only when a precipitation intensity exists and is not the
        // string "0"; otherwise the slot reads "0%".
        rv.setTextViewText(chanceId, forecast.getPrecipIntensity() != null && !forecast.getPrecipIntensity().equals("0") ? ViewUtil.getPercentValue(forecast.getPrecipProbability()) : "0%");
        rv.setTextViewTextSize(chanceId, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_MEDIUM);
        rv.setTextViewText(tempId, ViewUtil.getRoundedValue(forecast.getTemperature()) + TEMPERATURE_UNIT);
        rv.setTextViewTextSize(tempId, TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_MEDIUM);
    }

    private void checkSubscriptionsAndWidgetUpdate(Context context, int appWidgetId) {
        // The purchases-updated listener does nothing; the subscription state is read once through
        // queryPurchases after setup.
        mBillingClient = BillingClient.newBuilder(context).setListener((responseCode, purchases) -> {
        }).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                // Stays false when setup fails or no purchase matches, which makes the widget draw
                // the upgrade layout.
                boolean isSubscribed = false;
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            // Any purchase with one of these two SKUs counts as a subscription;
                            // other SKUs leave the flag unchanged.
                            switch (purchase.getSku()) {
                                case "3dtrial.1month":
                                    isSubscribed = true;
                                    break;
                                case "12months":
                                    isSubscribed = true;
                                    break;
                            }
                        }
                    } else {
                        LOGE(TAG, "List purchases is null");
                    }
                }
                SettingsFacade settings = SettingsFacade_.getInstance_(context);
                Location location = settings.getWidgetLocation();
                // Without a saved widget location nothing is drawn, not even the upgrade layout.
                if (location != null) {
                    checkUpdateForecastAndWidget(context, location, appWidgetId, isSubscribed);
                }

                // Ends the connection after the check so each refresh opens and closes its own
                // client.
                if (mBillingClient != null && mBillingClient.isReady()) {
                    mBillingClient.endConnection();
                    mBillingClient = null;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LOGD("TAG", "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * A network reload happens only when connected, subscribed, and isForecastShouldUpdate says
     * the stored forecast is due; every other case redraws from the stored location at once, so
     * unsubscribed widgets never touch the network.
     */
    private void checkUpdateForecastAndWidget(Context context, Location location, int appWidgetId, boolean isShouldShowWidget) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (NetworkUtil.isNetworkConnected(context) && isShouldShowWidget) {
            if (isForecastShouldUpdate(location)) {
                loadForecastLocation(context, location, appWidgetManager, appWidgetId, isShouldShowWidget);
            } else {
                updateWidget(context, appWidgetManager, location, appWidgetId, isShouldShowWidget);
            }
        } else {
            updateWidget(context, appWidgetManager, location, appWidgetId, isShouldShowWidget);
        }

    }

    /**
     * Loads a fresh forecast in the chosen units and current language on the io scheduler and
     * redraws on the ui scheduler.
     */
    private void loadForecastLocation(Context context, Location location, AppWidgetManager appWidgetManager, int appWidgetId, boolean isShouldShowWidget) {
        LocationRepository locationRepository = Injection.provideLocationRepository(context);
        Request.Units weatherUnit = SettingsFacade_.getInstance_(context).getWeatherUnit();
        Request.Language weatherLanguage = LocationUtil.getCurrentLanguage();
        // Disposes any earlier load so only the latest one can redraw the widget.
        mDisposable.clear();
        mDisposable.add(locationRepository.loadForecast(location, weatherUnit, weatherLanguage)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        forecastedLocation -> {
                            // The analytics event is sent only when the user has enabled analytics
                            // in settings.
                            if (SettingsFacade_.getInstance_(context).isAnalyticsEnabled()) {
                                YandexMetrica.reportEvent("WIDGET_HOME_SCREEN_EVENTS", "{\"WIDGET_HOME_SCREEN\":\"DATA_UPDATE_PRO\"}");
                            }

                            // The widget is redrawn only when the loaded result carries a weather
                            // response.
                            if (forecastedLocation != null && forecastedLocation.getWeatherResponse() != null) {
                                updateWidget(context, appWidgetManager, location, appWidgetId, isShouldShowWidget);
                            }

                        },
                        throwable -> {
                            // Errors are only logged; the widget keeps its previous view.
                            LogUtils.LOGE(TAG, throwable.getMessage());
                        },
                        () -> LogUtils.LOGD(TAG, "onComplete load forecast for location")));
    }

    /**
     * Draws a request code in the range 1000 to 1099; onEnabled stores it for later cancellation.
     */
    private int generateRequestCode() {
        Random generator = new Random();
        return REQUEST_CODE + generator.nextInt(100);
    }
}
