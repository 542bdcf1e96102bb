/*
 * Coordinates the forecast screen: on subscribe it loads the saved locations and, while online,
 * refreshes remote settings at most once per day, delivering results to the view on the UI
 * scheduler. The in-memory mLocations list is shared by every step. It is replaced when locations
 * load, extended by lastLocationLoaded through addLocation, and indexed by pager positions in
 * showLocation and onLocationSelected. The rate and pro prompts read their rules from
 * SettingsRepository and keep their counters and timestamps in SettingsFacade. Every Rx
 * subscription goes into one CompositeDisposable, so unsubscribe cancels all pending loads
 * together.
 */
package com.zalmetra.italy.weather;

import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.AppConstants;
import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.data.LocationRepository;
import com.zalmetra.italy.data.settings.source.SettingsRepository;
import com.zalmetra.italy.data.settings.source.entity.ProVersion;
import com.zalmetra.italy.data.settings.source.entity.RateReview;
import com.zalmetra.italy.data.settings.source.entity.Settings;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.DateTimeUtils;
import com.zalmetra.italy.utils.LocationUtil;
import com.zalmetra.italy.utils.LogUtils;
import com.zalmetra.italy.utils.schedulers.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to user actions and updates the UI accordingly.
 */
public class ForecastPresenter implements ForecastContract.Presenter {

    public static final String TAG = "ForecastPresenter";

    @NonNull
    private final LocationRepository mLocationRepository;

    @NonNull
    private final SettingsRepository mSettingsRepository;

    @NonNull
    private final ForecastContract.View mLocationView;

    @NonNull
    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * Holds every running subscription; clear() disposes them but keeps the container usable, so a
     * later subscribe can add new ones.
     */
    @NonNull
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    private SettingsFacade mSettingsFacade;

    private Geocoder mGeocoder;

    /**
     * Pager positions index straight into this list, so its order must match what the view last
     * received through refreshLocations.
     */
    private List<Location> mLocations = new ArrayList<>();

    /**
     * Set from outside through setProVersion; while true, checkShouldShowProScreen does nothing.
     */
    private boolean isProVersionActive;

    public ForecastPresenter(@NonNull LocationRepository locationRepository,
                             @NonNull SettingsRepository settingsRepository,
                             @NonNull ForecastContract.View view,
                             @NonNull BaseSchedulerProvider schedulerProvider,
                             @NonNull SettingsFacade settingsFacade,
                             @NonNull Geocoder geocoder) {
        mLocationRepository =
                Preconditions.checkNotNull(locationRepository, "locationRepository cannot be null!");
        mSettingsRepository =
                Preconditions.checkNotNull(settingsRepository, "settingsRepository cannot be null!");
        mLocationView = Preconditions.checkNotNull(view, "locationView cannot be null!");
        mSchedulerProvider =
                Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null");
        mSettingsFacade =
                Preconditions.checkNotNull(settingsFacade, "settingsFacade cannot be null");
        mGeocoder = Preconditions.checkNotNull(geocoder, "geocoder cannot be null");
        // Wires the view back to this presenter so its user actions reach the methods below.
        mLocationView.setPresenter(this);
    }

    @Override
    public void setProVersion(boolean isActive) {
        this.isProVersionActive = isActive;
    }

    @Override
    public void subscribe() {
        loadLocations();
        tryUpdateSettings();
    }

    @Override
    public void checkShouldShowAlerts(boolean isShow) {
        // The rate alert has priority: the pro screen is only considered when no rate alert was
        // shown on this call.
        if (!checkShouldShowRateAlert()) {
            checkShouldShowProScreen(isShow);
        }
    }

    @Override
    public void unsubscribe() {
        mDisposable.clear();
    }

