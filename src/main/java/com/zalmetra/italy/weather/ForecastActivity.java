package com.zalmetra.italy.weather;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.appodeal.ads.Appodeal;
import com.google.common.base.Preconditions;
import com.zalmetra.italy.ActivityStarter;
import com.zalmetra.italy.Injection;
import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.googleapi.GoogleApiBaseActivity;
import com.zalmetra.italy.network.NetworkUtil;
import com.zalmetra.italy.utils.LogUtils;
import com.zalmetra.italy.weather.adapter.SectionsPagerAdapter;
import com.zalmetra.italy.weather.details.ForecastDetailsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.PageSelected;
import org.androidannotations.annotations.ViewById;

/**
 * The launcher screen: a pager with one forecast page per saved location. Views, extras, the menu
 * and the page listener are bound by ForecastActivity_, so intents must target that subclass.
 */
@EActivity
@OptionsMenu(R.menu.menu_forecast)
public class ForecastActivity extends GoogleApiBaseActivity implements ForecastContract.View,
        ForecastDetailsFragment.ForecastDetailsFragmentListener {

    public static final String TAG = LogUtils.makeLogTag(ForecastActivity.class);

    /**
     * Every third page change shows an interstitial while ads are on.
     */
    private static final int PAGE_CHANGES_PER_INTERSTITIAL = 3;

    /**
     * Request codes of ActivityStarter's add-location and settings screens.
     */
    private static final int REQUEST_ADD_LOCATION = 1;
    private static final int REQUEST_SETTINGS = 2;
    private static final int REQUEST_REMOVE_ADS = 3;

    /**
     * Must match the provider authority in the manifest; file_paths.xml allows the screenshots
     * folder of the cache.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.zalmetra.italy.fileprovider";
    private static final String SCREENSHOTS_FOLDER = "screenshots";

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.background)
    protected ImageView backgroundView;

    @ViewById(R.id.viewPager)
    protected ViewPager viewPager;

    @OptionsMenuItem(R.id.action_share)
    protected MenuItem shareMenuItem;

    /**
     * Name of the location whose page opens next (from the widget, the locations list or the add
     * location result). It is used once and then cleared, so later reloads keep the user's page.
     */
    @Extra("com.zalmetra.italy.LOCATION_NAME")
    protected String locationName;

    private ForecastContract.Presenter mPresenter;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The list last shown, to tell whether a page reporting a new background is the visible one.
     */
    private List<Location> mLocations = new ArrayList<>();

    /**
     * The rate and pro prompts are considered once per screen, not on every reload.
     */
    private boolean alertsChecked;

    /**
     * The device position is asked for at most once per screen: with no fix the presenter opens
     * Add location, and coming back empty-handed must not start the same round again.
     */
    private boolean currentLocationRequested;

    /**
     * settingsFacade and the extra are set by ForecastActivity_ before this runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is shown before the privacy policy is accepted; that screen comes back here
        // once it is. mPresenter stays null, which the lifecycle methods below check.
        if (!settingsFacade.isPrivacyAccepted()) {
            ActivityStarter.startPrivacyActivity(this);
            return;
        }

        // In ForecastActivity_, setContentView binds the views and runs init().
        setContentView(R.layout.activity_forecast);

        // The presenter's constructor calls setPresenter(this), which assigns mPresenter.
        new ForecastPresenter(Injection.provideLocationRepository(this),
                Injection.provideSettingsRepository(this), this, Injection.provideSchedulerProvider(),
                settingsFacade, new Geocoder(this));

        sendCurrentScreen(this, "FORECAST_SCREEN", getClass().getSimpleName());
    }

    /**
     * Pages the fragment manager restores after a recreation come back without their location,
     * which a page keeps only in a field, so they are dropped here. The pager saves no state
     * (saveEnabled is off in the layout) and builds every page from the presenter's list, which
     * arrives in refreshLocations.
     */
    @AfterViews
    protected void init() {
        setSupportActionBar(toolbar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof ForecastDetailsFragment) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNow();

        mSectionsPagerAdapter = new SectionsPagerAdapter(fragmentManager, mLocations);
        viewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Loads the saved locations (and at most once a day the remote settings); the result
            // arrives in refreshLocations.
            mPresenter.subscribe();
            // The share offer may have changed while another screen was open.
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
    }

    @Override
    public void setPresenter(ForecastContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void refreshLocations(List<Location> locations) {
        mLocations = locations;
        mSectionsPagerAdapter.setLocations(locations);
        mSectionsPagerAdapter.notifyDataSetChanged();

        if (locations.isEmpty()) {
            if (!currentLocationRequested) {
                currentLocationRequested = true;
                // Ends in onCurrentLocationDefined, which hands the fix to the presenter.
                locationPermissionCheck();
            }
        } else {
            mPresenter.showLocation(viewPager.getCurrentItem(), locationName);
            locationName = null;
            // Also dropped from the intent, so a recreated screen keeps the user's page.
            getIntent().removeExtra("com.zalmetra.italy.LOCATION_NAME");

            if (!alertsChecked) {
                alertsChecked = true;
                mPresenter.checkShouldShowAlerts(false);
            }
        }
    }

    @Override
    public void onCurrentLocationDefined(android.location.Location currentLocation) {
        mPresenter.lastLocationLoaded(currentLocation);
    }

    @Override
    public boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected(this);
    }

    @Override
    public void showMessage(int messageId) {
        showMessage(getString(messageId));
    }

    /**
     * LENGTH_INDEFINITE keeps the message up until its action button dismisses it.
     */
    @Override
    public void showMessage(String message) {
        final Snackbar snackBar = Snackbar.make(viewPager, message, Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction(getString(R.string.message_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackBar.dismiss();
            }
        }).setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        snackBar.show();
    }

    @Override
    public void startAddLocationScreen() {
        ActivityStarter.startAddLocationActivity(this, isSubscriptionActive);
    }

    @Override
    public String getCurrentLocationName() {
        return getString(R.string.current_location);
    }

    @Override
    public void updateViewPagerPosition(int position) {
        // A change of page runs onPageSelected through the pager's listener.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void updateTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void changeBackgroundView(int resource) {
        backgroundView.setImageResource(resource);
    }

    /**
     * Pages next to the visible one load their forecasts too; only the visible page's weather
     * decides the background.
     */
    @Override
    public void changeBackgroundViewIfNeeded(Location location, int resource) {
        if (location.equals(mLocations.get(viewPager.getCurrentItem()))) {
            changeBackgroundView(resource);
        }
    }

    /**
     * Bound to the pager's page changes by ForecastActivity_; the presenter also calls it for
     * page 0 while page changes are counted.
     */
    @PageSelected(R.id.viewPager)
    @Override
    public void onPageSelected(int position) {
        updateTitle(mSectionsPagerAdapter.getPageTitle(position).toString());
        mPresenter.onLocationSelected(position);

        // Every change counts; the interstitial and the reset happen only while ads are on.
        settingsFacade.increaseCounterForInterstitialAds();
        if (shouldShowAds()
                && settingsFacade.getCounterForInterstitialAds() >= PAGE_CHANGES_PER_INTERSTITIAL) {
            Appodeal.show(this, Appodeal.INTERSTITIAL);
            settingsFacade.clearCounterForInterstitialAds();
        }
    }

    @Override
    public long getAppInstallTime() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Not reachable for the app's own package; "just installed" keeps the prompts back.
            return System.currentTimeMillis();
        }
    }

    @Override
    public void showRateAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_alert_title)
                .setMessage(R.string.rate_alert_message)
                .setPositiveButton(R.string.rate_alert_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.onRateClicked();
                    }
                })
                .setNegativeButton(R.string.rate_alert_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.onLaterRateClicked();
                    }
                })
                .show();
    }

    /**
     * Opens the store app's page; without a store app the same page opens in the browser.
     */
    @Override
    public void openGooglePlayAppDetails() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            ActivityStarter.startExternalBrowserActivity(this,
                    "https://play.google.com/store/apps/details?id=" + getPackageName());
        }
    }

    @Override
    public void showProScreen() {
        ActivityStarter.startProActivity(this, "Foreground");
    }

    /**
     * Add location and Settings results take effect in the onResume that follows, whose
     * subscribe() reloads the saved locations.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD_LOCATION) {
                // The added location's page is shown after the reload.
                locationName = data.getStringExtra("com.zalmetra.italy.LOCATION_NAME");
            } else if (requestCode == REQUEST_SETTINGS) {
                // Forecasts are fetched again in the new unit; pages read the unit when they are
                // rebuilt by the refresh.
                mPresenter.updateForecastForAll();
            }
        }
    }

    @Override
    public void onPurchaseUpdated() {
        if (mPresenter != null) {
            mPresenter.setProVersion(isSubscriptionActive);
            initAds();
        }
    }

    @Override
    public void onBillingSetupFinished() {

    }

    /**
     * The banner is shown or hidden again each time the purchase state is updated. Interstitials
     * are initialised with it for the page changes. The banner view id is set on both paths
     * because other screens set their own, and hiding looks the view up by the last id set.
     */
    private void initAds() {
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        if (shouldShowAds()) {
            Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY",
                    Appodeal.BANNER | Appodeal.INTERSTITIAL, settingsFacade.isPersonalizeAdsEnabled());
            Appodeal.show(this, Appodeal.BANNER_VIEW);
        } else {
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }
    }

    /**
     * shareMenuItem is assigned from the inflated menu before this runs; onResume asks for it
     * again so the share offer follows the settings.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        shareMenuItem.setVisible(settingsFacade.shouldShareForRemoveAds());
        return super.onPrepareOptionsMenu(menu);
    }

    @OptionsItem(R.id.action_locations)
    protected void onLocationsClicked() {
        ActivityStarter.startLocationsActivity(this);
    }

    @OptionsItem(R.id.action_settings)
    protected void onSettingsClicked() {
        ActivityStarter.startSettingsActivity(this);
    }

    @OptionsItem(R.id.action_widget)
    protected void onWidgetClicked() {
        ActivityStarter.startWidgetConfigActivity(this, settingsFacade.getAppWidgetId(), true);
    }

    @OptionsItem(R.id.action_remove_ads)
    protected void onRemoveAdsClicked() {
        ActivityStarter.startProActivityWithResult(this, "RemoveAds", REQUEST_REMOVE_ADS);
    }

    @OptionsItem(R.id.action_powered_by)
    protected void onPoweredByClicked() {
        ActivityStarter.startPowerByDarkSkyActivity(this);
    }

    /**
     * Saves a picture of the screen's content to the cache and hands its content URI to the share
     * preview. The file is overwritten by each share.
     */
    @OptionsItem(R.id.action_share)
    protected void onShareClicked() {
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        Bitmap screenshot = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(),
                Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(screenshot));

        File folder = new File(getCacheDir(), SCREENSHOTS_FOLDER);
        folder.mkdirs();
        File file = new File(folder, "forecast.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            LogUtils.LOGE(TAG, e.getMessage());
            return;
        } finally {
            screenshot.recycle();
        }

        sendEvent("FORECAST_Share");
        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
        ActivityStarter.startShareActivity(this, uri.toString());
    }
}
