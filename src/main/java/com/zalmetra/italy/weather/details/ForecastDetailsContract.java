/*
 * Defines the forecast details view–presenter pair: the presenter requests a Location's forecast,
 * and the view renders results, reports connectivity and shows message resources.
 */
package com.zalmetra.italy.weather.details;

import com.zalmetra.italy.base.BasePresenter;
import com.zalmetra.italy.base.BaseView;
import com.zalmetra.italy.data.Location;

public interface ForecastDetailsContract {

    interface View extends BaseView<Presenter> {

        void updateForecastForLocation(Location location);

        boolean isNetworkConnected();

        void showMessage(int messageId);
    }

    interface Presenter extends BasePresenter {
        void requestForecast(Location location);
    }
}