    private void loadLocations() {
        // Reads on the io scheduler and delivers on the UI scheduler; errors are only logged, so
        // the list stays as it was.
        mDisposable.add(mLocationRepository.loadLocations()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        locations -> onLoadedLocations(locations),
                        throwable -> LogUtils.LOGE(TAG, throwable.getMessage()),
                        () -> LogUtils.LOGD(TAG, "onComplete load locations")));
    }

    private void onLoadedLocations(List<Location> locations) {
        // Keeps the repository's list itself, so later additions in addLocation change the same
        // list the view was given.
        mLocations = locations;

        if (mLocationView != null) {
            mLocationView.refreshLocations(locations);
        }
    }

    /**
     * Offline, the user gets a message and the settings timestamp is left alone, so the next
     * online subscribe tries again.
     */
    private void tryUpdateSettings() {
        if (mLocationView.isNetworkConnected()) {
            if (shouldUpdateSettings()) {
                loadSettings();
            }
        } else {
            mLocationView.showMessage(R.string.no_internet_text);
        }
    }

    private void loadSettings() {
        mDisposable.add(mSettingsRepository.loadSettings()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        settings -> loadedSettings(settings),
                        throwable -> LogUtils.LOGE(TAG, throwable.getMessage()),
                        () -> LogUtils.LOGD(TAG, "Completed load remote settings.")));
    }

    private void loadedSettings(Settings settings) {
        // The loaded settings are not used here; only the timestamp is stored, which restarts the
        // one-day window checked by shouldUpdateSettings.
        mSettingsFacade.setTimeUpdatedSettings(System.currentTimeMillis());
    }

    @Override
    public void lastLocationLoaded(android.location.Location lastLocation) {
        if (lastLocation != null) {
            Location location = createLocation(lastLocation.getLatitude(),
                    lastLocation.getLongitude());
            location.setCurrent(true);
            // A location whose name resolves to empty is reported and not added; the name comes
            // from getLocationName, which falls back to the view's current name.
            if (TextUtils.isEmpty(location.getName()) && mLocationView != null) {
                mLocationView.showMessage(R.string.no_device_location);
            } else {
                addLocation(location);
            }
        } else {
            // With no device fix, the user is sent to the add-location screen instead.
            if (mLocationView != null) {
                mLocationView.showMessage(R.string.no_device_location);
                mLocationView.startAddLocationScreen();
            }
        }
    }

    private Location createLocation(double lat, double lon) {
        Location location = new Location(lat, lon);
        location.setName(getLocationName(lat, lon));
        return location;
    }

    public String getLocationName(double lat, double lon) {
        // Starts from the view's current name and replaces it only with a non-empty locality from
        // the first geocoder result; a missing geocoder or an IOException keeps the fallback.
        String locationName = "";
        if (null != mLocationView) {
            locationName = mLocationView.getCurrentLocationName();
        }

        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = mGeocoder.getFromLocation(lat, lon, 1);
                if (addresses != null && addresses.size() > 0) {
                    String address = addresses.get(0).getLocality();
                    if (!TextUtils.isEmpty(address)) {
                        locationName = address;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return locationName;
    }

    private void addLocation(Location location) {
        // Duplicates are detected with List.contains, so they depend on Location.equals; the whole
        // method is skipped without a view.
        if (null != mLocationView && !mLocations.contains(location)) {
            if (location.isCurrent()) {
                // The device location goes to the front so it stays on the first page; other
                // locations are appended.
                mLocations.add(0, location);
            } else {
                mLocations.add(location);
            }
            // The location is saved through SettingsFacade before the view refreshes.
            mSettingsFacade.saveLocation(location);
            mLocationView.refreshLocations(mLocations);
            if (!location.isCurrent()) {
                // Moves the pager to the new last page; for example, a third location gives size 3
                // and position 2.
                mLocationView.updateViewPagerPosition(mLocations.size() - 1);
            }
        }
    }

    @Override
    public void onLocationSelected(int selectedPosition) {
        Location location = mLocations.get(selectedPosition);
        // Until a forecast has been attached to the location there is no icon, so the background
        // is left as it is.
        if (null != mLocationView
                && null != location
                && null != location.getWeatherResponse()) {
            String iconName = location.getWeatherResponse()
                    .getCurrently().getIcon();
            int iconBg = AppConstants.BG_MAP.get(iconName);
            mLocationView.changeBackgroundView(iconBg);
        }
    }

    @Override
    public void showLocation(int selectedPosition, String newLocationName) {
        if (null != mLocationView) {
            if (!TextUtils.isEmpty(newLocationName)) {
                int newPosition = getPositionByName(newLocationName);
                // getPositionByName returns -1 when no name matches. Only a match at index 1 or
                // above replaces the given position; a match at index 0 or no match keeps
                // selectedPosition.
                if (newPosition > 0) {
                    selectedPosition = newPosition;
                }
            }
            // On the first page with a non-zero interstitial counter, the view's onPageSelected(0)
            // handles the page instead of the pager, title and background being updated here.
            if (selectedPosition == 0
                    && mSettingsFacade.getCounterForInterstitialAds() != 0) {
                mLocationView.onPageSelected(0);
            } else {
                mLocationView.updateViewPagerPosition(selectedPosition);
                mLocationView.updateTitle(mLocations.get(selectedPosition).getName());
                onLocationSelected(selectedPosition);
            }
        }
    }

    private int getPositionByName(String locationName) {
        for (int i = 0; i < mLocations.size(); i++) {
            Location location = mLocations.get(i);
            // Names are compared ignoring case, and the first match wins.
            if (location != null && location.getName().equalsIgnoreCase(locationName)) {
                return i;
            }
        }
        return -1;
    }

    private boolean shouldUpdateSettings() {
        // True when more time has passed since the last stored update than the one-day span from
        // DateTimeUtils; for example, 25 hours since the last update triggers a reload.
        return System.currentTimeMillis() - mSettingsFacade.getLastTimeUpdatedSettings()
                > DateTimeUtils.getMillisSecInDay();
    }

    public boolean checkShouldShowRateAlert() {
        if (mLocationView != null) {
            RateReview rateReviewSetting = mSettingsRepository.getRateReviewSettings();
            // The install-age gate uses dayToStart - 1 days; with dayToStart 3, the alert waits
            // until the app has been installed longer than the two-day span.
            boolean shouldShowRestriction = System.currentTimeMillis() - mLocationView.getAppInstallTime()
                    > DateTimeUtils.getMillisSecInDay(rateReviewSetting.getDayToStart() - 1);

            // Once more than skipDays have passed since the last ask, the per-day counter starts
            // again from zero.
            if (System.currentTimeMillis() - mSettingsFacade.getLastTimeAskRate() > DateTimeUtils.getMillisSecInDay(rateReviewSetting.getSkipDays())) {
                mSettingsFacade.setCountRateAlertShownPerDay(0);

            }

            // With timesToShowPerDay 2, counts 0 and 1 allow the alert, and a count of 2 blocks it
            // until the skip window resets the counter.
            boolean hasPerDayDisplayCountPassed = rateReviewSetting.getTimesToShowPerDay() > mSettingsFacade.getCountRateAlertShowPerDay();

            // Check if show Rate alert and evaluations limitations
            if (!mSettingsFacade.wasRatedAlert() && rateReviewSetting.getShowRateAlert() && shouldShowRestriction && hasPerDayDisplayCountPassed) {
                // Showing the alert bumps the per-day count and records the ask time, which drives
                // both checks above on the next call.
                mSettingsFacade.setCountRateAlertShownPerDay(mSettingsFacade.getCountRateAlertShowPerDay() + 1);
                mSettingsFacade.setLastTimeAskRate(System.currentTimeMillis());
                mLocationView.showRateAlert();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRateClicked() {
        // Marking the alert as rated stops every later rate alert, because
        // checkShouldShowRateAlert requires wasRatedAlert to be false.
        mSettingsFacade.setRatedAlert(true);
        if (mLocationView != null) {
            mLocationView.openGooglePlayAppDetails();
        }
    }

    @Override
    public void onLaterRateClicked() {
    }

    public void checkShouldShowProScreen(boolean isShow) {
        // Without braces, the inner if is the sole body of this one, so nothing runs for pro users
        // or when isShow is true.
        if (!isProVersionActive &&
                !isShow)
            if (mLocationView != null) {
                ProVersion proVersionSetting = mSettingsRepository.getProSettings();
                boolean shouldShowRestriction = System.currentTimeMillis() - mLocationView.getAppInstallTime()
                        > DateTimeUtils.getMillisSecInDay(proVersionSetting.getDayToStartProChangeAnyScreen() - 1);
                if (proVersionSetting.getShowProChangeAnyScreen() && shouldShowRestriction) {
                    // Every qualifying call increments the counter; with an interval of 3, the
                    // third call shows the pro screen and resets the counter to 0.
                    mSettingsFacade.setCountShownProChangeAnyScreen(mSettingsFacade.getCountShownProChangeAnyScreen() + 1);
                    if (mSettingsFacade.getCountShownProChangeAnyScreen() >= proVersionSetting.getIntervalProChangeAnyScreen()) {
                        mLocationView.showProScreen();
                        mSettingsFacade.setCountShownProChangeAnyScreen(0);
                    }
                }
            }
    }

    @Override
    public void updateForecastForAll() {
        if (mLocationView.isNetworkConnected()) {
            // Uses the device language and the unit stored in settings; offline, only a message is
            // shown.
            Request.Language language = LocationUtil.getCurrentLanguage();
            Request.Units units = mSettingsFacade.getWeatherUnit();
            loadForecastLocations(mLocations, units, language);
        } else {
            mLocationView.showMessage(R.string.no_internet_text);
        }
    }

    private void loadForecastLocations(List<Location> locations, Request.Units units,
                                       Request.Language language) {
        mDisposable.add(mLocationRepository.loadForecasts(locations, units, language)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        locationsResult -> forecastLoaded(locationsResult),
                        throwable -> {
                            // Failures are logged and reported to the user as missing forecasts.
                            LogUtils.LOGE(TAG, throwable.getMessage());
                            if (mLocationView != null) {
                                mLocationView.showMessage(R.string.no_forecast_text);
                            }
                        },
                        () -> LogUtils.LOGD(TAG, "onComplete load pstn contacts")));

    }

    private void forecastLoaded(List<Location> locationsResult) {
        // The results keep the order of mLocations, so only the view receives them.
        if (mLocationView != null) {
            mLocationView.refreshLocations(locationsResult);
        }
    }
}
