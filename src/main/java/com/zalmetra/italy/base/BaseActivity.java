/*
 * Shared base for the app's activities, owning in-app subscription state, analytics calls and a
 * few window helpers. onCreate builds a BillingManager with this activity as its listener, and
 * onResume asks it to re-query purchases. The manager's callbacks arrive in
 * onBillingClientSetupFinished and onPurchasesUpdated, which forward to the abstract
 * onBillingSetupFinished and onPurchaseUpdated that subclasses implement. onPurchasesUpdated sets
 * isSubscriptionActive, which decides whether ads are shown and is passed on to widget updates.
 * Every analytics call is skipped when the stored settings have analytics turned off.
 */
package com.zalmetra.italy.base;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmetra.italy.billing.BillingManager;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.privacy.PrivacyPolicyActivity;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.settings.SettingsFacade_;
import com.zalmetra.italy.utils.LogUtils;
import com.zalmetra.italy.widget.MeteoWidget;
import com.yandex.metrica.YandexMetrica;

import java.util.List;

import org.androidannotations.annotations.EActivity;

@EActivity
public abstract class BaseActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener {

    public static final String TAG = LogUtils.makeLogTag(BaseActivity.class);


    /**
     * Set only in onPurchasesUpdated: an empty purchase list clears it, and either known SKU sets
     * it. A non-empty list holding neither SKU leaves it unchanged.
     */
    protected boolean isSubscriptionActive;
    private BillingManager mBillingManager;

    protected AlertDialog dialogRequestPermission;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set by tryBuyMonthSubs or tryBuyYearSubs before the purchase flow starts, so
     * onPurchasesUpdated can tell which plan was requested and send its analytics. eventAnalitycs
     * carries the caller's event label.
     */
    private boolean requestMonthSubsciption;
    private boolean requestYearSubscription;
    private String eventAnalitycs;

    private SettingsFacade settingsFacade;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBillingManager = new BillingManager(this, this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Collection is switched on for every activity except the privacy policy screen, where it
        // is left as it was.
        if (!(this instanceof PrivacyPolicyActivity)) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
        settingsFacade = SettingsFacade_.getInstance_(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBillingManager != null) {
            // Runs on each return to the foreground, so the subscription state is refreshed after
            // the user leaves and comes back.
            mBillingManager.queryPurchases();
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        onBillingSetupFinished();
    }

    @Override
    public void onConsumeFinished(String token, int result) {

    }


    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (purchases.size() == 0) {
            isSubscriptionActive = false;
        }
        for (Purchase purchase : purchases) {
            // Only the monthly and yearly SKUs are recognised; any other SKU falls through the
            // switch without effect.
            switch (purchase.getSku()) {
                case "3dtrial.1month":
                    if (requestMonthSubsciption) {
                        sendEvent(this.eventAnalitycs, "GETPRO_Buy1Month");
                        // A monthly purchase started from the widget forwards its own label to
                        // Yandex; any other source is reported under the fixed full-screen-banner
                        // label.
                        if (this.eventAnalitycs.equalsIgnoreCase("{\"WIDGET\":\"BUY_1_MONTH\"}")) {
                            sendYandexEvent("GET_PRO_EVENTS", this.eventAnalitycs);
                        } else {
                            sendYandexEvent("GET_PRO_EVENTS", "{\"MAIN_FULLSCREEN_BANNER\":\"BUY_1_MONTH\"}");
                        }
                    }

                    isSubscriptionActive = true;
                    break;
                case "12months":
                    if (requestYearSubscription) {
                        sendEvent(this.eventAnalitycs, "GETPRO_Buy12Months");
                        sendYandexEvent("GET_PRO_EVENTS", "{\"MAIN_FULLSCREEN_BANNER\":\"BUY_12_MONTHS\"}");
                    }
                    isSubscriptionActive = true;
                    break;

            }
        }
        // Subclasses are notified after the whole list is processed, so they see the final
        // isSubscriptionActive value.
        onPurchaseUpdated();
    }

