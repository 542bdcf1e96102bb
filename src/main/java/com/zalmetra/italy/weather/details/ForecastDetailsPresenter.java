/*
 * Loads a location's forecast and passes it to the view. requestForecast ignores null locations.
 * Without a network it shows the no-internet message, and with one it loads only when
 * LocationUtil.isForecastShouldUpdate allows it. The repository call runs on the io scheduler and
 * delivers on the ui scheduler. On success the location is saved through the settings facade and
 * handed to updateForecastForLocation, and on error the failure is logged and a no-forecast
 * message is shown. Only one load is in flight at a time.
 */
package com.zalmetra.italy.weather.details;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.data.LocationRepository;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.LocationUtil;
import com.zalmetra.italy.utils.LogUtils;
import com.zalmetra.italy.utils.schedulers.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

public class ForecastDetailsPresenter implements ForecastDetailsContract.Presenter {

    public static final String TAG = ForecastDetailsPresenter.class.getSimpleName();

    @NonNull
    private final LocationRepository mLocationRepository;

    @NonNull
    private final ForecastDetailsContract.View mLocationView;

    @NonNull
    private final BaseSchedulerProvider mSchedulerProvider;

    @NonNull
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    private Location mLocation;
    private SettingsFacade mSettingsFacade;

    public ForecastDetailsPresenter(@NonNull LocationRepository locationRepository,
                                    @NonNull ForecastDetailsContract.View locationView,
                                    @NonNull BaseSchedulerProvider schedulerProvider,
                                    @NonNull SettingsFacade settingsFacade) {
        mLocationRepository = Preconditions.checkNotNull(locationRepository, "locationRepository cannot be null!");
        mLocationView = Preconditions.checkNotNull(locationView, "locationView cannot be null!");
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null");
        mSettingsFacade = Preconditions.checkNotNull(settingsFacade, "settingsFacade cannot be null");
        // Registers with the view, so the view reaches the presenter without keeping the
        // constructor's result.
        mLocationView.setPresenter(this);
    }

    /**
     * Does nothing, so loads start only from requestForecast.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear disposes pending loads but leaves the container usable, so a later load can still
        // be added after a resume.
        mDisposable.clear();
    }

    @Override
    public void requestForecast(Location location) {
        // A null location is ignored silently.
        if (mLocationView != null && location != null) {
            tryLoadForecastLocation(location);
        }
    }

    private void tryLoadForecastLocation(Location location) {
        if (mLocationView.isNetworkConnected()) {
            if (LocationUtil.isForecastShouldUpdate(location)) {
                loadForecastLocation(location);
            }
        } else {
            mLocationView.showMessage(R.string.no_internet_text);
        }
    }

    private void loadForecastLocation(Location location) {
        // Disposes any earlier load so that only the latest result reaches the view.
        mDisposable.clear();
        mDisposable.add(mLocationRepository
                .loadForecast(location, mSettingsFacade.getWeatherUnit(), LocationUtil.getCurrentLanguage())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(loadedLocation -> forecastLoaded(loadedLocation),
                        throwable -> {
                            LogUtils.LOGE(TAG, throwable.getMessage());
                            if (mLocationView != null) {
                                mLocationView.showMessage(R.string.no_forecast_text);
                            }
                        },
                        () -> LogUtils.LOGD(TAG, "onComplete load pstn contacts")));
    }

    private void forecastLoaded(Location location) {
        // A result without a weather response is dropped: nothing is saved and no message is
        // shown.
        if (mLocationView != null && location != null && location.getWeatherResponse() != null) {
            mSettingsFacade.saveLocation(location);
            mLocationView.updateForecastForLocation(location);
        }
    }
}
