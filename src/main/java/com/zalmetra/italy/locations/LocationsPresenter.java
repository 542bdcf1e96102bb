/*
 * Drives the saved-locations screen: reads the location list from settings off the UI thread,
 * shows it, then asks the repository for forecasts of the locations LocationUtil marks for update,
 * and re-reads the list from settings once they arrive. subscribe starts that chain and
 * unsubscribe clears every pending subscription held in mDisposable. The view's edit-mode toggle
 * and back key share the isEditMode flag. Removals and reorders write straight through to
 * SettingsFacade while keeping mLocations in step, including moving the widget to the new first
 * location when its location goes.
 */
package com.zalmetra.italy.locations;

import android.support.annotation.NonNull;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.zalmetra.italy.R;
import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.data.LocationRepository;
import com.zalmetra.italy.settings.SettingsFacade;
import com.zalmetra.italy.utils.LocationUtil;
import com.zalmetra.italy.utils.schedulers.BaseSchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.zalmetra.italy.utils.LogUtils.LOGD;
import static com.zalmetra.italy.utils.LogUtils.LOGE;

/**
 * Presenter for the saved-locations list. mLocations holds the list in display order (last read
 * from settings, or last saved by a reorder), and removeLocation indexes into it by position.
 */
public class LocationsPresenter implements LocationsContract.Presenter {
  public final static String TAG = LocationsPresenter.class.getSimpleName();
  /**
   * Holds both the settings-read and the forecast subscriptions; clearing it, in unsubscribe or at
   * the start of loadLocations, disposes every subscription added so far.
   */
  private
  @NonNull
  final CompositeDisposable mDisposable = new CompositeDisposable();
  @NonNull
  private final LocationRepository mLocationRepository;
  @NonNull
  private final LocationsContract.View mLocationsView;
  @NonNull
  private final BaseSchedulerProvider mSchedulerProvider;
  private SettingsFacade mSettingsFacade;
  /**
   * Flipped by onEditModeClicked, cleared by onBackPressed and re-applied to the view by
   * updateUIByEditMode.
   */
  private boolean isEditMode;
  /**
   * Empty until the first settings read is delivered, so removeLocation needs a position within
   * the list shown after that load.
   */
  private List<Location> mLocations = new ArrayList<>();
  private boolean isLoadingRemoteForecast = false;

  public LocationsPresenter(@NonNull LocationRepository locationRepository,
                            @NonNull LocationsContract.View locationsView,
                            @NonNull BaseSchedulerProvider schedulerProvider,
                            @NonNull SettingsFacade settingsFacade
  ) {
    mLocationRepository = checkNotNull(locationRepository, "locationRepository cannot be null!");
    mLocationsView = checkNotNull(locationsView, "locationsView cannot be null!");
    mSchedulerProvider = checkNotNull(schedulerProvider, "schedulerProvider cannot be null");
    mSettingsFacade = checkNotNull(settingsFacade, "settingsFacade cannot be null");
    // The presenter hands itself to the view here, so the view holds it as soon as construction
    // ends.
    mLocationsView.setPresenter(this);
  }

  @Override
  public void subscribe() {
    // The first load passes true so a forecast request follows; the reload after forecasts arrive
    // passes false, so the chain stops after one round.
    loadLocations(true);
  }

  @Override
  public void unsubscribe() {
    mDisposable.clear();
  }


  /**
   * Reads saved locations on the io scheduler and delivers them on the ui scheduler to
   * locationsLoaded, passing updateForecast through; on a read error only the loading indicator is
   * hidden.
   */
  private void loadLocations(boolean updateForecast) {
    if (mLocationsView != null) {
      mLocationsView.setLoadingIndicator(true);
    }

    // Clearing first drops any earlier read still in flight, so two reads never both reach
    // locationsLoaded; it also disposes any forecast subscription still held.
    mDisposable.clear();
    mDisposable.add(Observable.fromCallable(() -> mSettingsFacade.getSavedLocations())
        .subscribeOn(mSchedulerProvider.io())
        .observeOn(mSchedulerProvider.ui())
        .subscribe(locations -> locationsLoaded(locations, updateForecast),
            e -> {
              if (mLocationsView != null) {
                mLocationsView.setLoadingIndicator(false);
              }
            },
            () -> LOGD(TAG, "onComplete load contacts"))
    );
  }

  /**
   * Replaces mLocations with the list just read, hides the indicator and shows the list; a null or
   * empty list, or updateForecast false, ends here without a forecast request.
   */
  private void locationsLoaded(List<Location> locations, boolean updateForecast) {
    mLocations = locations;
    if (mLocationsView != null) {
      mLocationsView.setLoadingIndicator(false);
      mLocationsView.updateLocations(locations);
    }
    if (locations != null && locations.size() > 0 && updateForecast) {
      loadForecastLocationsIfNeeded();
    }
  }

