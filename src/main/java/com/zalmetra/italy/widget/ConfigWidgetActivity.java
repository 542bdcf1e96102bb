/*
 * Configuration screen for a home-screen widget. It reads the stored widget location on a
 * background thread and shows the location's name. It also shows a preview built from that
 * location's current and hourly weather. The ready menu action draws the widget and returns
 * RESULT_OK. onCreate sets RESULT_CANCELED before anything else, so leaving the screen any other
 * way keeps the cancel result. The subscription flag from the base class decides which analytics
 * events are sent and whether the pro or the free layout is shown. Without a subscription, the
 * monthly subscription price is queried and shown. The location is loaded again in onResume, so a
 * choice made on the location screen shows on return.
 */
package com.zalmetra.italy.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.johnhiott.darkskyandroidlib.models.DataBlock;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.zalmetra.italy.ActivityStarter;
import com.zalmetra.italy.AppConstants;
import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.billing.BillingConstants;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.LogUtils;
import com.zalmetra.italy.utils.ViewUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
@OptionsMenu(R.menu.menu_config_widget)
public class ConfigWidgetActivity extends BaseActivity {
    public static final String TAG = LogUtils.makeLogTag(ConfigWidgetActivity.class);

    /**
     * These view fields are null until setContentView in onCreate runs. At that point the
     * generated subclass looks them up, so only init and later callbacks may use them.
     */
    @ViewById(R.id.widgetLocationName)
    protected TextView widgetLocationName;

    @ViewById(R.id.bg_screen)
    protected ImageView bgImage;

    @ViewById(R.id.locationName)
    protected TextView locationName;

    @ViewById(R.id.forecastText)
    protected TextView forecastText;

    @ViewById(R.id.forecastTemp)
    protected TextView forecastTemp;

    @ViewById(R.id.feelsLike)
    protected TextView feelsLike;

    @ViewById(R.id.pro_layout)
    protected LinearLayout proVersionLayout;

    @ViewById(R.id.free_layout)
    protected LinearLayout freeVersionLayout;

    @ViewById(R.id.pro_widget_layout)
    protected RelativeLayout proWidgetVersionLayout;

    @ViewById(R.id.free_widget_layout)
    protected LinearLayout freeWidgetVersionLayout;

    @ViewById(R.id.btn_try_pro)
    protected Button btnTryProVersion;

    @ViewById(R.id.text_trial)
    protected TextView monthPriceView;

    @OptionsMenuItem(R.id.action_ready)
    protected MenuItem readyMenuItem;

    @Bean
    protected SettingsFacade settingsFacade;

    /**
     * The subclass fills this from the intent extras before this class's onCreate body runs.
     * Without the extra it keeps the default 0, which equals
     * AppWidgetManager.INVALID_APPWIDGET_ID.
     */
    @Extra(AppWidgetManager.EXTRA_APPWIDGET_ID)
    protected int widgetID;

    @Extra("com.zalmetra.italy.SHOULD_START_BUY_PRO_VERSION")
    protected boolean shouldStartBuyProVersion;

    /**
     * True when the screen was opened from inside the app rather than by the widget host. It lets
     * the screen open without a widget id and hides the ready action.
     */
    @Extra("com.zalmetra.italy.IS_MANUAL_OPENED")
    protected boolean isManualOpened;

