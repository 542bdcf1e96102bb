/*
 * Shows the subscription offer screen and reports how the user reacts to it. Once the views and
 * the opening-source extra are injected, init() sends analytics keyed by that extra and tints the
 * point icons on older Android releases. After the billing client finishes setup, the screen
 * queries subscription details and writes the returned prices into the two price views. Both
 * purchase buttons pass the same extra to the base class buy methods. A purchase update that
 * leaves an active subscription refreshes the stored widget and closes the screen.
 */
package com.zalmetra.italy.pro;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.zalmetra.italy.ActivityStarter;
import com.zalmetra.italy.R;
import com.zalmetra.italy.base.BaseActivity;
import com.zalmetra.italy.billing.BillingConstants;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pro)
public class ProActivity extends BaseActivity {

    public static final String TAG = LogUtils.makeLogTag(ProActivity.class);

    @ViewById(R.id.price)
    protected TextView yearlyPriceView;
    @ViewById(R.id.text_trial)
    protected TextView monthPriceView;
    @ViewById(R.id.point1)
    protected TextView point1View;
    @ViewById(R.id.point2)
    protected TextView point2View;
    @ViewById(R.id.point3)
    protected TextView point3View;
    @ViewById(R.id.description)
    protected TextView descriptionPrivacy;

    /**
     * Names the screen that opened this one. init(), both buy handlers and onBackPressed() read
     * it, and it must be non-null there, because a switch or equals on a null String throws
     * NullPointerException.
     */
    @Extra("com.zalmetra.italy.OPENED_FROM")
    protected String eventAnalytics;

    @Bean
    protected SettingsFacade settingsFacade;

    /**
     * Runs once the views are bound, so the point views used by the icon update below are
     * available.
     */
    @AfterViews
    protected void init() {
        sendCurrentScreen(ProActivity.this, "PRO_VERSION_SCREEN", getClass().getSimpleName());
        sendEvent("GETPRO_Show", eventAnalytics);
        // Only these four exact values send the second event; any other value sends just the two
        // events above.
        switch (eventAnalytics) {
            case "RemoveAds":
                sendYandexEvent("GET_PRO_EVENTS", "{\"MAIN_FULLSCREEN_BANNER_SHOW\":\"REMOVE_ADS\"}");
                break;
            case "Foreground":
                sendYandexEvent("GET_PRO_EVENTS", "{\"MAIN_FULLSCREEN_BANNER_SHOW\":\"FOREGROUND\"}");
                break;
            case "AddLocations":
                sendYandexEvent("GET_PRO_EVENTS", "{\"MAIN_FULLSCREEN_BANNER_SHOW\":\"ADD_LOCATIONS\"}");
                break;
            case "AfterPrivacy":
                sendYandexEvent("GET_PRO_EVENTS", "{\"MAIN_FULLSCREEN_BANNER_SHOW\":\"ONBOARDING\"}");
                break;
        }
        // Below API 23 the check icon is wrapped and tinted in code with SRC_IN, so it keeps only
        // its shape and takes pro_point_color; all three point views share one Drawable instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Drawable dr = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_check));
            DrawableCompat.setTint(dr, ContextCompat.getColor(this, R.color.pro_point_color));
            DrawableCompat.setTintMode(dr, PorterDuff.Mode.SRC_IN);
            point1View.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
            point2View.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
            point3View.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        }
    }

    @Click(R.id.close)
    protected void onCloseBtnClicked() {
        sendEvent("GETPRO_Close");
        sendYandexEvent("GET_PRO_EVENTS", "{\"MAIN_FULLSCREEN_BANNER\":\"CLOSE\"}");
        // Closing goes through onBackPressed(), so the AfterPrivacy follow-up there also applies
        // to the close button.
        onBackPressed();
    }

    @Click(R.id.btnMonth)
    protected void onMonthBuyBtnClicked() {
        sendEvent("GETPRO_Tap1Month");
        sendYandexEvent("GET_PRO_EVENTS", "{\"MAIN_FULLSCREEN_BANNER\":\"TAP_1_MONTH\"}");
        // The opening source travels with the purchase request to the base class.
        tryBuyMonthSubs(eventAnalytics);
    }

    @Click(R.id.year_subscription)
    protected void onYearBuyBtnClicked() {
        sendEvent("GETPRO_Tap12Months");
        sendYandexEvent("GET_PRO_EVENTS", "{\"MAIN_FULLSCREEN_BANNER\":\"TAP_12_MONTHS\"}");
        tryBuyYearSubs(eventAnalytics);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A screen opened from "AfterPrivacy" also starts the forecast activity after finishing
        // itself; other sources just return to the previous screen.
        if (eventAnalytics.equals("AfterPrivacy")) {
            ActivityStarter.startForecastActivity(ProActivity.this);
        }
    }

    @Override
    public void onPurchaseUpdated() {
        // isSubscriptionActive belongs to the base class; when it is false nothing happens and the
        // screen stays open.
        if (isSubscriptionActive) {
            // The widget is redrawn with the stored location and id before the screen closes.
            updateWidget(settingsFacade.getWidgetLocation(), settingsFacade.getAppWidgetId());
            finish();
        }
    }

    @Override
    public void onBillingSetupFinished() {
        // Prices are requested only after billing setup has completed.
        querySkuDetails();
    }

    /**
     * Queries subscription SKU details and shows their prices.
     */
    private void querySkuDetails() {
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "querySkuDetails() got subscriptions and inApp SKU details lists for: " + (System.currentTimeMillis() - startTime)
                + "ms");
        // Query for subscriptions.
        addSkuRows(BillingConstants.getSkuList("subs"), "subs",
                (responseCode, skuDetailsList) -> {
                    // A failed response is only logged, so the price views keep their layout text.
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        Log.w(TAG, "Unsuccessful query for type: subs"
                                + ". Error code: " + responseCode);
                    } else if (skuDetailsList != null
                            && skuDetailsList.size() > 0) {
                        // SKUs are matched by exact id. Any other id is ignored, and a null or
                        // empty list changes nothing. Example: a "12months" entry priced "€9.99"
                        // puts "€9.99" into the yearly view as is.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            switch (skuDetails.getSku()) {
                                case "3dtrial.1month":
                                    updateMonthlyPrice(skuDetails.getPrice());
                                    break;
                                case "12months":
                                    updateYearlyPrice(skuDetails.getPrice());
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * The store price fills the format specifier of pro_button2_lower_text, unlike the yearly
     * view, which shows the bare price.
     */
    private void updateMonthlyPrice(String plainPrice) {
        monthPriceView.setText(String.format(getString(R.string.pro_button2_lower_text), plainPrice));
    }

    private void updateYearlyPrice(String plainPrice) {
        yearlyPriceView.setText(plainPrice);
    }
}
