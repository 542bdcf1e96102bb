package com.zalmetra.italy.weather;

import com.zalmetra.italy.base.BasePresenter;
import com.zalmetra.italy.base.BaseView;
import com.zalmetra.italy.data.Location;

import java.util.List;

/**
 * Contract between the forecast pager screen and its presenter. The presenter owns the list of
 * locations; the view shows it and reports page changes, rate answers and the device position.
 */
public interface ForecastContract {

    interface View extends BaseView<Presenter> {

        /**
         * The list may be the presenter's own working list, so the view keeps the reference
         * rather than a copy.
         */
        void refreshLocations(List<Location> locations);

        boolean isNetworkConnected();

        void showMessage(int messageId);

        void startAddLocationScreen();

        /**
         * Fallback name for the device position when the geocoder gives none.
         */
        String getCurrentLocationName();

        void updateViewPagerPosition(int position);

        void updateTitle(String title);

        void changeBackgroundView(int resource);

        /**
         * The same handling as a page swipe, so it also counts towards interstitial ads.
         */
        void onPageSelected(int position);

        /**
         * Epoch milliseconds of the first install; the rate and pro rules count days from it.
         */
        long getAppInstallTime();

        void showRateAlert();

        void openGooglePlayAppDetails();

        void showProScreen();
    }

    interface Presenter extends BasePresenter {

        void setProVersion(boolean isActive);

        /**
         * isShow true skips the pro screen; the rate alert is still considered.
         */
        void checkShouldShowAlerts(boolean isShow);

        /**
         * Takes the platform location, or null when the device has no fix.
         */
        void lastLocationLoaded(android.location.Location lastLocation);

        /**
         * selectedPosition must be an index into the presenter's current list.
         */
        void onLocationSelected(int selectedPosition);

        /**
         * A non-empty newLocationName wins over selectedPosition when a location of that name
         * (ignoring case) is in the list.
         */
        void showLocation(int selectedPosition, String newLocationName);

        void onRateClicked();

        void onLaterRateClicked();

        /**
         * Reloads every held location's forecast in the saved unit and language.
         */
        void updateForecastForAll();
    }
}