    /**
     * Result intent carrying the widget id. It is built in onCreate and returned again by
     * onActionReadyClicked with RESULT_OK.
     */
    private Intent resultValue;
    /**
     * Written on a background thread by loadWidgetLocationInBg and read on the UI thread by click
     * and menu handlers, hence volatile. It is null until the first load finishes.
     */
    private volatile Location currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only asks for the activity to close, so the rest of onCreate still runs after
        // it.
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID && !isManualOpened) {
            finish();
        }

        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        // Set before anything else, so Back, Up or a finish caused by a missing location all leave
        // RESULT_CANCELED for the host.
        setResult(RESULT_CANCELED, resultValue);

        // In the generated subclass this call also binds the views and runs init, so init has
        // finished before the location load starts on the next line.
        setContentView(R.layout.activity_widget_config);
        loadWidgetLocationInBg();
    }

    /**
     * Picks the analytics event from the state. A subscriber gets the settings-open event, a
     * manual open without a subscription gets OPEN_MENU, and a host launch without a subscription
     * gets OPEN_HOME_SCREEN.
     */
    @AfterViews
    protected void init() {
        if (isSubscriptionActive) {
            sendYandexEvent("WIDGET_SETTINGS_EVENTS", "{\"WIDGET_SETTINGS\":\"OPEN\"}");
        } else if (isManualOpened) {
            sendYandexEvent("GET_PRO_EVENTS", "{\"WIDGET\":\"OPEN_MENU\"}");
        } else {
            sendYandexEvent("GET_PRO_EVENTS", "{\"WIDGET\":\"OPEN_HOME_SCREEN\"}");
        }

        // The pro widget preview is shown and the free one hidden whatever the subscription state.
        proWidgetVersionLayout.setVisibility(View.VISIBLE);
        freeWidgetVersionLayout.setVisibility(View.GONE);
        setupToolbar();

        if (shouldStartBuyProVersion) {
            // The click is posted to the button's message queue, so the purchase flow starts after
            // onCreate returns. The listener it triggers is already set because the subclass binds
            // listeners before calling init.
            btnTryProVersion.post(() -> btnTryProVersion.performClick());
        }
    }

    /**
     * getSupportActionBar returns the toolbar's action bar only after setSupportActionBar; the Up
     * arrow it enables is handled by onSupportNavigateUp.
     */
    private void setupToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Click({R.id.location_layout})
    protected void onWidgetLocationClicked() {

        if (isSubscriptionActive) {
            sendYandexEvent("WIDGET_SETTINGS_EVENTS", "{\"WIDGET_LOCATION\":\"OPEN\"}");
        } else {
            sendYandexEvent("GET_PRO_EVENTS", "{\"WIDGET_WIDGET_LOCATION\":\"OPEN\"}");
        }

        // An empty name means the location screen opens with the first-in-list option rather than
        // a named place; it is also used while the widget location has not loaded yet.
        String openedLocation = settingsFacade.isFirstInListLocationWidget() || currentLocation == null
                ? "" : currentLocation.getName();
        ActivityStarter.startWidgetLocationsActivity(this, openedLocation);
    }

    @Click({R.id.layout_faq})
    public void onQuestion1Clicked() {
        sendYandexEvent("WIDGET_SETTINGS_EVENTS", "{\"WIDGET_SETTINGS\":\"HOW_TO_ADD\"}");
        // The two FAQ entries open the same screen and differ only in the pair of flags passed.
        ActivityStarter.startFAQActivity(this, true, false);
    }

    @Click({R.id.title_question2})
    public void onQuestion2Clicked() {
        sendYandexEvent("WIDGET_SETTINGS_EVENTS", "{\"WIDGET_SETTINGS\":\"HOW_TO_RESIZE\"}");
        ActivityStarter.startFAQActivity(this, false, true);
    }

    @Click({R.id.btn_try_pro})
    public void onTryProVersionClicked() {
        sendYandexEvent("GET_PRO_EVENTS", "{\"WIDGET\":\"TAP_1_MONTH\"}");
        // Sends the tap event, then hands tryBuyMonthSubs a payload of the same JSON form for the
        // purchase step.
        tryBuyMonthSubs("{\"WIDGET\":\"BUY_1_MONTH\"}");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // readyMenuItem is assigned by the subclass's onCreateOptionsMenu before it calls this
        // method. Ready is shown only when the host launched the screen, since a manual open has
        // no widget placement to confirm.
        readyMenuItem.setVisible(!isManualOpened);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The host keeps a new widget only with RESULT_OK, and sends it no first update while this
     * screen configures it, so the widget is drawn here.
     */
    @OptionsItem(R.id.action_ready)
    public void onActionReadyClicked() {
        // Draws with whatever location the last background load stored in currentLocation.
        updateWidget(currentLocation, widgetID);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routing Up through onBackPressed sends the same back event and closes with the cancel
        // result set in onCreate.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here makes a location picked on the location screen appear when this screen
        // resumes.
        loadWidgetLocationInBg();
    }

    @Background
    protected void loadWidgetLocationInBg() {
        currentLocation = settingsFacade.getWidgetLocation();

        updateLocationInUI(currentLocation);
    }

    @UiThread
    protected void updateLocationInUI(Location widgetLocation) {
        if (widgetLocation == null) {
            Toast.makeText(this, "There is not actual location for widget", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        widgetLocationName.setText(widgetLocation.getName());
        updatePreview(widgetLocation);
    }

    private void updatePreview(final Location widgetLocation) {
        DataPoint dataPoint = widgetLocation.getWeatherResponse().getCurrently();
        // Without a current data point the whole preview, hourly slots included, is left as it
        // was.
        if (dataPoint == null) {
            return;
        }

        // The icon string must be a key of BG_WIDGET_MAP. The Integer is unboxed by
        // setImageResource, so a missing key throws NullPointerException.
        Integer imgRes = AppConstants.BG_WIDGET_MAP.get(widgetLocation.getWeatherResponse().getCurrently().getIcon());
        bgImage.setImageResource(imgRes);

        locationName.setText(widgetLocation.getName());
        forecastText.setText(dataPoint.getSummary());
        forecastTemp.setText(ViewUtil.getRoundedValue(dataPoint.getTemperature()) + AppConstants.TEMPERATURE_UNIT);
        feelsLike.setText(getString(R.string.feels_like) + ViewUtil.getRoundedValue(dataPoint.getApparentTemperature()) + AppConstants.TEMPERATURE_UNIT);

        DataBlock dataBlock = widgetLocation.getWeatherResponse().getHourly();
        // With no hourly block, or fewer than four points, only the current-weather part of the
        // preview is filled.
        if (dataBlock != null) {
            String timeZone = widgetLocation.getWeatherResponse().getTimezone();
            List<DataPoint> pointList = dataBlock.getData();
            // The four hourly slots are filled from the first four hourly points, in order, when
            // there are four.
            if (pointList != null && pointList.size() > 3) {
                updateHourlyForecast(R.id.time1, R.id.image1, R.id.chance1, R.id.temp1, pointList.get(0), timeZone);
                updateHourlyForecast(R.id.time2, R.id.image2, R.id.chance2, R.id.temp2, pointList.get(1), timeZone);
                updateHourlyForecast(R.id.time3, R.id.image3, R.id.chance3, R.id.temp3, pointList.get(2), timeZone);
                updateHourlyForecast(R.id.time4, R.id.image4, R.id.chance4, R.id.temp4, pointList.get(3), timeZone);
            }
        }
    }

    /**
     * Fills one hourly slot: the hour formatted in the response's time zone, an icon from IC_MAP
     * (unboxed, so the icon must be a key), the chance of precipitation and the rounded
     * temperature.
     */
    private void updateHourlyForecast(@IdRes int timeId,
                                      @IdRes int iconId,
                                      @IdRes int chanceId,
                                      @IdRes int tempId,
                                      DataPoint dataPoint,
                                      String timeZone) {
        TextView time = findViewById(timeId);
        String hour = ViewUtil.getFormattedTime(dataPoint.getTime(), timeZone);
        time.setText(hour);

        ImageView icon = findViewById(iconId);
        icon.setImageResource(AppConstants.IC_MAP.get(dataPoint.getIcon()));

        TextView chance = findViewById(chanceId);
        // The probability is shown only when an intensity is present and not equal to "0".
        // Otherwise the slot shows "0%" without reading the probability.
        chance.setText((dataPoint.getPrecipIntensity() != null && !dataPoint.getPrecipIntensity().equals("0")) ?
                ViewUtil.getPercentValue(dataPoint.getPrecipProbability()) : "0%");

        TextView temperature = findViewById(tempId);
        temperature.setText(ViewUtil.getRoundedValue(dataPoint.getTemperature()) + AppConstants.TEMPERATURE_UNIT);
    }

    @Override
    public void onPurchaseUpdated() {
        if (proVersionLayout.getVisibility() == View.VISIBLE && !isSubscriptionActive
                || proVersionLayout.getVisibility() == View.GONE && isSubscriptionActive) {
            updateWidget(settingsFacade.getWidgetLocation(), settingsFacade.getAppWidgetId());
        }

        proVersionLayout.setVisibility(isSubscriptionActive ? View.VISIBLE : View.GONE);
        freeVersionLayout.setVisibility(isSubscriptionActive ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBillingSetupFinished() {
        // The monthly price is fetched only when no subscription is active.
        if (!isSubscriptionActive) {
            querySkuDetails();
        }
    }

    private void querySkuDetails() {
        long time = System.currentTimeMillis();
        Log.d(TAG, "querySkuDetails() got subscriptions and inApp SKU details lists for: "
                + (System.currentTimeMillis() - time) + "ms");

        // Queries the subscription SKUs through the base class. The callback logs a failed
        // response code, ignores an empty or null list, and otherwise scans every SKU returned.
        addSkuRows(BillingConstants.getSkuList("subs"), "subs",
                (responseCode, skuDetailsList) -> {
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        Log.w(TAG, "Unsuccessful query for type: " + "subs" + ". Error code: " + responseCode);
                    } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        // If the list is non-null and its size is zero, that means there aren't any product SKUs
                        // available for purchase.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            switch (sku) {
                                // Only the monthly trial SKU updates the screen; the twelve-month
                                // SKU is matched and ignored.
                                case "3dtrial.1month":
                                    updateMonthlyPrice(skuDetails.getPrice());
                                    break;
                                case "12months":
                                    break;
                            }
                        }
                    }
                });
    }

    private void updateMonthlyPrice(String price) {
        // The store's formatted price string fills the placeholder of the pro_button2_lower_text
        // format resource.
        monthPriceView.setText(String.format(this.getString(R.string.pro_button2_lower_text), price));
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first; the analytics event is sent after it.
        super.onBackPressed();
        if (isSubscriptionActive) {
            sendYandexEvent("WIDGET_SETTINGS_EVENTS", "{\"WIDGET_SETTINGS\":\"BACK\"}");
        } else {
            sendYandexEvent("GET_PRO_EVENTS", "{\"WIDGET\":\"BACK\"}");
        }
    }
}