    protected void tryBuyMonthSubs(String event) {
        this.eventAnalitycs = event;
        requestMonthSubsciption = true;
        requestYearSubscription = false;
        // The SKU id must match the case label in onPurchasesUpdated, otherwise a completed
        // purchase never activates the subscription.
        mBillingManager.initiatePurchaseFlow("3dtrial.1month", BillingClient.SkuType.SUBS);
    }

    protected void tryBuyYearSubs(String event) {
        this.eventAnalitycs = event;
        requestMonthSubsciption = false;
        requestYearSubscription = true;
        mBillingManager.initiatePurchaseFlow("12months", BillingClient.SkuType.SUBS);
    }

    protected void addSkuRows(List<String> skuList, final String skuType, SkuDetailsResponseListener listener) {
        mBillingManager.querySkuDetailsAsync(skuType, skuList, listener);
    }


    public abstract void onBillingSetupFinished();

    public abstract void onPurchaseUpdated();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }

        // Dismissing the dialog before the window goes away avoids a leaked-window error, and
        // clearing the field drops the reference.
        if (dialogRequestPermission != null) {
            dialogRequestPermission.dismiss();
            dialogRequestPermission = null;
        }


    }

    public void hideSoftKeyboard(View viewToHide) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewToHide.getWindowToken(), 0);
    }

    public void showSoftKeyboard(final View viewToShow) {
        // Posting defers the request until the view's queued work, such as layout, has run, so the
        // input method can accept it.
        viewToShow.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(viewToShow, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public void showToogleSoftKeyboard(View viewToHide) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(viewToHide.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public void openApplicationSettings() {
        // The package: URI opens the system details page for this app, where the user can change
        // its permissions.
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivity(appSettingsIntent);
    }

    public void sendEvent(String event) {
        if (settingsFacade.isAnalyticsEnabled()) {
            mFirebaseAnalytics.logEvent(event, null);
        }
    }

    public void sendEvent(String event, String desc) {
        if (settingsFacade.isAnalyticsEnabled()) {
            Bundle bundle = new Bundle();
            // The description travels as the standard ITEM_NAME parameter of the logged event.
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, desc);
            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    public void sendYandexEvent(String event, String extra) {
        if (settingsFacade.isAnalyticsEnabled()) {
            YandexMetrica.reportEvent(event, extra);
        }
    }


    public void sendCurrentScreen(Activity activity, final String screenName, final String screenClassOverride) {
        if (settingsFacade.isAnalyticsEnabled()) {
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenClassOverride);
        }
    }

    public void updateWidget(Location location, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The subscription state is passed so the widget renders according to it; the id and
        // location name are then saved to settings.
        MeteoWidget.updateWidget(this, appWidgetManager, location, appWidgetId, isSubscriptionActive);

        settingsFacade.setAppWidgetId(appWidgetId);
        settingsFacade.setWidgetLocationNameIfNeeded(location.getName());
    }

    public void removeWidget(int appWidgetId) {
        // Stores the invalid-id sentinel, clears the saved location name and marks the widget to
        // follow the first location in the list.
        settingsFacade.setAppWidgetId(AppWidgetManager.INVALID_APPWIDGET_ID);
        settingsFacade.setWidgetLocationNameIfNeeded("");
        settingsFacade.setFirstInListLocationWidget(true);
    }


    public boolean shouldShowAds() {
        // Ads show only when there is neither a subscription nor an active share reward. For
        // example, with no subscription but a share deadline one hour ahead, this returns false.
        return !isSubscriptionActive && !isActiveSharedTimeWithoutAds();
    }

    public boolean isActiveSharedTimeWithoutAds() {
        // The stored value is a deadline in epoch milliseconds. Ads stay off while the current
        // time is before it, and 0 or any past time means no active reward.
        return System.currentTimeMillis() < settingsFacade.getLastTimeSharedForProVersion();
    }
}
