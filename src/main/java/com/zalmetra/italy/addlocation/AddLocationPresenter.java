/*
 * Turns either a device position or a picked place into an outcome on the add-location view. A
 * device position is reverse-geocoded to a locality name and only written into the view's search
 * field. A picked place, when online and when LocationUtil says it needs an update, has its
 * forecast loaded by the repository on the io scheduler and observed on the UI scheduler. Success
 * saves the location and finishes the view with its name; an error shows a message and hides the
 * loading indicator. Each new load clears earlier subscriptions, so only the latest one can
 * report.
 */
package com.zalmetra.italy.addlocation;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.zalmetra.italy.R;
import com.zalmetra.italy.data.LocationRepository;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.LocationUtil;
import com.zalmetra.italy.utils.LogUtils;
import com.zalmetra.italy.utils.schedulers.BaseSchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.List;

public class AddLocationPresenter implements AddLocationContract.Presenter {

    public static final String TAG = AddLocationPresenter.class.getSimpleName();

    @NonNull
    private final LocationRepository mLocationRepository;

    @NonNull
    private final AddLocationContract.View mLocationView;

    /**
     * Holds the single in-flight forecast subscription; cleared before each load and on
     * unsubscribe.
     */
    @NonNull
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    @NonNull
    private final BaseSchedulerProvider mSchedulerProvider;

    @NonNull
    private SettingsFacade mSettingsFacade;

    @NonNull
    private Geocoder mGeocoder;

    public AddLocationPresenter(@NonNull final LocationRepository locationRepository,
                                @NonNull final AddLocationContract.View locationView,
                                @NonNull final BaseSchedulerProvider schedulerProvider,
                                @NonNull final SettingsFacade settingsFacade,
                                @NonNull final Geocoder geocoder) {
        mLocationRepository = Preconditions.checkNotNull(locationRepository, "locationRepository cannot be null!");
        mLocationView = Preconditions.checkNotNull(locationView, "locationView cannot be null!");
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null");
        mSettingsFacade = Preconditions.checkNotNull(settingsFacade, "settingsFacade cannot be null");
        mGeocoder = Preconditions.checkNotNull(geocoder, "geocoder cannot be null");
        // Registers itself with the view so the view can reach this presenter.
        mLocationView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // Disposes any pending load so no callback reaches the view after this is called.
        mDisposable.clear();
    }

    @Override
    public void lastLocationLoaded(final Location currentLocation) {
        // A null position, such as no available fix, produces the no-device-location message
        // instead.
        if (currentLocation != null) {
            final com.zalmetra.italy.data.Location selectedLocation =
                    createLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
            // Marks the location as the device's own position before it is shown.
            selectedLocation.setCurrent(true);
            addLocation(selectedLocation);
        } else if (mLocationView != null) {
            mLocationView.showMessage(R.string.no_device_location);
        }
    }

    private com.zalmetra.italy.data.Location createLocation(final double latitude, final double longitude) {
        final com.zalmetra.italy.data.Location location = new com.zalmetra.italy.data.Location(latitude, longitude);
        location.setName(getLocationName(latitude, longitude));
        return location;
    }

    @NonNull
    public String getLocationName(final double latitude, final double longitude) {
        String locationName = mLocationView != null ? mLocationView.getCurrentLocationName() : "";
        if (Geocoder.isPresent() ) {
            List<Address> result = null;
            try {
                // Asks for at most one address, since only the first one's locality is used.
                result = mGeocoder.getFromLocation(latitude, longitude, 1);
                if (result != null && result.size() > 0) {
                    String city = result.get(0).getLocality();
                    if (!TextUtils.isEmpty(city)) {
                        locationName = result.get(0).getLocality();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return locationName;
    }

    private void addLocation(final com.zalmetra.italy.data.Location location) {
        // Only shows the name in the view; nothing is saved or loaded here.
        if (mLocationView != null) {
            mLocationView.updateCurrentGPSLocationName(location.getName());
        }
    }

    @Override
    public void locationSelected(com.zalmetra.italy.data.Location location) {
        requestForecast(location);
    }

    public void requestForecast(final com.zalmetra.italy.data.Location location) {
        if (mLocationView != null && location != null) {
            tryLoadForecastLocation(location);
        }
    }

    private void tryLoadForecastLocation(final com.zalmetra.italy.data.Location location) {
        // Offline shows the no-internet message. Online but with no update needed does nothing: no
        // load starts and the indicator is not touched.
        if(mLocationView.isNetworkConnected()) {
            if (LocationUtil.isForecastShouldUpdate(location)) {
                loadForecastLocation(location);
            }
        }else{
            mLocationView.showMessage(R.string.no_internet_text);
        }
    }

    private void loadForecastLocation(final com.zalmetra.italy.data.Location location) {
        if (mLocationView != null) {
            mLocationView.setLoadingIndicator(true);
        }

        // Clearing first disposes an earlier unfinished load, so two quick picks cannot both
        // finish the view.
        mDisposable.clear();

        mDisposable.add(mLocationRepository.loadForecast(location, mSettingsFacade.getWeatherUnit(), LocationUtil.getCurrentLanguage())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::forecastLoaded
                        , error -> {
                            LogUtils.LOGE(TAG, error.getMessage());

                            if (mLocationView != null) {
                                mLocationView.showMessage(R.string.no_forecast_text);
                                mLocationView.setLoadingIndicator(false);
                            }
                        },
                        () -> LogUtils.LOGD(TAG, "onComplete load pstn contacts"))
        );
    }

    private void forecastLoaded(com.zalmetra.italy.data.Location location){
        // Uses the location the repository emitted, saves it in settings, and returns its name to
        // the caller.
        if (mLocationView != null) {
            mLocationView.setLoadingIndicator(false);
            mSettingsFacade.saveLocation(location);
            mLocationView.finishViewForResult(location.getName());
        }
    }
}
