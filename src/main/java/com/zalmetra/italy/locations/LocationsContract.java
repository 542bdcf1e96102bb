/*
 * Defines the two sides of the locations screen. The View, implemented by LocationsFragment, shows
 * loading, the list, edit mode, messages and widget changes. The Presenter takes edit-mode
 * toggles, back presses, removals and reorders. LocationsActivity creates the presenter with the
 * fragment as its view.
 */
package com.zalmetra.italy.locations;

import com.zalmetra.italy.base.BasePresenter;
import com.zalmetra.italy.base.BaseView;
import com.zalmetra.italy.data.Location;

import java.util.List;

public interface LocationsContract {

    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(boolean active);

        void updateLocations(List<Location> locations);

        void enableEditMode();

        void disableEditMode();

        void closeLocationsScreen();

        void showMessage(int resId);

        boolean isNetworkConnected();

        void updateWidget(Location location, int appWidgetId);

        void removeWidget(int appWidgetId);
    }


    interface Presenter extends BasePresenter {

        void onEditModeClicked();

        void updateUIByEditMode();

        boolean isEditMode();

        void onBackPressed();

        void removeLocation(int position);

        void saveSequenceLocations(List<Location> data);
    }
}
