/*
 * Hosts the screen where the user picks which saved location a home-screen widget shows. onCreate
 * sets the layout and toolbar, then adds a WidgetLocationsFragment to the content frame only if
 * the frame is empty. The fragment calls back through its Listener interface, and this activity
 * passes those calls on to its base class. When another activity returns a result for request code
 * 1, the activity may turn off the first-in-list setting and asks the fragment to reload and
 * update the widget. Leaving the screen sends one event whose payload depends on the subscription
 * state and the first-in-list setting.
 */
package com.zalmetra.italy.widget.locations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.ActivityUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class WidgetLocationsActivity extends BaseActivity implements WidgetLocationsFragment.Listener {

    public static final String TAG = WidgetLocationsActivity.class.getSimpleName();

    @Bean
    protected SettingsFacade settingsFacade;

    /**
     * Read from the launching intent under the same key the fragment argument uses; it names the
     * row shown as checked and is replaced in onActivityResult.
     */
    @Extra("com.zalmetra.italy.LOCATION_NAME")
    protected String locationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);

        setupToolbar();

        // After recreation the fragment manager restores the earlier fragment into contentFrame,
        // so adding one unconditionally would stack a second copy.
        if (getWidgetLocationFragment() == null) {
            Fragment fragment = WidgetLocationsFragment_.newInstance(locationName);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar goes through onBackPressed, so the exit event below is sent on both
        // paths.
        onBackPressed();
        return true;
    }

    /**
     * Exposes the base class's subscription flag so the fragment can choose which event family to
     * send.
     */
    public boolean isSubscriptionActive() {
        return isSubscriptionActive;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                locationName = data.getStringExtra("com.zalmetra.italy.LOCATION_NAME");
                // A null or empty name keeps the first-in-list setting; a non-empty name means a
                // specific location was chosen, so the setting is switched off before the fragment
                // reloads.
                if (!TextUtils.isEmpty(locationName)) {
                    settingsFacade.setFirstInListLocationWidget(false);
                }
                WidgetLocationsFragment fragment = getWidgetLocationFragment();
                if (fragment != null) {
                    fragment.updateLocationsAndWidget(locationName);
                }
            }
        }
    }

    private WidgetLocationsFragment getWidgetLocationFragment() {
        return (WidgetLocationsFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    @Override
    public void updateWidget(Location location, int appWidgetId) {
        super.updateWidget(location, appWidgetId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed and reads the setting as the user left it: with a
        // subscription and first-in-list on, the payload is CHOOSE_FIRST_ON_THE_LIST under
        // WIDGET_SETTINGS_EVENTS.
        if (isSubscriptionActive) {
            sendYandexEvent("WIDGET_SETTINGS_EVENTS", settingsFacade.isFirstInListLocationWidget() ?
                    "{\"WIDGET_LOCATION\":\"CHOOSE_FIRST_ON_THE_LIST\"}" : "{\"WIDGET_LOCATION\":\"CHOOSE_ANY_LOCATION\"}");
        } else {
            sendYandexEvent("GET_PRO_EVENTS", settingsFacade.isFirstInListLocationWidget() ?
                    "{\"WIDGET_WIDGET_LOCATION\":\"CHOOSE_FIRST_ON_THE_LIST\"}" : "{\"WIDGET_WIDGET_LOCATION\":\"CHOOSE_ANY_LOCATION\"}");
        }
    }

    /**
     * Billing callbacks from the base class need no work on this screen.
     */
    @Override
    public void onBillingSetupFinished() {}

    @Override
    public void onPurchaseUpdated() {}
}
