/*
 * Defines the contract between the add-location screen and its presenter: the View exposes the UI
 * operations the presenter drives, and the Presenter receives the device position or the place the
 * user picked.
 */
package com.zalmetra.italy.addlocation;

import android.location.Location;

import com.zalmetra.italy.base.BasePresenter;
import com.zalmetra.italy.base.BaseView;

public interface AddLocationContract {

    interface View extends BaseView<Presenter> {

        void finishViewForResult(String locationName);

        boolean isNetworkConnected();

        String getCurrentLocationName();

        void showMessage(int stringId);

        void updateCurrentGPSLocationName(String locationName);

        void setLoadingIndicator(boolean active);
    }

    interface Presenter extends BasePresenter {

        void lastLocationLoaded(Location currentLocation);

        void locationSelected(com.zalmetra.italy.data.Location location);
    }
}