  @Override
  public void onEditModeClicked() {
    if (mLocationsView != null) {
      // Each click toggles the flag and the view together; nothing changes while the view is null.
      if (isEditMode) {
        mLocationsView.disableEditMode();
        isEditMode = false;
      } else {
        mLocationsView.enableEditMode();
        isEditMode = true;
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (mLocationsView != null) {
      // Back first leaves edit mode, and only a back press outside edit mode closes the screen.
      if (isEditMode) {
        mLocationsView.disableEditMode();
        isEditMode = false;
      } else {
        mLocationsView.closeLocationsScreen();
      }
    }
  }

  /**
   * Deletes the location at position from settings and from mLocations; position must index
   * mLocations, or get throws before anything is saved.
   */
  @Override
  public void removeLocation(int position) {
    Location location = mLocations.get(position);
    mSettingsFacade.removeLocation(location);
    mLocations.remove(position);
    // The widget follows the removal when its stored name matches the removed one ignoring case,
    // or when it tracks the first item and position 0 was removed. Example: widget on Rome, list
    // [Milan, Rome], remove 1 leaves [Milan], so the widget switches to first-in-list and shows
    // Milan; removing the only location removes the widget instead.
    if (location.getName().equalsIgnoreCase(mSettingsFacade.getWidgetLocationName()) ||
        (position == 0 && mSettingsFacade.isFirstInListLocationWidget())) {
      mSettingsFacade.setFirstInListLocationWidget(true);
      if (mLocationsView != null) {
        if (mLocations.size() > 0) {
          mLocationsView.updateWidget(mLocations.get(0),
              mSettingsFacade.getAppWidgetId());
        } else {
          mLocationsView.removeWidget(mSettingsFacade.getAppWidgetId());
        }
      }
    }
  }

  @Override
  public void saveSequenceLocations(List<Location> locations) {
    mSettingsFacade.saveLocations(locations);
    // A copy, because the view removes the row from its own list after removeLocation.
    mLocations = new ArrayList<>(locations);
  }

  @Override
  public void updateUIByEditMode() {
    // Re-applies the stored flag to the view without toggling it.
    if (isEditMode) {
      mLocationsView.enableEditMode();
    } else {
      mLocationsView.disableEditMode();
    }
  }

  @Override
  public boolean isEditMode() {
    return isEditMode;
  }

  /**
   * Requests forecasts only for the subset of mLocations picked below; that subset can be empty
   * and is still passed on.
   */
  private void loadForecastLocationsIfNeeded() {
    List<Location> locations = prepareLocationsForUpdateForecast();
    updateForecastForLocations(locations);
  }


  private List<Location> prepareLocationsForUpdateForecast() {
    List<Location> locations = new ArrayList<>();
    for (Location location : mLocations) {
      // LocationUtil decides for each location whether its forecast should update; the rest are
      // left out of the request.
      if (LocationUtil.isForecastShouldUpdate(location)) {
        locations.add(location);
      }
    }
    return locations;
  }

  private void updateForecastForLocations(List<Location> locations) {
    // Offline, only a message is shown and nothing is requested; online, the saved weather unit
    // and the current language go into the request.
    if (mLocationsView.isNetworkConnected()) {
      Request.Language currentLanguage = LocationUtil.getCurrentLanguage();
      loadForecastLocations(locations, mSettingsFacade.getWeatherUnit(), currentLanguage);
    } else {
      mLocationsView.showMessage(R.string.no_internet_text);
    }
  }


  /**
   * Subscribes on io and observes on ui, passing an empty list as the last argument; an error is
   * logged and shown as a message, and each emitted list triggers a reload from settings.
   */
  private void loadForecastLocations(List<Location> locations, Request.Units weatherUnits, Request.Language language) {
    // Set before subscribing and reset in the completion callback only.
    isLoadingRemoteForecast = true;
    mDisposable.add(mLocationRepository.loadForecastsWithExcludeBlocks(locations, weatherUnits, language, new ArrayList<>())
        .subscribeOn(mSchedulerProvider.io())
        .observeOn(mSchedulerProvider.ui())
        .subscribe((loadedLocations) -> forecastLoaded(loadedLocations),
            (e) -> {
              LOGE(TAG, e.getMessage());
              if (mLocationsView != null) {
                mLocationsView.showMessage(R.string.no_forecast_text);
              }
            },
            () -> {
              isLoadingRemoteForecast = false;
              LOGD(TAG, "onComplete load pstn contacts");
            }));
  }

  /**
   * The emitted list is ignored; locations are re-read from settings with updateForecast false, so
   * the view shows what settings now hold and no second forecast round starts.
   */
  private void forecastLoaded(List<Location> loadedLocations) {
    loadLocations(false);
  }
}
